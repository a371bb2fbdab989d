/*
 * Binds exactly one JSound port, in one direction, to an engine and to the support object that
 * created it. Each constructor passes the port to the base class as a one-element array and passes
 * an empty array for the other direction. The matching getter for the unused direction therefore
 * returns null. Callers can tell the direction by checking which getter is non-null.
 * createAudioProcessor always throws UnsupportedOperationException, so this group cannot produce
 * processors itself.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;

public class JSoundAudioSyncGroup extends AudioSyncGroup {

	private final JSoundAudioEngine jSoundEngine;
	private final JSoundAudioSupport jSoundSupport;
	private final JSoundAudioInputPort inputPort;
	private final JSoundAudioOutputPort outputPort;
	
	public JSoundAudioSyncGroup(String name, JSoundAudioInputPort inputPort, JSoundAudioEngine engine, JSoundAudioSupport support) {
		// The input constructor registers the port as the sole input and gives the group no
		// outputs.
		super(name, new AudioInputPort[] { inputPort }, new AudioOutputPort[0], engine);
		
        this.jSoundEngine = engine;
		this.jSoundSupport = support;
		this.inputPort = inputPort;
		this.outputPort = null;
    }
    
	public JSoundAudioSyncGroup(String name, JSoundAudioOutputPort outputPort, JSoundAudioEngine engine, JSoundAudioSupport support) {
		// The output constructor mirrors the input one: no inputs and a single output.
		super(name, new AudioInputPort[0], new AudioOutputPort[] { outputPort }, engine);
		
        this.jSoundEngine = engine;
		this.jSoundSupport = support;
		this.inputPort = null;
		this.outputPort = outputPort;
    }
    
    public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
        throw new UnsupportedOperationException();
    }
    
    public final JSoundAudioEngine getJSoundEngine() {
        return this.jSoundEngine;
    }
    
    public final JSoundAudioSupport getJSoundSupport() {
        return this.jSoundSupport;
    }
    
    public final JSoundAudioInputPort getJSoundAudioInputPort() {
	   return this.inputPort;
    }
    
    public final JSoundAudioOutputPort getJSoundAudioOutputPort() {
	   return this.outputPort;
    }

}
