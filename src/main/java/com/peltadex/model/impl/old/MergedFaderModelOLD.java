/*
 * Merges several single-channel fader models, each placed at its start time and possibly running
 * at its own frame rate, into one stream of float values at this model's rate. Changing the model
 * list or the initial value marks the parts stale, and the next read rebuilds a sorted part array.
 * In it, each model part carries a rate factor and each fill part holds a constant value: the
 * initial value before the first model, and the last value of the preceding model in later gaps
 * and after the end. Reads find the part holding the position, then step through the parts,
 * possibly several parent frames per value.
 */
package com.peltadex.model.impl.old;

import com.dravivik.util.Resource;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.model.FaderModel;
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

public class MergedFaderModelOLD extends MergedSampleModelOLD
        implements FaderModel
{
    /**
     * Start of the first fill part, far below any accepted position, so the initial value covers
     * everything before the first model.
     */
    private static final double LOWEST_VALUE = -10000000.0;
    /**
     * Value returned before the first model; it is 0 until set.
     */
    private float initValue;
    /**
     * Models in insertion order. validate sorts a copy by start time, so this order only matters
     * between models that share a start time.
     */
    private List models = new ArrayList();//<FaderModel>
    /**
     * Sorted parts in parent frame positions. They are held as doubles because a model at another
     * rate can start or end between whole frames.
     */
    private Part[] parts;// merged
    private boolean valid = false;
    private String name;
    private Resource resource;
    private String[] trackIds;
    /**
     * Merged length in frames. With one channel, frames and samples are the same count.
     */
    private long samples;// length in frames




    /**
     * Span of the merged stream from start inclusive to end exclusive, in this model's frames.
     * factor is the model's frame rate divided by this model's, and it scales parent frame counts
     * into the part's own frames.
     */
    protected static abstract class Part
    {
        final double start, end, factor;

        public Part (double start, double end, double factor)
        {
            this.start = start;
            this.end = end;
            this.factor = factor;
        }

        public abstract void getValues
        (double framePosition, double framesPerUnit,
         float[] dst, int off, int len)
        throws IOException;

        public String toString()
        {
            return super.toString() + "[start=" + start +
                   ", end=" + end + ", factor=" + factor + "]";
        }
    }

    protected static class ModelPart extends Part
    {
        final FaderModel model;

        public ModelPart (double start, double end,
                          double factor, FaderModel model)
        {
            super (start, end, factor);
            this.model = model;
        }

        /**
         * pos and the step arrive already in the model's own frames, converted by the caller, so
         * the model is read at its own rate.
         */
        public void getValues (double framePosition, double framesPerUnit,
                               float[] dst, int off, int len)
        throws IOException
        {
            model.getValues (framePosition, framesPerUnit, dst, off, len);
        }
    }

    /**
     * Holds a constant level for gaps and for the open tail. It ignores the position and the step
     * and repeats value len times.
     */
    protected static class FillPart extends Part
    {
        private final float value;

        public FillPart (double start, double end, double factor, float value)
        {
            super (start, end, factor);
            this.value = value;
        }

        public void getValues (double framePosition, double framesPerUnit,
                               float[] dst, int off, int len)
        throws IOException
        {
            int end = off + len;
            while ( off < end )
            {
                dst[off++] = value;
            }
        }

        public void getValues (double framePosition, double framesPerUnit,
                               double[] dst, int off, int len)
        throws IOException
        {
            int end = off + len;
            while ( off < end )
            {
                dst[off++] = value;
            }
        }

    }

    /**
     * Always one channel at the given frame rate.
     */
    public MergedFaderModelOLD (float frameRate)
    {
        super (1, frameRate);
    }

    public String toString()
    {
        return super.toString() + "[models=" + models.size() + "]";
    }

    public float getInitValue()
    {
        return this.initValue;
    }
    
    /**
     * Used for the fill before the first model. The parts are rebuilt at the next read.
     */
    public void setInitValue (float initValue)
    {
        this.initValue = initValue;
        invalidate();
    }


    /**
     * A step of 1.0 reads one value for each consecutive frame.
     */
    public void getValues (long framePosition,
                           float[] dst, int off, int len)
    throws IOException
    {
        getValues (framePosition, 1.0, dst, off, len);
    }

    /**
     * Fills len values starting at framePosition, advancing framesPerUnit parent frames per value.
     * Example: at 695.5 with step 2 and a part ending at 700, three values come from that part,
     * since ceil(4.5 / 2) is 3. The position then moves to 701.5, which lies in the next part.
     */
    public void getValues (double framePosition, double framesPerUnit,
                           float[] dst, int off, int len)
    throws IOException
    {

        // Negative positions are rejected, even though the first fill part starts below 0.
        if ( framePosition < 0 ) throw new IllegalArgumentException
            ("Invalid frame position: " + framePosition);

        Part[] parts = getParts();
        int np = parts.length;

        // binary search
        Part p, part = null;
        int i =- 1, lo = 0, hi = np - 1;
        while ( lo <= hi )
        {
            i = (lo + hi) >> 1;
            p = parts[i];
            // The search works as in the audio merge. end is exclusive, so a part ending exactly
            // at the position lies before it.
            if ( p.start > framePosition )
            {
                hi = i - 1;
            }
            else if ( p.end <= framePosition )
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

        // number of frames taken from the current part, rounded up
        int num;

        while ( part != null )
        {

            num = (int)Math.min (end - off,
                                 Math.ceil ((part.end - framePosition)
                                            / framesPerUnit));

            if ( num > 0 )
            {
                // Converts into the model's frames. For a part starting at 200 with factor 0.1, a
                // read at 300 starts at model frame 10, and a step of 1 becomes 0.1 model frames.
                double pos = (framePosition - part.start) * part.factor;
                double fpu = framesPerUnit * part.factor;
                part.getValues (pos, fpu, dst, off, num);
                off += num;
                if ( off >= end ) return;
                // Because num is rounded up, the new position can lie past this part's end and
                // inside the next part.
                framePosition += num * framesPerUnit;
            }

            if ( ++i < np )
            {
                part = parts[i];
                // The next part must already start at or before the advanced position. If it
                // doesn't, the read stops instead of filling values from the wrong span.
                if ( framePosition < part.start )
                    throw new IllegalStateException
                    ("Invalid part: pos=" + framePosition + ", part=" + part +
                     ", framesPerUnit=" + framesPerUnit + ", num=" + num);
            }
            else
            {
                break;
            }

        }

        // Reached only after the last part has been passed with values still owed. The tail fill
        // runs to Double.MAX_VALUE, so it normally absorbs any remainder.
        throw new IOException
            ("End of model reached: framePosition=" + framePosition +
             ", framesPerUnit=" + framesPerUnit + ", len=" + len + ", parts=" + np);
    }

    public synchronized int getFaderModelCount()
    {
        return models.size();
    }

    public synchronized FaderModel getFaderModelAt (int index)
    {
        return (FaderModel)models.get (index);
    }

    /**
     * A null model is ignored. Any frame rate is accepted, because validate scales each model by
     * its own factor.
     */
    public synchronized void addFaderModel (FaderModel model)
    {
        if ( model == null ) return;
        models.add (model);
        valid = false;
        adjustFrameLength();
    }

    /**
     * An empty array changes nothing. Otherwise every entry is appended, then the parts are marked
     * stale and the length recomputed.
     */
    public synchronized void addFaderModels (FaderModel[] arr)
    {
        int n = arr.length;
        if ( n < 1 ) return;
        for ( int i = 0; i < n; i++ )
        {
            models.add (arr[i]);
        }
        valid = false;
        adjustFrameLength();
    }

    public synchronized void removeFaderModel (FaderModel model)
    {
        int index = models.indexOf (model);
        if ( index >= 0 ) removeFaderModelAt (index);
    }

    public synchronized void removeFaderModelAt (int index)
    {
        models.remove (index);
        valid = false;
        adjustFrameLength();
    }

    public synchronized void removeAllFaderModels()
    {
        if ( models.isEmpty() ) return;
        models.clear();
        valid = false;
        adjustFrameLength();
    }

    /**
     * Converts the latest model end from milliseconds to frames. For example, 50 frames at 100 Hz
     * starting at 200 ms end at 700 ms, which is 700 frames at 1000 Hz; the cast drops any
     * fraction.
     */
    protected synchronized void adjustFrameLength()
    {
        double max = 0;
        for ( Iterator i = models.iterator();
              i.hasNext(); )
        {
            FaderModel model = (FaderModel)i.next();
            double rate = model.getFrameRate();
            long frames = model.getFrameLength();
            double start = AbstractLineModel.getStartTime(model);
            double end = start + frames * 1000.0 / rate;
            if ( end > max ) max = end;
        }

        long frames = (long)(max * getFrameRate() / 1000.0);
        this.samples = frames;
    }

    protected synchronized Part[] getParts() throws IOException
    {
        if ( !valid ) validate();
        return parts;
    }

    public synchronized boolean isValid()
    {
        return valid;
    }

    public synchronized void invalidate()
    {
        valid = false;
    }

    /**
     * Builds the parts from the models sorted by start time. Where models overlap, the earlier one
     * is cut at the later one's start.
     */
    public synchronized void validate() throws IOException
    {

        FaderModel[] tma = (FaderModel[])models.toArray
            (new FaderModel[models.size()]);

        Arrays.sort (tma, new Comparator()
        {
            public int compare (Object a, Object b)
            {
                FaderModel x = (FaderModel)a,
                y = (FaderModel)b;
                // Arrays.sort on objects is stable, so models with equal start times keep their
                // list order, and the earlier of them is then trimmed to nothing.
                return Double.compare(AbstractLineModel.getStartTime(x), AbstractLineModel.getStartTime(y));
            }
        });

        LinkedList partList = new LinkedList();
        double pos = LOWEST_VALUE;// current position
        // Fill level carried forward: initValue until the first model, then the last value of each
        // model in turn.
        float value = initValue;


        double fact = getFrameRate() / 1000.0,
               factor;
        float[] dst = new float[1];

        for ( int i = 0, n = tma.length; i < n; i++ )
        {
            FaderModel m = tma[i];

            long frames = m.getFrameLength();
            if ( frames < 1 ) continue;

            // Example: a model at 100 Hz in a 1000 Hz parent gets factor 0.1, so its 50 frames
            // span 500 parent frames.
            double rate = m.getFrameRate();
            // convert subsample to parent sample factor
            factor = (rate / 1000.0) / fact;

            // The start is kept as a fractional frame, not truncated, so parts can begin between
            // parent frames.
            double start = AbstractLineModel.getStartTime(m) * fact;
            double end = start + frames / factor;
            // adjust end position, in case
            // the next part starts before the
            // origin part
            if ( i + 1 < n )
            {
                FaderModel x = tma[i + 1];
                double nextStart = AbstractLineModel.getStartTime(x) * fact;
                if ( nextStart < end ) end = nextStart;
            }
            // A model trimmed to nothing by the next start adds no part, and the fill value stays
            // as it was.
            if ( end <= start )
            {
                continue;
            }
            // fill gap if any
            if ( start > pos )// part start beyond last space
            {
                // The gap fill takes the value left by the previous model, or initValue for the
                // first gap. It is given the model's factor, which a fill part ignores.
                partList.add (new FillPart (pos, start, factor, value));
            }

            partList.add (new ModelPart (start, end, factor, m));
            pos = end;
            long fl = m.getFrameLength();
            if ( fl > 0 )
            {
                // Reads the model's last value, so the gap or tail that follows holds that level.
                m.get (fl - 1, dst, 0, 1);
                value = dst[0];
            }
        }
        // fill rest with infinite length
        factor = 1.0;
        // The tail holds the last value carried forward, out to Double.MAX_VALUE.
        partList.add (new FillPart (pos, Double.MAX_VALUE, factor, value));

        parts = (Part[])partList.toArray (new Part[partList.size()]);

        // Set only after the array is stored, so an exception from a model read leaves valid false
        // and the next read rebuilds.
        valid = true;

    }


    public long getSamples()
    {
        return samples;
    }

    /**
     * Reads from frame sp at a step of 1.0. The double array, single value and buffer reads below
     * are unsupported.
     */
    public void get (long sp, float[] dst, int off, int len)
    throws IOException
    {
        getValues (sp, 1.0, dst, off, len);
    }

    public void get (long sp, double[] dst, int off, int len)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }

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

    public void get (long sp, DoubleBuffer dst, int len)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void get (long sp, FloatBuffer dst, int len)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void get (long sp, SampleBuffer dst, int off, int len)
    throws IOException
    {
        throw new UnsupportedOperationException();
    }


    public String getName()
    {
        return name;
    }


    public void setName (String name)
    {
        this.name = name;
    }

    public Resource getResource()
    {
        return resource;
    }

    public void setResource (Resource resource)
    {
        this.resource = resource;
    }

    public boolean isModelEmpty()
    {
        return samples < 1;
    }

    public boolean isEmpty()
    {
        return samples < 1;
    }

    public long getFrameLength()
    {
        return samples;
    }

    /**
     * Gets the unit length of this model.
     * UnitLength / UnitRate == TotalTime
     *
     * @return unit length
     */
    public long getUnitLength()
    {
        return samples;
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
        // For example, 700 frames at 1000 Hz give 700.0 ms.
        return samples * 1000.0 / frameRate;
    }

    /**
     * Gets the total length of this models data expressed
     * in nanoseconds.
     *
     * @return the total length of this models data in nanoseconds
     */
    public long getNanoLength()
    {
        return (long)Math.ceil (getTimeLength() * 1000000.0);
    }


    /**
     * Chunks are not supported on the merged fader, and neither is the chunk count below.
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
