package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.sound.AudioMath;
import com.dravivik.util.sound.AudioMathImpl;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryRmsTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = 466192278188874740L;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			// Non-entry values and entries without RMS get no text. The label text is replaced on
			// every call so a reused renderer does not keep the previous row's value.
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				double rms = getRms(entry);
				if (!Double.isNaN(rms)) {
					double dB = audioMath.rms2Decibel(rms);
					// A factor of 1.0 prints a whole number with no ".0". Otherwise the value is
					// rounded to steps of 1/roundFactor: with 10.0, -12.345 dB becomes
					// round(-123.45) = -123, and dividing by 10 gives -12.3.
					if (roundFactor == 1.0) {
						text = Long.toString(Math.round(dB));
					} else {
						text = Double.toString(Math.round(dB * roundFactor) / roundFactor);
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

		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			double v1 = getRms(e1);
			double v2 = getRms(e2);
			// A missing RMS is replaced by Double.MIN_VALUE, the smallest positive double, so such
			// entries sort just above any entry whose RMS is zero.
			if (Double.isNaN(v1)) v1 = Double.MIN_VALUE;
			if (Double.isNaN(v2)) v2 = Double.MIN_VALUE;
			if (v1 < v2) return -1;
			if (v1 > v2) return +1;
			return 0;
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			double v = getRms(entry);
			if (Double.isNaN(v)) return null;
			// Exports the linear RMS value unrounded, unlike the decibel text the renderer shows.
			return Double.toString(v);
		}
	}

	private final AudioMath audioMath;

	/**
	 * The renderer reads this on every call, so a change through setRoundFactor applies at the
	 * next repaint.
	 */
	protected double roundFactor = 10.0;

	public EntryRmsTableColumnProvider() {
		audioMath = new AudioMathImpl();
		setHeaderValue("dB");
		setTooltipText("Decibel (RMS)");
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

	public double getRoundFactor() {
		return roundFactor;
	}

	public void setRoundFactor(double roundFactor) {
		this.roundFactor = roundFactor;
	}

	public double getRms(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		if (me != null) {
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getRms();
			}
		}
		return Double.NaN;
	}
}
