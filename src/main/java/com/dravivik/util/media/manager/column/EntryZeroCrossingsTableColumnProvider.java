/*
 * Supplies a Swing table column that shows each media entry's zero-crossing count, read from the
 * entry's audio data. One lookup, getZeroCrossings, feeds three inner classes: a renderer that
 * right-aligns the number, a comparator used for sorting, and a formatter that turns the value
 * into text. A negative result marks an entry with no count. The renderer then shows an empty
 * cell, the formatter returns null, and the comparator ranks the entry below every non-negative
 * count.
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

public class EntryZeroCrossingsTableColumnProvider extends EntryTableColumnProvider {
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -1719266047960238908L;

		public CellRendererImpl() {
			super();
			// Right alignment keeps the digits of numbers of different lengths lined up in the
			// column.
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component comp = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				// Any negative value means no count is available, so text stays null and the cell
				// becomes blank.
				long v = getZeroCrossings(entry);
				if (v >= 0) {
					text = Long.toString(v);
				}
			}
			// Falling back to an empty string keeps a previous row's text from showing when this
			// row has no count.
			if (text == null) {
				text = "";
			}
			label.setText(text);
			return comp;
		}
	}

	protected class EntryComparatorImpl extends EntryTableColumnComparator {

		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}

		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			long v1 = getZeroCrossings(e1);
			long v2 = getZeroCrossings(e2);
			// Every negative value is collapsed to -1, so all entries without a count compare
			// equal to one another; for example -1 against -5 becomes -1 against -1 and returns 0.
			if (v1 < 0) {
				v1 = -1;
			}
			if (v2 < 0) {
				v2 = -1;
			}
			// Explicit comparisons are used because subtracting two longs and casting to int could
			// overflow or truncate; for example 3 against -1 returns 1.
			if (v1 < v2) {
				return -1;
			} else if (v1 > v2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			long v = getZeroCrossings(entry);
			if (v >= 0) {
				return Long.toString(v);
			}
			// Null signals that the entry has no value to format.
			return null;
		}

	}

	public EntryZeroCrossingsTableColumnProvider() {
		super();
		setHeaderValue("Zero~");
		setTooltipText("Number of zero crossings");
		setPreferredWidth(80);
	}

	@Override
	protected TableCellRenderer createCellRenderer() {
		return new CellRendererImpl();
	}

	@Override
	protected EntryTableColumnComparator createColumnComparator(
			boolean ascending) {
		return new EntryComparatorImpl(ascending);
	}

	public TableCellFormatter createCellFormatter(TableModel model) {
		return new CellFormatterImpl();
	}

	/**
	 * Returns the audio entry's count, or -1 when the table entry has no media entry or the media
	 * entry has no audio entry; a null table entry throws at getMediaEntry.
	 */
	public long getZeroCrossings(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getZeroCrossings();
			}
		}
		return -1;
	}
}
