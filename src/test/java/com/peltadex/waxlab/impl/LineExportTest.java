package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.dravivik.util.FileResource;
import com.dravivik.util.sound.AudioFile;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.LinearInterpolatorProvider;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.waxlab.EditorLine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class LineExportTest {

	@TempDir
	Path dir;

	static final float RATE = 44100f;

	static short[] sine(File f, int frames) throws Exception {
		short[] v = new short[frames];
		byte[] b = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			v[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 441 * i / RATE));
			b[4 * i] = (byte) v[i]; b[4 * i + 1] = (byte) (v[i] >> 8);
			b[4 * i + 2] = (byte) v[i]; b[4 * i + 3] = (byte) (v[i] >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(RATE, 16, 2, true, false), frames),
				AudioFileFormat.Type.WAVE, f);
		return v;
	}

	@Test
	void editorLineExportsToAudio() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		File src = dir.resolve("src.wav").toFile();
		short[] v = sine(src, 88200);
		EditorLine line = lab.createEditorLine();
		line.setScratchResource(new FileResource(src), null);
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		sem.putTimecodePoint(1000.0, 1000.0);
		DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
		item.setStartTime(0.0);
		item.setStartValue(200.0);
		DefaultWaxEditorModel page = new DefaultWaxEditorModel();
		page.setDefaultInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		page.addItem(item);
		line.getMutableChunkModel().addChunk(page);
		lab.addLine(line);

		File out = dir.resolve("out.wav").toFile();
		AudioFile af = lab.createAudioFile(out, new AudioFormat(RATE, 16, 2, true, false));
		long frames;
		try {
			frames = lab.exportEditorLineToAudioFile(line, 0L, 1_000_000_000L, 512, af, 0L);
		} finally {
			af.close();
		}
		assertEquals(44100, frames);
		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		byte[] b = in.readAllBytes();
		assertEquals(44100 * 4, b.length);
		// at line time t the needle is at 200 + t ms of the source
		int offset = (int) (0.2 * RATE);
		for (int i = 20000; i < 20100; i++) {
			short l = (short) ((b[4 * i] & 0xff) | (b[4 * i + 1] << 8));
			assertEquals(v[i + offset], l, 300, "frame " + i);
		}

		File tc = dir.resolve("out.wlt").toFile();
		DefaultTimecodeFile tcf = new DefaultTimecodeFile(tc, 1000f);
		try {
			assertEquals(1000, lab.exportEditorLineToTimecodeFile(line, 0L, 1_000_000_000L, 64, tcf, 0L));
		} finally {
			tcf.close();
		}
		CachedTimecodeModel m = lab.createCachedTimecodeModel(new FileResource(tc), null, true);
		double[] d = new double[3];
		m.get(500, d, 0, 3);
		assertArrayEquals(new double[] { 700, 701, 702 }, d, 1e-6);
	}
}
