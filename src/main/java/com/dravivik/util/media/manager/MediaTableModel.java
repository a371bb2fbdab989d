package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for media crate entries. Each row of this model contains
 * a {@link MediaTableEntry}.
 */
public class MediaTableModel extends AbstractTableModel {	
	/** The serial version id */
	private static final long serialVersionUID = -8504918577237385401L;
		
	/** The rows of this model. A list of {@link MediaTableEntry}s. */	
	private List rows = new ArrayList();

	/** The reference to the {@link MediaTableEntry} that is currently being played. */
	private MediaTableEntry activeEntry;
	
	/**
	 * Default constructor.
	 */
	public MediaTableModel() {
		super();
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// The model has one column whose value is the whole entry.
		return 1;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return rows.size();
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The column index is ignored, since every column value is the row's entry.
		return rows.get(rowIndex);
	}

	/**
	 * Returns the {@link MediaTableEntry} at the given row index.
	 * 
	 * @param rowIndex the row index
	 * @return the {@link MediaTableEntry}
	 */
	public MediaTableEntry getEntryAt(int rowIndex) {
		return (MediaTableEntry)rows.get(rowIndex);
	}

	/**
	 * Returns the row index of the {@link MediaTableEntry} with the given resource.
	 * 
	 * @param resource the resource to search for
	 * @return the associated row index or <code>-1</code> if not found
	 */
	public int getEntryIndex(Resource resource) {
		// A null resource always yields -1. Otherwise the first row whose resource is equal wins.
		if (resource != null) {
			int num = rows.size(); 
			for (int i = 0; i < num; i++) {
				MediaTableEntry mte = (MediaTableEntry)rows.get(i);
				if (resource.equals(mte.getResource())) {
					return i;
				}
			}
		}
		
		return -1;
	}	

	/**
	 * Inserts the given {@link MediaTableEntry} at the specified position.
	 * 
	 * @param rowIndex the row index where the entry shall be inserted
	 * @param entry the entry to be inserted
	 */
	public void insertEntryAt(int rowIndex, MediaTableEntry entry) {
		rows.add(rowIndex, entry);
		fireTableRowsInserted(rowIndex, rowIndex);
	}
	
	/**
	 * Inserts an array or a portion of an array of {@link MediaTableEntry}s at the
	 * specified position.
	 * 
	 * @param rowIndex the row index where the entries shall be inserted
	 * @param entries the array of entries to be inserted
	 * @param off the offset of the entries
	 * @param len the number of entries
	 */
	public void insertEntryInterval(int rowIndex, MediaTableEntry[] entries, int off, int len) {
		int firstIndex = rowIndex; 
		// Entries are read from the array starting at off and inserted consecutively. For example,
		// rowIndex 3 and len 2 fill rows 3 and 4.
		for (int i = 0; i < len; i++) {
			MediaTableEntry entry = entries[off++];
			rows.add(rowIndex++, entry);
		}
		
		// A single event covers the whole range. With len 0 no event is fired.
		if (rowIndex > firstIndex) {	
			fireTableRowsInserted(firstIndex, rowIndex - 1);
		}
	}

	/**
	 * Inserts of collection of {@link MediaTableEntry}s at the specified position.
	 * 
	 * @param rowIndex the row index where the entries shall be inserted
	 * @param entries the collection of entries to be inserted
	 */
	public void insertEntryInterval(int rowIndex, Collection entries) {
		int lastIndex = rowIndex + entries.size() - 1;
		// An empty collection gives lastIndex = rowIndex - 1, so nothing is inserted and no event
		// fires.
		if (lastIndex < rowIndex) {
			return;
		}
		
		rows.addAll(rowIndex, entries);
		fireTableRowsInserted(rowIndex, lastIndex);
	}

	/**
	 * Removes the {@link MediaTableEntry} at the given row.
	 * 
	 * @param rowIndex the row index
	 */
	public void removeEntryAt(int rowIndex) {
		rows.remove(rowIndex);
		fireTableRowsDeleted(rowIndex, rowIndex);
	}
	
	/**
	 * Removes the given {@link MediaTableEntry}.
	 * 
	 * @param entry the entry to be removed
	 * @return the row index of this entry if it was removed, <code>-1</code>
	 *  if the entry could not be found
	 */
	public int removeEntry(MediaTableEntry entry) {
		// Uses equals, so the first equal entry is removed, not necessarily the same instance.
		int index = rows.indexOf(entry);
		if (index < 0) {
			return -1;
		}
		
		removeEntryAt(index);
		return index;
	}

	/**
	 * Removes all rows in the given interval.
	 * 
	 * @param firstRow
	 * @param lastRow
	 */
	public void removeEntryInterval(int firstRow, int lastRow) {
		for (int i = lastRow; i >= firstRow; i--) {
			rows.remove(i);
		}
		
		fireTableRowsDeleted(firstRow, lastRow);
	}

	/**
	 * Removes all {@link MediaTableEntry}s from this model.
	 */
	public void removeAllEntries() {
		int num = rows.size();		
		// An empty model fires no event, because the range would be 0 to -1.
		if (num < 1) {
			return;
		}
		
		rows.clear();
		fireTableRowsDeleted(0, num - 1);
	}
	
	/**
	 * Replaces the {@link MediaTableEntry} at the given row index with the specified
	 * entry.
	 * 
	 * @param rowIndex the row index
	 * @param entry the new entry to replace the old entry with
	 * @return the old entry that has been replaced
	 */
	public MediaTableEntry updateEntryAt(int rowIndex, MediaTableEntry entry) {
		MediaTableEntry old = (MediaTableEntry)rows.set(rowIndex, entry);
		fireTableRowsUpdated(rowIndex, rowIndex);
		return old;
	}
	
	/**
	 * Returns whether the specified entry is the {@link #activeEntry}.
	 * 
	 * @param entry the entry
	 * @return <code>true</code> if it is the active entry, <code>false</code>
	 *  otherwise
	 */
	public boolean isActiveEntry(MediaTableEntry entry) {
		// Compared by identity, not equals.
		return (entry == activeEntry);
	}
	
	/**
	 * Returns the {@link MediaTableEntry} that is currently being played.
	 * 
	 * @return the entry or <code>null</code> if no active entry
	 */
	public MediaTableEntry getActiveEntry() {
		return this.activeEntry;
	}
	
	/**
	 * Sets the {@link MediaTableEntry} that is currently being played.
	 * 
	 * @param activeEntry the entry that is currently being played or 
	 *  <code>null</code> if no active entry
	 */
	public void setActiveEntry(MediaTableEntry activeEntry) {
		// No table event is fired, so callers must trigger a repaint themselves if the highlight
		// changes.
		this.activeEntry = activeEntry;
	}
}
