/*
 * Supplies Java Sound format conversion for Ogg Vorbis by loading a converter class by name and
 * installing it as the codec of the wrapper superclass.
 */
package com.dravivik.util.media.ogg;

import com.dravivik.util.Tools;
import com.dravivik.util.sound.FormatConversionProviderWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.spi.FormatConversionProvider;

public class OggFormatConversionProvider extends FormatConversionProviderWrapper {

	// MEMBERS

	private static final String CONVERTER_CLASS = "javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider";

	private static final Logger logger = Logger.getLogger(OggFormatConversionProvider.class.getName());

	// CONSTRUCTORS

	public OggFormatConversionProvider() {
		super();
		try {
			// If the class is absent or cannot be instantiated, the Throwable is logged as a
			// warning and no codec is set, so construction itself never fails.
			Class clazz = Class.forName(CONVERTER_CLASS);
			FormatConversionProvider c = (FormatConversionProvider) Tools.newInstance(clazz);
			this.setCodec(c);
		} catch (Throwable e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

}
