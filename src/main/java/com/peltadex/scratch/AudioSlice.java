package com.peltadex.scratch;

/**
 * Slice model that can be linked together to create loops.
 * 
 *   <br>References to adjacent audio slices referenced by getPrev and getNext.
 */
public interface AudioSlice {
	/**
	 * Points to previous audio slice in loop.
	 */
	public AudioSlice getPrev();
	/**
	 * Points to next audio slice in loop.
	 */
	public AudioSlice getNext();
	/**
	 * Offset in loop.
	 */
	public double getOffset();
	/**
	 * Length of the slice beyond offset.
	 */
	public double getLength();
}
