/*
 * Bridges JavaMod to this application's media library and to javax.sound.sampled.
 * scanMediaResource reads a module's metadata into a media entry without playing it. The
 * getAudioInputStream pair decodes by starting a JavaMod mixer on a pool thread, which writes into
 * a ModSoundOutputWrapper ring buffer that the returned stream reads from. getAudioFileFormat
 * builds a full stream only to learn its format, then closes it. JavaMod's global setup runs once,
 * lazily, before the first scan or decode.
 */
package com.dravivik.util.media.mod;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.RandomAccessFileInputStream;
import com.dravivik.util.thread.ThreadPool;

import de.quippy.javamod.io.ModfileInputStream;
import de.quippy.javamod.main.JavaModMainBase;
import de.quippy.javamod.mixer.Mixer;
import de.quippy.javamod.multimedia.MultimediaContainer;
import de.quippy.javamod.multimedia.MultimediaContainerManager;
import de.quippy.javamod.multimedia.mod.ModContainer;
import de.quippy.javamod.multimedia.mod.loader.Module;
import de.quippy.javamod.multimedia.mod.loader.ModuleFactory;
import de.quippy.javamod.multimedia.sid.SIDContainer;
import de.quippy.javamod.system.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public class ModUtil
{
	private static final Logger logger = Logger.getLogger(ModUtil.class.getName());
	
	private static final String FORMAT_MOD = "MOD";
	private static final String FORMAT_SID = "SID";
	
	private static final String CODEC_JAVAMOD_PREFIX = "JavaMod-";
	
	/**
	 * Number of bytes marked on the caller's InputStream so it can be reset when opening fails. If
	 * more than this is read before the failure, the reset itself may fail.
	 */
	private static final int MOD_READ_LIMIT = 32768;
	
	/**
	 * Volatile so that the unlocked first check in initJavaMod sees setup completed by another
	 * thread.
	 */
	private static volatile boolean initialized = false;
	
	private ModUtil() {
	}
	
	/**
	 * The flag is set in a finally, so setup is never retried: later calls return at once whether
	 * or not it worked.
	 */
	protected static void initJavaMod() {
		if (initialized) {
			return;
		}
		synchronized(ModUtil.class) {
			if (initialized) {
				return;
			}
			try {
				initJavaModImpl();
			}
			finally {
				initialized = true;
			}
		}
	}
	
	protected static void initJavaModImpl() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("init JavaMod...");
		}
		try {
			Properties props = new Properties();
			props.setProperty("javamod.player.megabass", "TRUE");
			props.setProperty("javamod.player.noloops", "1");
			
			new JavaModMainBase(true);
			
			// Configure the containers with the properties
			MultimediaContainerManager.configureContainer(props);
			
			Helpers.setCoding(true);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("JavaMod initialized.");
			}
		}
		catch (Exception e) {
			// Errors are only logged, so callers carry on as if setup had succeeded.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		// The extensions JavaMod reports are listed only when FINE logging is on; FINER also
		// prints each one.
		if (logger.isLoggable(Level.FINE)) {
			try {
				String[] extensions = MultimediaContainerManager.getSupportedFileExtensions();
				logger.fine("Supported extensions: " + extensions.length);
				if (logger.isLoggable(Level.FINER)) {
					for (int i = 0; i < extensions.length; i++) {
						logger.finer(" - " + extensions[i]);
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Expects an already lower-cased name or URL and checks only the suffix, so "song.MOD" passed
	 * unchanged returns false.
	 */
	public static boolean isMediaResourceSupported(String lowerName) {
		if (lowerName.endsWith(".mod")) {
			return true;
		}
		if (lowerName.endsWith(".xm")) {
			return true;
		}
		if (lowerName.endsWith(".sid")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for names without a known suffix, or when JavaMod yields no container. ".mod"
	 * and ".xm" files are first opened with a module loader to read the song name, tracker and
	 * BPM. If that sets no format (no loader, or loading not possible), a general container is
	 * tried, which also covers ".sid". A given mutable entry, and its mutable audio entry, are
	 * filled in place; otherwise new ones are made, and the given entry's flags are still carried
	 * over.
	 */
	public static MediaEntry scanMediaResource(Resource resource, MediaEntry mediaEntry)
		throws IOException, UnsupportedAudioFileException
	{
		URL url = resource.getURL();
		String lowerPath = url.toString().toLowerCase();
		if (!isMediaResourceSupported(lowerPath)) {
			return null;
		}
		
		initJavaMod();
		
		String title = null;
		String fileFormat = null;
		String codecName = null;
		double bpmStored = 0.0;
		int flags = 0;
		
		if (mediaEntry != null) {
			flags = mediaEntry.getFlags();
		}
		if (lowerPath.endsWith(".mod")
		|| lowerPath.endsWith(".xm")
		) {
			ModfileInputStream in = new ModfileInputStream(url);
			try {
				Module loader = ModuleFactory.getInstance(url);
				if (loader != null && loader.checkLoadingPossible(in)) {
					Module module = loader.loadModFile(in);
					fileFormat = FORMAT_MOD;
					String trackerName = module.getTrackerName();
					if (trackerName != null && trackerName.length() > 0) {
						// For example, a tracker name "Tracker1" gives the codec
						// "JavaMod-Tracker1"; a null or empty name leaves the codec unset.
						codecName = CODEC_JAVAMOD_PREFIX + trackerName;
					}
					title = module.getSongName();
					int bpm = module.getBPMSpeed();
					// A zero or negative BPM counts as unknown and is not stored.
					if (bpm > 0) {
						bpmStored = bpm;
					}
				}
			}
			finally {
				in.close();
			}
		}
		if (fileFormat == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Create MultimediaContainer: " + url);
			}
			MultimediaContainer modfile = MultimediaContainerManager.getMultimediaContainer(url);
			if (modfile == null) {
				return null;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("MultimediaContainer: " + modfile);
			}
			title = modfile.getSongName();
			if (modfile instanceof ModContainer) {
				ModContainer modContainer = (ModContainer)modfile;
				fileFormat = FORMAT_MOD;
			}
			// SID tunes are flagged as infinite, and any flags already on the entry are kept.
			if (modfile instanceof SIDContainer) {
				SIDContainer sidContainer = (SIDContainer)modfile;
				fileFormat = FORMAT_SID;
				flags |= MediaEntry.FLAG_INFINITE;
			}
			// Any other container type takes its format from the container's name, falling back to
			// "MOD" when that is null.
			if (fileFormat == null) {
				fileFormat = modfile.getName();
				if (fileFormat == null) {
					fileFormat = FORMAT_MOD;
				}
			}
		}
		
		MutableMediaEntry me;
		if (mediaEntry != null && mediaEntry instanceof MutableMediaEntry) {
			me = (MutableMediaEntry)mediaEntry;
		}
		else {
			me = new DefaultMediaEntry();
		}
		
		AudioEntry ae = me.getAudioEntry();
		MutableAudioEntry mae;
		if (ae != null && ae instanceof MutableAudioEntry) {
			mae = (MutableAudioEntry)ae;
		}
		else {
			mae = new DefaultAudioEntry();
		}
		// Set even when the existing audio entry was reused, so a non-mutable one is replaced by
		// the new mutable entry.
		me.setAudioEntry(mae);
		
		// set values...
		if (title != null && title.trim().length() > 0) {
			me.setTitle(title);
		}
		if (codecName != null) {
			mae.setAudioCodec(codecName);
		}
		if (bpmStored > 0.0) {
			mae.setBpmStored(bpmStored);
		}
		me.setFlags(flags);
		me.setResource(resource);
		me.setFormat(fileFormat);
		
		return me;
	}
	
	/**
	 * Starts a full decoding stream, which launches the mixer thread and waits for its format,
	 * just to read that format. Frame length -1 is AudioSystem.NOT_SPECIFIED, because the module's
	 * length is never computed.
	 */
	public static AudioFileFormat getAudioFileFormat(URL url, int bufferSize, ThreadPool threadPool)
		throws IOException, UnsupportedAudioFileException
	{
		AudioInputStream stream = getAudioInputStream(url, bufferSize, threadPool);
		try {
			AudioFormat format = stream.getFormat();
			int frameLength = -1;
			return new ModAudioFileFormat(ModAudioFileFormat.MOD_FILE_TYPE, format, frameLength);
		}
		finally {
			stream.close();
		}
	}
	
	public static AudioFileFormat getAudioFileFormat(InputStream is, int bufferSize, ThreadPool threadPool)
		throws IOException, UnsupportedAudioFileException
	{
		AudioInputStream stream = getAudioInputStream(is, bufferSize, threadPool);
		try {
			AudioFormat format = stream.getFormat();
			int frameLength = -1;
			
			return new ModAudioFileFormat(ModAudioFileFormat.MOD_FILE_TYPE, format, frameLength);
		}
		finally {
			stream.close();
		}
	}
	
	/**
	 * Rejects unknown suffixes before initializing JavaMod. A fresh mixer gets a
	 * ModSoundOutputWrapper, with a ring buffer of bufferSize bytes, as its output and is started
	 * on a pool thread. The call then blocks in getModAudioFormat until the mixer announces its
	 * format, and throws if playback ends first. The stream length is -1, meaning not specified.
	 */
	public static AudioInputStream getAudioInputStream(
			URL url, int bufferSize, ThreadPool threadPool)
		throws IOException, UnsupportedAudioFileException
	{
		if (!isMediaResourceSupported(url.toString().toLowerCase())) {
			throw new UnsupportedAudioFileException("No module file extension: " + url);
		}
		
		initJavaMod();
		
		MultimediaContainer mmc = MultimediaContainerManager.getMultimediaContainer(url);
		if (mmc == null) {
			throw new UnsupportedAudioFileException("No module file: " + url);
		}
		
		Mixer mixer = mmc.createNewMixer();
		ModSoundOutputWrapper modOut = new ModSoundOutputWrapper(mixer, bufferSize);
		mixer.setKeepSilent(true);
		mixer.setSoundOutputStream(modOut);
		try {
			threadPool.start(modOut);
		}
		catch (InterruptedException e) {
			// An interrupt while starting the worker is reported as an unsupported file, so
			// callers see only the declared exception types.
			throw new UnsupportedAudioFileException("Failed to start worker thread: " + e);
		}
		AudioFormat format = modOut.getModAudioFormat();
		
		ModSoundInputStream in = new ModSoundInputStream(modOut);
		
		long length = -1L;
		
		AudioInputStream stream = new AudioInputStream(in, format, length);
		
		return stream;
	}
	
	/**
	 * Lets JavaMod, which opens modules by URL, read from a plain stream: the stream is wrapped in
	 * a "javamod:" URL whose handler serves it, and the URL path does the work. The name only has
	 * to carry a supported suffix. Without a known file, the stream's hash code plus ".mod" is
	 * used, for example "12345.mod", so non-file streams are always tried as modules.
	 */
	public static AudioInputStream getAudioInputStream(
			InputStream is, int bufferSize, ThreadPool threadPool)
		throws IOException, UnsupportedAudioFileException
	{
		String fileName = null;
		if (is instanceof RandomAccessFileInputStream) {
			RandomAccessFileInputStream in = (RandomAccessFileInputStream)is;
			File file = in.getFile();
			if (file != null) {
				fileName = file.getName();
				if (!isMediaResourceSupported(fileName.toLowerCase())) {
					throw new UnsupportedAudioFileException("No module file extension: " + fileName);
				}
			}
		}
		
		if (fileName == null) {
			fileName = is.hashCode() + ".mod";
		}
		
		boolean done = false;
		// On any failure the finally resets the stream to this mark, so another reader can try it
		// from the start. On success the stream is left to the decoder.
		is.mark(MOD_READ_LIMIT);
		try {
			String javaModFileName = "javamod:" + fileName;
			ModURLInputStream modIn = new ModURLInputStream(is);
			modIn.setAutoClose(false);
			ModURLStreamHandler urlHandler = new ModURLStreamHandler(modIn);
			URL javaModURL = new URL((URL)null, javaModFileName, urlHandler);
			
			AudioInputStream stream = getAudioInputStream(javaModURL, bufferSize, threadPool);
			modIn.setAutoClose(true);
			
			done = true;
			return stream;
		}
		catch (UnsupportedAudioFileException e) {
			throw e;
		}
		catch (Exception e) {
			throw new UnsupportedAudioFileException();
		}
		finally {
			if (!done) {
				try {
					is.reset();
				}
				catch (IOException e) {
					e.printStackTrace(System.out);
				}
			}
		}
	}
}
