/*
 * Lets Java Sound read Ogg audio by loading a decoder reader class by name and wrapping it, while
 * rejecting any input whose first four bytes differ from OGGS_HEADER. Each of the six public
 * getters first runs the matching checkHeader overload, then hands the same source to the wrapped
 * reader through the superclass. The stream check marks and then resets, so the delegate still
 * reads from the first byte.
 */
package com.dravivik.util.media.ogg;

import com.dravivik.util.Tools;
import com.dravivik.util.sound.AudioFileReaderWrapper;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class OggAudioFileReader extends AudioFileReaderWrapper {

	// MEMBERS

	private static final String READER_CLASS = "javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader";

	private static final Logger logger = Logger.getLogger(OggAudioFileReader.class.getName());

	/**
	 * Signature every accepted input must start with; OggMediaFileFormat registers the same four
	 * bytes at offset 0.
	 */
	private static final byte[] OGGS_HEADER = { 0x4F, 0x67, 0x67, 0x53 };

	private static final int OGGS_HEADER_LEN = OGGS_HEADER.length;

	// CONSTRUCTORS

	public OggAudioFileReader() {
		super();
		try {
			// Looking the class up by name means a missing decoder shows up here at run time; any
			// failure, including a missing class or a failed instantiation, is caught as
			// Throwable, logged as a warning, and leaves no reader set.
			Class clazz = Class.forName(READER_CLASS);
			AudioFileReader r = (AudioFileReader) Tools.newInstance(clazz);
			this.setReader(r);
		} catch (Throwable e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	// METHODS

	public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException {
		// A header mismatch throws UnsupportedAudioFileException here, so the wrapped reader is
		// only reached for input that starts with the signature.
		checkHeader(stream);
		return super.getAudioFileFormat(stream);
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
		checkHeader(url);
		return super.getAudioFileFormat(url);
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
		checkHeader(file);
		return super.getAudioFileFormat(file);
	}

	public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
		checkHeader(stream);
		return super.getAudioInputStream(stream);
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
		checkHeader(url);
		return super.getAudioInputStream(url);
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		checkHeader(file);
		return super.getAudioInputStream(file);
	}

	protected void checkHeader(File file) throws UnsupportedAudioFileException, IOException {
		// The File and URL checks open their own stream, closed in finally, and the superclass
		// call then opens the source a second time.
		FileInputStream fis = new FileInputStream(file);
		try {
			checkHeader(new BufferedInputStream(fis));
		} finally {
			fis.close();
		}
	}

	protected void checkHeader(URL url) throws UnsupportedAudioFileException, IOException {
		InputStream is = url.openStream();
		try {
			checkHeader(new BufferedInputStream(is));
		} finally {
			is.close();
		}
	}

	protected void checkHeader(InputStream stream) throws UnsupportedAudioFileException, IOException {
		// A read limit of four is enough because exactly four bytes are read before the reset.
		stream.mark(OGGS_HEADER_LEN);
		try {
			byte[] b = new byte[OGGS_HEADER_LEN];
			readFully(stream, b, 0, OGGS_HEADER_LEN);
			for (int i = 0; i < 4; i++) {
				if (b[i] != OGGS_HEADER[i]) {
					throw new UnsupportedAudioFileException("Invalid ogg file header");
				}
			}
		} finally {
			// The reset runs on a match, a mismatch and an early end alike, putting the caller's
			// stream back at the mark; this needs mark support, which the File and URL overloads
			// get by wrapping in BufferedInputStream.
			stream.reset();
		}
	}

	protected void readFully(InputStream stream, byte[] b, int off, int len) throws IOException {
		int n;
		while (len > 0) {
			n = stream.read(b, off, len);
			// read may return fewer bytes than asked, hence the loop; -1 (or 0) means the stream
			// ended early. Example: asking for 4 and getting 3 then 1 ends with off at 4 and len
			// at 0.
			if (n <= 0) throw new EOFException();
			off += n;
			len -= n;
		}
	}

}
