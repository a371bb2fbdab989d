/*
 * Supplies the "Album Artist" column of the media entry table. The renderer, comparator and
 * formatter made by the factory methods all read the value through getAlbumArtist, so display,
 * sorting and text output agree on the same string. The constructor sets the header, the tooltip
 * and a preferred width of 200.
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

public class EntryAlbumArtistTableColumnProvider extends EntryTableColumnProvider {
	
	/**
	 * Paints one cell per call. The text stays empty unless the value is a MediaTableEntry whose
	 * MediaEntry has an album artist.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -2975930759451371106L;
		
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			String text = null;
			
			if (value != null && (value instanceof MediaTableEntry)) {
				MediaTableEntry entry = (MediaTableEntry) value;
				
				text = getAlbumArtist(entry);
			}
			
			// An entry with no MediaEntry or no album artist shows as an empty cell rather than
			// passing null to the label.
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
	}
	
	/**
	 * Orders rows by the album artist strings given to the inherited compareStringIgnoreCase.
	 * Either string may be null when an entry has no MediaEntry. The ascending flag is handed to
	 * the base class unchanged.
	 */
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			String s1 = getAlbumArtist(e1);
			String s2 = getAlbumArtist(e2);
			
			return compareStringIgnoreCase(s1, s2);
		}
	}
	
	/**
	 * Returns the raw album artist for text output. It may be null, unlike the renderer, which
	 * substitutes an empty string.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			return getAlbumArtist(entry);
		}
	}
	
	public EntryAlbumArtistTableColumnProvider() {
		setHeaderValue("Album Artist");
		setTooltipText("Album Artist");
		
		setPreferredWidth(200);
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
	 * Returns null when the entry has no MediaEntry. The entry itself must be non-null, or
	 * getMediaEntry throws NullPointerException.
	 */
	public String getAlbumArtist(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? null : me.getAlbumArtist();
	}
}
