/*
 * Builds a read-only Swing panel that shows the audio properties of the current media entry and
 * fills it from that entry on demand. The constructor lays out five rows of label and field pairs
 * in a nested GridBagLayout. It then calls initAudioEntryPropertiesPanel, which sets the title and
 * tooltip, creates the AudioMath helper and runs a first refresh. refresh reads the entry returned
 * by getMediaEntry, turns each value into display text, and writes every field. Any value that is
 * missing or marked invalid is shown as an empty field, and formatTimeMillis renders the sound
 * range times.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.column.EntryBitRateTableColumnProvider;
import com.dravivik.util.sound.AudioMath;
import com.dravivik.util.sound.AudioMathImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Each field is created once in the constructor and only rewritten by refresh; the getters below
 * expose them to subclasses.
 */
public class AudioEntryPropertiesPanel extends AbstractEntryPropertiesPanel {

	private static final long serialVersionUID = -7404499671599883672L;

	/**
	 * Converts RMS values to decibels inside refresh; it is assigned in
	 * initAudioEntryPropertiesPanel before the first refresh, which would otherwise fail on it.
	 */
	private AudioMath audioMath;

	private JTextField textFieldAudioCodec;
	private JTextField textFieldAudioFormat;

	private JTextField textFieldBPM;
	private JTextField textFieldRMS;
	private JTextField textFieldPeakRMS;
	private JTextField textFieldZeroCrossings;
	private JTextField textFieldBitRate;
	private JTextField textFieldAmp;
	private JCheckBox chckbxNormalized;
	private JTextField textFieldSoundRange;

