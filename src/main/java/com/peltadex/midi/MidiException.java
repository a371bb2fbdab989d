package com.peltadex.midi;

import com.peltadex.studio.StudioException;

/**
 * Thrown when a MIDI engine, sync group or processor cannot be prepared or wired.
 */
public class MidiException extends StudioException
{
  private static final long serialVersionUID = 1L;

  public MidiException( String message )
  {
    super( message );
  }

  public MidiException( Throwable cause )
  {
    super( cause );
  }

  public MidiException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
