/*
 * Swing panel for editing an ordered array of fader configurations: a list with add, remove and
 * move buttons plus key bindings, and an options panel that edits the single selected entry.
 * setFaderConfigs copies the array's non-null entries into a list model through refresh. Each edit
 * changes the list model first, then applyFaderListModel rebuilds the array from the model and
 * fires the "faderConfigs" property change. A shared refreshing flag mutes the list-selection and
 * options-panel listeners while the model is rebuilt or the event is fired. Device and channel
 * count are passed on to the options panel, and channel count also decides which list rows are
 * drawn disabled.
 */
package com.peltadex.waxlab.view;

import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.midi.DefaultMidiFaderConfig;
import com.peltadex.studio.Device;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class FaderConfigManagerPanel extends JPanel {

	private static final long serialVersionUID = 4271352863076208278L;

	private static final Logger logger = Logger
			.getLogger(FaderConfigManagerPanel.class.getName());

	/**
	 * Fired by applyFaderConfigs' helper applyFaderListModel with the previous and the rebuilt
	 * array as old and new values.
	 */
	public static final String PROPERTY_FADER_CONFIGS = "faderConfigs";

	/**
	 * Each key links an input-map keystroke to an action-map entry, so the same string must be
	 * used in both maps.
	 */
	private static final String ACTION_REMOVE = "RemoveSelectedFaders";
	private static final String ACTION_MOVE_UP = "MoveUpSelectedFaders";
	private static final String ACTION_MOVE_DOWN = "MoveDownSelectedFaders";

	/**
	 * Shows each config's name and greys out rows whose fader is disabled or whose channel mask
	 * covers every channel. It reads the enclosing panel's channelCount, which is why
	 * setChannelCount repaints the list.
	 */
	protected class FaderConfigListCellRenderer extends
			DefaultListCellRenderer {

		private static final long serialVersionUID = -8937568306209705319L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component result = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			
			FaderConfig faderConfig;

			if (value != null && value instanceof FaderConfig) {
				faderConfig = (FaderConfig) value;
				String name = faderConfig.getFaderName();
				// String.valueOf draws a null name as the text "null" instead of throwing.
				setText(String.valueOf(name));

				boolean enabled = faderConfig.isFaderEnabled();
				if (enabled) {
					int channelMask = faderConfig.getChannelMask();
					// An enabled fader is still drawn disabled when Fader.areAllChannelsMasked
					// returns true for its mask and the current channel count.
					if (Fader.areAllChannelsMasked(channelMask, channelCount)) {
						enabled = false;
					}
				}

				// The superclass call already set the enabled state from the list, so values that
				// are not FaderConfig keep that state.
				setEnabled(enabled);

			}
			
			return result;

		}

	}

	/**
	 * Bound to the Delete key in initFaderConfigManagerPanel; it calls the same method as the
	 * remove button.
	 */
	protected class ActionRemove extends AbstractAction {

		private static final long serialVersionUID = -7217287730649087275L;

		@Override
		public void actionPerformed(ActionEvent e) {
			actionRemove();
		}

	}

	protected class ActionMoveUp extends AbstractAction {

		private static final long serialVersionUID = -6081710239852711067L;

		@Override
		public void actionPerformed(ActionEvent e) {
			actionMoveUp();
		}

	}

	protected class ActionMoveDown extends AbstractAction {

		private static final long serialVersionUID = 541856998331610831L;

		@Override
		public void actionPerformed(ActionEvent e) {
			actionMoveDown();
		}

	}

	/**
	 * Array last passed to setFaderConfigs or rebuilt by applyFaderListModel; null is shown as an
	 * empty list.
	 */
	private FaderConfig[] faderConfigs;
	private Device device;
	/**
	 * Read by the row renderer when deciding whether a row is drawn disabled.
	 */
	private int channelCount;

	/**
	 * Working copy of the entries; every edit changes this model before applyFaderListModel copies
	 * it back into faderConfigs.
	 */
	private DefaultListModel faderListModel;

	/**
	 * True while refresh rebuilds the model and while applyFaderListModel fires its event; both
	 * listeners in the constructor skip their work while it is set.
	 */
	private boolean refreshing;

	/**
	 * Builds the two-column layout: the fader list with its button row on the left, the options
	 * panel on the right. initFaderConfigManagerPanel runs last because it installs the model and
	 * key bindings on the list created here.
	 */
	public FaderConfigManagerPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// ---------------------------------------
		// Fader List
		// ---------------------------------------

		JPanel panelFaderList = new JPanel();
		panelFaderList.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Faders",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51,
						51)));
		GridBagConstraints gbc_panelFaderList = new GridBagConstraints();
		gbc_panelFaderList.weighty = 1.0;
		gbc_panelFaderList.insets = new Insets(0, 0, 0, 5);
		gbc_panelFaderList.fill = GridBagConstraints.BOTH;
		gbc_panelFaderList.gridx = 0;
		gbc_panelFaderList.gridy = 0;
		add(panelFaderList, gbc_panelFaderList);
		GridBagLayout gbl_panelFaderList = new GridBagLayout();
		gbl_panelFaderList.columnWidths = new int[] { 0, 0 };
		gbl_panelFaderList.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelFaderList.columnWeights = new double[] { 0.0,
				Double.MIN_VALUE };
		gbl_panelFaderList.rowWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		panelFaderList.setLayout(gbl_panelFaderList);

		JScrollPane scrollPaneFaderList = new JScrollPane();
		GridBagConstraints gbc_scrollPaneFaderList = new GridBagConstraints();
		gbc_scrollPaneFaderList.weighty = 1.0;
		gbc_scrollPaneFaderList.weightx = 1.0;
		gbc_scrollPaneFaderList.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneFaderList.insets = new Insets(4, 4, 5, 4);
		gbc_scrollPaneFaderList.gridx = 0;
		gbc_scrollPaneFaderList.gridy = 0;
		panelFaderList.add(scrollPaneFaderList, gbc_scrollPaneFaderList);

		listFaders = new JList();
		listFaders.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Selection changes caused by refresh are ignored here; refresh calls checkEnable
				// and handleFaderSelected itself once the model is complete.
				if (!refreshing) {
					checkEnable();
					handleFaderSelected();
				}
			}
		});
		scrollPaneFaderList.setViewportView(listFaders);

		// ---------------------------------------
		// Button Panel
		// ---------------------------------------

		JPanel panelButtons = new JPanel();
		panelButtons.setOpaque(false);
		panelButtons.setEnabled(false);
		GridBagConstraints gbc_panelButtons = new GridBagConstraints();
		gbc_panelButtons.insets = new Insets(0, 4, 4, 4);
		gbc_panelButtons.fill = GridBagConstraints.BOTH;
		gbc_panelButtons.gridx = 0;
		gbc_panelButtons.gridy = 1;
		panelFaderList.add(panelButtons, gbc_panelButtons);
		GridBagLayout gbl_panelButtons = new GridBagLayout();
		gbl_panelButtons.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panelButtons.rowHeights = new int[] { 0, 0 };
		gbl_panelButtons.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				0.0, Double.MIN_VALUE };
		gbl_panelButtons.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelButtons.setLayout(gbl_panelButtons);

		buttonFaderAdd = new JButton("");
		// getResource is given absolute paths, so the class used only supplies the class loader.
		buttonFaderAdd.setIcon(new ImageIcon(TimecodeLineConfigPanel.class
				.getResource("/com/peltadex/waxlab/view/icons/insert.gif")));
		buttonFaderAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionFaderAdd();
			}

		});
		buttonFaderAdd.setToolTipText("Add Fader");
		buttonFaderAdd.setMargin(new Insets(2, 4, 2, 4));
		// Every button starts disabled except Presets; checkEnable enables them from the panel
		// state and the current selection.
		buttonFaderAdd.setEnabled(false);
		GridBagConstraints gbc_buttonFaderAdd = new GridBagConstraints();
		gbc_buttonFaderAdd.insets = new Insets(0, 0, 0, 5);
		gbc_buttonFaderAdd.gridx = 0;
		gbc_buttonFaderAdd.gridy = 0;
		panelButtons.add(buttonFaderAdd, gbc_buttonFaderAdd);

		buttonFaderRemove = new JButton("");
		buttonFaderRemove
				.setIcon(new ImageIcon(
						TimecodeLineConfigPanel.class
								.getResource("/com/peltadex/waxlab/view/icons/remove_icon16.gif")));
		buttonFaderRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemove();
			}
		});
		buttonFaderRemove.setToolTipText("Remove Fader");
		buttonFaderRemove.setMargin(new Insets(2, 4, 2, 4));
		buttonFaderRemove.setEnabled(false);
		GridBagConstraints gbc_buttonFaderRemove = new GridBagConstraints();
		gbc_buttonFaderRemove.insets = new Insets(0, 0, 0, 5);
		gbc_buttonFaderRemove.gridx = 1;
		gbc_buttonFaderRemove.gridy = 0;
		panelButtons.add(buttonFaderRemove, gbc_buttonFaderRemove);

		buttonFaderMoveUp = new JButton("");
		buttonFaderMoveUp.setIcon(new ImageIcon(TimecodeLineConfigPanel.class
				.getResource("/com/peltadex/waxlab/view/icons/pageup.gif")));
		buttonFaderMoveUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMoveUp();
			}
		});
		buttonFaderMoveUp.setToolTipText("Move Up");
		buttonFaderMoveUp.setMargin(new Insets(2, 2, 2, 2));
		buttonFaderMoveUp.setEnabled(false);
		GridBagConstraints gbc_buttonFaderMoveUp = new GridBagConstraints();
		gbc_buttonFaderMoveUp.insets = new Insets(0, 0, 0, 5);
		gbc_buttonFaderMoveUp.gridx = 2;
		gbc_buttonFaderMoveUp.gridy = 0;
		panelButtons.add(buttonFaderMoveUp, gbc_buttonFaderMoveUp);

		buttonFaderMoveDown = new JButton("");
		buttonFaderMoveDown.setIcon(new ImageIcon(
				TimecodeLineConfigPanel.class
						.getResource("/com/peltadex/waxlab/view/icons/pagedown.gif")));
		buttonFaderMoveDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMoveDown();
			}
		});
		buttonFaderMoveDown.setToolTipText("Move Down");
		buttonFaderMoveDown.setMargin(new Insets(2, 2, 2, 2));
		buttonFaderMoveDown.setEnabled(false);
		GridBagConstraints gbc_buttonFaderMoveDown = new GridBagConstraints();
		gbc_buttonFaderMoveDown.insets = new Insets(0, 0, 0, 5);
		gbc_buttonFaderMoveDown.gridx = 3;
		gbc_buttonFaderMoveDown.gridy = 0;
		panelButtons.add(buttonFaderMoveDown, gbc_buttonFaderMoveDown);

		btnPresets = new JButton("Presets...");
		btnPresets.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.warning("TODO presets...");
			}
		});
		btnPresets.setToolTipText("Manage presets...");
		btnPresets.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnPresets = new GridBagConstraints();
		gbc_btnPresets.anchor = GridBagConstraints.EAST;
		gbc_btnPresets.weightx = 1.0;
		gbc_btnPresets.gridx = 4;
		gbc_btnPresets.gridy = 0;
		panelButtons.add(btnPresets, gbc_btnPresets);

		// ---------------------------------------
		// Options
		// ---------------------------------------

		panelFaderOptions = new JPanel();
		panelFaderOptions.setEnabled(false);
		panelFaderOptions.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Fader Options",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51,
						51)));
		GridBagConstraints gbc_panelFaderOptions = new GridBagConstraints();
		gbc_panelFaderOptions.weightx = 1.0;
		gbc_panelFaderOptions.weighty = 1.0;
		gbc_panelFaderOptions.fill = GridBagConstraints.BOTH;
		gbc_panelFaderOptions.gridx = 1;
		gbc_panelFaderOptions.gridy = 0;
		add(panelFaderOptions, gbc_panelFaderOptions);
		GridBagLayout gbl_panelFaderOptions = new GridBagLayout();
		gbl_panelFaderOptions.columnWidths = new int[] { 0, 0 };
		gbl_panelFaderOptions.rowHeights = new int[] { 0, 0 };
		gbl_panelFaderOptions.columnWeights = new double[] { 0.0,
				Double.MIN_VALUE };
		gbl_panelFaderOptions.rowWeights = new double[] { 0.0,
				Double.MIN_VALUE };
		panelFaderOptions.setLayout(gbl_panelFaderOptions);

		faderConfigOptionsPanel = new FaderConfigOptionsPanel();
		// Changes reported by the options panel republish the configs, except while this panel is
		// rebuilding or notifying, so those events do not start another apply.
		faderConfigOptionsPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(!refreshing){
					applyFaderConfig();
				}
			}
		});
		
		GridBagConstraints gbc_faderConfigOptionsPanel = new GridBagConstraints();
		gbc_faderConfigOptionsPanel.insets = new Insets(4, 4, 4, 4);
		gbc_faderConfigOptionsPanel.weighty = 1.0;
		gbc_faderConfigOptionsPanel.weightx = 1.0;
		gbc_faderConfigOptionsPanel.fill = GridBagConstraints.BOTH;
		gbc_faderConfigOptionsPanel.gridx = 0;
		gbc_faderConfigOptionsPanel.gridy = 0;
		panelFaderOptions.add(faderConfigOptionsPanel,
				gbc_faderConfigOptionsPanel);

		initFaderConfigManagerPanel();

	}

	protected JList getListFaders() {
		return listFaders;
	}

	protected JButton getButtonFaderAdd() {
		return buttonFaderAdd;
	}

	protected JButton getButtonFaderRemove() {
		return buttonFaderRemove;
	}

	protected JButton getButtonFaderMoveUp() {
		return buttonFaderMoveUp;
	}

	protected JButton getButtonFaderMoveDown() {
		return buttonFaderMoveDown;
	}

	protected FaderConfigOptionsPanel getFaderConfigOptionsPanel() {
		return faderConfigOptionsPanel;
	}

	protected JPanel getPanelFaderOptions() {
		return panelFaderOptions;
	}

	private JList listFaders;

	private JButton buttonFaderAdd;
	private JButton buttonFaderRemove;
	private JButton buttonFaderMoveUp;
	private JButton buttonFaderMoveDown;
	private FaderConfigOptionsPanel faderConfigOptionsPanel;
	private JPanel panelFaderOptions;
	private JButton btnPresets;

	/**
	 * Installs the list model and renderer and binds Delete to remove and Alt+Up or Alt+Down to
	 * move. getInputMap() without arguments is the focused-component map, so the keys work only
	 * while the list has focus. The final handleFaderSelected call, with an empty list, leaves the
	 * options panel with no config.
	 */
	protected void initFaderConfigManagerPanel() {
		faderListModel = new DefaultListModel();
		listFaders.setModel(faderListModel);
		listFaders.setCellRenderer(new FaderConfigListCellRenderer());
		listFaders.getActionMap().put(ACTION_REMOVE, new ActionRemove());
		listFaders.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE);
		listFaders.getActionMap().put(ACTION_MOVE_UP, new ActionMoveUp());
		listFaders.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK),
				ACTION_MOVE_UP);
		listFaders.getActionMap().put(ACTION_MOVE_DOWN, new ActionMoveDown());
		listFaders.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
						InputEvent.ALT_MASK), ACTION_MOVE_DOWN);

		handleFaderSelected();
	}

	public FaderConfig[] getFaderConfigs() {
		return faderConfigs;
	}

	/**
	 * Keeps the caller's array reference and rebuilds the list; this path fires no property
	 * change.
	 */
	public void setFaderConfigs(FaderConfig[] faderConfigs) {
		this.faderConfigs = faderConfigs;
		refresh();
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
		faderConfigOptionsPanel.setDevice(device);
	}

	public int getChannelCount() {
		return channelCount;
	}

	/**
	 * The repaint is needed because the renderer's disabled check depends on channelCount.
	 */
	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
		faderConfigOptionsPanel.setChannelCount(channelCount);
		listFaders.repaint();

	}

	/**
	 * Selection is kept by position, not by object: if row 2 was selected and the new data yields
	 * at least 3 rows, row 2 is selected again even if it now holds a different config; with fewer
	 * rows nothing is selected.
	 */
	protected void refresh() {

		try {
			refreshing = true;

			int selFaderIndex = listFaders.getSelectedIndex();

			faderListModel.removeAllElements();

			FaderConfig faderConfig, configs[];

			// A null array counts as empty, and null entries are skipped, so list indices can
			// differ from array indices: [a, null, b] shows a at row 0 and b at row 1.
			int numFaders = (configs = faderConfigs) == null ? 0
					: configs.length;
			for (int i = 0; i < numFaders; i++) {
				faderConfig = configs[i];
				if (faderConfig != null) {
					faderListModel.addElement(faderConfig);
				}
			}

			if (selFaderIndex >= 0 && selFaderIndex < faderListModel.getSize()) {
				listFaders.setSelectedIndex(selFaderIndex);
			}

		} finally {
			// The finally block clears the flag even if the model update throws, so the listeners
			// do not stay muted.
			refreshing = false;
		}

		// Run after the flag is cleared so buttons and the options panel are updated once, for the
		// final selection.
		checkEnable();
		handleFaderSelected();
	}

	/**
	 * Add and the list follow the panel's own enabled state; Remove and the move buttons follow
	 * only the selection. Move up needs the first selected row above 0 and move down needs the
	 * last one below size - 1: with 4 rows and rows {1, 3} selected, up is enabled and down is
	 * not.
	 */
	protected void checkEnable() {
		boolean fadeEnabled = isEnabled();

		int[] sel = listFaders.getSelectedIndices();
		int size = faderListModel.getSize();

		listFaders.setEnabled(fadeEnabled);
		buttonFaderAdd.setEnabled(fadeEnabled);
		buttonFaderRemove.setEnabled(sel.length > 0);
		buttonFaderMoveUp.setEnabled(sel.length > 0 && sel[0] > 0);
		buttonFaderMoveDown.setEnabled(sel.length > 0
				&& sel[sel.length - 1] < size - 1);
		panelFaderOptions.setEnabled(sel.length > 0);

		// With no selection the options panel is cleared so it does not keep editing a row that is
		// no longer selected.
		if (sel.length < 1) {
			listFaders.clearSelection();
			faderConfigOptionsPanel.setFaderConfig(null);
		}

	}

	/**
	 * Handles edits made in the options panel. It returns early when no row is selected or the
	 * options panel holds no config; otherwise it republishes the list model's current entries and
	 * repaints so each row shows its current name and enabled state.
	 */
	protected void applyFaderConfig() {

		int index = listFaders.getSelectedIndex();
		if (index < 0) {
			return;
		}

		FaderConfig faderConfig = faderConfigOptionsPanel.getFaderConfig();
		if (faderConfig == null) {
			return;
		}

		applyFaderListModel();

		listFaders.validate();
		listFaders.repaint();
	}

	/**
	 * The options panel gets a config only when exactly one row is selected and that row holds a
	 * DefaultMidiFaderConfig; multiple selections, other FaderConfig types or an exception all
	 * give it null, and exceptions are logged.
	 */
	protected void handleFaderSelected() {
		DefaultMidiFaderConfig faderConfig = null;
		try {
			int[] sel = listFaders.getSelectedIndices();
			if (sel != null && sel.length == 1) {
				int faderIndex = sel[0];
				Object faderConfigObj = faderIndex < 0 ? null : faderListModel
						.getElementAt(faderIndex);
				if (faderConfigObj != null
						&& faderConfigObj instanceof DefaultMidiFaderConfig) {
					faderConfig = (DefaultMidiFaderConfig) faderConfigObj;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		faderConfigOptionsPanel.setFaderConfig(faderConfig);
	}

	/**
	 * Appends a new config named "New Fader", publishes the array, then selects the new row; that
	 * selection change reaches the list listener, which updates the buttons and shows the new
	 * fader in the options panel.
	 */
	protected void actionFaderAdd() {
		DefaultMidiFaderConfig faderConfig = new DefaultMidiFaderConfig();
		faderConfig.setFaderName("New Fader");

		int index = faderListModel.getSize();
		faderListModel.add(index, faderConfig);

		applyFaderListModel();

		listFaders.setSelectedIndex(index);

	}

	protected void actionRemove() {
		int[] sel = listFaders.getSelectedIndices();

		// Rows are removed from the highest index down so earlier removals don't shift rows still
		// to be removed: selection {1, 3} removes row 3, then row 1.
		for (int i = sel.length - 1; i >= 0; i--) {
			faderListModel.removeElementAt(sel[i]);
		}
		// An empty selection removes nothing but still publishes a newly built array.
		applyFaderListModel();
	}

	/**
	 * Runs only when the first selected row is above 0; since selected indices ascend, every
	 * selected row then moves up by one. Rows are handled top-down so a moved row never passes
	 * another selected one: in [a, b, c, d] with {1, 2} selected, b moves to 0 giving [b, a, c,
	 * d], then c moves to 1 giving [b, c, a, d], and the new selection is {0, 1}.
	 */
	protected void actionMoveUp() {
		int[] sel = listFaders.getSelectedIndices();
		if (sel.length > 0 && sel[0] > 0) {
			for (int i = 0; i < sel.length; i++) {
				int index = sel[i];
				if (index > 0) {
					Object element = faderListModel.remove(index);
					index--;
					faderListModel.add(index, element);
				}
				sel[i] = index;
			}

			// The moved rows are selected again; refreshing is false here, so the selection
			// listener updates the buttons and the options panel.
			listFaders.setSelectedIndices(sel);
			listFaders.ensureIndexIsVisible(sel[0]);
			applyFaderListModel();
		}

	}

	/**
	 * Mirror of actionMoveUp: runs only when the last selected row is below size - 1 and handles
	 * rows bottom-up. In [a, b, c, d] with {1, 2} selected, c moves to 3 giving [a, b, d, c], then
	 * b moves to 2 giving [a, d, b, c], and the new selection is {2, 3}.
	 */
	protected void actionMoveDown() {
		int[] sel = listFaders.getSelectedIndices();
		int size = faderListModel.getSize();

		if (sel.length > 0 && sel[sel.length - 1] < size - 1) {

			for (int i = sel.length - 1; i >= 0; i--) {
				int index = sel[i];
				if (index < size - 1) {
					Object element = faderListModel.remove(index);
					index++;
					faderListModel.add(index, element);
				}
				sel[i] = index;
			}

			listFaders.setSelectedIndices(sel);
			// Scrolls to the lowest moved row, the one that moved toward the end of the list.
			listFaders.ensureIndexIsVisible(sel[sel.length - 1]);

			applyFaderListModel();
		}

	}

	/**
	 * Copies the list model into a new array, stores it, and fires PROPERTY_FADER_CONFIGS. Because
	 * the new array is a distinct object and arrays compare by identity, PropertyChangeSupport
	 * never drops the event as unchanged.
	 */
	protected void applyFaderListModel() {

		FaderConfig[] oldArr = getFaderConfigs();
		int num = faderListModel.getSize();
		FaderConfig[] arr = new FaderConfig[num];

		for (int i = 0; i < num; i++) {
			// The cast holds because refresh and actionFaderAdd only ever add FaderConfig objects
			// to the model.
			arr[i] = (FaderConfig) faderListModel.get(i);
		}

		this.faderConfigs = arr;

		try {
			// Set while firing so selection or options-panel events raised by listeners are not
			// handled as user edits.
			refreshing = true;
			firePropertyChange(PROPERTY_FADER_CONFIGS, oldArr, arr);
		} finally {
			refreshing = false;
		}

	}

}
