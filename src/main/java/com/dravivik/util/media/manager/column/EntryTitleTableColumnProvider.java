/*
 * Shows the track title in a column, with the user rating drawn as an icon at the cell's right
 * edge. getTitle supplies the text to the renderer, comparator and formatter, and falls back to
 * the resource's file name when the entry has no MediaEntry. The provider holds one RatingIcon
 * that all rows share. The renderer sets its rating just before each cell is painted, and
 * setRatingIcon can swap or remove it.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.media.manager.RatingIcon;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryTitleTableColumnProvider extends EntryTableColumnProvider {

	protected class CellRendererImpl extends EntryTableCellRenderer {

		private static final long serialVersionUID = 1270783860843573207L;

		public CellRendererImpl() {
			ratingLabel = new JLabel();
			// Clears the children added by the base renderer and rebuilds it with a BorderLayout.
			// The title label fills the center, and the rating label takes only the width its icon
			// needs on the east side.
			removeAll();
			setLayout(new BorderLayout());
			add(label, BorderLayout.CENTER);
			add(ratingLabel, BorderLayout.EAST);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			Icon eastIcon = null;
			if (value != null && value instanceof MediaTableEntry) {
				MediaTableEntry entry = (MediaTableEntry) value;
				text = getTitle(entry);
				MediaEntry me = entry.getMediaEntry();
				if (me != null) {
					double rating = me.getUserRating();
					if (!Double.isNaN(rating)) {
						// The icon is read from the provider at render time, so setting it to null
						// simply hides ratings. Because the same instance is changed for every
						// row, its rating is set here before the cell is painted.
						RatingIcon ri = ratingIcon;
						if (ri != null) {
							ri.setRating(rating);
							eastIcon = ri;
						}
					}
				}
			}
			if (text == null) text = "";
			label.setText(text);
			// The icon is set on every call, even to null, so a rating from an earlier row never
			// shows on an unrated one.
			ratingLabel.setIcon(eastIcon);
			return comp;
		}
	}

	protected class EntryComparatorImpl extends EntryTableColumnComparator {

		public EntryComparatorImpl(boolean ascending) {
			super(ascending);
		}

		protected int compareEntry(MediaTableEntry e1, MediaTableEntry e2) {
			String s1 = getTitle(e1);
			String s2 = getTitle(e2);
			return compareStringIgnoreCase(s1, s2);
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter {

		protected String getValueAsString(MediaTableEntry entry) {
			return getTitle(entry);
		}
	}

	private RatingIcon ratingIcon;

	private JLabel ratingLabel;

	public EntryTitleTableColumnProvider() {
		setHeaderValue("Title");
		setTooltipText("Track Title");
		setPreferredWidth(300);
		setRatingIcon(new RatingIcon(true));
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

	public String getTitle(MediaTableEntry entry) {
		MediaEntry me = entry.getMediaEntry();
		// A present MediaEntry always wins, even when its title is null. The resource name is used
		// only when there is no MediaEntry.
		if (me != null) return me.getTitle();
		Resource res = entry.getResource();
		if (res != null) {
			String s = res.toString();
			if (s != null) {
				// Cuts the text after the last forward slash and then after the last backslash, so
				// "music/a\b.mp3" gives "a\b.mp3" and then "b.mp3".
				int index = s.lastIndexOf('/');
				if (index >= 0) {
					s = s.substring(index + 1);
				}
				index = s.lastIndexOf('\\');
				if (index >= 0) {
					s = s.substring(index + 1);
				}
				return s;
			}
		}
		return null;
	}

	public RatingIcon getRatingIcon() {
		return ratingIcon;
	}

	public void setRatingIcon(RatingIcon ratingIcon) {
		this.ratingIcon = ratingIcon;
	}
}
