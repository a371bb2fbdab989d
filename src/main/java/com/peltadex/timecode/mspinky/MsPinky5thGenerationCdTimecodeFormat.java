package com.peltadex.timecode.mspinky;

/**
 * <p>
 * This class is an implementation of the MS Pinky 5th Generation
 * CD format. It uses the abstract class AbstractMsPinkyTimecodeFormat
 * as a base, but defines the generation to be 5
 * which is the 5th generation format.
 * </p>
 */
public class MsPinky5thGenerationCdTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

    /**
     * Constructs an instance
     */
    public MsPinky5thGenerationCdTimecodeFormat() {
        // Code 5 follows Torq at 4, so this code is not one below its ordinal as earlier
        // generations are.
        setGeneration(GENERATION_5_CD);
        setName("Ms Pinky 5th Generation CD Control");
        // The title copies the name, so keep this after setName.
        setTitle(getName());
        setPriority(610.7);
        setTooltip("MsPinky 5th Generation CD timecode (SDK)");
    }
}
