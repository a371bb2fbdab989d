/*
 * Describes the image-file producer with a fixed ID, name and description, and creates
 * ImageMovieProducer instances tied to this type.
 */
package com.dravivik.util.movie.image;

import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.MovieProducerType;

/**
 * Image Movie {@code Producer Type}.
 *
 */
public class ImageMovieProducerType implements MovieProducerType {

	public final static String PRODUCER_ID = "ImageMovieProducerType";
	protected static final String PRODUCER_NAME = "Image Movie Producer";
	protected static final String PRODUCER_DESCR = "Generates each movie frame as a separate image file";

	@Override
	public String getId() {
		return PRODUCER_ID;
	}

	@Override
	public String getName() {
		return PRODUCER_NAME;
	}

	@Override
	public String getDescription() {
		return PRODUCER_DESCR;
	}

	@Override
	public MovieProducer createMovieProducer() throws Exception {
		// Each call returns a new producer whose type is this descriptor; it still needs
		// properties and a begin call before it can take frames.
		ImageMovieProducer encoder = new ImageMovieProducer();
		encoder.setType(this);
		return encoder;
	}
}
