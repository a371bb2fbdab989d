/*
 * Configures an MsPinky format for first-generation vinyl: sets generation index 0, display name,
 * title, priority 610.3 and tooltip.
 */
package com.peltadex.timecode.mspinky;

/**
 * MsPinky implementation for 1st generation vinyl's.
 */
public class MsPinky1stGenerationVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

	public MsPinky1stGenerationVinylTimecodeFormat() {
    setGeneration( 0 );
    setName("Ms Pinky 1st Generation Vinyl");
    setTitle( getName() );
    setPriority(610.3);
    setTooltip("MsPinky 1st Generation vinyl timecode (SDK)");
	}

}
