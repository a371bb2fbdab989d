/*
 * Supplies a sortable, exportable table column that shows the frame rate of an entry's audio part.
 * The outer getFrameRate reads the rate through the entry's media entry and audio entry, and
 * returns -1 when either is absent. The renderer, the comparator and the formatter all call it, so
 * they agree on which rows have a rate. The renderer rounds with the shared roundFactor field,
 * while the formatter writes the unrounded float.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryFrameRateTableColumnProvider extends EntryTableColumnProvider {

	/**
	 * Decimal precision for displayed rates: 1.0 rounds to whole numbers, and 10 or 100 keep one
	 * or two decimals. The renderer reads it on each call, so a change shows on the next repaint.
	 */
	protected double roundFactor = 1.0;
	
	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -7207611935323940393L;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				float rate = getFrameRate(entry);
				// Zero and the -1 returned for a missing audio entry both leave the cell blank.
				if (rate > 0) {
					if (roundFactor == 1.0) {
						text = Long.toString(Math.round(rate));
					}
					else {
						// Scale, round, then unscale: 29.97 with factor 100 gives
						// Math.round(2997.0) = 2997 and 2997 / 100.0 = 29.97, while factor 10
						// gives 300 / 10.0 = 30.0.
						text = Double.toString(Math.round(rate * roundFactor) / roundFactor);
					}
				}
			}
			
			if (text == null) text = "";
			label.setText(text);
			return comp;
		}
		
	}
	
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			float v1 = getFrameRate(e1);
			float v2 = getFrameRate(e2);
			// Entries without audio yield -1, so in ascending order they come before every real
			// rate.
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			return 0;
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			float v = getFrameRate(entry);
			// Uses the raw float rather than roundFactor, so exported text can carry more digits
			// than the cell shows.
			return  v > 0 ? Float.toString(v) : null;
		}
		
	}

	public EntryFrameRateTableColumnProvider() {
		setHeaderValue("Frame Rate");
		setTooltipText("Audio Sample Rate");
		setPreferredWidth(70);
	}

	protected TableCellRenderer createCellRenderer() {
		return new CellRendererImpl();
	}

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		return new EntryComparatorImpl(ascending);
	}

	public TableCellFormatter createCellFormatter(TableModel model) {
		return new CellFormatterImpl();
	}
	
	public float getFrameRate(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) return ae.getFrameRate();
		}
		return -1.f;
	}
	
	public double getRoundFactor() {
		return roundFactor;
	}

	public void setRoundFactor(double roundFactor) {
		this.roundFactor = roundFactor;
	}

}
