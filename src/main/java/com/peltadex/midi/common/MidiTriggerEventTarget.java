package com.peltadex.midi.common;

import com.peltadex.midi.MidiProcessor;

/**
 * Target of a {@link MidiTriggerEvent} event.
 */
public class MidiTriggerEventTarget {
  /** {@link MidiProcessor} event target */
  protected MidiProcessor targetProcessor;

  /** @return MIDI processor target */
  public MidiProcessor getTargetProcessor() {
    return targetProcessor;
  }

  /** @param targetProcessor MIDI processor target */
  public void setTargetProcessor(MidiProcessor targetProcessor) {
    // MidiTriggerEvent.fire() reads the field directly on each firing, so a change applies to the
    // next fire.
    this.targetProcessor = targetProcessor;
  }

}
