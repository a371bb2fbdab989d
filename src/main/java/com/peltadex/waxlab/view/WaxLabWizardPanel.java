/*
 * Builds a Swing wizard panel where the user picks a deck count (or a single left or right deck)
 * and ticks device, line and configuration options, then reads those choices back through public
 * query methods. The constructor first builds the component tree with lazy getters, and only then
 * sets the combo entries and the device defaults. The query methods read the component fields
 * directly, so they depend on that construction having already run. The panel can also play one
 * audio clip at a time from a URL, converted to 16-bit stereo PCM, and stop it again.
 */
package com.peltadex.waxlab.view;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class WaxLabWizardPanel extends JPanel {

	private static final long serialVersionUID = 231862659935547644L;

	private static final Logger logger = Logger.getLogger(WaxLabWizardPanel.class.getName());

	/**
	 * Used both as the visible combo entries and as markers in getDeckCount and isSingleDeckLeft,
	 * so changing the text changes both.
	 */
	private static final String SINGLE_DECK_LEFT = "Left Deck";
	
	private static final String SINGLE_DECK_RIGHT = "Right Deck";
		
	/**
	 * The clip currently held open for playback, or null once stopAudioClip has released it.
	 */
	private Clip audioClip;
	
	private JPanel jPanel = null;

	private JLabel jLabel = null;

	private JComboBox jComboBoxDeckCount = null;
	
	private JPanel jPanel1 = null;

	private JCheckBox jCheckBoxCreateAudio = null;

	private JCheckBox jCheckBoxCreateTimecode = null;
	
	private JCheckBox jCheckBoxCreateCrossFader = null;

	private JCheckBox jCheckBoxCreateLineFader = null;

	private JLabel jLabelIcon = null;
	
	private JCheckBox jCheckBoxShowConfig = null;

	private JCheckBox jCheckBoxRecording = null;

	private JCheckBox jCheckBoxPlayback = null;

	private JCheckBox chckbxCreateInputPorts;

	private JCheckBox chckbxCreateOutputPorts;

	private JPanel panel_1;

	private JPanel panel;
	
	/**
	 * Order matters: initialize creates every component, and initPeltaDexWizardPanel then fills
	 * the combo box and sets the device defaults on those components.
	 */
	public WaxLabWizardPanel() {
		super();
		initialize();
		initPeltaDexWizardPanel();
	}
	
	/**
	 * The outer grid has two columns: the icon in column 0, pinned to the top, and the options
	 * panel in column 1, which takes all spare width and height through weight 1.0.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.anchor = GridBagConstraints.NORTH;
		gridBagConstraints11.insets = new Insets(0, 0, 0, 8);
		gridBagConstraints11.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(499, 390));
		// getJPanel is where jLabelIcon gets created, so this call has to come before the icon is
		// added on the next line, or a null label would be added.
		this.add(getJPanel(), gridBagConstraints);
		this.add(jLabelIcon, gridBagConstraints11);
	}
	
	/**
	 * Lazily builds the options column with four rows: the deck-count row at row 0, device options
	 * at row 1, line options at row 2 and the show-config checkbox at row 3. Later calls return
	 * the same panel.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(0, 8, 8, 8);
			gridBagConstraints8.gridy = 3;
			jLabelIcon = new JLabel();
			jLabelIcon.setText("");
			// Loads the icon from the classpath, so the image file must ship with the classes;
			// getResource returns null if the image is missing.
			jLabelIcon.setIcon(new ImageIcon(getClass().getResource("/com/peltadex/waxlab/view/icons/wax_wizard.png")));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weightx = 0.0D;
			gridBagConstraints3.weighty = 0.0D;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.insets = new Insets(8, 4, 5, 4);
			gridBagConstraints3.gridy = 1;
			jPanel = new JPanel();
			GridBagLayout gbl_jPanel = new GridBagLayout();
			gbl_jPanel.columnWidths = new int[] {0};
			gbl_jPanel.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
			gbl_jPanel.columnWeights = new double[] {0.0};
			jPanel.setLayout(gbl_jPanel);
			jPanel.setBorder(null);
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.fill = GridBagConstraints.BOTH;
			gbc_panel.insets = new Insets(4, 4, 5, 8);
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 0;
			jPanel.add(getPanel(), gbc_panel);
			jPanel.add(getJPanel1(), gridBagConstraints3);
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.fill = GridBagConstraints.BOTH;
			gbc_panel_1.insets = new Insets(0, 4, 5, 4);
			gbc_panel_1.gridx = 0;
			gbc_panel_1.gridy = 2;
			jPanel.add(getPanel_1(), gbc_panel_1);
			jPanel.add(getJCheckBoxShowConfig(), gridBagConstraints8);
		}
		return jPanel;
	}
	
	/**
	 * The combo box is editable, so the selected item can be any text the user typed, not only one
	 * of the listed entries; getDeckCount handles that text.
	 */
	private JComboBox getJComboBoxDeckCount() {
		if (jComboBoxDeckCount == null) {
			jComboBoxDeckCount = new JComboBox();
			jComboBoxDeckCount.setMaximumRowCount(5);
			jComboBoxDeckCount.setEditable(true);
			jComboBoxDeckCount.setOpaque(false);
			jComboBoxDeckCount.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return jComboBoxDeckCount;
	}

	/**
	 * Clears the combo box before filling it, so running this again does not duplicate entries.
	 * The list holds the two single-deck entries and then "2", "3" and "4".
	 */
	private void initPeltaDexWizardPanel() {
		getJComboBoxDeckCount().removeAllItems();
		getJComboBoxDeckCount().addItem(SINGLE_DECK_LEFT);
		getJComboBoxDeckCount().addItem(SINGLE_DECK_RIGHT);
		getJComboBoxDeckCount().addItem("2");
		getJComboBoxDeckCount().addItem("3");
		getJComboBoxDeckCount().addItem("4");
		// Index 2 is the third entry, "2", because the two single-deck entries sit at indexes 0
		// and 1.
		getJComboBoxDeckCount().setSelectedIndex(2);
		getJCheckBoxCreateAudio().setSelected(true);
		getJCheckBoxCreateTimecode().setSelected(true);
		getJCheckBoxCreateCrossFader().setSelected(true);
		getJCheckBoxCreateLineFader().setSelected(false);		
	}

	/**
	 * Maps the selection to a number: either single-deck entry gives 1, a numeric entry gives its
	 * parsed value, and a null selection or text that is not a number gives -1. For example, a
	 * typed " 7 " is trimmed and returns 7, and "abc" returns -1. The parsed value is returned as
	 * it is, so a typed "0" returns 0. To tell left from right, a caller combines a result of 1
	 * with isSingleDeckLeft.
	 */
	public int getDeckCount() {
		Object item = getJComboBoxDeckCount().getSelectedItem();
		if (item != null) {
			if (!WaxLabWizardPanel.SINGLE_DECK_LEFT.equals(item) && !WaxLabWizardPanel.SINGLE_DECK_RIGHT.equals(item)) {
				String s = String.valueOf(item.toString()).trim();
				try {
					return Integer.parseInt(s);
				} catch (NumberFormatException e) {
					return -1;
				}
			}
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * True only for the left single-deck entry. The right entry, any number, typed text or no
	 * selection all give false.
	 */
	public boolean isSingleDeckLeft() {
		Object item = getJComboBoxDeckCount().getSelectedItem();
		if (WaxLabWizardPanel.SINGLE_DECK_LEFT.equals(item)) {
			return true;
		}
		return false;
	}
	
	/**
	 * This and the following query methods read their fields directly rather than through the lazy
	 * getters, so they rely on the constructor having created every checkbox.
	 */
	public boolean isAudioEnabled() {
		return jCheckBoxCreateAudio.isSelected();
	}
	
	public boolean isTimecodeEnabled() {
		return jCheckBoxCreateTimecode.isSelected();
	}

	public boolean isLineFaderEnabled() {
		return jCheckBoxCreateLineFader.isSelected();
	}
	
	public boolean isCrossFaderEnabled() {
		return jCheckBoxCreateCrossFader.isSelected();
	}
	
	public boolean isOpenConfigDialogs() {
		return jCheckBoxShowConfig.isSelected();
	}

	public boolean isEnableRecording() {
		return jCheckBoxRecording.isSelected();
	}

	public boolean isEnablePlayback() {
		return jCheckBoxPlayback.isSelected();
	}

	public boolean isCreateInputPorts() {
		return chckbxCreateInputPorts.isSelected();
	}
	
	public boolean isCreateOutputPorts() {
		return chckbxCreateOutputPorts.isSelected();
	}
	
	/**
	 * Lazily builds the titled "Device Options" group, with four left-aligned checkboxes in rows 0
	 * to 3. Only the top row has weightx, which lets the column stretch.
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(0, 4, 5, 0);
			gridBagConstraints7.gridy = 3;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints5.gridy = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.insets = new Insets(4, 4, 0, 0);
			gridBagConstraints4.gridy = 0;
			jPanel1 = new JPanel();
			GridBagLayout gbl_jPanel1 = new GridBagLayout();
			gbl_jPanel1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
			gbl_jPanel1.columnWeights = new double[] {1.0};
			jPanel1.setLayout(gbl_jPanel1);
			jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED), "Device Options", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
			jPanel1.add(getJCheckBoxCreateAudio(), gridBagConstraints4);
			jPanel1.add(getJCheckBoxCreateTimecode(), gridBagConstraints5);
			jPanel1.add(getJCheckBoxCreateCrossFader(), gridBagConstraints6);
			jPanel1.add(getJCheckBoxCreateLineFader(), gridBagConstraints7);
		}
		return jPanel1;
	}


	/**
	 * The device checkboxes start unselected here. Their starting states are set afterwards in
	 * initPeltaDexWizardPanel.
	 */
	private JCheckBox getJCheckBoxCreateAudio() {
		if (jCheckBoxCreateAudio == null) {
			jCheckBoxCreateAudio = new JCheckBox();
			jCheckBoxCreateAudio.setText("Audio");
			jCheckBoxCreateAudio.setOpaque(false);
			jCheckBoxCreateAudio.setToolTipText("Audio recording ?");
		}
		return jCheckBoxCreateAudio;
	}

	private JCheckBox getJCheckBoxCreateTimecode() {
		if (jCheckBoxCreateTimecode == null) {
			jCheckBoxCreateTimecode = new JCheckBox();
			jCheckBoxCreateTimecode.setText("Timecode");
			jCheckBoxCreateTimecode.setOpaque(false);
			jCheckBoxCreateTimecode.setToolTipText("Timecode recording ?");
		}
		return jCheckBoxCreateTimecode;
	}

	private JCheckBox getJCheckBoxCreateCrossFader() {
		if (jCheckBoxCreateCrossFader == null) {
			jCheckBoxCreateCrossFader = new JCheckBox();
			jCheckBoxCreateCrossFader.setText("Cross Fader");
			jCheckBoxCreateCrossFader.setOpaque(false);
			jCheckBoxCreateCrossFader.setToolTipText("Cross Fader recording ?");
		}
		return jCheckBoxCreateCrossFader;
	}

	private JCheckBox getJCheckBoxCreateLineFader() {
		if (jCheckBoxCreateLineFader == null) {
			jCheckBoxCreateLineFader = new JCheckBox();
			jCheckBoxCreateLineFader.setText("Line Fader");
			jCheckBoxCreateLineFader.setOpaque(false);
			jCheckBoxCreateLineFader.setToolTipText("Line Fader recording ?");
		}
		return jCheckBoxCreateLineFader;
	}

	/**
	 * Unlike the device checkboxes, this one and the line-option checkboxes get their default
	 * (selected) state right here in the getter.
	 */
	private JCheckBox getJCheckBoxShowConfig() {
		if (jCheckBoxShowConfig == null) {
			jCheckBoxShowConfig = new JCheckBox();
			jCheckBoxShowConfig.setText("Open configuration dialog(s)...");
			jCheckBoxShowConfig.setSelected(true);
		}
		return jCheckBoxShowConfig;
	}
	
	
	private JCheckBox getJCheckBoxRecording() {
		if (jCheckBoxRecording == null) {
			jCheckBoxRecording = new JCheckBox();
			jCheckBoxRecording.setText("Enable recording");
			jCheckBoxRecording.setSelected(true);
		}
		return jCheckBoxRecording;
	}

	
	private JCheckBox getJCheckBoxPlayback() {
		if (jCheckBoxPlayback == null) {
			jCheckBoxPlayback = new JCheckBox();
			jCheckBoxPlayback.setText("Enable playback");
			jCheckBoxPlayback.setSelected(true);
		}
		return jCheckBoxPlayback;
	}

	private JCheckBox getChckbxCreateInputPorts() {
		if (chckbxCreateInputPorts == null) {
			chckbxCreateInputPorts = new JCheckBox("Create input ports");
			chckbxCreateInputPorts.setSelected(true);
		}
		return chckbxCreateInputPorts;
	}

	private JCheckBox getChckbxCreateOutputPorts() {
		if (chckbxCreateOutputPorts == null) {
			chckbxCreateOutputPorts = new JCheckBox("Create output ports");
			chckbxCreateOutputPorts.setSelected(true);
		}
		return chckbxCreateOutputPorts;
	}

	/**
	 * Lazily builds the titled "Line Options" group in this order from the top: recording, input
	 * ports, playback and output ports, each left-aligned in rows 0 to 3.
	 */
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Line Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[]{0, 0};
			gbl_panel_1.rowHeights = new int[]{0, 0, 0, 0, 0};
			gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel_1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			panel_1.setLayout(gbl_panel_1);
			GridBagConstraints gbc_jCheckBoxRecording = new GridBagConstraints();
			gbc_jCheckBoxRecording.anchor = GridBagConstraints.WEST;
			gbc_jCheckBoxRecording.insets = new Insets(4, 4, 0, 0);
			gbc_jCheckBoxRecording.gridx = 0;
			gbc_jCheckBoxRecording.gridy = 0;
			panel_1.add(getJCheckBoxRecording(), gbc_jCheckBoxRecording);
			GridBagConstraints gbc_chckbxCreateInputPorts = new GridBagConstraints();
			gbc_chckbxCreateInputPorts.anchor = GridBagConstraints.WEST;
			gbc_chckbxCreateInputPorts.insets = new Insets(0, 4, 0, 0);
			gbc_chckbxCreateInputPorts.gridx = 0;
			gbc_chckbxCreateInputPorts.gridy = 1;
			panel_1.add(getChckbxCreateInputPorts(), gbc_chckbxCreateInputPorts);
			GridBagConstraints gbc_jCheckBoxPlayback = new GridBagConstraints();
			gbc_jCheckBoxPlayback.anchor = GridBagConstraints.WEST;
			gbc_jCheckBoxPlayback.insets = new Insets(0, 4, 0, 0);
			gbc_jCheckBoxPlayback.gridx = 0;
			gbc_jCheckBoxPlayback.gridy = 2;
			panel_1.add(getJCheckBoxPlayback(), gbc_jCheckBoxPlayback);
			GridBagConstraints gbc_chckbxCreateOutputPorts = new GridBagConstraints();
			gbc_chckbxCreateOutputPorts.insets = new Insets(0, 4, 5, 0);
			gbc_chckbxCreateOutputPorts.anchor = GridBagConstraints.WEST;
			gbc_chckbxCreateOutputPorts.gridx = 0;
			gbc_chckbxCreateOutputPorts.gridy = 3;
			panel_1.add(getChckbxCreateOutputPorts(), gbc_chckbxCreateOutputPorts);
		}
		return panel_1;
	}

	/**
	 * Lazily builds the deck-count row: the label in column 0 and the combo box beside it in
	 * column 1.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{0, 0, 0};
			gbl_panel.rowHeights = new int[]{0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			jLabel = new JLabel();
			GridBagConstraints gbc_jLabel = new GridBagConstraints();
			gbc_jLabel.insets = new Insets(0, 4, 0, 5);
			gbc_jLabel.gridx = 0;
			gbc_jLabel.gridy = 0;
			panel.add(jLabel, gbc_jLabel);
			jLabel.setText("Number of deck(s):");
			GridBagConstraints gbc_jComboBoxDeckCount = new GridBagConstraints();
			gbc_jComboBoxDeckCount.insets = new Insets(0, 4, 0, 0);
			gbc_jComboBoxDeckCount.gridx = 1;
			gbc_jComboBoxDeckCount.gridy = 0;
			panel.add(getJComboBoxDeckCount(), gbc_jComboBoxDeckCount);
		}
		return panel;
	}
	
	/**
	 * Decodes the audio at the URL, converts it to signed 16-bit stereo little-endian PCM at the
	 * source sample rate, and starts it on a new Clip. Any earlier clip is stopped first. A null
	 * URL returns without doing anything. Any failure is logged at SEVERE and not rethrown, so
	 * callers get no signal that it failed.
	 */
	public void playAudioClip(URL audioClipURL) {
		if (audioClipURL == null) {
			return;
		}
		AudioInputStream sourceStream = null;
		AudioInputStream stream = null;
		try {
			sourceStream = AudioSystem.getAudioInputStream(audioClipURL);
					
			AudioFormat sourceFormat = sourceStream.getFormat();
			float sampleRate = sourceFormat.getSampleRate();
			
			// The frame size follows from these values: 2 channels times 16 bits, divided by 8,
			// gives 4 bytes per frame. The frame rate is set equal to the sample rate, e.g. 44100
			// frames per second for a 44100 Hz source.
			int sampleBits = 16;
			int channels = 2;
			int frameSize = (channels * sampleBits) / 8;
			boolean bigEndian = false;
			
			AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;			
			
			AudioFormat targetFormat = new AudioFormat(encoding, sampleRate, sampleBits, channels, frameSize, sampleRate, bigEndian);
			// Fails with an exception, which is logged below, when the installed audio providers
			// cannot convert the source format to the target format.
			stream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
			
			AudioFormat format = stream.getFormat();
			DataLine.Info info = new DataLine.Info(Clip.class, format);
			
			// Releases the previous clip before a new line is requested, so only one clip is held
			// at a time.
			stopAudioClip();
			Clip clip = (Clip) AudioSystem.getLine(info);
			// The field is set before open, so if open fails a later stopAudioClip still closes
			// this clip.
			this.audioClip = clip;
			
			// A Clip loads its audio data when it is opened, so the streams can be closed in the
			// finally block while playback goes on.
			clip.open(stream);
			clip.start();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// Closes the converted stream first and then its source, and both calls tolerate null
			// when an earlier step failed.
			closeQuietly(stream);
			closeQuietly(sourceStream);
		}
	}

	/**
	 * Swallows close errors and logs them only at FINE, so cleanup in the finally block cannot
	 * replace an earlier exception.
	 */
	private static void closeQuietly(AudioInputStream s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Copies the field to a local before using it, then stops, closes and clears it. A second call
	 * finds null and does nothing.
	 */
	public void stopAudioClip() {
		Clip clip = this.audioClip;
		if (clip != null) {
			clip.stop();
			clip.close();
			this.audioClip = null;
		}
	}
}
