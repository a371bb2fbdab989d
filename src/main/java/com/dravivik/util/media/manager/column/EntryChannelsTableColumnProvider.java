/*
 * Supplies the right-aligned "Channels" column of the media entry table. Renderer, comparator and
 * formatter all read the count through getChannels, which reports -1 when no media or audio data
 * exists. Only positive counts are displayed or written out, while sorting uses the raw ints, so
 * unknown rows order before mono and stereo ones. The constructor sets the header, the tooltip and
 * a width of 50.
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

public class EntryChannelsTableColumnProvider extends EntryTableColumnProvider {
	
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -5743069397192102914L;
		
		/**
		 * Sets right alignment once for the reused renderer label, so channel counts line up like
		 * numbers.
		 */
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
				
				int channels = getChannels(entry);
				// A -1 "unknown" marker or a reported 0 is not printed, leaving the cell empty.
				if (channels > 0) {
					text = Integer.toString(channels);
				}
			}
			
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
		
	}
	
	/**
	 * Compares the int channel counts directly. For example, unknown (-1) against stereo (2)
	 * returns -1, and mono (1) against stereo returns -1.
	 */
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			int v1 = getChannels(e1);
			int v2 = getChannels(e2);
			
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			
			return 0;
		}
	}
	
	/**
	 * Returns the count as text, or null when it is 0 or the -1 marker, in line with the
	 * renderer's blank cells.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			int v = getChannels(entry);
			if (v > 0) {
				return Integer.toString(v);
			}
			
			return null;
		}
	}
	
	public EntryChannelsTableColumnProvider() {
		setHeaderValue("Channels");
		setTooltipText("Audio Channels");
		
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
	 * Returns -1 when the entry has no MediaEntry or no AudioEntry. Otherwise it passes the
	 * AudioEntry's count through unchanged.
	 */
	public int getChannels(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getChannels();
			}
		}
		
		return -1;
	}
}
