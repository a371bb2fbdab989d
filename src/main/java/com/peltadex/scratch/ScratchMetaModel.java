package com.peltadex.scratch;

/**
 * Collection of ScratchMeta objects.
 * 
 * <h1>Overview</h1>
 * 
 * Nodes are ordered by tick and can be walked with scratchFirst, scratchLast, scratchPrev and scratchNext.
 */
public interface ScratchMetaModel {
	/**
	 * Return if there are any nodes.
	 */
	public boolean isEmpty();
	/**
	 * Get current number of nodes.
	 */
	public int getNodeCount();
	/**
	 * Get number of nodes in range.
	 * 
	 * To count all nodes use:
	 *   getNodeCount(Long.MIN_VALUE, Long.MAX_VALUE);
	 * 
	 * @param    tick0 Tick range start (inclusive).
	 * @param    tick1 Tick range end (exclusive)
	 * @return         Number of nodes in range.
	 */
	public int getNodeCount(long tick0, long tick1);
	/**
	 * Call ScratchMetaNodeConsumer for nodes in range.
	 * 
	 * To get all nodes use:
	 *   getNodes(Long.MIN_VALUE, Long.MAX_VALUE, consumer);
	 * 
	 * @param        tick0 Tick range start (inclusive).
	 * @param        tick1 Tick range end (exclusive)
	 * @param   consumer   Consumer called for each node in range.
	 * @return           Number of nodes consumed.
	 */
	public int getNodes(long tick0, long tick1, ScratchMetaNodeConsumer consumer);
	/**
	 * Get all nodes in range.
	 * 
	 * To get all nodes use:
	 *   getNodes(Long.MIN_VALUE, Long.MAX_VALUE, trg, i, count);
	 * 
	 * @param        tick0 Tick range start (inclusive).
	 * @param        tick1 Tick range end (exclusive)
	 * @param        trg   Buffer for nodes.
	 * @param          i   Starting index in buffer.
	 * @param       count  Size of buffer from start index in elements.
	 * @return             Number of nodes in range; all elements before this index will be a valid node reference.
	 */
	public int getNodes(long tick0, long tick1, ScratchMetaNode[] trg, int i, int count);
	
	/**
	 * Return true if node exists.
	 */
	public boolean containsNode(ScratchMetaNode node);
	/**
	 * Get first node, or null if there are no nodes.
	 */
	public ScratchMetaNode scratchFirst();
	/**
	 * Get last node, or null if there are no nodes.
	 */
	public ScratchMetaNode scratchLast();
	/**
	 * Get previous node, less than current tick or null if at start of the list.
	 */
	public ScratchMetaNode scratchPrev(ScratchMetaNode node);
	/**
	 * Get next node, greater than current tick or null if at end of the list.
	 */
	public ScratchMetaNode scratchNext(ScratchMetaNode node);
	/**
	 * Create new node with metadata at tick.
	 * 
	 * @param tick Creating node at this tick.
	 * @param meta Associated metadata.
	 */
	public ScratchMetaNode newNode(long tick, ScratchMeta meta);
	/**
	 * Add a node.
	 */
	public boolean addNode(ScratchMetaNode node);
	/**
	 * Remove a node.
	 */
	public boolean removeNode(ScratchMetaNode node);
	/**
	 * Remove range of nodes.
	 * 
	 * @param  tick0 Range starting offset (inclusive).
	 * @param  tick1 Range ending offset (exclusive).
	 * @return       Number of nodes removed.
	 */
	public int removeNodes(long tick0, long tick1);
	/**
	 * Remove all nodes.
	 * @return       Number of nodes removed.
	 */
	public int removeAllNodes();
	/**
	 * Verify integrity of ScratchMetaModel.
	 * @exception IllegalStateException If state of ScratchMetaModel is inconsistent.
	 */
	public void checkIntegrity() throws IllegalStateException;
}
