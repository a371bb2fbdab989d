/*
 * Checks how Audio Source and Audio Target parts bind an ASIO device set to 44100 Hz. The first
 * test shows that a source exposes only output ports and a target only input ports, two of each.
 * It also shows that a second target on the same device stays unbound, with no ports, until the
 * first target releases the device. The second test connects a source port to a target port and
 * saves the studio to a file in a temporary directory. It then loads the file into a new studio
 * and checks that the devices, bindings and connection come back and that the loaded studio starts
 * without errors.
 */
package com.peltadex.audio.device;

import static com.peltadex.audio.TestAudioDevices.part;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.jasiohost.AsioPlaybackTest;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.impl.DefaultStudio;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Audio Source and Audio Target bind an audio device of the studio and show its capture or
 * playback side as their ports; one of each per audio device; a project keeps the binding.
 */
@Timeout(30)
public class AudioPartDeviceTest {

	/**
	 * JUnit creates this directory for each test and deletes it afterwards; the project file is
	 * written here.
	 */
	@TempDir
	File dir;

	@Test
	void partsShowTheirSideOfTheAudioDeviceOncePerDevice() throws Exception {
		DefaultStudio studio = TestAudioDevices.studio();
		AudioDevice asio = AsioPlaybackTest.asio(studio, 44100);
		AudioPartDevice source = part(studio, "Audio Source", asio);
		AudioPartDevice target = part(studio, "Audio Target", asio);
		for (Port p : source.getPorts()) assertTrue(p instanceof AudioOutputPort, p.toString());
		for (Port p : target.getPorts()) assertTrue(p instanceof AudioInputPort, p.toString());
		// The port counts follow the driver's channels: two capture channels become the two ports
		// of the source.
		assertEquals(2, source.getPorts().length, "driver inputs");
		assertEquals(2, target.getPorts().length, "driver outputs");
		// Ports belong to the part, not to the ASIO device the part binds.
		assertSame(source, source.getPorts()[0].getDevice());

		AudioPartDevice second = part(studio, "Audio Target", asio);
		// The device is already held by target, so this part is flagged as in use.
		assertTrue(second.isSelectedAudioDeviceAlreadyInUse());
		assertEquals(0, second.getPorts().length, "a second target of one device gets no ports");
		// A part left unbound has no audioDeviceId property, so a saved project would not record a
		// binding for it.
		assertNull(second.getProperties().getProperty("audioDeviceId"), "and is not saved as bound");

		// Selecting null drops the target's ports and frees the device for another part.
		target.setSelectedAudioDevice(null);
		assertEquals(0, target.getPorts().length);
		// The device is selected again, now that target no longer holds it, so the in-use check
		// runs once more.
		second.setSelectedAudioDevice(null);
		second.setSelectedAudioDevice(asio);
		assertFalse(second.isSelectedAudioDeviceAlreadyInUse(), "free again once the first target lets go");
		assertEquals(2, second.getPorts().length);
	}

	@Test
	void projectKeepsBindingAndConnection() throws Exception {
		DefaultStudio studio = TestAudioDevices.studio();
		AudioDevice asio = AsioPlaybackTest.asio(studio, 44100);
		AudioPartDevice source = part(studio, "Audio Source", asio);
		AudioPartDevice target = part(studio, "Audio Target", asio);
		// Source port 0 goes to target port 1, so the reload can check that port indexes survive
		// and not only the number of connections.
		studio.connect(source.getPorts()[0], target.getPorts()[1]);
		File file = new File(dir, "peltadex.xml");
		studio.save(file);

		DefaultStudio loaded = TestAudioDevices.studio();
		loaded.setDirectory(dir);
		loaded.load(file);
		Device[] devices = loaded.getDevices();
		// Three devices: the ASIO device and the two parts. The casts below expect them back in
		// the order they were added.
		assertEquals(3, devices.length);
		AudioDevice asio2 = (AudioDevice) devices[0];
		AudioPartDevice source2 = (AudioPartDevice) devices[1];
		AudioPartDevice target2 = (AudioPartDevice) devices[2];
		assertSame(asio2, source2.getSelectedAudioDevice());
		assertSame(asio2, target2.getSelectedAudioDevice());
		Connection[] conns = loaded.getConnections();
		assertEquals(1, conns.length);
		assertSame(source2.getPorts()[0], conns[0].getSource());
		assertSame(target2.getPorts()[1], conns[0].getTarget());

		// stop is in a finally block, so the driver is released even when an assertion fails.
		loaded.start();
		try {
			assertTrue(source2.isActive() && target2.isActive(), "the loaded project runs");
			assertEquals(0, source2.getErrorCount() + target2.getErrorCount());
		} finally {
			loaded.stop();
		}
	}
}
