/*
 * Stores media entries, keyed by resource path, in one random-access file. The file is a fixed
 * header followed by length-prefixed blocks: index blocks of (data offset, path hash) pairs, data
 * blocks of typed, length-prefixed serialized entries, and a footer block. Loading walks the
 * blocks once to build an in-memory map from path hash to a chain of index-entry offsets, and
 * lookups deserialize each candidate on that chain to compare its path. Puts and removals are
 * buffered per path and reach the file only in flush, which rewrites or appends entries and then
 * marks touched blocks and the header clean. Dirty bytes in the header and in each block let a
 * later load detect an interrupted flush, and recover rebuilds the file from the entries it can
 * still read.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.buffer.ByteArrayDataInput;
import com.dravivik.util.collect.Int2ObjectIter;
import com.dravivik.util.collect.Int2ObjectMap;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.UnknownMediaEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every method that seeks, reads or writes shares one RandomAccessFile pointer and one scratch
 * buffer, so those methods are synchronized on this instance.
 */
public class LibraryFileV1 implements LibraryFile
{

    private final static Logger logger = Logger.getLogger(LibraryFileV1.class.getName());

    /**
     * loadLibraryIndex accepts only this format number, and writeFileHeader writes VERSION, so the
     * two must stay equal or a freshly written file would fail to load.
     */
    protected final static int VERSION_0 = 0;

    protected final static int VERSION = VERSION_0;

    /**
     * DIRTY Flag to mark a "dirty" library file.
     * 
     */
    private final static byte DIRTY = 127;

    /**
     * CLEAN Flag to mark a "clean" library file.
     * 
     */
    private final static byte CLEAN = -50;

    /**
     * The length of the library file's header.
     * 
     */
    private final static int FILE_HEADER_LENGTH = 4 + // magic
            4 + // version
            1 + // dirty flag
            8; // offset of first data block

    /**
     * The offset of the dirty flag in the file header.
     * 
     */
    private final static int FILE_DIRTY_OFFSET = 4 + 4;

    /**
     * The length of each library block's header.
     * 
     */
    private final static int BLOCK_HEADER_LENGTH = 4 + // length
            4 + // type
            1; // dirty flag

    /**
     * The offset of the dirty flag in each library block's header.
     * 
     */
    private final static int BLOCK_DIRTY_OFFSET = 4 + 4;

    /**
     * The type of a block containing index entries.
     * 
     */
    private final static int BLOCK_INDEX = 1;

    /**
     * The type of a block containing data entries.
     * 
     */
    private final static int BLOCK_DATA = 2;

    /**
     * The type of a block containing the library file's footer.
     * 
     */
    private final static int BLOCK_FOOTER = -1;

    /**
     * The length of each index entry, which is the length of byte offset followed by the hash of the
     * resource path.
     * 
     */
    public final static int INDEX_ENTRY_LENGTH = 8 + 4;

    /**
     * The length of each data entry's header, which is followed by the written data entry. Each data
     * entry's header consists of the integral type identifier and integral length prefix.
     * 
     */
    public final static int DATA_HEADER_LENGTH = 4 + 4;

    /**
     * Zero marks an absent entry: as the data offset of an index entry it means the slot was
     * invalidated, and as a data or pending type it means a removal.
     */
    public final static int NULL = 0;

    /**
     * These type codes are written in front of each serialized entry; getEntryType and createEntry
     * must map each code to the same class, and changing a value makes existing files unreadable.
     */
    public final static int TYPE_DEFAULT_MEDIA_ENTRY = 1976;

    public final static int TYPE_UNKNOWN_MEDIA_ENTRY = 9999;

    public final static int TYPE_DIRECTORY_CACHE_ENTRY = 7438;

    private MediaContext _context;

    private File _file;

    /**
     * The single open handle to the library; every read and write moves its one shared file
     * pointer.
     */
    private RandomAccessFile _raf;

    private boolean _closed;

    /**
     * Start of the footer block, which is also where the next new block is appended; -1 until the
     * file is loaded or initialized, and after a load whose last block ran past the end of the
     * file.
     */
    private long _footerOffset = -1;

    /**
     * In-memory flag set when a load finds a non-clean header or block, or an inconsistent layout;
     * it is kept apart from the dirty bytes on disk.
     */
    private boolean _dirty;

    /**
     * Scratch buffer for readEntry(int, int), wrapped by _bdi; it grows to the largest entry read
     * and never shrinks.
     */
    private byte[] _buf;

    private ByteArrayDataInput _bdi;

    /**
     * Serializes entries in putMediaEntry; it is reset before each use so bytes from an earlier
     * entry are not carried into the next.
     */
    private ByteArrayOutputStream _baos;

    private DataOutputStream _dos;

    /**
     * Pending changes keyed by path string; a newer put or remove for the same path replaces the
     * older one, a value with type NULL stands for a removal, and flush empties the map.
     */
    private Map _newDataEntries;

    /**
     * Number of pending changes that makes putMediaEntry or removeMediaEntry call flush.
     */
    private int _flushInterval;

    private List _indexBlocks;

    private List _dataBlocks;

