/*
 * Writes incoming MIDI events into a track writer with times made relative to a start time,
 * passing each through a replaceable filter first. Short messages are split by length into status
 * and data bytes, while longer messages and sysex are written as raw bytes.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.midi.MidiFilter;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.model.MidiModel;
import com.peltadex.model.impl.MidiTrackWriter;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class WaxLabMidiRecorder implements MidiProcessor {
	protected final MidiModel model;
	protected final MidiTrackWriter writer;
	/**
	 * Subtracted from every incoming time, so time 5000 with startTime 2000 is written at 3000; it
	 * stays zero until setStartTime is called.
	 */
	protected long startTime;
	protected MidiFilter midiFilter;

	public WaxLabMidiRecorder(MidiModel model, MidiTrackWriter writer, MidiFilter midiFilter) {
		this.model = model;
		this.writer = writer;
		setMidiFilter(midiFilter);
	}

	public void process(long time, int status) {
		if (midiFilter.accept(status))
			writer.writeNode(time - startTime, status);
	}

	public void process(long time, int status, int data1) {
		if (midiFilter.accept(status, data1))
			writer.writeNode(time - startTime, status, data1);
	}

	public void process(long time, int status, int data1, int data2) {
		if (midiFilter.accept(status, data1, data2))
			writer.writeNode(time - startTime, status, data1, data2);
	}

	public void process(long time, ShortMessage sm) {
		// A ShortMessage is checked by the filter as a whole object, while the int overloads are
		// checked byte by byte.
		if (midiFilter.accept(sm)) {
			final int len = sm.getLength();
			switch (len) {
			case 3:
				writer.writeNode(time - startTime, sm.getStatus(), sm.getData1(), sm.getData2());
				break;
			case 2:
				writer.writeNode(time - startTime, sm.getStatus(), sm.getData1());
				break;
			case 1:
				writer.writeNode(time - startTime, sm.getStatus());
				break;
			default:
				// Lengths other than 1 to 3 fall back to the raw message bytes.
				final byte[] data = sm.getMessage();
				writer.writeNode(time - startTime, sm.getStatus(), data, 0, len);
			}
		}
	}

	public void process(long time, SysexMessage sm) {
		if (midiFilter.accept(sm)) {
			final int len = sm.getLength();
			final byte[] data = sm.getMessage();
			// Written from the full message bytes, which begin with the status byte.
			writer.writeNode(time - startTime, sm.getStatus(), data, 0, len);
		}
	}

	public void shutdown() {
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public MidiFilter getMidiFilter() {
		return midiFilter;
	}

	public void setMidiFilter(MidiFilter midiFilter) {
		// A null filter is rejected, so process never runs without one after construction.
		if (midiFilter == null)
			throw new NullPointerException("midiFilter");
		this.midiFilter = midiFilter;
	}

}
