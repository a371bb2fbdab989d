package com.peltadex.editor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.lock.LockManager;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultTimecodeFile;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A recorded timecode line is turned into an editor item whose points give the recording back
 * when they are interpolated.
 */
@Timeout(60)
class TimecodeModelAnalyzerTest {

	@TempDir
	Path dir;

	@Test
	void recordedScratchBecomesAnEditorItem() throws Exception {
		// two seconds at 1 kHz: the record plays from one minute in, is pulled back and pushed forward
		double[] needle = new double[2000];
		for (int i = 0; i < needle.length; i++) {
			needle[i] = 60000.0 + i * 0.5 + 150.0 * Math.sin(i * Math.PI / 500.0);
		}
		CachedTimecodeModel recording = new CachedTimecodeModel(1000f, 0, 256, 4,
				LockManager.getInstance().createLockFactory(), false, false, null,
				new DefaultTimecodeFile(dir.resolve("rec.wlt").toFile(), 1000f), false);
		recording.append(needle, 0, needle.length);

		WaxEditorItem item = new PeltaDexTimecodeModelAnalyzer(recording, 100, 0.5).analyzeTimecodeModel();
		int points = item.getModel().getTimecodePointCount();
		assertTrue(points >= 3 && points <= 100, points + " points");
		assertEquals(60000.0, item.getStartValue(), 1e-9);
		assertEquals(1999.0, item.getModel().getTimeLength(), 1e-9);

		// the item put on an editor line, interpolated as the lab does
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.addItem(item);
		InterpolatedTimecodeModel[] tc = WaxEditorUtil.createInterpolatedTimecodeModels(1000f,
				new WaxEditorModel[] { wem }, 1, EditorInterpolationTest.registry());
		double[] v = new double[1999];
		tc[0].getValues(0L, v, 0, v.length);
		for (int i = 0; i < v.length; i++) {
			assertEquals(needle[i], v[i], 2.0, "at " + i + " ms");
		}
		recording.close();
	}

	@Test
	void limitsAreChecked() {
		assertThrows(IllegalArgumentException.class, () -> new PeltaDexTimecodeModelAnalyzer(null, 1, 0.5));
		assertThrows(IllegalArgumentException.class, () -> new PeltaDexTimecodeModelAnalyzer(null, 10, 0.0));
	}
}
