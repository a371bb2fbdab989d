/*
 * Supplies a table column that shows whether an entry's audio is marked as normalized.
 * getNormalized reads a three-way int from the audio entry. A positive value shows as "Y", a
 * negative one as "N", and zero as blank; zero is also what a missing media or audio entry
 * returns. The renderer and formatter both apply this mapping, while the comparator orders by the
 * raw int.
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
 * Table column provider for audio "normalized" status
 * 
 */
public class EntryNormalizedTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryNormalizedTableColumnProvider() {
		// The base constructor runs first, so the column settings below are applied after it.
		super();
		
		// initialize column 
		setHeaderValue("Normalized");
		setTooltipText("Normalized audio ?");
		setPreferredWidth(50);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		// Builds a new renderer on each call; it reads the flag through the enclosing provider's
		// getNormalized.
		return new CellRendererImpl();
	}

	//----------------------------------------------------------------------------

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		// The sort direction goes unchanged to the base comparator.
		return new EntryComparatorImpl(ascending);
	}

	//----------------------------------------------------------------------------

	public TableCellFormatter createCellFormatter(TableModel model) {
		// The model argument is not used by this formatter.
		return new CellFormatterImpl();
	}

	//============================================================================
	// PRIMITIVE
	//============================================================================
	
	public int getNormalized(MediaTableEntry entry) {
		// Returns 0 when there is no media or audio entry, the same value as an unset flag, so the
		// two cases look alike everywhere in this column.
		MediaEntry me = entry.getMediaEntry();

		if (me != null) {
			AudioEntry ae = me.getAudioEntry();

			if (ae != null) {
				return ae.getNormalized();
			}
		}

		return 0;
	}

	//============================================================================
	// CELL RENDERER
	//============================================================================

	protected class CellRendererImpl extends EntryTableCellRenderer {
		//////////////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = -9031692842241230504L;
		//////////////////////////////////////////////////////////////////////////////
		
		// constructor ----------------------------------------------------------------
		
		public CellRendererImpl() {
			// Centred because the cell holds at most one letter.
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			String text = "";
			if (value != null) {
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					int norm = getNormalized(entry);
					// For example 1 shows "Y", -1 shows "N", and 0 matches neither branch, so the
					// cell keeps its initial empty text.
					if (norm > 0) {
						text = "Y";
					} else if (norm < 0) {
						text = "N";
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
			// Sorting uses the raw int, so with the smaller value first -1 ("N") comes before 0
			// (blank) before 1 ("Y"); values such as 1 and 2 both show "Y" but still sort apart.
			int v1 = getNormalized(e1);
			int v2 = getNormalized(e2);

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
			int norm = getNormalized(entry);

			// Uses the same Y/N/blank mapping as the renderer, but returns an empty string rather
			// than null for zero.
			if (norm > 0) {
				return "Y";
			} else if (norm < 0) {
				return "N";
			} else {
				return "";
			}
		}
	}
}
