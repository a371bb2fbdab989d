/*
 * Tests decoding of LFSR timecode. decode() synthesises a format's stereo signal frame by frame
 * with signal(), feeds it block by block to a decoder the format creates, and returns the
 * positions of the last produced block; step() reduces those to ms per frame. The other tests
 * check that Lfsr.fwd and rev undo each other, that LfsrTable.lookup inverts timecode, which modes
 * formats and decoders accept, and that the V07 shader keeps an event's time after a NaN skip
 * request.
 */
package com.peltadex.timecode.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.common.CustomLfsrTimecodeDefinition;
import com.peltadex.timecode.common.CustomLfsrTimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.format.Serato2aTimecodeFormat;

/**
 * An LFSR decoder turns a stereo timecode signal into positions (ms) at the speed and in the
 * direction the record turns; the tables and the factory rules it rests on.
 */
class LfsrTimecodeDecodingTest {

	/**
	 * 300 blocks of 1024 frames at 44100 Hz give about 6.97 s of signal per decode run.
	 */
	private static final float RATE = 44100f;
	private static final int FRAMES = 1024;
	private static final int BLOCKS = 300;

	@Test
	void stereoSignalDecodesToPositionSpeedAndDirection() {
		LfsrTimecodeFormat format = new Serato2aTimecodeFormat();
		LfsrTable table = new LfsrTable(format.getDefinition(), false);
		// 1000 / 44100 ≈ 0.02268 ms per frame.
		double nominal = 1000.0 / RATE; // ms of record per frame at normal speed

		// relative mode: positions follow the speed and direction of the signal
		double[] fwd = decode(format, table, 10.0, 1.0, TimecodeDecoder.MODE_RELATIVE);
		// The measured step must fall within 1 % of the expected step.
		assertEquals(nominal, step(fwd), nominal * 0.01);
		double[] back = decode(format, table, 20.0, -0.5, TimecodeDecoder.MODE_RELATIVE);
		assertEquals(-0.5 * nominal, step(back), nominal * 0.01);

		// absolute mode: positions lock onto the place of the signal on the record
		double end = (BLOCKS - 1) * FRAMES * nominal;
		double[] absFwd = decode(format, table, 10.0, 1.0, TimecodeDecoder.MODE_ABSOLUTE);
		// The run starts at 10 s = 10000 ms, so the first output of the last block is expected
		// near 16942.8 ms, within 25 ms.
		assertEquals(10000.0 + end, absFwd[0], 25.0);
		double[] absBack = decode(format, table, 20.0, -1.0, TimecodeDecoder.MODE_ABSOLUTE);
		// Playing backwards at full speed from 20000 ms should end the run near 13057.2 ms.
		assertEquals(20000.0 - end, absBack[0], 25.0);
		assertEquals(-nominal, step(absBack), nominal * 0.01);
	}

	@Test
	void tablesMapEachCodeToItsSlotAndRefuseLengthsPastThePeriod() {
		// A 4-bit register: the fwd/rev round trip must hold for all 16 values from 0 to 15.
		Lfsr lfsr = new Lfsr(4, 0x2);
		for (int x = 0; x < 16; x++) {
			assertEquals(x, lfsr.rev(lfsr.fwd(x)));
		}
		// 15 slots from seed 1. Because each lookup returns its own slot, the 15 codes are
		// distinct, and since 0 is absent they are exactly the 15 nonzero 4-bit values.
		LfsrTable table = new LfsrTable(custom(4, 0x2, 1, 15), true);
		for (int i = 0; i < table.length(); i++) {
			assertEquals(i, table.lookup(table.timecode(i)));
		}
		assertEquals(-1, table.lookup(0));

		// A 16th slot would therefore have to repeat a code, and the table constructor rejects it.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new LfsrTable(custom(4, 0x2, 1, 16), false));
		assertTrue(e.getMessage().startsWith("Timecode has wrapped"), e.getMessage());
	}

	@Test
	void factoryOffersModesByKindAndRefusesOtherFormats() {
		LfsrTimecodeDecoderFactory factory = LfsrTimecodeDecoderFactory.getInstance();
		// With zero bits the format supports only relative mode, while the 4-bit coded format also
		// supports MODE_ULTIMATE but not mode 5.
		LfsrTimecodeFormat relative = new CustomLfsrTimecodeFormat(custom(0, 0, 0, 0));
		LfsrTimecodeFormat coded = new CustomLfsrTimecodeFormat(custom(4, 0x2, 1, 15));
		assertTrue(relative.isScratchModeSupported(TimecodeDecoder.MODE_RELATIVE));
		assertFalse(relative.isScratchModeSupported(TimecodeDecoder.MODE_ABSOLUTE));
		assertTrue(coded.isScratchModeSupported(TimecodeDecoder.MODE_ULTIMATE));
		assertFalse(coded.isScratchModeSupported(5));

		// A null format is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> factory.createDecoder(null, RATE, FRAMES, RATE, FRAMES, new double[FRAMES]));

		TimecodeDecoder decoder = coded.createDecoder(RATE, FRAMES, RATE, FRAMES, new double[FRAMES]);
		// The decoder starts in relative mode, and setMode with an unsupported value leaves the
		// mode unchanged.
		assertEquals(TimecodeDecoder.MODE_RELATIVE, decoder.getMode());
		decoder.setMode(7);
		assertEquals(TimecodeDecoder.MODE_RELATIVE, decoder.getMode());
		// The MIDI entry point handle() throws for this audio decoder.
		assertThrows(UnsupportedOperationException.class, () -> decoder.handle(0L, 0xB0, 6, 1));
	}

