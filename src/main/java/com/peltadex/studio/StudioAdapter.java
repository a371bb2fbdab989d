/*
 * Empty implementation of all eighteen StudioListener callbacks. A listener can extend it and
 * override only the events it cares about. Any callback left alone simply ignores its event.
 */
package com.peltadex.studio;

import com.dravivik.util.media.control.Control;

import java.util.logging.LogRecord;

public class StudioAdapter
        implements StudioListener {
    @Override
    public void studioStateChanged( int newState ) {
    }

    @Override
    public void layoutChanged( Layout oldLayout ) {
    }

    @Override
    public void layoutsChanged() {
    }

    public void deviceAdded( Device dev ) {
    }

    public void deviceEnabled( Device dev ) {
    }

    public void deviceDisabled( Device dev ) {
    }

    public void deviceRemoved( Device devChanged ) {
    }

    @Override
    public void deviceRenamed( Device devChanged ) {
    }

    public void deviceTitleChanged( Device devChanged ) {
    }

    public void portAdded( Port p, Device devChanged ) {
    }

    public void portRemoved( Port p, Device devChanged ) {
    }

    public void portRenamed( Port p ) {
    }

    public void connectionAdded( Connection c ) {
    }

    public void connectionRemoved( Connection c ) {
    }

    @Override
    public void controlAdded( Control c, int index, Device dev ) {
    }

    @Override
    public void controlRemoved( Control c, int index, Device dev ) {
    }
    
    /**
     * errorReported and errorResolved receive the java.util.logging record together with the
     * device it concerns.
     */
    public void errorReported( Device devChanged, LogRecord record ) {
    }
    
    public void errorResolved( Device devChanged, LogRecord record ) {
    }
}
