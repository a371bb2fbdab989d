/*
 * A seekable InputStream reads one remote stream, identified by an int id on a MediaConnection,
 * through a byte buffer the caller supplies. ofs is the absolute stream offset of buf[0], pos is
 * the next index to return, and count is the number of valid bytes, so the current position is
 * always ofs + pos. Reads refill the buffer through load. Seeks inside the buffered window only
 * move pos, and any other seek asks the connection to seek and empties the buffer. Closing hands
 * the buffer back through conn.close and then runs the optional post-close action; a null buf
 * marks the stream as closed.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.SeekableStream;

import java.io.IOException;
import java.io.InputStream;

public class RemoteInputStream extends InputStream implements SeekableStream {

    private final MediaConnection conn;
    private final int stream;
    /**
     * volatile so that a close, which is not synchronized, is seen by reads on other threads as a
     * null buffer.
     */
    private volatile byte[] buf;
    private int pos;
    private int count;
    private long ofs;
    private long mark;
    private final Runnable postCloseAction;

    public RemoteInputStream(MediaConnection conn, int stream, long ofs,
            byte[] buffer, Runnable postCloseAction) {
        this.conn = conn;
        this.stream = stream;
        this.ofs = ofs;
        this.buf = buffer;
        this.postCloseAction = postCloseAction;
    }

    protected final int getStreamId() {
        return stream;
    }

    @Override
    public InputStream getInputStream() {
        return this;
    }

    @Override
    public void close() throws IOException {
        // The null check makes close idempotent: a second call returns without calling conn.close
        // or the action again, and the finally block runs the action even if conn.close throws.
        byte[] buffer;
        if ((buffer = buf) == null)
            return;
        buf = null;
        try {
            conn.close(stream, buffer);
        } finally {
            Runnable action = this.postCloseAction;
            if (action != null)
                action.run();
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len < 1)
            return 0;
        byte[] buffer = buf;
        if (buffer == null)
            throw new IOException("Stream closed: #" + stream);
        // Returns at most what is already buffered, refilling only when the buffer is empty, so a
        // call may return fewer than len bytes; -1 comes only when a refill adds no data.
        int avail = count - pos;
        if (avail < 1) {
            load(buffer);
            avail = count - pos;
            if (avail < 1)
                return -1;
        }
        int n = Math.min(len, avail);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public synchronized int read() throws IOException {
        byte[] buffer = buf;
        if (buffer == null)
            throw new IOException("Stream closed: #" + stream);
        if (pos >= count) {
            load(buffer);
            if (pos >= count)
                return -1;
        }
        // Masking with 0xff turns the signed byte into 0 to 255, so -1 can only mean end of
        // stream.
        return buffer[pos++] & 0xff;
    }

    @Override
    public synchronized long skip(long n) throws IOException {
        if (n < 1)
            return 0;
        // Skipping goes through seek to the absolute position ofs + pos + n and reports n as
        // skipped without asking how far the remote stream reaches.
        seek(ofs + pos + n);
        return n;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // The mark is an absolute position and readlimit is not used, so reset can seek back to it
        // however much has been read since.
        mark = ofs + pos;
    }

    @Override
    public synchronized void reset() throws IOException {
        seek(mark);
    }

    @Override
    public long position() {
        return ofs + pos;
    }

    @Override
    public synchronized void seek(long p) throws IOException {
        byte[] buffer = buf;
        if (buffer == null)
            throw new IOException("Stream closed: #" + stream);

        // Example: with ofs 1000 and count 500, seek(1200) sets pos to 200 and uses the buffered
        // bytes, while seek(1500) or seek(999) asks the connection to seek and restarts the window
        // at that offset.
        if (p >= ofs && p < ofs + count) {
            pos = (int) (p - ofs);
        } else {
            conn.seek(stream, p);
            pos = 0;
            count = 0;
            ofs = p;
        }
    }

    /**
     * Fills the buffer from pos onward. Once pos has reached the buffer length, the window slides
     * first: with a 4096-byte buffer, ofs 0 and pos 4096, ofs becomes 4096 and pos becomes 0.
     * count is raised only when the connection returns bytes, so a result of 0 or less leaves pos
     * >= count and the caller reports end of stream.
     */
    protected void load(byte[] buffer) throws IOException {
        if (pos >= buffer.length) {
            ofs += pos;
            pos = 0;
            count = 0;
        }
        int n = conn.read(stream, buffer, pos, buffer.length - pos);
        if (n > 0)
            count = pos + n;
    }

}
