/*
 * Matches a fixed byte sequence at a fixed offset from a stream's current position, then rewinds
 * so the caller can test further signatures on the same stream.
 */
package com.dravivik.util.format;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file signature: the signature is matched against a file
 * request byte stream by comparing the given byte vector with the byte
 * stream at the given offset inside it.
 */
public final class SimpleFileFormatSignature extends AbstractFileFormatSignature {
    private final int offset;
    private final byte[] data;
    public SimpleFileFormatSignature(String name, FileFormat format, int offset, byte[] data) {
        super(name, format);
        if (offset < 0) throw new IllegalArgumentException("Invalid signature offset: " + offset);
        if (data == null) throw new NullPointerException("signature data is null");
        this.offset = offset;
        this.data = data;
    }
    public final int getOffset() {
        return offset;
    }
    public final int getLength() {
        return data.length;
    }
    /**
     * Bytes needed to reach the end of the pattern. Offset 2 with 3 data bytes needs 5, and the
     * pattern is compared against buffer[2] to buffer[4].
     */
    public int getMinBufferSize() {
        return offset + data.length;
    }
    public boolean matches(final InputStream stream, final byte[] buffer) throws IOException {
        final int readlimit = getMinBufferSize();
        // Marking with exactly the bytes to be read keeps the mark valid. The reset in finally
        // then returns the stream to its start whether the match succeeds, fails or throws.
        stream.mark(readlimit);
        try {
            // A stream shorter than the needed bytes is no match.
            if (!readFully(stream, buffer, 0, readlimit))
                return false;
            final int ofs = offset;
            final int len = data.length;
            if ((ofs + len) > buffer.length)
                return false;
            for (int i=0, iofs=ofs; i<len; i++, iofs++) {
                if (data[i] != buffer[iofs])
                    return false;
            }
            return true;
        }
        catch (final EOFException e) {
            return false;
        }
        finally {
            stream.reset();
        }
    }
}