    /**
     * Maps String.hashCode of a path to the head of a chain of IndexEntry nodes; different paths
     * can share a hash, so a chain is walked and each entry's resource compared. Null means the
     * index is not loaded yet.
     */
    private Int2ObjectMap _index;

    /**
     * Minimum size of a new index block; after the 13 bytes of block header and head field it
     * leaves 49152 bytes, room for 49152 / 12 = 4096 index entries.
     */
    private int defaultIndexBlockSize = 49165;

    /**
     * Minimum size of a new data block; after the 13 bytes of block header and head field it
     * leaves 262144 bytes for entries.
     */
    private int defaultDataBlockSize = 262157;

    /**
     * A pending change holding the type code, the path hash and the serialized bytes; type NULL
     * with null data marks a removal.
     */
    protected static class DataEntry
    {

        protected int type;

        protected int hash;

        protected byte[] data;

        public DataEntry()
        {
        }

        public DataEntry(int type, int hash, byte[] data)
        {
            this.type = type;
            this.hash = hash;
            this.data = data;
        }
    }

    /**
     * Node of an in-memory hash chain; ofs is the file offset of an on-disk index entry, not of
     * its data, and next is another index entry with the same hash.
     */
    protected static class IndexEntry
    {

        protected long ofs;

        protected IndexEntry next;

        public IndexEntry(long ofs, IndexEntry next)
        {
            this.ofs = ofs;
            this.next = next;
        }
    }

    /**
     * A zero-length file is given a header and an empty index; a non-empty file is parsed now
     * unless lazy is set, in which case the first method that needs the index loads it.
     * _autoRecover is assigned first because a failed load reads it.
     */
    public LibraryFileV1(MediaContext context, File file, RandomAccessFile raf, boolean lazy,
            boolean autoRecover) throws IOException
    {
        _autoRecover = autoRecover;
        _context = context;
        _file = file;
        _raf = raf;
        // Initial size only; readEntry grows _buf when a stored entry is longer.
        int bufSize = 1024;
        _buf = new byte[bufSize];
        _bdi = new ByteArrayDataInput(_buf, 0, _buf.length);
        _baos = new ByteArrayOutputStream(bufSize);
        _dos = new DataOutputStream(_baos);
        _newDataEntries = new HashMap();
        _flushInterval = 1024;
        boolean exists = raf.length() > 0;
        if (exists)
        {
            if (!lazy)
            {
                loadIndex();
            }
        }
        else
        {
            // initIndex must run first so removeAllMediaEntries clears fresh structures before it
            // truncates the file, writes the header and sets the footer offset.
            initIndex();
            removeAllMediaEntries();
        }
    }

    /**
     * Replaces the in-memory index and block lists with empty ones; the file is not touched.
     */
    protected synchronized void initIndex()
    {
        _index = new Int2ObjectMap(1024);
        _indexBlocks = new ArrayList();
        _dataBlocks = new ArrayList();
    }

    /**
     * Fails with IllegalStateException if an index is already present. A load IOException is
     * logged and marks the instance dirty; with auto-recovery the file is rebuilt through
     * recover(true), otherwise the exception does not propagate and whatever the scan had indexed
     * stays in use.
     */
    protected synchronized void loadIndex() throws IOException
    {
        if (_index != null)
        {
            throw new IllegalStateException("Index is already loaded.");
        }
        initIndex();
        try
        {
            loadLibraryIndex();
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            setDirty(true);
            if (_autoRecover)
            {
                logger.warning("Recovering dirty MediaLibraryFile: " + _file);
                boolean forceRecover = true;
                recover(forceRecover);
                logger.info("Recovered dirty MediaLibraryFile: " + _file);
            }
        }
    }

    public MediaContext getContext()
    {
        return _context;
    }

    public File getFile()
    {
        return _file;
    }

