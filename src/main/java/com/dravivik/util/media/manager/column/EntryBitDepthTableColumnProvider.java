/*
 * Supplies the right-aligned "Bit Depth" column of the media entry table. Every part reads the
 * depth through getBitDepth, which returns -1 when an entry has no media or audio data. The
 * renderer and formatter show only positive depths, while the comparator orders the raw ints,
 * including the -1 marker. The constructor sets the header, the tooltip and a width of 50.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.AudioEntry;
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

public class EntryBitDepthTableColumnProvider extends EntryTableColumnProvider {
	
	/**
	 * Right-aligns the label once in the constructor, because the renderer instance is reused for
	 * every cell it paints.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = 4480322399571133635L;
		
		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			String text = null;
			
			if (value != null && (value instanceof MediaTableEntry)) {
				MediaTableEntry entry = (MediaTableEntry) value;
				
				int bitDepth = getBitDepth(entry);
				// Only positive depths are printed, so both the -1 "unknown" marker and a reported
				// 0 render as an empty cell.
				if (bitDepth > 0) {
					text = Integer.toString(bitDepth);
				}
			}
			
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
		
	}
	
	/**
	 * Compares the plain int depths. An entry with unknown depth (-1) compares lower than one
	 * reporting 16, giving -1, so unknown rows group at one end of the sort.
	 */
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			int v1 = getBitDepth(e1);
			int v2 = getBitDepth(e2);
			
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			
			return 0;
		}
	}
	
	/**
	 * Produces the depth as decimal text, or null for 0 and the -1 marker, matching what the
	 * renderer leaves blank.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			int v = getBitDepth(entry);
			if (v > 0) {
				return Integer.toString(v);
			}
			
			return null;
		}
	}
	
	public EntryBitDepthTableColumnProvider() {
		setHeaderValue("Bit Depth");
		setTooltipText("Audio Bit Depth");
		
		setPreferredWidth(50);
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
	 * Returns -1 when the entry has no MediaEntry or no AudioEntry. Otherwise it passes on the
	 * AudioEntry's value unchanged, even if that is 0 or negative.
	 */
	public int getBitDepth(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getBitDepth();
			}
		}
		
		return -1;
	}
}
