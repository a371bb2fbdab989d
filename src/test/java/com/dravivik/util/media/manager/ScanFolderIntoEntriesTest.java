/*
 * Creates a folder with two WAV tones that differ in channels, rate and length, plus a text file.
 * It adds the folder as a directory crate and checks two things: only the WAV files become rows,
 * and each scanned entry carries the format, duration, channel count and frame rate it was written
 * with. addDirectoryCrate returns only once two rows have a duration above zero, so every later
 * read sees scanned entries.
 */
package com.dravivik.util.media.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Crate Directory..." in the Media Manager: the folder becomes a crate, its media files (and only
 * those) are loaded into the table and scanned into entries with their audio facts.
 */
@Timeout(90)
class ScanFolderIntoEntriesTest {

	@TempDir
	Path tmp;

	@Test
	void folderCrateLoadsAndScansItsMediaFiles() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("music"));
		MediaManagerFixture.wav(dir, "one.wav", 2, 44100, 1.0, 0.5);
		MediaManagerFixture.wav(dir, "two.wav", 1, 22050, 2.0, 0.5);
		Files.writeString(dir.resolve("notes.txt"), "no media");

		MediaManagerFixture mm = new MediaManagerFixture();
		try {
			mm.addDirectoryCrate(dir.toFile(), 2);
			// A loaded text file would show up as a third row, even one without a duration.
			assertEquals(2, mm.rows(), "the text file is not loaded");

			// Keyed by title because the test does not fix the table order.
			Map<String, MediaEntry> byTitle = new HashMap<String, MediaEntry>();
			for (int r = 0; r < mm.rows(); r++) {
				MediaEntry me = mm.entryAt(r).getMediaEntry();
				byTitle.put(me.getTitle(), me);
			}
			MediaEntry one = byTitle.get("one.wav");
			MediaEntry two = byTitle.get("two.wav");
			assertNotNull(one);
			assertNotNull(two);
			assertEquals("WAVE", one.getFormat());
			// wav writes rate × seconds frames, e.g. 44100 × 1.0 = 44100 frames, which is 1.0 s;
			// 0.01 s of tolerance is allowed.
			assertEquals(1.0, one.getDuration(), 0.01);
			assertEquals(2.0, two.getDuration(), 0.01);
			AudioEntry a1 = one.getAudioEntry();
			AudioEntry a2 = two.getAudioEntry();
			assertEquals(2, a1.getChannels());
			assertEquals(44100f, a1.getFrameRate());
			assertEquals(1, a2.getChannels());
			assertEquals(22050f, a2.getFrameRate());
		} finally {
			mm.close();
		}
	}
}
