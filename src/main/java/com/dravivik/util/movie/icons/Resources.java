/*
 * Holds classpath paths of the movie icon resources, each built from one shared package path.
 */
package com.dravivik.util.movie.icons;

/**
 * Resource file IDs.
 */
public class Resources {

	private static final String PATH = "/com/dravivik/util/movie/icons/";
	
	public static final String MOVIE_BROWSE_ICON16_GIF = PATH + "movie_browse_icon16.gif";

	public static final String MOVIE_PRODUCER_ICON16_PNG = PATH + "movie_producer_icon16.png";
}
