/*
 * Displays and edits one Device in a four-tab Swing panel: a summary with an editable title and a
 * preset manager, a control list, a sorted read-only properties table, and a plain-text details
 * report. setDevice stores the device and calls refresh, which reads everything from the device
 * into locals and then repopulates every widget, treating a null device as empty values. The
 * refreshing flag is shared state: refresh sets it around its work, and the title and preset
 * listeners ignore events while it is set, so programmatic updates are not mistaken for user
 * actions. Typing in the title field enables the apply button, and applyTitle pushes the trimmed
 * title to the device. Choosing a preset loads it into the device and refreshes, while new presets
 * are produced on request through the inner producer, which asks the current device.
 */
package com.peltadex.studio.view;

import com.dravivik.util.media.control.Control;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Preset;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.common.ControlListPanel;
import com.peltadex.studio.common.DeviceStatusLabel;
import com.peltadex.studio.common.PresetManagerPanel;
import com.peltadex.studio.common.PresetProducer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class DeviceSettingsPanel extends JPanel
{
	private static final long serialVersionUID = 63787629533224306L;
	/**
	 * Logs SEVERE for failures reading controls, creating presets and loading presets, FINE for
	 * preset load progress and WARNING when a load reports false.
	 */
	private static final Logger logger = Logger
			.getLogger(DeviceSettingsPanel.class.getName());

	//======================================
	// Members
	private final PresetProducerImpl presetProducer = new PresetProducerImpl();

	/**
	 * Device currently shown; null is allowed and makes refresh show empty values. Action methods
	 * copy it into a local before use, so one call works on one device throughout.
	 */
	private Device device;
	/**
	 * True only while refresh runs; it is set inside the try and cleared in finally, so an
	 * exception during refresh cannot leave the listeners permanently muted.
	 */
	private boolean refreshing;
	/**
	 * Two-column Key/Value model, created in initDeviceSettingsPanel and resized and refilled by
	 * each refresh.
	 */
	private DefaultTableModel propsTableModel;
	/**
	 * Explicit column model that maps the view columns to model columns 0 and 1 and gives both the
	 * non-editing cell editor.
	 */
	private DefaultTableColumnModel propsColumnModel;
	/**
	 * Formats error log timestamps in appendLogRecord; created in initDeviceSettingsPanel, so that
	 * must run before any refresh with errors.
	 */
	private DateFormat logDateFormat;
	/**
	 * Separator appended after every line of the details report.
	 */
	private String newLine = "\n";
	private JLabel lblTypeInfo;
	private JTabbedPane tabbedPane;
	private JLabel lblPortInfo;
	private DeviceStatusLabel deviceStatusLabel;
	private JTextField textFieldTitle;
	private JButton btnApplyTitle;
	private JTable tableProps;
	private JTextArea textAreaDetails;
	private JLabel lblControlCount;
	private JLabel lblPropsCount;
	private ControlListPanel controlListPanel;
	private PresetManagerPanel presetManagerPanel;

	/**
	 * Handed to the preset manager on every refresh; each request is delegated to
	 * createDevicePreset, so the preset is taken from whatever device is shown at that moment and
	 * may be null.
	 */
	protected class PresetProducerImpl implements PresetProducer
	{
		@Override
		public Preset createPreset()
		{
			return createDevicePreset();
		}
	}

	/**
	 * Create the panel.
	 */
	public DeviceSettingsPanel()
	{
		// Root layout has a single cell holding the tabbed pane; the weights on the pane's
		// constraints below make it fill the whole panel.
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		tabbedPane = new JTabbedPane(SwingConstants.TOP);
		final GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weighty = 1.0;
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 0;
		add(tabbedPane, gbc_tabbedPane);

		// First tab: device summary on top, preset manager below.
		JPanel panelDevice = new JPanel();
		tabbedPane
				.addTab(
						"Device ",
						new ImageIcon(
								DeviceSettingsPanel.class
										.getResource("/com/peltadex/studio/impl/icons/peltadex_device_icon16.gif")),
						panelDevice, null);
		final GridBagLayout gbl_panelDevice = new GridBagLayout();
		gbl_panelDevice.columnWidths = new int[]{0, 0};
		gbl_panelDevice.rowHeights = new int[]{0, 0, 0};
		gbl_panelDevice.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		// Row 0 holds the summary grid and row 1 the presets; only the presets constraints set
		// weighty, so extra height goes to the preset manager.
		gbl_panelDevice.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelDevice.setLayout(gbl_panelDevice);

		JPanel panelMain = new JPanel();
		final GridBagConstraints gbc_panelMain = new GridBagConstraints();
		gbc_panelMain.insets = new Insets(4, 8, 5, 8);
		gbc_panelMain.weightx = 1.0;
		gbc_panelMain.fill = GridBagConstraints.BOTH;
		gbc_panelMain.gridx = 0;
		gbc_panelMain.gridy = 0;
		panelDevice.add(panelMain, gbc_panelMain);
		// Summary grid: labels in column 0, values in column 1, in four rows for title, type,
		// ports and status.
		final GridBagLayout gbl_panelMain = new GridBagLayout();
		gbl_panelMain.columnWidths = new int[]{0, 0, 0};
		gbl_panelMain.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panelMain.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMain.rowWeights = new double[]{1.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE};
		panelMain.setLayout(gbl_panelMain);

		JLabel lblTitle = new JLabel("Title:");
		final GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.insets = new Insets(4, 0, 5, 5);
		gbc_lblTitle.gridx = 0;
		gbc_lblTitle.gridy = 0;
		panelMain.add(lblTitle, gbc_lblTitle);

		// Nested panel so the title field can stretch (weightx 1) while the apply button keeps its
		// natural size to its right.
		JPanel panelTitle = new JPanel();
		final GridBagConstraints gbc_panelTitle = new GridBagConstraints();
		gbc_panelTitle.insets = new Insets(4, 4, 5, 0);
		gbc_panelTitle.fill = GridBagConstraints.BOTH;
		gbc_panelTitle.gridx = 1;
		gbc_panelTitle.gridy = 0;
		panelMain.add(panelTitle, gbc_panelTitle);
		final GridBagLayout gbl_panelTitle = new GridBagLayout();
		gbl_panelTitle.columnWidths = new int[]{0, 0, 0};
		gbl_panelTitle.rowHeights = new int[]{0, 0};
		gbl_panelTitle.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelTitle.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelTitle.setLayout(gbl_panelTitle);

		textFieldTitle = new JTextField();
		textFieldTitle.setToolTipText("Device title");
		textFieldTitle.setColumns(10);
		final GridBagConstraints gbc_textFieldTitle = new GridBagConstraints();
		gbc_textFieldTitle.weightx = 1.0;
		gbc_textFieldTitle.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldTitle.fill = GridBagConstraints.BOTH;
		gbc_textFieldTitle.gridx = 0;
		gbc_textFieldTitle.gridy = 0;
		panelTitle.add(textFieldTitle, gbc_textFieldTitle);

		// Icon-only button. titleChanged enables it, while refresh and applyTitle disable it, so
		// it is lit only after the user edits the title.
		btnApplyTitle = new JButton("");
		btnApplyTitle
				.setIcon(new ImageIcon(
						DeviceSettingsPanel.class
								.getResource("/com/peltadex/studio/impl/icons/peltadex_apply_icon16.png")));
		btnApplyTitle.setMargin(new Insets(2, 2, 2, 2));
		btnApplyTitle.setToolTipText("Apply title");
		btnApplyTitle.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				applyTitle();
			}
		});
		final GridBagConstraints gbc_btnApplyTitle = new GridBagConstraints();
		gbc_btnApplyTitle.gridx = 1;
		gbc_btnApplyTitle.gridy = 0;
		panelTitle.add(btnApplyTitle, gbc_btnApplyTitle);

		JLabel lblType = new JLabel("Type:");
		final GridBagConstraints gbc_lblType = new GridBagConstraints();
		gbc_lblType.anchor = GridBagConstraints.WEST;
		gbc_lblType.insets = new Insets(4, 0, 5, 5);
		gbc_lblType.gridx = 0;
		gbc_lblType.gridy = 1;
		panelMain.add(lblType, gbc_lblType);

		lblTypeInfo = new JLabel("Type Info");
		final GridBagConstraints gbc_lblTypeInfo = new GridBagConstraints();
		gbc_lblTypeInfo.insets = new Insets(4, 4, 5, 0);
		gbc_lblTypeInfo.weightx = 1.0;
		gbc_lblTypeInfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTypeInfo.gridx = 1;
		gbc_lblTypeInfo.gridy = 1;
		panelMain.add(lblTypeInfo, gbc_lblTypeInfo);

		JLabel lblPorts = new JLabel("Ports:");
		final GridBagConstraints gbc_lblPorts = new GridBagConstraints();
		gbc_lblPorts.anchor = GridBagConstraints.WEST;
		gbc_lblPorts.insets = new Insets(4, 0, 5, 5);
		gbc_lblPorts.gridx = 0;
		gbc_lblPorts.gridy = 2;
		panelMain.add(lblPorts, gbc_lblPorts);

		lblPortInfo = new JLabel("Port Info");
		final GridBagConstraints gbc_lblPortInfo = new GridBagConstraints();
		gbc_lblPortInfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblPortInfo.insets = new Insets(4, 4, 5, 0);
		gbc_lblPortInfo.gridx = 1;
		gbc_lblPortInfo.gridy = 2;
		panelMain.add(lblPortInfo, gbc_lblPortInfo);

		JLabel lblStatus = new JLabel("Status:");
		final GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.anchor = GridBagConstraints.WEST;
		gbc_lblStatus.insets = new Insets(4, 0, 0, 5);
		gbc_lblStatus.gridx = 0;
		gbc_lblStatus.gridy = 3;
		panelMain.add(lblStatus, gbc_lblStatus);

		// Updated by refresh through updateStatus, which receives the device even when it is null.
		deviceStatusLabel = new DeviceStatusLabel("Status Info");
		final GridBagConstraints gbc_lblStatusInfo = new GridBagConstraints();
		gbc_lblStatusInfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblStatusInfo.insets = new Insets(4, 4, 0, 0);
		gbc_lblStatusInfo.gridx = 1;
		gbc_lblStatusInfo.gridy = 3;
		panelMain.add(deviceStatusLabel, gbc_lblStatusInfo);

		JPanel panelPresets = new JPanel();
		final GridBagConstraints gbc_panelPresets = new GridBagConstraints();
		gbc_panelPresets.insets = new Insets(0, 8, 8, 8);
		gbc_panelPresets.weighty = 1.0;
		gbc_panelPresets.weightx = 1.0;
		gbc_panelPresets.fill = GridBagConstraints.BOTH;
		gbc_panelPresets.gridx = 0;
		gbc_panelPresets.gridy = 1;
		panelDevice.add(panelPresets, gbc_panelPresets);
		final GridBagLayout gbl_panelPresets = new GridBagLayout();
		gbl_panelPresets.columnWidths = new int[]{0, 0};
		gbl_panelPresets.rowHeights = new int[]{0, 0};
		gbl_panelPresets.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelPresets.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelPresets.setLayout(gbl_panelPresets);

		presetManagerPanel = new PresetManagerPanel();
		// The guard matters because refresh pushes studio, device name, preset name and producer
		// into this panel; any action fired during that update must not reload a preset into the
		// device.
		presetManagerPanel.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				if (!refreshing)
					actionLoadPreset();
			}
		});

		final GridBagConstraints gbc_presetChooserPanel = new GridBagConstraints();
		gbc_presetChooserPanel.weighty = 1.0;
		gbc_presetChooserPanel.weightx = 1.0;
		gbc_presetChooserPanel.fill = GridBagConstraints.BOTH;
		gbc_presetChooserPanel.gridx = 0;
		gbc_presetChooserPanel.gridy = 0;
		panelPresets.add(presetManagerPanel, gbc_presetChooserPanel);

		// Second tab: the control count in row 0 and the control list in row 1, which takes the
		// extra height.
		JPanel panelControls = new JPanel();

		tabbedPane
				.addTab(
						"Controls ",
						new ImageIcon(
								DeviceSettingsPanel.class
										.getResource("/com/peltadex/studio/impl/icons/peltadex_studio_device_controls.png")),
						panelControls, null);
		final GridBagLayout gbl_panelControls = new GridBagLayout();
		gbl_panelControls.columnWidths = new int[]{0, 0};
		gbl_panelControls.rowHeights = new int[]{0, 0, 0};
		gbl_panelControls.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelControls.rowWeights = new double[]{0.0, 0.0,
				Double.MIN_VALUE};
		panelControls.setLayout(gbl_panelControls);

		JPanel panelControlsInfo = new JPanel();
		final GridBagConstraints gbc_panelControlsInfo = new GridBagConstraints();
		gbc_panelControlsInfo.weightx = 1.0;
		gbc_panelControlsInfo.insets = new Insets(8, 8, 8, 8);
		gbc_panelControlsInfo.fill = GridBagConstraints.BOTH;
		gbc_panelControlsInfo.gridx = 0;
		gbc_panelControlsInfo.gridy = 0;
		panelControls.add(panelControlsInfo, gbc_panelControlsInfo);
		final GridBagLayout gbl_panelControlsInfo = new GridBagLayout();
		gbl_panelControlsInfo.columnWidths = new int[]{0, 0, 0};
		gbl_panelControlsInfo.rowHeights = new int[]{0, 0};
		gbl_panelControlsInfo.columnWeights = new double[]{0.0, 0.0,
				Double.MIN_VALUE};
		gbl_panelControlsInfo.rowWeights = new double[]{0.0,
				Double.MIN_VALUE};

		panelControlsInfo.setLayout(gbl_panelControlsInfo);

		JLabel lblControls = new JLabel("Controls:");
		final GridBagConstraints gbc_lblControls = new GridBagConstraints();
		gbc_lblControls.insets = new Insets(0, 0, 0, 5);
		gbc_lblControls.gridx = 0;
		gbc_lblControls.gridy = 0;
		panelControlsInfo.add(lblControls, gbc_lblControls);

		lblControlCount = new JLabel("X");
		final GridBagConstraints gbc_lblControlCount = new GridBagConstraints();
		gbc_lblControlCount.weightx = 1.0;
		gbc_lblControlCount.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblControlCount.gridx = 1;
		gbc_lblControlCount.gridy = 0;
		panelControlsInfo.add(lblControlCount, gbc_lblControlCount);

		controlListPanel = new ControlListPanel();
		final GridBagConstraints gbc_controlListPanel = new GridBagConstraints();
		gbc_controlListPanel.insets = new Insets(0, 8, 8, 8);
		gbc_controlListPanel.weighty = 1.0;
		gbc_controlListPanel.weightx = 1.0;
		gbc_controlListPanel.fill = GridBagConstraints.BOTH;
		gbc_controlListPanel.gridx = 0;
		gbc_controlListPanel.gridy = 1;
		panelControls.add(controlListPanel, gbc_controlListPanel);

		// Third tab: the property count on top and the scrolling table below; row 1 has weight 1,
		// so the table grows.
		JPanel panelProps = new JPanel();
		tabbedPane
				.addTab(
						"Properties ",
						new ImageIcon(
								DeviceSettingsPanel.class
										.getResource("/com/peltadex/studio/impl/icons/peltadex_studio_device_props.png")),
						panelProps, null);
		final GridBagLayout gbl_panelProps = new GridBagLayout();
		gbl_panelProps.columnWidths = new int[]{0, 0};
		gbl_panelProps.rowHeights = new int[]{0, 0, 0};
		gbl_panelProps.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelProps.rowWeights = new double[]{0.0, 1.0,
				Double.MIN_VALUE};
		panelProps.setLayout(gbl_panelProps);

		JPanel panelPropsTable = new JPanel();
		final GridBagConstraints gbc_panelPropsTable = new GridBagConstraints();
		gbc_panelPropsTable.insets = new Insets(0, 8, 8, 8);
		gbc_panelPropsTable.weighty = 1.0;
		gbc_panelPropsTable.weightx = 1.0;
		gbc_panelPropsTable.fill = GridBagConstraints.BOTH;
		gbc_panelPropsTable.gridx = 0;
		gbc_panelPropsTable.gridy = 1;
		panelProps.add(panelPropsTable, gbc_panelPropsTable);
		final GridBagLayout gbl_panelPropsTable = new GridBagLayout();
		gbl_panelPropsTable.columnWidths = new int[]{0, 0};
		gbl_panelPropsTable.rowHeights = new int[]{0, 0};
		gbl_panelPropsTable.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelPropsTable.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelPropsTable.setLayout(gbl_panelPropsTable);

		JScrollPane scrollPanePropsTable = new JScrollPane();
		final GridBagConstraints gbc_scrollPanePropsTable = new GridBagConstraints();
		gbc_scrollPanePropsTable.weighty = 1.0;
		gbc_scrollPanePropsTable.weightx = 1.0;
		gbc_scrollPanePropsTable.fill = GridBagConstraints.BOTH;
		gbc_scrollPanePropsTable.gridx = 0;
		gbc_scrollPanePropsTable.gridy = 0;
		panelPropsTable.add(scrollPanePropsTable, gbc_scrollPanePropsTable);

		// Model and column model are attached later in initDeviceSettingsPanel.
		tableProps = new JTable();
		scrollPanePropsTable.setViewportView(tableProps);

		JPanel panelPropsInfo = new JPanel();
		final GridBagConstraints gbc_panelPropsInfo = new GridBagConstraints();
		gbc_panelPropsInfo.insets = new Insets(8, 8, 8, 8);
		gbc_panelPropsInfo.fill = GridBagConstraints.BOTH;
		gbc_panelPropsInfo.gridx = 0;
		gbc_panelPropsInfo.gridy = 0;
		panelProps.add(panelPropsInfo, gbc_panelPropsInfo);
		final GridBagLayout gbl_panelPropsInfo = new GridBagLayout();
		gbl_panelPropsInfo.columnWidths = new int[]{0, 0, 0};
		gbl_panelPropsInfo.rowHeights = new int[]{0, 0};
		gbl_panelPropsInfo.columnWeights = new double[]{0.0, 0.0,
				Double.MIN_VALUE};
		gbl_panelPropsInfo.rowWeights = new double[]{0.0,
				Double.MIN_VALUE};
		panelPropsInfo.setLayout(gbl_panelPropsInfo);

		JLabel lblProperties = new JLabel("Properties:");
		final GridBagConstraints gbc_lblProperties = new GridBagConstraints();
		gbc_lblProperties.insets = new Insets(0, 0, 0, 5);
		gbc_lblProperties.gridx = 0;
		gbc_lblProperties.gridy = 0;
		panelPropsInfo.add(lblProperties, gbc_lblProperties);

		lblPropsCount = new JLabel("X");
		final GridBagConstraints gbc_lblPropsCount = new GridBagConstraints();
		gbc_lblPropsCount.weightx = 1.0;
		gbc_lblPropsCount.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblPropsCount.gridx = 1;
		gbc_lblPropsCount.gridy = 0;
		panelPropsInfo.add(lblPropsCount, gbc_lblPropsCount);

		// Fourth tab: a read-only, non-opaque text area in a scroll pane, whose text refresh
		// rebuilds completely.
		JPanel panelDetails = new JPanel();
		tabbedPane
				.addTab(
						"Details ",
						new ImageIcon(
								DeviceSettingsPanel.class
										.getResource("/com/peltadex/studio/impl/icons/peltadex_details_icon16.gif")),
						panelDetails, null);
		final GridBagLayout gbl_panelDetails = new GridBagLayout();
		gbl_panelDetails.columnWidths = new int[]{0, 0};
		gbl_panelDetails.rowHeights = new int[]{0, 0};
		gbl_panelDetails.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelDetails.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelDetails.setLayout(gbl_panelDetails);

		JPanel panelDetailsInfo = new JPanel();
		final GridBagConstraints gbc_panelDetailsInfo = new GridBagConstraints();
		gbc_panelDetailsInfo.weighty = 1.0;
		gbc_panelDetailsInfo.weightx = 1.0;
		gbc_panelDetailsInfo.insets = new Insets(8, 8, 8, 8);
		gbc_panelDetailsInfo.fill = GridBagConstraints.BOTH;
		gbc_panelDetailsInfo.gridx = 0;
		gbc_panelDetailsInfo.gridy = 0;
		panelDetails.add(panelDetailsInfo, gbc_panelDetailsInfo);
		final GridBagLayout gbl_panelDetailsInfo = new GridBagLayout();
		gbl_panelDetailsInfo.columnWidths = new int[]{0, 0};
		gbl_panelDetailsInfo.rowHeights = new int[]{0, 0};
		gbl_panelDetailsInfo.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelDetailsInfo.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panelDetailsInfo.setLayout(gbl_panelDetailsInfo);

		JScrollPane scrollPaneDetails = new JScrollPane();
		final GridBagConstraints gbc_scrollPaneDetails = new GridBagConstraints();
		gbc_scrollPaneDetails.weighty = 1.0;
		gbc_scrollPaneDetails.weightx = 1.0;
		gbc_scrollPaneDetails.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneDetails.gridx = 0;
		gbc_scrollPaneDetails.gridy = 0;
		panelDetailsInfo.add(scrollPaneDetails, gbc_scrollPaneDetails);

		textAreaDetails = new JTextArea();
		textAreaDetails.setOpaque(false);
		textAreaDetails.setEditable(false);
		scrollPaneDetails.setViewportView(textAreaDetails);

		// Must run last because it attaches listeners and models to textFieldTitle and tableProps,
		// which exist only after the code above.
		initDeviceSettingsPanel();
	}

	/**
	 * Finishes setup that is not layout: the timestamp format, the title change listener and the
	 * read-only properties table.
	 */
	private void initDeviceSettingsPanel()
	{
		// Pattern gives a four-digit year, month, day, a dash, then hours, minutes and seconds on
		// the 24-hour clock, all zero-padded.
		logDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

		// All three document event kinds route to titleChanged, so any insert, removal or
		// attribute change enables the apply button unless refresh is writing the text.
		textFieldTitle.getDocument().addDocumentListener(
				new DocumentListener()
				{
					@Override
					public void removeUpdate(DocumentEvent e)
					{
						if (!refreshing)
							titleChanged();
					}

					@Override
					public void insertUpdate(DocumentEvent e)
					{
						if (!refreshing)
							titleChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e)
					{
						if (!refreshing)
							titleChanged();
					}
				});

		// Create empty cell editor so properties cell cannot be edited
		final DefaultCellEditor dummyCellEditor = new DefaultCellEditor(
				new JTextField());
		// No click sequence reaches Integer.MAX_VALUE, so a mouse click never starts an edit and
		// the table stays read-only for the user.
		dummyCellEditor.setClickCountToStart(Integer.MAX_VALUE);

		// Create Properties table model and columns
		propsTableModel = new DefaultTableModel();
		// Model columns are added before the model is set; the explicit column model installed
		// below then replaces the columns the table would build from the model.
		propsTableModel.addColumn("Key");
		propsTableModel.addColumn("Value");
		tableProps.setModel(propsTableModel);

		propsColumnModel = new DefaultTableColumnModel();
		// TableColumn(0) and TableColumn(1) are bound by model index, so the view shows keys then
		// values regardless of header text.
		TableColumn columnKey = new TableColumn(0);
		columnKey.setHeaderValue("Key");
		columnKey.setCellEditor(dummyCellEditor);
		propsColumnModel.addColumn(columnKey);
		TableColumn columnValue = new TableColumn(1);
		columnValue.setHeaderValue("Value");
		columnValue.setCellEditor(dummyCellEditor);
		propsColumnModel.addColumn(columnValue);
		tableProps.setColumnModel(propsColumnModel);
	}

	protected void titleChanged()
	{
		// Only enables the button; the device is not changed until applyTitle runs.
		btnApplyTitle.setEnabled(true);
	}

	/**
	 * Sends the edited title to the device. The button is disabled first, so it turns off even
	 * when no device is shown. Surrounding whitespace is trimmed and an empty result becomes null:
	 * "  Mixer " becomes "Mixer", and "   " becomes null. The panel is not refreshed afterwards.
	 */
	protected void applyTitle()
	{
		btnApplyTitle.setEnabled(false);
		final Device dev = device;
		if (dev == null)
			return;

		String title = textFieldTitle.getText();
		title = title.trim();
		if (title.length() < 1)
			title = null;

		dev.setTitle(title);
	}

	public Device getDevice()
	{
		return device;
	}

	/**
	 * Accepts null, which clears every widget through refresh.
	 */
	public void setDevice(Device device)
	{
		this.device = device;
		refresh();
	}

	/**
	 * Rebuilds every widget from the device. All values are first gathered into locals with null
	 * or zero defaults, so the single update path below serves both a real device and null. Empty
	 * arrays and null arrays both count as zero, and the same counts drive the labels and the
	 * detail loops.
	 */
	public void refresh()
	{
		try
		{
			refreshing = true;
			Device dev = getDevice();

			// Availables
			Studio studio = null;
			String name = null;
			String title = null;
			String typeInfo = null;
			Icon typeIcon = null;
			String portInfo = null;
			String connInfo = null;
			Properties props = null;
			Control[] controls = null;
			Port[] ports = null;
			int portCount = 0;
			Port[] missingPorts = null;
			int missingPortCount = 0;
			Connection[] conns = null;
			int connCount = 0;
			Connection[] invalidConns = null;
			int invalidConnCount = 0;
			LogRecord[] errors = null;
			int errorCount = 0;
			String presetName = null;

			if (dev != null)
			{
				studio = dev.getStudio();
				name = dev.getName();
				title = dev.getTitle();
				// The title falls back to the plain name before the provider suffix is added, so
				// an untitled device shows "Mixer" in the field while its type reads "Mixer
				// (Core)" when the provider is named "Core".
				typeInfo = name;
				if (title == null)
					title = typeInfo;
				typeIcon = dev.getIcon(BeanInfo.ICON_COLOR_16x16);

				DeviceProvider provider = dev.getProvider();
				if (provider != null)
					typeInfo = typeInfo + " (" + provider.getName() + ")";

				ports = dev.getPorts();
				// A null array counts as zero, so the detail loops below run zero times instead of
				// indexing into null.
				portCount = (ports == null ? 0 : ports.length);
				missingPorts = dev.getMissingPorts();
				missingPortCount = (missingPorts == null ? 0
						: missingPorts.length);

				// Three ports with one missing give "3 ports (1 missing!)"; the label later joins
				// this with the connection text, as in "3 ports (1 missing!), 2 connections".
				portInfo = String.valueOf(portCount) + " ports";
				if (missingPortCount > 0)
					portInfo += " (" + missingPortCount + " missing!)";

				conns = dev.getConnections();
				connCount = (conns == null ? 0 : conns.length);
				invalidConns = dev.getInvalidConnections();
				invalidConnCount = (invalidConns == null ? 0
						: invalidConns.length);

				connInfo = String.valueOf(connCount) + " connections";
				if (invalidConnCount > 0)
					connInfo += " (" + invalidConnCount + " invalid!)";

				errors = dev.getErrors();
				errorCount = (errors == null ? 0 : errors.length);
				props = dev.getProperties();

				controls = dev.getControls();

				presetName = dev.getPresetName();
			}

			// Null text is replaced by empty strings so labels and the report never show the word
			// null for a missing device.
			if (title == null)
				title = "";
			if (typeInfo == null)
				typeInfo = "";

			if (portInfo == null)
				portInfo = "";

			if (connInfo == null)
				connInfo = "";

			// Update labels
			textFieldTitle.setText(title);
			btnApplyTitle.setEnabled(false);

			lblTypeInfo.setText(typeInfo);
			lblTypeInfo.setIcon(typeIcon);

			lblPortInfo.setText(portInfo + ", " + connInfo);
			deviceStatusLabel.updateStatus(dev);

			// With no device, the preset manager receives null name, studio and preset name; the
			// producer is the same instance every time.
			presetManagerPanel.setDeviceName(name);
			presetManagerPanel.setStudio(studio);
			presetManagerPanel.setPresetName(presetName);
			presetManagerPanel.setPresetProducer(presetProducer);

			// A null control array shows 0 and is still passed on to the control list as null.
			int controlCount = (controls == null ? 0 : controls.length);
			lblControlCount.setText(String.valueOf(controlCount));
			controlListPanel.setControls(controls);

			// Update props panel
			TreeMap propsMap = new TreeMap();
			if (props != null)
				propsMap.putAll(props);
			int propsCount = propsMap.size();

			lblPropsCount.setText(String.valueOf(propsCount));
			// Setting the row count to the exact size drops leftover rows from a previous device;
			// the loop then writes each key and value into its row in sorted order.
			propsTableModel.setRowCount(propsCount);
			int row = 0;
			Iterator propsIterator = propsMap.entrySet().iterator();
			while (propsIterator.hasNext())
			{
				Map.Entry me = (Map.Entry) propsIterator.next();
				propsTableModel.setValueAt(me.getKey(), row, 0);
				propsTableModel.setValueAt(me.getValue(), row, 1);
				row++;
			}

			// Update details panel
			StringBuffer sb = new StringBuffer();
			if (dev != null)
			{
				// Device.
				sb.append("Title: " + deviceTitle(dev));
				sb.append(newLine);
				sb.append("Type: " + typeInfo);
				sb.append(newLine);
				sb.append("Class: " + dev.getClass().getName());
				sb.append(newLine);
				DeviceProvider provider = dev.getProvider();
				sb.append("Provider: "
						+ (provider == null ? "N/A" : provider.getClass()
								.getName()));
				sb.append(newLine);
				sb.append("Position: ");
				Point position = dev.getPosition();
				if (position != null)
					sb.append(position.x + ", " + position.y);
				sb.append(newLine);
				sb.append("Enabled: " + dev.isEnabled());
				sb.append(newLine);
				sb.append("Active: " + dev.isActive());
				sb.append(newLine);

				// Ports
				sb.append("Ports: " + portInfo);
				sb.append(newLine);
				// Present ports are listed with " - " and missing ones with " - MISSING: ", both
				// through appendPortInfo.
				for (int portIndex = 0; portIndex < portCount; portIndex++)
				{
					sb.append(" - ");
					appendPortInfo(ports[portIndex], sb);
					sb.append(newLine);
				}
				for (int missingPortIndex = 0; missingPortIndex < missingPortCount; missingPortIndex++)
				{
					sb.append(" - MISSING: ");
					appendPortInfo(missingPorts[missingPortIndex], sb);
					sb.append(newLine);
				}

				// Connections
				sb.append("Links: " + connInfo);
				sb.append(newLine);
				// Connections are oriented by appendConnectionInfo; invalid ones get a " -
				// INVALID: " prefix.
				for (int connIndex = 0; connIndex < connCount; connIndex++)
				{
					sb.append(" - ");
					appendConnectionInfo(conns[connIndex], sb);
					sb.append(newLine);
				}
				for (int invalidConnIndex = 0; invalidConnIndex < invalidConnCount; invalidConnIndex++)
				{
					sb.append(" - INVALID: ");
					appendConnectionInfo(invalidConns[invalidConnIndex], sb);
					sb.append(newLine);
				}

				// Controls.
				sb.append("Controls: " + controlCount);
				sb.append(newLine);
				for (int controlIndex = 0; controlIndex < controlCount; controlIndex++)
				{
					// Name and value are read in separate try blocks, so a control that throws is
					// logged and shown inline as "<Error: message>" while the rest of the report
					// is still built.
					Control control = controls[controlIndex];
					sb.append(" - ");
					if (control == null)
					{
						sb.append("null");
					} else
					{
						try
						{
							sb.append(String.valueOf(control.getName()));
						} catch (Throwable e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
							sb.append("<Error: " + e.getMessage() + ">");
						}
						sb.append(" = ");
						try
						{
							// The cast makes String.valueOf take its Object overload, so a null
							// value prints as "null".
							sb.append(String.valueOf((Object) control.getValue()));
						} catch (Throwable e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
							sb.append("<Error: " + e.getMessage() + ">");
						}
					}
					sb.append(newLine);
				}

				// Properties
				sb.append("Properties: " + propsCount);
				sb.append(newLine);
				// Second pass over the same sorted map, giving the report the same order as the
				// table.
				Iterator detailsIterator = propsMap.entrySet().iterator();
				while (detailsIterator.hasNext())
				{
					Map.Entry me = (Map.Entry) detailsIterator.next();
					sb.append(" - ");
					sb.append(String.valueOf(me.getKey()));
					sb.append(" = ");
					sb.append(String.valueOf(me.getValue()));
					sb.append(newLine);
					row++;
				}

				// Error log
				sb.append("Errors: " + errorCount);
				sb.append(newLine);
				// Each error line is formatted by appendLogRecord as timestamp, level and message.
				for (int errorIndex = 0; errorIndex < errorCount; errorIndex++)
				{
					sb.append(" - ");
					appendLogRecord(errors[errorIndex], sb);
					sb.append(newLine);
				}
			}
			textAreaDetails.setText(sb.toString());
			// Moving the caret to 0 scrolls the report back to its top after the text is replaced.
			textAreaDetails.setCaretPosition(0);
		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Appends name, quoted title and type, such as in1 "Input 1" (audio). The title is left out
	 * when it is null or equal to the name, and a null type prints as (null). A null port appends
	 * nothing, leaving only the caller's prefix.
	 */
	protected void appendPortInfo(Port port, StringBuffer sb)
	{
		if (port == null)
			return;
		String name = port.getName();
		sb.append(String.valueOf(name));
		String title = port.getTitle();
		if (title != null && !title.equals(name))
			sb.append(" \"" + title + "\"");
		PortType type = port.getType();
		String typeName = (type == null ? null : type.getName());
		sb.append(" (" + String.valueOf(typeName) + ")");
	}

	/**
	 * Writes the side that belongs to the shown device first, as in in <=> out (Synth). If neither
	 * port belongs to it, the source comes first. Ownership is tested by reference identity, and
	 * only the other device gets its title in parentheses.
	 */
	protected void appendConnectionInfo(Connection conn, StringBuffer sb)
	{
		if (conn == null)
			return;
		Port source = conn.getSource();
		Port target = conn.getTarget();
		Port port;
		Port partner;
		// Example: a source "out" on device Synth and a target "in" on the shown device fail this
		// test but pass the next, giving port "in" and partner "out".
		if (source != null && source.getDevice() == device)
		{
			port = source;
			partner = target;
		} else if (target != null && target.getDevice() == device)
		{
			port = target;
			partner = source;
		} else
		{
			port = source;
			partner = target;
		}

		if (port != null)
		{
			sb.append(String.valueOf(port.getName()));
			Device dev = port.getDevice();
			if (dev != null && dev != device)
			{
				sb.append(" (");
				sb.append(deviceTitle(dev));
				sb.append(')');
			}
		}
		sb.append(" <=> ");
		if (partner != null)
		{
			sb.append(String.valueOf(partner.getName()));
			Device dev = partner.getDevice();
			if (dev != null && dev != device)
			{
				sb.append(" (");
				sb.append(deviceTitle(dev));
				sb.append(')');
			}
		}
	}

	/**
	 * Returns the title when it is non-empty, otherwise the name; null yields null, which string
	 * concatenation prints as "null". The parameter hides the field of the same name, so this
	 * works for any device.
	 */
	protected String deviceTitle(Device device)
	{
		if (device == null)
			return null;
		String title = device.getTitle();
		if (title != null && title.length() > 0)
			return title;
		else
			return device.getName();
	}

	/**
	 * Appends the timestamp, the level and the raw message text. LogRecord.getMessage returns the
	 * unformatted message, so parameters are not substituted, and a null message leaves only the
	 * trailing space.
	 */
	protected void appendLogRecord(LogRecord record, StringBuffer sb)
	{
		if (record == null)
			return;
		sb.append(logDateFormat.format(new Date(record.getMillis())));
		sb.append(' ');
		sb.append(String.valueOf(record.getLevel()));
		sb.append(' ');
		String message = record.getMessage();
		if (message != null)
			sb.append(message);
	}

	/**
	 * The protected accessors that follow give subclasses the widgets built in the constructor.
	 */
	protected JLabel getLabelTypeInfo()
	{
		return lblTypeInfo;
	}

	protected JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}

	protected JLabel getLblPortInfo()
	{
		return lblPortInfo;
	}

	/**
	 * Returns the status label typed as a JLabel.
	 */
	protected JLabel getLblStatusInfo()
	{
		return deviceStatusLabel;
	}

	protected JButton getBtnApplyTitle()
	{
		return btnApplyTitle;
	}

	protected JTextField getTextFieldTitle()
	{
		return textFieldTitle;
	}

	protected JTable getTableProps()
	{
		return tableProps;
	}

	protected JTextArea getTextAreaDetails()
	{
		return textAreaDetails;
	}

	protected JLabel getLblControlCount()
	{
		return lblControlCount;
	}

	protected JLabel getLblPropsCount()
	{
		return lblPropsCount;
	}

	protected ControlListPanel getControlListPanel()
	{
		return controlListPanel;
	}

	protected PresetManagerPanel getPresetManagerPanel()
	{
		return presetManagerPanel;
	}

	/**
	 * Produces the preset the preset manager asks for. It returns null when no device is shown or
	 * when the device throws StudioException, which is logged, so the caller must handle null.
	 */
	protected Preset createDevicePreset()
	{
		final Device dev = device;
		if (dev == null)
			return null;

		try
		{
			return dev.createPreset();
		} catch (StudioException e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Runs when the preset manager fires outside refresh. Nothing happens without a device or a
	 * selected preset. A false result from loadPreset is only logged as a warning, and refresh
	 * still runs so the panel shows the device's state afterwards.
	 */
	protected void actionLoadPreset()
	{
		final Device dev = device;
		if (dev == null)
			return;

		final Preset preset = presetManagerPanel.getSelectedPreset();
		if (preset == null)
			return;

		try
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine("Loading preset: device=" + dev + ", preset="
						+ preset);

			// Any Throwable thrown here or in refresh is caught and logged below, so a failed load
			// skips the refresh and never propagates into the Swing event handler.
			boolean result = dev.loadPreset(preset);

			if (result)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine("Preset loaded: device=" + dev + ", preset="
							+ preset);
			} else
				logger.warning("Failed to load preset: device=" + dev
						+ ", preset=" + preset);

			refresh();
		} catch (Throwable e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
