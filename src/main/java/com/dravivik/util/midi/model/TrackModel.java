/*
 * Declares a track model's operations: creating track nodes at a tick from a copied node, from a
 * status with up to two data values, or from a byte range; adding and removing single nodes or
 * tick ranges, optionally through a consumer; and registering and unregistering node listeners.
 */
package com.dravivik.util.midi.model;

import java.util.Collection;

public interface TrackModel extends Model {

    public TrackNode newNode( long tick, TrackNode copy );

    public TrackNode newNode( long tick, int status );

    public TrackNode newNode( long tick, int status, int data1 );

    public TrackNode newNode( long tick, int status, int data1, int data2 );

    public TrackNode newNode( long tick, int sizeOrStatus, byte[] data, int ofs, int len );

    public boolean addNode( TrackNode node );

    public int addNodes( long ofs, long end, Collection nds );

    public boolean removeNode( TrackNode node );

    public int removeNodes( long ofs, long end );

    public int removeNodes( long ofs, long end, NodeConsumer cons );

    public void registerNodeListener( NodeListener listener );

    public void unregisterNodeListener( NodeListener listener );
}
