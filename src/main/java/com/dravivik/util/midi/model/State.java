/*
 * Something tied to a single tick, which getTick returns.
 */
package com.dravivik.util.midi.model;

public interface State
{
	long getTick();
}
