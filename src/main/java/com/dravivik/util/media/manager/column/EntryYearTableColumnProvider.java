/*
 * Shows each entry's year as plain text in a column. getYear reads the year string from the
 * MediaEntry, or returns null when there is none. The renderer shows null as blank and the
 * formatter returns it unchanged. The comparator compares years as strings through the inherited
 * compareStringIgnoreCase, not as numbers.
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryYearTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = 7559983015803954912L;

		public CellRendererImpl() {}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				text = getYear(entry);
			}
			// A missing year or a non-entry value gets blank text. It is set each time so a reused
			// renderer drops the previous row's year.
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
			String s1 = getYear(e1);
			String s2 = getYear(e2);
			// Year values stay strings here, so their order is whatever the string comparison
			// gives, not a numeric one.
			return compareStringIgnoreCase(s1, s2);
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			return getYear(entry);
		}
	}

	public EntryYearTableColumnProvider() {
		setHeaderValue("Year");
		setTooltipText("Year");
		setPreferredWidth(80);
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

	public String getYear(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		// Entries without a MediaEntry have no year. A null from getYear itself is passed through
		// unchanged.
		return me == null ? null : me.getYear();
	}
}
