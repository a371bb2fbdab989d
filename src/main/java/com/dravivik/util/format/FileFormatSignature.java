/*
 * A byte pattern that matches reads through a buffer the caller sizes to at least
 * getMinBufferSize.
 */
package com.dravivik.util.format;

import java.io.IOException;
import java.io.InputStream;

public interface FileFormatSignature {
    String getSignatureName();
    int getMinBufferSize();
    FileFormat getDefaultFileFormat();
    FileFormat[] getSupportedFileFormats();
    boolean matches(final InputStream stream, final byte[] buffer) throws IOException;
}
