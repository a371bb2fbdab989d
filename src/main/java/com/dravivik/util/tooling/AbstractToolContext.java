package com.dravivik.util.tooling;

import com.dravivik.util.beans.Property;

import java.util.HashMap;
import java.util.Map;

/**
 * A tool context with named properties. A tool whose enabledPropertyName (or selectedPropertyName)
 * names one of them follows its value.
 */
public abstract class AbstractToolContext implements ToolContext {

	private final Map properties = new HashMap();

	public AbstractToolContext() {
	}

	/**
	 * Publishes a property under a name; a null property removes the name.
	 */
	public void setProperty(String name, Property property) {
		synchronized (properties) {
			if (property == null) {
				properties.remove(name);
			} else {
				properties.put(name, property);
			}
		}
	}

	/**
	 * @return the property of that name, or null
	 */
	public Property getProperty(String name) {
		synchronized (properties) {
			return (Property) properties.get(name);
		}
	}

}
