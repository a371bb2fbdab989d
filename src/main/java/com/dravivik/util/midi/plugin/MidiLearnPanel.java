/*
 * Builds a panel that learns one MIDI note or controller from incoming events. Events added to the
 * shared list model reach ListDataHandler, which sends each one through handleMidiEvent to a note
 * or controller handler that creates or refreshes a row panel for that number. All row check boxes
 * share one ButtonGroup, and handleControllerSelected copies the chosen row's device, channel and
 * number into the public fields and enables OK. The lock toggle and the autoSelect flag decide
 * whether each new event also moves the selection. showMidiLearnDialog shows the panel in a modal
 * dialog and reports whether OK closed it.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.MidiDeviceEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MidiLearnPanel extends JPanel {

	private static final long serialVersionUID = -8884516726438024715L;

	/**
	 * Filters used by handleMidiEvent: MODE_ALL passes notes and controllers, MODE_NOTE_ONLY drops
	 * control changes, and MODE_CONTROLLER_ONLY drops note on and note off.
	 */
	public static final int MODE_ALL = 0;
	public static final int MODE_NOTE_ONLY = 1;
	public static final int MODE_CONTROLLER_ONLY = 2;

	/**
	 * Feeds each element added to the model into handleMidiEvent; removals and content changes are
	 * ignored, so clearing the model leaves the learned rows in place.
	 */
	protected class ListDataHandler implements ListDataListener {

		public void intervalAdded(ListDataEvent e) {
			int index0 = e.getIndex0();
			int index1 = e.getIndex1();
			// The two indices of a ListDataEvent may come in either order, so they are sorted to
			// make the loop cover the whole range inclusively.
			if (index0 > index1) {
				int swap = index0;
				index0 = index1;
				index1 = swap;
			}
			for (int i = index0; i <= index1; i++) {
				// Each element is cast to MidiEvent, so the model must hold only MidiEvent
				// objects.
				handleMidiEvent((MidiEvent) model.getElementAt(i));
			}
		}

		public void intervalRemoved(ListDataEvent e) {
		}

		public void contentsChanged(ListDataEvent e) {
		}
	}

	/**
	 * Runs whenever a row check box changes state, and from then on the selection becomes the
	 * learned value.
	 */
	protected class SelectedItemHandler implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// A selection that a handler made on its own sets autoSelected first, so only a
			// selection by the user presses the lock. The lock then turns autoSelect off through
			// handleScrollLockChanged, and later events no longer move the choice.
			if (!autoSelected) {
				getTglbtnLock().setSelected(true);
			}
			handleControllerSelected();
		}
	}

	private MidiManager midiManager;
	private MidiFormatter midiFormatter;
	private MidiEventListModel model;
	/**
	 * When true, each incoming event selects its row and scrolls to it; the lock toggle sets this
	 * to the inverse of its own state.
	 */
	private boolean autoSelect = true;
	/**
	 * Raised only for the call to panel.setSelected inside the event handlers, and reset in a
	 * finally block, so SelectedItemHandler can tell these selections apart from user clicks.
	 */
	private boolean autoSelected = false;
	private int mode = MODE_ALL;
	private MidiDevice.Info midiDeviceInfo = null;
	/**
	 * The learned values stay -1 until a row is selected. Exactly one of midiNote and
	 * midiController is set to -1 each time a selection is copied.
	 */
	private int midiChannel = -1;
	private int midiNote = -1;
	private int midiController = -1;
	private ListDataHandler listDataHandler = new ListDataHandler();
	/**
	 * Indexed by note or controller number 0–127, so each number has at most one row. The arrays
	 * also serve as the locks when rows are created and cleared.
	 */
	private MidiNotePanel notes[];
	private MidiControllerPanel controllers[];
	private ButtonGroup selectedButtonGroup;
	private SelectedItemHandler selectedItemHandler = new SelectedItemHandler();
	private Window window;
	private boolean confirm;

	private JPanel jPanelLearn = null;
	private JPanel jPanelOptions = null;
	private JButton jButtonOkay = null;
	private JButton jButtonCancel = null;
	private MidiLogPanel midiLogPanel = null;
	private JScrollPane jScrollPaneMidiComponents = null;
	private JPanel jPanelMidiComponents = null;
	private JPanel panelTools;
	private JButton btnClear;
	private JToggleButton tglbtnLock;

	public MidiLearnPanel() {
		super();
		initialize();
		// initMidiLearnPanel runs after the layout is built because it disables the OK button that
		// initialize has already created.
		initMidiLearnPanel();
	}

	private void initialize() {
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.gridy = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 4, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridy = 0;
		// The log panel fills the top row, the learn area fills the middle row, and the OK/Cancel
		// bar sits in the bottom row without stretching.
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(578, 436));
		this.add(getMidiLogPanel(), gridBagConstraints);
		this.add(getJPanelLearn(), gridBagConstraints1);
		this.add(getJPanelOptions(), gridBagConstraints2);
	}

	private JPanel getJPanelLearn() {
		if (jPanelLearn == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 0, 0, 4);
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridx = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.gridwidth = 1;
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.weightx = 0.0D;
			gridBagConstraints4.weighty = 0.0;
			gridBagConstraints4.insets = new Insets(4, 4, 4, 4);
			jPanelLearn = new JPanel();
			GridBagLayout gbl_jPanelLearn = new GridBagLayout();
			// Both columns get zero weight here, but the scroll pane still takes the spare width
			// through its own weightx of 1.0, and the tool column on the right keeps its natural
			// width.
			gbl_jPanelLearn.rowWeights = new double[] { 0.0D };
			gbl_jPanelLearn.columnWeights = new double[] { 0.0D, 0.0D };
			jPanelLearn.setLayout(gbl_jPanelLearn);
			jPanelLearn.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
					javax.swing.border.EtchedBorder.LOWERED), "MIDI Controllers",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			jPanelLearn.add(getJScrollPaneMidiComponents(), gridBagConstraints3);
			GridBagConstraints gbc_panelTools = new GridBagConstraints();
			gbc_panelTools.fill = GridBagConstraints.BOTH;
			gbc_panelTools.gridx = 1;
			gbc_panelTools.gridy = 0;
			jPanelLearn.add(getPanelTools(), gbc_panelTools);
		}
		return jPanelLearn;
	}

	public MidiDevice.Info getMidiDeviceInfo() {
		return midiDeviceInfo;
	}

	public void setMidiDeviceInfo(MidiDevice.Info midiDeviceInfo) {
		this.midiDeviceInfo = midiDeviceInfo;
	}

	public int getMidiNote() {
		return midiNote;
	}

	public void setMidiNote(int midiNote) {
		this.midiNote = midiNote;
	}

	public int getMidiController() {
		return midiController;
	}

	public void setMidiController(int midiController) {
		this.midiController = midiController;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public MidiManager getMidiManager() {
		return midiManager;
	}

	/**
	 * Passes the manager to the log panel and gives it the current model again, so the log and
	 * this panel read the same event list.
	 */
	public synchronized void setMidiManager(MidiManager midiManager) {
		this.midiManager = midiManager;
		getMidiLogPanel().setMidiManager(midiManager);
		getMidiLogPanel().setModel(model);
	}

	/**
	 * Shows the given panel as the only content of a modal dialog and returns true only if the
	 * user pressed OK. Read the learned values from the panel afterwards.
	 */
	public static boolean showMidiLearnDialog(Component parentComponent, String title, MidiLearnPanel midiLearnPanel) {
		JOptionPane pane = new JOptionPane();

		// An empty options array stops JOptionPane from adding its own buttons, so the panel's OK
		// and Cancel are the only buttons shown.
		pane.setOptions(new Object[] {});
		pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
		pane.setMessage(midiLearnPanel);

		JDialog dialog = pane.createDialog(parentComponent, title);
		// Lets the OK and Cancel listeners dispose this dialog, which ends the blocking setVisible
		// call below.
		midiLearnPanel.window = dialog;

		dialog.setResizable(true);
		dialog.setModal(true);
		dialog.pack();
		// Reset before showing so that a panel reused from an earlier confirmed dialog does not
		// return true when it is closed from the title bar.
		midiLearnPanel.confirm = false;
		// Blocks until the dialog is disposed because the dialog is modal.
		dialog.setVisible(true);

		dialog.dispose();

		// Holds the value set by OK or Cancel in this dialog; false if the dialog was closed
		// from the title bar.
		return midiLearnPanel.confirm;
	}

	private JPanel getJPanelOptions() {
		if (jPanelOptions == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints5.gridy = 0;
			jPanelOptions = new JPanel();
			jPanelOptions.setLayout(new GridBagLayout());
			jPanelOptions.setOpaque(false);
			jPanelOptions.add(getJButtonOkay(), gridBagConstraints5);
			jPanelOptions.add(getJButtonCancel(), gridBagConstraints6);
		}
		return jPanelOptions;
	}

	private JButton getJButtonOkay() {
		if (jButtonOkay == null) {
			jButtonOkay = new JButton();
			jButtonOkay.setText("OK");
			jButtonOkay.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					confirm = true;
					if (window != null) {
						window.dispose();
					}
				}
			});
		}
		return jButtonOkay;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					confirm = false;
					if (window != null) {
						window.dispose();
					}
				}
			});
		}
		return jButtonCancel;
	}

	private MidiLogPanel getMidiLogPanel() {
		if (midiLogPanel == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.weighty = 0.0;
			gridBagConstraints7.insets = new Insets(4, 0, 0, 0);
			midiLogPanel = new MidiLogPanel();
		}
		return midiLogPanel;
	}

	public MidiEventListModel getModel() {
		return model;
	}

	/**
	 * Moves the list listener from the old model to the new one, so only the current model's
	 * additions create rows. Passing the model already set returns early, which keeps the listener
	 * from being registered twice.
	 */
	public synchronized void setModel(MidiEventListModel newModel) {
		if (model == newModel) {
			return;
		}
		if (model != null) {
			model.removeListDataListener(listDataHandler);
		}
		model = newModel;
		getMidiLogPanel().setModel(newModel);
		if (model != null) {
			model.addListDataListener(listDataHandler);
		}
	}

	protected void handleMidiEvent(MidiEvent me) {

		MidiMessage msg = me.getMessage();
		byte[] data = msg.getMessage();

		// Control change, note on and note off all carry a status byte followed by two data bytes,
		// so shorter messages cannot be one of these and are skipped.
		if (data.length < 3) {
			return; /* Must have at least 3 bytes */
		}
		int channel;
		int value;

		// The high nibble picks the message type and the low nibble is the channel. For example,
		// status 0x93 masks to 0x90 (NOTE_ON) with channel 3.
		switch (data[0] & 0xF0) {
		case ShortMessage.CONTROL_CHANGE:
			if (mode != MODE_NOTE_ONLY) {
				channel = data[0] & 0x0F; /* Channel (0 - 15) */
				int controller = data[1]; /* Controller (0 - 127) */
				value = data[2]; /* Value (0 - 127) */
				handleMidiControlChange(getDevice(me), channel, controller, value);
			}
			return;
		case ShortMessage.NOTE_ON:
			if (mode != MODE_CONTROLLER_ONLY) {
				channel = data[0] & 0x0F; /* Channel (0 - 15) */
				int note = data[1]; /* Note (0 - 127) */
				int velocity = data[2]; /* Velocity (0 - 127) */
				// A note on with velocity 0 counts as a note off, using the default release
				// velocity 64. For example, bytes 0x91, 60, 0 become a note off for note 60 on
				// channel 1.
				if (velocity > 0) {
					handleMidiNoteOn(getDevice(me), channel, note, velocity);
				} else {
					handleMidiNoteOff(getDevice(me), channel, note, 64);
				}
			}
			return;
		case ShortMessage.NOTE_OFF:
			if (mode != MODE_CONTROLLER_ONLY) {
				channel = data[0] & 0x0F; /* Channel (0 - 15) */
				int note = data[1]; /* Note (0 - 127) */
				int velocity = data[2]; /* Velocity (0 - 127) */
				handleMidiNoteOff(getDevice(me), channel, note, velocity);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Only MidiDeviceEvent records its source, so for any other event this returns null and the
	 * learned device info will be null.
	 */
	protected MidiDevice getDevice(MidiEvent me) {
		if (me instanceof MidiDeviceEvent) {
			return ((MidiDeviceEvent) me).getDevice();
		}
		return null;
	}

	/**
	 * Creates the row for this controller number the first time it appears: it sets the formatter
	 * and number, hooks the check box into the shared handler and group, stores the row in the
	 * array and adds it to the list. Every event then updates the row's device, channel and value.
	 */
	protected void handleMidiControlChange(MidiDevice device, int channel, int controller, int value) {
		if (controller > 127 || controller < 0) {
			return;
		}
		MidiControllerPanel panel;
		synchronized (controllers) {
			panel = controllers[controller];
			if (panel == null) {
				panel = new MidiControllerPanel();
				panel.setMidiFormatter(midiFormatter);
				panel.setController(controller);
				JCheckBox checkBox = panel.getJCheckBoxSelected();
				checkBox.addItemListener(selectedItemHandler);
				selectedButtonGroup.add(checkBox);
				controllers[controller] = panel;
				addMidiComponent(panel);
			}
		}
		panel.setDevice(device);
		panel.setChannel(channel);
		panel.setValue(value);
		if (autoSelect) {
			try {
				autoSelected = true;
				// Selecting through the ButtonGroup clears any other selected row, so at most one
				// note or controller stays chosen.
				panel.setSelected(true);
			} finally {
				autoSelected = false;
			}
			// The row's bounds are relative to the panel inside the scroll pane, so this scrolls
			// the viewport to show the row.
			getJPanelMidiComponents().scrollRectToVisible(panel.getBounds());
		}
	}

	/**
	 * Works like handleMidiControlChange, but rows are kept by note number and the row shows the
	 * note-on velocity.
	 */
	protected void handleMidiNoteOn(MidiDevice device, int channel, int note, int velocity) {
		if (note > 127 || note < 0) {
			return;
		}
		MidiNotePanel panel;
		synchronized (notes) {
			panel = notes[note];
			if (panel == null) {
				panel = new MidiNotePanel();
				panel.setMidiFormatter(midiFormatter);
				panel.setNote(note);
				JCheckBox checkBox = panel.getJCheckBoxSelected();
				checkBox.addItemListener(selectedItemHandler);
				selectedButtonGroup.add(checkBox);
				notes[note] = panel;
				addMidiComponent(panel);
			}
		}
		panel.setDevice(device);
		panel.setChannel(channel);
		panel.setVelocity(velocity);
		if (autoSelect) {
			try {
				autoSelected = true;
				panel.setSelected(true);
			} finally {
				autoSelected = false;
			}
			getJPanelMidiComponents().scrollRectToVisible(panel.getBounds());
		}
	}

	/**
	 * Shares the note row with note on, so a release still creates or selects the row. The
	 * velocity shown is set to 0 whatever release velocity arrived.
	 */
	protected void handleMidiNoteOff(MidiDevice device, int channel, int note, int velocity) {
		if (note > 127 || note < 0) {
			return;
		}
		MidiNotePanel panel;
		synchronized (notes) {
			panel = notes[note];
			if (panel == null) {
				panel = new MidiNotePanel();
				panel.setMidiFormatter(midiFormatter);
				panel.setNote(note);
				JCheckBox checkBox = panel.getJCheckBoxSelected();
				checkBox.addItemListener(selectedItemHandler);
				selectedButtonGroup.add(checkBox);
				notes[note] = panel;
				addMidiComponent(panel);
			}
		}
		panel.setDevice(device);
		panel.setChannel(channel);
		panel.setVelocity(0);
		if (autoSelect) {
			try {
				autoSelected = true;
				panel.setSelected(true);
			} finally {
				autoSelected = false;
			}
			getJPanelMidiComponents().scrollRectToVisible(panel.getBounds());
		}
	}

	public int getMidiChannel() {
		return midiChannel;
	}

	public void setMidiChannel(int midiChannel) {
		this.midiChannel = midiChannel;
	}

	protected void initMidiLearnPanel() {

		// 128 slots match the 7-bit range of note and controller numbers that the handlers check.
		notes = new MidiNotePanel[128];
		controllers = new MidiControllerPanel[128];

		selectedButtonGroup = new ButtonGroup();

		// OK stays disabled until handleControllerSelected finds a selected row.
		getJButtonOkay().setEnabled(false);

		setPreferredSize(new Dimension(600, 500));
	}

	/**
	 * Sets the grid to one column with one row per component, so each new row gets equal height.
	 * For example, after the third row is added the layout becomes GridLayout(3, 1).
	 */
	protected void addMidiComponent(Component comp) {
		getJPanelMidiComponents().add(comp);
		GridLayout layout = new GridLayout(getJPanelMidiComponents().getComponentCount(), 1);
		getJPanelMidiComponents().setLayout(layout);

		// Revalidates the scroll pane so its viewport picks up the taller list before the event
		// handler scrolls to the new row.
		getJScrollPaneMidiComponents().validate();
		getJScrollPaneMidiComponents().repaint();
	}

	private JScrollPane getJScrollPaneMidiComponents() {
		if (jScrollPaneMidiComponents == null) {
			jScrollPaneMidiComponents = new JScrollPane();
			jScrollPaneMidiComponents.setViewportView(getJPanelMidiComponents());
		}
		return jScrollPaneMidiComponents;
	}

	private JPanel getJPanelMidiComponents() {
		if (jPanelMidiComponents == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelMidiComponents = new JPanel();
			jPanelMidiComponents.setLayout(gridLayout);
		}
		return jPanelMidiComponents;
	}

	public MidiFormatter getMidiFormatter() {
		return midiFormatter;
	}

	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	public void selectAllMidiDevices() {
		getMidiLogPanel().selectAllMidiDevices();
	}

	/**
	 * Returns the lowest-numbered selected controller row, or null. Because of the shared
	 * ButtonGroup, at most one row across notes and controllers is selected.
	 */
	protected MidiControllerPanel getSelectedMidiControllerPanel() {
		for (int i = 0; i < controllers.length; i++) {
			MidiControllerPanel panel = controllers[i];
			if (panel != null && panel.isSelected()) {
				return panel;
			}
		}
		return null;
	}

	protected MidiNotePanel getSelectedMidiNotePanel() {
		for (int i = 0; i < notes.length; i++) {
			MidiNotePanel panel = notes[i];
			if (panel != null && panel.isSelected()) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * Copies the selected row into the learned fields, checking controllers before notes. If
	 * nothing is selected, for example after a clear, the fields keep their previous values and
	 * only OK is disabled.
	 */
	protected void handleControllerSelected() {
		MidiControllerPanel mcp = getSelectedMidiControllerPanel();
		MidiNotePanel mnp = getSelectedMidiNotePanel();
		boolean selected = false;
		if (mcp != null) {
			MidiDevice device = mcp.getDevice();
			// A row whose events carried no device gives null device info instead of failing.
			midiDeviceInfo = device == null ? null : device.getDeviceInfo();
			midiChannel = mcp.getChannel();
			midiController = mcp.getController();
			midiNote = -1;
			selected = true;
		} else if (mnp != null) {
			MidiDevice device = mnp.getDevice();
			midiDeviceInfo = device == null ? null : device.getDeviceInfo();
			midiChannel = mnp.getChannel();
			midiNote = mnp.getNote();
			midiController = -1;
			selected = true;
		}
		getJButtonOkay().setEnabled(selected);
	}

	public boolean isAutoSelect() {
		return autoSelect;
	}

	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	private JPanel getPanelTools() {
		if (panelTools == null) {
			panelTools = new JPanel();
			GridBagLayout gbl_panelTools = new GridBagLayout();
			gbl_panelTools.columnWidths = new int[] { 0, 0 };
			gbl_panelTools.rowHeights = new int[] { 0, 0, 0 };
			gbl_panelTools.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panelTools.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			panelTools.setLayout(gbl_panelTools);
			GridBagConstraints gbc_btnClear = new GridBagConstraints();
			gbc_btnClear.insets = new Insets(0, 0, 5, 0);
			gbc_btnClear.gridx = 0;
			gbc_btnClear.gridy = 0;
			panelTools.add(getBtnClear(), gbc_btnClear);
			GridBagConstraints gbc_tglbtnLock = new GridBagConstraints();
			gbc_tglbtnLock.gridx = 0;
			gbc_tglbtnLock.gridy = 1;
			panelTools.add(getTglbtnLock(), gbc_tglbtnLock);
		}
		return panelTools;
	}

	private JButton getBtnClear() {
		if (btnClear == null) {
			btnClear = new JButton("");
			btnClear.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					actionClearComponentList();
				}

			});
			btnClear.setMargin(new Insets(2, 2, 2, 2));
			btnClear.setIcon(new ImageIcon(MidiLearnPanel.class
					.getResource("/com/dravivik/util/midi/plugin/icons/clear_log.gif")));
			btnClear.setToolTipText("Clear list");
		}
		return btnClear;
	}

	private JToggleButton getTglbtnLock() {
		if (tglbtnLock == null) {
			tglbtnLock = new JToggleButton("");
			tglbtnLock.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					handleScrollLockChanged();
				}
			});
			tglbtnLock.setMargin(new Insets(2, 2, 2, 2));
			tglbtnLock.setIcon(new ImageIcon(MidiLearnPanel.class
					.getResource("/com/dravivik/util/midi/plugin/icons/lock.gif")));
			tglbtnLock.setToolTipText("Lock selected event");
		}
		return tglbtnLock;
	}

	/**
	 * Unhooks every row's check box from the handler and the group before dropping the rows, so
	 * the removed check boxes no longer affect the selection. Then it empties the grid and updates
	 * the learned state.
	 */
	protected void actionClearComponentList() {
		synchronized (controllers) {
			for (MidiControllerPanel panel : controllers) {
				if (panel != null) {
					releaseCheckBox(panel.getJCheckBoxSelected());
				}
			}
			Arrays.fill(controllers, null);
		}
		synchronized (notes) {
			for (MidiNotePanel panel : notes) {
				if (panel != null) {
					releaseCheckBox(panel.getJCheckBoxSelected());
				}
			}
			Arrays.fill(notes, null);
		}
		getJPanelMidiComponents().removeAll();
		// Zero rows lets GridLayout grow to any number of rows in a single column until
		// addMidiComponent sets an exact count again.
		GridLayout layout = new GridLayout(0, 1);
		getJPanelMidiComponents().setLayout(layout);
		getJScrollPaneMidiComponents().validate();
		getJScrollPaneMidiComponents().repaint();
		// With no rows left, nothing is selected, so this disables OK.
		handleControllerSelected();
	}

	private void releaseCheckBox(JCheckBox checkBox) {
		checkBox.removeItemListener(selectedItemHandler);
		selectedButtonGroup.remove(checkBox);
	}

	/**
	 * Pressing the lock turns off autoSelect, so new events still update their rows but no longer
	 * change the selection or scroll. Releasing the lock turns autoSelect back on.
	 */
	protected void handleScrollLockChanged() {
		setAutoSelect(!this.tglbtnLock.isSelected());
	}
}
