/*
 * Checks the file-backed MIDI track. A FileTrackModel of tree parts over a TrackModelFileImpl is
 * written, closed and reopened read-only, and must give back the same nodes, tick rate and sysex
 * bytes. Emptying whole parts must shrink the file, and a later node must still fit into the
 * emptied range. A file whose header still carries the dirty flag is refused on open. The open
 * helper builds both layers on one lock factory, and dump renders each node as "tick: bytes" so
 * written and read tracks compare as string lists.
 */
package com.dravivik.util.midi.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.TrackNode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The disk-backed MIDI track that the lab records into (WaxLabImpl.createMidiTrackFile and
 * createCachedMidiModel: a TrackModelFileImpl under a FileTrackModel of tree parts).
 */
@Timeout(30)
class MidiTrackFileTest {

	@TempDir
	Path dir;

	private final LockFactory lockFactory = LockManager.getInstance().createLockFactory();

	/**
	 * With readOnly false the file is created or updated; with true it is only read, and the last
	 * test shows that a setter on it then throws IOException.
	 */
	private FileTrackModel open(File file, boolean readOnly) throws IOException {
		TrackModelFileImpl trackModelFile = new TrackModelFileImpl(file, readOnly, 1024, lockFactory, false);
		// ticksPerPart 100 and two loaded parts at most, so writing pages parts out to the file
		return new FileTrackModel(FileTrackModel.PART_MODEL_TYPE_TREE, trackModelFile, 2, 2, 100, lockFactory, false);
	}

	private static List<String> dump(FileTrackModel model) {
		Node[] nodes = new Node[model.getNodeCount()];
		// getNodes returns how many nodes it copied, and over the full tick range that must fill
		// the array exactly.
		assertEquals(nodes.length, model.getNodes(Long.MIN_VALUE, Long.MAX_VALUE, nodes, 0, nodes.length));
		List<String> list = new ArrayList<String>();
		for (Node n : nodes) {
			TrackNode t = (TrackNode) n;
			byte[] bytes = new byte[t.getLength()];
			t.read(0, bytes, 0, bytes.length);
			StringBuilder sb = new StringBuilder().append(t.getTick()).append(':');
			for (byte b : bytes) {
				// The mask gives 0 to 255, so status 0xB0 prints as 176 and not as a negative
				// byte.
				sb.append(' ').append(b & 0xff);
			}
			list.add(sb.toString());
		}
		return list;
	}

	@Test
	void writtenTrackIsReadBackFromTheFile() throws Exception {
		File file = dir.resolve("take" + TrackModelFileImpl.TRACK_MODEL_FILE_EXTENSION).toFile();
		FileTrackModel model = open(file, false);
		((TrackModelFileImpl) model.trackModelFile).setTickRate(9000f);
		byte[] sysex = { (byte) 0xF0, 0x43, 0x10, 0x4C, 0x00, 0x00, 0x7E, 0x00, (byte) 0xF7 };
		for (int i = 0; i < 10; i++) {
			// Each pair is 150 ticks apart with its note-off 40 ticks later, so with 100 ticks per
			// part the notes spread over many parts and force paging.
			long tick = i * 150L;
			assertTrue(model.addNode(model.newNode(tick, 0x90, 60 + i, 100)));
			assertTrue(model.addNode(model.newNode(tick + 40, 0x80, 60 + i, 0)));
		}
		model.addNode(model.newNode(700, 0xC0, 5));
		model.addNode(model.newNode(701, 0xF8));
		model.addNode(model.newNode(702, sysex.length, sysex, 0, sysex.length));
		model.checkIntegrity();
		List<String> written = dump(model);
		model.close();

		assertTrue(TrackModelFileImpl.isTrackModelFile(file));
		FileTrackModel read = open(file, true);
		assertEquals(9000f, read.trackModelFile.getTickRate());
		// The 10 note-ons, 10 note-offs, program change, clock and sysex make 23 nodes.
		assertEquals(23, read.getNodeCount());
		assertEquals(written, dump(read));
		assertEquals(0L, read.getFirst().getTick());
		// The last note-off sits at 9 * 150 + 40 = 1390.
		assertEquals(1390L, read.getLast().getTick());
		// getAfter counts its own tick: the first node at or after 702 is the sysex, since the
		// next note-on is at 750.
		TrackNode sx = (TrackNode) read.getAfter(702);
		byte[] back = new byte[sysex.length];
		sx.read(0, back, 0, back.length);
		assertArrayEquals(sysex, back);
		read.checkIntegrity();
		read.close();
	}

	@Test
	void removedPartsLeaveHolesThatLaterPartsReuse() throws Exception {
		File file = dir.resolve("edit.wlm").toFile();
		FileTrackModel model = open(file, false);
		for (int i = 0; i < 6; i++) {
			model.addNode(model.newNode(i * 100L + 10, 0xB0, 1, i));
		}
		model.flush();
		// Six nodes at 10, 110, ..., 510 fill six parts of 100 ticks, one node each.
		long full = file.length();
		// the parts in the middle become holes; the last ones let the footer move back
		assertEquals(2, model.removeNodes(100, 300));
		// Together with the line above, this leaves only the nodes at 10 and 310.
		assertEquals(2, model.removeNodes(400, 600));
		model.flush();
		assertTrue(file.length() < full);
		// Tick 150 falls in the range 100 to 199, a part emptied above.
		model.addNode(model.newNode(150, 0xB0, 1, 99));
		model.checkIntegrity();
		model.close();

		FileTrackModel read = open(file, true);
		List<String> nodes = dump(read);
		// 176 is 0xB0, a control change on channel 1.
		assertEquals(List.of("10: 176 1 0", "150: 176 1 99", "310: 176 1 3"), nodes);
		read.close();
	}

	@Test
	void aDamagedOrForeignFileIsRefused() throws Exception {
		File file = dir.resolve("broken.wlm").toFile();
		FileTrackModel model = open(file, false);
		model.addNode(model.newNode(5, 0x90, 60, 1));
		model.close();
		// an interrupted write leaves the header's dirty flag
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(TrackModelFileImpl.HEAD_OFS_DIRTY);
			raf.write(TrackModelFileImpl.DIRTY);
		}
		// Even a read-only open throws StreamCorruptedException once the dirty flag is set, so a
		// half-written file is not read as complete.
		assertThrows(StreamCorruptedException.class, () -> new TrackModelFileImpl(file, true, 0, lockFactory, false));

		File other = dir.resolve("other.mid").toFile();
		Files.write(other.toPath(), "MThd".getBytes());
		// A file starting with the standard MIDI file header is not recognised as a track model
		// file.
		assertFalse(TrackModelFileImpl.isTrackModelFile(other));
		TrackModelFileImpl created = new TrackModelFileImpl(
				dir.resolve("fresh.wlm").toFile(), false, 0, lockFactory, false);
		created.close();
		// A file that was created and closed reopens read-only, and on that instance setTickRate
		// throws IOException.
		TrackModelFileImpl ro = new TrackModelFileImpl(dir.resolve("fresh.wlm").toFile(), true, 0, lockFactory, false);
		assertThrows(IOException.class, () -> ro.setTickRate(1f));
		ro.close();
	}
}
