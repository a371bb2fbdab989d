package com.peltadex.editor;

/** A scratch model defines a set of timecode points
 *  and fader moves where the timecode points hold reference
 *  points on a timecode signal, and the fader moves
 *  are a virtual model on how the DJ would move the fader
 *  on his mixer in between each point.
 *  Note: The ScratchEditorModel has a virtual start point at its beginning
 *  (0, 0)
 */
public interface ScratchEditorModel {
    /** Returns the length of the scratched editor model*/
    public double getTimeLength();
    
    
    /**
     * Timecode points are reached either by time or by index; the time-based methods take a double
     * time and the index-based ones an int position.
     */
    public int getTimecodePointCount();
    
    public int putTimecodePoint(double time, double value);
    public double removeTimecodePoint(double time);
    public double removeTimecodePointAt(int index);
    public void removeAllTimecodePoints();
    
    public double getTimecodePoint(double time);
    public boolean containsTimecodePoint(double time);
    public double getTimecodePointOffsetAt(int index);
    public double getTimecodePointValueAt(int index);
    /**
     * Copies length entries, starting at point index offset, into targetArray from arrayOffset.
     * The array must therefore hold at least arrayOffset + length slots.
     */
    public void getTimecodePointOffsets(int offset, double[] targetArray, int arrayOffset, int length);
    public void getTimecodePointValues(int offset, double[] targetArray, int arrayOffset, int length);
    public int getTimecodePointIndexFor(double time);
    
    // XXX: maybe external listeners are needed
    // to change the visual representation when there are value changes
    // but for now, when the waveform changes, invoke a refresh()
    public void moveTimecodePoints(int startIndex, int endIndex, double timeOffset, double valueOffset);
    
    public double getMinTimecodeValue();
    public double getMaxTimecodeValue();
    
    /**
     * Fader moves are keyed by time like timecode points, and each FaderMove carries its own time
     * length in milliseconds.
     */
    public int getFaderMoveCount();
    public FaderMove getFaderMove(double time);
    public boolean containsFaderMove(double time);
    public double getFaderMoveOffsetAt(int index);
    public FaderMove getFaderMoveAt(int index);
    public int putFaderMove(double time, FaderMove move);
    public FaderMove removeFaderMove(double time);
    public FaderMove removeFaderMoveAt(int index);
    public int getFaderMoveIndexFor(double time);
    
    // XXX: maybe external listeners are needed
    // to change the visual representation when there are value changes
    // but for now, when the waveform changes, invoke a refresh()
    public void moveFaderMoves(int startIndex, int endIndex, double timeOffset);
    
    public ScratchEditorModel createCopy();
    /**
     * The copy window is given as a start time and a length, not as a start and an end time.
     */
    public ScratchEditorModel createCopy(double start, double length);
}
