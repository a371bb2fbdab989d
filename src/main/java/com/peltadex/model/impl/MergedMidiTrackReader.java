/*
 * Merges MIDI events from the chunks of a DefaultChunkModel into one time-ordered queue of track
 * nodes at this reader's tick rate, stopping at the end position. load walks chunk intervals from
 * pos and asks each MIDI chunk's model for nodes in the overlapping tick range; the model calls
 * back consume, which converts each node to a position and appends it to a singly linked queue
 * bounded by maxSize. read drains the queue into a consumer, updating midiState and prevPos, and
 * calls load when the queue is empty. Chunk events and seek drop the queue and notify threads
 * waiting in sleep on this object's monitor.
 */
package com.peltadex.model.impl;

import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.MidiStateImpl;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.StateNode;
import com.dravivik.util.midi.model.TrackNode;
import com.peltadex.model.ChunkInterval;
import com.peltadex.model.ChunkListener;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MidiModel;

import javax.sound.midi.ShortMessage;

public class MergedMidiTrackReader implements MidiTrackReader, ChunkListener, NodeConsumer {
	public static class MergedNode implements TrackNode {
		/**
		 * Queue link, null at the tail.
		 */
		MergedNode next;

		/**
		 * Tick in this reader's tickRate, not the source model's rate.
		 */
		protected long tick;

		protected MidiNode node;

		protected MergedNode() {}

		public String toString() {
			return super.toString() + "[tick=" + tick + ", node=" + node + "]";
		}

		public MidiNode getNode() {
			return node;
		}

		@Override
		public long getTick() {
			return tick;
		}

		@Override
		public int getLength() {
			return node.getLength();
		}

		@Override
		public int getStatus() {
			return node.getStatus();
		}

		@Override
		public int getData1() {
			return node.getData1();
		}

		@Override
		public int getData2() {
			return node.getData2();
		}

		@Override
		public int read(int ofs, byte[] data, int off, int len) {
			return node.read(ofs, data, off, len);
		}

		@Override
		public boolean compare(MidiNode other) {
			return node.compare(other);
		}
	}

	/**
	 * Synthesized note-off with velocity 0; only status, data1 and length are given.
	 */
	protected static class NoteOff implements MidiNode {
		protected int status;

		protected int data1;

		@Override
		public long getTick() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int getLength() {
			return 3;
		}

		@Override
		public int getStatus() {
			return status;
		}

		@Override
		public int getData1() {
			return data1;
		}

		@Override
		public int getData2() {
			return 0;
		}

		@Override
		public int read(int ofs, byte[] data, int off, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean compare(MidiNode other) {
			throw new UnsupportedOperationException();
		}
	}

	protected class EnqueueAllNotesOff implements NodeConsumer {
		protected long tick;

		@Override
		public boolean consume(Node node) {
			TrackNode midiNode = (TrackNode) node;
			int status = midiNode.getStatus();
			// A note-on with velocity 0 breaks out; any other note-on falls through to the
			// poly-pressure case and gets a note-off.
			switch (status & 0xf0) {
				case ShortMessage.NOTE_ON:
					if (midiNode.getData2() == 0) {
						break;
					}
				case ShortMessage.POLY_PRESSURE:
					enqueueNoteOff(tick, midiNode, status);
					break;
			}
			return true;
		}
	}

	protected final DefaultChunkModel chunkModel;

	/**
	 * Soft queue limit: consume still accepts nodes at the same position as the last one queued.
	 */
	protected int maxSize;

	/**
	 * Positions are in nanoseconds; load stops at intervals starting at or after end.
	 */
	protected long ofs;

	protected long end;

	protected final boolean stopAtEnd;

	protected final float tickRate;

	protected boolean started;

	protected MergedNode first;

	protected MergedNode last;

	protected int size;

	/**
	 * Next position load reads from.
	 */
	protected long pos;

	/**
	 * Position of the last node handed out by read; invalidate restarts loading just after it.
	 */
	protected long prevPos;

	/**
	 * Chunk loaded last, compared to detect a chunk change.
	 */
	protected LineChunk prevChunk;

	protected MidiStateImpl midiState;

	protected final EnqueueAllNotesOff enqueueAllNotesOff = new EnqueueAllNotesOff();

	/**
	 * Set by load for consume to map model ticks back to positions.
	 */
	protected long chunkOfs;

	protected long modelOfs;

	protected float modelRate;

	/**
	 * Position of the last node queued by consume.
	 */
	protected long lastPos;

	/**
	 * Cleared by consume when the queue is full, telling load to stop.
	 */
	protected boolean loadMore;

