package com.peltadex.waxlab.util;

import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.Line;

/**
 * Class used to store information about a line model copy action.
 * For use with the copy and paste actions.
 * 
 */
public class LineModelCopyInfo 
{
    /**
     * A representation of the data copied on the line.
     */
    private LineChunk lineChunk;
    /**
     * The line that was copied from.
     */
    private Line originalLine;
    
    /**
     * Creates a new copy info class with the given parameters.
     * 
     * @param lineChunk The line chunk to create this object with.
     * @param originalLine The original line copied from.
     */
    public LineModelCopyInfo(LineChunk lineChunk, Line originalLine)
    {
        // Neither argument is checked; a null is stored and later returned by the getter as is.
        this.lineChunk = lineChunk;
        this.originalLine = originalLine;
    }
    
    @Override
    public String toString() 
    {
        // Object's toString keeps the class name and hash code in front, so two copies with equal
        // fields still print apart.
        return super.toString() + "[lineChunk=" + lineChunk + ", originalLine=" + originalLine + "]";
    }
    
    /**
     * Disposes the contained data of this copy info.
     */
    public void dispose() 
    { 
        // After this, both getters and toString report null; the object still exists but no longer
        // holds the copied chunk or its line.
        lineChunk = null; 
        originalLine = null;
    }
    
    /**
     * Returns the original line from which the copy action was performed.
     * 
     * @return The original line from which the copy action was performed.
     */
    public Line getOriginalLine() { return originalLine; }
    
    /**
     * Sets the original line from which the copy action was performed.
     * 
     * @param originalLine The original line.
     */
    protected void setOriginalLine(Line originalLine) { this.originalLine = originalLine; }
    
    /**
     * Returns the line chunk that will be pasted on another line.
     * 
     * @return Returns the line chunk that will be pasted on another line.
     */
    public LineChunk getLineChunk() { return lineChunk; }
    
    /**
     * Sets the line chunk that will be pasted on another line.
     * 
     * @param lineChunk The line chunk that will be pasted on another line.
     */
    protected void setLineChunk(LineChunk lineChunk) { this.lineChunk = lineChunk; }
    
}
