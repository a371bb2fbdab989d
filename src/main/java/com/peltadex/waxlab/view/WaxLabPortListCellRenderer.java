/*
 * Renders PortType and WaxLabPortInfo values for both the ports list and the type combo box: a
 * port type shows its tooltip text and icon, a port shows its name and its type's icon, and any
 * other value shows its string form. The parent component's enabled state is copied onto each
 * cell, so a disabled combo box draws its entries greyed out.
 */
package com.peltadex.waxlab.view;

import com.peltadex.studio.PortType;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

public class WaxLabPortListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 6582228133748232824L;
	
	/**
	 * Component whose enabled state each rendered cell copies; with null, cells are always drawn
	 * enabled.
	 */
	private final JComponent parent;
	
	public WaxLabPortListCellRenderer(JComponent parent)
	{
		this.parent = parent;
	}

	public Component getListCellRendererComponent(JList list, 
			Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		// The superclass sets selection colours and font and returns this renderer itself, so the
		// setText, setIcon and setEnabled calls below change the returned component.
		Component comp = super.getListCellRendererComponent(list, value, 
				index, isSelected, cellHasFocus);
		
		String text = null;
		Icon icon = null;
		if (value != null)
		{
			PortType portType = null;
			if (value instanceof PortType)
			{
				portType = (PortType)value;
				text = portType.getTooltip();
			}
			else if (value instanceof WaxLabPortInfo)
			{
				WaxLabPortInfo info = (WaxLabPortInfo)value;
				portType = info.getType();
				text = info.getName();
			}
			else
			{
				text = String.valueOf(value);
			}
			if (portType != null)
				icon = portType.getIcon(1);
		}
		if (text == null)
			text = "";
		
		setText(text);
		setIcon(icon);
		
		boolean enabled = true;
		if (parent != null && !parent.isEnabled())
			enabled = false;
		setEnabled(enabled);
		
		return comp;
	}
}
