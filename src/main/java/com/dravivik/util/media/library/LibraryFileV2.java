/*
 * Stores media entries in one random-access file made of a fixed header, then a run of
 * back-to-back pages (index, block and hole), then a footer page, and keeps an in-memory doubly
 * linked list of page descriptors that mirrors that run. Each entry is a block inside a block
 * page. An index page holds a hash table whose slots point at the highest-positioned block of a
 * chain, and each block points to the next lower block of the same slot. The constructor calls
 * open, which parses or creates the file and then picks or creates the index. Lookups, puts and
 * removes hash the resource string to a slot and walk its chain; put appends blocks through
 * allocate and rebuilds a larger index once the entry count passes a threshold, while scanners
 * walk block pages in file order and use a modification count to resume after puts. Methods that
 * touch the file lock this object first and the random access file second, and recover rebuilds
 * the whole file from the entries it can still read.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.buffer.ByteArrayDataInput;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see LibraryFile
 */
public class LibraryFileV2 implements LibraryFile {

    /**
     * Reports repaired corruption as warnings, index rebuilds and allocations at fine levels, and
     * check, compact and recover progress at info level.
     */
    private static final Logger logger = Logger.getLogger(LibraryFileV2.class.getName());

    /**
     * The file version 2.
     */
    protected static final int VERSION_2 = 2;

    /**
     * The current file version.
     */
    protected static final int VERSION = VERSION_2;

    /**
     * The dirty file flag.
     */
    private static final byte DIRTY = (byte)0x7F;

    /**
     * The clean file flag.
     */
    private static final byte CLEAN = (byte)0xCE;

    /**
     * The file header length.
     */
    private static final int FILE_HEADER_LENGTH =
        4  // magic number
        + 4 // version
        + 1 // dirty flag
        + 8 // first page offset
        ;

    /**
     * The index page type.
     */
    private static final int PAGE_TYPE_INDEX = 1111;

    /**
     * The block page type.
     */
    private static final int PAGE_TYPE_BLOCK = 2222;

    /**
     * The hole page type.
     */
    private static final int PAGE_TYPE_HOLE = 5555;

    /**
     * The footer page type.
     */
    private static final int PAGE_TYPE_FOOTER = 7777;

    /**
     * The common page header length.
     */
    private static final int PAGE_HEADER_LENGTH =
        4 // page length
        + 4 // page type
        + 1 // dirty flag
          ;

    /**
     * The page header dirty flag offset.
     */
    private static final int PAGE_HEADER_OFFSET_DIRTY = PAGE_HEADER_LENGTH - 1;

    /**
     * The index header length.
     */
    private static final int INDEX_HEADER_LENGTH =
        8 // number of indexed entries
            ;

    /**
     * The index slot length.
     */
    private static final int INDEX_SLOT_LENGTH =
        8 // next block position
            ;

    /**
     * The block page header length.
     */
    private static final int BLOCK_PAGE_HEADER_LENGTH =
        4 // number of blocks
        + 4 // block start offset
        + 4 // block end offset
            ;

    /**
     * The block header length.
     */
    private static final int BLOCK_HEADER_LENGTH =
        8 // next block position
        + 4 // hash-code
        + 4 // entry type
        + 4 // entry data length
            ;

    /**
     * The block header entry type offset within a block.
     */
    private static final int BLOCK_HEADER_OFFSET_TYPE = 8 + 4;

    /**
     * The maximum media entry data length.
     */
    public static final int MAX_ENTRY_DATA_LENGTH = 1024 * 1024;

    /**
     * The default size of a block page data area.
     */
    public static final int DEFAULT_BLOCK_PAGE_DATA_LENGTH = MAX_ENTRY_DATA_LENGTH;

    /**
     * The default initial length of the index table.
     */
    public static final int INIT_INDEX_TABLE_LENGTH = 1024;

    /**
     * The maximum number of the indexed blocks.
     */
    public static final long MAX_INDEX_ENTRIES = Integer.MAX_VALUE - 1L;

    /**
     * The empty slot value.
     */
    public static final long NULL = 0L;

    /**
     * The type of entry in the deleted state.
     */
    public static final int TYPE_DELETED = 0;

    /**
     * The library encoded type for {@code DefaultMediaEntry}.
     */
    public static final int TYPE_DEFAULT_MEDIA_ENTRY = 1976;

    /**
     * The library encoded type for {@code UnknownMediaEntry}.
     */
    public static final int TYPE_UNKNOWN_MEDIA_ENTRY = 9999;

    /**
     * The library encoded type for {@code DirectoryCacheEntry}.
     */
    public static final int TYPE_DIRECTORY_CACHE_ENTRY = 7438;

    /**
     * The media context.
     */
    private MediaContext context;

    /**
     * The library file.
     */
    private File file;

    /**
     * The random access file.
     */
    private CachedRandomAccessFile raf;

    /**
     * The closed flag.
     */
    private boolean closed;

    /**
     * The file header length.
     */
    private long headerLength = -1L;

    /**
     * The file footer page offset.
     */
    private long footerOffset = -1L;

    /**
     * The dirty flag.
     */
    private boolean dirty;

    /**
     * The byte buffer.
     */
    private byte[] buf;

    /**
     * The byte array reader.
     */
    private ByteArrayDataInput bdi;

    /**
     * The byte array writer.
     */
    private Baos baos;

    /**
     * The data output stream.
     */
    private DataOutputStream dos;

    /**
     * The first page.
     */
    private Page firstPage;

    /**
     * The last page.
     */
    private Page lastPage;

    /**
     * The current index interface.
     */
    private Index index;

    /**
     * The index table entry count threshold.
     */
    private long indexThreshold;

    /**
     * The current index page.
     */
    private IndexPage indexPage;

    /**
     * The total entry count.
     */
    private long entryCount;

    /**
     * The total modification count.
     */
    private int modCount;

    /**
     * The index threshold factor.
     */
    private double indexThresholdFactor = 0.80;

	/**
	 * Creates a new library file.
	 *
	 * @param context the media context.
	 * @param file the media library file.
	 * @param raf the random access file.
	 * @param bufSize the file buffer size (IO buffer size).
	 *
	 * @throws IOException in case of I/O error.
	 */
    public LibraryFileV2(MediaContext context, File file, CachedRandomAccessFile raf, int bufSize) throws IOException {
        this.context = context;
        this.file = file;
        // The file is used as given; close and recover close it, and recover then replaces it with
        // a new instance on the same path.
        this.raf = raf;

        // The buffer must exist before open runs, because open may append the initial index page
        // and createPage zero-fills that page through this buffer; readEntry later swaps in a
        // larger array when an entry exceeds bufSize.
        buf = new byte[ bufSize ];
        // The reader wraps buf, and readEntry points it at the current array on every call since
        // buf may have been replaced.
        bdi = new ByteArrayDataInput(buf, 0, buf.length);
        // Entries are serialized into this stream before a block is chosen, so their exact data
        // length is known; the given size is only the starting capacity and the stream grows as
        // needed.
        baos = new Baos( bufSize );
        dos = new DataOutputStream(baos);

        // Because this runs in the constructor, a bad magic number, version or first-page offset,
        // or an unknown page type, makes construction fail with StreamCorruptedException.
        open();
    }

