package com.dravivik.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of an extension's configuration. The platform turns a node into an object: the node's class
 * is instantiated with its public no-arg constructor, then each child sets the JavaBean property of its
 * name: a value child sets its value (type "icon": the classpath image at that path), a child with an
 * extension id sets the instance of that extension, a child whose class is an array sets an array of the
 * instances of its extension ids.
 */
public class DefaultConfigNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Type of a value child whose value is the classpath path of an image. */
	public static final String TYPE_ICON = "icon";

	private String name;
	private String className;
	private Object value;
	private String type;
	private String extension;
	private final List<String> extensions = new ArrayList<String>();
	private final List<DefaultConfigNode> children = new ArrayList<DefaultConfigNode>();

	public DefaultConfigNode() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassName(Class clazz) {
		this.className = clazz == null ? null : clazz.getName();
	}

	public Object getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	/** @return the id of the extension whose instance this node stands for, or null */
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extensionId) {
		this.extension = extensionId;
	}

	/** Appends an element (an extension id) to an array node. */
	public void addExtension(String extensionId) {
		extensions.add(extensionId);
	}

	public List<String> getExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	public List<DefaultConfigNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public void addChild(DefaultConfigNode child) {
		children.add(child);
	}

	public void addChild(String name, String value) {
		addChild(name, value, null);
	}

	public void addChild(String name, String value, String type) {
		DefaultConfigNode child = new DefaultConfigNode();
		child.name = name;
		child.value = value;
		child.type = type;
		children.add(child);
	}

	public void addChild(String name, double value) {
		addValueChild(name, Double.valueOf(value));
	}

	public void addChild(String name, boolean value) {
		addValueChild(name, Boolean.valueOf(value));
	}

	private void addValueChild(String name, Object value) {
		DefaultConfigNode child = new DefaultConfigNode();
		child.name = name;
		child.value = value;
		children.add(child);
	}

	public String toString() {
		return "ConfigNode[" + (name != null ? name : className) + "]";
	}
}
