package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.SECOND;
import static com.peltadex.waxlab.view.LabPanels.chunks;
import static com.peltadex.waxlab.view.LabPanels.edt;
import static com.peltadex.waxlab.view.LabPanels.leftAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.Line;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Open File (and a drop outside the lines) puts a media file into a new line of the lab. */
@Timeout(60)
class OpenMediaFileTest {

	@TempDir
	Path dir;

	@Test
	void openedWavBecomesANewLineHoldingItsAudio() throws Exception {
		LabPanels lp = new LabPanels(dir.toFile());
		AudioLine selected = lp.audioLine(LabPanels.wav(new File(dir.toFile(), "take.wav")));
		lp.select(0, 0, 0);
		File wav = LabPanels.wav(new File(dir.toFile(), "tone.wav"));
		double atHalf = leftAt(selected, SECOND / 2);

		// what Open File does with each chosen file: no drop location
		edt(() -> lp.panel.dropFile(wav, null));

		assertEquals(2, lp.lab.getLineCount());
		Line opened = lp.lab.getLineAt(1);
		assertTrue(opened instanceof AudioLine);
		assertEquals("tone", opened.getName());
		assertEquals(1, chunks(opened).length);
		assertEquals(SECOND, chunks(opened)[0].getChunkEnd());
		assertEquals(atHalf, leftAt(opened, SECOND / 2), 1e-9);
		// the line that was selected before keeps its own content only
		assertEquals(1, chunks(selected).length);
		assertEquals(SECOND, chunks(selected)[0].getChunkEnd());
	}
}
