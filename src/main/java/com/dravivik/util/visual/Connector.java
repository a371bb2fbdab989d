package com.dravivik.util.visual;

/**
 * A connection point owned by a VisualComponent.
 */
public interface Connector {
	/** @return VisualComponent which holds this connector. */
	VisualComponent getVisualComponent();
}
