/*
 * Edits an AdvancedSearchOptions object through a Swing form of text controls and a file-format
 * chooser. setOptions stores the object, and refresh copies its values into the controls, showing
 * unset NaN values as empty text and RMS values as decibels. actionSearch later parses the
 * controls back into that same object, converting decibels back to RMS. It then passes the object
 * to the MediaTableToolContext and disposes the owner window unless "Keep dialog open" is checked.
 * The chosen formats live in the formats field between the browse dialog and a search, and Enter
 * and Escape map to search and cancel; until setOptions is called, search does nothing.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.control.AbstractTextControl;
import com.dravivik.util.media.control.TextControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.dravivik.util.sound.AudioMath;
import com.dravivik.util.sound.AudioMathImpl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Advanced Search Panel. Supports regex and some audio properties.
 * 
 * @see MediaTableToolContext#setAdvancedSearchOptions(AdvancedSearchOptions)
 */
public class AdvancedSearchPanel extends JPanel {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -4613054925559922641L;
	
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(AdvancedSearchPanel.class.getName());

	/**
	 * Action: enter.
	 */
	private static final String ACTION_ENTER = "enter";
	
	/**
	 * Action: escape.
	 */
	private static final String ACTION_ESCAPE = "escape";
	
	/**
	 * Audio math ref.
	 */
	private AudioMath audioMath;

	/**
	 * Advanced search options.
	 */
	private AdvancedSearchOptions options; // options ref

	/**
	 * File Formats.
	 */
	private Set formats; // formats
	
	/**
	 * Regex.
	 */
	private TextControl regexControl = new SearchTextControl(); 

	/**
	 * Min. Time.
	 */
	private TextControl minTimeControl = new SearchNumberControl();

	/**
	 * Max. Time.
	 */
	private TextControl maxTimeControl = new SearchNumberControl();

	/**
	 * Min. BPM.
	 */
	private TextControl minBpmControl = new SearchNumberControl();

	/**
	 * Max. BPM.
	 */
	private TextControl maxBpmControl = new SearchNumberControl();

	/**
	 * Min. RMS.
	 */
	private TextControl minRmsControl = new SearchNumberControl();

	/**
	 * Max. RMS.
	 */
	private TextControl maxRmsControl = new SearchNumberControl();

	/**
	 * Min. Peak RMS.
	 */
	private TextControl minPeakRmsControl = new SearchNumberControl();

	/**
	 * Max. Peak RMS.
	 */
	private TextControl maxPeakRmsControl = new SearchNumberControl();

	/**
	 * Min. Sample rate.
	 */
	private TextControl minSampleRateControl = new SearchNumberControl();

	/**
	 * Max. Sample rate.
	 */
	private TextControl maxSampleRateControl = new SearchNumberControl();

	/**
	 * Search text control.
	 * 
	 * @see #regexControl
	 */
	protected class SearchTextControl extends AbstractTextControl {

		/**
		 * Search text control.
		 */
		public SearchTextControl() {
			// do nothing
		}

		/**
		 * applyText is left empty, so typing has no immediate effect; the regex text stays in the
		 * control until actionSearch reads it with getText, and refresh replaces it with setText.
		 */
		@Override
		protected void applyText(String text) {
			// do nothing
		}

	} // SearchTextControl

	/**
	 * Search number control.
	 */
	protected class SearchNumberControl extends AbstractTextControl {

		/**
		 * Search number controsl.
		 */
		public SearchNumberControl() {
			// do nothing
		}

		/**
		 * As with the regex control, numbers are not checked while they are typed; parseDouble
		 * turns bad or empty text into NaN only when actionSearch runs.
		 */
		@Override
		protected void applyText(String text) {
			// do nothing
		}

	} // SearchNumberControl
	
	/**
	 * Reference: Regex.
	 */
	private TextFieldControlPanel textFieldControlPanelRegex; 

	/**
	 * Reference: Min. Time.
	 */
	private TextFieldControlPanel textFieldControlPanelMinTime;

	/**
	 * Reference: Max. Time.
	 */
	private TextFieldControlPanel textFieldControlPanelMaxTime;

	/**
	 * Reference: Min. BPM.
	 */
	private TextFieldControlPanel textFieldControlPanelMinBPM;

	/**
	 * Reference: Max. BPM.
	 */
	private TextFieldControlPanel textFieldControlPanelMaxBPM;

	/**
	 * Reference: Min. RMS.
	 */
	private TextFieldControlPanel textFieldControlPanelMinRms;

	/**
	 * Reference: Max. RMS.
	 */
	private TextFieldControlPanel textFieldControlPanelMaxRms;

	/**
	 * Reference: Min. Peak RMS.
	 */
	private TextFieldControlPanel textFieldControlPanelMinPeakRms;

	/**
	 * Reference: Max. Peak RMS.
	 */
	private TextFieldControlPanel textFieldControlPanelMaxPeakRms;

	/**
	 * Reference: Min. Frame Rate
	 */
	private TextFieldControlPanel textFieldControlPanelMinSampleRate; 

	/**
	 * Reference: Max. Frame Rate
	 */
	private TextFieldControlPanel textFieldControlPanelMaxSampleRate;

	/**
	 * Button - search.
	 */
	private JButton btnSearch;

	/**
	 * Button - reset.
	 */
	private JButton btnReset; 

	/**
	 * Button - clear.
	 */
	private JButton btnClear;
	
	/**
	 * Keep dialog open.
	 */
	private JCheckBox chckbxKeepDialogOpen;
	
	/**
	 * Window (e.g. dialog).
	 */
	private Window owner;
	
	/**
	 * Media table tool context.
	 */
	private MediaTableToolContext mediaTableToolContext;
	
