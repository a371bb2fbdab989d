/*
 * Shows live counters and per-port peak meters for an audio monitor in a Swing panel. The studio's
 * timer runs UpdateLater with timerDelay, and UpdateLater queues a single Update on the event
 * thread, which calls update. update reads the monitor's counters and peaks, writes them into
 * CharSeq buffers drawn by TextViews inside a ViewComponent, and writes them into one BarUnitMeter
 * per port. refresh rebuilds the meter rows from the device's port count and meter flag.
 * setMonitor and the hierarchy listener keep the timer running only while a monitor is attached
 * and the panel is showing, and the popup menu edits port count, refresh rate and the meter flag
 * on the device.
 */
package com.peltadex.audio.common;

import com.dravivik.util.Timer;
import com.peltadex.studio.Studio;
import com.peltadex.studio.common.BarUnitMeter;
import com.peltadex.studio.common.CharSeq;
import com.peltadex.studio.common.MonitorComponent;
import com.peltadex.view.FontCache;
import com.peltadex.view.ImageFontCache;
import com.peltadex.view.TextView;
import com.peltadex.view.View;
import com.peltadex.view.ViewComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The LED, error and disabled colors used for the meters come from constants of the implemented
 * AudioCommonConst interface.
 */
public class AudioMonitorPanel extends JPanel implements AudioCommonConst {
	
	private static final long serialVersionUID = -1163821216608448391L;

	private static final Logger logger = Logger.getLogger(AudioMonitorPanel.class.getName()); 

	/**
	 * Clears updatePending before calling update, so a timer tick that arrives while update is
	 * running can queue the next pass.
	 */
	protected class Update implements Runnable {
		@Override
		public void run() {
			updatePending = false;
			update();
		}
	}

	/**
	 * Because of the pending flag, at most one Update waits in the event queue at a time, so ticks
	 * faster than the event thread can handle are merged instead of piling up.
	 */
	protected class UpdateLater implements Runnable {
		@Override
		public void run() {
			if (!updatePending) {
				updatePending = true;
				SwingUtilities.invokeLater(update);
			}
		}
	}

