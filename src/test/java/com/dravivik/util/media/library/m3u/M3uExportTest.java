/*
 * Exports one crate that holds a sub-crate to an M3U file, checks the lines written, and reads the
 * file back as an M3U crate.
 */
package com.dravivik.util.media.library.m3u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Export M3U Playlist...": selected crates, sub-crates included, flattened into one playlist
 * that opens again as an M3U crate.
 */
class M3uExportTest {

	@TempDir
	Path dir;

	@Test
	void cratesExportToOnePlaylist() throws Exception {
		File a = dir.resolve("a.wav").toFile();
		File b = dir.resolve("b.wav").toFile();
		DefaultMediaCrate house = new DefaultMediaCrate("house", "House");
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(a)));
		DefaultMediaCrate deep = new DefaultMediaCrate("deep", "Deep");
		deep.addEntry(new DefaultMediaCrateEntry(deep, new URLResource(new URL("http://127.0.0.1:8080/c.mp3"))));
		house.addCrate(deep);
		// b is added after the sub-crate, yet the expected playlist lists a crate's own entries
		// before those of its sub-crates: a, b, then the URL.
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(b)));

		File playlist = dir.resolve("out.m3u").toFile();
		new M3uExport(playlist).exportCratesToM3uFile(new MediaCrate[] { house });

		// The header line comes first; files are written as their paths and URLs as their text.
		assertEquals(Arrays.asList("#EXTM3U", a.getPath(), b.getPath(), "http://127.0.0.1:8080/c.mp3"),
				Files.readAllLines(playlist.toPath(), StandardCharsets.UTF_8));
		assertTrue(M3uCrateFile.isM3uCrateFile(playlist));
		M3uMediaCrate loaded = new M3uMediaCrate("m3u", playlist);
		// The crate takes its name from the file name without its extension.
		assertEquals("out", loaded.getName());
		assertEquals(3, loaded.getEntryCount());
		// Index 1 is b and index 2 is the URL, in the order of the written lines.
		assertEquals(b, loaded.getEntryAt(1).getResource().getFile());
		assertEquals(new URL("http://127.0.0.1:8080/c.mp3"), loaded.getEntryAt(2).getResource().getURL());
	}
}
