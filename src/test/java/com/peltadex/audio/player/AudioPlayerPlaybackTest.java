/*
 * Runs the Audio Player device inside a platform with the core, heap, tooling, sound, wave media,
 * Media Manager and player plugins started. The player feeds an Audio Target on a 44100 Hz stereo
 * Java Sound output line. setUp writes four five-second WAV files, each at one constant level, and
 * wraps them in a crate whose entries fill the Context list. Context then acts as the player's
 * view of the Media Manager table and tracks the selected row. Tests start playback through
 * setCurrentEntry and drive the player with panel calls, toolbar clicks and a MIDI keyboard; they
 * tell which file plays by waiting for the playback line's level to match one entry of LEVELS.
 */
package com.peltadex.audio.player;

import static com.peltadex.audio.TestAudioDevices.add;
import static com.peltadex.audio.TestAudioDevices.await;
import static com.peltadex.audio.TestAudioDevices.playbackLine;
import static com.peltadex.studio.TestStudio.port;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.CorePluginDescriptor;
import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.heap.plugin.HeapManagerPluginDescriptor;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.EntryOrder;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.media.manager.MediaManagerPluginDescriptor;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.media.wave.plugin.WaveMediaPluginDescriptor;
import com.dravivik.util.sound.plugin.SoundPluginDescriptor;
import com.dravivik.util.tooling.ToolingPluginDescriptor;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.TestKeyboard;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.DefaultStudio;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Audio Player device in a studio whose Audio Target is a Java Sound device on the stand-in
 * sound card: a Media Manager entry plays into the card's line; next, previous, shuffle, seek, the
 * toolbar tools and a MIDI mapping drive the player. Each test file holds one constant level, so the
 * line's level tells which file is playing.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class AudioPlayerPlaybackTest {

	/** Levels of the test files a, b, c, d. */
	static final double[] LEVELS = { 0.5, 0.25, 0.125, 0.0625 };

	/**
	 * JUnit creates this directory for each test and deletes it afterwards; the four WAV files are
	 * written into it.
	 */
	@TempDir
	Path tmp;

	/**
	 * These fields are set anew in setUp before each test; tearDown checks them for null, because
	 * setUp may fail partway.
	 */
	Platform platform;
	DefaultStudio studio;
	PeltaDexAudioPlayerDevice player;
	PeltaDexAudioPlayerPanel panel;
	Context context;

	/** The Media Manager's list of entries, as the player sees it. */
	static class Context implements MediaPlayerContext {
		/**
		 * Rows in the order of LEVELS, so row i holds file i.
		 */
		final List<MediaTableEntry> entries = new ArrayList<MediaTableEntry>();
		/**
		 * volatile, because the player's callbacks write it while the test thread polls it; -1
		 * means no row is selected.
		 */
		volatile int selected = -1;

		public int getEntryCount() { return entries.size(); }
		/**
		 * Indexes out of range, including the -1 for no selection, give null instead of throwing.
		 */
		public MediaCrateEntry getEntryAt(int i) { return i >= 0 && i < entries.size() ? entries.get(i) : null; }
		public int getEntryIndex(MediaCrateEntry e) { return entries.indexOf(e); }
		/**
		 * The expected-index hint is ignored, and the list is searched each time; this overload
		 * and setSelectedEntry below act alike.
		 */
		public int getEntryIndex(MediaCrateEntry e, int expected) { return entries.indexOf(e); }
		public MediaCrateEntry getSelectedEntry() { return getEntryAt(selected); }
		public int getSelectedIndex() { return selected; }
		public void setSelectedEntry(MediaCrateEntry e) { selected = entries.indexOf(e); }
		public void setSelectedEntry(MediaCrateEntry e, int expected) { selected = entries.indexOf(e); }
		/**
		 * The player reports each entry it moves to; that index becomes the selection that
		 * awaitPlaying returns.
		 */
		public void playerEntryChanged(MediaPlayer p, MediaCrateEntry e, int index) { selected = index; }
		public MediaEntry getMediaEntry(MediaCrateEntry e) {
			try {
				// Resolves the entry's resource through its crate's library; a checked failure is
				// rethrown wrapped in RuntimeException.
				return e.getCrate().getLibrary().getMediaEntry(e.getResource());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		/**
		 * Both entry-order factories return null, and the rating, marker and navigation methods
		 * below report no change, so only the list and the selection come from this context.
		 */
		public EntryOrder createNormalEntryOrder() { return null; }
		public EntryOrder createShuffledEntryOrder() { return null; }
		public double increaseUserRating(MutableMediaEntry e, double d) { return 0; }
		public boolean updateUserRating(MutableMediaEntry e, double r) { return false; }
		public boolean updateUserComment(MutableMediaEntry e, String c) { return false; }
		public boolean updateMediaMarkers(MutableMediaEntry e, MediaMarker[] m) { return false; }
		public boolean putMediaMarker(MutableMediaEntry e, MediaMarker m) { return false; }
		public boolean navigateCrateTree(MediaPlayer p) { return false; }
		public boolean navigatePlayList(MediaPlayer p) { return false; }
		public boolean navigateMove(MediaPlayer p, int n) { return false; }
		public boolean navigatePush(MediaPlayer p) { return false; }
		public boolean navigateBack(MediaPlayer p) { return false; }
	}

	/** A WAV of the given seconds at 44.1 kHz, 16-bit stereo, every sample at the given level. */
	static File wav(File file, double level, int seconds) throws Exception {
		// Matches the 44100 Hz two-channel Java Sound target that setUp builds.
		AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		int frames = 44100 * seconds;
		// Four bytes per frame, two channels of two bytes; five seconds give 44100 * 5 * 4 =
		// 882000 bytes.
		byte[] data = new byte[frames * 4];
		// The level is scaled to 16-bit: 0.5 gives 16384, 0.0625 gives 2048.
		short v = (short) Math.round(level * 32768);
		// Every two-byte sample of both channels gets the value low byte first, the little-endian
		// order the format declares.
		for (int i = 0; i < data.length; i += 2) {
			data[i] = (byte) v;
			data[i + 1] = (byte) (v >> 8);
		}
		// The stream length is given in frames, not bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Waits until the line plays the given file (its level) and returns the entry the player shows. */
	int awaitPlaying(int file) throws Exception {
		await("file " + file + " playing", () -> {
			// No line exists until the studio has started, so null keeps the wait going.
			DataLine line = playbackLine();
			// A match within 0.001 tells the files apart, because the levels, and silence, differ
			// by at least 0.0625.
			return line != null && Math.abs(line.getLevel() - LEVELS[file]) < 0.001;
		});
		// Returns the row the player last reported, so callers can check that the heard file and
		// the shown row agree.
		return context.selected;
	}

	@BeforeEach
	void setUp() throws Exception {
		// All descriptors are added first; startPlugins then starts them together.
		platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new CorePluginDescriptor());
		platform.addPluginDescriptor(new HeapManagerPluginDescriptor());
		platform.addPluginDescriptor(new ToolingPluginDescriptor());
		platform.addPluginDescriptor(new SoundPluginDescriptor());
		platform.addPluginDescriptor(new WaveMediaPluginDescriptor());
		platform.addPluginDescriptor(new MediaManagerPluginDescriptor());
		platform.addPluginDescriptor(new PeltaDexAudioPlayerPluginDescriptor());
		platform.startPlugins();

		// the Studio Rack: Audio Player -> Audio Target -> Java-Sound (playback on the stand-in card)
		studio = TestAudioDevices.studio(new PeltaDexAudioPlayerDeviceProvider(), new MidiKeyboardDeviceProvider());
		// An output line at 44100 Hz with two channels and 1024-frame buffers, the same format as
		// the WAV files.
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 44100f, 2, 1024));
		player = (PeltaDexAudioPlayerDevice) add(studio, "Audio Player");
		// The read-ahead is lowered from the device's default of about one second, which
		// theLastEntryPlaysToItsEnd sets again.
		player.setMinBufferMillis(100);
		// The player's Audio-Out port, looked up by name, feeds the target's first port.
		studio.connect(port(player, "Audio-Out"), target.getPorts()[0]);
		panel = player.getAudioPlayerPanel();

		// a crate of the Media Manager's library holding the files a, b, c, d
		final MediaLibrary library = MediaManagerPlugin.getInstance().getMediaLibrary();
		// An anonymous subclass ties the crate to the Media Manager's library, through which
		// Context.getMediaEntry resolves resources.
		DefaultMediaCrate crate = new DefaultMediaCrate("try", "Try") {
			public MediaLibrary getLibrary() {
				return library;
			}
		};
		context = new Context();
		for (int i = 0; i < LEVELS.length; i++) {
			// Files a.wav to d.wav, one per level, five seconds each.
			File f = wav(tmp.resolve((char) ('a' + i) + ".wav").toFile(), LEVELS[i], 5);
			DefaultMediaCrateEntry entry = new DefaultMediaCrateEntry(crate, new FileResource(f));
			crate.addEntry(entry);
			context.entries.add(new MediaTableEntry(entry));
		}
	}

	@AfterEach
	void tearDown() throws Exception {
		// The studio is stopped before the platform it runs on is shut down.
		if (studio != null) studio.stop();
		if (platform != null) platform.shutdown();
	}

	/** What the Media Manager does when an entry is played with this player. */
	void playFromMediaManager(int row) throws Exception {
		player.setCurrentEntry(context.entries.get(row), context, row);
	}

	@Test
	void aMediaManagerEntryPlaysIntoTheJavaSoundLine() throws Exception {
		// Adding the player to the studio in setUp is expected to have registered it with the
		// Media Manager plugin.
		assertTrue(Arrays.asList(MediaManagerPlugin.getInstance().getMediaPlayers()).contains(player),
				"the player is offered to the Media Manager");
		// Nothing in setUp starts the studio; playing is expected to start it.
		assertFalse(studio.isStarted());

		playFromMediaManager(0);

		assertEquals(0, awaitPlaying(0));
		assertTrue(studio.isStarted(), "playing starts the studio");
		// The position is sampled after file 0 is heard, and at least 10000 more frames must
		// follow.
		long frames = playbackLine().getLongFramePosition();
		assertTrue(await(() -> playbackLine().getLongFramePosition() - frames > 10000), "the line consumes the player's frames");
	}

	@Test
	void theLastEntryPlaysToItsEnd() throws Exception {
		// the device's default read-ahead of about one second
		player.setMinBufferMillis(1000);
		// Row 3 is the last row, so no entry follows and the line must fall silent after it.
		playFromMediaManager(3);
		// frames the line consumes from the entry's first sample to the silence after its last
		long start = -1, end = -1, deadline = System.currentTimeMillis() + 15000;
		DataLine line = null;
		while (end < 0 && System.currentTimeMillis() < deadline) {
			line = line == null ? playbackLine() : line;
			if (line != null) {
				long frames = line.getLongFramePosition();
				float level = line.getLevel();
				if (start < 0 && Math.abs(level - LEVELS[3]) < 0.001) start = frames;
				else if (start >= 0 && level == 0f) end = frames;
			}
			// Polling every 2 ms keeps each position reading close, compared with the tolerance of
			// 11025 frames.
			Thread.sleep(2);
		}
		assertTrue(start >= 0 && end >= 0, "the entry played and ended");
		// Five seconds at 44100 Hz are 220500 frames; the tolerance of 11025 frames is a quarter
		// of a second.
		assertEquals(5 * 44100, end - start, 11025, "every frame of the entry reaches the line");
		await("stopped", () -> player.getAudioPlayer().getState() == 0);
	}

	@Test
	void nextAndPreviousFollowTheListAndTheHistory() throws Exception {
		playFromMediaManager(0);
		assertEquals(0, awaitPlaying(0));
		// Next follows the list, 0 then 1 then 2; previous then walks back through the history, 1
		// then 0.
		panel.skipNext();
		assertEquals(1, awaitPlaying(1));
		panel.skipNext();
		assertEquals(2, awaitPlaying(2));
		panel.skipPrev();
		assertEquals(1, awaitPlaying(1));
		panel.skipPrev();
		assertEquals(0, awaitPlaying(0));
	}

	@Test
	void previousWithoutHistoryPlaysTheRowAbove() throws Exception {
		// Starting at row 2 leaves no history, so previous falls back to row 1, the row above.
		playFromMediaManager(2);
		assertEquals(2, awaitPlaying(2));
		panel.skipPrev();
		assertEquals(1, awaitPlaying(1));
	}

	@Test
	void shufflePlaysEveryEntryOnceBeforeRepeating() throws Exception {
		playFromMediaManager(0);
		awaitPlaying(0);
		// Shuffle is switched on after row 0 plays, so row 0 counts as already played.
		panel.setShuffleMode(true);
		Set<Integer> played = new HashSet<Integer>();
		played.add(0);
		for (int i = 1; i < LEVELS.length; i++) {
			// Each skip must first change the selection; only then is the new row's level awaited.
			int before = context.selected;
			panel.skipNext();
			await("next entry", () -> context.selected != before);
			int row = context.selected;
			assertEquals(row, awaitPlaying(row));
			played.add(row);
		}
		// Three skips must reach rows 1, 2 and 3 in some order, and a repeat would leave one row
		// out of the set.
		assertEquals(Set.of(0, 1, 2, 3), played);
	}

	@Test
	void seekingMovesThePlayPosition() throws Exception {
		playFromMediaManager(0);
		awaitPlaying(0);
		PeltaDexAudioPlayer p = player.getAudioPlayer();
		PlayerItem item = p.getCurrentItem();
		// Less than 2000 ms into the file before the seek.
		assertTrue(p.getTimePosition(item) < 2000);
		// what the position slider does when dropped at 3/4
		assertTrue(p.setNormalPosition(item, 0.75));
		await("position after seek", () -> p.getTimePosition(item) >= 3750);
		assertTrue(p.getTimePosition(item) < 4500, String.valueOf(p.getTimePosition(item)));
	}

	private static AbstractButton tool(JToolBar bar, String name) {
		for (Component c : bar.getComponents()) {
			// Finds a tool by its component name; a missing tool fails the test with that name.
			if (name.equals(c.getName())) return (AbstractButton) c;
		}
		throw new AssertionError(name);
	}

	/** Presses a toolbar button as the user does and waits until the tools show the player's state. */
	void press(JToolBar bar, String tool) throws Exception {
		// Clicks on the Swing event thread and waits until the click's handlers have returned.
		SwingUtilities.invokeAndWait(() -> tool(bar, tool).doClick());
	}

	boolean[] enabled(JToolBar bar) throws Exception {
		boolean[] e = new boolean[4];
		// Reads, on the event thread, whether play, pause and stop are enabled, and whether pause
		// is selected, in that order.
		SwingUtilities.invokeAndWait(() -> {
			e[0] = tool(bar, "MenuItem_PeltaDexAudioPlayer_StartPlayback").isEnabled();
			e[1] = tool(bar, "MenuItem_PeltaDexAudioPlayer_PausePlayback").isEnabled();
			e[2] = tool(bar, "MenuItem_PeltaDexAudioPlayer_StopPlayback").isEnabled();
			e[3] = tool(bar, "MenuItem_PeltaDexAudioPlayer_PausePlayback").isSelected();
		});
		return e;
	}

	void awaitTools(JToolBar bar, boolean play, boolean pause, boolean stop, boolean paused) throws Exception {
		boolean[] want = { play, pause, stop, paused };
		// Polls until all four flags match; invokeAndWait's checked exceptions are rethrown
		// unchecked to fit the lambda.
		await("tools " + Arrays.toString(want), () -> {
			try {
				return Arrays.equals(want, enabled(bar));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void toolbarToolsEnableAsThePlayerRuns() throws Exception {
		// The tools sit in the first component of the panel's player toolbar.
		JToolBar bar = (JToolBar) panel.getPanelPlayerToolBar().getComponent(0);
		List<String> order = new ArrayList<String>();
		// Unnamed components are recorded as "|"; named ones lose their common prefix.
		for (Component c : bar.getComponents()) order.add(c.getName() == null ? "|" : c.getName().replace("MenuItem_PeltaDexAudioPlayer_", ""));
		assertEquals(List.of("StartPlayback", "PausePlayback", "StopPlayback", "|", "ToggleShuffle", "|", "SkipPrev", "SkipNext"), order,
				"tools in the order of their priorities");
		// Before anything plays, every tool is disabled and pause is not selected.
		awaitTools(bar, false, false, false, false);

		playFromMediaManager(1);
		awaitPlaying(1);
		// While a file plays, play, pause and stop are enabled.
		awaitTools(bar, true, true, true, false);

		// The first pause click silences the line and selects pause; the second click resumes file
		// 1 and clears the selection.
		press(bar, "MenuItem_PeltaDexAudioPlayer_PausePlayback");
		await("paused", () -> playbackLine().getLevel() == 0f);
		awaitTools(bar, true, true, true, true);
		press(bar, "MenuItem_PeltaDexAudioPlayer_PausePlayback");
		awaitPlaying(1);
		awaitTools(bar, true, true, true, false);

		press(bar, "MenuItem_PeltaDexAudioPlayer_StopPlayback");
		await("stopped", () -> playbackLine().getLevel() == 0f);
		// After stop, only play stays enabled.
		awaitTools(bar, true, false, false, false);

		// Play starts the entry selected in the Media Manager
		context.selected = 3;
		// Setting selected directly acts like a row chosen in the Media Manager, so play starts
		// row 3 and does not resume row 1.
		press(bar, "MenuItem_PeltaDexAudioPlayer_StartPlayback");
		assertEquals(3, awaitPlaying(3));
		awaitTools(bar, true, true, true, false);
	}

	@Test
	void mappingsAndShuffleModeAreSavedWithTheProject() throws Exception {
		// twelve mappings, so the saved keys run past 009 and must come back in their order
		MidiMapping[] mappings = new MidiMapping[12];
		for (int i = 0; i < mappings.length; i++) {
			// Notes 40 to 51 on status 144, each mapped to SkipNext, so the text of every mapping
			// differs.
			mappings[i] = MidiMapping.parseMidiMapping("any, 144, " + (40 + i) + ", SkipNext");
		}
		player.setMidiActionMappings(mappings);
		panel.setShuffleMode(true);
		// The properties are taken after shuffle is switched on, so they hold both settings.
		Properties saved = player.getProperties();

		// A second player in the same studio receives the saved properties, as a loaded project
		// would.
		PeltaDexAudioPlayerDevice loaded = (PeltaDexAudioPlayerDevice) add(studio, "Audio Player");
		loaded.setProperties(saved);
		// The mappings are compared through their text, in order.
		assertEquals(Arrays.toString(mappings), Arrays.toString(loaded.getMidiActionMappings()));
		assertTrue(loaded.getAudioPlayerPanel().isShuffleMode());
	}

	@Test
	void aMappedMidiNoteSkipsToTheNextEntry() throws Exception {
		Device keyboard = add(studio, "MIDI Keyboard");
		// The keyboard's first port feeds the player's MIDI-In port.
		studio.connect(keyboard.getPorts()[0], port(player, "MIDI-In"));
		// Status 144 with note 38, from any source, is mapped to SkipNext.
		player.setMidiActionMappings(new MidiMapping[] { MidiMapping.parseMidiMapping("any, 144, 38, SkipNext") });

		playFromMediaManager(0);
		awaitPlaying(0);
		// white key 1 of the keyboard is note 38
		TestKeyboard.click(keyboard, 1, MouseEvent.MOUSE_PRESSED);
		// The mapped note moves playback from row 0 to row 1.
		assertEquals(1, awaitPlaying(1));
	}
}
