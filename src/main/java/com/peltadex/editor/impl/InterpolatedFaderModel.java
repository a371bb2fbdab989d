/*
 * Produces a fader level curve over time for a group of editor items and serves it as a
 * one-channel, read-only sample model. Adding or removing items recomputes the frame length from
 * the first item's start to the last item's end and marks the model stale. validate then gathers a
 * start-sorted timeline of fader moves, in milliseconds from the first item's start: an optional
 * fade-in at zero, every item's moves at their offsets, and an optional fade-out ending with the
 * timeline. getValues rebuilds that timeline when stale, converts frame positions to milliseconds,
 * holds the level between moves and lets each move fill its own ramp.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.AbstractLineSampleModel;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedFaderModel
        extends AbstractLineSampleModel implements FaderModel {
    public static final double DEFAULT_FADE_MILLIS = 10.0;

    /**
     * Only stored and returned by its accessors; the timing code works from baseTime instead.
     */
    private double startTime;
    private List items;
    /**
     * Absolute start of the first item, set by adjustFrameLen and subtracted in validate so the
     * timeline begins at zero.
     */
    private double baseTime;
    
    /**
     * Kept in step with the frame rate by setFrameRate.
     */
    private double msPerFrame;
    /**
     * False after any change to the items or fade settings; getValues calls validate while it is
     * false.
     */
    private boolean valid;
    /**
     * Level written before the first move starts, and everywhere when the timeline has no moves.
     */
    private float startValue;
    private float fadeInValue = 1.0f;
    private float fadeOutValue = 0.0f;
    /**
     * A negative length leaves the fade out of the timeline, since validate adds a fade only when
     * its length is at least 0.
     */
    private double fadeInMillis = DEFAULT_FADE_MILLIS;
    private double fadeOutMillis = DEFAULT_FADE_MILLIS;
    //Fader List
    private int moveCount;
    /**
     * Ascending start times, paired index by index with moveFaders; only the first moveCount
     * entries are in use.
     */
    private double [] moveStarts;
    private FaderMove [] moveFaders;

    public InterpolatedFaderModel(float frameRate) {
        super(frameRate);
        // The list must exist before setFrameRate runs, because setFrameRate calls adjustFrameLen,
        // which reads it.
        items = new ArrayList();
        valid = false;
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
     * Inserting can change the first or last item, so the frame length and baseTime are
     * recomputed, and the timeline is rebuilt on the next read.
     */
    public void insertWaxEditorItemAt(WaxEditorItem item, int index) {
        items.add(index, item);

        invalidate();
        adjustFrameLen();
    }

    public void removeWaxEditorItem(WaxEditorItem item) {
        int index = items.indexOf(item);
        if( index < 0) return;

        removeWaxEditorItemAt(index);
    }

    public void removeWaxEditorItemAt(int index) {
        items.remove(index);

        invalidate();
        adjustFrameLen();
    }

    @Override
    protected void setFrameRate(float frameRate) {
        super.setFrameRate(frameRate);
        // At 100 frames per second this is 10 ms per frame.
        msPerFrame = 1000.0/getFrameRate();
        adjustFrameLen();
    }

    /**
     * The list's order is taken as time order: the first item gives the start and the last item
     * gives the end. With no items the length becomes 0 and baseTime keeps its previous value.
     */
    protected void adjustFrameLen() {
        long frameLen = 0;
        
        int num = items.size();
        if( num > 0 ) {
            WaxEditorItem ref = (WaxEditorItem) items.get(0);
            ScratchEditorModel sem = ref.getModel();
            WaxEditorModel wem = ref.getParent();
            double startTime = wem.getStartTime() + ref.getStartTime();
            this.baseTime = startTime;

            ref = (WaxEditorItem) items.get(num-1);
            sem = ref.getModel();
            wem = ref.getParent();
            double endTime = wem.getStartTime()
                    + ref.getStartTime()
                    + sem.getTimeLength();
            
            // Partial frames round up: a 25 ms span at 100 frames per second is 2.5 frames and
            // gives a length of 3.
            double frames = (endTime - startTime)*getFrameRate()/1000.0;
            frameLen = (long) frames;
            if( frames > frameLen ) {
                frameLen++;
            }
        }

        setFrameLength(frameLen);
    }

    public void close() throws IOException {
    }

    public float getFadeInValue() {
        return fadeInValue;
    }

    public void setFadeInValue(float fadeInValue) {
        this.fadeInValue = fadeInValue;
        invalidate();
    }

    public float getFadeOutValue() {
        return fadeOutValue;
    }

    public void setFadeOutValue(float fadeOutValue) {
        this.fadeOutValue = fadeOutValue;
        invalidate();
    }

    public double getFadeInMillis() {
        return fadeInMillis;
    }

    public void setFadeInMillis(double fadeInMillis) {
        this.fadeInMillis = fadeInMillis;
        invalidate();
    }

    public double getFadeOutMillis() {
        return fadeOutMillis;
    }

    public void setFadeOutMillis(double fadeOutMillis) {
        this.fadeOutMillis = fadeOutMillis;
        invalidate();
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    public void validate() {
        if( valid ) return;

        int num = items.size();

        // Room for each item's moves plus one fade-in and one fade-out.
        int capacity = 2;
        for (int i = 0; i < num; i++) {
            WaxEditorItem ref = (WaxEditorItem) items.get(i);
            ScratchEditorModel sem = ref.getModel();

            capacity += sem.getFaderMoveCount();
        }

        //Create fader move list
        if( moveStarts != null && moveStarts.length >= capacity ) {
            int n = moveCount;
            for (int i = 0; i < n; i++) {
                moveFaders[i] = null;
            }
        }else {
            moveStarts = new double[ capacity ];
            moveFaders = new FaderMove[ capacity ];
        }
        
        moveCount = 0;

        if( fadeInMillis >= 0 ) {
            // The fade-in starts at time 0 and ramps over fadeInMillis to fadeInValue.
            putFaderMove(0, new DefaultFaderMove(
                    fadeInMillis, fadeInValue));
        }

        double timeLen = 0;
        for (int i = 0; i < num; i++) {
            WaxEditorItem ref = (WaxEditorItem) items.get(i);
            ScratchEditorModel sem = ref.getModel();
            WaxEditorModel wem = ref.getParent();
            // Times are relative to the first item's start, matching the millisecond positions
            // getValues computes from frames.
            double startTime = wem.getStartTime() + ref.getStartTime()
                    - baseTime;
            double endTime = startTime + sem.getTimeLength();

            // The latest end among all items, which need not belong to the last item.
            if( endTime > timeLen ) timeLen = endTime;

            int count = sem.getFaderMoveCount();
            for (int k = 0; k < count; k++) {
                double ofs = sem.getFaderMoveOffsetAt(k);
                FaderMove fm = sem.getFaderMoveAt(k);

                putFaderMove(startTime + ofs, fm);
            }
        }

        if( fadeOutMillis >= 0 ) {
            // Starting the fade-out at timeLen minus its length makes it end with the timeline; a
            // fade longer than the timeline starts at 0 instead.
            double fadeOutOffset = timeLen - fadeOutMillis;
            if( fadeOutOffset < 0 ) fadeOutOffset = 0;
            
            putFaderMove(fadeOutOffset,
                    new DefaultFaderMove(fadeOutMillis, fadeOutValue));
        }

        valid = true;
    }

    /**
     * Keeps moveStarts sorted by inserting at the binary search position. A move whose start
     * equals an existing one replaces it, so an item move at 0 replaces the fade-in. Inserting 20
     * into starts {0, 50} ends the search with min 1, shifts 50 right and gives {0, 20, 50}.
     */
    protected void putFaderMove(double o, FaderMove v) {
        int min = 0, max = moveCount-1;

        while( min <= max ) {
            int i = (min+max)>>1;
            double p = moveStarts[ i ];

            if( o < p ) max = i-1;
            else if( o > p ) min = i+1;
            else {
                moveFaders[ i ] = v;
                return;
            }
        }

        int shift = moveCount - min;
        moveCount++;

        // When full, both arrays double in size and the new entry is placed during the copy.
        if( moveCount > moveStarts.length ) {
            double [] newStarts
                    = new double[ moveStarts.length*2 ];
            System.arraycopy(moveStarts, 0, newStarts, 0, min);
            newStarts[ min ] = o;
            System.arraycopy(moveStarts, min, newStarts, min+1, shift);
            moveStarts = newStarts;

            FaderMove [] newFaders = new FaderMove[ newStarts.length ];
            System.arraycopy(moveFaders, 0, newFaders, 0, min);
            newFaders[ min ] = v;
            System.arraycopy(moveFaders, min, newFaders, min+1, shift);
            moveFaders = newFaders;
        }else {
            System.arraycopy(moveStarts, min, moveStarts, min+1, shift);
            System.arraycopy(moveFaders, min, moveFaders, min+1, shift);

            moveStarts[ min ] = o;
            moveFaders[ min ] = v;
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Fader Implementation ">
    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void getValues(long framePosition, float[] dst,
            int off, int len) throws IOException {
        // One frame per output value.
        getValues( framePosition, 1.0, dst, off, len );
    }

    public void getValues(double framePosition, double framesPerUnit,
            float[] dst, int off, int len) throws IOException {
        if( !valid ) {
            validate();
        }


        // Position and step are converted from frames to milliseconds so they compare with
        // moveStarts; framesPerUnit is the frame distance between outputs.
        double pos = framePosition*msPerFrame;
        double step = framesPerUnit*msPerFrame;
        int end = off+len;

        int min = 0, max = moveCount-1;

        // Ends with max at the last move starting at or before pos, or at -1 when pos is before
        // every start; an exact match stops the search there.
        while( min <= max ) {
            int i = (min+max)>>1;
            double p = moveStarts[ i ];

            if( pos < p ) max = i-1;
            else if( pos > p ) min = i+1;
            else {
                max = i;
                break;
            }
        }

        int i = max;
        // Before the first move, the walk starts at move 0; with no moves at all, every output is
        // startValue.
        if( i < 0 ) {
            i = 0;
            if( moveCount < 1 ) {
                float value = startValue;
                for(;off < end;) dst[ off++ ] = value;
                
                return;
            }
        }

        double moveStart = moveStarts[ i ];
        FaderMove move = moveFaders[ i ];
        double moveLength = move.getTimeLength();;

        // If the found move has already ended, the next one is taken; with none left, the outputs
        // hold the last move's target.
        if( moveStart + moveLength <= pos ) {
            i++;
            if( i >= moveCount ) {
                float value;
                if( moveCount < 1 ) value = startValue;
                else value = moveFaders[ moveCount-1 ].getTargetValue();
                
                for(;off < end;) dst[ off++ ] = value;
                
                return;
            }else {
                moveStart = moveStarts[ i ];
                move = moveFaders[ i ];
                moveLength = move.getTimeLength();
            }
        }

        float value;
        // The level entering move i is the previous move's target, or startValue for the first
        // move.
        if( i < 1 ) value = startValue;
        else value = moveFaders[ i-1 ].getTargetValue();

        for(;off < end;) {
            // Holds the level until pos passes moveStart, writing 1 + floor((moveStart - pos) /
            // step) values. With pos 0, start 25 and step 10, it writes at 0, 10 and 20 and leaves
            // pos at 30.
            if( pos < moveStart ) {
                int num = Math.min(end - off,
                    1+(int) ((moveStart - pos)/step));

                pos += num*step;
                num += off;
                for(;off < num;) dst[ off++ ] = value;
            }

            // Ramp outputs number floor((moveStart + moveLength - pos) / step). A 40 ms move from
            // 25 with pos 30 gives 3 values at 30, 40 and 50; pos then becomes 60, and later
            // outputs take the target value.
            int num = Math.min(end - off,
                (int) ((moveStart + moveLength - pos)/step));
            if( num > 0 ) {
                // The move receives the level it starts from and its offset into itself, and
                // writes num values one step apart.
                move.interpolate(value, pos - moveStart, step, dst, off, num);
                off += num;
                pos += num*step;
            }

            value = move.getTargetValue();
            
            i++;
            if( i < moveCount ) {
                moveStart = moveStarts[ i ];
                move = moveFaders[ i ];
                moveLength = move.getTimeLength();
            }else {
                // Past the last move, every remaining output holds that move's target.
                for(;off < end;) dst[ off++ ] = value;
                
                break;
            }
        }
    }

    public void getValues(double framePosition, double framesPerUnit,
            double[] dst, int off, int len) throws IOException {
        // Same walk as the float version, writing into a double array.
        if( !valid ) {
            validate();
        }

        double pos = framePosition*msPerFrame;
        double step = framesPerUnit*msPerFrame;
        int end = off+len;

        int min = 0, max = moveCount-1;

        while( min <= max ) {
            int i = (min+max)>>1;
            double p = moveStarts[ i ];

            if( pos < p ) max = i-1;
            else if( pos > p ) min = i+1;
            else {
                max = i;
                break;
            }
        }

        int i = max;
        if( i < 0 ) {
            i = 0;
            if( moveCount < 1 ) {
                float value = startValue;
                for(;off < end;) dst[ off++ ] = value;

                return;
            }
        }

        double moveStart = moveStarts[ i ];
        FaderMove move = moveFaders[ i ];
        double moveLength = move.getTimeLength();;

        if( moveStart + moveLength <= pos ) {
            i++;
            if( i >= moveCount ) {
                float value;
                if( moveCount < 1 ) value = startValue;
                else value = moveFaders[ moveCount-1 ].getTargetValue();

                for(;off < end;) dst[ off++ ] = value;

                return;
            }else {
                moveStart = moveStarts[ i ];
                move = moveFaders[ i ];
                moveLength = move.getTimeLength();
            }
        }

        float value;
        if( i < 1 ) value = startValue;
        else value = moveFaders[ i-1 ].getTargetValue();
        
        for(;off < end;) {
            if( pos < moveStart ) {
                int num = Math.min(end - off,
                    1+(int) ((moveStart - pos)/step));

                pos += num*step;
                num += off;
                for(;off < num;) dst[ off++ ] = value;
            }

            int num = Math.min(end - off,
                (int) ((moveStart + moveLength - pos)/step));
            if( num > 0 ) {
                move.interpolate(value, pos - moveStart, step, dst, off, num);
                off += num;
                pos += num*step;
            }

            value = move.getTargetValue();
            i++;
            if( i < moveCount ) {
                moveStart = moveStarts[ i ];
                move = moveFaders[ i ];
                moveLength = move.getTimeLength();
            }else {
                for(;off < end;) dst[ off++ ] = value;

                break;
            }
        }
    }

    public long getSamples() {
        // The length in frames set by adjustFrameLen.
        return getFrameLength();
    }

    public int getChannels() {
        return 1;
    }

    public boolean isReadOnly() {
        return true;
    }

    public void get(long frame, float[] dst, int off, int len)
            throws IOException {
        // Reads one frame per value through getValues.
        getValues(frame, dst, off, len);
    }

    /**
     * Single-value reads, double-array and buffer reads, and every set, clear, insert, remove and
     * append are refused; values come only through getValues and get with a float array.
     */
    public float getFloat(long frame) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public double getDouble(long frame) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public void get(long frame, double[] dst, int off, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void get(long frame, DoubleBuffer dst, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void get(long frame, FloatBuffer dst, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void get(long frame, SampleBuffer dst, int off, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, float v) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, double v) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, float[] src, int off, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, FloatBuffer src, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, double[] src, int off, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, DoubleBuffer src, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void set(long frame, SampleBuffer src, int off, int len)
            throws IOException {
        throw new java.lang.UnsupportedOperationException();

    }

    public void clear(long frame, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void remove(long frame, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void insert(long frame, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();

    }

    public long append(int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public long append(double[] src, int off, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public long append(DoubleBuffer src, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public long append(float[] src, int off, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public long append(FloatBuffer src, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public long append(SampleBuffer src, int off, int len) throws IOException {
        throw new java.lang.UnsupportedOperationException();
    }

    public void flush() throws IOException {
    }
    
    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd,
            long modelOfs, long modelEnd) {
        throw new UnsupportedOperationException();
    }
    // </editor-fold>

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }
}
