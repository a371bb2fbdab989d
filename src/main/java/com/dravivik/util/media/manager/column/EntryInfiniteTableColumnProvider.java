/*
 * Supplies a centered flag column telling whether an entry's media entry reports an infinite
 * duration. isInfinite treats a missing media entry as not infinite, and the renderer, the
 * comparator and the formatter all go through it. On screen the flag is "Y" or blank, while the
 * formatter exports "Y" or "N", so every row has an explicit value.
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

public class EntryInfiniteTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -9031692842241230504L;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Starts empty rather than null, so values that are not table entries also give a
			// blank cell without a later null check.
			String text = "";
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				boolean flag = isInfinite(entry);
				text = flag ? "Y" : "";
			}
			
			label.setText(text);
			return comp;
		}
		
	}
	
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			boolean v1 = isInfinite(e1);
			boolean v2 = isInfinite(e2);
			// Only unequal flags are ordered: if e2 is infinite and e1 is not, the result is -1,
			// so finite entries come before infinite ones in ascending order.
			if (v1 != v2) return v2 ? -1 : 1;
			return 0;
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			return isInfinite(entry) ? "Y" : "N";
		}
		
	}

	public EntryInfiniteTableColumnProvider() {
		setHeaderValue("Infinite");
		setTooltipText("Infinite duration ?");
		setPreferredWidth(50);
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
	
	public boolean isInfinite(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		// A missing media entry counts as finite, which groups such rows with the finite ones when
		// sorting.
		return me == null ? false : me.isInfinite();
	}

}
