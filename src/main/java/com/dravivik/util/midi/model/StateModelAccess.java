package com.dravivik.util.midi.model;

/**
 * Adds neighbour lookup and membership tests to a StateModel, and is itself a NodeListener.
 */
public interface StateModelAccess extends StateModel, NodeListener {

    public StateNode getPrev( StateNode node );

    public StateNode getNext( StateNode node );

    /**
     *  Tests wheter node is a valid node of model.
     *
     *  @param node
     *  @return true if node is valid node
     */
    public boolean containsNode( StateNode node );

    /**
     *  Closes data model.
     */
    public void close();
}
