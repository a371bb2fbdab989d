package com.dravivik.util.tooling;

/**
 * A separator between tool bar buttons (in a menu it is a menu separator).
 */
public class TToolSeparator extends Tool {

	public TToolSeparator() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return TSeparator.createSeparator(type);
	}

}
