package com.peltadex.studio;

import javax.swing.Icon;

/**
 * Device information.
 *
 *
 */
public class DeviceInfo
{
    /*========================================
     * Members
     *========================================*/

    private final String deviceName;
    private final String deviceCategory;
    private String tooltip;

    /*========================================
     * Constructors
     *========================================*/

    /**
     * Creates new device information.
     * @param deviceName device name. Cannot be null.
     * @param deviceCategory device category. Cannot be null.
     */
    public DeviceInfo(String deviceName, String deviceCategory)
    {
        this.deviceName = deviceName;
        this.deviceCategory = deviceCategory;
    }

    /*========================================
     * Queries
     *========================================*/

    /**
     * Gets device name.
     * @return the device name.
     */
    public final String getDeviceName()
    {
        return this.deviceName;
    }

    /**
     * Gets the device category.
     * @return device category.
     */
    public final String getDeviceCategory()
    {
        return this.deviceCategory;
    }

    /**
     * Gets tooltip to be displayed when mouse pointer is over this DeviceInfo thumbnail.
     * @return the tooltip. Can be null.
     */
    public String getTooltip()
    {
        return this.tooltip;
    }

    /**
     * Sets the tooltip.
     * @param t new tooltip. Can be null.
     */
    protected void setTooltip(String t)
    {
        this.tooltip = t;
    }

    /**
     * Gets the icon.
     * Default implementation returns null.
     * @param iconKind kind of icon requested.
     * @return device information icon. Can be null.
     */
    public Icon getIcon(int iconKind)
    {
        return null;
    }

    /*========================================
     * Methods
     *========================================*/

    /**
     * Compares object to this device info.
     * @param obj the object.
     * @return true if object is this device info, else false.
     */
    public final boolean equals(Object obj)
    {
        // Equality is identity. Two infos with the same name and category stay distinct, so sets
        // and maps keep both.
        return (this == obj);
    }

    /**
     * Computes hash code. Same as <code>System.identityHashCode(this)</code>.
     * @return hash code.
     */
    public final int hashCode()
    {
        // Must stay consistent with the identity equals above; change both together or hashed
        // lookups break.
        return System.identityHashCode(this);
    }

    /**
     * Gets a string representation of this device info.
     * Default implementation returns class name, identity hash code and device information name.
     * @return device information string.
     */
    public String toString()
    {
        // super.toString() calls the overridden hashCode, which is the identity hash, so the
        // result keeps the usual class@hex form before the bracketed name.
        return super.toString() + "[" + this.deviceName + "]";
    }
}
