package com.peltadex.midi.impl;

import com.peltadex.midi.MidiOutputPort;

// ========================================================================
/**
 * A {@code WrapperPort} object that is used as a wrapper for a 
 * {@link MidiOutputPort} object.
 * 
 */
public class WrapperOutputPort extends WrapperPort {
    // ====================================================================

    // --------------------------------------------------------------------
    // instance field(s)
    // --------------------------------------------------------------------

    private WrapperInputPort[] targetPorts;
    /**
     * Stays null until setOutputProxy is called.
     */
    private MidiProcessorProxy outputProxy;

    // --------------------------------------------------------------------
    // constructor(s)
    // --------------------------------------------------------------------
    
    /**
     * Protected constructor.
     * 
     * @param midiPort  associated MIDI output port.
     * @param wrapper  associated MIDI sync group wrapper.
     */
    protected WrapperOutputPort( final Wrapper wrapper,
            final MidiOutputPort midiPort ) {
        super( wrapper, midiPort );
    }    
    
    // ====================================================================
    // instance method(s)
    // ====================================================================
    
    /**
     * Get the associated {@code MidiOutputPort} instance.
     * 
     * @return the associated MIDI output port instance.
     */
    public final MidiOutputPort getMidiOutputPort() {
        // The cast cannot fail, because the only constructor takes a MidiOutputPort and the base
        // field is final.
        return (MidiOutputPort)this.getMidiPort();
    }
    
    /**
     * Get the input ports connected to this output port.
     *  
     * @return the input ports connected to this output port, or {@code null}
     *         if the output port is not connected to any input ports.
     */
    public WrapperInputPort[] getTargetPorts() {
        // Returns the stored array itself, so changes to its elements are seen by every holder of
        // it.
        return targetPorts;
    }

    /**
     * Set the input ports connected to this output port.
     *  
     * @param targetPorts  the new input ports connected to this output port,
     *                     or {@code null} to indicate that this output port 
     *                     is not connected to any input port.
     */
    public void setTargetPorts( final WrapperInputPort[] targetPorts ) {
        // Stored by reference without a copy. Later edits to the caller's array show here, and the
        // targets' source ports are not updated.
        this.targetPorts = targetPorts;
    }

    /**
     * Get the {@link MidiProcessorProxy} that forwards all MIDI received from 
     * this output port to all connected input ports.
     *  
     * @return the {@code MidiProcessorProxy} for this output port.
     */    
    public MidiProcessorProxy getOutputProxy() {
        return outputProxy;
    }

    /**
     * Set the {@code MidiProcessorProxy} that forwards all MIDI received from 
     * this output port to all connected input ports.
     *  
     * @param proxy  the new {@code MidiProcessorProxy} for this output port.
     */
    public void setOutputProxy( final MidiProcessorProxy proxy ) {
        this.outputProxy = proxy;
    }       
}
