/*
 * Builds and navigates track nodes stored in an AbstractTree. The newNode overloads pick a node
 * class by event length, one to three bytes or a byte array, and only create the node; nothing
 * here inserts it into the tree. Lookups and navigation come in pairs, one returning interface
 * types and one TreeTrackNode, with null for an empty tree and ClassCastException for nodes of
 * other classes.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.TrackModelAccess;
import com.dravivik.util.midi.model.TrackNode;

public abstract class AbstractTrackModel extends AbstractTree implements TrackModelAccess {

    public TrackNode newNode( long tick, TrackNode node ) {
        // Copies the source node's content to a new node at the given tick, leaving the source
        // untouched; lengths one to three copy the status and data fields directly.
        switch( node.getLength() ) {
            case 1:
                return new TrackNode1( tick, node.getStatus() );
            case 2:
                return new TrackNode2( tick, node.getStatus(), node.getData1() );
            case 3:
                return new TrackNode3( tick, node.getStatus(), node.getData1(), node.getData2() );
            default: {
                byte[] data = new byte[node.getLength()];
                // Longer events are read whole, and the status comes from the first byte masked to
                // 0..255, so a byte holding -1 becomes 255.
                node.read( 0, data, 0, data.length );
                return new TrackNodeN( tick, (int)data[0] & 0xFF, data, 0, data.length );
            }
        }
    }

    public TrackNode newNode( long tick, int status ) {
        return new TrackNode1( tick, status );
    }

    public TrackNode newNode( long tick, int status, int data1 ) {
        return new TrackNode2( tick, status, data1 );
    }

    public TrackNode newNode( long tick, int status, int data1, int data2 ) {
        return new TrackNode3( tick, status, data1, data2 );
    }

    /**
     * Status and the byte range starting at ofs for len bytes are passed unchanged to TrackNodeN.
     */
    public TrackNode newNode( long tick, int status, byte[] data, int ofs, int len ) {
        return new TrackNodeN( tick, status, data, ofs, len );
    }

    public boolean containsNode( TrackNode node ) {
        return has( (TreeTrackNode)node );
    }

    public Node getFirst() {
        return root == null ? null : (TreeTrackNode)root.getFirst();
    }

    public TreeTrackNode getTrackFirst() {
        return root == null ? null : (TreeTrackNode)root.getFirst();
    }

    public Node getLast() {
        return root == null ? null : (TreeTrackNode)root.getLast();
    }

    public TreeTrackNode getTrackLast() {
        return root == null ? null : (TreeTrackNode)root.getLast();
    }

    public Node getAfter( long tick ) {
        return root == null ? null : (TreeTrackNode)root.getAfter( tick );
    }

    public TreeTrackNode getTrackAfter( long tick ) {
        return root == null ? null : (TreeTrackNode)root.getAfter( tick );
    }

    public Node getBefore( long tick ) {
        return root == null ? null : (TreeTrackNode)root.getBefore( tick );
    }

    public TreeTrackNode getTrackBefore( long tick ) {
        return root == null ? null : (TreeTrackNode)root.getBefore( tick );
    }

    public TrackNode getPrev( TrackNode node ) {
        return (TreeTrackNode)((TreeTrackNode)node).getPrev();
    }

    public TreeTrackNode getTrackPrev( TrackNode node ) {
        return (TreeTrackNode)((TreeTrackNode)node).getPrev();
    }

    public TrackNode getNext( TrackNode node ) {
        return (TreeTrackNode)((TreeTrackNode)node).getNext();
    }

    public TreeTrackNode getTrackNext( TrackNode node ) {
        return (TreeTrackNode)((TreeTrackNode)node).getNext();
    }

    public void checkIntegrity() throws IllegalStateException {
        super.checkIntegrity();
    }
}
