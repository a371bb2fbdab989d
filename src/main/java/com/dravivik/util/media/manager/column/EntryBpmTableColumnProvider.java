/*
 * Supplies the right-aligned "BPM" column. Every part reads the tempo through getBpm, where 0
 * means no media or audio data. The renderer rounds the tempo by roundFactor, the tooltip gives
 * two decimals, the formatter keeps full precision, and the comparator sorts the raw doubles with
 * NaN placed just above 0.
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

public class EntryBpmTableColumnProvider extends EntryTableColumnProvider {
	/**
	 * With 1, the renderer rounds to the nearest whole beat without the flooring the bit-rate
	 * column applies, so 127.6 shows "128". Any other value rounds to steps of 1/roundFactor, so
	 * 10 turns 127.64 into 127.6.
	 */
	protected double roundFactor = 1D;
	
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -1906265002389120479L;
		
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
				
				double bpm = getBpm(entry);
				// Only positive tempos are printed, so the 0 "missing" value, negatives and NaN
				// all leave the cell blank.
				if (bpm > 0) {
					if (roundFactor == 1D) {
						text = Long.toString(Math.round(bpm));
					} else {
						text = Double.toString((Math.round(bpm * roundFactor) / roundFactor));
					}
				}
			}
			
			if (text == null) text = "";
			
			label.setText(text);
			
			return comp;
		}
		
		/**
		 * Builds the tooltip from the renderer's currentValue. For a MediaTableEntry with a
		 * positive tempo it returns a two-decimal value, for example 127.456 becoming "127.46
		 * BPM". It returns null when there is no tempo, and defers to the base class for other
		 * values.
		 */
		@Override
		public String getCurrentEntryToolTipText() {
			Object value = currentValue;
			if (value != null && (value instanceof MediaTableEntry)) {
				MediaTableEntry entry = (MediaTableEntry) value;
				
				double bpm = getBpm(entry);
				if (bpm > 0) {
					String sBPM = Double.toString(Math.round(bpm * 100D) / 100D);
					
					return sBPM + " BPM";
				}
				
				return null;
			}
			
			return super.getCurrentEntryToolTipText();
		}
		
	}
	
	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			double v1 = getBpm(e1);
			double v2 = getBpm(e2);
			
			// NaN becomes Double.MIN_VALUE, so it sorts just above entries with tempo 0 and below
			// any real tempo. Without this, NaN would fail both comparisons and compare equal to
			// every tempo.
			if (Double.isNaN(v1)) v1 = Double.MIN_VALUE;
			if (Double.isNaN(v2)) v2 = Double.MIN_VALUE;
			
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			
			return 0;
		}
	}
	
	/**
	 * Writes the tempo at full precision, for example "127.456", regardless of roundFactor. It
	 * returns null for 0 or negative values.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			double v = getBpm(entry);
			if (v > 0) {
				return Double.toString(v);
			}
			
			return null;
		}
	}
	
	public EntryBpmTableColumnProvider() {
		setHeaderValue("BPM");
		setTooltipText("Tempo (Beats Per Minute)");
		
		setPreferredWidth(70);
	}
	
	@Override
	protected TableCellRenderer createCellRenderer() {
		return new CellRendererImpl();
	}
	
	@Override
	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		return new EntryComparatorImpl(ascending);
	}
	
	public double getRoundFactor() {
		return roundFactor;
	}
	
	public void setRoundFactor(double roundFactor) {
		this.roundFactor = roundFactor;
	}
	
	public TableCellFormatter createCellFormatter(TableModel model) {
		return new CellFormatterImpl();
	}
	
	/**
	 * Returns 0 for an entry with no MediaEntry or no AudioEntry. The renderer, tooltip and
	 * formatter all treat that as no tempo.
	 */
	public double getBpm(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getBpm();
			}
		}
		
		return 0D;
	}
}
