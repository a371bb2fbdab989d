/*
 * Supplies a table column showing when an entry's media was last modified, as date and time text.
 * getLastModified returns the media entry's timestamp in milliseconds, or -1 when there is no
 * media entry. The renderer and the formatter both skip exactly -1 and format every other value
 * through the one shared dateFormat, so the display and the export text match.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryLastModifiedTableColumnProvider extends EntryTableColumnProvider {

	/**
	 * Year-month-day with a 24-hour clock in the default time zone. A single instance is shared by
	 * this provider's renderer and formatter.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -5487097832534659046L;

		public CellRendererImpl() {
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				long lastModified = getLastModified(entry);
				// Only -1 is treated as missing; any other value, including 0 or another negative
				// number, is formatted as a date.
				if (lastModified != -1L) {
					text = dateFormat.format(new Date(lastModified));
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
			long v1 = getLastModified(e1);
			long v2 = getLastModified(e2);
			// Compares raw timestamps, so entries without a media entry (-1) sort before every
			// timestamp from the epoch onward in ascending order.
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			return 0;
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			long v = getLastModified(entry);
			return  v != -1L ? dateFormat.format(new Date(v)) : null;
		}
		
	}

	public EntryLastModifiedTableColumnProvider() {
		setHeaderValue("Last Modified");
		setTooltipText("Last Modified Date/Time");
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
	
	public long getLastModified(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		// The -1 returned here is the same value the renderer and the formatter test for.
		return me == null ? -1L : me.getLastModified();
	}

}
