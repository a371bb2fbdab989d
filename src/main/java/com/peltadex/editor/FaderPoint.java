package com.peltadex.editor;

/** Interface that defines a point used by the fader editor
 *
 */
public interface FaderPoint {
    /** Returns the fader move associated with the point*/
    public FaderMove getFaderMove();
    
    /** Returns the wax editor item that owns the point
     */
    public WaxEditorItem getWaxEditorItem();
    /** The start-offset of the point. This postion is indicated with
     *  respect to the position of the Wax Editor Item that owns the point.
     *
     */
    public double getStartOffset();
    
    /** Returns the start time of the point
     */
    public double getStartTime();
    
    /** The time individual time length of the point. Note: the length
     *  is measured from the point's start-offset and not from the start of
     *  the Wax Editor Item that owns it.
     */
    public double getTimeLength();
    
    /** The relative time of the point with respect to the
     *  item that owns it. For instance, a point identifies where a
     *  scratch was done. This position is identified relative to
     *  a scratch-edit on a timeline.
     */
    public double getPointTime();
    
    /** The value of the point (0.0 - 1.0).*/
    public double getPointValue();
    
    /** The size of the canvas on which the point can be drawn*/
    public double getPointSize();
    
    /** Returns a renderer that is able to paint the point*/
    public FaderPointRenderer getRenderer();
    
}
