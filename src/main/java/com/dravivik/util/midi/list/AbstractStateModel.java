/*
 * Exposes an AbstractList of ListStateNode objects through the state-model access interface. Each
 * accessor casts the list's own nodes or links to ListStateNode, and each has a typed twin
 * returning ListStateNode directly. Nodes given as arguments must be ListStateNode instances, or
 * the cast throws ClassCastException.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.StateModelAccess;
import com.dravivik.util.midi.model.StateNode;

public abstract class AbstractStateModel extends AbstractList implements StateModelAccess {
    
    public AbstractStateModel(int initCapacity) {
        super(initCapacity);
    }

    @Override
    public boolean containsNode(StateNode node) {
        // Membership is by identity, using the equal-tick scan in nodeIndex.
        return has((ListStateNode) node);
    }

    @Override
    public Node getFirst() {
        return (ListStateNode) first;
    }

    public ListStateNode getStateFirst() {
        return (ListStateNode) first;
    }

    @Override
    public Node getLast() {
        return (ListStateNode) last;
    }

    public ListStateNode getStateLast() {
        return (ListStateNode) last;
    }

    @Override
    public Node getAfter(long tick) {
        return (ListStateNode) after(tick);
    }

    public ListStateNode getStateAfter(long tick) {
        return (ListStateNode) after(tick);
    }

    @Override
    public Node getBefore(long tick) {
        return (ListStateNode) before(tick);
    }

    public ListStateNode getStateBefore(long tick) {
        return (ListStateNode) before(tick);
    }

    @Override
    public StateNode getPrev(StateNode node) {
        return (ListStateNode) ((ListStateNode) node).prev;
    }

    public ListStateNode getStatePrev(StateNode node) {
        return (ListStateNode) ((ListStateNode) node).prev;
    }

    @Override
    public StateNode getNext(StateNode node) {
        return (ListStateNode) ((ListStateNode) node).next;
    }

    public ListStateNode getStateNext(StateNode node) {
        return (ListStateNode) ((ListStateNode) node).next;
    }

    @Override
    public void checkIntegrity() throws IllegalStateException {
        super.checkIntegrity();
    }

}
