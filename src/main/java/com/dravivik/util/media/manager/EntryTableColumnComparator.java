package com.dravivik.util.media.manager;

import java.util.Comparator;

/**
 * Compares two media table entries by the value of one column. Subclasses
 * give the ascending order in compareEntry; a descending comparator reverses
 * it.
 */
public abstract class EntryTableColumnComparator implements Comparator
{
    private static final Comparator<String> STRING_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    private static final Comparator<String> STRING_ORDER_IGNORE_CASE = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    private final boolean ascending;

    public EntryTableColumnComparator(boolean ascending)
    {
	this.ascending = ascending;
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
	return STRING_ORDER.compare(s1, s2);
    }

    /**
     * Compare two strings without regard to case; null sorts before any text.
     */
    protected int compareStringIgnoreCase(String s1, String s2)
    {
	return STRING_ORDER_IGNORE_CASE.compare(s1, s2);
    }
}
