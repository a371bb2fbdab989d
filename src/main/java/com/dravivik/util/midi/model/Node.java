/*
 * An item placed on a timeline by its tick, the value TickComparator orders by.
 */
package com.dravivik.util.midi.model;

public interface Node
{
	long getTick();
}
