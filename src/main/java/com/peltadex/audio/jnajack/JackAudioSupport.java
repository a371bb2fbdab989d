/*
 * Lazily builds and caches the single JackAudioSyncGroup for one Jack device, holding all of the
 * device's Jack output and input ports and a new JackAudioEngine. JackAudioEngine clears the cache
 * through reset after deactivating, so the next request builds a new group and engine.
 */
package com.peltadex.audio.jnajack;

import com.dravivik.util.Clock;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.studio.Studio;

import java.util.LinkedList;

public class JackAudioSupport extends AudioSupport {
	
	private final JackDevice jackDevice;
	private AudioEngineConfig config;
	private JackAudioSyncGroup syncGroup;
	
	public JackAudioSupport(JackDevice jackDevice, AudioEngineConfig config) {
		super();
		this.jackDevice = jackDevice;
		this.config = config;
	}
	
	public final JackDevice getJackDevice() {
		return jackDevice;
	}
	
	public synchronized void reset() {
		if(syncGroup != null) {
			syncGroup = null;
		}
	}
	
	@Override
	public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
		return getJackAudioSyncGroup();
	}
	
	/**
	 * Returns the cached group if present. Without a device or studio it returns null and caches
	 * nothing, so a later call tries again.
	 */
	public synchronized JackAudioSyncGroup getJackAudioSyncGroup() {
		if(syncGroup != null) {
			return syncGroup;
		}
		JackDevice jackDev = jackDevice;
		if(jackDev == null) {
			return null;
		}
		Studio studio = jackDev.getStudio();
		if(studio == null) {
			return null;
		}
		// Both names refer to the same device; its ports are scanned twice, once keeping only
		// JackAudioOutputPort and once only JackAudioInputPort, skipping nulls.
		JackDevice sourceDevice = jackDev;
		JackDevice targetDevice = jackDev;
		LinkedList<AudioOutputPort> outputPortList = new LinkedList<AudioOutputPort>();
		if(sourceDevice != null) {
			AudioPort ports[] = sourceDevice.getAudioPorts();
			for(AudioPort p : ports) {
				if(p == null) {
					continue;
				}
				if(!(p instanceof JackAudioOutputPort)) {
					continue;
				}
				outputPortList.add((JackAudioOutputPort)p);
			}
		}
		LinkedList<AudioInputPort> inputPortList = new LinkedList<AudioInputPort>();
		if(targetDevice != null) {
			AudioPort ports[] = targetDevice.getAudioPorts();
			for(AudioPort p : ports) {
				if(p == null) {
					continue;
				}
				if(!(p instanceof JackAudioInputPort)) {
					continue;
				}
				inputPortList.add((JackAudioInputPort)p);
			}
		}
		AudioOutputPort[] outputPorts = outputPortList.toArray(new AudioOutputPort[outputPortList.size()]);
		AudioInputPort[] inputPorts = inputPortList.toArray(new AudioInputPort[inputPortList.size()]);
		// The engine is given the studio's clock, which its JackProcessor uses.
		Clock clock = studio.getClock(); 
		JackAudioEngine engine = new JackAudioEngine(config, clock);
		String name = jackDev.getName();
		syncGroup = new JackAudioSyncGroup(name, inputPorts, outputPorts, engine, this);
		return syncGroup;
	}
	
}
