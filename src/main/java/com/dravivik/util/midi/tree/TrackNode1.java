/*
 * Track node for a one-byte event: only the status is stored, both data values read as 0, and
 * compare also requires length 1.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode1 extends TreeTrackNode {

    public TrackNode1( long tick, int status ) {
        super( tick, status );
    }

    public int getLength() {
        return 1;
    }

    public int getData1() {
        return 0;
    }

    public int getData2() {
        return 0;
    }

    public int read( int ofs, byte[] dst, int off, int len )
    {
        // Only offset 0 with room for a byte yields data; any other request, including len 0,
        // returns -1.
        if( ofs == 0 && len > 0 ) {
            dst[off] = (byte)status;
            return 1;
        }
        return -1;
    }

    public boolean compare( MidiNode o ) {
        return ( o == this ? true : o.getTick() == tick && o.getStatus() == status && o.getLength() == 1 );
    }
}
