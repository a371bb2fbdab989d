/*
 * Describes the plugin to the platform: its id, version, name, plugin class, that it does not
 * start on its own, and the one extension point whose id MoviePlugin.extensionAvailable compares
 * against.
 */
package com.dravivik.util.movie.plugin;

import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;

public class MoviePluginDescriptor extends DefaultPluginDescriptor {
    private static final long serialVersionUID = 3424623639669529584L;

    /**
     * Constructs default descriptor.
     */
    public MoviePluginDescriptor() {
	super();
	// Runs from the constructor, so a subclass override executes before that subclass's own field
	// initializers.
	initPluginDescriptor();
    }

    /**
     * Initializes descriptor.
     */
    protected void initPluginDescriptor() {
	setId(MoviePlugin.MOVIE_PLUGIN_ID);
	setVersion("1.0.0");
	setName("Example Movie Plugin");
	setTooltip(null);
	setDescription(null);
	setAutostart(false);
	setPluginClassName(MoviePlugin.class);

	addExtensionPoint(createMovieProducerTypeExtensionPoint());
    }

    /**
     * Creates MovieProducerType extension point descriptor.
     */
    protected DefaultExtensionPoint createMovieProducerTypeExtensionPoint() {
	DefaultExtensionPoint extensionPoint = new DefaultExtensionPoint();
	// Must equal the id that MoviePlugin checks, or registered producer types would only be logged
	// and never added.
	extensionPoint.setId(MoviePlugin.POINT_MOVIE_PRODUCER_TYPE);
	extensionPoint.setName("MovieProducerType Extension-Point");
	extensionPoint.setDescription(null);
	return extensionPoint;
    }
}
