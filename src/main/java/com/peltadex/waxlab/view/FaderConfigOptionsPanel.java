/*
 * Provides a Swing editor panel that shows one MIDI fader configuration and writes each user edit
 * straight back into that same config object. setFaderConfig loads the config into the widgets
 * through refresh, and every widget listener then calls apply, which copies all widget values into
 * the config and fires PROPERTY_FADER_CONFIG. The shared refreshing flag stops apply from running
 * while refresh or apply itself is changing the widgets, so loading a config never writes
 * half-loaded values back. The curve preview and the MIDI mapping text are redrawn from the config
 * rather than from the widgets, and the mapping is edited through a separate dialog that needs a
 * Device.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.media.control.AbstractFloatControl;
import com.dravivik.util.media.control.FaderControlPanel;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.dravivik.util.swing.DocumentAdapter;
import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.ChannelMaskEditor;
import com.peltadex.fader.impl.FaderCurveChooser;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.fader.impl.FaderCurveViewer;
import com.peltadex.fader.midi.DefaultMidiFaderConfig;
import com.peltadex.fader.midi.MidiFaderConfig;
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.MidiMappingManagerPanel;
import com.peltadex.studio.Device;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;

public class FaderConfigOptionsPanel extends JPanel {
	
	/**
	 * Fixed serialization id, as required for a Serializable Swing component.
	 */
	private static final long serialVersionUID = 176216250593550367L;
	
   private final static Logger logger = Logger.getLogger(FaderConfigOptionsPanel.class.getName());
   
	/**
	 * Property name fired by apply after each change to the config; old value is always null, so
	 * listeners are notified even though the same config object is passed every time.
	 */
	public static final String PROPERTY_FADER_CONFIG = "faderConfig";
	
	/**
	 * Holds the initial fader position shown by faderControlPanel, limited to the range 0 to 1;
	 * changing it pushes all widget values into the config through apply unless a refresh is
	 * running.
	 */
	protected class FaderInitPosControlImpl extends AbstractFloatControl {
		
		public FaderInitPosControlImpl() {
			setMinimum(0f);
			setMaximum(1f);
		}
		
		@Override
		protected void applyFloat(float value) {
			if (!refreshing)
				apply();
		}
		
	}
	
	/**
	 * Mapping action that ignores every MIDI event; it exists only so the mapping dialog has one
	 * selectable action, named "fade", to bind the fader's control change to.
	 */
	protected static class DummyMidiAction extends AbstractMidiAction {

		public DummyMidiAction(String name) {
			super(name);
		}

		@Override
		public void invoke(long time, int status, int data1, int data2) {
			// Nothing to do
		}
		
	}
	
	// Fields
	private DefaultMidiFaderConfig faderConfig;
	/**
	 * Used only to reach the studio for the mapping dialog; while null the mapping button does
	 * nothing.
	 */
	private Device device;
	
	private FaderInitPosControlImpl faderInitPosControl;
	
	/**
	 * Starts at 2, which the constructor uses to give the channel editor stereo names.
	 */
	private int channelCount = 2;
	private String[] channelNames;
	private String[] channelTips;
	
	/**
	 * Set while refresh loads widgets or apply fires its event; every listener checks it so widget
	 * changes made by code are not written back into the config.
	 */
	private boolean refreshing;
	
	// View
	private JTextField textFieldName;
	private JLabel labelName;
	private JLabel labelType;
	private JLabel labelCurve;
	private JLabel labelPreview;
	private JLabel labelInitPos;
	private JCheckBox checkBoxReverseMode;
	private FaderCurveChooser faderCurveChooser;
	private FaderCurveViewer faderCurveViewer;
	private FaderControlPanel faderControlPanel;
	private JPanel panelFaderCurveView;
	private JLabel lblMapping;
	private JPanel panel;
	private JButton btnFaderMidiMapping;
	private JTextField textFieldFaderMidiMapping;
	private JComboBox comboBoxFaderType;
	private JCheckBox chckbxFaderEnabled;
	private JPanel panelFillEnabled;
	private JLabel lblChannels;
	private JPanel panelCurve;
	private ChannelMaskEditor channelMaskEditor;
	private JPanel panelChannels;
	
	/**
	 * Create the panel
	 */
	public FaderConfigOptionsPanel() {
		// Single stretching cell that holds the whole form panel.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelFaderConfig = new JPanel();
		GridBagConstraints gbc_panelFaderConfig = new GridBagConstraints();
		gbc_panelFaderConfig.fill = GridBagConstraints.BOTH;
		gbc_panelFaderConfig.gridx = 0;
		gbc_panelFaderConfig.gridy = 0;
		add(panelFaderConfig, gbc_panelFaderConfig);
		GridBagLayout gbl_panelFaderConfig = new GridBagLayout();
		gbl_panelFaderConfig.columnWidths = new int[]{0, 0, 0};
		// Seven rows: name, type, channels, curve, preview, initial position and mapping; column 0
		// holds labels and column 1 the editors.
		gbl_panelFaderConfig.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelFaderConfig.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelFaderConfig.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelFaderConfig.setLayout(gbl_panelFaderConfig);
		
				labelName = new JLabel("Name:");
				labelName.setToolTipText("Fader name");
				GridBagConstraints gbc_labelName = new GridBagConstraints();
				gbc_labelName.anchor = GridBagConstraints.WEST;
				gbc_labelName.insets = new Insets(0, 0, 5, 5);
				gbc_labelName.gridx = 0;
				gbc_labelName.gridy = 0;
				panelFaderConfig.add(labelName, gbc_labelName);
		
				textFieldName = new JTextField();
				textFieldName.setToolTipText("Fader name");
				textFieldName.setOpaque(false);
				textFieldName.setColumns(10);
				GridBagConstraints gbc_textFieldName = new GridBagConstraints();
				gbc_textFieldName.weightx = 1.0;
				gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldName.insets = new Insets(0, 0, 5, 0);
				gbc_textFieldName.gridx = 1;
				gbc_textFieldName.gridy = 0;
				panelFaderConfig.add(textFieldName, gbc_textFieldName);
		
		labelType = new JLabel("Type:");
		labelType.setToolTipText("Fader type");
		GridBagConstraints gbc_labelType = new GridBagConstraints();
		gbc_labelType.anchor = GridBagConstraints.NORTHWEST;
		gbc_labelType.insets = new Insets(4, 0, 5, 5);
		gbc_labelType.gridx = 0;
		gbc_labelType.gridy = 1;
		panelFaderConfig.add(labelType, gbc_labelType);
		
		JPanel panel_1 = new JPanel();
		panel_1.setOpaque(false);
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.insets = new Insets(0, 0, 5, 0);
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 1;
		panelFaderConfig.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
				comboBoxFaderType = new JComboBox();
				// A combo box selection change reports a deselect and a select event, so apply and
				// the preview refresh can run twice for one user choice; both runs write the same
				// values.
				comboBoxFaderType.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (!refreshing) {
							apply();
							
							refreshFaderCurveViewer();
						}
					}
				});
				GridBagConstraints gbc_comboBoxFaderType = new GridBagConstraints();
				gbc_comboBoxFaderType.insets = new Insets(0, 0, 0, 5);
				gbc_comboBoxFaderType.fill = GridBagConstraints.HORIZONTAL;
				gbc_comboBoxFaderType.gridx = 0;
				gbc_comboBoxFaderType.gridy = 0;
				panel_1.add(comboBoxFaderType, gbc_comboBoxFaderType);
		
		panelFillEnabled = new JPanel();
		panelFillEnabled.setOpaque(false);
		GridBagConstraints gbc_panelFillEnabled = new GridBagConstraints();
		gbc_panelFillEnabled.weightx = 1.0;
		gbc_panelFillEnabled.fill = GridBagConstraints.BOTH;
		gbc_panelFillEnabled.gridx = 1;
		gbc_panelFillEnabled.gridy = 0;
		panel_1.add(panelFillEnabled, gbc_panelFillEnabled);
		
		lblChannels = new JLabel("Channels:");
		lblChannels.setToolTipText("Channels to fade");
		GridBagConstraints gbc_lblChannels = new GridBagConstraints();
		gbc_lblChannels.anchor = GridBagConstraints.WEST;
		gbc_lblChannels.insets = new Insets(0, 0, 5, 5);
		gbc_lblChannels.gridx = 0;
		gbc_lblChannels.gridy = 2;
		panelFaderConfig.add(lblChannels, gbc_lblChannels);
		
		panelChannels = new JPanel();
		GridBagConstraints gbc_panelChannels = new GridBagConstraints();
		gbc_panelChannels.insets = new Insets(0, 0, 5, 0);
		gbc_panelChannels.fill = GridBagConstraints.BOTH;
		gbc_panelChannels.gridx = 1;
		gbc_panelChannels.gridy = 2;
		panelFaderConfig.add(panelChannels, gbc_panelChannels);
		GridBagLayout gbl_panelChannels = new GridBagLayout();
		gbl_panelChannels.columnWidths = new int[]{0, 0, 0};
		gbl_panelChannels.rowHeights = new int[]{0, 0};
		gbl_panelChannels.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelChannels.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelChannels.setLayout(gbl_panelChannels);
		
		chckbxFaderEnabled = new JCheckBox("Enabled:");
		GridBagConstraints gbc_chckbxFaderEnabled = new GridBagConstraints();
		gbc_chckbxFaderEnabled.insets = new Insets(0, 0, 0, 5);
		gbc_chckbxFaderEnabled.gridx = 0;
		gbc_chckbxFaderEnabled.gridy = 0;
		panelChannels.add(chckbxFaderEnabled, gbc_chckbxFaderEnabled);
				// apply runs first, while the mask editor still has its old enable state, and only
				// then does checkEnable update it. Enabling: the editor is still disabled, so
				// apply keeps the stored mask and checkEnable then loads it. Disabling: the box is
				// unchecked, so apply again keeps the stored mask and checkEnable shows -1. The
				// config's mask thus survives turning the fader off and on.
				chckbxFaderEnabled.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (!refreshing) {
							apply();
							
							checkEnable();
							refreshFaderCurveViewer();
						}
					}
				});
				chckbxFaderEnabled.setToolTipText("Fader enabled ?");
		
		channelMaskEditor = new ChannelMaskEditor();
		GridBagConstraints gbc_channelMaskEditor = new GridBagConstraints();
		gbc_channelMaskEditor.gridx = 1;
		gbc_channelMaskEditor.gridy = 0;
		panelChannels.add(channelMaskEditor, gbc_channelMaskEditor);
		// channelCount is zeroed first because setChannelCount returns early when the count is
		// unchanged; without this the editor would never receive the initial count of 2 and its
		// names.
		int initialChannelCount = channelCount;
		channelCount = 0;
		setChannelCount(initialChannelCount);
		// Mask edits are written into the config by apply only while the Enabled box is checked
		// and the editor is enabled.
		channelMaskEditor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!refreshing) {
					apply();
					refreshFaderCurveViewer();
				}
			}
		});
		
		labelCurve = new JLabel("Curve:");
		labelCurve.setToolTipText("Fader curve");
		GridBagConstraints gbc_labelCurve = new GridBagConstraints();
		gbc_labelCurve.anchor = GridBagConstraints.WEST;
		gbc_labelCurve.insets = new Insets(0, 0, 5, 5);
		gbc_labelCurve.gridx = 0;
		gbc_labelCurve.gridy = 3;
		panelFaderConfig.add(labelCurve, gbc_labelCurve);
		
		panelCurve = new JPanel();
		GridBagConstraints gbc_panelCurve = new GridBagConstraints();
		gbc_panelCurve.weightx = 1.0;
		gbc_panelCurve.insets = new Insets(0, 0, 5, 0);
		gbc_panelCurve.fill = GridBagConstraints.BOTH;
		gbc_panelCurve.gridx = 1;
		gbc_panelCurve.gridy = 3;
		panelFaderConfig.add(panelCurve, gbc_panelCurve);
		GridBagLayout gbl_panelCurve = new GridBagLayout();
		gbl_panelCurve.columnWidths = new int[]{0, 0, 0};
		gbl_panelCurve.rowHeights = new int[]{0, 0};
		gbl_panelCurve.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelCurve.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelCurve.setLayout(gbl_panelCurve);
		
		checkBoxReverseMode = new JCheckBox("Reverse");
		GridBagConstraints gbc_checkBoxReverseMode = new GridBagConstraints();
		gbc_checkBoxReverseMode.insets = new Insets(0, 0, 0, 5);
		gbc_checkBoxReverseMode.gridx = 0;
		gbc_checkBoxReverseMode.gridy = 0;
		panelCurve.add(checkBoxReverseMode, gbc_checkBoxReverseMode);
				checkBoxReverseMode.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (!refreshing) {
							apply();
							
							refreshFaderCurveViewer();
						}
					}
				});
				checkBoxReverseMode.setToolTipText("Reverse ? (Hamster-Switch)");
		
				faderCurveChooser = new FaderCurveChooser();
				GridBagConstraints gbc_faderCurveChooser = new GridBagConstraints();
				gbc_faderCurveChooser.fill = GridBagConstraints.HORIZONTAL;
				gbc_faderCurveChooser.weightx = 1.0;
				gbc_faderCurveChooser.gridx = 1;
				gbc_faderCurveChooser.gridy = 0;
				panelCurve.add(faderCurveChooser, gbc_faderCurveChooser);
		faderCurveChooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!refreshing) {
					apply();
					
					refreshFaderCurveViewer();
				}
			}
		});
				// Replaces the chooser's own grid arrays with one row and two unweighted columns;
				// the cast needs the chooser to use a GridBagLayout.
				GridBagLayout gbl_faderCurveChooser = (GridBagLayout) faderCurveChooser.getLayout();
				gbl_faderCurveChooser.rowWeights = new double[]{0.0};
				gbl_faderCurveChooser.rowHeights = new int[]{0};
				gbl_faderCurveChooser.columnWeights = new double[]{0.0, 0.0};
				gbl_faderCurveChooser.columnWidths = new int[]{0, 0};
				faderCurveChooser.setToolTipText("Fader curve");
				faderCurveChooser.setOpaque(false);
		
		labelPreview = new JLabel("Preview:");
		labelPreview.setToolTipText("Fader curve preview");
		GridBagConstraints gbc_labelPreview = new GridBagConstraints();
		gbc_labelPreview.anchor = GridBagConstraints.NORTHWEST;
		gbc_labelPreview.insets = new Insets(4, 0, 5, 5);
		gbc_labelPreview.gridx = 0;
		gbc_labelPreview.gridy = 4;
		panelFaderConfig.add(labelPreview, gbc_labelPreview);
		
				panelFaderCurveView = new JPanel();
				panelFaderCurveView.setToolTipText("Fader curve preview");
				panelFaderCurveView.setOpaque(false);
				panelFaderCurveView.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				GridBagConstraints gbc_panelFaderCurveView = new GridBagConstraints();
				// The preview row is the only one with vertical weight, so it takes all extra
				// height.
				gbc_panelFaderCurveView.weighty = 1.0;
				gbc_panelFaderCurveView.weightx = 1.0;
				gbc_panelFaderCurveView.fill = GridBagConstraints.BOTH;
				gbc_panelFaderCurveView.insets = new Insets(0, 0, 5, 0);
				gbc_panelFaderCurveView.gridx = 1;
				gbc_panelFaderCurveView.gridy = 4;
				panelFaderConfig.add(panelFaderCurveView, gbc_panelFaderCurveView);
				panelFaderCurveView.setLayout(new GridLayout(1, 0, 0, 0));
				
						faderCurveViewer = new FaderCurveViewer();
						faderCurveViewer.setOrientation(FaderCurveViewer.LEFT_RIGHT);
						panelFaderCurveView.add(faderCurveViewer);
		
		labelInitPos = new JLabel("Initial Pos.:");
		labelInitPos.setToolTipText("Initial fader position");
		GridBagConstraints gbc_labelInitPos = new GridBagConstraints();
		gbc_labelInitPos.anchor = GridBagConstraints.WEST;
		gbc_labelInitPos.insets = new Insets(0, 0, 5, 5);
		gbc_labelInitPos.gridx = 0;
		gbc_labelInitPos.gridy = 5;
		panelFaderConfig.add(labelInitPos, gbc_labelInitPos);
		
				faderControlPanel = new FaderControlPanel();
				// Besides the control's own applyFloat, property changes from the panel also
				// trigger apply.
				faderControlPanel.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (!refreshing)
							apply();
					}
				});
				faderControlPanel.setToolTipText("Initial fader position");
				faderControlPanel.setOrientation(0);
				faderControlPanel.setOpaque(false);
				GridBagConstraints gbc_faderControlPanel = new GridBagConstraints();
				gbc_faderControlPanel.insets = new Insets(0, 0, 5, 0);
				gbc_faderControlPanel.weightx = 1.0;
				gbc_faderControlPanel.fill = GridBagConstraints.BOTH;
				gbc_faderControlPanel.gridx = 1;
				gbc_faderControlPanel.gridy = 5;
				panelFaderConfig.add(faderControlPanel, gbc_faderControlPanel);
		
		lblMapping = new JLabel("Mapping:");
		lblMapping.setToolTipText("MIDI fader mapping");
		GridBagConstraints gbc_lblMapping = new GridBagConstraints();
		gbc_lblMapping.anchor = GridBagConstraints.WEST;
		gbc_lblMapping.insets = new Insets(0, 0, 0, 5);
		gbc_lblMapping.gridx = 0;
		gbc_lblMapping.gridy = 6;
		panelFaderConfig.add(lblMapping, gbc_lblMapping);
		
		panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 6;
		panelFaderConfig.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
				textFieldFaderMidiMapping = new JTextField();
				textFieldFaderMidiMapping.setToolTipText("MIDI fader mapping");
				// Read-only; its text comes only from refreshMidiMappingInfo, and changes go
				// through the mapping dialog.
				textFieldFaderMidiMapping.setEditable(false);
				textFieldFaderMidiMapping.setOpaque(false);
				GridBagConstraints gbc_textFieldFaderMidiMapping = new GridBagConstraints();
				gbc_textFieldFaderMidiMapping.weightx = 1.0;
				gbc_textFieldFaderMidiMapping.insets = new Insets(0, 0, 0, 5);
				gbc_textFieldFaderMidiMapping.fill = GridBagConstraints.BOTH;
				gbc_textFieldFaderMidiMapping.gridx = 0;
				gbc_textFieldFaderMidiMapping.gridy = 0;
				panel.add(textFieldFaderMidiMapping, gbc_textFieldFaderMidiMapping);
				textFieldFaderMidiMapping.setColumns(10);
		
				btnFaderMidiMapping = new JButton("");
				btnFaderMidiMapping.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFaderMidiMappingDialog();
					}
				});
				btnFaderMidiMapping.setMargin(new Insets(4, 4, 4, 4));
				btnFaderMidiMapping.setIcon(new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")));
				btnFaderMidiMapping.setToolTipText("MIDI fader mapping...");
				GridBagConstraints gbc_btnFaderMidiMapping = new GridBagConstraints();
				gbc_btnFaderMidiMapping.gridx = 1;
				gbc_btnFaderMidiMapping.gridy = 0;
				panel.add(btnFaderMidiMapping, gbc_btnFaderMidiMapping);
		
		// Runs last, once faderControlPanel and textFieldName exist, since it attaches to both.
		initFaderConfigOptionsPanel();
	}
	
	/**
	 * Creates the initial position control and listens to the name document so that each reported
	 * text change is applied to the config while not refreshing.
	 */
	protected void initFaderConfigOptionsPanel() {
		faderInitPosControl = new FaderInitPosControlImpl();
		faderControlPanel.setControl(faderInitPosControl);
		
		textFieldName.getDocument().addDocumentListener(new DocumentAdapter() {
			@Override
			protected void handle(DocumentEvent e) {
				if (!refreshing)
					apply();
			}
		});
	}

	/**
	 * Protected accessors expose the child widgets to subclasses, for example to relabel or
	 * rearrange them.
	 */
	protected JLabel getLabelName() {
		return labelName;
	}
	
	protected JLabel getLabelType() {
		return labelType;
	}
	
	protected JLabel getLabelCurve() {
		return labelCurve;
	}
	
	protected JLabel getLabelPreview() {
		return labelPreview;
	}
	
	protected JLabel getLabelInitPos() {
		return labelInitPos;
	}
	
	
	protected JTextField getTextFieldName() {
		return textFieldName;
	}
	
	protected JCheckBox getCheckBoxReverseMode() {
		return checkBoxReverseMode;
	}
	
	protected FaderCurveChooser getFaderCurveChooser() {
		return faderCurveChooser;
	}
	
	protected FaderCurveViewer getFaderCurveViewer() {
		return faderCurveViewer;
	}
	
	protected FaderControlPanel getFaderControlPanel() {
		return faderControlPanel;
	}
	
	/**
	 * Returns the live config object that apply edits in place, or null when nothing is selected.
	 */
	public DefaultMidiFaderConfig getFaderConfig() {
		return faderConfig;
	}
	
	/**
	 * Replaces the edited config and reloads every widget from it; passing null clears the fields
	 * and disables the editors through checkEnable.
	 */
	public void setFaderConfig(DefaultMidiFaderConfig faderConfig) {
		this.faderConfig = faderConfig;
		
		refresh();
	}
	
	public int getChannelCount() {
		return channelCount;
	}
	
	/**
	 * Only counts of 1 and 2 get channel names ("1", or "L" and "R"); any other count passes null
	 * names to the editor, and tips are always null. Calling with the current count does nothing.
	 */
	public void setChannelCount(int channelCount) {
		if (this.channelCount == channelCount)
			return;
		
		this.channelCount = channelCount;
		
		String[] chNames = null;
		switch (channelCount) {
		case 1:
			chNames = new String[] { "1" };
			break;
		case 2:
			chNames = new String[] { "L", "R" };
			break;
		}
		channelNames = chNames;
		channelTips = null;
		
		channelMaskEditor.setChannelNames(channelNames);
		channelMaskEditor.setChannelTips(channelTips);
		channelMaskEditor.setChannelCount(channelCount);
	}

	public Device getDevice() {
		return device;
	}
	
	public void setDevice(Device device) {
		this.device = device;
	}
	
	/**
	 * Loads all widgets from the config inside the refreshing guard so their listeners skip apply.
	 * With no config, the locals keep their defaults: empty name, type -1, disabled, mask -1, no
	 * reverse, position 0 and no curve.
	 */
	public void refresh() {
		try {
			refreshing = true;
			
			String faderName = null;
			int faderType = -1;
			boolean faderEnabled = false;
			int channelMask = -1;
			boolean reverseMode = false;
			float initValue = 0;
			FaderCurve faderCurve = null;
			
			FaderConfig faderConfig = this.faderConfig;
			if (faderConfig != null) {
				faderName = faderConfig.getFaderName();
				faderType = faderConfig.getFaderType();
				faderEnabled = faderConfig.isFaderEnabled();
				channelMask = faderConfig.getChannelMask();
				reverseMode = faderConfig.isReverseMode();
				initValue = faderConfig.getInitValue();
				faderCurve = faderConfig.getFaderCurve();
			}
			
			if (faderName == null) faderName = "";
			textFieldName.setText(faderName);
			
			// The type list is rebuilt on each refresh; if the config's type matches none of the
			// listed types, no explicit selection is made and the combo keeps whatever item it
			// chose while items were added.
			comboBoxFaderType.removeAllItems();
			int selFaderTypeIndex = -1;
			int[] faderTypes = DefaultMidiFaderConfig.getFaderTypes();
			for (int i = 0; i < faderTypes.length; i++) {
				int fType = faderTypes[i];
				if (fType == faderType)
					selFaderTypeIndex = i;
				// Items are the type names, which apply maps back to a type value through
				// getFaderType.
				comboBoxFaderType.addItem(String.valueOf(DefaultMidiFaderConfig.getFaderTypeName(fType)));
			}
			if (selFaderTypeIndex >= 0)
				comboBoxFaderType.setSelectedIndex(selFaderTypeIndex);
			
			chckbxFaderEnabled.setSelected(faderEnabled);
			
			channelMaskEditor.setChannelMask(channelMask);
			
			checkBoxReverseMode.setSelected(reverseMode);
			
			faderInitPosControl.setFloat(initValue);
			
			faderCurveChooser.setFaderCurve(faderCurve);
			
			refreshFaderCurveViewer();
			
			refreshMidiMappingInfo();
		} finally {
			refreshing = false;
		}
		
		// Runs once all widgets hold the new values, because the mask editor's enable state and
		// shown mask depend on the Enabled check box just loaded.
		checkEnable();
	}
	
	/**
	 * Redraws the preview from the config, not the widgets, so it should run after apply. Nothing
	 * is drawn when there is no config, the fader is disabled, there is no curve, or every channel
	 * is masked for the current channel count. The early return covers calls made before the
	 * viewer is built.
	 */
	protected void refreshFaderCurveViewer() {
		if (faderCurveViewer == null)
			return;
		
		faderCurveViewer.removeAllFaderCurves();
		
		FaderConfig faderConfig = this.faderConfig;
		if (faderConfig != null && faderConfig.isFaderEnabled()) {
			FaderCurve curve = faderConfig.getFaderCurve();
			
			int channelMask = faderConfig.getChannelMask();
			if (Fader.areAllChannelsMasked(channelMask, channelCount))
				curve = null;
			
			if (curve != null) {
				boolean reverse = false;
				
				// Types 1 and 3 each flip the direction once, and reverse mode flips it again. For
				// type 1 with reverse mode on, the flips are false to true to false, so the curve
				// is drawn unreversed; for type 2 with reverse mode on, it is drawn reversed.
				switch (faderConfig.getFaderType()) {
				case 1:
					reverse = !reverse;
					break;
				case 3:
					reverse = !reverse;
					break;
				}
				
				if (faderConfig.isReverseMode()) {
					reverse = !reverse;
				}
				
				if (reverse) {
					curve = FaderCurveUtil.getReversedFaderCurve(curve);
				}
				
				faderCurveViewer.addFaderCurve(curve, Color.BLUE);
				faderCurveViewer.setOrientation(FaderCurveViewer.LEFT_RIGHT);
			}
		}
		
		// Called even when all curves were removed, so a cleared preview is repainted.
		faderCurveViewer.validate();
		faderCurveViewer.repaint();
	}
	
	/**
	 * Shows the config's mapping as its toString text; no config, no mapping or a null string all
	 * give an empty field.
	 */
	protected void refreshMidiMappingInfo() {
		if (textFieldFaderMidiMapping == null)
			return;
		
		MidiMapping mapping = null;
		
		MidiFaderConfig faderConfig = this.faderConfig;
		if (faderConfig != null)
			mapping = faderConfig.getMidiMapping();
		
		String text = null;
		if (mapping != null)
			text = mapping.toString();
		
		if (text == null)
			text = "";
		textFieldFaderMidiMapping.setText(text);
	}
	
	/**
	 * Every editor is enabled only while a config is set. The mask editor also needs the Enabled
	 * box checked; otherwise it shows -1 instead of the stored mask, which stays in the config.
	 */
	protected void checkEnable() {
		boolean faderSelected = faderConfig != null;
		
		labelName.setEnabled(faderSelected);
		textFieldName.setEnabled(faderSelected);
		labelType.setEnabled(faderSelected);
		comboBoxFaderType.setEnabled(faderSelected);
		chckbxFaderEnabled.setEnabled(faderSelected);
		lblChannels.setEnabled(faderSelected);
		checkBoxReverseMode.setEnabled(faderSelected);
		labelCurve.setEnabled(faderSelected);
		faderCurveChooser.setEnabled(faderSelected);
		labelPreview.setEnabled(faderSelected);
		panelFaderCurveView.setEnabled(faderSelected);
		faderCurveViewer.setEnabled(faderSelected);
		labelInitPos.setEnabled(faderSelected);
		faderControlPanel.setEnabled(faderSelected);
		lblMapping.setEnabled(faderSelected);
		textFieldFaderMidiMapping.setEnabled(faderSelected);
		btnFaderMidiMapping.setEnabled(faderSelected);
		
		int channelMask = -1;
		FaderConfig conf = getFaderConfig();
		if (chckbxFaderEnabled.isSelected() && conf != null)
			channelMask = conf.getChannelMask();
		channelMaskEditor.setChannelMask(channelMask);
		channelMaskEditor.setEnabled(faderSelected && chckbxFaderEnabled.isSelected());
	}
	
	/**
	 * Copies every widget value into the config, so any single change rewrites all fields from the
	 * current widget state. Does nothing without a config.
	 */
	protected void apply() {
		DefaultMidiFaderConfig config = getFaderConfig();
		if (config == null)
			return;
		
		config.setFaderName(textFieldName.getText());
		config.setFaderType(DefaultMidiFaderConfig.getFaderType(comboBoxFaderType.getSelectedItem()));
		config.setFaderEnabled(chckbxFaderEnabled.isSelected());
		// Skipping the mask while the editor is disabled keeps the -1 shown by checkEnable from
		// overwriting the stored mask.
		if (chckbxFaderEnabled.isSelected() && channelMaskEditor.isEnabled())
			config.setChannelMask(channelMaskEditor.getChannelMask());
		config.setReverseMode(checkBoxReverseMode.isSelected());
		config.setInitValue(faderInitPosControl.getFloat());
		config.setFaderCurve(faderCurveChooser.getFaderCurve());
		
		// refreshing stays set while listeners handle the event, so a listener that calls refresh
		// or changes these widgets does not start another apply.
		try {
			refreshing = true;
			
			firePropertyChange(PROPERTY_FADER_CONFIG, null, config);
		} finally {
			refreshing = false;
		}
	}

	protected JPanel getPanelFaderCurveView() {
		return panelFaderCurveView;
	}
	protected JTextField getTextFieldFaderMidiMapping() {
		return textFieldFaderMidiMapping;
	}
	protected JLabel getLblMapping() {
		return lblMapping;
	}
	protected JButton getBtnFaderMidiMapping() {
		return btnFaderMidiMapping;
	}
	
	/**
	 * Opens a mapping dialog for the current config and does nothing without a device or a config.
	 * The dialog offers the single dummy "fade" action and starts from one control change mapping,
	 * built from the existing mapping's channel and index, or channel 0 and index -1 when none
	 * exists.
	 */
	protected void showFaderMidiMappingDialog() {
		if (device == null)
			return;
		
		DefaultMidiFaderConfig faderConfig = getFaderConfig();
		if (faderConfig == null)
			return;
		
		try {
			String dummyFaderActionName = "fade";
			MidiAction dummyFaderAction = new DummyMidiAction(dummyFaderActionName);
			
			MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
			panel.setStudio(device.getStudio());
			panel.setDeviceName("FaderMidiMapping");
			panel.setMidiFactory(DefaultMidiFactory.getInstance());
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.setAvailableActions(new MidiAction[] { dummyFaderAction });
			
			MidiMapping origMapping = faderConfig.getMidiMapping();
			
			int channel;
			int index;
			if (origMapping != null) {
				channel = origMapping.getChannel();
				index = origMapping.getIndex();
			} else {
				channel = 0;
				index = -1;
			}
			
			MidiMapping cloneMapping = new MidiMapping(channel, ShortMessage.CONTROL_CHANGE, index, dummyFaderActionName);
			panel.setMappings(new MidiMapping[] { cloneMapping });
			
			String title = "MIDI Fader Mapping";
			// A cancelled dialog leaves the config's mapping as it was.
			if (!panel.showDialog(this, title))
				return;
			
			MidiMapping newMapping = null;
			MidiMapping[] newMappings = panel.getMappings();
			// The first mapping returned is stored; an empty or null result stores null, which
			// clears the mapping.
			if (newMappings != null && newMappings.length > 0) newMapping = newMappings[0];
			faderConfig.setMidiMapping(newMapping);
			
			refreshMidiMappingInfo();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	protected JComboBox getComboBoxFaderType() {
		return comboBoxFaderType;
	}
	protected JCheckBox getChckbxFaderEnabled() {
		return chckbxFaderEnabled;
	}
	protected JLabel getLblChannels() {
		return lblChannels;
	}
	protected ChannelMaskEditor getChannelMaskEditor() {
		return channelMaskEditor;
	}
}
