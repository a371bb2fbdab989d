/*
 * Supplies a table column that shows the maximum amplitude stored in an entry's audio data.
 * getMaxAmplitude reads the value and returns NaN to mean there is no audio data. The renderer,
 * comparator and formatter made by the factory methods all call it, and each handles NaN in its
 * own way. The renderer shows a whole-number percentage, the formatter gives the unrounded double,
 * and the comparator treats a missing value as 0.0.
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

/**
 * Table column provider for audio "Maximum Amplitude" rating
 * 
 */
public class EntryMaxAmplitudeTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryMaxAmplitudeTableColumnProvider() {
		// The base constructor runs first, so the header, tooltip and width set below are applied
		// after it.
		super();
		
		// initialize column 
		setHeaderValue("MaxAmp");
		setTooltipText("Maximum Amplitude");
		setPreferredWidth(50);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		// Builds a new renderer on each call; it reads values through the enclosing provider's
		// getMaxAmplitude.
		return new CellRendererImpl();
	}

	//----------------------------------------------------------------------------

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		// The ascending flag goes unchanged to the base comparator.
		return new EntryComparatorImpl(ascending);
	}

	//----------------------------------------------------------------------------

	public TableCellFormatter createCellFormatter(TableModel model) {
		// The model argument is not used; the formatter works from the entry alone.
		return new CellFormatterImpl();
	}

	//============================================================================
	// PRIMITIVE
	//============================================================================
	
	public double getMaxAmplitude(MediaTableEntry entry) {
		// Returns NaN when there is no media entry or no audio entry. Callers must test with
		// Double.isNaN, because NaN is never equal to itself.
		MediaEntry me = entry.getMediaEntry();

		if (me != null) {
			AudioEntry ae = me.getAudioEntry();

			if (ae != null) {
				return ae.getMaxAmplitude();
			}
		}

		return Double.NaN;
	}

	//============================================================================
	// CELL RENDERER
	//============================================================================

	protected class CellRendererImpl extends EntryTableCellRenderer {
		//////////////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = 539092657758343312L;
		//////////////////////////////////////////////////////////////////////////////
		
		// constructor ----------------------------------------------------------------
		
		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Starting from an empty string means a missing value or a value that is not an entry
			// renders as a blank cell.
			String text = "";
			if (value != null) {
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					double amp = getMaxAmplitude(entry);
					// The NaN check matters: Math.round(NaN) returns 0, so without it an entry
					// with no audio would show "0%".
					if (!Double.isNaN(amp)) {
						// format as percentage, whole number (rounded to nearest)
						text = Long.toString(Math.round(amp * 100));
						// For example 0.8765 times 100 is 87.65, which rounds to 88 and shows
						// "88%"; 0.004 gives 0.4, which rounds to 0 and shows "0%".
						text += "%";
					}
				}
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
			double v1 = getMaxAmplitude(e1);
			double v2 = getMaxAmplitude(e2);

			// Missing values become 0.0 before comparing, because both < and > are false for NaN,
			// so it would otherwise tie with every value.
			if (Double.isNaN(v1)) {
				v1 = 0.0;
			}
			if (Double.isNaN(v2)) {
				v2 = 0.0;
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
			double v = getMaxAmplitude(entry);

			// Null for missing data; otherwise the full double from Double.toString, so 0.8765
			// stays "0.8765" and is not the percentage the renderer shows.
			if (Double.isNaN(v)) {
				return null;
			} else {
				return Double.toString(v);
			}
		}
	}
}
