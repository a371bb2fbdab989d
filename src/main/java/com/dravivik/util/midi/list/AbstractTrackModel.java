/*
 * Exposes an AbstractList of ListTrackNode objects through the track-model access interface. It
 * also acts as the factory for track nodes, choosing a fixed-size node class for lengths 1 to 3
 * and a byte-array node class for any other length. Accessors cast the list's nodes and links to
 * ListTrackNode, so arguments must be of that type.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.TrackModelAccess;
import com.dravivik.util.midi.model.TrackNode;

public abstract class AbstractTrackModel extends AbstractList implements TrackModelAccess {
    
    public AbstractTrackModel(int initCapacity) {
        super(initCapacity);
    }

    @Override
    public TrackNode newNode(long tick, TrackNode node) {
        int len = node.getLength();
        switch (len) {
            case 1:
                return new TrackNode1(tick, node.getStatus());
            case 2:
                return new TrackNode2(tick, node.getStatus(), node.getData1());
            case 3:
                return new TrackNode3(tick, node.getStatus(), node.getData1(), node.getData2());
            default:
                byte[] d = new byte[len];
                node.read(0, d, 0, len);
                return new TrackNodeN(tick, d[0] & 0xFF, d, 0, len);
        }
    }

    @Override
    public TrackNode newNode(long tick, int status) {
        return new TrackNode1(tick, status);
    }

    @Override
    public TrackNode newNode(long tick, int status, int data1) {
        return new TrackNode2(tick, status, data1);
    }

    @Override
    public TrackNode newNode(long tick, int status, int data1, int data2) {
        return new TrackNode3(tick, status, data1, data2);
    }

    @Override
    public TrackNode newNode(long tick, int status, byte[] data, int off, int len) {
        return new TrackNodeN(tick, status, data, off, len);
    }

    @Override
    public boolean containsNode(TrackNode node) {
        return has((ListTrackNode) node);
    }

    @Override
    public Node getFirst() {
        return (ListTrackNode) first;
    }

    public ListTrackNode getTrackFirst() {
        return (ListTrackNode) first;
    }

    @Override
    public Node getLast() {
        return (ListTrackNode) last;
    }

    public ListTrackNode getTrackLast() {
        return (ListTrackNode) last;
    }

    @Override
    public Node getAfter(long tick) {
        return (ListTrackNode) after(tick);
    }

    public ListTrackNode getTrackAfter(long tick) {
        return (ListTrackNode) after(tick);
    }

    @Override
    public Node getBefore(long tick) {
        return (ListTrackNode) before(tick);
    }

    public ListTrackNode getTrackBefore(long tick) {
        return (ListTrackNode) before(tick);
    }

    @Override
    public TrackNode getPrev(TrackNode node) {
        return (ListTrackNode) ((ListTrackNode) node).prev;
    }

    public ListTrackNode getTrackPrev(TrackNode node) {
        return (ListTrackNode) ((ListTrackNode) node).prev;
    }

    @Override
    public TrackNode getNext(TrackNode node) {
        return (ListTrackNode) ((ListTrackNode) node).next;
    }

    public ListTrackNode getTrackNext(TrackNode node) {
        return (ListTrackNode) ((ListTrackNode) node).next;
    }

    @Override
    public void checkIntegrity() throws IllegalStateException {
        super.checkIntegrity();
    }

}
