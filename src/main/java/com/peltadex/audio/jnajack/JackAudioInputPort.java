/*
 * Mono input port of a Jack device that keeps its owning support and a JACK port name;
 * startJackClient connects the engine's registered output port to that name.
 */
package com.peltadex.audio.jnajack;

import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;

public class JackAudioInputPort extends AudioInputPort {
	private final JackAudioSupport jackAudioSupport;
	private final String jackPortName;
	public JackAudioInputPort(String name, JackAudioSupport support, String jackPortName) {
		super(name, AudioInputPortType.MONO, support);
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
