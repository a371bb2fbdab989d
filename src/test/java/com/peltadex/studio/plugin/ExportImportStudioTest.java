/*
 * Round-trips a studio project through a zip. One test builds a project folder holding a saved
 * studio file with a Memo device and an extra text file. It exports the folder, checks the zip,
 * imports it into a second folder, compares the bytes and reloads the studio from the copy. The
 * other test builds a zip by hand whose studio file sits in a subfolder and expects the check to
 * throw IOException.
 */
package com.peltadex.studio.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peltadex.other.tools.MemoDevice;
import com.peltadex.other.tools.OtherToolsDeviceProvider;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;
import com.peltadex.studio.impl.StudioZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export Project zips the project folder; File > Import Project takes a zip only when
 * peltadex.xml is at its root and unpacks it into a new folder as the same project.
 */
@Timeout(30)
public class ExportImportStudioTest {

	@TempDir
	File dir;

	/**
	 * Builds a studio whose registry knows only the Other Tools provider, so the Memo device can
	 * be created here and resolved again when the copy is loaded; the other five constructor
	 * arguments are null.
	 */
	private static DefaultStudio studio() {
		DeviceRegistryImpl registry = new DeviceRegistryImpl();
		registry.addDeviceProvider(new OtherToolsDeviceProvider());
		return new DefaultStudio(registry, new PresetRegistryImpl(), null, null, null, null, null);
	}

	@Test
	void exportedProjectImportsAsTheSameProject() throws Exception {
		DefaultStudio studio = studio();
		DeviceProvider provider = studio.getDeviceRegistry().getDeviceProvider(OtherToolsDeviceProvider.PROVIDER_NAME);
		// Takes the provider's first device info; the cast expects that entry to create a
		// MemoDevice.
		MemoDevice memo = (MemoDevice) provider.createDevice(provider.getDeviceInfo()[0]);
		studio.addDevice(memo);
		memo.setMemoText("soundcheck at six");
		File project = new File(dir, "gig");
		project.mkdirs();
		studio.setDirectory(project);
		studio.save(new File(project, "peltadex.xml"));
		// A file the studio does not write itself, so the comparison below shows the export takes
		// the whole folder and not only peltadex.xml.
		Files.writeString(new File(project, "setlist.txt").toPath(), "intro\nouttro\n");

		StudioZipUtil zipUtil = new StudioZipUtil();
		File zip = new File(dir, "gig.zip");
		zipUtil.exportStudioProjectToZipFile(project, zip);
		// Must not throw, because the exported zip has peltadex.xml at its root.
		zipUtil.checkStudioProjectZipFile(zip);
		File imported = new File(dir, "gig-copy");
		imported.mkdirs();
		zipUtil.importStudioProjectFromZipFile(zip, imported);

		// Byte-for-byte comparison; the file name is the assertion message, so a failure names the
		// file that differs.
		for (String name : new String[] { "peltadex.xml", "setlist.txt" }) {
			assertArrayEquals(Files.readAllBytes(new File(project, name).toPath()),
					Files.readAllBytes(new File(imported, name).toPath()), name);
		}
		DefaultStudio loaded = studio();
		loaded.setDirectory(imported);
		loaded.load(new File(imported, "peltadex.xml"));
		// The first device of the reloaded studio must be the Memo with its text, so the imported
		// folder loads as the same project.
		assertEquals("soundcheck at six", ((MemoDevice) loaded.getDevices()[0]).getMemoText());
	}

	@Test
	void zipWithoutStudioFileAtItsRootIsRefused() throws Exception {
		File zip = new File(dir, "nested.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("gig/peltadex.xml"));
			out.write("<studio/>".getBytes("UTF-8"));
			out.closeEntry();
		}
		assertThrows(IOException.class, () -> new StudioZipUtil().checkStudioProjectZipFile(zip));
	}
}
