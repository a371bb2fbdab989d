/*
 * A FileType backed by a FileFormat, the only kind FileFormatManager collects formats from.
 */
package com.dravivik.util.format;

import com.dravivik.util.FileType;

public interface FileFormatFileType extends FileType {
    FileFormat getFileFormat();
}
