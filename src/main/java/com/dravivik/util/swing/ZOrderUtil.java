package com.dravivik.util.swing;

import java.awt.Component;
import java.awt.Container;

/**
 * Moves a child within its container's z-order (index 0 is drawn on top).
 */
public class ZOrderUtil
{

	private ZOrderUtil()
	{
	}

	public static void setComponentZOrder(Container container, Component comp, int index)
	{
		container.setComponentZOrder(comp, index);
		comp.repaint();
	}

}
