package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.sound.plugin.DefaultSoundSystem;
import com.peltadex.editor.impl.CubicSplineInterpolatorProvider;
import com.peltadex.editor.impl.DefaultInterpolatorRegistry;
import com.peltadex.editor.impl.HermiteSplineInterpolatorProvider;
import com.peltadex.editor.impl.LinearInterpolatorProvider;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.timecode.TimecodeManager;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test fixture: a lab on its device, made as the lab's device provider makes it, and small WAV
 * files.
 */
class Labs {

	static final float RATE = 44100f;

	static WaxLabImpl newLab() throws Exception {
		return newLab(null);
	}

	static WaxLabImpl newLab(MediaLibrary library) throws Exception {
		if (Platform.getInstance() == null) {
			Platform.createInstance(null);
		}
		DefaultInterpolatorRegistry registry = new DefaultInterpolatorRegistry();
		registry.registerInterpolatorProvider(new CubicSplineInterpolatorProvider());
		registry.registerInterpolatorProvider(new LinearInterpolatorProvider());
		registry.registerInterpolatorProvider(new HermiteSplineInterpolatorProvider());
		LockManager locks = LockManager.getInstance();
		WaxLabImpl lab = new WaxLabImpl(new DefaultSoundSystem(), TimecodeManager.getInstance(), registry, library,
				locks.createLockSupport(true), locks.createLockFactory(), null, -1);
		// the lab's view (075) is left out: a panel that does nothing
		WaxLabPanel panel = (WaxLabPanel) java.lang.reflect.Proxy.newProxyInstance(WaxLabPanel.class.getClassLoader(),
				new Class<?>[] { WaxLabPanel.class }, (proxy, method, args) -> null);
		new WaxLabDevice(null, "Wax Lab", new WaxLabDeviceInfo("Wax Lab", null), lab, panel, null, new MidiEngineConfig());
		return lab;
	}

	/** A 16-bit stereo WAV at 44.1 kHz of the given samples (both channels alike); returns the file. */
	static File wav(File f, short[] v) throws Exception {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++) {
			b[4 * i] = b[4 * i + 2] = (byte) v[i];
			b[4 * i + 1] = b[4 * i + 3] = (byte) (v[i] >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(RATE, 16, 2, true, false), v.length),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** A 441 Hz sine of amplitude 10000. */
	static short[] sine(int frames) {
		short[] v = new short[frames];
		for (int i = 0; i < frames; i++) {
			v[i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 441 * i / RATE));
		}
		return v;
	}
}
