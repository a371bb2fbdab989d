package com.dravivik.util.sound.plugin;

import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.SoundUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * This class provides an implementation of {@link SoundSystem} backed by a fixed set of
 * {@link javax.sound.sampled.spi.AudioFileReader AudioFileReader}s and
 * {@link javax.sound.sampled.spi.FormatConversionProvider FormatConversionProvider}s,
 * optionally ordering native (JDK) providers first and optionally falling back on
 * {@link AudioSystem} when no configured provider succeeds.
 */
public class DefaultSoundSystem implements SoundSystem {
	/**
	 * Name of invoking class for logging purposes.
	 */
	private static final String CLASS_NAME = DefaultSoundSystem.class.getName();

	/**
	 * Class Logger for diagnostic reporting.
	 */
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Standard name prefix for JDK sound plugins - natively implemented.
	 */
	private static final String JDK13_SERVICES_PACKAGE_NAME = "com.sun.media.sound.";

	/**
	 * Whether to default to system fall back on failure by default.
	 */
	private static final boolean DEFAULT_AUDIO_SYSTEM_FALLBACK = true;

	/**
	 * Whether to favor native plugins by default.
	 */
	private static final boolean DEFAULT_PREFER_NATIVE_READERS = true;

	/**
	 * Whether to favor native plugins by default.
	 */
	private static final boolean DEFAULT_PREFER_NATIVE_CODECS = true;

	/**
	 * Default encoding for audio target.
	 */
	private static final AudioFormat.Encoding DEFAULT_ENCODING = AudioFormat.Encoding.PCM_SIGNED;

	/**
	 * Default audio channels (1 = mono, 2 = stereo).
	 */
	private static final int DEFAULT_CHANNELS = 2;

	/**
	 * Default bit depth/sample size for audio target.
	 */
	private static final int DEFAULT_BIT_DEPTH = 16;

	/**
	 * Default sample rate for audio target.
	 */
	private static final float DEFAULT_SAMPLE_RATE = 44100F;

	/**
	 * Default audio input stream buffer size.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 32768;

	/**
	 * Configured {@link AudioFileReader}s.
	 */
	private AudioFileReader[] audioFileReaders;

	/**
	 * Configured {@link FormatConversionProvider}s.
	 */
	private FormatConversionProvider[] formatConversionProviders;

	/**
	 * Whether to fall back on failure.
	 */
	private boolean audioSystemFallback;

	/**
	 * Constructor with default arguments.
	 */
	public DefaultSoundSystem() {
		this(DEFAULT_AUDIO_SYSTEM_FALLBACK, DEFAULT_PREFER_NATIVE_READERS, DEFAULT_PREFER_NATIVE_CODECS);
	}

	/**
	 * Constructor specifying lookup parameters.
	 * @param audioSystemFallback whether to fall back on service failure.
	 * @param preferNativeReaders whether to prefer native AudioFileReaders
	 * @param preferNativeCodecs whether to prefer native CODECs
	 */
	public DefaultSoundSystem(boolean audioSystemFallback, boolean preferNativeReaders, boolean preferNativeCodecs) {
		// The providers are stored first because reorderNativeProviders reads and replaces the
		// fields.
		this(audioSystemFallback, AudioServiceLoader.lookupAudioFileReaders(),
				AudioServiceLoader.lookupFormatConversionProviders());

		// Reorder native providers per configuration.
		reorderNativeProviders(preferNativeReaders, preferNativeCodecs);
	}

	/**
	 * Constructor with provided service providers.
	 * @param audioSystemFallback whether to fall back on service failure.
	 * @param audioFileReaders list of AudioFileReader service providers
	 * @param formatConversionProviders list of FormatConversionProvider service providers
	 */
	public DefaultSoundSystem(boolean audioSystemFallback, AudioFileReader[] audioFileReaders,
			FormatConversionProvider[] formatConversionProviders) {
		this.audioSystemFallback = audioSystemFallback;
		this.audioFileReaders = audioFileReaders;
		this.formatConversionProviders = formatConversionProviders;
	}

	/**
	 * Tells whether {@link AudioSystem} is used as a fall back when no configured
	 * provider succeeds. Without it, failure is reported instead.
	 * @return whether to fall back on the AudioSystem
	 */
	protected boolean isAudioSystemFallback() {
		return audioSystemFallback;
	}

	/**
	 * Setter for whether system fall back on service class is in use.
	 * @param audioSystemFallback flag to use system settings or fall back
	 * @see #isAudioSystemFallback()
	 */
	protected void setAudioSystemFallback(boolean audioSystemFallback) {
		this.audioSystemFallback = audioSystemFallback;
	}

