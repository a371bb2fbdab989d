package com.peltadex.editor.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.impl.old.MergedTimecodeModelOLD;

import org.junit.jupiter.api.Test;

/**
 * The items of the editor lines become timecode models (the needle position, one value a frame)
 * through the registered interpolators, and fader models from their fader moves.
 */
class EditorInterpolationTest {

	static DefaultInterpolatorRegistry registry() {
		// the lab registers these three, the first one becomes the default
		DefaultInterpolatorRegistry registry = new DefaultInterpolatorRegistry();
		registry.registerInterpolatorProvider(new CubicSplineInterpolatorProvider());
		registry.registerInterpolatorProvider(new LinearInterpolatorProvider());
		registry.registerInterpolatorProvider(new HermiteSplineInterpolatorProvider());
		return registry;
	}

	static DefaultWaxEditorItem item(double start, double value, double... points) {
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		for (int i = 0; i < points.length; i += 2) {
			sem.putTimecodePoint(points[i], points[i + 1]);
		}
		DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
		item.setStartTime(start);
		item.setStartValue(value);
		return item;
	}

	@Test
	void twoTimecodePointsAreInterpolatedLinearly() throws Exception {
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.setStartTime(1000.0);
		wem.setDefaultInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		// from the item's start (1000 ms on the line, needle at 5000 ms) forward by 100 ms, then back
		wem.addItem(item(0.0, 5000.0, 100.0, 100.0, 300.0, -100.0));

		InterpolatedTimecodeModel[] models = WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, registry());
		assertEquals(1, models.length);
		InterpolatedTimecodeModel tc = models[0];
		assertEquals(1000.0, tc.getStartTime());
		assertEquals(300, tc.getFrameLength());
		double[] v = new double[6];
		tc.getValues(0.0, 50.0, v, 0, 6);
		assertArrayEquals(new double[] { 5000, 5050, 5100, 5050, 5000, 4950 }, v, 1e-9);
	}

	@Test
	void itemsAreGroupedByConnectionAndInterpolation() throws Exception {
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		DefaultWaxEditorItem a = item(0.0, 0.0, 100.0, 100.0);
		DefaultWaxEditorItem b = item(100.0, 100.0, 100.0, -100.0);
		b.setAutoConnect(true);
		DefaultWaxEditorItem c = item(200.0, 0.0, 100.0, 50.0);
		c.setAutoConnect(true);
		c.setInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		wem.addItem(c);
		wem.addItem(a);
		wem.addItem(b);

		// a and b join (b is connected, same default interpolation); c names another one
		InterpolatedTimecodeModel[] models = WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, registry());
		assertEquals(2, models.length);
		assertEquals(2, models[0].getWaxEditorItemCount());
		assertEquals(a, models[0].getWaxEditorItemAt(0));
		assertEquals(200, models[0].getFrameLength());
		assertEquals(c, models[1].getWaxEditorItemAt(0));
		assertEquals(200.0, models[1].getStartTime());

		c.setInterpolation("NoSuchInterpolation");
		assertThrows(RuntimeException.class, () -> WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, registry()));
		c.setInterpolation(null);
		assertThrows(RuntimeException.class, () -> WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, new DefaultInterpolatorRegistry()), "no default interpolator");
	}

	@Test
	void groupsAreMergedAtTheirStartTimes() throws Exception {
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.setDefaultInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		wem.addItem(item(0.0, 100.0, 200.0, 200.0));
		wem.addItem(item(1000.0, 5000.0, 200.0, -200.0)); // not connected: a second group
		InterpolatedTimecodeModel[] models = WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, registry());
		assertEquals(2, models.length);

		// the lab plays an editor line through one merged model, read at line time
		MergedTimecodeModelOLD merged = new MergedTimecodeModelOLD(1000f);
		merged.addTimecodeModels(models);
		assertEquals(1200, merged.getFrameLength());
		double[] v = new double[1];
		merged.getValues(100.0, 1.0, v, 0, 1);
		assertEquals(200.0, v[0], 1e-9);
		merged.getValues(1100.0, 1.0, v, 0, 1);
		assertEquals(4900.0, v[0], 1e-9);
	}

	@Test
	void faderMovesAndClicksBecomeAFaderCurve() throws Exception {
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		DefaultWaxEditorItem item = item(0.0, 0.0, 400.0, 200.0);
		// closed at 100 ms: a click of 100 ms opening within 10 ms, held, closing in the last 10 ms
		item.getModel().putFaderMove(100.0, new DefaultFaderClick(100.0, 10.0, 10.0, 0f, 1f));
		wem.addItem(item);

		InterpolatedFaderModel[] faders = WaxEditorUtil.createInterpolatedFaderModels(1000f,
				new WaxEditorModel[] { wem }, 1, registry(), 10.0, 10.0);
		assertEquals(1, faders.length);
		float[] v = new float[400];
		faders[0].getValues(0L, v, 0, v.length);
		// faded in to open, closed by the click from 110 to 190 ms, open again, faded out at the end
		int[] at = { 0, 5, 50, 105, 150, 195, 250, 395 };
		float[] expected = { 0f, 0.5f, 1f, 0.5f, 0f, 0.5f, 1f, 0.5f };
		for (int i = 0; i < at.length; i++) {
			assertEquals(expected[i], v[at[i]], 1e-5f, "at " + at[i] + " ms");
		}
	}
}
