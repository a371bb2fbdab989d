/*
 * Swing panel for editing an ordered list of MidiMapping objects. The left side is a list with
 * add, remove and move buttons plus key bindings, and the right side is a MidiMappingPanel that
 * edits the one selected mapping. A selection change calls refreshSelectedMappingDetails, which
 * loads the selected mapping into the detail panel and enables the buttons. A "mapping" property
 * change from the detail panel goes through applyMapping back into the list model, except while
 * the refreshing flag is set by setMappings. Learn builds a mapping from a captured MIDI event,
 * Presets loads or saves the list through PresetManagerPanel, and showDialog wraps the whole panel
 * in an OK/Cancel dialog.
 */
package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiListener;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.plugin.MidiEventListModel;
import com.dravivik.util.midi.plugin.MidiLearnPanel;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.studio.Preset;
import com.peltadex.studio.Studio;
import com.peltadex.studio.common.PresetManagerPanel;
import com.peltadex.studio.common.PresetProducer;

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

/**
 * Holds the mapping list model, the detail editor and the MIDI and preset collaborators, and
 * relays edits between the list and the editor.
 */
@SuppressWarnings({"serial","unchecked","rawtypes"})
public class MidiMappingManagerPanel extends JPanel {

	private static final long serialVersionUID = -8460615328822454113L;
	
	private final static Logger logger = Logger.getLogger(MidiMappingManagerPanel.class.getName());
	
	// Keys that link the list's ActionMap entries to its InputMap key strokes in
	// initMidiMappingManagerPanel, so each pair must use the same constant.
	private final static String ACTION_REMOVE 	  = "RemoveSelectedMappings";
	private final static String ACTION_MOVE_UP    = "MoveUpSelectedMappings";
	private final static String ACTION_MOVE_DOWN  = "MoveDownSelectedMappings";
	// Passed as they stand to PresetManagerPanel in actionManageMidiPresets, together with
	// deviceName and presetName; nothing else in this class reads them.
	private Studio studio;
	private String deviceName;
	private String presetName;
	
	// Default producer that snapshots the current list when a preset is created from the presets
	// dialog; setPresetProducer can replace it.
	private PresetProducer presetProducer = new PresetProducerImpl();

	// Delegates to createMidiMappingPreset, so the preset holds the list as it is at the moment
	// the dialog asks for it, not when the dialog opened.
	protected class PresetProducerImpl implements PresetProducer {
		public Preset createPreset() {
			return MidiMappingManagerPanel.this.createMidiMappingPreset();
		}
	}
	
	// Kept here and also forwarded to the detail panel, which offers these actions for a mapping.
	private MidiAction[] availableActions;
	
	private MidiFormatter midiFormatter;
	
	private MidiFactory midiFactory;
	
	// Created in initMidiMappingManagerPanel and holding only MidiMapping elements, since every
	// add path in this class adds one and getMappings casts each entry.
	private DefaultListModel mappingListModel;
	
	// True only while setMappings rebuilds the list, so that the detail panel's property changes
	// during the rebuild are not written back by applyMapping.
	private boolean refreshing;

