package com.peltadex.model.impl;

import java.io.File;
import java.io.IOException;

/**
 * Frame-addressed access to data backed by a file. Positions and counts in read and write are
 * frames, not bytes. A bad position is reported as IOException, not as an unchecked exception, so
 * callers must handle it like any other I/O failure.
 */
public interface TimecodeFile
{
    /**
     * Flush buffered data to stream,
     * force data to be written
     *
     * @exception IOException if there was an error
     *                       when flushing the data
     */
    void flush() throws IOException;

    /**
     * Closes opened streams.
     *
     * @exception IOException if there was an error
     *                       when closing the streams
     */
    void close() throws IOException;

    /**
     * Get the frame rate of the underlying
     * audio stream data.
     *
     * @return the frame rate
     */
    float getFrameRate();

    /**
     * Get the amount of frames that this
     * data instance represents.
     *
     * @return the amount of frames
     */
    long getFrameLength();

    /**
     * Write frames to this model.
     *
     * @param pos The position inside the model
     * @param buf The buffer to write from
     * @param idx The index in the buffer to start from
     * @param num The number of frames to write
     * @exception IOException if an I/O error occurred or pos is invalid
     */
    void write ( long pos, byte[] buf, int idx, int num )
    throws IOException;

    /**
     * Get audio frames from this instance.
     *
     * @param pos The local position to get frames from.
     * @param buf The buffer to write frames to
     * @param idx The index in the buffer to start from
     * @param num The number of frames to act upon
     * @exception IOException if an I/O error occurred or pos is invalid
     */
    void read (long pos, byte[] buf, int idx, int num)
    throws IOException;

    /**
     * Get the contained file in this data object.
     *
     * @return the file or null if not available
     */
    File getFile();

    /**
     * Gets the local path for this data object
     * relative to the parent container.
     *
     * @return the relative path of this object or null if unknown
     */
    String getPath();
}
