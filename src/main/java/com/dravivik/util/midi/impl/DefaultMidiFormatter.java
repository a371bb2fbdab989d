/*
 * Turns javax.sound.midi messages and events into one line of text. formatMidiMessage picks a
 * formatter by message type: short messages are split into channel and system messages, meta
 * messages are parsed through DefaultMidiMeta, and SysEx and any other message are shown as hex
 * bytes. Channel messages name their keys, controllers and programs through the lookup tables. The
 * get...Name methods also expose these tables and return null outside their ranges.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiMeta;

import java.util.HexFormat;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Formats MIDI messages as one line of text, with General MIDI names for programs, drum keys and
 * controllers. Channels are shown 1-based ("Ch:1" for status 0x90), note 60 is "C4".
 */
public class DefaultMidiFormatter implements MidiFormatter {

	/**
	 * The class has no instance fields, so one shared instance serves callers of
	 * getSharedInstance.
	 */
	private static final DefaultMidiFormatter sharedInstance = new DefaultMidiFormatter();

	private static final String[] KEY_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#",
			"A", "A#", "B" };

	/**
	 * Indexed by the 0-based program number carried in a Program-Change data byte, so program 0 is
	 * "Acoustic Grand Piano".
	 */
	private static final String[] PROGRAM_NAMES = { "Acoustic Grand Piano", "Bright Acoustic Piano",
			"Electric Grand Piano", "Honky-tonk Piano", "Electric Piano 1", "Electric Piano 2",
			"Harpsichord", "Clavinet", "Celesta", "Glockenspiel", "Music Box", "Vibraphone",
			"Marimba", "Xylophone", "Tubular Bells", "Dulcimer", "Drawbar Organ", "Percussive Organ",
			"Rock Organ", "Church Organ", "Reed Organ", "Accordion", "Harmonica", "Tango Accordion",
			"Acoustic Guitar (nylon)", "Acoustic Guitar (steel)", "Electric Guitar (jazz)",
			"Electric Guitar (clean)", "Electric Guitar (muted)", "Overdriven Guitar",
			"Distortion Guitar", "Guitar Harmonics", "Acoustic Bass", "Electric Bass (finger)",
			"Electric Bass (pick)", "Fretless Bass", "Slap Bass 1", "Slap Bass 2", "Synth Bass 1",
			"Synth Bass 2", "Violin", "Viola", "Cello", "Contrabass", "Tremolo Strings",
			"Pizzicato Strings", "Orchestral Harp", "Timpani", "String Ensemble 1",
			"String Ensemble 2", "Synth Strings 1", "Synth Strings 2", "Choir Aahs", "Voice Oohs",
			"Synth Choir", "Orchestra Hit", "Trumpet", "Trombone", "Tuba", "Muted Trumpet",
			"French Horn", "Brass Section", "Synth Brass 1", "Synth Brass 2", "Soprano Sax",
			"Alto Sax", "Tenor Sax", "Baritone Sax", "Oboe", "English Horn", "Bassoon", "Clarinet",
			"Piccolo", "Flute", "Recorder", "Pan Flute", "Blown Bottle", "Shakuhachi", "Whistle",
			"Ocarina", "Lead 1 (square)", "Lead 2 (sawtooth)", "Lead 3 (calliope)",
			"Lead 4 (chiff)", "Lead 5 (charang)", "Lead 6 (voice)", "Lead 7 (fifths)",
			"Lead 8 (bass + lead)", "Pad 1 (new age)", "Pad 2 (warm)", "Pad 3 (polysynth)",
			"Pad 4 (choir)", "Pad 5 (bowed)", "Pad 6 (metallic)", "Pad 7 (halo)", "Pad 8 (sweep)",
			"FX 1 (rain)", "FX 2 (soundtrack)", "FX 3 (crystal)", "FX 4 (atmosphere)",
			"FX 5 (brightness)", "FX 6 (goblins)", "FX 7 (echoes)", "FX 8 (sci-fi)", "Sitar",
			"Banjo", "Shamisen", "Koto", "Kalimba", "Bagpipe", "Fiddle", "Shanai", "Tinkle Bell",
			"Agogo", "Steel Drums", "Woodblock", "Taiko Drum", "Melodic Tom", "Synth Drum",
			"Reverse Cymbal", "Guitar Fret Noise", "Breath Noise", "Seashore", "Bird Tweet",
			"Telephone Ring", "Helicopter", "Applause", "Gunshot" };

	/** General MIDI percussion keys 35..81 (channel 10). */
	private static final int FIRST_DRUM_KEY = 35;
	/**
	 * The index is the key minus FIRST_DRUM_KEY: key 38 gives index 3, "Acoustic Snare".
	 */
	private static final String[] DRUM_NAMES = { "Acoustic Bass Drum", "Bass Drum 1", "Side Stick",
			"Acoustic Snare", "Hand Clap", "Electric Snare", "Low Floor Tom", "Closed Hi-Hat",
			"High Floor Tom", "Pedal Hi-Hat", "Low Tom", "Open Hi-Hat", "Low-Mid Tom", "Hi-Mid Tom",
			"Crash Cymbal 1", "High Tom", "Ride Cymbal 1", "Chinese Cymbal", "Ride Bell",
			"Tambourine", "Splash Cymbal", "Cowbell", "Crash Cymbal 2", "Vibraslap",
			"Ride Cymbal 2", "Hi Bongo", "Low Bongo", "Mute Hi Conga", "Open Hi Conga", "Low Conga",
			"High Timbale", "Low Timbale", "High Agogo", "Low Agogo", "Cabasa", "Maracas",
			"Short Whistle", "Long Whistle", "Short Guiro", "Long Guiro", "Claves", "Hi Wood Block",
			"Low Wood Block", "Mute Cuica", "Open Cuica", "Mute Triangle", "Open Triangle" };

	/** Controller names; null where the MIDI specification defines none. */
	private static final String[] CONTROLLER_NAMES = new String[128];

	static {
		String[] c = CONTROLLER_NAMES;
		c[0] = "Bank Select";
		c[1] = "Modulation Wheel";
		c[2] = "Breath Controller";
		c[4] = "Foot Controller";
		c[5] = "Portamento Time";
		c[6] = "Data Entry";
		c[7] = "Channel Volume";
		c[8] = "Balance";
		c[10] = "Pan";
		c[11] = "Expression";
		c[12] = "Effect Control 1";
		c[13] = "Effect Control 2";
		// Controllers 16 to 19 become General Purpose 1 to 4 (16 - 15 = 1).
		for (int i = 16; i < 20; i++) {
			c[i] = "General Purpose " + (i - 15);
		}
		// Each named controller from 0 to 31 gets an LSB partner 32 higher: 39 becomes "Channel
		// Volume (LSB)", while 35 stays null because 3 has no name. This must run after 0 to 31
		// are filled, and it never touches 64 and up.
		for (int i = 32; i < 64; i++) {
			if (c[i - 32] != null) {
				c[i] = c[i - 32] + " (LSB)";
			}
		}
		c[64] = "Sustain Pedal";
		c[65] = "Portamento";
		c[66] = "Sostenuto";
		c[67] = "Soft Pedal";
		c[68] = "Legato Footswitch";
		c[69] = "Hold 2";
		// Controllers 70 to 79 become Sound Controller 1 to 10.
		for (int i = 70; i < 80; i++) {
			c[i] = "Sound Controller " + (i - 69);
		}
		// Controllers 80 to 83 continue the general purpose numbering from 5 (80 - 75 = 5) up to
		// 8.
		for (int i = 80; i < 84; i++) {
			c[i] = "General Purpose " + (i - 75);
		}
		c[84] = "Portamento Control";
		c[91] = "Effects 1 Depth";
		c[92] = "Effects 2 Depth";
		c[93] = "Effects 3 Depth";
		c[94] = "Effects 4 Depth";
		c[95] = "Effects 5 Depth";
		c[96] = "Data Increment";
		c[97] = "Data Decrement";
		c[98] = "NRPN (LSB)";
		c[99] = "NRPN (MSB)";
		c[100] = "RPN (LSB)";
		c[101] = "RPN (MSB)";
		c[120] = "All Sound Off";
		c[121] = "Reset All Controllers";
		c[122] = "Local Control";
		c[123] = "All Notes Off";
		c[124] = "Omni Mode Off";
		c[125] = "Omni Mode On";
		c[126] = "Mono Mode On";
		c[127] = "Poly Mode On";
	}

	public static DefaultMidiFormatter getSharedInstance() {
		return sharedInstance;
	}

	public String formatMidiMessage(MidiMessage msg) {
		// Null gives null here, so formatMidiEvent with a null message prints "null" after its
		// prefix.
		if (msg == null) {
			return null;
		}
		if (msg instanceof ShortMessage) {
			return formatShortMessage((ShortMessage) msg);
		}
		if (msg instanceof MetaMessage) {
			return formatMetaMessage((MetaMessage) msg);
		}
		if (msg instanceof SysexMessage) {
			// SysexMessage.getData leaves out the status byte, so only the payload is shown.
			return "SysEx " + formatBytes(((SysexMessage) msg).getData());
		}
		return "Unknown " + formatBytes(msg.getMessage());
	}

	public String formatMidiEvent(MidiMessage msg, long frames) {
		return frames + ": " + formatMidiMessage(msg);
	}

	public String formatMidiEvent(MidiEvent midiEvent) {
		// Prefixes the event's tick, while the other overload prefixes a frame count given by the
		// caller.
		return midiEvent.getTick() + ": " + formatMidiMessage(midiEvent.getMessage());
	}

	public String getProgramName(int program) {
		return program >= 0 && program < PROGRAM_NAMES.length ? PROGRAM_NAMES[program] : null;
	}

	public String getNoteKeyName(int key) {
		if (key < 0 || key > 127) {
			return null;
		}
		// The octave is key / 12 - 1. Key 60 gives "C" and 60 / 12 - 1 = 4, so "C4". Key 0 gives
		// "C-1" and key 127 gives "G9".
		return KEY_NAMES[key % 12] + (key / 12 - 1);
	}

	public String getDrumKeyName(int key) {
		int i = key - FIRST_DRUM_KEY;
		// Keys below 35 make i negative and keys past the table exceed its length; both give null.
		return i >= 0 && i < DRUM_NAMES.length ? DRUM_NAMES[i] : null;
	}

	public String getControllerName(int controller) {
		return controller >= 0 && controller < CONTROLLER_NAMES.length ? CONTROLLER_NAMES[controller]
				: null;
	}

	protected String formatShortMessage(ShortMessage sm) {
		int status = sm.getStatus();
		int d1 = sm.getData1();
		int d2 = sm.getData2();
		// Status bytes below 0xF0 are channel messages. getChannel is 0-based, so status 0x93
		// shows "Ch:4".
		if (status < 0xF0) {
			String ch = "Ch:" + (sm.getChannel() + 1) + " ";
			switch (sm.getCommand()) {
			case ShortMessage.NOTE_OFF:
				return "Note-Off " + ch + formatKey(sm.getChannel(), d1) + " vel=" + d2;
			case ShortMessage.NOTE_ON:
				return "Note-On " + ch + formatKey(sm.getChannel(), d1) + " vel=" + d2;
			case ShortMessage.POLY_PRESSURE:
				return "Poly-Pressure " + ch + formatKey(sm.getChannel(), d1) + " = " + d2;
			case ShortMessage.CONTROL_CHANGE:
				return "Control-Change " + ch + formatName(d1, getControllerName(d1)) + " = " + d2;
			case ShortMessage.PROGRAM_CHANGE:
				return "Program-Change " + ch + formatName(d1, getProgramName(d1));
			case ShortMessage.CHANNEL_PRESSURE:
				return "Channel-Pressure " + ch + d1;
			case ShortMessage.PITCH_BEND:
				// Pitch bend is 14 bits, with the low 7 in data1 and the high 7 in data2: d1 = 0
				// and d2 = 64 give 64 << 7 = 8192.
				return "Pitch-Bend " + ch + ((d2 << 7) | d1);
			}
		}
		// Reached for status 0xF0 and above. Any status not listed ends with the raw status in hex
		// and both data bytes.
		switch (status) {
		case ShortMessage.MIDI_TIME_CODE:
			return "MIDI Time Code " + d1;
		case ShortMessage.SONG_POSITION_POINTER:
			// The same 14-bit combination as pitch bend, with data2 as the high 7 bits.
			return "Song Position " + ((d2 << 7) | d1);
		case ShortMessage.SONG_SELECT:
			return "Song Select " + d1;
		case ShortMessage.TUNE_REQUEST:
			return "Tune Request";
		case ShortMessage.END_OF_EXCLUSIVE:
			return "End of Exclusive";
		case ShortMessage.TIMING_CLOCK:
			return "Timing Clock";
		case ShortMessage.START:
			return "Start";
		case ShortMessage.CONTINUE:
			return "Continue";
		case ShortMessage.STOP:
			return "Stop";
		case ShortMessage.ACTIVE_SENSING:
			return "Active Sensing";
		case ShortMessage.SYSTEM_RESET:
			return "System Reset";
		}
		return "Status 0x" + Integer.toHexString(status) + " " + d1 + ", " + d2;
	}

	protected String formatMetaMessage(MetaMessage mm) {
		// DefaultMidiMeta decides the kind. Anything other than text, tempo or end of track prints
		// the meta data bytes in hex after the type.
		MidiMeta meta = DefaultMidiMeta.parseMidiMeta(mm);
		String s = "Meta 0x" + Integer.toHexString(mm.getType());
		if (meta instanceof MidiMeta.Text) {
			return s + " \"" + ((MidiMeta.Text) meta).getText() + "\"";
		}
		if (meta instanceof MidiMeta.TempoSetting) {
			return s + " Tempo " + ((MidiMeta.TempoSetting) meta).getBeatsPerMinute() + " BPM";
		}
		if (meta instanceof MidiMeta.EndOfTrack) {
			return s + " End of Track";
		}
		return s + " " + formatBytes(mm.getData());
	}

	/** Channel 10 (index 9) is the General MIDI drum channel. */
	private String formatKey(int channel, int key) {
		// On any other channel the key gets a note name. On channel 10 a key outside the drum
		// table prints only its number, e.g. "#30".
		return formatName(key, channel == 9 ? getDrumKeyName(key) : getNoteKeyName(key));
	}

	private static String formatName(int value, String name) {
		return name == null ? "#" + value : "#" + value + " (" + name + ")";
	}

	private static String formatBytes(byte[] data) {
		// HexFormat writes lowercase pairs separated by spaces: bytes 0x0A and 0xFF give "[0a
		// ff]", and an empty array gives "[]".
		return "[" + HexFormat.ofDelimiter(" ").formatHex(data) + "]";
	}

}
