/*
 * Supplies a table column for the transparency mode of an entry's picture part. getTransparency
 * reads the mode through the media entry and picture entry, and returns -1 when either is absent.
 * The renderer maps the mode to a name with getTransparencyString, the comparator sorts on the raw
 * number, and the formatter exports the number itself. Each treats zero and missing values a
 * little differently: the renderer blanks anything not above zero, the formatter writes 0 as "0",
 * and the comparator makes a missing value equal to zero.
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
import java.awt.Transparency;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryImageAlphaTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = 8728346064533434480L;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry)value;
				int trans = getTransparency(entry);
				// Zero and the -1 for a missing picture both leave the cell blank.
				if (trans > 0) {
					text = getTransparencyString(trans);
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
			int v1 = getTransparency(e1);
			int v2 = getTransparency(e2);
			// Clamping -1 to 0 makes entries without a picture tie with mode 0 instead of sorting
			// below it.
			if (v1 < 0) v1 = 0;
			if (v2 < 0) v2 = 0;
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			return 0;
		}
		
	}
	
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		
		protected String getValueAsString(MediaTableEntry entry) {
			int v = getTransparency(entry);
			// Accepts 0, unlike the renderer, so a zero mode exports as "0" and only a missing
			// picture gives null.
			return  v >= 0 ? Integer.toString(v) : null;
		}
		
	}

	public EntryImageAlphaTableColumnProvider() {
		setHeaderValue("Alpha");
		setTooltipText("Transparency");
		setPreferredWidth(70);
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
	
	public int getTransparency(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			PictureEntry pe = me.getPictureEntry();
			if (pe != null) return pe.getTransparency();
		}
		return -1;
	}
	
	/**
	 * Maps the java.awt.Transparency constants OPAQUE, BITMASK and TRANSLUCENT (1, 2 and 3) to
	 * names. Any other positive value is shown with a hash, so 5 becomes "#5", and zero or
	 * negative values give null.
	 */
	public static String getTransparencyString(int transparency) {
		switch (transparency) {
		case Transparency.OPAQUE:
			return "Opaque";
		case Transparency.BITMASK:
			return "Bitmask";
		case Transparency.TRANSLUCENT:
			return "Translucent";
		default:
			return transparency > 0 ? "#" + transparency : null;
		}
	}

}
