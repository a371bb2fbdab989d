/*
 * A studio device with one MIDI input port and one MIDI output port that turns incoming MIDI
 * messages into navigation of a media manager panel: stepping a cursor, pushing into or backing
 * out of an entry, and selecting one of eight media players. MIDI handlers only queue Runnables
 * with SwingUtilities.invokeLater, so the panel is touched on the Swing event thread. The view,
 * panel and customizer panel are each created lazily on first access, and the view comes from a
 * provider obtained through the plugin singleton. Mappings from MIDI messages to actions are saved
 * to and restored from Properties, and are pushed into the per-port MidiActionProcessor instances
 * through a single sync group.
 */
package com.peltadex.media.manager;

import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.manager.MediaManagerPanel;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.media.manager.MediaManagerToolContext;
import com.dravivik.util.media.manager.MediaManagerView;
import com.dravivik.util.media.manager.MediaManagerViewProvider;
import com.dravivik.util.media.manager.MediaTableToolContext;
import com.dravivik.util.workbench.View;
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.common.AbstractButtonMidiAction;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class MediaManagerDevice extends Device {
    private static final Logger logger = Logger.getLogger(MediaManagerDevice.class.getName());

    /**
     * Each saved mapping goes under this prefix plus a three-digit zero-padded index, and the
     * number of mapping slots goes under the count key.
     */
    public static final String KEY_MIDI_MAPPING_PREFIX = "midiMapping.";
    public static final String KEY_MIDI_MAPPING_COUNT = "midiMappingCount";

    public static final String MIDI_ACTION_CURSOR_PREV = "CursorPrev";
    public static final String MIDI_ACTION_CURSOR_NEXT = "CursorNext";
    public static final String MIDI_ACTION_CURSOR_MOVE = "CursorMove";
    public static final String MIDI_ACTION_CURSOR_PUSH = "CursorPush";
    public static final String MIDI_ACTION_CURSOR_BACK = "CursorBack";
    
    /**
     * A switch-player action name is this prefix plus a 1-based number, so player index 0 is named
     * "SwitchPlayer-1".
     */
    public static final String MIDI_ACTION_SWITCH_PLAYER_PREFIX = "SwitchPlayer-";

    /**
     * Step values passed to navigateMove: one entry back or one entry forward.
     */
    private static final int MOVE_PREV = -1;
    private static final int MOVE_NEXT = 1;

    /**
     * The constructor gives this object to both ports, so both resolve to the one sync group it
     * builds.
     */
    private final MidiSupportImpl midiSupport = new MidiSupportImpl();

    private final CursorPrevMidiAction cursorPrevMidiAction = new CursorPrevMidiAction();
    private final CursorNextMidiAction cursorNextMidiAction = new CursorNextMidiAction();
    private final CursorMoveMidiAction cursorMoveMidiAction = new CursorMoveMidiAction();
    private final CursorPushMidiAction cursorPushMidiAction = new CursorPushMidiAction();
    private final CursorBackMidiAction cursorBackMidiAction = new CursorBackMidiAction();
    /**
     * Push and back carry no state, so one instance of each is queued on every press;
     * MoveMediaCursor is created per call because it holds a count.
     */
    private final PushMediaCursor pushMediaCursor = new PushMediaCursor();
    private final BackMediaCursor backMediaCursor = new BackMediaCursor();
    
    private MidiInputPort midiInputPort;
    private MidiOutputPort midiOutputPort;

    /**
     * Filled once by initMidiActions with five cursor actions and then eight switch-player
     * actions.
     */
    private MidiAction[] midiActions;
    /**
     * Null until setProperties or setMidiActionMappings runs; getProperties then records a count
     * of 0.
     */
    private MidiMapping[] midiActionMappings;

    private MediaManagerViewProvider mediaManagerViewProvider;
    private MediaManagerView mediaManagerView;
    private MediaManagerPanel mediaManagerPanel;
    private MediaManagerDevicePanel mediaManagerDevicePanel;

    /**
     * Hands out one lazily built sync group that holds this device's MIDI-In and MIDI-Out ports.
     */
    protected class MidiSupportImpl extends MidiSupport {
        private MidiSyncGroupImpl syncGroup;

        public MidiSupportImpl() {    	
        }
        
        public synchronized void reset() {
        	// After a reset the next getMidiSyncGroup call builds a fresh group, and processors
        	// held by the dropped group no longer get mapping updates.
        	if (syncGroup != null)
        		syncGroup = null;
        }
        
        /**
         * The same group is returned whichever port asks; the port arrays are captured when the
         * group is first built.
         */
        public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
        	if (syncGroup == null) {
        		MidiInputPort[] inputPorts = { midiInputPort };
        		MidiOutputPort[] outputPorts = { midiOutputPort };
                syncGroup = new MidiSyncGroupImpl(getTitleOrName(), inputPorts, outputPorts);
        	}
        	
        	return syncGroup;
        }
        
        /**
         * The field is read into a local once, so a reset on another thread cannot null it between
         * the check and the call; before any group exists this does nothing, and
         * createMidiProcessor applies mappings to processors built later.
         */
        protected void applyMidiActionMappings() {
            MidiSyncGroupImpl group = syncGroup;
            if (group != null)
                group.applyMidiActionMappings();
        }
    }

    protected class MidiSyncGroupImpl extends MidiSyncGroup {
        /**
         * One MidiActionProcessor per input port, keyed by the port object.
         */
        private Map procs = new HashMap();

        public MidiSyncGroupImpl(String name, MidiInputPort[] inputPorts, MidiOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        /**
         * Only the count is checked: anything other than exactly one target, e.g. an array of two,
         * throws MidiException.
         */
        public void setTargetMidiProcessors(MidiProcessor[] targets) throws MidiException {
            if (targets.length != 1)
                throw new MidiException("Invalid number of target ports: " + targets.length + " != 1");
        }

        /**
         * Returns the cached processor for this port, or builds one on first request and loads the
         * current actions and mappings into it before returning it.
         */
        public MidiProcessor createMidiProcessor(MidiInputPort port) throws MidiException {
            MidiActionProcessor proc = (MidiActionProcessor)procs.get(port);
            if (proc == null) {
                proc = new MidiActionProcessor(getName());
                procs.put(port, proc);
                applyMidiActionMappings(proc);
            }
            return proc;
        }

        /**
         * Called after the mappings change so every processor already built picks up the new set.
         */
        protected void applyMidiActionMappings() {            
            for (Iterator i = procs.values().iterator(); i.hasNext();) {
                MidiActionProcessor proc = (MidiActionProcessor)i.next();
                if (proc != null)
                    applyMidiActionMappings(proc);
            }
        }

        /**
         * The processor is reset with the full action list and the current mappings, then
         * validated, so a validation always sees the newly applied set.
         */
        protected void applyMidiActionMappings(MidiActionProcessor proc) {
            proc.reset(getAvailableMidiActions(), getMidiActionMappings());
            proc.validate();
        }
    }
    
    /**
     * Like the other button actions, a press only queues the move; the navigation itself runs
     * later on the Swing thread.
     */
    protected class CursorPrevMidiAction extends AbstractButtonMidiAction {
        public CursorPrevMidiAction() {
            super(MIDI_ACTION_CURSOR_PREV);
        }
        public void buttonPressed(long time) {        	
        	moveMediaCursorLater(MOVE_PREV);
        }
    }

    protected class CursorNextMidiAction extends AbstractButtonMidiAction {
        public CursorNextMidiAction() {
            super(MIDI_ACTION_CURSOR_NEXT);
        }
        public void buttonPressed(long time) {
        	moveMediaCursorLater(MOVE_NEXT);
        }
    }

    protected class CursorMoveMidiAction extends AbstractMidiAction {
        public CursorMoveMidiAction() {
            super(MIDI_ACTION_CURSOR_MOVE);
        }
        
        /**
         * Only channel messages (status below 0xF0) are handled; masking the low nibble drops the
         * channel. For a control change, data2 below 64 steps back and 64 or more steps forward,
         * so value 10 gives -1 and value 100 gives +1, one step per message whatever the
         * magnitude. Other message types are ignored.
         */
        public void invoke(long time, int status, int data1, int data2) {
            if (status < 0xf0) {
                switch (status & 0xf0) {
                case ShortMessage.CONTROL_CHANGE:
                {
                    int count = data2 < 64 ? MOVE_PREV : MOVE_NEXT; 
                	moveMediaCursorLater(count);
                	return;
                }
                        
                default:
                }
            }

        }
    }
    protected class CursorPushMidiAction extends AbstractButtonMidiAction {
        public CursorPushMidiAction() {
            super(MIDI_ACTION_CURSOR_PUSH);
        }
        public void buttonPressed(long time) {        	
        	pushMediaCursorLater();
        }
    }

    protected class CursorBackMidiAction extends AbstractButtonMidiAction {
        public CursorBackMidiAction() {
            super(MIDI_ACTION_CURSOR_BACK);
        }
        public void buttonPressed(long time) {        	
        	backMediaCursorLater();
        }
    }

    /**
     * The action is its own Runnable, so pressing it queues this instance, which then selects its
     * player on the Swing thread.
     */
    protected class SwitchPlayerMidiAction extends AbstractButtonMidiAction implements Runnable {
    	private int playerIndex;
    	
        public SwitchPlayerMidiAction(int playerIndex) {
            // The name uses the 1-based number, so index 7 is named "SwitchPlayer-8".
            super(MIDI_ACTION_SWITCH_PLAYER_PREFIX + (playerIndex+1));
            this.playerIndex = playerIndex;
        }
        public void buttonPressed(long time) {        	
        	switchPlayerLater(this);
        }
		public void run() {
			switchPlayer(playerIndex);			
		}
    }

    /**
     * Runs on the Swing thread and does nothing when neither a panel nor a tool context is
     * available yet.
     */
    protected class MoveMediaCursor implements Runnable {
        private int count;
        
        public MoveMediaCursor(int count) {
            this.count = count;
        }

        public void run() {
            if (logger.isLoggable(Level.FINER))
                logger.finer("moveMediaCursor: " + count);

        	// getMediaManagerPanel may create the view and the panel on its first call.
        	MediaManagerPanel mmp = getMediaManagerPanel();
        	if (mmp != null) {
        		MediaManagerToolContext mmtc = mmp.getMediaManagerToolContext();
        		if (mmtc != null) {
            		// A null player is passed, and the tool context decides how to handle it.
            		MediaPlayer player = null;
            		mmtc.navigateMove(player, count);        		}
        	}
        }
    }
    protected class PushMediaCursor implements Runnable {
        public PushMediaCursor() {
        }

        public void run() {
            if (logger.isLoggable(Level.FINER))
                logger.finer("pushMediaCursor");

        	MediaManagerPanel mmp = getMediaManagerPanel();
        	if (mmp != null) {
        		MediaManagerToolContext mmtc = mmp.getMediaManagerToolContext();
        		if (mmtc != null) {
            		MediaPlayer player = null;
            		mmtc.navigatePush(player);
        		}
        	}
        }
    }
    protected class BackMediaCursor implements Runnable {
        public BackMediaCursor() {
        }

        public void run() {
            if (logger.isLoggable(Level.FINER))
                logger.finer("backMediaCursor");

        	MediaManagerPanel mmp = getMediaManagerPanel();
        	if (mmp != null) {
        		MediaManagerToolContext mmtc = mmp.getMediaManagerToolContext();
        		if (mmtc != null) {
            		MediaPlayer player = null;
            		mmtc.navigateBack(player);
        		}
        	}
        }
    }

    /**
     * Both ports are built before refreshPorts so it can register them on the device, and the
     * action list is built before refreshPorts runs.
     */
    public MediaManagerDevice(DeviceProvider provider, String name, Icon iconColor16) throws StudioException {
        super(provider, name);

        setIconColor16(iconColor16);

        this.midiInputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, this.midiSupport);
        this.midiOutputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE, this.midiSupport);

        initMidiActions();
        
        refreshPorts();
    }

    protected void activate() throws StudioException {
    }
    
    protected void deactivate() throws StudioException {
    }
    
    /**
     * The customizer is the device panel, created on the first call.
     */
    public synchronized Component getCustomizer() {
        return getMediaManagerDevicePanel();
    }

    /**
     * The view state is saved first, relative to the studio directory or to null when there is no
     * studio; a failure there is logged and the mappings are still written.
     */
    public synchronized Properties getProperties() {
        Properties props = super.getProperties();
        MediaManagerView view = getMediaManagerView();
        if (view != null) {
            try {
                File baseDirectory = null;
                Studio studio = getStudio();
                if (studio != null)
                    baseDirectory = studio.getDirectory();
            	view.saveMediaManagerView(props, baseDirectory);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        MidiMapping[] midiActionMappings = getMidiActionMappings();
        // The count is the array length including null slots, which are skipped, so saved indices
        // may have gaps.
        int num = (midiActionMappings == null) ? 0 : midiActionMappings.length;
        props.put(KEY_MIDI_MAPPING_COUNT, String.valueOf(num));
        for (int i = 0; i < num; i++) {
        	MidiMapping mam = midiActionMappings[i];
        	if (mam == null)
        		continue;
        	
            // Adding 1000 and dropping the first digit zero-pads the index, e.g. i = 7 gives
            // "1007", then "007", then "midiMapping.007"; the padding holds for i from 0 to 999.
            String key = KEY_MIDI_MAPPING_PREFIX + String.valueOf(1000+i).substring(1);
            String value = mam.toString();
            props.put(key, value);
        }

        return props;
    }
    
    public synchronized void setProperties(Properties newProperties) {
        // Keyed by the full property key, so mappings come out in key order, which with
        // zero-padded keys is index order: "midiMapping.002" before "midiMapping.010".
        TreeMap newMidiMappings = new TreeMap();
        int midiMappingCount = 0; 
        // A missing or non-numeric count leaves 0, so every mapping key fails the range check and
        // the mapping array ends up empty.
        String midiMappingCountValue = newProperties.getProperty(KEY_MIDI_MAPPING_COUNT);
        if (midiMappingCountValue != null) {
            try {
                midiMappingCount = Integer.parseInt(midiMappingCountValue.trim());
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        for (Iterator i = newProperties.entrySet().iterator(); i.hasNext();) {
            Map.Entry me = (Map.Entry)i.next();
            String key = String.valueOf(me.getKey());
            if (key.startsWith(KEY_MIDI_MAPPING_PREFIX)) {
                try {
                    // parseInt reads "007" as 7; keys with a non-numeric suffix are skipped, as
                    // are indices at or above the count and null parse results.
                    int index = Integer.parseInt(key.substring(KEY_MIDI_MAPPING_PREFIX.length()));
                    if (index >= 0 && index < midiMappingCount) {
                        String value = String.valueOf(me.getValue());
                        MidiMapping mapping = MidiMapping.parseMidiMapping(value);
                        if (mapping != null)
                            newMidiMappings.put(key, mapping);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        // The result has no null slots, so gaps left by saving close up; setMidiActionMappings
        // pushes the array into any processors already built.
        setMidiActionMappings((MidiMapping[])newMidiMappings.values().toArray(new MidiMapping[newMidiMappings.size()]));

        // Mappings are set first, then the base device properties, then the view state, which is
        // loaded against the studio directory with failures logged.
        super.setProperties(newProperties);
        
        MediaManagerView view = getMediaManagerView();
        if (view != null) {
            try {
                File baseDirectory = null;
                Studio studio = getStudio();
                if (studio != null)
                    baseDirectory = studio.getDirectory();
        		view.loadMediaManagerView(newProperties, baseDirectory);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
    
    protected void applyProperty(String key, String value) {
    }
    
    /**
     * Looked up on the first call; if the lookup throws, the error is logged, null is returned and
     * the lookup is retried on the next call.
     */
    public MediaManagerViewProvider getMediaManagerViewProvider() {
    	if (mediaManagerViewProvider == null) {
    		try {
    			setMediaManagerViewProvider(lookupMediaManagerViewProvider());
    		} catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
    		}
    	}
    	return mediaManagerViewProvider;
    }
    
    protected void setMediaManagerViewProvider(MediaManagerViewProvider mediaManagerViewProvider) {
    	this.mediaManagerViewProvider = mediaManagerViewProvider;
    }

    protected MediaManagerViewProvider lookupMediaManagerViewProvider() throws Exception {
    	MediaManagerPlugin plugin = MediaManagerPlugin.getInstance(); 
        return plugin.getMediaManagerViewProvider();
    }

    /**
     * Stays null when there is no provider or creation fails, so creation is tried again on the
     * next call.
     */
    public MediaManagerView getMediaManagerView() {
    	if (mediaManagerView == null) {
    		try {
    			setMediaManagerView(createMediaManagerView());
    		} catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
    		}
    	}
    	return mediaManagerView;
    }
    
    protected void setMediaManagerView(MediaManagerView mediaManagerView) {
    	this.mediaManagerView = mediaManagerView;
    }

    protected MediaManagerView createMediaManagerView() throws Exception {
    	MediaManagerViewProvider provider = getMediaManagerViewProvider();
    	if (provider == null)
    		return null;
    	View view = provider.createView();
    	// A view that is null or not a MediaManagerView throws IllegalArgumentException, which
    	// getMediaManagerView catches and logs.
    	if (view != null && view instanceof MediaManagerView) {
    		return (MediaManagerView)view;
    	} else {
    		throw new IllegalArgumentException("Invalid MediaManagerView: " + view);
    	}
    }

    /**
     * Returns null while no view is available, and tries again on the next call.
     */
    public MediaManagerPanel getMediaManagerPanel() {
    	if (mediaManagerPanel == null) {
        	setMediaManagerPanel(prepareMediaManagerPanel());
    	}
    	return mediaManagerPanel;
    }
    
    protected void setMediaManagerPanel(MediaManagerPanel mediaManagerPanel) {
    	this.mediaManagerPanel = mediaManagerPanel;
    }

    protected MediaManagerPanel prepareMediaManagerPanel() { 
    	MediaManagerView view = getMediaManagerView();
    	if (view == null)
    		return null;
		return view.getMediaManagerPanel();
    }

    /**
     * The current directory is propagated right after creation because propagateCurrentDirectory
     * returns early while the device panel field is null.
     */
    public MediaManagerDevicePanel getMediaManagerDevicePanel() {
        if (mediaManagerDevicePanel == null) {
    		setMediaManagerDevicePanel(createMediaManagerDevicePanel());
            propagateCurrentDirectory();    
        }
    	return mediaManagerDevicePanel;
    }
    
    protected void setMediaManagerDevicePanel(MediaManagerDevicePanel	mediaManagerDevicePanel) {
    	this.mediaManagerDevicePanel =	mediaManagerDevicePanel;
    }

    /**
     * The panel passed in may be null when no view could be created; the device panel also gets a
     * back-reference to this device.
     */
    protected MediaManagerDevicePanel createMediaManagerDevicePanel() {
		MediaManagerPanel mmp = getMediaManagerPanel();
		MediaManagerDevicePanel mmdp = new MediaManagerDevicePanel(mmp);
		mmdp.setMediaManagerDevice(this);
		return mmdp;
    }
    
    /**
     * Keeps the panel's current directory in step with the directory of the studio whenever the
     * studio changes.
     */
    protected void studioChanged(Studio studio) {
        super.studioChanged(studio);
        
        propagateCurrentDirectory();
    }

    /**
     * Reads the field rather than the getter, so it never creates the device panel; each missing
     * link, from studio to directory to panel, ends the call quietly.
     */
    protected void propagateCurrentDirectory() {
    	Studio studio = getStudio();
    	if (studio == null)
    		return;

    	File currentDir = studio.getDirectory();
    	if (currentDir == null)
    		return;
    	
    	MediaManagerDevicePanel devPanel = this.mediaManagerDevicePanel;
		if (devPanel == null)
	    	return;
		
		MediaManagerPanel mmp = devPanel.getMediaManagerPanel();
		if (mmp == null)
			return;
		
		mmp.setCurrentDirectory(currentDir);
    }

    /**
     * Rebuilds the port list so the device holds MIDI-In at index 0 and MIDI-Out at index 1; any
     * other port it held is disconnected from the studio and removed.
     */
    protected synchronized void refreshPorts() throws StudioException {
        Studio studio = getStudio();
        Port[] oldPorts = getPorts();
        LinkedList newInputPorts = new LinkedList();
        LinkedList newOutputPorts = new LinkedList();

        // prepare lists of ports to be added
        newInputPorts.add(this.midiInputPort);
        newOutputPorts.add(this.midiOutputPort);
        
        // build set of old (outdated) ports to be removed
        Set oldPortSet = new HashSet();
        for (int i = 0; i < oldPorts.length; i++) {
            oldPortSet.add(oldPorts[i]);
        }

        // add all ports in newPorts
        int nextPortIndex = 0;
        ArrayList newPorts = new ArrayList(newInputPorts.size() + newOutputPorts.size());
        newPorts.addAll(newInputPorts);
        newPorts.addAll(newOutputPorts);
        for (Iterator i = newPorts.iterator(); i.hasNext();) {
            Port newPort = (Port)i.next();
            if (newPort == null)
                continue;
            // A port that is still wanted is dropped from the removal set, so the cleanup loop
            // below never disconnects it.
            oldPortSet.remove(newPort); // don't remove this one
            // A port already on this device is taken out before being inserted again, so it lands
            // at nextPortIndex instead of being added twice.
            if (newPort.getDevice() == this) {
                // remove old one
                removePort(newPort);
            }
            insertPortAt(newPort, nextPortIndex);
            nextPortIndex++;
        }

        // remove obsolete ports
        for (Iterator i = oldPortSet.iterator(); i.hasNext();) {
            Port oldPort = (Port)i.next();
            if (oldPort == null)
                continue;
            // Connections are dropped before removal when a studio is present; without one the
            // port is only removed.
            if (studio != null)
                studio.disconnect(oldPort);
            removePort(oldPort);
        }
    }

    public MidiMapping[] getMidiActionMappings() {
    	return midiActionMappings;
    }
    
    /**
     * The array is stored as given and applied at once to every processor the sync group has
     * built.
     */
    public void setMidiActionMappings(MidiMapping[] midiActionMappings) {
        this.midiActionMappings = midiActionMappings;
        this.midiSupport.applyMidiActionMappings();
    }

    public MidiAction[] getAvailableMidiActions() {
        return this.midiActions;
    }
    
    /**
     * The order fixes the action array: move, prev, next, push, back, then SwitchPlayer-1 to
     * SwitchPlayer-8 for indices 0 to 7, thirteen actions in all.
     */
    protected void initMidiActions() {
        List list = new LinkedList();

        list.add(this.cursorMoveMidiAction);
        list.add(this.cursorPrevMidiAction);
        list.add(this.cursorNextMidiAction);
        list.add(this.cursorPushMidiAction);
        list.add(this.cursorBackMidiAction);
        
        for (int i = 0; i < 8; i++)
            list.add(new SwitchPlayerMidiAction(i));

        this.midiActions = (MidiAction[])list.toArray(new MidiAction[list.size()]);
    }
            
    /**
     * A new MoveMediaCursor is made per call because each one carries its own count.
     */
    protected void moveMediaCursorLater(int count) {
        SwingUtilities.invokeLater(new MoveMediaCursor(count));
    }
    
    protected void pushMediaCursorLater() {
        SwingUtilities.invokeLater(this.pushMediaCursor);
    }

    protected void backMediaCursorLater() {
        SwingUtilities.invokeLater(this.backMediaCursor);
    }
    
    protected void switchPlayerLater(SwitchPlayerMidiAction action) {
        SwingUtilities.invokeLater(action);
    }
    
    /**
     * Returns true only when the index selects a non-null player; any missing link or an
     * out-of-range index returns false, e.g. index 7 when the table has four players.
     */
    protected boolean switchPlayer(int playerIndex) {
        if (logger.isLoggable(Level.FINER))
            logger.finer("switchPlayerLater: #" + playerIndex);

        MediaManagerPanel mmp = getMediaManagerPanel();
        if (mmp == null)
        	return false;
        MediaManagerToolContext mmtc = mmp.getMediaManagerToolContext();
        if (mmtc == null)
        	return false;
        // The table context is reached through the tool context's own panel, not through mmp.
        MediaTableToolContext mttc = mmtc.getMediaManagerPanel().getMediaTableToolContext();
        if (mttc == null)
        	return false;
        MediaPlayer[] players = mttc.getMediaPlayers();
        if (players == null)
        	return false;
        if (playerIndex >= 0 && playerIndex < players.length) {
        	MediaPlayer player = players[playerIndex];
        	if (player == null)
        		return false;
        	mttc.setSelectedMediaPlayer(player);
        	return true;
        }
        
        return false;
    }
}
