package com.peltadex.timecode.mspinky;

/**
 * <p>
 * This class represents an implementation of the MS Pinky Reflex
 * Vinyl format. It uses the AbstractMsPinkyTimecodeFormat class
 * as a base, but sets a generation property to 6.
 * </p>
 */
public class MsPinkyReflexVinylTimecodeFormat extends AbstractMsPinkyTimecodeFormat {

    /**
     * Creates an instance of the Reflex Vinyl Format
     */
    public MsPinkyReflexVinylTimecodeFormat() {
        // Reflex takes code 6, the highest defined generation.
        setGeneration(GENERATION_REFLEX_VINYL);
        setName("Ms Pinky Reflex Vinyl");
        // The title copies the name, so keep this after setName.
        setTitle(getName());
        setPriority(610.8);
        setTooltip("MsPinky/Reflex vinyl timecode (SDK)");
    }
}
