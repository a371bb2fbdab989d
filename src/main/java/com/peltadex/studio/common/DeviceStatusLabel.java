package com.peltadex.studio.common;

import com.dravivik.util.Tools;
import com.peltadex.studio.Device;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel class which shows the current status of a Device.
 * 
 */
public class DeviceStatusLabel extends JLabel
{
 // ============================================================================================== //
   
   private static final long serialVersionUID = -5009886877438380511L;
   
 // ============================================================================================== //
   
   private static boolean defaultIconsInit;
   
   private static Icon defaultIconActive;
   private static Icon defaultIconIdle;
   private static Icon defaultIconDisabled;
   
   private Icon deviceIconActive;
   private Icon deviceIconIdle;
   private Icon deviceIconDisabled;
   
 // ============================================================================================== //
   
   /**
    * Creates a new DeviceStatusLabel.
    */
   public DeviceStatusLabel()
   {
     // Default icons are loaded once, on first construction, and shared by all labels.
     if (!defaultIconsInit)
     {
       // The leading slash makes the path absolute, so it does not depend on the package of the
       // runtime class.
       defaultIconActive = Tools.getIcon(this.getClass(), "/com/peltadex/studio/common/icons/peltadex_device_active_icon16.png");
       defaultIconIdle = Tools.getIcon(this.getClass(), "/com/peltadex/studio/common/icons/peltadex_device_idle_icon16.png");
       defaultIconDisabled = Tools.getIcon(this.getClass(), "/com/peltadex/studio/common/icons/peltadex_device_disabled_icon16.png");
       
       defaultIconsInit = true;
     }
     
     // Each label keeps its own references, so the setters below change only this label.
     this.deviceIconActive = defaultIconActive;
     this.deviceIconIdle = defaultIconIdle;
     this.deviceIconDisabled = defaultIconDisabled;
   }
   
   /**
    * Creates a new DeviceStatusLabel, with the specified text.
    * @param text			the status label text
    */
   public DeviceStatusLabel(String text)
   {
     this();
     setText(text);
   }
   
 // ============================================================================================== //
   
   /**
    * Updates the status of this label.
    * @param device		the device to monitor, or <code>null</code>
    */
   public void updateStatus(Device device)
   {
     // set status label
     String text = null;
     Icon icon = null;
     if (device != null)
     {
       // Active is checked first, so an active device reads Active whatever isEnabled returns.
       if (device.isActive())
       {
         text = "Active";
         icon = deviceIconActive;
       }
       else if (device.isEnabled())
       {
         text = "Idle";
         icon = deviceIconIdle;
       }
       else
       {
         text = "Disabled";
         icon = deviceIconDisabled;
       }
     }
     // A null device leaves empty text and no icon.
     if (text == null)
       text = "";
     
     setText(text);
     setIcon(icon);
   }
   
 // ============================================================================================== //
   
   /**
    * Returns the icon to use when the device is active.
    * @return the icon to use when the device is active
    */
   public Icon getDeviceIconActive()
   {
     return deviceIconActive;
   }
   
   /**
    * Sets the icon to use when the device is active.
    * @param deviceIconActive		the icon to use when the device is active
    */
   public void setDeviceIconActive(Icon deviceIconActive)
   {
     this.deviceIconActive = deviceIconActive;
   }
   
   /**
    * Returns the icon to use when the device is inactive and enabled.
    * @return the icon to use when the device is inactive and enabled
    */
   public Icon getDeviceIconIdle()
   {
     return deviceIconIdle;
   }
   
   /**
    * Sets the icon to use when the device is inactive and enabled.
    * @param deviceIconIdle		the icon to use when the device is inactive and enabled
    */
   public void setDeviceIconIdle(Icon deviceIconIdle)
   {
     this.deviceIconIdle = deviceIconIdle;
   }
   
   /**
    * Returns the icon to use when the device is disabled.
    * @return the icon to use when the device is disabled
    */
   public Icon getDeviceIconDisabled()
   {
     return deviceIconDisabled;
   }
   
   /**
    * Sets the icon to use when the device is disabled.
    * @param deviceIconDisabled		the icon to use when the device is disabled
    */
   public void setDeviceIconDisabled(Icon deviceIconDisabled)
   {
     this.deviceIconDisabled = deviceIconDisabled;
   }
   
 // ============================================================================================== //
   
}
