/*
 * Common base for wrapper ports: ties one group port to its Wrapper and a fixed channel count, and
 * holds a sample buffer proxy assigned after construction.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioPort;

public abstract class WrapperPort
{
	private final Wrapper wrapper;
	private final int channels;
	private final AudioPort audioPort;
	/**
	 * Null until set; Wrapper.createAudioProcessors throws if it is still null on any output or on
	 * a connected input.
	 */
	private SampleBufferProxy sampleBufferProxy;

	protected WrapperPort(Wrapper wrapper, int channels, AudioPort audioPort)
	{

		this.wrapper = wrapper;
		this.channels = channels;
		this.audioPort = audioPort;
	}

	public String toString()
	{

		return super.toString() + "[wrapper=" + wrapper + ", channels="
				+ channels + ", audioPort=" + audioPort + "]";
	}

	public final Wrapper getWrapper()
	{

		return wrapper;
	}

	public final int getChannels()
	{

		return channels;
	}

	public final AudioPort getAudioPort()
	{

		return audioPort;
	}

	public SampleBufferProxy getSampleBufferProxy()
	{

		return sampleBufferProxy;
	}

	public void setSampleBufferProxy(SampleBufferProxy sampleBufferProxy)
	{

		this.sampleBufferProxy = sampleBufferProxy;
	}
}
