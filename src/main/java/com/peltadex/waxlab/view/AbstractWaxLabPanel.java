/*
 * Hosts the view for a WaxLab: a toolbar strip on top and a MultiLinePanel in the center, where
 * refresh() builds one wrapper per line plus separator and filler views in a grid layout. Line
 * changes reported to WaxLabHandler are coalesced through refreshLater() onto the Swing event
 * thread. Active/inactive changes go through handleStateChanged(), which starts or stops the
 * repeating refresh timer. While running, Refresher and pause() both derive the cursor as
 * startLineOfs plus the nanos elapsed on the SyncMediator, so clock and mediator must be set for
 * position tracking. Start, pause and stop can be deferred by a one-shot stop-delay timer, and
 * each resulting state is published as a boolean bean property.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Clock;
import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanObserver;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.impl.FaderClickFaderPointRenderer;
import com.peltadex.editor.impl.FaderMoveFaderPointRenderer;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.debug.TimecodeGeneratorOptions;
import com.peltadex.timecode.debug.TimecodeGeneratorPanel;
import com.peltadex.view.BackgroundView;
import com.peltadex.view.CloneView;
import com.peltadex.view.GridBagViewLayout;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabListener;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.impl.AbstractLine;
import com.peltadex.waxlab.impl.SyncMediator;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;

/**
 * Serves as the editor, selection source and MIDI mapping target for its own line panel. The
 * constructor calls initActionMap and initInputMap, which subclasses may override.
 */