	/**
	 * Create the panel.
	 */
	public AudioEntryPropertiesPanel() {
		// The outer grid holds a single cell; the extra row and column with weight
		// Double.MIN_VALUE take any leftover space, so the inner panel stays pinned to the top
		// left instead of being centred.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JPanel panelAudioMain = new JPanel();
		GridBagConstraints gbc_panelAudioMain = new GridBagConstraints();
		gbc_panelAudioMain.insets = new Insets(4, 4, 4, 4);
		gbc_panelAudioMain.fill = GridBagConstraints.HORIZONTAL;
		// weightx 1.0 with HORIZONTAL fill lets the inner panel stretch to the full width of this
		// panel.
		gbc_panelAudioMain.weightx = 1.0;
		gbc_panelAudioMain.gridx = 0;
		gbc_panelAudioMain.gridy = 0;
		add(panelAudioMain, gbc_panelAudioMain);
		GridBagLayout gbl_panelAudioMain = new GridBagLayout();
		// Four columns in the inner grid: labels sit in columns 0 and 2, their fields in columns 1
		// and 3. The trailing Double.MIN_VALUE entries again absorb spare space.
		gbl_panelAudioMain.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panelAudioMain.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panelAudioMain.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelAudioMain.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panelAudioMain.setLayout(gbl_panelAudioMain);

		JLabel lblCodec = new JLabel("Codec:");
		lblCodec.setToolTipText("Audio Codec");
		GridBagConstraints gbc_lblCodec = new GridBagConstraints();
		gbc_lblCodec.insets = new Insets(0, 0, 5, 5);
		gbc_lblCodec.anchor = GridBagConstraints.WEST;
		gbc_lblCodec.gridx = 0;
		gbc_lblCodec.gridy = 0;
		panelAudioMain.add(lblCodec, gbc_lblCodec);

		textFieldAudioCodec = new JTextField();
		textFieldAudioCodec.setToolTipText("Audio Codec");
		textFieldAudioCodec.setEditable(false);
		GridBagConstraints gbc_textFieldAudioCodec = new GridBagConstraints();
		// This is the only weighted component in column 1, so that column gets all extra width
		// while column 3 keeps its preferred size.
		gbc_textFieldAudioCodec.weightx = 1.0;
		gbc_textFieldAudioCodec.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldAudioCodec.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldAudioCodec.gridx = 1;
		gbc_textFieldAudioCodec.gridy = 0;
		panelAudioMain.add(textFieldAudioCodec, gbc_textFieldAudioCodec);
		textFieldAudioCodec.setColumns(10);

		JLabel lblBitRate = new JLabel("Bit Rate:");
		lblBitRate.setToolTipText("Audio Bit Rate");
		GridBagConstraints gbc_lblBitRate = new GridBagConstraints();
		gbc_lblBitRate.anchor = GridBagConstraints.WEST;
		gbc_lblBitRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblBitRate.gridx = 2;
		gbc_lblBitRate.gridy = 0;
		panelAudioMain.add(lblBitRate, gbc_lblBitRate);

		textFieldBitRate = new JTextField();
		textFieldBitRate.setToolTipText("Audio Bit Rate");
		textFieldBitRate.setEditable(false);
		GridBagConstraints gbc_textFieldBitRate = new GridBagConstraints();
		// The right inset is 0 for column 3 because nothing sits to its right; the bottom row
		// below likewise drops its bottom inset.
		gbc_textFieldBitRate.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldBitRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBitRate.gridx = 3;
		gbc_textFieldBitRate.gridy = 0;
		panelAudioMain.add(textFieldBitRate, gbc_textFieldBitRate);
		textFieldBitRate.setColumns(10);

		JLabel lblFormat = new JLabel("Format:");
		lblFormat.setToolTipText("Audio Format");
		GridBagConstraints gbc_lblFormat = new GridBagConstraints();
		gbc_lblFormat.anchor = GridBagConstraints.WEST;
		gbc_lblFormat.insets = new Insets(0, 0, 5, 5);
		gbc_lblFormat.gridx = 0;
		gbc_lblFormat.gridy = 1;
		panelAudioMain.add(lblFormat, gbc_lblFormat);

		textFieldAudioFormat = new JTextField();
		textFieldAudioFormat.setToolTipText("Audio Format");
		textFieldAudioFormat.setEditable(false);
		GridBagConstraints gbc_textFieldAudioFormat = new GridBagConstraints();
		gbc_textFieldAudioFormat.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldAudioFormat.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldAudioFormat.gridx = 1;
		gbc_textFieldAudioFormat.gridy = 1;
		panelAudioMain.add(textFieldAudioFormat, gbc_textFieldAudioFormat);
		textFieldAudioFormat.setColumns(10);

		JLabel lblTempo = new JLabel("Tempo:");
		lblTempo.setToolTipText("BPM");
		GridBagConstraints gbc_lblTempo = new GridBagConstraints();
		gbc_lblTempo.anchor = GridBagConstraints.WEST;
		gbc_lblTempo.insets = new Insets(0, 0, 5, 5);
		gbc_lblTempo.gridx = 2;
		gbc_lblTempo.gridy = 1;
		panelAudioMain.add(lblTempo, gbc_lblTempo);

		textFieldBPM = new JTextField();
		textFieldBPM.setToolTipText("BPM");
		textFieldBPM.setEditable(false);
		GridBagConstraints gbc_textFieldBPM = new GridBagConstraints();
		gbc_textFieldBPM.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBPM.gridx = 3;
		gbc_textFieldBPM.gridy = 1;
		panelAudioMain.add(textFieldBPM, gbc_textFieldBPM);
		textFieldBPM.setColumns(10);

		JLabel lblAmp = new JLabel("Amp:");
		lblAmp.setToolTipText("Max. Amplitude (%)");
		GridBagConstraints gbc_lblAmp = new GridBagConstraints();
		gbc_lblAmp.anchor = GridBagConstraints.WEST;
		gbc_lblAmp.insets = new Insets(0, 0, 5, 5);
		gbc_lblAmp.gridx = 0;
		gbc_lblAmp.gridy = 2;
		panelAudioMain.add(lblAmp, gbc_lblAmp);

		textFieldAmp = new JTextField();
		textFieldAmp.setToolTipText("Max. Amplitude (%)");
		textFieldAmp.setEditable(false);
		GridBagConstraints gbc_textFieldAmp = new GridBagConstraints();
		gbc_textFieldAmp.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldAmp.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldAmp.gridx = 1;
		gbc_textFieldAmp.gridy = 2;
		panelAudioMain.add(textFieldAmp, gbc_textFieldAmp);
		textFieldAmp.setColumns(10);

		chckbxNormalized = new JCheckBox("Normalized");
		chckbxNormalized.setToolTipText("Normalized ?");
		// Disabled so the user cannot toggle it; its state only mirrors the entry's normalized
		// flag set in refresh.
		chckbxNormalized.setEnabled(false);
		GridBagConstraints gbc_chckbxNormalized = new GridBagConstraints();
		gbc_chckbxNormalized.insets = new Insets(0, 0, 5, 0);
		gbc_chckbxNormalized.anchor = GridBagConstraints.WEST;
		// Spans columns 2 and 3 because the checkbox carries its own text and needs no separate
		// label.
		gbc_chckbxNormalized.gridwidth = 2;
		gbc_chckbxNormalized.gridx = 2;
		gbc_chckbxNormalized.gridy = 2;
		panelAudioMain.add(chckbxNormalized, gbc_chckbxNormalized);

		JLabel lblRms = new JLabel("RMS:");
		lblRms.setToolTipText("dB (RMS)");
		GridBagConstraints gbc_lblRms = new GridBagConstraints();
		gbc_lblRms.anchor = GridBagConstraints.WEST;
		gbc_lblRms.insets = new Insets(0, 0, 5, 5);
		gbc_lblRms.gridx = 0;
		gbc_lblRms.gridy = 3;
		panelAudioMain.add(lblRms, gbc_lblRms);

		textFieldRMS = new JTextField();
		textFieldRMS.setToolTipText("dB (RMS)");
		textFieldRMS.setEditable(false);
		GridBagConstraints gbc_textFieldRMS = new GridBagConstraints();
		gbc_textFieldRMS.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldRMS.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRMS.gridx = 1;
		gbc_textFieldRMS.gridy = 3;
		panelAudioMain.add(textFieldRMS, gbc_textFieldRMS);
		textFieldRMS.setColumns(10);

		JLabel lblPeak = new JLabel("Peak:");
		lblPeak.setToolTipText("dB (RMS)");
		GridBagConstraints gbc_lblPeak = new GridBagConstraints();
		gbc_lblPeak.anchor = GridBagConstraints.WEST;
		gbc_lblPeak.insets = new Insets(0, 0, 5, 5);
		gbc_lblPeak.gridx = 2;
		gbc_lblPeak.gridy = 3;
		panelAudioMain.add(lblPeak, gbc_lblPeak);

		textFieldPeakRMS = new JTextField();
		textFieldPeakRMS.setToolTipText("dB (RMS)");
		textFieldPeakRMS.setEditable(false);
		GridBagConstraints gbc_textFieldPeakRMS = new GridBagConstraints();
		gbc_textFieldPeakRMS.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldPeakRMS.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldPeakRMS.gridx = 3;
		gbc_textFieldPeakRMS.gridy = 3;
		panelAudioMain.add(textFieldPeakRMS, gbc_textFieldPeakRMS);
		textFieldPeakRMS.setColumns(10);

		JLabel lblRange = new JLabel("Range:");
		lblRange.setToolTipText("Sound range start/end position");
		GridBagConstraints gbc_lblRange = new GridBagConstraints();
		gbc_lblRange.anchor = GridBagConstraints.WEST;
		gbc_lblRange.insets = new Insets(0, 0, 0, 5);
		gbc_lblRange.gridx = 0;
		gbc_lblRange.gridy = 4;
		panelAudioMain.add(lblRange, gbc_lblRange);

		textFieldSoundRange = new JTextField();
		textFieldSoundRange.setToolTipText("Sound range start/end position");
		textFieldSoundRange.setEditable(false);
		GridBagConstraints gbc_textFieldSoundRange = new GridBagConstraints();
		gbc_textFieldSoundRange.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldSoundRange.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldSoundRange.gridx = 1;
		gbc_textFieldSoundRange.gridy = 4;
		panelAudioMain.add(textFieldSoundRange, gbc_textFieldSoundRange);
		textFieldSoundRange.setColumns(10);

		JLabel lblZerocrossings = new JLabel("Zero~:");
		lblZerocrossings.setToolTipText("Zero-Crossings");
		GridBagConstraints gbc_lblZerocrossings = new GridBagConstraints();
		gbc_lblZerocrossings.anchor = GridBagConstraints.WEST;
		gbc_lblZerocrossings.insets = new Insets(0, 0, 0, 5);
		gbc_lblZerocrossings.gridx = 2;
		gbc_lblZerocrossings.gridy = 4;
		panelAudioMain.add(lblZerocrossings, gbc_lblZerocrossings);

		textFieldZeroCrossings = new JTextField();
		textFieldZeroCrossings.setToolTipText("Zero-Crossings");
		textFieldZeroCrossings.setEditable(false);
		GridBagConstraints gbc_textFieldZeroCrossings = new GridBagConstraints();
		gbc_textFieldZeroCrossings.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldZeroCrossings.gridx = 3;
		gbc_textFieldZeroCrossings.gridy = 4;
		panelAudioMain.add(textFieldZeroCrossings, gbc_textFieldZeroCrossings);
		textFieldZeroCrossings.setColumns(10);

		// Must run after every field exists, because the refresh it triggers writes to all of
		// them.
		initAudioEntryPropertiesPanel();
	}

