/*
 * Reads samples on demand from a SeekableStream, decoding raw bytes through a scratch
 * ByteArraySampleBuffer that every read reuses. Each get seeks to the byte position of the first
 * sample, then fills the scratch buffer in chunks of at most its capacity and copies them out.
 * Short reads are realigned to a sample boundary, and the rest is zero-filled once the stream
 * yields less than one sample. The model is read-only: mutators throw through failReadOnly, buffer
 * and single-value reads are unsupported, and close detaches the stream through reset.
 */
package com.peltadex.model.impl;

import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.sound.AbstractSampleModel;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class SeekableSampleModel extends AbstractSampleModel {

    protected final ByteArraySampleBuffer rsb;
    /**
     * Bytes per sample, used to turn sample indices into stream offsets.
     */
    protected final int ss;
    /**
     * Capacity of rsb in samples, which caps how many samples one read pass decodes.
     */
    protected final int ns;
    protected SeekableStream sk;
    protected InputStream is;
    /**
     * Total samples across all channels; reads that go past it are rejected.
     */
    protected long samples;

    public SeekableSampleModel(ByteArraySampleBuffer rsb, SeekableStream sk, long samples) throws IOException {
        super(rsb.getChannels(),rsb.getFrameRate());
        this.rsb = rsb;
        ss = rsb.getSampleSize();
        ns = rsb.getSamples();
        reset(sk,samples);
    }

    /**
     * A different stream yields a fresh input stream, and the old one is closed unless it is the
     * same object. Passing the current stream only updates the sample count, and a null stream
     * leaves is null.
     */
    public synchronized void reset(SeekableStream sk, long samples) throws IOException {
        if(this.sk != sk) {
            this.sk = sk;
            InputStream old = is;
            is = sk == null ? null : sk.getInputStream();
            if(old != null && old != is) {
                old.close();
            }
        }
        this.samples = samples;
    }

    public boolean isReadOnly() {
        return true;
    }

    public long getSamples() {
        return samples;
    }

    public boolean isModelEmpty() {
        return samples < 1;
    }

    public boolean isEmpty() {
        return samples < 1;
    }

    public void get(long i, double[] dst, int ofs, int len) throws IOException {
        long num = samples;
        // The whole range must lie within the model, so a request is never partly served. Example:
        // with 1000 samples, i 990 and len 20 throws.
        if(i < 0L || i+len > num) {
            throw new IOException("Invalid sample range: i="+i+", len="+len+", samples="+num);
        }
        // Samples have a fixed size, so sample i starts at byte i times ss.
        sk.seek(i*ss);
        int count;
        while(len > 0) {
            // Example: ns 4096 and len 10000 take passes of 4096, 4096 and 1808 samples.
            count = Math.min(len,ns);
            int bytesToRead = count * ss;
            int bytesRead = rsb.write(0,is,bytesToRead);
            if(bytesRead != bytesToRead) {
                // Less than one whole sample means the stream yielded nothing usable, so the rest
                // of the range is zero-filled and the loop ends.
                if(bytesRead < ss) {
                    Arrays.fill(dst,ofs,ofs+len,0.0);
                    break;
                }
                // Only whole samples are kept, and the seek moves to the next sample boundary,
                // dropping any partial sample. Example: ss 2 with 200 bytes requested and 101 read
                // gives count 50 and a seek to (i + 50) * 2.
                count = bytesRead / ss;
                sk.seek((i+count)*ss);
            }
            // rsb is overwritten on every pass, so its data is copied out before the next read.
            rsb.get(0,dst,ofs,count);
            ofs += count;
            len -= count;
            i += count;
        }
    }

    public void get(long i, float[] dst, int ofs, int len) throws IOException {
        long num = samples;
        if(i < 0L || i+len > num) {
            throw new IOException("Invalid sample range: i="+i+", len="+len+", samples="+num);
        }
        sk.seek(i*ss);
        int count;
        while(len > 0) {
            count = Math.min(len,ns);
            int bytesToRead = count * ss;
            int bytesRead = rsb.write(0,is,bytesToRead);
            if(bytesRead != bytesToRead) {
                if(bytesRead < ss) {
                    Arrays.fill(dst,ofs,ofs+len,0.0f);
                    break;
                }
                count = bytesRead / ss;
                sk.seek((i+count)*ss);
            }
            rsb.get(0,dst,ofs,count);
            ofs += count;
            len -= count;
            i += count;
        }
    }

    /**
     * Uses the same loop as the array reads, but copies into dst with set and clears the rest of
     * the range when the stream runs dry.
     */
    public void get(long i, SampleBuffer dst, int ofs, int len) throws IOException {
        long num = samples;
        if(i < 0L || i+len > num) {
            throw new IOException("Invalid sample range: i="+i+", len="+len+", samples="+num);
        }
        sk.seek(i*ss);
        int count;
        while(len > 0) {
            count = Math.min(len,ns);
            int bytesToRead = count * ss;
            int bytesRead = rsb.write(0,is,bytesToRead);
            if(bytesRead != bytesToRead) {
                if(bytesRead < ss) {
                    dst.clear(ofs,len);
                    break;
                }
                count = bytesRead / ss;
                sk.seek((i+count)*ss);
            }
            dst.set(ofs,rsb,0,count);
            ofs += count;
            len -= count;
            i += count;
        }
    }

    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public float getFloat(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public double getDouble(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void set(long i, float v) throws IOException {
        failReadOnly();
    }

    public void set(long i, double v) throws IOException {
        failReadOnly();
    }

    public void set(long i, float[] src, int ofs, int len) throws IOException {
        failReadOnly();
    }

    public void set(long i, FloatBuffer src, int len) throws IOException {
        failReadOnly();
    }

    public void set(long i, double[] src, int ofs, int len) throws IOException {
        failReadOnly();
    }

    public void set(long i, DoubleBuffer src, int len) throws IOException {
        failReadOnly();
    }

    public void set(long i, SampleBuffer src, int ofs, int len) throws IOException {
        failReadOnly();
    }

    public void clear(long i, int len) throws IOException {
        failReadOnly();
    }

    public void remove(long i, int len) throws IOException {
        failReadOnly();
    }

    public void insert(long i, int len) throws IOException {
        failReadOnly();
    }

    public long append(int len) throws IOException {
        // As failReadOnly is written here it always throws, so this return is not reached.
        failReadOnly();
        return 0;
    }

    public long append(double[] src, int ofs, int len) throws IOException {
        failReadOnly();
        return 0;
    }

    public long append(DoubleBuffer src, int len) throws IOException {
        failReadOnly();
        return 0;
    }

    public long append(float[] src, int ofs, int len) throws IOException {
        failReadOnly();
        return 0;
    }

    public long append(FloatBuffer src, int len) throws IOException {
        failReadOnly();
        return 0;
    }

    public long append(SampleBuffer src, int ofs, int len) throws IOException {
        failReadOnly();
        return 0;
    }

    /**
     * Every mutator calls this, so all of them fail with the same IOException.
     */
    protected void failReadOnly() throws IOException {
        throw new IOException("Read-Only!");
    }

    /**
     * Nothing is held for writing, so there is nothing to flush.
     */
    public void flush() throws IOException {
    }

    /**
     * Closes the input stream and sets the sample count to 0. isEmpty then returns true, and any
     * get with len above 0 fails the range check.
     */
    public void close() throws IOException {
        reset(null,0);
    }
}
