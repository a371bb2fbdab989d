package com.dravivik.util.media.manager;

import com.dravivik.util.Filter;

/**
 * An AND connection of multiple filters.
 */
public class MultiAndFilter implements Filter {
	/** the separate filters */
	private final Filter[] arr;
	
	/** the number of filters */
	private final int num;
	
	/**
	 * Default constructor.
	 * 
	 * @param arr the array of filters to use
	 */
	public MultiAndFilter(Filter[] arr) {
		super();
		this.arr = arr;
		// The array is stored as given, not copied.
		this.num = arr.length;
	}

	/**
	 * @see com.dravivik.util.Filter#accept(java.lang.Object)
	 */
	public boolean accept(Object item) {
		// Stops at the first rejecting filter. An empty array accepts every item.
		for (int i = 0; i < num; i++) {
			if (!arr[i].accept(item)) {
				return false;
			}
		}
		
		return true;
	}
}
