/*
 * Supplies a table column that shows the text form of each entry's resource, which is read from
 * the table entry itself rather than from its media entry. The renderer, comparator and formatter
 * all call getResource and then toString, so the shown text, the sort key and the formatted text
 * are the same string. A missing resource gives a blank cell and a null string for comparison. The
 * constructor sets the header, the tooltip and a wide preferred width for long paths.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.Resource;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table column provider for resource data.
 * 
 */
public class EntryResourceTableColumnProvider extends EntryTableColumnProvider {
	
	//============================================================================
	// CONSTRUCTORS
	//============================================================================

	public EntryResourceTableColumnProvider() {
		// The base constructor runs first, so the column settings below are applied after it.
		super();
		
		// initialize column 
		setHeaderValue("Resource");
		setTooltipText("Resource Path");
		setPreferredWidth(300);
	}

	//============================================================================
	// IMPLEMENT MEDIA_TABLE_COLUMN_PROVIDER 2/2
	//============================================================================

	@Override
	protected TableCellRenderer createCellRenderer() {
		// Builds a new renderer on each call; it has no constructor of its own, so the label keeps
		// whatever alignment the base renderer gives it.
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
	// CELL RENDERER
	//============================================================================

	protected class CellRendererImpl extends EntryTableCellRenderer {
		//////////////////////////////////////////////////////////////////////////////
		private static final long serialVersionUID = 6831820322095465106L;
		//////////////////////////////////////////////////////////////////////////////
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// The base renderer prepares the component first; only the label text is replaced
			// after that.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Stays null when the value is not an entry or has no resource, and is turned into an
			// empty string below.
			String text = null;
			if (value != null) {
				if (value instanceof MediaTableEntry) {
					MediaTableEntry entry = (MediaTableEntry)value;

					Resource resource = entry.getResource();
					if (resource != null) {
						text = resource.toString();
					}
				}
			}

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
			Resource r1 = e1.getResource();
			Resource r2 = e2.getResource();
			
			// This is an identity check only: it avoids calling toString when both are null or are
			// the same object, while two different objects fall through even if their text
			// matches.
			if (r1 == r2) {
				// if both null or same resource
				return 0;
			} else {
				// At most one of these can be null here; either string may be null, and the
				// inherited compareString decides where it sorts.
				String s1 = (r1 == null) ? null : r1.toString();
				String s2 = (r2 == null) ? null : r2.toString();

				return compareString(s1, s2);
			}
		}
	}

	//============================================================================
	// CELL FORMATTER
	//============================================================================

	protected class CellFormatterImpl extends EntryTableCellFormatter {
		protected String getValueAsString(MediaTableEntry entry) {
			Resource r = entry.getResource();
			
			// Null for a missing resource, otherwise the same text the renderer shows and the
			// comparator sorts by.
			return (r == null) ? null : r.toString();
		}
	}
}
