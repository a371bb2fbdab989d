/*
 * Shows the album track number in a right-aligned column. getTrackNumber returns -1 when an entry
 * has no MediaEntry. Every consumer treats values of zero or less as no track: the renderer shows
 * blank text, the formatter returns null and the comparator counts them as 0.
 */
package com.dravivik.util.media.manager.column;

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

public class EntryTrackNumberTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -4855752932272889704L;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				int track = getTrackNumber(entry);
				// Only positive numbers are shown, so a track of 0 and a missing MediaEntry both
				// leave the cell empty.
				if (track > 0) {
					text = Integer.toString(track);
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
			int v1 = getTrackNumber(e1);
			int v2 = getTrackNumber(e2);
			// Clamping negatives to 0 makes entries without a MediaEntry compare equal to track 0
			// and lower than track 1.
			if (v1 < 0) v1 = 0;
			if (v2 < 0) v2 = 0;
			if (v1 < v2) return -1;
			if (v1 > v2) return +1;
			return 0;
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			int v = getTrackNumber(entry);
			if (v > 0) return Integer.toString(v);
			return null;
		}
	}

	public EntryTrackNumberTableColumnProvider() {
		setHeaderValue("Track");
		setTooltipText("Album Track Number");
		setPreferredWidth(60);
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

	/**
	 * The -1 marks a missing MediaEntry. Any value from getAlbumTrack, including zero or a
	 * negative one, is passed through unchanged.
	 */
	public int getTrackNumber(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? -1 : me.getAlbumTrack();
	}
}
