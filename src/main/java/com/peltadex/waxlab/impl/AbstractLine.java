/*
 * Defines the common state and event plumbing shared by every line: a name, a property set,
 * listeners, and lists of features, widgets and controls, plus several groups of MIDI mapping
 * data. Subclasses add or remove features, widgets and controls through the protected methods, and
 * each change is passed on to the registered LineListener objects. Every widget change, and every
 * name change, first rebuilds two flat arrays: one of all widget MIDI actions and one of all
 * widget MIDI event names. getWidgetMidiAction and getWidgetMidiEvent then search those arrays to
 * resolve a mapping or trigger. The constructor's lock is handed on to chunk models built by
 * createDefaultChunkModel.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.control.Control;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.model.LineChunk;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineFeature;
import com.peltadex.waxlab.LineListener;
import com.peltadex.waxlab.LineMidiMapping;
import com.peltadex.waxlab.LineMidiTrigger;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.util.LineWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractLine implements Line {
    
    /**
     * All collections and the listener array start empty rather than null, so the getters and fire
     * methods need no null checks for them.
     */
    public AbstractLine(ReadWriteLock lock) {
        this.lock = lock;
        listeners = new LineListener[0];
        properties = new Properties();
        features = new ArrayList();
        widgets = new ArrayList();
        controls = new ArrayList();
    }
    
    /**
     * Returns null until package code has called setWaxLabImpl.
     */
    public final WaxLab getWaxLab() {
        return (WaxLab) waxLabImpl;
    }

    protected final WaxLabImpl getWaxLabImpl() {
        return waxLabImpl;
    }
    
    final void setWaxLabImpl(WaxLabImpl waxLabImpl) {
        this.waxLabImpl = waxLabImpl;
    }
    
    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        // The identity test covers the case where both names are null; the equals test below
        // catches equal text held in different instances. Listeners are told only on a real
        // change.
        if (this.name == name) {
            return;
        }
        if (name != null && name.equals(this.name)) {
            return;
        }
        
        this.name = name;
        
        // This runs while the line's monitor is still held, so listeners are called inside that
        // lock.
        fireLineChanged();
    }
    
    /**
     * Hands out a copy, so callers can change the result without touching the line's own
     * properties.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        props.putAll(properties);
        return props;
    }

    /**
     * Replaces the whole set: keys that are missing from newProperties are dropped, not kept.
     */
    public void setProperties(Properties newProperties) {
        properties.clear();
        properties.putAll(newProperties);
    }

    public String getProperty(String key){
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value){
    	// Properties is a Hashtable and rejects null values, so a null value means the key is
    	// removed.
    	if(value == null){
    		properties.remove(key);
    		return;
    	}
        properties.setProperty(key, value);
    }
    
    /**
     * Copy-on-write: a new array one slot longer is built and swapped in, so fire methods holding
     * the old array are unaffected. Registering the same listener twice makes it receive every
     * event twice.
     */
    public synchronized void registerLineListener(LineListener l) {
        int oldCount = listeners.length;
        LineListener[] arr = new LineListener[oldCount + 1];
        System.arraycopy(listeners, 0, arr, 0, oldCount);
        arr[oldCount] = l;
        this.listeners = arr;
    }
    
    /**
     * Matches by identity and removes only the first match. For example, removing b from [a, b, c]
     * finds index 1, copies a, then copies c after it, giving [a, c]. A listener that is not
     * registered leaves the array as it is.
     */
    public synchronized void unregisterLineListener(LineListener l) {
        int oldCount = listeners.length;
        int index = -1;
        for (int i = 0; i < oldCount; i++) {
            if (listeners[i] == l) {
                index = i;
                break;
            }
        }
        
        if (index < 0) {
            return;
        }
        
        LineListener[] arr = new LineListener[oldCount - 1];
        System.arraycopy(listeners, 0, arr, 0, index);
        System.arraycopy(listeners, index + 1, arr, index, oldCount - index - 1);
        
        listeners = arr;
    }
    
    protected void fireFeatureAdded(LineFeature feature) {
        // Reads the field once, so a listener that registers or unregisters during dispatch
        // changes later events but not this loop.
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].featureAdded(this, feature);
        }
    }
    
    protected void fireFeatureRemoved(LineFeature feature) {
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].featureRemoved(this, feature);
        }
    }
    
    protected void fireFeatureChanged(LineFeature feature) {
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].featureChanged(this, feature);
        }
    }
    
    protected void fireFeatureSynced(LineFeature feature) {
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].featureSynced(this, feature);
        }
    }
    
    protected void fireLineChanged() {
    	// The aggregated widget actions and events are rebuilt before listeners run, so anything
    	// they query already reflects the change.
    	refreshWidgetMidiActions();
        refreshWidgetMidiEvents();

        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].lineChanged(this);
        }
    }
    
    protected void fireWidgetAdded(LineWidget widget) {
        refreshWidgetMidiActions();
        refreshWidgetMidiEvents();

        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].widgetAdded(this, widget);
        }
    }
    
    protected void fireWidgetRemoved(LineWidget widget) {
        refreshWidgetMidiActions();
        refreshWidgetMidiEvents();

        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].widgetRemoved(this, widget);
        }
    }
    
    protected void fireWidgetChanged(LineWidget widget) {
        refreshWidgetMidiActions();
        refreshWidgetMidiEvents();

        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].widgetChanged(this, widget);
        }
    }
    
    protected void fireControlAdded(Control control) {
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].controlAdded(this, control);
        }
    }
    
    protected void fireControlRemoved(Control control) {
        LineListener[] arr = listeners;
        int n = arr.length;
        for (int i = 0 ; i < n; i++) {
            arr[i].controlRemoved(this, control);
        }
    }
    
    public boolean isLineDirty(){
    	return lineDirty;
    }
    
    /**
     * A plain flag with no notification; callers set and clear it themselves.
     */
    public void setLineDirty(){
    	lineDirty = true;
    }
    
    public void clearLineDirty(){
    	lineDirty = false;
    }
    
    public LineChunk getRecChunk() {
        return recChunk;
    }

    public void setRecChunk(LineChunk recChunk) {
        this.recChunk = recChunk;
    }
    
    public String toString() {
        return super.toString() + "[name=" + name + "]";
    }
    
    public LineWrapper getWrapper() {
        return wrapper;
    }
    
    public void setWrapper(LineWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    /**
     * Unlike the action and event getters, this returns the stored array itself, which may be
     * null.
     */
    public MidiMapping[] getMidiMappings()
    {
        return midiMappings;
    }

    public void setMidiMappings(MidiMapping[] midiMappings)
    {
        this.midiMappings = midiMappings;
    }

    public MidiAction[] getMidiActions()
    {
        // Returns a copy, and an empty array when nothing has been set.
        MidiAction[] orig = midiActions;
        int num = orig == null ? 0 : orig.length;
        MidiAction[] arr = new MidiAction[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setMidiActions(MidiAction[] midiActions)
    {
        this.midiActions = midiActions;
    }
    
    public MidiTrigger[] getMidiTriggers()
    {
        return midiTriggers;
    }

    public void setMidiTriggers(MidiTrigger[] midiTriggers)
    {
        this.midiTriggers = midiTriggers;
    }
    
    public String[] getMidiEvents()
    {
        String[] orig = midiEvents;
        int num = orig == null ? 0 : orig.length;
        String[] arr = new String[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setMidiEvents(String[] midiEvents) {
		this.midiEvents = midiEvents;
	}
    
    public MidiAction[] getWidgetMidiActions() {
        MidiAction[] orig = widgetMidiActions;
        int num = orig == null ? 0 : orig.length;
        MidiAction[] arr = new MidiAction[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setWidgetMidiActions(MidiAction[] widgetMidiActions) {
        this.widgetMidiActions = widgetMidiActions;
    }
    
	public MediaPlayer[] getMediaPlayers() {
		return null;
	}
	
	/**
	 * The mapping must be non-null. Its action string is parsed to a bare action name, which is
	 * then formatted for this line, matching the way widget actions build their names in getName.
	 * A match is sought by name among the aggregated widget actions. The method returns null if
	 * formatting yields null or if no action matches.
	 */
	public MidiAction getWidgetMidiAction(LineMidiMapping mapping) {
        String actionName = LineMidiMapping.parseLineAction(mapping.getAction());
        actionName = LineMidiMapping.formatLineAction(this, actionName);
        if (actionName == null) {
            return null;
        }

        MidiAction[] actions = this.widgetMidiActions;
        int num = actions == null ? 0 : actions.length;
        for (int i = 0; i < num; i++) {
            MidiAction a = actions[i];
            if (actionName.equals(a.getName())) {
                return a;
            }
        }

        return null;
    }
	
	/**
	 * Walks the widgets in list order and appends each widget's actions in its own order, skipping
	 * null entries. Duplicates are kept. The result replaces the whole array, so readers holding
	 * the old array are never affected by a partial rebuild.
	 */
	protected synchronized void refreshWidgetMidiActions() {
        LinkedList actionList = new LinkedList();
        
        int num = widgets.size();
        for (int i = 0; i < num; i++) {
            LineWidget widget = (LineWidget) widgets.get(i);
            MidiAction[] actions = widget.getMidiActions();
            int acts = actions == null ? 0 : actions.length;
            for (int k = 0; k < acts; k++) {
                MidiAction action = actions[k];
                if (action != null) {
                    actionList.add(action);
                }
            }
        }
        
        setWidgetMidiActions((MidiAction[]) actionList.toArray(new MidiAction[actionList.size()]));
    }

	public String[] getWidgetMidiEvents() {
        String[] orig = widgetMidiEvents;
        int num = orig == null ? 0 : orig.length;
        String[] arr = new String[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setWidgetMidiEvents(String[] widgetMidiEvents) {
        this.widgetMidiEvents = widgetMidiEvents;
    }

	/**
	 * Unlike actions, event names are not formatted for this line: the parsed name is compared
	 * directly with the aggregated event strings.
	 */
	public String getWidgetMidiEvent(LineMidiTrigger trigger) {
		String eventName = LineMidiTrigger.parseLineEvent(trigger.getEvent());
        if(eventName == null){
        	return null;
        }
        
        String[] events = this.widgetMidiEvents;
        int num = events == null ? 0 : events.length;
        for(int i=0;i<num;i++){
        	String e = events[i];
        	if(eventName.equals(e)){
        		return e;
        	}
        }
        
        return null;
	}
	
	/**
	 * Builds the aggregated event names the same way refreshWidgetMidiActions builds actions:
	 * widget order is kept, nulls are skipped and duplicates stay.
	 */
	protected synchronized void refreshWidgetMidiEvents() {
        LinkedList eventList = new LinkedList();

        int num = widgets.size();
        for (int i = 0; i < num; i++) {
            LineWidget widget = (LineWidget) widgets.get(i);
            String[] events = widget.getMidiEvents();
            int acts = events == null ? 0 : events.length;
            for (int k = 0; k < acts; k++) {
                String event = events[k];
                if (event != null) {
                    eventList.add(event);
                }
            }
        }
        
        setWidgetMidiEvents((String[]) eventList.toArray(new String[eventList.size()]));
    }
	
	/**
	 * Each call returns a fresh snapshot array, so callers can iterate it while the list changes.
	 */
	public synchronized LineFeature[] getLineFeatures() {
        return (LineFeature[]) features.toArray(new LineFeature[features.size()]);
    }
    
    /**
     * A null feature is ignored. The same feature can be added twice, because the list does not
     * check for duplicates. Listeners are notified while the line's monitor is held.
     */
    protected synchronized void addLineFeature(LineFeature feature) {
        if (feature == null) {
            return;
        }
        features.add(feature);
        fireFeatureAdded(feature);
    }
    
    /**
     * Removes the first equal entry and notifies listeners only if something was removed.
     */
    protected synchronized void removeLineFeature(LineFeature feature) {
        if (features.remove(feature)) {
            fireFeatureRemoved(feature);
        }
    }
    
    public synchronized LineWidget[] getLineWidgets() {
        return (LineWidget[]) widgets.toArray(new LineWidget[widgets.size()]);
    }
    
    /**
     * Adding a widget triggers fireWidgetAdded, which rebuilds the aggregated MIDI actions and
     * events before listeners run.
     */
    protected synchronized void addLineWidget(LineWidget widget) {
        if (widget == null) {
            return;
        }
        widgets.add(widget);
        fireWidgetAdded(widget);
    }
    
    protected synchronized void removeLineWidget(LineWidget widget) {
        if (widgets.remove(widget)) {
            fireWidgetRemoved(widget);
        }
    }
    
    public synchronized Control[] getLineControls() {
        return (Control[]) controls.toArray(new Control[controls.size()]);
    }
    
    protected synchronized void addLineControl(Control control) {
        if (control == null) {
            return;
        }
        controls.add(control);
        fireControlAdded(control);
    }
    
    protected synchronized void removeLineControl(Control control) {
        if (controls.remove(control)) {
            fireControlRemoved(control);
        }
    }
    
    /**
     * Holds -1 until setTrackSize is called.
     */
    public int getTrackSize() {
    	return trackSize;
    }
    
    public void setTrackSize(int trackSize) {
    	this.trackSize = trackSize;
    }
    
    /**
     * The widget must be non-null, because isSelected is called before setLineWidgetSelected's
     * null check is reached.
     */
    public void toggleLineWidgetSelected(LineWidget widget) {
        setLineWidgetSelected(widget, !widget.isSelected());
    }

    public boolean isLineWidgetSelected(LineWidget widget) {
        return widget.isSelected();
    }

    public void setLineWidgetSelected(LineWidget widget, boolean selected) {
    	
    	if(widget == null){
    		return;
    	}
    	
        // Only AbstractLineWidget exposes setSelected, so other LineWidget types are left
        // unchanged. The widget then posts its change notification to the Swing event thread.
        if (!(widget instanceof AbstractLineWidget)) {
            return;
        }

        AbstractLineWidget alf = (AbstractLineWidget) widget;
        alf.setSelected(selected);
    }
  
    /**
     * The new chunk model shares this line's lock and starts with room for 10 chunks and 20
     * intervals.
     */
    protected DefaultChunkModel createDefaultChunkModel(){
    	int initChunkCapacity = 10;
        int initIntervalCapacity = 20;
    	return new DefaultChunkModel(this.lock, initChunkCapacity, initIntervalCapacity);
    }
    
    protected final ReadWriteLock lock;
    
    private WaxLabImpl waxLabImpl;
    
    private String name;
    private Properties properties;
    /**
     * Never changed in place; registration methods replace the whole array.
     */
    private LineListener[] listeners;
    
    private boolean lineDirty;
    private LineChunk recChunk;
    private LineWrapper wrapper;

    private List features;
    private List widgets;
    private List controls;

    private MidiAction[] midiActions;
    private MidiMapping[] midiMappings;
    private String[] midiEvents;
    private MidiTrigger[] midiTriggers;
    /**
     * Derived data, rebuilt from the widgets by refreshWidgetMidiActions and
     * refreshWidgetMidiEvents; it is not set directly by callers.
     */
    private MidiAction[] widgetMidiActions;
    private String[] widgetMidiEvents;
    
    private int trackSize = -1;
}
