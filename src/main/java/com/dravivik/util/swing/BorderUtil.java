package com.dravivik.util.swing;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Gives small buttons a compound border: the look and feel's button border outside and a narrow
 * empty margin inside, so that the text or icon fills the button.
 */
public class BorderUtil
{

	private static final Insets INNER_MARGIN = new Insets(1, 3, 1, 3);

	private BorderUtil()
	{
	}

	public static void setCompoundJButtonBorder(JButton button)
	{
		setCompoundBorder(button, UIManager.getBorder("Button.border"));
	}

	public static void setCompoundJToggleButtonBorder(JToggleButton button)
	{
		setCompoundBorder(button, UIManager.getBorder("ToggleButton.border"));
	}

	private static void setCompoundBorder(AbstractButton button, Border outer)
	{
		if (outer == null) {
			outer = button.getBorder();
		}
		// The margin the look and feel adds is replaced by the inner border.
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(new CompoundBorder(outer, new EmptyBorder(INNER_MARGIN)));
	}

}
