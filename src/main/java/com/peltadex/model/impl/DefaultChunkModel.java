package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.model.ChunkConsumer;
import com.peltadex.model.ChunkInterval;
import com.peltadex.model.ChunkListener;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableChunkModel;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Chunk model backed by arrays. Characteristics:
 * <p/>
 * <ul>
 * <li>avoids duplicates: a chunk can only be one element in a model.</li>
 * <li>maintains order: chunks to be drawn first come first.</li>
 * <li>preferrable insertion at end; minimizes the amount of copied elements
 * when inserting at beginning or "in the middle".</li>
 * <li>fast access to contained chunks by index, as well as fast removal and
 * insertion.</li>
 * </ul>
 * <p/>
 * To accomplish this each chunk stores its own index (z-order) and each
 * interval holds the chunks covering it in z-order.
 */
public class DefaultChunkModel implements MutableChunkModel {
	/** Logger for this class. */
	private static final Logger logger = Logger
		.getLogger(DefaultChunkModel.class.getName());
	/** Constant empty array. */
	private static final ChunkListener[] NO_LISTENERS = new ChunkListener[0];
	
	/** The read-write lock. */
	protected final ReadWriteLock lock;
	/** Chunk Listeners. */
	protected ChunkListener[] listeners;

	/** Chunks. */
	protected AbstractLineChunk[] chunks;
	/** Chunk Count. */
	protected int chunkCount;
	/** Intervals. */
	protected DefaultChunkInterval[] inters;
	/** Interval Count. */
	protected int interCount;

	/** Initial interval chunk capacity to speed up manipulations within model. */
	protected int initIntervalChunkCapacity;
	/** Dirty flag. */
	protected boolean dirty;

	/**
	 * Create model.
	 * @param lock the read-write lock.
	 * @param initChunkCapacity the initial chunk capacity that may need to
	 *        be increased when inserting or changing chunks.
	 * @param initIntervalCapacity the initial interval capacity that may
	 *        need to be increased when inserting or changing chunks.
	 */
	public DefaultChunkModel(final ReadWriteLock lock,
			final int initChunkCapacity, final int initIntervalCapacity) {
		super();
		this.initIntervalChunkCapacity = 2;
		this.lock = lock;
		this.listeners = NO_LISTENERS;
		// Capacities of 0 are allowed, since both arrays grow on demand.
		this.chunks = new AbstractLineChunk[initChunkCapacity];
		this.inters = new DefaultChunkInterval[initIntervalCapacity];
	}

	//-----------------------------------------------------------------------------
	// String methods
	//-----------------------------------------------------------------------------
	/**
	 * String representation.
	 * @return human readable string
	 */
	@Override
	public String toString() {
		return super.toString() + "[chunks=" + this.chunkCount + ", intervals="
				+ this.interCount + "]";
	}

	//-----------------------------------------------------------------------------
	// Lock access
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public final ReadWriteLock getLock() {
		return this.lock;
	}

	//-----------------------------------------------------------------------------
	// Listener methods
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public synchronized void registerChunkListener(
			final ChunkListener listener) {
		if (listener == null) {
			return;
		}
		final int n = this.listeners.length;
		// Listeners are copy-on-write. Each fire method iterates the array it read at the start,
		// so registering or unregistering during a notification does not affect that notification.
		// The same listener may be registered more than once.
		final ChunkListener[] copy = new ChunkListener[n + 1];
		if (n > 0) {
			System.arraycopy(this.listeners, 0, copy, 0, n);
		}
		copy[n] = listener;
		this.listeners = copy;
	}

	/** {@inheritDoc} */
	public synchronized void unregisterChunkListener(
			final ChunkListener listener) {
		if (listener == null) {
			return;
		}
		final int n = this.listeners.length;
		// Only the first entry identical to listener is removed; equals is not used.
		for (int i = 0; i < n; i++) {
			if (this.listeners[i] == listener) {
				if (n > 1) {
					final int n2 = n - 1;
					final ChunkListener[] copy = new ChunkListener[n2];
					if (i > 0) {
						System.arraycopy(this.listeners, 0, copy, 0, i);
					}
					if (i < n2) {
						System.arraycopy(this.listeners, i + 1, copy, i, n2 - i);
					}
					this.listeners = copy;
				}
				else {
					this.listeners = NO_LISTENERS;
				}
				return;
			}
		}
	}

	/**
	 * Fires {@link ChunkListener#chunkAdded(LineChunk, int)}.
	 * @param chunk the chunk
	 * @param index the index
	 */
	protected void fireChunkAdded(final LineChunk chunk, final int index) {
		for (ChunkListener l : this.listeners) {
			l.chunkAdded(chunk, index);
		}
	}

