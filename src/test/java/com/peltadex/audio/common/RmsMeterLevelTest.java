package com.peltadex.audio.common;

import static com.peltadex.audio.TestAudioDevices.add;
import static com.peltadex.audio.TestAudioDevices.await;
import static com.peltadex.studio.TestStudio.port;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.impl.DefaultStudio;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The audio tools in a started studio: a stereo signal of known levels goes through the Stereo
 * Splitter into the RMS Meter, whose customizer shows each input's level; the studio is driven by a
 * Java Sound device on the stand-in sound card.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class RmsMeterLevelTest {

	/** A source of a constant stereo signal: 0.5 on the left, 0.25 on the right. */
	static class Tone extends AbstractAudioPlayerDevice {
		Tone(DeviceProvider provider) throws StudioException {
			super(provider, "Tone", null, 2);
		}

		protected AudioProcessor createAudioPlayer(final SampleBuffer out) {
			return new AudioProcessor() {
				public void process(long time, int frames) {
					for (int i = 0; i < frames; i++) {
						out.set(2 * i, 0.5);
						out.set(2 * i + 1, 0.25);
					}
				}

				public void shutdown() {
				}
			};
		}

		protected void disposeAudioPlayer(AudioProcessor player) {
		}
	}

	private final CommonAudioDeviceProvider tools = new CommonAudioDeviceProvider();
	private final DefaultStudio studio = TestAudioDevices.studio(tools);

	@AfterEach
	void stop() throws Exception {
		studio.stop();
	}

	/** The texts the meter's customizer shows for its inputs. */
	private static String shown(RmsMeterPanel panel) throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : panel.getRmsPanel().getComponents()) {
				sb.append(((JLabel) c).getText()).append('|');
			}
		});
		return sb.toString();
	}

	@Test
	void theMeterShowsTheLevelOfEachInput() throws Exception {
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 44100f, 2, 1024));

		Tone tone = new Tone(tools);
		studio.addDevice(tone);
		Device splitter = add(studio, "Stereo Splitter");
		RmsMeterDevice meter = (RmsMeterDevice) add(studio, "RMS Meter");
		studio.connect(port(tone, "Audio-Out"), target.getPorts()[0]);
		studio.connect(port(tone, "Audio-Out"), port(splitter, "Stereo-In"));
		studio.connect(port(splitter, "Left-Out"), port(meter, "In-1"));
		studio.connect(port(splitter, "Right-Out"), port(meter, "In-2"));
		RmsMeterPanel panel = (RmsMeterPanel) meter.getCustomizer();

		studio.start();
		await("meter running", () -> panel.getRmsMeter() != null && panel.getRmsMeter().frames > 0);
		// the panel's Reset drops what was measured before the signal came through
		SwingUtilities.invokeAndWait(() -> panel.getBtnReset().doClick());
		await("measured after reset", () -> panel.getRmsMeter().frames > 4096);
		Thread.sleep(2 * panel.getTimerDelay());
		assertEquals(0.5, panel.getRmsMeter().rms(0), 1e-6);
		assertEquals(0.25, panel.getRmsMeter().rms(1), 1e-6);
		assertEquals("In-1:|-6.0| dB|50.0| %|In-2:|-12.0| dB|25.0| %|", shown(panel));

		// switched off in its popup, the meter stops counting
		SwingUtilities.invokeAndWait(() -> panel.setMeter(false));
		long frames = panel.getRmsMeter().frames;
		Thread.sleep(300);
		assertEquals(frames, panel.getRmsMeter().frames);
	}
}
