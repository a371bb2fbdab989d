/*
 * Presents a track of time-ordered nodes as a sorted array of parts, each covering a half-open
 * tick interval [tickOfs, tickEnd), whose nodes are kept in a backing TrackModelFile and loaded
 * into a list or tree part model on demand. Queries binary-search the part array, take the model
 * lock and then each part's lock, load the part if needed and delegate to its model. Changes mark
 * parts dirty, so flush, close or eviction writes them back. Loaded and dirty parts sit on linked
 * lists guarded by this object's monitor, and the node count and end nodes are cached under the
 * model lock.
 */
package com.dravivik.util.midi.file;

import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.midi.list.ListTrackModel;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.NodeDispatcher;
import com.dravivik.util.midi.model.NodeListener;
import com.dravivik.util.midi.model.TrackModel;
import com.dravivik.util.midi.model.TrackNode;
import com.dravivik.util.midi.tree.TreeTrackModel;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides a {@link TrackModel} that is backed by a {@link TrackModelFile}.
 */
public class FileTrackModel implements TrackModel {
	/**
	 * Indicates that a <code>FileTrackModel</code> will use <code>part</code>
	 * <code>TrackModel</code>s that are instances of
	 * {@link ListTrackModel ListTrackModel}.
	 * @see #FileTrackModel(int, TrackModelFile, int, int, int, LockFactory, boolean)
	 */
	public static final int PART_MODEL_TYPE_LIST = 1;

	/**
	 * Indicates that a <code>FileTrackModel</code> will use <code>part</code>
	 * <code>TrackModel</code>s that are instances of
	 * {@link TreeTrackModel TreeTrackModel}.
	 * @see #FileTrackModel(int, TrackModelFile, int, int, int, LockFactory, boolean)
	 */
	public static final int PART_MODEL_TYPE_TREE = 2;

	/**
	 * Either PART_MODEL_TYPE_LIST or PART_MODEL_TYPE_TREE; createPartTrackModel throws for any
	 * other value, so the constructor fails on an invalid type when it builds dummyModel.
	 */
	protected final int partModelType;
	protected final TrackModelFile trackModelFile;
	/**
	 * Cap on loadedCount; load evicts one loaded part once the count reaches it.
	 */
	protected int maxLoadedParts;
	/**
	 * Width of a newly allocated part before alloc clips it to its neighbours.
	 */
	protected int ticksPerPart;
	/**
	 * Built with capacity 1 and used only as the node factory behind the newNode methods; nodes
	 * are never added to it.
	 */
	protected final TrackModel dummyModel;
	protected final LockFactory lockFactory;
	protected final boolean fair;
	/**
	 * Read-locked by queries and write-locked by adds and removes; it guards partArray, partCount
	 * and the cached count and end nodes.
	 */
	protected final ReadWriteLock lock;

	/**
	 * Shared by every removeNode call, which fills it only while holding the write lock.
	 */
	protected final SearchNode searchNode = new SearchNode();
	/**
	 * Passed to part models by removeNodes(long, long) so that each removed node produces a
	 * removal event.
	 */
	protected final NodeRemover nodeRemover = new NodeRemover();
	protected final NodeDispatcher nodeDispatcher;

	/**
	 * Sorted by tickOfs with non-overlapping intervals; only the first partCount slots are used.
	 * Each listed part holds at least one node once a public method returns: the constructor skips
	 * empty parts, and removals delete parts they empty.
	 */
	protected com.dravivik.util.midi.file.TrackModelPart[] partArray;
	protected int partCount;
	/**
	 * Doubly linked through prevLoaded and nextLoaded in load order, oldest first; loadedCount is
	 * its length. It is changed only under this object's monitor.
	 */
	protected com.dravivik.util.midi.file.TrackModelPart firstLoaded;
	protected com.dravivik.util.midi.file.TrackModelPart lastLoaded;
	protected int loadedCount;
	/**
	 * Doubly linked through prevDirty and nextDirty in the order the parts were first modified;
	 * flush drains it from the head.
	 */
	protected com.dravivik.util.midi.file.TrackModelPart firstDirty;
	protected com.dravivik.util.midi.file.TrackModelPart lastDirty;

