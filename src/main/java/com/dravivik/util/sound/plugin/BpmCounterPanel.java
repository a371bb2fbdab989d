/*
 * Tap-tempo counter. Each press of the icon button records the current time, and the read-only
 * field shows the average BPM across the current run of taps. A run restarts when the gap since
 * the previous tap exceeds MAX_TAP_MILLIS. A result appears only once a run has at least two taps.
 * The tap fields carry state between presses: tap updates them and refresh derives the display
 * from them.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.math.MathUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BpmCounterPanel extends JPanel {

	private static final long serialVersionUID = -600183221090824927L;
	/**
	 * Largest gap in ms between taps that still continues a run; because the check is strict, a
	 * gap of exactly 1500 still counts.
	 */
	private static long MAX_TAP_MILLIS = 1500;

	/**
	 * First and latest tap times of the current run, plus the number of taps in it, are kept
	 * across presses.
	 */
	private long firstTapMillis = 0;
	private long lastTapMillis = 0;
	private int tapCount = 0;

	private JButton jButtonTap = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldBPM = null;

	/**
	 * This is the default constructor
	 */
	public BpmCounterPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints1.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(266, 101));
		// getJPanel builds the field and button through their lazy getters, so every component
		// exists after this call.
		this.add(getJPanel(), gridBagConstraints1);

	}

	/**
	 * This method initializes jButtonTap
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonTap() {
		if (jButtonTap == null) {
			jButtonTap = new JButton();
			jButtonTap.setText("");
			jButtonTap.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/sound/plugin/icons/beat_icon24.gif")));
			jButtonTap.setMargin(new Insets(4, 4, 4, 4));
			jButtonTap.setToolTipText("Press the button to the beat for BPM calculation");
			jButtonTap.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tap();
				}
			});
		}
		return jButtonTap;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Built once, with the button in column 0, the BPM field in column 2 taking all spare
		// width, and the unit label in column 3.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(4, 4, 4, 0);
			gridBagConstraints3.gridx = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 3;
			gridBagConstraints2.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("bpm");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints2);
			jPanel.add(getJTextFieldBPM(), gridBagConstraints3);
			jPanel.add(getJButtonTap(), gridBagConstraints);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextFieldBPM
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldBPM() {
		if (jTextFieldBPM == null) {
			jTextFieldBPM = new JTextField();
			// Read-only, because the field only displays what refresh computes.
			jTextFieldBPM.setEditable(false);
			jTextFieldBPM.setHorizontalAlignment(JTextField.RIGHT);
			jTextFieldBPM.setColumns(8);
		}
		return jTextFieldBPM;
	}

	protected void tap() {
		long ms = System.currentTimeMillis();
		long delta;
		// A first tap, or a tap after too long a pause, starts a new run at this time. Resetting
		// tapCount to 0 before the increment below makes this tap count as 1.
		if (tapCount == 0) {
			firstTapMillis = ms;
		}
		else {
			delta = ms - lastTapMillis;
			if (delta > MAX_TAP_MILLIS) {
				tapCount = 0;
				firstTapMillis = ms;
			}
		}
		lastTapMillis = ms;
		tapCount++;

		refresh();
	}

	protected void refresh() {
		double bpm = -1.0;
		if (tapCount > 1) {
			// Averages over intervals, not taps, since n taps span n-1 beats. Example: taps at 0,
			// 500, 1000 and 1500 ms give 1500/3 = 500 ms per beat.
			double totalMillis = lastTapMillis - firstTapMillis;
			double beats = tapCount - 1;
			
			double millisPerBeat = totalMillis / beats;
			bpm = MathUtil.getBeatsPerMinute(millisPerBeat);
		}
		String bpmString = null;
		// With fewer than two taps bpm stays -1, so the field is blanked.
		if (bpm > 0.0) {
			// Rounds to two decimals, then pads with zeros to exactly two digits after the point.
			// Example: 123.456 becomes 123.46. For "120.5", 3+3 > 5 adds one zero, then 3+3 > 6
			// fails, giving "120.50".
			bpmString = String.valueOf(Math.round(bpm * 100.0) / 100.0);
			int len = bpmString.length();
			int pos = bpmString.lastIndexOf(".");
			for (; pos + 3 > len; ++len) {
				bpmString += "0";
			}
		}
		if (bpmString == null) {
			bpmString = "";
		}
		getJTextFieldBPM().setText(bpmString);
	}

}
