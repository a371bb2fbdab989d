package com.peltadex.studio;

import javax.swing.Icon;

public interface PortType {

    public String getName();

    /**
     * Tells whether a port of this type accepts a connection from a port of fromType.
     */
    public boolean isConnectable( PortType fromType );

    public String getTooltip();

    public Icon getIcon( int i );

    /**
     * Gets a preferred layout constraint for the layout manager
     * that is laying out components for this PortType.
     */
    public Object getPreferredLayoutConstraint();
}
