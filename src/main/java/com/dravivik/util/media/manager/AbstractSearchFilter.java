/*
 * Text search filter over crate entries: accept turns an entry into candidate strings and asks the
 * subclass's acceptString whether any one matches, stopping at the first hit. The resource's
 * string form is tried first. Then, only for MediaTableEntry items with media metadata, it tries
 * title, album, artist, album artist, genre, year, format and user comment in that order.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Filter;
import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;

public abstract class AbstractSearchFilter implements Filter {
    public boolean accept(Object o) {
        // Anything other than a MediaCrateEntry throws ClassCastException here; null passes the
        // cast and is rejected below.
        MediaCrateEntry e = (MediaCrateEntry)o;
        if (e == null) {
            return false;
        }

        Resource r = e.getResource();
        if (r != null) {
            String s = r.toString();
            if (s != null) {
                if (acceptString(s)) {
                    return true;
                }
            }
        }

        if (e instanceof MediaTableEntry) {
            MediaTableEntry mce = (MediaTableEntry)e;
            MediaEntry me = mce.getMediaEntry();
            // Unlike the resource string, these values reach acceptString without a null check, so
            // implementations must cope with whatever the getters return.
            if (me != null) {
                if (acceptString(me.getTitle())) {
                    return true;
                }
                if (acceptString(me.getAlbum())) {
                    return true;
                }
                if (acceptString(me.getArtist())) {
                    return true;
                }
                if (acceptString(me.getAlbumArtist())) {
                    return true;
                }

                if (acceptString(me.getGenre())) {
                    return true;
                }
                if (acceptString(me.getYear())) {
                    return true;
                }
                if (acceptString(me.getFormat())) {
                    return true;
                }
                if (acceptString(me.getUserComment())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract boolean acceptString(String str);
}
