/*
 * Shared MIDI numbers: the channel count, the velocity range with its default, a sentinel channel
 * index for omni, and the status bytes for system messages and channel voice messages.
 */
package com.dravivik.util.midi;

/**
 * Midi Константы.
 *
 */
public interface MidiConst {	
	
	/** Количество Midi каналов. */
	public static final int MIDI_CHANNELS = 16;
	
	/** Минимальная скорость нажатия. */
	public static final int MIN_VELOCITY = 0;
	/** Максимальная скорость нажатия. */
	public static final int MAX_VELOCITY = 127;
	/** Скорость нажатия по умолчанию. */
	public static final int DEFAULT_VELOCITY = 64;
	
	/** Индекс omni midi канала. */
	public static final int OMNI_CHANNEL = -1;
	
	/**
	 * System message status bytes. SPECIAL_SYSTEM_EXCLUSIVE and END_OF_EXCLUSIVE share 0xF7, and
	 * SYSTEM_RESET and META share 0xFF, so one switch over these constants cannot use both names
	 * of a pair as case labels.
	 */
	public static final int MIDI_TIME_CODE          = 0xF1;
	public static final int SONG_POSITION_POINTER   = 0xF2;
	public static final int SONG_SELECT             = 0xF3;
	public static final int TUNE_REQUEST            = 0xF6;
	public static final int SYSTEM_EXCLUSIVE		= 0xF0;	
	public static final int SPECIAL_SYSTEM_EXCLUSIVE= 0xF7;
	public static final int END_OF_EXCLUSIVE        = 0xF7;	
	public static final int TIMING_CLOCK			= 0xF8;
	public static final int START                   = 0xFA;
	public static final int CONTINUE                = 0xFB;
	public static final int STOP                    = 0xFC;
	public static final int ACTIVE_SENSING          = 0xFE;	
	public static final int SYSTEM_RESET            = 0xFF;	
	public static final int META                    = 0xFF;
	
	/**
	 * Channel voice status bytes with a zero low nibble; per the MIDI standard the channel 0-15
	 * fills the low four bits, so NOTE_ON on channel 3 is 0x93.
	 */
	public static final int NOTE_OFF                = 0x80;
	public static final int NOTE_ON                 = 0x90;
	public static final int POLY_PRESSURE           = 0xA0;
	public static final int CONTROL_CHANGE          = 0xB0;
	public static final int PROGRAM_CHANGE          = 0xC0;
	public static final int CHANNEL_PRESSURE        = 0xD0;
	public static final int PITCH_BEND              = 0xE0;	
	
}
