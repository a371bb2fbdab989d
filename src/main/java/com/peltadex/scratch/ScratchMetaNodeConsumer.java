package com.peltadex.scratch;

/**
 * Consumes nodes over a range.
 * 
 * <h1>Overview</h1>
 * 
 * Consumes a node and returns if consume success (various reasons why not to consume):
 * 
 *   <br>(+) Finished with range and wants to skip nodes
 *   <br>(+) Full and wants to stop
 */
public interface ScratchMetaNodeConsumer {
	/**
	 * Consume one node.
	 * @param  node Consumed node.
	 * @return      Return false if can't consume anymore.
	 */
	boolean consume(ScratchMetaNode node);
}
