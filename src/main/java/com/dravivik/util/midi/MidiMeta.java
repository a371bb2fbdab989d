/*
 * Describes a decoded MIDI file meta event. The type constants name the meta type byte, and each
 * sub-interface adds the accessor for one kind of payload. An implementation reports its type and
 * payload size and is filled by read from a byte buffer. Types 0x01 through 0x09 all carry text
 * and share the Text accessor.
 */
package com.dravivik.util.midi;

public interface MidiMeta {
	
	public static final int TYPE_SEQUENCE_NUMBER = 0x00;

	public static final int TYPE_TEXT_EVENT = 0x01;
	public static final int TYPE_COPYRIGHT_NOTICE = 0x02;
	public static final int TYPE_SEQUENCE_NAME = 0x03;

	public static final int TYPE_INSTRUMENT_NAME = 0x04;
	public static final int TYPE_LYRIC_TEXT = 0x05;
	public static final int TYPE_MARKER_TEXT = 0x06;
	public static final int TYPE_CUE_POINT = 0x07;
	public static final int TYPE_PROGRAM_NAME = 0x08;	
	public static final int TYPE_DEVICE_NAME = 0x09;
	
	/** 
	 * Meta type 0x20, MIDI channel prefix assignment.
	 */
	public static final int TYPE_MIDI_CHANNEL_PREFIX_ASSIGNMENT = 0x20;
	
	/** Meta type 0x21, MIDI port. */
	public static final int TYPE_MIDI_PORT = 0x21;

	/**
	 * End of track has no payload accessor; its type alone marks the end.
	 */
	public static final int TYPE_END_OF_TRACK = 0x2f;
	public static final int TYPE_TEMPO_SETTING = 0x51;
	public static final int TYPE_SMPTE_OFFSET = 0x54;
	public static final int TYPE_TIME_SIGNATURE = 0x58;
	public static final int TYPE_KEY_SIGNATURE = 0x59;
	public static final int TYPE_SEQUENCER_SPECIFIC_EVENT = 0x7f;
	
	public int getType();
	public int getSize();
	/**
	 * Declares ArrayIndexOutOfBoundsException, so callers either pass an offset and size that fit
	 * within buffer or handle that exception.
	 */
	public void read(int type, byte[] buffer, int offset, int size)
		throws ArrayIndexOutOfBoundsException;	
	
	public interface SequenceNumber extends MidiMeta {
		public int getSequenceNumber();
	}
	
	public interface Text extends MidiMeta {
		public String getText();
	}
	
	public interface TextEvent extends Text {
	}

	public interface CopyrightNotice extends Text {
	}

	public interface SequenceName extends Text {
	}
	
	public interface InstrumentName extends Text {
	}

	public interface LyricText extends Text {
	}
	
	public interface MarkerText extends Text {
	}

	public interface CuePoint extends Text {
	}
	
	public interface ProgramName extends Text {
	}
	
	public interface DeviceName extends Text {
	}
	
	public interface MidiChannelPrefixAssignment extends MidiMeta {	
		public int getMidiChannel();
	}

	public interface MidiPort extends MidiMeta {	
		public int getMidiPort();
	}

	public interface EndOfTrack extends MidiMeta {
	}
	
	/**
	 * In the MIDI file format, tempo is stored as microseconds per quarter note, so 500000
	 * corresponds to 60,000,000 / 500000 = 120 beats per minute.
	 */
	public interface TempoSetting extends MidiMeta {	
		public int getMicrosecondsPerQuarterNote();
		public double getBeatsPerMinute();
	}

	public interface SmpteOffset extends MidiMeta {
	}

	public interface TimeSignature extends MidiMeta {	
	}

	public interface KeySignature extends MidiMeta {
	}

	public interface SequencerSpecificEvent extends MidiMeta {
		
	}
	
}
