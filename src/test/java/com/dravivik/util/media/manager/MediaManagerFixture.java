package com.dravivik.util.media.manager;

import com.dravivik.util.Platform;
import com.dravivik.util.heap.plugin.HeapManagerPluginDescriptor;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.analyzer.plugin.MediaAnalyzerPluginDescriptor;
import com.dravivik.util.media.wave.plugin.WaveMediaPluginDescriptor;
import com.dravivik.util.sound.plugin.SoundPluginDescriptor;
import com.dravivik.util.tooling.ToolingPluginDescriptor;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: the platform with the Media Manager, the WAVE scanner and the analyzer; the Media
 * Manager view made by its provider as the Window menu makes it; answers to the view's dialogs.
 */
final class MediaManagerFixture {

	final Platform platform;
	final MediaManagerPanel panel;
	final MediaTableViewPanel table;
	private final JFrame frame;

	MediaManagerFixture() throws Exception {
		platform = PluginFixture.start(new HeapManagerPluginDescriptor(), new ToolingPluginDescriptor(), new SoundPluginDescriptor(),
				new MediaAnalyzerPluginDescriptor(), new WaveMediaPluginDescriptor(), new MediaManagerPluginDescriptor());
		MediaManagerView view = (MediaManagerView) MediaManagerPlugin.getInstance().getMediaManagerViewProvider().createView();
		panel = edt(() -> (MediaManagerPanel) view.getComponent());
		table = (MediaTableViewPanel) panel.getMediaTablePanel();
		frame = edt(() -> {
			JFrame f = new JFrame("Media Manager");
			f.add(panel);
			f.setSize(900, 500);
			f.setVisible(true);
			return f;
		});
	}

	void close() throws Exception {
		edt(() -> {
			frame.dispose();
			return null;
		});
		platform.shutdown();
	}

	/** A 16 bit PCM WAV file of a sine tone that swells up to the amplitude (so its loudest part is above its mean). */
	static File wav(Path dir, String name, int channels, float rate, double seconds, double amplitude) throws IOException {
		int frames = (int) (rate * seconds);
		byte[] data = new byte[frames * channels * 2];
		for (int i = 0; i < frames; i++) {
			short v = (short) (amplitude * (0.2 + 0.8 * i / frames) * 32767 * Math.sin(2 * Math.PI * 440 * i / rate));
			for (int c = 0; c < channels; c++) {
				int p = (i * channels + c) * 2;
				data[p] = (byte) v;
				data[p + 1] = (byte) (v >> 8);
			}
		}
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		File f = dir.resolve(name).toFile();
		AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** The Media Manager with a crate of the folder "set" in dir: mono tones of 1, 3 and 2 s under the given names, loaded and scanned. */
	static MediaManagerFixture withCrateOfThree(Path dir, String first, String second, String third) throws Exception {
		Path set = Files.createDirectories(dir.resolve("set"));
		wav(set, first, 1, 22050, 1.0, 0.5);
		wav(set, second, 1, 22050, 3.0, 0.5);
		wav(set, third, 1, 22050, 2.0, 0.5);
		MediaManagerFixture mm = new MediaManagerFixture();
		try {
			mm.addDirectoryCrate(set.toFile(), 3);
		} catch (Exception e) {
			mm.close();
			throw e;
		}
		return mm;
	}

	/** "Crate Directory..." with the folder chosen; returns once its entries are in the table and scanned. */
	void addDirectoryCrate(File dir, int entries) throws Exception {
		SwingUtilities.invokeLater(() -> panel.getMediaTreeToolContext().newDirectoryCrate());
		chooseFile(dir);
		waitFor(() -> countRows(me -> me.getDuration() > 0) == entries);
	}

	int rows() throws Exception {
		return edt(() -> table.getMediaTableModel().getRowCount());
	}

	MediaTableEntry entryAt(int row) throws Exception {
		return edt(() -> table.getMediaTableModel().getEntryAt(row));
	}

	/** The titles shown, in table order. */
	List<String> titles() throws Exception {
		return edt(() -> {
			List<String> l = new ArrayList<String>();
			for (int r = 0; r < table.getMediaTableModel().getRowCount(); r++) {
				MediaEntry me = table.getMediaTableModel().getEntryAt(r).getMediaEntry();
				l.add(me == null ? null : me.getTitle());
			}
			return l;
		});
	}

	/** The rows whose media entry is there and passes the test; -1 when the table cannot be read. */
	int countRows(Predicate<MediaEntry> test) {
		try {
			int n = 0;
			for (int r = rows() - 1; r >= 0; r--) {
				MediaEntry me = entryAt(r).getMediaEntry();
				if (me != null && test.test(me)) {
					n++;
				}
			}
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// let the queued table refreshes run
		edt(() -> null);
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	static <T> T edt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static JDialog waitDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	static void chooseFile(File file) throws Exception {
		JFileChooser chooser = PluginFixture.find(waitDialog(), JFileChooser.class).get(0);
		edt(() -> {
			chooser.setSelectedFiles(new File[] { file });
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** Answers the next option pane with OK; returns the pane. */
	static JOptionPane answerOk() throws Exception {
		JOptionPane pane = PluginFixture.find(waitDialog(), JOptionPane.class).get(0);
		edt(() -> {
			pane.setValue(JOptionPane.OK_OPTION);
			return null;
		});
		for (int i = 0; i < 50 && pane.isShowing(); i++) {
			Thread.sleep(100);
		}
		return pane;
	}
}
