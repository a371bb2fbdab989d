/*
 * Configures an MsPinky format for second-generation vinyl: sets generation index 1, display name,
 * title, priority 610.4 and tooltip.
 */
package com.peltadex.timecode.mspinky;

/**
 * MsPinky implementation for 2nd generation vinyl's.
 */
public class MsPinky2ndGenerationVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

	public MsPinky2ndGenerationVinylTimecodeFormat( ) {
    setGeneration( 1 );
    setName("Ms Pinky 2nd Generation Vinyl");
    setTitle( getName() );
    setPriority(610.4);
    setTooltip("MsPinky 2nd Generation vinyl timecode (SDK)");
	}

}
