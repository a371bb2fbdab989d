package com.dravivik.util.midi.impl;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

/**
 * Subclass of {@link MidiEvent} but that carries the {@link MidiDevice} as
 * additional field.
 *
 */
public class MidiDeviceEvent extends MidiEvent {

  /**
   * Set once at construction, so each event always reports the device it was created with.
   */
  private final MidiDevice device;

  public MidiDeviceEvent(MidiDevice device, MidiMessage message, long tick) {
    super(message, tick);
    this.device = device;
  }

  /**
   * Returns the {@link MidiDevice} which this event belongs to.
   *
   * @return the midi device of this event
   */
  public MidiDevice getDevice() {
    return device;
  }
}