    /**
     * Checks the 17-byte header (magic, version, dirty byte, first block offset), then walks the
     * blocks by their length prefixes, recording data and index blocks and building the hash
     * chains.
     */
    protected synchronized void loadLibraryIndex() throws IOException
    {
        _raf.seek(0);
        int magic = _raf.readInt();
        if (magic != LibraryFileUtil.HEADER_MAGIC)
        {
            throw new StreamCorruptedException("Invalid media library file: " + magic
                    + " != " + LibraryFileUtil.HEADER_MAGIC);
        }
        int ver = _raf.readInt();
        // Only version 0 is accepted; any other value aborts the load.
        if (ver < VERSION_0 || ver > VERSION_0)
        {
            throw new StreamCorruptedException(
                    "Invalid media library file version: " + ver + " (current=" + VERSION_0 + ")");
        }
        byte dirt = _raf.readByte();
        // A non-clean header byte means an earlier flush did not finish; loading goes on but the
        // instance is marked dirty.
        if (dirt != CLEAN)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Dirty or corrupted media library file: dirt=" + dirt + " != "
                        + CLEAN);
            }
            setDirty(true);
        }
        long firstOffset = _raf.readLong();
        // The first block must start at or after the end of the header and no later than the end
        // of the file.
        if (firstOffset < FILE_HEADER_LENGTH)
        {
            throw new StreamCorruptedException("Invalid first media library offset: "
                    + firstOffset + " < " + FILE_HEADER_LENGTH);
        }
        long fileSize = _raf.length();
        if (firstOffset > fileSize)
        {
            throw new StreamCorruptedException("Invalid first media library offset: "
                    + firstOffset + " > " + fileSize);
        }
        long startTime = System.currentTimeMillis();
        long blockCount = 0;
        logger.info("loadLibraryIndex: fileSize=" + fileSize);
        long offset;
        int blockLen;
        // Each block starts with a 4-byte length that covers the whole block, so offset + blockLen
        // is the next block; a length below 9 is rejected because the walk would stall or move
        // backwards.
        for (offset = firstOffset; offset < fileSize; offset += blockLen)
        {
            ++blockCount;
            _raf.seek(offset);
            blockLen = _raf.readInt();
            if (blockLen < BLOCK_HEADER_LENGTH)
            {
                throw new StreamCorruptedException("Invalid media library block length: "
                        + blockLen + " < " + BLOCK_HEADER_LENGTH);
            }
            int blockType = _raf.readInt();
            byte blockDirt = _raf.readByte();
            if (logger.isLoggable(Level.FINER))
            {
                logger.finer("Block: ofs=" + offset + ", len=" + blockLen + ", type=" + blockType + ", dirt=" + blockDirt);
            }
            if (blockDirt != CLEAN)
            {
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.warning("Dirty or corrupted media library block: type=" + blockType
                            + ", ofs=" + offset + ", len=" + blockLen + ", dirt=" + blockDirt);
                }
                setDirty(true);
            }
            if (blockType == BLOCK_DATA)
            {
                // The 4-byte head after the block header is the block-relative offset where the
                // next entry goes; only its range is checked, the entries themselves are not read
                // here.
                int head = _raf.readInt();
                if (head > blockLen)
                {
                    throw new StreamCorruptedException("Invalid data head: " + head + " > " + blockLen);
                }
                if (head < 0)
                {
                    throw new StreamCorruptedException("Invalid data head: " + head);
                }
                _dataBlocks.add(new DataBlock(offset, blockLen, head));
                if (logger.isLoggable(Level.FINER))
                {
                    logger.finer("DataBlock: ofs=" + offset + ", len=" + blockLen + ", head=" + head);
                }
            }
            else if (blockType == BLOCK_INDEX)
            {
                int head = _raf.readInt();
                // head is block-relative and entries begin at 13, after the 9-byte header and the
                // head field, so subtracting 4 and dividing rounds down to the count: one entry
                // gives head 25 and (25 - 4) / 12 = 1, two give 37 and 33 / 12 = 2.
                int numEntries = (head - 4) / INDEX_ENTRY_LENGTH;
                for (int i = 0; i < numEntries; ++i)
                {
                    // The on-disk position of the index entry is kept, not its data offset, so
                    // lookups reread it and flush can overwrite it in place.
                    long entryOfs = _raf.getFilePointer();
                    long dataOfs = _raf.readLong();
                    int hash = _raf.readInt();
                    // Invalidated slots are skipped; each live slot is pushed on the front of its
                    // chain, so later slots in the file come first.
                    if (dataOfs != NULL)
                    {
                        IndexEntry xe = (IndexEntry) _index.get(hash);
                        xe = new IndexEntry(entryOfs, xe);
                        _index.put(hash, xe);
                    }
                }
                _indexBlocks.add(new IndexBlock(offset, blockLen, head));
                if (logger.isLoggable(Level.FINER))
                {
                    logger.finer("IndexBlock: ofs=" + offset + ", len=" + blockLen + ", head=" + head);
                }
            }
            else if (blockType == BLOCK_FOOTER)
            {
                // A footer that ends exactly at the end of the file stops the walk; a footer
                // elsewhere only marks the instance dirty and the walk goes on past it. Blocks of
                // any other type are skipped by their length.
                long expectedSize = offset + blockLen;
                if (fileSize == expectedSize)
                {
                    break;
                }
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.warning("Unexpected file size: " + fileSize + " != " + expectedSize);
                }
                setDirty(true);
            }
        }
        // Here offset is the footer start after a break, or the end of the file when no footer
        // closed the walk; a larger value means the last block length ran past the file.
        if (offset <= fileSize)
        {
            _footerOffset = offset;
        }
        else
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.warning("Invalid block offset: " + offset + " > " + fileSize);
            }
            setDirty(true);
            _footerOffset = -1;
        }
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        logger.info("loadLibraryIndex: Completed. time=" + elapsedTime + ", blocks=" + blockCount);
    }

    /**
     * Writes magic, version, the DIRTY byte and a first-block offset equal to the header length,
     * so blocks start right after the 17 bytes; callers write CLEAN themselves once the rest is
     * consistent.
     */
    protected synchronized void writeFileHeader() throws IOException
    {
        _raf.seek(0);
        _raf.writeInt(LibraryFileUtil.HEADER_MAGIC);
        _raf.writeInt(VERSION);
        // The position checks confirm that the constant offsets match the bytes actually written
        // by writeInt, writeByte and writeLong.
        if (_raf.getFilePointer() != FILE_DIRTY_OFFSET)
        {
            throw new StreamCorruptedException("Unexpected dirty offset: " + _raf.getFilePointer()
                    + " != " + FILE_DIRTY_OFFSET);
        }
        _raf.writeByte(DIRTY);
        _raf.writeLong(FILE_HEADER_LENGTH);
        if (_raf.getFilePointer() != FILE_HEADER_LENGTH)
        {
            throw new StreamCorruptedException("Unexpected header length: " + _raf.getFilePointer()
                    + " != " + FILE_HEADER_LENGTH);
        }
    }

    /**
     * Overwrites only the header byte at offset 8; flush writes DIRTY before changing entries and
     * CLEAN at the end, so a crash in between leaves the file marked dirty.
     */
    protected synchronized void writeDirtyFlag(byte flag) throws IOException
    {
        _raf.seek(FILE_DIRTY_OFFSET);
        _raf.writeByte(flag);
    }

    /**
     * Pending changes take precedence over the file. Stored candidates are found by hash only, so
     * each one is deserialized and its resource path compared: "Aa" and "BB" both hash to 2112 and
     * would share one chain.
     */
    public synchronized boolean containsMediaEntry(Resource resource) throws IOException
    {
        if (_index == null)
        {
            loadIndex();
        }
        String path = resource.toString();
        DataEntry pending = (DataEntry) _newDataEntries.get(path);
        if (pending != null)
        {
            // A pending removal is stored with the NULL type
            return pending.type != NULL;
        }
        int hash = path.hashCode();
        IndexEntry xe = (IndexEntry) _index.get(hash);
        if (xe == null)
        {
            return false;
        }
        while (xe != null)
        {
            _raf.seek(xe.ofs);
            long dataOfs = _raf.readLong();
            // A zero data offset marks an invalidated index slot, and a type of NULL marks a data
            // entry erased by a removal; both are passed over.
            if (dataOfs > 0)
            {
                _raf.seek(dataOfs);
                int type = _raf.readInt();
                if (type > NULL)
                {
                    int len = _raf.readInt();
                    MediaEntry me = readEntry(type, len);
                    Resource res = me.getResource();
                    if (res != null && path.equals(res.toString()))
                    {
                        return true;
                    }
                }
            }
            xe = xe.next;
        }
        return false;
    }

    /**
     * Uses the same lookup as containsMediaEntry but returns the deserialized entry; a pending
     * removal gives null, and a pending put is rebuilt from its buffered bytes, giving a new
     * object on each call.
     */
    public synchronized MediaEntry getMediaEntry(Resource resource) throws IOException
    {
        if (_index == null)
        {
            loadIndex();
        }
        String path = resource.toString();
        DataEntry de = (DataEntry) _newDataEntries.get(path);
        if (de != null)
        {
            return readEntry(de);
        }
        int hash = path.hashCode();
        IndexEntry xe = (IndexEntry) _index.get(hash);
        if (xe == null)
        {
            return null;
        }
        while (xe != null)
        {
            _raf.seek(xe.ofs);
            long dataOfs = _raf.readLong();
            if (dataOfs > 0)
            {
                _raf.seek(dataOfs);
                int type = _raf.readInt();
                if (type > NULL)
                {
                    int len = _raf.readInt();
                    MediaEntry me = readEntry(type, len);
                    Resource res = me.getResource();
                    if (res != null && path.equals(res.toString()))
                    {
                        return me;
                    }
                }
            }
            xe = xe.next;
        }
        return null;
    }

    /**
     * Returns an iterator over a list filled once, so later puts and removals do not show up in
     * it.
     */
    public Iterator getMediaEntryIterator() throws IOException
    {
        LinkedList list = new LinkedList();
        getAllMediaEntries(list);
        return list.iterator();
    }

    public LibraryScanner createLibraryScanner() throws IOException
    {
        return new Scanner();
    }

    /**
     * Takes its snapshot at construction; getMediaEntry returns null before the first next() and
     * keeps the last entry after next() returns false.
     */
    protected class Scanner implements LibraryScanner
    {

        private Iterator _iter;

        private MediaEntry _entry;

        public Scanner() throws IOException
        {
            LinkedList list = new LinkedList();
            LibraryFileV1.this.getAllMediaEntries(list);
            _iter = list.iterator();
        }

        @Override
        public boolean next() throws IOException
        {
            if (_iter.hasNext())
            {
                _entry = (MediaEntry) _iter.next();
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public MediaEntry getMediaEntry() throws IOException
        {
            return _entry;
        }
    }

    /**
     * Adds stored entries first, then pending ones, in hash-map order. A stored entry whose path
     * also has a pending change is left out, so a pending put is not reported twice and a pending
     * removal hides the stored entry; stored entries without a resource are always added.
     */
    public synchronized void getAllMediaEntries(Collection dst) throws IOException
    {
        if (_index == null)
        {
            loadIndex();
        }
        Int2ObjectIter iter = _index.iterator();
        while (iter.hasNext())
        {
            IndexEntry xe = (IndexEntry) iter.next();
            while (xe != null)
            {
                _raf.seek(xe.ofs);
                long dataOfs = _raf.readLong();
                if (dataOfs > 0)
                {
                    _raf.seek(dataOfs);
                    int type = _raf.readInt();
                    if (type > NULL)
                    {
                        int len = _raf.readInt();
                        MediaEntry me = readEntry(type, len);
                        Resource res = me.getResource();
                        if (res != null)
                        {
                            String path = res.toString();
                            DataEntry de = (DataEntry) _newDataEntries.get(path);
                            if (de == null)
                            {
                                dst.add(me);
                            }
                        }
                        else
                        {
                            dst.add(me);
                        }
                    }
                }
                xe = xe.next;
            }
        }
        Iterator i = _newDataEntries.values().iterator();
        while (i.hasNext())
        {
            DataEntry de = (DataEntry) i.next();
            // readEntry returns null for pending removals, which are therefore not added.
            MediaEntry me = readEntry(de);
            if (me != null)
            {
                dst.add(me);
            }
        }
    }

    /**
     * Always returns true, whether or not the path was stored, and does not load the index. A path
     * that already has a pending change has that change turned into a removal in place.
     */
    public synchronized boolean removeMediaEntry(Resource resource) throws IOException
    {
        String path = resource.toString();
        DataEntry de = (DataEntry) _newDataEntries.get(path);
        if (de != null)
        {
            de.type = NULL;
            de.data = null;
            return true;
        }
        // The hash is needed so that flush() can find the stored entry to invalidate
        _newDataEntries.put(path, new DataEntry(NULL, path.hashCode(), null));
        if (_newDataEntries.size() >= _flushInterval)
        {
            flush();
        }
        return true;
    }

    /**
     * The entry is serialized immediately, so later changes to the entry object are not stored
     * unless it is put again. The exact class must be one of the three known types, so subclasses
     * are rejected with an IOException.
     */
    public synchronized void putMediaEntry(Resource resource, MediaEntry entry) throws IOException
    {
        String path = resource.toString();
        int type = getEntryType(entry);
        if (type < 0)
        {
            throw new IOException("Unsupported media entry type: " + type);
        }
        int hash = path.hashCode();
        _baos.reset();
        entry.writeEntry(_dos);
        _dos.flush();
        byte[] data = _baos.toByteArray();
        _newDataEntries.put(path, new DataEntry(type, hash, data));
        if (_newDataEntries.size() >= _flushInterval)
        {
            flush();
        }
    }

    /**
     * Compares classes exactly, not with instanceof, and returns -1 for any other class.
     */
    public int getEntryType(MediaEntry entry)
    {
        Class type = entry.getClass();
        if (type == DefaultMediaEntry.class)
        {
            return TYPE_DEFAULT_MEDIA_ENTRY;
        }
        else if (type == UnknownMediaEntry.class)
        {
            return TYPE_UNKNOWN_MEDIA_ENTRY;
        }
        else if (type == DirectoryCacheEntry.class)
        {
            return TYPE_DIRECTORY_CACHE_ENTRY;
        }
        return -1;
    }

    /**
     * The inverse of getEntryType; unknown codes and NULL throw IllegalArgumentException, which
     * reaches callers of the read methods as an unchecked exception.
     */
    protected MutableMediaEntry createEntry(int type) throws IllegalArgumentException
    {
        switch (type)
        {
        case TYPE_DEFAULT_MEDIA_ENTRY:
            return new DefaultMediaEntry();

        case TYPE_DIRECTORY_CACHE_ENTRY:
            return new DirectoryCacheEntry();

        case TYPE_UNKNOWN_MEDIA_ENTRY:
            return new UnknownMediaEntry();

        case NULL:
            throw new IllegalArgumentException("Cannot create null entry!");

        default:
            throw new IllegalArgumentException("Unsupported media entry type: " + type);
        }
    }

    /**
     * Pending changes are flushed before the handle is closed; if flush throws, the handle stays
     * open and the instance is not marked closed. Further calls after closing do nothing.
     */
    public synchronized void close() throws IOException
    {
        if (_closed)
        {
            return;
        }
        flush();
        _raf.close();
        _closed = true;
    }

    public synchronized boolean isClosed()
    {
        return _closed;
    }

    /**
     * For each pending change, walks the chain for its hash to find the stored entry with the same
     * path. A removal zeroes that entry's type and index slot and unlinks the node; an update
     * overwrites in place when it fits, otherwise appends new data and repoints the slot; with no
     * match, a put appends data and an index slot. Touched blocks, the footer and then the header
     * are marked clean.
     */
    public synchronized void flush() throws IOException
    {
        int count = _newDataEntries.size();
        if (count < 1)
        {
            return;
        }
        if (_index == null)
        {
            loadIndex();
        }
        writeDirtyFlag(DIRTY);
        // After a chain walk that breaks on a match, these hold that entry's data offset and
        // stored data length.
        long dataOfs = -1;
        int len = -1;
        Iterator i = _newDataEntries.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry m = (Map.Entry) i.next();
            String path = (String) m.getKey();
            DataEntry de = (DataEntry) m.getValue();
            int hash = de.hash;
            // The chain head is kept so a newly appended node can be pushed in front of it.
            IndexEntry first = (IndexEntry) _index.get(hash);
            IndexEntry prev = null;
            IndexEntry xe = (IndexEntry) _index.get(hash);
            if (xe != null)
            {
                while (xe != null)
                {
                    _raf.seek(xe.ofs);
                    dataOfs = _raf.readLong();
                    if (dataOfs > 0)
                    {
                        _raf.seek(dataOfs);
                        int type = _raf.readInt();
                        if (type > NULL)
                        {
                            len = _raf.readInt();
                            MediaEntry me = readEntry(type, len);
                            Resource res = me.getResource();
                            if (res != null && path.equals(res.toString()))
                            {
                                break;
                            }
                        }
                    }
                    prev = xe;
                    xe = xe.next;
                }
                if (xe != null)
                { // Found Media Entry:
                    if (de.type == NULL)
                    { // Remove This Entry...
                        _raf.seek(dataOfs);
                        _raf.writeInt(NULL); // invalidate data entry
                        _raf.seek(xe.ofs);
                        _raf.writeLong(NULL); // invalidate index entry
                        // When the match is the chain head, the map entry is moved to the next
                        // node, or deleted if none is left.
                        if (prev == null)
                        {
                            first = xe.next;
                            if (first == null)
                            {
                                _index.delete(hash);
                            }
                            else
                            {
                                _index.put(hash, xe.next);
                            }
                        }
                        else
                        {
                            prev.next = xe.next;
                        }
                        continue;
                    }
                    else
                    { // Update This Entry...
                        byte[] data = de.data;
                        // len is the stored data length, not counting the 8-byte header: new data
                        // of 100 bytes over a stored 120 is written in place with length 100 and
                        // leaves 20 unused bytes, while 130 bytes would be appended instead.
                        if (data.length <= len)
                        {
                            _raf.seek(dataOfs);
                            _raf.writeInt(de.type);
                            _raf.writeInt(data.length);
                            _raf.write(data);
                            continue;
                        }
                        else
                        {
                            // The old data bytes stay in the file with no slot pointing at them
                            // until compact rewrites the file.
                            dataOfs = appendDataEntry(de);
                            _raf.seek(xe.ofs);
                            _raf.writeLong(dataOfs);
                            _raf.writeInt(hash);
                            continue;
                        }
                    }
                }
            }
            // Reached when no stored entry matched; a pending removal for a path that was never
            // stored writes nothing.
            if (de.type != NULL)
            { // Append New Entry:
                dataOfs = appendDataEntry(de);
                long indexOfs = appendIndexEntry(dataOfs, de.hash);
                xe = new IndexEntry(indexOfs, first);
                _index.put(hash, xe);
            }
        }
        _newDataEntries.clear();
        // Blocks marked dirty by the append methods get their on-disk flag reset now that all
        // entries are written.
        count = _indexBlocks.size();
        for (int n = 0; n < count; ++n)
        {
            IndexBlock blk = (IndexBlock) _indexBlocks.get(n);
            if (blk.dirty)
            {
                _raf.seek(blk.ofs + BLOCK_DIRTY_OFFSET);
                _raf.writeByte(CLEAN);
                blk.dirty = false;
            }
        }
        count = _dataBlocks.size();
        for (int n = 0; n < count; ++n)
        {
            DataBlock blk = (DataBlock) _dataBlocks.get(n);
            if (blk.dirty)
            {
                _raf.seek(blk.ofs + BLOCK_DIRTY_OFFSET);
                _raf.writeByte(CLEAN);
                blk.dirty = false;
            }
        }
        // The footer is a bare 9-byte block header written at _footerOffset, which the append
        // methods moved past any new block; the header flag is set CLEAN only after it.
        _raf.seek(_footerOffset);
        _raf.writeInt(BLOCK_HEADER_LENGTH);
        _raf.writeInt(BLOCK_FOOTER);
        _raf.writeByte(CLEAN);
        writeDirtyFlag(CLEAN);
    }

    /**
     * head is the block-relative offset of the next free slot, the same value stored in the 4
     * bytes after the block header.
     */
    protected static class IndexBlock extends Block
    {

        protected int head;

        public IndexBlock(long ofs, int len, int head)
        {
            super(ofs, len);
            this.head = head;
        }
    }

    protected static class DataBlock extends Block
    {

        protected int head;

        public DataBlock(long ofs, int len, int head)
        {
            super(ofs, len);
            this.head = head;
        }
    }

    /**
     * ofs is the absolute file offset of the block, len its total length including the header, and
     * dirty means its on-disk flag was set to DIRTY and flush must reset it.
     */
    protected abstract static class Block
    {

        protected long ofs;

        protected int len;

        protected boolean dirty;

        public Block(long ofs, int len)
        {
            this.ofs = ofs;
            this.len = len;
        }
    }

    /**
     * Tries data blocks from the last to the first and takes the first with room: a 100-byte entry
     * needs 108 bytes, so a block of length 262157 with head 262000 takes it because 262108 <=
     * 262157. Otherwise a new block is placed where the footer was.
     */
    protected synchronized long appendDataEntry(DataEntry de) throws IOException
    {
        int dataLen = de.data.length;
        int entryLen = DATA_HEADER_LENGTH + dataLen;
        int num = _dataBlocks.size();
        for (int i = num - 1; i >= 0; --i)
        {
            DataBlock blk = (DataBlock) _dataBlocks.get(i);
            if (blk.head + entryLen <= blk.len)
            {
                int head = blk.head;
                long entryOfs = blk.ofs + head;
                head += entryLen;
                blk.dirty = true;
                blk.head = head;
                long dirtyOfs = blk.ofs + BLOCK_DIRTY_OFFSET;
                // The dirty byte sits at offset 8 of the block and the head field right after it,
                // so one seek updates both.
                _raf.seek(dirtyOfs);
                _raf.writeByte(DIRTY);
                _raf.writeInt(head);
                _raf.seek(entryOfs);
                writeDataEntry(de);
                return entryOfs;
            }
        }
        // Data Entry too big, or all previous data blocks are full.
        // We need to use a "new" data block...
        long blockOfs = _footerOffset;
        // Entries in a new block start after the 9-byte header and the 4-byte head field, at 13.
        int head = BLOCK_HEADER_LENGTH + 4;
        long entryOfs = blockOfs + head;
        head += entryLen;
        int newBlockSize = head + entryLen;
        // A new block is at least defaultDataBlockSize long; only entries too large for that size
        // get a bigger block.
        if (newBlockSize < defaultDataBlockSize)
        {
            newBlockSize = defaultDataBlockSize;
        }
        // The file is extended past the new block, whose header overwrites the old footer; flush
        // writes the footer again at the new _footerOffset.
        _footerOffset += newBlockSize;
        _raf.setLength(_footerOffset);
        _raf.seek(blockOfs);
        _raf.writeInt(newBlockSize);
        _raf.writeInt(BLOCK_DATA);
        _raf.writeByte(DIRTY);
        _raf.writeInt(head);
        DataBlock blk = new DataBlock(blockOfs, newBlockSize, head);
        blk.dirty = true;
        _dataBlocks.add(blk);
        _raf.seek(entryOfs);
        writeDataEntry(de);
        return entryOfs;
    }

    /**
     * Same placement rules as appendDataEntry with fixed 12-byte slots: the last block with room
     * is filled first, otherwise a new block of at least defaultIndexBlockSize is placed where the
     * footer was.
     */
    protected synchronized long appendIndexEntry(long dataOfs, int hash) throws IOException
    {
        int num = _indexBlocks.size();
        for (int i = num - 1; i >= 0; --i)
        {
            IndexBlock blk = (IndexBlock) _indexBlocks.get(i);
            if (blk.head + INDEX_ENTRY_LENGTH <= blk.len)
            {
                int head = blk.head;
                long entryOfs = blk.ofs + head;
                head += INDEX_ENTRY_LENGTH;
                blk.dirty = true;
                blk.head = head;
                long dirtyOfs = blk.ofs + BLOCK_DIRTY_OFFSET;
                _raf.seek(dirtyOfs);
                _raf.writeByte(DIRTY);
                _raf.writeInt(head);
                _raf.seek(entryOfs);
                _raf.writeLong(dataOfs);
                _raf.writeInt(hash);
                return entryOfs;
            }
        }
        // All previous index blocks are full.
        // We need to use a "new" index block...
        long blockOfs = _footerOffset;
        int head = BLOCK_HEADER_LENGTH + 4;
        long entryOfs = blockOfs + head;
        head += INDEX_ENTRY_LENGTH;
        int newBlockSize = head + INDEX_ENTRY_LENGTH;
        if (newBlockSize < defaultIndexBlockSize)
        {
            newBlockSize = defaultIndexBlockSize;
        }
        _footerOffset += newBlockSize;
        _raf.setLength(_footerOffset);
        _raf.seek(blockOfs);
        _raf.writeInt(newBlockSize);
        _raf.writeInt(BLOCK_INDEX);
        _raf.writeByte(DIRTY);
        _raf.writeInt(head);
        IndexBlock blk = new IndexBlock(blockOfs, newBlockSize, head);
        blk.dirty = true;
        _indexBlocks.add(blk);
        _raf.seek(entryOfs);
        _raf.writeLong(dataOfs);
        _raf.writeInt(hash);
        return entryOfs;
    }

    /**
     * Expects the file pointer just after an entry's type and length fields. The bytes go into the
     * shared buffer and are parsed through the shared _bdi, so callers must hold this instance's
     * lock.
     */
    private MediaEntry readEntry(int type, int len) throws IOException
    {
        if (len > _buf.length)
        {
            _buf = new byte[len];
        }
        _raf.readFully(_buf, 0, len);
        _bdi.setBuffer(_buf, 0, len);
        MutableMediaEntry me = createEntry(type);
        if (me != null)
        {
            me.readEntry(_bdi, _context);
        }
        return me;
    }

    /**
     * Parses a pending entry from its buffered bytes without touching the file; removals give
     * null.
     */
    private MediaEntry readEntry(DataEntry de) throws IOException
    {
        int type = de.type;
        if (type == NULL)
        {
            return null;
        }
        byte[] data = de.data;
        _bdi.setBuffer(data, 0, data.length);
        MutableMediaEntry me = createEntry(type);
        if (me != null)
        {
            me.readEntry(_bdi, _context);
        }
        return me;
    }

    /**
     * Writes the 8-byte header counted by DATA_HEADER_LENGTH (type, then data length) followed by
     * the data.
     */
    private void writeDataEntry(DataEntry de) throws IOException
    {
        byte[] data = de.data;
        int dataLen = data.length;
        _raf.writeInt(de.type);
        _raf.writeInt(dataLen);
        _raf.write(data);
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    protected void setDirty(boolean dirty)
    {
        _dirty = dirty;
    }

    /**
     * Always returns -1 without examining the file.
     */
    public long check() throws IOException
    {
        return -1L;
    }

    private boolean _autoRecover;

    /**
     * Collects every readable entry, including pending ones, closes the file, replaces any old
     * ".bkp" copy with it by rename, then writes a fresh file and stores each entry that has a
     * resource through putMediaEntry and flush. With force, a read failure is logged and the
     * entries gathered so far are still rewritten; without it an IOException is thrown before the
     * file is moved.
     */
    public synchronized void recover(boolean force) throws IOException
    {
        logger.info("recover: " + _file);
        logger.info("Reading old media entries...");
        LinkedList mediaEntryList = new LinkedList();
        try
        {
            getAllMediaEntries(mediaEntryList);
        }
        catch (Throwable e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if (!force)
            {
                throw new IOException("Failed to recover media entries: " + e);
            }
        }
        finally
        {
            int count = mediaEntryList.size();
            logger.info("Number of recovered media entries: " + count);
        }
        _raf.close();
        File backupFile = new File(_file.getPath() + ".bkp");
        if (backupFile.exists() && backupFile.isFile())
        {
            logger.info("Deleting old library backup file: " + backupFile);
            if (!backupFile.delete())
            {
                throw new IOException("Failed to delete old backup file: " + backupFile);
            }
        }
        logger.info("Renaming old library file: " + _file + " -> " + backupFile);
        if (!_file.renameTo(backupFile))
        {
            throw new IOException("Failed to rename library backup file: " + _file + " -> "
                    + backupFile);
        }
        // The old block positions describe the renamed file, so all in-memory structures are reset
        // before the new file is written.
        _index.clear();
        _indexBlocks.clear();
        _dataBlocks.clear();
        _footerOffset = -1;
        logger.info("Creating new library file: " + _file);
        _raf = new RandomAccessFile(_file, "rw");
        boolean success = false;
        try
        {
            writeFileHeader();
            writeDirtyFlag(CLEAN);
            // Blocks, and the first footer, start right after the new header.
            _footerOffset = FILE_HEADER_LENGTH;
            int count = mediaEntryList.size();
            logger.info("Writing recovered media entries: " + count);
            Iterator i = mediaEntryList.iterator();
            while (i.hasNext())
            {
                MediaEntry me = (MediaEntry) i.next();
                Resource res = me.getResource();
                if (res != null)
                {
                    putMediaEntry(res, me);
                }
            }
            flush();
            success = true;
            logger.info("Successfully recovered media library file: " + _file);
        }
        finally
        {
            // On failure the new handle is closed, leaving the instance unusable until reopened.
            if (!success)
            {
                _raf.close();
            }
        }
        setDirty(false);
    }

    /**
     * Returns the change in file size, negative when the rewrite shrank the file, or 0 when there
     * is no file. It uses recover(false), so a read failure aborts before the old file is renamed.
     */
    public synchronized long compact() throws IOException
    {
        File f = _file;
        if (f == null)
        {
            return 0;
        }
        logger.info("Compacting media library file: " + f);
        flush();
        long oldFileSize = f.length();
        logger.info("Current media library file size: " + oldFileSize);
        boolean force = false;
        recover(force);
        long newFileSize = f.length();
        long deltaFileSize = newFileSize - oldFileSize;
        logger.info("Compacted media library file size: " + newFileSize + " (" + deltaFileSize
                + ")");
        return deltaFileSize;
    }

    /**
     * Discards stored and pending entries alike by truncating the file to a bare header. No footer
     * block is written until the next flush that has changes, so a file closed right after this
     * holds only the 17 header bytes, which loadLibraryIndex accepts with the footer offset at 17.
     */
    public synchronized void removeAllMediaEntries() throws IOException
    {
        File f = _file;
        if (f == null)
        {
            return;
        }
        logger.info("Removing all media entries: " + f);
        if (_index == null)
        {
            initIndex();
        }
        _index.clear();
        _newDataEntries.clear();
        _indexBlocks.clear();
        _dataBlocks.clear();
        _raf.setLength(0L);
        writeFileHeader();
        writeDirtyFlag(CLEAN);
        _footerOffset = FILE_HEADER_LENGTH;
    }
}
