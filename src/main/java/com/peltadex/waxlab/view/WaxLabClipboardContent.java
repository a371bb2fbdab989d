/*
 * Holds a copied time length and one copy info per line. The getter returns a shallow copy of the
 * array. dispose clears the array before disposing each entry, so a second call does nothing and
 * the getter then returns null.
 */
package com.peltadex.waxlab.view;

import com.peltadex.waxlab.util.LineModelCopyInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WaxLabClipboardContent {
	private static final Logger logger = Logger.getLogger(WaxLabClipboardContent.class.getName());
	private long timeLength;
	private LineModelCopyInfo[] lineModelCopyInfos;
	
	public WaxLabClipboardContent(long timeLength, LineModelCopyInfo[] lineModelCopyInfos) {
		this.timeLength = timeLength;
		// The array is kept as given, so the caller must not reuse it.
		this.lineModelCopyInfos = lineModelCopyInfos;
	}
	
	public long getTimeLength() {
		return this.timeLength;
	}

	/**
	 * Returns a new array with the same entries, so callers cannot replace stored entries; it
	 * returns null after dispose or when built with null.
	 */
	public LineModelCopyInfo[] getLineModelCopyInfos() {
		LineModelCopyInfo[] arr = this.lineModelCopyInfos;
		if ( arr == null ) return null;
		int num = arr.length;
		LineModelCopyInfo[] ret = new LineModelCopyInfo[num];
		System.arraycopy(arr, 0, ret, 0, num);
		return ret;
	}
	
	public void dispose() {
		LineModelCopyInfo[] arr = this.lineModelCopyInfos;
		if ( arr == null ) {
			return;
		}
		// Cleared before the loop, so a repeated dispose returns early instead of disposing
		// entries twice.
		this.lineModelCopyInfos = null;
		int num = arr.length;
		for ( int i = 0; i < num; i++ ) {
			LineModelCopyInfo info = arr[i];
			if ( info == null ) continue;
			// A failure is logged and the loop goes on, so the remaining entries are still
			// disposed.
			try {
				info.dispose();
			} catch ( Exception e ) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
