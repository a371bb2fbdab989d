package com.peltadex.midi.impl;

import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiProcessor;

// ========================================================================
/**
 * A {@code WrapperPort} object that is used as a wrapper for a 
 * {@link MidiInputPort} object.
 * 
 */
public class WrapperInputPort extends WrapperPort {
    // ====================================================================

    // --------------------------------------------------------------------
    // instance field(s)
    // --------------------------------------------------------------------

    private WrapperOutputPort sourcePort;
    /**
     * Stays null until setInputProcessor is called; null leaves the port orphaned.
     */
    private MidiProcessor inputProcessor;

    // --------------------------------------------------------------------
    // constructor(s)
    // --------------------------------------------------------------------
    
    /**
     * Protected constructor.
     * 
     * @param midiPort  associated MIDI input port.
     * @param wrapper  associated MIDI sync group wrapper.
     */
    protected WrapperInputPort( final Wrapper wrapper, 
            final MidiInputPort midiPort ) {
        super( wrapper, midiPort );
    }
    
    // ====================================================================
    // instance method(s)
    // ====================================================================    
    
    /**
     * Get the associated {@code MidiInputPort} instance.
     * 
     * @return the associated MIDI input port instance.
     */
    public final MidiInputPort getMidiInputPort() {
        // The cast cannot fail, because the only constructor takes a MidiInputPort and the base
        // field is final.
        return (MidiInputPort)this.getMidiPort();
    }
    
    /**
     * Get the output port connected to this input port.
     *  
     * @return the output port connected to this input port, or {@code null}
     *         if this input port is not connected to any output port.
     */
    public WrapperOutputPort getSourcePort() {
        return sourcePort;
    }

    /**
     * Set the output port connected to this input port.
     *  
     * @param sourcePort  the new connected output port, or {@code null}
     *                    to indicate that this input port is not connected
     *                    to any output port.
     */
    public void setSourcePort( WrapperOutputPort sourcePort ) {
        // Only this side of the link is updated; the source's target array is not touched, so
        // callers must keep both sides consistent.
        this.sourcePort = sourcePort;
    }

    /**
     * Get the {@link MidiProcessor} that receives all MIDI events passed
     * to this input port.
     *  
     * @return the {@code MidiProcessor} of this input port.
     */    
    public MidiProcessor getInputProcessor() {
        return inputProcessor;
    }

    /**
     * Set the {@link MidiProcessor} that receives all MIDI events passed
     * to this input port.
     * <p>
     * If the argument is a {@code null} object, the input port is left 
     * orphaned.
     *  
     * @param rcvr  the new {@code MidiProcessor} of this input port.
     */
    public void setInputProcessor( final MidiProcessor rcvr ) {
        // Stored as given, with no null check; null is allowed and means orphaned.
        this.inputProcessor = rcvr;
    }
}
