/*
 * Chains comparators: each is asked in array order, and the first nonzero result decides. The same
 * reference, including two nulls, compares as 0 without calling any comparator.
 */
package com.dravivik.util.media.manager;

import java.util.Comparator;

public class EntryTableSortComparator implements Comparator
{
    private final Comparator[] comparators;

    public EntryTableSortComparator(Comparator[] comparators)
    {
	this.comparators = comparators;
    }

    /** {@inheritDoc} */
    public int compare(Object o1, Object o2)
    {
	if (o1 == o2) {
	    return 0;
	}
	// A later comparator only breaks ties left by the earlier ones.
	for (Comparator c : comparators) {
	    int rc = c.compare(o1, o2);
	    if (rc != 0) {
		return rc;
	    }
	}
	int h1 = (o1 == null) ? 0 : o1.hashCode();
	int h2 = (o2 == null) ? 0 : o2.hashCode();
	int rc = 0;
	if (h1 < h2) {
	    rc = -1;
	} else if (h1 > h2) {
	    rc = 1;
	}
	return 0;
    }

}
