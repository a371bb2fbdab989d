/*
 * Registers a relative-only format whose definition sets just a name, a title, resolution 1050,
 * zero bits and all switch flags off, and passes it to AbstractRelativeTimecodeFormat.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.AbstractRelativeTimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;

public class VirtualDjRelativeTimecodeFormat extends AbstractRelativeTimecodeFormat {
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("VirtualDjRelative");
            setTitle("Virtual DJ (Relative)");
            setResolution(1050);
            // With bits below 1, LfsrTable skips code generation, and the factory's scratch-mode
            // check rejects every mode except 0 and 1.
            setBits(0);

            setSwitchPrimary(false);
            setSwitchPolarity(false);
            setSwitchPhase(false);
        }
    }

    public VirtualDjRelativeTimecodeFormat() {
        super(new Definition());
        setPriority(221.3);
        setTooltip("Virtual DJ (Relative)");
    }
}
