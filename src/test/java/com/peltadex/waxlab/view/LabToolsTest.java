/*
 * Checks the lab's three background tools by starting each as a task, joining it and then reading
 * the lab and panel state. After a join, an empty edt call waits until everything the task queued
 * on the event thread has run, so the assertions see the lines it added. Each test gets a fresh
 * LabPanels over a temporary directory, a cached audio model of the generated one-second WAV and
 * the relative timecode format. The dialog-driven tests start a LabPanels.answer thread before
 * opening the dialog, because the modal dialog holds the event thread until a button is pressed.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.chunks;
import static com.peltadex.waxlab.view.LabPanels.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Execution;
import com.dravivik.util.Platform;
import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.image.ImageMovieProducer;
import com.dravivik.util.movie.image.ImageMovieProducerType;
import com.dravivik.util.movie.plugin.MoviePluginDescriptor;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.fader.midi.DefaultMidiFaderConfig;
import com.peltadex.midi.MidiMapping;
import com.peltadex.model.LineChunk;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.impl.Labs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The lab's tools that run as executions: the timecode decoder, the scratch analyzer and the movie generator. */
@Timeout(60)
class LabToolsTest {

	@TempDir
	Path dir;

	LabPanels lp;
	CachedAudioModel audio;
	TimecodeFormat format;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
		// The WAV written here as deck.wav is read again by both movie tests through lp.audioLine,
		// so they depend on this setup having run.
		audio = lp.lab.createCachedAudioModel(LabPanels.wav(new File(dir.toFile(), "deck.wav")), null, true);
		format = lp.lab.getTimecodeFormat("Common1kRelative");
	}

	/** A timecode model of one second: the needle going forward for half a second, then back. */
	CachedTimecodeModel needle() throws Exception {
		// Rising 0, 1, ..., 499 over the first 500 entries, then 1000 - i: entry 500 is 500 and
		// entry 999 is 1, so the needle turns back at the middle.
		double[] v = new double[1000];
		for (int i = 0; i < v.length; i++) {
			v[i] = i < 500 ? i : 1000 - i;
		}
		return Labs.timecode(lp.lab, v);
	}

	@Test
	void timecodeDecoderPutsTheDecodedLineIntoTheLab() throws Exception {
		// The deck line is not added to the lab here; the assertions below check that the decoder
		// puts it in at index 0.
		TimecodeLine deck = lp.lab.createTimecodeLine(false);
		TimecodeDecoderTask task = new TimecodeDecoderTask(lp.lab, lp.panel, lp.panel.linePanel, audio, format,
				TimecodeDecoder.MODE_RELATIVE, "deck", deck);
		task.start();
		task.join();
		// Flushes the event queue so the decoder's updates queued for the event thread are done
		// before the checks.
		edt(() -> { });

		assertEquals(1.0, task.getProgress());
		assertEquals(0, task.getExceptionCount());
		assertEquals(0, lp.lab.getLineIndex(deck));
		LineChunk[] decoded = chunks(deck);
		assertEquals(1, decoded.length);
		// The decoded line holds a single chunk that ends exactly where the source audio ends.
		assertEquals(audio.getNanoLength(), decoded[0].getChunkEnd());
	}

	@Test
	void scratchAnalyzerMakesAnEditorLineOfTheNeedleMoves() throws Exception {
		// Like the deck above, the editor line is handed over unadded and must end up as the lab's
		// first line.
		EditorLine editor = lp.lab.createEditorLine();
		ScratchAnalyzerTask task = new ScratchAnalyzerTask("analyzer", lp.lab, lp.panel, lp.panel.linePanel, editor,
				needle(), 100, 0.01, null, 100, 0.01, false, null, null);
		task.start();
		task.join();
		edt(() -> { });
		assertEquals(0, task.getExceptionCount());
		assertEquals(0, lp.lab.getLineIndex(editor));
		ScratchEditorModel sem = editor.getEditorChunks()[0].getItemAt(0).getModel();
		assertTrue(sem.getTimecodePointCount() >= 2);
		// This setup has no fader line, and the model is expected to hold no fader moves, unlike
		// the MIDI-fed test below.
		assertEquals(0, sem.getFaderMoveCount());
	}

	/** A MIDI file: controller 7 on channel 1 at 0 from the start, 127 at 200 ms, 0 at 600 ms, ending at 1 s. */
	File faderMoves() throws Exception {
		// At the default 120 bpm a quarter note lasts 0.5 s, so 500 ticks per quarter make one
		// tick a millisecond and the tick values below read directly as milliseconds.
		Sequence seq = new Sequence(Sequence.PPQ, 500); // 120 bpm: 1000 ticks a second
		Track track = seq.createTrack();
		// Each pair is {tick, controller value}; the last event only marks the end at 1000 ticks
		// with an unchanged value.
		int[][] moves = { { 0, 0 }, { 200, 127 }, { 600, 0 }, { 1000, 0 } };
		for (int[] m : moves) {
			// Channel 0 in the Java API is MIDI channel 1, matching the "1, 176, 7" mapping below,
			// where 176 is the control-change status byte on channel 1.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, m[1]), m[0]));
		}
		File f = new File(dir.toFile(), "fader.mid");
		MidiSystem.write(seq, 0, f);
		return f;
	}

	@Test
	void scratchAnalyzerReadsTheDecksFaderFromItsMidiLine() throws Exception {
		TimecodeLine deck = lp.lab.createTimecodeLine(true);
		CachedTimecodeModel tc = needle();
		deck.getMutableChunkModel().addChunk((LineChunk) tc.createLineChunk(0L, tc.getNanoLength(), 0L, tc.getNanoLength()));
		MidiLine fader = lp.lab.createMidiLine();
		DefaultMidiFaderConfig faderConfig = new DefaultMidiFaderConfig();
		faderConfig.setMidiMapping(MidiMapping.parseMidiMapping("1, 176, 7, Fader"));
		faderConfig.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Line", false));
		faderConfig.setFaderEnabled(true);
		// The deck reads its fader from the MIDI line through these two settings, and only
		// faderConfig is listed, so its mapping and curve decide how controller 7 is read.
		deck.getTimecodeLineConfig().setFaderMidiLine(fader);
		deck.getTimecodeLineConfig().setAudioFaderConfigs(new FaderConfig[] { faderConfig });
		// Order matters: deck at index 0, fader at 1, so the analyzer's new editor line lands at
		// index 2, where the test later looks.
		lp.lab.addLine(deck);
		lp.lab.addLine(fader);
		edt(() -> lp.panel.refresh());
		// the MIDI file is inserted into the fader line as the Insert File tool does
		edt(() -> {
			lp.panel.linePanel.setSelectedLineIndices(new int[] { 1 });
			MultiLineUtil.performInsertFileAction(lp.panel.linePanel, lp.panel.linePanel.getLineWrapperAt(1), 0L, false, faderMoves());
		});
		assertEquals(1, chunks(fader).length);

		// Focuses the deck line at 0 with an empty area before the dialog opens.
		lp.select(0, 0, 0);
		// the fader moves as recorded, not interpreted as clicks
		Thread answering = LabPanels.answer("OK", d -> LabPanels.find(d, ScratchAnalyzerPanel.class, null).setFaderInterSelected(false));
		edt(() -> lp.panel.openScratchAnalyzerDialog());
		answering.join();
		// After OK the analysis runs on its own, so the test polls up to 20 seconds for the third
		// line instead of joining a task it has no handle to.
		long until = System.currentTimeMillis() + 20000;
		while (lp.lab.getLineCount() < 3 && System.currentTimeMillis() < until) {
			Thread.sleep(50);
		}
		edt(() -> { });
		EditorLine editor = (EditorLine) lp.lab.getLineAt(2);
		ScratchEditorModel sem = editor.getEditorChunks()[0].getItemAt(0).getModel();
		assertTrue(sem.getTimecodePointCount() >= 2);
		assertTrue(sem.getFaderMoveCount() >= 2, "fader moves: " + sem.getFaderMoveCount());
		double last = sem.getFaderMoveOffsetAt(sem.getFaderMoveCount() - 1);
		// The last change is the drop to 0 at tick 600, a millisecond per tick; the window from
		// 500 to 700 brackets it.
		assertTrue(last > 500 && last < 700, "last fader move at " + last);
	}

	@Test
	void movieGeneratorPaintsTheLinesIntoOneImagePerFrame() throws Exception {
		// A fresh audio line from deck.wav gives the panel something to paint.
		lp.audioLine(new File(dir.toFile(), "deck.wav"));
		File out = new File(dir.toFile(), "movie");
		out.mkdir();
		// The image producer writes each frame as a file in the output directory, with the prefix
		// f.
		MovieProducer producer = new ImageMovieProducerType().createMovieProducer();
		Properties settings = new Properties();
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR, out.getPath());
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_PREFIX, "f");
		producer.setProperties(settings);
		JFrame frame = new JFrame();
		// Showing the panel in a sized, visible frame lays it out, so the content component found
		// below has a size to paint from.
		edt(() -> {
			frame.add(lp.panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
		MultiLineContent content = LabPanels.find(lp.panel, MultiLineContent.class, null);
		// as the Movie Generator dialog starts it: one second at 4 frames per second
		MovieGeneratorTask task = new MovieGeneratorTask();
		task.setLinePanel(lp.panel.linePanel);
		task.setViewComponent(content);
		task.setLineOfs(0L);
		task.setLineEnd(LabPanels.SECOND);
		task.setImageWidth(320);
		task.setImageHeight(200);
		task.setImageType(BufferedImage.TYPE_INT_RGB);
		task.setFrameRate(4.0);
		task.setMovieProducer(producer);
		task.start();
		task.join();
		edt(() -> frame.dispose());

		String[] frames = out.list();
		// One second at 4 frames a second gives frames at 0, 0.25, 0.5, 0.75 and 1 s, so five
		// files: both ends are counted.
		assertEquals(5, frames.length);
		BufferedImage first = ImageIO.read(new File(out, frames[0]));
		assertEquals(320, first.getWidth());
		// down through the audio line at the top: its background and its waveform
		int colours = 0;
		// Walks down column 160 over the first 60 rows and counts each colour change; row 0 always
		// counts, so a uniform column gives 1 and any painted line gives more.
		for (int y = 0, last = 0; y < 60; y++) {
			int rgb = first.getRGB(160, y);
			if (y == 0 || rgb != last) {
				colours++;
			}
			last = rgb;
		}
		assertTrue(colours > 1, "the frame shows the line, not a blank image");
	}

	@Test
	void movieGeneratorDialogGivesBackTheBarsAsTheyWere() throws Exception {
		// Registers the movie plugin so the dialog can resolve the image producer type by its id.
		Platform.getInstance().addPluginDescriptor(new MoviePluginDescriptor());
		lp.audioLine(new File(dir.toFile(), "deck.wav"));
		File out = new File(dir.toFile(), "movie");
		out.mkdir();
		MovieGeneratorOptions options = new MovieGeneratorOptions();
		options.setFrameRate(4.0);
		options.setMovieProducerTypeId(ImageMovieProducerType.PRODUCER_ID);
		Properties settings = new Properties();
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR, out.getPath());
		options.setMovieProducerProperties(settings);
		MultiLinePanel lines = lp.panel.linePanel;
		JFrame frame = new JFrame();
		edt(() -> {
			frame.add(lp.panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			// Makes the three bars visible beforehand; the assertions at the end check that
			// generating the movie leaves them visible.
			lines.setMovieGeneratorOptions(options);
			lines.setHidePositionBarView(false);
			lines.setHideFaderRecordingHelperView(false);
			lines.setHideMidiRecordingHelperView(false);
		});
		// the generator's dialog, then the image producer's
		Thread answering = new Thread(() -> {
			try {
				// Answers the generator dialog, then the producer dialog; each answer is joined
				// before the next starts, so the second one polls only after the first OK was
				// pressed.
				LabPanels.answer("OK", null).join();
				LabPanels.answer("OK", null).join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		answering.start();
		// Blocks the event thread until the answering thread has pressed OK in both dialogs.
		edt(() -> lp.panel.openMovieGeneratorDialog());
		answering.join();
		// The dialog starts the task itself, so the test waits on every MovieGeneratorTask the
		// execution manager lists.
		for (Execution e : Platform.getInstance().getExecutionManager().getExecutions()) {
			if (e instanceof MovieGeneratorTask) {
				((MovieGeneratorTask) e).join();
			}
		}
		edt(() -> frame.dispose());
		assertEquals(5, out.list().length);
		assertFalse(lines.isHidePositionBarView());
		assertFalse(lines.isHideFaderRecordingHelperView());
		assertFalse(lines.isHideMidiRecordingHelperView());
	}
}