	/**
	 * Getter for the assigned list of {@link AudioFileReader} provider instances.
	 * NOTE: Returns a copy of the array.
	 * @return list of AudioFileReader providers operating as necessary
	 * in {@link #getAudioFileFormat(File)} or {@link #getAudioInputStream(File)}.
	 * @see #setAudioFileReaders(AudioFileReader[])
	 * @see #getAudioFileFormat(File)
	 * @see #getAudioInputStream(File)
	 */
	public AudioFileReader[] getAudioFileReaders() {
		AudioFileReader[] orig = audioFileReaders;
		AudioFileReader[] copy = new AudioFileReader[orig.length];
		// A copy keeps callers from reordering or replacing the providers in use; a null array
		// throws NullPointerException here.
		System.arraycopy(orig, 0, copy, 0, orig.length);
		return copy;
	}

	/**
	 * Setter for the list of {@link AudioFileReader} provider instances.
	 * NOTE: The reference is not copied.
	 * Should generally not be used after construction.
	 * @param audioFileReaders list of AudioFileReader providers to
	 * operate as necessary in {@link #getAudioFileFormat(File)}
	 * or {@link #getAudioInputStream(File)}.
	 * @see #getAudioFileReaders()
	 * @see #getAudioFileFormat(File)
	 * @see #getAudioInputStream(File)
	 */
	protected void setAudioFileReaders(AudioFileReader[] audioFileReaders) {
		// The array is shared, not copied; later changes the caller makes to it affect lookups.
		this.audioFileReaders = audioFileReaders;
	}

	/**
	 * Getter for the list of {@link FormatConversionProvider} provider instances.
	 * NOTE: Returns a copy of the array.
	 * @return list of FormatConversionProvider providers operating as necessary
	 * in {@link #getAudioInputStream(AudioFormat, AudioInputStream)} or
	 * {@link #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)}.
	 * @see #setFormatConversionProviders(FormatConversionProvider[])
	 * @see #getAudioInputStream(AudioFormat, AudioInputStream)
	 * @see #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)
	 */
	public FormatConversionProvider[] getFormatConversionProviders() {
		FormatConversionProvider[] orig = formatConversionProviders;
		FormatConversionProvider[] copy = new FormatConversionProvider[orig.length];
		System.arraycopy(orig, 0, copy, 0, orig.length);
		return copy;
	}

	/**
	 * Setter for list of {@link FormatConversionProvider} provider instances.
	 * NOTE: The reference is not copied.
	 * Should generally not be used after construction.
	 * @param formatConversionProviders list of FormatConversionProvider
	 * providers to operate as necessary in
	 * {@link #getAudioInputStream(AudioFormat, AudioInputStream)}
	 * or {@link #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)}.
	 * @see #getFormatConversionProviders()
	 * @see #getAudioInputStream(AudioFormat, AudioInputStream)
	 * @see #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)
	 */
	protected void setFormatConversionProviders(FormatConversionProvider[] formatConversionProviders) {
		this.formatConversionProviders = formatConversionProviders;
	}

	/**
	 * Force reordering of the service providers to ensure that native implementations are inserted first.
	 * Will normally be called during initialization and can be invoked anytime thereafter.
	 * @param preferNativeReaders whether to prefer native AudioFileReaders
	 * @param preferNativeCodecs whether to prefer native CODECs
	 */
	protected void reorderNativeProviders(boolean preferNativeReaders, boolean preferNativeCodecs) {
		if (preferNativeReaders) {
			AudioFileReader[] readers = audioFileReaders;
			int num = readers.length;

			// Reorganize so that native implementations are used first.
			ArrayList<AudioFileReader> newOrder = new ArrayList<AudioFileReader>(num);
			int nextNativeIndex = 0;
			for (int i = 0; i < num; i++) {
				AudioFileReader reader = readers[i];
				if (reader != null && isNativeProvider(reader.getClass())) {
					// Native providers go to the end of the native block and all others are
					// appended, a stable partition. Example: [A, N1, B, N2] becomes [N1, N2, A,
					// B]. Null entries count as non-native and keep their place among those.
					newOrder.add(nextNativeIndex++, reader);
				} else {
					newOrder.add(reader);
				}
			}

			// Replace audioFileReaders reference.
			audioFileReaders = newOrder.toArray(new AudioFileReader[num]);
		}

		if (preferNativeCodecs) {
			FormatConversionProvider[] codecs = formatConversionProviders;
			int num = codecs.length;

			// Reorganize so that native implementations are used first.
			ArrayList<FormatConversionProvider> newOrder = new ArrayList<FormatConversionProvider>(num);
			int nextNativeIndex = 0;
			for (int i = 0; i < num; i++) {
				FormatConversionProvider codec = codecs[i];
				if (codec != null && isNativeProvider(codec.getClass())) {
					newOrder.add(nextNativeIndex++, codec);
				} else {
					newOrder.add(codec);
				}
			}

			// Replace formatConversionProviders reference.
			formatConversionProviders = newOrder.toArray(new FormatConversionProvider[num]);
		}
	}

