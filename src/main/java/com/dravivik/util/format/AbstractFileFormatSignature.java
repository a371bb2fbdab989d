/*
 * Base for byte signatures. It holds a name, the format a match points to, and optionally further
 * formats that share the signature, which getSupportedFileFormats returns as a copy. readFully
 * gives subclasses a loop that fills a buffer range despite short reads.
 */
package com.dravivik.util.format;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFileFormatSignature implements FileFormatSignature {
    private final String name;
    private FileFormat defaultFileFormat;
    private FileFormat[] supportedFileFormats;
    public AbstractFileFormatSignature(String name, FileFormat fileFormat) {
        this.name = name;
        defaultFileFormat = fileFormat;
    }
    public AbstractFileFormatSignature(String name, FileFormat defaultFormat, FileFormat[] supportedFormats) {
        this(name, defaultFormat);
        supportedFileFormats = supportedFormats;
    }
    public final String getSignatureName() {
        return name;
    }
    public FileFormat getDefaultFileFormat() {
        return defaultFileFormat;
    }
    public FileFormat[] getSupportedFileFormats() {
        final FileFormat[] orig = supportedFileFormats;
        if (orig == null)
            return null;
        final int num = orig.length;
        final FileFormat[] copy = new FileFormat[num];
        System.arraycopy(orig, 0, copy, 0, num);
        return copy;
    }
    /**
     * Keeps reading until len bytes have arrived, and returns false if the stream ends first. With
     * len 8, a first read of 5 moves off up by 5 and leaves len 3; a second read of 3 returns
     * true.
     */
    protected boolean readFully(final InputStream stream, final byte[] buf, int off, int len) throws IOException {
        for (;;) {
            int n = stream.read(buf, off, len);
            if (n >= len)
                return true;
            if (n < 0)
                return false;
            off += n;
            len -= n;
        }
    }
}