public abstract class AbstractWaxLabPanel extends JPanel implements
		WaxLabPanel, Editor, BeanObserver, Selectable, MidiMappable {
	private static final long serialVersionUID = -4468705849804715148L;

	private static final Logger logger = Logger
			.getLogger(AbstractWaxLabPanel.class.getName());

	// ---- Bean property identifiers ----------------------------------------

	private static final String PROPERTY_LINE_PANEL_AREA_SELECTED = "linePanelAreaSelected";

	private static final String PROPERTY_LINE_PANEL_PASTE_ENABLED = "linePanelPasteEnabled";

	private static final String PROPERTY_LINE_PANEL_CUT_ENABLED = "linePanelCutEnabled";

	private static final String PROPERTY_LINE_PANEL_COPY_ENABLED = "linePanelCopyEnabled";

	private static final String PROPERTY_EDITOR_PROPERTIES_ENABLED = "editorPropertiesEnabled";

	private static final String PROPERTY_EDITOR_PASTE_ENABLED = "editorPasteEnabled";

	private static final String PROPERTY_EDITOR_CUT_ENABLED = "editorCutEnabled";

	private static final String PROPERTY_EDITOR_CLONE_ENABLED = "editorCloneEnabled";

	private static final String PROPERTY_EDITOR_COPY_ENABLED = "editorCopyEnabled";

	private static final String PROPERTY_EDITOR_ELEMENTS_SELECTED = "editorElementsSelected";

	private static final String PROPERTY_TIMECODE_LINE_SELECTED = "timecodeLineSelected";

	private static final String PROPERTY_AUDIO_LINE_SELECTED = "audioLineSelected";

	private static final String PROPERTY_MOVE_DOWN_ENABLED = "moveDownEnabled";

	private static final String PROPERTY_MOVE_UP_ENABLED = "moveUpEnabled";

	private static final String PROPERTY_LINE_SELECTED = "lineSelected";

	private static final String PROPERTY_STOP_ENABLED = "stopEnabled";

	private static final String PROPERTY_PAUSE_ENABLED = "pauseEnabled";

	private static final String PROPERTY_START_ENABLED = "startEnabled";

	private static final String PROPERTY_SAVE_ENABLED = "saveEnabled";

	private static final String PROPERTY_OPEN_ENABLED = "openEnabled";

	private static final String PROPERTY_ACTIVE = "active";

	// ---- Persistence properties -------------------------------------------

	/** Property for persistence of the refresh-rate. */
	protected static final String PROPERTY_REFRESH_RATE = "refreshRate";

	/**
	 * Key under which setOrientation stores the orientation through waxLab.setProperty, written as
	 * a decimal string.
	 */
	protected static final String PROPERTY_LINE_ORIENTATION = "lineOrientation";

	/**
	 * Key under which setStopDelayMillis stores the delay after clamping, in milliseconds, as a
	 * decimal string.
	 */
	protected static final String PROPERTY_STOP_DELAY_MILLIS = "stopDelayMillis";

	/** Property for persistence of the show on-air-panel / window. */
	protected static final String PROPERTY_SHOW_ON_AIR_PANEL = "showOnAirPanel";

	/**
	 * Used by setRefreshRate whenever a negative rate is given: 50 per second gives a timer delay
	 * of round(1000 / 50) = 20 ms.
	 */
	private static final int DEFAULT_REFRESH_RATE = 50; // Refreshes / second

	/**
	 * Timer delay in milliseconds used for a refresh rate of zero. 86400000 ms is one day, so the
	 * repeating timer practically never fires and drawing depends on ordinary repaints.
	 */
	private static final int MAX_REFRESH_INTERVAL = 86400000; // rely on repaint(), disable refresh timer

	// ---- Properties -------------------------------------------------------

	private static final Line[] NULL_LINES = new Line[0];

	protected static final int DEFAULT_LINE_HEADER_SIZE = 80;

	/**
	 * Limit for ignoreLateKeyEvent: an action whose event timestamp lies more than 1000 ms before
	 * the current time is dropped.
	 */
	private static final int LATE_KEY_EVENT_MAX_DELAY = 1000; // millis

	// ---- Members ----------------------------------------------------------

	protected final WaxLab waxLab;

	/**
	 * Time source read by pause() and Refresher. It is only dereferenced when mediator is
	 * non-null, so a mediator set without a clock makes those paths fail into handleException or
	 * the timer thread.
	 */
	protected Clock clock;

	/**
	 * Copied into a local variable by pause() and Refresher, so a concurrent setMediator cannot
	 * change it partway through one calculation. While null, live position updates are skipped.
	 */
	protected SyncMediator mediator;

	/**
	 * Central component holding all line wrappers. Selection, focus, cursor and zoom state are
	 * read from it and written back to it.
	 */
	protected final MultiLinePanel linePanel;

	/**
	 * Returned by getSelection for the Selectable interface; it is built on linePanel in the
	 * constructor.
	 */
	protected final MultiLineSelection selection;

	/**
	 * Maps each Line to the wrapper built for it. This lets refresh() reuse wrappers across
	 * rebuilds and dispose of those whose line is no longer in the lab.
	 */
	private Map lineWrapperMap = new HashMap(); // Line -> LineWrapper

	/**
	 * Registered with the lab once in the constructor; its callbacks only queue work for the event
	 * thread.
	 */
	private final WaxLabHandler waxLabHandler = new WaxLabHandler();

	/**
	 * A single shared Runnable that WaxLabHandler queues on every state change.
	 */
	private final StateChangedHandler stateChangedHandler = new StateChangedHandler();

	/**
	 * Passed to each editor wrapper that refresh() creates, so a selection change inside any
	 * editor line recomputes the editor action flags.
	 */
	private final EditorSelectionChangeHandler editorSelectionChangeHandler = new EditorSelectionChangeHandler();

	/**
	 * A single Runnable queued by refreshLater(); the same instance is reused for every request.
	 */
	private final RefreshLater refreshLater = new RefreshLater();

	/**
	 * Set by refreshLater() and cleared by RefreshLater just before it calls refresh(). Any number
	 * of requests between two runs therefore produce only one queued rebuild.
	 */
	private volatile boolean refreshPending;

	/**
	 * Repeating, coalescing timer that drives Refresher. Its period comes from setRefreshRate, and
	 * handleStateChanged runs it only while the lab is active.
	 */
	private Timer refreshTimer;

	/**
	 * Refresh rate per second. A negative value uses the default rate.
	 */
	private int refreshRate = -1;

	/**
	 * The panel's own copy, set through setViewSettings. refresh() passes it to every wrapper, and
	 * updateStatusInfo reads the on-air colors from it.
	 */
	private WaxLabViewSettings viewSettings;

	/**
	 * refresh() treats the values 0 and 1 as horizontal (lines stacked along y) and any other
	 * value as vertical (lines stacked along x).
	 */
	private int orientation = SwingUtilities.HORIZONTAL;

	private JPanel toolbarPanel;

	private JToolBar toolBar;

	private JPopupMenu titlePopupMenu;

	private JPopupMenu rulerPopupMenu;

	private JPopupMenu cornerPopupMenu;

	private ViewLayout viewLayout;

	private ScrollView rulerScrollView;

	private PositionBarView posBarView;

	private BackgroundView fillView;

	/**
	 * Shared constraints for the filler view. refresh() rewrites only gridx and gridy, so the
	 * weights of 1 set in the constructor stay in place and the filler takes any leftover space.
	 */
	GridBagConstraints fillConstr;

	private WaxLabDevice waxLabDevice;

	/**
	 * Cursor position captured by start(), never negative. Refresher and pause() add the elapsed
	 * nanos to it to get the live play position.
	 */
	private long startLineOfs;

	private MidiMapper midiMapper;

	private UndoManager undoManager;

	private ClipboardManager clipboardManager;

	private BeanDropSupport beanDropSupport;

	/**
	 * Zero or more after clamping by setStopDelayMillis. Zero makes actionPause and actionStop act
	 * immediately instead of through the timer.
	 */
	private int stopDelayMillis;

	/**
	 * One-shot timer. While it runs, a pause or stop recorded in delayedStop is pending, and
	 * actionStart can still cancel it.
	 */
	private Timer stopDelayTimer;

	/**
	 * Holds the pending action code that the stop-delay timer carries out when it fires.
	 */
	private DelayedStop delayedStop;

	private WaxLabOnAirPanel waxLabOnAirPanel;

	/**
	 * When true, updateStatusInfo shows the on-air window while the lab is active and hides it
	 * again when the lab stops.
	 */
	private boolean showOnAirWindow;

	/**
	 * Gradient built by createColorArray and rebuilt by setViewSettings. refresh() hands it only
	 * to audio and timecode wrappers it creates, so wrappers that already exist keep the array
	 * they were given.
	 */
	private Color[] faderShadeColors;

	private FaderMoveFaderPointRenderer faderMoveRenderer;

	private FaderClickFaderPointRenderer faderClickRenderer;

	/**
	 * Like the other per-type line menus, it is given to a wrapper only when refresh() creates
	 * that wrapper. Setting it later does not reach wrappers that already exist.
	 */
	private JPopupMenu audioLinePopupMenu;

	private JPopupMenu timecodeLinePopupMenu;

	private JPopupMenu midiLinePopupMenu;

	private JPopupMenu faderLinePopupMenu;

	private JPopupMenu editorLinePopupMenu;

	// ---- Bean properties --------------------------------------------------

	private boolean active;

	private boolean openEnabled;

	private boolean saveEnabled;

	private boolean startEnabled;

	private boolean pauseEnabled;

	private boolean stopEnabled;

	private boolean lineSelected;

	private boolean audioLineSelected;

	private boolean timecodeLineSelected;

	private boolean moveUpEnabled;

	private boolean moveDownEnabled;

	private boolean editorCopyEnabled;

	private boolean editorCloneEnabled;

	private boolean editorCutEnabled;

	private boolean editorPasteEnabled;

	private boolean editorPropertiesEnabled;

	private boolean editorElementsSelected;

	private boolean linePanelCopyEnabled;

	private boolean linePanelCutEnabled;

	private boolean linePanelPasteEnabled;

	private boolean linePanelAreaSelected;

	// ---- Constructor ------------------------------------------------------

	public AbstractWaxLabPanel(WaxLab waxLab) {
		super();
		// The BorderLayout places the toolbar strip at NORTH and the line panel at CENTER; both
		// are added further down.
		this.setLayout(new BorderLayout());

		this.waxLab = waxLab;

		// Default actions:

		this.openEnabled = true;
		// Together with open, these flags start enabled. Every other action flag starts false
		// until the selection handlers or updateStatusInfo set it.
		this.saveEnabled = true;
		this.startEnabled = true;
		this.editorPasteEnabled = true;
		this.linePanelPasteEnabled = true;

		this.viewSettings = new WaxLabViewSettings();

		this.viewLayout = new GridBagViewLayout();

		// The position bar view is created here but only handed to the line panel after linePanel
		// exists; handleStateChanged later shows or hides it.
		this.posBarView = new PositionBarView();
		final Rectangle posViewBounds = this.posBarView.getBounds();
		posViewBounds.setBounds(0, 0, -1, -1);
		this.posBarView.setBounds(posViewBounds);

		this.fillView = new BackgroundView();
		this.fillView.setPaint(null);
	
		// Weights of 1 in both directions let the filler absorb all space left after the lines;
		// refresh() fills in the grid cell on each rebuild.
		fillConstr = new GridBagConstraints();
		fillConstr.weightx = 1;
		fillConstr.weighty = 1;
		
		// A one-cell grid makes whatever toolbar setToolBar places here fill the whole strip.
		this.toolbarPanel = new JPanel();
		this.toolbarPanel.setOpaque(true);
		this.toolbarPanel.setLayout(new GridLayout(1, 1));
		this.add(this.toolbarPanel, BorderLayout.NORTH);

		// The 1000 ms delay is replaced immediately by setRefreshRate(-1), which sets 20 ms. The
		// timer is started only later, by handleStateChanged.
		this.refreshTimer = new Timer(1000, new Refresher());
		this.refreshTimer.setRepeats(true);
		this.refreshTimer.setCoalesce(true);
		this.setRefreshRate(-1);

		// Stop delay timer:

		this.delayedStop = new DelayedStop();
		// Non-repeating, so each countdown fires at most once. The 1000 ms delay is overwritten by
		// actionPause, actionStop or setStopDelayMillis before the timer is used.
		this.stopDelayTimer = new Timer(1000, delayedStop);
		this.stopDelayTimer.setRepeats(false);
		this.stopDelayTimer.setCoalesce(true);

		// On-air window: (Shows on air light)

		this.waxLabOnAirPanel = new WaxLabOnAirPanel();

		// Default bounds (Will be changed by view settings later)

		this.waxLabOnAirPanel.setWindowBounds(new Rectangle(10, 10, 30, 30));

		// ---- Editor ----

		this.faderMoveRenderer = new FaderMoveFaderPointRenderer();
		// Both fader renderers are shared by every editor wrapper, and setViewSettings restyles
		// them in place.
		this.faderClickRenderer = new FaderClickFaderPointRenderer();

		// A single red entry until setViewSettings builds the real gradient.
		this.faderShadeColors = new Color[] { Color.RED };

		// The line panel must exist before selection is built on it and before initActionMap
		// writes into its action map. It receives this panel as its owner.
		this.linePanel = new MultiLinePanel(this);
		this.linePanel.setViewLayout(this.viewLayout);
		this.linePanel.setOpaque(false);

		this.add(this.linePanel, BorderLayout.CENTER);

		this.selection = new MultiLineSelection(this.linePanel);

		// Line selection and maximized line listener:

		this.linePanel.addPropertyChangeListener(new PropertyChangeListener() {

			// Reacts to only two properties: selection index changes update the line action flags,
			// and a changed maximized line rebuilds the whole layout at once through refresh().
			public void propertyChange(PropertyChangeEvent evt) {
				final String name = evt.getPropertyName();
				if ("selectedLineIndices".equals(name)) {
					handleLinesSelected();
				}
				if ("maximizedLineIndex".equals(name)) {
					handleMaximizedLineChanged();
				}
			}

		});

		// ---- Ruler / line separators ----

		this.rulerScrollView = new ScrollView();

		// The same ruler scroll view is wrapped by every CloneView separator that refresh()
		// creates, and refresh() resets its position on each rebuild.
		this.linePanel.setLineSeparatorScrollView(this.rulerScrollView);
		this.linePanel.setPositionBarView(this.posBarView);

		// WaxLab listener:

		waxLab.registerWaxLabListener(this.waxLabHandler);

		// Both maps are filled last, once linePanel exists. As with any overridable call made from
		// a constructor, a subclass override runs before the subclass's own field initialisers.
		this.initActionMap();
		this.initInputMap();
	}

	// ---- Actions and shortcuts --------------------------------------------

	/** Called by constructor, subclasses may override this method. */
	protected void initActionMap() {
		// Start/pause is registered on both this panel and the line panel; start/stop only on this
		// panel, matching the key bindings set up in initInputMap.
		ActionMap actionMap = this.getActionMap();
		if (actionMap == null) {
			return; // unexpected?
		}
		actionMap.put(ToggleStartPauseAction.ACTION_KEY,
				new ToggleStartPauseAction());
		actionMap.put(ToggleStartStopAction.ACTION_KEY,
				new ToggleStartStopAction());

		actionMap = this.linePanel.getActionMap();
		if (actionMap == null) {
			return; // unexpected?
		}
		actionMap.put(ToggleStartPauseAction.ACTION_KEY,
				new ToggleStartPauseAction());

	}

	/** Called by constructor, subclasses may override this method. */
	protected void initInputMap() {
		// WHEN_IN_FOCUSED_WINDOW makes Pause and Shift+Pause work anywhere in the window.
		// Shift+Pause maps to start/stop, plain Pause to start/pause.
		InputMap inputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
		if (inputMap == null) {
			return; // unexpected?
		}
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0),
				ToggleStartPauseAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE,
				KeyEvent.SHIFT_DOWN_MASK), ToggleStartStopAction.ACTION_KEY);

		// Space is bound on the line panel only, and only while the focus is inside it, so the
		// Space key works normally in other components.
		inputMap = this.linePanel.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (inputMap == null) {
			return; // unexpected?
		}
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
				ToggleStartPauseAction.ACTION_KEY);
	}

	// ---- JComponents ------------------------------------------------------

	public Component getComponent() {
		return this;
	}

	// ---- MidiMappable -----------------------------------------------------

	public MidiMapper getMidiMapper() {
		return this.midiMapper;
	}

	public void setMidiMapper(MidiMapper midiMapper) {
		this.midiMapper = midiMapper;
	}

	// ---- MidiMappable: WaxLabDevice ---------------------------------------

	public WaxLabDevice getWaxLabDevice() {
		return this.waxLabDevice;
	}

	public void setWaxLabDevice(WaxLabDevice waxLabDevice) {
		this.waxLabDevice = waxLabDevice;
	}

	// ---- WaxLabPanel: public actions --------------------------------------

	public void actionStart() {
		try {
			// While running, a start request only cancels a pending delayed pause or stop. If
			// nothing is pending and the lab is already running, it does nothing.
			if (this.waxLab.isActive()) {
				if (this.stopDelayTimer.isRunning()) { // Stop delay active?
					this.delayedStop.setAction(DelayedStop.ACTION_NONE);
					// The pending action is cleared before the timer is checked again, so a firing
					// that slips in between the two checks finds ACTION_NONE and does nothing.
					if (this.stopDelayTimer.isRunning()) {
						this.stopDelayTimer.stop();

						this.updateStatusInfo();
					}
				}
			} else {
				this.start();
			}
		} catch (Exception e) {
			// Errors are logged through handleException and not rethrown, so key bindings and menu
			// callers never see them.
			this.handleException(e);
		}
	}

	public void actionPause() {
		if (this.waxLab.isActive() == false) {
			return;
		}

		// With a delay of zero the pause happens now. Otherwise the request is recorded and the
		// one-shot timer started: with stopDelayMillis 3000 the pause happens 3 s later unless
		// actionStart cancels it. A repeat request while the timer runs does not restart the
		// countdown.
		final int delay = this.stopDelayMillis;
		if ((delay <= 0) || (waxLab.isActive() == false)) {
			this.pause();
		} else {
			this.delayedStop.setAction(DelayedStop.ACTION_PAUSE);
			if (this.stopDelayTimer.isRunning() == false) {
				this.stopDelayTimer.setInitialDelay(delay);
				this.stopDelayTimer.setDelay(delay);
				this.stopDelayTimer.start();
			}

			// Updates the flags so pause is disabled and start enabled while the pause is pending,
			// and switches the on-air sign to its stopping color.
			this.updateStatusInfo();
		}
	}

	public void actionStop() {
		if (this.waxLab.isActive() == false) {
			return;
		}
		final int delay = this.stopDelayMillis;
		// Same flow as actionPause. A stop requested while a pause is pending replaces the
		// recorded action but keeps the original countdown, because the running timer is not
		// restarted.
		if ((delay <= 0) || (waxLab.isActive() == false)) {
			this.stop();
		} else {
			this.delayedStop.setAction(DelayedStop.ACTION_STOP);
			if (this.stopDelayTimer.isRunning() == false) {
				this.stopDelayTimer.setInitialDelay(delay);
				this.stopDelayTimer.setDelay(delay);
				this.stopDelayTimer.start();
			}

			this.updateStatusInfo();
		}
	}

	// ---- Start / stop / pause ---------------------------------------------

	protected synchronized void start() {
		try {
			// Does nothing when the lab is already running. Resetting the pending action keeps an
			// old delayed request from firing after the restart.
			if (this.waxLab.isActive()) {
				return;
			}
			this.delayedStop.setAction(DelayedStop.ACTION_NONE); // just in case

			// A negative cursor position is clamped to 0, so playback and the position sums in
			// Refresher and pause() start from a non-negative offset.
			long startLineOfs = this.linePanel.getCursorPosition();
			if (startLineOfs < 0) {
				startLineOfs = 0;
			}

			this.startLineOfs = startLineOfs;

			// Invoke start action:

			this.waxLab.start(startLineOfs);
		} catch (Exception e) {
			this.handleException(e);
		}
	}

	protected synchronized void stop() {
		try {
			if (this.waxLab.isActive() == false) {
				return;
			}

			// After stopping, the cursor is re-applied at the panel's current position without
			// centring. pause(), by contrast, moves it to the computed play position.
			this.waxLab.stop();

			final long newCursorPos = this.linePanel.getCursorPosition();
			final boolean center = false;
			this.linePanel.moveCursorPosition(newCursorPos, center);
		} catch (Exception e) {
			this.handleException(e);
		}
	}

	protected synchronized void pause() {
		try {
			if (this.waxLab.isActive() == false) {
				return;
			}

			// Use virtual timer when available:

			long newCursorPos = -1;
			// Elapsed nanos since the mediator's start time base are added to startLineOfs. For
			// example, starting at 2,000,000,000 with 500,000,000 nanos elapsed gives a cursor of
			// 2,500,000,000, so cursor positions share the unit of the clock's nanos.
			final SyncMediator sm = this.mediator; // atomic reference
			if (sm != null) {
				final long nanoBase = sm.getStartTimeBase();
				final long nanoSync = sm.nanoSync(this.clock.nanos());
				final long nanos = nanoSync - nanoBase;

				newCursorPos = this.startLineOfs + nanos;
			}

			// Invoke stop action:

			this.waxLab.stop();

			// The position was computed before stopping, so it reflects the moment of the pause.
			// Without a mediator it stays -1 and the line panel keeps its own cursor.
			if (newCursorPos < 0) {
				// Keep cursor position provided by the line panel
			} else {
				final boolean center = false;
				this.linePanel.moveCursorPosition(newCursorPos, center);
			}

		} catch (Exception e) {
			this.handleException(e);
		}
	}

	public final WaxLab getWaxLab() {
		return this.waxLab;
	}

	// ---- Refresh and state handling ---------------------------------------

	public void refreshLater() {
		// Only the first call since the last run queues RefreshLater on the event thread. The
		// volatile flag lets calls from other threads see that a rebuild is already pending.
		if (this.refreshPending) {
			return;
		}
		this.refreshPending = true;
		SwingUtilities.invokeLater(this.refreshLater);
	}

	protected void handleStateChanged() {
		// Reached through StateChangedHandler on the event thread, and returns early when there is
		// no lab.
		final WaxLab lab = this.waxLab;
		if (lab == null) {
			return;
		}

		// When running, the position bar is shown, the ruler switches to static-time mode and the
		// refresh timer starts. When stopped, the timer stops before the bar is hidden and the
		// ruler returns to scroll-time mode. Both branches end by recomputing the action flags and
		// refreshing the line panel.
		final boolean active = lab.isActive();
		if (active) {
			this.setActive(true);
			this.linePanel.setHidePositionBarView(false);

			this.linePanel.setRulerViewMode(MultiLineRuler.RULER_MODE_STATIC_TIME);

			if (this.refreshTimer.isRunning() == false) {
				this.refreshTimer.start();
			}
		} else {
			this.refreshTimer.stop();
			this.setActive(false);
			this.linePanel.setHidePositionBarView(true);

			this.linePanel.setRulerViewMode(MultiLineRuler.RULER_MODE_SCROLL_TIME);
		}
		updateStatusInfo();
		this.linePanel.refresh();
	}

	protected synchronized void updateStatusInfo() {
		// A pending action counts only while the stop-delay timer is running. Once the timer has
		// fired, the recorded action is ignored here even though DelayedStop keeps it.
		final boolean active = this.active;
		int delayedAction = DelayedStop.ACTION_NONE;
		if (this.stopDelayTimer.isRunning()) {
			delayedAction = this.delayedStop.getAction();
		}

		// Start stays enabled during a pending pause or stop so it can cancel that request. For
		// example, active with ACTION_STOP pending gives start true, pause true and stop false.
		this.setStartEnabled(!active || (delayedAction != 0));

		this.setPauseEnabled(active && (delayedAction != DelayedStop.ACTION_PAUSE));
		this.setStopEnabled(active && (delayedAction != DelayedStop.ACTION_STOP));

		// Opening another lab is allowed only while the lab is stopped.
		this.setOpenEnabled(!active);

		// Update ON AIR sign:

		if (this.waxLabOnAirPanel != null) {
			// The sign shows the stopping color while a pause or stop is pending and falls back to
			// red when the configured color is null. The first showing also makes the window
			// always-on-top and draggable.
			if (active && this.showOnAirWindow) {
				final boolean stopping = (delayedAction == DelayedStop.ACTION_PAUSE)
						|| (delayedAction == DelayedStop.ACTION_STOP);
				Color backCol = stopping ? this.viewSettings
						.getOnAirStoppingColor() : this.viewSettings
						.getOnAirRunningColor();
				if (backCol == null) {
					backCol = Color.RED;
				}

				this.waxLabOnAirPanel.setBackground(backCol);

				if (this.waxLabOnAirPanel.isWindowVisible()) {
					this.waxLabOnAirPanel.repaint();
				} else {
					this.waxLabOnAirPanel.setAlwaysOnTop(true);
					this.waxLabOnAirPanel.setDragWindowEnabled(true);
					this.waxLabOnAirPanel.setWindowVisible(true);
				}
			} else if ((this.waxLabOnAirPanel != null)
					&& this.waxLabOnAirPanel.isWindowVisible()) {
				// Hiding the sign stores the window's last bounds in viewSettings, so a later
				// getViewSettings reports where the window was left.
				this.waxLabOnAirPanel.setWindowVisible(false);

				// Update view settings:

				Rectangle onAirBounds = this.waxLabOnAirPanel.getWindowBounds();
				if (onAirBounds != null) {
					viewSettings.setOnAirWindowBounds(onAirBounds);
				}
			}
		}
	}

	// ---- Public bean properties -------------------------------------------

	/**
	 * Returns <code>true</code> when this waxLab is active (time line
	 * position is advancing).
	 * 
	 * @return <code>true</code> when active
	 */
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Fires only on a real change. The old value is given as the negation of the new one, which is
	 * accurate here because the early return guarantees the two differ; the other guarded setters
	 * follow the same pattern.
	 */
	protected synchronized void setActive(boolean active) {
		if (this.active == active) {
			return;
		}
		this.active = active;
		this.firePropertyChange(PROPERTY_ACTIVE, !active, active);
	}

	/**
	 * Returns <code>true</code> when open new waxLab action is enabled.
	 * 
	 * @return <code>true</code> when open enabled.
	 */
	public boolean isOpenEnabled() {
		return this.openEnabled;
	}

	protected synchronized void setOpenEnabled(boolean openEnabled) {
		if (this.openEnabled == openEnabled) {
			return;
		}
		this.openEnabled = openEnabled;
		this.firePropertyChange(PROPERTY_OPEN_ENABLED, !openEnabled,
				openEnabled);
	}

	/**
	 * Returns <code>true</code> when save action is enabled.
	 * 
	 * @return <code>true</code> when save is enabled.
	 */
	public boolean isSaveEnabled() {
		return this.saveEnabled;
	}

	protected synchronized void setSaveEnabled(boolean saveEnabled) {
		if (this.saveEnabled == saveEnabled) {
			return;
		}
		this.saveEnabled = saveEnabled;
		this.firePropertyChange(PROPERTY_SAVE_ENABLED, !saveEnabled,
				saveEnabled);
	}

	/**
	 * Returns <code>true</code> when start action is enabled.
	 * 
	 * @return <code>true</code> when start is enabled.
	 */
	public boolean isStartEnabled() {
		return this.startEnabled;
	}

	/**
	 * Unlike most setters here, this one and the pause and stop setters have no early return.
	 * Because the old value is passed as the negation, listeners are notified on every
	 * updateStatusInfo pass.
	 */
	protected synchronized void setStartEnabled(boolean startEnabled) {
		this.startEnabled = startEnabled;
		this.firePropertyChange(PROPERTY_START_ENABLED, !startEnabled,
				startEnabled);
	}

	/**
	 * Returns <code>true</code> when pause action is enabled.
	 * (Enabled when waxLab is created and running)
	 * 
	 * @return <code>true</code> when pause is enabled.
	 */
	public boolean isPauseEnabled() {
		return this.pauseEnabled;
	}

	protected synchronized void setPauseEnabled(boolean pauseEnabled) {
		this.pauseEnabled = pauseEnabled;
		this.firePropertyChange(PROPERTY_PAUSE_ENABLED, !pauseEnabled,
				pauseEnabled);
	}

	/**
	 * Returns <code>true</code> when stop action is enabled.
	 * (Enabled when waxLab is created and running)
	 * 
	 * @return <code>true</code> when stop is enabled.
	 */
	public boolean isStopEnabled() {
		return this.stopEnabled;
	}

	protected synchronized void setStopEnabled(boolean stopEnabled) {
		this.stopEnabled = stopEnabled;
		this.firePropertyChange(PROPERTY_STOP_ENABLED, !stopEnabled,
				stopEnabled);
	}

	/**
	 * Returns <code>true</code> when at least one line in the panel is
	 * selected.
	 * 
	 * @return <code>true</code> when a line is selected
	 */
	public boolean isLineSelected() {
		return this.lineSelected;
	}

	protected synchronized void setLineSelected(boolean lineSelected) {
		if (this.lineSelected == lineSelected) {
			return;
		}
		this.lineSelected = lineSelected;
		this.firePropertyChange(PROPERTY_LINE_SELECTED, !lineSelected,
				lineSelected);
	}

	/**
	 * Returns <code>true</code> when a the currently selected line may be
	 * moved one up (decrement line-index).
	 * 
	 * @return <code>true</code> when a line may be moved up
	 */
	public boolean isMoveUpEnabled() {
		return this.moveUpEnabled;
	}

	protected synchronized void setMoveUpEnabled(boolean moveUpEnabled) {
		if (this.moveUpEnabled == moveUpEnabled) {
			return;
		}
		this.moveUpEnabled = moveUpEnabled;
		this.firePropertyChange(PROPERTY_MOVE_UP_ENABLED, !moveUpEnabled,
				moveUpEnabled);
	}

	/**
	 * Returns <code>true</code> when a the currently selected line may be
	 * moved one down (increment line-index).
	 * 
	 * @return <code>true</code> when a line may be moved down
	 */
	public boolean isMoveDownEnabled() {
		return this.moveDownEnabled;
	}

	protected synchronized void setMoveDownEnabled(boolean moveDownEnabled) {
		if (this.moveDownEnabled == moveDownEnabled) {
			return;
		}
		this.moveDownEnabled = moveDownEnabled;
		this.firePropertyChange(PROPERTY_MOVE_DOWN_ENABLED, !moveDownEnabled,
				moveDownEnabled);
	}

	/**
	 * Returns <code>true</code> when an audio line is focused, returns
	 * <code>false</code> when no audio line is focused.
	 * 
	 * @return <code>true</code> when audio line is focused.
	 */
	public boolean isAudioLineSelected() {
		return this.audioLineSelected;
	}

	protected synchronized void setAudioLineSelected(boolean audioLineSelected) {
		if (this.audioLineSelected == audioLineSelected) {
			return;
		}
		this.audioLineSelected = audioLineSelected;
		this.firePropertyChange(PROPERTY_AUDIO_LINE_SELECTED,
				!audioLineSelected, audioLineSelected);
	}

	/**
	 * Returns <code>true</code> when an timecode line is focused, returns
	 * <code>false</code> when no timecode line is focused.
	 * 
	 * @return <code>true</code> when timecode line is focused.
	 */
	public boolean isTimecodeLineSelected() {
		return this.timecodeLineSelected;
	}

	protected synchronized void setTimecodeLineSelected(
			boolean timecodeLineSelected) {
		if (this.timecodeLineSelected == timecodeLineSelected) {
			return;
		}
		this.timecodeLineSelected = timecodeLineSelected;
		this.firePropertyChange(PROPERTY_TIMECODE_LINE_SELECTED,
				!timecodeLineSelected, timecodeLineSelected);
	}

	// ---- Editors ----------------------------------------------------------

	/**
	 * Returns <code>true</code> when at least one editor element is
	 * selected.
	 * 
	 * @return <code>true</code> when editor has selected element(s)
	 */
	public boolean isEditorElementsSelected() {
		return this.editorElementsSelected;
	}

	/**
	 * These editor setters are public and unsynchronized. handleEditorSelectionChanged sets all
	 * five together after every editor selection change and every rebuild.
	 */
	public void setEditorElementsSelected(boolean editorElementsSelected) {
		if (this.editorElementsSelected == editorElementsSelected) {
			return;
		}
		this.editorElementsSelected = editorElementsSelected;
		this
				.firePropertyChange(PROPERTY_EDITOR_ELEMENTS_SELECTED,
						!editorElementsSelected, editorElementsSelected);
	}

	/**
	 * Returns <code>true</code> when editor element(s) may be copied to the
	 * clip board.
	 * 
	 * @return <code>true</code> when copy action is available
	 */
	public boolean isEditorCopyEnabled() {
		return this.editorCopyEnabled;
	}

	public void setEditorCopyEnabled(boolean editorCopyEnabled) {
		if (this.editorCopyEnabled == editorCopyEnabled) {
			return;
		}
		this.editorCopyEnabled = editorCopyEnabled;
		this.firePropertyChange(PROPERTY_EDITOR_COPY_ENABLED,
				!editorCopyEnabled, editorCopyEnabled);
	}

	/**
	 * Returns <code>true</code> when editor element(s) may be cloned.
	 * 
	 * @return <code>true</code> when clone action is available
	 */
	public boolean isEditorCloneEnabled() {
		return this.editorCloneEnabled;
	}

	public void setEditorCloneEnabled(boolean editorCloneEnabled) {
		if (this.editorCloneEnabled == editorCloneEnabled) {
			return;
		}
		this.editorCloneEnabled = editorCloneEnabled;
		this.firePropertyChange(PROPERTY_EDITOR_CLONE_ENABLED,
				!editorCloneEnabled, editorCloneEnabled);
	}

	/**
	 * Returns <code>true</code> when editor element(s) may be cut.
	 * 
	 * @return <code>true</code> when cut action is available
	 */
	public boolean isEditorCutEnabled() {
		return this.editorCutEnabled;
	}

	public void setEditorCutEnabled(boolean editorCutEnabled) {
		if (this.editorCutEnabled == editorCutEnabled) {
			return;
		}
		this.editorCutEnabled = editorCutEnabled;
		this.firePropertyChange(PROPERTY_EDITOR_CUT_ENABLED, !editorCutEnabled,
				editorCutEnabled);
	}

	/**
	 * Returns <code>true</code> when editor element(s) may be pasted at the
	 * current cursor position.
	 * 
	 * @return <code>true</code> when paste action is available
	 */
	public boolean isEditorPasteEnabled() {
		return this.editorPasteEnabled;
	}

	public void setEditorPasteEnabled(boolean editorPasteEnabled) {
		if (this.editorPasteEnabled == editorPasteEnabled) {
			return;
		}
		this.editorPasteEnabled = editorPasteEnabled;
		this.firePropertyChange(PROPERTY_EDITOR_PASTE_ENABLED,
				!editorPasteEnabled, editorPasteEnabled);
	}

	/**
	 * Returns <code>true</code> when editor properties are available or
	 * <code>false</code> when properties action is disabled.
	 * Example: When a fader-point is selected, then the properties
	 * action may be invoked to enter an exact fader-value for the point (Fade
	 * in/out time, type...).
	 * 
	 * @return <code>true</code> when properties action is available
	 */
	public boolean isEditorPropertiesEnabled() {
		return this.editorPropertiesEnabled;
	}

	public void setEditorPropertiesEnabled(boolean editorPropertiesEnabled) {
		if (this.editorPropertiesEnabled == editorPropertiesEnabled) {
			return;
		}
		this.editorPropertiesEnabled = editorPropertiesEnabled;
		this.firePropertyChange(PROPERTY_EDITOR_PROPERTIES_ENABLED,
				!editorPropertiesEnabled, editorPropertiesEnabled);
	}

	// ---- Methods ----------------------------------------------------------

	public synchronized void refresh() {
		final boolean finer = logger.isLoggable(Level.FINER);
		if (finer) {
			logger.finer("refresh...");
		}

		int orient = this.orientation;
		boolean horiz;
		// The values 0 and 1 take the horizontal branch, which stacks lines along y; any other
		// value stacks them along x.
		if ((orient == 0) || (orient == 1)) {
			horiz = true;
		} else {
			horiz = false;
		}

		// Save view settings to restore after refresh:

		final int focusLineIndex = this.linePanel.getFocusLineIndex();
		// Focus, selection and the maximized index are captured before the views are removed,
		// because the rebuild replaces the line panel's wrappers. They are restored near the end
		// of the method.
		final int[] selectedLineIndices = this.linePanel
				.getSelectedLineIndices();
		int maximizedLineIndex = this.linePanel.getMaximizedLineIndex();

		// Clear:

		this.viewLayout.removeAllViews();

		// Reset scroll view position:

		final ScrollPos rulerScrollPos = this.rulerScrollView.getPosition();
		if (horiz) {
			// Only the scroll offset across the lines is zeroed; the offset along the lines is
			// kept.
			rulerScrollPos.y = 0;
		} else {
			rulerScrollPos.x = 0;
		}
		this.rulerScrollView.setPosition(rulerScrollPos);

		final int lineSepSize = this.viewSettings.getLineSeparatorSize();
		final Dimension lineSepPref = new Dimension(lineSepSize, lineSepSize);

		// The separator size is pushed to the line panel as well as used for each separator's
		// preferred size below.
		this.linePanel.setLineSeparatorSize(lineSepSize);

		this.posBarView.setColor(this.viewSettings.getPositionBarColor());
		this.linePanel.setPositionBarSize(this.viewSettings
				.getPositionBarSize());

		// Existing views:

		final Set oldWrappers = new HashSet(this.lineWrapperMap.values());

		// Build layout (Lines + separators)

		int lineCount = 0;
		final LinkedList lineWrappers = new LinkedList();
		final LinkedList lineSeparators = new LinkedList();

		// Grid cell counter. Without a maximized line, each line takes two cells (wrapper, then
		// separator), so 3 lines occupy cells 0 to 5 and the filler lands in 6. With a maximized
		// line, each line takes one cell.
		int gridIndex = 0;
		final WaxLab waxLab = this.waxLab;
		if (waxLab != null) {
			Line[] lines = waxLab.getLines();

			lineCount = lines.length;

			// Fix invalid maximized index:

			if (maximizedLineIndex >= lineCount) {
				// A maximized index past the end, such as 4 after the lines shrank to 3, falls
				// back to showing all lines with separators.
				maximizedLineIndex = -1;
			}

			for (int i = 0; i < lineCount; i++) {
				Line line = lines[i];
				// Null entries are skipped without taking a grid cell or a wrapper.
				if (line == null) {
					continue;
				}

				int lineGridIndex = gridIndex;
				// When one line is maximized, every other line gets grid index -1 but still
				// advances gridIndex, so the maximized line keeps the cell it would normally have.
				if ((maximizedLineIndex >= 0) && (maximizedLineIndex != i)) {
					lineGridIndex = -1; // always hide
				}

				final ViewLayout viewLayout = this.viewLayout;

				// Get or create wrapper:

				AbstractLineWrapper wrapper = (AbstractLineWrapper) this.lineWrapperMap
						.get(line);
				// The wrapper class is chosen by the first matching line type in this order. A
				// line of none of these types gets no wrapper and is left out of the layout and
				// the map.
				if (wrapper == null) {
					if (line instanceof AudioLine) {
						AudioLine audioLine = (AudioLine) line;
						AudioLineWrapper audioWrapper = new AudioLineWrapper(
								this.linePanel, audioLine, viewLayout,
								lineGridIndex, this.linePanel,
								this.viewSettings);
						audioWrapper.setLinePopupMenu(this.audioLinePopupMenu);
						audioWrapper.setFaderShadeColors(this.faderShadeColors);
						wrapper = audioWrapper;
					} else if (line instanceof MidiLine) {
						MidiLine midiLine = (MidiLine) line;
						MidiLineWrapper midiWrapper = new MidiLineWrapper(
								this.linePanel, midiLine, viewLayout,
								lineGridIndex, this.linePanel,
								this.viewSettings);
						midiWrapper.setLinePopupMenu(this.midiLinePopupMenu);
						wrapper = midiWrapper;
					} else if (line instanceof TimecodeLine) {
						TimecodeLine timecodeLine = (TimecodeLine) line;
						TimecodeLineWrapper timecodeWrapper = new TimecodeLineWrapper(
								this.linePanel, timecodeLine, viewLayout,
								lineGridIndex, this.linePanel,
								this.viewSettings);
						timecodeWrapper
								.setLinePopupMenu(this.timecodeLinePopupMenu);
						timecodeWrapper
								.setFaderShadeColors(this.faderShadeColors);
						wrapper = timecodeWrapper;
					} else if (line instanceof EditorLine) {
						final EditorLine editorLine = (EditorLine) line;
						// Editor wrappers merge at the lab's preferred audio frame rate and
						// receive the shared drop support, clipboard, selection handler,
						// interpolator registry and both fader renderers.
						final WaxLabPreferences waxLabPrefs = waxLab
								.getWaxLabPreferences();
						float mergeFrameRate = waxLabPrefs
								.getPreferredAudioFrameRate();
						final EditorLineWrapper editorWrapper = new EditorLineWrapper(
								this.linePanel, editorLine, viewLayout,
								lineGridIndex, this.linePanel,
								this.viewSettings, mergeFrameRate);
						editorWrapper.setLinePopupMenu(this.editorLinePopupMenu);
						editorWrapper.setBeanDropSupport(this.beanDropSupport);
						editorWrapper.setClipboardManager(this.clipboardManager);
						editorWrapper
								.setEditorSelectionChangeHandler(this.editorSelectionChangeHandler);
						editorWrapper.setInterpolatorRegistry(this.waxLab
								.getInterpolatorRegistry());
						editorWrapper
								.setFaderClickRenderer(this.faderClickRenderer);
						editorWrapper
								.setFaderMoveRenderer(this.faderMoveRenderer);
						wrapper = editorWrapper;
					}
					if (wrapper == null) {
						continue; // unsupported line type?
					}
					this.lineWrapperMap.put(line, wrapper);
				} else {
					// A reused wrapper is removed from oldWrappers so it survives the disposal
					// pass, and receives its new grid index because lines may have moved.
					oldWrappers.remove(wrapper);
					wrapper.setGridIndex(lineGridIndex);
				}

				// New and reused wrappers alike get the current settings and orientation before
				// laying themselves out.
				wrapper.setViewSettings(this.viewSettings);
				wrapper.setOrientation(orient);
				wrapper.layout();

				if (line instanceof AbstractLine) {
					AbstractLine asl = (AbstractLine) line;
					asl.setWrapper(wrapper); // Wrapper may have changed
				}

				// Add wrapper to linear list:

				lineWrappers.add(wrapper);

				// Take care of gridIndex:

				++gridIndex;

				// Create line separator:

				if (maximizedLineIndex < 0) {
					// Separators exist only when no line is maximized. Each one sits in the cell
					// right after its wrapper and stretches across the width in horizontal mode
					// and across the height otherwise.
					final CloneView cloneView = new CloneView(
							this.rulerScrollView);
					cloneView.setPreferredSize(lineSepPref);

					final GridBagConstraints gbc = new GridBagConstraints();
					if (horiz) {
						gbc.gridx = 0;
						gbc.gridy = gridIndex; // wrapper added before this
						gbc.weightx = 1;
						gbc.weighty = 0;
					} else {
						gbc.gridx = gridIndex; // wrapper added before this
						gbc.gridy = 0;
						gbc.weightx = 0;
						gbc.weighty = 1;
					}
					gbc.fill = GridBagConstraints.BOTH;
					viewLayout.addView(cloneView, gbc);
					lineSeparators.add(cloneView);

					// Next line

					++gridIndex;
				}

			}
		}

		// Dispose unused wrappers:

		if (!oldWrappers.isEmpty()) {
			// Wrappers whose line has left the lab are disposed and removed from the map through
			// its values view.
			for (Iterator i = oldWrappers.iterator(); i.hasNext();) {
				AbstractLineWrapper wrapper = (AbstractLineWrapper) i.next();
				wrapper.dispose();
				this.lineWrapperMap.values().remove(wrapper);
			}
		}

		// Add filler view:
		
		if (maximizedLineIndex < 0) { // only when lines not maximized
			// The filler takes the cell after the last separator and absorbs the remaining space;
			// it is left out while a line is maximized.
			BackgroundView fillView = this.fillView;
			if (fillView != null) {
				if (horiz) {
					this.fillConstr.gridx = 0;
					this.fillConstr.gridy = gridIndex;
				} else {
					this.fillConstr.gridx = gridIndex;
					this.fillConstr.gridy = 0;
				}
				this.viewLayout.addView(fillView, this.fillConstr);
			}
		}

		// Assign line separators to line panel:

		View[] separators = (View[]) lineSeparators
				.toArray(new View[lineSeparators.size()]);
		this.linePanel.setLineSeparators(separators);

		AbstractLineWrapper[] wrappers = (AbstractLineWrapper[]) lineWrappers
				.toArray(new AbstractLineWrapper[lineWrappers.size()]);

		// Assign line wrappers to line panel:

		this.linePanel.setLineWrappers(wrappers);

		int num = wrappers.length;
		for (int i = 0; i < num; i++) {
			AbstractLineWrapper wrapper = wrappers[i];
			// Every wrapper receives the complete, ordered array of wrappers before its own
			// refresh.
			wrapper.setLineWrappers(wrappers);
			wrapper.refresh();
		}

		// Restore view settings:

		this.linePanel.setOrientation(orient);

		// An empty previous selection is not written back, so whatever selection the rebuilt panel
		// holds stays as it is.
		if (selectedLineIndices.length > 0) {
			this.linePanel.setSelectedLineIndices(selectedLineIndices);
		}
		// Focus is restored only if it is still within the lab's line count; a focus on a line
		// past the new end is dropped.
		if ((focusLineIndex >= 0) && (focusLineIndex < lineCount)) {
			this.linePanel.setFocusLineIndex(focusLineIndex);
		}

		// Update editor actions:

		this.handleEditorSelectionChanged();

		// Reapply the current zoom rate:

		this.linePanel.setZoomRate(this.linePanel.getZoomRate());

		if (finer) {
			logger.finer("refresh done.");
		}
	}

	/**
	 * Returns the refresh rate in hertz.
	 */
	public int getRefreshRate() {
		return refreshRate;
	}

	/**
	 * Sets the refresh rate in hertz.
	 * 
	 * @param refreshRate
	 *            rate in hertz (refreshes per second)
	 */
	public synchronized void setRefreshRate(int refreshRate) {
		// The raw value, including -1, is stored and persisted; only the timer delay uses the
		// default. For example, -1 gives 50 Hz and 20 ms, 30 gives round(33.3) = 33 ms, and 0
		// gives the one-day delay. The new delay applies to later firings, even while the timer is
		// running.
		this.refreshRate = refreshRate;

		if (this.waxLab != null) {
			this.waxLab.setProperty(PROPERTY_REFRESH_RATE, String
					.valueOf(refreshRate));
		}

		if (refreshRate < 0) {
			refreshRate = DEFAULT_REFRESH_RATE;
		}

		int delay;
		if (refreshRate > 0) {
			delay = (int) Math.round(1000.0 / refreshRate);
		} else {
			// No periodic refresh, rely on repaint()
			delay = MAX_REFRESH_INTERVAL;
		}

		this.refreshTimer.setInitialDelay(delay);
		this.refreshTimer.setDelay(delay);
	}

	protected UndoManager lookupUndoManager() {
		// Returns null when no workbench is found for the line panel.
		final Workbench workbench = WorkbenchUtilities
				.getWorkbench(this.linePanel);
		if (workbench != null) {
			return workbench.getUndoManager();
		}
		return null;
	}

	public UndoManager getUndoManager() {
		// Looks up the manager lazily and caches it. A null result is not cached, so each later
		// call tries the lookup again.
		if (this.undoManager == null) {
			setUndoManager(lookupUndoManager());
		}
		return undoManager;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public ClipboardManager getClipboardManager() {
		return this.clipboardManager;
	}

	public void setClipboardManager(ClipboardManager clipboardManager) {
		this.clipboardManager = clipboardManager;
	}

	public BeanDropSupport getBeanDropSupport() {
		return this.beanDropSupport;
	}

	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}

	/**
	 * Returns clonePeltaDexViewSettings of the current settings, or null when none are set.
	 */
	public WaxLabViewSettings getViewSettings() {
		final WaxLabViewSettings orig = this.viewSettings;
		return (orig == null) ? null : orig.clonePeltaDexViewSettings();
	}

	/**
	 * Stores the result of clonePeltaDexViewSettings, not the argument; a null argument throws
	 * NullPointerException. It ends with refreshLater() so the layout picks up the new settings.
	 */
	public synchronized void setViewSettings(WaxLabViewSettings newViewSettings) {
		this.viewSettings = newViewSettings.clonePeltaDexViewSettings();

		this.linePanel.setBackgroundPaint(this.viewSettings.getBackgroundPaint());
		this.linePanel.setSelectionPaint(this.viewSettings.getSelectionPaint());
		this.linePanel.setCursorPaint(this.viewSettings.getCursorPaint());

		this.linePanel.setRulerBackground(this.viewSettings.getRulerBackground());
		this.linePanel.setRulerBorderColor(this.viewSettings.getRulerBorderColor());
		this.linePanel.setRulerMinorTickColor(this.viewSettings.getRulerMinorTickColor());
		this.linePanel.setRulerMajorTickColor(this.viewSettings.getRulerMajorTickColor());
		this.linePanel.setRulerLabelColor(this.viewSettings.getRulerLabelColor());
		this.linePanel.setRulerLabelFont(this.viewSettings.getRulerLabelFont());
		this.linePanel.setRulerMaxTileCacheCount(this.viewSettings.getRulerMaxTileCacheCount());
		this.linePanel.setLineScrollUnitIncrement(this.viewSettings.getLineScrollUnitIncrement());
		
		// The shade gradient runs from the timecode background to the same RGB with alpha 0, so
		// (128,128,128,255) fades to (128,128,128,0).
		final Color startColor = this.viewSettings.getTimecodeViewBackground();
		final Color endColor = new Color(startColor.getRed(), startColor
				.getGreen(), startColor.getBlue(), 0);

		final int shadeSteps = this.viewSettings.getShadingColorSteps();

		// Only wrappers created afterwards receive this array, because refresh() hands it over
		// only when it creates a wrapper.
		this.faderShadeColors = createColorArray(startColor, endColor,
				shadeSteps);

		// Editor:
		Color faderClickBack = null;
		final Paint viewBack = this.viewSettings.getEditorViewBackground();
		// A Color background becomes a translucent copy at the configured opacity; for example,
		// 0.5 gives alpha round(127.5) = 128. Any other Paint passes null, and a null background
		// leaves the renderer's previous paint in place.
		if (viewBack != null) {
			if (viewBack instanceof Color) {
				Color col = (Color) viewBack;
				int alpha = Math.round(this.viewSettings
						.getEditorFaderOffClickOpacity() * 255f);
				faderClickBack = new Color(col.getRed(), col.getGreen(), col
						.getBlue(), alpha);
			}
			this.faderClickRenderer.setOffClickBackPaint(faderClickBack);
		}

		this.faderClickRenderer.setOffClickLineColor(this.viewSettings
				.getEditorFaderOffClickLineColor());

		this.faderClickRenderer.setOffClickFillColor(this.viewSettings
				.getEditorFaderOffClickFillColor());

		this.faderClickRenderer.setOnClickLineColor(this.viewSettings
				.getEditorFaderOnClickLineColor());

		this.faderClickRenderer.setOnClickFillColor(this.viewSettings
				.getEditorFaderOnClickFillColor());

		this.faderMoveRenderer.setPointLineColor(this.viewSettings
				.getEditorFaderMoveLineColor());

		final Color onColor = this.viewSettings
				.getEditorFaderMoveFillColorOn();
		final Color offColor = this.viewSettings
				.getEditorFaderMoveFillColorOff();
		final int colSteps = this.viewSettings
				.getEditorFaderMoveFillColorSteps();
		// Move-point fill colors blend from the on color to the off color through the configured
		// number of intermediate steps.
		final Color[] pointFillColors = createColorArray(onColor, offColor,
				colSteps);
		this.faderMoveRenderer.setPointFillColors(pointFillColors);

		// Update on-air window bounds:
		
		final Rectangle onAirBounds = this.viewSettings
				.getOnAirWindowBounds();
		// Bounds narrower or shorter than one pixel are replaced by 30 by 30, matching the
		// constructor's default size.
		if ((onAirBounds != null) && (waxLabOnAirPanel != null)) {
			if ((onAirBounds.width < 1) || (onAirBounds.height < 1)) {
				onAirBounds.width = 30;
				onAirBounds.height = 30;
			}
			waxLabOnAirPanel.setWindowBounds(onAirBounds);			
		}

		// Force update:

		this.refreshLater();
	}

	protected void handleEditorSelectionChanged() {
		boolean elementsSelected = false;
		boolean enableProperties = false;
		boolean enableCopy = false;
		boolean enableCut = false;

		// Only the focused line counts, and only when its wrapper is an editor. Selected items
		// enable everything. Otherwise, selected fader points enable properties only. Failing
		// both, any items returned for selected points enable cut only. Clone always mirrors copy,
		// and with no focus every flag is false.
		final int selIndex = this.linePanel.getFocusLineIndex();
		if (selIndex >= 0) {
			final AbstractLineWrapper wrapper = this.linePanel
					.getLineWrapperAt(selIndex);
			if ((wrapper == null) || (wrapper instanceof EditorLineWrapper == false)) {
				// no editor
			} else {
				final EditorLineWrapper editor = (EditorLineWrapper) wrapper;
				if (editor.getSelectedWaxEditorItemCount() > 0) {
					elementsSelected = true;
					enableCopy = true;
					enableCut = true;
					enableProperties = true;
				} else if (editor.getSelectedFaderPointCount() > 0) {
					elementsSelected = true;
					enableProperties = true;
				} else {
					final WaxEditorItem[] models = editor
							.getWaxEditorItemsForSelectedPoints();
					if (models.length > 0) {
						elementsSelected = true;
						enableCut = true;
					}
				}
			}
		}

		// update actions:

		this.setEditorElementsSelected(elementsSelected);
		this.setEditorCopyEnabled(enableCopy);
		this.setEditorCloneEnabled(enableCopy);
		this.setEditorCutEnabled(enableCut);
		this.setEditorPropertiesEnabled(enableProperties);
	}

	public int getStopDelayMillis() {
		return this.stopDelayMillis;
	}

	public synchronized void setStopDelayMillis(int stopDelayMillis) {
		// Negative delays become 0, which makes actionPause and actionStop immediate. The value is
		// persisted and loaded into the timer, and actionPause and actionStop set the delay again
		// before each start.
		if (stopDelayMillis < 0) {
			stopDelayMillis = 0;
		}

		this.stopDelayMillis = stopDelayMillis;

		if (this.waxLab != null) {
			this.waxLab.setProperty(PROPERTY_STOP_DELAY_MILLIS, String
					.valueOf(stopDelayMillis));
		}

		this.stopDelayTimer.setInitialDelay(stopDelayMillis);
		this.stopDelayTimer.setDelay(stopDelayMillis);
	}

	/**
	 * Returns <code>true</code> when the on-air sign window should be shown
	 * when the studio is running.
	 * 
	 * @return <code>true</code> when on-air sign window is visible
	 */
	public boolean isShowOnAirWindow() {
		return this.showOnAirWindow;
	}

	public synchronized void setShowOnAirWindow(boolean showOnAirPanel) {
		// updateStatusInfo then shows or hides the sign to match; that call is skipped when there
		// is no lab.
		this.showOnAirWindow = showOnAirPanel;

		if (this.waxLab != null) {
			this.waxLab.setProperty(PROPERTY_SHOW_ON_AIR_PANEL, String
					.valueOf(showOnAirPanel));
		}

		// Force update:

		if (this.waxLab != null) {
			this.updateStatusInfo();
		}
	}

	public Rectangle getOnAirWindowBounds() {
		return this.waxLabOnAirPanel.getWindowBounds();
	}

	public synchronized void setOnAirWindowBounds(Rectangle onAirWindowBounds) {
		if (onAirWindowBounds == null) {
			return;
		}
		this.waxLabOnAirPanel.setWindowBounds(onAirWindowBounds);
	}

	// ---- Public panes -----------------------------------------------------

	protected void handleException(Throwable e) {
		// Logs at SEVERE and swallows the error. start, stop, pause and actionStart route their
		// exceptions here, so failures do not propagate to key bindings or timers.
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	public void openTimecodeGeneratorDialog() throws Exception {
		TimecodeGeneratorOptions options = new TimecodeGeneratorOptions();
		
		// The generator options start with resolution and length both set to 1000; the panel shows
		// them as initial values.
		options.setResolution(1000);
		options.setLength(1000);

		LfsrTimecodeFormat[] lfsrTimecodeFormats = null;

		final WaxLab waxLab = this.waxLab;
		if (waxLab != null) {
			final TimecodeManager timecodeManager = waxLab.getTimecodeManager();
			if (timecodeManager != null) {
				TimecodeFormat[] timecodeFormats = timecodeManager
						.getTimecodeFormats();
				// Only LFSR formats are offered. With no lab, no manager or no formats at all, the
				// panel receives null; formats that exist but include no LFSR ones give an empty
				// array instead.
				int num = (timecodeFormats == null) ? 0 : timecodeFormats.length;
				if (num > 0) {
					final LinkedList list = new LinkedList();
					for (int i = 0; i < num; i++) {
						final TimecodeFormat format = timecodeFormats[i];
						if ((format != null)
								&& (format instanceof LfsrTimecodeFormat)) {
							list.add((LfsrTimecodeFormat) format);
						}
					}
					lfsrTimecodeFormats = (LfsrTimecodeFormat[]) list
							.toArray(new LfsrTimecodeFormat[list.size()]);
				}
			}
		}

		final TimecodeGeneratorPanel panel = new TimecodeGeneratorPanel();
		panel.setTimecodeFormats(lfsrTimecodeFormats);
		panel.setOptions(options);
		
		final String iconResource = "/com/peltadex/timecode/debug/icons/timecode_generator_icon16.png";
		Image iconImage = null;
		// A missing icon resource leaves the frame with a null icon. Errors while loading are
		// logged, not thrown.
		try {
			URL iconURL = this.getClass().getResource(iconResource);
			if (iconURL != null) {
				ImageIcon icon = new ImageIcon(iconURL);
				if (icon != null) {
					iconImage = icon.getImage();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		// The frame is disposed when closed and centered over this panel, and the method returns
		// right after showing it.
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setResizable(true);
		frame.setTitle("Timecode Generator");
		frame.setContentPane(panel);
		frame.setIconImage(iconImage);
		frame.pack();
		Tools.centerWindow(this, frame);
		frame.setVisible(true);
	}

	public void openMovieGeneratorDialog() throws Exception {
		this.linePanel.showMovieGeneratorDialog();
	}

	protected Color[] createColorArray(Color startColor, Color endColor,
			int steps) {
		// Returns steps + 2 colors: the two ends as given, with blended colors between them.
		// Factors run i/(steps+2), so the last blend stops short of the end color. For example,
		// steps 2 from red 255 to 0 gives factors 0.25 and 0.5, which truncate to red 191 and 127,
		// then 0. Negative steps give just the two ends.
		if (steps < 0) {
			steps = 0;
		}

		final int num = steps + 2;

		Color[] arr = new Color[num];
		arr[0] = startColor;
		arr[num - 1] = endColor;
		for (int i = 1; i <= steps; i++) {
			double endFactor = (double) i / num;
			double startFactor = 1 - endFactor;
			int r = (int) ((startColor.getRed() * startFactor) + (endColor
					.getRed() * endFactor));
			int g = (int) ((startColor.getGreen() * startFactor) + (endColor
					.getGreen() * endFactor));
			int b = (int) ((startColor.getBlue() * startFactor) + (endColor
					.getBlue() * endFactor));
			int a = (int) ((startColor.getAlpha() * startFactor) + (endColor
					.getAlpha() * endFactor));
			arr[i] = new Color(r, g, b, a);
		}

		return arr;
	}

	public JToolBar getToolBar() {
		return this.toolBar;
	}

	public synchronized void setToolBar(JToolBar toolBar) {
		// Setting the same toolbar does nothing. Otherwise the strip is emptied, the new bar added
		// if there is one, and validate plus repaint make the change visible.
		if (this.toolBar == toolBar) {
			return;
		}
		this.toolBar = toolBar;

		toolbarPanel.removeAll();
		if (toolBar != null) {
			toolbarPanel.add(toolBar);
		}

		toolbarPanel.validate();
		toolbarPanel.repaint();
	}

	public JPopupMenu getTitlePopupMenu() {
		return this.titlePopupMenu;
	}

	public void setTitlePopupMenu(JPopupMenu titlePopupMenu) {
		// Unlike the per-line-type menus, the title, ruler and corner menus are forwarded to the
		// line panel immediately.
		this.titlePopupMenu = titlePopupMenu;

		this.linePanel.setTitlePopupMenu(titlePopupMenu);
	}

	public JPopupMenu getRulerPopupMenu() {
		return this.rulerPopupMenu;
	}

	public void setRulerPopupMenu(JPopupMenu rulerPopupMenu) {
		this.rulerPopupMenu = rulerPopupMenu;

		this.linePanel.setRulerPopupMenu(rulerPopupMenu);
	}

	public JPopupMenu getCornerPopupMenu() {
		return this.cornerPopupMenu;
	}

	public void setCornerPopupMenu(JPopupMenu cornerPopupMenu) {
		this.cornerPopupMenu = cornerPopupMenu;

		this.linePanel.setCornerMenu(cornerPopupMenu);
	}

	public Line[] getSelectedStudioLines() {
		// Returns the shared empty array when nothing is selected. An index without a wrapper
		// yields a null entry, so the result keeps the selection's length and order.
		int[] sel = this.linePanel.getSelectedLineIndices();
		int num = sel.length;
		if (num < 1) {
			return NULL_LINES;
		}
		Line[] arr = new Line[num];
		for (int i = 0; i < num; i++) {
			AbstractLineWrapper wrapper = this.linePanel
					.getLineWrapperAt(sel[i]);
			arr[i] = (wrapper == null) ? null : wrapper.getLine();
		}
		return arr;
	}

	public int getOrientation() {
		return this.orientation;
	}

	public synchronized void setOrientation(int orientation) {
		// The same value is ignored. Otherwise the new value is persisted and the layout rebuilt
		// later on the event thread.
		if (this.orientation == orientation) {
			return;
		}
		this.orientation = orientation;

		if (this.waxLab != null) {
			this.waxLab.setProperty(PROPERTY_LINE_ORIENTATION, String
					.valueOf(orientation));
		}

		// Refresh layout with new orientation:

		this.refreshLater();
	}

	public JPopupMenu getAudioLinePopupMenu() {
		return this.audioLinePopupMenu;
	}

	public void setAudioLinePopupMenu(JPopupMenu audioLinePopupMenu) {
		this.audioLinePopupMenu = audioLinePopupMenu;
	}

	public JPopupMenu getTimecodeLinePopupMenu() {
		return this.timecodeLinePopupMenu;
	}

	public void setTimecodeLinePopupMenu(JPopupMenu timecodeLinePopupMenu) {
		this.timecodeLinePopupMenu = timecodeLinePopupMenu;
	}

	public JPopupMenu getMidiLinePopupMenu() {
		return this.midiLinePopupMenu;
	}

	public void setMidiLinePopupMenu(JPopupMenu midiLinePopupMenu) {
		this.midiLinePopupMenu = midiLinePopupMenu;
	}

	public JPopupMenu getFaderLinePopupMenu() {
		return this.faderLinePopupMenu;
	}

	public void setFaderLinePopupMenu(JPopupMenu faderLinePopupMenu) {
		this.faderLinePopupMenu = faderLinePopupMenu;
	}

	public JPopupMenu getEditorLinePopupMenu() {
		return this.editorLinePopupMenu;
	}

	public void setEditorLinePopupMenu(JPopupMenu editorLinePopupMenu) {
		this.editorLinePopupMenu = editorLinePopupMenu;
	}

	// ---- Utility methods --------------------------------------------------

	public boolean isRefreshTimerRunning() {
		return this.refreshTimer.isRunning();
	}

	protected void handleLinesSelected() {
		// Negative indices are skipped. For example, selection {5, 2} with 6 lines gives min 2 and
		// max 5, so move up is enabled and move down is not, because 5 is the last index.
		final int lineIndex = this.linePanel.getFocusLineIndex();
		final int lineCount = this.linePanel.getLineCount();
		final int[] sel = this.linePanel.getSelectedLineIndices();
		int minSelIndex = -1;
		int maxSelIndex = -1;
		for (int i = 0; i < sel.length; i++) {
			int idx = sel[i];
			if (idx < 0) {
				continue;
			}
			if ((idx < minSelIndex) || (minSelIndex < 0)) {
				minSelIndex = idx;
			}
			if ((idx > maxSelIndex) || (maxSelIndex < 0)) {
				maxSelIndex = idx;
			}
		}

		this.setLineSelected(minSelIndex >= 0);
		this.setMoveUpEnabled(minSelIndex > 0);
		this.setMoveDownEnabled((maxSelIndex >= 0)
				&& (maxSelIndex < (lineCount - 1)));

		boolean audioLine = false;
		boolean tcLine = false;
		// The audio and timecode flags need a focus and exactly one selected line; the line is
		// fetched from the lab at the focus index, not from the selection array.
		if ((lineIndex >= 0) && (sel.length == 1)) {
			final Line line = this.waxLab.getLineAt(lineIndex);
			audioLine = (line instanceof AudioLine);
			tcLine = (line instanceof TimecodeLine);
		}
		this.setAudioLineSelected(audioLine);
		this.setTimecodeLineSelected(tcLine);
	}

	protected void handleMaximizedLineChanged() {
		// Rebuilds synchronously rather than through refreshLater, so the layout changes within
		// the same event.
		this.refresh();
	}

	protected AbstractLineWrapper getFocusLineWrapper() {
		final WaxLab waxLab = this.getWaxLab();
		if (waxLab != null) {
			final int selIndex = this.linePanel.getFocusLineIndex();
			if (selIndex >= 0) {
				return this.linePanel.getLineWrapperAt(selIndex);
			}
		}
		return null;
	}

	// ---- Editor -----------------------------------------------------------

	public void setEditorContext(EditorContext context) {
	}

	public boolean isDirty() throws Exception {
		if (this.waxLab != null) {
			return this.waxLab.isDirty();
		}
		return false;
	}

	// ---- Public utility methods -------------------------------------------

	public void scrollLineToVisible(int lineIndex) {
		this.linePanel.scrollLineToVisible(lineIndex);
	}

	public void selectAll() {
		this.linePanel.selectAll();
	}

	public void deselectAll() {
		this.linePanel.deselectAll();
	}

	/**
	 * Returns <code>true</code> when the key-event is old, (Most probably
	 * processed already)
	 */
	protected boolean ignoreLateKeyEvent(ActionEvent ev, AbstractAction aa) {
		// Compares the current wall-clock time with the event's timestamp: an event from 1500 ms
		// ago is dropped, while one from 200 ms ago runs.
		final long delay = System.currentTimeMillis() - ev.getWhen();
		if (delay > LATE_KEY_EVENT_MAX_DELAY) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Ignoring late event: " + ev + ", action=" + aa);
			}
			return true;
		}
		return false;
	}

	// ---- Selectable -------------------------------------------------------

	public Selection getSelection() {
		return this.selection;
	}

	// ---- BeanObserver -----------------------------------------------------

	public boolean addBean(Object o) throws Exception {
		logger.warning("TODO addBean: " + this + ", object=" + o);
		return false;
	}

	// ---- Inner class: ActionListener --------------------------------------

	protected class Refresher implements ActionListener {

		/**
		 * Runs on each refresh-timer tick while the lab is active, using the same startLineOfs
		 * plus elapsed-nanos sum as pause(). Without a mediator it does nothing, and the position
		 * bar stays where it was.
		 */
		public void actionPerformed(ActionEvent e) {
			final SyncMediator sm = AbstractWaxLabPanel.this.mediator; // atomic
			// reference
			if (sm == null) {
				return;
			}

			final long nanoBase = sm.getStartTimeBase();
			final long nanoSync = sm.nanoSync(AbstractWaxLabPanel.this.clock
					.nanos());
			final long nanos = nanoSync - nanoBase;

			AbstractWaxLabPanel.this.linePanel
					.updateTimePosition(AbstractWaxLabPanel.this.startLineOfs
							+ nanos);
		}

	}

	// ---- Inner class: Runnable --------------------------------------------

	protected class RefreshLater implements Runnable {

		public void run() {
			// The flag is cleared before refresh(), so a request made during the rebuild queues a
			// new run instead of being lost.
			AbstractWaxLabPanel.this.refreshPending = false;
			AbstractWaxLabPanel.this.refresh();
		}

	}

	// ---- Inner class: ActionListener --------------------------------------

	protected class DelayedStop implements ActionListener {

		/**
		 * Codes for the pending action. updateStatusInfo compares against them, and actionStart
		 * and start() reset the action to NONE.
		 */
		public static final int ACTION_NONE = 0;

		public static final int ACTION_PAUSE = 1;

		public static final int ACTION_STOP = 2;

		/**
		 * Guarded by this object's monitor through the synchronized accessors, because the timer
		 * and the action methods both touch it.
		 */
		private int action;

		/**
		 * Called when the one-shot timer fires. ACTION_NONE, left by a cancelling actionStart,
		 * falls through and does nothing. The action is not reset afterwards, but updateStatusInfo
		 * ignores it once the timer has stopped.
		 */
		public synchronized void actionPerformed(ActionEvent e) {
			// Invoked by the stop delay timer

			switch (this.action) {
			case ACTION_PAUSE:
				AbstractWaxLabPanel.this.pause();
				break;
			case ACTION_STOP:
				AbstractWaxLabPanel.this.stop();
				break;
			}
		}

		public synchronized int getAction() {
			return this.action;
		}

		public synchronized void setAction(int action) {
			this.action = action;
		}

	}

	protected class WaxLabHandler implements WaxLabListener {

		/**
		 * On a stop, FINE logging reports the wrapper count and FINER logs each line's tile-view
		 * counters; the state change itself is then queued for the event thread.
		 */
		public void stateChanged(boolean active) {
			if (active == false) {
				if (logger.isLoggable(Level.FINE)) {
					AbstractLineWrapper[] wrappers = linePanel
							.getLineWrappers();
					logger.fine("WaxLab stopped: lines=" + wrappers.length);
					if (logger.isLoggable(Level.FINER)) {
						for (int i = 0; i < wrappers.length; i++) {
							final AbstractLineWrapper wrapper = wrappers[i];
							TileView tv = wrapper.getTileView();
							if (tv != null) {
								String tileInfo = "[created="
										+ tv.getCreateTileCounter()
										+ ", reused="
										+ tv.getReuseTileCounter()
										+ ", repainted="
										+ tv.getRepaintTileCounter()
										+ ", recycled="
										+ tv.getRecycleTileCounter()
										+ ", contentLost="
										+ tv.getContentLostCounter()
										+ ", restored="
										+ tv.getRestoreImageCounter()
										+ ", incompatile="
										+ tv.getIncompatibleImageCounter() + "]";
								logger.finer("Line#" + i + ": tileView="
										+ tileInfo);
							}
						}
					}
				}
			}

			// handleStateChanged touches Swing components and timers, so it is always queued for
			// the event thread, for both start and stop.
			SwingUtilities.invokeLater(stateChangedHandler);
		}

		/**
		 * Every structural change only requests a coalesced rebuild, so a burst of inserts, moves
		 * or removals produces a single refresh().
		 */
		public void lineInserted(Line line, int index) {
			refreshLater();
		}

		public void lineRemoved(Line line, int index) {
			refreshLater();
		}

		public void lineMoved(Line line, int newIndex) {
			refreshLater();
		}

		public void lineChanged(Line line) {
			refreshLater();
		}

	}

	protected class StateChangedHandler implements Runnable {

		public void run() {
			handleStateChanged();
		}

	}

	protected class EditorSelectionChangeHandler implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			handleEditorSelectionChanged();
		}

	}

	// ---- Inner class: AbstractAction --------------------------------------

	protected class ToggleStartPauseAction extends AbstractAction {
		private static final long serialVersionUID = -959115048095740249L;

		public static final String ACTION_KEY = "ToggleStartPauseAction";

		public void actionPerformed(ActionEvent e) {
			// Late events are dropped first, so a key press queued behind slow work does not
			// toggle playback seconds afterwards.
			if (ignoreLateKeyEvent(e, this)) {
				return;
			}

			// While running this requests a pause, which may be delayed; while stopped it starts
			// playback. The start/stop action below differs only in calling actionStop.
			if (AbstractWaxLabPanel.this.waxLab.isActive()) {
				actionPause();
			} else {
				actionStart();
			}
		}

	}

	// ---- Inner class: AbstractAction --------------------------------------

	protected class ToggleStartStopAction extends AbstractAction {

		private static final long serialVersionUID = 7027718289484458268L;

		public static final String ACTION_KEY = "ToggleStartStopAction";

		public void actionPerformed(ActionEvent e) {
			if (ignoreLateKeyEvent(e, this)) {
				return;
			}

			if (AbstractWaxLabPanel.this.waxLab.isActive()) {
				actionStop();
			} else {
				actionStart();
			}
		}

	}

	// ---- Copy/Paste actions -----------------------------------------------

	public void invokeCopyAction() throws Exception {
		MultiLineUtil.performCopyAction(linePanel);
	}

	public void invokeCutAction() throws Exception {
		// These actions delegate to MultiLineUtil on the line panel. Cut and delete pass
		// keepDeletedArea false, paste passes replaceArea false, and paste-replace passes true.
		final boolean keepDeletedArea = false;
		MultiLineUtil.performCutAction(linePanel, keepDeletedArea);
	}

	public void invokeDeleteAction() throws Exception {
		final boolean keepDeletedArea = false;
		MultiLineUtil.performDeleteAction(linePanel, keepDeletedArea);
	}

	public void invokePasteAction() throws Exception {
		final boolean replaceArea = false;
		MultiLineUtil.performPasteAction(linePanel, replaceArea);
	}

	public void invokePasteReplaceAction() throws Exception {
		final boolean replaceArea = true;
		MultiLineUtil.performPasteAction(linePanel, replaceArea);
	}

	public void invokeInsertFileAction() throws Exception {
		final boolean replaceArea = false;
		MultiLineUtil.performInsertFileAction(linePanel, replaceArea);
	}

	public void invokeReverseAction() throws Exception {
		// Reverse and inverse share performModifyAction and differ only in the boolean passed.
		final boolean reverse = true;
		MultiLineUtil.performModifyAction(linePanel, reverse);
	}

	public void invokeInverseAction() throws Exception {
		final boolean reverse = false;
		MultiLineUtil.performModifyAction(linePanel, reverse);
	}

	
	public boolean isLinePanelCopyEnabled() {
		return this.linePanelCopyEnabled;
	}

	public void setLinePanelCopyEnabled(boolean linePanelCopyEnabled) {
		if (this.linePanelCopyEnabled == linePanelCopyEnabled) {
			return;
		}
		this.linePanelCopyEnabled = linePanelCopyEnabled;
		this.firePropertyChange(PROPERTY_LINE_PANEL_COPY_ENABLED, !linePanelCopyEnabled,
				linePanelCopyEnabled);
	}

	
	public boolean isLinePanelCutEnabled() {
		return this.linePanelCutEnabled;
	}

	public void setLinePanelCutEnabled(boolean linePanelCutEnabled) {
		if (this.linePanelCutEnabled == linePanelCutEnabled) {
			return;
		}
		this.linePanelCutEnabled = linePanelCutEnabled;
		this.firePropertyChange(PROPERTY_LINE_PANEL_CUT_ENABLED, !linePanelCutEnabled,
				linePanelCutEnabled);
	}

	
	public boolean isLinePanelPasteEnabled() {
		return this.linePanelPasteEnabled;
	}

	public void setLinePanelPasteEnabled(boolean linePanelPasteEnabled) {
		if (this.linePanelPasteEnabled == linePanelPasteEnabled) {
			return;
		}
		this.linePanelPasteEnabled = linePanelPasteEnabled;
		this.firePropertyChange(PROPERTY_LINE_PANEL_PASTE_ENABLED, !linePanelPasteEnabled,
				linePanelPasteEnabled);
	}

	
	public boolean isLinePanelAreaSelected() {
		return this.linePanelAreaSelected;
	}

	public void setLinePanelAreaSelected(boolean linePanelAreaSelected) {
		if (this.linePanelAreaSelected == linePanelAreaSelected) {
			return;
		}
		this.linePanelAreaSelected = linePanelAreaSelected;
		this.firePropertyChange(PROPERTY_LINE_PANEL_AREA_SELECTED, !linePanelAreaSelected,
				linePanelAreaSelected);
	}

	protected void lineSelectionAreaChanged(MultiLinePanel linePanel) {
		// An area counts as selected only when both the anchor and the lead positions are
		// non-negative; a negative value on either side means no area.
		boolean areaSelected = false;
		if (linePanel != null) {
			final double selAnchor = linePanel.getSelectionAnchorPos();
			if (selAnchor >= 0) {
				final double selLead = linePanel.getSelectionLeadPos();
				if (selLead >= 0) {
					areaSelected = true;
				}
			}
		}
		
		// Update actions:
		
		if (areaSelected != this.linePanelAreaSelected) {
			// The area, copy and cut flags are updated together, and only when the area state
			// actually changes; the paste flag is left untouched.
			this.setLinePanelAreaSelected(areaSelected);
			this.setLinePanelCopyEnabled(areaSelected);
			this.setLinePanelCutEnabled(areaSelected);			
		}
	}

	public Clock getClock() {
		return clock;
	}

	public void setClock(Clock clock) {
		// Read directly by pause() and Refresher on their next use; changing it triggers no
		// refresh.
		this.clock = clock;
	}

	public SyncMediator getMediator() {
		return mediator;
	}

	public void setMediator(SyncMediator mediator) {
		// Takes effect at the next Refresher tick or pause(); setting it to null stops live
		// position updates.
		this.mediator = mediator;
	}

}
