/*
 * Named, titled set of LayoutPanel entries kept in list order. A side map links each panel's
 * Device to its panel for direct lookup. Every add, insert and remove changes both the list and
 * the map under the layout's lock, so the two stay in step. cloneLayout copies the name, the title
 * and each non-null panel, but not the id.
 */
package com.peltadex.studio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Layout
        implements Cloneable {
    /*Id of this instance.*/
    private          String                       id;
    private          String                       name;
    private          String                       title;
    /*A list of LayoutPanel instances that associate devices with their serialized editor positions.*/
    private          List                         panels;
    /*A map of Devices to their associated LayoutPanel*/
    private          Map                          devicePanelMap;

    public Layout( String name ) {
        this.name = name;
        this.panels = new ArrayList();
        this.devicePanelMap = new HashMap();
    }

    /*Id of this instance.*/
    final String getId() {
        return(id);
    }

    /*Id of this instance.*/
    final void setId( String id ) {
        this.id = id;
    }

    public String getName() {
        return(name);
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getTitle() {
        return(title);
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public synchronized int getPanelCount() {
        return(panels.size());
    }

    public synchronized LayoutPanel getPanelAt( int index ) {
        return((LayoutPanel) panels.get( index ));
    }

    /**
     * Gives the panel most recently added or inserted for dev. Returns null when no panel has that
     * device, or when dev is null, since a null key is never stored.
     */
    public synchronized LayoutPanel getPanelForDevice( Device dev ) {
        return((LayoutPanel) devicePanelMap.get( dev ));
    }

    public synchronized void addPanel( LayoutPanel panel ) {
        if( panel == null )
            throw(new NullPointerException( "panel" ));
        panels.add( panel );

        Device dev = panel.getDevice();

        // A panel without a device stays in the list but cannot be found by device lookup. A
        // second panel for the same device replaces the first one in the map.
        if( dev != null )
            devicePanelMap.put( dev, panel );
    }

    public synchronized void insertPanelAt( LayoutPanel panel, int index ) {
        if( panel == null )
            throw(new NullPointerException( "panel" ));
        // index must run from 0 to the panel count inclusive, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        panels.add( index, panel );

        Device dev = panel.getDevice();

        if( dev != null )
            devicePanelMap.put( dev, panel );
    }

    public synchronized void removePanelAt( int index ) {
        LayoutPanel panel = (LayoutPanel) panels.remove( index );

        if( panel == null )
            return;

        Device dev = panel.getDevice();

        // Dropping the device entry makes getPanelForDevice return null for that device
        // afterwards.
        if( dev != null )
            devicePanelMap.remove( dev );
    }

    public synchronized boolean removePanel( LayoutPanel panel ) {
        // Matching uses LayoutPanel.equals, which compares the device and all editor state. A
        // distinct panel with equal state is therefore removed too.
        if( !panels.remove( panel ) )
            return(false);

        Device dev = panel.getDevice();

        if( dev != null )
            devicePanelMap.remove( dev );
        return(true);
    }

    /*
     The panels are cloned, but the cloned panels still refer to the same
     Device instances as the originals.
     */
    public synchronized Layout cloneLayout() throws CloneNotSupportedException {
        // The copy starts with a null id and an empty list and map. addPanel then fills both, so
        // the device map is rebuilt for the cloned panels.
        Layout clone = new Layout( name );
        clone.setTitle( title );
        int num = panels.size();
        LayoutPanel panel;

        for( int i = 0; i < num; i++ ) {
            panel = (LayoutPanel) panels.get( i );
            if( panel != null ) {
                LayoutPanel clonePanel = panel.cloneLayoutPanel();
                if( clonePanel != null )
                    clone.addPanel( clonePanel );
            }
        }
        return(clone);
    }

    public String toString() {
        return(super.toString() + "[name=" + name + "]");
    }
}
