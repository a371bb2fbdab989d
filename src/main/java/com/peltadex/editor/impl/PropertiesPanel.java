package com.peltadex.editor.impl;

/**
 * A settings panel whose edits take effect only through apply.
 */
public interface PropertiesPanel {

    /**
     * Return the title of the panel
     */
    public String getTitle();
    
    /**
     * Invoked when the current settings should be applied to the
     * value they represent
     */
    public void apply();
}
