/*
 * Turns a separator tool into the Swing separator that suits its container type: a tool bar
 * separator, a vertical separator for a menu bar, else a popup menu separator.
 */
package com.dravivik.util.tooling;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A separator between menu items.
 */
public class TSeparator extends Tool {

	public TSeparator() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		return createSeparator(type);
	}

	/**
	 * @return the separator that fits the container type
	 */
	static Object createSeparator(Class type) {
		if (isToolBarType(type)) {
			return new JToolBar.Separator();
		}
		if (type != null && JMenuBar.class.isAssignableFrom(type)) {
			return new JSeparator(SwingConstants.VERTICAL);
		}
		// Any other type, null included, lands here.
		return new JPopupMenu.Separator();
	}

}
