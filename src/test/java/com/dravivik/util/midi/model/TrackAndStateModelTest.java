package com.dravivik.util.midi.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.midi.file.FileTrackModel;
import com.dravivik.util.midi.file.TrackModelFileImpl;
import com.dravivik.util.midi.list.ListStateModel;
import com.dravivik.util.midi.list.ListTrackModel;
import com.dravivik.util.midi.tree.TreeStateModel;
import com.dravivik.util.midi.tree.TreeTrackModel;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * MIDI tracks and the state snapshots kept beside them (MidiModelUtil's list and tree models, and
 * the lab's tree states over the file-backed track): the state at a tick tells which notes sound
 * and which controller, program values hold, so playback can start anywhere.
 */
@Timeout(30)
class TrackAndStateModelTest {

	@TempDir
	Path dir;

	/** ticksPerState 100; the file-backed track has parts of 1000 ticks. */
	private StateModelAccess stateModel(TrackModel track, String kind) {
		return kind.startsWith("list") ? new ListStateModel(track, 100, 8) : new TreeStateModel(track, 100);
	}

	private TrackModel track(String kind) throws Exception {
		switch (kind) {
		case "list":
			return new ListTrackModel(32);
		case "tree":
			return new TreeTrackModel();
		default:
			LockFactory lf = LockManager.getInstance().createLockFactory();
			File file = dir.resolve("track.wlm").toFile();
			return new FileTrackModel(FileTrackModel.PART_MODEL_TYPE_TREE,
					new TrackModelFileImpl(file, false, 1024, lf, false), 4, 2, 1000, lf, false);
		}
	}

	private static List<String> collect(MidiState state, String what) {
		List<String> out = new ArrayList<String>();
		NodeConsumer c = node -> {
			MidiNode n = (MidiNode) node;
			out.add(Integer.toHexString(n.getStatus()) + "/" + n.getData1() + "/" + n.getData2());
			return true;
		};
		switch (what) {
		case "notes":
			state.getNotes(c);
			break;
		case "ctrls":
			state.getCtrls(c);
			break;
		default:
			state.getProgram(c);
		}
		return out;
	}

	private static MidiState stateAt(StateModelAccess states, long tick) {
		states.validate(tick);
		assertTrue(states.isValid(tick));
		StateNode n = (StateNode) states.getBefore(tick + 1);
		assertEquals(tick, n.getTick());
		return (MidiState) n.getState();
	}

	@ParameterizedTest
	@ValueSource(strings = { "list", "tree", "file" })
	void statesFollowTheTrack(String kind) throws Exception {
		TrackModel track = track(kind);
		track.addNode(track.newNode(0, 0xC0, 5));
		track.addNode(track.newNode(10, 0x90, 60, 100));
		track.addNode(track.newNode(20, 0xB0, 7, 100));
		track.addNode(track.newNode(150, 0x80, 60, 0));
		track.addNode(track.newNode(160, 0x90, 64, 90));
		track.addNode(track.newNode(2500, 0xB0, 7, 50));
		assertEquals(6, track.getNodeCount());
		assertEquals(2, track.getNodeCount(100, 200));
		assertEquals(160, track.getBefore(2500).getTick());
		assertEquals(2500, track.getAfter(161).getTick());
		assertNull(track.getAfter(2501));

		StateModelAccess states = stateModel(track, kind.equals("list") ? "list" : "tree");
		// a state at T holds what the nodes before T left behind
		MidiState s100 = stateAt(states, 100);
		assertEquals(List.of("90/60/100"), collect(s100, "notes"));
		assertEquals(List.of("b0/7/100"), collect(s100, "ctrls"));
		assertEquals(List.of("c0/5/0"), collect(s100, "program"));
		assertEquals(List.of("80/60/0", "90/64/90"), collect(stateAt(states, 200), "notes"));
		// a later state carries on only the sounding notes, and the latest controller value
		MidiState s2600 = stateAt(states, 2600);
		assertEquals(List.of("90/64/90"), collect(s2600, "notes"));
		assertEquals(List.of("b0/7/50"), collect(s2600, "ctrls"));
		assertEquals(List.of("c0/5/0"), collect(s2600, "program"));

		// appending extends the last state; an insert before it invalidates from its tick on
		track.addNode(track.newNode(2550, 0x80, 64, 0));
		MidiState end = stateAt(states, 2600);
		assertEquals(List.of("80/64/0"), collect(end, "notes"));
		assertEquals(List.of("b0/7/50"), collect(end, "ctrls"));
		states.checkIntegrity();
		track.addNode(track.newNode(120, 0xB0, 7, 1));
		assertFalse(states.isValid(2600));
		assertEquals(List.of("b0/7/1"), collect(stateAt(states, 200), "ctrls"));
		assertEquals(List.of("b0/7/50"), collect(stateAt(states, 2600), "ctrls"));
		// removing nodes invalidates the same way
		assertEquals(1, track.removeNodes(2500, 2501));
		assertEquals(List.of("b0/7/1"), collect(stateAt(states, 2600), "ctrls"));
		track.checkIntegrity();
		states.checkIntegrity();
		states.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "list", "tree" })
	void removedNodesLeaveNoStaleStates(String kind) throws Exception {
		TrackModel track = track(kind);
		track.addNode(track.newNode(10, 0xB0, 7, 1));
		track.addNode(track.newNode(150, 0xB0, 7, 2));
		track.addNode(track.newNode(250, 0xB0, 7, 3));
		track.addNode(track.newNode(450, 0xB0, 7, 4));
		StateModelAccess states = stateModel(track, kind);
		assertEquals(List.of("b0/7/3"), collect(stateAt(states, 300), "ctrls"));
		assertEquals(List.of("b0/7/4"), collect(stateAt(states, 500), "ctrls"));
		// the states built from removed nodes go with them, in the middle and at the start
		assertEquals(2, track.removeNodes(150, 300));
		states.validate(500);
		assertEquals(List.of("b0/7/1"), collect((MidiState) ((StateNode) states.getBefore(451)).getState(), "ctrls"));
		states.checkIntegrity();
		assertEquals(1, track.removeNodes(10, 11));
		states.validate(500);
		assertNull(states.getBefore(451));
		assertEquals(List.of("b0/7/4"), collect(stateAt(states, 500), "ctrls"));
		states.checkIntegrity();
		states.close();
	}
}
