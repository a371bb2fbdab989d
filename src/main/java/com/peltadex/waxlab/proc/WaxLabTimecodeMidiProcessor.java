/*
 * Forwards MIDI events to a timecode decoder as a status and two data bytes, filling absent data
 * bytes with 0. ShortMessage input is split by its length into the int overloads, sysex is
 * ignored, and shutdown closes the decoder.
 */
package com.peltadex.waxlab.proc;

import com.peltadex.midi.MidiProcessor;
import com.peltadex.timecode.TimecodeDecoder;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class WaxLabTimecodeMidiProcessor implements MidiProcessor {
	private String name;
	/**
	 * volatile so a decoder swapped by setTimecodeDecoder is seen by the thread calling process.
	 */
	private volatile TimecodeDecoder dec;

	public WaxLabTimecodeMidiProcessor(String name, TimecodeDecoder dec) {
		this.name = name;
		setTimecodeDecoder(dec);
	}

	@Override
	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}

	protected TimecodeDecoder getTimecodeDecoder() {
		return dec;
	}

	protected void setTimecodeDecoder(TimecodeDecoder dec) {
		if (dec == null)
			throw new NullPointerException("TimecodeDecoder is null");
		this.dec = dec;
	}

	@Override
	public void process(long time, int status) {
		// A one-byte status s reaches the decoder as (s, 0, 0).
		dec.handle(time, status, 0, 0);
	}

	@Override
	public void process(long time, int status, int data1) {
		dec.handle(time, status, data1, 0);
	}

	@Override
	public void process(long time, int status, int data1, int data2) {
		dec.handle(time, status, data1, data2);
	}

	@Override
	public void process(long time, ShortMessage mc) {
		int len = mc.getLength();
		// Lengths other than 1 to 3 are dropped without error.
		switch (len) {
		case 3:
			process(time, mc.getStatus(), mc.getData1(), mc.getData2());
			break;
		case 2:
			process(time, mc.getStatus(), mc.getData1());
			break;
		case 1:
			process(time, mc.getStatus());
			break;
		}
	}

	@Override
	public void process(long time, SysexMessage sm) {

	}

	@Override
	public void shutdown() {
		dec.close();
	}

}
