package com.dravivik.util.tooling;

import javax.swing.JMenuBar;

/**
 * A group that turns into a JMenuBar.
 */
public class TMenuBar extends ToolGroup {

	public TMenuBar() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return new JMenuBar();
	}

}
