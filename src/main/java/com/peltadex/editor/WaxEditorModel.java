package com.peltadex.editor;

import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Color;
import java.io.IOException;

/** The wax editor model is a model that represents
 *  a virtual track that the audio data source may be manipulate.
 *  In principle is contains LineModelChunks representing
 *  Wax editor items. It also contains a meta-data definition defining
 *  where the line models are to be located. Moreover it has a masterVolume
 *  and a masterPan controll, plus an interpolator.
 *
 */
public interface WaxEditorModel extends LineModel, LineChunk  {
    
    /** The start time of the wax editor model on the main line*/
    public double getStartTime();
    
    /** Returns the number of wax editor items in the model*/
    public int getItemCount();
    
    /** Returns the wax editor item located at the index specified*/
    public WaxEditorItem getItemAt(int index);
    
    /** Appends the wax editor item specified to the model.
     * The item is placed after all the existing items
     * in the model
     *  @param item The item to be appended
     */
    public void addItem(WaxEditorItem item);
    
    /** Inserts a wax editor item into the model at the index specified.
     *  @param item The item to be inserted
     *  @param index The index of the item to be added.
     */
    public void insertItemAt(WaxEditorItem item, int index);
    
    
    /** Removes the wax editor item specified from the model
     *
     */
    public void removeItem(WaxEditorItem item);
    
    /** Removes the wax editor item at the index specified 
     *  @param index The index of the item to be removed.
     */
    public void removeItemAt(int index);
    
    /** Called by a wax editor item to indicate that the item has changed*/
    public void itemChanged(WaxEditorItem item);
    
    /** Adds a wax editor listener to the editor model*/
    public void addWaxEditorListener(WaxEditorListener listener);
    
    /** Removes a wax editor listener from the model*/
    public void removeWaxEditorListener(WaxEditorListener listener);
    
    /** Returns true if the message is editable*/
    public boolean isEditable();
    
    /** If set to false, the message will be read-only. Readonly messages can typically be
     *  read-only backing-tracks that cannot be edited (local recordings/imported wax editor projects)
     *  i.e. regardless whether
     *  they are locked into the same tempo layer as the main track or not.
     *  If set to true, the message can be edited
     */
    public void setEditable(boolean editable);
    
    
    /** The data model specific title of the wax editor model*/
    public String getTitle();
    
    /**
     * Sets the data model specific title returned by getTitle. Changes reach the model's data file
     * only through flush(), and isDirty reports whether any are still pending.
     */
    public void setTitle(String title);
    
    /** The description (i.e. the free form text documenting the wax editor message)*/
    public String getDescription();
    
    /** Sets the description. A description needs to be a string
     *  that can be serialized. Thus it may not accept character codes
     *  that are beyond valid ranges for a string. wanted characters
     */
    public void setDescription(String value);
    
    /** Returns the default interpolator for the wax editor model*/
    public String getDefaultInterpolation();
    
    /** Default interpolator of the wax editor model.
     *  The interpolator is assumed to be valid within the wax editor.
     *
     */
    public void setDefaultInterpolation(String interpolator);
   
    /** Returns the wax editor model's default BPM
     * @return The default BPM tempo for the wax editor model
     * @see WaxEditorModel#setDefaultBPM
     */
    public double getDefaultBPM();
    
    /** Sets the default BPM of the wax editor model
     *  @param bpm  The new BPM of the wax editor
     */
    public void setDefaultBPM(double bpm);
    
    /** Returns the model's line color used
     *  on captures that are new. This color is used
     *  as a base color for the line model elements rendered.
     */
    public Color getLineColor();
    
    /** Sets the model's new color to be used on captures
     *  that are new. This color will also be the base color for
     *  the line model elements rendered. A default color is
     *  chosen if the color specified is null;
     */
    public void setLineColor(final Color newColor);
    
    /** Returns true if the wax editor model's data
     *  has been changed, i.e. if it needs to be flushed
     *  to disk.
     *  @return true if the model's data has changed
     */
    public boolean isDirty();
    
    /** Sets the model's dirty state. If set to true,
     *  it informs the host application that
     *  the model needs to be flushed. Most times
     *  there is no reason why the dirty-state should be
     *  changed but let it be configurable, as the host
     *  might know about a different context and simply want
     *  to invalidate or mask the state as dirty
     *  @param dirty If true, the wax editor model is dirty.
     */
    public void setDirty(boolean dirty);

    /** Flushes all changes from a model and writes them to its
     *  internal data file.
     * @see WaxEditorModel#isDirty
     */
    public void flush() throws IOException;

}
