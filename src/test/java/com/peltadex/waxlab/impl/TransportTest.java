/*
 * Builds a studio for each test in which a stereo tone feeds the lab's input port and the lab's
 * output port goes through an audio target to a Java Sound line. The lab is started and stopped in
 * that studio. The tests check recording: audio, timecode and MIDI lines each gain a chunk. They
 * check playback: a timecode or editor line is silent while its needle stands and sounds once it
 * moves, and switching recording on keeps the playing scratcher. They also check that a new master
 * clock continues the old one's sync time, and that two Feature Z classes build their players.
 * setUp builds everything before each test, and tearDown stops the lab and then the studio.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.CorePluginDescriptor;
import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.heap.plugin.HeapManagerPluginDescriptor;
import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.media.manager.MediaManagerPluginDescriptor;
import com.dravivik.util.media.wave.plugin.WaveMediaPluginDescriptor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.DummySampleModel;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.sound.plugin.SoundPluginDescriptor;
import com.dravivik.util.timer.DefaultTimerQueue;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.audio.jsound.JSoundDeviceProvider;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.keyboard.MidiKeyPanel;
import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.MidiKeyboardPanel;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MidiModel;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start and stop of the lab in a studio: its lines record what reaches the lab's input ports and
 * play to its output ports (here a tone in, the stand-in sound card out).
 */
@Timeout(60)
class TransportTest {

	/**
	 * Used as the lab's content directory and for the track file.
	 */
	@TempDir
	Path dir;

	DefaultStudio studio;
	TestAudioDevices.Tone tone;
	AudioPartDevice target;
	WaxLabImpl lab;
	/**
	 * Stereo input and output ports of the lab, reused by the line configs.
	 */
	WaxLabPortInfo in, out;

	/**
	 * The port type follows the direction: a stereo input type for inputs, a stereo output type
	 * for outputs.
	 */
	static WaxLabPortInfo port(String name, boolean input) {
		WaxLabPortInfo info = new WaxLabPortInfo();
		info.setName(name);
		info.setInput(input);
		info.setType(input ? AudioInputPortType.STEREO : AudioOutputPortType.STEREO);
		return info;
	}

	@BeforeEach
	void setUp() throws Exception {
		// A new platform is created for each test, and its plugins are registered before
		// startPlugins. The lab's media library below comes from the started MediaManagerPlugin.
		Platform platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new CorePluginDescriptor());
		platform.addPluginDescriptor(new HeapManagerPluginDescriptor());
		platform.addPluginDescriptor(new SoundPluginDescriptor());
		platform.addPluginDescriptor(new WaveMediaPluginDescriptor());
		platform.addPluginDescriptor(new MediaManagerPluginDescriptor());
		platform.startPlugins();

		// Stereo Tone -> lab -> Audio Target -> Java-Sound (the stand-in sound card)
		DefaultStudio fixture = TestAudioDevices.studio();
		// The studio reuses the fixture's registries, clock and thread manager but has its own
		// timer queue.
		studio = new DefaultStudio(fixture.getDeviceRegistry(), fixture.getPresetRegistry(), null, fixture.getClock(),
				new DefaultTimerQueue(null, "timers", Thread.NORM_PRIORITY), fixture.getThreadManager(), null);
		JSoundDevice card = (JSoundDevice) TestAudioDevices.add(studio, JSoundDeviceProvider.JSOUND_DEVICE_NAME);
		// 44.1 kHz, 16-bit, stereo, signed, little-endian. cardLine finds the mixer by the line
		// name set here.
		Properties props = AbstractAudioFormatControl.getAudioFormatProperties(new AudioFormat(44100f, 16, 2, true, false), "");
		props.setProperty("lineType", JSoundDevice.LINE_TYPE_TARGET);
		props.setProperty("lineName", "Null Sound Card");
		props.setProperty("bufferSize", "512");
		card.setProperties(props);
		target = (AudioPartDevice) TestAudioDevices.add(studio, "Audio Target");
		// The audio target sends to the Java Sound device.
		target.setSelectedAudioDevice(card);
		tone = (TestAudioDevices.Tone) TestAudioDevices.add(studio, "Stereo Tone");

