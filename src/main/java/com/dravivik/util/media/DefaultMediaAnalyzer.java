/*
 * Runs a list of analyzers in array order and returns the first result whose format is non-null. A
 * null result, a result without a format, or anything thrown (Errors included) moves on to the
 * next analyzer. Returns null when none succeed.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultMediaAnalyzer implements MediaAnalyzer {
	private static final Logger logger = Logger.getLogger(DefaultMediaAnalyzer.class.getName());

	private MediaAnalyzer[] analyzers;
	

	
	public DefaultMediaAnalyzer(MediaAnalyzer[] analyzers) {
		super();
		this.analyzers = analyzers;
	}

	@Override
	public MediaEntry analyzeMediaResource(Resource resource, MediaEntry oldEntry, MediaLibrary library) throws IOException {
        for(MediaAnalyzer a : this.analyzers) {
            try {
				MediaEntry me = a.analyzeMediaResource(resource, oldEntry, library);
                if(me != null && me.getFormat() != null) {
					return me;
				}
			} catch (Throwable t) {
				if(logger.isLoggable(Level.INFO)) {
					// The message is logged at INFO; the full stack trace is logged only when FINE
					// is enabled.
					logger.info("Failed to analyze media: analyzer="+a+", resource="+resource+", message="+t.getMessage());
					if(logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, t.getMessage(), t);
					}
				}
			}
		}
		
		return null;
	}

}
