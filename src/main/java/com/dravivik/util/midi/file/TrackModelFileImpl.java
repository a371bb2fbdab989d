/*
 * Stores a track's nodes in a random-access file as a chain of fragments after a 22-byte header:
 * blocks holding one part's encoded nodes, holes of freed space, and a closing footer. The
 * constructor either rebuilds the in-memory state from an existing file or writes a fresh header
 * and footer. In memory it keeps a tick-sorted array of parts, plus doubly linked lists of all
 * fragments, of saved parts and of holes, each in file order. savePart encodes a part's nodes
 * through NodeWriter into the shared buffer, frees the part's old block, then places the new block
 * in the first hole that fits or at the footer. Each record is first written with a DIRTY byte
 * that is then overwritten with CLEAN, and readFileStructure rejects any header or fragment that
 * is not CLEAN.
 */
package com.dravivik.util.midi.file;

import com.dravivik.util.Data;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.TrackModel;
import com.dravivik.util.midi.model.TrackNode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrackModelFileImpl implements TrackModelFile {
	
	private static final Logger logger = Logger.getLogger(TrackModelFileImpl.class.getName());

	//========================================================================================================
	
	public static final String TRACK_MODEL_FILE_EXTENSION = ".wlm";
	
	/**
	 * Compared byte for byte with the first four bytes of a file by readFileStructure and
	 * isTrackModelFile.
	 */
	private static final byte[] HEADER_MAGIC = "WlMd".getBytes();
	
	public static final int VERSION_0 = 0;
	public static final int VERSION = VERSION_0;
	
	/**
	 * Flag values for the first byte of the header's dirty field and of every fragment; any value
	 * other than CLEAN marks the record unreadable.
	 */
	public static final byte CLEAN = 'u';
	public static final byte DIRTY = '\'';

	/**
	 * Tag byte at offset 1 of each fragment, telling readFileStructure whether a block, a hole or
	 * the footer starts there.
	 */
	public static final byte TAG_BLOCK = -77; // 0xB3
	
	public static final byte TAG_HOLE = -96; // 0xA0	
	
	public static final byte TAG_FOOTER = -2; // 0xFE
	
	/**
	 * Tags opening each node record inside a block: TAG_NODE1..3 give fixed records of 6, 7 and 8
	 * bytes (tag, 4-byte relative tick, 1 to 3 message bytes), TAG_NODE a variable record of tag,
	 * tick, 4-byte length and data.
	 */
	public static final byte TAG_NODE = -32; // 0xE0
	public static final byte TAG_NODE1 = -31; // 0xE1
	public static final byte TAG_NODE2 = -30; // 0xE2
	public static final byte TAG_NODE3 = -29; // 0xE3

	// Reserved for future usage
	public static final byte TAG_END = -64; // 0xC0
	
	public static final int MAGIC_LEN = 4;

	/**
	 * Header layout: magic at 0..3, version int at 4, dirty byte at 8, reserved byte at 9,
	 * first-fragment long at 10, tick rate float at 18, giving HEADER_LEN = 22.
	 */
	public static final int HEAD_OFS_VERSION = MAGIC_LEN;
	public static final int HEAD_OFS_DIRTY = HEAD_OFS_VERSION + 4; // int
	public static final int HEAD_OFS_RES1 = HEAD_OFS_DIRTY + 1; // byte
	public static final int HEAD_OFS_FIRST = HEAD_OFS_RES1 + 1; // long
	public static final int HEAD_OFS_TICKRATE = HEAD_OFS_FIRST + 8; // float

	public static final int HEADER_LEN = HEAD_OFS_TICKRATE + 4;

	// byte
	public static final int BLOCK_OFS_DIRTY = 0;

	// byte
	public static final int BLOCK_OFS_TAG = BLOCK_OFS_DIRTY + 1;

	// long
	public static final int BLOCK_OFS_NEXT = BLOCK_OFS_TAG + 1;

	// long
	public static final int BLOCK_OFS_TICKOFS = BLOCK_OFS_NEXT + 8;

	// long
	public static final int BLOCK_OFS_TICKEND = BLOCK_OFS_TICKOFS + 8;

	// int
	public static final int BLOCK_OFS_NODECOUNT = BLOCK_OFS_TICKEND + 8;

	// int
	public static final int BLOCK_OFS_DATALEN = BLOCK_OFS_NODECOUNT + 4;

	// header size for a block
	public static final int BLOCK_HEADER_LEN = BLOCK_OFS_DATALEN + 4;
	
	/**
	 * Block headers are 34 bytes (dirty 0, tag 1, next 2, tickOfs 10, tickEnd 18, node count 26,
	 * data length 30); holes keep only dirty, tag and next, so they need 10 bytes.
	 */
	public static final int HOLE_HEADER_LEN = BLOCK_OFS_NEXT + 8;

	/**
	 * The footer has the hole layout, so its next field holds the file length.
	 */
	public static final int FOOTER_LEN = HOLE_HEADER_LEN;

	/**
	 * Starting size of the parts array; createPart doubles it when every slot is used.
	 */
	public static final int PART_INIT_CAPACITY = 8;
	
	public static final int BUF_INIT_SIZE = 1024;
	
	/**
	 * 0x800000 is 8,388,608 bytes, the largest data length accepted for a variable node, checked
	 * both on encoding and on parsing.
	 */
	public static final int MAX_SYSEX_DATA_LEN = 0x800000;
	
	//========================================================================================================

	protected final LockFactory lockFactory;
	/**
	 * Passed to lockFactory for every part lock made in createPart.
	 */
	protected final boolean fair;
	
	private final boolean readOnly;
	
	private final File file;
	private RandomAccessFile raf;
	private int version;
	/**
	 * Read from and written to the header; a new file stores whatever this holds at construction,
	 * the float default 0.
	 */
	private float tickRate;
	
	// strictly ascending order from tickOfs to tickEnd
	private TrackModelPart[] parts;
	/**
	 * Only entries below partCount are meaningful; the array is kept in ascending tick order for
	 * the binary search in partIndexFor.
	 */
	private int partCount;

	/**
	 * Ends of the list of every block and hole in file order, linked by prevFrag/nextFrag; the
	 * footer is not in it, and each entry must start where the previous one ends.
	 */
	private TrackModelFrag firstFrag;
	private TrackModelFrag lastFrag;
	
	/**
	 * Ends of the list of saved parts in file order, linked by prevPart/nextPart; this order is by
	 * position in the file, not by tick.
	 */
	private TrackModelPart firstPart;
	private TrackModelPart lastPart;
	
	/**
	 * Ends of the list of holes in file order; savePart scans it from firstHole for the first hole
	 * that fits.
	 */
	private TrackModelHole firstHole;
	private TrackModelHole lastHole;
	
	// offset of first fragment
	private long firstOfs;
	// offset of file footer
	private long footerOfs;	
		
	/**
	 * Single instance reused by every savePart call, which runs it while holding this object's
	 * monitor.
	 */
	private final NodeWriter nodeWriter;
	
	/**
	 * Shared scratch space: NodeWriter encodes into it, savePart adds the block header, writeHole
	 * uses its first 10 bytes and loadPart reads blocks into it. It may be replaced by a larger
	 * array, so code must read the field each time rather than keep the old array.
	 */
	protected byte[] buf;

	//========================================================================================================
	
	protected class NodeWriter implements NodeConsumer {
	
		/**
		 * Part whose tickOfs is the base for relative ticks; off is the next write position in buf
		 * and, once encoding is done, the whole block length including its header.
		 */
		protected TrackModelPart part;
		protected int off;
		
		/**
		 * Starts at BLOCK_HEADER_LEN so the header can be filled in afterwards, once node count
		 * and length are known, without moving the node data.
		 */
		protected void reset(final TrackModelPart part, final int nodeCount) {
			this.part = part;
			// node data starts right after the block header
			off = BLOCK_HEADER_LEN;
		}
		
		/**
		 * Grows buf to at least bufLen and at least double its size; only the first off bytes are
		 * copied because nothing past off has been written. Example: a 1024-byte buffer with off
		 * 1020 and a 3-byte node needs 1028, giving a 2048-byte array.
		 */
		protected void ensure(final int bufLen) {
			if (buf.length < bufLen) {
				final byte[] arr = new byte[Math.max(buf.length * 2, bufLen)];
				System.arraycopy(buf, 0, arr, 0, off);
				buf = arr;
			}
		}
		
		@Override
		public boolean consume(final Node node) {

			TrackNode n = (TrackNode)node;
			// relative tick
			int rtck = (int)(n.getTick() - part.tickOfs);

			// The preceding line stores the tick relative to part.tickOfs as an int; a node at
			// tick 1500 in a part starting at 1000 is written as 500.
			final int len = n.getLength();
			// Messages of 1 to 3 bytes get compact fixed-size records; every other length uses the
			// length-prefixed TAG_NODE form.
			switch (len) {
			case 1:
				ensure(off + 6);
				buf[off++] = TAG_NODE1;				
				Data.setInt(buf, off, rtck); off += 4;
				buf[off++] = (byte)n.getStatus();
				break;
			case 2:
				ensure(off + 7);
				buf[off++] = TAG_NODE2;				
				Data.setInt(buf, off, rtck); off += 4;
				buf[off++] = (byte)n.getStatus();
				buf[off++] = (byte)n.getData1();
				break;
			case 3:
				ensure(off + 8);
				buf[off++] = TAG_NODE3;				
				Data.setInt(buf, off, rtck); off += 4;
				buf[off++] = (byte)n.getStatus();
				buf[off++] = (byte)n.getData1();
				buf[off++] = (byte)n.getData2();
				break;
			default:
				// Reached only for lengths outside 1..3, so this rejects zero, negative and
				// oversized lengths.
				if (len < 1 || len > MAX_SYSEX_DATA_LEN) {
					throw new IllegalArgumentException("Invalid sysex-data length: " + len);
				}
				// 9 bytes cover the tag, the relative tick and the length field that come before
				// the data.
				ensure(off + 9 + len);
				buf[off++] = TAG_NODE;				
				Data.setInt(buf, off, rtck); off += 4;
				Data.setInt(buf, off, len); off += 4;
				n.read(0, buf, off, len); off += len;
			}
			
			return true;
		}
	}

	//========================================================================================================

	public TrackModelFileImpl(
		final File file, 
		final boolean readOnly,
		final int bufInitSize,
		final LockFactory lockFactory, 
		final boolean fair) throws IOException {
		
		super();

		this.lockFactory = lockFactory;
		this.fair = fair;
		this.readOnly = readOnly; 

		this.file = file;
		final RandomAccessFile raf;
		// Mode "rw" creates the file when it does not exist, so a missing file arrives at the
		// empty-file branch below.
		if (readOnly) {
			raf = new RandomAccessFile(file, "r");
		} else {
			raf = new RandomAccessFile(file, "rw");
		}
		this.raf = raf;
		this.version = VERSION_0;
		this.parts = new TrackModelPart[PART_INIT_CAPACITY];
		
		// The buffer must hold at least a full 34-byte block header, the larger of the two header
		// sizes, so header writes never overflow it.
		int bufSize = bufInitSize;
		if (bufSize < HEADER_LEN) {
			bufSize = HEADER_LEN;
		}
		if (bufSize < BLOCK_HEADER_LEN) {
			bufSize = BLOCK_HEADER_LEN;
		}
		this.buf = new byte[bufSize];
		
		this.nodeWriter = new NodeWriter();
		
		this.firstOfs = -1L;
		this.footerOfs = -1L;
		
		if (raf.length() > 0L) {
			// Existing file
			try {
				// On failure the file handle is closed before the exception propagates, because
				// the caller never receives an object that could close it.
				readFileStructure();
			} catch (final IOException e) {
				raf.close();
				throw e;
			}
		} else {
			// New file
			this.firstOfs = HEADER_LEN;
			// A new file has no fragments: the footer sits right after the header, and writing
			// both leaves a 32-byte file.
			this.footerOfs = this.firstOfs;
			writeFileHeader();
			writeFileFooter();
		}

	}
	
	//========================================================================================================
	
	@Override
	public String toString() {
		return super.toString() + "[file=" + file +"]";
	}
	
	@Override
	public File getFile() {
		return file;
	}
	
	/**
	 * Only checks the four magic bytes; it returns false for null, a missing path, a non-regular
	 * file or a file shorter than the magic, and does not check version or structure.
	 */
	public static boolean isTrackModelFile(final File file) throws IOException {
		if (file == null) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}
		if (!file.isFile()) {
			return false;
		}
		final RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(0L);
			if (raf.length() < HEADER_MAGIC.length) {
				return false;
			}
			final byte[] magic = new byte[HEADER_MAGIC.length];
			raf.readFully(magic);
			return Arrays.equals(magic, HEADER_MAGIC);
		} finally {
			raf.close();
		}
	}
	
	/**
	 * Walks the file from the header through every fragment to the footer, checking each one and
	 * rebuilding the parts array and the three linked lists. It uses its own buffer rather than
	 * the shared buf.
	 */
	protected synchronized void readFileStructure() throws IOException {
		
		final byte[] buf = new byte[Math.max(HEADER_LEN, BLOCK_HEADER_LEN)];
		
		raf.seek(0L);
		raf.readFully(buf, 0, HEADER_LEN);

		for (int i = 0; i < MAGIC_LEN; i++) {
			if (buf[i] != HEADER_MAGIC[i]) {
				throw new StreamCorruptedException("Invalid track model file magic: #"+i);
			}
		}
		
		this.version = Data.getInt(buf, HEAD_OFS_VERSION);
		// Only version 0 is accepted.
		if (this.version < VERSION_0 || this.version > VERSION_0) {
			throw new StreamCorruptedException(
					"Unsupported track model file version: " + version + ", current=" + VERSION);
		}

		final boolean dirtyHeader = (buf[HEAD_OFS_DIRTY] != CLEAN);
		if (dirtyHeader) {
			throw new StreamCorruptedException("Header is dirty!");
		}
		
		// buf[9] is reserved
		this.firstOfs = Data.getLong(buf, HEAD_OFS_FIRST);
		// The first fragment must begin right after the 22-byte header.
		if (firstOfs != HEADER_LEN) {
			throw new StreamCorruptedException(
					"Unexpected first block offset: " + 
					firstOfs + " != " + HEADER_LEN);
		}
		
		this.tickRate = Data.getFloat(buf, HEAD_OFS_TICKRATE);

		final long fileLen = raf.length();
		long fragOfs = firstOfs;
		TrackModelFrag prevFrag = null;
		TrackModelPart prevPart = null;
		TrackModelHole prevHole = null;
		// Each fragment's next field is the absolute offset of the following fragment; the loop
		// follows it until the footer.
		for (;;) {
			raf.seek(fragOfs);

			// Here we read only the fixed-length part of all header tags types
			raf.readFully(buf, 0, BLOCK_OFS_NEXT + 8);
			
			final boolean dirtyFrag = (buf[BLOCK_OFS_DIRTY] != CLEAN);
			final byte tag = buf[BLOCK_OFS_TAG];
			long nextOfs = Data.getLong(buf, BLOCK_OFS_NEXT);
			
			if (dirtyFrag) {
				throw new StreamCorruptedException("Fragment is dirty: fragOfs=" + fragOfs + ", tag=" + tag);
			}
			// Requiring next to lie at least 10 bytes past the current fragment makes each step
			// move forward, so the walk cannot loop; it must also stay within the file.
			if (nextOfs < fragOfs + HOLE_HEADER_LEN) {
				throw new StreamCorruptedException(
					"Invalid next fragment offset: " + nextOfs + " < " + 
					(fragOfs + HOLE_HEADER_LEN) + ", fragOfs=" + fragOfs);
			}
			if (nextOfs > fileLen) {
				throw new StreamCorruptedException(
					"Invalid next fragment offset: " + nextOfs + " > " + 
					fileLen + ", fragOfs=" + fragOfs);
			}
			
			switch (tag) {
			case TAG_BLOCK:
				// Reads the remaining 24 block-header bytes after the 10 already read.
				raf.readFully(buf, BLOCK_OFS_NEXT + 8, BLOCK_HEADER_LEN - (BLOCK_OFS_NEXT + 8));
	
				final long tickOfs = Data.getLong(buf, BLOCK_OFS_TICKOFS);
				final long tickEnd = Data.getLong(buf, BLOCK_OFS_TICKEND);
				final int nodeCount = Data.getInt(buf, BLOCK_OFS_NODECOUNT);
				final int dataLen = Data.getInt(buf, BLOCK_OFS_DATALEN);

				if (tickOfs >= tickEnd) {
					throw new StreamCorruptedException(
						"Invalid block tick range: " + 
						tickOfs + " >= " + tickEnd + ", fragOfs=" + fragOfs);
				}
				// The stored data length includes the 34-byte header, so it must equal the
				// distance to the next fragment.
				if (dataLen != nextOfs - fragOfs) {
					throw new StreamCorruptedException(
						"Invalid block dataLen: " + 
						dataLen + " != " + (nextOfs - fragOfs) + ", fragOfs=" + fragOfs);
				}
				
				// createPart puts the part into the tick-sorted array; the linking below builds
				// the file-order lists.
				final TrackModelPart part = createPart(tickOfs, tickEnd);
				part.blockOfs = fragOfs;
				part.blockEnd = nextOfs;
				part.nodeCount = nodeCount;
				
				part.prevFrag = prevFrag;
				part.prevPart = prevPart;

				if (prevFrag == null) {
					firstFrag = part;
				} else {
					prevFrag.nextFrag = part;
				}
				if (prevPart == null) {
					firstPart = part;
				} else {
					prevPart.nextPart = part;
				}
				
				prevFrag = part;
				prevPart = part;
				
				break;
			case TAG_HOLE:
				final TrackModelHole hole = new TrackModelHole();
				hole.blockOfs = fragOfs;
				hole.blockEnd = nextOfs;
				
				hole.prevFrag = prevFrag;
				hole.prevHole = prevHole;
				
				if (prevFrag == null) {
					firstFrag = hole;
				} else {
					prevFrag.nextFrag = hole;
				}
				if (prevHole == null) {
					firstHole = hole;
				} else {
					prevHole.nextHole = hole;
				}
				
				prevFrag = hole;
				prevHole = hole;
				
				break;
			// The footer's next field is the file length, not a fragment, so the walk stops here.
			case TAG_FOOTER:
				// Footer ends the fragment chain
				nextOfs = 0L;
				break;
			default:
				throw new StreamCorruptedException("Invalid block header tag " + tag + " at offset " + fragOfs);
			}
			
			if (nextOfs == 0L) {
				break;
			}
			
			fragOfs = nextOfs;
		}

		// After the loop fragOfs is the footer's offset.
		footerOfs = fragOfs;
		
		lastFrag = prevFrag;
		lastPart = prevPart;
		lastHole = prevHole;
	}

	/**
	 * Writes all 22 bytes with the dirty flag set, then overwrites that single byte with CLEAN.
	 */
	protected synchronized void writeFileHeader() throws IOException {
		
		final byte[] buf = new byte[HEADER_LEN];
		
		System.arraycopy(HEADER_MAGIC, 0, buf, 0, MAGIC_LEN);
		
		Data.setInt(buf, HEAD_OFS_VERSION, VERSION);
		buf[HEAD_OFS_DIRTY] = DIRTY;
		// buf[9] is reserved
		Data.setLong(buf, HEAD_OFS_FIRST, firstOfs);
		Data.setFloat(buf, HEAD_OFS_TICKRATE, tickRate);

		raf.seek(0L);
		raf.write(buf, 0, HEADER_LEN);
		
		// Mark as clean

		raf.seek(HEAD_OFS_DIRTY);
		raf.write(CLEAN);
	}
	
	/**
	 * Writes the 10-byte footer at footerOfs and sets the file length to end just after it.
	 * Example: footerOfs 22 gives a 32-byte file whose footer's next field is 32, which passes
	 * readFileStructure's bounds check.
	 */
	protected synchronized void writeFileFooter() throws IOException {
		// Footer: dirty flag, footer tag, offset of the file end
		final long fileSize = footerOfs + FOOTER_LEN;
		
		raf.seek(footerOfs);
		// dirty...
		raf.write(DIRTY);
		// btype...
		raf.write(TAG_FOOTER);
		// next block offset...
		raf.writeLong(fileSize);

		// Cuts off anything past the footer, such as freed space after makeHole moves the footer
		// back, and extends the file when the footer moves forward.
		raf.setLength(fileSize);
		// clean...
		raf.seek(footerOfs);
		raf.write(CLEAN);
		
	}
	
	@Override
	public synchronized int getPartCount() {
		return partCount;
	}
	
	@Override
	public synchronized TrackModelPart getPartAt(final int index) {
		return parts[index];
	}
	
	/**
	 * Internal method to find part that contains the tick.
	 * <br>If the tick belongs to existing part - then the part's index is returned.
	 * <br>If there are no parts with a range that contains the given tick, then 
	 * the index where a new part can be inserted is returned.
	 * @param tick
	 * @return index in array if found, or insertion index if not found
	 */
	protected int partIndexFor(final long tick) {
		
		// Binary search over [tickOfs, tickEnd) ranges. Example with parts [0,10), [10,20),
		// [30,40): tick 15 stops at index 1 because 15 < 20; tick 25 ends with lo = 2, the
		// insertion point before [30,40).
		int lo = 0;
		int hi = partCount - 1;
		
		while (lo <= hi) {
			final int i = (lo + hi) >> 1;
			final TrackModelPart part = parts[i];
			if (tick < part.tickOfs) {
				hi = i - 1;
				continue;
			}
			if (tick < part.tickEnd) {
				lo = i;
				break;
			}
			lo = i + 1;
		}
		
		return lo;
	}
	
	@Override
	public TrackModelPart createPart(final long tickOfs, final long tickEnd) throws IOException {
		if (tickOfs >= tickEnd) {
			throw new IllegalArgumentException("Invalid tick range: tickOfs" + tickOfs + ", tickEnd=" + tickEnd);
		}
		// The lock is created before taking the monitor, so lockFactory is not called while the
		// monitor is held.
		final ReadWriteLock partLock = lockFactory.createReadWriteLock(fair);
		final TrackModelPart part = new TrackModelPart(partLock, tickOfs, tickEnd);
		part.blockOfs = 0L;
		
		synchronized (this) {
			// The part goes at the index from partIndexFor, ahead of any part whose range contains
			// tickOfs; overlap is not checked here, but checkIntegrity reports it.
			final int idx = partIndexFor(tickOfs);
			if (partCount < parts.length) {
				if (idx < partCount) {
					System.arraycopy(parts, idx, parts, idx + 1, partCount - idx);
				}
				parts[idx] = part;
			} else {
				// A full array is replaced by one twice as large, copying the entries before and
				// after idx in the same pass so the new slot is left open.
				final TrackModelPart[] arr = new TrackModelPart[partCount * 2];
				if (idx > 0) {
					System.arraycopy(parts, 0, arr, 0, idx);
				}
				if (idx < partCount) {
					System.arraycopy(parts, idx, arr, idx + 1, partCount - idx);
				}
				arr[idx] = part;
				parts = arr;
			}
			partCount++;
		}
	
		return part;
	}
	
	@Override
	public void loadPart(final TrackModelPart part, final TrackModel trackModel) throws IOException {
		synchronized (this) {
			
			// A blockOfs of 0 means the part was never saved, so there is nothing to read.
			final long ofs = part.blockOfs;
			if (ofs < 1L) {
				return;
			}
			
			// The block must fit in an int and end inside the file before it is read in one piece.
			final long blockLen = part.blockEnd - ofs;
			if (blockLen < 0L || blockLen > Integer.MAX_VALUE || part.blockEnd > raf.length()) {
				throw new StreamCorruptedException(
					"Invalid block range: part=" + part + ", blockOfs=" + ofs + ", blockEnd=" + part.blockEnd);
			}
			final int numBytes = (int) blockLen;
			// buf grows to the exact block size and the larger array stays for later calls.
			if (numBytes > this.buf.length) {
				this.buf = new byte[numBytes];
			}

			raf.seek(ofs);
			raf.readFully(buf, 0, numBytes);

			int numNodes = 0;

			int rtck;
			int datLen;
			int status;
			int data1;
			int data2;
			long ptck = part.tickOfs;
			// initial value here is BLOCK_HEADER_LEN
			for (int off = BLOCK_HEADER_LEN; off < numBytes; ) {
				// Each record begins with a tag byte; ++off inside getInt moves past the tag.
				// Example: TAG_NODE3 at 34 has its tick at 35..38, status at 39, data at 40 and
				// 41, and the next record at 42.
				switch (buf[off]) {
				// TAG_END ends parsing and skips the rest of the block.
				case TAG_END:
					// Currently unused, for future purposes
					off = numBytes;
					break;
				case TAG_NODE1:
					// Each fixed record is checked to fit in the block before any of its bytes are
					// read.
					checkNodeBounds(off, 6, numBytes);
					// FIXME: Support long ticks
					rtck = Data.getInt(buf, ++off); off += 4;
					status = buf[off++] & 0xFF;
					// Absolute tick = part.tickOfs + relative tick.
					trackModel.addNode(trackModel.newNode(ptck + rtck, status));
					numNodes++;
					break;
				case TAG_NODE2:
					checkNodeBounds(off, 7, numBytes);
					rtck = Data.getInt(buf, ++off); off += 4;
					status = buf[off++] & 0xFF;
					data1 = buf[off++] & 0xFF;
					trackModel.addNode(trackModel.newNode(ptck + rtck, status, data1));
					numNodes++;
					break;
				case TAG_NODE3:
					checkNodeBounds(off, 8, numBytes);
					rtck = Data.getInt(buf, ++off); off += 4;
					status = buf[off++] & 0xFF;
					data1 = buf[off++] & 0xFF;
					data2 = buf[off++] & 0xFF;
					trackModel.addNode(trackModel.newNode(ptck + rtck, status, data1, data2));
					numNodes++;
					break;
				case TAG_NODE:
					checkNodeBounds(off, 9, numBytes);
					rtck = Data.getInt(buf, ++off); off += 4;
					datLen = Data.getInt(buf, off); off += 4;
					if (datLen < 1 || datLen > MAX_SYSEX_DATA_LEN) {
						throw new StreamCorruptedException("Invalid sysex-data length: " + datLen);
					}
					// The declared data length must also fit in what remains of the block.
					checkNodeBounds(off, datLen, numBytes);
					final byte[] dat = new byte[datLen];
					System.arraycopy(buf, off, dat, 0, datLen); off += datLen;
					// The status is the first data byte.
					status = dat[0] & 0xFF;
					trackModel.addNode(trackModel.newNode(ptck + rtck, status, dat, 0, datLen));
					numNodes++;
					break;
				default:
					throw new StreamCorruptedException(
						"Invalid node tag: part=" + part + ", off=" + off + 
						", tag=0x" + Integer.toHexString(buf[off] & 0xFF));
				}
			}
			
			// Replaces the count read from the block header with the number of records actually
			// parsed.
			part.nodeCount = numNodes;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Loaded part: " + part);
		}
	}
	
	/**
	 * Written as len > end - off so that a large len cannot overflow off + len. Example: off 40,
	 * len 8, end 46 leaves 6 bytes, so it throws.
	 */
	private static void checkNodeBounds(final int off, final int len, final int end) throws StreamCorruptedException {
		if (len > end - off) {
			throw new StreamCorruptedException(
				"Truncated node data: off=" + off + ", len=" + len + ", end=" + end);
		}
	}
	
	private IOException failReadOnly() {
		return new IOException("TrackModelFile is read-only: " + this);
	}
	
	@Override
	public void savePart(final TrackModelPart part) throws IOException {
		if (readOnly) {
			throw failReadOnly();
		}
		synchronized (this) {
			// Even if no notes in the given part - nodeCount will be correctly set to zero
			final TrackModel model = part.trackModel;
			final int nodeCount = model.getNodeCount();
			nodeWriter.reset(part, nodeCount);
			// Encodes the nodes handed to nodeWriter into buf from offset 34; nodeWriter.off is
			// then the block's total length.
			final int numNodes = model.getNodes(part.tickOfs, part.tickEnd, nodeWriter);
			final int numBytes = nodeWriter.off;
			part.nodeCount = numNodes;
			
			// Freeing the old block first unlinks the part and lets this same save reuse that
			// space, or the file tail if the block was last.
			if (part.blockOfs != 0L) {
				makeHole(part);
			}
			
			
			// A hole must be strictly larger than the data plus 10 bytes, so after the block is
			// cut from its front more than 10 bytes remain for the shrunken hole's header.
			// Example: a 42-byte block needs a hole of more than 52 bytes.
			final int reqBytes = numBytes + FOOTER_LEN;
			TrackModelHole hole = firstHole;
			while (hole != null) {
				if (hole.blockEnd - hole.blockOfs > reqBytes) {
					break;
				}
				hole = hole.nextHole;
			}
			
			if (hole == null) {
				// Without a fitting hole the block is appended: the footer moves past it and is
				// rewritten first, which also extends the file.
				final long newOfs = footerOfs;
				final long nextOfs = newOfs + numBytes;
				footerOfs = nextOfs;	
				writeFileFooter();
				part.blockOfs = newOfs;
				part.blockEnd = nextOfs;

				part.prevFrag = lastFrag;
				if (lastFrag == null) {
					firstFrag = part;
				} else {
					lastFrag.nextFrag = part;
				}
				lastFrag = part;
				
				part.prevPart = lastPart;

				if (lastPart == null) {
					firstPart = part;
				} else {
					lastPart.nextPart = part;
				}
				lastPart = part;
			} else {
				// The block takes the front of the hole; the hole shrinks from its start and stays
				// right after the part.
				final long newOfs = hole.blockOfs;
				final long nextOfs = newOfs + numBytes;
				// Shrink the hole to the space left after the new block
				hole.blockOfs = nextOfs;
				// writeHole uses only buf[0..10), and node data begins at 34, so the encoded nodes
				// survive; the block header is put into buf only after this.
				writeHole(hole);
				part.blockOfs = newOfs;
				part.blockEnd = nextOfs;
				
				part.prevPart = (TrackModelPart) hole.prevFrag;
				part.nextPart = (TrackModelPart) hole.nextFrag;
				
				part.prevFrag = hole.prevFrag;
				part.nextFrag = hole;
				hole.prevFrag = part;
				
				if (part.prevFrag == null) {
					firstFrag = part;
				} else {
					part.prevFrag.nextFrag = part;
				}
				
				if (part.prevPart == null) {
					firstPart = part;
				} else {
					part.prevPart.nextPart = part;
				}
				if (part.nextPart == null) {
					lastPart = part;
				} else {
					part.nextPart.prevPart = part;
				}
			}
			
			// Dirty block header & content, all written at once
			
			buf[BLOCK_OFS_DIRTY] = DIRTY;
			// Fills the first 34 bytes of buf, overwriting whatever writeHole left there.
			buf[BLOCK_OFS_TAG] = TAG_BLOCK;
			Data.setLong(buf, BLOCK_OFS_NEXT, part.blockEnd);			
			
			Data.setLong(buf, BLOCK_OFS_TICKOFS, part.tickOfs);
			Data.setLong(buf, BLOCK_OFS_TICKEND, part.tickEnd);
			Data.setInt(buf, BLOCK_OFS_NODECOUNT, numNodes);
			Data.setInt(buf, BLOCK_OFS_DATALEN, numBytes);
			
			// The block, header and nodes, goes out in one write with its dirty byte set, which is
			// then overwritten with CLEAN.
			raf.seek(part.blockOfs);
			raf.write(buf, 0, numBytes);
			raf.seek(part.blockOfs);
			raf.write(CLEAN);
			
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saved part: " + part);
		}
	}
	
	@Override
	public void deletePart(final TrackModelPart part) throws IOException {
		if (readOnly) {
			throw failReadOnly();
		}
		synchronized (this) {
			// The part is looked up by its tickOfs and must be the same object found at that
			// index.
			int idx = partIndexFor(part.tickOfs);
			if (idx >= partCount) {
				throw new IllegalArgumentException("Part not found: " + part);
			}
			if (parts[idx] != part) {
				throw new IllegalArgumentException("Part not found: " + part + ", index=" + idx);
			}
			partCount--;
			if (idx < partCount) {
				System.arraycopy(parts, idx + 1, parts, idx, partCount - idx);
			}
			
			// Make hole after (and only after) part is moved out of the list
			makeHole(part);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Deleted part: " + part);
		}
	}
	
	// Frees the part's block, merging it with neighbouring holes or the footer
	protected void makeHole(final TrackModelPart part) throws IOException {
		// Parts that were never saved own no space.
		if (part.blockOfs == 0L) {
			return;
		}
		
		final TrackModelFrag pf = part.prevFrag;
		final TrackModelFrag nf = part.nextFrag;
		if (nf == null) {
			// If it is the last part in the file - just move the footer back
			// instead of making a hole
			
			// Minor sanity check:
			if (part.blockEnd != footerOfs) {
				throw new IllegalStateException("Invalid last part end offset: " + part.blockEnd + " != " + footerOfs);
			}

			unlinkPart(part);
			
			// Example: fragments [hole 22..60][part 60..100] then footer at 100: the part and the
			// hole are unlinked and the footer moves to 22.
			if (pf != null && pf.isHole()) {
				// Merge the preceding hole into the footer too
				final TrackModelHole hole = (TrackModelHole) pf; 
				unlinkHole(hole);
				footerOfs = hole.blockOfs;
			} else {
				footerOfs = part.blockOfs;
			}
			
			writeFileFooter();
			
			return;
		}
		
		// Neighbouring holes are merged so two holes never sit side by side. Example: [hole
		// 22..60][part 60..100][hole 100..150] becomes one hole 22..150.
		if (pf != null && pf.isHole()) {
			final TrackModelHole hole = (TrackModelHole) pf;
			if (nf != null && nf.isHole()) {
				hole.blockEnd = nf.blockEnd;
				
				unlinkPart(part);
				unlinkHole((TrackModelHole) nf);
				
				writeHole(hole);
			} else {
				hole.blockEnd = part.blockEnd;
				
				unlinkPart(part);

				writeHole(hole);
			}
		} else {
			if (nf != null && nf.isHole()) {
				final TrackModelHole hole = (TrackModelHole) nf;
				hole.blockOfs = part.blockOfs;
				
				unlinkPart(part);
				
				writeHole(hole);
			} else {
				// With no hole on either side a new hole takes the part's place in the fragment
				// list and is linked into the hole list between the nearest holes found along the
				// chain.
				final TrackModelHole hole = new TrackModelHole();
				hole.blockOfs = part.blockOfs;
				hole.blockEnd = part.blockEnd;
				
				hole.prevFrag = part.prevFrag;
				hole.nextFrag = part.nextFrag;
				
				unlinkPart(part);
				if (hole.prevFrag == null) {
					firstFrag = hole;
				} else {
					hole.prevFrag.nextFrag = hole;
				}
				if (hole.nextFrag == null) {
					lastFrag = hole;
				} else {
					hole.nextFrag.prevFrag = hole;
				}
				
				hole.prevHole = findPrevHole(hole);
				hole.nextHole = findNextHole(hole);
				
				if (hole.prevHole == null) {
					firstHole = hole;
				} else {
					hole.prevHole.nextHole = hole;
				}
				if (hole.nextHole == null) {
					lastHole = hole;
				} else {
					hole.nextHole.prevHole = hole;
				}
				
				writeHole(hole);
			}
		}
	}
	
	/**
	 * Only the 10-byte hole header is written; bytes inside the hole stay as they were and are
	 * never read, because the chain skips them.
	 */
	protected void writeHole(final TrackModelHole hole) throws IOException {
		buf[BLOCK_OFS_DIRTY] = DIRTY;
		buf[BLOCK_OFS_TAG] = TAG_HOLE;
		Data.setLong(buf, BLOCK_OFS_NEXT, hole.blockEnd);
		
		raf.seek(hole.blockOfs);
		raf.write(buf, 0, HOLE_HEADER_LEN);
		raf.seek(hole.blockOfs);
		raf.write(CLEAN);
	}
	
	@Override
	public void close() throws IOException {
		synchronized (this) {
			// Setting raf to null makes a second close do nothing.
			if (raf != null) {
				raf.close();
				raf = null;
			}
		}
	}
	
	/**
	 * Removes the part from the fragment list and the part list, fixing the list ends and clearing
	 * its links; blockOfs is left as it was.
	 */
	protected void unlinkPart(final TrackModelPart part) {
		if (part.prevFrag == null) {
			firstFrag = part.nextFrag;
		} else {
			part.prevFrag.nextFrag = part.nextFrag;
		}
		if (part.nextFrag == null) {
			lastFrag = part.prevFrag;
		} else {
			part.nextFrag.prevFrag = part.prevFrag;
		}
		part.prevFrag = null;
		part.nextFrag = null;
		
		if (part.prevPart == null) {
			firstPart = part.nextPart;
		} else {
			part.prevPart.nextPart = part.nextPart;
		}
		if (part.nextPart == null) {
			lastPart = part.prevPart;
		} else {
			part.nextPart.prevPart = part.prevPart;
		}
		part.prevPart = null;
		part.nextPart = null;		
	}

	/**
	 * Same as unlinkPart but for the fragment list and the hole list.
	 */
	protected void unlinkHole(final TrackModelHole hole) {
		if (hole.prevFrag == null) {
			firstFrag = hole.nextFrag;
		} else {
			hole.prevFrag.nextFrag = hole.nextFrag;
		}
		if (hole.nextFrag == null) {
			lastFrag = hole.prevFrag;
		} else {
			hole.nextFrag.prevFrag = hole.prevFrag;
		}
		hole.prevFrag = null;
		hole.nextFrag = null;
		
		if (hole.prevHole == null) {
			firstHole = hole.nextHole;
		} else {
			hole.prevHole.nextHole = hole.nextHole;
		}
		if (hole.nextHole == null) {
			lastHole = hole.prevHole;
		} else {
			hole.nextHole.prevHole = hole.prevHole;
		}
		hole.prevHole = null;
		hole.nextHole = null;		
	}
	
	/**
	 * Walks back along the fragment chain, so its cost grows with the number of fragments in
	 * between.
	 */
	protected TrackModelHole findPrevHole(TrackModelFrag frag) {
		while ((frag = frag.prevFrag) != null) {
			if (frag.isHole()) {
				return (TrackModelHole)frag;
			}
		}
		return null;
	}

	protected TrackModelHole findNextHole(TrackModelFrag frag) {
		while ((frag = frag.nextFrag) != null) {
			if (frag.isHole()) {
				return (TrackModelHole)frag;
			}
		}
		return null;
	}
	
	protected TrackModelPart findPrevPart(TrackModelFrag frag) {
		 while ((frag = frag.prevFrag) != null) {
			if (frag.isPart()) {
				return (TrackModelPart)frag;
			}
		}
		return null;
	}
	
	protected TrackModelPart findNextPart(TrackModelFrag frag) {
		while ((frag = frag.nextFrag) != null) {
			if (frag.isPart()) {
				return (TrackModelPart)frag;
			}
		}
		return null;
	}
	
	/**
	 * Checks that fragments are contiguous and correctly back-linked, that the part and hole lists
	 * match the fragment order, that no two holes are adjacent and none sits just before the
	 * footer, and that the parts array is in tick order.
	 */
	@Override
	public void checkIntegrity() throws IllegalStateException {
		// check fragments
		TrackModelFrag prevFrag = null;
		TrackModelPart prevPart = null;
		TrackModelHole prevHole = null;
		int numPart = 0;
		for (TrackModelFrag frag = firstFrag; frag != null; frag = frag.nextFrag) {
			if (prevFrag != null && frag.blockOfs != prevFrag.blockEnd) {
				throw new IllegalStateException(
					"Invalid frag offset: " + 
					frag.blockOfs + " != " + prevFrag.blockEnd);
			}
			if (frag.prevFrag != prevFrag) {
				throw new IllegalStateException(
					"Invalid previous frag: " + 
					frag.prevFrag + " != " + prevFrag);
			}
			if (frag.isPart()) {
				final TrackModelPart part = (TrackModelPart)frag;
				if (prevPart == null && part != firstPart) {
					throw new IllegalStateException(
						"Invalid first part: " + 
						part + " != " + firstPart);
				}
				if (part.prevPart != prevPart) {
					throw new IllegalStateException(
						"Invalid previous part: " + 
						part.prevPart + " != " + prevPart);
				}
				prevPart = part;
				numPart++;
			}
			if (frag.isHole()) {
				final TrackModelHole hole = (TrackModelHole)frag;
				if (prevHole == null && hole != firstHole) {
					throw new IllegalStateException(
						"Invalid first hole: " + 
						hole + " != " + firstHole);
				}
				if (hole.prevHole != prevHole) {
					throw new IllegalStateException(
						"Invalid previous hole: " + 
						hole.prevHole + " != " + prevHole);
				}
				// adjacent holes should never occur in a normal file
				if (prevFrag != null && prevFrag.isHole()) {
					throw new IllegalStateException(
						"Invalid continuous holes: " + 
						"prevFrag=" + prevFrag + ", hole=" + hole);					
				}
				prevHole = hole;
			}
			prevFrag = frag;
		}
		// check finishing pointers
		if (prevFrag != lastFrag) {
			throw new IllegalStateException(
				"Invalid last frag: " + 
				prevFrag + " != " + lastFrag);
		}
		if (prevPart != lastPart) {
			throw new IllegalStateException(
				"Invalid last part: " + 
				prevPart + " != " + lastPart);
		}
		if (prevHole != lastHole) {
			throw new IllegalStateException(
				"Invalid last hole: " + 
				prevHole + " != " + lastHole);
		}
		// the fragment before the footer must not be a hole
		if (lastHole != null && lastHole == lastFrag) {
			throw new IllegalStateException(
				"Invalid ending hole: " + 
				lastHole + " == " + lastFrag);
		}
		// check parts
		int numSavePart = 0;
		long prevTickEnd = 0L;
		for (int i = 0; i < partCount; i++) {
			final TrackModelPart part = parts[i];
			if (part.tickOfs >= part.tickEnd) {
				throw new IllegalStateException(
					"Invalid tick range: " + 
					part.tickOfs + " >= " + part.tickEnd);
			}
			if (i > 0 && part.tickOfs < prevTickEnd) {
				throw new IllegalStateException(
					"Invalid tick order: " + 
					part.tickOfs + " < " + prevTickEnd);
			}
			// A nonzero blockOfs marks a saved part, and the number of these must equal the parts
			// found in the fragment chain.
			if (part.blockOfs != 0) {
				numSavePart++;
			}
			prevTickEnd = part.tickEnd;
		}
		if (numPart != numSavePart) {
			throw new IllegalStateException(
				"Invalid number of saved parts: " + 
				numPart + " != " + numSavePart);
		}
	}

	@Override
	public synchronized float getTickRate() {
		return tickRate;
	}

	@Override
	public synchronized void setTickRate(final float tickRate) throws IOException {
		if (readOnly) {
			throw failReadOnly();
		}
		// The whole 22-byte header is rewritten with the same dirty-then-clean sequence.
		this.tickRate = tickRate;
		// TODO: Write only tickRate instead of whole header
		writeFileHeader();
	}
	
}
