/*
 * Shows the user's free-text comment for each entry in a column. getUserComment returns null when
 * an entry has no MediaEntry, and the renderer turns that into blank text. The comparator passes
 * both strings to the inherited compareStringIgnoreCase. The formatter exports the comment as it
 * is, null included.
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

public class EntryUserCommentTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -1313485765655987839L;

		/**
		 * Keeps the base renderer's layout and alignment; only the text changes per cell.
		 */
		public CellRendererImpl() {}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				text = getUserComment(entry);
			}
			// Null comments and non-entry values get blank text. It is set on every call so a
			// reused renderer drops the previous row's comment.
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
			String s1 = getUserComment(e1);
			String s2 = getUserComment(e2);
			return compareStringIgnoreCase(s1, s2);
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			// Returns null, not an empty string, when there is no comment or no MediaEntry.
			return getUserComment(entry);
		}
	}

	public EntryUserCommentTableColumnProvider() {
		setHeaderValue("Comment");
		setTooltipText("User Comment");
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

	public String getUserComment(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? null : me.getUserComment();
	}
}
