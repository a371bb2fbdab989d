/*
 * A list node pairing a boundary tick with the state object held for it; the state is stored and
 * returned as given.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.State;
import com.dravivik.util.midi.model.StateNode;

public class ListStateNode extends AbstractNode implements StateNode {
    
    protected State state;
    
    public ListStateNode(long tick, State state) {
        super(tick);
        this.state = state;
    }

    @Override
    public State getState() {
        return state;
    }

}
