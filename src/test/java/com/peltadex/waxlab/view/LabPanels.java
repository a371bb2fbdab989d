package com.peltadex.waxlab.view;

import com.dravivik.util.FileResource;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.impl.Labs;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabDeviceInfo;
import com.peltadex.waxlab.impl.WaxLabImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/** A lab with its panel as the device provider joins them, with a clipboard and an undo manager. */
class LabPanels {

	static final long SECOND = 1_000_000_000L;

	final WaxLabImpl lab;
	final DefaultWaxLabPanel panel;
	final WaxLabDevice device;
	final UndoManager undo = new UndoManager();

	LabPanels(File dir) throws Exception {
		lab = Labs.lab(null);
		lab.setContentDirectory(dir);
		panel = new DefaultWaxLabPanel(lab);
		panel.setClipboardManager(new ClipboardManager());
		panel.setUndoManager(undo);
		device = new WaxLabDevice(null, "Wax Lab", new WaxLabDeviceInfo("Wax Lab", null), lab, panel, null, new MidiEngineConfig());
		// the studio shows the device through its customizer, which binds the panel to it
		device.getCustomizer();
	}

	/** A 16-bit stereo WAV of one second: frame i holds the values i and -i (scaled). */
	static File wav(File f) throws Exception {
		short[] l = new short[44100], r = new short[44100];
		for (int i = 0; i < l.length; i++) {
			l[i] = (short) (i / 2);
			r[i] = (short) -(i / 2);
		}
		return Labs.wav(f, l, r);
	}

	/** Adds an audio line holding the WAV as one chunk at 0 and shows the lines. */
	AudioLine audioLine(File wav) throws Exception {
		AudioLine line = lab.createAudioLine();
		line.setName("Audio " + lab.getLineCount());
		AudioModel model = lab.createCachedAudioModel(new FileResource(wav), null, true);
		long len = model.getNanoLength();
		line.getMutableChunkModel().addChunk((LineChunk) model.createLineChunk(0L, len, 0L, len));
		lab.addLine(line);
		edt(() -> panel.refresh());
		return line;
	}

	static LineChunk[] chunks(Line line) {
		return line.getChunkModel().getChunks(new LineChunk[line.getChunkModel().getChunkCount()]);
	}

	/** The left sample at the line time (nanoseconds), read through the chunk that holds it. */
	static double leftAt(Line line, long time) throws Exception {
		for (LineChunk c : chunks(line)) {
			if (c.getChunkOfs() <= time && time < c.getChunkEnd()) {
				SampleModel m = (SampleModel) c.getLineModel();
				long frame = Math.round((time - c.getChunkOfs() + c.getModelOfs()) * (double) m.getFrameRate() / SECOND);
				return m.getDouble(frame * m.getChannels());
			}
		}
		return Double.NaN;
	}

	/** Selects the lines and the area [from, to) as a user does with the mouse. */
	void select(long from, long to, int... lines) throws Exception {
		edt(() -> {
			panel.linePanel.setSelectedLineIndices(lines);
			panel.linePanel.setFocusLineIndex(lines[0]);
			panel.linePanel.setCursorPosition(from);
			panel.linePanel.setSelectionAnchorPos(from);
			panel.linePanel.setSelectionLeadPos(to);
		});
	}

	interface Edit {
		void edit(Window dialog) throws Exception;
	}

	/**
	 * Answers the next dialog that shows (a modal dialog holds the event thread in its own loop
	 * meanwhile): applies the edit, then presses the button with the given text.
	 */
	static Thread answer(String button, Edit edit) {
		Thread t = new Thread(() -> {
			try {
				Window dialog = null;
				while (dialog == null) {
					Thread.sleep(50);
					dialog = dialog();
				}
				Window d = dialog;
				edt(() -> {
					if (edit != null) {
						edit.edit(d);
					}
					find(d, AbstractButton.class, button).doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The last dialog that shows, or null. */
	static Window dialog() {
		Window dialog = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing()) {
				dialog = w;
			}
		}
		return dialog;
	}

	/** The first component of the type (with the text, for buttons and labels) inside c, or null. */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())))) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T found = find((Container) k, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	interface Job {
		void run() throws Exception;
	}

	static void edt(Job job) throws Exception {
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null) {
			throw failed[0];
		}
	}
}
