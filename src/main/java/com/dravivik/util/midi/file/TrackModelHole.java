/*
 * A track fragment that identifies itself as a hole rather than a part, and can be chained to
 * neighbouring holes through prevHole and nextHole.
 */
package com.dravivik.util.midi.file;

public class TrackModelHole extends TrackModelFrag {
    
    protected TrackModelHole prevHole;
    
    protected TrackModelHole nextHole;

    @Override
    public boolean isPart() {
        return false;
    }

    @Override
    public boolean isHole() {
        return true;
    }

}
