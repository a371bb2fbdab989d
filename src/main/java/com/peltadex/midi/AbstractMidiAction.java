package com.peltadex.midi;

import javax.sound.midi.MidiMessage;

/**
 * Base of the named MIDI actions: keeps the name and title; subclasses write invoke.
 * The title falls back to the name while none is set.
 */
public abstract class AbstractMidiAction implements MidiAction
{
  private final String name;
  private String title;

  public AbstractMidiAction( String name )
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public String getTitle()
  {
    return title != null ? title : name;
  }

  protected void setTitle( String title )
  {
    this.title = title;
  }

  /**
   * System exclusive messages are ignored unless a subclass handles them.
   */
  public void systemExclusive( long propagationDelay,
                               MidiMessage midiMessage )
  {
  }
}
