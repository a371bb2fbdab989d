/*
 * Builds a Swing editor for an ordered list of MIDI triggers, with the list on the left and a
 * detail editor for one trigger on the right. The `DefaultListModel` is the only store of
 * triggers. `setTriggers` fills it and `getTriggers` reads it back. Each selection change runs
 * `refreshSelectedTriggerDetails`, which loads the single selected trigger into the
 * `MidiTriggerPanel`. A "trigger" property change from that panel makes `applyTrigger` write the
 * edited trigger back into the model. The `refreshing` flag suppresses that write-back while
 * `setTriggers` repopulates the list. Presets are converted to and from trigger arrays through
 * `MidiMappingUtil`, and the learn dialog turns captured MIDI input into a new trigger for the
 * selected row.
 */
package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiListener;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.plugin.MidiEventListModel;
import com.dravivik.util.midi.plugin.MidiLearnPanel;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.Preset;
import com.peltadex.studio.Studio;
import com.peltadex.studio.common.PresetManagerPanel;
import com.peltadex.studio.common.PresetProducer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MidiTriggerManagerPanel extends JPanel {
	private static final long serialVersionUID = 39738957896752447L;
	private static final Logger logger = Logger
			.getLogger(MidiTriggerManagerPanel.class.getName());

	/**
	 * Default producer handed to the preset manager; each call snapshots the list as it stands at
	 * that moment through `createMidiTriggerPreset`.
	 */
	@SuppressWarnings("serial")
	protected class PresetProducerImpl implements PresetProducer {
		public Preset createPreset() {
			return MidiTriggerManagerPanel.this.createMidiTriggerPreset();
		}
	}

	/**
	 * Keys that link the keystrokes in the list's `InputMap` to the actions in its `ActionMap`;
	 * both maps are filled in `initMidiTriggerManagerPanel`.
	 */
	private static final String ACTION_REMOVE = "RemoveSelectedTriggers";
	private static final String ACTION_MOVE_UP = "MoveUpSelectedTriggers";
	private static final String ACTION_MOVE_DOWN = "MoveDownSelectedTriggers";

	/**
	 * `studio`, `deviceName` and `presetName` are only stored here and passed as they are to the
	 * preset manager in `actionManageMidiPresets`.
	 */
	private Studio studio;
	private String deviceName;
	private String presetName;
	private PresetProducer presetProducer = new PresetProducerImpl();

	/**
	 * Kept here and also forwarded to the detail panel by the setter, so the two stay in step only
	 * when set through `setAvailableEvents`.
	 */
	private String[] availableEvents;
	private MidiFormatter midiFormatter;
	/**
	 * Filled lazily by `getMidiFactory` when it is still null.
	 */
	private MidiFactory midiFactory;
	/**
	 * Created in `initMidiTriggerManagerPanel`; every element added by this class is a
	 * `MidiTrigger`, which the casts in `getTriggers` and the move actions rely on.
	 */
	private DefaultListModel triggerListModel;
	/**
	 * True only inside `setTriggers`; the detail panel's property listener checks it and skips
	 * `applyTrigger` while it is set.
	 */
	private boolean refreshing;

	private JList listMappings;

	private MidiTriggerPanel midiTriggerPanel;
	private JButton buttonAdd;
	private JButton buttonRemove;
	private JPanel panel_2;
	private JPanel panel_1;
	private JPanel panel_3;
	private JButton buttonLearn;
	private JButton btnMoveup;
	private JButton btnMovedown;
	private JButton btnPresets;

	/**
	 * Create the panel.
	 */
	public MidiTriggerManagerPanel() {

		// Outer grid has two columns: the trigger list panel in column 0 and the details panel in
		// column 1, whose weightx of 1.0 makes it take any extra width.
		this.setPreferredSize(new Dimension(600, 300));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				null, null), "MIDI Triggers", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 0, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panel.add(scrollPane, gbc_scrollPane);

		listMappings = new JList();
		listMappings.setOpaque(false);
		// Runs on every selection change, including the ones made in code by add, move and
		// `setTriggers`, so buttons and the detail panel always track the current selection.
		listMappings.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				refreshSelectedTriggerDetails();
			}
		});
		scrollPane.setViewportView(listMappings);

		panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 4, 4, 4);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 1;
		panel.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panel_2.rowHeights = new int[] { 0, 0 };
		gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);

		// Button row in `panel_2` uses columns 0 to 4; only the Presets button has weightx 1.0 and
		// an EAST anchor, which pushes it to the right edge.
		buttonAdd = new JButton("");
		buttonAdd
				.setIcon(new ImageIcon(
						MidiTriggerManagerPanel.class
								.getResource("/com/peltadex/midi/common/icons/insert.gif")));
		buttonAdd.setMargin(new Insets(2, 4, 2, 4));
		buttonAdd.setToolTipText("Add trigger");
		GridBagConstraints gbc_buttonAdd = new GridBagConstraints();
		gbc_buttonAdd.insets = new Insets(0, 0, 0, 5);
		gbc_buttonAdd.gridx = 0;
		gbc_buttonAdd.gridy = 0;
		panel_2.add(buttonAdd, gbc_buttonAdd);

		buttonRemove = new JButton("");
		buttonRemove
				.setIcon(new ImageIcon(
						MidiTriggerManagerPanel.class
								.getResource("/com/peltadex/midi/common/icons/remove_icon16.gif")));
		buttonRemove.setMargin(new Insets(2, 4, 2, 4));
		buttonRemove.setToolTipText("Remove selected trigger(s)");
		GridBagConstraints gbc_buttonRemove = new GridBagConstraints();
		gbc_buttonRemove.insets = new Insets(0, 0, 0, 5);
		gbc_buttonRemove.gridx = 1;
		gbc_buttonRemove.gridy = 0;
		panel_2.add(buttonRemove, gbc_buttonRemove);
		buttonRemove.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionRemove();
			}
		});

		btnMoveup = new JButton("");
		GridBagConstraints gbc_btnMoveup = new GridBagConstraints();
		gbc_btnMoveup.insets = new Insets(0, 0, 0, 5);
		gbc_btnMoveup.gridx = 2;
		gbc_btnMoveup.gridy = 0;
		panel_2.add(btnMoveup, gbc_btnMoveup);
		btnMoveup.setToolTipText("Move up...");
		btnMoveup
				.setIcon(new ImageIcon(
						MidiTriggerManagerPanel.class
								.getResource("/com/peltadex/midi/common/icons/mapping_move_up.gif")));
		btnMoveup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMoveUp();
			}
		});
		btnMoveup.setMargin(new Insets(2, 2, 2, 2));

		btnMovedown = new JButton("");
		GridBagConstraints gbc_btnMovedown = new GridBagConstraints();
		gbc_btnMovedown.insets = new Insets(0, 0, 0, 5);
		gbc_btnMovedown.gridx = 3;
		gbc_btnMovedown.gridy = 0;
		panel_2.add(btnMovedown, gbc_btnMovedown);
		btnMovedown.setToolTipText("Move down...");
		btnMovedown
				.setIcon(new ImageIcon(
						MidiTriggerManagerPanel.class
								.getResource("/com/peltadex/midi/common/icons/mapping_move_down.gif")));
		btnMovedown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMoveDown();
			}
		});
		btnMovedown.setMargin(new Insets(2, 2, 2, 2));

		btnPresets = new JButton("Presets...");
		btnPresets.setToolTipText("Manage presets...");
		btnPresets.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionManageMidiPresets();
			}
		});
		btnPresets.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnPresets = new GridBagConstraints();
		gbc_btnPresets.anchor = GridBagConstraints.EAST;
		gbc_btnPresets.weightx = 1.0;
		gbc_btnPresets.gridx = 4;
		gbc_btnPresets.gridy = 0;
		panel_2.add(btnPresets, gbc_btnPresets);

		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAdd();
			}
		});

		panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Trigger Details",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51,
						51)));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_1.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);

		// @wbp.parser.component
		midiTriggerPanel = new MidiTriggerPanel();
		// Only the "trigger" property is written back to the list; other property changes of the
		// detail panel are ignored.
		midiTriggerPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(refreshing) return;
				if ("trigger".equals(evt.getPropertyName())) {
					applyTrigger();
				}
			}
		});
		GridBagConstraints gbc_midiTriggerPanel = new GridBagConstraints();
		gbc_midiTriggerPanel.weighty = 1.0;
		gbc_midiTriggerPanel.weightx = 1.0;
		gbc_midiTriggerPanel.insets = new Insets(4, 4, 5, 4);
		gbc_midiTriggerPanel.fill = GridBagConstraints.BOTH;
		gbc_midiTriggerPanel.gridx = 0;
		gbc_midiTriggerPanel.gridy = 0;
		panel_1.add(midiTriggerPanel, gbc_midiTriggerPanel);
		midiTriggerPanel.setOpaque(false);

		panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.insets = new Insets(0, 4, 4, 4);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 1;
		panel_1.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);

		buttonLearn = new JButton("Learn...");
		buttonLearn.setMargin(new Insets(2, 4, 2, 4));
		buttonLearn.setToolTipText("Open MIDI Wizard to learn a message...");
		buttonLearn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionLearn();
			}
		});
		GridBagConstraints gbc_buttonLearn = new GridBagConstraints();
		gbc_buttonLearn.anchor = GridBagConstraints.WEST;
		gbc_buttonLearn.gridx = 0;
		gbc_buttonLearn.gridy = 0;
		panel_3.add(buttonLearn, gbc_buttonLearn);
		// Must run after `listMappings` exists, because it installs the model and key bindings on
		// that list.
		initMidiTriggerManagerPanel();
	}

	protected JList getListMappings() {
		return listMappings;
	}

	public String[] getAvailableEvents() {
		return availableEvents;
	}

	public void setAvailableEvents(String[] availableEvents) {
		this.availableEvents = availableEvents;
		getMidiTriggerPanel().setAvailableEvents(availableEvents);
	}

	/**
	 * Installs a fresh empty model, so any earlier triggers are dropped. Delete removes the
	 * selection; Alt+Up and Alt+Down move it. The bindings use the list's default (when-focused)
	 * input map, so they work only while the list has focus.
	 */
	protected void initMidiTriggerManagerPanel() {
		triggerListModel = new DefaultListModel();
		listMappings.setModel(triggerListModel);
		listMappings.getActionMap().put(ACTION_REMOVE, new ActionRemove());
		listMappings.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE);
		listMappings.getActionMap().put(ACTION_MOVE_UP, new ActionMoveUp());
		listMappings.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), ACTION_MOVE_UP);
		listMappings.getActionMap().put(ACTION_MOVE_DOWN, new ActionMoveDown());
		listMappings.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK),
				ACTION_MOVE_DOWN);
	}

	/**
	 * Keyboard actions call the same methods as the buttons, so both paths behave alike.
	 */
	protected class ActionRemove extends AbstractAction {
		private static final long serialVersionUID = -7217287730649087275L;

		public void actionPerformed(ActionEvent e) {
			actionRemove();
		}
	}

	protected class ActionMoveUp extends AbstractAction {
		private static final long serialVersionUID = -6081710239852711067L;

		public void actionPerformed(ActionEvent e) {
			actionMoveUp();
		}
	}

	protected class ActionMoveDown extends AbstractAction {
		private static final long serialVersionUID = 541856998331610831L;

		public void actionPerformed(ActionEvent e) {
			actionMoveDown();
		}
	}

	/**
	 * Copies the model into a new array in list order; the array is new, but its elements are the
	 * same trigger objects held by the list.
	 */
	public MidiTrigger[] getTriggers() {
		int size = triggerListModel.getSize();
		MidiTrigger[] triggers = new MidiTrigger[size];
		for (int i = 0; i < size; i++) {
			triggers[i] = (MidiTrigger) triggerListModel.get(i);
		}
		return triggers;
	}

	/**
	 * Replaces the whole list. A null array yields an empty list, and null entries are skipped.
	 * Selection is cleared with index -1, and the details are refreshed so the editor is emptied
	 * and buttons disabled. The finally block resets `refreshing` even if population throws.
	 */
	public void setTriggers(MidiTrigger[] triggers) {
		try {
			refreshing = true;
			triggerListModel.removeAllElements();
			int selIndex = -1;
			if (triggers != null) {
				for (int i = 0; i < triggers.length; i++) {
					if (triggers[i] == null)
						continue;
					triggerListModel.addElement(triggers[i]);
				}
			}
			getListMappings().setSelectedIndex(selIndex);
			refreshSelectedTriggerDetails();
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Enable rules, for example with 4 triggers and selection {1,3}: remove is enabled, move up is
	 * enabled since 1 > 0, and move down is disabled since 3 equals 4-1. The detail panel and
	 * Learn button get a trigger only when exactly one row is selected; otherwise they receive
	 * null and are disabled.
	 */
	protected void refreshSelectedTriggerDetails() {
		int[] sel = getListMappings().getSelectedIndices();
		buttonRemove.setEnabled(sel.length > 0);
		btnMoveup.setEnabled(sel.length > 0 && sel[0] > 0);
		btnMovedown.setEnabled(sel.length > 0
				&& sel[sel.length - 1] < triggerListModel.getSize() - 1);
		MidiTrigger trigger = null;
		Object item = getListMappings().getSelectedValue();
		if (sel.length == 1) {
			if (item != null) {
				if (item instanceof MidiTrigger) {
					trigger = (MidiTrigger) item;
				}
			}
		}
		getMidiTriggerPanel().setTrigger(trigger);
		getMidiTriggerPanel().setEnabled(trigger != null);
		getButtonLearn().setEnabled(trigger != null);
	}

	protected MidiTriggerPanel getMidiTriggerPanel() {
		return midiTriggerPanel;
	}

	public MidiFormatter getMidiFormatter() {
		return midiFormatter;
	}

	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
		getMidiTriggerPanel().setMidiFormatter(midiFormatter);
	}

	/**
	 * Appends a trigger whose event is null and whose four numeric fields are -1. Selecting it
	 * fires the selection listener, which loads it into the detail panel.
	 */
	protected void actionAdd() {
		MidiTrigger trigger = new MidiTrigger(null, -1, -1, -1, -1);
		int selIndex = triggerListModel.getSize();
		triggerListModel.addElement(trigger);
		getListMappings().setSelectedIndex(selIndex);
		getListMappings().ensureIndexIsVisible(selIndex);
	}

	/**
	 * Removes from the highest selected index down, because `getSelectedIndices` is ascending and
	 * each removal shifts later rows. With selection {1,3}, index 3 goes first; removing index 1
	 * first would move the old row 3 to index 2.
	 */
	protected void actionRemove() {
		int[] sel = getListMappings().getSelectedIndices();
		for (int i = sel.length - 1; i >= 0; i--) {
			triggerListModel.remove(sel[i]);
		}
	}

	/**
	 * Writes back only with exactly one row selected and a non-null trigger from the panel. The
	 * element at that index is replaced by the panel's object, and the list is repainted so the
	 * cell text reflects the edit.
	 */
	protected void applyTrigger() {
		int[] sel = getListMappings().getSelectedIndices();
		if (sel.length != 1) {
			return;
		}
		MidiTrigger newTrigger = getMidiTriggerPanel().getTrigger();
		if (newTrigger == null) {
			return;
		}
		int selIndex = sel[0];
		triggerListModel.set(selIndex, newTrigger);
		getListMappings().repaint();
	}

	/**
	 * Needs a trigger in the detail panel and a non-null factory, and otherwise returns quietly.
	 * The `MidiManager` created here is closed in the outer finally whether learning succeeds, is
	 * cancelled or throws.
	 */
	protected void actionLearn() {
		MidiTrigger oldTrigger = getMidiTriggerPanel().getTrigger();
		if (oldTrigger == null)
			return;
		try {
			MidiFactory factory = getMidiFactory();
			if (factory == null)
				return;
			MidiManager midiManager = factory.createMidiManager();
			try {
				String title = "MIDI Wizard";
				int mode = MidiLearnPanel.MODE_ALL;

				// Event model is created with 1000 as its constructor argument, and its handler is
				// registered below to receive incoming MIDI while the dialog is open.
				MidiEventListModel model = new MidiEventListModel(1000);
				MidiLearnPanel panel = new MidiLearnPanel();
				panel.setMode(mode);
				panel.setModel(model);
				panel.setMidiManager(midiManager);
				panel.setMidiFormatter(getMidiFormatter());
				panel.selectAllMidiDevices();

				MidiListener handler = model.getHandler();
				// Listener is attached only for the life of the dialog. The finally block detaches
				// it even when a cancelled dialog returns early.
				try {
					midiManager.addMidiListener(handler);
					if (!MidiLearnPanel.showMidiLearnDialog(this, title, panel))
						return;
				} finally {
					midiManager.removeMidiListener(handler);
				}

				int midiChannel = panel.getMidiChannel();
				int midiController = panel.getMidiController();
				int midiNote = panel.getMidiNote();
				int midiValue = 0;
				int midiCommand;
				int midiData1;
				int midiData2;
				// Event name is carried over from the old trigger; only the MIDI fields come from
				// what was learned.
				String event = oldTrigger.getEvent();
				int channel;
				// Channels 0 to 15 are kept; any other value, including a negative "none", becomes
				// -1.
				if (midiChannel >= 0 && midiChannel < 16)
					channel = midiChannel;
				else
					channel = -1;
				// A valid controller wins over a valid note. For example, controller 7 and note 60
				// give CONTROL_CHANGE with data1 7. Data2 is 0 in both branches, and if neither
				// value is valid, command and both data bytes are -1.
				if (midiController >= 0
						&& midiController < 128) {
					midiCommand = ShortMessage.CONTROL_CHANGE;
					midiData1 = midiController;
					midiData2 = midiValue;
				} else if (midiNote >= 0 && midiNote < 128) {
					midiCommand = ShortMessage.NOTE_ON;
					midiData1 = midiNote;
					midiData2 = midiValue;
				} else {
					midiCommand = -1;
					midiData1 = -1;
					midiData2 = -1;
				}
				MidiTrigger newTrigger = new MidiTrigger(event, channel,
						midiCommand, midiData1, midiData2);
				// Sets the new trigger on the panel, then calls `applyTrigger` so the model
				// receives it; `applyTrigger` reads the trigger back from the panel.
				getMidiTriggerPanel().setTrigger(newTrigger);
				applyTrigger();
			} finally {
				midiManager.close();
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected JButton getButtonLearn() {
		return buttonLearn;
	}

	/**
	 * Protected lookup hook for the lazy factory; the default returns the `DefaultMidiFactory`
	 * singleton.
	 */
	protected MidiFactory lookupMidiFactory() {
		return DefaultMidiFactory.getInstance();
	}

	/**
	 * On the first call, the lookup result is stored through the setter. If the lookup returns
	 * null, the field stays null and the lookup is tried again on the next call.
	 */
	public MidiFactory getMidiFactory() {
		if (midiFactory == null) {
			setMidiFactory(lookupMidiFactory());
		}
		return midiFactory;
	}

	public void setMidiFactory(MidiFactory midiFactory) {
		this.midiFactory = midiFactory;
	}

	protected JButton getBtnMoveup() {
		return btnMoveup;
	}

	protected JButton getBtnMovedown() {
		return btnMovedown;
	}

	/**
	 * Moves each selected row one place up, in ascending order, so adjacent selected rows keep
	 * their order. For example, [a,b,c,d] with selection {2,3} becomes [a,c,b,d] and then
	 * [a,c,d,b], with selection {1,2}. The guard on `sel[0]` stops any row from moving to -1.
	 */
	protected void actionMoveUp() {
		int[] sel = getListMappings().getSelectedIndices();
		if (sel.length <= 0)
			return;
		if (sel[0] <= 0)
			return;
		for (int i = 0; i < sel.length; i++) {
			int index = sel[i];
			MidiTrigger trigger = (MidiTrigger) triggerListModel.remove(index);
			index--;
			sel[i] = index;
			triggerListModel.add(index, trigger);
		}
		getListMappings().setSelectedIndices(sel);
		getListMappings().ensureIndexIsVisible(sel[0]);
	}

	/**
	 * Mirror of move up, working from the last selected index down so each reinsertion lands below
	 * rows already moved. The guard stops the last row from moving past the end of the list.
	 */
	protected void actionMoveDown() {
		int[] sel = getListMappings().getSelectedIndices();
		if (sel.length <= 0)
			return;
		if (sel[sel.length - 1] >= triggerListModel.getSize() - 1)
			return;
		for (int i = sel.length - 1; i >= 0; --i) {
			int index = sel[i];
			MidiTrigger trigger = (MidiTrigger) triggerListModel.remove(index);
			index++;
			sel[i] = index;
			triggerListModel.add(index, trigger);
		}
		getListMappings().setSelectedIndices(sel);
		getListMappings().ensureIndexIsVisible(sel[sel.length - 1]);
	}

	/**
	 * Shows this panel as the message of a modal OK/Cancel dialog. Returns true only for OK;
	 * closing the window counts as not OK, and the triggers stay in the model either way.
	 */
	public boolean showDialog(Component parent, String title) {
		Object message = this;
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.PLAIN_MESSAGE;

		int rc = JOptionPane.showConfirmDialog(parent, message, title,
				optionType, messageType);
		return (rc == JOptionPane.OK_OPTION);
	}

	/**
	 * Opens the preset manager with this panel's studio, device name, preset name and producer. It
	 * continues only if the dialog is confirmed and a preset is selected, then parses that
	 * preset's triggers.
	 */
	protected void actionManageMidiPresets() {
		try {
			PresetManagerPanel panel = new PresetManagerPanel();
			panel.setStudio(studio);
			panel.setDeviceName(deviceName);
			panel.setPresetName(presetName);
			panel.setPresetProducer(presetProducer);
			String title = "MIDI Presets";
			if (!panel.showDialog(this, title))
				return;
			Preset newPreset = panel.getSelectedPreset();
			if (newPreset == null)
				return;
			
			MidiTrigger[] newTriggers = MidiMappingUtil
					.parsePresetMidiTriggers(newPreset);
			
			// When triggers already exist, Yes appends, No clears first, and Cancel or closing
			// aborts. An empty list skips the question and simply receives the new triggers.
			if (!triggerListModel.isEmpty()) {
				title = "Append or Replace MIDI Triggers ?";
				String message = "Do you want to keep the existing triggers ? \n\n";
				message += "Press 'Yes' to append the triggers. \n";
				message += "Press 'No' to replace the triggers. \n";
				int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;
				int rc = JOptionPane.showConfirmDialog(this, message, title,
						optionType, messageType);
				if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
					return;
				if (rc == JOptionPane.NO_OPTION) {
					triggerListModel.removeAllElements();
				}
			}
			// Null parsed triggers are skipped. New rows are appended without changing the
			// selection, so the detail panel keeps showing whatever was selected before.
			int num = newTriggers.length;
			for (int i = 0; i < num; i++) {
				MidiTrigger trigger = newTriggers[i];
				if (trigger == null)
					continue;
				triggerListModel.addElement(trigger);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public Studio getStudio() {
		return studio;
	}

	public void setStudio(Studio studio) {
		this.studio = studio;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public PresetProducer getPresetProducer() {
		return presetProducer;
	}

	public void setPresetProducer(PresetProducer presetProducer) {
		this.presetProducer = presetProducer;
	}

	public String getPresetName() {
		return presetName;
	}

	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}
	
	/**
	 * Formats the current triggers into `Properties` and wraps them in a new `Preset`; the inverse
	 * of `parsePresetMidiTriggers` used when loading presets.
	 */
	public Preset createMidiTriggerPreset() {
		MidiTrigger[] triggers = getTriggers(); 
		Properties props = MidiMappingUtil.formatPresetMidiTriggers(triggers);
		Preset preset = new Preset();
		preset.setProperties(props);
		return preset;
	}

}
