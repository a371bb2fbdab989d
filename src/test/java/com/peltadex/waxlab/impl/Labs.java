package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.sound.plugin.DefaultSoundSystem;
import com.peltadex.editor.impl.CubicSplineInterpolatorProvider;
import com.peltadex.editor.impl.DefaultInterpolatorRegistry;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.HermiteSplineInterpolatorProvider;
import com.peltadex.editor.impl.LinearInterpolatorProvider;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.timecode.TimecodeManager;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test fixture: a lab on its device, made as the lab's device provider makes it, small WAV files,
 * timecode and editor pages.
 */
public class Labs {

	static final float RATE = 44100f;

	static WaxLabImpl newLab() throws Exception {
		return newLab(null);
	}

	/** A lab as the device provider makes it, not yet on a device. */
	public static WaxLabImpl lab(MediaLibrary library) throws Exception {
		if (Platform.getInstance() == null) {
			Platform.createInstance(null);
		}
		DefaultInterpolatorRegistry registry = new DefaultInterpolatorRegistry();
		registry.registerInterpolatorProvider(new CubicSplineInterpolatorProvider());
		registry.registerInterpolatorProvider(new LinearInterpolatorProvider());
		registry.registerInterpolatorProvider(new HermiteSplineInterpolatorProvider());
		LockManager locks = LockManager.getInstance();
		return new WaxLabImpl(new DefaultSoundSystem(), TimecodeManager.getInstance(), registry, library,
				locks.createLockSupport(true), locks.createLockFactory(), null, -1);
	}

	static WaxLabImpl newLab(MediaLibrary library) throws Exception {
		WaxLabImpl lab = lab(library);
		// the lab's view (075) is left out: a panel that does nothing
		WaxLabPanel panel = (WaxLabPanel) java.lang.reflect.Proxy.newProxyInstance(WaxLabPanel.class.getClassLoader(),
				new Class<?>[] { WaxLabPanel.class }, (proxy, method, args) -> null);
		new WaxLabDevice(null, "Wax Lab", new WaxLabDeviceInfo("Wax Lab", null), lab, panel, null, new MidiEngineConfig());
		return lab;
	}

	/** A 16-bit stereo WAV at 44.1 kHz of the given samples (both channels alike); returns the file. */
	public static File wav(File f, short[] v) throws Exception {
		return wav(f, v, v);
	}

	/** A 16-bit stereo WAV at 44.1 kHz of the given left and right samples; returns the file. */
	public static File wav(File f, short[] left, short[] right) throws Exception {
		byte[] b = new byte[left.length * 4];
		for (int i = 0; i < left.length; i++) {
			b[4 * i] = (byte) left[i];
			b[4 * i + 1] = (byte) (left[i] >> 8);
			b[4 * i + 2] = (byte) right[i];
			b[4 * i + 3] = (byte) (right[i] >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(RATE, 16, 2, true, false), left.length),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** A timecode model of 1000 frames a second in the lab's content directory, holding the values (ms). */
	public static CachedTimecodeModel timecode(WaxLabImpl lab, double[] values) throws Exception {
		CachedTimecodeModel tc = lab.createCachedTimecodeModel(lab.createNewTimecodeFile("deck", 1000f), false);
		tc.append(values, 0, values.length);
		return tc;
	}

	/** An editor page of one item: the points, linearly joined, with the needle at startValue (ms) first. */
	static DefaultWaxEditorModel page(DefaultScratchEditorModel points, double startValue) {
		DefaultWaxEditorItem item = new DefaultWaxEditorItem(points);
		item.setStartValue(startValue);
		DefaultWaxEditorModel page = new DefaultWaxEditorModel();
		page.setDefaultInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		page.addItem(item);
		return page;
	}

	/** A 441 Hz sine of amplitude 10000. */
	public static short[] sine(int frames) {
		short[] v = new short[frames];
		for (int i = 0; i < frames; i++) {
			v[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 441 * i / RATE));
		}
		return v;
	}
}
