package com.peltadex.scratch.impl;

import com.peltadex.scratch.AudioSlice;

/**
 * Doubly linked slice. The fields have no setters, so subclasses or package code assign them.
 */
public class AbstractAudioSlice 
implements AudioSlice {
	
	protected AudioSlice prev, next;

	protected double offset, length;
	
	public AudioSlice getPrev(){
		return prev;
	}
	
	public AudioSlice getNext() {
		return next;
	}
	
	public double getOffset() {
		return offset;
	}

	public double getLength() {
		return length;
	}

}
