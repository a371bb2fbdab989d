package com.peltadex.fader.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peltadex.fader.FaderCurve;

import org.junit.jupiter.api.Test;

/**
 * Fader curves give volumes for fader positions: each family's shape, placed between the cut-in
 * and the decay position, and the text form the settings and lab files keep them in.
 */
class FaderCurveVolumesTest {

	private static final float EPS = 1e-5f;

	@Test
	void eachFamilyGivesItsShapeOverTheWholeTravel() {
		// a new curve has cut-in 0 and decay 1: the volume is the family's shape itself
		assertEquals(0.25f, new LinearFaderCurve().getVolume(0.25f), EPS);
		assertEquals(0f, new SharpFaderCurve().getVolume(0f), EPS);
		assertEquals(1f, new SharpFaderCurve().getVolume(0.01f), EPS);
		assertEquals((float) Math.sin(Math.PI / 4), new Cosine1FaderCurve().getVolume(0.5f), EPS);
		assertEquals(0.5f, new Cosine2FaderCurve().getVolume(0.5f), EPS);
		assertEquals((float) (0.5 - Math.cos(Math.PI / 4) / 2), new Cosine2FaderCurve().getVolume(0.25f), EPS);
		assertEquals(0.25f, new ExponentialFaderCurve(2f).getVolume(0.5f), EPS);
		ArrayFaderCurve array = new ArrayFaderCurve(new float[] { 0.2f, 1f, 0.5f });
		assertEquals(0.2f, array.getVolume(0f), EPS);
		assertEquals(0.6f, array.getVolume(0.25f), EPS);
		assertEquals(0.5f, array.getVolume(1f), EPS);
		// the reversed curve reads the travel from the other end
		assertEquals(0.75f, FaderCurveUtil.getReversedFaderCurve(new LinearFaderCurve()).getVolume(0.25f), EPS);
	}

	@Test
	void cutInAndDecayPlaceTheShapeOnTheTravel() {
		// line fader: silent at the bottom, full exactly at the top
		FaderCurve line = FaderCurveUtil.createDefaultFaderCurve("Line", false);
		assertEquals(0f, line.getVolume(0f), EPS);
		assertEquals(1f, line.getVolume(1f), 0f);
		assertEquals((0.5f - 1e-4f) / (1f - 1e-4f), line.getVolume(0.5f), EPS);

		// cross fader: full from 0.49 on, so both decks are full at the centre (MIDI 63 and 64)
		FaderCurve cross = FaderCurveUtil.createDefaultFaderCurve("Cross", true);
		FaderCurve other = FaderCurveUtil.getReversedFaderCurve(cross);
		assertEquals(0.5f, cross.getVolume(0.0001f + (0.49f - 0.0001f) / 2f), EPS);
		for (float pos : new float[] { 63f / 127f, 64f / 127f }) {
			assertEquals(1f, cross.getVolume(pos), 0f);
			assertEquals(1f, other.getVolume(pos), 0f);
		}
		assertEquals(0f, other.getVolume(1f), 0f);

		// below the cut-in the fader is silent; a sharp curve cuts in hard right there
		SharpFaderCurve sharp = new SharpFaderCurve();
		sharp.setCutIn(0.1f);
		sharp.setDecay(0.6f);
		assertEquals(0f, sharp.getVolume(0.1f), 0f);
		assertEquals(1f, sharp.getVolume(0.1001f), 0f);
		ExponentialFaderCurve exp = new ExponentialFaderCurve(2f);
		exp.setCutIn(0.2f);
		exp.setDecay(0.6f);
		assertEquals(0f, exp.getVolume(0.19f), 0f);
		assertEquals(0.25f, exp.getVolume(0.4f), EPS);
		assertEquals(1f, exp.getVolume(0.9f), EPS);

		// a decay at or below the cut-in leaves only the cut
		LinearFaderCurve cut = new LinearFaderCurve();
		cut.setCutIn(0.5f);
		cut.setDecay(0f);
		assertEquals(0f, cut.getVolume(0.49f), 0f);
		assertEquals(1f, cut.getVolume(0.5f), 0f);

		// an array curve with cut-in 0 keeps its first value at the bottom, a cut-in silences it
		ArrayFaderCurve array = new ArrayFaderCurve(new float[] { 0.2f, 1f });
		assertEquals(0.2f, array.getVolume(0f), EPS);
		array.setCutIn(0.0001f);
		assertEquals(0f, array.getVolume(0f), 0f);
	}

	@Test
	void textFormAndClonesKeepTheVolumes() throws Exception {
		ExponentialFaderCurve exp = new ExponentialFaderCurve(3f);
		exp.setName("Scratch");
		exp.setCutIn(0.05f);
		exp.setDecay(0.45f);
		String text = FaderCurveUtil.formatFaderCurve(exp);
		assertEquals("ExponentialFaderCurve[name=Scratch][cutIn=0.05][decay=0.45][exponent=3.0]", text);
		FaderCurve back = FaderCurveUtil.parseFaderCurve(text);
		assertEquals(exp, back);
		for (float pos = 0f; pos <= 1f; pos += 0.05f) {
			assertEquals(exp.getVolume(pos), back.getVolume(pos), 0f);
		}
		FaderCurve array = FaderCurveUtil.parseFaderCurve("ArrayFaderCurve[cutIn=0][decay=0.5][array=0 : 0.5 : 1]");
		assertEquals(0.75f, array.getVolume(0.375f), EPS);
		assertEquals(1f, array.getVolume(0.7f), EPS);
		assertThrows(IllegalArgumentException.class, () -> FaderCurveUtil.parseFaderCurve("SquareFaderCurve[name=A]"));

		// a clone is a separate curve; a changed exponent makes it a different curve
		ExponentialFaderCurve copy = (ExponentialFaderCurve) exp.cloneFaderCurve();
		assertNotSame(exp, copy);
		assertEquals(exp, copy);
		copy.setExponent(0.5f);
		assertNotEquals(exp, copy);
		assertEquals(3f, exp.getExponent(), 0f);
	}
}
