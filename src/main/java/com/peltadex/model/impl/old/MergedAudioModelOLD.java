/*
 * Merges several audio models, each placed at its own start time, into one interleaved sample
 * stream with a fixed channel count and frame rate. Adding or removing models clears the valid
 * flag and recomputes the merged length. The first read after that rebuilds a sorted part array:
 * model parts cover each model's span, and fill parts return silence for gaps and for everything
 * after the last model. Each read method binary-searches that array for the part holding the start
 * position, then walks forward through the following parts until the request is filled.
 */
package com.peltadex.model.impl.old;

import com.dravivik.util.Resource;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.model.AudioModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.AbstractLineModel;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MergedAudioModelOLD extends MergedSampleModelOLD
        implements AudioModel
{
    /**
     * Channel count fixed at construction. Every added model must match it, and it converts
     * between frame indexes and interleaved sample positions.
     */
    private final int nc;
    /**
     * Models in insertion order. validate sorts a copy by start time, so this order only matters
     * between models that share a start time.
     */
    private List models;//<AudioModel>
    /**
     * Sorted parts built by validate, in interleaved sample positions. It is read only through
     * getParts, which rebuilds it when stale.
     */
    private Part[] parts;// merged
    /**
     * Cleared by every change to the model list and by invalidate. getParts then calls validate
     * before it returns parts.
     */
    private boolean valid;
    private String name;
    private com.dravivik.util.Resource resource;
    private String[] trackIds;
    /**
     * Set by adjustFrameLength. The frame, unit, time and nano lengths below are all derived from
     * it.
     */
    private long samples;// length in samples
    
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private double bpm;
    
    
    
    
    
    
    /**
     * A span of the merged stream from start inclusive to end exclusive, in interleaved sample
     * positions. The read loops rely on end being exclusive, both in the search and when they work
     * out how much of a part is left.
     */
    protected static abstract class Part
    {
        final long start, end;

        public Part (long start, long end)
        {
            this.start = start;
            this.end = end;
        }

        /**
         * Get the number of frames from this audio part.
         *
         * @param sp The start position.
         * @param dst The destination data array.
         * @param off The offset in the dst array.
         * @param len The number of frames.
         */
        public abstract void get (long sp, double[] dst, int off, int len)
        throws IOException;

        /**
         * Get the number of frames from this audio part.
         *
         * @param sp The start position.
         * @param dst The destination data array.
         * @param off The offset in the dst array.
         * @param len The number of frames.
         */
        public abstract void get (long sp, float[] dst, int off, int len)
        throws IOException;

        /**
         * Get the number of frames from this audio part.
         *
         * @param sp The start position.
         * @param dst The destination buffer.
         * @param len The number of frames.
         */
        public abstract void get (long sp, DoubleBuffer dst, int len)
        throws IOException;

        /**
         * Get the number of frames from this audio part.
         *
         * @param sp The start position.
         * @param dst The destination buffer.
         * @param len The number of frames.
         */
        public abstract void get (long sp, FloatBuffer dst, int len)
        throws IOException;

        /**
         * Get the number of frames from this audio part.
         *
         * @param sp The start position.
         * @param dst The destination sample buffer.
         * @param off The offset in the dst buffer.
         * @param len The number of frames.
         */
        public abstract void get (long sp, SampleBuffer dst, int off, int len)
        throws IOException;
    }

    /**
     * Merged model part implementation.
     */
    protected static class ModelPart extends Part
    {
        /**
         * Model that supplies the samples for this span; its local position 0 lines up with start.
         */
        final AudioModel model;

        public ModelPart (long start, long end, AudioModel model)
        {
            super (start, end);
            this.model = model;
        }

        /**
         * Subtracting start turns the merged position into the model's own position. For example,
         * a part starting at 44100 read at sp 44110 reads the model from sample 10. The other
         * overloads below convert the position the same way.
         */
        public void get (long sp, double[] dst, int off, int len)
        throws IOException
        {
            model.get (sp - start, dst, off, len);
        }

        public void get (long sp, float[] dst, int off, int len)
        throws IOException
        {
            model.get (sp - start, dst, off, len);
        }

        public void get (long sp, DoubleBuffer dst, int len)
        throws IOException
        {
            model.get (sp - start, dst, len);
        }

        public void get (long sp, FloatBuffer dst, int len)
        throws IOException
        {
            model.get (sp - start, dst, len);
        }

        public void get (long sp, SampleBuffer dst, int off, int len)
        throws IOException
        {
            model.get (sp - start, dst, off, len);
        }
    }

    /**
     * Supplies silence for the gaps between models and for the open-ended tail. Every overload
     * ignores sp and writes len zeros.
     */
    protected static class FillPart extends Part
    {
        public FillPart (long start, long end)
        {
            super (start, end);
        }

        public void get (long sp, double[] dst, int off, int len)
        {
            int end = off + len;
            while ( off < end )
            {
                dst[off++]=0.0;
            }
        }

        public void get (long sp, float[] dst, int off, int len)
        {
            int end = off + len;
            while ( off < end )
            {
                dst[off++]=0f;
            }
        }

        /**
         * Each relative put advances the buffer position, so the next part continues right after
         * these zeros.
         */
        public void get (long sp, DoubleBuffer dst, int len)
        {
            while ( len-- > 0 ) dst.put (0.0);
        }

        public void get (long sp, FloatBuffer dst, int len)
        {
            while ( len-- > 0 ) dst.put (0f);
        }

        public void get (long sp, SampleBuffer dst, int off, int len)
        {
            dst.clear (off, len);
        }
    }

    /**
     * Starts invalid, so the first read builds the part array. samples stays 0 until a model is
     * added.
     */
    public MergedAudioModelOLD (int channels, float frameRate)
    {
        super (channels, frameRate);
        nc = channels;
        models = new ArrayList<AudioModel>();
        valid = false;
    }

    public String toString ()
    {
        return super.toString() + "[models=" + models.size() + "]";
    }

    public long getSamples ()
    {
        return samples;
    }

    /**
     * Single-sample reads are not supported here; the range reads below are the way in.
     */
    public float getFloat (long sp)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public double getDouble (long sp)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Fills len samples from merged position sp into dst at off. Example: with parts [0,44100) and
     * [44100,88200), a read of 100 samples at sp 44050 takes 50 samples from the first part and 50
     * from the second. A negative position throws IllegalArgumentException, and running out of
     * parts before len samples are written throws IOException.
     */
    public void get (long sp, double[] dst, int off, int len)
    throws IOException
    {

        if ( sp < 0 ) throw new IllegalArgumentException
            ("Invalid sample position: " + sp);

        // Fetched once, so the whole read works on one array even if the parts are rebuilt
        // meanwhile.
        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part part = null;
        // The search leaves i at the index of the found part, and the loop below steps on from
        // there to the following parts.
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            Part p = parts[i];
            // The part lies wholly after sp, so the search continues in the lower half.
            if ( p.start > sp )
            {
                hi = i - 1;
            }
            else if ( p.end <= sp )
            {
                lo = i + 1;
            }
            else
            {
                part = p;
                break;
            }
        }

        int end = off + len;

        while ( part != null )
        {
            // Takes whatever is smaller, the rest of the request or the rest of the part. The
            // result never exceeds end - off, which is an int, so the cast keeps its value.
            int num = (int)Math.min (end - off,
                                     part.end - sp);

            if ( num > 0 )
            {
                part.get (sp, dst, off, num);
                sp += num;
                off += num;
                if ( off >= end ) return;
            }

            // Moves to the adjacent part, which begins where the previous one ended whenever the
            // parts are contiguous.
            if ( ++i < np )
            {
                part = parts[i];
            }
            else
            {
                break;
            }
        }
        // Reached only when the last part has been passed with samples still owed. The tail fill
        // part reaches Long.MAX_VALUE, so reads past the merged length normally get zeros from it
        // instead.
        throw new IOException
            ("End of model reached!");
    }


    /**
     * Uses the same search and walk as the double array version, but writes floats.
     */
    public void get (long sp, float[] dst, int off, int len)
    throws IOException
    {

        if ( sp < 0 ) throw new IllegalArgumentException
            ("Invalid sample position: " + sp);

        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part part = null;
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            Part p = parts[i];
            if ( p.start > sp )
            {
                hi = i - 1;
            }
            else if ( p.end <= sp )
            {
                lo = i + 1;
            }
            else
            {
                part = p;
                break;
            }
        }

        int end = off + len;

        while ( part != null )
        {
            int num = (int)Math.min (end - off,
                                     part.end - sp);

            if ( num > 0 )
            {
                part.get (sp, dst, off, num);
                sp += num;
                off += num;
                if ( off >= end ) return;
            }

            if ( ++i < np )
            {
                part = parts[i];
            }
            else
            {
                break;
            }
        }
        throw new IOException
            ("End of model reached!");
    }


    /**
     * In this buffer variant, len counts the samples still to write. Each part writes at the
     * buffer's current position rather than at an array offset.
     */
    public void get (long sp, DoubleBuffer dst, int len)
    throws IOException
    {

        if ( sp < 0 ) throw new IllegalArgumentException
            ("Invalid sample position: " + sp);

        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part part = null;
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            Part p = parts[i];
            if ( p.start > sp )
            {
                hi = i - 1;
            }
            else if ( p.end <= sp )
            {
                lo = i + 1;
            }
            else
            {
                part = p;
                break;
            }
        }

        while ( part != null )
        {
            int num = (int)Math.min (len,
                                     part.end - sp);

            if ( num > 0 )
            {
                part.get (sp, dst, num);
                sp += num;
                len -= num;
                if ( len < 1 ) return;
            }

            if ( ++i < np )
            {
                part = parts[i];
            }
            else
            {
                break;
            }
        }
        throw new IOException
            ("End of model reached!");
    }


    /**
     * Works the same way as the DoubleBuffer version, but writes to a float buffer.
     */
    public void get (long sp, FloatBuffer dst, int len)
    throws IOException
    {

        if ( sp < 0 ) throw new IllegalArgumentException
            ("Invalid sample position: " + sp);

        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part part = null;
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            Part p = parts[i];
            if ( p.start > sp )
            {
                hi = i - 1;
            }
            else if ( p.end <= sp )
            {
                lo = i + 1;
            }
            else
            {
                part = p;
                break;
            }
        }

        while ( part != null )
        {
            int num = (int)Math.min (len,
                                     part.end - sp);

            if ( num > 0 )
            {
                part.get (sp, dst, num);
                sp += num;
                len -= num;
                if ( len < 1 ) return;
            }

            if ( ++i < np )
            {
                part = parts[i];
            }
            else
            {
                break;
            }
        }
        throw new IOException
            ("End of model reached!");
    }


    /**
     * Uses the same search and walk as the array versions, writing into the sample buffer at off.
     */
    public void get (long sp, SampleBuffer dst, int off, int len)
    throws IOException
    {

        if ( sp < 0 ) throw new IllegalArgumentException
            ("Invalid sample position: " + sp);

        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part part = null;
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            Part p = parts[i];
            if ( p.start > sp )
            {
                hi = i - 1;
            }
            else if ( p.end <= sp )
            {
                lo = i + 1;
            }
            else
            {
                part = p;
                break;
            }
        }

        int end = off + len;

        while ( part != null )
        {
            int num = (int)Math.min (end - off,
                                     part.end - sp);

            if ( num > 0 )
            {
                part.get (sp, dst, off, num);
                sp += num;
                off += num;
                if ( off >= end ) return;
            }

            if ( ++i < np )
            {
                part = parts[i];
            }
            else
            {
                break;
            }
        }
        throw new IOException
            ("End of model reached!");
    }


    /**
     * Converts a frame index to the index of its first interleaved sample, then reads len samples.
     * For example, frame 10 with nc 2 starts at sample 20.
     */
    public void getValues (long framePosition,
                           double[] dst, int off, int len)
    throws IOException
    {
        get (framePosition * nc, dst, off, len);
    }

    public void getValues (double framePosition, double framesPerUnit,
                           double[] dst, int off, int len)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public synchronized int getAudioModelCount ()
    {
        return models.size();
    }

    public synchronized AudioModel getAudioModelAt (int index)
    {
        return (AudioModel)models.get (index);
    }

    /**
     * A null model is ignored. A model whose channel count or frame rate differs from this one is
     * rejected; the rates are compared exactly as floats. Adding clears the parts and recomputes
     * the length, so the next read includes the model.
     */
    public synchronized void addAudioModel (AudioModel model)
    {
        if ( model == null ) return;
        int mc = model.getChannels();
        if ( mc != nc ) throw new IllegalArgumentException
            ("Invalid number of audio model channels: " + mc + " != " + nc);
        float frate = model.getFrameRate();
        if ( frate != getFrameRate() ) throw
            new IllegalArgumentException
            ("Invalid audio model frame rate: " + frate + " != " + getFrameRate());
        models.add (model);
        valid = false;
        adjustFrameLength();
    }

    /**
     * Every entry is checked into a temporary list before a single addAll. A bad entry therefore
     * throws before any of the array is added. An empty array changes nothing.
     */
    public synchronized void addAudioModels (AudioModel[] arr)
    {
        int n = arr.length;
        if ( n < 1 ) return;
        ArrayList list = new ArrayList (arr.length);
        for ( int i = 0; i < n; i++ )
        {
            AudioModel model = arr[i];
            int mc = model.getChannels();
            if ( mc != nc ) throw new IllegalArgumentException
                ("Invalid number of audio model channels: " + mc + " != " + nc + ", model=" + model);
            float frate = model.getFrameRate();
            if ( frate != getFrameRate() ) throw
                new IllegalArgumentException
                ("Invalid audio model frame rate: " + frate + " != " + getFrameRate() + ", model=" + model);
            list.add (model);
        }
        models.addAll (list);
        valid = false;
        adjustFrameLength();
    }

    /**
     * Finds the model by equals and removes only its first occurrence. A model not in the list is
     * ignored.
     */
    public synchronized void removeAudioModel (AudioModel model)
    {
        int index = models.indexOf (model);
        if ( index >= 0 ) removeAudioModelAt (index);
    }

    /**
     * An index out of range throws from the list before anything else changes.
     */
    public synchronized void removeAudioModelAt (int index)
    {
        models.remove (index);
        valid = false;
        adjustFrameLength();
    }

    /**
     * When the list is already empty this returns early, so the existing parts and valid flag are
     * kept.
     */
    public synchronized void removeAllAudioModels ()
    {
        if ( models.isEmpty() ) return;
        models.clear();
        valid = false;
        adjustFrameLength();
    }

    /**
     * Takes the latest model end (start time plus length) in milliseconds and converts it back to
     * this model's rate. Example: 44100 frames at 44100 Hz from 0 ms is 1000 ms, giving 44100
     * frames and, with nc 2, 88200 samples.
     */
    protected synchronized void adjustFrameLength ()
    {
        // Starting from 0 means an empty list gives 0 samples, and isEmpty then reports true.
        double max = 0;
        for ( Iterator i = models.iterator();
              i.hasNext(); )
        {
            AudioModel model = (AudioModel)i.next();
            double rate = model.getFrameRate();
            long frames = model.getFrameLength();
            double start = AbstractLineModel.getStartTime(model);
            double end = start + frames * 1000.0 / rate;
            if ( end > max ) max = end;
        }

        // The cast truncates to whole frames. For example, an end of 10.01 ms at 44100 Hz is
        // 441.441 frames, which becomes 441.
        long frames = (long)(max * getFrameRate() / 1000.0);
        this.samples = frames * nc;
    }

    /**
     * Rebuilds only when stale. After a change, one read pays for validate and later reads reuse
     * the same array.
     */
    protected synchronized Part[] getParts ()
    throws IOException
    {
        if ( !valid ) validate();
        return parts;
    }

    public synchronized boolean isValid ()
    {
        return valid;
    }

    /**
     * Only clears the flag. The next getParts rebuilds the parts and so picks up any change in a
     * model's start time or sample count.
     */
    public synchronized void invalidate ()
    {
        valid = false;
    }

    /**
     * Builds the part array from the current models. Sorting by start time lets a later model cut
     * an earlier one short: where two overlap, the earlier model ends at the later one's start.
     */
    public synchronized void validate ()
    throws IOException
    {

        AudioModel[] tma = (AudioModel[])models.toArray
            (new AudioModel[models.size()]);

        // Arrays.sort on objects is stable, so models with equal start times keep their list
        // order. The earlier of such models is then trimmed to an empty span and dropped below.
        Arrays.sort (tma, new Comparator()
        {
            public int compare (Object a, Object b)
            {
                AudioModel x = (AudioModel)a,
                y = (AudioModel)b;

                return Double.compare(AbstractLineModel.getStartTime(x), AbstractLineModel.getStartTime(y));
            }
        });

        LinkedList partList = new LinkedList();
        // Holds the end of the last part added. Any space between it and the next model's start
        // becomes a fill part.
        long pos = 0;// current position


        // Start times are in milliseconds; this factor turns them into frames.
        double factor = getFrameRate() / 1000.0;
        int n = tma.length;

        for ( int i = 0; i < n; i++ )
        {
            AudioModel m = tma[i];

            long samples = m.getSamples();
            // A model with no samples adds no part, and the following model is then compared with
            // whatever comes after it.
            if ( samples < 1 ) continue;

            // The start is truncated to a whole frame before multiplying by nc, so parts begin on
            // a frame boundary. For example, 500 ms at 44100 Hz is frame 22050, which is sample
            // 44100 with nc 2.
            long start = (long)(AbstractLineModel.getStartTime(m) * factor) * nc;
            long end = start + samples;
            // adjust end position, in case
            // the next part starts before the
            // origin part
            if ( i + 1 < n )
            {
                AudioModel x = tma[i + 1];
                long nextStart = (long)(AbstractLineModel.getStartTime(x) * factor) * nc;

                if ( nextStart < end ) end = nextStart;
            }

            // A model trimmed to nothing by a following model at the same start adds neither a
            // fill part nor a model part.
            if ( end > start )
            {
                // fill gap if any
                if ( start > pos )// part start beyond last space
                {
                    partList.add (new FillPart (pos, start));
                }

                partList.add (new ModelPart (start, end, m));
                pos = end;
            }

        }
        // fill rest with infinite length
        partList.add (new FillPart (pos, Long.MAX_VALUE));

        // The new array is stored first and only then marked valid. If a model call throws, valid
        // stays false and the next read tries again.
        parts = (Part[])partList.toArray (new Part[partList.size()]);
        valid = true;

    }



    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public com.dravivik.util.Resource getResource()
    {
        return resource;
    }

    public void setResource (com.dravivik.util.Resource resource)
    {
        this.resource = resource;
    }

    /**
     * Both emptiness checks read the merged length rather than the parts, so they never trigger a
     * rebuild.
     */
    public boolean isModelEmpty ()
    {
        return samples < 1;
    }

    public boolean isEmpty ()
    {
        return samples < 1;
    }

    /**
     * Integer division by nc turns the interleaved length back into frames.
     */
    public long getFrameLength()
    {
        return samples / nc;
    }

    /**
     * Gets the unit length of this model.
     * UnitLength / UnitRate == TotalTime
     *
     * @return unit length
     */
    public long getUnitLength()
    {
        return samples / nc;
    }

    /**
     * Get the amount of units per second.  This would
     * be the frame rate if this instance represented
     * an audio stream.
     *
     * @return units per second
     */
    public float getUnitRate()
    {
        return frameRate;
    }

    /**
     * Gets the total length of this models data expressed
     * in milliseconds.
     *
     * @return the total length of this models data in milliseconds
     */
    public double getTimeLength()
    {
        // For example, 88200 samples with nc 2 at 44100 Hz are 44100 frames, which gives 1000.0
        // ms.
        return getFrameLength() * 1000.0 / frameRate;
    }

    /**
     * Gets the total length of this models data expressed
     * in nanoseconds.
     *
     * @return the total length of this models data in nanoseconds
     */
    public long getNanoLength()
    {
        // Rounds up, so any fraction of a nanosecond counts as a whole one.
        return (long)Math.ceil (getTimeLength() * 1000000.0);
    }

    public double getBPM()
    {
        return bpm;
    }

    public void setBPM(double bpm)
    {
        this.bpm = bpm;
    }

    /**
     * Chunks are not supported on the merged model, and neither is the chunk count below.
     */
    public MutableLineChunk createLineChunk (long chunkOfs, long chunkEnd, long modelOfs, long modelEnd)
    {
        throw new UnsupportedOperationException();
    }

    public int getChunkCount()
    {
        throw new UnsupportedOperationException();
    }


    public String[] getTrackIds()
    {
        return trackIds;
    }

    /**
     * Stores the given array itself, so later changes to it show through getTrackIds.
     */
    public void setTrackIds(String[] trackIds)
    {
        this.trackIds = trackIds;
    }
}
