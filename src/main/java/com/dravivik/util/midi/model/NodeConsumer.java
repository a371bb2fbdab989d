/*
 * Callback fed nodes one at a time; States.getStates stops at the first false it returns.
 */
package com.dravivik.util.midi.model;

public interface NodeConsumer
{
	boolean consume ( Node node );
}
