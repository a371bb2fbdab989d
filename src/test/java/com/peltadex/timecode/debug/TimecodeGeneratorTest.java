/*
 * Drives the timecode generator panel and its dialogs from the test thread. A single @BeforeAll,
 * shared through the per-class lifecycle, generates a 20 s Serato CV02A WAV at 44100 Hz and 16
 * bit. It answers the save chooser and records the validation dialog that follows. The tests
 * decode the WAV forwards and backwards, load a template, and validate damaged and mono files.
 * They also check the panel when the LFSR table wraps, when a write fails, and before the start.
 * Dialogs are found by polling open windows by title.
 */
package com.peltadex.timecode.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.common.CustomLfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.format.Serato2aTimecodeFormat;
import com.peltadex.timecode.format.Traktor1aTimecodeFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timecode generator dialog writes a timecode WAV for a format loaded as template, validates it
 * right after, and the WAV decodes back to the positions it was made for, forwards and backwards;
 * the validator's verdicts and the rules the generator rests on.
 */
@Timeout(120)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class TimecodeGeneratorTest {

	private static final float RATE = 44100f;
	/**
	 * At 1000 slots per second this is 20 s, so the WAV must hold 20000 * 44100 / 1000 = 882000
	 * frames.
	 */
	private static final int SLOTS = 20000; // 20 s at 1000 Hz
	private static final String RESULT_TITLE = "Timecode Validation Result";

	@TempDir
	static File dir;

	private final LfsrTimecodeFormat format = new Serato2aTimecodeFormat();
	private TimecodeGeneratorPanel panel;
	private String proposedName;
	private File wav;
	/**
	 * Headline and details of the validation dialog shown right after generation, read before any
	 * test runs.
	 */
	private String[] firstVerdict;

	/** "Load..." of a format, then 44100 Hz / 16 bit and "Generate...": the WAV and its validation. */
	@BeforeAll
	void generate() throws Exception {
		TimecodeGeneratorOptions options = new TimecodeGeneratorOptions(format.getDefinition());
		options.setLength(SLOTS);
		panel = panel(options);
		SwingUtilities.invokeAndWait(() -> {
			panel.getComboBoxTargetRate().setSelectedItem("44100");
			panel.getComboBoxTargetBitDepth().setSelectedItem("16 bit (signed)");
		});
		panel.setCurrentDirectory(dir);
		// invokeLater because actionGenerate opens a modal save dialog; invokeAndWait would block
		// until it closed, so the test polls for the dialog instead.
		SwingUtilities.invokeLater(panel::actionGenerate);
		JDialog save = dialog("Generate Timecode Wave File");
		JFileChooser chooser = find(save, JFileChooser.class);
		// The name the chooser proposes is kept for the file-name assertion and then reused as the
		// target file.
		proposedName = chooser.getSelectedFile().getName();
		wav = new File(dir, proposedName);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(wav);
			// Approving starts the write; the verdict dialog read next appears only after the
			// written file has been validated.
			chooser.approveSelection();
		});
		firstVerdict = verdict();
	}

	@Test
	void generatedWaveValidatesAndDecodesForwardsAndBackwards() throws Exception {
		assertEquals("Serato-CV02A_timecode_44k_16bit.wav", proposedName);
		assertTrue(firstVerdict[0].startsWith("Timecode validated successfully"), firstVerdict[0] + "\n" + firstVerdict[1]);

		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		// Stereo, signed, little-endian 16 bit at 44100 Hz.
		assertEquals(new AudioFormat(RATE, 16, 2, true, false).toString(), in.getFormat().toString());
		byte[] bytes = in.readAllBytes();
		in.close();
		// Four bytes per frame: two channels of two bytes each.
		int frames = bytes.length / 4;
		// 20000 * 44100 / 1000 = 882000 frames, which is 44.1 frames per slot.
		assertEquals(SLOTS * (long) RATE / 1000, frames, "one cycle per slot");
		double[] signal = new double[frames * 2];
		for (int i = 0; i < signal.length; i++) {
			// The low byte is masked to unsigned and the high byte keeps its sign, so the short is
			// signed; dividing by 32768 maps it into [-1, 1) and keeps the left/right
			// interleaving.
			signal[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) / 32768.0;
		}

		// 1000 / 44100 gives about 0.02268 ms of timecode per frame.
		double nominal = 1000.0 / RATE; // ms of timecode per frame at the speed it was made with
		double[][] fwd = decode(signal, frames, false);
		double[][] back = decode(signal, frames, true);
		// Every 100th block of 1024 frames from block 100 on. Block 100 starts at frame 102400,
		// that is 102400 * 0.02268, about 2322 ms, and the decoded position must be within 25 ms
		// of it.
		for (int b = 100; b < fwd.length; b += 100) {
			double t = b * 1024 * nominal;
			assertEquals(t, fwd[b][0], 25.0, "forwards, block " + b);
			// step is the per-frame slope across the block's 1024 outputs; it must be within 1% of
			// the nominal speed.
			assertEquals(nominal, step(fwd[b]), nominal * 0.01, "forwards speed, block " + b);
			// Played backwards, block b starts at frame frames - b * 1024, so its position is
			// frames * nominal - t and the slope is negative.
			assertEquals(frames * nominal - t, back[b][0], 25.0, "backwards, block " + b);
			assertEquals(-nominal, step(back[b]), nominal * 0.01, "backwards speed, block " + b);
		}
	}

	@Test
	void loadListsFormatsByTitleAndLoadsTheChosenOne() throws Exception {
		TimecodeGeneratorPanel p = panel(new TimecodeGeneratorOptions(new Traktor1aTimecodeFormat().getDefinition()));
		// The panel starts with Traktor loaded and is given two formats; the dialog must list them
		// by title in array order.
		p.setTimecodeFormats(new LfsrTimecodeFormat[] { new Traktor1aTimecodeFormat(), format });
		// invokeLater again because the load dialog is modal.
		SwingUtilities.invokeLater(p::actionLoadTemplate);
		JDialog load = dialog("Load Timecode Template");
		JComboBox<?> choices = find(load, JComboBox.class);
		assertEquals("Traktor V1A (Side A)", String.valueOf(choices.getItemAt(0)));
		assertEquals("Serato CV02A (Side A)", String.valueOf(choices.getItemAt(1)));
		SwingUtilities.invokeAndWait(() -> {
			choices.setSelectedIndex(1);
			// The default button is OK; clicking it loads entry 1, the Serato format, and starts
			// computing the table again.
			load.getRootPane().getDefaultButton().doClick(); // OK
		});
		// Waits for that computation, so the options read next are the loaded ones.
		awaitComputed(p);
		assertEquals(format.getDefinition().getName(), p.getOptions().getName());
	}

	@Test
	void validatorReportsDamagedAndUnreadableFiles() throws Exception {
		File damaged = new File(dir, "damaged.wav");
		Files.copy(wav.toPath(), damaged.toPath());
		try (RandomAccessFile raf = new RandomAccessFile(damaged, "rw")) {
			raf.seek(raf.length() / 2);
			// The file holds about 20 s of audio, so one twentieth of its length, written as zeros
			// from the middle, silences about 1 s.
			raf.write(new byte[(int) (raf.length() / 20)]); // 1 s of silence in the middle
		}
		SwingUtilities.invokeLater(() -> panel.actionValidate(damaged));
		String[] verdict = verdict();
		assertTrue(verdict[0].startsWith("Error: Timecode"), verdict[0]);
		// The silence cuts the run of valid codes, and the headline reports the longest run with
		// "Max.".
		assertTrue(verdict[0].contains("Max."), "the longest run is too short: " + verdict[0]);

		File mono = new File(dir, "mono.wav");
		// 8820 bytes of 16 bit mono make 4410 frames, 0.1 s at 44100 Hz.
		byte[] silence = new byte[8820];
		AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
		// The frame count is the byte count / 2 for one 16 bit channel.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length / 2), AudioFileFormat.Type.WAVE, mono);
		SwingUtilities.invokeLater(() -> panel.actionValidate(mono));
		verdict = verdict();
		assertEquals("Timecode validation failed!", verdict[0]);
		// The file is refused for its channel count before any decoding.
		assertTrue(verdict[1].contains("Timecode audio file must be stereo ! (Found 1 channels)"), verdict[1]);
	}

	@Test
	void optionsWithoutTimecodeGiveNoProducerAndAFailedWriteStillValidates() throws Exception {
		CustomLfsrTimecodeDefinition def = new CustomLfsrTimecodeDefinition();
		def.setName("Wrap");
		def.setResolution(1000);
		def.setBits(4);
		def.setTaps(0x2);
		def.setSeed(1);
		// A 4 bit register has at most 2^4 - 1 = 15 nonzero states, so 15 slots fit without the
		// table wrapping.
		def.setLength(15);
		TimecodeGeneratorOptions options = new TimecodeGeneratorOptions(def);
		TimecodeGeneratorPanel p = panel(options);
		assertNotNull(p.createTimecodeProducer(RATE, 0), "15 slots fit a 4 bit register");
		// A complete table shows the okay status icon.
		assertSame(p.getStatusIconOkay(), p.getLblStatus().getIcon());

		options.setSeed(0); // a register of zeros stays zero: the table wraps at once
		// setOptions runs on the event thread and starts the table computation that awaitComputed
		// waits for.
		SwingUtilities.invokeAndWait(() -> p.setOptions(options));
		awaitComputed(p);
		assertNull(p.createTimecodeProducer(RATE, 0), "the table wrapped");
		assertSame(p.getStatusIconError(), p.getLblStatus().getIcon());

		AtomicBoolean hookRan = new AtomicBoolean();
		// µ-law at 8 bits and two channels, which the writer refuses with "Unsupported audio
		// format".
		AudioFormat ulaw = new AudioFormat(AudioFormat.Encoding.ULAW, RATE, 8, 2, 2, RATE, false);
		TimecodeProducer left = panel.createTimecodeProducer(RATE, 0);
		// Both channels come from the Serato panel's producer; the last argument is the hook run
		// after the write, where validation would follow.
		TimecodeGeneratorExecution exec = new TimecodeGeneratorExecution(left, left, new File(dir, "ulaw.wav"), ulaw, 100,
				() -> hookRan.set(true));
		exec.start();
		// join waits for the execution thread, so the exception count and the hook flag are final.
		exec.join();
		assertEquals(1, exec.getExceptionCount());
		assertTrue(exec.getExceptionAt(0).getMessage().startsWith("Unsupported audio format"), exec.getExceptionAt(0).toString());
		assertTrue(hookRan.get(), "validation follows a failed write too");
		// The failed write leaves no file behind.
		assertTrue(!new File(dir, "ulaw.wav").exists(), "nothing written");
	}

	@Test
	void producerIsSilentBeforeTheStart() {
		// A negative position, before the start of the timecode, produces 0.0.
		assertEquals(0.0, panel.createTimecodeProducer(RATE, 0).produce(-1));
	}

	/** The dialog's panel with the options set, once its table is computed. */
	private static TimecodeGeneratorPanel panel(TimecodeGeneratorOptions options) throws Exception {
		TimecodeGeneratorPanel[] p = new TimecodeGeneratorPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			p[0] = new TimecodeGeneratorPanel();
			p[0].setOptions(options);
		});
		awaitComputed(p[0]);
		return p[0];
	}

	private static void awaitComputed(TimecodeGeneratorPanel p) throws Exception {
		// Polls every 20 ms while the table is being computed; the class timeout of 120 s bounds
		// the wait.
		while (p.isComputing()) {
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(() -> { }); // the status refresh queued by the computation
	}

	/** Plays the signal through a decoder of the format in absolute mode; the positions of each block. */
	private double[][] decode(double[] signal, int frames, boolean backwards) {
		int n = 1024;
		double[] out = new double[n];
		TimecodeDecoder decoder = format.createDecoder(RATE, n, RATE, n, out);
		decoder.setMode(TimecodeDecoder.MODE_ABSOLUTE);
		double[] in = new double[2 * n];
		// Whole blocks only: 882000 frames give 861 blocks and leave out the last 336 frames.
		double[][] blocks = new double[frames / n][];
		long time = 0;
		for (int b = 0; b < blocks.length; b++) {
			for (int i = 0; i < n; i++) {
				// Backwards, the k-th frame read is frames - 1 - k, which reverses the signal and
				// keeps each frame's two channels together.
				int f = backwards ? frames - 1 - (b * n + i) : b * n + i;
				in[2 * i] = signal[2 * f];
				in[2 * i + 1] = signal[2 * f + 1];
			}
			decoder.decode(time, in, 0, in.length);
			decoder.produce(time, n);
			// Cloned because the decoder writes every block into the same out array.
			blocks[b] = out.clone();
			// The timestamp advances by one block in nanoseconds: 1024 * 1e9 / 44100 is about
			// 23219954 ns.
			time += (long) (n * 1e9 / RATE);
		}
		decoder.close();
		return blocks;
	}

	private static double step(double[] out) {
		// Mean change per output sample across the block: (last - first) / 1023 for 1024 outputs.
		return (out[out.length - 1] - out[0]) / (out.length - 1);
	}

	/** Waits for the validation result dialog; its headline and details, then closes it. */
	private static String[] verdict() throws Exception {
		JDialog d = dialog(RESULT_TITLE);
		JTextArea details = find(d, JTextArea.class);
		// The headline label is the first component of the container that holds the scroll pane
		// around the details.
		Container message = SwingUtilities.getAncestorOfClass(JScrollPane.class, details).getParent();
		String[] verdict = { ((JLabel) message.getComponent(0)).getText(), details.getText() };
		// Disposed so the next verdict() call, which matches showing dialogs by title, cannot find
		// this one again.
		SwingUtilities.invokeAndWait(d::dispose);
		return verdict;
	}

	private static JDialog dialog(String title) throws Exception {
		// Polls up to 1000 times at 50 ms, about 50 s, before failing.
		for (int i = 0; i < 1000; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog: " + title);
	}

	/**
	 * Depth-first search that returns the first component of the type, or null when there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T found = find((Container) k, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
