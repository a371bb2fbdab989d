/*
 * Supplies a table column that shows, sorts and exports the genre string of an entry's media
 * entry. getGenre is the single accessor and returns null when the media entry is missing. Each
 * inner class handles that null its own way: the renderer shows an empty cell, the comparator
 * hands it to the inherited case-insensitive comparison, and the formatter passes it through.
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

public class EntryGenreTableColumnProvider extends EntryTableColumnProvider {
	
	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -3013285394883200853L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				text = getGenre(entry);
			}
			
			// Turns a missing media entry or a missing genre into empty label text.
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
			String s1 = getGenre(e1);
			String s2 = getGenre(e2);
			// Case is ignored, so for example "rock" and "Rock" compare as equal. How null genres
			// order is left to the inherited helper.
			return compareStringIgnoreCase(s1, s2);
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			return getGenre(entry);
		}
		
	}

	public EntryGenreTableColumnProvider() {
		setHeaderValue("Genre");
		setTooltipText("Genre");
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
	
	/**
	 * Returns null rather than an empty string when there is no media entry, so callers can tell a
	 * missing entry from a blank genre.
	 */
	public String getGenre(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? null : me.getGenre();
	}

}
