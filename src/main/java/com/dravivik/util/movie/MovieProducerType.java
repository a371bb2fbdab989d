package com.dravivik.util.movie;

/**
 * Descriptor for movie producers.
 */
public interface MovieProducerType {
	/**
	 * @return the unique movie producer type ID.
	 */
	public String getId();

	/**
	 * @return the name for the movie producer type.
	 */
	public String getName();

	/**
	 * @return the description for the movie producer type.
	 */
	public String getDescription();

	/**
	 * @return a new movie producer of this type
	 */
	public MovieProducer createMovieProducer() throws Exception;
}
