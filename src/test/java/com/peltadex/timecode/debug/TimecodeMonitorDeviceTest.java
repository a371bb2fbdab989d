/*
 * Checks the Timecode Monitor device inside a real studio. Each test calls studio() to build a
 * fresh platform and studio, which are kept in fields so that stop() can dispose the frame, stop
 * the studio and shut down the platform even after a failed assertion. The first test wires a Java
 * Sound source through a Stereo Splitter into the monitor's two inputs and shows the device's
 * customizer. It then starts the studio and follows the signal into the view's ring buffer and
 * onto the painted display. The second test checks how property values are clamped, turned into a
 * refresh delay and saved.
 */
package com.peltadex.timecode.debug;

import static com.peltadex.audio.TestAudioDevices.add;
import static com.peltadex.audio.TestAudioDevices.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.Studio;
import com.peltadex.studio.view.StudioPlugin;
import com.peltadex.studio.view.StudioPluginDescriptor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Timecode Monitor is offered by the Studio Rack under "Audio Tools" and, in a started studio,
 * receives the stereo signal of an audio source into the monitor its view draws.
 */
@Timeout(60)
public class TimecodeMonitorDeviceTest {

	/**
	 * Set only by studio(). Both stay null when a test fails before creating them, which is why
	 * stop() checks for null.
	 */
	private Platform platform;
	private Studio studio;
	private final JFrame frame = new JFrame("Timecode Monitor");

	@AfterEach
	void stop() throws Exception {
		// invokeAndWait runs the dispose on the event thread and returns only after it has
		// finished, so the view is gone before the studio it draws from is stopped.
		SwingUtilities.invokeAndWait(frame::dispose);
		if (studio != null) {
			studio.stop();
		}
		if (platform != null) {
			platform.shutdown();
		}
	}

	private Studio studio() throws Exception {
		// The descriptor is added before startPlugins, and the studio is created only afterwards
		// from StudioPlugin.getInstance().
		platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new StudioPluginDescriptor());
		platform.startPlugins();
		studio = StudioPlugin.getInstance().createStudio(null);
		return studio;
	}

	/**
	 * Linear search for an exact name match; if no registered device has that name, the test fails
	 * with an AssertionError instead of getting null.
	 */
	private DeviceInfo info(String name) {
		for (DeviceInfo info : studio.getDeviceRegistry().getDeviceInfo()) {
			if (info.getDeviceName().equals(name)) return info;
		}
		throw new AssertionError("Not offered: " + name);
	}

	@Test
	void monitorReceivesTheSignalOfAStartedStudio() throws Exception {
		studio();
		TimecodeMonitorDevice monitor = (TimecodeMonitorDevice) add(studio, "Timecode Monitor");
		assertEquals("Audio Tools", info("Timecode Monitor").getDeviceCategory());

		// Java-Sound capture on the stand-in sound card -> Audio Source -> Stereo Splitter -> monitor
		AudioPartDevice source = TestAudioDevices.part(studio, "Audio Source",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 44100, 2, 512));
		Device splitter = add(studio, "Stereo Splitter");
		// The source's first port feeds the splitter's first port, and the splitter's second and
		// third ports feed the monitor's first and second ports.
		studio.connect(source.getPorts()[0], splitter.getPorts()[0]);
		studio.connect(splitter.getPorts()[1], monitor.getPorts()[0]);
		studio.connect(splitter.getPorts()[2], monitor.getPorts()[1]);

		// A one-element array lets the lambda on the event thread hand the panel back, since a
		// lambda can only capture effectively final locals.
		TimecodeMonitorPanel[] view = new TimecodeMonitorPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = (TimecodeMonitorPanel) monitor.getCustomizer();
			frame.setContentPane(view[0]);
			frame.setSize(200, 200);
			frame.setVisible(true);
		});
		studio.start();
		assertTrue(monitor.isActive());
		assertEquals(0, monitor.getErrorCount());
		// await polls the condition, because the view receives its monitor only some time after
		// start() returns.
		assertTrue(await(() -> view[0].getMonitor() != null), "the view gets the monitor of the running studio");
		TimecodeMonitor m = view[0].getMonitor();
		// 44100 samples a second × 0.1 s gives 4410 slots.
		assertEquals(4410, m.capacity, "a tenth of a second at 44100 Hz");
		assertTrue(await(() -> m.leftValues[m.capacity - 1] == 0.0 && m.rightValues[m.capacity - 1] == 0.0),
				"the ring is filled with the captured signal (silence of the stand-in card)");

		// The display is expected to be the panel's first child.
		TimecodeMonitorDisplay display = (TimecodeMonitorDisplay) view[0].getComponent(0);
		assertTrue(await(() -> display.getMonitor() == m), "the shown view draws it");
		// The image is sized to the display, and paint runs on the event thread; the colour of the
		// centre pixel is what the silent input should produce.
		BufferedImage shot = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> display.paint(shot.getGraphics()));
		Color centre = new Color(shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2));
		assertTrue(centre.getGreen() > 100 && centre.getRed() == 0, "silence is drawn as a green dot in the centre: " + centre);

		// offset is the monitor's write position, so a later change proves captured blocks keep
		// arriving.
		int at = m.offset;
		assertTrue(await(() -> m.offset != at), "and keeps being filled");
		monitor.setMeterEnabled(false);
		assertFalse(m.isMeter(), "the meter switch reaches the running monitor");

		studio.stop();
		// After stop() returns, the view has already dropped its monitor, with no wait needed.
		assertNull(view[0].getMonitor(), "a stopped studio leaves the view without a monitor");
	}

	@Test
	void settingsAreKeptWithinTheirLimits() throws Exception {
		studio();
		TimecodeMonitorDevice monitor = (TimecodeMonitorDevice) add(studio, "Timecode Monitor");
		Properties props = new Properties();
		// A meter scale of 50 and a pixel rate of 3 are both above their maxima, so both are
		// clamped to the MAX_ constants; "no" reads as false.
		props.setProperty(TimecodeMonitorDevice.KEY_METER_SCALE, "50");
		props.setProperty(TimecodeMonitorDevice.KEY_PIXEL_RATE, "3");
		props.setProperty(TimecodeMonitorDevice.KEY_GRID_ENABLED, "no");
		props.setProperty(TimecodeMonitorDevice.KEY_REFRESH_RATE, "50");
		monitor.setProperties(props);
		assertEquals(TimecodeMonitorDevice.MAX_METER_SCALE, monitor.getMeterScale());
		assertEquals(TimecodeMonitorDevice.MAX_PIXEL_RATE, monitor.getPixelRate());
		assertFalse(monitor.isGridEnabled());

		TimecodeMonitorPanel[] view = new TimecodeMonitorPanel[1];
		SwingUtilities.invokeAndWait(() -> view[0] = (TimecodeMonitorPanel) monitor.getCustomizer());
		// 1000 ms / 50 refreshes gives a 20 ms timer delay.
		assertEquals(20, view[0].getDelay(), "50 refreshes a second");
		assertNotNull(view[0].getStudio(), "the view's timer comes from the studio");

		// The clamped meter scale is saved as "10.0", and the meter-enabled key, which was never
		// set, is saved as its default "true".
		Properties saved = monitor.getProperties();
		assertEquals("10.0", saved.getProperty(TimecodeMonitorDevice.KEY_METER_SCALE));
		assertEquals("false", saved.getProperty(TimecodeMonitorDevice.KEY_GRID_ENABLED));
		assertEquals("true", saved.getProperty(TimecodeMonitorDevice.KEY_METER_ENABLED));
	}
}
