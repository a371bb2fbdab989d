package com.dravivik.util.sound.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Looks up the Java Sound service providers installed in the Java runtime (the JDK's own). The
 * readers and converters of the class path's codec libraries reach the sound system through the
 * extensions of the sound plugin's points, which check the stream before they hand it on.
 */
public class AudioServiceLoader {

	private static final Logger logger = Logger.getLogger(AudioServiceLoader.class.getName());

	/**
	 * @return the installed {@link AudioFileReader}s, one new instance each
	 */
	public static AudioFileReader[] lookupAudioFileReaders() {
		List<AudioFileReader> list = lookupProviders(AudioFileReader.class);
		return list.toArray(new AudioFileReader[list.size()]);
	}

	/**
	 * @return the installed {@link FormatConversionProvider}s, one new instance each
	 */
	public static FormatConversionProvider[] lookupFormatConversionProviders() {
		List<FormatConversionProvider> list = lookupProviders(FormatConversionProvider.class);
		return list.toArray(new FormatConversionProvider[list.size()]);
	}

	/**
	 * Providers that fail to load are logged and skipped.
	 */
	protected static <T> List<T> lookupProviders(Class<T> type) {
		List<T> list = new ArrayList<T>();
		Iterator<T> iter = ServiceLoader.loadInstalled(type).iterator();
		while (true) {
			try {
				if (!iter.hasNext()) {
					break;
				}
				list.add(iter.next());
			}
			catch (ServiceConfigurationError e) {
				logger.log(Level.WARNING, "Skipped " + type.getName() + " provider: " + e.getMessage());
			}
		}
		return list;
	}
}
