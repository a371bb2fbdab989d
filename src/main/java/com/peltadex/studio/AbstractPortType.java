/*
 * Supplies every port type extending it with a default toString built from the type's name.
 */
package com.peltadex.studio;

/**
 * Abstract port type.
 *
 *
 */
public abstract class AbstractPortType implements PortType
{
    /*========================================
     * Methods
     *========================================*/

    public String toString()
    {
        // String.valueOf returns the text "null" instead of throwing when getName returns null.
        return String.valueOf(getName());
    }
}
