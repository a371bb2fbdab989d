/*
 * Streams samples in and out of a RealSampleModel that holds audio in a chain of fixed-size
 * buffers. The cursor tracks its current buffer, that buffer's model offset and an index inside
 * it. Each get or set copies what fits into the current buffer, then asks the model for more
 * buffers with readNext or writeNext. Whole buffers are passed straight through, and the last,
 * partly used one becomes current. Writes report the new position to the model through cursorMod.
 * When the model runs out of buffers, the call counts one drop-out, zero-fills reads and discards
 * writes.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class RealSampleCursor implements SampleCursor {

    /**
     * Source of the buffers and of the channel count, frame rate and read-only flag; every call
     * that leaves the current buffer goes through it.
     */
    private final RealSampleModel model;
    /**
     * Samples per buffer. The index within the current buffer stays below this, because a call
     * that reaches exactly the end moves on to the next buffer.
     */
    private final int bufSize;
    private SampleBuffer sampleBuf;
    /**
     * Model sample offset of the first sample in sampleBuf, so bufOfs plus bufIndex is the
     * absolute position.
     */
    private long bufOfs;
    private int bufIndex;

    /**
     * Counts calls that ran out of buffers, not the number of samples lost.
     */
    private long dropOuts;

    /**
     * Starts at the given index inside buf. A writable cursor marks that buffer dirty at once;
     * readOnly affects only that flag, since isReadOnly asks the model.
     */
    protected RealSampleCursor(RealSampleModel model, int bufferSamples, boolean readOnly, RealSampleModel.Buf buf, int bufIndex) {
        this.model = model;
        this.bufSize = bufferSamples;
        this.sampleBuf = buf.sb;
        this.bufOfs = buf.ofs;
        this.bufIndex = bufIndex;
        if(!readOnly) {
            buf.dirty = true;
        }
    }

    public boolean isReadOnly() {
        return model.isReadOnly();
    }

    public int getChannels() {
        return model.getChannels();
    }

    public float getFrameRate() {
        return model.getFrameRate();
    }

    public long getSamples() {
        return model.getSamples();
    }

    /**
     * After close both parts are -1, so this returns -2.
     */
    public long getPosition() {
        return bufOfs + bufIndex;
    }

    public void flush() {
        model.cursorFlush(this);
    }

    /**
     * Pending data is flushed while the cursor is still registered with the model, and only then
     * is it detached. sampleBuf is null afterwards, so the cursor must not be read or written
     * after close.
     */
    public void close() {
        flush();
        model.cursorClose(this);
        sampleBuf = null;
        bufOfs = -1;
        bufIndex = -1;
    }

    public void get(double[] dst, int ofs, int len) {
        // The test is strict, so a request that would end exactly at bufSize takes the slower path
        // and moves on to the next buffer. Example with bufSize 1024 and bufIndex 1000: len 23
        // stays here and leaves bufIndex 1023, while len 24 copies 24 samples, fetches the next
        // buffer and makes it current at index 0.
        if(bufIndex + len < bufSize) {
            sampleBuf.get(bufIndex,dst,ofs,len);
            bufIndex += len;
        } else {
            // Drain the rest of the current buffer first. num is the count left in it, and len
            // then counts what must come from later buffers.
            int num = bufSize - bufIndex;
            sampleBuf.get(bufIndex,dst,ofs,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.readNext();
            while(b != null) {
                // The last, partial buffer becomes current, and the position becomes its offset
                // plus what was read from it. Example: bufSize 1024, bufIndex 1000 and len 100
                // copy 24 samples before this point, then 76 from the next buffer, ending with
                // bufIndex 76.
                if(len < bufSize) {
                    sampleBuf = b.sb;
                    sampleBuf.get(0,dst,ofs,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    return;
                } else {
                    // A whole buffer is copied without becoming current, since the read continues
                    // past it.
                    b.sb.get(0,dst,ofs,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.readNext();
            }
            // BUFFER UNDERRUN!!!
            dropOuts++;
            // Samples that no buffer could supply are zero-filled, so the caller still receives
            // len values.
            Arrays.fill(dst,ofs,ofs+len,0.0);
        }
    }

    public void get(float[] dst, int ofs, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.get(bufIndex,dst,ofs,len);
            bufIndex += len;
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.get(bufIndex,dst,ofs,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.readNext();
            while(b != null) {
                if(len < bufSize) {
                    sampleBuf = b.sb;
                    sampleBuf.get(0,dst,ofs,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    return;
                } else {
                    b.sb.get(0,dst,ofs,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.readNext();
            }
            // BUFFER UNDERRUN!!!
            dropOuts++;
            Arrays.fill(dst,ofs,ofs+len,0.0f);
        }
    }

    /**
     * Same steps as the array form, but dst is addressed through its own position instead of an
     * explicit offset, so no ofs is tracked.
     */
    public void get(DoubleBuffer dst, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.get(bufIndex,dst,len);
            bufIndex += len;
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.get(bufIndex,dst,num);
            len -= num;
            RealSampleModel.Buf b = model.readNext();
            while(b != null) {
                if(len < bufSize) {
                    sampleBuf = b.sb;
                    sampleBuf.get(0,dst,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    return;
                } else {
                    b.sb.get(0,dst,bufSize);
                    len -= bufSize;
                }
                b = model.readNext();
            }
            // BUFFER UNDERRUN!!!
            dropOuts++;
            // Relative puts advance dst's position over the samples that could not be read.
            while(len-- > 0) {
                dst.put(0.0);
            }
        }
    }

    public void get(FloatBuffer dst, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.get(bufIndex,dst,len);
            bufIndex += len;
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.get(bufIndex,dst,num);
            len -= num;
            RealSampleModel.Buf b = model.readNext();
            while(b != null) {
                if(len < bufSize) {
                    sampleBuf = b.sb;
                    sampleBuf.get(0,dst,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    return;
                } else {
                    b.sb.get(0,dst,bufSize);
                    len -= bufSize;
                }
                b = model.readNext();
            }
            // BUFFER UNDERRUN!!!
            dropOuts++;
            while(len-- > 0) {
                dst.put(0.0f);
            }
        }
    }

    /**
     * Copies into another SampleBuffer with dst.set, using the same split as the array reads; on a
     * drop-out the rest of the target range is cleared.
     */
    public void get(SampleBuffer dst, int ofs, int len) {
        if(bufIndex + len < bufSize) {
            dst.set(ofs,sampleBuf,bufIndex,len);
            bufIndex += len;
        } else {
            int num = bufSize - bufIndex;
            dst.set(ofs,sampleBuf,bufIndex,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.readNext();
            while(b != null) {
                if(len < bufSize) {
                    sampleBuf = b.sb;
                    dst.set(ofs,sampleBuf,0,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    return;
                } else {
                    dst.set(ofs,b.sb,0,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.readNext();
            }
            dropOuts++;
            dst.clear(ofs,len);
        }
    }

    /**
     * Writes follow the same split as reads but take buffers from writeNext. Each write that ends
     * inside a buffer passes the new absolute position to model.cursorMod.
     */
    public void set(double[] src, int ofs, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.set(bufIndex,src,ofs,len);
            bufIndex += len;
            model.cursorMod(bufOfs+bufIndex);
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.set(bufIndex,src,ofs,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                // Unlike reads, every buffer fetched here becomes current before it is written,
                // whether whole or partial.
                sampleBuf =b.sb;
                if(len < bufSize) {
                    sampleBuf.set(0,src,ofs,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                } else {
                    sampleBuf.set(0,src,ofs,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.writeNext();
            }
            // no writable buffer left, the remaining samples are dropped
            dropOuts++;
        }
    }

    public void set(float[] src, int ofs, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.set(bufIndex,src,ofs,len);
            bufIndex += len;
            model.cursorMod(bufOfs+bufIndex);
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.set(bufIndex,src,ofs,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                sampleBuf =b.sb;
                if(len < bufSize) {
                    sampleBuf.set(0,src,ofs,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                } else {
                    sampleBuf.set(0,src,ofs,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.writeNext();
            }
            // no writable buffer left, the remaining samples are dropped
            dropOuts++;
        }
    }

    /**
     * Takes samples from src's own position instead of an explicit offset; otherwise the steps
     * match the array write.
     */
    public void set(DoubleBuffer src, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.set(bufIndex,src,len);
            bufIndex += len;
            model.cursorMod(bufOfs+bufIndex);
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.set(bufIndex,src,num);
            len -= num;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                sampleBuf =b.sb;
                if(len < bufSize) {
                    sampleBuf.set(0,src,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                } else {
                    sampleBuf.set(0,src,bufSize);
                    len -= bufSize;
                }
                b = model.writeNext();
            }
            // no writable buffer left, the remaining samples are dropped
            dropOuts++;
        }
    }

    public void set(FloatBuffer src, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.set(bufIndex,src,len);
            bufIndex += len;
            model.cursorMod(bufOfs+bufIndex);
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.set(bufIndex,src,num);
            len -= num;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                sampleBuf =b.sb;
                if(len < bufSize) {
                    sampleBuf.set(0,src,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                } else {
                    sampleBuf.set(0,src,bufSize);
                    len -= bufSize;
                }
                b = model.writeNext();
            }
            // no writable buffer left, the remaining samples are dropped
            dropOuts++;
        }
    }

    /**
     * Copies from another SampleBuffer, starting at ofs, into this cursor's buffers.
     */
    public void set(SampleBuffer src, int ofs, int len) {
        if(bufIndex + len < bufSize) {
            sampleBuf.set(bufIndex,src,ofs,len);
            bufIndex += len;
            model.cursorMod(bufOfs+bufIndex);
        } else {
            int num = bufSize - bufIndex;
            sampleBuf.set(bufIndex,src,ofs,num);
            ofs += num;
            len -= num;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                sampleBuf =b.sb;
                if(len < bufSize) {
                    sampleBuf.set(0,src,ofs,len);
                    bufIndex = len;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                } else {
                    sampleBuf.set(0,src,ofs,bufSize);
                    ofs += bufSize;
                    len -= bufSize;
                }
                b = model.writeNext();
            }
            // no writable buffer left, the remaining samples are dropped
            dropOuts++;
        }
    }

    /**
     * Skips n samples forward without copying data. A negative resulting index throws, because the
     * cursor cannot go back. Within the current buffer only the index changes and cursorMod is not
     * called.
     */
    public void move(int n) {
        int x = bufIndex + n;
        if(x < 0) {
            throw new IllegalArgumentException("Cannot move realtime cursor backward: n="+n+", x="+x);
        } else if(x < bufSize) {
            bufIndex = x;
        } else {
            // n becomes the count still to skip past the end of the current buffer. Example:
            // bufSize 1024, bufIndex 1000 and n 2100 leave 2076; two whole buffers are passed
            // (1052, then 28 left), and the cursor lands in the third at index 28.
            n -= bufSize - bufIndex;
            RealSampleModel.Buf b = model.writeNext();
            while(b != null) {
                sampleBuf =b.sb;
                if(n < bufSize) {
                    bufIndex = n;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                }
                n -= bufSize;
                b = model.writeNext();
            }
            // no buffer ready yet, wait for synchronized buffers
            b = model.writeNextSync();
            // The n left over from the writeNext loop carries into this loop, so buffers already
            // passed are not counted again.
            while(b != null) {
                sampleBuf =b.sb;
                if(n < bufSize) {
                    bufIndex = n;
                    bufOfs = b.ofs;
                    model.cursorMod(bufOfs+bufIndex);
                    return;
                }
                n -= bufSize;
                b = model.writeNextSync();
            }
            // Reached only when neither writeNext nor writeNextSync yields a buffer for the
            // remaining n samples.
            throw new UnsupportedOperationException("Failed to move cursor: "+n);
        }
    }

    /**
     * Total since creation or since the last resetDropOuts.
     */
    public long getDropOuts() {
        return dropOuts;
    }

    public void resetDropOuts() {
        dropOuts = 0;
    }
}
