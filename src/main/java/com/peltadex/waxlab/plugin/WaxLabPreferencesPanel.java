/*
 * Builds a two-tab Swing panel that edits two preference beans through property sheets: the View
 * tab edits a WaxLabViewSettings and the Advanced tab edits a WaxLabPreferences. Each setter
 * stores its bean and hands it to the matching property sheet, and each getter returns the stored
 * bean. A caller loads the panel through the setters and reads the beans back through the getters.
 * Each tab's Reset Defaults button sends a new default-constructed bean through the same setter.
 * The constructor must run initialize before initWaxLabPreferencesPanel, because the Advanced
 * sheet is only created in initialize.
 */
package com.peltadex.waxlab.plugin;

import com.dravivik.util.beans.customizers.PropertySheetCustomizer;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Default preferences component for WaxLab.
 * 
 */
public class WaxLabPreferencesPanel extends JPanel {

	private static final long serialVersionUID = -1791302317732450059L;
	
	private JPanel jPanelView = null;
	private PropertySheetCustomizer propertySheetCustomizerViewOptions = null;
	/**
	 * Both bean fields stay null until their setter is called, so the getters return null on a
	 * panel that has not been loaded.
	 */
	private WaxLabPreferences waxLabPreferences;
	private WaxLabViewSettings waxLabViewSettings;
	private PropertySheetCustomizer propertySheetCustomizerAdvanced;
	
