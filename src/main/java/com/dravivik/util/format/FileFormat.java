/*
 * Describes one file format by name, title, icon and extensions, and tests a path by suffix or a
 * request's content by signature.
 */
package com.dravivik.util.format;

import java.io.IOException;

import javax.swing.Icon;

public interface FileFormat {
    String getFormatName();
    String getFormatTitle();
    Icon getFormatIcon(int kind);
    String getDefaultExtension();
    String[] getSupportedExtensions();
    boolean checkExtension(String path) throws IOException;
    boolean checkSignature(FileFormatRequest request) throws IOException;
}
