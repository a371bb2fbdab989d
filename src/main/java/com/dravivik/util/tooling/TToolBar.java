package com.dravivik.util.tooling;

import javax.swing.JToolBar;

/**
 * A group that turns into a JToolBar; its actions become buttons.
 */
public class TToolBar extends ToolGroup {

	public TToolBar() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return new JToolBar();
	}

}
