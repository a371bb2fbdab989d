/*
 * Supplies the "Artist" column of the media entry table. A renderer, a sort comparator and a text
 * formatter each read the artist through getArtist, keeping display, ordering and output
 * consistent. The constructor sets the header, the "Artist Name" tooltip and a preferred width of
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

public class EntryArtistTableColumnProvider extends EntryTableColumnProvider {
	
	/**
	 * Draws the artist of a MediaTableEntry value. Any other value, or an entry with no artist,
	 * leaves the cell blank.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -8905674909697791082L;
		
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			String text = null;
			
			if (value != null && (value instanceof MediaTableEntry)) {
				MediaTableEntry entry = (MediaTableEntry) value;
				
				text = getArtist(entry);
			}
			
			// Null turns into an empty string, so entries without a MediaEntry or artist show
			// nothing.
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
		
	}
	
	/**
	 * Orders rows by the artist strings handed to the inherited compareStringIgnoreCase. A value
	 * can be null when the entry has no MediaEntry.
	 */
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			String s1 = getArtist(e1);
			String s2 = getArtist(e2);
			
			return compareStringIgnoreCase(s1, s2);
		}
	}
	
	/**
	 * Outputs the artist as stored, possibly null, without the empty-string substitution the
	 * renderer applies.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			return getArtist(entry);
		}
	}
	
	public EntryArtistTableColumnProvider() {
		setHeaderValue("Artist");
		setTooltipText("Artist Name");
		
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
	 * Returns null when no MediaEntry is attached. The entry must be non-null, or the call throws
	 * NullPointerException.
	 */
	public String getArtist(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? null : me.getArtist();
	}
}
