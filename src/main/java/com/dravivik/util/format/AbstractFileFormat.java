/*
 * Base for file formats that keep their name, title, icon, extensions and byte signatures in
 * fields that subclasses fill through protected setters. A format is recognised in two ways.
 * checkExtension tests a path's suffix against the default extension and then each supported one.
 * checkSignature opens one stream from the request and offers it to each signature in turn. Array
 * getters return copies, while the setters keep the caller's array.
 */
package com.dravivik.util.format;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

public abstract class AbstractFileFormat implements FileFormat {
    private final String formatName;
    private String formatTitle;
    private Icon defaultFormatIcon;
    private String defaultExtension;
    private String[] supportedExtensions;
    private FileFormatSignature[] supportedSignatures;
    protected AbstractFileFormat(String formatName) {
        this.formatName = formatName;
    }
    public final String getFormatName() {
        return formatName;
    }
    public String getFormatTitle() {
        return formatTitle;
    }
    protected void setFormatTitle(String formatTitle) {
        this.formatTitle = formatTitle;
    }
    /**
     * The kind is ignored, so every kind gets the default icon.
     */
    public Icon getFormatIcon(int kind) {
        return getDefaultFormatIcon();
    }
    protected Icon getDefaultFormatIcon() {
        return defaultFormatIcon;
    }
    protected void setDefaultFormatIcon(Icon defaultFormatIcon) {
        this.defaultFormatIcon = defaultFormatIcon;
    }
    public String getDefaultExtension() {
        return defaultExtension;
    }
    protected void setDefaultExtension(String defaultExtension) {
        this.defaultExtension = defaultExtension;
    }
    public String[] getSupportedExtensions() {
        // The field is read once into a local, so the null check and the copy use the same array.
        String[] orig = supportedExtensions;
        if (orig == null)
            return null;
        String[] copy = new String[orig.length];
        System.arraycopy(orig, 0, copy, 0, orig.length);
        return copy;
    }
    protected void setSupportedExtensions(String[] supportedExtensions) {
        this.supportedExtensions = supportedExtensions;
    }
    public FileFormatSignature[] getSupportedSignatures() {
        FileFormatSignature[] orig = supportedSignatures;
        if (orig == null)
            return null;
        FileFormatSignature[] copy = new FileFormatSignature[orig.length];
        System.arraycopy(orig, 0, copy, 0, orig.length);
        return copy;
    }
    protected void setSupportedSignatures(FileFormatSignature[] supportedSignatures) {
        this.supportedSignatures = supportedSignatures;
    }
    /**
     * Returns at the first matching suffix. Null entries are skipped, and with no extensions at
     * all the result is false.
     */
    public boolean checkExtension(final String path) throws IOException {
        String ext;
        ext = defaultExtension;
        if (ext != null) {
            if (checkExtension(path, ext)) {
                return true;
            }
        }
        final String[] extensions = supportedExtensions;
        if (extensions != null) {
            final int num = extensions.length;
            for (int i=0; i<num; i++) {
                ext = extensions[i];
                if (ext != null) {
                    if (checkExtension(path, ext)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Case-insensitive suffix test. For "photo.JPG" and ".jpg", the last four characters ".JPG"
     * match. A path shorter than the extension fails before substring is called. The extension is
     * compared as given, so "jpg" without a dot would also match "photojpg".
     */
    protected boolean checkExtension(final String path, final String extension) throws IOException {
        final int pathLen = path.length();
        final int extLen = extension.length();
        if (pathLen < extLen)
            return false;
        return extension.equalsIgnoreCase(path.substring(pathLen - extLen));
    }
    public boolean checkSignature(FileFormatRequest request) throws IOException {
        final FileFormatSignature[] signatures = supportedSignatures;
        if (signatures != null) {
            final int num = signatures.length;
            if (num > 0) {
                // All signatures share this one stream, so each must leave it where it found it;
                // SimpleFileFormatSignature does this with mark and reset. The stream is closed
                // whether a signature matches or not.
                final InputStream stream = request.getInputStream();
                try {
                    for (int i=0; i<num; i++) {
                        final FileFormatSignature sig = signatures[i];
                        // The request hands back one buffer grown to fit. A signature with offset
                        // 4 and 4 data bytes asks for at least 8.
                        final byte[] buffer = request.getBuffer(sig.getMinBufferSize());
                        if (sig.matches(stream, buffer)) {
                            return true;
                        }
                    }
                }
                finally {
                    stream.close();
                }
            }
        }
        return false;
    }
}
