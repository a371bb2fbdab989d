/*
 * Stands in as a media library over a Serato export that stores nothing. The id and context go to
 * the BaseMediaLibrary constructor. Every query answers as if no entry exists, and every write,
 * rating, comment, marker or flush call returns at once without touching any state.
 */
package com.dravivik.util.media.library.serato;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.BaseMediaLibrary;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class SeratoExportMediaLibrary extends BaseMediaLibrary {

    public SeratoExportMediaLibrary(String id, BaseMediaContext context) {
        super(id, context);
    }

    /**
     * Answers false for every resource, null included, without reading anything.
     */
    public boolean containsMediaEntry(Resource resource) throws IOException {
        return false;
    }

    /**
     * Both lookup overloads return null whatever the resource or feature bits, so callers must
     * treat null as "no entry".
     */
    public MediaEntry getMediaEntry(Resource resource) throws IOException {
        return null;
    }

    public MediaEntry getMediaEntry(Resource resource, int mediaEntryFeatures) throws IOException {
        return null;
    }

    public void putMediaEntry(Resource resource, MediaEntry mediaEntry) throws IOException {
        return;
    }

    public void setUserRating(MutableMediaEntry mediaEntry, double rating) throws IOException {
        return;
    }

    public void setUserComment(MutableMediaEntry mediaEntry, String comment) throws IOException {
        return;
    }

    public void setMediaMarker(MutableMediaEntry mediaEntry, MediaMarker marker) throws IOException {
        return;
    }

    /**
     * Adds nothing to dstMediaEntries; the list, offset, length and feature bits are not read.
     */
    public void getMediaEntries(List crateEntryList, int offset, int length, int mediaEntryFeatures, Collection dstMediaEntries) throws IOException {
        return;
    }

    public void flush() throws IOException {
        return;
    }

}
