/*
 * Caches one LfsrTable per definition behind a SoftReference, so the garbage collector may reclaim
 * a table and the next request rebuilds it using the pool's test flag.
 */
package com.peltadex.timecode.impl;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * LfsrTable Pool helper class.
 */
public class LfsrTablePool {
    private Map tableMap;
    private boolean test;

    public LfsrTablePool(boolean test) {
        this.test = test;
        tableMap = new HashMap();
    }

    @SuppressWarnings("unchecked")
	public LfsrTable getLfsrTable(LfsrTimecodeDefinition def)
            throws IllegalArgumentException {
        // The lookup uses the definition's equals and hashCode as the map key.
        SoftReference ref = (SoftReference)tableMap.get(def);
        LfsrTable table;

        if (ref != null) {
            table = (LfsrTable)ref.get();

            // A cleared reference falls through to a rebuild, which replaces the stale map entry.
            if (table != null)
                return table;
        }

        table = new LfsrTable(def, test);
        tableMap.put(def, new SoftReference(table));
        return table;
    }
}
