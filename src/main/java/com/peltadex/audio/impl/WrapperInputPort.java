/*
 * Wrapper-side input port that records which output port, if any, feeds it; a null source marks
 * the input as unconnected and gives it a null buffer slot.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioInputPort;

public class WrapperInputPort extends WrapperPort
{
	private WrapperOutputPort sourcePort;

	protected WrapperInputPort(Wrapper wrapper, int channels,
			AudioInputPort audioPort)
	{

		super(wrapper, channels, audioPort);
	}

	public final AudioInputPort getAudioInputPort()
	{

		return (AudioInputPort) this.getAudioPort();
	}

	public WrapperOutputPort getSourcePort()
	{

		return this.sourcePort;
	}

	public void setSourcePort(WrapperOutputPort sourcePort)
	{

		this.sourcePort = sourcePort;
	}
}