	/**
	 * The popup trigger is checked on both press and release because platforms differ in which of
	 * the two events reports it.
	 */
	protected class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			if (e.isPopupTrigger()) {
				showMonitorPopup(e.getComponent(), e.getX(), e.getY());
				e.consume();
				return;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			if (e.isPopupTrigger()) {
				showMonitorPopup(e.getComponent(), e.getX(), e.getY());
				e.consume();
				return;
			}
		}
	}

	/**
	 * Only changes in showing state matter here: the timer starts when the panel becomes visible
	 * and stops when it is hidden or removed.
	 */
	protected class HierarchyHandler implements HierarchyListener {
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			long flags = e.getChangeFlags();
			if ((flags & HierarchyEvent.SHOWING_CHANGED) != 0) {
				startStopTimer();
			}
		}
	}

	private final Update update = new Update();
	private final UpdateLater updateLater = new UpdateLater();
	/**
	 * Set by UpdateLater and cleared by Update, which run where the timer and the event queue call
	 * them; volatile makes each side see the other's write.
	 */
	private volatile boolean updatePending = false;

	private Studio studio;
	private AudioMonitorDevice device;
	private AudioMonitor monitor;
	private Timer timer;
	/**
	 * Delay handed to the studio when the timer is created; setTimerDelay also applies it to an
	 * existing timer.
	 */
	private int timerDelay = 1000;
	
	/**
	 * Starts at -1 so the first update always differs, even when the monitor reports zero events,
	 * and the counters get drawn.
	 */
	private long oldEvents = -1;
	private double oldFPS = -1d;

	private CharSeq charSeqEvents;
	private CharSeq charSeqFrames;
	private CharSeq charSeqTime;
	private CharSeq charSeqFPS;

	private TextView textViewEvents;
	private TextView textViewFrames;
	private TextView textViewTime;
	private TextView textViewFPS;

	/**
	 * Empty until refresh runs, so the loops over meters in update and setMonitor do nothing
	 * before then.
	 */
	private BarUnitMeter[] meters = new BarUnitMeter[0];

	private Paint[] ledPaints;
	private Paint[] errPaints;
	private Paint[] disPaints;

	private boolean meter;
	/**
	 * Tracks whether the meters currently show live colors, so update changes paints only when the
	 * meter flag has just flipped.
	 */
	private boolean wasMeter;

	private MouseHandler mouseHandler = new MouseHandler();
	private HierarchyHandler hierarchyHandler = new HierarchyHandler();

	private JPopupMenu popupMenu;
	private JCheckBoxMenuItem popupItemAudioMeter; 
	/**
	 * True while refresh runs, so the checkbox listener ignores the setSelected call made through
	 * setMeter and the dialogs refuse to open.
	 */
	private boolean refreshing = false;
	
	private JButton btnReset;
	private JPanel portPanel;
	private JLabel lblNewLabel_4;
	private JLabel labelStatus;
	private JPanel panelTitle;
	private JPanel meterPanel;
	private ViewComponent viewComponent;

	/**
	 * Create the panel.
	 */
	public AudioMonitorPanel() {
		// initialize must run first: initAudioMonitorPanel wires up labelStatus, meterPanel and
		// viewComponent, which it creates.
		initialize();
		initAudioMonitorPanel();
	}
	
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0};
		gridBagLayout.columnWeights = new double[]{0.0};
		setLayout(gridBagLayout);
		this.setSize(new Dimension(239, 233));
		
		portPanel = new JPanel();
		portPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Ports", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_portPanel = new GridBagConstraints();
		// The port panel in row 0 takes all extra vertical space; the status panel below keeps its
		// preferred height.
		gbc_portPanel.weighty = 1.0;
		gbc_portPanel.insets = new Insets(4, 4, 0, 4);
		gbc_portPanel.fill = GridBagConstraints.BOTH;
		gbc_portPanel.gridx = 0;
		gbc_portPanel.gridy = 0;
		add(portPanel, gbc_portPanel);
		GridBagLayout gbl_portPanel = new GridBagLayout();
		gbl_portPanel.columnWidths = new int[]{0};
		gbl_portPanel.rowHeights = new int[]{0};
		gbl_portPanel.columnWeights = new double[]{0.0};
		gbl_portPanel.rowWeights = new double[]{0.0};
		portPanel.setLayout(gbl_portPanel);
		
		meterPanel = new JPanel();
		meterPanel.setToolTipText("Audio Meter");
		meterPanel.setOpaque(false);
		GridBagConstraints gbc_meterPanel = new GridBagConstraints();
		gbc_meterPanel.insets = new Insets(4, 4, 4, 4);
		gbc_meterPanel.weighty = 1.0;
		gbc_meterPanel.weightx = 1.0;
		gbc_meterPanel.fill = GridBagConstraints.BOTH;
		gbc_meterPanel.gridx = 0;
		gbc_meterPanel.gridy = 0;
		portPanel.add(meterPanel, gbc_meterPanel);
		meterPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Status", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_statusPanel = new GridBagConstraints();
		gbc_statusPanel.weightx = 1.0;
		gbc_statusPanel.insets = new Insets(4, 4, 4, 4);
		gbc_statusPanel.fill = GridBagConstraints.BOTH;
		gbc_statusPanel.gridx = 0;
		gbc_statusPanel.gridy = 1;
		add(statusPanel, gbc_statusPanel);
		GridBagLayout gbl_statusPanel = new GridBagLayout();
		gbl_statusPanel.columnWidths = new int[]{0, 0, 0};
		gbl_statusPanel.rowHeights = new int[]{0, 0, 0};
		gbl_statusPanel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_statusPanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		statusPanel.setLayout(gbl_statusPanel);
		
		btnReset = new JButton("Reset");
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionReset();
			}
		});
		
		// Reads "Idle" or "Active" once actionReset or setMonitor has run.
		labelStatus = new JLabel("N/A");
		GridBagConstraints gbc_labelStatus = new GridBagConstraints();
		gbc_labelStatus.anchor = GridBagConstraints.WEST;
		gbc_labelStatus.insets = new Insets(0, 4, 5, 5);
		gbc_labelStatus.gridx = 0;
		gbc_labelStatus.gridy = 0;
		statusPanel.add(labelStatus, gbc_labelStatus);
		btnReset.setMargin(new Insets(2, 4, 2, 4));
		btnReset.setOpaque(false);
		btnReset.setToolTipText("Reset counters");
		GridBagConstraints gbc_btnReset = new GridBagConstraints();
		gbc_btnReset.weightx = 1.0;
		gbc_btnReset.insets = new Insets(0, 4, 5, 4);
		gbc_btnReset.anchor = GridBagConstraints.EAST;
		gbc_btnReset.gridx = 1;
		gbc_btnReset.gridy = 0;
		statusPanel.add(btnReset, gbc_btnReset);
		
		panelTitle = new JPanel();
		panelTitle.setOpaque(false);
		GridBagConstraints gbc_panelTitle = new GridBagConstraints();
		gbc_panelTitle.insets = new Insets(4, 4, 4, 4);
		gbc_panelTitle.fill = GridBagConstraints.BOTH;
		gbc_panelTitle.gridx = 0;
		gbc_panelTitle.gridy = 1;
		statusPanel.add(panelTitle, gbc_panelTitle);
		// Four rows of titles, in the same order as the views passed to viewComponent: events,
		// time, frames, rate.
		panelTitle.setLayout(new GridLayout(4, 1, 0, 0));
		
		JLabel lblNewLabel_1 = new JLabel("Events:");
		panelTitle.add(lblNewLabel_1);
		lblNewLabel_1.setToolTipText("Number of events");
		
		lblNewLabel_4 = new JLabel("Time:");
		panelTitle.add(lblNewLabel_4);
		lblNewLabel_4.setToolTipText("Elapsed time (millis)");
		
		JLabel lblNewLabel = new JLabel("Frames:");
		panelTitle.add(lblNewLabel);
		lblNewLabel.setToolTipText("Number of frames");
		
		JLabel lblFps = new JLabel("Rate~:");
		panelTitle.add(lblFps);
		lblFps.setToolTipText("Average frames per second");
		
		// Draws the four counter values in column 1, beside the titles.
		viewComponent = new ViewComponent();
		GridBagConstraints gbc_viewComponent = new GridBagConstraints();
		gbc_viewComponent.insets = new Insets(4, 0, 4, 4);
		gbc_viewComponent.fill = GridBagConstraints.BOTH;
		gbc_viewComponent.weightx = 1.0;
		gbc_viewComponent.gridx = 1;
		gbc_viewComponent.gridy = 1;
		statusPanel.add(viewComponent, gbc_viewComponent);
	}

	public AudioMonitorDevice getDevice() {
		return device;
	}

	/**
	 * refresh rebuilds the meter rows for the new device; a null device gives one port with the
	 * meter off.
	 */
	public void setDevice(AudioMonitorDevice device) {
		this.device = device;
		refresh();
	}

	protected void initAudioMonitorPanel() {
		// update writes new values into these buffers with setLong and setMillis; the TextViews
		// keep pointing at the same CharSeq objects.
		charSeqEvents = new CharSeq(new char[CharSeq.MIN_LONG_LEN], 0, 0);
		charSeqFrames = new CharSeq(new char[CharSeq.MIN_LONG_LEN], 0, 0);
		charSeqFPS = new CharSeq(new char[CharSeq.MIN_LONG_LEN], 0, 0);
		charSeqTime = new CharSeq(new char[CharSeq.MIN_LONG_LEN], 0, 0);

		textViewEvents = new TextView();
		textViewEvents.setText(charSeqEvents);
		textViewFrames = new TextView();
		textViewFrames.setText(charSeqFrames);
		textViewTime = new TextView();
		textViewTime.setText(charSeqTime);
		textViewFPS = new TextView();
		textViewFPS.setText(charSeqFPS);

		viewComponent.setOpaque(true);
		// This order has to match the row offsets set in initTextViews and the title order in
		// panelTitle.
		viewComponent.setViews(new View[] { 
				textViewEvents, textViewTime, textViewFrames, textViewFPS });

		// Needs labelStatus for its font, so it runs only after initialize.
		initTextViews();

		addHierarchyListener(hierarchyHandler);

		addMouseListener(mouseHandler);
		// Also registered on meterPanel, so a right-click over the meter area opens the popup too.
		meterPanel.addMouseListener(mouseHandler);

		// Live meters use these color arrays, built from the low and high colors with counts 20
		// and 30.
		ledPaints = BarUnitMeter.createColorArray(COLOR_LED_LO, COLOR_LED_HI, 20);
		errPaints = BarUnitMeter.createColorArray(COLOR_ERR_LO, COLOR_ERR_HI, 30);
		// Two equal colors, so disabled meters are drawn in a single flat color.
		disPaints = new Paint[] { COLOR_DISABLED, COLOR_DISABLED };
		
		popupMenu = new JPopupMenu();
		
		JMenuItem popupItemInputPorts = new JMenuItem("Input Ports...");
		popupMenu.add(popupItemInputPorts);
		popupItemInputPorts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPortCountDialog();
			}
		});
		popupItemInputPorts.setToolTipText("Set number of ports...");

		JMenuItem popupItemRefreshRate = new JMenuItem("Refresh Rate...");
		popupMenu.add(popupItemRefreshRate);
		popupItemRefreshRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showRefreshRateDialog();
			}
		});
		popupItemRefreshRate.setToolTipText("Set refresh rate...");

		popupItemAudioMeter = new JCheckBoxMenuItem("Audio Meter");
		popupMenu.add(popupItemAudioMeter);
		popupItemAudioMeter.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) { 
					setMeter(e.getStateChange() == ItemEvent.SELECTED);
				}
			}
		});
		popupItemAudioMeter.setToolTipText("Toggle audio meter (on/off)");
		
		// No monitor exists yet, so this takes the idle branch: the label shows "Idle" and every
		// counter shows zero.
		actionReset();
	}
	
	/**
	 * Synchronized with setMonitor and setMeter. The finally block clears refreshing even if
	 * building a meter throws.
	 */
	public synchronized void refresh() {
		try {
			refreshing = true;
			
			// Fallbacks for a missing device: one port and the meter off.
			int inputPortCount = 1; 
			boolean meterEnabled = false;
			
			AudioMonitorDevice dev = getDevice();
			if (dev != null) {
				inputPortCount = dev.getInputPortCount();
				meterEnabled = dev.isMeterEnabled();
			}
			
			// Copies the device's meter flag into the panel; setMeter also updates the checkbox,
			// which the refreshing flag keeps from echoing back.
			if (meterEnabled != meter) {
				setMeter(meterEnabled);
			}

			Border border = new LineBorder(new Color(0.0f, 0.0f, 0.0f, 0.5f));
			int gap = 2;

			// Old row wrappers are discarded and new ones are built for the new port count.
			meterPanel.removeAll();
			meterPanel.setLayout(new GridLayout(inputPortCount, 1, gap, gap));
			meterPanel.setOpaque(false);
			
			BarUnitMeter[] oldMeters = meters;

			BarUnitMeter[] newMeters = new BarUnitMeter[inputPortCount];
			
			for (int i = 0; i < inputPortCount; i++) {

				BarUnitMeter bum = null;
				// Meters are reused by index so their values and settings survive. For example,
				// going from 2 ports to 4 keeps meters 0 and 1 and creates 2 and 3, and going from
				// 4 to 2 drops meters 2 and 3.
				if (oldMeters != null && (i < oldMeters.length)) {
					bum = oldMeters[i];
				}
				if (bum == null) {
					bum = new BarUnitMeter();
					bum.setOrientation(BarUnitMeter.HORIZONTAL);
					// Scale runs from 0 to 1.1 with the limit at 1.0, leaving room above the
					// limit.
					bum.setMin(0.0d);
					bum.setThreshold(0.001d);
					bum.setLimit(1.0d);
					bum.setMax(1.1d);
				}
				// Live colors need both the meter flag and an attached monitor; otherwise the
				// meter stays gray.
				if (meter && monitor != null) {
					bum.setLedPaints(ledPaints);
					bum.setErrPaints(errPaints);
				} else {
					bum.setLedPaints(disPaints);
					bum.setErrPaints(disPaints);
				}
				
				newMeters[i] = bum;

				// A new wrapper is created each time because removeAll dropped the previous ones,
				// even for meters that are reused.
				MonitorComponent mc = new MonitorComponent();
				mc.setOpaque(true);
				mc.setBackgroundPaint(Color.BLACK);
				mc.setMonitor(bum);
				// A small preferred size lets the grid stretch each row to share the available
				// height.
				mc.setPreferredSize(new Dimension(10, 10));

				JPanel mp = new JPanel();
				mp.setLayout(new GridLayout(1, 1));
				mp.setBorder(border);
				mp.setOpaque(false);
				mp.add(mc);

				meterPanel.add(mp);
				
			} // loop

			// The array is published only after the loop, so update sees either the old set of
			// meters or the full new one.
			meters = newMeters;
			
			// validate is needed after removeAll and add so the new rows are laid out before
			// repainting.
			meterPanel.validate();
			meterPanel.repaint();

		} finally {
			refreshing = false;
		}
	}

	protected JButton getBtnReset() {
		return btnReset;
	}

	/**
	 * Runs on the event thread through Update. Reads the monitor's fields directly and does
	 * nothing unless the event count changed since the last pass.
	 */
	public void update() {

		AudioMonitor mon = monitor;
		if (mon == null) {
			return;
		}
		
		long events = mon.events;
		
		if (events != oldEvents) {
			
			long frames = mon.frames;
			int lastFrms = mon.lastFrames;
			// Span between the first and last timestamps in nanoseconds, shown in milliseconds
			// after dividing by 1,000,000.
			long nanos = mon.lastTime - mon.firstTime;  
			
			charSeqEvents.setLong(events);
			charSeqFrames.setLong(frames);
			charSeqTime.setMillis(nanos / 1000000L);

			long fps = 0;
			// Rate is (frames minus lastFrames) times 1e9, divided by the span. For example, 1024
			// frames with lastFrames 256 over 500,000,000 ns gives 768e9 / 5e8 = 1536. A zero
			// span, such as right after a reset, leaves the rate at 0 and avoids dividing by zero.
			if (nanos > 0) {
				fps = Math.round((double)((frames - lastFrms) * 1000000000L) / nanos); 
			}
			if (fps != oldFPS) {
				charSeqFPS.setLong(fps);
			}

			oldEvents = events;
			oldFPS = fps;

			viewComponent.repaint();
			
			if (meter) {

				BarUnitMeter[] arr = meters;
				// The peaks array is shared with the monitor. Each slot is read and then reset to
				// negative infinity to mark it consumed, so only ports with a new peak since the
				// last pass change their meter value.
				double[] peaks = mon.peaks;
				
				// Using the shorter length keeps indexes valid while the port count and the
				// monitor's peaks array disagree.
				int n = Math.min(arr.length, peaks.length);
				
				for (int i = 0; i < n; i++) {
					double peak = peaks[i];
					peaks[i] = Double.NEGATIVE_INFINITY;
					if (peak != Double.NEGATIVE_INFINITY) {
						arr[i].setValue(peak);
					}
				}

				// First pass after the meter was switched on: the meters switch to live colors.
				if (!wasMeter) {
					wasMeter = true;
					for (int i = 0; i < n; i++) {
						arr[i].setLedPaints(ledPaints);
						arr[i].setErrPaints(errPaints);
					}
				}

				meterPanel.repaint();
				
			} else if (wasMeter) {

				wasMeter = false;
				
				BarUnitMeter[] arr = meters;
				double[] peaks = mon.peaks;
				
				int n = Math.min(arr.length, peaks.length);
				
				for (int i = 0; i < n; i++) {
					peaks[i] = Double.NEGATIVE_INFINITY;
					arr[i].setValue(0.0d);
					arr[i].setLedPaints(disPaints);
					arr[i].setErrPaints(disPaints);
				}
				
				meterPanel.repaint();
			}
		}
	}

	/**
	 * With a monitor attached, only the monitor's counters are reset and the display follows on
	 * later updates. Without one, the display is zeroed directly, and oldEvents becomes 0 to
	 * match.
	 */
	protected void actionReset() {
		AudioMonitor mon = monitor;
		if (mon != null) {
			mon.reset();
		} else {
			oldEvents = 0l;
			labelStatus.setText("Idle");

			charSeqEvents.setLong(0);
			charSeqFrames.setLong(0);
			charSeqTime.setMillis(0);
			charSeqFPS.setLong(0);

			viewComponent.repaint();
		}
	}

	public AudioMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Handles three cases: detaching, attaching when none was set, and swapping one monitor for
	 * another. A swap changes only the reference and keeps the timer, label and meter colors as
	 * they are.
	 */
	public synchronized void setMonitor(AudioMonitor newMonitor) {
		if (monitor == newMonitor) {
			return;
		}
		if (newMonitor == null) {

			monitor = null;
			
			// monitor is cleared first, so startStopTimer sees null and stops the timer.
			startStopTimer();

			labelStatus.setText("Idle");

			BarUnitMeter[] bums = meters;
			for (int i = 0; i < bums.length; i++) {
				BarUnitMeter bum = bums[i];
				bum.setValue(0.0d);
				bum.setLedPaints(disPaints);
				bum.setErrPaints(disPaints);				
			}

			meterPanel.repaint();
			
		} else if (monitor == null) {
			
			monitor = newMonitor;

			labelStatus.setText("Active");

			// With the meter off, the meters stay in their disabled colors; update switches them
			// later if the meter is turned on.
			if (meter) {
				BarUnitMeter[] bums = meters;
				for (int i = 0; i < bums.length; i++) {
					BarUnitMeter bum = bums[i];
					bum.setValue(0.0d);
					bum.setLedPaints(ledPaints);
					bum.setErrPaints(errPaints);
				}
				meterPanel.repaint();
			}
			
			// Runs after monitor is set, so the timer can start if the panel is showing.
			startStopTimer();

		} else {
			
			monitor = newMonitor;
			
		}
	}

	/**
	 * Does nothing until setStudio has created a timer. The check-then-act on isActive keeps
	 * repeated calls from starting or stopping the timer twice.
	 */
	protected void startStopTimer() {
		Timer tima = timer;
		if (tima == null) {
			return;
		}
		if (monitor != null && isShowing()) {
			if (!tima.isActive()) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Starting AudioMonitor update timer: " + timer);
				}
				tima.start();
			}
		} else {
			if (tima.isActive()) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Stopping AudioMonitor update timer: " + timer);
				}
				tima.stop();
			}
		}
	}

	protected JLabel getLabelStatus() {
		return labelStatus;
	}
		
	public boolean isMeter() {
		return meter;
	}

	/**
	 * Writes to the device only when its flag differs, so refresh reading the flag back does not
	 * loop. Meter colors are not changed here; update applies the change on its next pass that
	 * sees new events.
	 */
	public synchronized void setMeter(boolean meter) {
		if (this.meter == meter) {
			return;
		}
		this.meter = meter;
		
		AudioMonitorDevice amd = device;
		if (amd != null && amd.isMeterEnabled() != meter) {
			amd.setMeterEnabled(meter);
		}
		
		if (popupItemAudioMeter.isSelected() != meter) {
			popupItemAudioMeter.setSelected(meter);			
		}
	}

	protected void showMonitorPopup(Component comp, int x, int y) {
		if (popupMenu != null && comp != null) {
			popupMenu.show(comp, x, y);
		}
	}

	/**
	 * Cancel, blank input, a non-number or a value outside 1 to MAX_INPUT_PORTS all return without
	 * changing anything.
	 */
	protected void showPortCountDialog() {
		if (device == null || refreshing) {
			return;
		}
		
		int oldCount = device.getInputPortCount();
		
		String message = "Input Ports: 1-16";
		String initialSelectionValue = String.valueOf(oldCount);
		
		String newValue = JOptionPane.showInputDialog(this, message, initialSelectionValue);

		if (newValue == null) { // cancel
			return;
		}

		newValue = newValue.trim();
		if (newValue.length() < 1) {
			return;
		}
		
		int newCount;
		try {
			newCount = Integer.parseInt(newValue);
		} catch (NumberFormatException e) {
			return;
		}
		
		if (newCount <= 0 || newCount > AudioMonitorDevice.MAX_INPUT_PORTS) {
			return;
		}
		
		// A failure is logged and refresh still runs, so the rows match whatever count the device
		// now reports.
		try {
			device.setInputPortCount(newCount);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		// refresh GUI
		refresh();
	}

	protected ViewComponent getViewComponent() {
		return viewComponent;
	}

	public Studio getStudio() {
		return studio;
	}

	/**
	 * The old timer is stopped and a new one is created with the current delay; startStopTimer
	 * starts it when a monitor is attached and the panel is showing.
	 */
	public void setStudio(Studio studio) {
		if (this.studio == studio) {
			return;
		}
		Timer old = timer;
		if (old != null && old.isActive()) {
			old.stop();
		}
		this.studio = studio;
		Timer tima = null;
		if (studio != null) {
			// The timer gets updateLater rather than update, so its ticks go through the merging
			// step before reaching the event thread.
			tima = studio.createTimer(updateLater, timerDelay);
		}
		timer = tima;
		startStopTimer();
	}

	public int getTimerDelay() {
		return timerDelay;
	}

	public void setTimerDelay(int timerDelay) {
		this.timerDelay = timerDelay;
		Timer tima = timer;
		if (tima != null) {
			tima.setDelay(timerDelay);
		}
	}

	/**
	 * Accepts rates above 0 up to MAX_REFRESH_RATE. A stored rate of 0 or below is shown as the
	 * default. No refresh is needed because the layout does not depend on the rate.
	 */
	protected void showRefreshRateDialog() {
		if (device == null || refreshing) {
			return;
		}
		
		double oldRate = device.getRefreshRate();
		if (oldRate <= 0.0d) {
			oldRate = AudioMonitorDevice.DEFAULT_REFRESH_RATE;
		}
		
		String message = "Refresh Rate: > 0.0 .. max. 1000.0 / sec.";
		String initialSelectionValue = String.valueOf(oldRate);
		
		String newValue = JOptionPane.showInputDialog(this, message, initialSelectionValue);

		if (newValue == null) { // cancel
			return;
		}

		newValue = newValue.trim();
		if (newValue.length() < 1) {
			return;
		}
		
		double newRate;
		try {
			newRate = Double.parseDouble(newValue);
		} catch (NumberFormatException e) {
			return;
		}
		
		if (newRate <= 0.0d || newRate > AudioMonitorDevice.MAX_REFRESH_RATE) {
			return;
		}
		
		try {
			device.setRefreshRate(newRate);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// Swing can call setFont while the superclass constructor runs, before initialize has
		// created the components; the null check skips the text views until they exist.
		if (viewComponent != null) {
			initTextViews();
		}
	}

	protected void initTextViews() {
		// Uses labelStatus's font, not this panel's, so the values match the neighboring labels.
		Font font = labelStatus.getFont();
		Color fontBack = getBackground();
		Color fontColor = getForeground();
		FontMetrics metrics = getFontMetrics(font); 
		int trans = 0x01;
		// One cache is shared by all four views and built from the current background and
		// foreground colors, so it has to be rebuilt when the font changes.
		FontCache fontCache = new ImageFontCache(metrics, fontBack, fontColor, trans);
		textViewEvents.setFont(fontCache);
		textViewTime.setFont(fontCache);
		textViewFrames.setFont(fontCache);
		textViewFPS.setFont(fontCache);

		int fontHeight = metrics.getHeight();
		
		// Each view is one font-height row with unbounded width. For example, a height of 16
		// places the rows at y = 0, 16, 32 and 48.
		textViewEvents.setBounds(new Rectangle(0, 0, Integer.MAX_VALUE, fontHeight));
		textViewTime.setBounds(new Rectangle(0, fontHeight, Integer.MAX_VALUE, fontHeight));
		textViewFrames.setBounds(new Rectangle(0, fontHeight * 2, Integer.MAX_VALUE, fontHeight));
		textViewFPS.setBounds(new Rectangle(0, fontHeight * 3, Integer.MAX_VALUE, fontHeight));
		viewComponent.setBack(fontBack);
	}
	
}
