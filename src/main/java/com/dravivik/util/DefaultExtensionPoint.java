/*
 * A serializable bean for an extension point, whose id, name and description are filled in through
 * the setters after construction, as CorePluginDescriptor does. Its toString gives only the id, so
 * an unset id prints "null".
 */
package com.dravivik.util;

import java.io.Serializable;

/**
 * Default extension point bean.
 */
public class DefaultExtensionPoint implements ExtensionPoint, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;

	public DefaultExtensionPoint() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return id;
	}
}
