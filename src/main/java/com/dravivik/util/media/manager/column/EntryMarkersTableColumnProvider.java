/*
 * Supplies a table column that shows how many markers each media entry has. getMarkerCount is the
 * one place the count is read: the renderer, the sort comparator and the text formatter that the
 * three factory methods create are inner classes, and each calls it. The constructor sets the
 * header, tooltip and width, and each factory call hands the base provider a fresh object. A count
 * of zero, whatever its cause, shows as an empty cell in the renderer and as null from the
 * formatter.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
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
 * Table column provider for markers
 * 
 */
public class EntryMarkersTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryMarkersTableColumnProvider() {
		// The base constructor runs first, so the column settings below are applied after it.
		super();
		
		// initialize column 
		setHeaderValue("Markers");
		setTooltipText("Number of markers");
		setPreferredWidth(70);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		// Builds a new renderer on each call; the inner class reads counts through the enclosing
		// provider's getMarkerCount.
		return new CellRendererImpl();
	}

	//----------------------------------------------------------------------------

	protected EntryTableColumnComparator createColumnComparator(boolean ascending) {
		// The ascending flag goes unchanged to the base comparator, while compareEntry always puts
		// the smaller count first.
		return new EntryComparatorImpl(ascending);
	}

	//----------------------------------------------------------------------------

	public TableCellFormatter createCellFormatter(TableModel model) {
		// The model argument is not used, because the formatter needs only the entry to produce
		// its text.
		return new CellFormatterImpl();
	}

	//============================================================================
	// PRIMITIVE
	//============================================================================
	
	public int getMarkerCount(MediaTableEntry entry) {
		// Returns 0 when there is no media entry or its marker array is null; an empty array also
		// gives 0, so callers cannot tell these cases apart.
		MediaEntry me = entry.getMediaEntry();

		if (me != null) {
			MediaMarker[] mm = me.getMarkers();

			if (mm != null) {
				return mm.length;
			}
		}

		return 0;
	}

	//============================================================================
	// CELL RENDERER
	//============================================================================

	protected class CellRendererImpl extends EntryTableCellRenderer {
		//////////////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = -8151373118083934269L;
		//////////////////////////////////////////////////////////////////////////////
		
		// constructor ----------------------------------------------------------------
		
		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// The base renderer runs first to set up the component for this cell; only the label
			// text is replaced afterwards.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			String text = null;
			if (value != null) {
				// A value that is not a MediaTableEntry leaves text null and ends up as a blank
				// cell.
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					int markerCount = getMarkerCount(entry);
					// Zero is left blank rather than shown as "0": three markers show "3", none
					// shows nothing.
					if (markerCount > 0) {
						text = Integer.toString(markerCount);
					}
				}
			}

			// Turns every path that set no text into an empty string, so setText always gets a
			// non-null value.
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
			// Entries without markers all count as 0, so they tie with each other and come before
			// any entry that has markers when the smaller count goes first.
			int v1 = getMarkerCount(e1);
			int v2 = getMarkerCount(e2);

			// Explicit comparisons return exactly -1, 0 or 1.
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
			int v = getMarkerCount(entry);

			// Returns null rather than "0" when there are no markers, matching the blank cell in
			// the renderer.
			if (v > 0) {
				return Integer.toString(v);
			} else {
				return null;
			}
		}
	}
}
