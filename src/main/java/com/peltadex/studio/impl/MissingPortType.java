/*
 * Port type made from values fixed at construction, with only the tooltip changeable later.
 * getIcon returns the same icon whatever kind is asked for. isConnectable accepts every target
 * type, while MissingPort itself refuses every partner, so any block on connecting comes from the
 * port and not from this type.
 */
package com.peltadex.studio.impl;

import com.peltadex.studio.AbstractPortType;
import com.peltadex.studio.PortType;

import javax.swing.Icon;

public class MissingPortType extends AbstractPortType {
	private String name;
	private String tooltip;
	private Icon iconColor16;
	private Object preferredLayoutConstraint;
	
	public MissingPortType(String name, String tooltip, Icon iconColor16, Object preferredLayoutConstraint) {
		this.name = name;
		this.tooltip = tooltip;
		this.iconColor16 = iconColor16;
		this.preferredLayoutConstraint = preferredLayoutConstraint;
	}

	public String getName() {
		return name;
	}

	public boolean isConnectable(PortType targetType) {
		// missing ports are considered compatible with all other port types
	    return true;
	}

	public String getTooltip() {
		return tooltip;
	}
	
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public Icon getIcon(int iconKind) {
		return iconColor16;
	}

	public Object getPreferredLayoutConstraint() {
		return preferredLayoutConstraint;
	}
}
