/*
 * Supplies a table column that shows the minimum amplitude stored in an entry's audio data.
 * getMinAmplitude reads the value and returns NaN when there is no media or audio entry. The inner
 * renderer, comparator and formatter, built by the three factory methods, all read through it. The
 * renderer shows a rounded whole percentage, the formatter gives the raw double as text, and the
 * comparator sorts a missing value as if it were 0.0.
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
 * Table column provider for audio "Minimum Amplitude" rating
 * 
 */
public class EntryMinAmplitudeTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryMinAmplitudeTableColumnProvider() {
		// The base constructor runs first, so the column settings below are applied after it.
		super();
		
		// initialize column 
		setHeaderValue("MinAmp");
		setTooltipText("Minimum Amplitude");
		setPreferredWidth(50);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		// Builds a new renderer on each call; it reads through the enclosing provider's
		// getMinAmplitude.
		return new CellRendererImpl();
	}

	//----------------------------------------------------------------------------

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		// The requested sort direction goes unchanged to the base comparator.
		return new EntryComparatorImpl(ascending);
	}

	//----------------------------------------------------------------------------

	public TableCellFormatter createCellFormatter(TableModel model) {
		// The model argument is not used; the formatter needs only the entry.
		return new CellFormatterImpl();
	}

	//============================================================================
	// PRIMITIVE
	//============================================================================
	
	public double getMinAmplitude(MediaTableEntry entry) {
		// Returns NaN when there is no media entry or no audio entry, so callers must test with
		// Double.isNaN and not with ==.
		MediaEntry me = entry.getMediaEntry();

		if (me != null) {
			AudioEntry ae = me.getAudioEntry();

			if (ae != null) {
				return ae.getMinAmplitude();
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

			// An empty starting string leaves the cell blank for missing data or for a value that
			// is not an entry.
			String text = "";
			if (value != null) {
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					double amp = getMinAmplitude(entry);
					// Skipping NaN keeps the cell blank; Math.round(NaN) would return 0 and show
					// "0%".
					if (!Double.isNaN(amp)) {
						// format as percentage, whole number (rounded to nearest)
						text = Long.toString(Math.round(amp * 100));
						// For example 0.125 gives 12.5, which rounds to 13 and shows "13%".
						// Math.round rounds halves upward, so -0.125 gives -12.5, which becomes
						// -12 and shows "-12%".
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
			double v1 = getMinAmplitude(e1);
			double v2 = getMinAmplitude(e2);

			// NaN is replaced by 0.0 because NaN is neither less than nor greater than any value
			// and would tie with everything.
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
			double v = getMinAmplitude(entry);

			// Returns null for missing data; otherwise the raw value unscaled, e.g. "0.125" where
			// the renderer shows "13%".
			if (Double.isNaN(v)) {
				return null;
			} else {
				return Double.toString(v);
			}
		}
	}
}
