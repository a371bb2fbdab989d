package com.peltadex.audio.jsound;

import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;

/**
 * <code>JSoundAudioOutputPort</code> is the concrete implementation
 * of an output audio port to be used with the JSound API.
 *
 */
public class JSoundAudioOutputPort extends AudioOutputPort
{
  /**
   * Kept with its concrete type so that package code can reach the JSound support without casting
   * the support held by the superclass.
   */
  private final JSoundAudioSupport support;
  
  /**
   * Constructs a new JSoundAudioOutputPort
   *
   * @param name the name of the port
   * @param portType the type of port being created
   * @param support the audio support associated with the port
   */
  public JSoundAudioOutputPort( String name, AudioOutputPortType portType, JSoundAudioSupport support )
  {
    super( name, portType, support );
    this.support = support;
  }
  
  final JSoundAudioSupport getJSoundAudioSupport()
  {
    return support;
  }
}