	/**
	 * Sum of the node counts of all listed parts; checkIntegrity recomputes it.
	 */
	protected int nodeCount;
	/**
	 * firstTick and lastTick mirror the cached end nodes and are left stale when those are null.
	 */
	protected TrackNode firstNode;
	protected long firstTick;
	protected TrackNode lastNode;
	protected long lastTick;

	/**
	 * Returns true after firing each removal event, so the part model never has a reason to stop
	 * removing.
	 */
	protected class NodeRemover implements NodeConsumer {
		public boolean consume(Node node) {
			nodeDispatcher.fireNodeRemoved(node);
			return true;
		}
	}

	/**
	 * Offers each node to the caller's consumer first; a false answer is returned to the part
	 * model without firing a removal event.
	 */
	protected class NodeRemoverConsumer extends NodeRemover {
		final NodeConsumer cons;
		public NodeRemoverConsumer(NodeConsumer cons) {
			this.cons = cons;
		}

		public boolean consume(Node node) {
			if (!cons.consume(node))
				return false;
			return super.consume(node);
		}
	}

	/**
	 * Stops the scan at the first node for which src.compare returns true and keeps it in fnd; the
	 * caller must reset fnd to null before each scan.
	 */
	protected static class SearchNode implements NodeConsumer {
		protected TrackNode src;
		protected TrackNode fnd;

		public boolean consume(Node node) {
			TrackNode n = (TrackNode) node;
			if (src.compare(n)) {
				fnd = n;
				return false;
			}
			return true;
		}
	}

	/**
	 * Constructs a <code>FileTrackModel</code> that is backed
	 * by the specified <code>TrackModelFile</code>, with the specified part
	 * distribution parameters, using the specified locking mechanism with the
     * specified fairness policy.
	 * @param partModelType determines the type of the <tt>part</tt> model objects
	 * which will be created by this <tt>FileTrackModel</tt>. Valid values include
	 * {@link #PART_MODEL_TYPE_LIST PART_MODEL_TYPE_LIST} and
	 * {@link #PART_MODEL_TYPE_TREE PART_MODEL_TYPE_TREE}.
	 * @param trackModelFile determines the backing file for this
	 * <tt>FileTrackModel</tt>.
	 * @param initPartCapacity specifies the minimum capacity of the part array that
	 * will be initially maintained internally by the <tt>FileTrackModel</tt>.
	 * @param maxLoadedParts indicates the maximum number of part models that will
	 * be loaded (i.e., cached) by the <tt>FileTrackModel</tt> at any one time.
	 * @param ticksPerPart specifies the default number of ticks that will be
	 * represented by each part model managed by this <tt>FileTrackModel</tt>.
	 * @param lockFactory the factory class from which this
	 * <tt>FileTrackModel</tt> will derive its multithreading synchronization
	 * locks.
	 * @param fair the value to determine the fairness of the locks used by
	 * this <tt>FileTrackModel</tt>.
	 * @see #partModelType
	 * @see #trackModelFile
	 * @see #PART_MODEL_TYPE_LIST
	 * @see #PART_MODEL_TYPE_TREE
	 */
	public FileTrackModel(
			int partModelType,
			TrackModelFile trackModelFile,
			int initPartCapacity,
			int maxLoadedParts,
			int ticksPerPart,
			LockFactory lockFactory,
			boolean fair) {
		// All three sizes must be at least 1. This keeps the array doubling in alloc, the eviction
		// cap and the part widths meaningful.
		if (initPartCapacity < 1)
			throw new IllegalArgumentException("initPartCapacity: " + initPartCapacity + " < 1");
		if (maxLoadedParts < 1)
			throw new IllegalArgumentException("maxLoadedParts: " + maxLoadedParts + " < 1");
		if (ticksPerPart < 1)
			throw new IllegalArgumentException("ticksPerPart: " + ticksPerPart + " < 1");

		this.lockFactory = lockFactory;
		this.fair = fair;
		// The model lock comes from the factory with the requested fairness; each part carries its
		// own lock.
		lock = lockFactory.createReadWriteLock(fair);
		nodeDispatcher = new NodeDispatcher();

		this.partModelType = partModelType;
		this.trackModelFile = trackModelFile;
		this.maxLoadedParts = maxLoadedParts;
		this.ticksPerPart = ticksPerPart;

		dummyModel = createPartTrackModel(1, partModelType);

		// The array is sized to hold every stored part, so loading never grows it. For example, 10
		// stored parts with initPartCapacity 4 give a length of 10.
		int numParts = trackModelFile.getPartCount();
		if (numParts > initPartCapacity)
			initPartCapacity = numParts;
		partArray = new com.dravivik.util.midi.file.TrackModelPart[initPartCapacity];
		for (int i = 0; i < numParts; ++i) {
			com.dravivik.util.midi.file.TrackModelPart part = trackModelFile.getPartAt(i);
			int numNodes = part.nodeCount;
			// Stored parts with no nodes are left out of the array and out of nodeCount, which
			// keeps every listed part non-empty.
			if (numNodes >= 1) {
				partArray[partCount++] = part;
				nodeCount += numNodes;
			}
		}

		// These load the first and last listed parts to cache the end nodes, or set nulls when no
		// part is listed.
		adjustFirst();
		adjustLast();
	}