		lab = Labs.newLab(MediaManagerPlugin.getInstance().getMediaLibrary());
		lab.setContentDirectory(dir.toFile());
		WaxLabDevice device = lab.getWaxLabDevice();
		// The lab's device joins the studio before its ports are set and connected.
		studio.addDevice(device);
		in = port("In", true);
		out = port("Out", false);
		device.setWaxLabPorts(new WaxLabPortInfo[] { in, out });
		studio.connect(tone.out, in.getPort());
		// The tone goes into In, and Out goes to the audio target's first port.
		studio.connect(out.getPort(), target.getPorts()[0]);
	}

	@AfterEach
	void tearDown() throws Exception {
		lab.stop();
		studio.stop();
	}

	/**
	 * Returns the first source line of the mixer named "Null Sound Card". It returns null when no
	 * such mixer exists or it has no source lines yet.
	 */
	static DataLine cardLine() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (info.getName().equals("Null Sound Card")) {
				Mixer card = AudioSystem.getMixer(info);
				return card.getSourceLines().length > 0 ? (DataLine) card.getSourceLines()[0] : null;
			}
		}
		return null;
	}

	@Test
	void startRecordsTheLinesFromTheInputsUntilStop() throws Exception {
		AudioLine line = lab.createAudioLine();
		AudioLineConfig config = line.getAudioLineConfig();
		config.setName("Rec");
		config.setRecordingEnabled(true);
		// The recording ports name the In port twice.
		config.setRecordingPorts(new WaxLabPortInfo[] { in, in });
		lab.addLine(line);
		lab.applyLineConfig(line, config);
		// a deck recording the timecode of the same input
		TimecodeLine deck = lab.createTimecodeLine(true);
		TimecodeLineConfig deckConfig = deck.getTimecodeLineConfig();
		deckConfig.setName("Deck A");
		deckConfig.setRecordingEnabled(true);
		deckConfig.setTimecodeFormatName("Common1kRelative");
		deckConfig.setRecordingPorts(new WaxLabPortInfo[] { in });
		lab.addLine(deck);
		lab.applyLineConfig(deck, deckConfig);
		// a MIDI line recording a keyboard
		Device keyboard = null;
		MidiKeyboardDeviceProvider keyboards = new MidiKeyboardDeviceProvider();
		for (DeviceInfo info : keyboards.getDeviceInfo()) {
			keyboard = keyboards.createDevice(info);
		}
		studio.addDevice(keyboard);
		WaxLabPortInfo midiIn = new WaxLabPortInfo();
		midiIn.setName("MIDI-In");
		midiIn.setInput(true);
		midiIn.setType(MidiInputPortType.TYPE);
		// The port list is replaced with In, Out and the new MIDI input, so the existing ports are
		// kept.
		lab.getWaxLabDevice().setWaxLabPorts(new WaxLabPortInfo[] { in, out, midiIn });
		studio.connect(keyboard.getPorts()[0], midiIn.getPort());
		MidiLine notes = lab.createMidiLine();
		MidiLineConfig notesConfig = notes.getMidiLineConfig();
		notesConfig.setName("Notes");
		notesConfig.setRecordingEnabled(true);
		notesConfig.setRecordingPort(midiIn);
		lab.addLine(notes);
		lab.applyLineConfig(notes, notesConfig);

		// Starting the lab also starts the studio, as the next check expects.
		lab.start(0L);
		assertTrue(lab.isActive());
		assertTrue(studio.isStarted(), "the studio starts with the lab");
		// The wait lets recording run before the key is pressed.
		Thread.sleep(300);
		MidiKeyPanel keys = ((MidiKeyboardPanel) keyboard.getCustomizer()).getMidiKeyPanel();
		SwingUtilities.invokeAndWait(() -> {
			keys.setSize(350, 80);
			keys.doLayout();
			// Press and release at (15, 75) on a panel laid out at 350 by 80 produce one key event
			// for the MIDI line.
			keys.dispatchEvent(new MouseEvent(keys, MouseEvent.MOUSE_PRESSED, 0, 0, 15, 75, 1, false, MouseEvent.BUTTON1));
			keys.dispatchEvent(new MouseEvent(keys, MouseEvent.MOUSE_RELEASED, 0, 0, 15, 75, 1, false, MouseEvent.BUTTON1));
		});
		Thread.sleep(300);
		lab.stop();
		assertFalse(lab.isActive());
		// While recording, a chunk's end is Long.MAX_VALUE. Waiting for a finite end waits until
		// stop has closed the recording.
		assertTrue(TestAudioDevices.await(() -> {
			LineChunk[] c = line.getChunkModel().getChunks(new LineChunk[line.getChunkModel().getChunkCount()]);
			return c.length == 1 && c[0].getChunkEnd() != Long.MAX_VALUE;
		}), "the recording becomes a chunk of its length");
		LineChunk chunk = line.getChunkModel().getChunks(new LineChunk[1])[0];
		SampleModel model = (SampleModel) chunk.getLineModel();
		// Two 300 ms waits ran while recording, so more than 0.3 s must be held.
		assertTrue(chunk.getChunkEnd() > 300_000_000L, "recorded " + chunk.getChunkEnd());
		double[] v = new double[4];
		// Frame 2000 lies well inside the recording, and its left value should equal the tone's
		// level.
		model.get(2000, v, 0, 4);
		assertEquals(TestAudioDevices.TONE, v[0], 0.001, "the tone was recorded");
		assertTrue(TestAudioDevices.await(() -> {
			LineChunk[] c = deck.getChunkModel().getChunks(new LineChunk[deck.getChunkModel().getChunkCount()]);
			return c.length == 1 && c[0].getChunkEnd() > 300_000_000L && c[0].getChunkEnd() != Long.MAX_VALUE;
		}), "the deck recorded its timecode");
		assertTrue(TestAudioDevices.await(() -> notes.getChunkModel().getChunkCount() == 1), "the MIDI line recorded");
		MidiModel midiModel = (MidiModel) notes.getChunkModel().getChunks(new LineChunk[1])[0].getLineModel();
		assertTrue(midiModel.getTickLength() > 0, "the key was recorded");
	}

	@Test
	void aNewMasterClockGoesOnFromTheSyncTimeOfTheOldOne() throws Exception {
		SyncMediatorImpl mediator = lab.getSyncMediatorImpl();
		SyncClockImpl studioMaster = new SyncClockImpl();
		// The two clocks are given different bases.
		studioMaster.rebase(-1_000L);
		SyncClockImpl processor = new SyncClockImpl();
		processor.rebase(500L);
		mediator.setMaster(studioMaster);
		mediator.switchMaster(processor);
		// After the switch, the new master must map a time to the same sync time as the old one,
		// so time does not jump.
		assertEquals(studioMaster.nanoSync(123_456L), processor.nanoSync(123_456L), "no jump at the switch");
	}

	/** The track the scratch lines play: ten seconds of a sine. */
	FileResource track() throws Exception {
		return new FileResource(Labs.wav(dir.resolve("track.wav").toFile(), Labs.sine(10 * 44100)));
	}

	/** A deck playing the track as the recorded timecode (one value a millisecond) says. */
	TimecodeLine playbackDeck(double[] timecode) throws Exception {
		TimecodeLine deck = lab.createTimecodeLine(true);
		// One value per millisecond: for example, 4000 values make a 4 s chunk (4,000,000,000 ns).
		long end = timecode.length * 1_000_000L;
		deck.getMutableChunkModel().addChunk((LineChunk) Labs.timecode(lab, timecode).createLineChunk(0L, end, 0L, end));
		TimecodeLineConfig config = deck.getTimecodeLineConfig();
		config.setName("Deck A");
		config.setPlaybackEnabled(true);
		config.setPreFaderEnabled(true);
		// Pre-fader output goes to Out for both channels.
		config.setPreFaderPorts(new WaxLabPortInfo[] { out, out });
		lab.addLine(deck);
		lab.applyLineConfig(deck, config);
		// The track is attached after the config is applied.
		deck.setScratchResource(track(), null);
		return deck;
	}

	/** Starts the lab, whose scratch line holds the needle for a second, then lets it run. */
	void startSilentThenSounding() throws Exception {
		lab.start(0L);
		// The card line must have played over 4096 frames before its level is read. The level must
		// then be 0 while the needle holds and rise above 0.1 once the needle moves.
		assertTrue(TestAudioDevices.await(() -> cardLine() != null && cardLine().getLongFramePosition() > 4096), "plays");
		assertEquals(0f, cardLine().getLevel(), 0.001f, "silent while the needle stands");
		assertTrue(TestAudioDevices.await(() -> cardLine().getLevel() > 0.1f), "the track sounds once the needle moves");
	}

	@Test
	void playbackScratchingFollowsTheTimecodeLine() throws Exception {
		// the recorded timecode: the needle stands for 1 s, then runs at normal speed
		double[] values = new double[4000];
		for (int i = 0; i < values.length; i++) {
			// The first 1000 values (one second) stay at 0. After that the value rises by 1 ms
			// each millisecond.
			values[i] = Math.max(0, i - 1000);
		}
		playbackDeck(values);
		startSilentThenSounding();
	}

	@Test
	void playbackScratchingGoesOnWhenRecordingIsSwitchedOnWhilePlaying() throws Exception {
		double[] values = new double[8000];
		for (int i = 0; i < values.length; i++) {
			// The needle moves from the start, so the track sounds at once.
			values[i] = i;
		}
		TimecodeLine deck = playbackDeck(values);

		lab.start(0L);
		assertTrue(TestAudioDevices.await(() -> cardLine() != null && cardLine().getLevel() > 0.1f), "the track sounds");
		// The player is taken before the config change, to compare afterwards.
		AudioScratchPlayer player = ((ScratchLine) deck).getScratchDeck().getScratchPlayer();
		// switching recording on while playing mediates the deck again, later in the run
		Thread.sleep(300);
		// The current config is cloned with recording switched on, and playback is left as it was.
		TimecodeLineConfig recording = (TimecodeLineConfig) deck.getTimecodeLineConfig().cloneLineConfig();
		recording.setRecordingEnabled(true);
		lab.applyLineConfig(deck, recording);
		Thread.sleep(500);
		assertSame(player, ((ScratchLine) deck).getScratchDeck().getScratchPlayer(), "the playing scratcher is kept");
		assertTrue(TestAudioDevices.await(() -> cardLine().getLevel() > 0.1f), "the track still sounds");
	}

	@Test
	void editorLinePlaysAsItsTimecodePointsSay() throws Exception {
		EditorLine line = lab.createEditorLine();
		// the needle stands at 500 ms for a second, then runs for three
		DefaultScratchEditorModel points = new DefaultScratchEditorModel();
		points.putTimecodePoint(1000.0, 0.0);
		points.putTimecodePoint(4000.0, 3000.0);
		// Labs.page joins the points linearly and starts the needle at 500 ms.
		line.getMutableChunkModel().addChunk(Labs.page(points, 500.0));
		EditorLineConfig config = line.getEditorLineConfig();
		config.setName("Editor A");
		config.setPlaybackEnabled(true);
		config.setPlaybackPorts(new WaxLabPortInfo[] { out, out });
		lab.addLine(line);
		lab.applyLineConfig(line, config);
		line.setScratchResource(track(), null);
		startSilentThenSounding();
	}

	@Test
	void anOldEditorPlayerBuildsItsScratchPlayerOnADeck() throws Exception {
		// The cast gives the concrete line type the feature takes.
		DefaultEditorLine line = (DefaultEditorLine) lab.createEditorLine();
		lab.addLine(line);
		FeatureZEditorOldPlayer feature = new FeatureZEditorOldPlayer(line);
		// The feature is given the lab's sync mediator before it builds a player.
		feature.setMediatorImpl(lab.getSyncMediatorImpl());
		double[] values = new double[2000];
		for (int i = 0; i < values.length; i++) {
			values[i] = i;
		}
		// A 2000-value timecode model, a two-channel dummy sample model at 44.1 kHz and a
		// 1024-sample buffer are passed, and a non-null player is required.
		assertNotNull(feature.createAudioScratchPlayer(line, 0.0, Labs.timecode(lab, values), 1.0, new DummySampleModel(2, 44100f),
				44100f, null, 0.0, 1.0, 0, 1.0, 0.0, null, new DoubleArraySampleBuffer(2, 1024, 44100f, new double[1024])));
	}

	@Test
	void anOldTimecodeScratcherBuildsItsRealtimeDeck() throws Exception {
		DefaultTimecodeLine line = (DefaultTimecodeLine) lab.createTimecodeLine(true);
		lab.addLine(line);
		FeatureZTimecodeOldScratcher feature = new FeatureZTimecodeOldScratcher(line);
		feature.setMediatorImpl(lab.getSyncMediatorImpl());
		// Most arguments are null or neutral values, and the call only has to complete without
		// throwing.
		assertDoesNotThrow(() -> feature.createRealtimeScratchPlayer(line, null, null, 1, null, 1.0, new DummySampleModel(2, 44100f),
				44100f, 0.0, 1.0, 0, 1.0, 0.0, null, 0.0, new DoubleArraySampleBuffer(2, 1024, 44100f, new double[1024])));
	}
}
