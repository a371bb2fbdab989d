/*
 * Shows one row per device input port with its level as decibels and as a percentage, read from an
 * RmsMeter that a Swing Timer polls. refresh pulls the meter-enabled flag and input port count
 * from the RmsMeterDevice and rebuilds the rows when the count changes, while update writes the
 * latest values into those rows. setRmsMeter starts the timer when a meter first arrives and stops
 * it when the meter is cleared. A popup menu on the panel changes the port count through a dialog
 * and toggles the meter, and setMeter keeps the panel flag, the device and the menu checkbox in
 * agreement.
 */
package com.peltadex.audio.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RmsMeterPanel extends JPanel implements AudioCommonConst {

	private static final long serialVersionUID = 2627742315525928757L;

	private static final Logger logger = Logger
			.getLogger(RmsMeterPanel.class.getName());

	/**
	 * Source of the meter-enabled flag and the input port count; while null, refresh builds zero
	 * rows and setMeter changes only local state.
	 */
	private RmsMeterDevice device;

	/**
	 * Polled by update on each timer tick; because only setRmsMeter starts and stops the timer,
	 * the timer runs only while this is non-null.
	 */
	private RmsMeter rmsMeter;

	private Timer timer;

	/**
	 * Timer period in milliseconds, used both as the initial delay and as the repeat delay.
	 */
	private int timerDelay = 500;

	/**
	 * Frame count last drawn by update; -1 differs from any real count, so the first tick after a
	 * reset always redraws.
	 */
	private long oldFrames = -1L;

	/**
	 * Panel copy of the meter-enabled state, pushed to the device and the menu checkbox by
	 * setMeter.
	 */
	private boolean meter;

	private MouseHandler mouseHandler = new MouseHandler();

	private JPopupMenu popupMenu;

	private JCheckBoxMenuItem popupItemAudioMeter;

	/**
	 * True only while refresh runs, so the checkbox listener and the port dialog ignore changes
	 * that refresh itself causes.
	 */
	private boolean refreshing = false;

	/**
	 * Labels of one port row: title, dB value, dB unit, percent value and percent unit; created in
	 * refresh and written by update.
	 */
	protected class RmsPort {

		protected JLabel portTitleLabel;

		protected JLabel dbValueLabel;

		protected JLabel dbInfoLabel;

		protected JLabel rmsValueLabel;

		protected JLabel rmsInfoLabel;

	}

	private RmsPort[] rmsPorts;

	private JButton btnReset;

	private JPanel portPanel;

	private JLabel labelStatus;

	private JPanel rmsPanel;

	/**
	 * Checks for the popup trigger on both press and release because platforms differ on which of
	 * the two events carries it.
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
	 * initialize must run first: initRmsMeterPanel adds a listener to rmsPanel and its closing
	 * actionReset writes labelStatus, both created there.
	 */
	public RmsMeterPanel() {
		initialize();
		initRmsMeterPanel();
	}

	/**
	 * Initialize the contents of the panel.
	 */
	private void initialize() {
		// Two rows in one column: the port area gets all extra height (weighty 1) and the status
		// bar below keeps its preferred height.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0 };
		gridBagLayout.columnWeights = new double[] { 0.0 };
		setLayout(gridBagLayout);
		setSize(new Dimension(239, 233));

		portPanel = new JPanel();
		portPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Ports",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_portPanel = new GridBagConstraints();
		gbc_portPanel.weighty = 1.0;
		gbc_portPanel.insets = new Insets(4, 4, 0, 4);
		gbc_portPanel.fill = GridBagConstraints.BOTH;
		gbc_portPanel.gridx = 0;
		gbc_portPanel.gridy = 0;
		add(portPanel, gbc_portPanel);
		GridBagLayout gbl_portPanel = new GridBagLayout();
		gbl_portPanel.columnWidths = new int[] { 0 };
		gbl_portPanel.rowHeights = new int[] { 0 };
		gbl_portPanel.columnWeights = new double[] { 0.0 };
		gbl_portPanel.rowWeights = new double[] { 0.0 };
		portPanel.setLayout(gbl_portPanel);

		// Container for the per-port rows; refresh empties and refills it whenever the port count
		// changes.
		rmsPanel = new JPanel();
		rmsPanel.setToolTipText("RMS Meter");
		rmsPanel.setOpaque(false);
		GridBagConstraints gbc_rmsPanel = new GridBagConstraints();
		gbc_rmsPanel.insets = new Insets(4, 4, 4, 4);
		gbc_rmsPanel.weighty = 1.0;
		gbc_rmsPanel.weightx = 1.0;
		gbc_rmsPanel.fill = GridBagConstraints.BOTH;
		gbc_rmsPanel.gridx = 0;
		gbc_rmsPanel.gridy = 0;
		portPanel.add(rmsPanel, gbc_rmsPanel);
		GridBagLayout gbl_rmsPanel = new GridBagLayout();
		gbl_rmsPanel.columnWidths = new int[] { 0 };
		gbl_rmsPanel.rowHeights = new int[] { 0 };
		gbl_rmsPanel.columnWeights = new double[] { Double.MIN_VALUE };
		gbl_rmsPanel.rowWeights = new double[] { Double.MIN_VALUE };
		rmsPanel.setLayout(gbl_rmsPanel);

		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Status",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_statusPanel = new GridBagConstraints();
		gbc_statusPanel.weightx = 1.0;
		gbc_statusPanel.insets = new Insets(4, 4, 4, 4);
		gbc_statusPanel.fill = GridBagConstraints.BOTH;
		gbc_statusPanel.gridx = 0;
		gbc_statusPanel.gridy = 1;
		add(statusPanel, gbc_statusPanel);
		GridBagLayout gbl_statusPanel = new GridBagLayout();
		gbl_statusPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_statusPanel.rowHeights = new int[] { 0, 0 };
		gbl_statusPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_statusPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		statusPanel.setLayout(gbl_statusPanel);

		btnReset = new JButton("Reset");
		// Reset either clears the meter counters or, with no meter attached, marks the panel idle.
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionReset();
			}
		});

		labelStatus = new JLabel("N/A");
		GridBagConstraints gbc_labelStatus = new GridBagConstraints();
		gbc_labelStatus.anchor = GridBagConstraints.WEST;
		gbc_labelStatus.insets = new Insets(0, 4, 0, 5);
		gbc_labelStatus.gridx = 0;
		gbc_labelStatus.gridy = 0;
		statusPanel.add(labelStatus, gbc_labelStatus);
		btnReset.setMargin(new Insets(2, 4, 2, 4));
		btnReset.setOpaque(false);
		btnReset.setToolTipText("Reset counters");
		GridBagConstraints gbc_btnReset = new GridBagConstraints();
		gbc_btnReset.weightx = 1.0;
		gbc_btnReset.insets = new Insets(0, 4, 0, 4);
		gbc_btnReset.anchor = GridBagConstraints.EAST;
		gbc_btnReset.gridx = 1;
		gbc_btnReset.gridy = 0;
		statusPanel.add(btnReset, gbc_btnReset);

	}

	public RmsMeterDevice getDevice() {
		return device;
	}

	/**
	 * The refresh that follows reads the new device's meter flag and port count; a null device
	 * leaves zero rows.
	 */
	public void setDevice(RmsMeterDevice device) {
		this.device = device;
		refresh();
	}

	protected void initRmsMeterPanel() {

		// Each tick runs update on the event dispatch thread; the timer is only created here and
		// started later by setRmsMeter.
		timer = new Timer(timerDelay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});

		addMouseListener(mouseHandler);
		rmsPanel.addMouseListener(mouseHandler);

		popupMenu = new JPopupMenu();
		JMenuItem popupItemInputPorts = new JMenuItem("Input Ports...");
		popupMenu.add(popupItemInputPorts);
		popupItemInputPorts.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				showPortCountDialog();

			}
		});
		popupItemInputPorts.setToolTipText("Set number of ports...");

		popupItemAudioMeter = new JCheckBoxMenuItem("RMS Meter");
		popupMenu.add(popupItemAudioMeter);
		popupItemAudioMeter.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Skipped during refresh so a checkbox change made by setMeter there is not
				// written back a second time.
				if (!refreshing)
					setMeter(e.getStateChange() == ItemEvent.SELECTED);
			}

		});
		popupItemAudioMeter.setToolTipText("RMS meter enabled ?");

		// With no meter attached yet, this sets the status to "Idle" and oldFrames to -1.
		actionReset();

	}

	/**
	 * Syncs the panel to the device: adopts its meter flag, then rebuilds the rows if the port
	 * count changed, then relays out and repaints.
	 */
	public synchronized void refresh() {

		try {

			refreshing = true;

			boolean meterEnabled = false;
			int portCount = 0;
			RmsMeterDevice dev = getDevice();
			if (dev != null) {
				meterEnabled = dev.isMeterEnabled();
				portCount = dev.getInputPortCount();
			}

			// setMeter also sets the checkbox; the refreshing flag keeps the resulting item event
			// from calling setMeter again.
			if (meterEnabled != meter)
				setMeter(meterEnabled);

			// Rows are rebuilt only when the count changes, so unchanged rows keep their last
			// values; the first call always builds, even for zero ports, leaving an empty array.
			if (rmsPorts == null || rmsPorts.length != portCount) {
				rmsPanel.removeAll();
				RmsPort[] newPorts = new RmsPort[portCount];
				for (int i = 0; i < newPorts.length; i++) {

					RmsPort rmsPort = new RmsPort();

					JLabel label;
					GridBagConstraints gbc;

					// one constraints object per row; row and anchor carry over to the following columns
					label = new JLabel("In-" + (i + 1) + ":");
					gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = i;
					gbc.anchor = GridBagConstraints.WEST;
					rmsPanel.add(label, gbc);
					rmsPort.portTitleLabel = label;

					label = new JLabel("N/A");
					gbc.gridx = 1;
					// The two value columns take the spare width (weightx 1) while the unit
					// columns take none, keeping units next to their numbers.
					gbc.weightx = 1.0;
					gbc.anchor = GridBagConstraints.EAST;
					rmsPanel.add(label, gbc);
					rmsPort.dbValueLabel = label;

					label = new JLabel(" dB");
					gbc.gridx = 2;
					gbc.weightx = 0f;
					rmsPanel.add(label, gbc);
					rmsPort.dbInfoLabel = label;

					label = new JLabel("N/A");
					gbc.gridx = 3;
					gbc.weightx = 1.0;
					rmsPanel.add(label, gbc);
					rmsPort.rmsValueLabel = label;

					label = new JLabel(" %");
					gbc.gridx = 4;
					gbc.weightx = 0f;
					rmsPanel.add(label, gbc);
					rmsPort.rmsInfoLabel = label;

					newPorts[i] = rmsPort;

				}
				rmsPorts = newPorts;
			}

			// validate is needed after removeAll and add so the new rows get laid out before
			// repainting.
			validate();
			repaint();

		} finally {

			// Cleared in finally so an exception from the device cannot leave the listener and
			// dialog blocked.
			refreshing = false;

		}

	}

	protected JButton getBtnReset() {
		return btnReset;
	}

	/**
	 * Redraws the rows from the meter's current values, but only when its frame count has moved
	 * since the last draw.
	 */
	public void update() {

		RmsMeter rm = rmsMeter;
		if (rm == null)
			return;

		long frames = rm.frames;
		// An unchanged frame count means no new audio since the last tick, so the labels are left
		// as they are.
		if (frames == oldFrames)
			return;

		RmsPort[] ports = rmsPorts;
		if (ports != null) {

			double[] ms = rm.ms;
			// Only ports that have both a row and a meter channel are written; extra rows keep
			// their old text.
			int n = Math.min(ports.length, ms.length);
			for (int i = 0; i < n; i++) {

				RmsPort port = ports[i];
				double rms = rm.rms(i);

				String sDB;

				// A level of zero, below zero or NaN shows "N/A" in the dB column.
				if (rms <= 0.0 || Double.isNaN(rms)) {
					sDB = "N/A";
				} else {

					// Rounds to one decimal: a dB value of -6.0206 becomes -60.206, rounds to -60
					// and shows as -6.0.
					sDB = Double.toString(Math.round(RmsMeter.db(rms) * 10) / 10.0);

				}

				port.dbValueLabel.setText(sDB);
				// Shows the level as a percentage with one decimal: 0.5 becomes 500, then 50.0;
				// NaN rounds to 0 and shows 0.0.
				port.rmsValueLabel
						.setText(Double.toString(Math.round(rms * 1000) / 10.0));

			}

		}

		// Recorded even when there are no rows, so the same frame count is not processed twice.
		oldFrames = frames;

	}

	/**
	 * With a meter attached only its counters are reset, and the next changed frame count redraws
	 * the rows; without one, oldFrames returns to -1 and the status reads "Idle".
	 */
	protected void actionReset() {

		RmsMeter rm = rmsMeter;
		if (rm != null) {
			rm.reset();
		} else {
			oldFrames = -1L;
			labelStatus.setText("Idle");
		}

	}

	public RmsMeter getRmsMeter() {
		return rmsMeter;
	}

	/**
	 * Only a change between null and non-null starts or stops the timer and sets the status;
	 * swapping one meter for another keeps the timer running.
	 */
	public synchronized void setRmsMeter(RmsMeter newMeter) {

		if (rmsMeter == newMeter) {
			return;
		}

		if (newMeter == null) {

			rmsMeter = null;
			if (logger.isLoggable(Level.FINER))
				logger.finer("Stopping RmsMeter update timer: " + timer);
			timer.stop();
			labelStatus.setText("Idle");

		} else if (rmsMeter == null) {

			rmsMeter = newMeter;
			if (logger.isLoggable(Level.FINER))
				logger.finer("Starting RmsMeter update timer: " + timer);
			timer.start();
			labelStatus.setText("Active");

		} else {

			rmsMeter = newMeter;

		}

	}

	protected JLabel getLabelStatus() {
		return labelStatus;
	}

	public boolean isMeter() {
		return meter;
	}

	/**
	 * Stops at the guard when nothing changes, which also ends the loop started by
	 * popupItemAudioMeter.setSelected firing the item listener.
	 */
	public synchronized void setMeter(boolean meter) {

		if (this.meter == meter)
			return;

		this.meter = meter;

		RmsMeterDevice dev = device;
		if (dev != null) {
			// The device is written only when its flag differs, avoiding redundant setMeterEnabled
			// calls when refresh has just read it.
			if (dev.isMeterEnabled() != meter)
				dev.setMeterEnabled(meter);
		}

		if (popupItemAudioMeter.isSelected() != meter)
			popupItemAudioMeter.setSelected(meter);

	}

	protected void showMonitorPopup(Component comp, int x, int y) {

		if (popupMenu == null || comp == null)
			return;

		popupMenu.show(comp, x, y);

	}

	/**
	 * Asks for a new input port count and applies it to the device; cancel, blank, non-numeric or
	 * out-of-range input leaves everything unchanged.
	 */
	protected void showPortCountDialog() {

		if (device == null)
			return;

		if (refreshing)
			return;

		int oldCount = device.getInputPortCount();

		String message = "Input Ports: 1-16";
		String initialSelectionValue = String.valueOf(oldCount);

		String newValue = JOptionPane.showInputDialog(this, message,
				initialSelectionValue);

		if (newValue == null)
			return;

		newValue = newValue.trim();
		if (newValue.length() < 1)
			return;

		int newCount;
		try {
			newCount = Integer.parseInt(newValue);
		} catch (NumberFormatException e) {
			return;
		}

		// Accepts 1 up to RmsMeterDevice.MAX_INPUT_PORTS; 0, negatives and larger values are
		// dropped silently.
		if (newCount <= 0 || newCount > RmsMeterDevice.MAX_INPUT_PORTS)
			return;

		try {

			device.setInputPortCount(newCount);

		} catch (Exception e) {

			// A rejected count is only logged; the dialog does not report it to the user.
			logger.log(Level.SEVERE, e.getMessage(), e);

		}

		// Runs even after a failed set, so the rows always match whatever count the device now
		// reports.
		refresh();

	}

	protected JPanel getRmsPanel() {
		return rmsPanel;
	}

	public int getTimerDelay() {
		return timerDelay;
	}

	/**
	 * Sets both the initial delay and the repeat delay, so a restarted timer also waits the new
	 * period before its first tick.
	 */
	public void setTimerDelay(int timerDelay) {
		this.timerDelay = timerDelay;
		timer.setInitialDelay(timerDelay);
		timer.setDelay(timerDelay);
	}

}
