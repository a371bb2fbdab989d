/*
 * Supplies a table column that shows an entry's peak RMS level, displayed in decibels. getPeakRms
 * reads the raw value and returns NaN when there is no audio data. The renderer converts the value
 * to decibels with the AudioMath created in the constructor and rounds it by roundFactor. The
 * comparator and formatter work on the raw RMS value rather than on decibels, so the formatter's
 * text differs from what is on screen. roundFactor is read each time a cell renders, so calling
 * setRoundFactor changes how cells are rendered from then on.
 */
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

/**
 * Provider for audio peak RMS
 * 
 */
public class EntryPeakRmsTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryPeakRmsTableColumnProvider() {
		super();
		
		// audioMath is final and is assigned here, so it exists before any renderer made by
		// createCellRenderer uses it.
		audioMath = new AudioMathImpl();
		
		// initialize column 
		setHeaderValue("Peak");
		setTooltipText("Peak Decibel (RMS)");
		setPreferredWidth(70);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		return new CellRendererImpl();
	}

	//----------------------------------------------------------------------------

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		return new EntryComparatorImpl(ascending);
	}

	//----------------------------------------------------------------------------

	public TableCellFormatter createCellFormatter(TableModel model) {
		return new CellFormatterImpl();
	}

	//============================================================================
	// ADD ON
	//============================================================================

	public double getRoundFactor() {
		// Returns the factor the renderer multiplies and divides decibels by when rounding.
		return roundFactor;
	}

	/**
	 * The value picks the decimal places shown: 1.0 gives whole numbers, 10.0 one place and 100.0
	 * two places.
	 */
	public void setRoundFactor(double roundFactor) {
		this.roundFactor = roundFactor;
	}

	//============================================================================
	// PRIMITIVE
	//============================================================================
	
	public double getPeakRms(MediaTableEntry entry) {
		// Returns NaN when there is no media entry or no audio entry, which every caller tests
		// with Double.isNaN.
		MediaEntry me = entry.getMediaEntry();

		if (me != null) {
			AudioEntry ae = me.getAudioEntry();

			if (ae != null) {
				return ae.getPeakRms();
			}
		}

		return Double.NaN;
	}

	//============================================================================
	// CELL RENDERER
	//============================================================================

	protected class CellRendererImpl extends EntryTableCellRenderer {
		//////////////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = -6223840232445546573L;
		//////////////////////////////////////////////////////////////////////////////
		
		// constructor ----------------------------------------------------------------
		
		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			String text = null;
			if (value != null) {
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					double rms = getPeakRms(entry);
					// Missing data is skipped, so text stays null and the cell ends up blank.
					if (! Double.isNaN(rms)) {
						// With the default factor 10.0, -3.456 dB becomes -34.56, rounds to -35
						// and divides back to -3.5. With factor 1.0 it shows "-3"; that path uses
						// Long.toString, which avoids the "-3.0" that Double.toString would give.
						double dB = audioMath.rms2Decibel(rms);
						
						// round to x decimal places
						if (roundFactor == 1.0) {
							// round to nearest whole number
							text = Long.toString(Math.round(dB));
						} else {
							// shift decimal place and round
							text = Double.toString(Math.round(dB * roundFactor) / roundFactor);
						}
					}
				}
			}

			// Covers values that are not entries and entries without audio, so setText never gets
			// null.
			if (text == null) {
				text = "";
			}

			label.setText(text);
			return comp;
		}
	}

	//============================================================================
	// COMPARATOR
	//============================================================================

	protected class EntryComparatorImpl extends EntryTableColumnComparator {
		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}

		@Override
		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			double v1 = getPeakRms(e1);
			double v2 = getPeakRms(e2);

			// NaN is replaced by Double.MIN_VALUE, the smallest positive double, before comparing,
			// because NaN is neither less nor greater than any value.
			if (Double.isNaN(v1)) {
				v1 = Double.MIN_VALUE;
			}
			if (Double.isNaN(v2)) {
				v2 = Double.MIN_VALUE;
			}

			// Returns exactly -1, 0 or 1 from explicit comparisons.
			if (v1 < v2) {
				return -1;
			}
			if (v1 > v2) {
				return 1;
			}
			return 0;
		}
	}

	//============================================================================
	// CELL FORMATTER
	//============================================================================

	protected class CellFormatterImpl extends EntryTableCellFormatter {
		protected String getValueAsString(MediaTableEntry entry) {
			// Returns the raw RMS at full precision, not the rounded decibels the renderer shows;
			// null when there is no audio data.
			double v = getPeakRms(entry);

			if (Double.isNaN(v)) {
				return null;
			} else {
				return Double.toString(v);
			}
		}
	}
	
	//============================================================================
	// FIELDS
	//============================================================================
	
	private final AudioMath audioMath;
	
	/**
	 * The default 10.0 renders decibels to one decimal place.
	 */
	protected double roundFactor = 10.0;
}
