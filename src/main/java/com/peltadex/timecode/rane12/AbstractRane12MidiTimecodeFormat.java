/*
 * Describes a Rane Twelve MIDI timecode format for one deck and builds the decoder that turns that
 * deck's control-change ticks into a position. The constructor derives the name and title from the
 * deck number. createDecoder sets up a shader, maps the deck to a MIDI channel and passes the
 * fixed tick constants to a Rane12MidiTimecodeDecoderV02. Mode support uses the decoder's own
 * static check, so the format and the decoder accept the same modes.
 */
package com.peltadex.timecode.rane12;

import com.peltadex.timecode.AbstractTimecodeFormat;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.common.TimecodeShader;
import com.peltadex.timecode.impl.TimecodeShaderSupport;

public abstract class AbstractRane12MidiTimecodeFormat extends AbstractTimecodeFormat
{
	/**
	 * Position added per tick; the decoder multiplies its tick counter by this value, so 2000
	 * ticks give 1000.0.
	 */
	public static final double TWELVE_MIDI_TICK_MILLIS = 0.5;
	/**
	 * Controller number whose values carry the tick count; the decoder ignores every other
	 * controller.
	 */
	public static final int TWELVE_POSITION_CONTROL = 6;
	
	public static final int RANE12_DECK1 = 1;
	public static final int RANE12_DECK2 = 2;
	public static final int RANE12_DECK3 = 3;
	public static final int RANE12_DECK4 = 4;

	public static final int RANE12_DECK1_MIDI_CHANNEL = 0;
	public static final int RANE12_DECK2_MIDI_CHANNEL = 1;
	public static final int RANE12_DECK3_MIDI_CHANNEL = 2;
	public static final int RANE12_DECK4_MIDI_CHANNEL = 3;
	
	protected static final String NAME_PREFIX = "RaneTwelve";
	protected static final String TITLE_PREFIX = "Rane Twelve";

	private int twelveDeck;

	/**
	 * For deck 2 the name becomes "RaneTwelveDeck2" and the title becomes "Rane Twelve (Deck 2)".
	 */
	public AbstractRane12MidiTimecodeFormat(int twelveDeck)
	{
		this.twelveDeck = twelveDeck;
		setName(NAME_PREFIX + "Deck" + twelveDeck);
		setTitle(TITLE_PREFIX + " (Deck " + twelveDeck + ")");
	}

	public int getTwelveDeck()
	{
		return twelveDeck;
	}

	protected void setTwelveDeck(int twelveDeck)
	{
		this.twelveDeck = twelveDeck;
	}

	public boolean isScratchModeSupported(int mode)
	{
		return Rane12MidiTimecodeDecoderV02.isRane12ScratchModeSupported(mode);
	}
	
	public boolean isAudioDecoderSupported()
	{
		return false;
	}

	public boolean isMidiDecoderSupported()
	{
		return true;
	}
	
	public TimecodeDecoder createDecoder(
			float inputRate, 
			int inputBufFrames, 
			float outputRate, 
			int outputBufFrames, 
			double[] outputBuffer) 
	throws IllegalArgumentException
	{
		// The queue holds twice the output buffer's frames, so 512 frames give 1024 events.
		int eventQueueSize = outputBufFrames * 2;
		TimecodeShader shader = TimecodeShaderSupport.getInstance().createTimecodeShader();
		shader.setEventQueueSize(eventQueueSize);
		shader.setSampleRate(outputRate);

		double millisPerTick = TWELVE_MIDI_TICK_MILLIS;
		// With 0.5 this is 0.5 * 1e6 / 5 = 100000. It is the smallest elapsed time per tick, in
		// the units of handle's time argument, at which the decoder still moves the shader.
		double minTimePerTick = millisPerTick * 1e6 / 5.0D;
		int midiChannel = getMidiChannelForRane12Deck(twelveDeck);
		int controlKeyPosition = TWELVE_POSITION_CONTROL;
		
		Rane12MidiTimecodeDecoderV02 decoder = 
		
			new Rane12MidiTimecodeDecoderV02(
					this,
					shader, 
					outputRate,
					outputBuffer,
					millisPerTick,
					minTimePerTick,
					midiChannel,
					controlKeyPosition);

		return decoder;
	}
	
	/**
	 * Decks 1 to 4 map to channels 0 to 3. Any other number gives -1, which the decoder treats as
	 * accepting every channel.
	 */
	protected int getMidiChannelForRane12Deck(int twelveDeck)
	{
		switch(twelveDeck)
		{
		case RANE12_DECK1:
			return RANE12_DECK1_MIDI_CHANNEL;
		case RANE12_DECK2:
			return RANE12_DECK2_MIDI_CHANNEL;
		case RANE12_DECK3:
			return RANE12_DECK3_MIDI_CHANNEL;
		case RANE12_DECK4:
			return RANE12_DECK4_MIDI_CHANNEL;
		default:
			return -1;
		}
	}

	
}
