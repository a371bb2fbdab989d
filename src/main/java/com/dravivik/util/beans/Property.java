package com.dravivik.util.beans;

import java.beans.PropertyChangeListener;

/**
 * A named value that can be observed, such as a bean property or a selection condition. Tool
 * contexts publish properties under a name, and a tool whose enabledPropertyName matches follows
 * the value (a Boolean) and its change events.
 */
public interface Property {

	/**
	 * @return the current value
	 */
	public Object getValue();

	/**
	 * Adds a listener that is told whenever the value may have changed.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

}
