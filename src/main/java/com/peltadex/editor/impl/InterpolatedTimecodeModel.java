/*
 * Presents an ordered list of wax editor items as one read-only, single-channel sample model whose
 * values come from an interpolator fed with every item's timecode anchors. Adding or removing an
 * item clears the valid flag and recomputes the frame length and baseTime, the absolute start of
 * the first item. validate then builds anchor arrays in milliseconds relative to baseTime and
 * hands them to the interpolator. Reads rebuild the anchors lazily when invalid, then convert
 * frame positions to milliseconds with mf before interpolating; only the double-array read path
 * returns data.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.editor.Interpolator;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.AbstractLineSampleModel;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedTimecodeModel extends AbstractLineSampleModel implements TimecodeModel {

    private double startTime;
    private List  items;
    /**
     * Absolute start in ms of the first item, set by adjustFrameLen; validate subtracts it so the
     * first anchor sits at x = 0.
     */
    private double   baseTime;
    /**
     * Set only by setFrameRate; at 1000 frames per second it is 1.0, so frame 250 maps to 250 ms.
     */
    private double   mf;  //milliseconds per sample frame
    /**
     * Only validate sets this true; invalidate clears it, and item insertions and removals call
     * invalidate.
     */
    private boolean  valid;
    private Interpolator   inter;

    /**
     * items must exist before setFrameRate runs, because that recomputes the frame length from the
     * items.
     */
    public InterpolatedTimecodeModel(float frameRate, Interpolator inter) {
        super(frameRate);
        this.inter = inter;
        this.items = new ArrayList();
        this.valid = false;
        setFrameRate(frameRate);
    }    

    public int getWaxEditorItemCount() {
        return items.size();
    }

    public WaxEditorItem getWaxEditorItemAt(int index) {
        return (WaxEditorItem) items.get(index);
    }

    public int getWaxEditorItemIndex(WaxEditorItem item) {
        return items.indexOf(item);
    }

    public void addWaxEditorItem(WaxEditorItem item) {
        insertWaxEditorItemAt(item, items.size());
    }

    /**
     * Invalidate first so the next read rebuilds the anchors, then refresh the frame length and
     * the baseTime that validate depends on.
     */
    public void insertWaxEditorItemAt(WaxEditorItem item, int index) {
        items.add(index, item);
        invalidate();
        adjustFrameLen();
    }    

    /**
     * An item that is not in the list is ignored.
     */
    public void removeWaxEditorItem(WaxEditorItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        removeWaxEditorItemAt(index);
    }

    public void removeWaxEditorItemAt(int index) {
        items.remove(index);
        invalidate();
        adjustFrameLen();
    }
    
    /**
     * mf and the frame length both depend on the rate, so both are refreshed here.
     */
    protected void setFrameRate(float frameRate) {
        super.setFrameRate(frameRate);
        this.mf = 1000.0 / getFrameRate();
        adjustFrameLen();
    }

    /**
     * The span runs from the first item's absolute start to the last item's absolute start plus
     * its model's time length, rounded up to whole frames: 10.5 ms at 44100 frames/s is 463.05
     * frames, giving 464. With no items the length is 0 and baseTime keeps its old value.
     */
    protected void adjustFrameLen() {
        long frameLen = 0;
        int num = items.size();
        if (num > 0) {
            WaxEditorItem   ref = (WaxEditorItem) items.get(0);
            ScratchEditorModel  sem = ref.getModel();
            WaxEditorModel  wem = ref.getParent();
            double  startTime = wem.getStartTime() + ref.getStartTime();
            this.baseTime = startTime;
            ref = (WaxEditorItem) items.get(num-1);
            sem = ref.getModel();
            wem = ref.getParent();
            double endTime = wem.getStartTime() + ref.getStartTime() +
                sem.getTimeLength();
            double frames =
                ((endTime - startTime) * getFrameRate() / 1000.0);
            frameLen = (long)frames;
            // Use +1 for anything with a non-zero fractional part
            if (frames > frameLen) {
                ++frameLen;
            }
        }
        setFrameLength(frameLen);
    }

    public void close() throws IOException {
        // Nothing to do here
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        this.valid = false;
    }
    
    /**
     * Each item contributes its start point plus its model's timecode points, so the arrays hold
     * the sum of count+1 over all items; ofs ends at the number actually filled, which is smaller
     * when start points are coalesced.
     */
    public void validate() {
        if (valid) {
            return;
        }
        int points = 0;
        int num = items.size();
        for (int i = 0; i < num; i++) {
            WaxEditorItem ref = (WaxEditorItem) items.get(i);
            ScratchEditorModel sem = ref.getModel();
            points += sem.getTimecodePointCount()+1;
        }
        double x[] = new double[points];
        double y[] = new double[points];
        int ofs = 0;
        for (int i = 0; i < num; i++) {
            WaxEditorItem ref = (WaxEditorItem) items.get(i);
            ScratchEditorModel sem = ref.getModel();
            WaxEditorModel wem = ref.getParent();
            // The item's own point offsets and values are relative to this start time and start
            // value, so both are added back below.
            double startTime = wem.getStartTime()+ref.getStartTime()-baseTime;
            double startValue = ref.getStartValue();
            // Reusing the slot when the previous item's last anchor lands exactly on this start
            // keeps that x from appearing twice in a row.
            if (ofs > 0 && x[ofs-1] == startTime) {
                // Coalesce the start point into the prior end point
                y[ofs-1] = startValue;
            } else {
                // Set the start point and advance the offset pointers
                x[ofs] = startTime;
                y[ofs] = startValue;
                ++ofs;
            }
            int size = sem.getTimecodePointCount();
            if (size > 0) {
                // The model writes its offsets and values straight into x and y at ofs; the loops
                // then shift them to baseTime-relative terms, so offset 5 ms in an item starting
                // at 20 ms becomes 25.
                sem.getTimecodePointOffsets(0, x, ofs, size);
                sem.getTimecodePointValues(0, y, ofs, size);
                int end = ofs + size;
                for (int i1 = ofs; i1 < end; i1++) {
                    x[i1] += startTime;
                }
                for (int i1 = ofs; i1 < end; i1++) {
                    y[i1] += startValue;
                }
                ofs = end;
            }
        }
        // Only the first ofs entries are anchors.
        inter.update(x, y, ofs);
        this.valid = true;
    }

    public void getValues(long framePosition, double[] dst, int off, int len)
        throws IOException
    {
        getValues(framePosition, 1.0, dst, off, len);
    }

    /**
     * Positions are converted to the anchors' millisecond units: at 44100 frames/s, frame 44100 is
     * 1000 ms, and framesPerUnit 1.0 steps about 0.0227 ms per output value.
     */
    public void getValues(double framePosition, double framesPerUnit,
                          double[] dst, int off, int len)
        throws IOException
    {
        if (!valid) {
            validate();
        }
        double mp = framePosition * mf;
        double mu = framesPerUnit * mf;
        inter.interpolate(mp, mu, dst, off, len);
    }

    /**
     * Return the number of samples in this model.
     *
     * @return the number of samples in this model
     */
    public long getSamples() {
        return getFrameLength();
    }

    /**
     * Return the number of channels in this model.
     *
     * @return the number of channels in this model
     */
    public int getChannels() {
        return 1;
    }

    public boolean isReadOnly() {
        return true;
    }

    /**
     * Get double precision values from this model starting at the frame
     * specified.
     *
     * @param i the position of the first sample to get
     * @param dst the double array to be filled with data
     * @param off the offset within the array to fill
     * @param len the number of samples to get
     * @exception IOException if an I/O error occurs reading the data
     */
    public void get(long i, double[] dst, int off, int len)
        throws IOException
    {
        // Yields one value per frame starting at frame i.
        getValues(i, dst, off, len);
    }

    /**
     * Float and single-value reads, and every writer below, throw UnsupportedOperationException.
     */
    public void get(long i, float[] dst, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public float getFloat(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public double getDouble(long i) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void get(long i, DoubleBuffer dst, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void get(long i, FloatBuffer dst, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void get(long i, SampleBuffer dst, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, float v)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, double v)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, float[] src, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, FloatBuffer src, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, double[] src, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, DoubleBuffer src, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void set(long i, SampleBuffer src, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void clear(long i, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void remove(long i, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void insert(long i, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public long append(int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public long append(double[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(DoubleBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(float[] src, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(FloatBuffer src, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public long append(SampleBuffer src, int off, int len)
        throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void flush()
        throws IOException
    {
        // Nothing to do here
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd,
                                            long modelOfs, long modelEnd) {
        throw new UnsupportedOperationException();
    }

    /**
     * Where the merged models place this model on the line (ms); the frame length and the anchors
     * use baseTime instead.
     */
    public double getStartTime() {
        return startTime;
    }    

    /**
     * Changing this leaves baseTime, the frame length and the valid flag untouched.
     */
    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }
}
