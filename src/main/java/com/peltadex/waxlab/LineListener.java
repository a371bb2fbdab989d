package com.peltadex.waxlab;

import com.dravivik.util.media.control.Control;

import java.util.EventListener;

/**
 * A listener for a line.
 *
 * @see Line
 */
public interface LineListener
    extends EventListener {
    
    /**
     * Implement this to listen to line changes.
     * 
     * @param line The line that changed.
     */
    public void lineChanged(Line line);

    /**
     * Implement this to listen to control changes.
     * <p>
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the control was added.
     * @param control The control that was added.
     */
    public void controlAdded(Line line, Control control);
    
    /**
     * Implement this to listen to control changes.
     * <p>
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the control was removed.
     * @param control The control that was removed.
     */
    public void controlRemoved(Line line, Control control);
    
    /**
     * Implement this to listen to feature changes.
     * <p>
     * Features are similar to controls, except they are not required to be rendered in a GUI.
     * Use feature additions and removals to enable/disable and show/hide features.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the feature was added.
     * @param feature The feature that was added.
     */
    public void featureAdded(Line line, LineFeature feature);
    
    /**
     * Implement this to listen to feature changes.
     * <p>
     * Features are similar to controls, except they are not required to be rendered in a GUI.
     * Use feature additions and removals to enable/disable and show/hide features.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the feature was removed.
     * @param feature The feature that was removed.
     */
    public void featureRemoved(Line line, LineFeature feature);
    
    /**
     * Implement this to listen to feature changes.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the feature has changed.
     * @param feature The feature that changed.
     */
    public void featureChanged(Line line, LineFeature feature);
    
    /**
     * Implement this to listen to feature changes.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the feature has been synced.
     * @param feature The feature that synced.
     */
    public void featureSynced(Line line, LineFeature feature);
    
    /**
     * Implement this to listen to widgets changes.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the widget was added.
     * @param widget The widget that was added.
     */
    public void widgetAdded(Line line, LineWidget widget);
    
    /**
     * Implement this to listen to widgets changes.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the widget was removed.
     * @param widget The widget that was removed.
     */
    public void widgetRemoved(Line line, LineWidget widget);
    
    /**
     * Implement this to listen to widgets changes.
     * <ul>
     * <li/>Implementation must ignore parameter checks, performance critical.
     * </ul>
     *
     * @param line The line of which the widget has changed.
     * @param widget The widget that changed.
     */
    public void widgetChanged(Line line, LineWidget widget);
    
}
