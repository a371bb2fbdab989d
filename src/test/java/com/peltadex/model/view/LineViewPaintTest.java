/*
 * Paints a line view into a 200 by 100 white image and counts the pixels that are no longer white,
 * as the check that something was drawn. Each test builds a model: audio from a wave file,
 * timecode and fader lines, or a MIDI model read from a MIDI file it has just written. paint
 * places one chunk covering the whole model on a new chunk model and hands it to the view with a
 * renderer at 100 pixels per second. The assertions only set lower bounds on the painted pixel
 * count.
 */
package com.peltadex.model.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.media.wave.WaveAudioFile;
import com.dravivik.util.sound.SampleTypes;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.model.impl.DefaultFaderFile;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.model.impl.MidiModelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The lab's line views paint the chunks of a line (audio as peaks, polylines or spectrogram;
 * timecode, fader and MIDI lines) through their chunk renderers.
 */
@Timeout(60)
class LineViewPaintTest {

	/**
	 * The image size in pixels; paint sets the view bounds to the same size.
	 */
	static final int W = 200, H = 100;

	static final double PPS = 100.0; // pixels per second

	@TempDir
	Path dir;

	final LockFactory locks = LockManager.getInstance().createLockFactory();

	/** Puts the model on a line at 0 and paints the line view into a white image; returns the painted pixels. */
	int paint(LineModel model, ChunkModelLineView view, ChunkRenderer renderer, int translateY) throws Exception {
		// The chunk spans the model's full nano length, both on the line and in the model,
		// starting at 0.
		long nanos = model.getNanoLength();
		LineChunk chunk = (LineChunk) model.createLineChunk(0, nanos, 0, nanos);
		DefaultChunkModel chunks = new DefaultChunkModel(locks.createReadWriteLock(false), 1, 1);
		chunks.addChunk(chunk);
		view.setChunkModel(chunks);
		view.setChunkRenderer(renderer);
		view.setZoomRate(PPS);
		view.setBounds(new Rectangle(0, 0, W, H));
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, W, H);
		// Translating by -translateY and clipping from translateY shows the band of the view from
		// translateY to translateY + H in the image, as if the view were scrolled down by
		// translateY.
		g.translate(0, -translateY);
		g.setClip(0, translateY, W, H);
		view.paint(g);
		g.dispose();
		int painted = 0;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// The top byte is masked off so that only the RGB part is compared with white.
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) painted++;
			}
		}
		return painted;
	}

	@Test
	void audioRenderersPaintTheWave() throws Exception {
		// a one second stereo sine at 8 kHz in a wave file, cached in parts of 512 samples
		File file = dir.resolve("tone.wav").toFile();
		WaveAudioFile wav = new WaveAudioFile(file, new AudioFormat(8000f, 16, 2, true, false));
		CachedAudioModel audio = new CachedAudioModel(2, 8000f, 512, 4, locks, false, false, null, wav, SampleTypes.Int16Lsb);
		double[] frames = new double[2 * 8000];
		// Samples are interleaved left then right, and the right channel is the left at half the
		// gain, so the two channels differ.
		for (int i = 0; i < 8000; i++) {
			frames[2 * i] = 0.8 * Math.sin(2 * Math.PI * 220 * i / 8000.0);
			frames[2 * i + 1] = 0.5 * frames[2 * i];
		}
		audio.append(frames, 0, frames.length);
		assertEquals(8000, audio.getFrameLength());

		PeakAudioChunkRenderer peaks = new PeakAudioChunkRenderer();
		PolyAudioChunkRenderer mono = new PolyAudioChunkRenderer(256);
		mono.setMono(true);
		PolyAudioChunkRenderer stereo = new PolyAudioChunkRenderer(256);
		stereo.setMono(false);
		// Two colors, one for each channel.
		stereo.setColors(new Color[] { Color.RED, Color.BLUE });
		SpectroAudioChunkRenderer spectro = new SpectroAudioChunkRenderer();
		spectro.setChannel(0);
		ChunkRenderer[] renderers = { peaks, mono, stereo, spectro };
		for (ChunkRenderer r : renderers) {
			// Each renderer gets a new view, so no state from the previous paint carries over,
			// while the audio model is shared.
			int painted = paint(audio, new ChunkModelLineView(), r, 0);
			// one second of audio spans 100 of the 200 pixels
			assertTrue(painted > 100, r.getClass().getSimpleName() + " painted " + painted + " pixels");
		}
		audio.close();
	}

	@Test
	void timecodeAndFaderRenderersPaintTheirLines() throws Exception {
		CachedTimecodeModel tc = new CachedTimecodeModel(1000f, 0, 128, 4, locks, false, false, null,
				new DefaultTimecodeFile(dir.resolve("line.wlt").toFile(), 1000f), false);
		double[] needle = new double[2000];
		for (int i = 0; i < needle.length; i++) {
			// The argument is i / 100.0 radians, so one full swing takes about 628 frames and the
			// 2000 frames hold just over three cycles.
			needle[i] = 200.0 * Math.sin(i / 100.0); // a scratch back and forth, +-200 ms
		}
		tc.append(needle, 0, needle.length);
		PolyTimecodeChunkRenderer tcRenderer = new PolyTimecodeChunkRenderer(256);
		// the timecode line is drawn around ZERO_BASE; the view is scrolled there
		int painted = paint(tc, new ChunkModelLineView(), tcRenderer, PolyTimecodeChunkRenderer.ZERO_BASE - H / 2);
		// 2000 frames at 1000 Hz are 2 s, or 200 pixels at 100 pixels per second, so at least one
		// painted pixel per column is expected.
		assertTrue(painted >= W, "timecode painted " + painted);

		CachedFaderModel fader = new CachedFaderModel(1000f, 0, 128, 4, locks, false, false, null,
				new DefaultFaderFile(dir.resolve("line.wlf").toFile(), 1000f));
		float[] volume = new float[2000];
		for (int i = 0; i < volume.length; i++) {
			// Integer division switches the value between 0 and 1 every 250 frames, a square wave
			// with 250 ms steps.
			volume[i] = (i / 250) % 2;
		}
		fader.append(volume, 0, volume.length);
		painted = paint(fader, new ChunkModelLineView(), new PolyFaderChunkRenderer(256), 0);
		assertTrue(painted >= W, "fader painted " + painted);
		tc.close();
		fader.close();
	}

	@Test
	void midiRendererPaintsTheNotesOfAMidiFile() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		for (int n = 0; n < 4; n++) {
			// At 480 ticks per quarter note, each note starts on a beat and ends 400 ticks later,
			// at pitches 60, 65, 70 and 75.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + n * 5, 100), n * 480L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + n * 5, 0), n * 480L + 400));
		}
		File file = dir.resolve("notes.mid").toFile();
		// File type 1 is the multi-track standard MIDI file format.
		MidiSystem.write(seq, 1, file);

		MidiModelUtil util = MidiModelUtil.getInstance();
		MidiTrack[] tracks = util.readMidiTracks(new FileResource(file), null);
		MidiModel midi = util.createMidiModel(tracks, 0.5, MidiModelUtil.MODEL_TYPE_TREE, 32,
				tracks[0].getTimeUnit(), locks, false);
		assertEquals(9, midi.getNodeCount(), "8 notes and the end of the track");

		// MIDI is painted by its own view subclass, and its lower bound of 20 pixels is smaller
		// than the bounds in the other tests.
		int painted = paint(midi, new MidiChunkModelLineView(), new SimpleMidiChunkRenderer(), 0);
		assertTrue(painted > 20, "MIDI painted " + painted);
	}
}
