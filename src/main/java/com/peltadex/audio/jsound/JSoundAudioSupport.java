/*
 * Lazily builds one sync group for its device and caches it. It picks the device's first JSound
 * port and wraps it with a new engine that runs on the studio's clock and thread manager.
 * getAudioSyncGroup ignores its port argument and hands back that same cached group. reset drops
 * the cache so the next call builds a fresh engine and group. All three methods hold the instance
 * lock, so concurrent callers share one group.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.studio.Studio;

public class JSoundAudioSupport extends AudioSupport {

	private final JSoundDevice device;
	private AudioEngineConfig config;
	private JSoundAudioSyncGroup syncGroup;
	
	public JSoundAudioSupport(JSoundDevice device, AudioEngineConfig config) {
		this.device = device;
		this.config = config;
	}
	
	public synchronized void reset() {
		if (syncGroup != null) {
			syncGroup = null;
		}
	}
	
	public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
		return getJSoundAudioSyncGroup();
	}
	
	/**
	 * Returns null when there is no device or no JSound port. Because a null result is not cached,
	 * each later call scans the ports again.
	 */
	public synchronized JSoundAudioSyncGroup getJSoundAudioSyncGroup() {
		if (syncGroup == null) {
			JSoundAudioInputPort inputPort = null;
			JSoundAudioOutputPort outputPort = null;
			
			JSoundDevice dev = this.device;
			if (dev == null) {
				return null;
			}
			
			// use the first JSound port of the device
			AudioPort[] ports = dev.getAudioPorts();
			// The scan skips null entries and stops at the first port that is either an output or
			// an input, so at most one of the two variables ends up set.
			for (int i = 0; i < ports.length; i++) {
				AudioPort p = ports[i];
				if (p != null) {
					if (p instanceof JSoundAudioOutputPort) {
						outputPort = (JSoundAudioOutputPort) p;
						break;
					}
					if (p instanceof JSoundAudioInputPort) {
						inputPort = (JSoundAudioInputPort) p;
						break;
					}
				}
			}
			
			if (inputPort != null || outputPort != null) {
				String name = String.valueOf(dev.getName());
				
				Studio studio = device.getStudio();
				Clock clock = studio.getClock();
				ThreadManager threadManager = studio.getThreadManager();
				// A fixed priority that the engine receives for its worker threads.
				int threadPriority = 6;
				JSoundAudioEngine engine = new JSoundAudioEngine(name, clock, threadManager, threadPriority, config);

				if (inputPort != null) {
					syncGroup = new JSoundAudioSyncGroup(name, inputPort, engine, this);
				}
				else if (outputPort != null) {
					syncGroup = new JSoundAudioSyncGroup(name, outputPort, engine, this);
				}
			}
		}
		return syncGroup;
	}
	
	public JSoundDevice getDevice() {
		return this.device;
	}
	
}
