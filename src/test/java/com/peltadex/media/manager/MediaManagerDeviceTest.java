/*
 * Checks the Media Manager device in two ways. First, the studio's device registry lists it once
 * the plugin descriptor is loaded. Second, its MIDI mappings survive getProperties and
 * setProperties and route MIDI-In messages to cursor moves and pushes. Probe overrides the two
 * cursor methods so they only record their calls, and it returns no view, so no panel is built.
 * The last step shows that changing the mappings takes effect on a MIDI processor that was already
 * created.
 */
package com.peltadex.media.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;

import com.dravivik.util.media.manager.MediaManagerView;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.view.StudioPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The studio offers the Media Manager device (an extension of the 046 descriptor); it keeps the MIDI mappings set in its dialog in its properties (so in the
 * project), and MIDI arriving at its MIDI-In moves or pushes the Media Manager cursor as mapped,
 * also after the mappings were changed.
 */
@Timeout(30)
public class MediaManagerDeviceTest {

	/** Records the cursor moves the device would hand to the Media Manager panel. */
	static class Probe extends MediaManagerDevice {
		/**
		 * One entry per cursor move, holding the count the device passed.
		 */
		final List<Integer> moves = new ArrayList<Integer>();
		int pushes;

		Probe() throws StudioException {
			super(new MediaManagerDeviceProvider(), "Media Manager", null);
		}

		protected void moveMediaCursorLater(int count) {
			moves.add(count);
		}

		protected void pushMediaCursorLater() {
			pushes++;
		}

		/**
		 * With no view, the cursor methods above are the only place a mapped action ends up.
		 */
		public MediaManagerView getMediaManagerView() {
			return null;
		}
	}

	@Test
	void deviceIsOfferedByTheStudio() throws Exception {
		// The platform is shut down in finally, so a failed assertion still ends it.
		Platform platform = TestStudio.platform(new MediaManagerPluginDescriptor());
		try {
			DeviceInfo found = null;
			for (DeviceInfo info : StudioPlugin.getInstance().getDeviceRegistry().getDeviceInfo()) {
				// If several entries matched, the last one would be kept.
				if ("Media Manager".equals(info.getDeviceName())) found = info;
			}
			assertNotNull(found);
			assertEquals(MediaManagerDeviceProvider.DEVICE_CATEGORY_NAME, found.getDeviceCategory());
			assertTrue(StudioPlugin.getInstance().getDeviceRegistry().getDeviceProvider(MediaManagerDeviceProvider.PROVIDER_NAME)
					instanceof MediaManagerDeviceProvider, "projects find the provider by name");
		} finally {
			platform.shutdown();
		}
	}

	@Test
	void mappingsAreKeptAndDriveTheCursor() throws Exception {
		Probe edited = new Probe();
		// Channel 0, control change 16 moves the cursor; note-on 36 on channel 0 pushes it.
		MidiMapping[] mappings = {
				new MidiMapping(0, 0xB0, 16, MediaManagerDevice.MIDI_ACTION_CURSOR_MOVE),
				new MidiMapping(0, 0x90, 36, MediaManagerDevice.MIDI_ACTION_CURSOR_PUSH) };
		edited.setMidiActionMappings(mappings);
		Properties props = edited.getProperties();
		// The properties store the mapping count as text, here "2".
		assertEquals("2", props.getProperty(MediaManagerDevice.KEY_MIDI_MAPPING_COUNT));

		Probe loaded = new Probe();
		// A second device loaded from those properties gets equal mappings, as when a project is
		// reopened.
		loaded.setProperties(props);
		assertArrayEquals(mappings, loaded.getMidiActionMappings());

		// The first port is the MIDI-In. A processor from its sync group delivers messages to the
		// device's mapped actions.
		MidiInputPort in = (MidiInputPort) loaded.getPorts()[0];
		MidiProcessor proc = in.getMidiSupport().getMidiSyncGroup(in).createMidiProcessor(in);
		proc.process(0, 0xB0, 16, 1);
		proc.process(0, 0xB0, 16, 100);
		proc.process(0, 0xB0, 17, 100);
		proc.process(0, 0x90, 36, 127);
		// Value 1 gives a move of -1 and value 100 a move of +1. Controller 17 has no mapping and
		// adds nothing.
		assertEquals(List.of(-1, 1), loaded.moves);
		assertEquals(1, loaded.pushes);

		// Controller 16 no longer moves the cursor and controller 20 now does, through the same
		// processor.
		loaded.setMidiActionMappings(new MidiMapping[] { new MidiMapping(0, 0xB0, 20, MediaManagerDevice.MIDI_ACTION_CURSOR_MOVE) });
		proc.process(0, 0xB0, 16, 100);
		proc.process(0, 0xB0, 20, 100);
		assertEquals(List.of(-1, 1, 1), loaded.moves);
	}
}
