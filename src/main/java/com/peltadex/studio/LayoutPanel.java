/*
 * Editor state for one Device in a layout: normal bounds, visible, iconified and detached flags,
 * and separate bounds for the detached state. The device is fixed at construction, and every other
 * field changes through a plain setter. cloneLayoutPanel makes a copy with its own Rectangle
 * objects but the same Device. equals and hashCode compare all six fields, so List.remove and hash
 * collections treat two panels with equal state as the same.
 */
package com.peltadex.studio;

import java.awt.Rectangle;

public class LayoutPanel
        implements Cloneable {
    /*A Device instance that is represented by this panel.*/
    private final    Device device;
    /**
     * Both Rectangles start as null and stay null until set.
     */
    private          Rectangle editorBounds = null;
    private          boolean editorVisible = false;
    private          boolean editorIconified = false;
    private          boolean editorDetached = false;
    private          Rectangle editorDetachedBounds = null;

    public LayoutPanel( Device device ) {
        this.device = device;
    }

    public String toString() {
        return(super.toString() + "[editorBounds=" + editorBounds + ", editorVisible=" + editorVisible + "]");
    }

    /*A Device instance that is represented by this panel.*/
    public final Device getDevice() {
        return(device);
    }

    public Rectangle getEditorBounds() {
        return(editorBounds);
    }

    /**
     * Stores the caller's Rectangle itself, not a copy, so the caller's later changes to it show
     * through here.
     */
    public void setEditorBounds( Rectangle editorBounds ) {
        this.editorBounds = editorBounds;
    }

    public boolean isEditorVisible() {
        return(editorVisible);
    }

    public void setEditorVisible( boolean editorVisible ) {
        this.editorVisible = editorVisible;
    }

    public boolean isEditorIconified() {
        return(editorIconified);
    }

    public void setEditorIconified( boolean iconified ) {
        this.editorIconified = iconified;
    }

    public boolean isEditorDetached() {
        return(editorDetached);
    }

    public void setEditorDetached( boolean editorDetached ) {
        this.editorDetached = editorDetached;
    }

    public Rectangle getEditorDetachedBounds() {
        return(editorDetachedBounds);
    }

    public void setEditorDetachedBounds( Rectangle editorDetachedBounds ) {
        this.editorDetachedBounds = editorDetachedBounds;
    }

    public LayoutPanel cloneLayoutPanel() throws CloneNotSupportedException {
        // Object.clone makes a shallow field copy, which is allowed because the class implements
        // Cloneable. The device reference stays shared.
        LayoutPanel clone = (LayoutPanel) clone();

        // Copying the Rectangles keeps changes to the clone's bounds from changing the original's.
        // A null bounds stays null.
        if( editorBounds != null )
            clone.editorBounds = new Rectangle( editorBounds );
        if( editorDetachedBounds != null )
            clone.editorDetachedBounds = new Rectangle( editorDetachedBounds );
        return(clone);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines fields with the multiplier 31. A null field adds 0, and booleans add 1231 for
        // true and 1237 for false, the same values Boolean.hashCode uses.
        result = prime * result + ( ( device == null ) ? 0 : device.hashCode() );
        result = prime * result + ( ( editorBounds == null ) ? 0 : editorBounds.hashCode() );
        result = prime * result + ( editorDetached ? 1231 : 1237 );
        result = prime * result + ( ( editorDetachedBounds == null ) ? 0 : editorDetachedBounds.hashCode() );
        result = prime * result + ( editorIconified ? 1231 : 1237 );
        result = prime * result + ( editorVisible ? 1231 : 1237 );
        return(result);
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj )
            return(true);
        if( obj == null )
            return(false);
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // LayoutPanel.
        if( getClass() != obj.getClass() )
            return(false);
        final LayoutPanel other = (LayoutPanel) obj;
        // Each nullable field counts as equal when both values are null or when equals agrees.
        if( device == null ) {
            if( other.device != null )
                return(false);
        }
        else if( !device.equals( other.device ) )
            return(false);
        if( editorBounds == null ) {
            if( other.editorBounds != null )
                return(false);
        }
        else if( !editorBounds.equals( other.editorBounds ) )
            return(false);
        if( editorDetached != other.editorDetached )
            return(false);
        if( editorDetachedBounds == null ) {
            if( other.editorDetachedBounds != null )
                return(false);
        }
        else if( !editorDetachedBounds.equals( other.editorDetachedBounds ) )
            return(false);
        if( editorIconified != other.editorIconified )
            return(false);
        if( editorVisible != other.editorVisible )
            return(false);
        return(true);
    }
}
