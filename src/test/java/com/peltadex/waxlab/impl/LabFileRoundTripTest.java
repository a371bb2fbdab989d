package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.sound.plugin.DefaultSoundSystem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.CubicSplineInterpolatorProvider;
import com.peltadex.editor.impl.DefaultInterpolatorRegistry;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.HermiteSplineInterpolatorProvider;
import com.peltadex.editor.impl.LinearInterpolatorProvider;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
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

	/** A lab on its device, made as the device provider makes it (no studio, no media library). */
	static WaxLabImpl newLab() throws Exception {
		if (Platform.getInstance() == null) {
			Platform.createInstance(null);
		}
		DefaultInterpolatorRegistry registry = new DefaultInterpolatorRegistry();
		registry.registerInterpolatorProvider(new CubicSplineInterpolatorProvider());
		registry.registerInterpolatorProvider(new LinearInterpolatorProvider());
		registry.registerInterpolatorProvider(new HermiteSplineInterpolatorProvider());
		LockManager locks = LockManager.getInstance();
		WaxLabImpl lab = new WaxLabImpl(new DefaultSoundSystem(), TimecodeManager.getInstance(), registry, null,
				locks.createLockSupport(true), locks.createLockFactory(), null, -1);
		new WaxLabDevice(null, "Wax Lab", new WaxLabDeviceInfo("Wax Lab", null), lab, null, null, new MidiEngineConfig());
		return lab;
	}

	/** A 16-bit stereo WAV of the given length. */
	static File wav(File f, int frames) throws Exception {
		byte[] b = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			short v = (short) (i * 7);
			b[4 * i] = b[4 * i + 2] = (byte) v;
			b[4 * i + 1] = b[4 * i + 3] = (byte) (v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(44100f, 16, 2, true, false), frames),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	@Test
	void savedLabReopens() throws Exception {
		WaxLabImpl lab = newLab();
		AudioLine audio = lab.createAudioLine();
		audio.setName("Audio A");
		AudioModel model = lab.createCachedAudioModel(new FileResource(wav(dir.resolve("take.wav").toFile(), 44100)), null, true);
		audio.getMutableChunkModel().addChunk((LineChunk) model.createLineChunk(500_000_000L, 1_000_000_000L, 0L, 500_000_000L));
		lab.addLine(audio);
		TimecodeLine deck = lab.createTimecodeLine(true);
		deck.setName("Deck A");
		lab.addLine(deck);
		// an editor line with a page made in the lab (no file yet)
		EditorLine editor = lab.createEditorLine();
		editor.setName("Editor A");
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		sem.putTimecodePoint(250.0, 250.0);
		DefaultWaxEditorModel page = new DefaultWaxEditorModel();
		page.addItem(new DefaultWaxEditorItem(sem));
		editor.getMutableChunkModel().addChunk(page);
		lab.addLine(editor);

		File file = dir.resolve("lab.xml").toFile();
		lab.saveWaxLabConfig(file, true);
		assertNotNull(page.getResource(), "the new page got a file");
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(WaxLabXmlUtil.class.getResource("/com/peltadex/waxlab/impl/schema/peltadex_waxlab_V1.xsd"))
				.newValidator().validate(new StreamSource(file));

		WaxLabImpl again = newLab();
		again.loadWaxLabConfig(file, true);
		assertEquals(3, again.getLineCount());
		Line a = again.getLineAt(0);
		assertEquals("Audio A", a.getName());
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
}
