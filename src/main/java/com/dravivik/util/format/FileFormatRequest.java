/*
 * Describes a resource under detection: its path, file name and extension, a scratch buffer for
 * signature bytes, and streams over its content.
 */
package com.dravivik.util.format;

import com.dravivik.util.Resource;

import java.io.IOException;
import java.io.InputStream;

public interface FileFormatRequest {
    Resource getResource();
    String getResourcePath();
    String getFileName();
    String getFileExtension();
    byte[] getBuffer(int minBufferSize);
    InputStream getInputStream() throws IOException;
}
