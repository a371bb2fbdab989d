package com.dravivik.util.visual;

import java.awt.Rectangle;

/**
 * A drawable component with indexed connectors and their bounds.
 */
public interface VisualComponent {
	/** @return Component bounds. */
	Rectangle getBounds();

	/** @return connector count */
	int getConnectorCount();

	/** @param index 0 <= index < getConnectorCount() */
	Connector getConnectorAt(int index);

	/** @param index 0 <= index < getConnectorCount() */
	Rectangle getConnectorBounds(int index);
	
	Rectangle getConnectorBounds(Connector connector);

	Connector getConnectorAtPosition(int x, int y);
}
