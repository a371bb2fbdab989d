package com.peltadex.waxlab.impl;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

/**
 * DeviceInfo implementation that describes the WaxLab device.
 */
public class WaxLabDeviceInfo extends DeviceInfo {

    /**
     * Device Category Name
     */
    private static final String DEVICE_CATEGORY_NAME = "Wax Monster";

    /**
     * Program Name
     */
    public final static String WAXLAB_DEVICE_NAME = "Wax Lab";

    /**
     * MIDI Device Name
     */
    public final static String WAXLAB_CONTROL_MIDI_DEVICE_NAME = "WaxLabMidiControl";

    /**
     * Scratch Deck MIDI Device Name
     */
    public final static String SCRATCH_DECK_MIDI_DEVICE_NAME = "WaxLabScratchDeck";

    /**
     * Program Tooltip
     */
    private static final String WAXLAB_TOOLTIP_TEXT = "Wax Lab Scratch Editor";

    /**
     * Device icon (16)
     */
    private Icon iconColor16;

    //********************************************************************************************************************
    //  Constructor
    //********************************************************************************************************************

    /**
     * WaxLabDeviceInfo constructor
     *
     * @param deviceName Device Name
     * @param iconColor16 Icon representing the device
     */
    public WaxLabDeviceInfo(String deviceName, Icon iconColor16) {

        // Call the constructor of the base class, DeviceInfo.
        super(deviceName,DEVICE_CATEGORY_NAME);

        // Save the specified image to the ivar
        this.iconColor16 = iconColor16;

        // Tooltip text is fixed for every WaxLab device, whatever name was passed in.
        setTooltip(WAXLAB_TOOLTIP_TEXT);
    }


    //********************************************************************************************************************
    //  getIcon()
    //********************************************************************************************************************
    /**
     * getIcon()
     *
     * @param iconKind Icon type
     *                 <BR>
     *                 <PRE>
     *                 ICON_COLOR_16x16       = 1
     *                 </PRE>
     *                 <BR>
     *
     * @return Device icon
     */
    public Icon getIcon(int iconKind) {

        // Return an Icon based on the specified value
        switch ( iconKind ) {

            // Only kind 1 (16x16 colour) is supported. This case returns null too if the
            // constructor was given a null icon.
            case 1:
                return iconColor16;

            default:
                // Every other icon kind yields null, so callers must handle a missing icon.
                return null;

        }

    }

}
