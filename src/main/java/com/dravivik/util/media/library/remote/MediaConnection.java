/*
 * Client side of a binary request/reply protocol for a remote media library, carried over one
 * socket. Most operations write a request code to out, then an int length and a payload built in
 * the reusable baos/bdos scratch buffer. They then read a one-byte return code from in and, for
 * some requests, a length-prefixed result that readResult copies into buf for parsing through
 * bdis. Request and reply share one connection and the scratch buffers are shared instance state,
 * so the methods that exchange messages are synchronized and one exchange finishes before the next
 * starts. Stream operations return RemoteInputStream objects that call back into read, seek and
 * close(int, byte[]) by stream id, and their read buffers are recycled through a small pool of
 * soft references.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.Resource;
import com.dravivik.util.buffer.ByteArrayOutputBuffer;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MediaUtil;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.media.library.SeekableAudioInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaConnection implements ProtocolConst {
    
    /**
     * Default size in bytes of a stream read buffer created by createRemoteInputStream.
     */
    public static final int DEFAULT_STREAM_BUFFER_SIZE = 65536;
    
    /**
     * Default upper bound on the number of soft references kept in bufferPool.
     */
    public static final int DEFAULT_BUFFER_POOL_CAPACITY = 16;
    
    
    /**
     * Passed to DefaultMediaEntry.readEntry whenever a media entry is decoded from a reply.
     */
    private final MediaContext context;
    
    private final Logger logger;
    
    /**
     * Only close() and isConnected look at the socket itself; all traffic goes through in and out.
     */
    private final Socket socket;
    
    /**
     * Carries return codes, result blocks, crate listings and stream data back from the server.
     */
    private final DataInputStream in;
    
    private final DataOutputStream out;
    
    /**
     * Holds the current result block; its length, fixed by inBufSize, is the largest result
     * readResult accepts.
     */
    private byte[] buf;
    
    /**
     * Wraps buf so that bdis can parse the block readResult has just copied in.
     */
    private ByteArrayInputStream bais;
    
    private DataInputStream bdis;
    
    /**
     * Scratch area for request payloads; each request resets it, and only getCount() bytes of
     * getBuffer() are sent.
     */
    private ByteArrayOutputBuffer baos;
    
    private DataOutputStream bdos;
    
    /**
     * Size of new buffers, and also the exact length close(int, byte[]) requires before it pools a
     * returned buffer.
     */
    private int streamBufferSize = DEFAULT_STREAM_BUFFER_SIZE;
    
    private int bufferPoolCapacity = DEFAULT_BUFFER_POOL_CAPACITY;
    
    // pool of soft references to reusable stream buffers
    private LinkedList bufferPool;
    
    
    /**
     * Only context, logger and socket are null-checked; in and out are stored as given. inBufSize
     * fixes buf for the lifetime of the connection, and outBufSize is handed to
     * ByteArrayOutputBuffer.
     */
    public MediaConnection(MediaContext context, Logger logger, Socket socket, DataInputStream in, int inBufSize, DataOutputStream out, int outBufSize) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (logger == null) {
            throw new NullPointerException("logger");
        }
        if (socket == null) {
            throw new NullPointerException("socket");
        }
        this.context = context;
        this.logger = logger;
        this.socket = socket;
        this.in = in;
        this.out = out;
        this.bufferPool = new LinkedList();
        this.buf = new byte[inBufSize];
        this.bais = new ByteArrayInputStream(this.buf);
        this.bdis = new DataInputStream(this.bais);
        this.baos = new ByteArrayOutputBuffer(outBufSize);
        this.bdos = new DataOutputStream(this.baos);
    }
    
    
    /**
     * Returns at once if the socket is already closed. Otherwise it sends RQ_DISCONNECT without
     * waiting for a reply, and the finally block closes the socket even when that write fails.
     */
    public synchronized void close() throws IOException {
        if (this.socket.isClosed()) {
            return;
        }
        try {
            this.out.writeByte(RQ_DISCONNECT);
            this.out.flush();
        } finally {
            this.socket.close();
        }
    }
    
    /**
     * Not synchronized and makes no round trip; the answer reflects only the local socket state.
     */
    public boolean isConnected() {
        Socket s = this.socket;
        return s == null ? false : s.isConnected() && !s.isClosed();
    }
    
    /**
     * The payload is just the path in modified UTF-8, and no result block follows. Every return
     * code other than RC_SUCCESS, including errors, yields false.
     */
    public synchronized boolean containsMediaEntry(MediaResource resource) throws IOException {
        // serialize arguments:
        String remotePath = resource.getPath();
        // Clears the previous request's bytes so they are not sent again.
        this.baos.reset();
        this.bdos.writeUTF(remotePath);
        this.bdos.flush();
        // getBuffer() may be longer than what was written, so only len bytes go on the wire.
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_HAS_ENTRY);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        return rc == RC_SUCCESS;
    }
    
    /**
     * Returns null on RC_NOT_FOUND and throws on any other non-success code.
     * DataOutputStream.write(int) sends only the low 8 bits of flags, so flags 0x1FF goes out as
     * 0xFF.
     */
    public synchronized MediaEntry getMediaEntry(MediaResource resource, int flags) throws IOException {
        // serialize arguments:
        String remotePath = resource.getPath();
        this.baos.reset();
        this.bdos.write(flags);
        this.bdos.writeUTF(remotePath);
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_GET_ENTRY);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc == RC_NOT_FOUND) {
            return null;
        } else if (rc != RC_SUCCESS) {
            throw new IOException("getMediaEntry failed with return code: " + rc);
        }
        // read result:
        readResult();
        DefaultMediaEntry entry = new DefaultMediaEntry();
        entry.readEntry(this.bdis, this.context);
        // Attaches the caller's resource to the decoded entry; the path itself is not read back
        // from the reply.
        entry.setResource(resource);
        return entry;
    }
    
    /**
     * Asks for the entries of num crate entries starting at off, for example off 10 and num 3
     * sends items 10, 11 and 12. The reply holds a count that must equal num, then one return code
     * per item, followed by an encoded entry when that code is RC_SUCCESS. Exactly num items are
     * appended to dstMediaEntries in request order, with null for each failed item, so position i
     * matches crateEntryList index off+i. The whole reply must fit in buf.
     */
    public synchronized void getMediaEntries(List crateEntryList, int off, int num, int flags, Collection dstMediaEntries) throws IOException {
        // serialize arguments:
        this.baos.reset();
        this.bdos.write(flags);
        this.bdos.writeInt(num);
        for (int i = 0; i < num; i++) {
            MediaCrateEntry mce = (MediaCrateEntry)crateEntryList.get(off + i);
            MediaResource res = (MediaResource)mce.getResource();
            this.bdos.writeUTF(res.getPath());
        }
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_GET_ENTRIES);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("getMediaEntries failed with return code: " + rc);
        }
        // read result:
        readResult();
        // A count mismatch aborts before anything is added to dstMediaEntries.
        int num2 = this.bdis.readInt();
        if (num2 != num) {
            throw new IOException("getMediaEntries failed with invalid number of results: " + num2 + " != " + num);
        }
        for (int i = 0; i < num; i++) {
            rc = this.bdis.readByte();
            DefaultMediaEntry me;
            if (rc == RC_SUCCESS) {
                me = new DefaultMediaEntry();
                me.readEntry(this.bdis, this.context);
                MediaCrateEntry mce = (MediaCrateEntry)crateEntryList.get(off + i);
                me.setResource((MediaResource)mce.getResource());
            } else {
                me = null;
            }
            dstMediaEntries.add(me);
        }
    }

    /**
     * The payload is the path followed by the entry's own encoding. The entry is written with a
     * null resource because the path already travels in front of it.
     */
    public synchronized void putMediaEntry(MediaResource resource, MediaEntry entry) throws IOException {
        if (resource == null || entry == null) {
            throw new NullPointerException();
        }
        // serialize arguments:
        String remotePath = resource.getPath();
        this.baos.reset();
        this.bdos.writeUTF(remotePath);
        entry.writeEntry(this.bdos, (Resource)null);
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_PUT_ENTRY);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("putMediaEntry failed with return code: " + rc);
        }
    }
    
    /**
     * The payload is the path followed by the rating as an 8-byte IEEE double. No result follows
     * the return code.
     */
    public synchronized void setUserRating(MediaResource resource, double rating) throws IOException {
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeUTF(resource.getPath());
        this.bdos.writeDouble(rating);
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_SET_RATING);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("setUserRating failed with return code: " + rc);
        }
    }
    
    /**
     * The comment is encoded by MediaUtil.writeString after the path, and no result follows the
     * return code.
     */
    public synchronized void setUserComment(MediaResource resource, String comment) throws IOException {
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeUTF(resource.getPath());
        MediaUtil.writeString(comment, this.bdos);
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_SET_COMMENT);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("setUserComment failed with return code: " + rc);
        }
    }

    /**
     * Sends the crate id directly with writeUTF and no length frame. The reply fields are read
     * straight from in rather than through buf, so buf size does not limit them. Not found throws
     * here, where getMediaEntry returns null.
     */
    public synchronized RemoteMediaCrateInfo getCrateInfo(String crateId) throws IOException {
        // send request:
        this.out.writeByte(RQ_GET_CRATE_INFO);
        this.out.writeUTF(crateId);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            if (rc == RC_NOT_FOUND) {
                throw new IOException("Remote crate not found: id=" + crateId);
            }
            throw new IOException("getCrateInfo failed with return code: " + rc);
        }
        // read result:
        String remoteCrateId = this.in.readUTF();
        String remoteCrateName = this.in.readUTF();
        String remoteCrateDescr = this.in.readUTF();
        boolean remoteCrateReadOnly = this.in.readBoolean();
        RemoteMediaCrateInfo info = new RemoteMediaCrateInfo();
        info.setRemoteCrateId(remoteCrateId);
        info.setRemoteCrateName(remoteCrateName);
        info.setRemoteCrateDescr(remoteCrateDescr);
        info.setRemoteCrateReadOnly(remoteCrateReadOnly);
        return info;
    }
    
    /**
     * The server streams back the whole subtree below the crate. readSubCratesRecursive then fills
     * this crate and every descendant in place, inside this method's lock.
     */
    public synchronized void getSubCratesRecursive(RemoteMediaCrate crate, RemoteMediaLibrary library) throws IOException {
        // send request:
        String crateId = crate.getCrateId();
        this.out.writeByte(RQ_GET_SUB_CRATES_RECURSIVE);
        this.out.writeUTF(crateId);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            if (rc == RC_NOT_FOUND) {
                throw new IOException("Remote crate not found: id=" + crateId);
            }
            throw new IOException("getSubCratesRecursive failed with return code: " + rc);
        }
        // read result:
        readSubCratesRecursive(crate, library);
    }
    
    /**
     * Wire layout per crate: an int entry count and that many paths, then an int sub-crate count
     * and that many headers (id, name, description, read-only flag), then the subtree of each
     * sub-crate in the same order. Reads straight from in and relies on getSubCratesRecursive
     * holding the lock.
     */
    protected void readSubCratesRecursive(RemoteMediaCrate crate, RemoteMediaLibrary library) throws IOException {
        int num = this.in.readInt();
        if (num < 0) {
            throw new StreamCorruptedException("Invalid number of entries: " + num);
        }
        ArrayList listEntries = new ArrayList(num);
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                // read entry info:
                String remotePath = this.in.readUTF();
                MediaResource mediaResource = new MediaResource(library, remotePath);
                listEntries.add(new DefaultMediaCrateEntry(crate, mediaResource));
            }
        }
        num = this.in.readInt();
        if (num < 0) {
            throw new StreamCorruptedException("Invalid number of sub-crates: " + num);
        }
        ArrayList listCrates = new ArrayList(num);
        if (num > 0) {
            // Sub-crates are built with a null local id and carry their server id as subId.
            String localId = null;
            for (int i = 0; i < num; i++) {
                // read sub-crate info:
                String subId = this.in.readUTF();
                String subName = this.in.readUTF();
                String subDescr = this.in.readUTF();
                boolean subReadOnly = this.in.readBoolean();
                RemoteMediaCrate subCrate = new RemoteMediaCrate(localId, subName, library, subId, subReadOnly);
                subCrate.setDescription(subDescr);
                // Marks the crate not dirty, since its fields come straight from the reply.
                subCrate.setDirty(false);
                listCrates.add(subCrate);
            }
            // read sub-crates recursively:
            for (int i = 0; i < num; i++) {
                RemoteMediaCrate subCrate = (RemoteMediaCrate)listCrates.get(i);
                readSubCratesRecursive(subCrate, library);
            }
        }
        // update crate contents:
        crate.load(listCrates, listEntries);
    }

    /**
     * Reads only one level: crate headers with no entries or deeper crates. They are appended to
     * dstCrates, and the count is logged at FINER before it is checked.
     */
    public synchronized void getSubCrates(String crateId, RemoteMediaLibrary library, Collection dstCrates) throws IOException {
        // send request:
        this.out.writeByte(RQ_GET_SUB_CRATES);
        this.out.writeUTF(crateId);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            if (rc == RC_NOT_FOUND) {
                throw new IOException("Remote crate not found: id=" + crateId);
            }
            throw new IOException("getSubCrates failed with return code: " + rc);
        }
        // read result:
        int num = this.in.readInt();
        if (this.logger.isLoggable(Level.FINER)) {
            this.logger.finer("getSubCrates: crateId=" + crateId + ", count=" + num);
        }
        if (num < 0) {
            throw new IOException("Invalid number of sub-crates: " + num);
        }
        if (num > 0) {
            String localId = null;
            for (int i = 0; i < num; i++) {
                // read sub-crate info:
                String subId = this.in.readUTF();
                String subName = this.in.readUTF();
                String subDescr = this.in.readUTF();
                boolean subReadOnly = this.in.readBoolean();
                RemoteMediaCrate subCrate = new RemoteMediaCrate(localId, subName, library, subId, subReadOnly);
                subCrate.setDescription(subDescr);
                subCrate.setDirty(false);
                dstCrates.add(subCrate);
            }
        }
    }
    
    /**
     * crateId is what is sent, while crate only becomes the owner of each new
     * DefaultMediaCrateEntry. Entries are appended to dstEntries.
     */
    public synchronized void getCrateEntries(String crateId, RemoteMediaCrate crate, RemoteMediaLibrary library, Collection dstEntries) throws IOException {
        // send request:
        this.out.writeByte(RQ_GET_CRATE_ENTRIES);
        this.out.writeUTF(crateId);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            if (rc == RC_NOT_FOUND) {
                throw new IOException("Remote crate not found: id=" + crateId);
            }
            throw new IOException("getCrateEntries failed with return code: " + rc);
        }
        // read result:
        int num = this.in.readInt();
        if (this.logger.isLoggable(Level.FINER)) {
            this.logger.finer("getCrateEntries: crateId=" + crateId + ", count=" + num);
        }
        if (num < 0) {
            throw new IOException("Invalid number of crate-entries: " + num);
        }
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                // read crate-entry info:
                String remotePath = this.in.readUTF();
                MediaResource mediaResource = new MediaResource(library, remotePath);
                dstEntries.add(new DefaultMediaCrateEntry(crate, mediaResource));
            }
        }
    }

    /**
     * The payload is RAW_STREAM, the seekable flag and the path. The result block holds the server
     * stream id and its byte length, and the returned stream starts at offset 0.
     */
    public synchronized InputStream createInputStream(MediaResource resource, boolean seekable, Runnable postCloseAction) throws IOException {
        if (resource == null) {
            throw new NullPointerException();
        }
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeByte(RAW_STREAM);
        this.bdos.writeBoolean(seekable);
        this.bdos.writeUTF(resource.getPath());
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_OPEN_STREAM);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("createInputStream failed with return code " + rc + ": resource=" + resource);
        }
        // read result:
        readResult();
        int stream = this.bdis.readInt();
        long byteLength = this.bdis.readLong();
        long offset = 0;
        return createRemoteInputStream(stream, offset, byteLength, postCloseAction);
    }
    
    /**
     * RAW_AUDIO_FORMAT lets the server choose the format, which comes back in the result after the
     * id and length.
     */
    public synchronized AudioInputStream createAudioInputStream(MediaResource resource, boolean seekable, Runnable postCloseAction) throws IOException, UnsupportedAudioFileException {
        if (resource == null) {
            throw new NullPointerException();
        }
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeByte(AUDIO_STREAM);
        this.bdos.writeByte(RAW_AUDIO_FORMAT);
        this.bdos.writeBoolean(seekable);
        this.bdos.writeUTF(resource.getPath());
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_OPEN_STREAM);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("createAudioInputStream failed with return code " + rc + ": resource=" + resource);
        }
        // read result:
        readResult();
        int stream = this.bdis.readInt();
        long byteLength = this.bdis.readLong();
        AudioFormat audioFormat = MediaUtil.readAudioFormat(this.bdis);
        int frameSize = audioFormat.getFrameSize();
        long frameLength = -1;
        // frameLength stays -1 unless both values are positive; for example, byteLength 1,764,000
        // with frameSize 4 gives 441,000 frames.
        if (byteLength > 0 && frameSize > 0) {
            frameLength = byteLength / frameSize;
        }
        long offset = 0;
        RemoteInputStream ris = createRemoteInputStream(stream, offset, byteLength, postCloseAction);
        AudioInputStream ais;
        if (seekable) {
            // The same RemoteInputStream is passed to SeekableAudioInputStream in both stream
            // positions.
            ais = new SeekableAudioInputStream(ris, ris, audioFormat, frameLength);
        } else {
            ais = new AudioInputStream(ris, audioFormat, frameLength);
        }
        return ais;
    }
    
    /**
     * Requests conversion to targetFormat, which is written between the seekable flag and the
     * path. The format used for the returned stream is the one the server reports in its reply,
     * not targetFormat itself.
     */
    public synchronized AudioInputStream createAudioInputStream(MediaResource resource, AudioFormat targetFormat, boolean seekable, Runnable postCloseAction) throws IOException, UnsupportedAudioFileException {
        if (resource == null || targetFormat == null) {
            throw new NullPointerException();
        }
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeByte(AUDIO_STREAM);
        this.bdos.writeByte(CUSTOM_AUDIO_FORMAT);
        this.bdos.writeBoolean(seekable);
        MediaUtil.writeAudioFormat(targetFormat, this.bdos);
        this.bdos.writeUTF(resource.getPath());
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_OPEN_STREAM);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("createAudioInputStream failed with return code " + rc + ": resource=" + resource + ", targetFormat=" + targetFormat);
        }
        // read result:
        readResult();
        int stream = this.bdis.readInt();
        long byteLength = this.bdis.readLong();
        AudioFormat audioFormat = MediaUtil.readAudioFormat(this.bdis);
        int frameSize = audioFormat.getFrameSize();
        long frameLength = -1;
        if (byteLength > 0 && frameSize > 0) {
            frameLength = byteLength / frameSize;
        }
        long offset = 0;
        RemoteInputStream ris = createRemoteInputStream(stream, offset, byteLength, postCloseAction);
        AudioInputStream ais;
        if (seekable) {
            ais = new SeekableAudioInputStream(ris, ris, audioFormat, frameLength);
        } else {
            ais = new AudioInputStream(ris, audioFormat, frameLength);
        }
        return ais;
    }

    /**
     * Opens a new server stream derived from the existing stream id at pos. The new stream's
     * offset is pos, so its positions count from the start of the original data.
     */
    public synchronized SeekableStream createSeekableInputStream(RemoteInputStream is, long pos, Runnable postCloseAction) throws IOException {
        int origStreamId = is.getStreamId();
        // serialize arguments:
        this.baos.reset();
        this.bdos.writeByte(SEEKABLE_STREAM);
        this.bdos.writeInt(origStreamId);
        this.bdos.writeLong(pos);
        this.bdos.flush();
        int len = this.baos.getCount();
        byte[] data = this.baos.getBuffer();
        // send request:
        this.out.writeByte(RQ_OPEN_STREAM);
        this.out.writeInt(len);
        this.out.write(data, 0, len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("createSeekableInputStream failed with return code " + rc);
        }
        // read result:
        readResult();
        int stream = this.bdis.readInt();
        long byteLength = this.bdis.readLong();
        return createRemoteInputStream(stream, pos, byteLength, postCloseAction);
    }
    
    /**
     * Takes the first pooled buffer still reachable, discarding null entries and cleared
     * references on the way, and uses it whatever length is. Otherwise it allocates
     * min(streamBufferSize, length) when length is positive: length 1000 gives 1000 bytes, while
     * 0, -1 or 200,000 give 65536 with the default size.
     */
    protected synchronized RemoteInputStream createRemoteInputStream(int stream, long offset, long length, Runnable postCloseAction) throws IOException {
        byte[] buffer = null;
        // reuse a pooled buffer if one is still reachable:
        while (!this.bufferPool.isEmpty()) {
            SoftReference ref = (SoftReference)this.bufferPool.removeFirst();
            if (ref == null) {
                continue;
            }
            buffer = (byte[])ref.get();
            if (buffer != null) {
                break;
            }
        }
        if (buffer == null) {
            int num = this.streamBufferSize;
            if (length > 0 && length < num) {
                num = (int)length;
            }
            buffer = new byte[num];
        }
        return new RemoteInputStream(this, stream, offset, buffer, postCloseAction);
    }

    /**
     * len is the most the server may send. A reply longer than len is rejected, and a count of
     * zero or less is returned as is with no bytes read. Data goes straight from in into b, so buf
     * size does not bound it.
     */
    protected synchronized int read(int stream, byte[] b, int off, int len) throws IOException {
        if (off < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        // send request for next block:
        this.out.writeByte(RQ_READ_STREAM);
        this.out.writeInt(stream);
        this.out.writeInt(len);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("read failed with return code: " + rc);
        }
        int num = this.in.readInt();
        if (num > len) {
            throw new StreamCorruptedException("Invalid block length: " + num);
        }
        if (num > 0) {
            this.in.readFully(b, off, num);
        }
        return num;
    }
    
    /**
     * Used right after an RC_SUCCESS code while the caller holds the lock. Accepts 0 to buf.length
     * bytes and reads exactly that many. bais.reset() returns to its mark, which stays at 0
     * because mark is never called, so bdis parses from the start of the new block.
     */
    private void readResult() throws IOException {
        int len = this.in.readInt();
        if (len < 0 || len > this.buf.length) {
            throw new StreamCorruptedException("Invalid result length: " + len);
        }
        this.in.readFully(this.buf, 0, len);
        this.bais.reset();
    }
    
    protected synchronized void seek(int stream, long pos) throws IOException {
        // Negative positions are rejected locally before anything is sent.
        if (pos < 0) {
            throw new IOException("Invalid seek position: " + pos);
        }
        // send seek request:
        this.out.writeByte(RQ_SEEK_STREAM);
        this.out.writeInt(stream);
        this.out.writeLong(pos);
        this.out.flush();
        // read return code:
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("seek failed with return code: " + rc);
        }
    }
    
    /**
     * Called back by a RemoteInputStream with its stream id and read buffer.
     */
    protected synchronized void close(int stream, byte[] buffer) throws IOException {
        // send request & read return code:
        this.out.writeByte(RQ_CLOSE_STREAM);
        this.out.writeInt(stream);
        this.out.flush();
        byte rc = this.in.readByte();
        if (rc != RC_SUCCESS) {
            throw new IOException("close failed with return code: " + rc);
        }
        // return buffer to pool:
        if (buffer != null && buffer.length == this.streamBufferSize && this.bufferPool.size() < this.bufferPoolCapacity) {
            this.bufferPool.add(new SoftReference(buffer));
        }
    }

    public int getStreamBufferSize() {
        return streamBufferSize;
    }

    /**
     * Must be at least 1. It affects buffers created afterwards and which returned buffers are
     * pooled.
     */
    public void setStreamBufferSize(int streamBufferSize) {
        if (streamBufferSize < 1) {
            throw new IllegalArgumentException("Invalid stream buffer size: " + streamBufferSize);
        }
        this.streamBufferSize = streamBufferSize;
    }

    public int getBufferPoolCapacity() {
        return bufferPoolCapacity;
    }

    /**
     * No check is made; a value of zero or less means close never adds a buffer to the pool.
     */
    public void setBufferPoolCapacity(int bufferPoolCapacity) {
        this.bufferPoolCapacity = bufferPoolCapacity;
    }

}