	public MergedMidiTrackReader(DefaultChunkModel chunkModel, long ofs, long end, boolean stopAtEnd, float tickRate,
			int maxQueueSize) {
		this.chunkModel = chunkModel;
		this.ofs = ofs;
		this.end = end;
		this.stopAtEnd = stopAtEnd;
		this.tickRate = tickRate;
		maxSize = maxQueueSize;
		pos = ofs;
		// ofs - 1 means the first invalidate resets pos to ofs.
		prevPos = ofs - 1;
		midiState = new MidiStateImpl(0);
	}

	@Override
	public String toString() {
		return super.toString() + "[chunkModel=" + chunkModel + ", tickRate=" + tickRate + ", started=" + started
				+ "]";
	}

	public boolean isStarted() {
		return started;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		chunkModel.registerChunkListener(this);
		started = true;
		// Clears any queue built before registration.
		invalidate(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		chunkModel.unregisterChunkListener(this);
		started = false;
	}

	@Override
	public void close() throws InterruptedException {
		stop();
	}

	@Override
	public void chunkAdded(LineChunk chunk, int index) {
		invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
	}

	@Override
	public void chunkRemoved(LineChunk chunk, int index) {
		invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
	}

	@Override
	public void chunkMoved(LineChunk chunk, int index, int oldIndex, long oldOfs, long oldEnd) {
		// Both the old and the new range may have changed.
		invalidate(oldOfs, oldEnd);
		invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
	}

	@Override
	public void chunksChanged(long ofs, long end) {
		invalidate(ofs, end);
	}

	public synchronized void invalidate(long startPos, long endPos) {
		// Changes that end at or before the last delivered node are ignored: prevPos 500 and
		// endPos 400 return at once.
		if (endPos <= prevPos) {
			return;
		}
		// A change at or before the load position may touch queued nodes, so the queue is dropped
		// and loading restarts just after prevPos; a later change has not been loaded yet.
		if (startPos <= pos) {
			first = null;
			last = null;
			size = 0;
			pos = prevPos + 1;
			prevChunk = null;
		}
		this.notifyAll();
	}

	@Override
	public synchronized long getPosition() {
		return pos;
	}

	@Override
	public synchronized void seek(long position) {
		first = null;
		last = null;
		size = 0;
		pos = position;
		prevPos = position - 1;
		prevChunk = null;
		this.notifyAll();
	}

	@Override
	public synchronized void sleep(long nano) throws InterruptedException {
		// Splits nanoseconds for Object.wait: 2,500,000 becomes wait(2, 500000); zero or negative
		// returns at once, because wait(0, 0) would wait with no timeout.
		if (nano < 1000000) {
			if (nano > 0) {
				this.wait(0, (int) nano);
			}
		}
		else {
			this.wait(nano / 1000000, (int) (nano % 1000000));
		}
	}

	@Override
	public synchronized void wakeup() {
		this.notifyAll();
	}

	@Override
	public final float getTickRate() {
		return tickRate;
	}

	@Override
	public synchronized int read(NodeConsumer dst) {
		int n = 0;
		while (true) {
			MergedNode node = first;
			if (node == null) {
				load();
				node = first;
				if (node == null) {
					break;
				}
			}
			// A refused node stays at the head and is offered again by the next read.
			if (!dst.consume(node)) {
				break;
			}
			// State is updated only for accepted nodes.
			midiState.update(node.node);
			first = node.next;
			if (first == null) {
				last = null;
			}
			node.next = null;
			size--;
			// The node's tick is in tickRate, so it is converted back to nanoseconds.
			prevPos = LineUtil.getNanoOfs(node.tick, tickRate);
			n++;
		}
		return n;
	}

	@Override
	public synchronized int getAllNotesOff(NodeConsumer dst) {
		return midiState.getNotes(dst);
	}

	protected int enqueueAllNotesOff() {
		// Note-offs are stamped with the tick of the current load position.
		long tick = LineUtil.getUnitOfs(pos, tickRate);
		enqueueAllNotesOff.tick = tick;
		int num = midiState.getNotes(enqueueAllNotesOff);
		if (num > 0) {
			throw new UnsupportedOperationException("TODO num=" + num);
		}
		return num;
	}

	protected void enqueueNoteOff(long tick, MidiNode node, int status) {
		// Channel comes from the low nibble; the status becomes NOTE_OFF with that channel.
		int channel = status & 0xf;
		int noteIdx = node.getData1();
		NoteOff noteOff = new NoteOff();
		noteOff.status = (ShortMessage.NOTE_OFF | channel);
		noteOff.data1 = noteIdx;
		MergedNode mergedNode = new MergedNode();
		mergedNode.tick = tick;
		mergedNode.node = noteOff;
		if (last == null) {
			last = mergedNode;
			first = mergedNode;
		}
		else {
			last.next = mergedNode;
			last = mergedNode;
		}
		size++;
	}

	/**
	 * Returns true when at least one node was queued.
	 */
	protected boolean load() {
		int count = 0;
		while (true) {
			ChunkInterval inter = chunkModel.getInterval(pos);
			// No interval at pos, or one at or past end, ends loading.
			if (inter == null) {
				return count > 0;
			}
			long interOfs = inter.getOfs();
			if (interOfs >= end) {
				return count > 0;
			}
			LineChunk chunk = inter.getLastChunk();
			if (chunk != null) {
				if (chunk instanceof MidiChunk) {
					MidiChunk midiChunk = (MidiChunk) chunk;
					// Skips a gap up to the interval's start.
					if (interOfs > pos) {
						pos = interOfs;
					}
					if (chunk != prevChunk) {
						// chunk changed -> all notes off
						System.out.println("load: chunk changed -> allNotesOff.");
						enqueueAllNotesOff();
					}
					MidiModel model = midiChunk.getMidiModel();
					if (model != null) {
						chunkOfs = midiChunk.getChunkOfs();
						long interEnd = inter.getEnd();
						if (end < interEnd) {
							interEnd = end;
						}
						modelRate = model.getTickRate();
						modelOfs = midiChunk.getModelOfs();
						// Maps reader position to model time: chunkOfs 1000, modelOfs 200 and pos
						// 1500 give 700, then the tick is rounded up.
						long modelPos = (pos - chunkOfs + modelOfs);
						long tickOfs = (long) Math.ceil(LineUtil.getUnitPos(modelPos, modelRate));
						// Limited by the chunk's own model end and by the interval end clamped to
						// end.
						long modelEnd = Math.min(midiChunk.getModelEnd(), (interEnd - chunkOfs + modelOfs));
						long tickEnd = (long) Math.ceil(LineUtil.getUnitPos(modelEnd, modelRate));
						System.out.println("load: pos=" + pos + ", inter=" + inter + ", chunk=" + chunk + ", model="
								+ model);
						System.out.println("load: modelPos=" + LineUtil.humanNanos(modelPos) + ", modelEnd="
								+ LineUtil.humanNanos(modelEnd));
						System.out.println("load: tickOfs=" + tickOfs + ", tickEnd=" + tickEnd + ", rate=" + modelRate);
						if (chunk != prevChunk) {
							// chunk changed -> rebuild state
							StateModel stateModel = model.getStateModel();
							// The model's state node from getBefore(tickOfs + 1) seeds the new
							// state so notes already sounding are known.
							StateNode stateNode = (StateNode)stateModel.getBefore(tickOfs + 1);
							MidiStateImpl prevState = stateNode == null ? null : (MidiStateImpl)stateNode.getState();
							midiState = new MidiStateImpl(tickOfs);
							if (prevState != null) {
								midiState.reset(prevState);
							}
						}
						// Set before getNodes so consume can clear it.
						loadMore = true;
						count += model.getNodes(tickOfs, tickEnd, this);
						if (!loadMore) {
							// queue is full: stop loading further intervals
							if (pos <= lastPos) {
								pos = lastPos + 1;
							}
							prevChunk = chunk;
							System.out.println("loaded: count=" + count + ", size=" + size + ", lastPos=" + lastPos
									+ ", pos=" + pos + ", prevPos=" + prevPos);
							return count > 0;
						}
					}
				}
			}
			// Interval done or not MIDI: remember its chunk and move to its end.
			prevChunk = chunk;
			pos = inter.getEnd();
		}
	}

	@Override
	public boolean consume(Node node) {
		TrackNode trackNode = (TrackNode) node;
		// Inverse of the mapping in load: model tick to reader position in nanoseconds.
		long nodePos = (chunkOfs - modelOfs + LineUtil.getNanoOfs(trackNode.getTick(), modelRate));
		if (size >= maxSize) {
			// When full, nodes at the same position as the last one are still taken so one instant
			// is not split; otherwise loadMore is cleared and false is returned.
			if (nodePos != lastPos) {
				loadMore = false;
				return false;
			}
		}
		MergedNode mergedNode = new MergedNode();
		mergedNode.node = trackNode;
		// Re-expressed as a tick at this reader's tickRate.
		mergedNode.tick = LineUtil.getUnitOfs(nodePos, tickRate);
		if (last == null) {
			last = mergedNode;
			first = mergedNode;
		}
		else {
			last.next = mergedNode;
			last = mergedNode;
		}
		size++;
		lastPos = nodePos;
		return true;
	}
}
