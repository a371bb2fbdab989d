/*
 * A ShortMessage variant that keeps the status and two data bytes in its own int fields and builds
 * the byte array only on request. The length field records how many bytes are in use, from 1 to 3.
 */
package com.peltadex.midi.common;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

public class ShortMidiMsg extends ShortMessage {
	protected int status;
	protected int data1;
	protected int data2;

	public ShortMidiMsg(int status) {
		super(null);
		this.status = status;
		length = 1;
	}

	public ShortMidiMsg(int status, int data1) {
		super(null);
		this.status = status;
		this.data1 = data1;
		length = 2;
	}

	public ShortMidiMsg(int status, int data1, int data2) {
		super(null);
		this.status = status;
		this.data1 = data1;
		this.data2 = data2;
		length = 3;
	}

	public int getLength() {
		return length;
	}

	public int getStatus() {
		return status;
	}

	public int getChannel() {
		// The low nibble is the channel and the high nibble is the command; for example, 0x93
		// gives channel 3 and command 0x90.
		return status & 0x0F;
	}

	public int getCommand() {
		return status & 0xF0;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}

	/**
	 * Rebuilds the message from the fields using the constructor that matches length.
	 */
	public Object clone() {
		switch (length) {
			case 1:
				return new ShortMidiMsg(status);
			case 2:
				return new ShortMidiMsg(status, data1);
			case 3:
				return new ShortMidiMsg(status, data1, data2);
			default:
				throw new IllegalStateException("Invalid short message length: " + length);
		}
	}

	public byte[] getMessage() {
		switch (length) {
			case 1:
				// The (byte) cast keeps the low 8 bits; for example, 0x90 becomes the byte -112.
				return new byte[]{(byte) status};
			case 2:
				return new byte[]{(byte) status, (byte) data1};
			case 3:
				return new byte[]{(byte) status, (byte) data1, (byte) data2};
			default:
				throw new IllegalStateException("Invalid short message length: " + length);
		}
	}

	public void setMessage(int status)
			throws InvalidMidiDataException {
		this.status = status;
		length = 1;
	}

	public void setMessage(int status, int data1, int data2) {
		this.status = status;
		this.data1 = data1;
		this.data2 = data2;
		// Program change (0xC0), channel pressure (0xD0), 0xF1 and 0xF3 carry one data byte, so
		// length becomes 2; all others become 3. data2 is stored either way.
		length = ((status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0 || status == 0xF1 || status == 0xF3) ? 2 : 3;
	}
}
