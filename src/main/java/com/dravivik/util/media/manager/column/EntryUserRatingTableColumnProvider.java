/*
 * Shows the user rating as a signed percentage, with negative ratings in red. getUserRating yields
 * NaN when an entry has no MediaEntry. The renderer hides both NaN and 0.0, and the comparator
 * ranks NaN as 0.0. The formatter exports the raw double, so a rating of 0.0 is exported as "0.0"
 * though shown blank.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryUserRatingTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = 5390925701747234642L;

		private Color positiveColor = Color.BLACK;

		private Color negativeColor = Color.RED;

		public CellRendererImpl() {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			// Replaces the black default with the label's own foreground, so non-negative ratings
			// use the look-and-feel color.
			positiveColor = label.getForeground();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = "";
			// Text and color are reset on each call because the renderer is reused. Without the
			// reset, the red from a negative row would carry over to the next row.
			Color col = positiveColor;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				double rating = getUserRating(entry);
				if (!Double.isNaN(rating) && rating != 0.0) {
					// The rating is scaled by 100 and rounded. For example, 0.755 gives
					// round(75.5) = 76 and shows "76%", and -0.25 shows "-25%" in red.
					text = Long.toString(Math.round(rating * 100.0));
					text += "%";
					if (rating < 0.0) {
						col = negativeColor;
					}
				}
			}
			label.setForeground(col);
			label.setText(text);
			return comp;
		}
	}

	protected class EntryComparatorImpl extends EntryTableColumnComparator {

		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}

		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			double v1 = getUserRating(e1);
			double v2 = getUserRating(e2);
			// Unrated entries sort as zero, between negative and positive ratings.
			if (Double.isNaN(v1)) v1 = 0.0;
			if (Double.isNaN(v2)) v2 = 0.0;
			if (v1 < v2) return -1;
			if (v1 > v2) return +1;
			return 0;
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			double v = getUserRating(entry);
			if (Double.isNaN(v)) return null;
			return Double.toString(v);
		}
	}

	public EntryUserRatingTableColumnProvider() {
		setHeaderValue("Rating");
		setTooltipText("User Rating");
		setPreferredWidth(50);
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

	public double getUserRating(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		return me == null ? Double.NaN : me.getUserRating();
	}
}
