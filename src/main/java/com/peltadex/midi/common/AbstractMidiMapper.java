package com.peltadex.midi.common;

import com.peltadex.midi.MidiMapper;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMidiMapper implements MidiMapper
{
    /**
     * Map of components and actions.
     */
    private Map componentMidiActionMap = new HashMap();


    /**
     * {@inheritDoc}
     */
    public boolean isMidiMappable(final Object component)
    {
        // A component is mappable exactly when it has a registered default action.
        return getDefaultAction(component) != null;
    }


    /**
     * {@inheritDoc}
     */
    public synchronized String getDefaultAction(final Object component)
    {
        // Returns null when nothing is registered for the component.
        return (String)componentMidiActionMap.get(component);
    }


    /**
     * registers the default action for a component
     */
    public synchronized void registerMidiAction(final Object component, final String action)
    {
    	// Registering again for the same component replaces the earlier action.
    	componentMidiActionMap.put(component, action);
    }


    /**
     * removes the default action of a component
     */
    public synchronized String unregisterMidiAction(final Object component)
    {
    	// Returns the removed action, or null if none was registered.
    	return (String)componentMidiActionMap.remove(component);
    }


    /**
     * removes all registered actions
     */
    public synchronized void unregisterAllMidiActions()
    {
        componentMidiActionMap.clear();
    }
}
