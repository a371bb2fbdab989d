/*
 * Holds one timed metadata entry, a tick and its ScratchMeta, plus neighbour links that
 * DefaultScratchMetaModel sets in tick order.
 */
package com.peltadex.scratch.impl;

import com.peltadex.scratch.ScratchMeta;
import com.peltadex.scratch.ScratchMetaNode;

public class DefaultScratchMetaNode implements ScratchMetaNode {
    protected long tick;
    protected ScratchMeta meta;
    
    /**
     * The model writes these in link and clears them in remove. They are null at the chain ends
     * and for nodes outside any model.
     */
    protected DefaultScratchMetaNode scratchPrev;
    protected DefaultScratchMetaNode scratchNext;
    
    public DefaultScratchMetaNode(long tick, ScratchMeta meta) throws NullPointerException {
        // Fails early so a node is never built without meta.
        if (meta == null) throw new NullPointerException("meta is null");
        this.tick = tick;
        this.meta = meta;
    }

    public long getTick() {
        return tick;
    }

    public ScratchMeta getMeta() {
        return meta;
    }
    
    protected ScratchMetaNode scratchPrev() {
        return scratchPrev;
    }
    
    protected ScratchMetaNode scratchNext() {
        return scratchNext;
    }
}
