/*
 * Describes the SoundFont player under the "Audio Players" category, returning the same 16-pixel
 * colour icon whatever icon kind is asked for.
 */
package com.peltadex.sf2player;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class SoundFontPlayerDeviceInfo extends DeviceInfo
{
   private Icon iconColor16;

   public SoundFontPlayerDeviceInfo(final String deviceName, final String tooltip, final Icon iconColor16)
   {
      super(deviceName, "Audio Players");
      this.iconColor16 = iconColor16;
      setTooltip(tooltip);
   }

   @Override
   public Icon getIcon(final int iconKind)
   {
      return iconColor16;
   }
}
