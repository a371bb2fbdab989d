/*
 * Registers a relative-only format for this CD: a name, a title, resolution 1575 and zero bits,
 * with only the phase switch on, handed to AbstractRelativeTimecodeFormat with priority 110.9.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.AbstractRelativeTimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;

public class XylioTimecodedCdV1RelativeTimecodeFormat extends AbstractRelativeTimecodeFormat {
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("XylioTimecodedCdV1Relative");
            setTitle("Xylio Timecoded CD v1 (Relative)");
            setResolution(1575);
            setBits(0);

            setSwitchPrimary(false);
            setSwitchPolarity(false);
            // Unlike the Virtual DJ relative format, phase switching is enabled here.
            setSwitchPhase(true);
        }
    }

    public XylioTimecodedCdV1RelativeTimecodeFormat() {
        super(new Definition());
        setPriority(110.9);
        setTooltip("Xylio Timecoded CD v1 timecode (Relative)");
    }
}
