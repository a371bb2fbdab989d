/*
 * Supplies a right-aligned table column for the pixel height of an entry's picture part.
 * getImageHeight reads the height through the media entry and its picture entry, and returns -1
 * when either is absent. The renderer and the formatter both show only heights above zero, leaving
 * a blank cell or a null export value otherwise, and the comparator sorts on the same number.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.PictureEntry;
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

public class EntryImageHeightTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = -4867823507111240800L;

		public CellRendererImpl() {
			// Right alignment lines up the digits of numbers of different lengths.
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				int height = getImageHeight(entry);
				if (height > 0) {
					text = Integer.toString(height);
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
			int v1 = getImageHeight(e1);
			int v2 = getImageHeight(e2);
			// Negative heights, including the -1 for a missing picture, are raised to 0. Rows
			// without a picture therefore tie with zero-height rows and sort before every real
			// height in ascending order.
			if (v1 < 0) v1 = 0;
			if (v2 < 0) v2 = 0;
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			return 0;
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			int v = getImageHeight(entry);
			return  v > 0 ? Integer.toString(v) : null;
		}
		
	}

	public EntryImageHeightTableColumnProvider() {
		setHeaderValue("Height");
		setTooltipText("Image Height");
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
	 * The -1 result is below any real height; callers test it with > 0 or clamp it to 0.
	 */
	public int getImageHeight(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			PictureEntry pe = me.getPictureEntry();
			if (pe != null) return pe.getHeight();
		}
		return -1;
	}

}
