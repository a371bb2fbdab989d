/*
 * Encodes and decodes media values on DataOutput and DataInput streams: nullable strings,
 * resources, markers, endpoints and audio formats. Each writer puts a tag byte or version int
 * first, and the matching reader checks it, so values must be read back in the same order they
 * were written. MEDIA resources are looked up again by library id through a MediaContext.
 * Endpoints are stored as length-prefixed Java serialization bytes. Audio encoding names resolve
 * through a synchronized map, which holds the four standard encodings from class load.
 */
package com.dravivik.util.media;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public class MediaUtil implements MediaConst {
	/**
	 * Tag bytes written before strings and resources; readString and readResource map each tag
	 * back and throw StreamCorruptedException on any other value.
	 */
	public static final int			NULL			= 0;
	public static final int			STRING			= 7;
	
	public static final int			FILE			= 11;
	public static final int			URL				= 17;
	public static final int			URI				= 21;
	public static final int			MEDIA			= 32;
	
	/**
	 * Written ahead of every serialized endpoint; readEndpoint accepts only version 0.
	 */
	private static final int		ENDPOINT_VERSION_0	= 0;
	private static final int		ENDPOINT_VERSION 	= ENDPOINT_VERSION_0;
	
	private static final int		AUDIOFORMAT_VERSION_0	= 0;
	private static final int		AUDIOFORMAT_VERSION 	= AUDIOFORMAT_VERSION_0;
	
	/**
	 * Maps encoding names to AudioFormat.Encoding instances; every access synchronizes on the map
	 * itself.
	 */
	private static final Map encodingMap = new HashMap();
	
	static {
		// Runs once at class initialization, so readAudioFormat resolves the standard names to the
		// shared Encoding constants rather than to new instances.
		registerDefaultEncodings();
	}
	
	private MediaUtil() {
	}
	
	/**
	 * A null string is written as a lone NULL byte, so readString can tell it apart from an empty
	 * string. writeUTF prefixes a 2-byte length and throws UTFDataFormatException when the encoded
	 * string exceeds 65535 bytes.
	 */
	public static void writeString(String val, DataOutput output) throws IOException {
		if (val == null) {
			output.writeByte(NULL);
		} else {
			output.writeByte(STRING);
			output.writeUTF(val);
		}
	}
	
	public static String readString(DataInput input) throws IOException {
		int prefix = input.readByte();
		switch (prefix) {
		case NULL:
			return null;
		case STRING:
			return input.readUTF();
			
		default:
			throw new StreamCorruptedException("Invalid string prefix: "+ prefix);
		}
	}
	
	public static void writeResource(Resource resource, DataOutput output) throws IOException {
		if (resource == null) {
			output.writeByte(NULL);
			return;
		}
		
		String str = resource.toString();
		
		// A resource whose toString is null is written as NULL and reads back as null, not as its
		// original type.
		if (str == null) {
			output.writeByte(NULL);			
		} else if (resource instanceof FileResource) {
			output.writeByte(FILE);
			output.writeUTF(str);
		} else if (resource instanceof URLResource) {
			output.writeByte(URL);
			output.writeUTF(str);
		} else if (resource instanceof URIResource) {
			output.writeByte(URI);
			output.writeUTF(str);
		} else if (resource instanceof MediaResource) {
			MediaResource mr = (MediaResource) resource;
			MediaLibrary library = mr.getLibrary();
			String libraryId = library == null ? null : library.getId();
			
			// writeUTF cannot take null, so a missing library or id is stored as an empty string.
			// readResource then looks up that empty id.
			if (libraryId == null) {
				libraryId = "";
			}
			
			output.writeByte(MEDIA);
			output.writeUTF(libraryId);
			// The path is read back as the media id passed to the MediaResource constructor.
			output.writeUTF(mr.getPath());
		} else {
			// Nothing has been written at this point, so the output holds no partial record for
			// unsupported types.
			throw new IllegalArgumentException("Unsupported resource type: "+ resource.getClass());
		}
	}
	
	/**
	 * The context is used only for MEDIA records; the other tags never touch it.
	 */
	public static Resource readResource(DataInput input, MediaContext context) throws IOException {
		int type = input.readByte();
		switch (type) {
		case NULL:
			return null;
		case FILE: {
			String str = input.readUTF();
			return new FileResource(new File(str));
		}
		case URL: {
			String str = input.readUTF();
			return new URLResource(new URL(str));
		}
		case URI: {
			String str = input.readUTF();
			try {
				return new URIResource(new URI(str));
			} catch (URISyntaxException e) {
				// Only the message of the URISyntaxException is kept; it is not attached as a
				// cause.
				throw new IOException("URISyntaxException: "+ e);
			}
		}
		case MEDIA: {
			String libraryId = input.readUTF();
			String mediaId = input.readUTF();

			MediaLibrary library = context.getMediaLibrary(libraryId);

			if (library==null) {
				throw new IOException("MediaLibrary not found: id="+ libraryId);
			} else {
				return new MediaResource(library, mediaId);
			}
		}
			
		default:
			throw new StreamCorruptedException("Unsupported resource type: "+ type);
			
		}
	}
	
	/**
	 * A null marker is written as type 0, index -1, position 0.0 and a null name. readMediaMarker
	 * then returns a DefaultMediaMarker with those values, not null.
	 */
	public static void writeMediaMarker(MediaMarker data, DataOutput o) throws IOException {
		int index = -1;
		double position = 0.0d;
		String name = null;
		int type = 0;
		
		MediaMarker d = data;
		if (d != null) {
			index = d.getIndex();
			position = d.getPosition();
			name = d.getName();
			type = d.getType();
		}
		o.writeInt(type);
		o.writeInt(index);
		o.writeDouble(position);
		writeString(name, o);
	}
	
	public static MediaMarker readMediaMarker(DataInput o) throws IOException {
		int type = o.readInt();
		int index = o.readInt();
		double position = o.readDouble();
		String name = readString(o);
		return new DefaultMediaMarker(type, index, position, name);
	}
	
	public static void writeEndpoint(MediaEndpoint endpoint, DataOutput o) throws IOException {
		// The endpoint is serialized into a buffer first so its byte length can be written ahead
		// of the data. The flush moves the buffered stream header and object bytes into baout
		// before toByteArray.
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(baout);
		oo.writeObject(endpoint);
		oo.flush();
		byte[] data = baout.toByteArray();
		oo.close();
		
		o.writeInt(ENDPOINT_VERSION);
		o.writeInt(data.length);
		o.write(data);
	}

	public static MediaEndpoint readEndpoint(DataInput o) throws IOException, ClassNotFoundException {
		int version = o.readInt();
		if (version < ENDPOINT_VERSION_0 || version > ENDPOINT_VERSION_0) {
			throw new StreamCorruptedException("Unsupported endpoint version: "
					+ version +" (current="+ ENDPOINT_VERSION +")");
		}
		int len = o.readInt();
		byte[] data = new byte[len];
		o.readFully(data);
		ByteArrayInputStream bain = new ByteArrayInputStream(data);
		// Resolves class names written under the old package prefix, so endpoints stored that way
		// can still be read.
		ObjectInputStream oi = new ZOldMuellerObjectInputStream(bain);
		try {
			Object obj = oi.readObject();
			// A null object, or an object that is not a MediaEntpoint, yields null rather than an
			// exception.
			if (obj != null && (obj instanceof MediaEndpoint)) {
				return (MediaEndpoint) obj;
			}		
		} finally {
			oi.close();
		}

		return null;
	}
	
	/**
	 * The frame rate is not written. readAudioFormat sets it equal to the sample rate, so a 44100
	 * Hz format reads back with frame rate 44100 even if it had some other value.
	 */
	public static void writeAudioFormat(AudioFormat format, DataOutput out) throws IOException {
		out.writeInt(AUDIOFORMAT_VERSION);
		out.writeInt(format.getChannels());
		out.writeInt(format.getSampleSizeInBits());
		out.writeInt(format.getFrameSize());
		out.writeFloat(format.getSampleRate());
		out.writeBoolean(format.isBigEndian());
		AudioFormat.Encoding enc = format.getEncoding();
		// String.valueOf turns a null encoding into the text "null", which readAudioFormat maps
		// back to null.
		out.writeUTF(String.valueOf(enc));
	}
	
	public static AudioFormat readAudioFormat(DataInput in) throws IOException {
		int version = in.readInt();
		if (version < AUDIOFORMAT_VERSION_0 || version > AUDIOFORMAT_VERSION_0) {
			throw new StreamCorruptedException("Unsupported audio format version: "
					+ version +" (current="+ AUDIOFORMAT_VERSION +")");
		}
		
		int channels = in.readInt();
		int bitDepth = in.readInt();
		int frameSize = in.readInt();
		float sampleRate = in.readFloat();
		boolean bigEndian = in.readBoolean();
		String encStr = in.readUTF();
		AudioFormat.Encoding enc;
		if ("null".equals(encStr)) {
			enc = null;
		} else {
			// A registered name returns the shared constant. Any other name gets a fresh Encoding
			// carrying that name.
			enc = getEncoding(encStr);
			if (enc == null) {
				enc = new AudioFormat.Encoding(encStr);
			}
		}
		
		float frameRate = sampleRate;
		
		return new AudioFormat(enc, 
				sampleRate, bitDepth, channels, frameSize, frameRate, bigEndian);
	}
	
	/**
	 * Returns null for names that were never registered.
	 */
	public static AudioFormat.Encoding getEncoding(String name) {
		synchronized (encodingMap) {
			return (AudioFormat.Encoding) encodingMap.get(name);
		}		
	}
	
	/**
	 * Returns false for null arguments or an already-registered name, so the first registration
	 * for a name stays in place.
	 */
	protected static boolean registerEncoding(String name, AudioFormat.Encoding encoding) {
		if (name == null || encoding == null) {
			return false;
		}
		synchronized (encodingMap) {
			if (encodingMap.containsKey(name)) {
				return false;
			}
			
			encodingMap.put(name, encoding);
			return true;
		}		
	}
	
	protected static void registerDefaultEncodings() {
		registerEncoding("PCM_SIGNED", AudioFormat.Encoding.PCM_SIGNED);
		registerEncoding("PCM_UNSIGNED", AudioFormat.Encoding.PCM_UNSIGNED);
		registerEncoding("ALAW", AudioFormat.Encoding.ALAW);
		registerEncoding("ULAW", AudioFormat.Encoding.ULAW);
	}
}