	/**
	 * Fires {@link ChunkListener#chunkRemoved(LineChunk, int)}.
	 * @param chunk the chunk
	 * @param index the index
	 */
	protected void fireChunkRemoved(final LineChunk chunk, final int index) {
		for (ChunkListener l : this.listeners) {
			l.chunkRemoved(chunk, index);
		}
	}

	/**
	 * Fires {@link ChunkListener#chunkMoved(LineChunk, int, int, long, long)}.
	 * @param chunk the chunk
	 * @param index the new index
	 * @param oldIndex the old index
	 * @param oldOfs the old offset
	 * @param oldEnd the old end
	 */
	protected void fireChunkMoved(final LineChunk chunk, final int index,
			final int oldIndex, final long oldOfs, final long oldEnd) {
		for (ChunkListener l : this.listeners) {
			l.chunkMoved(chunk, index, oldIndex, oldOfs, oldEnd);
		}
	}

	/**
	 * Fires {@link ChunkListener#chunksChanged(long, long)}.
	 * @param ofs start offset
	 * @param end end offset
	 */
	protected void fireChunksChanged(final long ofs, final long end) {
		for (ChunkListener l : this.listeners) {
			l.chunksChanged(ofs, end);
		}
	}

	//-----------------------------------------------------------------------------
	// Methods for getting info about contents of model
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public boolean isDirty() {
		return this.dirty;
	}

	/** {@inheritDoc} */
	public void setDirty() {
		this.dirty = true;
	}

	/** {@inheritDoc} */
	public void clearDirty() {
		this.dirty = false;
	}

