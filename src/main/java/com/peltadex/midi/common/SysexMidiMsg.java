/*
 * A SysexMessage whose clone copies only the first length bytes of the data into a new message.
 */
package com.peltadex.midi.common;

import javax.sound.midi.SysexMessage;

public class SysexMidiMsg extends SysexMessage {
	public SysexMidiMsg(byte[] data) {
		super(data);
	}

	public SysexMidiMsg(byte[] data, int length) {
		super(data);
		this.length = length;
	}

	public Object clone() {
		byte[] data = new byte[length];
		System.arraycopy(this.data, 0, data, 0, data.length);
		return new SysexMidiMsg(data);
	}
}
