package com.peltadex.audio;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.device.AudioDevice;
import com.peltadex.audio.device.AudioDeviceProvider;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jasiohost.AsioAudioDeviceProvider;
import com.peltadex.audio.jnajack.JackDeviceProvider;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.audio.jsound.JSoundDeviceProvider;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

/**
 * Test fixture: a studio with the audio device providers, and a provider of two plain audio
 * devices without an engine of their own: "Tone" (one output playing a constant 0.5) and "Mix"
 * (mono inputs summed into one mono output).
 */
public class TestAudioDevices extends DeviceProvider {

	public static final String NAME = "TestAudioDevices";
	public static final float TONE = 0.5f;

	/**
	 * A studio as the Studio Rack makes it, offering the audio providers, these test devices and
	 * the devices of the providers given.
	 */
	public static DefaultStudio studio(DeviceProvider... more) {
		DeviceRegistryImpl registry = new DeviceRegistryImpl();
		registry.addDeviceProvider(new AudioDeviceProvider());
		registry.addDeviceProvider(new JSoundDeviceProvider());
		registry.addDeviceProvider(new JackDeviceProvider());
		registry.addDeviceProvider(new AsioAudioDeviceProvider());
		registry.addDeviceProvider(new TestAudioDevices());
		for (DeviceProvider provider : more) {
			registry.addDeviceProvider(provider);
		}
		Clock clock = new Clock() {
			public long nanos() { return System.nanoTime(); }
			public long millis() { return System.currentTimeMillis(); }
		};
		ThreadManager threads = new ThreadManager() {
			public void registerThread(Thread thread) { }
			public void unregisterThread(Thread thread) { }
		};
		return new DefaultStudio(registry, new PresetRegistryImpl(), null, clock, null, threads, null);
	}

	/** Creates a device through its provider by the name the Studio Rack offers, and adds it. */
	public static Device add(Studio studio, String deviceName) throws StudioException {
		return TestStudio.add(studio, deviceName);
	}

	/** Adds an Audio Source or Audio Target bound to the audio device. */
	public static AudioPartDevice part(Studio studio, String name, AudioDevice audioDevice) throws StudioException {
		AudioPartDevice part = (AudioPartDevice) add(studio, name);
		part.setSelectedAudioDevice(audioDevice);
		return part;
	}

	/** Adds a Java-Sound device on a capture (source) or playback (target) line of the stand-in card, 16-bit PCM. */
	public static JSoundDevice javaSound(Studio studio, String lineType, float rate, int channels, int bufferFrames)
			throws StudioException {
		JSoundDevice device = (JSoundDevice) add(studio, JSoundDeviceProvider.JSOUND_DEVICE_NAME);
		Properties props = AbstractAudioFormatControl.getAudioFormatProperties(new AudioFormat(rate, 16, channels, true, false), "");
		props.setProperty("lineType", lineType);
		props.setProperty("lineName", "Null Sound Card");
		props.setProperty("bufferSize", String.valueOf(bufferFrames));
		device.setProperties(props);
		return device;
	}

	/** The stand-in sound card ("Null Sound Card"). */
	public static Mixer nullSoundCard() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (info.getName().equals("Null Sound Card")) return AudioSystem.getMixer(info);
		}
		throw new IllegalStateException("stand-in mixer missing");
	}

	/** The stand-in card's playback line opened last, or null while none is open. */
	public static DataLine playbackLine() {
		Line[] lines = nullSoundCard().getSourceLines();
		return lines.length > 0 ? (DataLine) lines[lines.length - 1] : null;
	}

	/** Waits up to 5 s for the condition. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		return await(condition, 5000);
	}

	/** Waits up to 10 s for the condition and fails naming what did not come. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		if (!await(condition, 10000)) throw new AssertionError("timed out: " + what);
	}

	private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
		return true;
	}

	/** Hands out one AudioSyncGroup over the device's ports until reset. */
	abstract static class Support extends AudioSupport {
		private final AudioInputPort[] in;
		private final AudioOutputPort[] out;
		private AudioSyncGroup group;

		Support(AudioInputPort[] in, AudioOutputPort[] out) {
			this.in = in;
			this.out = out;
		}

		public synchronized void reset() { group = null; }

		public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
			if (group == null) {
				group = new AudioSyncGroup("test", in, out) {
					public AudioProcessor createAudioProcessor(SampleBuffer[] ins, SampleBuffer[] outs) {
						return processor(ins, outs);
					}
				};
			}
			return group;
		}

		abstract AudioProcessor processor(SampleBuffer[] ins, SampleBuffer[] outs);
	}

	public static class Tone extends Device {
		public final AudioOutputPort out;
		public volatile long frames;

		public Tone(DeviceProvider provider, AudioOutputPortType type) throws StudioException {
			super(provider, "Tone");
			AudioOutputPort[] outs = new AudioOutputPort[1];
			Support support = new Support(new AudioInputPort[0], outs) {
				AudioProcessor processor(SampleBuffer[] ins, final SampleBuffer[] o) {
					return new AudioProcessor() {
						public void process(long time, int n) {
							o[0].fill(0, n * o[0].getChannels(), TONE);
							frames += n;
						}
						public void shutdown() { }
					};
				}
			};
			out = outs[0] = new AudioOutputPort("Out", type, support);
			addPort(out);
		}

		protected void activate() { }
		protected void deactivate() { out.getAudioSupport().reset(); }
		protected void applyProperty(String key, String value) { }
	}

	public static class Mix extends Device {
		public final AudioInputPort[] in;
		public final AudioOutputPort out;

		public Mix(DeviceProvider provider, int inputs) throws StudioException {
			super(provider, "Mix");
			in = new AudioInputPort[inputs];
			AudioOutputPort[] outs = new AudioOutputPort[1];
			Support support = new Support(in, outs) {
				AudioProcessor processor(final SampleBuffer[] ins, final SampleBuffer[] o) {
					return new AudioProcessor() {
						public void process(long time, int n) {
							o[0].clear(0, n);
							for (SampleBuffer s : ins) {
								if (s == null) continue;
								for (int i = 0; i < n; i++) o[0].add(i, s.getFloat(i));
							}
						}
						public void shutdown() { }
					};
				}
			};
			for (int i = 0; i < inputs; i++) {
				in[i] = new AudioInputPort("In-" + (i + 1), AudioInputPortType.MONO, support);
				addPort(in[i]);
			}
			out = outs[0] = new AudioOutputPort("Out", AudioOutputPortType.MONO, support);
			addPort(out);
		}

		protected void activate() { }
		protected void deactivate() { out.getAudioSupport().reset(); }
		protected void applyProperty(String key, String value) { }
	}

	public TestAudioDevices() {
		super(NAME);
		addDeviceInfo(new DeviceInfo("Tone", "Test"));
		addDeviceInfo(new DeviceInfo("Stereo Tone", "Test"));
		addDeviceInfo(new DeviceInfo("Mix", "Test"));
	}

	public void refreshDeviceInfo() { }

	public Device createDevice(DeviceInfo info) throws StudioException {
		switch (info.getDeviceName()) {
			case "Tone": return new Tone(this, AudioOutputPortType.MONO);
			case "Stereo Tone": return new Tone(this, AudioOutputPortType.STEREO);
			default: return new Mix(this, 3);
		}
	}

	public PortType getPortType(String name) {
		return AudioPortType.getAudioPortType(name);
	}
}
