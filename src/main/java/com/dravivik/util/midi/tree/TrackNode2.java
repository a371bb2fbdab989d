/*
 * Track node for a two-byte event holding the status and one data byte, readable whole or from
 * either offset.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode2 extends TreeTrackNode {

    protected byte data1;

    public TrackNode2( long tick, int status, int data1 ) {
        super( tick, status );
        this.data1 = (byte)data1;
    }

    public int getLength() {
        return 2;
    }

    public int getData1() {
        // The stored byte is masked to seven bits: a data1 of 200 is kept as -56 and reads back as
        // 72.
        return data1 & 127;
    }

    public int getData2() {
        return 0;
    }

    public int read( int ofs, byte[] dst, int off, int len )
    {
        // len below 1 returns 0, and at offset 0 a len of 1 writes only the status.
        if( len < 1 ) return 0;
        switch( ofs ) {
            case 0:
                dst[off++] = (byte)status;
                if( len < 2 ) return 1;
                dst[off] = data1;
                return 2;
            case 1:
                dst[off] = data1;
                return 1;
            default:
                return -1;
        }
    }

    public boolean compare( MidiNode o ) {
        return ( o == this ? true : o.getTick() == tick && o.getStatus() == status && o.getLength() == 2 && o.getData1() == data1 );
    }
}
