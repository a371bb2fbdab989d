/*
 * Format conversion provider whose codec is the decoder library's FLAC converter, created by name
 * through reflection and passed to setCodec. If that class cannot be found or created, the failure
 * is logged as a warning and no codec is set.
 */
package com.dravivik.util.media.flac;

import com.dravivik.util.sound.FormatConversionProviderWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.spi.FormatConversionProvider;

public class FlacFormatConversionProvider extends FormatConversionProviderWrapper {
    
    private static final String CONVERTER_CLASS = "org.jflac.sound.spi.FlacFormatConversionProvider";
    
    private static final Logger logger = Logger.getLogger(FlacFormatConversionProvider.class.getName());

    public FlacFormatConversionProvider() {
        super();
        try {
            Class clazz = Class.forName(CONVERTER_CLASS);
            FormatConversionProvider c = (FormatConversionProvider) clazz.newInstance();
            setCodec(c);
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

}
