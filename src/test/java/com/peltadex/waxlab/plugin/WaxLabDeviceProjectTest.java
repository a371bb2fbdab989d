/*
 * Checks that a Wax Lab device survives a project save and a reopen. emptyProject writes a minimal
 * studio XML, open loads a file into a studio view and polls until the view reports it, and root
 * reads the local name of an XML file's root element. The test builds a lab with one named audio
 * line holding one chunk over a generated sine WAV, then saves the studio. It checks the lab file,
 * the device property and the project XML, and runs the lab's Save tool. Finally it reopens the
 * project in a new view and compares the line, its name and the chunk length.
 */
package com.peltadex.waxlab.plugin;

import static com.peltadex.waxlab.plugin.LabProgram.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.studio.Device;
import com.peltadex.studio.view.StudioView;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.impl.Labs;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Wax Lab added in the Studio Rack is saved with the project (its properties and its lab file) and is
 * back, with its lines, when the project is opened again; the lab's Save keeps the old lab file as .bak.
 */
@Timeout(120)
@ExtendWith(LabProgram.class)
class WaxLabDeviceProjectTest {

	/**
	 * JUnit makes a fresh directory for each test; the project, the WAV and the lab file all live
	 * under it.
	 */
	@TempDir
	File dir;

	/**
	 * Creates dir if needed and writes a studio root element with no content, so the project
	 * starts without devices; returns the written file.
	 */
	static File emptyProject(File dir) throws Exception {
		dir.mkdirs();
		File file = new File(dir, "peltadex.xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<tns:studio xmlns:tns=\"https://studio-vendor.example/studio/\"/>\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static StudioView open(File file, boolean newView) throws Exception {
		StudioView view = LabProgram.studioView(newView);
		edt(() -> {
			view.getStudioPanel().openStudio(file);
			return null;
		});
		// openStudio may finish loading after it returns, so the view's studio file is polled
		// every 100 ms for up to 20 s; the assertion after the loop fails the test if the file
		// never appears.
		long end = System.currentTimeMillis() + 20000;
		while (!file.equals(view.getStudioPanel().getStudioFile()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(file, view.getStudioPanel().getStudioFile());
		return view;
	}

	static String root(File xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// With namespace awareness off, getLocalName returns null for elements, so it must be on
		// for root to give the name without its prefix.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(xml).getDocumentElement().getLocalName();
	}

	@Test
	void labIsSavedWithTheProjectAndBackAfterReopening() throws Exception {
		File project = emptyProject(new File(dir, "gig"));
		StudioView view = open(project, false);
		WaxLabDevice device = LabProgram.addLab(view);
		DefaultWaxLabPanel panel = LabProgram.panel(device);
		WaxLab lab = panel.getWaxLab();
		AudioLine line = lab.createAudioLine();
		line.setName("take");
		AudioModel model = lab.createCachedAudioModel(new FileResource(Labs.wav(new File(dir, "take.wav"), Labs.sine(44100))), null, true);
		// The chunk below spans 0 to the model's full length, so after reopening, the chunk's end
		// minus its offset must equal this same len.
		long len = model.getNanoLength();
		line.getMutableChunkModel().addChunk((LineChunk) model.createLineChunk(0L, len, 0L, len));
		lab.addLine(line);

		edt(() -> {
			view.getStudioPanel().saveStudio();
			return null;
		});
		// The lab file is expected next to the project file, and the device property holds only
		// its bare file name.
		File labFile = new File(project.getParentFile(), "WaxLab.xml");
		assertEquals(labFile, lab.getWaxLabFile());
		assertEquals("waxlab", root(labFile));
		assertEquals("WaxLab.xml", device.getProperties().getProperty("waxLabFile"));
		String projectXml = new String(Files.readAllBytes(project.toPath()), StandardCharsets.UTF_8);
		assertTrue(projectXml.contains("provider=\"WaxLabDeviceProvider\""), projectXml);

		// the lab's own Save tool writes the file again and keeps the old one
		LabProgram.tool(panel, "MenuItem_WaxLab_Save");
		assertTrue(new File(project.getParentFile(), "WaxLab.xml.bak").isFile());
		assertEquals("waxlab", root(labFile));

		// Passing true opens a new view instance, and the devices below are taken from that view.
		StudioView reopened = open(project, true);
		WaxLabDevice again = null;
		// If several Wax Labs were loaded, the last one found is kept; only one was added above.
		for (Device d : reopened.getStudio().getDevices()) {
			if (d instanceof WaxLabDevice) {
				again = (WaxLabDevice) d;
			}
		}
		assertNotNull(again, "the Wax Lab is back in the reopened project");
		WaxLab reLab = LabProgram.panel(again).getWaxLab();
		// Canonical forms make the paths compare equal even when one of them is relative or
		// contains dot segments.
		assertEquals(labFile.getCanonicalFile(), reLab.getWaxLabFile().getCanonicalFile());
		assertEquals(1, reLab.getLineCount());
		Line reLine = reLab.getLineAt(0);
		assertTrue(reLine instanceof AudioLine);
		assertEquals("take", reLine.getName());
		// getChunks fills an array sized to the chunk count, so its length is the number of
		// chunks.
		LineChunk[] chunks = reLine.getChunkModel().getChunks(new LineChunk[reLine.getChunkModel().getChunkCount()]);
		assertEquals(1, chunks.length);
		assertEquals(len, chunks[0].getChunkEnd() - chunks[0].getChunkOfs());
	}
}