	//--------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public WaxLabPreferencesPanel() {
		super();
		// initialize must run first because it creates the Advanced property sheet. That sheet's
		// getter does no lazy creation, so initWaxLabPreferencesPanel would otherwise call methods
		// on a null sheet.
		initialize();
		initWaxLabPreferencesPanel();
	}
	//--------------------------------------------------------------------------	
	private void initialize() {
		setLayout(new GridBagLayout());
		setSize(new Dimension(444, 240));
		
		// The tabbed pane fills the panel's only grid cell with weights of 1.0 and BOTH fill, so
		// it takes all the space the panel is given.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weighty = 1.0;
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 0;
		add(tabbedPane, gbc_tabbedPane);
		// Icons are looked up on the classpath from its root, and getResource returns null if a
		// path is missing.
		tabbedPane.addTab(
				"View", 
				new ImageIcon(WaxLabPreferencesPanel.class.getResource("/com/peltadex/waxlab/plugin/icons/wax_studio_icon16.png")),
				getJPanelView(),
				"View preferences");
		
		JPanel panelAdvanced = new JPanel();
		tabbedPane.addTab(
				"Advanced", 
				new ImageIcon(WaxLabPreferencesPanel.class.getResource("/com/peltadex/waxlab/plugin/icons/config_wax.png")),
				panelAdvanced,
				"Advanced preferences");
		GridBagLayout gbl_panelAdvanced = new GridBagLayout();
		gbl_panelAdvanced.columnWidths = new int[]{0, 0};
		gbl_panelAdvanced.rowHeights = new int[]{0, 0, 0};
		// A weight of 1.0 on column 0 and row 0 lets the property sheet take extra width and
		// height. Row 1 has weight 0.0, so the button keeps its preferred height. The trailing
		// Double.MIN_VALUE entries pair with the extra zero widths and heights.
		gbl_panelAdvanced.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelAdvanced.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		panelAdvanced.setLayout(gbl_panelAdvanced);
		
		// The sheet is created here rather than lazily, so getPropertySheetCustomizerAdvanced
		// returns null until this line has run.
		propertySheetCustomizerAdvanced = new PropertySheetCustomizer();
		GridBagConstraints gbc_propertySheetCustomizerAdvanced = new GridBagConstraints();
		gbc_propertySheetCustomizerAdvanced.insets = new Insets(0, 0, 5, 0);
		gbc_propertySheetCustomizerAdvanced.fill = GridBagConstraints.BOTH;
		gbc_propertySheetCustomizerAdvanced.gridx = 0;
		gbc_propertySheetCustomizerAdvanced.gridy = 0;
		panelAdvanced.add(propertySheetCustomizerAdvanced, gbc_propertySheetCustomizerAdvanced);
		
		JButton btnResetAdvancedDefaults = new JButton("Reset Defaults");
		// The button goes through the Advanced reset callback, which routes the new bean through
		// setWaxLabPreferences.
		btnResetAdvancedDefaults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionResetAdvancedDefaults();
			}
		});
		
		GridBagConstraints gbc_btnResetAdvancedDefaults = new GridBagConstraints();
		gbc_btnResetAdvancedDefaults.insets = new Insets(0, 4, 4, 4);
		gbc_btnResetAdvancedDefaults.anchor = GridBagConstraints.WEST;
		gbc_btnResetAdvancedDefaults.gridx = 0;
		gbc_btnResetAdvancedDefaults.gridy = 1;
		panelAdvanced.add(btnResetAdvancedDefaults, gbc_btnResetAdvancedDefaults);
	}
	//--------------------------------------------------------------------------
	private JPanel getJPanelView() {
		
		// The panel is built once, on the first call. Later calls return the same panel, so the
		// sheet and its button are never added twice.
		if (jPanelView == null) {
			
			GridBagConstraints gbcPropertySheet = new GridBagConstraints();
			// A 5-pixel bottom inset keeps the sheet apart from the Reset Defaults button in row
			// 1.
			gbcPropertySheet.insets = new Insets(0, 0, 5, 0);
			gbcPropertySheet.gridx = 0;
			gbcPropertySheet.weightx = 1.0;
			gbcPropertySheet.weighty = 1.0;
			gbcPropertySheet.fill = GridBagConstraints.BOTH;
			gbcPropertySheet.gridy = 0;
			
			jPanelView = new JPanel();
			jPanelView.setLayout(new GridBagLayout());
			jPanelView.add(getPropertySheetCustomizerViewOptions(), gbcPropertySheet);
			
			JButton btnResetViewDefaults = new JButton("Reset Defaults");
			btnResetViewDefaults.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionResetViewDefaults();
				}
			});
			
			GridBagConstraints gbc_btnResetViewDefaults = new GridBagConstraints();
			gbc_btnResetViewDefaults.insets = new Insets(0, 4, 4, 4);
			gbc_btnResetViewDefaults.anchor = GridBagConstraints.WEST;
			gbc_btnResetViewDefaults.gridx = 0;
			gbc_btnResetViewDefaults.gridy = 1;
			jPanelView.add(btnResetViewDefaults, gbc_btnResetViewDefaults);
		}
		return jPanelView;
	}
	//--------------------------------------------------------------------------
	/**
	 * @return Returns the <code>WaxLabPreferences</code>.
	 */
	public WaxLabPreferences getWaxLabPreferences() {
		return this.waxLabPreferences;
	}
	//--------------------------------------------------------------------------
	/**
	 * @param waxLabPreferences The <code>WaxLabPreferences</code> to set.
	 */
	public void setWaxLabPreferences(WaxLabPreferences waxLabPreferences) {
		this.waxLabPreferences = waxLabPreferences;
		// The field and the Advanced sheet hold the same reference, so getWaxLabPreferences
		// returns the object the sheet was last given.
		getPropertySheetCustomizerAdvanced().setBean(waxLabPreferences);
	}
	//--------------------------------------------------------------------------
	/**
	 * @return Returns the WaxLab <code>ViewSettings</code>.
	 */
	public WaxLabViewSettings getWaxLabViewSettings() {
		return this.waxLabViewSettings;
	}
	//--------------------------------------------------------------------------
	/**
	 * @param viewSettings The WaxLab <code>ViewSettings</code> to set.
	 */
	public void setWaxLabViewSettings(WaxLabViewSettings viewSettings) {
		this.waxLabViewSettings = viewSettings;
		// The field and the View sheet hold the same reference, so getWaxLabViewSettings returns
		// the object the sheet was last given.
		getPropertySheetCustomizerViewOptions().setBean(viewSettings);
	}
	//--------------------------------------------------------------------------
	/**
	 * Initializes this component.
	 */
	protected void initWaxLabPreferencesPanel() {
		
		// Both sheets get a 100 by 100 minimum and a 300 by 300 preferred size, so each tab asks
		// for 300 by 300 when space allows.
		getPropertySheetCustomizerViewOptions().setMinimumSize(new Dimension(100, 100));
		getPropertySheetCustomizerViewOptions().setPreferredSize(new Dimension(300, 300));
		
		getPropertySheetCustomizerAdvanced().setMinimumSize(new Dimension(100, 100));
		getPropertySheetCustomizerAdvanced().setPreferredSize(new Dimension(300, 300));
	}
	//--------------------------------------------------------------------------
	/**
	 * @return A <code>PropertySheetCustomizer</code> for editing the properties
	 * of the <code>WaxLabViewSettings</code>.
	 */
	private PropertySheetCustomizer getPropertySheetCustomizerViewOptions() {
		
		// Unlike the Advanced sheet, this one is created on first use, so it can be reached before
		// initialize builds the View tab.
		if (propertySheetCustomizerViewOptions == null) {
			propertySheetCustomizerViewOptions = new PropertySheetCustomizer();
		}
		return propertySheetCustomizerViewOptions;
	}
	//--------------------------------------------------------------------------
	/**
	 * @return Returns the propertySheetCustomizerAdvanced.
	 */
	protected PropertySheetCustomizer getPropertySheetCustomizerAdvanced() {
		return propertySheetCustomizerAdvanced;
	}
	//--------------------------------------------------------------------------
	/**
	 * Callback method that fires when the user press the 'Reset Defaults' button on
	 * the view tab.
	 */
	protected void actionResetViewDefaults() {
		// The current bean is replaced with a newly constructed one, not changed in place. The old
		// object stays as it was, and the defaults are only kept if a caller later reads them back
		// with getWaxLabViewSettings.
		setWaxLabViewSettings(new WaxLabViewSettings());
	}
	//--------------------------------------------------------------------------
	/**
	 * Callback method that fires when the user press the 'Reset Defaults' button on
	 * the advanced tab.
	 */
	protected void actionResetAdvancedDefaults() {
		// The same replace-not-modify rule applies here. The new WaxLabPreferences becomes both
		// the field and the Advanced sheet's bean.
		setWaxLabPreferences(new WaxLabPreferences());
	}
	//--------------------------------------------------------------------------
}
