package com.peltadex.midi.common;

import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;

import java.util.LinkedList;

import javax.sound.midi.ShortMessage;

/**
 * MIDI trigger event with a group of {@link MidiTrigger} callbacks.
 */
public class MidiTriggerEvent {
  /** Zero array */
  private static final ShortMessage[] NO_COMMANDS = new ShortMessage[] {};
  
  /** Target of commands */
  private final MidiTriggerEventTarget target;
  /** MIDI trigger callbacks */
  private MidiTrigger[] triggers;
  /** Current command array */
  private volatile ShortMessage[] commands;

  /**
   * Create a new MIDI trigger event
   * @param target Trigger target
   */
  public MidiTriggerEvent(MidiTriggerEventTarget target) {
    if(target == null)
      throw new NullPointerException("target");
    this.target = target;
    // Starts as an empty array, so fire() never reads a null commands field.
    this.commands = NO_COMMANDS;
  }

  /** @return MIDI trigger callbacks */
  public synchronized MidiTrigger[] getMidiTriggers() {
    // Returns a copy, so changes to the result do not affect this event. A null trigger array
    // comes back as an empty array.
    MidiTrigger[] arr = triggers;
    int num = arr == null ? 0 : arr.length;
    MidiTrigger[] clone = new MidiTrigger[num];
    if(num > 0)
      System.arraycopy(arr, 0, clone, 0, num);
    return clone;
  }

  /** @param array MIDI trigger callbacks */
  public synchronized void setMidiTriggers(MidiTrigger[] array) {
    // The array is kept as given, not copied. Later edits to it reach fire() only after
    // setMidiTriggers() or refreshCommands() runs again.
    triggers = array;
    refreshCommands();
  }
  
  /**
   * Refresh MIDI commands that need be sent when the event is triggered.
   */
  protected synchronized void refreshCommands() {
    LinkedList list = new LinkedList();
    MidiTrigger[] arr = triggers;
    if(arr != null) {
      int num = arr.length;
      for(int i = 0; i < num; i++) {
        MidiTrigger trigger = arr[i];
        ShortMessage message = createShortMessage(trigger);
        if(message != null)
          list.add(message);
      }
    }
    // Published in one assignment to the volatile field, so fire(), which takes no lock, sees
    // either the old or the new complete array.
    this.commands = (ShortMessage[]) list.toArray(new ShortMessage[list.size()]);
  }
  
  /**
   * Create a new short MIDI message from a {@link MidiTrigger} instance
   * @param trigger Trigger callback info
   * @return MIDI message equivalent or <code>null</code> if trigger is invalid
   */
  public static ShortMessage createShortMessage(MidiTrigger trigger) {
    if(trigger == null)
      return null;
    
    int channel = trigger.getChannel();
    // Invalid triggers yield null and are left out of the commands instead of raising an error.
    if(channel < 0 || channel > 15)
      return null;
    
    int command = trigger.getCommand();
    switch(command) {
      case ShortMessage.CONTROL_CHANGE:
      case ShortMessage.POLY_PRESSURE:
      case ShortMessage.NOTE_OFF:
      case ShortMessage.NOTE_ON: {
        // For example, NOTE_ON 0x90 on channel 2 gives status 0x92.
        int status = command | channel; // join channel+command
        
        int data1 = trigger.getIndex(); // index
        if(data1 < 0 || data1 > 127)
          return null;
        
        int data2 = trigger.getValue(); // value
        if(data2 < 0 || data2 > 127)
          return null;
        
        return new ShortMidiMsg(status, data1, data2);
      }
      
      // One data byte commands
      case ShortMessage.SONG_SELECT: { // 0xf3
        int status = command;
        
        int data1 = trigger.getIndex(); // index
        if(data1 < 0 || data1 > 127)
          return null;
        return new ShortMidiMsg(status, data1);
      }
      case ShortMessage.PROGRAM_CHANGE: { // 0xc0
        int status = command | channel;
        
        int data1 = trigger.getIndex(); // index
        if(data1 < 0 || data1 > 127)
          return null;
        return new ShortMidiMsg(status, data1);
      }
    }
    
    // Any other command gives null and is skipped.
    return null;
  }

  /**
   * Send triggered commands to {@link MidiProcessor} target
   */
  public void fire() {
    // With no processor set, nothing is sent.
    MidiProcessor proc = target.targetProcessor;
    if(proc == null)
      return;
    
    ShortMessage[] cmd = commands;
    int i = 0, num = cmd.length;
    if(num < 1)
      return;
    
    // The same time value of -1 is passed with every message.
    long time = -1;
    for(; i < num; i++) {
      proc.process(time, cmd[i]);
    }
  }

}
