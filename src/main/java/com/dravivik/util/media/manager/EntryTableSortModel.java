package com.dravivik.util.media.manager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Sort model for the entry table. It keeps the sort order of each column and
 * a list of the sort columns with the most recently sorted column first.
 * Sorting by a column cycles its order from none to ascending to descending
 * and back to none, and clears the order of all other columns. The comparator
 * is built from the columns in list order that have an order set.
 */
public class EntryTableSortModel
{
    /**
     * The values double as the sign of the order: ascending 1, descending -1, none 0.
     * getSortColumnOrder returns them unchanged.
     */
    public static final int NONE = 0;

    public static final int ASCENDING = 1;

    public static final int DESCENDING = -1;

    /**
     * The sort order of a single column provider.
     */
    protected class SortColumn
    {
        private final EntryTableColumnProvider columnProvider;

        /**
         * Starts at NONE, 0, when the sort column is created.
         */
        private int order;

        public SortColumn(EntryTableColumnProvider columnProvider)
        {
            this.columnProvider = columnProvider;
        }

        public EntryTableColumnProvider getColumnProvider()
        {
            return columnProvider;
        }

        public int getOrder()
        {
            return order;
        }

        protected void setOrder(int order)
        {
            this.order = order;
        }

    } // end inner class

    /**
     * A mapping from column providers to sort column.
     */
    private Map sortColumnMap;

    /**
     * A list of the sort columns, which we use for ordering purposes.
     */
    private LinkedList sortColumnList;

    /**
     * Cached result of validate. Null when no column has an order or none supplies a comparator.
     */
    private EntryTableSortComparator currentComparator;

    private boolean valid;

    public EntryTableSortModel()
    {
	sortColumnMap = new HashMap();
	sortColumnList = new LinkedList();
    }

    // --- methods ------------------------------------------------------------

    /**
     * Get the current comparator to be used in ordering the entries.
     */
    public synchronized EntryTableSortComparator getEntryTableSortComparator()
    {
	validate();
	return currentComparator;
    }

    /**
     * Returns true iff the comparator is up-to-date.
     */
    public boolean isValid()
    {
	return valid;
    }

    /**
     * Invalidate the current comparator causing it to be re-calculated.
     */
    public synchronized void invalidate()
    {
	// Only marks the cache stale. The comparator is rebuilt on the next validate or
	// getEntryTableSortComparator call.
	valid = false;
    }

    /**
     * Compute the current comparator for the table.
     */
    public synchronized void validate()
    {
	if (valid) {
	    return;
	}
	// Comparators are collected in sortColumnList order, so the first column in the list becomes
	// the most significant key.
	LinkedList comparatorList = new LinkedList();

	Iterator iterator = sortColumnList.iterator();
	while (iterator.hasNext()) {
	    SortColumn sortColumn = (SortColumn) iterator.next();
	    EntryTableColumnProvider columnProvider = sortColumn
		    .getColumnProvider();
	    if (columnProvider == null) {
		continue;
	    }
	    int order = sortColumn.getOrder();
	    if (order == NONE) {
		continue;
	    }
	    boolean ascending = (order == ASCENDING);

	    // Columns without a comparator are skipped.
	    EntryTableColumnComparator columnComp = columnProvider
		    .createColumnComparator(ascending);
	    if (columnComp != null) {
		comparatorList.add(columnComp);
	    }
	}

	// With no usable column the comparator is null rather than an empty chain, and callers must
	// treat null as unsorted.
	int num = comparatorList.size();
	if (num > 0) {
	    Comparator[] comparators = (Comparator[]) comparatorList
		    .toArray(new Comparator[num]);
	    currentComparator = new EntryTableSortComparator(comparators);
	} else {
	    currentComparator = null;
	}

	// The comparator is up to date again.
	valid = true;
    }

    /**
     * Reset the model to a state where all columns are unsorted.
     */
    public synchronized void reset()
    {
	// Mark every column as not being sorted.
	Iterator iterator = sortColumnList.iterator();
	// Columns stay in the map and the list. Only their order is cleared, so their list positions
	// are kept.
	while (iterator.hasNext()) {
	    SortColumn sortColumn = (SortColumn) iterator.next();
	    sortColumn.setOrder(NONE);
	}
	invalidate();
    }

    /**
     * Mark that we want to sort using the given column. The order of the
     * column moves from none to ascending, from ascending to descending and
     * from descending back to none. All other columns become unsorted and the
     * given column becomes the most significant sort column.
     */
    public synchronized void sortByColumn(EntryTableColumnProvider columnProvider)
    {
	// Get the special sort column for the given column provider.
	SortColumn sortColumn = getSortColumn(columnProvider);
	// Null only when the provider is null.
	if (sortColumn == null) {
	    return;
	}

	// Determine the new order for the column.
	int newOrder = NONE;
	// Cycle NONE -> ASCENDING -> DESCENDING -> NONE. Any other stored value falls through to NONE.
	int order = sortColumn.getOrder();
	switch (order) {
	case DESCENDING:
	    newOrder = NONE;
	    break;
	case NONE:
	    newOrder = ASCENDING;
	    break;
	case ASCENDING:
	    newOrder = DESCENDING;
	    break;
	}

	// If the order isn't changing, then keep everything the same.
	if (newOrder == order) {
	    return;
	}

	// Otherwise, re-set everything to make it so that this column is the
	// most significant sort column.
	reset();

	// Mark the specified column with the new sort order and promote its
	// position in the sort column order list.
	sortColumn.setOrder(newOrder);
	// Moves the column to the front of the list. Since reset cleared every other column, the new
	// comparator holds at most this column's comparator. When the new order is NONE, it holds
	// none.
	sortColumnList.remove(sortColumn);
	sortColumnList.addFirst(sortColumn);

	// Indicate that the sort model needs to be re-computed.
	invalidate();
    }

    /**
     * Retrieve the special sort column associated with the given column
     * provider, and create one without a sort order if there isn't one yet.
     * Returns null if the column provider is null.
     */
    public synchronized SortColumn getSortColumn(
	    EntryTableColumnProvider columnProvider)
    {
	// If the column provider is null, we can't create a special column
	// for it.
	if (columnProvider == null) {
	    return null;
	}

	// Look if a sort column already exists -- if so, just return it.
	SortColumn sortColumn = (SortColumn) sortColumnMap.get(columnProvider);
	if (sortColumn != null) {
	    return sortColumn;
	}

	// Otherwise, create a new sort column.
	sortColumn = new SortColumn(columnProvider);

	// Save the new sort column.
	sortColumnMap.put(columnProvider, sortColumn);
	// New columns are appended, which makes them the least significant. The map is keyed by the
	// provider's equals and hashCode.
	sortColumnList.add(sortColumn);

	// Return the newly created special sort column.
	return sortColumn;
    }

    /**
     * Return 1 if the entries are sorted by the given column in ascending
     * order, -1 if sorted in descending order, and 0 if not sorted by it at
     * all.
     */
    public synchronized int getSortColumnOrder(
	    EntryTableColumnProvider columnProvider)
    {
	// Looks up without creating, so an unknown or null provider leaves the model unchanged and
	// yields NONE.
	SortColumn sortColumn = (SortColumn) sortColumnMap.get(columnProvider);
	if (sortColumn != null) {
	    return sortColumn.getOrder();
	}
	return NONE;
    }
}
