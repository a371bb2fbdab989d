/*
 * Builds a crate tree under a root crate bound to a crates file, saves it, and opens the file
 * again through a new root to check names, descriptions, entry order, sub-crates and directory
 * crates. A second save must leave a backup. A file that cannot be read must make saving fail
 * without changing its bytes. Both opens in one test share one library, created on first use.
 */
package com.dravivik.util.media.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;

import java.io.File;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The root ".crates" file of the Media Manager: saved and opened again, with its crate tree.
 */
@Timeout(30)
class CrateFileRoundTripTest {

	@TempDir
	Path dir;

	/**
	 * JUnit makes a new instance for each test method by default, so each test builds its own
	 * library over a registry in its own temporary folder.
	 */
	private LibraryFileMediaLibrary library;

	private CrateFileMediaCrate openRoot(File file) throws Exception {
		// Created on the first call only, so reopening the crates file uses the same library and
		// registry as the save.
		if (library == null) {
			BaseMediaContext context = new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), null, null, -1);
			LibraryFile libraryFile = LibraryFileUtil.openLibraryFile(context, dir.resolve("media.registry").toFile(), false);
			library = new LibraryFileMediaLibrary("library", context, libraryFile, null, null);
		}
		return new CrateFileMediaCrate("root", null, library, file);
	}

	@Test
	void cratesFileSavesAndOpensAgain() throws Exception {
		File file = dir.resolve("media.crates").toFile();
		CrateFileMediaCrate root = openRoot(file);
		DefaultMediaCrate house = new DefaultMediaCrate("house", "House");
		house.setDescription("Friday");
		// One file entry and one URL entry; both kinds of resource must be read back in this
		// order.
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(new File("/music/a.wav"))));
		house.addEntry(new DefaultMediaCrateEntry(house, new URLResource(new URL("http://127.0.0.1/b.wav"))));
		DefaultMediaCrate deep = new DefaultMediaCrate("deep", "Deep");
		deep.addEntry(new DefaultMediaCrateEntry(deep, new FileResource(new File("/music/c.wav"))));
		house.addCrate(deep);
		root.addCrate(house);
		root.addCrate(new DirectoryMediaCrate("dir", "Folder", dir.toString(), true));
		root.saveCrateFile();

		assertTrue(CrateFile.isMediaCrateFile(file));
		CrateFileMediaCrate again = openRoot(file);
		assertEquals(2, again.getCrateCount());
		// Crates come back in the order they were added: House at 0 and the directory crate at 1.
		MediaCrate house2 = again.getCrateAt(0);
		assertEquals("House", house2.getName());
		assertEquals("Friday", house2.getDescription());
		assertEquals(2, house2.getEntryCount());
		assertEquals(new File("/music/a.wav"), house2.getEntryAt(0).getResource().getFile());
		assertEquals("http://127.0.0.1/b.wav", house2.getEntryAt(1).getResource().getURL().toString());
		assertEquals("Deep", house2.getCrateAt(0).getName());
		assertEquals(new File("/music/c.wav"), house2.getCrateAt(0).getEntryAt(0).getResource().getFile());
		DirectoryMediaCrate folder = (DirectoryMediaCrate) again.getCrateAt(1);
		assertEquals(dir.toString(), folder.getPath());
		assertTrue(folder.isRecursive());

		// saving again keeps the previous file as a backup
		again.addCrate(new DefaultMediaCrate("new", "New"));
		again.saveCrateFile();
		// The backup is the old path with .bak appended.
		assertTrue(new File(file.getPath() + ".bak").isFile());
		// Two crates from the first save plus the one added before the second save.
		assertEquals(3, openRoot(file).getCrateCount());
	}

	@Test
	void unreadableCratesFileIsNeverOverwritten() throws Exception {
		File file = dir.resolve("broken.crates").toFile();
		byte[] garbage = { 0x43, 0x72, 0x61, 0x74, 0, 0, 0, 9, 1, 2, 3 };
		Files.write(file.toPath(), garbage);
		CrateFileMediaCrate root = openRoot(file);
		root.addCrate(new DefaultMediaCrate("x", "X"));
		// The root opens without error, but the save must throw and leave every byte of the file
		// as it was.
		assertThrows(StreamCorruptedException.class, root::saveCrateFile);
		assertArrayEquals(garbage, Files.readAllBytes(file.toPath()));
	}
}
