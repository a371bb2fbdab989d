/*
 * Port LED colours: for the normal and error states, a bright shade and a dim shade at 30% of one
 * component, plus grey for a disabled port.
 */
package com.peltadex.audio.common;

import java.awt.Color;

public interface AudioCommonConst
{
	// Port LED
    public static final Color COLOR_LED_HI = Color.GREEN;
    public static final Color COLOR_LED_LO = new Color(0.0F, 0.3F, 0.0F);

    // Port error LED
    public static final Color COLOR_ERR_HI = Color.RED;
    public static final Color COLOR_ERR_LO = new Color(0.3F, 0.0F, 0.0F);

    // Port disabled LED
    public static final Color COLOR_DISABLED = Color.GRAY;
}
