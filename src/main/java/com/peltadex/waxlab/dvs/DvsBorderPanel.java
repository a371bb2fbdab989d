package com.peltadex.waxlab.dvs;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Base panel of the DVS control elements: a transparent panel framed by a titled border.
 */
public class DvsBorderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final TitledBorder titledBorder;

	public DvsBorderPanel() {
		setOpaque(false);
		titledBorder = BorderFactory.createTitledBorder("");
		setBorder(titledBorder);
	}

	/**
	 * Sets the text shown in the border.
	 */
	public void setTitle(String title) {
		titledBorder.setTitle(title);
		repaint();
	}
}
