package com.peltadex.editor;

import java.util.EventListener;

/** Defines a listener object that is able to
 * listen to changes in the wax editor.
 */
public interface WaxEditorListener extends EventListener {
    
    /** An item has been added to the wax editor.
     *  XXX: make it so that more add and remove of multiple items at a time
     */
    public void itemAdded(WaxEditorItem item);
    
    /**
     * Counterpart of itemAdded; it is called when an item has been removed from the wax editor.
     */
    public void itemRemoved(WaxEditorItem item);
    
    /** An item has changed in the wax editor*/
    public void itemChanged(WaxEditorItem item);
    
}
