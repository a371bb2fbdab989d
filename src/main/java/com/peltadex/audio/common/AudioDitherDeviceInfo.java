/*
 * Describes the dither device to the studio under the "Audio Tools" category, with a tooltip and
 * one icon returned for every icon kind.
 */
package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class AudioDitherDeviceInfo extends DeviceInfo {

  /**
   * My icon.
   */
  private Icon iconColor16;

  public AudioDitherDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
    super(deviceName, "Audio Tools");

    this.iconColor16 = iconColor16;
    setTooltip(tooltip);
  }

  public Icon getIcon(int iconKind) {
    return iconColor16;
  }

}
