/*
 * Supplies the "Album" column of the media entry table. Its renderer, comparator and formatter all
 * obtain the value from getAlbum, so what is shown, how rows sort and what is written out come
 * from one source. The constructor sets the header "Album", the tooltip and a preferred width of
 * 300.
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

public class EntryAlbumTableColumnProvider extends EntryTableColumnProvider {
	
	/**
	 * Shows the album name when the cell value is a MediaTableEntry. Any other value, or a missing
	 * album, leaves the cell blank.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = 9094341841877572396L;
		
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			String text = null;
			
			if (value != null && (value instanceof MediaTableEntry)) {
				MediaTableEntry entry = (MediaTableEntry) value;
				
				text = getAlbum(entry);
			}
			
			// The label always receives text, so an entry with no MediaEntry or no album renders
			// as an empty cell.
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
		
	}
	
	/**
	 * Sorts rows by the album strings passed to the inherited compareStringIgnoreCase. Either
	 * string may be null for entries without a MediaEntry.
	 */
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			String s1 = getAlbum(e1);
			String s2 = getAlbum(e2);
			
			return compareStringIgnoreCase(s1, s2);
		}
	}
	
	/**
	 * Gives the unmodified album name for text output, which is null when the entry has no
	 * MediaEntry.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			return getAlbum(entry);
		}
	}
	
	public EntryAlbumTableColumnProvider() {
		setHeaderValue("Album");
		setTooltipText("Album Name");
		
		setPreferredWidth(300);
	}
	
	@Override
	protected TableCellRenderer createCellRenderer() {
		return new CellRendererImpl();
	}
	
	@Override
	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		return new EntryComparatorImpl(ascending);
	}
	
	public TableCellFormatter createCellFormatter(TableModel model) {
		return new CellFormatterImpl();
	}
	
	/**
	 * Yields null for an entry lacking a MediaEntry. A null entry is not handled and throws
	 * NullPointerException at getMediaEntry.
	 */
	public String getAlbum(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? null : me.getAlbum();
	}
}