    /**
     * (Re)Opens the file.
     *
     * @throws IOException in case of I/O error.
     */
    protected void open() throws IOException {
        // Parsed values are gathered in locals and copied to fields at the end, so an exception
        // thrown midway leaves the page list and entry count as they were, though the dirty flag
        // may already be set.
        synchronized( this ) {
            Page firstPage = null;
            Page lastPage = null;
            long dirtyPageCount = 0L;
            long headerLength = -1L;
            long footerOffset = -1L;
            long entryCount = 0L;
            synchronized( raf ) {
                // A zero-length file is treated as new and initialized in the else branch; any
                // other length must begin with a valid header.
                long fileLen = raf.length();
                if (fileLen > 0L) {
                    raf.seek(0L);
                    // The file header is a 4-byte magic number, a 4-byte version, a 1-byte flag
                    // and the 8-byte offset of the first page, 17 bytes in all.
                    final int magic = raf.readInt();
                    if (magic != LibraryFileUtil.HEADER_MAGIC) {
                        throw new StreamCorruptedException("Invalid media library file: " + magic + " != " + LibraryFileUtil.HEADER_MAGIC);
                    }
                    final int ver = raf.readInt();
                    // Only versions from VERSION_2 up to VERSION are accepted; with both equal to
                    // 2, that is version 2 alone.
                    if (ver < VERSION_2 || ver > VERSION) {
                        throw new StreamCorruptedException("Invalid media library file version: " + ver + " (current=" + VERSION + ")");
                    }
                    final byte dirt = raf.readByte();
                    // A header flag other than CLEAN only marks the library dirty and logs a
                    // warning; parsing goes on.
                    if (dirt != CLEAN) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.warning("Dirty or corrupted media library file: dirt=" + dirt + " != " + CLEAN);
                        }
                        setDirty(true);
                    }
                    // The first-page offset must lie between the 17-byte header size and the file
                    // length; page parsing starts there.
                    headerLength = raf.readLong();
                    if (headerLength < FILE_HEADER_LENGTH) {
                        throw new StreamCorruptedException("Invalid first media library offset: " + headerLength + " < " + FILE_HEADER_LENGTH);
                    }
                    if (headerLength > fileLen) {
                        throw new StreamCorruptedException("Invalid first media library offset: " + headerLength + " > " + fileLen);
                    }
                    long pagePos = headerLength;
                    Page prevPage = null;
                    // Pages are read back to back, each starting where the previous one ended,
                    // until fewer than the 9 bytes of a page header remain.
                    outer: for (;;) {
                        // In a well-formed file the footer fills the last 9 bytes, so after
                        // reading it pagePos equals fileLen exactly and nothing is marked dirty;
                        // leftover partial bytes or a missing footer mark the file dirty, and
                        // without a footer the append point is placed where parsing stopped.
                        if (pagePos + PAGE_HEADER_LENGTH > fileLen) {
                            if (pagePos != fileLen) {
                                setDirty(true);
                            }
                            if (footerOffset < 0L) {
                                footerOffset = pagePos;
                                setDirty(true);
                            }
                            this.headerLength = headerLength;
                            this.footerOffset = footerOffset;
                            break outer;
                        }
                        raf.seek(pagePos);
                        // Every page starts with a 4-byte length that includes the 9-byte common
                        // header, then a 4-byte type and a 1-byte flag.
                        final int pageLen = raf.readInt();
                        if (pageLen < PAGE_HEADER_LENGTH) {
                            throw new StreamCorruptedException("Invalid page length: " + pageLen + " < " + PAGE_HEADER_LENGTH);
                        }
                        final int pageType = raf.readInt();
                        // Any flag byte other than CLEAN counts as dirty, which includes a page
                        // left marked DIRTY when createPage did not finish.
                        boolean pageDirty = (raf.readByte() != CLEAN);
                        Page page;
                        switch (pageType) {
                            case PAGE_TYPE_INDEX: {
                                // Index pages carry an 8-byte entry count after the common header;
                                // out-of-range counts are reset to zero and the page marked dirty
                                // rather than failing the open.
                                long count = raf.readLong();
                                if (count < 0L) {
                                    logger.warning("Invalid index block count: " + count);
                                    pageDirty = true;
                                    count = 0L;
                                }
                                if (count > MAX_INDEX_ENTRIES) {
                                    logger.warning("Invalid index block count: " + count + " > " + MAX_INDEX_ENTRIES);
                                    pageDirty = true;
                                    count = 0L;
                                }
                                // The slot count follows from the page length: a 1024-slot page is
                                // 9 + 8 + 1024 * 8 = 8209 bytes, and (8209 - 9 - 8) / 8 gives back
                                // 1024.
                                int tabLen = (pageLen - PAGE_HEADER_LENGTH - INDEX_HEADER_LENGTH) / INDEX_SLOT_LENGTH;
                                if (tabLen < 1) {
                                    logger.warning("Invalid index table length: " + tabLen);
                                    pageDirty = true;
                                    tabLen = 0;
                                }
                                final IndexPage indexPage = new IndexPage(pagePos, pageLen, pageType, tabLen);
                                indexPage.dirty = pageDirty;
                                indexPage.count = count;
                                page = indexPage;
                                break;
                            }
                            case PAGE_TYPE_BLOCK: {
                                // Block pages carry three ints after the common header: the number
                                // of blocks allocated on the page, and the start and end of the
                                // block area as offsets from the page position.
                                int blockCount = raf.readInt();
                                int startOffset = raf.readInt();
                                int endOffset = raf.readInt();

                                // Bad values are replaced instead of rejected; a -1 start or end
                                // offset later makes rebuildIndex throw, since it requires a start
                                // of at least 21 and an end not below the start.
                                if (blockCount < 0) {
                                    logger.warning("Invalid block count: " + blockCount);
                                    pageDirty = true;
                                    blockCount = 0;
                                }
                                if (startOffset < 0) {
                                    logger.warning("Invalid block start offset: " + startOffset);
                                    pageDirty = true;
                                    startOffset = -1;
                                }
                                if (startOffset >= pageLen) {
                                    logger.warning("Invalid block start offset: " + startOffset + " >= " + pageLen);
                                    pageDirty = true;
                                    startOffset = -1;
                                }
                                if (endOffset > pageLen) {
                                    logger.warning("Invalid block end offset: " + endOffset + " > " + pageLen);
                                    pageDirty = true;
                                    endOffset = -1;
                                }
                                if (endOffset < startOffset) {
                                    logger.warning("Invalid block end offset: " + endOffset + " < " + startOffset);
                                    pageDirty = true;
                                    endOffset = -1;
                                }

                                // The sum counts every block the page headers report, including
                                // blocks whose type was later set to TYPE_DELETED, because
                                // deleting never lowers a page's count.
                                entryCount += blockCount;
                                final BlockPage blockPage = new BlockPage(pagePos, pageLen, pageType);
                                blockPage.dirty = pageDirty;
                                blockPage.type = pageType;
                                blockPage.len = pageLen;
                                blockPage.count = blockCount;
                                blockPage.startOffset = startOffset;
                                blockPage.endOffset = endOffset;
                                page = blockPage;
                                break;
                            }
                            // Hole pages stay in the page list so that page positions remain
                            // contiguous; lookups, scans and allocation pass over them.
                            case PAGE_TYPE_HOLE: {
                                final HolePage holePage = new HolePage(pagePos, pageLen, pageType);
                                holePage.dirty = pageDirty;
                                holePage.type = pageType;
                                holePage.len = pageLen;
                                page = holePage;
                                break;
                            }
                            // The footer gets no descriptor; its position becomes the append point
                            // where createPage places the next page.
                            case PAGE_TYPE_FOOTER:
                                page = null;
                                footerOffset = pagePos;
                                break;
                            default: {
                                // Any other type aborts the open with StreamCorruptedException, so
                                // a file holding page types this class does not know cannot be
                                // opened.
                                throw new StreamCorruptedException("Invalid page type: #" + pageType + ", pagePos=" + pagePos + ", file=" + file);
                            }
                        }
                        if (page != null) {
                            if (pageDirty) {
                                dirtyPageCount++;
                            }
                            // The first linked page becomes firstPage, and each later page is
                            // chained to its predecessor through prev and next.
                            if (prevPage == null) {
                                firstPage = page;
                            } else {
                                page.prev = prevPage;
                                prevPage.next = page;
                            }
                            lastPage = page;
                        }
                        prevPage = page;
                        // Only the stored page length moves parsing to the next page, so a wrong
                        // length shifts every later page read.
                        pagePos += pageLen;
                    }
                } else {
                    // A new file gets a header whose first-page offset is 17 and a footer at that
                    // same offset, with no pages between; openIndex then appends the first index
                    // page at 17.
                    headerLength = FILE_HEADER_LENGTH;
                    footerOffset = FILE_HEADER_LENGTH;
                    this.headerLength = headerLength;
                    this.footerOffset = footerOffset;
                    writeHeader();
                    writeFooter();
                }
            }
            this.firstPage = firstPage;
            this.lastPage = lastPage;
            this.entryCount = entryCount;
            // Any dirty page marks the whole library dirty, which isDirty reports; the file is
            // still opened and usable.
            if (dirtyPageCount > 0L) {
                setDirty(true);
            }
            // Runs after the page list is set because it searches that list and may append a new
            // index page to it.
            openIndex();
        }
    }

    /**
     * Write the file header.
     *
     * @throws IOException in case of I/O error.
     */
    protected void writeHeader() throws IOException {
        synchronized( this ) {
            synchronized( raf ) {
                // Always writes the CLEAN flag and the current headerLength; open calls this for
                // an empty file.
                raf.seek(0);
                raf.writeInt(LibraryFileUtil.HEADER_MAGIC);
                raf.writeInt(VERSION);
                raf.writeByte(CLEAN);
                raf.writeLong(headerLength);
            }
        }
    }

    /**
     * Write the file footer.
     *
     * @throws IOException in case of I/O error.
     */
    protected void writeFooter() throws IOException {
        synchronized( this ) {
            synchronized( raf ) {
                // Write EOF header
                raf.seek(footerOffset);
                // The footer is a bare 9-byte page header of the footer type at footerOffset, so
                // footerOffset must be set before calling; createPage advances it past the new
                // page first.
                raf.writeInt(PAGE_HEADER_LENGTH);
                raf.writeInt(PAGE_TYPE_FOOTER);
                raf.writeByte(CLEAN);
            }
        }
    }

    /**
     * Open the current index page.
     *
     * @throws IOException in case of I/O error.
     */
    protected void openIndex() throws IOException {
        synchronized( this ) {
            IndexPage indexPage = null;
            // Takes the first index page in file order; putMediaEntry rewrites replaced index
            // pages as holes on disk, so after a reopen the one index page left is the current
            // table.
            for (Page p = firstPage; p != null; p = p.next) {
                if (p instanceof IndexPage) {
                    indexPage = (IndexPage)p;
                    break;
                }
            }
            if (indexPage == null) {
                // A file without an index page, such as a new one, gets an empty 1024-slot table
                // appended at its end.
                indexPage = createIndexPage(INIT_INDEX_TABLE_LENGTH);
            }
            // With the default factor of 0.80, a 1024-slot table gives a threshold of 819 entries.
            final long indexThreshold = computeIndexThreshold(indexPage.tabLen);
            this.indexThreshold = indexThreshold;
            this.indexPage = indexPage;
            // The same object serves as the current index page and as the Index used for slot
            // lookups.
            index = indexPage;
        }
    }

    /**
     * Computes the new index threshold for the given table length.
     */
    protected long computeIndexThreshold(final long tabLen) {
        // The cast truncates toward zero, so 1640 slots give 1640 * 0.80 = 1312 entries and 1024
        // slots give 819.
        return (long)(tabLen * indexThresholdFactor);
    }

    /**
     * Rebuild the index table.
     *
     * @param tabLen the new index table length.
     *
     * @return the new index page.
     *
     * @throws IOException in case of I/O error.
     */
    protected IndexPage rebuildIndex(final int tabLen) throws IOException {
        synchronized( this ) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("rebuildIndex: tabLen=" + tabLen + ", entryCount=" + entryCount + ", file=" + file);
            }
            synchronized( raf ) {
                final int indexTableLen = tabLen;
                // The new page is appended with every slot zero, which is NULL, because
                // createIndexPage fills its body with zeros.
                final IndexPage newIndexPage = createIndexPage(indexTableLen);
                // Walks every block page in file order, so blocks are linked at rising positions
                // and each chain ends up headed by its highest block, giving the strictly
                // descending chains that lookups require.
                for (Page p = firstPage; p != null; p = p.next) {
                    if (p instanceof BlockPage) {
                        final BlockPage page = (BlockPage)p;
                        int off = page.startOffset;
                        int end = page.endOffset;
                        // A start below the 21 bytes of page and block page headers, an end beyond
                        // the page, or a reversed pair stops the rebuild; open leaves -1 in these
                        // fields for damaged page headers.
                        if (off < PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH) {
                            throw new StreamCorruptedException("Invalid page start offset: " + off + " < " + (PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH));
                        }
                        if (end > page.len) {
                            throw new StreamCorruptedException("Invalid page end offset: " + end + " > " + page.len);
                        }
                        if (end < off) {
                            throw new StreamCorruptedException("Invalid page start/end offset: " + end + " < " + off);
                        }
                        while (off < end) {
                            final long pos = page.pos + off;
                            raf.seek(pos);
                            // The stored next pointer is skipped here; for live blocks it is
                            // overwritten below.
                            raf.readLong();
                            final int hash = raf.readInt();
                            final int type = raf.readInt();
                            final int len = raf.readInt();
                            // A length outside 0 to MAX_ENTRY_DATA_LENGTH would make the step to
                            // the next block wrong, so the rebuild stops instead.
                            if (len < 0) {
                                throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0, pos=" + pos + ", type=" + type + ", page=" + page);
                            }
                            if (len > MAX_ENTRY_DATA_LENGTH) {
                                throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH + ", pos=" + pos + ", type=" + type + ", page=" + page);
                            }
                            // Deleted blocks are left out of every chain; their bytes, including
                            // the old next field, stay as they were.
                            if (type != TYPE_DELETED) {
                                final int slot = newIndexPage.slot(hash);
                                // Prepends the block: its next field receives the slot's current
                                // head, and the slot then points to it.
                                final long old = newIndexPage.read(slot);
                                raf.seek(pos);
                                raf.writeLong(old);
                                newIndexPage.write(slot, pos);
                            }
                            // Blocks are contiguous, each taking its 20-byte header plus its data;
                            // a block with 100 data bytes at offset 21 moves the offset to 141.
                            off += BLOCK_HEADER_LENGTH + len;
                        }
                    }
                }
                return newIndexPage;
            }
        }
    }

    /**
     * Creates a new index page of the given table length.
     *
     * @param indexTableLen the index table length.
     *
     * @return the new index page.
     *
     * @throws IOException in case of I/O error.
     */
    protected IndexPage createIndexPage(final int indexTableLen) throws IOException {
        IndexPage newPage;
        // Page length is the 9-byte page header, the 8-byte count and 8 bytes per slot; 1640 slots
        // give 9 + 8 + 13120 = 13137 bytes.
        final int pageLen = PAGE_HEADER_LENGTH + INDEX_HEADER_LENGTH + indexTableLen * INDEX_SLOT_LENGTH;
        synchronized( this ) {
            // The body is zero-filled so every slot starts as NULL and the stored count reads as
            // zero.
            final boolean clean = true;
            final long pos = createPage(PAGE_TYPE_INDEX, pageLen, clean);
            newPage = new IndexPage(pos, pageLen, PAGE_TYPE_INDEX, indexTableLen);
            // Appends the descriptor at the tail of the list, matching its place in the file at
            // the old footer offset.
            if (lastPage == null) {
                firstPage = newPage;
            } else {
                newPage.prev = lastPage;
                lastPage.next = newPage;
            }
            lastPage = newPage;
        }
        return newPage;
    }

    /**
     * Creates a new block page of the given data length.
     *
     * @param blockDataLen the block data length.
     *
     * @return the new block page.
     *
     * @throws IOException in case of I/O error.
     */
    protected BlockPage createBlockPage(int blockDataLen) throws IOException {
        BlockPage newPage;
        // A default page with 1 MiB of block data is 9 + 12 + 1048576 = 1048597 bytes long.
        int pageLen = PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH + blockDataLen;
        synchronized( this ) {
            // Block pages skip zero-filling since reads stop at endOffset; allocate, the caller,
            // writes the page's count and offsets straight after creation.
            final boolean clean = false;
            final long pos = createPage(PAGE_TYPE_BLOCK, pageLen, clean);
            newPage = new BlockPage(pos, pageLen, PAGE_TYPE_BLOCK);
            // The block area starts right after the 21 bytes of headers and is empty, with start
            // equal to end.
            newPage.startOffset = PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH;
            newPage.endOffset = PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH;
            if (lastPage == null) {
                firstPage = newPage;
            } else {
                newPage.prev = lastPage;
                lastPage.next = newPage;
            }
            lastPage = newPage;
        }
        return newPage;
    }

    /**
     * Creates a new media library page of the given length and type.
     *
     * @param pageType the page type.
     * @param pageLen the page length.
     * @param clean the clean page flag.
     *
     * @return the new page offset.
     *
     * @throws IOException in case of I/O error.
     */
    protected long createPage(final int pageType, final int pageLen, final boolean clean) throws IOException {
        // Every page needs room at least for its own 9-byte header; shorter lengths are rejected
        // before anything is written.
        if (pageLen < PAGE_HEADER_LENGTH) {
            throw new IllegalArgumentException("Invalid page length: " + pageLen + " < " + PAGE_HEADER_LENGTH);
        }
        final long pos;
        synchronized( this ) {
            // The new page takes the old footer position and the footer moves past it, so pages
            // are always added at the end of the file.
            pos = footerOffset;
            footerOffset += pageLen;
            // The footer is written at its new position first, extending the file, and the page
            // header then goes into the gap it left.
            synchronized( raf ) {
                // Write EOF header
                writeFooter();
                // Write page header
                raf.seek(pos);
                // The header is first written with the DIRTY flag; if writing stops before the
                // flag is switched below, open counts the page as dirty.
                raf.writeInt(pageLen);
                raf.writeInt(pageType);
                raf.writeByte(DIRTY);
                // Zero bytes are written through buf in chunks of at most buf.length, which
                // overwrites whatever the shared buffer held; an 8200-byte body with a 4096-byte
                // buffer takes chunks of 4096, 4096 and 8.
                if (clean) {
                    int num = pageLen - PAGE_HEADER_LENGTH;
                    Arrays.fill(buf, (byte)0);
                    while ( num > 0 ) {
                        final int n = Math.min(num, buf.length);
                        raf.write(buf, 0, n);
                        num -= n;
                    }
                }
                // Mark page clean before using
                raf.seek(pos + PAGE_HEADER_OFFSET_DIRTY);
                // Switching the flag to CLEAN is the last step, after the header and any body are
                // on disk.
                raf.writeByte(CLEAN);
            }
        }
        return pos;
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#containsMediaEntry(com.dravivik.util.Resource)
     */
    public boolean containsMediaEntry(Resource resource) throws IOException {
        // Decodes the matching entry just to test for it, so it costs a full lookup.
        return getMediaEntry(resource) != null;
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#getMediaEntry(com.dravivik.util.Resource)
     */
    public MediaEntry getMediaEntry(Resource resource) throws IOException {
        final String path = resource.toString();
        // The hash of the resource's string form picks the slot, and the same hash stored in each
        // block lets most non-matching blocks be passed over without decoding them.
        final int hash = path.hashCode();
        synchronized( this ) {
            final int slot = index.slot(hash);
            synchronized( raf ) {
                // A slot holds the position of its chain's head block, or NULL, which is 0;
                // positions below the 17-byte file header are rejected, so 0 can never be a real
                // block.
                long pos = index.read(slot);
                if (pos == NULL) {
                    return null;
                }
                if (pos >= footerOffset) {
                    throw new StreamCorruptedException("Invalid entry position: " + pos + " >= " + footerOffset);
                }
                // Each block stores the position of the next block in its chain, and positions
                // must strictly decrease along the chain; this bounds the walk and turns a loop in
                // the file into an exception.
                for (;;) {
                    if (pos < FILE_HEADER_LENGTH) {
                        throw new StreamCorruptedException("Invalid entry position: " + pos + " < " + FILE_HEADER_LENGTH);
                    }
                    raf.seek(pos);
                    final long nex = raf.readLong();
                    final int h = raf.readInt();
                    // Equal hashes do not prove a match, because different paths can share a hash
                    // code, so the entry is decoded and its resource compared.
                    if (h == hash) {
                        final int typ = raf.readInt();
                        final int len = raf.readInt();
                        if (len < 0) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0");
                        }
                        if (len > MAX_ENTRY_DATA_LENGTH) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH);
                        }
                        // After the header reads the file pointer sits at the data, which
                        // readEntry consumes; a deleted block decodes to null and is passed over.
                        final MediaEntry me = readEntry(typ, len);
                        if (me != null && resource.equals(me.getResource())) {
                            return me;
                        }
                    }
                    if (nex == NULL) {
                        return null;
                    }
                    if (nex >= pos) {
                        throw new StreamCorruptedException("Invalid entry position: " + nex + " >= " + pos);
                    }
                    pos = nex;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#putMediaEntry(com.dravivik.util.Resource, com.dravivik.util.media.MediaEntry)
     */
    public void putMediaEntry(Resource resource, MediaEntry entry) throws IOException {
        // Only the three exact classes handled by getEntryType can be stored; any other class,
        // subclasses included, fails here before anything is written.
        final int type = getEntryType(entry);
        if (type < 0) {
            throw new IOException("Unsupported media entry type: " + type);
        }
        final String path = resource.toString();
        final int hash = path.hashCode();
        synchronized( this ) {
            baos.reset();
            // Serializing first gives the exact data length, which decides between rewriting in
            // place and writing a new block.
            entry.writeEntry(dos);
            dos.flush();
            final int dataLen = baos.size();
            final int slot = index.slot(hash);
            synchronized( raf ) {
                final long firstPos = index.read(slot);
                if (firstPos >= footerOffset) {
                    throw new StreamCorruptedException("Invalid entry position: " + firstPos + " >= " + footerOffset);
                }
                long pos = firstPos;
                long pre = NULL;
                // Searches the slot's chain for a block holding the same resource, keeping pre on
                // the last block that stays in the chain so a removed block can be unlinked.
                find: for (;;) {
                    if (pos == NULL) {
                        pos = NULL;
                        break find;
                    }
                    if (pos < FILE_HEADER_LENGTH) {
                        throw new StreamCorruptedException("Invalid entry position: " + pos + " < " + FILE_HEADER_LENGTH);
                    }
                    raf.seek(pos);
                    final long nex = raf.readLong();
                    final int h = raf.readInt();
                    if (h == hash) {
                        final int typ = raf.readInt();
                        final int len = raf.readInt();
                        if (len < 0) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0");
                        }
                        if (len > MAX_ENTRY_DATA_LENGTH) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH);
                        }
                        final MediaEntry me = readEntry(typ, len);
                        if (me != null && resource.equals(me.getResource())) {
                            // With an equal length the new type and data overwrite the old block
                            // in place; its position, hash and chain link stay valid, and the
                            // method returns without changing entryCount, modCount or the index.
                            if (len == dataLen) {
                                // Fast update
                                raf.seek(pos + BLOCK_HEADER_OFFSET_TYPE);
                                raf.writeInt(type);
                                raf.seek(pos + BLOCK_HEADER_LENGTH);
                                final int num = baos.writeTo(raf);
                                if (num != dataLen) {
                                    throw new IOException("Unexpected entry data size: " + num + " != " + dataLen);
                                }
                                return;
                            } else {
                                // Delete prior entry
                                raf.seek(pos + BLOCK_HEADER_OFFSET_TYPE);
                                // With a different length the old block is marked deleted and
                                // unlinked, from the slot when it was the head or else from the
                                // previous block's next field, and a new block is written below.
                                raf.writeInt(TYPE_DELETED);
                                entryCount--;
                                if (pre == NULL) {
                                    index.write(slot, nex);
                                } else {
                                    raf.seek(pre);
                                    raf.writeLong(nex);
                                }
                                // pos is set back to pre so that the pre = pos step below keeps
                                // pre on the last surviving block; when the head was removed both
                                // become NULL and the order check is skipped.
                                pos = pre;
                            }
                        }
                    }
                    if (nex == NULL) {
                        pos = NULL;
                        break find;
                    }
                    if (nex >= pos && pos != NULL) {
                        throw new StreamCorruptedException("Invalid entry position: " + nex + " >= " + pos);
                    }
                    pre = pos;
                    pos = nex;
                }
                // Every exit from the search loop leaves pos at NULL, so a new block is always
                // allocated here.
                if (pos == NULL) {
                    pos = allocate(BLOCK_HEADER_LENGTH + dataLen);
                }
                // The head is read again because an unlink above may have changed it.
                final long headPos = index.read(slot);
                final long nextSlotPos;
                // allocate may return a position below the head when it reuses room in an earlier
                // block page, so the new block is inserted where positions keep descending; a
                // position above the head simply becomes the new head.
                if (pos <= headPos) {
                    long prevSlotPos = headPos;
                    // For a chain 9000, 5000, NULL and a new block at 6000: at 9000 the next is
                    // 5000 and 6000 > 5000, so 9000 now links to 6000 and 6000 will link to 5000.
                    // The walk ends at the latest at the NULL end, since every position is above
                    // 0.
                    find: for (;;) {
                        if (prevSlotPos < FILE_HEADER_LENGTH) {
                            throw new StreamCorruptedException("Invalid entry position: " + prevSlotPos + " < " + FILE_HEADER_LENGTH);
                        }
                        raf.seek(prevSlotPos);
                        final long nex = raf.readLong();
                        if (pos > nex) {
                            raf.seek(prevSlotPos);
                            raf.writeLong(pos);
                            nextSlotPos = nex;
                            break find;
                        }
                        prevSlotPos = nex;
                    }
                } else {
                    nextSlotPos = headPos;
                    index.write(slot, pos);
                }
                // The block header is written as next position, hash, type and data length, 20
                // bytes, followed by the serialized data.
                raf.seek(pos);
                raf.writeLong(nextSlotPos);
                raf.writeInt(hash);
                raf.writeInt(type);
                raf.writeInt(dataLen);
                final int num = baos.writeTo(raf);
                raf.flush();
                if (num != dataLen) {
                    throw new IOException("Unexpected entry data size: " + num + " != " + dataLen);
                }
                entryCount++;
                // With 1024 slots the threshold is 819, so the 820th entry doubles to a 1640-slot
                // table whose threshold is 1312; a new table never has fewer than 1024 slots.
                if (entryCount > indexThreshold) {
                    long newTabLen = entryCount * 2L;
                    if (newTabLen < INIT_INDEX_TABLE_LENGTH) {
                        newTabLen = INIT_INDEX_TABLE_LENGTH;
                    }
                    // A table longer than Integer.MAX_VALUE slots cannot be addressed by an int
                    // slot number.
                    if (newTabLen > Integer.MAX_VALUE) {
                        throw new IllegalStateException("Invalid newTabLen: " + newTabLen);
                    }
                    final IndexPage oldIndexPage = indexPage;
                    final long indexThreshold = computeIndexThreshold(newTabLen);
                    final long ms = System.currentTimeMillis();
                    // The rebuild relinks every live block into the new table, including the block
                    // just written.
                    final IndexPage newIndexPage = rebuildIndex((int)newTabLen);
                    final long rebuildTime = System.currentTimeMillis() - ms;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("New Index: entryCount=" + entryCount + ", time=" + rebuildTime + " ms.");
                    }
                    indexPage = newIndexPage;
                    index = newIndexPage;
                    this.indexThreshold = indexThreshold;
                    if (oldIndexPage != null) {
                        // Mark old index as hole
                        final long oldPos = oldIndexPage.pos;
                        // The old page must still lie between the file header and the footer
                        // before its type is rewritten.
                        if (oldPos < headerLength) {
                            throw new StreamCorruptedException("Invalid page position: " + oldPos + " < " + headerLength);
                        }
                        if (oldPos >= footerOffset) {
                            throw new StreamCorruptedException("Invalid page position: " + oldPos + " >= " + footerOffset);
                        }
                        // Skips the length so only the type changes to a hole at offset 4, keeping
                        // the page length and the run of pages intact; open will read it as a hole
                        // and find the new index, while the old descriptor stays in the in-memory
                        // list.
                        raf.seek(oldPos);
                        raf.readInt();
                        raf.writeInt(PAGE_TYPE_HOLE);
                    }
                }
            }
            // Tells open scanners to relocate on their next call; the in-place update returns
            // before reaching this.
            modCount++;
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#removeMediaEntry(com.dravivik.util.Resource)
     */
    public boolean removeMediaEntry(Resource resource) throws IOException {
        final String path = resource.toString();
        final int hash = path.hashCode();
        synchronized( this ) {
            final int slot = index.slot(hash);
            synchronized( raf ) {
                long pos = index.read(slot);
                if (pos == NULL) {
                    return false;
                }
                if (pos >= footerOffset) {
                    throw new StreamCorruptedException("Invalid entry position: " + pos + " >= " + footerOffset);
                }
                // pre tracks the previous block so a match can be unlinked; NULL means the match
                // is the head held in the slot.
                long pre = NULL;
                for (;;) {
                    if (pos < FILE_HEADER_LENGTH) {
                        throw new StreamCorruptedException("Invalid entry position: " + pos + " < " + FILE_HEADER_LENGTH);
                    }
                    raf.seek(pos);
                    final long nex = raf.readLong();
                    final int h = raf.readInt();
                    if (h == hash) {
                        final int typ = raf.readInt();
                        final int len = raf.readInt();
                        if (len < 0) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0");
                        }
                        if (len > MAX_ENTRY_DATA_LENGTH) {
                            throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH);
                        }
                        final MediaEntry me = readEntry(typ, len);
                        // Only the first matching block is removed; it keeps its bytes and its
                        // place in the page count, but its type becomes TYPE_DELETED, so scans
                        // skip it and recover leaves it behind.
                        if (me != null && resource.equals(me.getResource())) {
                            // Delete
                            raf.seek(pos + BLOCK_HEADER_OFFSET_TYPE);
                            raf.writeInt(TYPE_DELETED);
                            entryCount--;
                            if (pre == NULL) {
                                index.write(slot, nex);
                            } else {
                                raf.seek(pre);
                                raf.writeLong(nex);
                            }
                            // Flushes the cached file before reporting the removal.
                            raf.flush();
                            return true;
                        }
                    }
                    // Reaching the chain end without a match returns false and changes nothing.
                    if (nex == NULL) {
                        return false;
                    }
                    if (nex >= pos && pos != NULL) {
                        throw new StreamCorruptedException("Invalid entry position: " + nex + " >= " + pos);
                    }
                    pre = pos;
                    pos = nex;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#createLibraryScanner()
     */
    public LibraryScanner createLibraryScanner() throws IOException {
        // A new scanner starts before the first entry; its first next call reads from the first
        // page.
        return new ScannerImpl();
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#getAllMediaEntries(java.util.Collection)
     */
    public void getAllMediaEntries(Collection dst) throws IOException {
        final LibraryScanner scanner = createLibraryScanner();
        // Entries arrive in the order their blocks lie in the file, not in the order they were
        // put.
        while (scanner.next()) {
            dst.add(scanner.getMediaEntry());
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#removeAllMediaEntries()
     */
    public void removeAllMediaEntries() throws IOException {
        synchronized( this ) {
            synchronized( raf ) {
                // Truncating to zero makes open treat the file as new: it drops the old page list,
                // writes a fresh header and footer, and appends an empty 1024-slot index.
                raf.setLength(0L);
            }
            open();
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#flush()
     */
    public void flush() throws IOException {
        synchronized( this ) {
            // Flushing after close does nothing.
            if (raf != null) {
                synchronized( raf ) {
                    if (!closed) {
                        raf.flush();
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#close()
     */
    public void close() throws IOException {
        synchronized( this ) {
            if (raf != null) {
                synchronized( raf ) {
                    // Only the first call closes; later calls return at once. flush is called
                    // while both monitors are held, which works because Java monitors are
                    // reentrant.
                    if (!closed) {
                        flush();
                        raf.close();
                        closed = true;
                    }
                }
            }
        }
    }

    /**
     * Gets the media entry type encoded value for the given entry object.
     * No external entries are supported.
     *
     * @param entry the media entry.
     *
     * @return the media entry type encoded value.
     */
    protected int getEntryType(MediaEntry entry) {
        // Uses exact class equality, so a subclass of a supported class maps to -1.
        Class type = entry.getClass();
        if (type == DefaultMediaEntry.class) {
            return TYPE_DEFAULT_MEDIA_ENTRY;
        }
        if (type == UnknownMediaEntry.class) {
            return TYPE_UNKNOWN_MEDIA_ENTRY;
        }
        if (type == DirectoryCacheEntry.class) {
            return TYPE_DIRECTORY_CACHE_ENTRY;
        }
        return -1;
    }

    /**
     * Creates a new media entry object of the given encoded media entry type.
     *
     * @param type the encoded media entry type.
     *
     * @return the new media entry object.
     *
     * @throws IllegalArgumentException in case of unknown type.
     */
    protected MutableMediaEntry createEntry(final int type) throws IllegalArgumentException {
        switch (type) {
            // TYPE_DELETED yields null, which readEntry returns and which scans and lookups treat
            // as no entry.
            case TYPE_DELETED: {
                return null;
            }
            case TYPE_DEFAULT_MEDIA_ENTRY: {
                return new DefaultMediaEntry();
            }
            case TYPE_UNKNOWN_MEDIA_ENTRY: {
                return new UnknownMediaEntry();
            }
            case TYPE_DIRECTORY_CACHE_ENTRY: {
                return new DirectoryCacheEntry();
            }
            default: {
                // An unknown type code in a block ends the lookup or scan with
                // IllegalArgumentException raised from readEntry.
                throw new IllegalArgumentException("Unsupported media entry type: " + type);
            }
        }
    }

    /**
     * Reads the entry data of the given length at the current file position.
     * Returns {@code null} for deleted entries.
     */
    private MediaEntry readEntry(int type, int len) throws IOException {
        // buf only grows, and at most to MAX_ENTRY_DATA_LENGTH since every caller rejects longer
        // data first.
        if (len > buf.length) {
            buf = new byte[len];
        }
        // Reads from the current file position, so callers must have just read the block header's
        // length field.
        raf.readFully(buf, 0, len);
        bdi.setBuffer(buf, 0, len);
        final MutableMediaEntry me = createEntry(type);
        // Deleted blocks still have their data read, which moves the file pointer past them, but
        // nothing is decoded.
        if (me != null) {
            me.readEntry(bdi, context);
        }
        return me;
    }

    /**
     * Advances the scanner to the next non-deleted entry.
     *
     * @return {@code true} if an entry was found.
     */
    protected boolean scan(final ScannerImpl s) throws IOException {
        BlockPage page = s.page;
        int offset = s.offset;
        int length = s.length;
        Page p = page;
        synchronized( this ) {
            synchronized( raf ) {
                // A fresh scanner has length -1 and no page; it starts at the first page and
                // records the current modCount.
                if (length < 0 && p == null) {
                    s.origModCount = modCount;
                    p = firstPage;
                    offset = 0;
                    length = 0;
                } else if (modCount != s.origModCount) {
                    // Relocate the scan position after a modification
                    long minPos = NULL;
                    // minPos is the absolute position just past the block last returned, where the
                    // next block starts; a scanner without a page keeps NULL, matches no page and
                    // so ends.
                    if (page != null) {
                        minPos = page.pos + offset + length;
                        page = null;
                    }
                    s.origModCount = modCount;
                    // Finds the block page containing minPos and walks its blocks until one whose
                    // type field lies at or after minPos, which is the block that starts at
                    // minPos.
                    for (p = firstPage; p != null; p = p.next) {
                        if (p instanceof BlockPage && minPos > p.pos && minPos <= p.pos + p.len) {
                            page = (BlockPage)p;
                            offset = page.startOffset;
                            length = 0;
                            while (offset < page.endOffset) {
                                final long pos = page.pos + offset + BLOCK_HEADER_OFFSET_TYPE;
                                if (pos >= minPos) {
                                    break;
                                }
                                raf.seek(pos);
                                raf.readInt();
                                final int len = raf.readInt();
                                if (len < 0) {
                                    throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0");
                                }
                                if (len > MAX_ENTRY_DATA_LENGTH) {
                                    throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH);
                                }
                                length = BLOCK_HEADER_LENGTH + len;
                                offset += length;
                            }
                            // Example: page at 1000, scanner at offset 21 with length 50, so
                            // minPos is 1071. The walk reads the block at 21, sets length 50 and
                            // offset 71, stops since the type field at 1083 is past 1071, then
                            // steps back to 21, and the loop below adds 50 to resume at 71.
                            offset -= length;
                            // When the step-back lands inside the block area this page is used;
                            // otherwise the search goes on and ends with p null, which finishes
                            // the scan.
                            if (offset < page.endOffset) {
                                break;
                            }
                        }
                    }
                }
                // Walks the remaining pages and passes over non-block pages; offset and length are
                // reset when moving on so each page is read from its startOffset.
                while (p != null) {
                    if (p instanceof BlockPage) {
                        page = (BlockPage)p;
                        for (;;) {
                            // A positive length means a block on this page was already visited, so
                            // the offset moves past it; otherwise reading starts at startOffset.
                            if (length > 0) {
                                offset += length;
                            } else {
                                offset = page.startOffset;
                            }
                            if (offset >= page.endOffset) {
                                break;
                            }
                            // Seeks straight to the type field, skipping the next pointer and
                            // hash, which a scan does not need.
                            final long pos = page.pos + offset + BLOCK_HEADER_OFFSET_TYPE;
                            raf.seek(pos);
                            final int type = raf.readInt();
                            final int len = raf.readInt();
                            if (len < 0) {
                                throw new StreamCorruptedException("Invalid entry data length: " + len + " < 0");
                            }
                            if (len > MAX_ENTRY_DATA_LENGTH) {
                                throw new StreamCorruptedException("Invalid entry data length: " + len + " > " + MAX_ENTRY_DATA_LENGTH);
                            }
                            length = BLOCK_HEADER_LENGTH + len;
                            final MediaEntry e = readEntry(type, len);
                            // Deleted blocks give null and are skipped; the first live entry is
                            // stored in the scanner with its page, offset and total block length.
                            if (e != null) {
                                s.page = page;
                                s.offset = offset;
                                s.length = length;
                                s.entry = e;
                                return true;
                            }
                        }
                    }
                    p = p.next;
                    offset = 0;
                    length = 0;
                }
            }
        }
        // Exhaustion leaves offset 0 and a null entry, so the getters then return null or 0
        // instead of throwing, and further next calls keep returning false.
        s.page = null;
        s.offset = 0;
        s.length = 0;
        s.entry = null;
        return false;
    }

    /**
     * Allocates space for a block of the given size, creating a new block page if needed.
     *
     * @return the block position.
     */
    private long allocate(final int size) throws IOException {
        BlockPage page = null;
        int ofs = -1;
        // Searches from the last page backwards for the nearest block page whose unused tail still
        // fits the block; earlier pages can still have room after an index page or a page sized
        // for one large block was appended.
        for (Page p = lastPage; p != null; p = p.prev) {
            if (p instanceof BlockPage) {
                BlockPage bp = (BlockPage)p;
                ofs = bp.endOffset;
                if (ofs + size <= bp.len) {
                    page = bp;
                    break;
                }
            }
        }
        // A new page holds at least 1 MiB of block data, more when one block is larger: a block of
        // 20 header bytes plus the 1048576-byte maximum data gets a page with exactly 1048596 data
        // bytes.
        if (page == null) {
            int blockDataLen = DEFAULT_BLOCK_PAGE_DATA_LENGTH;
            if (size > blockDataLen) {
                blockDataLen = size;
            }
            page = createBlockPage(blockDataLen);
            ofs = page.endOffset;
        }
        // The count covers every block ever allocated on the page, and the page's count and
        // offsets are written at once so a reopen sees the grown block area.
        page.count++;
        page.endOffset = ofs + size;
        raf.seek(page.pos + PAGE_HEADER_LENGTH);
        raf.writeInt(page.count);
        raf.writeInt(page.startOffset);
        raf.writeInt(page.endOffset);
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("allocate: size=" + size + ", page=" + page + ", pos=" + (page.pos + ofs));
        }
        // Returns an absolute position: on a new page at 10000 the first block lands at 10021, and
        // a 120-byte block moves endOffset from 21 to 141.
        return page.pos + ofs;
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#isDirty()
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the dirty flag.
     *
     * @param dirty the dirty flag.
     */
    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#check()
     */
    public long check() throws IOException {
        long blocks = 0L;
        synchronized( this ) {
            synchronized( raf ) {
                // Block checks run first and their count, deleted blocks included, becomes the
                // result.
                blocks = checkBlocks();
                checkIndex();
            }
        }
        return blocks;
    }

    /**
     * Checks the index.
     *
     * @throws IOException in case of I/O error.
     */
    protected void checkIndex() throws IOException {
        synchronized( this ) {
            logger.info("Checking index: file=" + file);
            synchronized( raf ) {
                IndexPage indexPage = null;
                for (Page p = firstPage; p != null; p = p.next) {
                    if ( p instanceof IndexPage ) {
                        indexPage = (IndexPage)p;
                    }
                }
                if ( indexPage == null ) {
                    return;
                }
                logger.info("FIXME TODO check index: " + indexPage);
                return;
            }
        }
    }

    /**
     * Checks all blocks.
     *
     * @return total number of checked blocks.
     *
     * @throws IOException in case of I/O error.
     */
    protected long checkBlocks() throws IOException {
        long totalBlocks = 0L;
        synchronized( this ) {
            logger.info("Checking blocks: file=" + file);
            synchronized( raf ) {
                Page prev = null;
                Page p;
                for (p = firstPage; p != null; p = p.next) {
                    // Checks the in-memory list against the file layout: back links agree, the
                    // first page starts at headerLength, each page starts where the previous
                    // ended, and the last page visited is lastPage.
                    if (p.prev != prev) {
                        throw new StreamCorruptedException("Invalid previous page: " + p.prev + " != " + prev);
                    }
                    if (prev == null) {
                        if (p.pos != headerLength) {
                            throw new StreamCorruptedException("Invaid first page position: " + p.pos + " != " + headerLength);
                        }
                    } else {
                        long expectedPos = prev.pos + prev.len;
                        if (p.pos != expectedPos) {
                            throw new StreamCorruptedException("Invaid page position: " + p.pos + " != " + expectedPos);
                        }
                    }
                    if (p.len < PAGE_HEADER_LENGTH) {
                        throw new StreamCorruptedException("Invalid page length: " + p.len + " < " + PAGE_HEADER_LENGTH);
                    }
                    if (p instanceof BlockPage) {
                        BlockPage bp = (BlockPage)p;
                        int blockPageHeaderLen = PAGE_HEADER_LENGTH + BLOCK_PAGE_HEADER_LENGTH;
                        int endOffset = bp.endOffset;
                        if (endOffset < blockPageHeaderLen) {
                            throw new StreamCorruptedException("Invalid block page end offset: " + endOffset + " < " + blockPageHeaderLen);
                        }
                        if (endOffset > p.len) {
                            throw new StreamCorruptedException("Invalid block page end offset: " + endOffset + " > " + p.len + ", page=" + p);
                        }
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Checking page: " + p + ", count=" + bp.count);
                        }
                        int blockNum = 0;
                        // Blocks are walked from the fixed 21-byte start rather than from the
                        // stored startOffset.
                        int blockOfs = blockPageHeaderLen;
                        while (blockOfs < endOffset) {
                            raf.seek(p.pos + blockOfs);
                            final long nextSlotPos = raf.readLong();
                            final int hashCode = raf.readInt();
                            final int type = raf.readInt();
                            final int dataLen = raf.readInt();
                            if (dataLen < 0) {
                                final String info = ", type=#" + type + ", dataLen=" + dataLen + ", page=" + p;
                                throw new StreamCorruptedException("Invalid block data length: " + dataLen + " < 0" + info);
                            }
                            if (dataLen > endOffset - blockOfs) {
                                final String info = ", type=#" + type + ", dataLen=" + dataLen + ", page=" + p;
                                throw new StreamCorruptedException("Invalid block data length: " + dataLen + " > " + (endOffset - blockOfs) + info);
                            }
                            if (dataLen > MAX_ENTRY_DATA_LENGTH) {
                                final String info = ", type=#" + type + ", dataLen=" + dataLen + ", page=" + p;
                                throw new StreamCorruptedException("Invalid block data length: " + dataLen + " > " + MAX_ENTRY_DATA_LENGTH + info);
                            }
                            // Next pointers must be NULL or a position after the file header and
                            // before the footer.
                            if (nextSlotPos < FILE_HEADER_LENGTH && nextSlotPos != NULL) {
                                final String info = ", type=#" + type + ", dataLen=" + dataLen + ", page=" + p;
                                throw new StreamCorruptedException("Invalid next slot position: " + nextSlotPos + " < " + FILE_HEADER_LENGTH + info);
                            }
                            if (nextSlotPos >= footerOffset) {
                                final String info = ", type=#" + type + ", dataLen=" + dataLen + ", page=" + p;
                                throw new StreamCorruptedException("Invalid next slot position: " + nextSlotPos + " >= " + footerOffset + info);
                            }
                            final MutableMediaEntry entry = createEntry(type);
                            if (entry != null) {
                                // The entry is decoded straight from the file, then its resource
                                // is hashed again and compared with the stored hash, which lookups
                                // rely on to choose the slot and to filter blocks.
                                entry.readEntry(raf, context);
                                final Resource resource = entry.getResource();
                                if (resource == null) {
                                    throw new StreamCorruptedException("Invalid entry resource: " + resource);
                                }
                                final String path = resource.toString();
                                final int hash = path.hashCode();
                                if (hashCode != hash) {
                                    throw new StreamCorruptedException("Invalid entry hash-code: " + hashCode + " != " + hash);
                                }
                            }
                            blockOfs += BLOCK_HEADER_LENGTH + dataLen;
                            blockNum++;
                        }
                        // The number of blocks walked must equal the page's stored count; deleted
                        // blocks count on both sides.
                        if (blockNum != bp.count) {
                            throw new StreamCorruptedException("Invalid number of blocks: " + blockNum + " != " + bp.count + ", page=" + bp);
                        }
                        totalBlocks += blockNum;
                    }
                    prev = p;
                }
                if (lastPage != prev) {
                    throw new StreamCorruptedException("Invaid last page: " + lastPage + " != " + prev);
                }
            }
        }
        logger.info("Number of blocks: " + totalBlocks);
        return totalBlocks;
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#compact()
     */
    public long compact() throws IOException {
        synchronized( this ) {
            final File f = file;
            // A library without a File cannot be rewritten, so the call reports no change in size.
            if (f == null) {
                return 0L;
            }
            logger.info("Compacting media library file: " + f);
            long deltaFileSize = 0L;
            synchronized( raf ) {
                flush();
                final long oldFileSize = f.length();
                logger.info("Current media library file size: " + oldFileSize);
                final boolean force = false;
                // Compaction is a non-forced recover: the file is rebuilt from the live entries
                // only, so deleted blocks and hole pages are not carried over.
                recover(force);
                final long newFileSize = f.length();
                // Negative when the file shrank: 5,000,000 bytes before and 3,000,000 after return
                // -2,000,000.
                deltaFileSize = newFileSize - oldFileSize;
                logger.info("Compacted media library file size: " + newFileSize + " (" + deltaFileSize + ")");
            }
            return deltaFileSize;
        }
    }

    /* (non-Javadoc)
     * @see com.dravivik.util.media.library.LibraryFile#recover(boolean)
     */
    public void recover(boolean force) throws IOException {
        synchronized( this ) {
            final File f = file;
            if (f == null) {
                return;
            }
            logger.info("Recovering media library file: " + f);
            // Now I have to read in all the old media entries
            synchronized( raf ) {
                logger.info("Reading old media entries...");
                final LinkedList mediaEntryList = new LinkedList();
                // Entries are read through a scanner, so only blocks reached by walking the pages
                // and not marked deleted are kept.
                try {
                    getAllMediaEntries(mediaEntryList);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    // Without force a read failure aborts before the file is touched; with force
                    // the entries read up to the failure are still written back.
                    if (!force) {
                        throw new IOException("Failed to recover media entries: " + e);
                    }
                } finally {
                    final int count = mediaEntryList.size();
                    logger.info("Number of recovered media entries: " + count);
                }

                // Now close
                raf.close();

                // the backup file
                final File backupFile = new File(file.getPath() + ".bkp");

                // delete old backup file
                if (backupFile.exists() && backupFile.isFile()) {
                    // Only one backup is kept: an existing one is deleted before the current file
                    // is renamed to it.
                    logger.info("Deleting old library backup file: " + backupFile);
                    if (!backupFile.delete()) {
                        throw new IOException("Failed to delete old backup file: " + backupFile);
                    }
                }

                // rename the library file to backup file.
                logger.info("Renaming old library file: " + file + " -> " + backupFile);
                // The library file is renamed rather than copied, so the new file starts empty at
                // the original path and the backup keeps the old content.
                if (!file.renameTo(backupFile)) {
                    throw new IOException("Failed to rename library backup file: " + file + " -> " + backupFile);
                }

                // The old page list and index are dropped before open builds new ones for the
                // empty file.
                firstPage = null;
                lastPage = null;
                index = null;

                // open
                logger.info("Creating new library file: " + file);
                final int cacheSize = CachedRandomAccessFile.DEFAULT_CACHE_SIZE;
                // The new file uses the default cache size, not the buffer size passed to the
                // constructor.
                raf = new CachedRandomAccessFile(file, "rw", cacheSize);
                boolean success = false;
                try {
                    // open sees a zero-length file and writes a header, footer and initial index;
                    // each entry is then stored through putMediaEntry, which grows the index as
                    // usual.
                    open();
                    // Now write the data
                    final int count = mediaEntryList.size();
                    logger.info("Writing recovered media entries: " + count);
                    for (Iterator i = mediaEntryList.iterator(); i.hasNext(); ) {
                        MediaEntry me = (MediaEntry)i.next();
                        Resource res = me.getResource();
                        // Entries without a resource cannot be keyed and are dropped.
                        if (res != null) {
                            putMediaEntry(res, me);
                        }
                    }
                    flush();
                    success = true;
                    logger.info("Successfully recovered media library file: " + file);
                } finally {
                    // On failure the new file is closed and the exception propagates, while the
                    // backup file keeps the previous content.
                    if (!success) {
                        raf.close();
                    }
                }

                // now set this to false
                setDirty(false);
            }
        }
    }

    //--- Nested classes ------------------------------------------------------

    protected interface Index {

        /**
         * Maps a resource hash to a slot number in the table.
         */
        int slot(final int hash) throws IOException;

        /**
         * Returns the head position stored in the slot, NULL when the slot is empty.
         */
        long read(final int slot) throws IOException;

        /**
         * Replaces the head position stored in the slot.
         */
        void write(final int slot, final long newPos) throws IOException;

    }

    /**
     * In-memory descriptor of one page, linked to its neighbours in file order; pos is absolute
     * and len includes the 9-byte page header.
     */
    protected class Page {
        // the previous page.
        protected Page prev;
        // the next page.
        protected Page next;
        // the page position.
        protected long pos;
        // the page length.
        protected int len;
        // the page type.
        protected int type;
        // the page dirty flag.
        protected boolean dirty;

        protected Page(long pos, int len, int type) {
            this.pos = pos;
            this.len = len;
            this.type = type;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return super.toString() + "[pos=" + pos + ", len=" + len + ", type=#" + type + "]";
        }

    }

    /**
     * Index page whose table of 8-byte slots starts 17 bytes into the page, after the page header
     * and the count; each slot holds the head position of one chain.
     */
    protected class IndexPage extends Page implements Index {
        protected final int tabLen;
        protected final int tabOfs;
        protected long count;

        public IndexPage(long pos, int len, int type, int tabLen) {
            super(pos, len, type);
            this.tabLen = tabLen;
            tabOfs = PAGE_HEADER_LENGTH + INDEX_HEADER_LENGTH;
        }

        public int slot(int hash) {
            // Masking the sign bit keeps the remainder non-negative: a hash of -1 becomes
            // 2147483647, which gives slot 1023 in a 1024-slot table.
            return (hash & 0x7FFFFFFF) % tabLen;
        }

        public long read(final int slot) throws IOException {
            // For a page at 17, slot 3 is the 8 bytes at 17 + 17 + 3 * 8 = 58.
            long pos = this.pos + tabOfs + slot * INDEX_SLOT_LENGTH;
            raf.seek(pos);
            return raf.readLong();
        }

        public void write(final int slot, final long newPos) throws IOException {
            long pos = this.pos + tabOfs + slot * INDEX_SLOT_LENGTH;
            raf.seek(pos);
            raf.writeLong(newPos);
        }

    }

    /**
     * Block page descriptor; startOffset and endOffset are relative to pos and bound the area of
     * contiguous blocks, with new blocks placed at endOffset.
     */
    protected class BlockPage extends Page {
        /**
         * Blocks ever allocated on the page, deleted ones included.
         */
        protected int count = 0;
        protected int startOffset;
        protected int endOffset;

        public BlockPage(long pos, int len, int type) {
            super(pos, len, type);
        }

    }

    /**
     * Descriptor for space no longer in use, such as a replaced index page; nothing reads its
     * contents.
     */
    protected class HolePage extends Page {
        public HolePage(long pos, int len, int type) {
            super(pos, len, type);
        }

    }

    /**
     * Cursor over live entries, moved by scan; offset and length start at -1 to mark a scanner
     * that has not moved yet.
     */
    protected class ScannerImpl implements LibraryScanner {
        protected BlockPage page;
        protected int offset = -1;
        protected int length = -1;
        protected MediaEntry entry;
        /**
         * The modCount seen at the last scan; a difference makes scan resume just past the current
         * block.
         */
        protected int origModCount;

        public ScannerImpl() throws IOException {
        }

        /* (non-Javadoc)
         * @see com.dravivik.util.media.library.LibraryScanner#next()
         */
        public boolean next() throws IOException {
            // Delegates to the enclosing file, which updates this scanner's fields under its
            // locks.
            return scan(this);
        }

        /* (non-Javadoc)
         * @see com.dravivik.util.media.library.LibraryScanner#getMediaEntry()
         */
        public MediaEntry getMediaEntry() throws IOException {
            // Before the first next call offset is -1 and there is no current entry.
            if (offset < 0) {
                throw new NoSuchElementException();
            }
            return entry;
        }

        public BlockPage getPage() {
            if (offset < 0) {
                throw new NoSuchElementException();
            }
            return page;
        }

        public int getOffset() {
            if (offset < 0) {
                throw new NoSuchElementException();
            }
            return offset;
        }

        public int getLength() {
            if (offset < 0) {
                throw new NoSuchElementException();
            }
            return length;
        }

    }

    /**
     * Output stream that hands its bytes straight to a file without the copy that toByteArray
     * makes.
     */
    protected class Baos extends ByteArrayOutputStream {

        public Baos(int size) {
            super(size);
        }

        public int writeTo(RandomAccessFile raf) throws IOException {
            // Inside this subclass buf and count are the inherited fields of
            // ByteArrayOutputStream, not the enclosing file's buf, because inherited members take
            // precedence over those of the enclosing class.
            final int num = count;
            raf.write(buf, 0, num);
            return num;
        }

    }

}
