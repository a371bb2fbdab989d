package com.dravivik.util.media.analyzer.duplicate;

import com.dravivik.util.media.MediaEntry;

/**
 * Implementations return a distance rather than a similarity, so lower scores mean closer entries.
 */
public interface DuplicateDetector {

    /**
     * Compares two MediaEntries if they are similar or not.
     *
     * @param a the first MediaEntry to compare
     * @param b the second MediaEntry to compare
     * @return the value between 0 and 1.
     * 0 means that entries are equal. 1 means that entries are totally different.
     */
    double compareMediaEntry(MediaEntry a, MediaEntry b);

}
