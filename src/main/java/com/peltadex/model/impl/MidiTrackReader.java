package com.peltadex.model.impl;

import com.dravivik.util.midi.model.NodeConsumer;

/**
 * MIDI track reader.
 */
public interface MidiTrackReader {

    /**
     * Return the next read position.
     *
     * @return The next read position.
     */
    public long getPosition();

    /**
     * Seek to the specified position (update next read position).
     *
     * @param position The absolute position from the beginning (zero-based).
     */
    public void seek(long position);

    /**
     * Return the tick-rate for this MIDI Track.
     *
     * @return The tick-rate for the MIDI Track in ticks-per-second.
     */
    public float getTickRate();

    /**
     * Consume the MIDI nodes from this MIDI Track at the current position.
     *
     * @param consumer The {@link NodeConsumer} to submit TrackNodes into.
     * 
     * @return The number of events consumed (0 or greater).
     */
    public int read(final NodeConsumer consumer);

    /**
     * Fill the specified NodeConsumer with the ALL-NOTES-OFF messages from this MIDI Track.
     *
     * @param consumer The {@link NodeConsumer} to submit TrackNodes into.
     * 
     * @return The number of events consumed (0 or greater).
     */
    public int getAllNotesOff(final NodeConsumer consumer);

    /**
     * Sleep this thread until there are more MIDI nodes to read.
     *
     * @param timeout MAX milliseconds to sleep.
     *
     * @throws java.lang.InterruptedException if interrupted while sleeping.
     */
    public void sleep(long timeout) throws InterruptedException;

    /**
     * Wakeup anyone sleeping trying to read new MIDI nodes.
     */
    public void wakeup();

    /**
     * Close the MIDI track reader.
     *
     * @throws java.lang.InterruptedException if interrupted while closing.
     *
     * @see #wakeup()
     */
    public void close() throws InterruptedException;
}
