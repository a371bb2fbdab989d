package com.peltadex.model.impl;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.AbstractSampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sample model split into fixed-size parts of partSize samples, where part k covers [k*partSize,
 * (k+1)*partSize). At most maxLoadedParts parts hold a buffer at once. The load list orders loaded
 * parts oldest first for eviction, and the modification list queues dirty parts for saving.
 * Subclasses provide alloc, load and save for buffers and storage.
 */
public abstract class CachedSampleModel
    extends AbstractSampleModel {

  private static final Logger logger = Logger.getLogger(
      CachedSampleModel.class.getName());

  /**
   * Minimum capacity of the parts array.
   */
  private static final int MIN_PART_ARRAY_LEN = 16;

  protected final LockFactory lockFactory;
  protected final boolean fair;
  protected final int partSize;
  protected final int maxLoadedParts;

  /**
   * Read without the monitor by index checks and getters. Written only under the monitor, in
   * append and close.
   */
  private volatile long samples;
  private volatile int partCount;
  /**
   * Replaced by a larger array on growth. Capacity may exceed partCount, and entries at or beyond
   * partCount are null.
   */
  private volatile Part[] parts;

  /**
   * The load and modification lists below are guarded by the model monitor. firstLoad is the least
   * recently loaded or kept part.
   */
  private int loadCount;
  private Part firstLoad;
  private Part lastLoad;
  private Part firstMod;
  private Part lastMod;

  private final SampleBuffer emptyBuf;

  /**
   * One partSize-long slice of the samples; for the last part, end may exceed the model's sample
   * count. checkConsistency requires buf to be set exactly while loaded is true. dirty means the
   * slice differs from storage, and only save clears it.
   */
  protected class Part {

    protected final long ofs;
    protected final long end;
    protected final ReadWriteLock lock;
    protected SampleBuffer buf;

    boolean dirty;
    boolean loaded;
    Part prevLoad;
    Part nextLoad;
    Part prevMod;
    Part nextMod;

    public Part(final long ofs, final long end, final ReadWriteLock lock) {
      super();
      this.ofs = ofs;
      this.end = end;
      this.lock = lock;
    }

    @Override
    public String toString() {
      return "Part[ofs=" + ofs + ", end=" + end + "]";
    }
  }

  /**
   * Runnable run on the writer pool thread; it drives flushAsync.
   */
  protected class Writer
      implements Runnable {

    /**
     * Starts executing the active part
     * of the class'
     * {@code run} method. This method is
     * called when a thread is created
     * using a class which implements
     * {@code Runnable}, in
     * an execution context that causes
     * it to execute the
     * {@code run} method in a thread
     * that is separately executing with
     * other active threads.
     * <p>
     * The general contract of the
     * method {@code run} is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
      // Runs on a pool thread until close sets partCount negative. An IOException from save ends
      // this writer, after which dirty parts are saved only by flush or eviction.
      try {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Async writer started: " + CachedSampleModel.this);
        }
        flushAsync();
      }
      catch (final IOException e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
      finally {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Async writer stopped: " + CachedSampleModel.this);
        }
      }
    }
  }

  public CachedSampleModel(final int channels, final float frameRate,
      final long samples, final int partSize, final int maxLoadedParts,
      final LockFactory lockFactory, final boolean fair,
      final boolean flushAsync, final ThreadPool writerThreadPool,
      final SampleBuffer emptyBuf) throws InterruptedException {

    super(channels, frameRate);

    if (samples < 0L) {
      throw new IllegalArgumentException(
          "Invalid number of samples: " + samples);
    }

    if (partSize < 1) {
      throw new IllegalArgumentException("Invalid part size: " + partSize);
    }

    this.partSize = partSize;
    this.maxLoadedParts = maxLoadedParts;
    this.lockFactory = lockFactory;
    this.fair = fair;
    this.emptyBuf = emptyBuf;

    loadCount = 0;
    firstLoad = null;
    lastLoad = null;
    firstMod = null;
    lastMod = null;

    final int numParts;
    final Part[] partArray;
    if (samples > 0L) {
      // Parts needed to cover samples, rounded up: samples 1000 with partSize 256 gives 1 +
      // 999/256 = 4 parts, the last ending at 1024.
      numParts = 1 + (int) ((samples - 1L) / partSize);
      // Capacity is twice the part count, at least MIN_PART_ARRAY_LEN, so early appends add parts
      // without reallocating.
      partArray = new Part[Math.max(MIN_PART_ARRAY_LEN, 2 * numParts)];

      long start = 0L;

      for (int i = 0; i < numParts; i++) {
        final long end = start + partSize;
        final Part part = createPart(start, end);
        partArray[i] = part;
        start = end;
      }
    }
    else {
      // An empty model starts with no parts; the first append creates them.
      numParts = 0;
      partArray = new Part[MIN_PART_ARRAY_LEN];
    }

    parts = partArray;
    partCount = numParts;
    this.samples = samples;

    // The writer is started only after parts, partCount and samples are set, since it reads
    // partCount and the modification list.
    if (flushAsync) {
      writerThreadPool.start(new Writer());
    }
  }

  protected Part createPart(final long start, final long end) {
    final ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
    return new Part(start, end, lock);
  }

  /**
   * Returns the part holding its read lock, loaded; the caller must call unlockRead. partIndex
   * must be below partCount.
   */
  protected Part readLock(final int partIndex) throws IOException {

    final Part part = parts[partIndex];
    part.lock.lockRead();
    if (!part.loaded) {
      load(part);
    }

    return part;
  }

  /**
   * Returns the part write-locked, loaded and marked dirty; the caller must call unlockWrite. The
   * first write after a save links the part at the tail of the modification list. Later writes
   * find dirty already set, so a part is linked at most once per dirty period.
   */
  protected Part writeLock(final int partIndex) throws IOException {
    final Part part = parts[partIndex];
    part.lock.lockWrite();
    if (!part.loaded) {
      load(part);
    }

    if (!part.dirty) {
      part.dirty = true;
      synchronized (this) {
        part.prevMod = lastMod;
        if (lastMod == null) {
          firstMod = part;
        }
        else {
          lastMod.nextMod = part;
        }
        lastMod = part;
      }
    }

    return part;
  }

  /**
   * For writes that replace the whole part. An unloaded part only gets a buffer, skipping the read
   * from storage, because every sample in it is about to be overwritten. Otherwise this behaves
   * like writeLock.
   */
  protected Part writeLockReplace(final int partIndex) throws IOException {
    final Part part = parts[partIndex];
    part.lock.lockWrite();
    if (!part.loaded) {
      alloc(part);
      part.loaded = true;
    }

    if (!part.dirty) {
      part.dirty = true;
      synchronized (this) {
        part.prevMod = lastMod;
        if (lastMod == null) {
          firstMod = part;
        }
        else {
          lastMod.nextMod = part;
        }
        lastMod = part;
      }
    }

    return part;
  }

  /**
   * Gives an unloaded part a buffer and adds it at the tail of the load list. The caller holds
   * that part's lock.
   */
  private synchronized void alloc(final Part part) throws IOException {
    // Below the limit, each part gets a fresh buffer of partSize samples.
    if (loadCount < maxLoadedParts) {
      part.buf = alloc(partSize);
      if (lastLoad == null) {
        firstLoad = part;
      }
      else {
        lastLoad.nextLoad = part;
      }
      part.prevLoad = lastLoad;
      lastLoad = part;
      loadCount++;
    }
    else {
      // Eviction starts at the oldest entry of the load list. loadCount stays the same because one
      // part hands its buffer to another.
      Part victim = firstLoad;

      loop:
      for (;;) {
        // A blocking lockWrite here would wait for a part lock while holding the model monitor.
        // writeLock and load take the two in the opposite order (part lock first, then the
        // monitor), so a busy part could deadlock the model. tryLockWrite skips any part that is
        // currently read or written and moves on.
        if (victim.lock.tryLockWrite()) {

          try {
            // A dirty victim is written out before its buffer is reused. It is then unlinked from
            // the modification list if it is linked there, meaning it is the head or has a
            // predecessor. A dirty part that is not linked, such as one already taken by the async
            // writer, is only saved.
            if (victim.dirty) {
              if (logger.isLoggable(Level.FINER)) {
                logger.finer(
                    "Flushing part: model=" + this + ", part=" + victim);
              }
              save(victim);
              if (victim == firstMod) {
                firstMod = victim.nextMod;
                if (firstMod == null) {
                  lastMod = null;
                }
                else {
                  firstMod.prevMod = null;
                }
                victim.nextMod = null;
              }
              else if (victim.prevMod != null) {
                victim.prevMod.nextMod = victim.nextMod;
                if (victim.nextMod == null) {
                  lastMod = victim.prevMod;
                }
                else {
                  victim.nextMod.prevMod = victim.prevMod;
                  victim.nextMod = null;
                }
                victim.prevMod = null;
              }
            }

            victim.loaded = false;

            if (victim.prevLoad == null) {
              firstLoad = victim.nextLoad;
            }
            else {
              victim.prevLoad.nextLoad = victim.nextLoad;
            }
            if (victim.nextLoad == null) {
              lastLoad = victim.prevLoad;
            }
            else {
              victim.nextLoad.prevLoad = victim.prevLoad;
            }
            victim.prevLoad = null;
            victim.nextLoad = null;
            // The buffer is cleared on hand-over, like a fresh one: load reads only the samples
            // below the end, and nothing for a part that append created.
            part.buf = victim.buf;
            victim.buf = null;
            part.buf.clear(0, partSize);

            if (lastLoad == null) {
              firstLoad = part;
            }
            else {
              lastLoad.nextLoad = part;
            }
            part.prevLoad = lastLoad;
            lastLoad = part;

            break loop;
          }
          finally {
            victim.lock.unlockWrite();
          }
        }

        // Wraps to the head of the load list and keeps cycling until some loaded part's write lock
        // is free. After each full pass it waits briefly with the monitor released, since the
        // holders of those locks may be waiting for the monitor. Another reader of the same part
        // may load it meanwhile, and then nothing is left to do.
        victim = victim.nextLoad;
        if (victim == null) {
          try {
            wait(1L);
          }
          catch (final InterruptedException ignored) {
          }
          if (part.loaded) {
            return;
          }
          victim = firstLoad;
        }
      }
    }
  }

  protected abstract SampleBuffer alloc(final int len);

  /**
   * Several readers may hold the same part's read lock and all see it unloaded. The monitor plus
   * this recheck let only the first one read it from storage.
   */
  private synchronized void load(final Part part) throws IOException {
    if (part.loaded) {
      return;
    }

    alloc(part);

    // A dirty part that is not loaded was created by append and never written. Storage holds
    // nothing for it, so no read is done. Nor is one done for a part that another reader loaded
    // while alloc waited.
    if (!part.dirty && !part.loaded) {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer("Loading part: model=" + this + ", part=" + part);
      }
      // Only the portion below samples is read. Example: partSize 256, samples 1000, last part ofs
      // 768 gives 232 samples read. A part lying wholly at or beyond samples reads nothing.
      if (part.end <= samples) {
        load(part.ofs, part.buf, 0, partSize);
      }
      else {
        final long n = samples - part.ofs;
        if (n > 0L) {
          load(part.ofs, part.buf, 0, (int) n);
        }
      }
    }
    part.loaded = true;
  }

  protected abstract void load(final long ofs, final SampleBuffer dst,
      final int off, final int len) throws IOException;

  /**
   * Writes the part's samples below samples to storage and clears dirty. An unloaded dirty part
   * has no buffer, so its range is written from emptyBuf instead. emptyBuf must therefore hold at
   * least partSize samples.
   */
  private synchronized void save(final Part part) throws IOException {
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("Saving part: model=" + this + ", part=" + part);
    }
    if (part.loaded) {
      if (part.end <= samples) {
        save(part.ofs, part.buf, 0, partSize);
      }
      else {
        final long n = samples - part.ofs;
        if (n > 0L) {
          save(part.ofs, part.buf, 0, (int) n);
        }
      }
    }
    else {
      if (part.end <= samples) {
        save(part.ofs, emptyBuf, 0, partSize);
      }
      else {
        final long n = samples - part.ofs;
        if (n > 0L) {
          save(part.ofs, emptyBuf, 0, (int) n);
        }
      }
    }
    part.dirty = false;
  }

  protected abstract void save(final long ofs, final SampleBuffer src,
      final int off, final int len) throws IOException;

  /**
   * Returns whether this sample model
   * is read-only or modifiable.
   *
   * @return Whether this sample model
   * is read-only or modifiable.
   */
  @Override
  public boolean isReadOnly() {
    return false;
  }

  /**
   * Returns whether this sample model
   * is empty or not.
   *
   * @return Whether this sample model
   * is empty or not.
   */
  @Override
  public boolean isEmpty() {
    return samples < 1L;
  }

  /**
   * Returns whether this sample model
   * is empty or not.
   *
   * @return Whether this sample model
   * is empty or not.
   */
  public boolean isModelEmpty() {
    return samples < 1L;
  }

  /**
   * Returns the number of samples of
   * this sample model.
   *
   * @return The number of samples.
   */
  @Override
  public long getSamples() {
    return samples;
  }

  /**
   * Returns the sample at the given
   * index as a float value.
   *
   * @param i The sample index.
   * @return The sample value.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public float getFloat(final long i) throws IOException {
    // samples is read once so the check and the message use the same value while appends run
    // concurrently.
    final long num = samples;
    if (i < 0L || i >= num) {
      throw new IOException(
          "Invalid sample index: i=" + i + ", samples=" + num);
    }

    // Example: partSize 256 and i 1000 give part 3, offset 232.
    final int partIndex = (int) (i / partSize);
    final int x = (int) (i % partSize);
    final Part part = readLock(partIndex);
    try {
      return part.buf.getFloat(x);
    }
    finally {
      part.lock.unlockRead();
    }
  }

  /**
   * Returns the sample at the given
   * index as a double value.
   *
   * @param i The sample index.
   * @return The sample value.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public double getDouble(final long i) throws IOException {
    final long num = samples;
    if (i < 0L || i >= num) {
      throw new IOException(
          "Invalid sample index: i=" + i + ", samples=" + num);
    }

    final int partIndex = (int) (i / partSize);
    final int x = (int) (i % partSize);
    final Part part = readLock(partIndex);
    try {
      return part.buf.getDouble(x);
    }
    finally {
      part.lock.unlockRead();
    }
  }

  /**
   * Returns a number of contiguous
   * samples from the given index into
   * the given array of double values.
   *
   * @param i The sample index.
   * @param dst The destination double
   * array.
   * @param off The destination offset.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void get(final long i, final double[] dst, int off, int len)
      throws IOException {
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    // A range is copied part by part, each under its own read lock, so the copy is not atomic
    // across parts. Example: partSize 256, i 200, len 400 copies 56 samples from part 0, all 256
    // of part 1, then 88 of part 2.
    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, off, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, off, n);
      }
      finally {
        part.lock.unlockRead();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = readLock(partIndex);
        try {
          part.buf.get(0, dst, off, partSize);
        }
        finally {
          part.lock.unlockRead();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = readLock(partIndex);
      try {
        part.buf.get(0, dst, off, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Returns a number of contiguous
   * samples from the given index into
   * the given array of float values.
   *
   * @param i The sample index.
   * @param dst The destination float
   * array.
   * @param off The destination offset.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void get(final long i, final float[] dst, int off, int len)
      throws IOException {
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, off, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, off, n);
      }
      finally {
        part.lock.unlockRead();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = readLock(partIndex);
        try {
          part.buf.get(0, dst, off, partSize);
        }
        finally {
          part.lock.unlockRead();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = readLock(partIndex);
      try {
        part.buf.get(0, dst, off, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Returns a number of contiguous
   * samples from the given index into
   * the given double buffer.
   *
   * @param i The sample index.
   * @param dst The destination double
   * buffer.
   * @param len The number of samples
   * to return.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void get(final long i, final DoubleBuffer dst, int len)
      throws IOException {
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    // These variants carry no offset; dst receives each part's samples through successive calls,
    // in order.
    if (x + len <= partSize) {

      // one part
      final Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, n);
      }
      finally {
        part.lock.unlockRead();
      }
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = readLock(partIndex);
        try {
          part.buf.get(0, dst, partSize);
        }
        finally {
          part.lock.unlockRead();
        }
        len -= partSize;
      }

      // last part
      partIndex++;
      part = readLock(partIndex);
      try {
        part.buf.get(0, dst, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Returns a number of contiguous
   * samples from the given index into
   * the given float buffer.
   *
   * @param i The sample index.
   * @param dst The destination float
   * buffer.
   * @param len The number of samples
   * to return.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void get(final long i, final FloatBuffer dst, int len)
      throws IOException {
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = readLock(partIndex);
      try {
        part.buf.get(x, dst, n);
      }
      finally {
        part.lock.unlockRead();
      }
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = readLock(partIndex);
        try {
          part.buf.get(0, dst, partSize);
        }
        finally {
          part.lock.unlockRead();
        }
        len -= partSize;
      }

      // last part
      partIndex++;
      part = readLock(partIndex);
      try {
        part.buf.get(0, dst, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Returns a number of contiguous
   * samples from the given index into
   * the given sample buffer.
   *
   * @param i The sample index.
   * @param dst The destination sample
   * buffer.
   * @param off The destination offset.
   * @param len The number of samples
   * to return.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void get(final long i, final SampleBuffer dst, int off, int len)
      throws IOException {
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = readLock(partIndex);
      try {
        dst.set(off, part.buf, x, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = readLock(partIndex);
      try {
        dst.set(off, part.buf, x, n);
      }
      finally {
        part.lock.unlockRead();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = readLock(partIndex);
        try {
          dst.set(off, part.buf, 0, partSize);
        }
        finally {
          part.lock.unlockRead();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = readLock(partIndex);
      try {
        dst.set(off, part.buf, 0, len);
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Sets the value of a sample at the
   * given index from a float value.
   *
   * @param i The sample index.
   * @param v The sample value.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final float v) throws IOException {
    if (i < 0L) {
      throw new IOException("Invalid sample index: i=" + i);
    }

    // Writing at or past the end grows the model first. Example: samples 1000 and i 1005 append 6
    // samples, including the gap 1000..1004. The count is cast to int, so the growth must fit an
    // int.
    final long num = samples;
    if (i >= num) {
      grow(i + 1L);
    }

    final int partIndex = (int) (i / partSize);
    final int x = (int) (i % partSize);
    final Part part = writeLock(partIndex);
    try {
      part.buf.set(x, v);
    }
    finally {
      part.lock.unlockWrite();
    }
  }

  /**
   * Sets the value of a sample at the
   * given index from a double value.
   *
   * @param i The sample index.
   * @param v The sample value.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final double v) throws IOException {
    if (i < 0L) {
      throw new IOException("Invalid sample index: i=" + i);
    }

    final long num = samples;
    if (i >= num) {
      grow(i + 1L);
    }

    final int partIndex = (int) (i / partSize);
    final int x = (int) (i % partSize);
    final Part part = writeLock(partIndex);
    try {
      part.buf.set(x, v);
    }
    finally {
      part.lock.unlockWrite();
    }
  }

  /**
   * Sets the values of a number of
   * contiguous samples from the given
   * index from a float array.
   *
   * @param i The sample index.
   * @param src The source float array.
   * @param off The source offset.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final float[] src, int off, int len)
      throws IOException {
    if (i < 0L) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len);
    }

    // Range writes extend the model to i + len before writing; i may lie beyond the end, leaving a
    // gap.
    final long num = samples;
    if (i + len > num) {
      grow(i + len);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        // Middle parts are overwritten in full, so writeLockReplace skips reading them. The first
        // and last parts are only partly written, so they use writeLock to load and keep their
        // other samples.
        part = writeLockReplace(partIndex);
        try {
          part.buf.set(0, src, off, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.set(0, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Sets the values of a number of
   * contiguous samples from the given
   * index from a double array.
   *
   * @param i The sample index.
   * @param src The source double array.
   * @param off The source offset.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final double[] src, int off, int len)
      throws IOException {
    if (i < 0L) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len);
    }

    final long num = samples;
    if (i + len > num) {
      grow(i + len);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = writeLockReplace(partIndex);
        try {
          part.buf.set(0, src, off, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.set(0, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Sets the values of a number of
   * contiguous samples from the given
   * index from a float buffer.
   *
   * @param i The sample index.
   * @param src The source float buffer.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final FloatBuffer src, int len)
      throws IOException {
    if (i < 0L) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len);
    }

    final long num = samples;
    if (i + len > num) {
      grow(i + len);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = writeLockReplace(partIndex);
        try {
          part.buf.set(0, src, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.set(0, src, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Sets the values of a number of
   * contiguous samples from the given
   * index from a double buffer.
   *
   * @param i The sample index.
   * @param src The source double buffer.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final DoubleBuffer src, int len)
      throws IOException {
    if (i < 0L) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len);
    }

    final long num = samples;
    if (i + len > num) {
      grow(i + len);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = writeLockReplace(partIndex);
        try {
          part.buf.set(0, src, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.set(0, src, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Sets the values of a number of
   * contiguous samples from the given
   * index from a sample buffer.
   *
   * @param i The sample index.
   * @param src The source sample buffer.
   * @param off The source offset.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void set(final long i, final SampleBuffer src, int off, int len)
      throws IOException {
    if (i < 0L) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len);
    }

    final long num = samples;
    if (i + len > num) {
      grow(i + len);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.set(x, src, off, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      off += n;
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = writeLockReplace(partIndex);
        try {
          part.buf.set(0, src, off, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        off += partSize;
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.set(0, src, off, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Clears the values of a number
   * of contiguous samples from the
   * given index.
   *
   * @param i The sample index.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public void clear(final long i, int len) throws IOException {
    // clear does not grow the model; the range must lie within samples.
    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    int partIndex = (int) (i / partSize);
    int x = (int) (i % partSize);
    if (x + len <= partSize) {

      // one part
      final Part part = writeLock(partIndex);
      try {
        part.buf.clear(x, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
    else {

      // first part
      int n = partSize - x;
      Part part = writeLock(partIndex);
      try {
        part.buf.clear(x, n);
      }
      finally {
        part.lock.unlockWrite();
      }
      len -= n;

      // middle parts
      while (len > partSize) {
        partIndex++;
        part = writeLockReplace(partIndex);
        try {
          part.buf.clear(0, partSize);
        }
        finally {
          part.lock.unlockWrite();
        }
        len -= partSize;
      }

      // last part
      partIndex++;
      part = writeLock(partIndex);
      try {
        part.buf.clear(0, len);
      }
      finally {
        part.lock.unlockWrite();
      }
    }
  }

  /**
   * Appends the values of a number of
   * contiguous samples from the given
   * double array.
   *
   * @param src The source double array.
   * @param off The source offset.
   * @param len The number of samples.
   * @return The sample index where the
   * values are inserted.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized long append(final double[] src, final int off,
      final int len) throws IOException {
    // Holding the monitor keeps samples, read here, as the start index of this write. set's own
    // call to append re-enters the same monitor.
    final long i = samples;
    set(i, src, off, len);
    return i;
  }

  /**
   * Appends the values of a number of
   * contiguous samples from the given
   * double buffer.
   *
   * @param src The source double buffer.
   * @param len The number of samples.
   * @return The sample index where the
   * values are inserted.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized long append(final DoubleBuffer src, final int len)
      throws IOException {
    final long i = samples;
    set(i, src, len);
    return i;
  }

  /**
   * Appends the values of a number of
   * contiguous samples from the given
   * float array.
   *
   * @param src The source float array.
   * @param off The source offset.
   * @param len The number of samples.
   * @return The sample index where the
   * values are inserted.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized long append(final float[] src, final int off,
      final int len) throws IOException {
    final long i = samples;
    set(i, src, off, len);
    return i;
  }

  /**
   * Appends the values of a number of
   * contiguous samples from the given
   * float buffer.
   *
   * @param src The source float buffer.
   * @param len The number of samples.
   * @return The sample index where the
   * values are inserted.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized long append(final FloatBuffer src, final int len)
      throws IOException {
    final long i = samples;
    set(i, src, len);
    return i;
  }

  /**
   * Appends the values of a number of
   * contiguous samples from the given
   * sample buffer.
   *
   * @param src The source sample buffer.
   * @param off The source offset.
   * @param len The number of samples.
   * @return The sample index where the
   * values are inserted.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized long append(final SampleBuffer src, final int off,
      final int len) throws IOException {
    final long i = samples;
    set(i, src, off, len);
    return i;
  }

  /**
   * Appends a number of contiguous samples
   * to this sample model and returns the
   * sample index where samples are appended.
   *
   * @param len The number of samples.
   * @return The sample index where samples
   * are appended.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public long append(final int len) throws IOException {
    // This public append does not queue new parts for the async writer. flush saves them through
    // its scan of all parts.
    return append(len, false);
  }

  /**
   * Grows samples to end if it is shorter. The count is read again under the monitor, so two
   * writers past the same end grow the model once.
   */
  private synchronized void grow(final long end) throws IOException {
    final long num = samples;
    if (end > num) {
      append((int) (end - num), true);
    }
  }

  /**
   * Grows samples by len, which must be at least 1. It first fills the slack of the current last
   * part, then adds parts. With notify, new parts are queued and the async writer is woken.
   */
  private synchronized long append(int len, final boolean notify)
      throws IOException {
    if (len < 1) {
      throw new IllegalArgumentException(
          "Invalid number of samples: " + len);
    }

    final long i = samples;
    int partIndex = (int) (i / partSize);
    final int x = (int) (i % partSize);

    // Example: partSize 256, samples 1000, 4 parts. Index 1000 falls in part 3 at offset 232, so
    // 24 samples fit before a new part is needed. When samples is a multiple of partSize,
    // partIndex equals partCount and this step is skipped.
    if (partIndex < partCount) {
      // Locked and released only to load the tail part and mark it dirty, so the newly counted
      // samples are saved with it.
      final Part part = writeLock(partIndex);
      part.lock.unlockWrite();

      final int n = partSize - x;
      if (len <= n) {
        samples += len;
        return i;
      }

      samples += n;
      len -= n;
    }

    if (notify && partCount > 0) {
      final Part part = parts[partCount - 1];
      // Requeues the last part if it is dirty but not linked, meaning it is neither the head nor
      // has a predecessor. This covers the final part that an earlier append left off the queue.
      if (part != null && part.dirty && part != firstMod
          && part.prevMod == null) {
        if (lastMod == null) {
          firstMod = part;
        }
        else {
          lastMod.nextMod = part;
        }
        part.prevMod = lastMod;
        lastMod = part;
      }

      // The writer wakes only after this synchronized method returns, so it sees the parts added
      // below. flush and alloc may wait on the monitor too, so all waiters are woken.
      notifyAll();
    }

    // New parts needed, rounded up: len 300 with partSize 256 gives 2.
    int newPartCount = partCount + 1 + (len - 1) / partSize;
    if (parts.length < newPartCount) {
      // The array grows at least to double the current count, so repeated appends copy it rarely.
      final Part[] newParts = new Part[Math.max(newPartCount, 2 * partCount)];
      System.arraycopy(parts, 0, newParts, 0, partCount);
      parts = newParts;
    }

    long start = (long) partCount * partSize;

    for (int n = partCount; n < newPartCount; n++) {
      final long end = start + (long) partSize;
      final Part part = createPart(start, end);
      // New parts are dirty but not loaded: save writes them from emptyBuf, and load does not read
      // them.
      part.dirty = true;
      parts[n] = part;

      // All new parts except the last are queued. The last stays off the list until a later
      // notifying append links it, and flush finds it in any case.
      if (notify && n < newPartCount - 1) {
        if (lastMod == null) {
          firstMod = part;
        }
        else {
          lastMod.nextMod = part;
        }
        part.prevMod = lastMod;
        lastMod = part;
      }

      start = end;
    }

    // partCount and parts are updated before samples, so a reader that sees the new samples value
    // finds the parts behind it.
    partCount = newPartCount;
    samples += len;
    return i;
  }

  /**
   * Body of the async writer. It dequeues the head of the modification list under the monitor,
   * then saves it under the part's read lock, so readers proceed while writers wait. It exits only
   * when the list is empty and close has set partCount negative.
   */
  final void flushAsync() throws IOException {

    whileloop:
    while (true) {

      final Part part;
      synchronized (this) {
        part = firstMod;
        if (part == null) {
          if (partCount < 0) {
            break whileloop;
          }
          try {
            // Woken by notifying appends and by close. Interrupts are ignored and the loop
            // rechecks.
            wait();
          }
          catch (final InterruptedException ignored) {
          }
          continue whileloop;
        }

        if (part.nextMod == null) {
          lastMod = null;
        }
        else {
          part.nextMod.prevMod = null;
        }
        firstMod = part.nextMod;
        part.nextMod = null;
      }

      if (logger.isLoggable(Level.FINER)) {
        logger
            .finer("Flushing part (async): model=" + this + ", part=" + part);
      }

      part.lock.lockRead();
      try {
        // dirty is rechecked because eviction or flush may have saved the part after it was
        // dequeued.
        if (part.dirty) {
          save(part);
        }
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Flushes the modifications to be made
   * persistent.
   *
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized void flush() throws IOException {
    // First saves queued parts in order, unlinking each; a part whose lock is busy is left to the
    // scan. Then it scans every part to save dirty ones that were never queued: parts appended
    // without notify, the last appended part, a busy queued part, or a part dequeued by the async
    // writer. Holding the monitor through the first pass keeps the writer from dequeuing
    // meanwhile. The scan waits for a busy part lock with the monitor released, since its holder
    // may be waiting for the monitor in writeLock or load.
    if (logger.isLoggable(Level.FINER)) {
      logger.finer("Flushing model: " + this);
    }

    Part part = firstMod;

    while (part != null) {

      if (part.lock.tryLockRead()) {

        try {

          if (part.dirty) {
            save(part);
          }
        }
        finally {
          part.lock.unlockRead();
        }
      }

      final Part next = part.nextMod;
      part.prevMod = null;
      part.nextMod = null;
      part = next;
    }

    firstMod = null;
    lastMod = null;

    for (int i = 0; i < partCount; i++) {

      part = parts[i];
      while (!part.lock.tryLockRead()) {
        try {
          wait(1L);
        }
        catch (final InterruptedException ignored) {
        }
      }

      try {

        if (part.dirty) {
          save(part);
          // A part linked while the monitor was released is unlinked once saved.
          if (part == firstMod || part.prevMod != null) {
            if (part.prevMod == null) {
              firstMod = part.nextMod;
            }
            else {
              part.prevMod.nextMod = part.nextMod;
            }
            if (part.nextMod == null) {
              lastMod = part.prevMod;
            }
            else {
              part.nextMod.prevMod = part.prevMod;
            }
            part.prevMod = null;
            part.nextMod = null;
          }
        }
      }
      finally {
        part.lock.unlockRead();
      }
    }
  }

  /**
   * Closes the sample model.
   *
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized void close() throws IOException {
    // flush runs first so no dirty part is lost when the lists are dropped.
    flush();

    if (logger.isLoggable(Level.FINER)) {
      logger.finer("Closing model: " + this);
    }

    // A negative samples makes every index check fail after close. partCount -1 is the stop signal
    // for the async writer, which notifyAll wakes.
    samples = -1L;
    partCount = -1;
    parts = null;
    loadCount = 0;
    firstLoad = null;
    lastLoad = null;
    firstMod = null;
    lastMod = null;

    notifyAll();
  }

  protected synchronized void keep(final Part part) {
    // Moves a loaded part to the tail of the load list, so eviction, which starts at firstLoad,
    // reaches it last. part must be in the load list; when it is not the tail, its nextLoad is
    // non-null.
    if (part == lastLoad) {
      return;
    }

    part.nextLoad.prevLoad = part.prevLoad;
    if (part.prevLoad == null) {
      firstLoad = part.nextLoad;
    }
    else {
      part.prevLoad.nextLoad = part.nextLoad;
    }

    part.prevLoad = lastLoad;
    part.nextLoad = null;
    lastLoad.nextLoad = part;
    lastLoad = part;
  }

  /**
   * Inserts an empty space of the given
   * of samples at the given sample index,
   * moving any samples at the given sample
   * index up.
   *
   * @param i The sample index.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized void insert(final long i, final int len)
      throws IOException {
    if (len < 1) {
      throw new IllegalArgumentException(
          "Invalid number of samples: " + len);
    }

    final long num = samples;
    if (i < 0L || i > num) {
      throw new IOException(
          "Invalid sample insert index: i=" + i + ", samples=" + num);
    }

    throw new UnsupportedOperationException();
  }

  /**
   * Removes a number of samples starting
   * at the given sample index, moving
   * any samples above the final sample
   * index down.
   *
   * @param i The sample index.
   * @param len The number of samples.
   * @throws IOException If an I/O error
   * occurs.
   */
  @Override
  public synchronized void remove(final long i, final int len)
      throws IOException {
    if (len < 1) {
      throw new IllegalArgumentException(
          "Invalid number of samples: " + len);
    }

    final long num = samples;
    if (i < 0L || i + len > num) {
      throw new IOException(
          "Invalid sample range: i=" + i + ", len=" + len + ", samples=" + num);
    }

    throw new UnsupportedOperationException();
  }

  public synchronized void checkConsistency() {

    // Checks these invariants and throws RuntimeException on the first failure. Parts tile [0,
    // partCount*partSize) contiguously, with samples inside that range. buf is set exactly when
    // loaded is true. The load list holds loadCount distinct loaded parts, at most maxLoadedParts.
    // The modification list is a correctly back-linked list of distinct dirty parts, no longer
    // than loadCount.
    if (samples < 0L) {
      throw new RuntimeException("Invalid number of samples: " + samples);
    }

    if (samples > partCount * partSize) {
      throw new RuntimeException("Invalid number of samples: " + samples
          + " > " + (partCount * partSize));
    }

    long pos = 0L;
    for (int i = 0; i < partCount; i++) {
      final Part part = parts[i];

      if (part.ofs != pos) {
        throw new RuntimeException(
            "Invalid part ofs: " + part.ofs + " != " + pos);
      }
      pos += partSize;

      if (part.end != pos) {
        throw new RuntimeException(
            "Invalid part end: " + part.end + " != " + pos);
      }

      if (part.loaded) {
        if (part.buf == null) {
          throw new RuntimeException(
              "Invalid loaded part #" + i + ", buf=" + part.buf);
        }
      }
      else {
        if (part.buf != null) {
          throw new RuntimeException(
              "Invalid unloaded part #" + i + ", buf=" + part.buf);
        }
      }
    }

    final HashSet<Part> loadSet = new HashSet<>();

    int loadedParts = 0;
    for (Part part = firstLoad; part != null; part = part.nextLoad) {
      if (!part.loaded) {
        throw new RuntimeException(
            "Invalid loaded part: " + part + ", loaded=" + part.loaded);
      }

      if (part.buf == null) {
        throw new RuntimeException(
            "Invalid loaded part: " + part + ", buf=" + part.buf);
      }

      if (!loadSet.add(part)) {
        throw new RuntimeException("Duplicate loaded part: " + part);
      }

      loadedParts++;
    }

    if (loadCount != loadedParts) {
      throw new RuntimeException("Invalid number of loaded parts: "
          + loadCount + " != " + loadedParts);
    }

    if (loadCount > maxLoadedParts) {
      throw new RuntimeException("Invalid number of loaded parts: "
          + loadCount + " > " + maxLoadedParts);
    }

    final HashSet<Part> modSet = new HashSet<>();

    Part prevMod = null;
    int modifiedParts = 0;
    for (Part part = firstMod; part != null; part = part.nextMod) {
      if (!part.dirty) {
        throw new RuntimeException(
            "Invalid modified part: " + part + ", dirty=" + part.dirty);
      }

      if (!modSet.add(part)) {
        throw new RuntimeException("Duplicate modified part: " + part);
      }

      if (part.prevMod != prevMod) {
        throw new RuntimeException(
            "Invalid modified part: " + part + ", prev=" + part.prevMod
                + " != " + prevMod);
      }

      modifiedParts++;
      prevMod = part;
    }

    if (modifiedParts > loadCount) {
      throw new RuntimeException("Invalid number of modified parts: "
          + modifiedParts + " > " + loadCount);
    }
  }
}
