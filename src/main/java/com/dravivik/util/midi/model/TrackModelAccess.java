package com.dravivik.util.midi.model;

/**
 * Adds neighbour lookup and membership tests to a TrackModel.
 */
public interface TrackModelAccess extends TrackModel {

    public TrackNode getPrev( TrackNode node );

    public TrackNode getNext( TrackNode node );

    /**
     *  Tests wheter node is valid node of model.
     *
     *  @param node
     *  @return true if node is valid node
     */
    public boolean containsNode( TrackNode node );
}
