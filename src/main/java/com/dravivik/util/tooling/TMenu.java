package com.dravivik.util.tooling;

import javax.swing.JMenu;

/**
 * A group that turns into a JMenu: a menu of a menu bar or a submenu.
 */
public class TMenu extends ToolGroup {

	public TMenu() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return new JMenu();
	}

}
