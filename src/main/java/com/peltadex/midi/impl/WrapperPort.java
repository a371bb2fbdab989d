package com.peltadex.midi.impl;

import com.peltadex.midi.MidiPort;

// ========================================================================
/**
 * Base class for wrapper objects of a {@link MidiPort} object.
 * 
 */
public abstract class WrapperPort {
    // ====================================================================

    // --------------------------------------------------------------------
    // instance field(s)
    // --------------------------------------------------------------------

    private final Wrapper wrapper;
    /**
     * Both fields are final, so the subclass casts of midiPort always see the port given to the
     * constructor.
     */
    private final MidiPort midiPort;

    // --------------------------------------------------------------------
    // constructor(s)
    // --------------------------------------------------------------------
    
    /**
     * Protected constructor.
     * 
     * @param midiPort  associated MIDI port.
     * @param wrapper  associated MIDI sync group wrapper.
     */
    protected WrapperPort( final Wrapper wrapper, 
            final MidiPort midiPort ) {
        // Neither argument is checked for null; both are stored as given.
        this.wrapper    = wrapper;
        this.midiPort  = midiPort;
    }    
    
    // ====================================================================
    // instance method(s)
    // ====================================================================
    
    @Override
    public String toString() {
        String result = super.toString();
        // Wrapper does not override toString, so this prints its default identity string and does
        // not recurse into the port arrays.
        result += "[wrapper=" + this.wrapper + ", midiPort=" + this.midiPort + "]";
        return result;
    }

    /**
     * Get the associated {@code Wrapper} instance.
     * 
     * @return the associated sync group wrapper instance.
     */
    public final Wrapper getWrapper() {
        return this.wrapper;
    }
    
    /**
     * Get the associated {@code MidiPort} instance.
     * 
     * @return the associated MIDI port instance.
     */
    public final MidiPort getMidiPort() {
        return this.midiPort;
    }
}