	//////////////// SUPPORT METHODS ////////////////

	public String toString() {
		return super.toString() + "[" + trackModelFile + "]";
	}

	/**
	 * Binary search that returns the index of the part containing tick, or else the index where a
	 * part for tick would be inserted. With parts [0,100) and [200,300), tick 250 returns 1, tick
	 * 150 returns 1 and tick 350 returns 2, which equals partCount.
	 */
	protected int partIndexFor(long tick) {
		int lo = 0;
		int hi = partCount - 1;
		while (lo <= hi) {
			int i = (lo + hi) >> 1;
			com.dravivik.util.midi.file.TrackModelPart part = partArray[i];
			if (tick < part.tickOfs)
				hi = i - 1;
			else if	(tick < part.tickEnd) {
				lo = i;
				break;
			}
			else
				lo = i + 1;
		}
		return lo;
	}

	/**
	 * Returns -1 when tick falls in a gap or beyond the last part.
	 */
	protected int partIndexOf(long tick) {
		int index = partIndexFor(tick);
		if (index < partCount) {
			com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
			if (tick >= part.tickOfs && tick < part.tickEnd)
				return index;
		}
		return -1;
	}

	/**
	 * Part models start with room for at least 32 nodes; the tree variant ignores the capacity.
	 */
	protected TrackModel createPartTrackModel(int initCapacity) {
		if (initCapacity < 32)
			initCapacity = 32;
		return createPartTrackModel(initCapacity, partModelType);
	}

	protected TrackModel createPartTrackModel(
			int initCapacity,
			int partModelType) {
		switch (partModelType) {
		case PART_MODEL_TYPE_LIST:
			return new ListTrackModel(initCapacity);
		case PART_MODEL_TYPE_TREE:
			return new TreeTrackModel();
		default:
			throw new IllegalArgumentException("Invalid partModelType: " + partModelType);
		}
	}

