/*
 * Declares a store of long values addressed by a 64-bit sample offset. It carries a frame rate and
 * a read-only flag, reads and writes values singly or in bulk through arrays or LongBuffers, and
 * edits the store by clearing, removing, inserting or appending ranges.
 */
package com.peltadex.timecode;

import java.io.IOException;
import java.nio.LongBuffer;

/**
 * Long buffer used to store timecode data.
 *
 */
public interface TimecodeModelNEW
{
    boolean isEmpty();

    long getSamples();
    float getFrameRate();

    boolean isReadOnly();

    long getLong(long offset) throws IOException;

    void get(long offset, long[] out, int outoffset, int num) throws IOException;
    void get(long offset, LongBuffer out, int num) throws IOException;

    void set(long offset, long in) throws IOException;
    void set(long offset, long[] in, int inoffset, int num) throws IOException;
    void set(long offset, LongBuffer in, int num) throws IOException;

    /**
     * Offsets are long but each range count is an int, so a single call covers at most
     * Integer.MAX_VALUE values.
     */
    void clear(long offset, int num) throws IOException;
    void remove(long offset, int num) throws IOException;
    void insert(long offset, int num) throws IOException;

    long append(int num) throws IOException;
    long append(long[] in, int inoffset, int num) throws IOException;
    long append(LongBuffer in, int num) throws IOException;

    void flush() throws IOException;
    void close() throws IOException;
}
