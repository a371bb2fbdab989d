package com.peltadex.timecode.rane12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.peltadex.timecode.TimecodeDecoder;

/**
 * Rane Twelve MIDI timecode: control change #6 on the deck's channel carries 7-bit relative ticks
 * of 0.5 ms each, which the decoder turns into record positions (ms) per output frame.
 */
class Rane12MidiTimecodeTest {

	private static final int FRAMES = 441; // 10 ms at 44.1 kHz
	private static final long TICK_NANOS = 500000L; // one tick each 0.5 ms: normal speed

	@Test
	void controlChangeTicksTurnIntoPositions() {
		double[] out = new double[FRAMES];
		TimecodeDecoder decoder = new Rane12Deck2MidiTimecodeFormat().createDecoder(44100f, FRAMES, 44100f, FRAMES, out);
		assertTrue(decoder.isMidiDecoder());
		int value = 120; // counts up through the 7-bit wrap
		long time = 0L;
		for (int block = 0; block < 100; block++) {
			for (int k = 0; k < 20; k++) {
				decoder.handle(time + k * TICK_NANOS, 0xB1, 6, value & 0x7F);
				value++;
			}
			decoder.produce(time, FRAMES);
			time += 20 * TICK_NANOS;
		}
		// 1999 ticks after the first message: 999.5 ms, reached at normal speed
		assertEquals(999.5, out[FRAMES - 1], 1.0);
		assertEquals(1000.0 / 44100.0, (out[FRAMES - 1] - out[0]) / (FRAMES - 1), 0.001);
	}

	@Test
	void onlyThePositionControlOfTheDeckChannelCountsTicksAcrossTheWrap() {
		double[] out = new double[FRAMES];
		Rane12MidiTimecodeDecoderV02 decoder = (Rane12MidiTimecodeDecoderV02) new Rane12Deck1MidiTimecodeFormat()
				.createDecoder(44100f, FRAMES, 44100f, FRAMES, out);
		decoder.handle(0L, 0xB0, 6, 10); // baseline
		decoder.handle(1000000L, 0xB1, 6, 20); // deck 2's channel
		decoder.handle(1000000L, 0xB0, 7, 20); // another control
		decoder.handle(1000000L, 0x90, 6, 20); // note on
		assertEquals(0L, decoder.getTicker());
		decoder.handle(2000000L, 0xB0, 6, 12); // +2 ticks in 2 ms
		assertEquals(2L, decoder.getTicker());
		decoder.handle(3000000L, 0xB0, 6, 126); // 12 -> 126 is 14 ticks back across the wrap
		assertEquals(-12L, decoder.getTicker());

		assertFalse(decoder.isModeSupported(TimecodeDecoder.MODE_ABSOLUTE));
		assertTrue(decoder.isModeSupported(TimecodeDecoder.MODE_SPLATTER));
		// the internal mode plays on at nominal speed
		decoder.setMode(TimecodeDecoder.MODE_INTERNAL);
		decoder.produce(3000000L, FRAMES);
		assertEquals(1000.0 / 44100.0, out[1] - out[0], 1e-9);
	}
}
