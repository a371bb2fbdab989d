/*
 * Shared instance, created lazily, that gathers file formats from the platform's file type
 * registry and builds detectors over them. Only registered types that are FileFormatFileType and
 * carry a non-null format are kept, in registry order. Each detector gets the list as it stands
 * when it is built.
 */
package com.dravivik.util.format;

import com.dravivik.util.FileType;
import com.dravivik.util.FileTypeRegistry;
import com.dravivik.util.Platform;

import java.util.LinkedList;

public class FileFormatManager {
    private static FileFormatManager instance;
    protected FileFormatManager() {

    }
    public static FileFormatManager getInstance() {
        if (instance == null) {
            synchronized (FileFormatManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a manager.
                if (instance == null) {
                    instance = new FileFormatManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns null when the registry or its type list is missing, but an empty array when types
     * exist and none yields a format.
     */
    public synchronized FileFormat[] getFileFormats() {
        final FileTypeRegistry fileTypeRegistry = Platform.getInstance().getFileTypeRegistry();
        if (fileTypeRegistry == null)
            return null;
        final FileType[] fileTypes = fileTypeRegistry.getFileTypes();
        if (fileTypes == null)
            return null;
        final LinkedList formatList = new LinkedList();
        final int num = fileTypes.length;
        if (num > 0) {
            for (int i=0; i<num; i++) {
                final FileType fileType = fileTypes[i];
                if (fileType != null) {
                    if (fileType instanceof FileFormatFileType) {
                        final FileFormatFileType ffft = (FileFormatFileType) fileType;
                        final FileFormat fileFormat = ffft.getFileFormat();
                        if (fileFormat != null) {
                            formatList.add(fileFormat);
                        }
                    }
                }
            }
        }
        return (FileFormat[]) formatList.toArray(new FileFormat[formatList.size()]);
    }
    public FileFormatDetector createFileFormatDetector() {
        final FileFormat[] fileFormats = getFileFormats();
        return new DefaultFileFormatDetector(fileFormats);
    }
}
