/*
 * Builds a studio with the TestAudioDevices provider and adds a mono Tone, a stereo Tone and a Mix
 * with three mono inputs. It then checks isConnectable and each input's source port as connections
 * are made and removed.
 */
package com.peltadex.audio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.TestAudioDevices.Mix;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.studio.Connection;
import com.peltadex.studio.impl.DefaultStudio;

import org.junit.jupiter.api.Test;

/**
 * Audio ports connect an output to inputs of the same channel count; an input takes one source,
 * an output feeds any number of inputs.
 */
public class AudioPortRulesTest {

	@Test
	void inputTakesOneSourceOfSameChannelCount() throws Exception {
		DefaultStudio studio = TestAudioDevices.studio();
		Tone mono = (Tone) TestAudioDevices.add(studio, "Tone");
		Tone stereo = (Tone) TestAudioDevices.add(studio, "Stereo Tone");
		Mix mix = (Mix) TestAudioDevices.add(studio, "Mix");

		// The stereo output is refused because the mix input is mono.
		assertFalse(studio.isConnectable(stereo.out, mix.in[0]), "stereo into mono");
		Connection first = studio.connect(mono.out, mix.in[0]);
		assertSame(mono.out, mix.in[0].getSourcePort());
		// mix.out is mono like in[0], so this refusal comes only from in[0] already having a
		// source.
		assertFalse(studio.isConnectable(mix.out, mix.in[0]), "a connected input takes no second source");
		assertTrue(studio.isConnectable(mono.out, mix.in[1]), "an output feeds several inputs");
		studio.connect(mono.out, mix.in[1]);

		// Removing the first connection frees in[0] alone; in[1] keeps mono.out as its source.
		studio.disconnect(first);
		assertNull(mix.in[0].getSourcePort());
		assertSame(mono.out, mix.in[1].getSourcePort());
		assertTrue(studio.isConnectable(mix.out, mix.in[0]), "free again");
	}
}
