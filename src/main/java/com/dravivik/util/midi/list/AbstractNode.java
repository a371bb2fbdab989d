/*
 * Base node that carries a tick and the prev and next links that AbstractList maintains. Changing
 * tick while the node is in a list breaks the sort order that the binary searches rely on.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.Node;

public abstract class AbstractNode implements Node {
    
    protected AbstractNode prev;
    
    protected AbstractNode next;
    
    protected long tick;
    
    public AbstractNode(long tick) {
        this.tick = tick;
    }

    @Override
    public String toString() {
        return super.toString() + "[tick=" + tick + "]";
    }

    @Override
    public long getTick() {
        return tick;
    }

}
