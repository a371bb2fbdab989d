package com.peltadex.scratch;

/**
 * Node for ScratchMeta at a certain tick.
 */
public interface ScratchMetaNode {
	/**
	 * Get tick of position.
	 */
	public long getTick();
	/**
	 * Get ScratchMeta object observed at current tick.
	 */
	public ScratchMeta getMeta();
}
