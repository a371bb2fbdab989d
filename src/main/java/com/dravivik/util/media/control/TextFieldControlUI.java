/*
 * Accepts text, int, float and double controls and gives each one a TextFieldControlPanel that is
 * bound to the current control as soon as it is created; updateComponent rebinds an existing
 * panel.
 */
package com.dravivik.util.media.control;

import java.awt.Component;

/**
 * UI for a TextControl.
 */
public class TextFieldControlUI extends AbstractControlUI
{
    // methods 

    public boolean isControlSupported(Control control)
    {
        if (control != null) {
            if ((control instanceof TextControl) ||
                (control instanceof IntControl) ||
                (control instanceof FloatControl) ||
                (control instanceof DoubleControl)) {
                return true;
            }
        }
        return false;
    }

    protected Component createComponent()
    {
        TextFieldControlPanel panel = new TextFieldControlPanel();
        // Binds the new panel before it is returned, and setControl also fills in the panel's
        // text.
        updateComponent(panel);
        return panel;
    }
    
    protected void updateComponent(Component component)
    {
        TextFieldControlPanel panel = (TextFieldControlPanel) component;
        panel.setControl(getControl());
    }

}
