/*
 * Swing list renderer that labels timecode formats by title and gives each a tooltip; for LFSR
 * formats the tooltip also states resolution and bit count. Other values keep the default
 * rendering.
 */
package com.peltadex.timecode.common;

import com.peltadex.timecode.TimecodeFormat;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TimecodeFormatListCellRenderer extends DefaultListCellRenderer {
	
	private static final long serialVersionUID = 7038412543547434092L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// Runs first so the default label, colours and selection look are set; the text and
		// tooltip are then replaced on this same component.
		Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value != null && value instanceof TimecodeFormat) {
			TimecodeFormat format = (TimecodeFormat) value;
			
			String title = format.getTitle();
			// Falls back from a null or empty title to the name, then to toString, then to an
			// empty string.
			if (title == null || title.length() < 1) title = format.getName();
			if (title == null) title = String.valueOf(format);
			if (title == null) title = "";

			setText(title);

			String tip = format.getTooltip();
			// With tooltip "X", 1000 Hz and 20 bits, the tip becomes "X (1000 Hz. 20 bits)"; with
			// bits 0 it becomes "X (1000 Hz. relative)".
			if (tip == null) tip = title;
			if (format instanceof LfsrTimecodeFormat) {
				LfsrTimecodeFormat lfsrFormat = (LfsrTimecodeFormat) format;
				LfsrTimecodeDefinition lfsrDef = lfsrFormat.getDefinition();
				if (lfsrDef != null) {
					int hertz = lfsrDef.getResolution();
					int bits = lfsrDef.getBits();
					tip += " (" + hertz + " Hz. ";
					if (bits > 0) tip += String.valueOf(bits) + " bits";
					else tip += "relative";
					tip += ")";
				}
			}
			if (tip != null) {
				setToolTipText(tip);
			}
		}

		return result;
	}

}
