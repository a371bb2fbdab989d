/*
 * Checks that MidiProcessorFaderDecoder turns controller messages into fader volumes on a volume
 * shader. Each test builds a shader, gives it to a decoder, then passes fader configs made by
 * config, and reads the faders the decoder installed with getFaders. Every expected volume is the
 * Line curve at position value / 127, read from the other end for a reversed fader. The tests
 * always set the shader array before the configs and read the faders only afterwards.
 */
package com.peltadex.fader.midi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.VolumeShader;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.fader.impl.VolumeShaderSupport;
import com.peltadex.midi.MidiMapping;

import org.junit.jupiter.api.Test;

/**
 * MIDI-controlled faders: a controller message on the mapped channel and controller becomes a
 * fader position (0..127 over 0..1) whose curve volume reaches the volume shaders.
 */
class MidiFaderDecodingTest {

	/**
	 * The mapping text is "channel, status, index, action name", with a 1-based channel, so "1,
	 * 176, 7" matches controller 7 on status byte 0xB0.
	 */
	private static DefaultMidiFaderConfig config(String mapping, FaderCurve curve, boolean reverse) {
		DefaultMidiFaderConfig config = new DefaultMidiFaderConfig();
		config.setMidiMapping(MidiMapping.parseMidiMapping(mapping));
		config.setFaderCurve(curve);
		config.setReverseMode(reverse);
		return config;
	}

	@Test
	void controllerMessagesMoveTheMappedFaders() throws Exception {
		FaderCurve curve = FaderCurveUtil.createDefaultFaderCurve("Line", false);
		VolumeShader shader = VolumeShaderSupport.getInstance().createVolumeShader();
		shader.setOutputChannels(2);
		shader.setOutputBuffer(new double[2 * 480]);
		shader.setEventQueueSize(16);
		shader.setSampleRate(48000);
		MidiProcessorFaderDecoder decoder = new MidiProcessorFaderDecoder();
		decoder.setChannelCount(2);
		decoder.setVolumeShaderArray(new VolumeShader[] { shader });
		// Four configs give only two faders: the note-on mapping (status 144) and the any-channel
		// mapping make none, so faders[0] and faders[1] are the line and reversed ones, in config
		// order.
		decoder.setFaderConfigArray(new FaderConfig[] {
				config("1, 176, 7, Line", curve, false),
				config("1, 176, 8, Reversed", curve, true),
				config("1, 144, 9, Note", curve, false), // only controllers drive faders
				config("any, 176, 10, Omni", curve, false) }); // a fader needs one channel
		Fader[] faders = shader.getFaders();
		assertEquals(2, faders.length);
		Fader line = faders[0];
		Fader reversed = faders[1];
		// Before any message a fader sits at position 0.5.
		assertEquals(curve.getVolume(0.5f), line.getVolume(), 1e-6, "starts at the initial position");

		// 0xB0 is a control change on channel 1; value 127 becomes position 127 / 127 = 1.
		decoder.process(1L, 0xB0, 7, 127);
		assertEquals(curve.getVolume(1f), line.getVolume(), 1e-6);
		decoder.process(2L, 0xB0, 7, 32);
		assertEquals(curve.getVolume(32 / 127f), line.getVolume(), 1e-6);
		// 0xB1 is channel 2 and 0x90 is a note-on, so neither matches and the line fader keeps its
		// value of 32.
		decoder.process(3L, 0xB1, 7, 127); // other channel
		decoder.process(4L, 0x90, 7, 127); // not a controller
		assertEquals(curve.getVolume(32 / 127f), line.getVolume(), 1e-6);

		decoder.process(5L, new javax.sound.midi.ShortMessage(0xB0, 8, 127));
		// Reverse mode reads the position from the other end: value 127 gives position 1, which
		// becomes curve position 0.
		assertEquals(curve.getVolume(0f), reversed.getVolume(), 1e-6, "a reversed fader at the top is closed");
		// A message for controller 8 leaves controller 7's fader unchanged.
		assertEquals(curve.getVolume(32 / 127f), line.getVolume(), 1e-6);
	}

	@Test
	void aFaderAtTheBottomGetsItsCurveVolume() throws Exception {
		FaderCurve curve = FaderCurveUtil.createDefaultFaderCurve("Line", false);
		VolumeShader shader = VolumeShaderSupport.getInstance().createVolumeShader();
		shader.setOutputChannels(2);
		MidiProcessorFaderDecoder decoder = new MidiProcessorFaderDecoder();
		decoder.setChannelCount(2);
		decoder.setVolumeShaderArray(new VolumeShader[] { shader });
		DefaultMidiFaderConfig config = config("1, 176, 7, Reversed", curve, true);
		config.setRuntimeId("fader");
		// Init value 0 on a reversed fader becomes curve position 1 - 0 = 1.
		config.setInitValue(0f);
		decoder.setFaderConfigArray(new FaderConfig[] { config });
		Fader fader = shader.getFaders()[0];
		assertEquals(curve.getVolume(1f), fader.getVolume(), 1e-6, "a reversed fader at the bottom is open");

		// the user turns reverse mode off: the same fader, still at the bottom, closes
		config.setReverseMode(false);
		// Applying the same config array again updates the fader object read earlier instead of
		// replacing it, so the old reference shows the new volume.
		decoder.setFaderConfigArray(new FaderConfig[] { config });
		assertEquals(curve.getVolume(0f), fader.getVolume(), 1e-6);
	}
}
