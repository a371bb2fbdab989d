/*
 * Mono output port of a Jack device that keeps its owning support and a JACK port name;
 * startJackClient connects that name to the engine's registered input port.
 */
package com.peltadex.audio.jnajack;

import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;

public class JackAudioOutputPort extends AudioOutputPort {
	private final JackAudioSupport jackAudioSupport;
	private final String jackPortName;
	public JackAudioOutputPort(String name, JackAudioSupport support, String jackPortName) {
		super(name, AudioOutputPortType.MONO, support);
		this.jackAudioSupport = support;
		this.jackPortName = jackPortName;
	}
	final JackAudioSupport getJackAudioSupport() {
		return jackAudioSupport;
	}
	protected String getJackPortName() {
		return jackPortName;
	}
	@Override
	protected void setTooltip(String tooltip) {
		super.setTooltip(tooltip);
	}
}
