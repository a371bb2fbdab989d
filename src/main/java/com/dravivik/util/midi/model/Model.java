/*
 * Read access to tick-ordered nodes: counts, range queries into a consumer or array, first and
 * last nodes, the neighbours of a tick, and an integrity check that throws IllegalStateException.
 */
package com.dravivik.util.midi.model;

public interface Model
{
	boolean isEmpty();
	
	int getNodeCount();
	
	int getNodeCount ( long ofs, long end );
	
	int getNodes ( long ofs, long end, NodeConsumer dst );
	
	int getNodes ( long ofs, long end, Node[] dst, int off, int len );
	
	Node getFirst();
	
	Node getLast();
	
	Node getAfter ( long tick );
	
	Node getBefore ( long tick );
	
	void checkIntegrity() throws IllegalStateException;
}