	/**
	 * Determine if the a specified class implement a JDK native plugin.
	 * @param clazz class to test
	 * @return whether the argument class reference the class for a native implementation
	 */
	protected boolean isNativeProvider(Class clazz) {
		// Only the class name prefix counts, so a subclass of a JDK provider declared in another
		// package is treated as non-native.
		if (clazz.getName().startsWith(JDK13_SERVICES_PACKAGE_NAME)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Create an informational String.
	 * @return informational text
	 */
	@Override
	public String toString() {
		AudioFileReader[] readers = audioFileReaders;
		// Null arrays are tolerated here, unlike in the lookup methods, which read length
		// directly.
		int readerCount = readers == null ? 0 : readers.length;
		FormatConversionProvider[] codecs = formatConversionProviders;
		int codecCount = codecs == null ? 0: codecs.length;

		return super.toString() + "[audioSystemFallback=" + audioSystemFallback +
				", audioFileReaders=" + readerCount + ", formatConversionProviders=" +
				codecCount + "]";
	}

	/**
	 * NOTIFY OF PROVIDER FAILURE, CONTINUE.
	 * Handle a thrown Throwable during the invocation of a provider interface method with handling.
	 * @param t the thrown Throwable
	 * @param provider the provider being invoked
	 */
	protected void handleException(Throwable t, Object provider) {
		// Do not output stack trace unless being verbose
		if (logger.isLoggable(Level.FINER)) {
			// Logged before the type checks, so at FINER every failure is recorded, including
			// those dropped silently below.
			logger.finer("Audio provider '" + provider + "' failed: " + t);
		}

		// Following spec for javax.sound.sampled.spi.AudioFileReader
		if (t instanceof UnsupportedAudioFileException) {
			// An UnsupportedAudioFileException or IllegalArgumentException only means this
			// provider cannot handle the input; the caller moves on to the next provider.
			return;
		}

		// Might be caused by calling an unsupported method of a specification.
		if (t instanceof IllegalArgumentException) {
			return;
		}

		// Notify in the case of an error, but don't output stack trace by default
		if (t instanceof Error) {
			Error e = (Error) t;
			// Out of memory is obvious and should be thrown
			if (e instanceof OutOfMemoryError) {
				// OutOfMemoryError is itself a VirtualMachineError. Rethrowing either from inside
				// a provider loop ends the whole lookup; other Errors and exceptions are logged
				// and the search continues.
				throw e;
			} else if (e instanceof VirtualMachineError) {
				throw e;
			}
		}

		// Notify of reporter failing, including stack trace if favoring it
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Audio provider '" + provider + "' failed with message: "
					+ t.getMessage());

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, t.getMessage(), t);
			}
		}
	}

	/**
	 * Obtains the {@link javax.sound.sampled.AudioFileFormat} of the given
	 * input {@code File} through successively querying each
	 * service provider implementation enabled, then optional system AudioFileReaders
	 * and lastly the input stream method.
	 *
	 * @param file the File from which file format information should be extracted
	 *
	 * @return an {@link AudioFileFormat} object describing the audio file format
	 *
	 * @throws UnsupportedAudioFileException if the File does not point to
	 *                                       valid audio file data recognized by the system
	 * @throws IOException                   if an I/O exception occurs
	 * @throws NullPointerException          if {@code file} is {@code null}
	 * @see #getAudioInputStream(File)
	 * @see AudioSystem#getAudioFileFormat(File)
	 */
	public AudioFileFormat getAudioFileFormat(File file)
			throws UnsupportedAudioFileException, IOException {
		// The level is read once so that building FINER log text is skipped when it is off.
		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioFileFormat", file);
		}

		if (file == null) {
			throw new NullPointerException();
		}

		// Use AudioFileReader providers
		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}
				AudioFileFormat format = reader.getAudioFileFormat(file);
				if (format != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
					}
					return format;
				}
			} catch (Throwable t) {
				// A null entry in the array throws NullPointerException here, which
				// handleException logs at FINE before the loop moves on.
				handleException(t, reader);
			}
		}

		// Every failure in this block is caught below, including the UnsupportedAudioFileException
		// thrown when fallback is off. So once the File-based routes fail, the stream-based lookup
		// is always tried, whatever audioSystemFallback says.
		try {
			// fall back on the AudioSystem
			if (audioSystemFallback) {
				// Logged at INFO on every fallback, regardless of the FINER setting.
				logger.info("Trying AudioSystem: file=" +
						file + ", thread=" + Thread.currentThread() +
						", context=" + Thread.currentThread().getContextClassLoader());

				if (finer) {
					logger.finer("Trying AudioSystem...");
				}

				AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
				if (finer) {
					logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
				}

				return format;
			} else { // if no fall back, throw generic exception
				throw new UnsupportedAudioFileException(String.valueOf(file));
			}
		} catch (Throwable t) {
			// The file is reopened as a buffered stream and handed to
			// getAudioFileFormat(InputStream), which queries the readers again and then obeys the
			// fallback flag. An IOException from opening the file escapes this method, and the
			// finally block closes the stream even when the lookup throws.
			logger.log(Level.INFO, t.getMessage(), t);
			// Try the input stream method next
			BufferedInputStream audiostream = new BufferedInputStream(
					new FileInputStream(file));
			try {
				return getAudioFileFormat(audiostream);
			} finally {
				audiostream.close();
			}
		}
	}

	/**
	 * Obtains the {@link javax.sound.sampled.AudioFileFormat} of the given
	 * input {@code URL} through successively querying each
	 * service provider implementation enabled, then optional system AudioFileReaders.
	 *
	 * @param url the URL from which file format information should be extracted
	 *
	 * @return an {@code AudioFileFormat} object describing the audio file format
	 *
	 * @throws UnsupportedAudioFileException if the URL does not point to
	 *                                       valid audio file data recognized by the system
	 * @throws IOException                   if an I/O exception occurs
	 * @throws NullPointerException          if {@code url} is {@code null}
	 * @see AudioSystem#getAudioFileFormat(java.net.URL)
	 */
	public AudioFileFormat getAudioFileFormat(URL url)
			throws UnsupportedAudioFileException, IOException {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioFileFormat", url);
		}

		if (url == null) {
			throw new NullPointerException();
		}

		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}
				AudioFileFormat format = reader.getAudioFileFormat(url);
				if (format != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
					}
					return format;
				}
			} catch (Throwable t) {
				handleException(t, reader);
			}
		}

		// With fallback on, failures from AudioSystem reach the caller unchanged; with it off, an
		// UnsupportedAudioFileException naming the url is thrown.
		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioFileFormat format = AudioSystem.getAudioFileFormat(url);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
			}

			return format;
		} else {
			throw new UnsupportedAudioFileException(String.valueOf(url));
		}
	}

	/**
	 * Obtains the {@link javax.sound.sampled.AudioFileFormat} of the given
	 * input {@code InputStream} through successively querying each
	 * service provider implementation enabled, then optional system AudioFileReaders.
	 *
	 * @param inputStream the input stream from which file format information should be extracted
	 *
	 * @return an {@code AudioFileFormat} object describing the audio file format
	 *
	 * @throws UnsupportedAudioFileException if the stream does not point to
	 *                                       valid audio file data recognized by the system
	 * @throws IOException                   if an I/O exception occurs
	 * @throws NullPointerException          if {@code inputStream} is {@code null}
	 * @see AudioSystem#getAudioFileFormat(java.io.InputStream)
	 */
	public AudioFileFormat getAudioFileFormat(InputStream inputStream)
			throws UnsupportedAudioFileException, IOException {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioFileFormat", inputStream);
		}

		if (inputStream == null) {
			throw new NullPointerException();
		}

		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}
				// The stream reaches each reader as given, without the mark-support wrapping done
				// in getAudioInputStream(InputStream).
				AudioFileFormat format = reader.getAudioFileFormat(inputStream);
				if (format != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
					}
					return format;
				}
			} catch (Throwable t) {
				handleException(t, reader);
			}
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioFileFormat format = AudioSystem.getAudioFileFormat(inputStream);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioFileFormat", format);
			}

			return format;
		} else {
			throw new UnsupportedAudioFileException(String.valueOf(inputStream));
		}
	}

	/**
	 * Obtains an audio input stream from the provided {@code File}.
	 * The {@code File} must point to valid audio file
	 * data.
	 *
	 * @param file the {@code File} for which the {@code AudioInputStream} should be constructed
	 * @return an {@code AudioInputStream} object based on the audio file data pointed to by the {@code File}
	 * @throws UnsupportedAudioFileException if the {@code File} does not point to valid audio file
	 *                                       data recognized by the system
	 * @throws IOException                   if an I/O exception occurs
	 * @throws NullPointerException          if {@code file} is {@code null}
	 * @see #getAudioFileFormat(File)
	 * @see AudioSystem#getAudioInputStream(File)
	 */
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioInputStream", file);
		}

		if (file == null) {
			throw new NullPointerException();
		}

		// Use service providers for a native AudioInputStream.
		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}

				AudioInputStream stream = reader.getAudioInputStream(file);
				if (stream != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
					}

					return stream;
				}
			} catch (Throwable t) {
				handleException(t, reader);
			}
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioInputStream stream = AudioSystem.getAudioInputStream(file);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		} else {
			throw new UnsupportedAudioFileException(String.valueOf(file));
		}
	}

	/**
	 * Obtains an audio input stream from the URL provided.  The URL must
	 * point to valid audio file data.
	 *
	 * @param url the {@code URL} for which the {@code AudioInputStream} should be
	 *            constructed
	 *
	 * @return an {@code AudioInputStream} object based on the audio file data pointed
	 * to by the URL
	 *
	 * @throws UnsupportedAudioFileException if the {@code URL} does not point to valid audio
	 *                                       file data recognized by the system
	 * @throws IOException            if an I/O exception occurs
	 * @throws NullPointerException if {@code url} is {@code null}
	 * @see #getAudioFileFormat(java.net.URL)
	 * @see AudioSystem#getAudioInputStream(java.net.URL)
	 */
	public AudioInputStream getAudioInputStream(URL url)
			throws UnsupportedAudioFileException, IOException {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioInputStream", url);
		}

		if (url == null) {
			throw new NullPointerException();
		}

		// Use service providers for a native AudioInputStream
		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}

				AudioInputStream stream = reader.getAudioInputStream(url);
				if (stream != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
					}

					return stream;
				}
			} catch (Throwable t) {
				handleException(t, reader);
			}
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioInputStream stream = AudioSystem.getAudioInputStream(url);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		} else {
			throw new UnsupportedAudioFileException(String.valueOf(url));
		}
	}

	/**
	 * Obtains an audio input stream from the input
	 * stream provided.  The stream must
	 * point to valid audio file data.  In general, audio file providers may
	 * need to read some data from {@code inputStream} before determining
	 * whether they support it.  These parsers must
	 * be able to mark the stream, read enough data
	 * to determine whether they support the stream, and, if not, reset the stream's read pointer to its original
	 * position.  A stream that does not support marks is wrapped in a buffered stream.
	 *
	 * @param inputStream the input stream from which the {@code AudioInputStream} should be
	 *            constructed
	 *
	 * @return an {@code AudioInputStream} object based on the audio file data contained
	 * in the input stream.
	 *
	 * @throws UnsupportedAudioFileException if the stream does not point to valid audio
	 *                                       file data recognized by the system
	 * @throws IOException            if an I/O exception occurs
	 * @throws NullPointerException if {@code inputStream} is null
	 * @see #getAudioFileFormat(InputStream)
	 * @see InputStream#markSupported
	 * @see InputStream#mark
	 * @see AudioSystem#getAudioInputStream(java.io.InputStream)
	 */
	public AudioInputStream getAudioInputStream(InputStream inputStream)
			throws UnsupportedAudioFileException, IOException {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioInputStream", inputStream);
		}

		if (inputStream == null) {
			throw new NullPointerException();
		}

		// If the input stream does not support marks (required), wrap with a buffer input stream
		if (!inputStream.markSupported()) {
			// Readers mark and reset the stream while probing; the wrapper, with a 32768-byte
			// initial buffer, supplies mark support. The wrapped stream is also the one handed to
			// AudioSystem.
			inputStream = new BufferedInputStream(inputStream, DEFAULT_BUFFER_SIZE);
		}

		// Use service providers for a native AudioInputStream.
		AudioFileReader[] readers = audioFileReaders;
		int num = readers.length;
		for (int i = 0; i < num; i++) {
			AudioFileReader reader = readers[i];
			try {
				if (finer) {
					logger.finer("Trying AudioFileReader: " + reader);
				}

				AudioInputStream stream = reader.getAudioInputStream(inputStream);
				if (stream != null) {
					if (finer) {
						logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
					}

					return stream;
				}
			} catch (Throwable t) {
				handleException(t, reader);
			}
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioInputStream stream = AudioSystem.getAudioInputStream(inputStream);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		} else {
			throw new UnsupportedAudioFileException(String.valueOf(inputStream));
		}
	}

	/**
	 * Indicates whether the format converter service can supply an audio input
	 * stream whose audio format matches {@code targetFormat}, using
	 * an audio input stream whose format is {@code sourceFormat}
	 * as the source.
	 * This might return {@code true}, for example, when {@code sourceFormat}'s
	 * sample size is 8 bits and {@code targetFormat}'s sample size is 16 bits;
	 * or when the sample rate of {@code sourceFormat} is 44,100 Hz,
	 * and {@code targetFormat}'s is 48,000 Hz.
	 * <p>
	 * This method alone does not determine the degree of quality
	 * loss, if any.
	 *
	 * @param targetFormat the desired audio format after conversion
	 * @param sourceFormat the audio format before conversion
	 * @return {@code true} if the conversion is supported, otherwise {@code false}
	 * @see #getAudioInputStream(AudioFormat, AudioInputStream)
	 * @see #isConversionSupported(AudioFormat.Encoding, AudioFormat)
	 * @see AudioSystem#isConversionSupported(javax.sound.sampled.AudioFormat, javax.sound.sampled.AudioFormat)
	 */
	public boolean isConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat) {
		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "isConversionSupported", new Object[]{targetFormat, sourceFormat});
		}

		targetFormat = prepareAudioFormat(null, targetFormat, sourceFormat);
		// prepareAudioFormat returns sourceFormat itself when nothing changes, so this reference
		// check means no conversion is needed.
		if (targetFormat == sourceFormat) {
			return true;
		}

		FormatConversionProvider[] codecs = formatConversionProviders;
		int num = codecs.length;
		for (int i = 0; i < num; i++) {
			FormatConversionProvider codec = codecs[i];
			try {
				if (finer) {
					logger.finer("Trying FormatConversionProvider: " + codec);
				}

				if (codec.isConversionSupported(targetFormat, sourceFormat)) {
					if (finer) {
						logger.exiting(CLASS_NAME, "isConversionSupported", Boolean.TRUE);
					}

					return true;
				}
			} catch (Throwable t) {
				handleException(t, codec);
			}
		}

		// Every codec declined or threw; without fallback the answer is false.
		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			boolean result = AudioSystem.isConversionSupported(targetFormat, sourceFormat);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", result ? Boolean.TRUE : Boolean.FALSE);
			}

			return result;
		} else {
			return false;
		}
	}

	/**
	 * Indicates whether the format converter service can supply an audio input
	 * stream whose encoding matches {@code targetEncoding}, using
	 * an audio input stream whose audio format is {@code sourceFormat}
	 * as the source.
	 * <p>
	 * This method alone does not determine the degree of quality
	 * loss, if any.
	 *
	 * @param targetEncoding the desired audio encoding after conversion
	 * @param sourceFormat   the audio format before conversion
	 * @return {@code true} if the conversion is supported, otherwise {@code false}
	 * @see #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)
	 * @see #isConversionSupported(AudioFormat, AudioFormat)
	 * @see AudioSystem#isConversionSupported(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioFormat)
	 */
	public boolean isConversionSupported(AudioFormat.Encoding targetEncoding,
			AudioFormat sourceFormat) {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "isConversionSupported",
					new Object[]{targetEncoding, sourceFormat});
		}

		AudioFormat targetFormat = null;
		targetFormat = prepareAudioFormat(targetEncoding, targetFormat, sourceFormat);
		// This call already asks AudioSystem with the full target format when fallback is on; the
		// query below then asks again by encoding alone.
		if (isConversionSupported(targetFormat, sourceFormat)) {
			if (finer) {
				logger.exiting(CLASS_NAME, "isConversionSupported", Boolean.TRUE);
			}

			return true;
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			boolean result = AudioSystem.isConversionSupported(targetEncoding, sourceFormat);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", result ? Boolean.TRUE : Boolean.FALSE);
			}

			return result;
		} else {
			return false;
		}
	}

	/**
	 * Obtains an audio input stream of the indicated format, by converting
	 * the provided audio input stream.
	 *
	 * @param targetFormat the desired audio format after conversion
	 * @param sourceStream the stream to be converted
	 * @return an audio input stream of the indicated format
	 * @throws IllegalArgumentException if the conversion is not supported
	 * @see #getAudioInputStream(AudioFormat.Encoding, AudioInputStream)
	 * @see #isConversionSupported(AudioFormat, AudioFormat)
	 * @see AudioSystem#getAudioInputStream(javax.sound.sampled.AudioFormat, javax.sound.sampled.AudioInputStream)
	 */
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat,
			AudioInputStream sourceStream) {
		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioInputStream", new Object[]{targetFormat, sourceStream});
		}

		// source format
		AudioFormat sourceFormat = sourceStream.getFormat();
		targetFormat = prepareAudioFormat(null, targetFormat, sourceFormat);
		// Same identity rule: the caller's stream is returned unchanged, without any codec.
		if (targetFormat == sourceFormat) {
			return sourceStream;
		}

		boolean finest = logger.isLoggable(Level.FINEST);

		// First try using available codecs directly.
		AudioFormat viaFormat = targetFormat;

		// If target sample rate was changed, convert to intermediate format first
		float sourceRate = sourceFormat.getSampleRate();
		float targetRate = targetFormat.getSampleRate();
		// The two-step route is used only when both rates are known and differ and the encoding
		// changes too: first the encoding at the source rate, then the rate. A rate not above
		// zero, such as the -1 of an unspecified rate, skips this and converts in one step.
		if (sourceRate != targetRate && sourceRate > 0 && targetRate > 0) {
			AudioFormat.Encoding sourceEncoding = sourceFormat.getEncoding();
			AudioFormat.Encoding targetEncoding = targetFormat.getEncoding();
			// If target encoding is changed
			if (targetEncoding != null && targetEncoding != sourceEncoding &&
					!targetEncoding.equals(sourceEncoding)) {
				// Need additional format conversion before this step can occur
				AudioFormat.Encoding viaEncoding = targetEncoding;
				// Special case for PCM float samples, which need to be signed
				if (SoundUtil.PCM_FLOAT.equals(viaEncoding)) {
					// A float target is reached through signed PCM as the intermediate encoding;
					// the second step then goes from signed PCM to float at the new rate.
					viaEncoding = SoundUtil.PCM_SIGNED;
				}
				// Build an intermediate representation using source parameters, with target encoding.
				float viaRate = sourceRate;
				// Frame rate equals sample rate, one frame per sample period as in PCM.
				float viaFrameRate = viaRate;
				int viaChannels = sourceFormat.getChannels();
				int viaBitDepth = sourceFormat.getSampleSizeInBits();
				if (viaBitDepth < 1) {
					viaBitDepth = DEFAULT_BIT_DEPTH;
				}
				// Frame size in bytes for the intermediate format, e.g. 2 channels at 16 bits give
				// 2 * 16 / 8 = 4.
				int viaFrameSize = (viaChannels * viaBitDepth / 8);
				// The intermediate takes the target's byte order but the source's rate, channels
				// and bit depth.
				boolean viaEndian = targetFormat.isBigEndian();
				viaFormat = new AudioFormat(viaEncoding, viaRate, viaBitDepth, viaChannels, viaFrameSize, viaFrameRate, viaEndian);
				if (finer) {
					logger.finer("Convert audio format: " + sourceFormat + " => " + targetFormat + " => via " + viaFormat);
				}
			}
		}

		FormatConversionProvider[] codecs = formatConversionProviders;
		int num = codecs.length;
		FormatConversionProvider viaCodec = null;
		for (int i = 0; i < num; i++) {
			FormatConversionProvider codec = codecs[i];
			// The codec that produced the intermediate stream is skipped in the second pass.
			// viaCodec stays null during the first pass, so no codec is skipped then.
			if (codec == viaCodec) {
				// Already ran through (from last loop below)
				continue;
			}
			try {
				// Only use codecs that support this conversion step
				if (codec.isConversionSupported(viaFormat, sourceFormat)) {
					if (finer) {
						logger.finer("Trying FormatConversionProvider: " + codec);
					}

					// A codec that claims support but returns null is passed over and the scan
					// goes on.
					AudioInputStream stream = codec.getAudioInputStream(viaFormat, sourceStream);
					if (stream != null) {
						// viaFormat differs from targetFormat only while an intermediate step set
						// up above is pending.
						if (viaFormat != targetFormat) {
							// Do intermediate step first to get stream for final step.
							if (finer) {
								logger.finer("getAudioInputStream: via codec=" + codec + ", format=" + stream.getFormat());
							}
							viaCodec = codec;
							sourceFormat = viaFormat;
							viaFormat = targetFormat;
							sourceStream = stream;
							// Back to the beginning. Restart from before this spot.
							i = -1;
							continue;
						} else {
							if (finer) {
								logger.exiting(CLASS_NAME, "getAudioInputStream codec=" + codec + ", format=" + stream.getFormat(), stream);
							}

							return stream;
						}
					}
				} else if (finest) { // lowest level
					logger.finest("Ignored FormatConversionProvider: " + codec);
				}
			} catch (Throwable t) {
				handleException(t, codec);
			}
		}

		// If the first step succeeded but no codec finished the second, sourceStream is already
		// the intermediate stream. AudioSystem and the error message below then see its format,
		// not the caller's.
		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			AudioInputStream stream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		} else {
			throw new IllegalArgumentException("Unsupported conversion: " + targetFormat
					+ " from " + sourceStream.getFormat());
		}
	}

	/**
	 * Obtains an audio input stream of the indicated encoding, by converting
	 * the provided audio input stream.
	 *
	 * @param targetEncoding the desired encoding after conversion
	 * @param sourceStream   the stream to be converted
	 * @return an audio input stream of the indicated encoding
	 * @throws IllegalArgumentException if the conversion is not supported
	 * @see #getAudioInputStream(AudioFormat, AudioInputStream)
	 * @see #isConversionSupported(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioFormat)
	 * @see AudioSystem#getAudioInputStream(javax.sound.sampled.AudioFormat.Encoding, javax.sound.sampled.AudioInputStream)
	 */
	public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding,
			AudioInputStream sourceStream) {

		boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.entering(CLASS_NAME, "getAudioInputStream",
					new Object[]{targetEncoding, sourceStream});
		}

		AudioFormat sourceFormat = sourceStream.getFormat();
		AudioFormat targetFormat = null;
		targetFormat = prepareAudioFormat(targetEncoding, targetFormat, sourceFormat);
		// Conversion failures from this call are thrown, not returned; the code below handles only
		// a null result.
		AudioInputStream stream = getAudioInputStream(targetFormat, sourceStream);
		if (stream != null) {
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		}

		if (audioSystemFallback) {
			if (finer) {
				logger.finer("Trying AudioSystem...");
			}
			stream = AudioSystem.getAudioInputStream(targetEncoding, sourceStream);
			if (finer) {
				logger.exiting(CLASS_NAME, "getAudioInputStream", stream);
			}

			return stream;
		} else {
			throw new IllegalArgumentException("Unsupported conversion: " + targetEncoding
					+ " from " + sourceStream.getFormat());
		}
	}

	/**
	 * Complete the target format for format conversions if needed.
	 * Missing or invalid target parameters are taken from the source format,
	 * and where the source has none either, from the defaults
	 * (e.g. {@link #DEFAULT_ENCODING}).
	 *
	 * @return the source format if it already matches, the target format if it is complete,
	 * otherwise a newly built target audio format
	 */
	protected AudioFormat prepareAudioFormat(AudioFormat.Encoding targetEncoding, AudioFormat targetFormat,
			AudioFormat sourceFormat) {

		int targetChannels = -1;
		int targetBits = -1;
		// targetBig is tri-state: -1 unknown, 0 little-endian, 1 big-endian. It stays -1 only when
		// no targetFormat is given, and then the source's byte order is taken.
		int targetBig = -1;
		float targetRate = -1;
		boolean targetValid = false;
		if (targetFormat != null) {
			// A given targetFormat overrides the targetEncoding argument; the argument only counts
			// when targetFormat is null.
			targetEncoding = targetFormat.getEncoding();
			targetChannels = targetFormat.getChannels();
			targetBits = targetFormat.getSampleSizeInBits();
			targetRate = targetFormat.getSampleRate();
			targetBig = targetFormat.isBigEndian() ? 1 : 0;
			targetValid = true;
		}

		// A null encoding also marks the target as incomplete, so a new format is built unless the
		// source already matches.
		if (targetEncoding == null) {
			targetValid = false;
			targetEncoding = sourceFormat.getEncoding();
			if (targetEncoding == null) {
				targetEncoding = DEFAULT_ENCODING;
			}
		}

		// A count below 1, such as -1 for unspecified, falls back to the source, then to 2.
		if (targetChannels < 1) {
			targetValid = false;
			targetChannels = sourceFormat.getChannels();
			if (targetChannels < 1) {
				targetChannels = DEFAULT_CHANNELS;
			}
		}

		// Missing bits are taken from the source only if 16, 24, 32 or 64; any other source depth,
		// such as 8 or unspecified, becomes 16. An explicit target depth, including 8, is kept as
		// is.
		if (targetBits < 1) {
			targetValid = false;
			targetBits = sourceFormat.getSampleSizeInBits();
			if (targetBits != 16 && targetBits != 24
					&& targetBits != 32 && targetBits != 64) {
				targetBits = DEFAULT_BIT_DEPTH;
			}
		}

		if (targetBig < 0) {
			targetValid = false;
			targetBig = sourceFormat.isBigEndian() ? 1 : 0;
		}

		// Rates below 1, including -1 and 0, count as missing.
		if (targetRate < 1f) {
			targetValid = false;
			targetRate = sourceFormat.getSampleRate();
			if (targetRate < 1f) {
				targetRate = DEFAULT_SAMPLE_RATE;
			}
		}

		// Frame size in bytes, e.g. 24 bits and 2 channels give (24 / 8) * 2 = 6. Integer division
		// drops partial bytes, so 12 bits mono gives 1.
		int frameSize = (targetBits / 8) * targetChannels;
		boolean bigEndian = (targetBig > 0) ? true : false;

		// If target format is the same as source format then specify source directly
		if (targetEncoding.equals(sourceFormat.getEncoding()) &&
				targetChannels == sourceFormat.getChannels() &&
				targetRate == sourceFormat.getSampleRate() &&
				targetRate == sourceFormat.getFrameRate() &&
				targetBits == sourceFormat.getSampleSizeInBits() &&
				frameSize == sourceFormat.getFrameSize() &&
				bigEndian == sourceFormat.isBigEndian()) {
			// Returning the source instance itself lets callers detect "no conversion needed" by
			// reference comparison. The source frame rate must also equal the sample rate, so a
			// source whose frame rate differs never counts as a match.
			return sourceFormat;
		}

		// If the target format is already set properly then leave it.
		if (targetValid && targetFormat.getFrameSize() == frameSize
				&& targetFormat.isBigEndian() == bigEndian) {
			// Reached only when every field came from targetFormat itself. Its frame size and byte
			// order must also agree with the computed ones, otherwise a new format is built with
			// frame rate equal to sample rate.
			return targetFormat;
		}

		// Build an AudioFormat object using all target parameters
		return new AudioFormat(targetEncoding, targetRate, targetBits, targetChannels, frameSize, targetRate, bigEndian);
	}
}
