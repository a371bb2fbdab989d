/*
 * Holds the timing and value data for one point of a fader move attached to an editor item, with
 * plain getters and setters and a renderer that is null until set. Equality and hashing look only
 * at start offset, start time, time length and the move and item. Point time, value, size and
 * renderer play no part, so changing them never changes how a point compares or where it sits in a
 * hash-based collection.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderPoint;
import com.peltadex.editor.FaderPointRenderer;
import com.peltadex.editor.WaxEditorItem;

public abstract class AbstractFaderPoint implements FaderPoint {
    
    protected final WaxEditorItem item;
    protected final FaderMove move;
    
    private double startOffset;
    private double startTime;
    private double timeLength;
    private double pointTime;
    private double pointValue;
    private double pointSize;
    
    private FaderPointRenderer renderer;
    
    public AbstractFaderPoint(WaxEditorItem item, FaderMove move) {
        this.item = item;
        this.move = move;
    }

    public final FaderMove getFaderMove() {
        return move;
    }
    
    public WaxEditorItem getWaxEditorItem() {
        return item;
    }
    
    public double getStartOffset() {
        return startOffset;
    }
    
    public void setStartOffset(double startOffset) {
        this.startOffset = startOffset;
    }
    
    public double getStartTime() {
        return startTime;
    }
    
    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }
    
    public double getTimeLength() {
        return timeLength;
    }
    
    public void setTimeLength(double timeLength) {
        this.timeLength = timeLength;
    }
    
    public double getPointTime() {
        return pointTime;
    }
    
    public void setPointTime(double pointTime) {
        this.pointTime = pointTime;
    }
    
    public double getPointValue() {
        return pointValue;
    }
    
    public void setPointValue(double pointValue) {
        this.pointValue = pointValue;
    }
    
    public FaderPointRenderer getRenderer() {
        return renderer;
    }
    
    public void setRenderer(FaderPointRenderer renderer) {
        this.renderer = renderer;
    }
    
    public double getPointSize() {
        return pointSize;
    }
    
    public void setPointSize(double pointSize) {
        this.pointSize = pointSize;
    }
    
    /**
     * Adds the raw bit patterns of the three timing doubles and the move and item hashes in a
     * long, then truncates to int; overflow simply wraps. A null move or item adds nothing.
     */
    public int hashCode() {
        long h = 
            Double.doubleToLongBits(startOffset) +
            Double.doubleToLongBits(startTime) +
            Double.doubleToLongBits(timeLength);
        if (move != null) h += move.hashCode();
        if (item != null) h += item.hashCode();
        return (int) h;
    }
    
    public boolean equals(Object obj) {
        if (obj == null) 
            return false;

        // Requires the exact same runtime class, so an instance of one subclass never equals an
        // instance of another, even with matching fields.
        if (obj.getClass() != getClass())
            return false;
        
        AbstractFaderPoint p = (AbstractFaderPoint) obj;
        
        if (startOffset != p.startOffset)
            return false;
        
        if (startTime != p.startTime)
            return false;
        
        if (timeLength != p.timeLength)
            return false;
        
        // The move and item are compared by reference, not with their own equals, so equal-looking
        // but distinct moves make the points unequal.
        if (move != p.move)
            return false;
        
        if (item != p.item)
            return false;
        
        return true;
    }

}
