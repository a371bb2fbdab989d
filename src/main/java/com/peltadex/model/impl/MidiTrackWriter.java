package com.peltadex.model.impl;

/**
 * MIDI track writer.
 */
public interface MidiTrackWriter {

    /**
     * Write a TrackNode of the specified length into this MIDI track.
     * 
     * @param tick Absolute tick of this TrackNode.
     * @param status The status byte [0x00..0xFF].
     */
    public void writeNode(final long tick, final int status);

    /**
     * Write a TrackNode of the specified length into this MIDI track.
     * 
     * @param tick Absolute tick of this TrackNode.
     * @param status The status byte [0x00..0xFF].
     * @param data1 The first data byte [0x00..0xFF].
     */
    public void writeNode(final long tick, final int status, final int data1);

    /**
     * Write a TrackNode of the specified length into this MIDI track.
     * 
     * @param tick Absolute tick of this TrackNode.
     * @param status The status byte [0x00..0xFF].
     * @param data1 The first data byte [0x00..0xFF].
     * @param data2 The second data byte [0x00..0xFF].
     */
    public void writeNode(final long tick, final int status, final int data1, final int data2);

    /**
     * Write a TrackNode of the specified length into this MIDI track.
     * 
     * @param tick Absolute tick of this TrackNode.
     * @param status The status byte [0x00..0xFF].
     * @param data The data portion of the TrackNode.
     * @param ofs The offset in the supplied data.
     * @param len The length of the supplied data.
     */
    public void writeNode(final long tick, final int status, final byte[] data, final int ofs, final int len);

    /**
     * Close this MIDI track.
     *
     * @throws java.lang.InterruptedException if interrupted while closing.
     */
    public void close() throws InterruptedException;
}
