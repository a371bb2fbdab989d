package com.peltadex.audio.jnajack;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;

/**
 * Sync group for one Jack device that ties the device's Jack ports to its engine and support.
 * prepareJackClient checks that getJackAudioEngine returns that same engine, and prepare reaches
 * the support through getJackAudioSupport.
 */
public class JackAudioSyncGroup extends AudioSyncGroup {
	
	private final JackAudioEngine jackAudioEngine;
	private final JackAudioSupport jackAudioSupport; 
	
	public JackAudioSyncGroup(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts, JackAudioEngine engine, JackAudioSupport jackAudioSupport) {
		super(name, inputPorts, outputPorts, engine);
		this.jackAudioEngine = engine;
		this.jackAudioSupport = jackAudioSupport;
	}
	
	@Override
	public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
		throw new UnsupportedOperationException();
	}
	
	public final JackAudioEngine getJackAudioEngine() {
		return jackAudioEngine;
	}
	
	public final JackAudioSupport getJackAudioSupport() {
		return jackAudioSupport;
	}
	
}
