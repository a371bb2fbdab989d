package com.peltadex.waxlab.view;
import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.studio.PortType;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.util.WaxLabXmlUtil;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Configuration panel for one timecode line. Widget listeners call apply() only while "refreshing"
 * is false, so values set by code during a refresh are not written back as user edits.
 */
public class TimecodeLineConfigPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(TimecodeLineConfigPanel.class.getName());
	
	private WaxLabDevice waxLabDevice;
	private WaxLabPortInfo waxLabPorts[];
	private Line waxLabLines[];
	private TimecodeLine timecodeLine;
	private boolean liveFeed;
	private Resource audioResource;
	private boolean refreshing;
	
	private JCheckBox jCheckBoxDisableFaderShading = null;
	
	private JComboBox jComboBoxPlaybackFile = null;
	private JButton jButtonBrowsePlaybackFile = null;
	private JCheckBox jCheckBoxDisableAutoScroll = null;
	private JLabel labelChannels;
	private JComboBox comboBoxPlayChannels;
	private JRadioButton rdbtnLiveFeed;
	private JRadioButton rdbtnAudioFile;
	private JLabel lblScratchMode;
	private JComboBox comboBoxScratchMode;
	private WaxLabPortChooser waxLabPortChooserRec;
	private JLabel lblPostFaderPorts;
	private WaxLabPortChooser waxLabPortChooserPostFader;
	private WaxLabPortChooser waxLabPortChooserLiveFeed;
	private JLabel lblPitch;
	private JTabbedPane tabbedPane;
	private WaxLabPortChooser waxLabPortChooserTimecodeMidiInput;
	private FaderConfigManagerPanel faderConfigManagerPanel;
	private WaxLabPortChooser waxLabPortChooserPreFader;
	private WaxLabMidiMappingPanel waxLabMidiMappingPanel;
	private WaxLabMidiTriggerPanel waxLabMidiTriggerPanel;
	
	private JCheckBox getJCheckBoxDisableFaderShading() {
		if (jCheckBoxDisableFaderShading == null) {
			jCheckBoxDisableFaderShading = new JCheckBox();
			jCheckBoxDisableFaderShading.setText("Disable Fader-Shading");
			jCheckBoxDisableFaderShading.setOpaque(false);
			jCheckBoxDisableFaderShading.setToolTipText("Disable fader volume shading view ?");
			jCheckBoxDisableFaderShading.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Skipped during refresh so that loading the current settings does not call
					// apply().
					if (!refreshing) {
						apply();
					}
				}

			});
		}
		return jCheckBoxDisableFaderShading;
	}
	public void enableRecording() {
		getJCheckBoxRecordingEnabled().setSelected(true);
	}
	/**
	 * Playback scratching is switched off before realtime scratching is switched on.
	 */
	public void enableScratching() {
		getCheckboxPlaybackScratching().setSelected(false);
		getCheckboxRealtimeScratching().setSelected(true);
	}
	private JComboBox getJComboBoxPlaybackFile() {
		if (jComboBoxPlaybackFile == null) {
			jComboBoxPlaybackFile = new JComboBox();
			jComboBoxPlaybackFile.setOpaque(false);
			jComboBoxPlaybackFile.setPreferredSize(new Dimension(420, 25));
			jComboBoxPlaybackFile.setToolTipText("Audio resource / file");
			jComboBoxPlaybackFile.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// With no selected item, a FileResource is still built, around a null file.
					if (!refreshing) {
						File file = null;
						Object item = jComboBoxPlaybackFile.getSelectedItem();
						if (item != null) {
							String path = String.valueOf(item);
							file = new File(path);
						}
						// setAudioResource() calls refresh(), so picking an entry redraws the
						// panel.
						setAudioResource(new FileResource(file));
					}
				}
			});
		}
		return jComboBoxPlaybackFile;
	}
	private JButton getJButtonBrowsePlaybackFile() {
		if (jButtonBrowsePlaybackFile == null) {
			jButtonBrowsePlaybackFile = new JButton();
			jButtonBrowsePlaybackFile.setIcon(new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/button-browse.gif")));
			jButtonBrowsePlaybackFile.setToolTipText("Open audio file...");
			jButtonBrowsePlaybackFile.setMargin(new Insets(2, 2, 2, 2));
			jButtonBrowsePlaybackFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionBrowsePlaybackFile();
				}
			});
		}
		return jButtonBrowsePlaybackFile;
	}
	public Resource getAudioResource() {
		return audioResource;
	}
	public void setAudioResource(Resource audioResource) {
		this.audioResource = audioResource;
		refresh();
	}
	/**
	 * Opens a chooser preselected on the current file, if the resource is a file. Cancelling or
	 * getting no file leaves the resource unchanged.
	 */
	protected void actionBrowsePlaybackFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		File audioFile = null;
		Resource audioResource = getAudioResource();
		if (audioResource != null) {
			if (audioResource.isFile()) {
				try { audioFile = audioResource.getFile(); }
				catch (IOException e) { logger.log(Level.SEVERE, e.getMessage(), e); }
			}
		}
		if (audioFile != null) {
			chooser.setSelectedFile(audioFile);
		}
		int rc = chooser.showOpenDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		if (file == null) return;
		setAudioResource(new FileResource(file));
	}
	private JCheckBox getJCheckBoxDisableAutoScroll() {
		if (jCheckBoxDisableAutoScroll == null) {
			jCheckBoxDisableAutoScroll = new JCheckBox();
			jCheckBoxDisableAutoScroll.setToolTipText("Disable automatic timecode scrolling ?");
			jCheckBoxDisableAutoScroll.setText("Disable Auto-Scrolling");
			jCheckBoxDisableAutoScroll.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {  
					if (!refreshing) {
						apply();
					}
				}

			});
		}
		return jCheckBoxDisableAutoScroll;
	}
	private JLabel getLabelChannels() {
		if (labelChannels == null) {
			labelChannels = new JLabel("Output Channels:");
			labelChannels.setToolTipText("Number of audio channels");
		}
		return labelChannels;
	}
	private JComboBox getComboBoxPlayChannels() {
		if (comboBoxPlayChannels == null) {
			comboBoxPlayChannels = new JComboBox();
			comboBoxPlayChannels.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only the SELECTED half of a selection change is handled, so one user choice
					// runs checkPorts() and apply() once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (!refreshing) {
							// Channel counts are pushed to the port choosers before apply().
							checkPorts();
							apply();
						}
					}
				}
			});
			comboBoxPlayChannels.setOpaque(false);
		}
		return comboBoxPlayChannels;
	}
	private JRadioButton getRdbtnLiveFeed() {
		if (rdbtnLiveFeed == null) {
			rdbtnLiveFeed = new JRadioButton("Live Feed:");
			rdbtnLiveFeed.setToolTipText("Live feed from audio input port(s) ?");
			rdbtnLiveFeed.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// checkEnable() runs even while refreshing, so enabled states follow the radio
					// buttons when settings are loaded.
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});

		}
		return rdbtnLiveFeed;
	}
	private JRadioButton getRdbtnAudioFile() {
		if (rdbtnAudioFile == null) {
			rdbtnAudioFile = new JRadioButton("Audio Resource:");
			rdbtnAudioFile.setToolTipText("Audio resource / file ?");
			rdbtnAudioFile.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return rdbtnAudioFile;
	}
	private JLabel getLblScratchMode() {
		if (lblScratchMode == null) {
			lblScratchMode = new JLabel("Scratch Mode:");
			lblScratchMode.setHorizontalTextPosition(SwingConstants.LEFT);
			lblScratchMode.setToolTipText("Scratch mode");
		}
		return lblScratchMode;
	}
	private JComboBox getComboBoxScratchMode() {
		if (comboBoxScratchMode == null) {
			comboBoxScratchMode = new JComboBox();
			comboBoxScratchMode.setToolTipText("Scratch mode");
			comboBoxScratchMode.setOpaque(false);
			comboBoxScratchMode.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// This listener reacts to both the deselect and select events of a change.
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return comboBoxScratchMode;
	}
	private WaxLabPortChooser getWaxLabPortChooserRec() {
		if (waxLabPortChooserRec == null) {
			waxLabPortChooserRec = new WaxLabPortChooser();
			waxLabPortChooserRec.setOpaque(false);
			waxLabPortChooserRec.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserRec;
	}
	private JLabel getLblPostFaderPorts() {
		if (lblPostFaderPorts == null) {
			lblPostFaderPorts = new JLabel("Output Ports:");
			lblPostFaderPorts.setToolTipText("Post-Fader output port(s)");
		}
		return lblPostFaderPorts;
	}
	private WaxLabPortChooser getWaxLabPortChooserPostFader() {
		if (waxLabPortChooserPostFader == null) {
			waxLabPortChooserPostFader = new WaxLabPortChooser();
			waxLabPortChooserPostFader.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserPostFader;
	}
	public WaxLabDevice getWaxLabDevice() {
		return waxLabDevice;
	}
	/**
	 * faderConfigManagerPanel must already exist, or this throws a NullPointerException.
	 */
	public void setWaxLabDevice(WaxLabDevice waxLabDevice) {
		this.waxLabDevice = waxLabDevice;
		faderConfigManagerPanel.setDevice(waxLabDevice);
	}
	public WaxLabPortInfo[] getWaxLabPorts() {
		return waxLabPorts;
	}
	/**
	 * Sorts the ports by type and hands each group to its choosers. A null array, null entries and
	 * entries with a null type are skipped. Types other than the four audio and MIDI kinds are
	 * dropped. The chooser fields are read directly, so they must already be built.
	 */
	public void setWaxLabPorts(WaxLabPortInfo[] waxLabPorts) {
		this.waxLabPorts = waxLabPorts;
		LinkedList listAudioInput = new LinkedList();
		LinkedList listAudioOutput = new LinkedList();
		LinkedList listMidiInput = new LinkedList();
		LinkedList listMidiOutput = new LinkedList();
		if (waxLabPorts != null) {
			for (int i = 0; i < waxLabPorts.length; i++) {
				WaxLabPortInfo info = waxLabPorts[i];
				if (info != null) {
					PortType portType = info.getType();
					if (portType != null) {
						if (portType instanceof AudioInputPortType) {
							listAudioInput.add(info);
						} else if (portType instanceof AudioOutputPortType) {
							listAudioOutput.add(info);
						} else if (portType instanceof MidiInputPortType) {
							listMidiInput.add(info);
						} else if (portType instanceof MidiOutputPortType) {
							listMidiOutput.add(info);
						}
					}
				}
			}
		}
		// Groups with no ports become empty arrays, never null.
		WaxLabPortInfo[] audioInputPorts = (WaxLabPortInfo[])listAudioInput.toArray(new WaxLabPortInfo[listAudioInput.size()]);
		WaxLabPortInfo[] audioOutputPorts = (WaxLabPortInfo[])listAudioOutput.toArray(new WaxLabPortInfo[listAudioOutput.size()]);
		WaxLabPortInfo[] midiInputPorts = (WaxLabPortInfo[])listMidiInput.toArray(new WaxLabPortInfo[listMidiInput.size()]);
		WaxLabPortInfo[] midiOutputPorts = (WaxLabPortInfo[])listMidiOutput.toArray(new WaxLabPortInfo[listMidiOutput.size()]);
		// Audio outputs feed both the post-fader and pre-fader choosers. Audio inputs feed the
		// recording and live-feed choosers.
		waxLabPortChooserPostFader.setAvailablePorts(audioOutputPorts);
		waxLabPortChooserPreFader.setAvailablePorts(audioOutputPorts);
		waxLabPortChooserRec.setAvailablePorts(audioInputPorts);
		waxLabPortChooserLiveFeed.setAvailablePorts(audioInputPorts);
		// MIDI inputs go to both the mapping panel and the timecode MIDI input chooser. MIDI
		// outputs go only to the trigger panel.
		waxLabMidiMappingPanel.setAvailablePorts(midiInputPorts);
		waxLabMidiTriggerPanel.setAvailablePorts(midiOutputPorts);
		waxLabPortChooserTimecodeMidiInput.setAvailablePorts(midiInputPorts);
	}
	/**
	 * Derives the channel count from the selected frame type and applies it to the post-fader,
	 * pre-fader and live-feed choosers. The recording chooser is left as it is.
	 */
	protected void checkPorts() {
		int playFrameType = -1;
		Object playFrameTypeitem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeitem != null) {
			// An item that cannot be parsed gives a negative frame type, which ends as 0 channels
			// below.
			playFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(playFrameTypeitem));
		}
		
		int playChannels = -1;
		if (playFrameType >= 0) {
			playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
		}
		// No selection, an unknown frame type or a negative count all become 0 channels. For
		// example, if the frame type maps to 2 channels, each of the three choosers is set to 2.
		if (playChannels < 0) {
			playChannels = 0;
		}
		
		boolean repaint = false;
		
		if (playChannels != waxLabPortChooserPostFader.getAudioChannelCount()) {
			waxLabPortChooserPostFader.setAudioChannelCount(playChannels);
			repaint = true;
		}
		if (playChannels != waxLabPortChooserPreFader.getAudioChannelCount()) {
			waxLabPortChooserPreFader.setAudioChannelCount(playChannels);
			repaint = true;
		}
		if (playChannels != waxLabPortChooserLiveFeed.getAudioChannelCount()) {
			waxLabPortChooserLiveFeed.setAudioChannelCount(playChannels);
			repaint = true;
		}
		// The fader panel always gets the count, even when none of the choosers changed.
		faderConfigManagerPanel.setChannelCount(playChannels);
		// Layout is redone only if at least one chooser's channel count changed.
		if (repaint) {
			validate();
			repaint();
		}
	}
	public Line[] getWaxLabLines() {
		return waxLabLines;
	}
	/**
	 * Storing the lines also refreshes the MIDI input line info.
	 */
	public void setWaxLabLines(Line[] waxLabLines) {
		this.waxLabLines = waxLabLines;
		updateMidiInputLineInfo();
	}
	public TimecodeLine getTimecodeLine() {
		return timecodeLine;
	}
	public void setTimecodeLine(TimecodeLine timecodeLine) {
		this.timecodeLine = timecodeLine;
	}
	private WaxLabPortChooser getWaxLabPortChooserLiveFeed() {
		if (waxLabPortChooserLiveFeed == null) {
			waxLabPortChooserLiveFeed = new WaxLabPortChooser();
			waxLabPortChooserLiveFeed.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserLiveFeed;
	}
	public boolean isLiveFeed() {
		return liveFeed;
	}
	public void setLiveFeed(boolean liveFeed) {
		// An unchanged value returns early, so no refresh() runs.
		if (this.liveFeed == liveFeed) return;
		this.liveFeed = liveFeed;
		refresh();
	}
	private JLabel getLblPitch() {
		if (lblPitch == null) {
			lblPitch = new JLabel("Relative Pitch:");
			lblPitch.setToolTipText("Relative pitch factor");
		}
		return lblPitch;
	}
	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			// The order of the addTab calls fixes each tab's index. SCROLL_TAB_LAYOUT keeps the
			// tabs in a single scrolling row.
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.addTab("Output  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_wiz.gif")), getPanelAudioOutputTab(), "Audio output ports");
			tabbedPane.addTab("Timecode  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/import_wiz.gif")), getPanelScratchInputTab(), "Timecode input ports");
			tabbedPane.addTab("MIDI  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")), getPanelMidiPortsTab(), "MIDI control");
			tabbedPane.addTab("Scratch  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/timecode_icon.png")), getPanelScratchControlTab(), "Scratch control");
			tabbedPane.addTab("Fader  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/fader_icon.png")), getPanelFaderControlTab(), "Fader control");
			tabbedPane.addTab("Track  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/audioline_icon.gif")), getPanelTrackSourceTab(), "Track source");
			tabbedPane.addTab("View  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")), getPanelViewOptionsTab(), "View options");
		}
		return tabbedPane;
	}
}