	protected void initAudioEntryPropertiesPanel() {
		this.setTitle("Audio");
		this.setTooltip("Audio Properties");
		this.audioMath = new AudioMathImpl();
		// Fills the fields right away; if getMediaEntry returns null at this point, every field is
		// cleared to empty text.
		this.refresh();
	}

	@Override
	public synchronized void refresh() {
		MediaEntry mediaEntry = this.getMediaEntry();
		String audioCodec = null;
		String audioBitRateInfo = null;
		String audioFormatInfo = null;
		String bpmInfo = null;
		String ampInfo = null;
		int normalized = 0;
		String rmsInfo = null;
		String peakInfo = null;
		String soundRangeInfo = null;
		long zeroCrossings = -1;
		// A null media entry or an entry without audio skips all parsing, and the fields are
		// blanked below.
		AudioEntry audioEntry = mediaEntry == null ? null : mediaEntry.getAudioEntry();
		if (audioEntry != null) {
			audioCodec = audioEntry.getAudioCodec();
			// When no audio codec is known, the container format is shown in its place.
			if (audioCodec == null) {
				audioCodec = mediaEntry.getFormat();
			}
			double bitRate = EntryBitRateTableColumnProvider.getBitRate(mediaEntry);
			// A negative bit rate means it is unknown. For example, 320500 b/s becomes
			// floor(320.5) = 320, giving "320 Kb/s".
			if (bitRate >= 0) {
				double rate = Math.floor(bitRate / 1000);
				audioBitRateInfo = Long.toString(Math.round(rate)) + " Kb/s";
			}
			float frameRate = audioEntry.getFrameRate();
			// Once an audio entry exists, the format text is never null, only possibly empty. For
			// example, a frame rate of 44100.0 with 16 bit stereo gives "44100 Hz, 16 bit,
			// stereo".
			audioFormatInfo = frameRate > 0 ? Integer.toString(Math.round(frameRate)) + " Hz, " : "";
			int bitDepth = audioEntry.getBitDepth();
			if (bitDepth > 0) {
				audioFormatInfo += Integer.toString(bitDepth) + " bit, ";
			}
			int audioChannels = audioEntry.getChannels();
			if (audioChannels > 0) {
				// One and two channels get names; any higher count is shown as a number, for
				// example "6 channels".
				switch (audioChannels) {
				case 1:
					audioFormatInfo += "mono";
					break;
				case 2:
					audioFormatInfo += "stereo";
					break;
				default:
					audioFormatInfo += Integer.toString(audioChannels) + " channels";
					break;
				}
			}
			double bpm = audioEntry.getBpm();
			if (bpm > 0) {
				// String.valueOf keeps the fraction, so a value of 128 shows as "128.0 BPM".
				bpmInfo = String.valueOf(bpm) + " BPM";
			}
			// RMS value
			double rms = audioEntry.getRms();
			if (!Double.isNaN(rms)) {
				// NaN means the value was not measured. The decibel value is rounded to two
				// places, for example -12.3456 becomes Math.round(-1234.56) / 100.0 = -12.35.
				double dB = this.audioMath.rms2Decibel(rms);
				rmsInfo = Double.toString(Math.round(dB * 100) / 100.0) + " dB";
			}
			// Peak RMS value
			double peak = audioEntry.getPeakRms();
			if (!Double.isNaN(peak)) {
				// Same conversion and two-place rounding as the RMS value above.
				double dB = this.audioMath.rms2Decibel(peak);
				peakInfo = Double.toString(Math.round(dB * 100) / 100.0) + " dB";
			}
			// Max. Amp. (0 to 1.0)
			double minAmp = audioEntry.getMinAmplitude();
			double maxAmp = audioEntry.getMaxAmplitude();
			// May be NaN
			if (!Double.isNaN(minAmp) && !Double.isNaN(maxAmp)) {
				// Both bounds must be known; the larger magnitude wins. For example, min -0.8 and
				// max 0.75 give 0.8, and Math.round(8000) / 100.0 = "80.0 %".
				double amp = Math.max(Math.abs(minAmp), Math.abs(maxAmp));
				ampInfo = Double.toString(Math.round(amp * 10000) / 100.0) + " %";
			}
			// Normalized?
			normalized = audioEntry.getNormalized();
			double firstSoundMillis = audioEntry.getFirstSoundMillis();
			double lastSoundMillis = audioEntry.getLastSoundMillis();
			if (!Double.isNaN(firstSoundMillis) && !Double.isNaN(lastSoundMillis)) {
				// The start is floored and the end ceiled, so the shown range never cuts into the
				// measured sound. For example, 1234.6 ms shows as "00:01.234".
				soundRangeInfo = formatTimeMillis(Math.floor(firstSoundMillis));
				soundRangeInfo += "  >>  ";
				soundRangeInfo += formatTimeMillis(Math.ceil(lastSoundMillis));
			}
			// A negative count is treated as unknown and shown as an empty field, which is also
			// the default when no audio entry exists.
			zeroCrossings = audioEntry.getZeroCrossings();
		}
		// Each field is reset to caret 0 after setText, so long text shows its start rather than
		// its end.
		this.textFieldAudioCodec.setText(audioCodec == null ? "" : audioCodec);
		this.textFieldAudioCodec.setCaretPosition(0);
		this.textFieldBitRate.setText(audioBitRateInfo == null ? "" : audioBitRateInfo);
		this.textFieldBitRate.setCaretPosition(0);
		this.textFieldAudioFormat.setText(audioFormatInfo == null ? "" : audioFormatInfo);
		this.textFieldAudioFormat.setCaretPosition(0);
		this.textFieldBPM.setText(bpmInfo == null ? "" : bpmInfo);
		this.textFieldBPM.setCaretPosition(0);
		this.textFieldAmp.setText(ampInfo == null ? "" : ampInfo);
		this.textFieldAmp.setCaretPosition(0);
		// The checkbox is always reassigned, so a previous entry's state never lingers after
		// switching to one without audio.
		this.chckbxNormalized.setSelected(normalized > 0);
		this.textFieldRMS.setText(rmsInfo == null ? "" : rmsInfo);
		this.textFieldRMS.setCaretPosition(0);
		this.textFieldPeakRMS.setText(peakInfo == null ? "" : peakInfo);
		this.textFieldPeakRMS.setCaretPosition(0);
		this.textFieldSoundRange.setText(soundRangeInfo == null ? "" : soundRangeInfo);
		this.textFieldSoundRange.setCaretPosition(0);
		// The -1 default from above also lands here, so an absent entry and an unknown count look
		// the same.
		this.textFieldZeroCrossings.setText(zeroCrossings < 0 ? "" : Long.toString(zeroCrossings));
		this.textFieldZeroCrossings.setCaretPosition(0);
	}

