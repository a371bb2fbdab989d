/*
 * Maps timecodes to positions and back, reports a length and declares NONE as -1.
 */
package com.peltadex.timecode.common;

public interface TimecodeTable {
	
	public static final int NONE = -1;
	
	int lookup(int timecode);
	int timecode(int position);
	int length();

}
