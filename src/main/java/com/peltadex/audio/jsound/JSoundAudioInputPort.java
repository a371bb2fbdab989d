package com.peltadex.audio.jsound;

import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;

/**
 * <code>JSoundAudioInputPort</code> is the concrete implementation
 * of an input audio port to be used with the JSound API.
 *
 */
public class JSoundAudioInputPort extends AudioInputPort
{
  /**
   * Kept with its concrete type so that package code can reach the JSound support without casting
   * the support held by the superclass.
   */
  private final JSoundAudioSupport support;
  
  /**
   * Constructs a new JSoundAudioInputPort
   *
   * @param name the name of the port
   * @param portType the type of port being created
   * @param support the audio support associated with the port
   */
  public JSoundAudioInputPort( String name, AudioInputPortType portType, JSoundAudioSupport support )
  {
    super( name, portType, support );
    this.support = support;
  }
  
  final JSoundAudioSupport getJSoundAudioSupport()
  {
    return support;
  }
}
