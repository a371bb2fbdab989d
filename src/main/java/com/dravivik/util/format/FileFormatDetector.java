package com.dravivik.util.format;

import java.io.IOException;

/**
 * DefaultFileFormatDetector tries formats in array order and returns the first match.
 */
public interface FileFormatDetector {
    /**
     * @return The most likely file format for the given resource path,
     *         or null if the file format could not be detected.
     */
    FileFormat detectExtension(String path);
    /**
     * @return The most likely file format for the given file format request,
     *         or null if the file format could not be detected.
     */
    FileFormat detectSignature(FileFormatRequest request) throws IOException;
}
