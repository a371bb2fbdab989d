package com.peltadex.model.view.old;

import com.peltadex.model.TimecodeChunk;

/**
 * Interface for time code model rendering
 * <p>
 * TODO: Refactor this to support any model line models.
 */
public interface TimecodeModelRenderer extends LineModelRenderer {

    /**
     * The timecode chunk this renderer draws.
     */
    public TimecodeChunk getTimecodeChunk();
    public void setTimecodeChunk(TimecodeChunk timecodeChunk);
    
}
