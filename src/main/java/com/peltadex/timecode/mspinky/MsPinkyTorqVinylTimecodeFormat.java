package com.peltadex.timecode.mspinky;

/**
 * <p>
 * This class is an implementation of the MS Pinky Torq
 * Vinyl format. It uses the abstract class AbstractMsPinkyTimecodeFormat
 * as a base, but defines the generation to be 4
 * which is the Torq generation format.
 * </p>
 */
public class MsPinkyTorqVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

    /**
     * Constructs an instance
     */
    public MsPinkyTorqVinylTimecodeFormat() {
        // Torq is code 4, one above the 4th generation vinyl.
        setGeneration(GENERATION_TORQ_VINYL);
        setName("Ms Pinky Torq Vinyl");
        setTitle(getName());
        // Each MsPinky format shown has its own priority, from 610.6 to 610.9.
        setPriority(610.9);
        setTooltip("MsPinky/Torq vinyl timecode (SDK)");
    }
}
