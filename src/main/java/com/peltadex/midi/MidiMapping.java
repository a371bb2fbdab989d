/*
 * An immutable rule that binds a MIDI channel, command and index to a named action, with a
 * comma-separated text form. toString writes the channel one-based, or "any" for a negative
 * channel. parseMidiMapping reads that form back, turning "any" into -1 and unreadable numbers
 * into -1. equals and hashCode compare all four fields.
 */
package com.peltadex.midi;

public class MidiMapping
{
  private static final String OMNI_CHANNEL_STRING = "any";
  /**
   * Zero-based, and a negative value means any channel.
   */
  private final int channel;
  private final int command;
  private final int index;
  private final String action;
  
  public MidiMapping(
      int channel,
      int command,
      int index,
      String action
  ) {
    this.channel = channel;
    this.command = command;
    this.index = index;
    this.action = action;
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
  
  public final String getAction()
  {
    return action;
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // For example, channel 0 prints as "1", channel 15 as "16" and -1 as "any".
    if (channel < 0) {
      sb.append( OMNI_CHANNEL_STRING );
    } else {
      sb.append( String.valueOf(channel+1) );
    }
    sb.append( ", " );
    sb.append( String.valueOf(command) );
    sb.append( ", " );
    sb.append( String.valueOf(index) );
    sb.append( ", " );
    sb.append( String.valueOf(action) );
    return sb.toString();
  }
  
  /**
   * Splits on the first three commas and returns null if there are fewer than three. Each field is
   * trimmed. Unreadable numbers quietly become -1: "any, x, 7, mute" yields channel -1, command
   * -1, index 7 and action "mute".
   */
  public static MidiMapping parseMidiMapping( String text )
  {
    int x = text.indexOf( ',' );
    if (x < 0) { return null; }
    String sChannel = text.substring( 0, x ).trim();
    text = text.substring( x + 1 );
    x = text.indexOf( ',' );
    if (x < 0) { return null; }
    String sStatus = text.substring( 0, x ).trim();
    text = text.substring( x + 1 );
    x = text.indexOf( ',' );
    if (x < 0) { return null; }
    String sIndex = text.substring( 0, x ).trim();
    text = text.substring( x + 1 );
    x = text.indexOf( ',' );
    String action;
    // A fourth comma ends the action, and anything after it is dropped. Without a fourth comma,
    // the rest of the text is the action.
    if (x < 0) {
      action = text.trim();
    } else {
      action = text.substring( 0, x ).trim();
    }
    int channel = -1;
    if (
            sChannel != null
        &&  !OMNI_CHANNEL_STRING.equals( sChannel )
    ) {
      try {
        // The text is one-based: "1" becomes 0 and "16" becomes 15. "0" becomes -1, which is the
        // same value that "any" gives.
        channel = Integer.parseInt( sChannel ) - 1;
      } catch (NumberFormatException e) { }
    }
    int command = -1;
    if (sStatus != null) {
      try {
        command = Integer.parseInt( sStatus );
      } catch (NumberFormatException e) { }
    }
    int index = -1;
    if (sIndex != null) {
      try {
        index = Integer.parseInt( sIndex );
      } catch (NumberFormatException e) { }
    }
    return new MidiMapping(
        channel, command, index, action
    );
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // The hash uses the same four fields as equals, so equal mappings hash alike. A null action
    // adds 0.
    result = prime * result + ((action == null) ? 0 : action.hashCode());
    result = prime * result + channel;
    result = prime * result + command;
    result = prime * result + index;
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
    MidiMapping other = (MidiMapping) obj;
    if ( action == null )
    {
      if ( other.action != null )
        return false;
    }
    else if ( !action.equals( other.action ) )
      return false;
    if ( channel != other.channel )
      return false;
    if ( command != other.command )
      return false;
    if ( index != other.index )
      return false;
    return true;
  }
}
