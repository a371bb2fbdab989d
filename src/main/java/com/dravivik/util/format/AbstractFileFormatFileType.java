/*
 * Adapts a FileFormat to the FileType contract by passing name, icon and extension queries to the
 * wrapped format, which is fixed at construction and never null. Matching a File looks only at its
 * path suffix, never at its content.
 */
package com.dravivik.util.format;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class AbstractFileFormatFileType implements FileFormatFileType {
    private static final Logger logger = Logger.getLogger(AbstractFileFormatFileType.class.getName());
    private final FileFormat fileFormat;
    protected AbstractFileFormatFileType(FileFormat fileFormat) {
        if (fileFormat == null)
            throw new NullPointerException("fileFormat");
        this.fileFormat = fileFormat;
    }
    public final FileFormat getFileFormat() {
        return fileFormat;
    }
    public String getName() {
        return fileFormat.getFormatName();
    }
    public Icon getIcon(int iconKind) {
        return fileFormat.getFormatIcon(iconKind);
    }
    public Icon getIcon(File file, int iconKind) {
        // The file is ignored, so every file of this type gets the same icon.
        return getIcon(iconKind);
    }
    public String getFileExtension() {
        return fileFormat.getDefaultExtension();
    }
    public String[] getFileExtensions() {
        return fileFormat.getSupportedExtensions();
    }
    public String getFileName(File file) {
        if (file == null)
            return null;
        return file.getName();
    }
    public boolean matches(File file) {
        if (file == null)
            return false;
        try {
            // Any exception from the format, including IOException, is logged and counts as no
            // match.
            return fileFormat.checkExtension(file.getPath());
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }
    /**
     * No customizers or open-with actions are offered; callers receive null rather than empty
     * values.
     */
    public String[] getCustomizerClassNames() {
        return null;
    }
    public Iterator getOpenWithActions(File file) {
        return null;
    }

}
