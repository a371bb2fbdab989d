package com.dravivik.util.sound.plugin;

import java.util.ServiceLoader;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Looks up the Java Sound service providers installed in the Java runtime (the JDK's own). The
 * readers and converters of the class path's codec libraries reach the sound system through the
 * extensions of the sound plugin's points, which check the stream before they hand it on.
 */
public class AudioServiceLoader {

	/**
	 * @return the installed {@link AudioFileReader}s, one new instance each
	 */
	public static AudioFileReader[] lookupAudioFileReaders() {
		return ServiceLoader.loadInstalled(AudioFileReader.class).stream().map(ServiceLoader.Provider::get).toArray(AudioFileReader[]::new);
	}

	/**
	 * @return the installed {@link FormatConversionProvider}s, one new instance each
	 */
	public static FormatConversionProvider[] lookupFormatConversionProviders() {
		return ServiceLoader.loadInstalled(FormatConversionProvider.class).stream().map(ServiceLoader.Provider::get).toArray(FormatConversionProvider[]::new);
	}
}
