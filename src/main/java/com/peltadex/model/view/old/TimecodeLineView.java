package com.peltadex.model.view.old;

import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.view.LineView;

public interface TimecodeLineView extends LineView {

	/**
	 * Offset added to every pixel-scaled timecode value before drawing, relative to the view's
	 * translation.
	 */
	public static final int ZERO_BASE = 0xa00000; // TODO: This value should be around in the middle of the height

    public TimecodeChunk getTimecodeChunk();
    public void setTimecodeChunk(TimecodeChunk timecodeChunk);

    public TimecodeModelRenderer getTimecodeRenderer();
    public void setTimecodeRenderer(TimecodeModelRenderer timecodeRenderer);
    
    public boolean isInverted();
    public void setInverted(boolean inverted);
    
}