	@Test
	void shaderKeepsEventTimesAfterASkipRequest() {
		TimecodeShaderV07 shader = new TimecodeShaderV07();
		shader.setSampleRate(50000); // 20000 ns per sample
		double[] buf = new double[40];
		shader.setSampleBuffer(buf);
		shader.setEventQueueSize(8);
		// The NaN value marks the skip request at sample 10, followed by a real event at sample 20
		// with value 100.
		shader.move(10 * 20000L, Double.NaN); // skip request at sample 10
		shader.move(20 * 20000L, 100.0);
		shader.produce(0L, buf.length);
		// Index 20 still holds 0.0 and the 100 appears at index 21, which shows the skip did not
		// shift the later event.
		assertEquals(0.0, buf[20]);
		assertEquals(100.0, buf[21], "the event at sample 20 is taken at sample 20");
	}

	/**
	 * Plays the timecode from startSeconds at the given speed through a decoder of the format and
	 * returns the positions of the last block.
	 */
	private static double[] decode(LfsrTimecodeFormat format, LfsrTable table, double startSeconds, double speed, int mode) {
		// The decoder writes into out on each produce(), so only the last block's positions remain
		// when this returns.
		double[] out = new double[FRAMES];
		TimecodeDecoder decoder = format.createDecoder(RATE, FRAMES, RATE, FRAMES, out);
		decoder.setMode(mode);
		// Interleaved stereo: two doubles per frame.
		double[] in = new double[FRAMES * 2];
		// 1024 × 1e9 / 44100 ≈ 23219954 ns per block, truncated to a long.
		long nanosPerBlock = (long) (FRAMES * 1e9 / RATE);
		long time = 0L;
		for (int b = 0; b < BLOCKS; b++) {
			for (int i = 0; i < FRAMES; i++) {
				// The record frame is the start frame plus the elapsed frames times the speed. For
				// example, a 10 s start gives 441000, and a speed of −0.5 runs backwards at half
				// pace.
				double frame = startSeconds * RATE + (b * FRAMES + i) * speed;
				signal(format.getDefinition(), table, frame, in, 2 * i);
			}
			// decode and produce use the same block time, so each block's positions come from the
			// block just fed in.
			decoder.decode(time, in, 0, in.length);
			decoder.produce(time, FRAMES);
			time += nanosPerBlock;
		}
		decoder.close();
		return out;
	}

	/** The stereo timecode at a frame: one sine cycle per slot, its level set by the slot's bit. */
	private static void signal(LfsrTimecodeDefinition def, LfsrTable table, double frame, double[] buf, int ofs) {
		// wave counts timecode cycles: its integer part is the slot and its fraction the phase
		// within that slot.
		double wave = frame * def.getResolution() / RATE;
		int slot = (int) wave;
		// The level comes from the low bit of the slot's code, scaled by the format's base
		// amplitude.
		double amp = def.getAmp() * (((table.timecode(slot) & 1) != 0) ? def.getAmp1() : def.getAmp0());
		double w = wave - slot + def.getAngle();
		// The right channel runs a quarter cycle ahead, so each frame is (sin, cos) of the same
		// phase, a point on a circle of radius amp.
		buf[ofs] = Math.sin(w * 2 * Math.PI) * amp;
		buf[ofs + 1] = Math.sin((w + 0.25) * 2 * Math.PI) * amp;
	}

	private static double step(double[] out) {
		// The mean change per frame, taken over the block's 1023 intervals.
		return (out[FRAMES - 1] - out[0]) / (FRAMES - 1);
	}

	private static CustomLfsrTimecodeDefinition custom(int bits, int taps, int seed, int length) {
		CustomLfsrTimecodeDefinition def = new CustomLfsrTimecodeDefinition();
		def.setName("Test" + bits);
		// At 1000 cycles a second, each slot lasts 44.1 frames at 44100 Hz.
		def.setResolution(1000);
		def.setBits(bits);
		def.setTaps(taps);
		def.setSeed(seed);
		def.setLength(length);
		return def;
	}
}
