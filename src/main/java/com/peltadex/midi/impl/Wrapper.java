package com.peltadex.midi.impl;

import com.peltadex.midi.MidiEngine;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiSyncGroup;

// ========================================================================
/**
 * A wrapper around a {@link MidiSyncGroup} object, that holds information 
 * required for management of an activated sync group.
 * 
 */
public class Wrapper {
    // ====================================================================

    // --------------------------------------------------------------------
    // instance field(s)
    // --------------------------------------------------------------------

    private final MidiSyncGroup group;
    /**
     * Both flags start false and change only through the setters; this class does not enforce that
     * started implies prepared.
     */
    private boolean prepared;
    private boolean started;
    
    /**
     * Not final: it starts as the group's engine but setMidiEngine can replace it, so it may later
     * differ from group.getMidiEngine().
     */
    private MidiEngine midiEngine;
    private WrapperInputPort[] inputPorts;
    private WrapperOutputPort[] outputPorts;

    // --------------------------------------------------------------------
    // constructor(s)
    // --------------------------------------------------------------------

    /**
     * Protected constructor.
     * 
     * @param midiSyncGroup  sync group to wrap.
     */
    protected Wrapper( MidiSyncGroup midiSyncGroup ) {
        // save argument(s)
        this.group = midiSyncGroup;
        
        // init instance field(s)
        this.midiEngine = midiSyncGroup.getMidiEngine();
        this.prepared   = false;
        this.started    = false;
        
        // create input port wrappers        
        final int inputCount = midiSyncGroup.getInputPortCount();
        // Sized once from the group's count at construction, so ports added to the group
        // afterwards get no wrapper.
        this.inputPorts = new WrapperInputPort[inputCount];
        
        for( int index = 0; index < inputCount; index++ ) {
            final MidiInputPort port = midiSyncGroup.getInputPortAt( index );
            // Slot i wraps the group's input port i, so indices match between this wrapper and the
            // group. The port wrapper gets this object before the constructor ends; WrapperPort's
            // constructor only stores the reference.
            this.inputPorts[index] = new WrapperInputPort( this, port );
        }
        
        // create output port wrappers
        final int outputCount = midiSyncGroup.getOutputPortCount();
        this.outputPorts = new WrapperOutputPort[outputCount];        
        
        for( int index = 0; index < outputCount; index++ ) {
            final MidiOutputPort port = midiSyncGroup.getOutputPortAt( index );
            // Same index mapping as the input ports: slot i wraps the group's output port i.
            this.outputPorts[index] = new WrapperOutputPort( this, port );
        }
    }
    
    // ====================================================================
    // instance method(s)
    // ====================================================================    

    /**
     * Get the associated {@code MidiSyncGroup} instance.
     * 
     * @return the associated sync group.
     */
    public final MidiSyncGroup getGroup() {
        return this.group;
    }
    
    /**
     * Get the flag that indicates whether all receiver objects have been 
     * initialized.
     * 
     * @return {@code true} if receiver objects are initialized.
     */
    public boolean isPrepared() {
        return this.prepared;
    }

    /**
     * Set the flag that indicates whether all receiver objects have been 
     * initialized.
     * 
     * @param state  the new state.
     */
    public void setPrepared( final boolean state ) {
        this.prepared = state;
    }
    
    /**
     * Get the flag that indicates whether all input ports are up and running.
     * 
     * @return {@code true} if all input ports are started.
     */
    public boolean isStarted() {
        return this.started;
    }

    /**
     * Set the flag that indicates whether all input ports are up and running.
     * 
     * @param state  the new state.
     */
    public void setStarted( final boolean state ) {
        this.started = state;
    }
        
    /**
     * Get the number of wrapped input ports referred to by this wrapper.
     * 
     * @return the number of wrapped input ports referred to by this wrapper.
     */
    public int getInputPortCount() {
        return this.inputPorts.length;
    }
    
    /**
     * Get the wrapper input port at the specified index.
     * 
     * @param index  the index of the input port to retrieve.
     * 
     * @return the wrapper input port at the specified index.
     */
    public WrapperInputPort getInputPortAt( final int index ) {
        // An index outside 0 to getInputPortCount() - 1 throws ArrayIndexOutOfBoundsException.
        return this.inputPorts[index];
    }
    
    /**
     * Get the wrapper input port that wraps the specified MIDI input port.
     * 
     * @param midiPort  MIDI input port to get wrapper port for.
     * 
     * @return the wrapper of the specified MIDI input port, or {@code null}
     *         if the port is not found.
     */
    public WrapperInputPort getInputPort( final MidiInputPort midiPort ) {
        WrapperInputPort result = null;
                
        for( int i = 0; i < this.inputPorts.length; i++ ) {
            // Matches by identity (==), not equals, so only the exact port object from the group
            // is found. The first match wins, and a port from another group yields null.
            if( this.inputPorts[i].getMidiPort() == midiPort ) {
                result = this.inputPorts[i];
                break;
            }
        }
        return result;
    }
    
    /**
     * Get the number of wrapped output ports controlled by this wrapper.
     * 
     * @return the number of wrapped output ports controlled by this wrapper.
     */
    public int getOutputPortCount() {
        return this.outputPorts.length;
    }
    
    /**
     * Get the wrapper for the output port at the specified index.
     * 
     * @param index  the index of the wrapper output port to retrieve.
     * 
     * @return the wrapper output port at the specified index.
     */
    public WrapperOutputPort getOutputPortAt( final int index ) {
        return this.outputPorts[index];
    }
    
    /**
     * Get the wrapper output port that wraps the specified MIDI output port.
     * 
     * @param midiPort  MIDI output port to get wrapper port for.
     * 
     * @return the wrapper output port of the specified MIDI output port, or 
     *         {@code null} if the port is not found.
     */
    public WrapperOutputPort getOutputPort( final MidiOutputPort midiPort ) {
        WrapperOutputPort result = null;
                
        for( int i = 0; i < this.outputPorts.length; i++ ) {
            // Identity match as in getInputPort; the first match wins, and anything else yields
            // null.
            if( this.outputPorts[i].getMidiPort() == midiPort ) {
                result = this.outputPorts[i];
                break;
            }
        }
        return result;
    }
    
    /**
     * Get the {@code MidiEngine} object associated with this wrapper.
     * 
     * @return the associated MIDI engine object.
     */
    public MidiEngine getMidiEngine() {
        // This may differ from getGroup().getMidiEngine() once setMidiEngine has been called.
        return midiEngine;
    }

    /**
     * Set the {@code MidiEngine} object associated with this wrapper.
     * 
     * @param midiEngine  the new MIDI engine to use.
     */
    public void setMidiEngine(MidiEngine midiEngine) {
        this.midiEngine = midiEngine;
    }
}
