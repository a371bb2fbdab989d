package com.peltadex.timecode.mspinky;

/**
 * <p>
 * This class is an implementation of the MS Pinky 4th Generation
 * Vinyl format. It uses the abstract class AbstractMsPinkyTimecodeFormat
 * as a base, but defines the generation to be 3
 * which is the 4th generation format.
 * </p>
 */
public class MsPinky4thGenerationVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

    /**
     * Constructs an instance
     */
    public MsPinky4thGenerationVinylTimecodeFormat() {
        // Generation codes count from zero, so the 4th generation is code 3, not 4.
        setGeneration(GENERATION_4_VINYL);
        setName("Ms Pinky 4th Generation Vinyl");
        // The title copies the name, so it must come after setName.
        setTitle(getName());
        setPriority(610.6);
        setTooltip("MsPinky 4th Generation vinyl timecode (SDK)");
    }
}
