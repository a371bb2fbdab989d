package com.dravivik.util.media.manager;

import java.util.Comparator;

/**
 * Compares two media table entries by the value of one column. Subclasses
 * give the ascending order in compareEntry; a descending comparator reverses
 * it.
 */
public abstract class EntryTableColumnComparator implements Comparator
{
    private final boolean ascending;

    public EntryTableColumnComparator(boolean ascending)
    {
	this.ascending = ascending;
    }

    public boolean isAscending()
    {
	return ascending;
    }

    /** {@inheritDoc} */
    public int compare(Object o1, Object o2)
    {
	int rc = compareEntry((MediaTableEntry) o1, (MediaTableEntry) o2);
	return ascending ? rc : -rc;
    }

    /**
     * Compare two entries in ascending order of this column.
     */
    protected abstract int compareEntry(MediaTableEntry e1, MediaTableEntry e2);

    /**
     * Compare two strings; null sorts before any text.
     */
    protected int compareString(String s1, String s2)
    {
	if (s1 == s2) {
	    return 0;
	}
	if (s1 == null) {
	    return -1;
	}
	if (s2 == null) {
	    return 1;
	}
	return s1.compareTo(s2);
    }

    /**
     * Compare two strings without regard to case; null sorts before any text.
     */
    protected int compareStringIgnoreCase(String s1, String s2)
    {
	if (s1 == s2) {
	    return 0;
	}
	if (s1 == null) {
	    return -1;
	}
	if (s2 == null) {
	    return 1;
	}
	return s1.compareToIgnoreCase(s2);
    }
}