	/**
	 * Create the panel.
	 */
	public MidiMappingManagerPanel() {
		
		setPreferredSize(new Dimension(600, 300));
		// Two columns: the list panel keeps its preferred width, while the details panel at column
		// 1 gets weightx 1.0 and takes any extra width.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Mappings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 0, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panel.add(scrollPane, gbc_scrollPane);
		
		// Any selection change, whether from the mouse, keys or code, re-runs
		// refreshSelectedMappingDetails so the buttons and editor follow the selection.
		listMappings = new JList();
		listMappings.setOpaque(false);
		listMappings.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				refreshSelectedMappingDetails();
			}
		});
		scrollPane.setViewportView(listMappings);
		
		// Button row under the list: add, remove, move up, move down, and presets at the right.
		panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 4, 4, 4);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 1;
		panel.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panel_2.rowHeights = new int[]{0, 0};
		gbl_panel_2.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);
		
		// Its action listener is registered further down, after the presets button is built.
		buttonAdd = new JButton("");
		buttonAdd.setIcon(new ImageIcon(MidiMappingManagerPanel.class.getResource("/com/peltadex/midi/common/icons/insert.gif")));
		buttonAdd.setMargin(new Insets(2, 4, 2, 4));
		buttonAdd.setToolTipText("Add mapping");
		GridBagConstraints gbc_buttonAdd = new GridBagConstraints();
		gbc_buttonAdd.insets = new Insets(0, 0, 0, 5);
		gbc_buttonAdd.gridx = 0;
		gbc_buttonAdd.gridy = 0;
		panel_2.add(buttonAdd, gbc_buttonAdd);
		
		buttonRemove = new JButton("");
		buttonRemove.setIcon(new ImageIcon(MidiMappingManagerPanel.class.getResource("/com/peltadex/midi/common/icons/remove_icon16.gif")));
		buttonRemove.setMargin(new Insets(2, 4, 2, 4));
		buttonRemove.setToolTipText("Remove selected mapping(s)");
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
		btnMoveup.setIcon(new ImageIcon(MidiMappingManagerPanel.class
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
		btnMovedown.setIcon(new ImageIcon(MidiMappingManagerPanel.class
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
		// weightx 1.0 with an EAST anchor lets this last cell absorb the spare width and pushes
		// the Presets button to the right end of the row.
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
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Mapping Details", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		midiActionMappingPanel = new MidiMappingPanel();
		// Writes an edited mapping back into the list, unless setMappings is mid-rebuild; other
		// property names from the panel are ignored.
		midiActionMappingPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(refreshing)
					return;
				
				if("mapping".equals(evt.getPropertyName()))
					applyMapping();
			}
		});
		GridBagConstraints gbc_midiActionMappingPanel = new GridBagConstraints();
		gbc_midiActionMappingPanel.weighty = 1.0;
		gbc_midiActionMappingPanel.weightx = 1.0;
		gbc_midiActionMappingPanel.insets = new Insets(4, 4, 5, 4);
		gbc_midiActionMappingPanel.fill = GridBagConstraints.BOTH;
		gbc_midiActionMappingPanel.gridx = 0;
		gbc_midiActionMappingPanel.gridy = 0;
		panel_1.add(midiActionMappingPanel, gbc_midiActionMappingPanel);
		midiActionMappingPanel.setOpaque(false);
		
		panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.insets = new Insets(0, 4, 4, 4);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 1;
		panel_1.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[]{0, 0};
		gbl_panel_3.rowHeights = new int[]{0, 0};
		gbl_panel_3.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_3.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_3.setLayout(gbl_panel_3);
		
		buttonLearn = new JButton("Learn...");
		buttonLearn.setMargin(new Insets(2, 4, 2, 4));
		buttonLearn.setToolTipText("Open MIDI Wizard to learn an event...");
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
		
		// Must run after listMappings exists, because it installs the list model and the key
		// bindings on that list.
		initMidiMappingManagerPanel();
	}
	
	protected JList getListMappings() {
		return listMappings;
	}

	
	public MidiAction[] getAvailableActions() {
		return availableActions;
	}

	
	public void setAvailableActions(MidiAction[] availableActions) {
		this.availableActions = availableActions;
		getMidiActionMappingPanel().setAvailableActions(availableActions);
	}

	
	// Protected hook called at the end of the constructor; anything it reads must already have
	// been built by the constructor.
	protected void initMidiMappingManagerPanel() {
		// assign list model
		mappingListModel = new DefaultListModel();
		listMappings.setModel(mappingListModel);
		
		// create actions
		listMappings.getActionMap().put(ACTION_REMOVE, 		new ActionRemove());
		listMappings.getActionMap().put(ACTION_MOVE_UP, 	new ActionMoveUp());
		listMappings.getActionMap().put(ACTION_MOVE_DOWN,  	new ActionMoveDown());
		
		// create key stroke and register with action
		listMappings.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE);
		listMappings.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 		  InputEvent.ALT_MASK), ACTION_MOVE_UP);
		listMappings.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 	  InputEvent.ALT_MASK), ACTION_MOVE_DOWN);
	}
	
	// Returns a new array in display order, so changes to the array do not reach the list; on an
	// empty list it is of length zero.
	public MidiMapping[] getMappings() {
		int size = mappingListModel.getSize();
		MidiMapping[] mappings = new MidiMapping[size];
		for(int i=0;i<size;i++) {
			mappings[i] = (MidiMapping)mappingListModel.get(i);
		}
		return mappings;
	}

	// Replaces the whole list: a null array gives an empty list, and null entries are skipped. The
	// selection is cleared with index -1 and the details refreshed, which leaves the editor empty
	// and disabled. The finally block resets refreshing even if adding fails.
	public void setMappings(MidiMapping[] mappings) {
		try {
			this.refreshing = true;
			mappingListModel.removeAllElements();
			int selIndex = -1;
			if(mappings != null) {
				for(int i=0;i<mappings.length;i++) {
					if(mappings[i] != null)
						mappingListModel.addElement(mappings[i]);
				}
			}
			getListMappings().setSelectedIndex(selIndex);
			refreshSelectedMappingDetails();
		} finally {
			this.refreshing = false;
		}
	}

	// Enables the buttons from the selected indices, which come in ascending order. Example with 5
	// items and selection {0,2}: remove is on, move up is off because sel[0] is 0, and move down
	// is on because 2 < 4. The editor and Learn get a mapping only when exactly one item is
	// selected; otherwise they get null and are disabled.
	protected void refreshSelectedMappingDetails() {
		int[] sel = getListMappings().getSelectedIndices();
		
		buttonRemove.setEnabled(sel.length > 0);
		btnMoveup.setEnabled(sel.length > 0 && sel[0] > 0);
		btnMovedown.setEnabled(sel.length > 0 && sel[sel.length-1] < mappingListModel.getSize()-1);
		
		MidiMapping mapping = null;
		Object item = getListMappings().getSelectedValue();
		if(sel.length == 1 && item != null && item instanceof MidiMapping)
			mapping = (MidiMapping) item;
		getMidiActionMappingPanel().setMapping(mapping);
		getMidiActionMappingPanel().setEnabled(mapping != null);
		getButtonLearn().setEnabled(mapping != null);
	}
	
	protected MidiMappingPanel getMidiActionMappingPanel() {
		return midiActionMappingPanel;
	}
	
	
	public MidiFormatter getMidiFormatter() {
		return midiFormatter;
	}

	
	// Forwarded to the detail panel, and also handed to the learn panel in actionLearn to format
	// captured events.
	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
		getMidiActionMappingPanel().setMidiFormatter(midiFormatter);
	}

	// Appends a placeholder with channel, command and index -1 and a null action, then selects it
	// so the editor opens on it. Example: with 3 items the new one lands at index 3 and is
	// scrolled into view.
	protected void actionAdd() {
		MidiMapping mapping = new MidiMapping(-1, -1, -1, null);
		
		int selIndex = mappingListModel.getSize();
		mappingListModel.addElement(mapping);
		getListMappings().setSelectedIndex(selIndex);
		getListMappings().ensureIndexIsVisible(selIndex);
	}

	// Removes from the highest index down so that earlier removals do not shift the indices still
	// to be removed. Example: selection {1,3} removes 3 first, then 1.
	protected void actionRemove() {
		int[] sel = getListMappings().getSelectedIndices();
		for(int i=sel.length-1;i>=0;i--)
			mappingListModel.remove(sel[i]);
	}

	// Replaces the single selected element with the editor's current mapping; with zero or several
	// items selected, or no mapping in the editor, nothing changes.
	protected void applyMapping() {
		int[] sel = getListMappings().getSelectedIndices();
		if(sel.length != 1)
			return;
		
		MidiMapping newMapping = getMidiActionMappingPanel().getMapping();
		if(newMapping == null)
			return;
		
		int selIndex = sel[0];
		mappingListModel.set(selIndex, newMapping);
		getListMappings().repaint();
	}

	// Needs a mapping in the editor, which means exactly one selected item. A MidiManager from the
	// factory feeds an event list capped at 1000 entries. The model's listener is attached only
	// while the modal learn dialog is open, and the manager is closed in every case. Cancel leaves
	// the mapping as it was, and any exception is logged rather than thrown.
	protected void actionLearn() {
		MidiMapping oldMapping = getMidiActionMappingPanel().getMapping();
		if(oldMapping == null)
			return;
		
		try {
			MidiFactory factory = getMidiFactory();
			if(factory == null)
				return;
			
			MidiManager midiManager = factory.createMidiManager();
			try {
				String title = "MIDI Wizard";
				int maxSize = 1000;
				MidiEventListModel model = new MidiEventListModel(maxSize);
				MidiLearnPanel panel = new MidiLearnPanel();
				panel.setMode(MidiLearnPanel.MODE_ALL);
				panel.setModel(model);
				panel.setMidiManager(midiManager);
				panel.setMidiFormatter(getMidiFormatter());
				panel.selectAllMidiDevices();
				
				MidiListener handler = model.getHandler();
				try {
					midiManager.addMidiListener(handler);
					if(!MidiLearnPanel.showMidiLearnDialog(this, title, panel))
						return;
				} finally {
					midiManager.removeMidiListener(handler);
				}
				
				// build the new mapping from the learned event, keeping the old action
				int channel, command, index;
				int midiChannel= panel.getMidiChannel();
				int midiController = panel.getMidiController();
				int midiNote = panel.getMidiNote();
				String action = oldMapping.getAction();
				
				// A channel outside 0 to 15 becomes -1, the same value actionAdd uses in its
				// placeholder.
				if(midiChannel >= 0 && midiChannel < 16)
					channel = midiChannel;
				else
					channel = -1;
				// A valid controller takes precedence over a note. Example: controller 7 with note
				// 60 yields CONTROL_CHANGE with index 7; with only note 60 it yields NOTE_ON with
				// index 60; with neither, command and index are both -1.
				if(midiController >= 0 && midiController < 128) {
					command = ShortMessage.CONTROL_CHANGE;
					index = midiController;
				} else if(midiNote >= 0 && midiNote < 128) {
					command = ShortMessage.NOTE_ON;
					index = midiNote;
				} else {
					command = -1;
					index = -1;
				}
				
				// The old mapping's action is carried over, so learning changes only which event
				// triggers that action.
				MidiMapping newMapping = new MidiMapping(channel, command, index, action);
				// The editor is updated first because applyMapping reads the mapping back from it
				// before storing it in the selected list slot.
				getMidiActionMappingPanel().setMapping(newMapping);
				applyMapping();
			} finally {
				midiManager.close();
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected JButton getButtonLearn() {
		return buttonLearn;
	}

	// Swing Action wrappers bound through the ACTION_* keys; each calls the same method as the
	// matching button.
	protected class ActionMoveUp extends AbstractAction {
		private static final long serialVersionUID = -6081710239852711067L;
		public void actionPerformed(ActionEvent e) {
			MidiMappingManagerPanel.this.actionMoveUp();
		}
	}

	protected class ActionRemove extends AbstractAction {
		private static final long serialVersionUID = -7217287730649087275L;

		public void actionPerformed(ActionEvent e) {
			MidiMappingManagerPanel.this.actionRemove();
		}
	}

	protected class ActionMoveDown extends AbstractAction {
		private static final long serialVersionUID = 541856998331610831L;
		public void actionPerformed(ActionEvent e) {
			MidiMappingManagerPanel.this.actionMoveDown();
		}
	}
	
	// Protected hook for the default factory; getMidiFactory calls it only while no factory is
	// set.
	protected MidiFactory lookupMidiFactory() {
		return DefaultMidiFactory.getInstance();
	}

	
	// Lazy: the first call stores the looked-up factory. If the lookup returns null, it is tried
	// again on the next call, and actionLearn then does nothing.
	public MidiFactory getMidiFactory() {
		if(midiFactory == null)
			setMidiFactory(lookupMidiFactory());
		return midiFactory;
	}

	
	public void setMidiFactory(MidiFactory midiFactory) {
		this.midiFactory = midiFactory;
	}
	private JPanel panel_2;
	private JPanel panel_1;
	private JPanel panel_3;
	private JButton buttonLearn;
	private JButton buttonRemove;
	private JList listMappings;
	private JButton buttonAdd;
	private JButton btnMoveup;
	private JButton btnMovedown;
	private MidiMappingPanel midiActionMappingPanel;
	private JButton btnPresets;

	protected JButton getBtnMoveup() {
    	return btnMoveup;
    }

	protected JButton getBtnMovedown() {
    	return btnMovedown;
    }

	// Runs only when the first selected index is above 0, so every selected item has a slot above
	// it. Ascending order moves each item into the slot just vacated above it. Example: selection
	// {2,3} moves 2 to 1 and then 3 to 2, giving {1,2}; {1,3} becomes {0,2}.
	protected void actionMoveUp() {
		int[] sel = getListMappings().getSelectedIndices();
		if(sel.length > 0 && sel[0] > 0) {
			for(int i = 0;i < sel.length;i++) {
				int index = sel[i];
				MidiMapping mapping = (MidiMapping)mappingListModel.remove(index);
				index--;
				sel[i] = index;
				mappingListModel.add(index, mapping);
			}
			getListMappings().setSelectedIndices(sel);
			getListMappings().ensureIndexIsVisible(sel[0]);
		}
	}

	// Mirror of actionMoveUp, working in descending order so that each item moves into a slot
	// below it. Example with 5 items and selection {1,2}: 2 moves to 3, then 1 moves to 2, and the
	// new selection is {2,3}.
	protected void actionMoveDown() {
		int[] sel = getListMappings().getSelectedIndices();
		if(sel.length > 0 && sel[sel.length-1] < mappingListModel.getSize()-1) {
			for(int i=sel.length-1;i>=0;i--) {
				int index = sel[i];
				MidiMapping mapping = (MidiMapping)mappingListModel.remove(index);
				index++;
				sel[i] = index;
				mappingListModel.add(index, mapping);
			}
			getListMappings().setSelectedIndices(sel);
			getListMappings().ensureIndexIsVisible(sel[sel.length-1]);
		}
	}

	// Uses this panel as the body of a modal OK/Cancel dialog and returns true only for OK. Edits
	// go straight into the list model, so Cancel does not roll them back; the return value is the
	// caller's only signal.
	public boolean showDialog(Component parent, String title) {
		Object message = this;
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		int rc = JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
		return rc == JOptionPane.OK_OPTION;
	}

	// Lets the user pick a preset and merge it into the list. The preset is parsed before any
	// prompt. The append-or-replace question is asked only when the list already holds mappings.
	// Cancel or closing the dialog leaves the list unchanged, No clears it first, and Yes
	// appends. Null parsed entries are skipped, and exceptions are logged.
	protected void actionManageMidiPresets() {
		try {
			// The producer lets a save from inside this dialog capture the current list through
			// createMidiMappingPreset.
			PresetManagerPanel panel = new PresetManagerPanel();
			panel.setStudio(studio);
			panel.setDeviceName(deviceName);
			panel.setPresetName(presetName);
			panel.setPresetProducer(presetProducer);

			String title = "MIDI Presets";
			if(!panel.showDialog(this, title))
				return;
			
			Preset newPreset = panel.getSelectedPreset();
			if(newPreset == null)
				return;
			
			MidiMapping[] newMappings = MidiMappingUtil.parsePresetMidiMappings(newPreset);
			if(!mappingListModel.isEmpty() ) {
				title = "Append or Replace MIDI Mappings ?";
				String message = "Do you want to keep the existing mappings ? \n\n";
				message += "Press 'Yes' to append the mappings. \n";
				message += "Press 'No' to replace the mappings. \n";
				
				int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;
				int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
				if(rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
					return;
				
				if(rc == JOptionPane.NO_OPTION)
					mappingListModel.removeAllElements();
			}
			
			// In the Yes case, and when the list was empty, the parsed mappings are appended after
			// any existing entries in their parsed order.
			int num = newMappings.length;
			for(int i = 0;i < num;i++) {
				MidiMapping mapping = newMappings[i];
				if(mapping != null)
					mappingListModel.addElement(mapping);
			}
		} catch(Exception e) {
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

	// Formats the current list, in display order, into the preset's Properties through
	// MidiMappingUtil; parsePresetMidiMappings reads such a preset back in
	// actionManageMidiPresets.
	public Preset createMidiMappingPreset() {
		MidiMapping[] mappings = getMappings();
		Properties props = MidiMappingUtil.formatPresetMidiMappings(mappings);
		Preset preset = new Preset();
		preset.setProperties(props);
		return preset;
	}
	
	
	
}
