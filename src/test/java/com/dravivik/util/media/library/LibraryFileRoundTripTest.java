/*
 * Writes twenty media entries through a library backed by a registry file, removes one directly in
 * the file, closes the file and opens it again. The reopened file is checked for the entry count,
 * the removed key, the stored fields and an unknown key. A file holding foreign bytes must be
 * refused when opened.
 */
package com.dravivik.util.media.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;

import java.io.File;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media library file ("media.registry") keeps the scanned entries across a restart.
 */
@Timeout(30)
class LibraryFileRoundTripTest {

	@TempDir
	Path dir;

	private final BaseMediaContext context = new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), null, null, -1);

	/**
	 * Makes a new resource on each call, so lookups depend on resources with equal paths being
	 * equal, not on identity.
	 */
	private static Resource track(int i) {
		return new FileResource(new File("/music/track" + i + ".wav"));
	}

	@Test
	void entriesSurviveCloseAndReopen() throws Exception {
		File file = dir.resolve("media.registry").toFile();
		LibraryFile libraryFile = LibraryFileUtil.openLibraryFile(context, file, false);
		LibraryFileMediaLibrary library = new LibraryFileMediaLibrary("library", context, libraryFile, null, null);
		for (int i = 0; i < 20; i++) {
			DefaultMediaEntry entry = new DefaultMediaEntry();
			entry.setResource(track(i));
			entry.setTitle("Track " + i);
			entry.setFormat("WAVE");
			entry.setDuration(60 + i);
			DefaultAudioEntry audio = new DefaultAudioEntry();
			audio.setChannels(2);
			audio.setRms(i / 100.0);
			entry.setAudioEntry(audio);
			library.putMediaEntry(track(i), entry);
		}
		// Removed through the file rather than the library; true means the entry was present,
		// which leaves 19.
		assertTrue(libraryFile.removeMediaEntry(track(7)));
		// The library is flushed before the file is closed, so the reopened file holds what the
		// library wrote.
		library.flush();
		libraryFile.close();

		LibraryFile reopened = LibraryFileUtil.openLibraryFile(context, file, true);
		try {
			List all = new ArrayList();
			reopened.getAllMediaEntries(all);
			assertEquals(19, all.size());
			assertFalse(reopened.containsMediaEntry(track(7)));
			MediaEntry entry = reopened.getMediaEntry(track(12));
			assertEquals("Track 12", entry.getTitle());
			assertEquals("WAVE", entry.getFormat());
			// Track 12 was stored with duration 60 + 12 = 72 and RMS 12 / 100.0, which is the same
			// double as 0.12, so the exact compares hold.
			assertEquals(72.0, entry.getDuration());
			assertEquals(0.12, entry.getAudioEntry().getRms());
			assertEquals(track(12), entry.getResource());
			// An unknown resource gives null rather than an exception.
			assertNull(reopened.getMediaEntry(track(99)));
		} finally {
			reopened.close();
		}
	}

	@Test
	void foreignFileIsRefused() throws Exception {
		File file = dir.resolve("other.mlf").toFile();
		Files.write(file.toPath(), new byte[] { 1, 2, 3, 4, 0, 0, 0, 2 });
		assertThrows(StreamCorruptedException.class, () -> LibraryFileUtil.openLibraryFile(context, file, true));
	}
}