	/**
	 * Media/audio tabbed pane.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * Audio tab.
	 */
	private JPanel panelAudioTab;
	
	/**
	 * Panel - regex search.
	 */
	private JPanel panel_1;
	
	/**
	 * Media tab.
	 */
	private JPanel panelMediaTab;
	
	/**
	 * Media options.
	 */
	private JPanel panelMediaOptions;
	
	/**
	 * Panel - media options outer.
	 */
	private JPanel panel;
	
	/**
	 * Audio options outer.
	 */
	private JPanel panel_2;

	/**
	 * Label: file formats.
	 */
	private JLabel lblFileFormats;
	
	/**
	 * Panel: file formates.
	 */
	private JPanel panelFileFormats;
	
	/**
	 * Text field: file formats.
	 */
	private JTextField textFieldFileFormats;
	
	/**
	 * File formats browse button.
	 */
	private JButton btnBrowseIncludeFileFormats;
	
	/**
	 * Create the panel.
	 */
	public AdvancedSearchPanel() {
		// The panel has one column and three rows: row 0 holds the regex field, row 1 the
		// Media/Audio tabs and row 2 the action buttons. Only the tabbed pane gets weighty, so it
		// alone grows when the window gets taller.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// panel_1 has weightx 1.0 and fill BOTH, so the regex row spans the whole width of the
		// panel.
		panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.insets = new Insets(8, 8, 8, 8);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		JLabel lblRegex = new JLabel("Regex. Search:");
		GridBagConstraints gbc_lblRegex = new GridBagConstraints();
		gbc_lblRegex.insets = new Insets(4, 4, 5, 5);
		gbc_lblRegex.gridx = 0;
		gbc_lblRegex.gridy = 0;
		panel_1.add(lblRegex, gbc_lblRegex);
		lblRegex.setToolTipText("Regular expression pattern");
		
		// The regex field panel takes weightx 1.0 in column 1, so the label in column 0 keeps its
		// natural width and the field absorbs any extra width.
		textFieldControlPanelRegex = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelRegex = new GridBagConstraints();
		gbc_textFieldControlPanelRegex.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldControlPanelRegex.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelRegex.weightx = 1.0;
		gbc_textFieldControlPanelRegex.gridx = 1;
		gbc_textFieldControlPanelRegex.gridy = 0;
		panel_1.add(textFieldControlPanelRegex, gbc_textFieldControlPanelRegex);
		textFieldControlPanelRegex.setColumns(30);
		textFieldControlPanelRegex.setToolTipText("");
		
		// The tabs split the options into Media (formats, duration) and Audio (tempo, level,
		// sample rate); actionSearch reads the controls of both tabs together, whichever tab is
		// showing.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weighty = 1.0;
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.insets = new Insets(0, 8, 8, 8);
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 1;
		add(tabbedPane, gbc_tabbedPane);
		
		// The Media tab nests three panels: the tab itself, a titled "Media Options" border panel
		// and panelMediaOptions, which holds a label/field grid of four columns.
		panelMediaTab = new JPanel();
		tabbedPane.addTab("Media", null, panelMediaTab, null);
		GridBagLayout gbl_panelMediaTab = new GridBagLayout();
		gbl_panelMediaTab.columnWidths = new int[]{0, 0};
		gbl_panelMediaTab.rowHeights = new int[]{0, 0};
		gbl_panelMediaTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMediaTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMediaTab.setLayout(gbl_panelMediaTab);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Media Options", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.weightx = 1.0;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		panelMediaTab.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		panelMediaOptions = new JPanel();
		GridBagConstraints gbc_panelMediaOptions = new GridBagConstraints();
		gbc_panelMediaOptions.insets = new Insets(4, 4, 4, 4);
		gbc_panelMediaOptions.weightx = 1.0;
		gbc_panelMediaOptions.fill = GridBagConstraints.BOTH;
		gbc_panelMediaOptions.gridx = 0;
		gbc_panelMediaOptions.gridy = 0;
		panel.add(panelMediaOptions, gbc_panelMediaOptions);
		panelMediaOptions.setBorder(null);
		GridBagLayout gbl_panelMediaOptions = new GridBagLayout();
		gbl_panelMediaOptions.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_panelMediaOptions.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panelMediaOptions.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMediaOptions.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		panelMediaOptions.setLayout(gbl_panelMediaOptions);
		
		lblFileFormats = new JLabel("File Formats:");
		GridBagConstraints gbc_lblFileFormats = new GridBagConstraints();
		gbc_lblFileFormats.anchor = GridBagConstraints.WEST;
		gbc_lblFileFormats.insets = new Insets(0, 0, 5, 5);
		gbc_lblFileFormats.gridx = 0;
		gbc_lblFileFormats.gridy = 0;
		panelMediaOptions.add(lblFileFormats, gbc_lblFileFormats);
		
		// The formats display spans the remaining three columns of row 0 (gridwidth 3), so it
		// lines up with both duration label/field pairs below it.
		panelFileFormats = new JPanel();
		GridBagConstraints gbc_panelFileFormats = new GridBagConstraints();
		gbc_panelFileFormats.insets = new Insets(0, 0, 5, 0);
		gbc_panelFileFormats.gridwidth = 3;
		gbc_panelFileFormats.weighty = 1.0;
		gbc_panelFileFormats.weightx = 1.0;
		gbc_panelFileFormats.fill = GridBagConstraints.BOTH;
		gbc_panelFileFormats.gridx = 1;
		gbc_panelFileFormats.gridy = 0;
		panelMediaOptions.add(panelFileFormats, gbc_panelFileFormats);
		GridBagLayout gbl_panelFileFormats = new GridBagLayout();
		gbl_panelFileFormats.columnWidths = new int[]{0, 0, 0};
		gbl_panelFileFormats.rowHeights = new int[]{0, 0};
		gbl_panelFileFormats.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelFileFormats.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelFileFormats.setLayout(gbl_panelFileFormats);
		
		// Not editable, so the format list changes only through actionBrowseFileFormats, which
		// rewrites this text via refreshFormats; setOpaque(false) lets the parent background show
		// through.
		textFieldFileFormats = new JTextField();
		textFieldFileFormats.setEditable(false);
		textFieldFileFormats.setOpaque(false);
		GridBagConstraints gbc_textFieldFileFormats = new GridBagConstraints();
		gbc_textFieldFileFormats.weightx = 1.0;
		gbc_textFieldFileFormats.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldFileFormats.fill = GridBagConstraints.BOTH;
		gbc_textFieldFileFormats.gridx = 0;
		gbc_textFieldFileFormats.gridy = 0;
		panelFileFormats.add(textFieldFileFormats, gbc_textFieldFileFormats);
		textFieldFileFormats.setColumns(10);
		
		btnBrowseIncludeFileFormats = new JButton("");
		btnBrowseIncludeFileFormats.setMargin(new Insets(0, 0, 0, 0));
		// getResource resolves this path against the classpath; if the image is absent the URL is
		// null and ImageIcon construction fails, so the constructor would not complete.
		btnBrowseIncludeFileFormats.setIcon(new ImageIcon(AdvancedSearchPanel.class.getResource("/com/dravivik/util/media/manager/icons/list_group.gif")));
		btnBrowseIncludeFileFormats.setToolTipText("Browse file formats...");
		// Opens the checkbox dialog; the selection is kept in formats and written into the options
		// only at the next search.
		btnBrowseIncludeFileFormats.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionBrowseFileFormats();
			}
			
		});
		GridBagConstraints gbc_btnBrowseIncludeFileFormats = new GridBagConstraints();
		gbc_btnBrowseIncludeFileFormats.gridx = 1;
		gbc_btnBrowseIncludeFileFormats.gridy = 0;
		panelFileFormats.add(btnBrowseIncludeFileFormats, gbc_btnBrowseIncludeFileFormats);
		
		// Durations are in seconds per the tooltips, and the parsed numbers go unchanged to
		// setMinDuration and setMaxDuration.
		JLabel lblMinTime = new JLabel("Min. Duration:");
		GridBagConstraints gbc_lblMinTime = new GridBagConstraints();
		gbc_lblMinTime.anchor = GridBagConstraints.WEST;
		gbc_lblMinTime.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinTime.gridx = 0;
		gbc_lblMinTime.gridy = 1;
		panelMediaOptions.add(lblMinTime, gbc_lblMinTime);
		lblMinTime.setToolTipText("Minimum duration in seconds");
		
		textFieldControlPanelMinTime = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMinTime = new GridBagConstraints();
		gbc_textFieldControlPanelMinTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelMinTime.weightx = 1.0;
		gbc_textFieldControlPanelMinTime.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinTime.gridx = 1;
		gbc_textFieldControlPanelMinTime.gridy = 1;
		panelMediaOptions.add(textFieldControlPanelMinTime, gbc_textFieldControlPanelMinTime);
		textFieldControlPanelMinTime.setColumns(8);
		textFieldControlPanelMinTime.setToolTipText("Minimum duration in seconds");
		
		JLabel lblMaxtime = new JLabel("Max. Duration:");
		GridBagConstraints gbc_lblMaxtime = new GridBagConstraints();
		gbc_lblMaxtime.anchor = GridBagConstraints.WEST;
		gbc_lblMaxtime.insets = new Insets(0, 5, 5, 5);
		gbc_lblMaxtime.gridx = 2;
		gbc_lblMaxtime.gridy = 1;
		panelMediaOptions.add(lblMaxtime, gbc_lblMaxtime);
		lblMaxtime.setToolTipText("Maximum duration in seconds");
		
		textFieldControlPanelMaxTime = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMaxTime = new GridBagConstraints();
		gbc_textFieldControlPanelMaxTime.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelMaxTime.weightx = 1.0;
		gbc_textFieldControlPanelMaxTime.gridx = 3;
		gbc_textFieldControlPanelMaxTime.gridy = 1;
		panelMediaOptions.add(textFieldControlPanelMaxTime, gbc_textFieldControlPanelMaxTime);
		textFieldControlPanelMaxTime.setColumns(8);
		textFieldControlPanelMaxTime.setToolTipText("Maximum duration in seconds");
		
		// The Audio tab repeats the Media tab's nesting: tab panel, a titled "Audio Options"
		// border panel and a four-column grid with one min/max pair per row, for tempo, RMS dB,
		// peak dB and sample rate.
		panelAudioTab = new JPanel();
		tabbedPane.addTab("Audio", null, panelAudioTab, null);
		GridBagLayout gbl_panelAudioTab = new GridBagLayout();
		gbl_panelAudioTab.columnWidths = new int[]{0, 0};
		gbl_panelAudioTab.rowHeights = new int[]{0, 0};
		gbl_panelAudioTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelAudioTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelAudioTab.setLayout(gbl_panelAudioTab);
		
		panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Options", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.weightx = 1.0;
		gbc_panel_2.insets = new Insets(4, 4, 4, 4);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 0;
		panelAudioTab.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{0, 0};
		gbl_panel_2.rowHeights = new int[]{0, 0};
		gbl_panel_2.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);
		
		JPanel panelAudioOptions = new JPanel();
		GridBagConstraints gbc_panelAudioOptions = new GridBagConstraints();
		gbc_panelAudioOptions.insets = new Insets(4, 4, 4, 4);
		gbc_panelAudioOptions.weightx = 1.0;
		gbc_panelAudioOptions.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelAudioOptions.gridx = 0;
		gbc_panelAudioOptions.gridy = 0;
		panel_2.add(panelAudioOptions, gbc_panelAudioOptions);
		GridBagLayout gbl_panelAudioOptions = new GridBagLayout();
		gbl_panelAudioOptions.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_panelAudioOptions.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panelAudioOptions.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelAudioOptions.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelAudioOptions.setLayout(gbl_panelAudioOptions);
		
		// Each audio row follows the same pattern: a min label in column 0, its field in column 1,
		// a max label in column 2 and its field in column 3; the right-most column uses a zero
		// right inset so it sits flush with the border.
		JLabel lblMinBpm = new JLabel("Min. Tempo (BPM):");
		lblMinBpm.setToolTipText("Minimum tempo (BPM) e.g. 80");
		GridBagConstraints gbc_lblMinBpm = new GridBagConstraints();
		gbc_lblMinBpm.anchor = GridBagConstraints.WEST;
		gbc_lblMinBpm.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinBpm.gridx = 0;
		gbc_lblMinBpm.gridy = 0;
		panelAudioOptions.add(lblMinBpm, gbc_lblMinBpm);
		
		textFieldControlPanelMinBPM = new TextFieldControlPanel();
		textFieldControlPanelMinBPM.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMinBPM = new GridBagConstraints();
		gbc_textFieldControlPanelMinBPM.weightx = 1.0;
		gbc_textFieldControlPanelMinBPM.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinBPM.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinBPM.gridx = 1;
		gbc_textFieldControlPanelMinBPM.gridy = 0;
		panelAudioOptions.add(textFieldControlPanelMinBPM, gbc_textFieldControlPanelMinBPM);
		
		JLabel lblMaxBpm = new JLabel("Max. Tempo (BPM):");
		lblMaxBpm.setToolTipText("Maximum tempo (BPM) e.g. 120");
		GridBagConstraints gbc_lblMaxBpm = new GridBagConstraints();
		gbc_lblMaxBpm.anchor = GridBagConstraints.WEST;
		gbc_lblMaxBpm.insets = new Insets(0, 5, 5, 5);
		gbc_lblMaxBpm.gridx = 2;
		gbc_lblMaxBpm.gridy = 0;
		panelAudioOptions.add(lblMaxBpm, gbc_lblMaxBpm);
		
		textFieldControlPanelMaxBPM = new TextFieldControlPanel();
		textFieldControlPanelMaxBPM.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMaxBPM = new GridBagConstraints();
		gbc_textFieldControlPanelMaxBPM.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxBPM.weightx = 1.0;
		gbc_textFieldControlPanelMaxBPM.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxBPM.gridx = 3;
		gbc_textFieldControlPanelMaxBPM.gridy = 0;
		panelAudioOptions.add(textFieldControlPanelMaxBPM, gbc_textFieldControlPanelMaxBPM);
		
		// These two fields are entered in decibels, but the options store RMS values; actionSearch
		// converts with decibelToRms, and refresh converts back with rmsToDecibel.
		JLabel lblMinDb = new JLabel("Min. dB (RMS):");
		lblMinDb.setToolTipText("Minimum decibel (RMS) e.g. -14");
		GridBagConstraints gbc_lblMinDb = new GridBagConstraints();
		gbc_lblMinDb.anchor = GridBagConstraints.WEST;
		gbc_lblMinDb.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinDb.gridx = 0;
		gbc_lblMinDb.gridy = 1;
		panelAudioOptions.add(lblMinDb, gbc_lblMinDb);
		
		textFieldControlPanelMinRms = new TextFieldControlPanel();
		textFieldControlPanelMinRms.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMinRms = new GridBagConstraints();
		gbc_textFieldControlPanelMinRms.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinRms.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinRms.gridx = 1;
		gbc_textFieldControlPanelMinRms.gridy = 1;
		panelAudioOptions.add(textFieldControlPanelMinRms, gbc_textFieldControlPanelMinRms);
		
		JLabel lblMaxDb = new JLabel("Max. dB (RMS):");
		lblMaxDb.setToolTipText("Maximum decibel (RMS) e.g. -8");
		GridBagConstraints gbc_lblMaxDb = new GridBagConstraints();
		gbc_lblMaxDb.anchor = GridBagConstraints.WEST;
		gbc_lblMaxDb.insets = new Insets(0, 5, 5, 5);
		gbc_lblMaxDb.gridx = 2;
		gbc_lblMaxDb.gridy = 1;
		panelAudioOptions.add(lblMaxDb, gbc_lblMaxDb);
		
		textFieldControlPanelMaxRms = new TextFieldControlPanel();
		textFieldControlPanelMaxRms.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMaxRms = new GridBagConstraints();
		gbc_textFieldControlPanelMaxRms.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxRms.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxRms.gridx = 3;
		gbc_textFieldControlPanelMaxRms.gridy = 1;
		panelAudioOptions.add(textFieldControlPanelMaxRms, gbc_textFieldControlPanelMaxRms);
		
		// Peak fields use the same decibel-to-RMS conversion as the RMS row and map to
		// setMinPeakRms and setMaxPeakRms.
		JLabel lblMinPeak = new JLabel("Min. Peak dB:");
		lblMinPeak.setToolTipText("Minimum peak decibel (RMS) e.g. -12");
		GridBagConstraints gbc_lblMinPeak = new GridBagConstraints();
		gbc_lblMinPeak.anchor = GridBagConstraints.WEST;
		gbc_lblMinPeak.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinPeak.gridx = 0;
		gbc_lblMinPeak.gridy = 2;
		panelAudioOptions.add(lblMinPeak, gbc_lblMinPeak);
		
		textFieldControlPanelMinPeakRms = new TextFieldControlPanel();
		textFieldControlPanelMinPeakRms.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMinPeakRms = new GridBagConstraints();
		gbc_textFieldControlPanelMinPeakRms.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinPeakRms.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinPeakRms.gridx = 1;
		gbc_textFieldControlPanelMinPeakRms.gridy = 2;
		panelAudioOptions.add(textFieldControlPanelMinPeakRms, gbc_textFieldControlPanelMinPeakRms);
		
		JLabel lblMaxPeak = new JLabel("Max. Peak dB:");
		lblMaxPeak.setToolTipText("Maximum peak decibel (RMS) e.g. -6");
		GridBagConstraints gbc_lblMaxPeak = new GridBagConstraints();
		gbc_lblMaxPeak.anchor = GridBagConstraints.WEST;
		gbc_lblMaxPeak.insets = new Insets(0, 5, 5, 5);
		gbc_lblMaxPeak.gridx = 2;
		gbc_lblMaxPeak.gridy = 2;
		panelAudioOptions.add(lblMaxPeak, gbc_lblMaxPeak);
		
		textFieldControlPanelMaxPeakRms = new TextFieldControlPanel();
		textFieldControlPanelMaxPeakRms.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMaxPeakRms = new GridBagConstraints();
		gbc_textFieldControlPanelMaxPeakRms.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxPeakRms.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxPeakRms.gridx = 3;
		gbc_textFieldControlPanelMaxPeakRms.gridy = 2;
		panelAudioOptions.add(textFieldControlPanelMaxPeakRms, gbc_textFieldControlPanelMaxPeakRms);
		
		// Although labelled as sample rate, these values are stored through setMinFrameRate and
		// setMaxFrameRate without any conversion.
		JLabel lblMinRate = new JLabel("Min. Sample Rate:");
		lblMinRate.setToolTipText("Minimum sample rate (e.g. 44100 Hz)");
		GridBagConstraints gbc_lblMinRate = new GridBagConstraints();
		gbc_lblMinRate.anchor = GridBagConstraints.WEST;
		gbc_lblMinRate.insets = new Insets(0, 0, 0, 5);
		gbc_lblMinRate.gridx = 0;
		gbc_lblMinRate.gridy = 3;
		panelAudioOptions.add(lblMinRate, gbc_lblMinRate);
		
		textFieldControlPanelMinSampleRate = new TextFieldControlPanel();
		textFieldControlPanelMinSampleRate.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMinSampleRate = new GridBagConstraints();
		gbc_textFieldControlPanelMinSampleRate.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldControlPanelMinSampleRate.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinSampleRate.gridx = 1;
		gbc_textFieldControlPanelMinSampleRate.gridy = 3;
		panelAudioOptions.add(textFieldControlPanelMinSampleRate, gbc_textFieldControlPanelMinSampleRate);
		
		JLabel lblMaxRate = new JLabel("Max. Sample Rate:");
		lblMaxRate.setToolTipText("Maximum sample rate (e.g. 96000 Hz)");
		GridBagConstraints gbc_lblMaxRate = new GridBagConstraints();
		gbc_lblMaxRate.anchor = GridBagConstraints.WEST;
		gbc_lblMaxRate.insets = new Insets(0, 5, 0, 5);
		gbc_lblMaxRate.gridx = 2;
		gbc_lblMaxRate.gridy = 3;
		panelAudioOptions.add(lblMaxRate, gbc_lblMaxRate);
		
		textFieldControlPanelMaxSampleRate = new TextFieldControlPanel();
		textFieldControlPanelMaxSampleRate.setToolTipText("");
		GridBagConstraints gbc_textFieldControlPanelMaxSampleRate = new GridBagConstraints();
		gbc_textFieldControlPanelMaxSampleRate.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxSampleRate.gridx = 3;
		gbc_textFieldControlPanelMaxSampleRate.gridy = 3;
		panelAudioOptions.add(textFieldControlPanelMaxSampleRate, gbc_textFieldControlPanelMaxSampleRate);

		// The action row lays out Reset, Clear, the keep-open checkbox and Search from left to
		// right, in columns 0 to 3.
		JPanel panelActions = new JPanel();
		GridBagConstraints gbc_panelActions = new GridBagConstraints();
		gbc_panelActions.insets = new Insets(0, 8, 8, 8);
		gbc_panelActions.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelActions.gridx = 0;
		gbc_panelActions.gridy = 2;
		add(panelActions, gbc_panelActions);
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_panelActions.rowHeights = new int[]{0, 0};
		gbl_panelActions.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelActions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelActions.setLayout(gbl_panelActions);

		// Search is created here but added last, in column 3; the checkbox in column 2 takes
		// weightx 1.0, which pushes Search against the right edge.
		btnSearch = new JButton("Search");
		btnSearch.setToolTipText("Perform advanced search");
		btnSearch.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionSearch();
			}

		});

		btnReset = new JButton("Reset");
		// Not default-capable, so a root pane cannot make Reset its default button; Enter is bound
		// to search separately in initAdvancedSearchPanel.
		btnReset.setDefaultCapable(false);
		btnReset.setToolTipText("Reset search options");
		btnReset.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionReset();
			}

		});
		GridBagConstraints gbc_btnReset = new GridBagConstraints();
		gbc_btnReset.insets = new Insets(0, 0, 0, 5);
		gbc_btnReset.gridx = 0;
		gbc_btnReset.gridy = 0;
		panelActions.add(btnReset, gbc_btnReset);

		btnClear = new JButton("Clear");
		btnClear.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				actionClear();
			}

		});
		btnClear.setDefaultCapable(false);
		GridBagConstraints gbc_btnClear = new GridBagConstraints();
		gbc_btnClear.insets = new Insets(0, 0, 0, 5);
		gbc_btnClear.gridx = 1;
		gbc_btnClear.gridy = 0;
		panelActions.add(btnClear, gbc_btnClear);

		// Only actionSearch reads this checkbox: when it is selected, the owner window stays open
		// after a search.
		chckbxKeepDialogOpen = new JCheckBox("Keep dialog open");
		GridBagConstraints gbc_chckbxKeepDialogOpen = new GridBagConstraints();
		gbc_chckbxKeepDialogOpen.weightx = 1.0;
		gbc_chckbxKeepDialogOpen.insets = new Insets(0, 0, 0, 5);
		gbc_chckbxKeepDialogOpen.gridx = 2;
		gbc_chckbxKeepDialogOpen.gridy = 0;
		panelActions.add(chckbxKeepDialogOpen, gbc_chckbxKeepDialogOpen);
		GridBagConstraints gbc_btnSearch = new GridBagConstraints();
		gbc_btnSearch.anchor = GridBagConstraints.EAST;
		gbc_btnSearch.gridx = 3;
		gbc_btnSearch.gridy = 0;
		panelActions.add(btnSearch, gbc_btnSearch);

		// Must run after every TextFieldControlPanel above exists, because it calls setControl on
		// each one and registers the key bindings.
		initAdvancedSearchPanel();
	}

	/**
	 * Init advanced search panel.
	 */
	protected void initAdvancedSearchPanel() {
		// audio math
		audioMath = new AudioMathImpl();
		// controls
		textFieldControlPanelRegex.setControl(regexControl);
		// Each field panel is paired with its own control; refresh writes to these controls, and
		// actionSearch reads from them, never from the panels directly.
		textFieldControlPanelMinTime.setControl(minTimeControl);
		textFieldControlPanelMaxTime.setControl(maxTimeControl);
		textFieldControlPanelMinBPM.setControl(minBpmControl);
		textFieldControlPanelMaxBPM.setControl(maxBpmControl);
		textFieldControlPanelMinRms.setControl(minRmsControl);
		textFieldControlPanelMaxRms.setControl(maxRmsControl);
		textFieldControlPanelMinPeakRms.setControl(minPeakRmsControl);
		textFieldControlPanelMaxPeakRms.setControl(maxPeakRmsControl);
		textFieldControlPanelMinSampleRate.setControl(minSampleRateControl);
		textFieldControlPanelMaxSampleRate.setControl(maxSampleRateControl);
		// enter and escape actions
		ActionMap actionMap = getActionMap();
		// The ENTER and ESCAPE names link this action map to the input map below, so the same
		// strings must be used in both.
		if (actionMap != null) {
			actionMap.put(ACTION_ENTER, new EnterAction());
			actionMap.put(ACTION_ESCAPE, new EscapeAction());
		}
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter and Escape fire while focus is in any
		// component inside this panel, not only on the panel itself. The focused component's own
		// bindings are consulted first, so a child that consumes Enter keeps it.
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (inputMap != null) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_ENTER);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_ESCAPE);			
		}
	} // initAdvancedSearchPanel
	
	/**
	 * Enter action.
	 */
	protected class EnterAction extends AbstractAction {

		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = -3070405239835617010L;

		/**
		 * Enter runs the same path as the Search button, including disposing the owner unless
		 * keep-open is checked.
		 */
		public void actionPerformed(ActionEvent e) {
			actionSearch();
		}
		
	} // EnterAction
	
	/**
	 * Escape action.
	 */
	protected class EscapeAction extends AbstractAction {
		
		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 7779972779673791792L;

		/**
		 * Escape only disposes the owner and writes nothing to the options, although values
		 * written by earlier searches remain in the options object.
		 */
		public void actionPerformed(ActionEvent e) {
			actionCancel();
		}
		
	} // EscapeAction

	/**
	 * Get search options.
	 * 
	 * @return Advanced search options ref.
	 */
	public AdvancedSearchOptions getOptions() {
		// Returns the same object that actionSearch writes into, so after a search it carries the
		// parsed form values.
		return options;
	}

	/**
	 * Set search options.
	 * 
	 * @param options Advanced search options ref.
	 */
	public void setOptions(AdvancedSearchOptions options) {
		// Replacing the reference and refreshing together keeps the controls and the options in
		// step. Passing null keeps the current control text, since refresh skips a null options,
		// and makes later searches return early.
		this.options = options;
		refresh();
	}

	/**
	 * Refresh search options.
	 */
	protected void refresh() {
		// Each value is shown as empty text when it is NaN. Example: a minDuration of 2.5 becomes
		// "2.5", NaN becomes null text, and a BPM of 120 shows as "120.0", because Double.toString
		// prints a decimal part.
		AdvancedSearchOptions o = options;
		if (o != null) {
			regexControl.setText(o.getRegex());
			double v = o.getMinDuration();
			minTimeControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = o.getMaxDuration();
			maxTimeControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = o.getMinBpm();
			minBpmControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = o.getMaxBpm();
			maxBpmControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			// RMS values go through rmsToDecibel first, which passes NaN through, so unset bounds
			// stay empty instead of reaching audioMath.
			v = rmsToDecibel(o.getMinRms());
			minRmsControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = rmsToDecibel(o.getMaxRms());
			maxRmsControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = rmsToDecibel(o.getMinPeakRms());
			minPeakRmsControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = rmsToDecibel(o.getMaxPeakRms());
			maxPeakRmsControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = o.getMinFrameRate();
			minSampleRateControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			v = o.getMaxFrameRate();
			maxSampleRateControl.setText(Double.isNaN(v) ? null : Double.toString(v));
			// formats
			formats = o.getFormats();
			refreshFormats();
		}
	} // refresh
	
	/**
	 * Refresh formats.
	 */
	protected void refreshFormats() {
		// Builds the display text. Example: {"wav", "aiff"} shows as "aiff, wav", while null or an
		// empty set shows empty text, which is how "no format filter" appears.
		Set set = formats;
		StringBuffer sb = new StringBuffer();
		if (set != null && !set.isEmpty()) {
			// make sure format list is ordered
			Set orderedSet = new TreeSet();
			orderedSet.addAll(set);
			for (Iterator i = orderedSet.iterator(); i.hasNext(); ) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(String.valueOf(i.next()));
			}
		}
		textFieldFileFormats.setText(sb.toString());
	} // refreshFormats
	
	/**
	 * Action - reset.
	 */
	protected void actionReset() {
		// Reset reshows the current options object, and since actionSearch writes into that
		// object, this restores the values from the last search or setOptions and drops later
		// unsearched edits. With no options yet, a fresh AdvancedSearchOptions is installed so
		// that later searches have a target.
		AdvancedSearchOptions o = options;
		if (o == null) {
			o = new AdvancedSearchOptions();
		}
		setOptions(o);
	} // actionReset

	/**
	 * Action - clear.
	 */
	protected void actionClear() {
		// Unlike reset, this swaps in a new AdvancedSearchOptions, so the previous object is no
		// longer edited by this panel and the next search publishes the new one. formats is also
		// reloaded from the new object by refresh.
		AdvancedSearchOptions o = new AdvancedSearchOptions(); // empty
		setOptions(o);
	} // actionClear

	/**
	 * Action - cancel.
	 */
	protected void actionCancel() {
		// Without an owner, cancel and Escape do nothing.
		if (owner != null) {
			owner.dispose();
		}
	} // actionCancel
	
	/**
	 * Action - search.
	 */
	protected void actionSearch() {
		// With no options there is nothing to write into, so search neither publishes anything nor
		// disposes the window.
		AdvancedSearchOptions o = options;
		if (o == null) {
			return;
		}
		// Every field is overwritten, so empty controls reset earlier bounds to NaN rather than
		// keeping them. formats is written even if the browse dialog was never opened, and then
		// keeps whatever refresh loaded.
		o.setRegex(regexControl.getText());
		o.setFormats(formats);
		o.setMinDuration(parseDouble(minTimeControl, Double.NaN));
		o.setMaxDuration(parseDouble(maxTimeControl, Double.NaN));
		o.setMinBpm(parseDouble(minBpmControl, Double.NaN));
		o.setMaxBpm(parseDouble(maxBpmControl, Double.NaN));
		// Decibel entries are converted to RMS after parsing; an empty or invalid entry stays NaN
		// through decibelToRms.
		o.setMinRms(decibelToRms(parseDouble(minRmsControl, Double.NaN)));
		o.setMaxRms(decibelToRms(parseDouble(maxRmsControl, Double.NaN)));
		o.setMinPeakRms(decibelToRms(parseDouble(minPeakRmsControl, Double.NaN)));
		o.setMaxPeakRms(decibelToRms(parseDouble(maxPeakRmsControl, Double.NaN)));
		o.setMinFrameRate(parseDouble(minSampleRateControl, Double.NaN));
		o.setMaxFrameRate(parseDouble(maxSampleRateControl, Double.NaN));
		// set options
		MediaTableToolContext context = mediaTableToolContext;
		if (context != null) {
			context.setAdvancedSearchOptions(o);
		}
		// cancel
		if (!chckbxKeepDialogOpen.isSelected() && owner != null) {
			owner.dispose();
		}
	} // actionSearch
	
	/**
	 * Parse double value.
	 * 
	 * @param control Text control.
	 * @param defaultValue Default value.
	 * @return Double value or default value if not valid.
	 */
	protected double parseDouble(TextControl control, double defaultValue) {
		// Example: " 44100 " trims to "44100" and returns 44100.0; "abc" throws
		// NumberFormatException and returns defaultValue; null or blank text returns defaultValue
		// without parsing. Double.parseDouble also accepts "NaN" and "Infinity". The control must
		// not be null, since only NumberFormatException is caught.
		try {
			String text = control.getText();
			if (text == null) {
				return defaultValue;
			}
			// trim
			text = text.trim();
			if (text.length() <= 0) {
				return defaultValue;
			}
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	} // parseDouble
	
	/**
	 * Convert decibel to RMS.
	 * 
	 * @param decibel Decibel value.
	 * @return RMS value.
	 */
	protected double decibelToRms(double decibel) {
		// NaN marks an unset bound, and returning it directly keeps audioMath from being asked to
		// convert it. audioMath is created in initAdvancedSearchPanel, so this conversion works
		// only after the constructor has run it.
		if (Double.isNaN(decibel)) {
			return Double.NaN;
		}
		return audioMath.decibel2Rms(decibel);
	} // decibelToRms

	/**
	 * Convert RMS to decibel value.
	 * 
	 * @param rms RMS value.
	 * @return Decibel value.
	 */
	protected double rmsToDecibel(double rms) {
		// Mirror of decibelToRms for the refresh direction, with the same NaN pass-through.
		if (Double.isNaN(rms)) {
			return Double.NaN;
		}
		return audioMath.rms2Decibel(rms);
	} // rmsToDecibel

	/**
	 * Get search button.
	 * 
	 * @return ref.
	 */
	protected JButton getBtnSearch() {
		return btnSearch;
	}

	/**
	 * Get regex control panel ref.
	 * 
	 * @return panel ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelRegex() {
		return textFieldControlPanelRegex;
	}

	/**
	 * Get min. bpm control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinBPM() {
		return textFieldControlPanelMinBPM;
	}

	/**
	 * Get max. bpm control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMaxBPM() {
		return textFieldControlPanelMaxBPM;
	}

	/**
	 * Get reset button.
	 * 
	 * @return ref.
	 */
	protected JButton getBtnReset() {
		return btnReset;
	}

	/**
	 * Get min. time control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinTime() {
		return textFieldControlPanelMinTime;
	}

	/**
	 * Get max. time control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMaxTime() {
		return textFieldControlPanelMaxTime;
	}

	/**
	 * Get min. RMS panel ref.
	 * 
	 * @return panle ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinRms() {
		return textFieldControlPanelMinRms;
	}
	
	/**
	 * Get max. RMS control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMaxRms() {
		return textFieldControlPanelMaxRms;
	}

	/**
	 * Get min. peak RMS control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinPeakRms() {
		return textFieldControlPanelMinPeakRms;
	}

	/**
	 * Get max. peak RMS control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMaxPeakRms() {
		return textFieldControlPanelMaxPeakRms;
	}

	/**
	 * Get min. sample rate control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinSampleRate() {
		return textFieldControlPanelMinSampleRate;
	}

	/**
	 * Get max. sample rate control panel.
	 * 
	 * @return ref.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMaxSampleRate() {
		return textFieldControlPanelMaxSampleRate;
	}

	/**
	 * Get media table tool context.
	 * 
	 * @return ref.
	 */
	public MediaTableToolContext getMediaTableToolContext() {
		return mediaTableToolContext;
	}

	/**
	 * Set media table tool context.
	 * 
	 * @param mediaTableToolContext ref.
	 */
	public void setMediaTableToolContext(
			MediaTableToolContext mediaTableToolContext) {
		// The context is needed for search results to be published and for
		// actionBrowseFileFormats, which calls enumerateFileFormats on it.
		this.mediaTableToolContext = mediaTableToolContext;
	}
	
	/**
	 * Get owner (window).
	 * 
	 * @return ref.
	 */
	public Window getOwner() {
		return owner;
	}

	/**
	 * Set owner.
	 * 
	 * @param owner Window ref.
	 */
	public void setOwner(Window owner) {
		// This is the window that Escape disposes, and that a search disposes unless keep-open is
		// checked.
		this.owner = owner;
	}

	/**
	 * Get checkbox.
	 * 
	 * @return ref.
	 */
	protected JCheckBox getChckbxKeepDialogOpen() {
		return chckbxKeepDialogOpen;
	}

	/**
	 * Get file formats text field ref.
	 * 
	 * @return Text field ref.
	 */
	protected JTextField getTextFieldFileFormats() {
		return textFieldFileFormats;
	}

	/**
	 * Browse file formats.
	 */
	protected void actionBrowseFileFormats() {
		// Everything runs inside one try block: a missing context or any other exception is logged
		// at SEVERE and leaves formats unchanged.
		try {
			MediaTableToolContext context;
			Set selFormats = formats;
			context = mediaTableToolContext;
			// The offered formats are fetched from the context on every call; the dialog shows one
			// checkbox per entry in a single-column grid.
			String[] fileFormats = context.enumerateFileFormats();
			// num sets both the grid rows and the checkbox array length. An empty list gives a
			// dialog with no boxes, and OK then leaves allSelected true, so the filter is cleared.
			int num = fileFormats.length;
			// This local panel shadows the field of the same name and exists only as the dialog's
			// message.
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(num, 1));
			JCheckBox[] checkBoxes = new JCheckBox[num]; 
			for (int i = 0; i < num; i++) {
				JCheckBox cb = new JCheckBox();
				// The label text is what contains checks against the stored set, so stored entries
				// must equal the offered strings exactly, including case.
				String format = String.valueOf(fileFormats[i]);
				cb.setText(format);
				// With no stored filter (null or empty) every box starts checked, matching the
				// rule below that all selected means no filter. Example: a stored {"wav"} against
				// offered aiff, mp3 and wav checks only wav.
				if (selFormats == null
						|| selFormats.isEmpty() || selFormats.contains(format)) {
					cb.setSelected(true);
				}
				checkBoxes[i] = cb;
				panel.add(cb);
			}
			Object message = panel;
			String title = "File Format(s)";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			// A modal confirm dialog with the checkbox panel as its message; any result other than
			// OK, including closing the dialog, leaves formats as it was.
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
			// check boxes
			Set newFormats = new HashSet();
			if (selFormats != null) {
				newFormats.addAll(selFormats);
			}
			boolean allSelected = true;
			// Example: with old {"wav"}, offered aiff, mp3 and wav, and aiff and wav checked, the
			// loop adds aiff, removes mp3 and adds wav, giving {"aiff", "wav"} with allSelected
			// false. Checking all three leaves allSelected true.
			for (int i = 0; i < num; i++) {
				String format = fileFormats[i];
				if (checkBoxes[i].isSelected()) {
					newFormats.add(format);
				} else {
					newFormats.remove(format);
					allSelected = false;
				}
			}
			// no selection or all selected means no format filter
			if (newFormats.isEmpty() || allSelected) {
				// Storing null also drops any unoffered formats kept from the old set, and
				// refreshFormats then shows empty text.
				newFormats = null;
			}
			// The new set reaches the options only at the next actionSearch; until then it is only
			// displayed.
			formats = newFormats;
			refreshFormats();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
