/*
 * Collects the movie producer types this plugin offers and hands them out as an array. Types come
 * from two sources: services that the platform reports as MovieProducerType when startup runs, and
 * instances built from extensions registered at runtime on the POINT_MOVIE_PRODUCER_TYPE extension
 * point. Both paths add to the same list and lock on it, and getMovieProducerTypes copies the list
 * under that lock. A failure while loading one service or extension is logged and skipped, so the
 * rest still load.
 */
package com.dravivik.util.movie.plugin;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.movie.MovieProducerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MoviePlugin extends Plugin {
    private static final Logger logger = Logger.getLogger(MoviePlugin.class
	    .getName());

    public static final String MOVIE_PLUGIN_ID = "com.dravivik.util.movie.plugin";
    public static final String POINT_MOVIE_PRODUCER_TYPE = "com.dravivik.util.movie.MovieProducerType";

    /**
     * Looks the plugin up by MOVIE_PLUGIN_ID and casts it, so a different plugin class registered
     * under that id fails here with a ClassCastException.
     */
    public static MoviePlugin getInstance() throws Exception {
	return (MoviePlugin) Platform.getInstance()
		.getPlugin(MOVIE_PLUGIN_ID);
    }

    /**
     * Every read and write locks on this list. Adds are not checked for duplicates, so one
     * instance found as a service and again as an extension appears twice.
     */
    private List movieProducerTypes = new ArrayList();

    /**
     * Constructs the Plugin.
     */
    public MoviePlugin() {
	super();
    }

    /**
     * Starts the Plugin.
     */
    protected void startup() {
	super.startup();
	try {
	    // try to get local services
	    for (Iterator movieProducerTypeIter = Platform.getInstance()
		    .getServices(MovieProducerType.class); movieProducerTypeIter
		    .hasNext();) {
		// The inner catch skips only the failing service, so the loop moves on to the next one;
		// the outer catch covers getServices itself failing.
		try {
		    Object obj = movieProducerTypeIter.next();
		    // Objects that are not a MovieProducerType are dropped without any log entry.
		    if (obj != null && obj instanceof MovieProducerType) {
			MovieProducerType movieProducerType = (MovieProducerType) obj;
			synchronized (movieProducerTypes) {
			    movieProducerTypes.add(movieProducerType);
			}
			if (logger.isLoggable(Level.FINE))
			    logger.fine("MovieProducerType: "
				    + movieProducerType);
		    }
		} catch (Throwable t) {
		    logger.log(Level.SEVERE, t.getMessage(), t);
		}
	    }
	} catch (Throwable t) {
	    logger.log(Level.SEVERE, t.getMessage(), t);
	}

    }

    /**
     * Stops the Plugin.
     */
    protected void shutdown() {
	super.shutdown();
    }

    /**
     * Is called when an extension to the extension point has been registered
     * during runtime.
     */
    protected void extensionAvailable(ExtensionPoint point, Extension x) {
	super.extensionAvailable(point, x);
	String pointId = point.getId();
	if (POINT_MOVIE_PRODUCER_TYPE.equals(pointId)) {
	    try {
		// A null instance reaches the else branch, where getClass throws, and the catch below logs
		// that as severe.
		Object obj = getExtensionInstance(x);
		if (obj instanceof MovieProducerType) {
		    MovieProducerType movieProducerType = (MovieProducerType) obj;
		    synchronized (movieProducerTypes) {
			movieProducerTypes.add(movieProducerType);
		    }
		    if (logger.isLoggable(Level.FINE))
			logger.fine("MovieProducerType: " + movieProducerType);
		} else {
		    logger.warning("Invalid MovieProducerType class: "
			    + obj.getClass().getName());
		}
	    } catch (Exception e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	} else {
	    // Extensions for any other point are only logged and are not kept.
	    logger.info("extensionAvailable: " + x);
	}
    }

    public MovieProducerType[] getMovieProducerTypes() {
	MovieProducerType[] types;
	synchronized (movieProducerTypes) {
	    // Copying under the lock keeps later adds out of the returned array; an empty list gives a
	    // zero-length array, never null.
	    types = (MovieProducerType[]) (MovieProducerType[]) movieProducerTypes
		    .toArray(new MovieProducerType[movieProducerTypes.size()]);
	}
	return types;
    }
}
