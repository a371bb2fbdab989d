/*
 * An immutable description of a MIDI event: an event name plus channel, command, index and value,
 * with a comma-separated text form. toString prints the channel one-based and parseMidiTrigger
 * subtracts one on reading. Numbers that cannot be read become -1. equals and hashCode cover all
 * five fields.
 */
package com.peltadex.midi;

import java.util.StringTokenizer;

public class MidiTrigger
{
  private final String event;
  private final int channel;
  private final int command;
  private final int index;
  private final int value;
  
  public MidiTrigger(
      String event,
      int channel,
      int command,
      int index,
      int value
  ) {
    this.event = event;
    this.channel = channel;
    this.command = command;
    this.index = index;
    this.value = value;
  }
  
  public final String getEvent()
  {
    return event;
  }
  
  public final int getChannel()
  {
    return channel;
  }
  
  public final int getCommand()
  {
    return command;
  }
  
  public final int getIndex()
  {
    return index;
  }

  public final int getValue()
  {
    return value;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append( String.valueOf( event ));
    sb.append( ", " );
    // One-based with no special case. Channel -1 prints as "0", which parses back to -1.
    sb.append( String.valueOf( channel+1 ));
    sb.append( ", " );
    sb.append( String.valueOf( command ));
    sb.append( ", " );
    sb.append( String.valueOf( index ));
    sb.append( ", " );
    sb.append( String.valueOf( value ));
    return sb.toString();
  }
  
  /**
   * Needs at least five comma-separated tokens, otherwise returns null; a sixth and later tokens
   * are ignored. StringTokenizer skips empty tokens, so "a,,1,2,3,4" still yields event "a",
   * channel 0, command 2, index 3 and value 4.
   */
  public static MidiTrigger parseMidiTrigger( String spec )
  {
    String[] t = new String[5];
    StringTokenizer tok = new StringTokenizer( spec, ",", false );
    int n = 0;
    
    while ( tok.hasMoreTokens() ) {
      t[n++] = tok.nextToken();
      // Stops after five tokens so the array cannot overflow.
      if ( n >= t.length ) {
        break;
      }
    }
    if ( n < 5 ) {
      return null;
    }
    int i = 0;
    // With n at 5, every i < n test holds and each field takes its token in order. The event token
    // is not trimmed, so surrounding spaces stay in the name.
    String event             = i < n ? t[i++] : null;
    String sChannel          = i < n ? t[i++] : null;
    int channel              = -1;
    if ( sChannel != null ) {
      try {
        // For example, " 10" trims to 10 and is stored as 9. A non-number leaves -1.
        channel = Integer.parseInt( sChannel.trim() ) - 1;
      } catch ( NumberFormatException e ) { }
    }
    String sCommand          = i < n ? t[i++] : null;
    int command              = -1;
    if ( sCommand != null ) {
      try {
        command = Integer.parseInt( sCommand.trim() );
      } catch ( NumberFormatException e ) { }
    }
    String sIndex            = i < n ? t[i++] : null;
    int index                = -1;
    if ( sIndex != null ) {
      try {
        index = Integer.parseInt( sIndex.trim() );
      } catch ( NumberFormatException e ) {}
    }
    String sValue            = i < n ? t[i++] : null;
    int value                = -1;
    if ( sValue != null ) {
      try {
        value = Integer.parseInt( sValue.trim() );
      } catch ( NumberFormatException e ) { }
    }
    return new MidiTrigger( event, channel, command, index, value );
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + channel;
    result = prime * result + command;
    // The hash uses the same five fields as equals. A null event adds 0.
    result = prime * result + ((event == null) ? 0 : event.hashCode());
    result = prime * result + index;
    result = prime * result + value;
    return result;
  }

  @Override
  public boolean equals( Object obj )
  {
    if ( this == obj )
      return true;
    if ( obj == null )
      return false;
    if ( getClass() != obj.getClass() )
      return false;
    MidiTrigger other = (MidiTrigger) obj;
    if ( channel != other.channel )
      return false;
    if ( command != other.command )
      return false;
    if ( event == null )
    {
      if ( other.event != null )
        return false;
    }
    else if ( !event.equals( other.event ) )
      return false;
    if ( index != other.index )
      return false;
    if ( value != other.value )
      return false;
    return true;
  }
}
