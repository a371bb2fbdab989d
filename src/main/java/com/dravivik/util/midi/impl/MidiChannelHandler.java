/*
 * Plays incoming channel messages on one javax.sound.midi MidiChannel by mapping each status to
 * the matching MidiChannel call. Both send methods end in the message-and-time form. That form
 * ignores the time and the channel nibble of the status byte, so every message acts on the wrapped
 * channel at once, whatever channel it names.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiListener;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

public class MidiChannelHandler implements MidiListener {

	// design

	private MidiChannel midiChannel;

	// construction

	public MidiChannelHandler(MidiChannel midiChannel) {
		this.midiChannel = midiChannel;
	}

	// interface

	@Override
	public void send(MidiEvent event) {
		// The tick becomes the time argument, which the other send does not use.
		MidiMessage msg = event.getMessage();
		long stamp = event.getTick();
		send(msg, stamp);
	}

	@Override
	public void send(MidiMessage message, long time) {

		byte[] data = message.getMessage();

		// Only the upper nibble picks the action, so 0x93 and 0x90 both land on NOTE_ON.
		switch (data[0] & 0xf0) {

		case ShortMessage.NOTE_OFF:
			midiChannel.noteOff(data[1], data[2]);
			break;

		case ShortMessage.NOTE_ON:
			midiChannel.noteOn(data[1], data[2]);
			break;

		case ShortMessage.POLY_PRESSURE:
			midiChannel.setPolyPressure(data[1], data[2]);
			break;

		case ShortMessage.CONTROL_CHANGE:

			int controller = data[1];
			int value = data[2];

			// Controllers 120 to 127 are channel mode messages and go to dedicated MidiChannel
			// methods instead of controlChange.
			switch (controller) {

			// Mode Messages

			case 120: // all sound off
				midiChannel.allSoundOff();
				break;
				
			case 121: // reset all controllers
				midiChannel.resetAllControllers();
				break;
				
			case 122: // local control
				// Any nonzero value turns local control on.
				boolean localControl = value != 0;
				midiChannel.localControl(localControl);
				break;
				
			case 123: // all notes off
				midiChannel.allNotesOff();
				break;
				
			case 124: // omni off
				midiChannel.setOmni(false);
				break;
				
			case 125: // omni on
				midiChannel.setOmni(true);
				break;
				
			case 126: // mono on
				midiChannel.setMono(true);
				break;
				
			case 127: // poly on
				midiChannel.setMono(false);
				break;
				
			default:
				midiChannel.controlChange(controller, value);
				break;

			}

			break;

		case ShortMessage.PROGRAM_CHANGE:
			int program = data[1];
			midiChannel.programChange(program);
			break;

		case ShortMessage.CHANNEL_PRESSURE:
			int channelPressure = data[1];
			midiChannel.setChannelPressure(channelPressure);
			break;

		case ShortMessage.PITCH_BEND:
			// Pitch bend is 14 bits, with the low seven bits first: lsb 0x00 and msb 0x40 give 64
			// << 7 = 8192.
			int lsb = data[1] & 0x7f;
			int msb = data[2] & 0x7f;
			int bend = (msb << 7) | lsb;
			midiChannel.setPitchBend(bend);
			break;

		default:
			// unsupported
			break;
		}

	}

}
