/*
 * Picks a format for a path or for a request's content from a fixed array of formats. At
 * construction every default and supported extension is indexed in a map, lower-cased, to the
 * formats that claim it. detectExtension first tries the formats indexed under the path's last-dot
 * extension, then asks every format. detectSignature asks each format in array order. The first
 * format that says yes wins, and one that throws is logged and skipped.
 */
package com.dravivik.util.format;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultFileFormatDetector implements FileFormatDetector {
    private static final Logger logger = Logger.getLogger(DefaultFileFormatDetector.class.getName());
    private FileFormat[] fileFormats;
    /**
     * A format that lists the same extension as both default and supported appears twice under
     * that key.
     */
    private Map fileExtensionMap;
    public DefaultFileFormatDetector(final FileFormat[] fileFormats) {
        this.fileFormats = fileFormats;
        fileExtensionMap = new HashMap();
        initFileFormatDetectorImpl();
    }
    protected void initFileFormatDetectorImpl() {
        final int num = fileFormats.length;
        for (int i=0; i<num; i++) {
            final FileFormat format = fileFormats[i];
            String extension;
            extension = format.getDefaultExtension();
            if (extension != null) {
                initFileFormatExtension(extension, format);
            }
            final String[] extensions = format.getSupportedExtensions();
            if (extensions != null) {
                for (int k=0; k<extensions.length; k++) {
                    extension = extensions[k];
                    if (extension != null) {
                        initFileFormatExtension(extension, format);
                    }
                }
            }
        }
    }
    protected void initFileFormatExtension(String extension, FileFormat format) {
        // Lower-cased here and again at lookup, so ".JPG" and ".jpg" share a key.
        extension = extension.toLowerCase();
        final FileFormat[] arr = (FileFormat[]) fileExtensionMap.get(extension);
        final int arrLen = arr == null ? 0 : arr.length;
        // Each call copies the old array into one a slot longer, so a key claimed by three formats
        // holds them in registration order.
        final int newLen = arrLen + 1;
        final FileFormat[] newArr = new FileFormat[newLen];
        if (arrLen > 0)
            System.arraycopy(arr, 0, newArr, 0, arrLen);
        newArr[arrLen] = format;
        fileExtensionMap.put(extension, newArr);
    }
    public FileFormat detectExtension(final String path) {
        String extension = parseExtension(path);
        if (extension != null) {
            extension = extension.toLowerCase();
            FileFormat[] formats = (FileFormat[]) fileExtensionMap.get(extension);
            if (formats != null) {
                for (int num = formats.length, i=0; i<num; i++) {
                    FileFormat format = formats[i];
                    try {
                        if (format.checkExtension(path))
                            return format;
                    }
                    catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
        // Reached when no indexed format confirmed the suffix. For "a.tar.gz" the key is ".gz", so
        // a format registered with ".tar.gz" is only found here, through its own suffix test.
        final FileFormat[] formats = fileFormats;
        for (int num = formats.length, i=0; i<num; i++) { // Poll over all file formats (slow!)
            final FileFormat format = formats[i];
            try {
                if (format.checkExtension(path)) {
                    return format;
                }
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return null;
    }
    /**
     * The dot is kept, so keys only hit for extensions registered with a dot. The last dot in the
     * whole path counts, even one in a directory name, and a miss just leads to the full poll.
     */
    protected String parseExtension(final String path) {
        final int x = path.lastIndexOf('.');
        if (x < 0)
            return null;
        return path.substring(x);
    }
    public FileFormat detectSignature(final FileFormatRequest request) throws IOException {
        final FileFormat[] formats = fileFormats;
        for (int num = formats.length, i=0; i<num; i++) {
            final FileFormat format = formats[i];
            try {
                if (format.checkSignature(request)) {
                    return format;
                }
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return null;
    }
}
