/*
 * Receives NodeDispatcher notices, one call per added or removed node.
 */
package com.dravivik.util.midi.model;

public interface NodeListener
{
	void nodeAdded ( Node node );
	
	void nodeRemoved ( Node node );
}