	/** {@inheritDoc} */
	public int getChunkCount() {
		try {
			this.lock.lockRead();
			return this.chunkCount;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public LineChunk getChunkAt(final int index) {
		try {
			this.lock.lockRead();
			return this.chunks[index];
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public LineChunk[] getChunks(LineChunk[] arr) {
		try {
			this.lock.lockRead();
			final int num = this.chunkCount;
			// An array of a different length is replaced by a new one of the same component type
			// and exactly chunkCount long. An array of equal length is filled in place.
			if (arr.length != num) {
				final Class<?> type = arr.getClass().getComponentType();
				arr = (LineChunk[]) Array.newInstance(type, num);
			}
			System.arraycopy(this.chunks, 0, arr, 0, num);
			return arr;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public boolean containsChunk(final LineChunk chunk) {
		try {
			this.lock.lockRead();
			return hasChunk(chunk);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/**
	 * Lock-free version of {@link #containsChunk(LineChunk)}.
	 * @param chunk the chunk to look for.
	 * @return true if chunk is contained
	 */
	protected boolean hasChunk(final LineChunk chunk) {
		final AbstractLineChunk abstractChunk = (AbstractLineChunk) chunk;
		final int zOrder = abstractChunk.zOrder;
		// The stored z-order gives a constant-time lookup. The identity check rejects a chunk
		// whose zOrder is stale or refers to another model. A chunk that is not an
		// AbstractLineChunk fails with ClassCastException.
		return zOrder < this.chunkCount && zOrder >= 0
				&& this.chunks[zOrder] == chunk;
	}

	/** {@inheritDoc} */
	public int getChunkIndex(final LineChunk chunk) {
		try {
			this.lock.lockRead();
			return chunkIndex(chunk);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/**
	 * Lock-free version of {@link #getChunkIndex(LineChunk)}.
	 * @param chunk the chunk to look for.
	 * @return the found index or -1
	 */
	protected int chunkIndex(final LineChunk chunk) {
		final AbstractLineChunk abstractChunk = (AbstractLineChunk) chunk;
		final int zOrder = abstractChunk.zOrder;
		return zOrder < this.chunkCount && zOrder >= 0
				&& this.chunks[zOrder] == chunk ? zOrder : -1;
	}

	/** {@inheritDoc} */
	public ChunkInterval[] getIntervals(ChunkInterval[] arr) {
		try {
			this.lock.lockRead();
			final int num = this.interCount;
			if (arr.length != num) {
				final Class<?> type = arr.getClass().getComponentType();
				arr = (ChunkInterval[]) Array.newInstance(type, num);
			}
			System.arraycopy(this.inters, 0, arr, 0, arr.length);
			return arr;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public int getIntervals(final long lineOfs, final long lineEnd,
			final ChunkInterval[] dst, final int x, final int z) {
		try {
			this.lock.lockRead();
			int o = intervalIndex(lineOfs);
			// intervalIndex gives the first interval starting at or after lineOfs, and the
			// preceding one is included if it still covers lineOfs. With intervals [0,10) and
			// [10,20), lineOfs 5 gives index 1, which steps back to 0.
			if (o > 0 && lineOfs < this.inters[o - 1].end) {
				o--;
			}
			// An interval starting exactly at lineEnd is excluded, so the requested range is
			// half-open.
			final int e = intervalIndex(lineEnd);
			if (o >= e) {
				return 0;
			}
			return getIntervals(o, e, dst, x, z);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/**
	 * Lock-free version of {@link #getIntervals(long, long, ChunkInterval[], int, int)}.
	 * @param o start interval index
	 * @param e end interval index (exclusive)
	 * @param dst the array the result is stored in.
	 * @param x start index in dst
	 * @param z end index in dst
	 * @return count of written intervals: 0..(z - x) or -1 if too small
	 */
	protected int getIntervals(final int o, final int e,
			final ChunkInterval[] dst, int x, int z) {
		final int n = e - o;
		int v = z - x;
		// Copies as many intervals as fit in dst[x..z). If not all fit, the partial copy stays but
		// -1 is returned. For example, 5 matching intervals with room for 3 copy 3 and return -1.
		if (v > n) {
			v = n;
		}
		if (v > 0) {
			System.arraycopy(this.inters, o, dst, x, v);
		}
		if (v < n) {
			return -1;
		}
		return v;
	}

	/**
	 * Get all intervals and pass them to dst for consumation until it returns
	 * false or all intervals are consumed.
	 * @see ChunkModel#getIntervals(long, long, ChunkConsumer)
	 * @param dst the consumer for resulting intervals
	 * @return count of consumed intervals
	 */
	public int getIntervals(final ChunkConsumer dst) {
		try {
			this.lock.lockRead();
			return getIntervals(0, this.interCount, dst);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public int getIntervals(final long lineOfs, final long lineEnd,
			final ChunkConsumer dst) {
		try {
			this.lock.lockRead();
			int x = intervalIndex(lineOfs);
			if (x > 0 && lineOfs < this.inters[x - 1].end) {
				x--;
			}
			final int z = intervalIndex(lineEnd);
			if (x >= z) {
				return 0;
			}
			return getIntervals(x, z, dst);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/**
	 * Lock-free version of {@link #getIntervals(long, long, ChunkConsumer)}.
	 * @param x start index, no bounds-check
	 * @param z end index, no bounds-check
	 * @param dst the consumer for resulting intervals
	 * @return count of consumed intervals
	 */
	protected int getIntervals(final int x, final int z,
			final ChunkConsumer dst) {
		final int o = x;
		int v = x;
		// The interval for which consume returns false is not counted.
		while (v < z && dst.consume(this.inters[v])) {
			v++;
		}
		return v - o;
	}

	/**
	 * Sets the z-order of the chunks in arr from x to z to their array index.
	 * @param arr the chunks
	 * @param x start index
	 * @param z end index (exclusive)
	 */
	protected void zOrder(final AbstractLineChunk[] arr, final int x,
			final int z) {
		for (int i = x; i < z; i++) {
			arr[i].zOrder = i;
		}
	}

	/**
	 * Create new chunk interval.
	 * @note override this method and pass in a subtype of DefaultChunkInterval
	 *       to store extra data per instance.
	 * @param ofs start offset
	 * @param end end offset
	 * @return new DefaultChunkInterval
	 */
	protected DefaultChunkInterval createChunkInterval(final long ofs,
			final long end) {
		return new DefaultChunkInterval(ofs, end, this.initIntervalChunkCapacity);
	}

	/**
	 * Create new chunk interval with specified minimum initial chunk capacity.
	 * @note override this method and pass in a subtype of DefaultChunkInterval
	 *       to store extra data per instance.
	 * @param ofs start offset
	 * @param end end offset
	 * @param minChunkCapacity minimum initial chunk capacity
	 * @return new DefaultChunkInterval
	 */
	protected DefaultChunkInterval createChunkInterval(final long ofs,
			final long end, final int minChunkCapacity) {
		return new DefaultChunkInterval(ofs, end, Math.max(minChunkCapacity,
			this.initIntervalChunkCapacity));
	}

	//-----------------------------------------------------------------------------
	// Methods for manipulating chunks in this model
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public int addChunk(final LineChunk chunk) {
		if (chunk == null) {
			return -1;
		}
		int index;
		try {
			this.lock.lockWrite();
			if (hasChunk(chunk)) {
				return -1;
			}
			index = this.chunkCount;
			insChunk(chunk, index);
			this.dirty = true;
			// Listeners run while the write lock is still held.
			fireChunkAdded(chunk, index);
		}
		finally {
			this.lock.unlockWrite();
		}
		return index;
	}

	/** {@inheritDoc} */
	public boolean addChunkAt(final LineChunk chunk, final int index) {
		if (chunk == null) {
			return false;
		}
		// A negative index is rejected before locking, but the upper bound is checked under the
		// lock since chunkCount can change. index == chunkCount appends.
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		try {
			this.lock.lockWrite();
			if (index > this.chunkCount) {
				throw new ArrayIndexOutOfBoundsException(index);
			}
			if (hasChunk(chunk)) {
				return false;
			}
			insChunk(chunk, index);
			this.dirty = true;
			fireChunkAdded(chunk, index);
		}
		finally {
			this.lock.unlockWrite();
		}
		return true;
	}

	/**
	 * Lock-free insertion of a chunk, splitting and creating intervals as needed.
	 * @param chunk the chunk to insert
	 * @param index index to insert at
	 */
	private void insChunk(final LineChunk chunk, final int index) {
		final AbstractLineChunk abstractChunk = (AbstractLineChunk) chunk;
		if (this.chunkCount < this.chunks.length) {
			if (index < this.chunkCount) {
				System.arraycopy(this.chunks, index, this.chunks, index + 1,
					this.chunkCount - index);
			}
			this.chunks[index] = abstractChunk;
		}
		else {
			final AbstractLineChunk[] arr = new AbstractLineChunk[Math.max(
				this.chunkCount * 2, 1)];
			if (index > 0) {
				System.arraycopy(this.chunks, 0, arr, 0, index);
			}
			System.arraycopy(this.chunks, index, arr, index + 1, this.chunkCount
					- index);
			arr[index] = abstractChunk;
			this.chunks = arr;
		}

		this.chunkCount++;
		// Indices are renumbered before the chunk joins any interval. Chunks shifted up by one
		// keep their relative order, so intervals already holding them stay in ascending z-order.
		zOrder(this.chunks, index, this.chunkCount);
		final long ofs = abstractChunk.chunkOfs;
		final long end = abstractChunk.chunkEnd;
		if (end <= ofs) {
			return; // empty chunk range covers no interval
		}
		DefaultChunkInterval newInter = null;
		// The search key is ofs + 1 so that x - 1 is the last interval starting at or before ofs.
		// The empty-range return above guarantees ofs < end, so ofs + 1 cannot overflow.
		int x = intervalIndex(ofs + 1);
		if (x > 0) {
			final DefaultChunkInterval inter = this.inters[x - 1];
			// An interval starting exactly at the chunk start is reused. Otherwise one that
			// straddles ofs is split, so that some interval always begins exactly at ofs, which
			// delChunk relies on.
			if (inter.ofs == ofs) {
				newInter = inter;
				x--;
			}
			else if (inter.end > ofs) {
				// Split off the part of the interval starting at the chunk start
				newInter = createChunkInterval(ofs, inter.end, inter.count + 1);
				// Copy chunks from split interval to new interval
				System.arraycopy(inter.chunks, 0, newInter.chunks, 0, inter.count);
				newInter.count = inter.count;

				// Adjust interval end
				inter.end = ofs;
				addIntervalAt(newInter, x);
			}
		}

		if (newInter == null) {
			// In a gap, the new interval runs up to the next interval's start if that lies inside
			// the chunk range, else up to the chunk end. For example, chunk [5,30) with the next
			// interval starting at 12 yields [5,12).
			newInter = createChunkInterval(ofs, x < this.interCount
					&& this.inters[x].ofs < end ? this.inters[x].ofs : end);
			addIntervalAt(newInter, x);
		}

		int z;
		// If the first covered interval already ends at the chunk end, only that interval needs
		// the chunk.
		if (newInter.end == end) {
			z = x + 1;
		}
		else {
			// z - 1 is the last interval starting before end. It is split when it runs past end,
			// or followed by a new trailing interval when it stops short, so some interval always
			// ends exactly at end.
			z = intervalIndex(end);
			if (z > 0) {
				final DefaultChunkInterval inter = this.inters[z - 1];
				if (inter.end > end) {
					// Split off the part of the interval ending at the chunk end
					newInter = createChunkInterval(inter.ofs, end, inter.count + 1);
					// Copy chunks from split interval to new interval
					System.arraycopy(inter.chunks, 0, newInter.chunks, 0, inter.count);
					newInter.count = inter.count;

					// Adjust interval start
					inter.ofs = end;
					// The front part takes index z - 1 and pushes the shortened original to z, so
					// the covered range x..z-1 keeps its meaning.
					addIntervalAt(newInter, z - 1);
				}
				else if (inter.end < end) {
					// Create new interval
					newInter = createChunkInterval(inter.end, end);
					addIntervalAt(newInter, z);
					z++;
				}
			}
		}

		// Add Chunk to all intervals between x and z, creating intervals for gaps between them
		for (int i = x; i < z; i++) {
			if (i > x && this.inters[i - 1].end < this.inters[i].ofs) {
				newInter = createChunkInterval(this.inters[i - 1].end, this.inters[i].ofs);
				addIntervalAt(newInter, i);
				z++;
			}
			this.inters[i].addChunk(abstractChunk);
		}
	}

	/** {@inheritDoc} */
	public int removeChunk(final LineChunk chunk) {
		int index;
		try {
			this.lock.lockWrite();
			index = chunkIndex(chunk);
			if (index < 0) {
				return -1;
			}
			delChunk(index);
			this.dirty = true;
			fireChunkRemoved(chunk, index);
		}
		finally {
			this.lock.unlockWrite();
		}
		return index;
	}

	/** {@inheritDoc} */
	public LineChunk removeChunkAt(final int index) {
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		LineChunk chunk;
		try {
			this.lock.lockWrite();
			if (index >= this.chunkCount) {
				throw new ArrayIndexOutOfBoundsException(index);
			}
			chunk = delChunk(index);
			this.dirty = true;
			fireChunkRemoved(chunk, index);
		}
		finally {
			this.lock.unlockWrite();
		}
		return chunk;
	}

	/**
	 * Lock-free removal of a chunk, deleting and merging intervals as needed.
	 * @param index the index of the chunk to delete
	 * @return removed chunk
	 */
	private LineChunk delChunk(final int index) {
		final AbstractLineChunk abstractChunk = this.chunks[index];
		this.chunkCount--;
		if (index < this.chunkCount) {
			System.arraycopy(this.chunks, index + 1, this.chunks, index,
				this.chunkCount - index);
		}
		// Clears the vacated slot so the array keeps no reference to the removed chunk.
		this.chunks[this.chunkCount] = null;
		final long ofs = abstractChunk.chunkOfs;
		final long end = abstractChunk.chunkEnd;
		if (end <= ofs) {
			zOrder(this.chunks, index, this.chunkCount);
			return abstractChunk; // chunk does not match any interval
		}
		// Intervals starting exactly at chunkOfs and ending exactly at chunkEnd must exist,
		// because insChunk splits intervals at both bounds. If either is missing, the chunk bounds
		// and the intervals disagree.
		int x = intervalIndex(ofs);
		if (x >= this.interCount || this.inters[x].ofs != ofs) {
			throw new IllegalStateException("Start-Interval not found for chunk: "
					+ abstractChunk + ", interval #" + x + " != " + ofs);
		}
		int z = intervalIndex(end);
		if (z < 1 || this.inters[z - 1].end != end) {
			throw new IllegalStateException("End-Interval not found for chunk: "
					+ abstractChunk + ", interval #" + (z - 1) + " != " + end);
		}

		// Remove Chunk from all intervals between x and z and delete empty intervals
		int i;
		// Walking backwards keeps the indices of unvisited intervals valid when an emptied
		// interval is removed and later ones shift down.
		for (i = z - 1; i >= x; i--) {
			final DefaultChunkInterval inter = this.inters[i];
			inter.removeChunk(abstractChunk);
			if (inter.count < 1) {
				removeIntervalAt(i);
				z--;
			}
		}

		// Collapse all intervals which have equal chunks without gap to its predecessor
		DefaultChunkInterval after = z < this.interCount ? this.inters[z] : null;
		// The interval just before the range is included because it may now hold the same chunks
		// as the first remaining interval.
		if (x > 0) {
			x--;
		}
		for (i = z - 1; i >= x; i--) {
			final DefaultChunkInterval inter = this.inters[i];
			if (after != null && after.ofs == inter.end
					&& after.equalsChunks(inter)) {
				// Merging requires the two intervals to touch with no gap. The predecessor takes
				// over the successor's end and the successor is dropped. Because the loop runs
				// backwards, the merged interval can merge again with its own predecessor.
				inter.end = after.end;
				removeIntervalAt(i + 1);
			}
			after = inter;
		}
		// Renumbering waits until the interval work is done. Removal leaves the relative z-order
		// of the other chunks intact, so intervals need no reordering.
		zOrder(this.chunks, index, this.chunkCount);
		return abstractChunk;
	}

	/** {@inheritDoc} */
	public void removeAllChunks() {
		try {
			this.lock.lockWrite();
			if (this.interCount > 0) {
				Arrays.fill(this.inters, 0, this.interCount, null);
				this.interCount = 0;
			}
			// A single chunksChanged event over the whole long range stands in for per-chunk
			// removal events. When the model held no chunks, nothing fires and dirty is left
			// unchanged.
			if (this.chunkCount > 0) {
				Arrays.fill(this.chunks, 0, this.chunkCount, null);
				this.chunkCount = 0;
				this.dirty = true;
				fireChunksChanged(Long.MIN_VALUE, Long.MAX_VALUE);
			}
		}
		finally {
			this.lock.unlockWrite();
		}
	}

	/** {@inheritDoc} */
	public boolean moveChunk(final LineChunk chunk, final long newChunkOfs,
			final long newChunkEnd, final int newIndex) {
		if (newIndex < 0) {
			throw new ArrayIndexOutOfBoundsException(newIndex);
		}
		try {
			this.lock.lockWrite();
			// newIndex must be below chunkCount, not at most chunkCount, because the chunk is
			// removed first and re-inserted into a model one smaller. With 4 chunks the valid
			// targets are 0..3.
			if (newIndex >= this.chunkCount) {
				throw new ArrayIndexOutOfBoundsException(newIndex);
			}
			final AbstractLineChunk abstractChunk = (AbstractLineChunk) chunk;
			final int index = chunkIndex(abstractChunk);
			if (index < 0) {
				return false;
			}
			else {
				final long ofs = abstractChunk.chunkOfs;
				final long end = abstractChunk.chunkEnd;
				if (newChunkOfs == ofs && newChunkEnd == end && newIndex == index) {
					return true;
				}
				// Delete chunk from interval and index
				delChunk(index);

				// Change Chunk bounds and insert again
				abstractChunk.chunkOfs = newChunkOfs;
				abstractChunk.chunkEnd = newChunkEnd;
				insChunk(abstractChunk, newIndex);

				this.dirty = true;
				// Listeners get the old index and bounds, so the previously covered range is known
				// to them.
				fireChunkMoved(abstractChunk, newIndex, index, ofs, end);
			}
		}
		finally {
			this.lock.unlockWrite();
		}
		return true;
	}

	/** {@inheritDoc} */
	public void ensureCapacity(final int minCapacity) {
		try {
			this.lock.lockWrite();
			// Only the chunk array grows here; it never shrinks, and interval capacity is not
			// affected.
			if (minCapacity > this.chunks.length) {
				final AbstractLineChunk[] arr = new AbstractLineChunk[minCapacity];
				System.arraycopy(this.chunks, 0, arr, 0, this.chunkCount);
				this.chunks = arr;
			}
		}
		finally {
			this.lock.unlockWrite();
		}
	}

	//-----------------------------------------------------------------------------
	// Methods for iterating intervals
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public int getIntervalCount() {
		try {
			this.lock.lockRead();
			return this.interCount;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public ChunkInterval getIntervalAt(final int index) {
		try {
			this.lock.lockRead();
			return this.inters[index];
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public int getIntervalIndex(final ChunkInterval interval) {
		try {
			this.lock.lockRead();
			// The interval is found by its start offset, then compared by identity, so an interval
			// not held by this model gives -1.
			final int index = intervalIndex(((DefaultChunkInterval) interval).ofs);
			return index < this.interCount ? this.inters[index] == interval ? index : -1
					: -1;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public int getIntervalIndex(final long ofs) {
		try {
			this.lock.lockRead();
			return intervalIndex(ofs);
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public ChunkInterval getInterval(final long ofs) {
		try {
			this.lock.lockRead();
			// Long.MAX_VALUE is handled separately so ofs + 1 cannot overflow. i is the last
			// interval starting at or before ofs.
			int i = ofs == Long.MAX_VALUE ? this.interCount - 1
					: intervalIndex(ofs + 1) - 1;
			if (i < 0) {
				// ofs lies before every interval, so the first interval is returned, or null if
				// there are none.
				return this.interCount > 0 ? this.inters[0] : null;
			}
			DefaultChunkInterval inter = this.inters[i];
			// If ofs falls in a gap, the following interval is returned; past the last interval
			// the result is null.
			if (inter.end > ofs) {
				return inter;
			}
			else {
				return ++i < this.interCount ? this.inters[i] : null;
			}
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public void getIntervalsAround(final long ofs, final ChunkInterval[] dst) {
		try {
			this.lock.lockRead();
			// dst needs at least three slots: previous, containing and next interval. When ofs
			// falls in a gap, the middle slot is null and the outer slots hold the neighbours.
			int i = ofs == Long.MAX_VALUE ? this.interCount - 1
					: intervalIndex(ofs + 1) - 1;
			if (i < 0) {
				dst[0] = null;
				dst[1] = null;
				dst[2] = this.interCount > 0 ? this.inters[0] : null;
			}
			else {
				DefaultChunkInterval inter = this.inters[i];
				if (inter.getEnd() > ofs) {
					dst[0] = i > 0 ? this.inters[i - 1] : null;
					dst[1] = inter;
					dst[2] = (i + 1) < this.interCount ? this.inters[i + 1] : null;
				}
				else {
					dst[0] = inter;
					dst[1] = null;
					dst[2] = (i + 1) < this.interCount ? this.inters[i + 1] : null;
				}
			}
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/**
	 * Lock-free version of {@link #getIntervalIndex(long)}.
	 * @param ofs the interval offset
	 * @return found index or preferrable insertion point
	 */
	protected int intervalIndex(final long ofs) {
		// Binary search over interval starts, which are strictly ascending since intervals are
		// disjoint and of positive length. Returns the index of an exact match, otherwise the
		// insertion point. With starts 0, 10 and 20, searching 10 gives 1 and searching 15 gives
		// 2.
		int lo = 0;
		int hi = this.interCount - 1;
		while (lo <= hi) {
			final int i = (lo + hi) >> 1;
			final long v = this.inters[i].ofs;
			if (v == ofs) {
				lo = i;
				break;
			}
			else if (v < ofs) {
				lo = i + 1;
			}
			else {
				hi = i - 1;
			}
		}
		return lo;
	}

	/**
	 * Lock-free insertion of an interval at the index matching its offset.
	 * @param interval the interval to insert
	 * @return index where inserted
	 */
	protected int addInterval(final DefaultChunkInterval interval) {
		final int index = intervalIndex(interval.ofs);
		addIntervalAt(interval, index);
		return index;
	}

	/**
	 * Lock-free insertion of an interval at the given index.
	 * @param interval the interval to insert
	 * @param index to insert at
	 */
	protected void addIntervalAt(final DefaultChunkInterval interval,
			final int index) {
		if (index < this.interCount) {
			if (this.interCount >= this.inters.length) {
				// enhance array capacity
				final DefaultChunkInterval[] arr = new DefaultChunkInterval[Math.max(
					this.inters.length * 2, 1)];
				if (index > 0) {
					System.arraycopy(this.inters, 0, arr, 0, index);
				}
				System.arraycopy(this.inters, index, arr, index + 1, this.interCount
						- index);
				this.inters = arr;
			}
			else {
				if (index > 0) {
					System.arraycopy(this.inters, 0, this.inters, 0, index);
				}
				System.arraycopy(this.inters, index, this.inters, index + 1,
					this.interCount - index);
			}
		}
		else {
			// append
			if (this.interCount >= this.inters.length) {
				// enhance array capacity
				final DefaultChunkInterval[] arr = new DefaultChunkInterval[Math.max(
					this.inters.length * 2, 1)];
				System.arraycopy(this.inters, 0, arr, 0, this.interCount);
				this.inters = arr;
			}
		}
		this.inters[index] = interval;
		this.interCount++;
	}

	/**
	 * Lock-free removal of the given interval.
	 * @param interval the interval to remove
	 * @return index removed or -1
	 */
	protected int removeInterval(final DefaultChunkInterval interval) {
		final int index = intervalIndex(interval.ofs);
		if (index < this.interCount && this.inters[index] == interval) {
			removeIntervalAt(index);
			return index;
		}
		else {
			return -1;
		}
	}

	/**
	 * Lock-free removal of the interval at the given index.
	 * @param index the index of the ChunkInterval to delete
	 */
	protected void removeIntervalAt(final int index) {
		this.interCount--;
		if (index < this.interCount) {
			System.arraycopy(this.inters, index + 1, this.inters, index,
				this.interCount - index);
		}
		// Clears the vacated slot so the array keeps no reference to the removed interval.
		this.inters[this.interCount] = null;
	}

	//-----------------------------------------------------------------------------
	// Debug/Diagnostic methods
	//-----------------------------------------------------------------------------
	/** {@inheritDoc} */
	public long computeTimeLength() {
		try {
			this.lock.lockRead();
			if (this.interCount < 1) {
				return 0;
			}
			// Only chunks covering the last interval are considered. The result is their largest
			// computeLineEnd, never below 0.
			final DefaultChunkInterval inter = this.inters[this.interCount - 1];
			final int chunkCount = inter.count;
			if (chunkCount < 1) {
				return 0;
			}
			long max = 0;
			for (int i = 0; i < chunkCount; i++) {
				final LineChunk chunk = inter.chunks[i];
				final long lineEnd = chunk.computeLineEnd();
				if (lineEnd > max) {
					max = lineEnd;
				}
			}
			return max;
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public void dumpIntervals(final int x, final int z) {
		try {
			this.lock.lockRead();
			logger.info("Dump Intervals: " + x + ".." + (z - 1) + " -> " + this);
			for (int i = x; i < z; i++) {
				final DefaultChunkInterval inter = this.inters[i];
				logger.info(" - #" + i + ": ofs=" + LineUtil.humanNanos(inter.ofs)
						+ ", end=" + LineUtil.humanNanos(inter.end) + ", chunks="
						+ inter.count);
			}
		}
		finally {
			this.lock.unlockRead();
		}
	}

	/** {@inheritDoc} */
	public void checkIntegrity() throws IllegalStateException {
		try {
			this.lock.lockRead();
			// Intervals must be sorted, disjoint, of positive length and non-empty. Every chunk in
			// an interval must cover it fully, and chunks within an interval must be strictly
			// ascending by z-order.
			long prevEnd = Long.MIN_VALUE;
			for (int i = 0; i < this.interCount; i++) {
				final DefaultChunkInterval inter = this.inters[i];
				if (inter.ofs < prevEnd) {
					throw new IllegalStateException("Invalid interval #" + i + ": ofs="
							+ inter.ofs + " < " + prevEnd);
				}
				else if (inter.end <= inter.ofs) {
					throw new IllegalStateException("Invalid interval #" + i + ": end="
							+ inter.end + " <= " + inter.ofs);
				}
				final int numChunks = inter.count;
				if (numChunks < 1) {
					throw new IllegalStateException("Invalid interval #" + i
							+ ": chunks=" + numChunks + " < 1");
				}
				for (int k = 0; k < numChunks; k++) {
					final AbstractLineChunk chunk = inter.chunks[k];
					if (chunk.chunkOfs > inter.ofs) {
						throw new IllegalStateException("Invalid interval #" + i
								+ ": chunkOfs #" + k + "=" + chunk.chunkOfs + " > " + inter.ofs);
					}
					else if (chunk.chunkEnd < inter.end) {
						throw new IllegalStateException("Invalid interval #" + i
								+ ": chunkEnd #" + k + "=" + chunk.chunkEnd + " < " + inter.end);
					}
					else if (k > 0 && chunk.zOrder <= inter.chunks[k - 1].zOrder) {
						throw new IllegalStateException("Invalid chunk z-order #" + i
								+ ": " + chunk.zOrder + " <= " + inter.chunks[k - 1].zOrder);
					}

				}
				prevEnd = inter.end;
			}
			for (int i = 1; i < this.interCount; i++) {
				final DefaultChunkInterval inter = this.inters[i];
				final DefaultChunkInterval prevInter = this.inters[i - 1];
				// Touching intervals with equal chunks should already have been merged by
				// delChunk.
				if (inter.ofs == prevInter.end && inter.equalsChunks(prevInter)) {
					throw new IllegalStateException("Obsolete interval #" + i
							+ ": equalsChunks of previous interval: hash=" + inter.chunkHash
							+ " == " + prevInter.chunkHash);
				}
			}
			for (int i = 0; i < this.chunkCount; i++) {
				final AbstractLineChunk chunk = this.chunks[i];
				final long ofs = chunk.getChunkOfs();
				final long end = chunk.getChunkEnd();
				// Chunks with an empty range belong to no interval and are skipped, including the
				// z-order check.
				if (end > ofs) {
					if (chunk.zOrder != i) {
						throw new IllegalStateException("Invalid chunk z-order: #"
								+ chunk.zOrder + " != " + i);
					}
					int x = intervalIndex(ofs);
					if (x >= this.interCount || this.inters[x].ofs != ofs) {
						throw new IllegalStateException("Missing chunk-start interval: #"
								+ x + " != " + ofs);
					}
					int z = intervalIndex(end);
					if (z < 1 || this.inters[z - 1].end != end) {
						throw new IllegalStateException("Missing chunk-end interval: #"
								+ (z - 1) + " != " + end);
					}
					for (int k = x; k < z; k++) {
						final DefaultChunkInterval inter = this.inters[k];
						if (!inter.containsChunk(chunk)) {
							throw new IllegalStateException("Missing chunk in interval: #" + k
									+ " != " + chunk);
						}
					}
				}
			}
		}
		finally {
			this.lock.unlockRead();
		}
	}
}
