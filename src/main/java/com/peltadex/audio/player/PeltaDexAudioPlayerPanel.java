/*
 * A Swing panel that drives an AbstractPlayer over the entries of a MediaPlayerContext, shows the
 * playing entry in a tabbed details panel and binds its toolbar buttons to a device's MIDI
 * actions. Play, skip and setCurrentEntry requests put a pending AudioPlayerItem in nextItem and
 * then hand the player a PlayerSequence; the player pulls items through nextPlayerItem, which
 * returns the pending item first and otherwise asks the EntryOrder. Player callbacks come back
 * through PlayerHandler. State changes update the play, pause and stop flags on the Swing thread.
 * Item changes update activeEntry, append the previous entry to the PlaybackHistory and refresh
 * the details view. The skip methods walk that history with the activeHistoryEntry cursor.
 */
package com.peltadex.audio.player;

import com.dravivik.util.beans.BeanProperty;
import com.dravivik.util.beans.Property;
import com.dravivik.util.media.AbstractPlayer;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.EntryOrder;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.PlaybackHistory;
import com.dravivik.util.media.PlaybackHistoryEntry;
import com.dravivik.util.media.Player;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.PlayerListener;
import com.dravivik.util.media.PlayerSequence;
import com.dravivik.util.media.control.TrackPositionSlider;
import com.dravivik.util.media.manager.AbstractEntryPropertiesPanel;
import com.dravivik.util.media.manager.AudioEntryPropertiesPanel;
import com.dravivik.util.media.manager.MediaEntryDetailsPanel;
import com.dravivik.util.media.manager.MediaEntryOverviewPanel;
import com.dravivik.util.media.manager.MediaEntryTabbedPanel;
import com.dravivik.util.media.manager.MediaMarkerPropertiesPanel;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.media.manager.NormalEntryOrder;
import com.dravivik.util.media.manager.PictureEntryPropertiesPanel;
import com.dravivik.util.media.manager.ShuffledEntryOrder;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolGroup;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.midi.common.MidiMappingManagerPanel;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class PeltaDexAudioPlayerPanel extends JPanel implements MidiMappable {

	private static final long serialVersionUID = 8363984517918242274L;

	private static final Logger logger = Logger.getLogger(PeltaDexAudioPlayerPanel.class.getName());
	
	/**
	 * Key under which the view preferences store the shuffle flag, written as the text of
	 * Boolean.toString.
	 */
	private static final String KEY_SHUFFLE_MODE = "shuffleMode";
	
	/**
	 * Null until setDevice; refreshMidiMapper and showMidiMappingDialog do nothing while it is
	 * null.
	 */
	private PeltaDexAudioPlayerDevice device;
	private final MidiMapperImpl midiMapper = new MidiMapperImpl();
	
	/**
	 * Written under the panel monitor in setPlayer, but read without it elsewhere.
	 */
	private AbstractPlayer player;
	private ToolGroup playerToolBarGroup;
	private JToolBar playerToolBar;
	private ToolGroup playerPopupMenuGroup;
	private JPopupMenu playerPopupMenu;
	
	private ToolContextImpl toolContextImpl = new ToolContextImpl();
	
	private EntryRefresher entryRefresher = new EntryRefresher();
	
	/**
	 * These three flags back the bean properties that ToolContextImpl publishes to tools; their
	 * setters fire a change only when the value really changes.
	 */
	private boolean playEnabled;
	private boolean pauseEnabled;
	private boolean stopEnabled;
	private Tool togglePauseResumeAction;
	
	/**
	 * Rebuilt by adjustEntryOrder whenever the context or shuffle mode changes, and null while
	 * there is no context, in which case nextPlayerItem has no entry to continue with.
	 */
	private EntryOrder entryOrder;
	private boolean shuffleMode;
	private Tool shuffleModeAction;
	
	private boolean loopPlaylist;
	
	/**
	 * Receives each entry that stops being active while no history navigation is under way;
	 * skipPrev and skipNext walk it.
	 */
	private PlaybackHistory playbackHistory;
	
	private final PlayerHandler playerHandler = new PlayerHandler();
	private final PlayerStateChanged playerStateChanged = new PlayerStateChanged();
	private MediaPlayerContext playerContext;
	
	/**
	 * The entry and row the player last reported as current. Other threads read them, including
	 * the Swing thread in EntryRefresher.
	 */
	private volatile MediaTableEntry activeEntry;
	private volatile int activeEntryRow;
	/**
	 * Wall-clock millis at which activeEntry became current, later used as the history entry's
	 * start time.
	 */
	private long activeEntryStartTime;
	/**
	 * Cursor into playbackHistory while the user steps with skipPrev or skipNext. Null means no
	 * history navigation, and only then does playerItemChanged record entries.
	 */
	private PlaybackHistoryEntry activeHistoryEntry;
	
	/**
	 * Each swapPlayerSequence call returns the instance that the previous call did not return, so
	 * consecutive play requests pass the player different objects; both delegate to
	 * nextPlayerItem, so they differ only in identity.
	 */
	private final Object playSequenceLock = new Object();
	private PlayerSequenceImpl primarySequence = new PlayerSequenceImpl();
	private PlayerSequenceImpl secondarySequence = new PlayerSequenceImpl();
	
	/**
	 * Item queued by a play or skip request; nextPlayerItem takes it exactly once and clears it.
	 */
	private volatile AudioPlayerItem nextItem;
	
	private MediaEntryTabbedPanel mediaEntryTabbedPanel;
	
	private JPanel panelPlayerToolBar;
	private JPanel panelPlayerTools;
	private JPanel panelPlayerSlider;
	private TrackPositionSlider trackPositionSlider;
	
	private MediaEntryOverviewPanel mediaEntryOverviewPanel;
	private AudioEntryPropertiesPanel audioEntryPropertiesPanel;
	private PictureEntryPropertiesPanel pictureEntryPropertiesPanel;
	private MediaMarkerPropertiesPanel mediaMarkerPropertiesPanel;
	private MediaEntryDetailsPanel mediaEntryDetailsPanel;
	
	
	/**
	 * Handed to the player by each play request; the player asks it for items to play next.
	 */
	protected class PlayerSequenceImpl implements PlayerSequence {		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public PlayerItem nextItem() {
			return PeltaDexAudioPlayerPanel.this.nextPlayerItem();
		}
	}
	
	
	/**
	 * Registered on whichever player setPlayer installs; it forwards both callbacks to the panel.
	 */
	protected class PlayerHandler implements PlayerListener {		
		public void stateChanged(Player player) {
			PeltaDexAudioPlayerPanel.this.playerStateChanged(player);
		}
		
		public void itemChanged(Player player) {
			PeltaDexAudioPlayerPanel.this.playerItemChanged(player);
		}
	}
	
	
	/**
	 * A single shared instance posted with invokeLater, so each run reads the player's state as it
	 * is then, not as it was when the event fired. States other than playing and stopped leave
	 * both flags unchanged.
	 */
	protected class PlayerStateChanged implements Runnable {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			final PeltaDexAudioPlayerPanel thiz = PeltaDexAudioPlayerPanel.this;
			
			final Player player = thiz.getPlayer();
			// A missing player counts as stopped, which disables pause and stop.
			int state = player == null ? Player.STATE_STOPPED : player.getState();
			switch(state) {
				case Player.STATE_PLAYING: {
					thiz.setPauseEnabled(true);
					thiz.setStopEnabled(true);
					break;
				}
				
				case Player.STATE_STOPPED: {
					thiz.setPauseEnabled(false);
					thiz.setStopEnabled(false);
					break;
				}
			}
			
			// The toggle tool depends on the player state, so it must re-read it after each
			// change.
			Tool tool = thiz.togglePauseResumeAction;
			if(tool != null) {
				tool.refresh();
			}
		}
	}
	
	
	/**
	 * Keeps the mappings on the device and ignores the component argument; the device must already
	 * be set when these are called.
	 */
	protected class MidiMapperImpl extends AbstractMidiMapper {		
		public MidiMapping[] getMidiMappings(Object component) {
			PeltaDexAudioPlayerDevice dev = PeltaDexAudioPlayerPanel.this.device;
			return dev.getMidiActionMappings();
		}
		
		public void setMidiMappings(Object component, MidiMapping[] mappings) {
			PeltaDexAudioPlayerDevice dev = PeltaDexAudioPlayerPanel.this.device;
			dev.setMidiActionMappings(mappings);
		}
	}

	
	/**
	 * Publishes the panel's three enable flags as properties under the same names that the panel's
	 * setters fire, so tools built with this context can follow them. It is created by a field
	 * initializer, before the panel's constructor body runs.
	 */
	protected class ToolContextImpl extends AbstractToolContext implements PeltaDexAudioPlayerToolContext {
		public ToolContextImpl() {
			super();
			initToolContextImpl();
		}
		
		protected void initToolContextImpl() {
			try {
				Property playEnabledProperty = BeanProperty.getBeanProperty(PeltaDexAudioPlayerPanel.this, "playEnabled");
				setProperty("playEnabled", playEnabledProperty);
				
				Property pauseEnabledProperty = BeanProperty.getBeanProperty(PeltaDexAudioPlayerPanel.this, "pauseEnabled");
				setProperty("pauseEnabled", pauseEnabledProperty);
				
				Property stopEnabledProperty = BeanProperty.getBeanProperty(PeltaDexAudioPlayerPanel.this, "stopEnabled");
				setProperty("stopEnabled", stopEnabledProperty);
			} catch (Exception e) {
				// A failed property lookup is rethrown unchecked, which aborts construction of the
				// panel.
				throw new RuntimeException(e);
			}
		}

		@Override
		public PeltaDexAudioPlayerPanel getPeltaDexAudioPlayerPanel() {
			return PeltaDexAudioPlayerPanel.this;
		}
	}
	
	
	/**
	 * Shows the MediaEntry of whatever entry is active when it runs, or an empty view when none is
	 * active; the panel posts it to the Swing thread after item, rating and marker changes.
	 */
	protected class EntryRefresher implements Runnable {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			MediaTableEntry mte = PeltaDexAudioPlayerPanel.this.activeEntry;
			MediaEntry me = mte == null ? null : mte.getMediaEntry();
			PeltaDexAudioPlayerPanel.this.mediaEntryTabbedPanel.setMediaEntry(me);
			PeltaDexAudioPlayerPanel.this.mediaEntryTabbedPanel.refresh();
		}
	}
	
	
	/**
	 * Checks isPopupTrigger on both press and release because platforms differ on which of the two
	 * events is the trigger.
	 */
	protected class MouseHandler extends MouseAdapter {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			if(e.isPopupTrigger()) {
				PeltaDexAudioPlayerPanel.this.showPopupMenu(e);
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			if(e.isPopupTrigger()) {
				PeltaDexAudioPlayerPanel.this.showPopupMenu(e);
			}
		}
	}
	
	
	/**
	 * Row 0 holds the tool row, made of a toolbar cell and a slider cell that takes the extra
	 * width; row 1 holds the tabbed details panel, which takes all the remaining space.
	 */
	public PeltaDexAudioPlayerPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		panelPlayerTools = new JPanel();
		GridBagConstraints gbc_panelPlayerTools = new GridBagConstraints();
		gbc_panelPlayerTools.fill = GridBagConstraints.BOTH;
		gbc_panelPlayerTools.gridx = 0;
		gbc_panelPlayerTools.gridy = 0;
		add(panelPlayerTools, gbc_panelPlayerTools);
		GridBagLayout gbl_panelPlayerTools = new GridBagLayout();
		gbl_panelPlayerTools.columnWidths = new int[] {0, 0, 0};
		gbl_panelPlayerTools.rowHeights = new int[] {0, 0, 0};
		gbl_panelPlayerTools.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelPlayerTools.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		panelPlayerTools.setLayout(gbl_panelPlayerTools);
		
		panelPlayerToolBar = new JPanel();
		GridBagConstraints gbc_panelPlayerToolBar = new GridBagConstraints();
		gbc_panelPlayerToolBar.insets = new Insets(0, 0, 0, 4);
		gbc_panelPlayerToolBar.fill = GridBagConstraints.BOTH;
		gbc_panelPlayerToolBar.gridx = 0;
		gbc_panelPlayerToolBar.gridy = 0;
		panelPlayerTools.add(panelPlayerToolBar, gbc_panelPlayerToolBar);
		panelPlayerToolBar.setLayout(new GridLayout(1, 0, 0, 0));
		
		// This label fills the toolbar cell until setPlayerToolBarGroup clears the cell with
		// removeAll.
		JLabel lblDummyToolbar = new JLabel("Toolbar");
		panelPlayerToolBar.add(lblDummyToolbar);
		
		panelPlayerSlider = new JPanel();
		GridBagConstraints gbc_panelPlayerSlider = new GridBagConstraints();
		gbc_panelPlayerSlider.insets = new Insets(0, 0, 0, 4);
		gbc_panelPlayerSlider.weightx = 1.0;
		gbc_panelPlayerSlider.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelPlayerSlider.gridx = 1;
		gbc_panelPlayerSlider.gridy = 0;
		panelPlayerTools.add(panelPlayerSlider, gbc_panelPlayerSlider);
		panelPlayerSlider.setLayout(new GridLayout(1, 0, 0, 0));
		
		trackPositionSlider = new TrackPositionSlider();
		panelPlayerSlider.add(trackPositionSlider);
		
		mediaEntryTabbedPanel = new MediaEntryTabbedPanel();
		GridBagConstraints gbc_mediaEntryPropertiesPanel = new GridBagConstraints();
		gbc_mediaEntryPropertiesPanel.weighty = 1.0;
		gbc_mediaEntryPropertiesPanel.weightx = 1.0;
		gbc_mediaEntryPropertiesPanel.fill = GridBagConstraints.BOTH;
		gbc_mediaEntryPropertiesPanel.gridx = 0;
		gbc_mediaEntryPropertiesPanel.gridy = 1;
		add(mediaEntryTabbedPanel, gbc_mediaEntryPropertiesPanel);
		
		initPeltaDexAudioPlayerPanel();
	}
	
	/**
	 * Swing delivers mouse events to the deepest component that has mouse listeners, so the popup
	 * handler goes on the inner components too, not only on the panel.
	 */
	protected void initPeltaDexAudioPlayerPanel() {
		// Add standard popup mouse listeners
		final MouseHandler popupMouseHandler = new MouseHandler();
		final PeltaDexAudioPlayerPanel thiz = this;
		thiz.addMouseListener(popupMouseHandler);
		
		final MediaEntryTabbedPanel tabPanel = thiz.mediaEntryTabbedPanel;
		tabPanel.addMouseListener(popupMouseHandler);
		tabPanel.getTextFieldResource().addMouseListener(popupMouseHandler);
		tabPanel.getTabbedPane().addMouseListener(popupMouseHandler);
		
		thiz.mediaEntryOverviewPanel = new MediaEntryOverviewPanel();
		thiz.audioEntryPropertiesPanel = new AudioEntryPropertiesPanel();
		thiz.pictureEntryPropertiesPanel = new PictureEntryPropertiesPanel();
		thiz.mediaMarkerPropertiesPanel = new MediaMarkerPropertiesPanel();
		thiz.mediaEntryDetailsPanel = new MediaEntryDetailsPanel();
		
		// refreshMidiMapper later takes the rating buttons and the add-marker button from the
		// panels created here.
		tabPanel.setMediaEntryPropertiesPanels(new AbstractEntryPropertiesPanel[] {
				thiz.mediaEntryOverviewPanel,
				thiz.audioEntryPropertiesPanel,
				thiz.pictureEntryPropertiesPanel,
				thiz.mediaMarkerPropertiesPanel,
				thiz.mediaEntryDetailsPanel 
		});
	}

	
	public PeltaDexAudioPlayerDevice getDevice() {
		return device;
	}

	/**
	 * Only hands the device to the details panel. The MIDI bindings are rebuilt only from
	 * setPlayerToolBarGroup, so the device must be set before the toolbar group for any binding to
	 * register.
	 */
	public synchronized void setDevice(PeltaDexAudioPlayerDevice device) {
		if(this.device == device) {
			return;
		}
		
		this.device = device;
		
		MediaEntryTabbedPanel entryPanel = getMediaEntryTabbedPanel();
		entryPanel.setMediaPlayer(device);
	}
	
	/**
	 * Clears every binding first, so with no device or no toolbar the panel ends with no MIDI
	 * bindings. It then binds the toolbar buttons found by name, and the rating and marker buttons
	 * of the details panels, to the device's actions. Any Throwable is logged so it never reaches
	 * setPlayerToolBarGroup.
	 */
	protected synchronized void refreshMidiMapper() {
		try {
			// Unregister existing actions
			final MidiMapperImpl mapper = this.midiMapper;
			mapper.unregisterAllMidiActions();
			
			// Get current device
			PeltaDexAudioPlayerDevice dev = this.device;
			if(dev == null) {
				return;
			}
			
			// Get current playerToolBar
			final JToolBar playerToolBar = this.playerToolBar;
			if(playerToolBar == null) {
				return;
			}
			
			// Get all components of the playerToolBar
			Component[] comps = playerToolBar.getComponents();
			Component comp = null;
			
			// Register start playback
			comp = getComponent(comps, "MenuItem_PeltaDexAudioPlayer_StartPlayback");
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getTogglePlayPauseMidiAction().getName());
			}
			
			// Register pause playback
			comp = getComponent(comps, "MenuItem_PeltaDexAudioPlayer_PausePlayback");
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getTogglePauseResumeMidiAction().getName());
			}
			
			// Register stop playback
			comp = getComponent(comps, "MenuItem_PeltaDexAudioPlayer_StopPlayback");
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getStopMidiAction().getName());
			}
			
			// Register skip prev
			comp = getComponent(comps, "MenuItem_PeltaDexAudioPlayer_SkipPrev");
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getSkipPrevMidiAction().getName());
			}
			
			// Register skip next
			comp = getComponent(comps, "MenuItem_PeltaDexAudioPlayer_SkipNext");
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getSkipNextMidiAction().getName());
			}
			
			// Register increase user rating
			comp = mediaEntryOverviewPanel == null ? null : mediaEntryOverviewPanel.getIncreaseRatingButton();
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getIncrementRatingMidiAction().getName());
			}
			
			// Register decrease user rating
			comp = mediaEntryOverviewPanel == null ? null : mediaEntryOverviewPanel.getDecreaseRatingButton();
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getDecrementRatingMidiAction().getName());
			}
			
			// Register put user marker
			comp = mediaMarkerPropertiesPanel == null ? null : mediaMarkerPropertiesPanel.getAddMarkerButton();
			if(comp != null) {
				mapper.registerMidiAction(comp, dev.getMarkerMidiAction().getName());
			}
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * A linear search that returns the first component whose name matches exactly; components
	 * without a name never match, and name must not be null.
	 */
	protected Component getComponent(Component[] comps, String name) {
		int num = comps.length;
		for(int i = 0; i < num; ++i) {
			if(name.equals(comps[i].getName())) {
				return comps[i];
			}
		}
		
		return null;
	}
	
	
	protected AbstractPlayer getPlayer() {
		return player;
	}
	
	/**
	 * After the field is swapped, the listener moves from the old player to the new one, the
	 * slider and the marker panel are pointed at the new player, and a state refresh is posted. A
	 * null argument detaches everything and shows the stopped state.
	 */
	public void setPlayer(AbstractPlayer newPlayer) {
		AbstractPlayer oldPlayer;
		// The panel's monitor guards only the field: a player notifies its listeners holding its
		// own monitor, and playerItemChanged then takes the panel's.
		synchronized(this) {
			oldPlayer = this.player;
			if(newPlayer == oldPlayer) {
				return;
			}
			
			this.player = newPlayer;
		}
		
		if(oldPlayer != null) {
			oldPlayer.removePlayerListener(playerHandler);
		}
		
		if(newPlayer != null) {
			newPlayer.addPlayerListener(playerHandler);
		}
		
		trackPositionSlider.setAudioPlayer(newPlayer);
		mediaMarkerPropertiesPanel.setAudioPlayer(newPlayer);
		
		playerStateChanged(newPlayer);
	}
	
	
	/**
	 * The dialog edits a copy of the device's array, so cancelling leaves the device untouched;
	 * the copy is shallow, so the MidiMapping objects themselves are shared. With no mappings the
	 * dialog starts from an empty array.
	 */
	protected void showMidiMappingDialog() {
		if(device == null) {
			return;
		}
		
		try {
			final MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
			panel.setStudio(device.getStudio());
			panel.setDeviceName("AudioPlayerMidiControl");
			panel.setMidiFactory(DefaultMidiFactory.getInstance());
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.setAvailableActions(device.getAvailableMidiActions());
			
			final MidiMapping[] origMappings = device.getMidiActionMappings();
			final int origCount = origMappings == null ? 0 : origMappings.length;
			final MidiMapping[] cloneMappings = new MidiMapping[origCount];
			if(origCount > 0) {
				System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
			}
			panel.setMappings(cloneMappings);
			
			final String title = "MIDI Mappings";
			if(!panel.showDialog(this, title)) {
				return;
			}
			
			final MidiMapping[] newMappings = panel.getMappings();
			device.setMidiActionMappings(newMappings);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	
	/**
	 * Plays the selected row, or row 0 when nothing is selected (index -1). It returns false
	 * without a context, and when play(int) fails or throws, in which case the exception is
	 * logged.
	 */
	public boolean play() {
		try {
			int leadIndex = 0;
			final MediaPlayerContext mpc = playerContext;
			if(mpc == null) {
				return false; 
			}
			leadIndex = mpc.getSelectedIndex();
			if(leadIndex < 0) {
				leadIndex = 0;
			}
			return play(leadIndex);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return false;
	}
	

	/**
	 * Returns false for a missing player or context, a row outside 0 to entryCount-1, a row that
	 * is not a MediaTableEntry, or an entry without audio.
	 */
	protected boolean play(int tableRow) throws Exception {
		AbstractPlayer wmap = getPlayer();
		if(wmap == null) {
			return false;
		}
		
		AudioPlayerItem item;
		final MediaPlayerContext mpc = playerContext;
		if(mpc == null) {
			return false;
		}
		
		final int entryCount = mpc.getEntryCount();
		if(tableRow < 0 || tableRow >= entryCount) {
			return false;
		}
		MediaTableEntry mte = null;
		
		final MediaCrateEntry mce = mpc.getEntryAt(tableRow);
		if(mce != null && mce instanceof MediaTableEntry) {
			mte = (MediaTableEntry)mce;
		}
		
		if(mte == null) {
			return false;
		}
		
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("play: "+mce.getResource()+", row="+tableRow);
		}
		
		item = createAudioPlayerItem(mte, tableRow);
		if(item == null) {
			return false;
		}
		
		// The item must be queued before play is called, so the sequence's first pull gets it.
		// Clearing the history cursor makes the next item change be recorded in the history again.
		synchronized (this) {
			nextItem = item;
			activeHistoryEntry = null;
		}
		
		wmap.play(swapPlayerSequence());
		return true;
	}

	/**
	 * With primary A and secondary B, the first call returns B and leaves A as secondary; the next
	 * call returns A, and so on.
	 */
	protected PlayerSequenceImpl swapPlayerSequence() {
		final Object lock = playSequenceLock;
		
		PlayerSequenceImpl seq;
		synchronized(lock) {
			seq = secondarySequence;
			secondarySequence = primarySequence;
			primarySequence = seq;
		}
		return seq;
	}
	
	/**
	 * Supplies the player's next item in this order: the queued nextItem, then the entry that
	 * follows the player's position according to entryOrder. It returns null when there is no
	 * context or order, or when no playable entry is found.
	 */
	protected PlayerItem nextPlayerItem() {
		PlayerItem item;
		// Taking and clearing the item under one lock makes sure a queued item is handed out only
		// once.
		synchronized(this) {
			item = nextItem;
			nextItem = null;
		}
		if(item != null) {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("nextPlayerItem: nextItem="+item);
			}
			return item;
		}
		
		MediaPlayerContext mpc = playerContext;
		if(mpc == null) {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("nextPlayerItem: No player context available!");
			}
			return null;
		}
		
		MediaTableEntry currentEntry = null;
		// The player's already queued next item is the position to continue from; its current item
		// is used only when nothing is queued.
		PlayerItem crateItem = player.getNextItem();
		if(crateItem == null) {
			crateItem = player.getCurrentItem();
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("nextPlayerItem: "+"crateItem="+crateItem);
		}
		
		int currentIndex = -1;
		if(crateItem != null) {
			MediaCrateEntry crateEntry = crateItem.getCrateEntry();
			if(crateEntry != null && crateEntry instanceof MediaTableEntry) {
				currentEntry = (MediaTableEntry)crateEntry;
				// The context turns the entry and its recorded row into a current index; without a
				// table entry the index stays -1 and the entry null.
				currentIndex = mpc.getEntryIndex(currentEntry, crateItem.getCrateEntryIndex());
			}
		}
		
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("nextPlayerItem: crateItem="+crateItem+", currentIndex="+currentIndex);
		}
		
		EntryOrder order = entryOrder;
		if(order != null) {
			order.setCurrentEntry(currentEntry);
			order.setCurrentIndex(currentIndex);
			
			// The loop runs up to 11 times (x from 0 to 10), skipping entries that are not
			// MediaTableEntry or that yield no audio item; it stops early when the order returns
			// null.
			int maxRetries = 10;
			for(int x = 0; x <= maxRetries; ++x) {
				MediaCrateEntry crateEntry = order.skipNextEntry();
				if(crateEntry == null) {
					break;
				}
				
				if(crateEntry instanceof MediaTableEntry) {
					MediaTableEntry nextEntry = (MediaTableEntry)crateEntry;
					int nextIndex = order.getCurrentIndex();
					
					item = createAudioPlayerItem(nextEntry, nextIndex);
					if(item != null) {
						if(logger.isLoggable(Level.FINE)) {
							logger.fine("nextPlayerItem: #"+nextIndex+" = "+nextEntry.getResource());
						}
						return item;
					}
				}
			}
		}
		
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("nextPlayerItem: No more items to play.");
		}
		return null;
	}
	
	/**
	 * Returns null when there is no entry, no MediaEntry (from the table entry or loaded through
	 * the context) or no audio part.
	 */
	protected AudioPlayerItem createAudioPlayerItem(MediaTableEntry entry, int tableRow) {
		if(entry == null) {
			return null;
		}
		
		MediaEntry me = entry.getMediaEntry();
		if(me == null) {
			MediaPlayerContext ctx = playerContext;
			if(ctx == null) {
				return null;
			}
			
			me = ctx.getMediaEntry(entry);
			if(me == null) {
				return null;
			}
		}
		
		AudioEntry ae = me.getAudioEntry();
		if(ae == null) {
			return null;
		}
		
		long frameCount = ae.getFrameCount();
		double frameRate = ae.getFrameRate();
		long frameLen = -1;
		
		// Convert the entry's frame count to the player's frame rate
		AbstractPlayer wmap = getPlayer();
		// Example: 441000 frames at 44100 Hz on a 48000 Hz player gives 441000*48000/44100 =
		// 480000 frames. Math.ceil rounds a partial frame up. The length stays -1 when the count,
		// the rate or the player is missing.
		if(frameCount > 0 && frameRate > 0.0 && wmap != null) {
			double playRate = wmap.getFrameRate();
			double frames = ((double)frameCount)*playRate/frameRate;
			frameLen = (long)Math.ceil(frames);
		}
		
		return new AudioPlayerItem(entry, tableRow, me, frameLen);
	}

	
	/**
	 * With no player, the call to isPaused throws; the exception is caught and logged like any
	 * other failure.
	 */
	public void togglePauseResume() {
		try {
			AbstractPlayer wmap = getPlayer();
			if(wmap.isPaused()) {
				wmap.resume();
			} else {
				wmap.pause();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * As with togglePauseResume, a missing player ends in a logged exception.
	 */
	public void stop() {
		try {
			AbstractPlayer wmap = getPlayer();
			wmap.stop();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * While navigating history, plays the next history entry. Once the cursor runs past the newest
	 * entry, or when not navigating at all, nextItem is set to null, so any pending item is
	 * dropped and nextPlayerItem continues from the entry order.
	 */
	public void skipNext() {
		try {
			PlaybackHistoryEntry actHistEntry = null;
			MediaTableEntry skipEntry = null;
			int skipTableRow = -1;
			
			synchronized(this) {
				actHistEntry = activeHistoryEntry;
			}
			
			if(actHistEntry != null) {
				PlaybackHistory hist = playbackHistory;
				if(hist != null) {
					MediaCrateEntry mce;
					PlaybackHistoryEntry nextHistoryEntry = hist.getNextEntry(actHistEntry);
					if(nextHistoryEntry != null) {
						mce = nextHistoryEntry.getMediaCrateEntry();
						if(mce != null && mce instanceof MediaTableEntry) {
							skipEntry = (MediaTableEntry)mce;
							skipTableRow = nextHistoryEntry.getExpectedRow();
						}
					}
					// The cursor advances even when it becomes null, which ends history
					// navigation.
					actHistEntry = nextHistoryEntry;
				}
			}
			
			AudioPlayerItem item = null;
			if(skipEntry != null) {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("skipNext: "+skipEntry.getResource());
				}
				
				item = createAudioPlayerItem(skipEntry, skipTableRow);
			} else {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("skipNext...");
				}
			}
				
			synchronized(this) {
				nextItem = item;
				activeHistoryEntry = actHistEntry;
			}
			
			AbstractPlayer wmap = getPlayer();
			if(wmap != null) {
				wmap.play(swapPlayerSequence());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * The first press starts from the last history entry, and later presses step further back.
	 * With no history entry left, the row above the active entry is played; without one,
	 * playback is left unchanged.
	 */
	public void skipPrev() {
		try {
			MediaTableEntry actEntry = null;
			int actEntryRow = -1;
			PlaybackHistoryEntry actHistEntry = null;
			MediaTableEntry skipEntry = null;
			int skipTableRow = -1;
			
			synchronized(this) {
				actEntry = activeEntry;
				actEntryRow = activeEntryRow;
				actHistEntry = activeHistoryEntry;
			}
			
			// Look in playback history
			if(skipEntry == null) {
				PlaybackHistory hist = playbackHistory;
				if(hist != null) {
					PlaybackHistoryEntry prevHistoryEntry = null;
					if(actHistEntry == null) {
						prevHistoryEntry = hist.getLastEntry();
					} else {
						prevHistoryEntry = hist.getPrevEntry(actHistEntry);
					}
					
					if(prevHistoryEntry != null) {
						MediaCrateEntry mce = prevHistoryEntry.getMediaCrateEntry();
						if(mce != null && mce instanceof MediaTableEntry) {
							skipEntry = (MediaTableEntry)mce;
							skipTableRow = prevHistoryEntry.getExpectedRow();
						}
						
						// The cursor moves even when this history entry is not a table entry, so a
						// later press steps past it.
						actHistEntry = prevHistoryEntry;
					} else {
						// At the oldest entry the cursor is cleared, so a later press starts again
						// from the newest history entry.
						actHistEntry = null;
					}
				}
				
				// Look in table by previous row
				if(skipEntry == null) {
					// Falls back to the table row above the active entry; at row 0, or with no
					// active entry, there is nothing to play and the method returns.
					if(actEntry != null && actEntryRow > 0) {
						skipTableRow = actEntryRow-1;
						MediaPlayerContext mpc = playerContext;
						MediaCrateEntry mce = mpc == null ? null : mpc.getEntryAt(skipTableRow);
						if(mce instanceof MediaTableEntry) {
							skipEntry = (MediaTableEntry)mce;
						}
					}
				}
				
				if(skipEntry == null) {
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("skipPrev: "+skipEntry);
					}
					return;
				}
				
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("skipPrev: "+skipEntry.getResource());
				}
			}
			
			// If no audio item can be built, playback and the history cursor stay as they were.
			AudioPlayerItem item = createAudioPlayerItem(skipEntry, skipTableRow);
			if(item == null) {
				return;
			}
			
			synchronized(this) {
				nextItem = item;
				activeHistoryEntry = actHistEntry;
			}
			
			AbstractPlayer wmap = getPlayer();
			if(wmap != null) {
				wmap.play(swapPlayerSequence());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	

	public synchronized boolean isShuffleMode() {
		return shuffleMode;
	}

	/**
	 * A change rebuilds the entry order and ends any history navigation. The tool refresh sits in
	 * finally so it runs even if rebuilding the order throws.
	 */
	public synchronized void setShuffleMode(boolean shuffleMode) {
		if(this.shuffleMode == shuffleMode) {
			return;
		}
		
		try {
			this.shuffleMode = shuffleMode;
			adjustEntryOrder();
			activeHistoryEntry = null;
		} finally {
			Tool shuffleModeAction = this.shuffleModeAction;
			if(shuffleModeAction != null) {
				shuffleModeAction.refresh();
			}
		}
	}
	

	/**
	 * Plays a table entry when a player is available and otherwise only shows the entry's details.
	 * A null context keeps the current one.
	 */
	public void setCurrentEntry(MediaCrateEntry entry, MediaPlayerContext context, int index) {
		MediaTableEntry mte = null;
		MediaEntry me = null;
		try {
			if(context != null) {
				setPlayerContext(context);
			}
			
			if(entry != null && entry instanceof MediaTableEntry) {
				mte = (MediaTableEntry)entry;
				me = mte.getMediaEntry();
			}
			
			AbstractPlayer wmap = this.player;
			if(wmap == null && mte != null) {
				PeltaDexAudioPlayerDevice dev = device;
				if(dev != null) {
					Studio studio = dev.getStudio();
					if(studio != null && !studio.isStarted()) {
						if(logger.isLoggable(Level.FINER)) {
							logger.finer("Starting studio automatically: "+studio);
						}
						
						// Starting the studio may install a player, so the field is read again
						// afterwards. If the studio fails to start, the thrown exception leads to
						// the details-only path in the catch.
						studio.start();
						if(!studio.isStarted()) {
							throw new StudioException("Studio is not started: "+studio);
						}
						wmap = player;
					}
				}
			}
			
			if(mte != null && wmap != null) {
				AudioPlayerItem item = createAudioPlayerItem(mte, index);
				if(item == null) {
					return;
				}
				
				// Only the pending item is set under the monitor; play is called without it.
				synchronized(this) {
					nextItem = item;
					activeHistoryEntry = null;
				}
				
				wmap.play(swapPlayerSequence());
			} else {
				mediaEntryTabbedPanel.setMediaEntry(me);
				mediaEntryTabbedPanel.refresh();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			mediaEntryTabbedPanel.setMediaEntry(me);
			mediaEntryTabbedPanel.refresh();
		}
	}

	/**
	 * May be called on the player's thread or from setPlayer; the work is moved to the Swing
	 * thread.
	 */
	protected void playerStateChanged(Player player) {
		if(logger.isLoggable(Level.FINE)) {
			int state = player == null ? Player.STATE_STOPPED : player.getState();
			logger.fine("playerStateChanged: state="+state+", player="+player);
		}
		
		SwingUtilities.invokeLater(playerStateChanged);
	}
	
	/**
	 * Receives the player's item-change callback. It updates the active entry, notifies the
	 * context, records the previous entry in the history, and loads the new entry's MediaEntry for
	 * display.
	 */
	protected void playerItemChanged(Player player) {
		// Taken once, so the previous entry's end time and the new entry's start time are the same
		// value.
		final long timeMillis = System.currentTimeMillis();
		
		MediaTableEntry tableEntry = null;
		int expectedRow = -1;
		PlayerItem item = player.getCurrentItem();
		if(item != null && item instanceof AudioPlayerItem) {
			AudioPlayerItem crateItem = (AudioPlayerItem)item;
			MediaCrateEntry crateEntry = crateItem.getCrateEntry();
			if(crateEntry != null && crateEntry instanceof MediaTableEntry) {
				tableEntry = (MediaTableEntry)crateEntry;
				expectedRow = crateItem.getCrateEntryIndex();
			}
		}
		
		if(logger.isLoggable(Level.FINE)) {
			if(tableEntry == null) {
				logger.fine("playerItemChanged: <none>");
			} else {
				logger.fine("playerItemChanged: resource="+tableEntry.getResource()+", expectedRow="+expectedRow);
			}
		}

		MediaTableEntry prevEntry = null;
		int prevEntryRow = -1;
		long prevEntryStartTime = 0;
		
		synchronized(this) {
			// The player reports its item again when a cursor is switched or recycled (seek,
			// skip): the same entry is no change and is not recorded.
			if(tableEntry == activeEntry && expectedRow == activeEntryRow) {
				return;
			}
			// During history navigation the entry being left is not recorded, so revisiting
			// entries does not append them to the history again.
			if(activeHistoryEntry == null) {
				prevEntry = activeEntry;
				prevEntryRow = activeEntryRow;
				prevEntryStartTime = activeEntryStartTime;
			}
			
			activeEntry = tableEntry;
			activeEntryRow = expectedRow;
			activeEntryStartTime = timeMillis;
			
			MediaPlayerContext mpc = getPlayerContext();
			if(mpc != null) {
				// Called while the panel monitor is held.
				mpc.playerEntryChanged(device, tableEntry, expectedRow);
			}
		}
		
		if(prevEntry != null) {
			PlaybackHistory hist = playbackHistory;
			if(hist != null) {
				boolean append = true;
				PlaybackHistoryEntry lastHist = hist.getLastEntry();
				if(lastHist != null) {
					MediaCrateEntry lastEntry = lastHist.getMediaCrateEntry();
					// Skips the append when the newest history entry is the same object, so
					// replaying one entry does not add consecutive duplicates.
					if(lastEntry == prevEntry) {
						append = false;
					}
				}
				
				if(append) {
					hist.appendEntry(prevEntry, prevEntryRow, prevEntryStartTime, timeMillis);
				}
			}
		}
		
		MediaEntry me = null;
		if(tableEntry != null) {
			me = tableEntry.getMediaEntry();
			if(me == null) {
				try {
					MediaPlayerContext mpc = playerContext;
					if(mpc != null) {
						me = mpc.getMediaEntry(tableEntry);
						if(me != null) {
							// The loaded entry is cached on the table entry, so later lookups need
							// no call to the context.
							tableEntry.setMediaEntry(me);
						}
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		
		// The refresh is posted only when the displayed entry differs; EntryRefresher then shows
		// whatever entry is active when it runs.
		if(mediaEntryTabbedPanel.getMediaEntry() != me) {
			SwingUtilities.invokeLater(entryRefresher);
		}
	}
	
	public PlaybackHistory getPlaybackHistory() {
		return playbackHistory;
	}

	public void setPlaybackHistory(PlaybackHistory playbackHistory) {
		this.playbackHistory = playbackHistory;
	}

	public boolean isLoopPlaylist() {
		return loopPlaylist;
	}

	public void setLoopPlaylist(boolean loopPlaylist) {
		this.loopPlaylist = loopPlaylist;
	}
	
	
	public MidiMapper getMidiMapper() {
		return midiMapper;
	}
	
	
	/**
	 * Puts a marker at the player's current time position in the playing entry. It returns null
	 * when there is no player, the current item is not an AudioPlayerItem, the position is
	 * negative, there is no context, or the table entry has no MutableMediaEntry already attached;
	 * entries are not loaded here.
	 */
	public MediaMarker putMediaMarker(int markerType, int markerIndex, String markerName) {
		AbstractPlayer wmap = player;
		if(wmap == null) {
			return null;
		}
		
		PlayerItem currentItem = wmap.getCurrentItem();
		if(currentItem == null || !(currentItem instanceof AudioPlayerItem)) {
			return null;
		}
		AudioPlayerItem audioPlayerItem = (AudioPlayerItem)currentItem;
		
		double positionMillis = wmap.getTimePosition(audioPlayerItem);
		if(positionMillis < 0.0) {
			return null;
		}
		
		MediaPlayerContext mpc = playerContext;
		if(mpc == null) {
			return null;
		}
		
		MediaTableEntry currentEntry = null;
		MediaCrateEntry crateEntry = audioPlayerItem.getCrateEntry();
		if(crateEntry != null && crateEntry instanceof MediaTableEntry) {
			currentEntry = (MediaTableEntry)crateEntry;
		}
		if(currentEntry == null) {
			return null;
		}
		
		MediaEntry me = currentEntry.getMediaEntry();
		if(me == null || !(me instanceof MutableMediaEntry)) {
			return null;
		}
		
		MutableMediaEntry ame = (MutableMediaEntry)me;
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("putMediaMarker: "+
					"type="+markerType+
					", index="+markerIndex+
					", name="+markerName+
					", positionMillis="+positionMillis+
					"");
		}
		
		DefaultMediaMarker marker = new DefaultMediaMarker(markerType, markerIndex, positionMillis, markerName);
		mpc.putMediaMarker(ame, marker);
		SwingUtilities.invokeLater(entryRefresher);
		return marker;
	}
	
	/**
	 * Acts on activeEntry, not on the player's current item, and fetches its MediaEntry through
	 * the context on each call. It returns true only when that entry is mutable and the context
	 * was asked to apply the amount.
	 */
	public boolean increaseUserRating(double amount) {
		PeltaDexAudioPlayerDevice dev = device;
		if(dev == null) {
			return false;
		}
		
		MediaPlayerContext mpc = getPlayerContext();
		if(mpc == null) {
			return false;
		}
		
		MediaCrateEntry entry = activeEntry;
		if(entry == null) {
			return false;
		}
		
		MediaEntry me = mpc.getMediaEntry(entry);
		if(me != null && me instanceof MutableMediaEntry) {
			MutableMediaEntry mme = (MutableMediaEntry)me;
			mpc.increaseUserRating(mme, amount);
			SwingUtilities.invokeLater(entryRefresher);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only the shuffle flag is saved, as the text "true" or "false".
	 */
	public void saveViewPreferences(Properties props) throws Exception {
		props.setProperty(KEY_SHUFFLE_MODE, Boolean.toString(shuffleMode));		
	}
	
	/**
	 * A missing key leaves shuffle mode as it is; any value other than "true", in any case, turns
	 * shuffle off.
	 */
	public void loadViewPreferences(Properties props) throws Exception {
		String s = props.getProperty(KEY_SHUFFLE_MODE);
		if(s != null) {
			setShuffleMode("true".equalsIgnoreCase(s));
		}
	}
	

	protected MediaEntryTabbedPanel getMediaEntryTabbedPanel() {
		return mediaEntryTabbedPanel;
	}
	
	protected JPanel getPanelPlayerToolBar() {
		return panelPlayerToolBar;
	}
	
	public ToolGroup getPlayerToolBarGroup() {
		return playerToolBarGroup;
	}
	
	/**
	 * Replaces the toolbar with one built from the group with this tool context, so the new tools
	 * can follow the enable flags. validate and repaint are needed because the children change
	 * after the panel is shown. The MIDI bindings are rebuilt because the old buttons are gone.
	 */
	public synchronized void setPlayerToolBarGroup(ToolGroup playerToolBarGroup) {
		this.playerToolBarGroup = playerToolBarGroup;
		panelPlayerToolBar.removeAll();
		playerToolBar = null;
		
		if(playerToolBarGroup != null) {
			playerToolBar = (JToolBar)playerToolBarGroup.createInstance(toolContextImpl, JToolBar.class);
			if(playerToolBar != null) {
				panelPlayerToolBar.add(playerToolBar);
			}
		}
		
		panelPlayerToolBar.validate();
		panelPlayerToolBar.repaint();
		
		refreshMidiMapper();
	}
	
	
	public Tool getShuffleModeAction() {
		return shuffleModeAction;
	}
	
	public void setShuffleModeAction(Tool shuffleModeAction) {
		this.shuffleModeAction = shuffleModeAction;
	}
	
	
	public MediaPlayerContext getPlayerContext() {
		return playerContext;
	}

	/**
	 * Not synchronized. A new context rebuilds the entry order, and play is enabled exactly while
	 * a context is set.
	 */
	protected void setPlayerContext(MediaPlayerContext playerContext) {
		if(this.playerContext == playerContext) {
			return;
		}
		
		// Set the context
		this.playerContext = playerContext;
		
		// Adjust entry order based on new context
		adjustEntryOrder();
		
		// Refresh UI
		getMediaEntryTabbedPanel().setMediaPlayerContext(playerContext);
		
		setPlayEnabled(playerContext != null);
	}

	protected void adjustEntryOrder() {
		EntryOrder order = null;
		if(playerContext != null) {
			order = createEntryOrder(shuffleMode);
		}
		setEntryOrder(order);
	}
	
	/**
	 * Both orders read the current playerContext field, so they must be built after it is
	 * assigned.
	 */
	protected EntryOrder createEntryOrder(boolean shuffleMode) {
		if(shuffleMode) {
			return new ShuffledEntryOrder(playerContext);
		}
		
		return new NormalEntryOrder(playerContext);
	}

	protected JPanel getPanelPlayerSlider() {
		return panelPlayerSlider;
	}
	
	protected TrackPositionSlider getTrackPositionSlider() {
		return trackPositionSlider;
	}
	
	
	public ToolGroup getPlayerPopupMenuGroup() {
		return playerPopupMenuGroup;
	}
	
	public void setPlayerPopupMenuGroup(ToolGroup playerPopupMenuGroup) {
		this.playerPopupMenuGroup = playerPopupMenuGroup;
	}
	
	protected void showPopupMenu(MouseEvent ev) {
		Component comp = ev.getComponent();
		if(comp == null) {
			return;
		}
		
		int x = ev.getX();
		int y = ev.getY();
		if(showPopupMenu(comp, x, y)) {
			ev.consume();
		}
	}
	
	/**
	 * The menu is built on first use and then kept, so replacing the group afterwards does not
	 * rebuild an existing menu. It returns false only while no menu exists and no group is set.
	 */
	protected boolean showPopupMenu(Component invoker, int x, int y) {
		if(playerPopupMenu == null) {
			if(playerPopupMenuGroup == null) {
				return false;
			}
			
			playerPopupMenu = (JPopupMenu)playerPopupMenuGroup.createInstance(toolContextImpl, JPopupMenu.class);
		}
		
		playerPopupMenu.show(invoker, x, y);
		return true;
	}
	

	public boolean isPlayEnabled() {
		return playEnabled;
	}

	/**
	 * Because of the early return, the old value is always the negation of the new one, which is
	 * what the event passes. The pause and stop setters below work the same way.
	 */
	protected void setPlayEnabled(boolean playEnabled) {
		if(this.playEnabled == playEnabled) {
			return;
		}
		
		this.playEnabled = playEnabled;
		firePropertyChange("playEnabled", !playEnabled, playEnabled);
	}

	public boolean isPauseEnabled() {
		return pauseEnabled;
	}

	protected void setPauseEnabled(boolean pauseEnabled) {
		if(this.pauseEnabled == pauseEnabled) {
			return;
		}
		
		this.pauseEnabled = pauseEnabled;
		firePropertyChange("pauseEnabled", !pauseEnabled, pauseEnabled);
	}

	public boolean isStopEnabled() {
		return stopEnabled;
	}

	protected void setStopEnabled(boolean stopEnabled) {
		if(this.stopEnabled == stopEnabled) {
			return;
		}
		
		this.stopEnabled = stopEnabled;
		firePropertyChange("stopEnabled", !stopEnabled, stopEnabled);
	}

	protected EntryOrder getEntryOrder() {
		return entryOrder;
	}

	protected void setEntryOrder(EntryOrder entryOrder) {
		this.entryOrder = entryOrder;
	}

	/**
	 * A missing player is reported as stopped, matching PlayerStateChanged.
	 */
	public int getPlayerState() {
		AbstractPlayer player = getPlayer();
		int state;
		if(player == null) {
			state = Player.STATE_STOPPED;
		} else {
			state = player.getState();
		}
		return state;
	}

	public Tool getTogglePauseResumeAction() {
		return togglePauseResumeAction;
	}

	public void setTogglePauseResumeAction(Tool togglePauseResumeAction) {
		this.togglePauseResumeAction = togglePauseResumeAction;
	}

}
