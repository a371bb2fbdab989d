/*
 * Callback contract for studio events: state changes, layout changes, and devices added, enabled,
 * disabled, removed, renamed or retitled. It also covers port and connection changes, controls
 * added or removed at an index, and error reports and resolutions with their log record. It
 * extends EventListener, the standard marker for event listeners.
 */
package com.peltadex.studio;

import com.dravivik.util.media.control.Control;

import java.util.EventListener;
import java.util.logging.LogRecord;

public interface StudioListener
        extends EventListener {
    public void studioStateChanged( int newState );
    public void layoutChanged( Layout oldLayout );
    public void layoutsChanged();
    /**
     * final on an interface parameter does not bind implementers, who may declare the parameter
     * either way.
     */
    public void deviceAdded( final Device dev );
    public void deviceEnabled( final Device dev );
    public void deviceDisabled( final Device dev );
    public void deviceRemoved( Device devChanged );
    public void deviceRenamed( Device devChanged );
    public void deviceTitleChanged( Device devChanged );
    public void portAdded( Port p, Device devChanged );
    public void portRemoved( Port p, Device devChanged );
    public void portRenamed( Port p );
    public void connectionAdded( Connection c );
    public void connectionRemoved( Connection c );
    public void controlAdded( Control c, int index, Device dev );
    public void controlRemoved( Control c, int index, Device dev );
    public void errorReported( Device devChanged, LogRecord record );
    public void errorResolved( Device devChanged, LogRecord record );
}
