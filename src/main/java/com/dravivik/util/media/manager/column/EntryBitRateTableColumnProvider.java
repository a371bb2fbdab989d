/*
 * Supplies the right-aligned "Bit Rate" column. Every part reads the rate through getBitRate,
 * which takes the AudioEntry's rate or, failing that, estimates one from file size and duration,
 * and returns -1 when neither is available. The renderer scales the rate to kilobits and rounds it
 * by the adjustable roundFactor. The formatter writes the unscaled value, and the comparator sorts
 * the raw doubles.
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

public class EntryBitRateTableColumnProvider extends EntryTableColumnProvider {
	/**
	 * Controls the renderer's precision. With 1, the kilobit value is floored to a whole number.
	 * Any other value rounds to steps of 1/roundFactor. The renderer reads it on every paint, so a
	 * new setting applies on the next repaint.
	 */
	protected double roundFactor = 1D;
	
	protected class CellRendererImpl extends EntryTableCellRenderer {
		private static final long serialVersionUID = -1062621327261787419L;
		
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
				
				double bitRate = getBitRate(entry);
				// A -1 "unknown" marker and NaN both fail this test and render blank, while a rate
				// of 0 is shown as "0".
				if (bitRate >= 0) {
					double rate;
					// Example: 320500 becomes 320.5 here. With roundFactor 1 it is floored to 320
					// and shown as "320". With roundFactor 10 it becomes round(3205) / 10 = 320.5,
					// shown as "320.5".
					rate = bitRate / 1000D;
					if (roundFactor == 1D) rate = Math.floor(rate);
					
					if (roundFactor == 1D) {
						text = Long.toString(Math.round(rate));
					} else {
						text = Double.toString((Math.round(rate * roundFactor) / roundFactor));
					}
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
		
		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			double v1 = getBitRate(e1);
			double v2 = getBitRate(e2);
			
			// NaN is replaced by Double.MIN_VALUE, the smallest positive double. It then sorts
			// above -1 and 0 but below any real rate, instead of failing both tests and comparing
			// equal to everything.
			if (Double.isNaN(v1)) v1 = Double.MIN_VALUE;
			if (Double.isNaN(v2)) v2 = Double.MIN_VALUE;
			
			if (v1 < v2) return -1;
			if (v1 > v2) return 1;
			
			return 0;
		}
	}
	
	/**
	 * Writes the unscaled rate with Double.toString, for example "320500.0" rather than the
	 * renderer's "320". Negative rates give null.
	 */
	protected class CellFormatterImpl extends EntryTableCellFormatter {
		@Override
		protected String getValueAsString(MediaTableEntry entry) {
			double v = getBitRate(entry);
			if (v >= 0) {
				return Double.toString(v);
			}
			
			return null;
		}
	}
	
	public EntryBitRateTableColumnProvider() {
		setHeaderValue("Bit Rate");
		setTooltipText("Bit Rate (Kb/sec)");
		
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
	
	public double getBitRate(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		
		// -1 marks an entry without a MediaEntry. Otherwise the static overload decides.
		return me == null ? -1 : getBitRate(me);
	}
	
	/**
	 * Prefers a non-negative AudioEntry rate. Otherwise it estimates the rate as fileSize /
	 * duration * 8, for example 4000000 / 100 * 8 = 320000. The MediaEntry must be non-null.
	 */
	public static double getBitRate(MediaEntry me) {
		AudioEntry ae = me.getAudioEntry();
		if (ae != null) {
			double bitRate = ae.getBitRate();
			if (bitRate >= 0) {
				return bitRate;
			}
		}
		
		double duration = me.getDuration();
		// A duration of 0 fails this check, so the rate stays unknown.
		if (duration > 0) {
			long fileSize = me.getFileSize();
			double bitRate = (double) fileSize / (double) duration * 8D;
			
			return bitRate;
		}
		
		return -1;
	}
}