	/**
	 * The widget getters below let subclasses reach the fields, for example to add their own
	 * listeners or read the shown text.
	 */
	protected JTextField getTextFieldAudioCodec() {
		return textFieldAudioCodec;
	}

	protected JTextField getTextFieldAudioFormat() {
		return textFieldAudioFormat;
	}

	protected JTextField getTextFieldRMS() {
		return textFieldRMS;
	}

	protected JTextField getTextFieldZeroCrossings() {
		return textFieldZeroCrossings;
	}

	protected JTextField getTextFieldBitRate() {
		return textFieldBitRate;
	}

	protected JTextField getTextFieldBPM() {
		return textFieldBPM;
	}

	protected JTextField getTextFieldPeakRMS() {
		return textFieldPeakRMS;
	}

	protected JCheckBox getChckbxNormalized() {
		return chckbxNormalized;
	}

	protected JTextField getTextFieldAmp() {
		return textFieldAmp;
	}

	protected JTextField getTextFieldSoundRange() {
		return textFieldSoundRange;
	}

	/**
	 * Formats milliseconds as [h:]mm:ss.mmm. Hours appear only when non-zero and are not padded,
	 * while minutes and seconds always have two digits and milliseconds three. For example,
	 * 3725678.4 becomes "1:02:05.678", and -1500 becomes "-00:01.500".
	 */
	protected String formatTimeMillis(double ms) {
		StringBuffer sb = new StringBuffer();
		// The sign is written once up front, and the magnitude is formatted so that the modulo
		// steps below never see negative numbers.
		if (ms < 0) {
			sb.append('-');
			ms = Math.abs(ms);
		}
		// Rounding happens before the divisions, so a fractional input rounds to the nearest
		// millisecond and is not truncated.
		long millis = Math.round(ms);
		// Each unit is derived from the total of the smaller one; the later % steps then strip
		// what the larger units already carry.
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		if (hours > 0) {
			sb.append(Long.toString(hours));
			sb.append(':');
		}
		// Zero-padding: add 100 (or 1000) and drop the leading digit
		minutes = minutes % 60;
		sb.append(Long.toString(100 + minutes).substring(1));
		sb.append(':');
		seconds = seconds % 60;
		sb.append(Long.toString(100 + seconds).substring(1));
		millis = millis % 1000;
		sb.append('.');
		sb.append(Long.toString(1000 + millis).substring(1));
		return sb.toString();
	}

}
