/*
 * Panel placing two PresetChooserPanels side by side, one framed as "Presets" on the left and one
 * framed as "Preset Store" on the right, with Import and Export buttons in a column between them.
 * It holds a PresetStore and a Studio. Setting the store calls refresh, a protected hook that
 * subclasses can override. The buttons and both choosers are exposed to subclasses through
 * protected getters.
 */
package com.peltadex.studio.common;

import com.peltadex.studio.PresetStore;
import com.peltadex.studio.Studio;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PresetStorePanel extends JPanel {
	
	private static final long serialVersionUID = -5462699639349478947L;

	/**
	 * Set through setPresetStore, which also triggers refresh.
	 */
	private PresetStore presetStore;
	private Studio studio;
	private JButton btnImport;
	private JButton btnExport;
	private PresetChooserPanel presetChooserPanelLeft;
	private PresetChooserPanel presetChooserPanelRight;

	/**
	 * Create the panel.
	 */
	public PresetStorePanel() {
		
		// Three columns: presets frame at 0, action buttons at 1, store frame at 2.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelPresets = new JPanel();
		panelPresets.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Presets", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelPresets = new GridBagConstraints();
		// The 5-pixel right inset keeps the presets frame apart from the button column.
		gbc_panelPresets.insets = new Insets(0, 0, 0, 5);
		// Both frames have weight 1.0, so they split extra space equally while the middle column
		// keeps the buttons' preferred width.
		gbc_panelPresets.weighty = 1.0;
		gbc_panelPresets.weightx = 1.0;
		gbc_panelPresets.fill = GridBagConstraints.BOTH;
		gbc_panelPresets.gridx = 0;
		gbc_panelPresets.gridy = 0;
		add(panelPresets, gbc_panelPresets);
		GridBagLayout gbl_panelPresets = new GridBagLayout();
		gbl_panelPresets.columnWidths = new int[]{0, 0};
		gbl_panelPresets.rowHeights = new int[]{0, 0};
		gbl_panelPresets.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelPresets.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelPresets.setLayout(gbl_panelPresets);
		
		presetChooserPanelLeft = new PresetChooserPanel();
		GridBagConstraints gbc_presetChooserPanelLeft = new GridBagConstraints();
		// The 4-pixel inset on every side keeps the chooser clear of the titled border; the same
		// value is used on the right chooser.
		gbc_presetChooserPanelLeft.insets = new Insets(4, 4, 4, 4);
		gbc_presetChooserPanelLeft.weighty = 1.0;
		gbc_presetChooserPanelLeft.weightx = 1.0;
		gbc_presetChooserPanelLeft.fill = GridBagConstraints.BOTH;
		gbc_presetChooserPanelLeft.gridx = 0;
		gbc_presetChooserPanelLeft.gridy = 0;
		panelPresets.add(presetChooserPanelLeft, gbc_presetChooserPanelLeft);
		
		JPanel panelActions = new JPanel();
		GridBagConstraints gbc_panelActions = new GridBagConstraints();
		// No fill or weight is set, so the button column keeps its preferred size and stays
		// centred by the default anchor.
		gbc_panelActions.insets = new Insets(0, 0, 0, 5);
		gbc_panelActions.gridx = 1;
		gbc_panelActions.gridy = 0;
		add(panelActions, gbc_panelActions);
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[]{0, 0};
		gbl_panelActions.rowHeights = new int[]{0, 0, 0};
		gbl_panelActions.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelActions.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelActions.setLayout(gbl_panelActions);
		
		// The arrow in each label points toward a side: Import toward the left frame, Export
		// toward the right.
		btnImport = new JButton("< Import");
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		GridBagConstraints gbc_btnImport = new GridBagConstraints();
		// 5 pixels below Import plus 4 pixels above Export give 9 pixels between the two buttons.
		gbc_btnImport.insets = new Insets(0, 0, 5, 0);
		gbc_btnImport.gridx = 0;
		gbc_btnImport.gridy = 0;
		panelActions.add(btnImport, gbc_btnImport);
		
		btnExport = new JButton("Export >");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		GridBagConstraints gbc_btnExport = new GridBagConstraints();
		gbc_btnExport.insets = new Insets(4, 0, 0, 0);
		gbc_btnExport.gridx = 0;
		gbc_btnExport.gridy = 1;
		panelActions.add(btnExport, gbc_btnExport);
		
		JPanel panelStore = new JPanel();
		panelStore.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Preset Store", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelStore = new GridBagConstraints();
		gbc_panelStore.weighty = 1.0;
		gbc_panelStore.weightx = 1.0;
		gbc_panelStore.fill = GridBagConstraints.BOTH;
		gbc_panelStore.gridx = 2;
		gbc_panelStore.gridy = 0;
		add(panelStore, gbc_panelStore);
		GridBagLayout gbl_panelStore = new GridBagLayout();
		gbl_panelStore.columnWidths = new int[]{0, 0};
		gbl_panelStore.rowHeights = new int[]{0, 0};
		gbl_panelStore.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelStore.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelStore.setLayout(gbl_panelStore);
		
		presetChooserPanelRight = new PresetChooserPanel();
		GridBagConstraints gbc_presetChooserPanelRight = new GridBagConstraints();
		gbc_presetChooserPanelRight.insets = new Insets(4, 4, 4, 4);
		gbc_presetChooserPanelRight.weighty = 1.0;
		gbc_presetChooserPanelRight.weightx = 1.0;
		gbc_presetChooserPanelRight.fill = GridBagConstraints.BOTH;
		gbc_presetChooserPanelRight.gridx = 0;
		gbc_presetChooserPanelRight.gridy = 0;
		panelStore.add(presetChooserPanelRight, gbc_presetChooserPanelRight);
	}

	public PresetStore getPresetStore() {
		return presetStore;
	}

	/**
	 * Synchronized on this panel; the store is assigned before refresh runs, so refresh and any
	 * override see the new store.
	 */
	public synchronized void setPresetStore(PresetStore presetStore) {
		
		this.presetStore = presetStore;
		refresh();
	}

	public Studio getStudio() {
		return studio;
	}

	public void setStudio(Studio studio) {
		this.studio = studio;
	}

	/**
	 * Hook called after the store changes; subclasses can override it to reload their views.
	 */
	protected void refresh() {
	}

	protected JButton getBtnImport() {
		return btnImport;
	}

	protected JButton getBtnExport() {
		return btnExport;
	}

	/**
	 * The chooser inside the "Presets" frame.
	 */
	protected PresetChooserPanel getPresetChooserPanelLeft() {
		return presetChooserPanelLeft;
	}

	/**
	 * The chooser inside the "Preset Store" frame.
	 */
	protected PresetChooserPanel getPresetChooserPanelRight() {
		return presetChooserPanelRight;
	}
}
