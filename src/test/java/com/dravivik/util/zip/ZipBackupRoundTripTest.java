/*
 * backup zips a folder into memory through ZipBackup, with root entry "/" and recursion on;
 * restore unpacks those bytes into a target with ZipRestore and closes it even on failure. The
 * tests cover a round trip with a 200000-byte binary file and an empty folder, and how
 * ignoreExisting and overwrite treat an existing file. They also cover refusal of an entry path
 * leading out of the target, a symbolic link loop, and an archive that has file entries but no
 * directory entries.
 */
package com.dravivik.util.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project export/import job: a folder written by ZipBackup (root entry "/", recursive, no
 * filter, as the studio's export does) and restored by ZipRestore (ignoreExisting, no overwrite).
 */
@Timeout(30)
class ZipBackupRoundTripTest {

	/**
	 * JUnit gives each test a fresh temporary directory and removes it afterwards.
	 */
	@TempDir
	Path tmp;

	private static byte[] backup(File dir) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipBackup zb = new ZipBackup(out);
		// The root entry takes the folder's modification time.
		ZipEntry root = new ZipEntry("/");
		root.setTime(dir.lastModified());
		// A null filter with recursion on writes the whole tree.
		zb.writeDirectory(root, dir, null, true);
		zb.close();
		return out.toByteArray();
	}

	private static void restore(byte[] zip, File target, boolean ignoreExisting, boolean overwrite) throws IOException {
		ZipRestore zr = new ZipRestore(new ByteArrayInputStream(zip));
		try {
			zr.restoreRecursive(target, null, ignoreExisting, overwrite);
		} finally {
			zr.close();
		}
	}

	@Test
	void folderRoundTrips() throws IOException {
		Path src = Files.createDirectories(tmp.resolve("project"));
		Files.writeString(src.resolve("peltadex.xml"), "<studio/>");
		Path sub = Files.createDirectories(src.resolve("samples/kicks"));
		byte[] data = new byte[200000];
		// (byte) (i * 31) keeps the low 8 bits, so i = 9 gives 279 and stores 23; the varied
		// pattern makes any shifted, lost or altered byte show up.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		Files.write(sub.resolve("kick.raw"), data);
		// An empty folder holds no files, so only a directory entry can bring it back.
		Files.createDirectories(src.resolve("empty"));

		Path dst = Files.createDirectories(tmp.resolve("restored"));
		restore(backup(src.toFile()), dst.toFile(), true, false);

		assertEquals("<studio/>", Files.readString(dst.resolve("peltadex.xml")));
		assertArrayEquals(data, Files.readAllBytes(dst.resolve("samples/kicks/kick.raw")));
		assertTrue(Files.isDirectory(dst.resolve("empty")));
	}

	@Test
	void existingFilesAndEscapesFollowTheFlags() throws IOException {
		Path src = Files.createDirectories(tmp.resolve("src"));
		Files.writeString(src.resolve("a.txt"), "new");
		byte[] zip = backup(src.toFile());

		Path dst = Files.createDirectories(tmp.resolve("dst"));
		Files.writeString(dst.resolve("a.txt"), "old");
		// ignoreExisting keeps what is there
		restore(zip, dst.toFile(), true, false);
		// With ignoreExisting set, the file already in the target keeps "old".
		assertEquals("old", Files.readString(dst.resolve("a.txt")));
		// neither flag: refused
		assertThrows(IOException.class, () -> restore(zip, dst.toFile(), false, false));
		// overwrite replaces
		restore(zip, dst.toFile(), false, true);
		// With overwrite set, the archived "new" replaces it.
		assertEquals("new", Files.readString(dst.resolve("a.txt")));

		// an entry that climbs out of the target is refused and nothing is written outside
		ByteArrayOutputStream evil = new ByteArrayOutputStream();
		// A hand-built archive whose entry "../escaped.txt" would resolve to tmp/escaped.txt,
		// beside the target.
		try (ZipOutputStream zos = new ZipOutputStream(evil)) {
			zos.putNextEntry(new ZipEntry("../escaped.txt"));
			zos.write("x".getBytes(StandardCharsets.US_ASCII));
			zos.closeEntry();
		}
		IOException e = assertThrows(IOException.class, () -> restore(evil.toByteArray(), dst.toFile(), true, false));
		// The failure must mention "outside", and no file may appear where the entry points.
		assertTrue(e.getMessage().contains("outside"));
		assertFalse(Files.exists(tmp.resolve("escaped.txt")));
	}

	@Test
	void symbolicLinkLoopIsCut() throws IOException {
		Path src = Files.createDirectories(tmp.resolve("loop"));
		Files.writeString(src.resolve("a.txt"), "a");
		Path dir = Files.createDirectories(src.resolve("dir"));
		try {
			// dir/back links to src, so walking the tree reaches src again from inside itself.
			Files.createSymbolicLink(dir.resolve("back"), src);
		} catch (UnsupportedOperationException | IOException ex) {
			// assumeTrue(false) skips the test instead of failing it where links cannot be made.
			org.junit.jupiter.api.Assumptions.assumeTrue(false, "no symbolic links here");
		}
		List<String> names = new ArrayList<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(backup(src.toFile())))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		// a.txt appears exactly once only if the walk did not follow the link back into src; the
		// list of names is the failure message.
		assertEquals(1, names.stream().filter(n -> n.endsWith("a.txt")).count(), names.toString());
	}

	@Test
	void filesWithoutDirectoryEntriesGetTheirFolders() throws IOException {
		// a project zip made by another zip tool may list its files only
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Only file entries are written, so restore has to create samples/kicks itself.
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("peltadex.xml"));
			zos.write("<studio/>".getBytes(StandardCharsets.US_ASCII));
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry("samples/kicks/kick.raw"));
			zos.write(new byte[] { 1, 2, 3 });
			zos.closeEntry();
		}
		Path dst = Files.createDirectories(tmp.resolve("imported"));
		restore(zip.toByteArray(), dst.toFile(), true, false);
		assertEquals("<studio/>", Files.readString(dst.resolve("peltadex.xml")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dst.resolve("samples/kicks/kick.raw")));
	}
}
