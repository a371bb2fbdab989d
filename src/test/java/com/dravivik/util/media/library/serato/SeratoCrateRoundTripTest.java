/*
 * Exports a House crate with a Deep sub-crate to Serato crate files and loads them back, then
 * edits and saves a loaded crate. The command-line export is run in a separate JVM, and its exit
 * code is checked for each kind of bad argument. Tracks are absolute paths under a music folder in
 * the temporary directory, and the track files themselves are never created.
 */
package com.dravivik.util.media.library.serato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export of crates to Serato ".crate" files, loading them back as Serato crates, and the
 * command-line export SeratoExportMain.
 */
@Timeout(60)
class SeratoCrateRoundTripTest {

	@TempDir
	Path dir;

	private File track(String name) {
		// Absolute paths, so they compare equal with paths rebuilt from crate files.
		return dir.resolve("music").resolve(name).toFile().getAbsoluteFile();
	}

	private DefaultMediaCrate houseCrate() {
		// The ':' and '%' in this name show up as '_' in the file name House_ 90_.crate.
		DefaultMediaCrate house = new DefaultMediaCrate("house", "House: 90%");
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(track("a.wav"))));
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(track("b.wav"))));
		DefaultMediaCrate deep = new DefaultMediaCrate("deep", "Deep");
		deep.addEntry(new DefaultMediaCrateEntry(deep, new FileResource(track("c.wav"))));
		house.addCrate(deep);
		return house;
	}

	@Test
	void exportedCratesLoadBackAsSeratoCrates() throws Exception {
		File subcrates = Files.createDirectories(dir.resolve("_Serato_").resolve("Subcrates")).toFile();
		// A one-byte file already sits at the export name, and the export must keep it as a .bak
		// file.
		Files.write(new File(subcrates, "House_ 90_.crate").toPath(), new byte[] { 1 });

		new SeratoExport(subcrates).exportCratesToSerato(new MediaCrate[] { houseCrate() });

		File crateFile = new File(subcrates, "House_ 90_.crate");
		assertTrue(new File(subcrates, "House_ 90_.crate.bak").isFile());
		assertTrue(SeratoCrateFile.isSeratoCrateFile(crateFile));
		// The .bak file must not be taken as a Serato crate file.
		assertFalse(SeratoCrateFile.isSeratoCrateFile(new File(subcrates, "House_ 90_.crate.bak")));
		// Searching the parent of Subcrates finds one root crate, the House file.
		File[] roots = SeratoUtil.enumerateSeratoRootCrateFiles(new File[] { subcrates.getParentFile() });
		assertEquals(1, roots.length);
		assertEquals(crateFile, roots[0]);

		SeratoMediaCrate loaded = new SeratoMediaCrate("serato", crateFile);
		assertEquals(2, loaded.getEntryCount());
		assertEquals(track("a.wav"), loaded.getEntryAt(0).getResource().getFile());
		assertEquals(track("b.wav"), loaded.getEntryAt(1).getResource().getFile());
		assertEquals(1, loaded.getCrateCount());
		MediaCrate deep = loaded.getCrateAt(0);
		assertEquals("Deep", deep.getName());
		assertEquals(track("c.wav"), deep.getEntryAt(0).getResource().getFile());
	}

	@Test
	void savingAnEditedSeratoCrateKeepsItsSubCrates() throws Exception {
		File subcrates = Files.createDirectories(dir.resolve("_Serato_").resolve("Subcrates")).toFile();
		new SeratoExport(subcrates).exportCratesToSerato(new MediaCrate[] { houseCrate() });
		File crateFile = new File(subcrates, "House_ 90_.crate");

		SeratoMediaCrate house = new SeratoMediaCrate("serato", crateFile);
		assertEquals(1, house.getCrateCount());
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(track("d.wav"))));
		// Saved together with its sub-crates; reloading must show the added entry and Deep
		// unchanged.
		house.saveCrateRecursive();

		SeratoMediaCrate loaded = new SeratoMediaCrate("serato", crateFile);
		assertEquals(3, loaded.getEntryCount());
		assertEquals(1, loaded.getCrateCount());
		MediaCrate deep = loaded.getCrateAt(0);
		assertEquals("Deep", deep.getName());
		assertEquals(1, deep.getEntryCount());
		assertEquals(track("c.wav"), deep.getEntryAt(0).getResource().getFile());
	}

	@Test
	void seratoExportMainWritesTheCratesOfACratesFile() throws Exception {
		BaseMediaContext context = new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), null, null, -1);
		File cratesFile = dir.resolve("media.crates").toFile();
		// A root over a SeratoExportMediaLibrary writes the crates file that the main reads.
		CrateFileMediaCrate root = new CrateFileMediaCrate("", null, new SeratoExportMediaLibrary("", context), cratesFile);
		root.addCrate(houseCrate());
		root.saveCrateFile();
		File subcrates = Files.createDirectories(dir.resolve("Subcrates")).toFile();

		assertEquals(0, runMain(cratesFile.getPath(), subcrates.getPath()));
		SeratoCrateFile house = SeratoCrateFile.readFrom(new File(subcrates, "House_ 90_.crate"));
		assertEquals(2, house.getTracks().length);
		// The stored track path is resolved against "/" so it can be compared with the absolute
		// file.
		assertEquals(track("a.wav"), new File("/", house.getTracks()[0]));
		// A sub-crate file is named with the parent's name, then "%%", then the child's name.
		assertEquals(1, SeratoCrateFile.readFrom(new File(subcrates, "House_ 90_%%Deep.crate")).getTracks().length);

		// Exit codes: 1 when the target argument is left out, 3 when the crates file does not
		// exist, 4 when a Serato crate file is given instead of a crates file, and 5 when the
		// target folder does not exist.
		assertEquals(1, runMain(cratesFile.getPath()));
		assertEquals(3, runMain(dir.resolve("missing.crates").toString(), subcrates.getPath()));
		assertEquals(4, runMain(new File(subcrates, "House_ 90_.crate").getPath(), subcrates.getPath()));
		assertEquals(5, runMain(cratesFile.getPath(), dir.resolve("none").toString()));
	}

	/** The class path of this test run: the folders or jars of the classes the main uses. */
	private static String classPath() {
		// Adds the code-source location of each class the main uses, so the child JVM finds them
		// even where this run's java.class.path does not list them.
		StringBuilder sb = new StringBuilder(System.getProperty("java.class.path"));
		Class[] used = { SeratoExportMain.class, FileResource.class, MediaCrate.class };
		for (Class c : used) {
			sb.append(File.pathSeparatorChar).append(new File(c.getProtectionDomain().getCodeSource().getLocation().getPath()));
		}
		return sb.toString();
	}

	private int runMain(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Starts the java launcher of the running JVM.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// user.home points at the temporary folder, which keeps the child's home directory inside
		// it.
		cmd.add("-Duser.home=" + dir);
		cmd.add("-cp");
		cmd.add(classPath());
		cmd.add(SeratoExportMain.class.getName());
		for (String arg : args) {
			cmd.add(arg);
		}
		// Output and errors go to main.log in the temporary folder; waitFor fails the test after
		// 30 seconds instead of letting it hang.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("main.log").toFile()).start();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		return process.exitValue();
	}
}
