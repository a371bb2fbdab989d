/*
 * Configures an MsPinky format for third-generation vinyl: sets generation index 2, display name,
 * title, priority 610.5 and tooltip.
 */
package com.peltadex.timecode.mspinky;

/**
 * MsPinky implementation for 3rd generation vinyl's.
 */
public class MsPinky3rdGenerationVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

	public MsPinky3rdGenerationVinylTimecodeFormat( ) {
    setGeneration( 2 );
    setName("Ms Pinky 3rd Generation Vinyl");
    setTitle( getName() );
    setPriority(610.5);
    setTooltip("MsPinky 3rd Generation vinyl timecode (SDK)");
	}

}
