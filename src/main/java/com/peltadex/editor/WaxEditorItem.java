package com.peltadex.editor;

/** Defines an object that the wax editor
 *  uses to blend information model data with
 *  tempo-measurement data to construcct a complete
 *  representation on what a disc jockey is doing, on which data model that is attached
 *  to the track (i.e. according to a beat-grid)
 *  The wax editor item allows a disc jockey to isolate
 *  a pattern or a moment in the model and apply it to another track of his choosing.
 *
 *  A wax editor item represents a playback event sampled
 *  from an audio input source, i.e.a scratch-pattern,
 *  a stem, a speed variation etc.
 *
 */
public interface WaxEditorItem {
    /** Returns the parent that the wax editor item belongs to.
     */
    public WaxEditorModel getParent();
    
    /** Returns the model contained by the wax editor item*/
    public ScratchEditorModel getModel();
    
    /** Sets the model
     */
    public void setModel(ScratchEditorModel model);
    
    /** Creates a clone of the current wax editor item
     *  (where the model is not a copy but the same as the input wax editor item)
     */
    WaxEditorItem createClone() throws CloneNotSupportedException;
    
    /** Creates a copy of the current wax editor item
     *  (where the model is also a copy).
     */
    WaxEditorItem createCopy() throws CloneNotSupportedException;
    
    /** Returns the start time of the wax editor item on the main line.
     * @return The time according to the main line reference to the start of the wax editor item
     */
    public double getStartTime();
    
    /** Sets the start time of the message. Note: the time is expected
     *  to be greater than zero and within the main line.
     *  @param time The new start time.
     */
    public void setStartTime(final double time);
    
    /** Returns the start value of the wax editor item on the main line.
     * @return The value according to the main line pitch reference
     */
    public double getStartValue();
    
    /** Sets the start value of the wax editor item. Note: the value is expected
     *  to be between zero and +1.
     *  @param value The new start value.
     */
    public void setStartValue(final double value);
    
    /** Returns a string taken from the set of available interpolations.
     *  the wax editor item's model.
     */
    public String getInterpolation();
    
    /** Sets the interpolation representing the geometry of
     *  the wax editor item's model.
     *  @param interpolation The new interpolator to be used
     */
    public void setInterpolation(String interpolation);
    
    /** Returns true if the wax editor item can be auto-connected
     *  (in case changes in transpose have been done to the item)
     */
    public boolean isAutoConnect();
    
    /** If set to true, the wax editor item can be auto-connected
     *  (in case changes in transpose have been done to the item)
     */
    public void setAutoConnect(boolean enable);
    
    
    /** Returns true if the message is editable*/
    public boolean isEditable();
    
    /** If set to false, the message will be read-only. The purpose is to differentiate between
     *  read-only backing-tracks that cannot be edited (regardless whether
     *  they are locked into the same tempo layer as the main track or not)
     *  If set to true, the message can be edited
     */
    public void setEditable(boolean enable);
    
}
