/*
 * Saves a lab holding an audio line, a timecode line and an editor line whose page has no file
 * yet, then validates the XML against the lab's schema. The saved file is loaded into a fresh lab,
 * and the test checks line order, names, the audio chunk's bounds and the editor page's length. A
 * second test checks that the "uri" and "url" resource kinds resolve to resources equal to ones
 * built from the same strings.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lab is saved as its XML file with the model files beside it and opens again with the same
 * lines and chunks; the file follows the lab's schema.
 */
@Timeout(60)
class LabFileRoundTripTest {

	@TempDir
	Path dir;

	@Test
	void savedLabReopens() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		AudioLine audio = lab.createAudioLine();
		audio.setName("Audio A");
		// One second of sine at 44.1 kHz is written to take.wav and opened as a cached audio
		// model.
		AudioModel model = lab.createCachedAudioModel(new FileResource(Labs.wav(dir.resolve("take.wav").toFile(), Labs.sine(44100))), null, true);
		// Times are nanoseconds. The first pair places the chunk on the line from 0.5 s to 1 s, as
		// the reload checks. The second pair is the 0 to 0.5 s span of the model.
		audio.getMutableChunkModel().addChunk((LineChunk) model.createLineChunk(500_000_000L, 1_000_000_000L, 0L, 500_000_000L));
		lab.addLine(audio);
		TimecodeLine deck = lab.createTimecodeLine(true);
		deck.setName("Deck A");
		lab.addLine(deck);
		// an editor line with a page made in the lab (no file yet)
		EditorLine editor = lab.createEditorLine();
		editor.setName("Editor A");
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		// A single point at 250 ms gives the item the 250 ms length checked after reload.
		sem.putTimecodePoint(250.0, 250.0);
		DefaultWaxEditorModel page = new DefaultWaxEditorModel();
		page.addItem(new DefaultWaxEditorItem(sem));
		editor.getMutableChunkModel().addChunk(page);
		lab.addLine(editor);

		File file = dir.resolve("lab.xml").toFile();
		// Saving also gives the page, which had no resource, a file of its own.
		lab.saveWaxLabConfig(file, true);
		assertNotNull(page.getResource(), "the new page got a file");
		// The validator throws on any schema mismatch, so this call is the whole check.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(WaxLabXmlUtil.class.getResource("/com/peltadex/waxlab/impl/schema/peltadex_waxlab_V1.xsd"))
				.newValidator().validate(new StreamSource(file));

		WaxLabImpl again = Labs.newLab();
		again.loadWaxLabConfig(file, true);
		// Lines come back in the order they were added: audio, timecode, editor.
		assertEquals(3, again.getLineCount());
		Line a = again.getLineAt(0);
		assertEquals("Audio A", a.getName());
		// getChunks fills an array sized to the chunk count.
		LineChunk[] chunks = a.getChunkModel().getChunks(new LineChunk[a.getChunkModel().getChunkCount()]);
		assertEquals(1, chunks.length);
		assertEquals(500_000_000L, chunks[0].getChunkOfs());
		assertEquals(1_000_000_000L, chunks[0].getChunkEnd());
		assertTrue(again.getLineAt(1) instanceof TimecodeLine);
		assertEquals("Deck A", again.getLineAt(1).getName());
		WaxEditorModel[] pages = ((EditorLine) again.getLineAt(2)).getEditorChunks();
		assertEquals(1, pages.length);
		assertEquals(250.0, pages[0].getItemAt(0).getModel().getTimeLength(), 1e-9);
	}

	@Test
	void savedUrlAndUriResourcesReadBackAsTheyWereSaved() throws Exception {
		// The resolver is built with null arguments. The third argument of resolveResource is null
		// here as well.
		WaxLabXmlUtil util = new WaxLabXmlUtil(null, null);
		assertEquals(new URIResource(new URI("urn:isbn:0451450523")), util.resolveResource("uri", "urn:isbn:0451450523", null));
		assertEquals(new URLResource(new URL("http://localhost/a.wav")), util.resolveResource("url", "http://localhost/a.wav", null));
	}
}
