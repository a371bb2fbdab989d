/*
 * Swing container that fills its whole area with one MidiKeyPanel and mirrors device, channel and
 * velocity settings onto it. Each setter stores the value here and then forwards it to the key
 * panel, so both stay in step as long as changes go through this class.
 */
package com.peltadex.midi.keyboard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class MidiKeyboardPanel extends JPanel {

	private static final long serialVersionUID = -4341074633711273636L;

	private MidiKeyboardDevice device;
	/**
	 * These defaults (channel 0, velocities 64) are not pushed to the key panel by the
	 * constructor; only the setters forward values.
	 */
	private int channel = 0;
	private int attackVelocity = 64;
	private int releaseVelocity = 64;

	private MidiKeyPanel midiKeyPanel;

	public MidiKeyboardPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One cell whose weight of 1.0 hands all extra width and height to the key panel; the
		// trailing Double.MIN_VALUE entries are GridBagLayout's sentinel for the last column and
		// row.
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		midiKeyPanel = new MidiKeyPanel();
		// Non-opaque, so this panel's background shows behind the keys.
		midiKeyPanel.setOpaque(false);
		GridBagConstraints gbc_midiKeyPanel = new GridBagConstraints();
		// Stretches the key panel in both directions to fill the single cell.
		gbc_midiKeyPanel.fill = GridBagConstraints.BOTH;
		gbc_midiKeyPanel.gridx = 0;
		gbc_midiKeyPanel.gridy = 0;
		add(midiKeyPanel, gbc_midiKeyPanel);

		initMidiKeyboardPanel();
	}
	
	public MidiKeyboardDevice getDevice() {
		return device;
	}
	
	public void setDevice(MidiKeyboardDevice device) {
		this.device = device;
		// The key panel is created in the constructor, so forwarding here never sees a null panel.
		getMidiKeyPanel().setDevice(device);
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
		getMidiKeyPanel().setChannel(channel);
	}

	public int getAttackVelocity() {
		return attackVelocity;
	}

	public void setAttackVelocity(int attackVelocity) {
		this.attackVelocity = attackVelocity;
		getMidiKeyPanel().setAttackVelocity(attackVelocity);
	}

	public int getReleaseVelocity() {
		return releaseVelocity;
	}

	public void setReleaseVelocity(int releaseVelocity) {
		this.releaseVelocity = releaseVelocity;
		getMidiKeyPanel().setReleaseVelocity(releaseVelocity);
	}

	/**
	 * @return the midiKeyPanel
	 */
	public MidiKeyPanel getMidiKeyPanel() {
		return midiKeyPanel;
	}

	/**
	 * Empty body, so the constructor's final call adds nothing after the layout is built.
	 */
	private void initMidiKeyboardPanel() {

	}

}
