/*
 * Serves one client connection of a media server on its own thread. A loop reads a one-byte
 * request code and dispatches it to a handler, which answers with a status byte, then any payload,
 * then a flush. Most requests carry a length-prefixed body that is copied into a shared 16 KiB
 * buffer and parsed through a data stream over it. Replies of variable size are first built in a
 * reusable output buffer so their length can be sent ahead of them. Paths and crate ids are
 * resolved through the server and entries through the library. Open streams are registered with
 * the input manager under integer ids that later read, seek and close requests refer to.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.buffer.ByteArrayOutputBuffer;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaUtil;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.media.library.remote.ProtocolConst;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * A handler which processes protocol messages from a client.
 */
public class MediaClientHandler
    implements ProtocolConst {

  /** Logger for this class. */
  private static final Logger logger =
      Logger.getLogger(MediaClientHandler.class.getName());

  /**
   * Resolves request paths into resources and crate ids into crates. Each lookup passes this
   * handler along with the id.
   */
  private final MediaServer server;
  private final Socket socket;
  /**
   * Requests are read from here strictly one after another, and each handler must consume its
   * whole request so the next byte read is a request code.
   */
  private final DataInputStream in;
  /**
   * Every reply is flushed before the loop reads the next request.
   */
  private final DataOutputStream out;
  private final MediaLibrary lib;
  private final MediaContext ctx;
  private final Thread thread;
  /**
   * Holds the streams opened by this connection, keyed by the integer id sent back to the client.
   * Read, seek and close requests look their handler up here.
   */
  private final MediaInputManager manager;

  /**
   * Volatile so that a stop() called on another thread is seen by process(). It also lets run()
   * treat an IOException that follows stop() as part of shutdown.
   */
  private volatile boolean loop;

  /** A buffer for reading user data from the connection. */
  private byte[] buf;
  /**
   * Wraps the whole of buf, so reset() moves the read position back to index zero before each new
   * request body is parsed.
   */
  private ByteArrayInputStream bais;
  /**
   * Parses request bodies out of buf once they have been copied in with readFully.
   */
  private DataInputStream bdis;

  /** A buffer for constructing user data to be written to the connection. */
  private ByteArrayOutputBuffer baos;
  /**
   * Writes reply bodies into baos so that baos.getCount() gives the length to send before the
   * data.
   */
  private DataOutputStream bdos;

  /**
   * Asynchronous processor of client requests.
   */
  protected class Async
      implements Runnable {
    /**
     * Runs the request loop and maps each way it can end to a log level, then always closes the
     * socket.
     */
    @Override
    public void run() {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("MediaLibraryHandler thread started: "
            + Thread.currentThread());
      }
      try {
        process();
      } catch (EOFException e) {
        // An EOFException means the client closed the connection, so it is logged only at FINER.
        if (logger.isLoggable(Level.FINER)) {
          logger.log(Level.FINER, e.getMessage(), e);
        }
      } catch (IOException e) {
        // When stop() has already cleared the flag, a failing read is expected and is not
        // reported.
        if (loop) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      } finally {
        if (logger.isLoggable(Level.FINER)) {
          logger.finer("MediaLibraryHandler thread stopping: "
              + Thread.currentThread());
        }
        try {
          // Closing here ends the connection whether process() returned on a disconnect request or
          // threw.
          socket.close();
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
        if (logger.isLoggable(Level.FINER)) {
          logger.finer("MediaLibraryHandler thread stopped: "
              + Thread.currentThread());
        }
      }
    }
  }

  /**
   * Constructs a client connection handler.
   */
  public MediaClientHandler(
      final MediaServer server,
      final Socket socket,
      final DataInputStream in,
      final DataOutputStream out,
      final MediaLibrary lib,
      final MediaContext ctx,
      final String threadName,
      final int threadPriority,
      final MediaInputManager manager) {
    super();
    // Every collaborator is required; a missing one fails at once rather than on the first
    // request.
    if (server == null || socket == null || in == null || out == null
        || lib == null || ctx == null || manager == null) {
      throw new NullPointerException();
    }
    this.manager = manager;
    this.server = server;
    this.socket = socket;
    this.in = in;
    this.out = out;
    this.lib = lib;
    this.ctx = ctx;

    // One size bounds both request bodies, through checkRequestLength, and each chunk returned by
    // a stream read. The reply buffer starts at the same size.
    int bufSize = 16 * 1024;
    this.buf = new byte[bufSize];
    this.bais = new ByteArrayInputStream(buf);
    this.bdis = new DataInputStream(bais);
    this.baos = new ByteArrayOutputBuffer(bufSize);
    this.bdos = new DataOutputStream(baos);

    // Set before the thread exists so that process() loops until stop() is called or the client
    // disconnects.
    this.loop = true;
    final Async async = new Async();
    // The thread is only created here; nothing is processed until start() is called.
    this.thread = new Thread(async, threadName);
    this.thread.setPriority(threadPriority);

  }

  /**
   * Starts the processor.
   */
  public void start() {
    // Thread.start allows a single call; calling this again throws IllegalThreadStateException.
    thread.start();
  }

  /**
   * Initiates processor shutdown.
   */
  public void stop()
      throws InterruptedException {
    // Clearing the flag comes first so that any IOException caused by the shutdown is not logged
    // as SEVERE. This method does not wait for the thread to end.
    loop = false;
    thread.interrupt();
  }

  /**
   * Processes client requests.
   * Response status bytes: 0 = ok, 1 = error, 2 = not found.
   */
  protected void process()
      throws IOException {
    int req;
    // The flag is checked only between requests, so a request already being read or handled runs
    // to completion first.
    while (loop) {
      req = in.readByte();
      switch (req) {

        case RQ_HAS_ENTRY:
          handleRQ_HAS_ENTRY();
          break;

        case RQ_PUT_ENTRY:
          handleRQ_PUT_ENTRY();
          break;

        case RQ_SET_RATING:
          handleRQ_SET_RATING();
          break;

        case RQ_SET_COMMENT:
          handleRQ_SET_COMMENT();
          break;

        case RQ_GET_ENTRY:
          handleRQ_GET_ENTRY();
          break;

        case RQ_GET_ENTRIES:
          handleRQ_GET_ENTRIES();
          break;

        case RQ_OPEN_STREAM:
          handleRQ_OPEN_STREAM();
          break;

        case RQ_READ_STREAM:
          handleRQ_READ_STREAM();
          break;

        case RQ_SEEK_STREAM:
          handleRQ_SEEK_STREAM();
          break;

        case RQ_CLOSE_STREAM:
          handleRQ_CLOSE_STREAM();
          break;

        case RQ_GET_CRATE_INFO:
          handleRQ_GET_CRATE_INFO();
          break;

        case RQ_GET_SUB_CRATES:
          handleRQ_GET_SUB_CRATES();
          break;

        case RQ_GET_SUB_CRATES_RECURSIVE:
          handleRQ_GET_SUB_CRATES_RECURSIVE();
          break;

        case RQ_GET_CRATE_ENTRIES:
          handleRQ_GET_CRATE_ENTRIES();
          break;

        case RQ_DISCONNECT:
          if (logger.isLoggable(Level.FINER)) {
            logger.finer("Disconnect request received.");
          }
          // Returning ends the loop normally; run() then closes the socket.
          return;

        default:
          // An unknown code means the stream position can no longer be trusted. The exception ends
          // the connection.
          throw new StreamCorruptedException("Invalid request type: " + req);

      }
    }
  }

  /**
   * Request bodies must fit in buf. For example, 16384 is accepted, while 16385 or -1 is rejected
   * and closes the connection.
   */
  private void checkRequestLength(final int dataLen)
      throws StreamCorruptedException {
    if (dataLen < 0 || dataLen > buf.length) {
      throw new StreamCorruptedException("Invalid request length: " + dataLen);
    }
  }

  /**
   * The body is a single UTF path. Any lookup error is logged and answered as RC_NOT_FOUND, so the
   * client only ever sees found or not found.
   */
  protected void handleRQ_HAS_ENTRY()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    // Without this rewind, parsing would continue from where the previous request's body ended.
    bais.reset();
    final String path = bdis.readUTF();
    boolean found = false;
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        found = lib.containsMediaEntry(resource);
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    final int resp = ((found) ? RC_SUCCESS : RC_NOT_FOUND);
    out.writeByte(resp);
    out.flush();
  }

  /**
   * The body is a flags byte followed by a path. A found entry is answered with RC_SUCCESS, an int
   * length and the serialized entry.
   */
  protected void handleRQ_GET_ENTRY()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();
    // read() yields a single unsigned byte from 0 to 255, which is passed to the library unchanged
    // as the lookup flags.
    final int flags = bdis.read();
    final String path = bdis.readUTF();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_GET_ENTRY: path=" + path);
    }
    MediaEntry entry = null;
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        entry = lib.getMediaEntry(resource, flags);
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    if (entry == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    // The entry is serialized into the buffer first because its length must be written before its
    // bytes.
    baos.reset();
    entry.writeEntry(bdos, (Resource) null);
    bdos.flush();
    // Only the first len bytes of the backing array belong to this reply.
    final int len = baos.getCount();
    final byte[] data = baos.getBuffer();
    out.writeByte(RC_SUCCESS);
    out.writeInt(len);
    out.write(data, 0, len);
    out.flush();
  }

  /**
   * The body is a flags byte, an int count and then that many paths. The outer status is always
   * RC_SUCCESS. The payload repeats the count and gives one status byte per path, followed by the
   * entry only on success. For paths A, B and C with B missing, that is 3, SUCCESS+A, NOT_FOUND,
   * SUCCESS+C.
   */
  protected void handleRQ_GET_ENTRIES()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();

    final int flags = bdis.read();

    int num = bdis.readInt();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_GET_ENTRIES: num=" + num);
    }
    // A negative count is answered as zero entries and no paths are read.
    if (num < 1) {
      num = 0;
    }
    baos.reset();
    bdos.writeInt(num);
    for (int i = 0; i < num; i++) {
      final String path = bdis.readUTF();
      MediaEntry entry = null;
      try {
        final Resource resource = server.getResource(this, path);
        if (resource != null) {
          entry = lib.getMediaEntry(resource, flags);
          if (entry != null) {
            bdos.writeByte(RC_SUCCESS);
            entry.writeEntry(bdos, (Resource) null);
            // Skips the RC_NOT_FOUND byte below, which covers both an unresolved path and a
            // missing entry.
            continue;
          }
        }
        bdos.writeByte(RC_NOT_FOUND);
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
        // A failure on one path is reported in that path's slot and does not stop the remaining
        // paths.
        bdos.writeByte(RC_FAILED);
      }
    }
    bdos.flush();
    final int len = baos.getCount();
    final byte[] data = baos.getBuffer();
    out.writeByte(RC_SUCCESS);
    out.writeInt(len);
    out.write(data, 0, len);
    out.flush();
  }

  /**
   * The body is a path followed by a serialized entry, which is read using the media context. The
   * entry is bound to the resolved resource before it is stored. RC_SUCCESS is sent before the
   * library is flushed, so a flush failure is only logged.
   */
  protected void handleRQ_PUT_ENTRY()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();
    final String path = bdis.readUTF();
    boolean done = false;
    try {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("handleRQ_PUT_ENTRY: path=" + path);
      }
      final DefaultMediaEntry entry = new DefaultMediaEntry();
      entry.readEntry(bdis, ctx);
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("handleRQ_PUT_ENTRY: path=" + path + ", entry=" + entry);
      }
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        entry.setResource(resource);
        lib.putMediaEntry(resource, entry);
        done = true;
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      // The return does not skip the reply: finally still runs and sends RC_FAILED because done is
      // still false.
      return;
    } finally {
      if (!done) {
        out.writeByte(RC_FAILED);
        out.flush();
      } else {
        out.writeByte(RC_SUCCESS);
        out.flush();
        flushLibraryChanges();
      }
    }
  }

  /**
   * The body is a path followed by a double rating. An unresolved path, a missing entry and an
   * entry that is not a MutableMediaEntry all get RC_FAILED, not RC_NOT_FOUND.
   */
  protected void handleRQ_SET_RATING()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();
    final String path = bdis.readUTF();
    final double rating = bdis.readDouble();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_SET_RATING: path=" + path + ", rating=" + rating);
    }
    boolean done = false;
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        final MediaEntry entry = lib.getMediaEntry(resource);
        if (entry != null && (entry instanceof MutableMediaEntry)) {
          final MutableMediaEntry mme = (MutableMediaEntry) entry;
          lib.setUserRating(mme, rating);
          done = true;
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      return;
    } finally {
      if (!done) {
        out.writeByte(RC_FAILED);
        out.flush();
      } else {
        out.writeByte(RC_SUCCESS);
        out.flush();
        flushLibraryChanges();
      }
    }
  }

  /**
   * The body is a path followed by a comment in MediaUtil's string encoding, not readUTF. The
   * outcomes are the same as for setting a rating.
   */
  protected void handleRQ_SET_COMMENT()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();
    final String path = bdis.readUTF();
    final String comment = MediaUtil.readString(bdis);
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_SET_COMMENT: path=" + path + ", comment="
          + comment);
    }
    boolean done = false;
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        final MediaEntry entry = lib.getMediaEntry(resource);
        if (entry != null && (entry instanceof MutableMediaEntry)) {
          final MutableMediaEntry mme = (MutableMediaEntry) entry;
          lib.setUserComment(mme, comment);
          done = true;
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      return;
    } finally {
      if (!done) {
        out.writeByte(RC_FAILED);
        out.flush();
      } else {
        out.writeByte(RC_SUCCESS);
        out.flush();
        flushLibraryChanges();
      }
    }
  }

  /**
   * Runs only after the reply has been sent, so errors are logged and cannot change the status the
   * client already received.
   */
  protected void flushLibraryChanges() {
    try {
      lib.flush();
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * The body starts with a stream type byte. The chosen sub-handler keeps parsing the same bdis
   * without rewinding it. An unknown type gets RC_FAILED.
   */
  protected void handleRQ_OPEN_STREAM()
      throws IOException {
    final int dataLen = in.readInt();
    checkRequestLength(dataLen);
    in.readFully(buf, 0, dataLen);
    bais.reset();
    final byte streamType = bdis.readByte();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_OPEN_STREAM: streamType=" + streamType);
    }
    switch (streamType) {
      case RAW_STREAM:
        // Raw input stream.
        handleRQ_OPEN_STREAM_RAW();
        break;
      case AUDIO_STREAM:
        // Formatted/transformed audio input stream.
        handleRQ_OPEN_STREAM_AUDIO();
        break;
      case SEEKABLE_STREAM:
        // New seekable stream from existing stream.
        handleRQ_OPEN_STREAM_SEEKABLE();
        break;
      default:
        out.writeByte(RC_FAILED);
        out.flush();
        break;
    }
  }

  /**
   * The body continues with a seekable flag and a path. The new stream is registered with the
   * manager, and the reply carries its id and a length of -1, which is always sent for raw
   * streams. A missing resource or any error gets RC_NOT_FOUND.
   */
  protected void handleRQ_OPEN_STREAM_RAW()
      throws IOException {
    final boolean seekable = bdis.readBoolean();
    final String path = bdis.readUTF();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_OPEN_STREAM_RAW: path=" + path);
    }
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Creating raw input stream: resource=" + resource);
        }
        final InputStream stream = lib.createInputStream(resource, seekable);
        final MediaInputHandler handler =
            manager.putInputHandler(resource, stream);
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Created raw input stream #" + handler.getId()
              + ": stream=" + stream);
        }
        baos.reset();
        bdos.writeInt(handler.getId());
        bdos.writeLong(-1);
        bdos.flush();
        final int len = baos.getCount();
        final byte[] data = baos.getBuffer();
        out.writeByte(RC_SUCCESS);
        out.writeInt(len);
        out.write(data, 0, len);
        out.flush();
        return;
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    out.writeByte(RC_NOT_FOUND);
    out.flush();
  }

  /**
   * A format type byte chooses between the file's own audio format and a format requested by the
   * client. Any other value gets RC_FAILED.
   */
  protected void handleRQ_OPEN_STREAM_AUDIO()
      throws IOException {
    final byte formatType = bdis.readByte();
    switch (formatType) {
      case RAW_AUDIO_FORMAT:
        // Raw audio stream.
        handleRQ_OPEN_STREAM_AUDIO_RAW();
        break;
      case CUSTOM_AUDIO_FORMAT:
        // Custom audio stream.
        handleRQ_OPEN_STREAM_AUDIO_CUSTOM();
        break;
      default:
        out.writeByte(RC_FAILED);
        out.flush();
        break;
    }
  }

  /**
   * The body continues with a seekable flag and a path. The reply carries the stream id, the total
   * length in bytes and the stream's audio format as written by MediaUtil.
   */
  protected void handleRQ_OPEN_STREAM_AUDIO_RAW()
      throws IOException {
    final boolean seekable = bdis.readBoolean();
    final String path = bdis.readUTF();
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("handleRQ_OPEN_STREAM_AUDIO: path=" + path);
    }
    try {
      final Resource resource = server.getResource(this, path);
      if (resource != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Creating raw audio stream: resource=" + resource);
        }
        final AudioInputStream stream =
            lib.createAudioInputStream(resource, seekable);
        final MediaInputHandler handler =
            manager.putInputHandler(resource, stream);
        final AudioFormat audioFormat = stream.getFormat();
        final int frameSize = audioFormat.getFrameSize();
        long byteLength = -1;
        final long frameLength = stream.getFrameLength();
        // The byte length is the frame count times the frame size, for example 44100 frames of 4
        // bytes give 176400. It stays -1 when either value is zero or negative, as happens when
        // the audio system reports it as unspecified.
        if (frameLength > 0 && frameSize > 0) {
          byteLength = frameLength * frameSize;
        }
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Created raw audio stream #" + handler.getId()
              + ": stream=" + stream + ", format=" + audioFormat);
        }
        baos.reset();
        bdos.writeInt(handler.getId());
        bdos.writeLong(byteLength);
        MediaUtil.writeAudioFormat(audioFormat, bdos);
        bdos.flush();
        final int len = baos.getCount();
        final byte[] data = baos.getBuffer();
        out.writeByte(RC_SUCCESS);
        out.writeInt(len);
        out.write(data, 0, len);
        out.flush();
        return;
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    out.writeByte(RC_NOT_FOUND);
    out.flush();
  }

  /**
   * Here the target format comes before the path, unlike the raw audio body. The format sent back
   * is read from the created stream rather than echoed from the request.
   */
  protected void handleRQ_OPEN_STREAM_AUDIO_CUSTOM()
      throws IOException {
    final boolean seekable = bdis.readBoolean();
    final AudioFormat targetFormat = MediaUtil.readAudioFormat(bdis);
    final String path = bdis.readUTF();
    try {
      final Resource resource = server.getResource(this, path);
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("handleRQ_OPEN_STREAM_AUDIO: resource=" + resource
            + ", targetFormat=" + targetFormat);
      }
      if (resource != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Creating custom audio stream: resource=" + resource
              + ", format=" + targetFormat);
        }
        final AudioInputStream stream =
            lib.createAudioInputStream(resource, targetFormat, seekable);
        final MediaInputHandler handler =
            manager.putInputHandler(resource, stream);
        final AudioFormat audioFormat = stream.getFormat();
        final int frameSize = audioFormat.getFrameSize();
        long byteLength = -1;
        final long frameLength = stream.getFrameLength();
        if (frameLength > 0 && frameSize > 0) {
          byteLength = frameLength * frameSize;
        }

        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Created custom audio stream #" + handler.getId()
              + ": stream=" + stream + ", format=" + audioFormat);
        }
        baos.reset();
        bdos.writeInt(handler.getId());
        bdos.writeLong(byteLength);
        MediaUtil.writeAudioFormat(audioFormat, bdos);
        bdos.flush();
        final int len = baos.getCount();
        final byte[] data = baos.getBuffer();
        out.writeByte(RC_SUCCESS);
        out.writeInt(len);
        out.write(data, 0, len);
        out.flush();
        return;
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    out.writeByte(RC_NOT_FOUND);
    out.flush();
  }

  /**
   * The body is the id of a stream already open on this connection and a start position. A new
   * stream is created only when the original is a SeekableStream. It is registered under a new id
   * with the same resource, and the original handler stays registered.
   */
  protected void handleRQ_OPEN_STREAM_SEEKABLE()
      throws IOException {
    final int origStreamId = bdis.readInt();
    final long newPosition = bdis.readLong();
    logger.info("handleRQ_OPEN_STREAM_SEEKABLE: origStreamId=" + origStreamId
        + ", newPosition=" + newPosition);
    final MediaInputHandler origHandler = manager.getInputHandler(origStreamId);
    // An unknown id, a stream that is not seekable and any failure all get RC_NOT_FOUND.
    if (origHandler != null) {
      try {
        final Resource resource = origHandler.getResource();
        final InputStream origStream = origHandler.getStream();
        // Check if existing stream is seekable.
        if (origStream != null
            && (origStream instanceof SeekableStream)) {
          final InputStream stream =
              lib.createSeekableInputStream(origStream, newPosition);
          final MediaInputHandler handler =
              manager.putInputHandler(resource, stream);
          if (logger.isLoggable(Level.FINE)) {
            logger.fine("Created seekable input stream #" + handler.getId()
                + ": stream=" + stream);
          }
          baos.reset();
          bdos.writeInt(handler.getId());
          bdos.writeLong(-1);
          bdos.flush();
          final int len = baos.getCount();
          final byte[] data = baos.getBuffer();
          out.writeByte(RC_SUCCESS);
          out.writeInt(len);
          out.write(data, 0, len);
          out.flush();
          return;
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
    out.writeByte(RC_NOT_FOUND);
    out.flush();
  }

  /**
   * The stream id follows the request code directly with no length prefix. The handler is removed
   * before it is closed, so its id is gone even when close fails and RC_FAILED is sent.
   */
  protected void handleRQ_CLOSE_STREAM()
      throws IOException {
    final int stream = in.readInt();
    final MediaInputHandler handler = manager.removeInputHandler(stream);
    if (handler == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Closing stream #" + stream + ": " + handler);
    }
    try {
      handler.close();
    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    out.writeByte(RC_SUCCESS);
    out.flush();
  }

  /**
   * The id and the requested count follow the request code directly. The data is read into buf,
   * which is free to reuse here because this request has no body to parse.
   */
  protected void handleRQ_READ_STREAM()
      throws IOException {
    final int stream = in.readInt();
    final int len = in.readInt();

    final MediaInputHandler handler = manager.getInputHandler(stream);
    if (handler == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    // The id is checked first, so an unknown id gets RC_NOT_FOUND even when the length is also
    // invalid.
    if (len < 1) {
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }

    // Read no more than the buffer can hold.
    final int num = Math.min(len, buf.length);
    // Asking for 65536 bytes returns at most 16384, so a client wanting more must send more read
    // requests.
    int n;
    try {
      n = handler.read(buf, 0, num);
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("Stream #" + stream + ": len=" + n + " of " + len);
      }
    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }

    out.writeByte(RC_SUCCESS);
    out.writeInt(n);
    // The count is sent as returned, and data follows only when it is positive.
    if (n > 0) {
      out.write(buf, 0, n);
    }
    out.flush();
  }

  /**
   * The id and a long position follow the request code directly. A stream with no seekable view
   * gets RC_FAILED.
   */
  protected void handleRQ_SEEK_STREAM()
      throws IOException {
    final int stream = in.readInt();
    final long pos = in.readLong();
    final MediaInputHandler handler = manager.getInputHandler(stream);
    if (handler == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    final SeekableStream ss = handler.getSeekable();
    if (ss == null) {
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    try {
      ss.seek(pos);
    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    out.writeByte(RC_SUCCESS);
    out.flush();
  }

  /**
   * The crate id is read straight from the connection as UTF with no length prefix. The reply
   * echoes the id, then gives the name, the description and the read-only flag.
   */
  protected void handleRQ_GET_CRATE_INFO()
      throws IOException {
    final String crateId = in.readUTF();
    MediaCrate crate = null;
    try {
      crate = server.getMediaCrate(this, crateId);
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    if (crate == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    String crateName = crate.getName();
    // writeUTF cannot write null, so a missing name or description is sent as an empty string.
    if (crateName == null) {
      crateName = "";
    }
    String crateDescr = crate.getDescription();
    if (crateDescr == null) {
      crateDescr = "";
    }
    final boolean crateReadOnly = crate.isReadOnly();
    out.writeByte(RC_SUCCESS);
    out.writeUTF(crateId);
    out.writeUTF(crateName);
    out.writeUTF(crateDescr);
    out.writeBoolean(crateReadOnly);
    out.flush();
  }

  /**
   * RC_SUCCESS is written before the tree is walked, and the whole tree is flushed once at the
   * end.
   */
  protected void handleRQ_GET_SUB_CRATES_RECURSIVE()
      throws IOException {
    final String crateId = in.readUTF();
    try {
      final MediaCrate crate = server.getMediaCrate(this, crateId);
      if (crate != null) {
        out.writeByte(RC_SUCCESS);
        final ArrayList tempList = new ArrayList();
        handleRQ_GET_SUB_CRATES_RECURSIVE(crate, tempList);
        out.flush();
        return;
      }
      out.writeByte(RC_NOT_FOUND);
      out.flush();
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
  }

  /**
   * Writes one block per crate: the entry count, each entry path, the sub-crate count and each
   * sub-crate's id, name, description and read-only flag, then one block for each sub-crate in
   * order. A crate with one entry and sub-crates X and Y without children gives 1, path, 2, X, Y,
   * then X's block 0, 0, then Y's block 0, 0.
   */
  protected void handleRQ_GET_SUB_CRATES_RECURSIVE(final MediaCrate crate,
      final List tempList)
      throws IOException {
    String subId;
    String subName;
    String subDescr;
    boolean subReadOnly;

    tempList.clear();
    // The entries are copied while holding the crate's lock, so the socket is written only after
    // the lock is released.
    synchronized (crate) {
      crate.getEntries(tempList);
    }
    int num = tempList.size();
    out.writeInt(num);
    MediaCrateEntry entry;
    Resource resource;
    String resourcePath;
    FileResource fileResource;
    File file;
    if (num > 0) {
      for (int i = 0; i < num; i++) {
        entry = (MediaCrateEntry) tempList.get(i);
        resource = entry.getResource();
        resourcePath = null;
        if (resource != null) {
          // A file resource is sent as "file:" plus its path, for example file:/music/a.mp3. Any
          // other resource is sent as its string form, and a missing one as an empty string.
          if (resource instanceof FileResource) {
            fileResource = (FileResource) resource;
            file = fileResource.getFile();
            if (file != null) {
              resourcePath = "file:" + file.getPath();
            }
          } else {
            resourcePath = String.valueOf(resource);
          }
        }
        if (resourcePath == null) {
          resourcePath = "";
        }
        out.writeUTF(resourcePath);
      }
    }

    tempList.clear();
    synchronized (crate) {
      crate.getCrates(tempList);
    }
    num = tempList.size();
    out.writeInt(num);
    MediaCrate sub;
    if (num > 0) {
      for (int i = 0; i < num; i++) {
        sub = (MediaCrate) tempList.get(i);
        subId = sub.getId();
        if (subId == null) {
          subId = "";
        }
        subName = sub.getName();
        if (subName == null) {
          subName = "";
        }
        subDescr = sub.getDescription();
        if (subDescr == null) {
          subDescr = "";
        }
        subReadOnly = sub.isReadOnly();
        out.writeUTF(subId);
        out.writeUTF(subName);
        out.writeUTF(subDescr);
        out.writeBoolean(subReadOnly);
      }
      // One list is shared by all children. This works because each call clears it first and the
      // loop below reads only this crate's own list.
      final ArrayList subTempList = new ArrayList();
      for (int i = 0; i < num; i++) {
        sub = (MediaCrate) tempList.get(i);
        handleRQ_GET_SUB_CRATES_RECURSIVE(sub, subTempList);
      }
    }
  }

  /**
   * Lists only the direct sub-crates of one crate, with the same four fields per sub-crate as the
   * recursive request and no entries.
   */
  protected void handleRQ_GET_SUB_CRATES()
      throws IOException {
    final String crateId = in.readUTF();
    LinkedList subCrates = null;
    try {
      final MediaCrate crate = server.getMediaCrate(this, crateId);
      if (crate != null) {
        subCrates = new LinkedList();
        synchronized (crate) {
          crate.getCrates(subCrates);
        }
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    if (subCrates == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    out.writeByte(RC_SUCCESS);
    final int count = subCrates.size();
    out.writeInt(count);
    MediaCrate sub;
    String subId;
    String subName;
    String subDescr;
    boolean subReadOnly;
    for (int i = 0; i < count; i++) {
      sub = (MediaCrate) subCrates.get(i);
      subId = sub.getId();
      if (subId == null) {
        subId = "";
      }
      subName = sub.getName();
      if (subName == null) {
        subName = "";
      }
      subDescr = sub.getDescription();
      if (subDescr == null) {
        subDescr = "";
      }
      subReadOnly = sub.isReadOnly();
      out.writeUTF(subId);
      out.writeUTF(subName);
      out.writeUTF(subDescr);
      out.writeBoolean(subReadOnly);
    }
    out.flush();
  }

  /**
   * Sends the entry count and then one path per entry, formatted as in the recursive listing.
   * Crate lookup errors get RC_FAILED and an unknown crate gets RC_NOT_FOUND.
   */
  protected void handleRQ_GET_CRATE_ENTRIES()
      throws IOException {
    final String crateId = in.readUTF();
    LinkedList entries = null;
    try {
      final MediaCrate crate = server.getMediaCrate(this, crateId);
      if (crate != null) {
        entries = new LinkedList();
        crate.getEntries(entries);
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      out.writeByte(RC_FAILED);
      out.flush();
      return;
    }
    if (entries == null) {
      out.writeByte(RC_NOT_FOUND);
      out.flush();
      return;
    }
    out.writeByte(RC_SUCCESS);
    final int count = entries.size();
    out.writeInt(count);
    MediaCrateEntry entry;
    Resource resource;
    String resourcePath;
    FileResource fileResource;
    File file;
    for (int i = 0; i < count; i++) {
      entry = (MediaCrateEntry) entries.get(i);
      resource = entry.getResource();
      resourcePath = null;
      if (resource != null) {
        if (resource instanceof FileResource) {
          fileResource = (FileResource) resource;
          file = fileResource.getFile();
          if (file != null) {
            resourcePath = "file:" + file.getPath();
          }
        } else {
          resourcePath = String.valueOf(resource);
        }
      }
      if (resourcePath == null) {
        resourcePath = "";
      }
      out.writeUTF(resourcePath);
    }
    out.flush();
  }

}
