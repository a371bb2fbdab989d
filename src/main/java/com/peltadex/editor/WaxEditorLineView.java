package com.peltadex.editor;

import com.peltadex.fader.FaderCurve;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.view.LineView;

import javax.swing.event.ChangeListener;

/** A wax editor line-view represents a "collection" of
 *  wax editor components. It is typically used to layout a
 *  series of fader and timecode tool buttons, that combine
 *  the tools of a "fader model" with a "timecode model".
 */
public interface WaxEditorLineView extends LineView {
    /** Adds a wax editor model to the view. If the view is inverted,
     *  then the item is placed above the main line in a non-inverted
     *  mode and below in an inverted mode.
     *  @param model The model to be added to the view
     */
    public void addWaxEditorModel(WaxEditorModel model);
    
    /** Adds an array of wax editor models to the view. If the view is inverted,
     *  then the array is placed above the main line in a non-inverted
     *  mode and below in an inverted mode. The overall z-index is managed
     *  on a per item basis.
     *  @param models The models to be added to the view
     */
    public void addWaxEditorModels(WaxEditorModel[] models);
    
    /** Removes a wax editor model from the view
     *  @param model The model to be removed.
     */
    public void removeWaxEditorModel(WaxEditorModel model);
    
    /** Removes all the wax editor models from the view*/
    public void removeAllWaxEditorModels();
    
    /** Replaces all the current wax editor models with the ones specified*/
    public void replaceAllWaxEditorModels(final WaxEditorModel[] waxEditorModels);
    
    /** Returns the wax editor model count*/
    public int getWaxEditorModelCount();
    
    /** Returns the wax editor model at the specified index*/
    public WaxEditorModel getWaxEditorModelAt(int index);
    
    /** Returns a line model that merges all the items together*/
    public TimecodeModel getMergedTimecodeModel();
    
    /** Creates an aggregate model of renderer models and passes the
     *  interpolated model on to the interpolator*/
    public TimecodeModel getInterpolatedTimecodeModel(WaxEditorItem interpolator);
    
    
    /** Returns true if the view is inverted*/
    public boolean isInverted();
    
    /** Sets the wax editor line view inverted or not inverted*/
    public void setInverted(boolean inverted);
    
    /** Refresh invokes a refresh on all the items in the view*/
    public void refresh();
    
    /** Returns an array of the wax editor items that contain selected
     *  points
     */
    public WaxEditorItem[] getWaxEditorItemsForSelectedPoints();
    
    /** Returns an array containing the indexes of selected points on
     *  a wax editor item
     */
    public int[] getSelectedTimecodePoints(WaxEditorItem item);
    
    /**
     * A timecode point is identified by its owning item plus its index in that item's model. An
     * index therefore refers to whatever point holds that position in the model's current point
     * order.
     */
    public void selectTimecodePoint(WaxEditorItem item, int index);
    
    public void deselectTimecodePoint(WaxEditorItem item, int index);
    
    /** Deselects all points on all items*/
    public void deselectAllTimecodePoints();
    
    /** Returns true if the timecode point is selected*/
    public boolean isTimecodePointSelected(WaxEditorItem item, int index);
    
    /**
     * Selection listeners are Swing ChangeListeners. They receive only a ChangeEvent naming its
     * source, not what changed, so the callback has to query the selection getters for the new
     * state.
     */
    public void addSelectionChangeListener(ChangeListener listener);
    
    public void removeSelectionChangeListener(ChangeListener listener);
    
    /**
     * Item selection is kept apart from point selection. getWaxEditorItemsForSelectedPoints
     * reports the items that own selected points, while these methods track whole items chosen on
     * their own.
     */
    public void selectWaxEditorItem(WaxEditorItem item);
    
    public void deselectWaxEditorItem(WaxEditorItem item);
    
    public void selectAllWaxEditorItems();
    
    public void deselectAllWaxEditorItems();
    
    public boolean isWaxEditorItemSelected(WaxEditorItem item);
    
    public int getSelectedWaxEditorItemCount();
    
    public WaxEditorItem[] getSelectedWaxEditorItems();
    
    /** Returns the number of fader points in the view*/
    public int getFaderPointCount();
    
    /** Returns a fader point at the input index
     *  @param index Index of the fader point
     *  @return The fader point at the index specified
     */
    public FaderPoint getFaderPointAt(int index);
    
    /** Returns a fader point attached to the specified
     *  item at the time point specified.
     *  @param time Start time of the fader point
     *  @return The fader point that is located at the time specified. If no fader point has been found at the time, null is returned
     */
    public FaderPoint getFaderPoint(double time);
    
    /**
     * Fader points are selected by the FaderPoint object itself, unlike timecode points, which are
     * selected by item and index.
     */
    public void selectFaderPoint(FaderPoint point);
    
    public void deselectFaderPoint(FaderPoint point);
    
    /** Deselects all fader points on all items*/
    public void deselectAllFaderPoints();
    
    /** Returns true if the fader point is selected*/
    public boolean isFaderPointSelected(FaderPoint point);
    
    /** Returns all the currently selected fader points*/
    public FaderPoint[] getSelectedFaderPoints();
    
    /** Returns the number of selected fader points*/
    public int getSelectedFaderPointCount();
    
    /** Returns the current fader curve*/
    public FaderCurve getFaderCurve();
    
    /** Sets the current fader curve*/
    public void setFaderCurve(FaderCurve faderCurve);
    
}