	/**
	 * Creates and inserts a part at index whose interval starts at tick rounded down to a multiple
	 * of ticksPerPart, then clips it to the neighbouring parts. With ticksPerPart 100 and
	 * Tools.floorMod(250, 100) yielding 50, tick 250 gives [200,300). A previous part ending at
	 * 230 shifts this to [230,330), and a next part starting at 280 then cuts it to [230,280).
	 */
	protected com.dravivik.util.midi.file.TrackModelPart alloc(
			int index,
			long tick) {
		long tickOfs = tick - Tools.floorMod(tick, ticksPerPart);
		long tickEnd = tickOfs + ticksPerPart;
		if (index > 0) {
			com.dravivik.util.midi.file.TrackModelPart part = partArray[index - 1];
			if (tickOfs < part.tickEnd) {
				tickOfs = part.tickEnd;
				tickEnd = tickOfs + ticksPerPart;
			}
		}
		if (index < partCount) {
			com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
			if (tickEnd > part.tickOfs)
				tickEnd = part.tickOfs;
		}
		// When index comes from partIndexFor for a tick no part contains, tick lies at or after
		// the previous part's end and before the next part's start, so these checks hold;
		// otherwise they throw.
		if (tickOfs > tick)
			throw new IllegalStateException("tickOfs=" + tickOfs + " > " + tick);
		if (tickEnd <= tick)
			throw new IllegalStateException("tickEnd=" + tickEnd + " <= " + tick);

		com.dravivik.util.midi.file.TrackModelPart part;
		try {
			// Checked exceptions from the file are rethrown wrapped in RuntimeException, as in
			// every file call in this class.
			part = trackModelFile.createPart(tickOfs, tickEnd);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		// If there is spare room, the tail is shifted right by one in place. Otherwise the array
		// is doubled, for example from 4 to 8, and the parts are copied on either side of the new
		// slot.
		if (partCount < partArray.length) {
			if (index < partCount)
				System.arraycopy(
						partArray, index, partArray, index + 1, partCount - index);
			partArray[index] = part;
		}
		else {
			com.dravivik.util.midi.file.TrackModelPart[] arr =
				new com.dravivik.util.midi.file.TrackModelPart[partCount * 2];
			if (index > 0)
				System.arraycopy(
						partArray, 0, arr, 0, index);
			if (index < partCount)
				System.arraycopy(
						partArray, index, arr, index + 1, partCount - index);
			arr[index] = part;
			partArray = arr;
		}
		++partCount;
		return part;
	}

	/**
	 * Drops a part from the array and from the backing file. It clears the part's model and loaded
	 * flag and unlinks it from the dirty list, so flush never saves a deleted part.
	 */
	protected void delete(int index, com.dravivik.util.midi.file.TrackModelPart part) {
		part.trackModel = null;
		part.loaded = false;
		synchronized (this) {
			if (part.dirty) {
				if (part.prevDirty == null)
					firstDirty = part.nextDirty;
				else
					part.prevDirty.nextDirty = part.nextDirty;
				if (part.nextDirty == null)
					lastDirty = part.prevDirty;
				else
					part.nextDirty.prevDirty = part.prevDirty;
				part.prevDirty = null;
				part.nextDirty = null;
				part.dirty = false;
			}
			// Shifting the tail left closes the gap; loops that call this decrement their index,
			// because the next part now sits at the same index.
			--partCount;
			if (index < partCount)
				System.arraycopy(
						partArray, index + 1, partArray, index, partCount - index);
		}
		try {
			trackModelFile.deletePart(part);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Locking on the part lets concurrent readers, who each hold only its read lock, load it once;
	 * the loaded check is repeated under that monitor.
	 */
	protected void load(com.dravivik.util.midi.file.TrackModelPart part) {
		synchronized (part) {
			if (part.loaded)
				return;

			// Lock order is this model's lock, then a part lock, then this monitor. Eviction tries
			// each loaded part's write lock without waiting, oldest first. It blocks only on the
			// oldest part when every part is busy, and then only after leaving this monitor.
			com.dravivik.util.midi.file.TrackModelPart oldest = null;
			synchronized (this) {
				// Evict loaded parts until there is room, preferring parts
				// whose locks can be taken without waiting.
				while (loadedCount >= maxLoadedParts) {
					for (com.dravivik.util.midi.file.TrackModelPart other = firstLoaded; other != null; other = other.nextLoaded) {
						if (!other.lock.tryLockWrite())
							continue;
						try {
							unload(other);
						}
						finally {
							other.lock.unlockWrite();
						}
						break;
					}
					if (loadedCount >= maxLoadedParts) {
						com.dravivik.util.midi.file.TrackModelPart other = firstLoaded;
						if (other == null)
							continue;
						oldest = other;
					}
					break;
				}
			}
			if (oldest != null) {
				oldest.lock.lockWrite();
				try {
					// Another thread may have unloaded the oldest part between leaving the monitor
					// and taking its lock, so the flag is checked again.
					if (oldest.loaded)
						unload(oldest);
				}
				finally {
					oldest.lock.unlockWrite();
				}
			}

			try {
				int initCapacity = part.nodeCount;
				TrackModel trackModel = createPartTrackModel(initCapacity);
				// A part whose blockOfs is 0 starts with an empty model instead of being read from
				// the file.
				if (part.blockOfs == 0L)
					part.trackModel = trackModel;
				else {
					trackModelFile.loadPart(part, trackModel);
					part.trackModel = trackModel;
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}

			// Appending at the tail makes this the newest part, so it is the last candidate for
			// eviction.
			markLoaded(part);
		}
	}

	/**
	 * The caller holds the part's write lock; dirty contents are saved before the model is
	 * dropped, so no change is lost.
	 */
	protected void unload(com.dravivik.util.midi.file.TrackModelPart part) {
		if (part.dirty)
			save(part);
		synchronized (this) {
			if (part.prevLoaded == null)
				firstLoaded = part.nextLoaded;
			else
				part.prevLoaded.nextLoaded = part.nextLoaded;
			if (part.nextLoaded == null)
				lastLoaded = part.prevLoaded;
			else
				part.nextLoaded.prevLoaded = part.prevLoaded;
			part.prevLoaded = null;
			part.nextLoaded = null;
			part.loaded = false;
			part.trackModel = null;
			--loadedCount;
		}
	}

	/**
	 * Unlinks the part from the dirty list under the monitor and writes it outside the monitor. A
	 * second caller for the same part sees dirty as false and returns without writing.
	 */
	protected void save(com.dravivik.util.midi.file.TrackModelPart part) {
		synchronized (this) {
			if (!part.dirty)
				return;

			if (part.prevDirty == null)
				firstDirty = part.nextDirty;
			else
				part.prevDirty.nextDirty = part.nextDirty;
			if (part.nextDirty == null)
				lastDirty = part.prevDirty;
			else
				part.nextDirty.prevDirty = part.prevDirty;
			part.prevDirty = null;
			part.nextDirty = null;
			part.dirty = false;

		}
		try {
			trackModelFile.savePart(part);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Commits any outstanding changes to the backing file.
	 */
	public void flush() {
		try {
			lock.lockRead();
			for (;;) {
				com.dravivik.util.midi.file.TrackModelPart part;
				synchronized (this) {
					part = firstDirty;
					if (part == null)
						break;
				}
				try {
					part.lock.lockRead();
					save(part);
				}
				finally {
					part.lock.unlockRead();
				}
			}
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * Commits any outstanding changes and closes the backing file.
	 */
	public void close() {
		try {
			// flush runs with the write lock held, so no add or remove can slip in between saving
			// and closing the file.
			lock.lockWrite();
			flush();
			try {
				trackModelFile.close();
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		finally {
			lock.unlockWrite();
		}
	}

	/**
	 * Does nothing for a part that is already loaded, so loadedCount counts each part once.
	 */
	protected synchronized void markLoaded(com.dravivik.util.midi.file.TrackModelPart part) {
		if (part.loaded)
			return;
		part.prevLoaded = lastLoaded;
		if (lastLoaded == null)
			firstLoaded = part;
		else
			lastLoaded.nextLoaded = part;
		lastLoaded = part;
		part.loaded = true;
		++loadedCount;
	}

	/**
	 * Does nothing if the part is already dirty, so a part appears on the dirty list at most once
	 * between saves.
	 */
	protected synchronized void markDirty(com.dravivik.util.midi.file.TrackModelPart part) {
		if (part.dirty)
			return;
		part.prevDirty = lastDirty;
		if (lastDirty == null)
			firstDirty = part;
		else
			lastDirty.nextDirty = part;
		lastDirty = part;
		part.dirty = true;
	}

	//////////////// INHERITED TrackModel OVERRIDES ////////////////

	public boolean isEmpty() {
		try {
			lock.lockRead();
			return (nodeCount < 1);
		}
		finally {
			lock.unlockRead();
		}
	}

	public int getNodeCount() {
		try {
			lock.lockRead();
			return nodeCount;
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * Visits the parts from the one containing or following ofs up to the first part starting at
	 * or after end, summing each part's own count in [ofs,end). With parts [0,100), [100,200) and
	 * [300,400), ofs 50 and end 300 visit the first two parts only.
	 */
	public int getNodeCount(long ofs, long end) {
		int count = 0;
		try {
			lock.lockRead();
			for (int index = partIndexFor(ofs); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (part.tickOfs >= end)
					break;
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					int cnt = part.trackModel.getNodeCount(ofs, end);
					if (cnt > 0)
						count += cnt;
				}
				finally {
					part.lock.unlockRead();
				}
			}
			return count;
		}
		finally {
			lock.unlockRead();
		}
	}

	public int getNodes(long ofs, long end, NodeConsumer dst) {
		int count = 0;
		try {
			lock.lockRead();
			for (int index = partIndexFor(ofs); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (part.tickOfs >= end)
					break;
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					int cnt = part.trackModel.getNodes(ofs, end, dst);
					if (cnt > 0)
						count += cnt;
				}
				finally {
					part.lock.unlockRead();
				}
			}
			return count;
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * x advances by each part's count, so later parts write after earlier ones in dst. A negative
	 * count from any part makes the whole call return -1.
	 */
	public int getNodes(
			long ofs, long end, Node[] dst, int x, int z) {
		int count = 0;
		try {
			lock.lockRead();
			for (int index = partIndexFor(ofs); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (part.tickOfs >= end)
					break;
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					int cnt = part.trackModel.getNodes(ofs, end, dst, x, z);
					if (cnt < 0)
						return -1;
					x += cnt;
					count += cnt;
				}
				finally {
					part.lock.unlockRead();
				}
			}
			return count;
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * The node is created by dummyModel and not added; addNode must be called to store it.
	 */
	public TrackNode newNode(long tick, TrackNode node) {
		return dummyModel.newNode(tick, node);
	}

	public TrackNode newNode(long tick, int status) {
		return dummyModel.newNode(tick, status);
	}

	public TrackNode newNode(long tick, int status, int data1) {
		return dummyModel.newNode(tick, status, data1);
	}

	public TrackNode newNode(long tick, int status, int data1, int data2) {
		return dummyModel.newNode(tick, status, data1, data2);
	}

	public TrackNode newNode(
			long tick, int status, byte[] data, int off, int len) {
		return dummyModel.newNode(tick, status, data, off, len);
	}

	/**
	 * The whole add runs under the write lock. A part created for the tick is deleted again if its
	 * model rejects the node, so no empty part stays listed.
	 */
	public boolean addNode(TrackNode node) {
		long tick = node.getTick();
		try {
			lock.lockWrite();
			int index = partIndexFor(tick);
			if (index < partCount) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (tick >= part.tickOfs && tick < part.tickEnd)
					return addNode(tick, node, part);
			}
			// This is the first node with it's tick being contained within
			// the interval [part.tickOfs, part.tickEnd)...need to create new part.
			com.dravivik.util.midi.file.TrackModelPart part = alloc(index, tick);
			if (addNode(tick, node, part))
				return true;
			delete(index, part);
			return false;
		}
		finally {
			lock.unlockWrite();
		}
	}

	/**
	 * The caller holds the model write lock, which covers the cache updates made after the part
	 * lock is released.
	 */
	protected boolean addNode(
			long tick, TrackNode node, com.dravivik.util.midi.file.TrackModelPart part) {
		try {
			part.lock.lockWrite();
			if (!part.loaded)
				load(part);
			if (!part.trackModel.addNode(node))
				return false;
			markDirty(part);
		}
		finally {
			part.lock.unlockWrite();
		}

		if (nodeCount < 1) {
			firstNode = node;
			firstTick = tick;
			lastNode = node;
			lastTick = tick;
		}
		else {
			// Strict less-than on the first tick but greater-or-equal on the last: among nodes
			// with equal ticks, the first stays the earliest added and the last becomes the latest
			// added.
			if (tick < firstTick) {
				firstNode = node;
				firstTick = tick;
			}
			if (tick >= lastTick) {
				lastNode = node;
				lastTick = tick;
			}
		}
		++nodeCount;

		nodeDispatcher.fireNodeAdded(node);
		return true;
	}

	/**
	 * Nodes outside [ofs,end) are skipped, and each remaining node is added through addNode with
	 * its own write lock; the result counts the accepted nodes.
	 */
	public int addNodes(long ofs, long end, Collection nodes) {
		int count = 0;
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			TrackNode node = (TrackNode) iter.next();
			long tick = node.getTick();
			if (tick >= ofs && tick < end) {
				if (addNode(node))
					++count;
			}
		}
		return count;
	}

	/**
	 * Looks up only the part that contains the node's tick. The end-node caches are recomputed
	 * only when the removed tick equals a cached end tick.
	 */
	public boolean removeNode(TrackNode node) {
		long tick = node.getTick();
		try {
			lock.lockWrite();
			int index = partIndexOf(tick);
			if (index < 0)
				return false;
			com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
			try {
				part.lock.lockWrite();
				if (!part.loaded)
					load(part);
				if (!part.trackModel.removeNode(node)) {
					// If not exact node match, search for an alternative match.
					searchNode.src = node;
					searchNode.fnd = null;
					// Scans only the nodes at exactly this tick, [tick, tick+1), for one that
					// compares equal to the given node.
					part.trackModel.getNodes(tick, tick + 1L, searchNode);
					if ((node = searchNode.fnd) == null)
						return false;
					if (!part.trackModel.removeNode(node))
						return false;
				}
				// Deleting an emptied part keeps every listed part non-empty, which adjustFirst,
				// adjustLast, getAfter and getBefore depend on.
				if (part.trackModel.isEmpty())
					delete(index, part);
				else
					markDirty(part);
			}
			finally {
				part.lock.unlockWrite();
			}
			--nodeCount;
			if (nodeCount < 1) {
				firstNode = null;
				lastNode = null;
			}
			else {
				if (tick == firstTick)
					adjustFirst();
				if (tick == lastTick)
					adjustLast();
			}
			// The event carries the node that was actually removed, which may be the matched
			// alternative rather than the argument.
			nodeDispatcher.fireNodeRemoved(node);
			return true;
	   }
	   finally {
			lock.unlockWrite();
	   }
	}

	/**
	 * Because parts are sorted and none is empty, the first node of part 0 is the first node of
	 * the whole track; adjustLast uses the last part in the same way.
	 */
	protected void adjustFirst() {
		if (partCount < 1)
			firstNode = null;
		else {
			com.dravivik.util.midi.file.TrackModelPart part = partArray[0];
			try {
				part.lock.lockRead();
				if (!part.loaded)
					load(part);
				firstNode = (TrackNode) part.trackModel.getFirst();
				firstTick = firstNode.getTick();
			}
			finally {
				part.lock.unlockRead();
			}
		}
	}

	protected void adjustLast() {
		if (partCount < 1)
			lastNode = null;
		else {
			com.dravivik.util.midi.file.TrackModelPart part = partArray[partCount - 1];
			try {
				part.lock.lockRead();
				if (!part.loaded)
					load(part);
				lastNode = (TrackNode) part.trackModel.getLast();
				lastTick = lastNode.getTick();
			}
			finally {
				part.lock.unlockRead();
			}
		}
	}

	/**
	 * Removes [ofs,end) from each overlapping part, firing events through nodeRemover, and deletes
	 * every part this empties.
	 */
	public int removeNodes(long ofs, long end) {
		int count = 0;
		try {
			lock.lockWrite();
			for (int index = partIndexFor(ofs); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (part.tickOfs >= end)
					break;
				try {
					part.lock.lockWrite();
					if (!part.loaded)
						load(part);
					int cnt = part.trackModel.removeNodes(ofs, end, nodeRemover);
					if (cnt > 0) {
						count += cnt;
						if (part.trackModel.isEmpty()) {
							delete(index, part);
							--index;
						}
						else
							markDirty(part);
					}
				}
				finally {
					part.lock.unlockWrite();
				}
			}
			if (count > 0) {
				nodeCount -= count;
				// A range starting at or before the first tick may have removed the first node,
				// and one ending after the last tick may have removed the last node, so those
				// caches are recomputed.
				if (ofs <= firstTick)
					adjustFirst();
				if (end > lastTick)
					adjustLast();
			}
			return count;
		}
		finally {
			lock.unlockWrite();
		}
	}

	public int removeNodes(long ofs, long end, NodeConsumer dst) {
		// Wraps the caller's consumer so that each node it accepts is also announced to the
		// listeners.
		NodeRemoverConsumer remover = new NodeRemoverConsumer(dst);
		int count = 0;
		try {
			lock.lockWrite();
			for (int index = partIndexFor(ofs); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				if (part.tickOfs >= end)
					break;
				try {
					part.lock.lockWrite();
					if (!part.loaded)
						load(part);
					int cnt = part.trackModel.removeNodes(ofs, end, remover);
					if (cnt > 0) {
						count += cnt;
						if (part.trackModel.isEmpty()) {
							delete(index, part);
							--index;
						}
						else
							markDirty(part);
					}
				}
				finally {
					part.lock.unlockWrite();
				}
			}
			if (count > 0) {
				nodeCount -= count;
				if (ofs <= firstTick)
					adjustFirst();
				if (end > lastTick)
					adjustLast();
			}
			return count;
		}
		finally {
			lock.unlockWrite();
		}
	}

	/**
	 * Returns the cached value without touching any part.
	 */
	public Node getFirst() {
		try {
			lock.lockRead();
			return firstNode;
		}
		finally {
			lock.unlockRead();
		}
	}

	public Node getLast() {
		try {
			lock.lockRead();
			return lastNode;
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * Starts at the part containing tick, or at the next part when tick falls in a gap.
	 */
	public Node getAfter(long tick) {
		try {
			lock.lockRead();
			for (int index = partIndexFor(tick); index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					TrackNode node = (TrackNode) part.trackModel.getAfter(tick);
					// Every listed part holds a node, so the next part has one after tick.
					if (node != null)
						return node;
				}
				finally {
					part.lock.unlockRead();
				}
			}
			return null;
		}
		finally {
			lock.unlockRead();
		}
	}

	public Node getBefore(long tick) {
		try {
			lock.lockRead();
			// Starts at the part containing tick - 1 or at its insertion index, clamped to the
			// last part. With parts [0,100) and [200,300) and tick 150, this starts at index 1,
			// finds nothing there, and moves to part 0.
			for (int index = Math.min(partIndexFor(tick - 1L), partCount - 1); index >= 0; --index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					TrackNode node = (TrackNode) part.trackModel.getBefore(tick);
					// Every listed part holds a node, so the previous part has one before tick.
					if (node != null)
						return node;
				}
				finally {
					part.lock.unlockRead();
				}
			}
			return null;
		}
		finally {
			lock.unlockRead();
		}
	}

	/**
	 * Loads every part in turn, which can evict others, then compares nodeCount with the sum of
	 * the part counts. The file's own check runs after the model lock is released.
	 */
	public void checkIntegrity() throws IllegalStateException {
		try {
			lock.lockRead();
			long count = 0L;
			for (int index = 0; index < partCount; ++index) {
				com.dravivik.util.midi.file.TrackModelPart part = partArray[index];
				try {
					part.lock.lockRead();
					if (!part.loaded)
						load(part);
					part.trackModel.checkIntegrity();
					count += part.trackModel.getNodeCount();
				}
				finally {
					part.lock.unlockRead();
				}
			}
			if (nodeCount != count)
				throw new IllegalStateException("Invalid nodeCount: " + nodeCount + " != " + count);
		}
		finally {
			lock.unlockRead();
		}
		trackModelFile.checkIntegrity();
	}

	//////////////// NodeListener REGISTRATION ////////////////

	public void registerNodeListener(NodeListener listener) {
		// Listener registration goes through the dispatcher alone and takes no model lock.
		nodeDispatcher.addNodeListener(listener);
	}

	public void unregisterNodeListener(NodeListener listener) {
		nodeDispatcher.removeNodeListener(listener);
	}
}
