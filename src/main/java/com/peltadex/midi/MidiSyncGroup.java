/*
 * A named, fixed set of MIDI input and output ports with an optional engine. Index lookups find
 * ports by identity. Subclasses decide which processors receive processed MIDI and create a
 * processor for each input port.
 */
package com.peltadex.midi;

public abstract class MidiSyncGroup
{
  protected final String name;
  private final MidiInputPort[] inputs;
  private final MidiOutputPort[] outputs;
  private final MidiEngine engine;
  
  
  public MidiSyncGroup(
      String name,
      MidiInputPort[] inputPorts,
      MidiOutputPort[] outputPorts
  ) {
    // Passes a null engine, so getMidiEngine returns null for groups built this way.
    this( name, inputPorts, outputPorts, (MidiEngine) null );  
  }
  
  public MidiSyncGroup(
      String name,
      MidiInputPort[] inputPorts,
      MidiOutputPort[] outputPorts,
      MidiEngine engine
  ) {
    this.name = name;
    inputs = inputPorts;
    outputs = outputPorts;
    this.engine = engine;
  }
  
  public String toString()
  {
    // Object's default class-and-hash string followed by the group name in brackets.
    return super.toString() + "[" + name + "]";
  }

  
  public final String getName()
  {
    return name;
  }

  
  public final int getInputPortCount()
  {
    return inputs.length;
  }

  
  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getInputPortCount()-1.
   */
  public final MidiInputPort getInputPortAt( int index )
  {
    return inputs[index];
  }
  
  
  /**
   * Compares by reference, not equals. Returns -1 when the port is absent, and the first index if
   * it appears twice.
   */
  public final int getInputPortIndex( MidiInputPort inputPort )
  {
    for (int i = 0; i < inputs.length; i++) {
      if ( inputPort == inputs[i] ) {
        return i;
      }
    }
    return -1;
  }
  
  
  public final int getOutputPortCount()
  {
    return outputs.length;
  }
  
  
  public final MidiOutputPort getOutputPortAt( int index )
  {
    return outputs[index];
  }
  
  
  /**
   * Same identity search as for inputs: -1 when absent.
   */
  public final int getOutputPortIndex( MidiOutputPort outputPort )
  {
    for (int i = 0; i < outputs.length; i++) {
      if ( outputPort == outputs[i] ) {
        return i;
      }
    }
    return -1;
  }
  
  public final MidiEngine getMidiEngine()
  {
    return engine;
  }
  
  
  public abstract void setTargetMidiProcessors( MidiProcessor[] midiProcessors )
    throws MidiException;
  
  
  public abstract MidiProcessor createMidiProcessor( MidiInputPort inputPort )
    throws MidiException;
}
