package com.dravivik.util.tooling;

import javax.swing.JPopupMenu;

/**
 * A group that turns into a JPopupMenu.
 */
public class TPopupMenu extends ToolGroup {

	public TPopupMenu() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return new JPopupMenu();
	}

}
