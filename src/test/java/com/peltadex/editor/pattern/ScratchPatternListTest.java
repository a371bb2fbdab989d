package com.peltadex.editor.pattern;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPattern;
import com.peltadex.editor.ScratchPatternManager;
import com.peltadex.editor.ScratchPatternProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The lab's scratch generator lists the patterns of the providers that the services file names,
 * and inserts a pattern's model stretched to the chosen duration.
 */
class ScratchPatternListTest {

	@Test
	void patternsAreListedThroughTheManager() {
		ScratchPatternProvider[] providers = ScratchPatternManager.getInstance().getScratchPatternProviders();
		List<String> names = new ArrayList<>();
		for (ScratchPatternProvider provider : providers) {
			for (ScratchPattern pattern : provider.getScratchPatterns()) {
				names.add(pattern.getName());
			}
		}
		assertEquals(List.of("Baby", "Stab", "Chirp", "Flare", "Flirp", "Orbit1Click", "Orbit2Click", "Orbit3Click",
				"Spin", "Backspin"), names);
	}

	@Test
	void patternModelsJoinAndStretch() {
		// a baby scratch goes forward and back in two beats
		ScratchEditorModel baby = new BabyScratchPattern().createScratchEditorModel();
		assertEquals(2.0, baby.getTimeLength());
		assertEquals(0.0, baby.getTimecodePointValueAt(baby.getTimecodePointCount() - 1));

		// a flirp is a flare followed by a chirp, with their clicks
		FlirpScratchPattern flirp = new FlirpScratchPattern();
		assertEquals(4.0, flirp.getBeatLength());
		assertEquals("Flirp: [Flare: +|+-|- / Chirp: +|-]", flirp.getDescription());
		ScratchEditorModel joined = flirp.createScratchEditorModel();
		assertEquals(4.0, joined.getTimeLength());
		assertEquals(8, joined.getTimecodePointCount());
		assertEquals(3, joined.getFaderMoveCount());
		assertEquals(2.0 + 0.5, joined.getFaderMoveOffsetAt(2), 1e-12, "the chirp's click follows the flare");

		// a spin then a backspin: the second starts where the needle was left
		ScratchEditorModel spins = new AbstractComboScratchPattern(new ScratchPattern[] {
				new SpinScratchPattern(), new BackspinScratchPattern() }) { }.createScratchEditorModel();
		assertArrayEquals(new double[] { 1.0, 0.0 }, new double[] { spins.getTimecodePointValueAt(0),
				spins.getTimecodePointValueAt(1) });

		// the generator stretches a pattern to 600 ms with the needle following the time scale
		ScratchEditorModel stab = new StabScratchPattern().createScratchEditorModel();
		double timeFactor = 600.0 / stab.getTimeLength();
		ScratchEditorModel stretched = stab.createCopy(timeFactor, timeFactor);
		assertEquals(600.0, stretched.getTimeLength(), 1e-9);
		assertEquals(300.0, stretched.getTimecodePointValueAt(1), 1e-9);
		assertEquals(225.0, stretched.getFaderMoveOffsetAt(0), 1e-9);
		assertEquals(450.0, stretched.getFaderMoveAt(0).getTimeLength(), 1e-9);
		assertTrue(stab.getFaderMoveAt(0) != stretched.getFaderMoveAt(0), "the copy has its own moves");
	}
}
