/*
 * Wrapper-side output port that records the input ports it feeds; the target array is null until
 * set and is stored as given, not copied.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioOutputPort;

public class WrapperOutputPort extends WrapperPort
{
	private WrapperInputPort[] targetPorts;

	protected WrapperOutputPort(Wrapper wrapper, int channels,
			AudioOutputPort audioPort)
	{

		super(wrapper, channels, audioPort);
	}

	public final AudioOutputPort getAudioOutputPort()
	{

		return (AudioOutputPort) this.getAudioPort();
	}

	public WrapperInputPort[] getTargetPorts()
	{

		return this.targetPorts;
	}

	public void setTargetPorts(WrapperInputPort[] ports)
	{

		this.targetPorts = ports;
	}
}
