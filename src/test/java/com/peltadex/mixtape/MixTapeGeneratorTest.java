/*
 * Builds four crate entries with fixed tempos, one at 0 BPM, and runs the generator with a seeded
 * random and fixed options. It then reduces the resulting crate to file names so the tests can
 * compare their order. Two tests check the tempo order with and without appending the entries that
 * lack a tempo. A third checks that editing the options panel's name field writes through to the
 * options object and leaves the iteration and timeout settings unchanged.
 */
package com.peltadex.mixtape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.URIResource;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaEntry;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The generator (as the Media Manager's tool makes it) orders the crate's entries from the start tempo
 * to the end tempo; entries without BPM are left out, or appended when the option says so.
 */
class MixTapeGeneratorTest {

	/**
	 * Each entry gets the same 180 s duration and 0.5 RMS, so tempo is the only difference between
	 * entries, and its resource URI ends in the given name so generate can recover it.
	 */
	static MediaEntry entry(String name, double bpm) {
		DefaultMediaEntry me = new DefaultMediaEntry();
		me.setResource(new URIResource(URI.create("file:/music/" + name)));
		me.setDuration(180.0);
		DefaultAudioEntry ae = new DefaultAudioEntry();
		ae.setBpmCustom(bpm);
		ae.setRms(0.5);
		me.setAudioEntry(ae);
		return me;
	}

	static List<String> generate(boolean appendUnused) {
		// The entries are given out of tempo order, so a passing result shows the generator
		// ordered them; "none" has 0 BPM and is the entry without tempo.
		MediaEntry[] entries = { entry("a140", 140), entry("b100", 100), entry("none", 0), entry("c120", 120) };
		MixTapeGeneratorOptions options = new MixTapeGeneratorOptions();
		options.setName("Mix Tape");
		options.setStartBpm(100);
		options.setStartBpmWheight(1);
		options.setEndBpm(140);
		options.setEndBpmWheight(1);
		options.setAppendUnusedEntries(appendUnused);
		// The fixed seed of 1 makes the random choices repeat on every run, which keeps the
		// expected order stable.
		MixTapeGenerator generator = new PeltaDexMixTapeGenerator(new Random(1), new PeltaDexMixTapeValidator(300.0, 1.0));
		MediaCrate crate = generator.generateMixTape(entries, options);
		assertEquals("Mix Tape", crate.getName());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < crate.getEntryCount(); i++) {
			// The test relies on the resource's string form ending in the entry's name, taking the
			// text after the last slash.
			String path = String.valueOf(crate.getEntryAt(i).getResource());
			names.add(path.substring(path.lastIndexOf('/') + 1));
		}
		return names;
	}

	@Test
	void entriesGoFromStartTempoToEndTempo() {
		// Start 100 and end 140, both weighted 1, give the rising order 100, 120, 140, and the 0
		// BPM entry is absent.
		assertEquals(List.of("b100", "c120", "a140"), generate(false));
	}

	@Test
	void entriesWithoutTempoAreAppendedOnlyWhenAsked() {
		// The tempo order is the same as above, with the entry without tempo expected last.
		assertEquals(List.of("b100", "c120", "a140", "none"), generate(true));
	}

	@Test
	void dialogKeepsIterationsAndTimeoutWhenTheNameIsEdited() {
		MixTapeGeneratorOptions options = new MixTapeGeneratorOptions();
		options.setMaxIterations(500);
		options.setTimeoutMillis(300000);
		MixTapeGeneratorPanel panel = new MixTapeGeneratorPanel();
		panel.setMixTapeGeneratorOptions(options);
		// The name is read straight back after setting the text, so the panel must update the
		// options at once, with no separate commit step.
		panel.getTextFieldName().setText("Friday");
		assertEquals("Friday", options.getName());
		assertEquals(500, options.getMaxIterations());
		assertEquals(300000, options.getTimeoutMillis());
	}
}
