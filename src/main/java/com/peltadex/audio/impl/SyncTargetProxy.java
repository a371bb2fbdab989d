/*
 * Placeholder in a chain for a sync target wrapper; its processor is the target pre-processor
 * fetched from the shared SyncManagerProxy, or null when this proxy is not registered there.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class SyncTargetProxy extends ProcessorProxy
{

	private final SyncManagerProxy syncManagerProxy;
	private final Wrapper targetWrapper;

	public SyncTargetProxy(SyncManagerProxy syncManagerProxy,
			Wrapper targetWrapper)
	{

		this.syncManagerProxy = syncManagerProxy;
		this.targetWrapper = targetWrapper;
	}

	public final SyncManagerProxy getSyncManagerProxy()
	{

		return syncManagerProxy;
	}

	public final Wrapper getTargetWrapper()
	{

		return targetWrapper;
	}

	public AudioProcessor getAudioProcessor() throws AudioException
	{

		return syncManagerProxy.getSyncTargetPreProcessor(this);
	}
}
