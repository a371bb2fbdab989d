/*
 * Text editor panel tied to a MemoDevice. setDevice loads the device's text into the pane through
 * refresh, and a document listener writes every edit back through apply. The refreshing flag is
 * raised while refresh swaps the text in. This stops the document events caused by that swap from
 * writing the text back to the device.
 */
package com.peltadex.other.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MemoPanel extends JPanel {

	private static final long serialVersionUID = 1118504930880956962L;

	private MemoDevice device;

	private boolean refreshing;

	// ** GUI elements
	private JTextPane textPane;

	// constructor
	public MemoPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		// A single grid cell; the scroll pane's weights of 1.0 make it take all the spare space.
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		add(scrollPane, gbc_scrollPane);

		textPane = new JTextPane();
		textPane.setOpaque(false);
		scrollPane.setViewportView(textPane);

		initMemoPanel();
	}

	/** Helper */
	protected void initMemoPanel() {
		// assign usable dimension
		setPreferredSize(new Dimension(150, 100));

		// watch the memo text
		textPane.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					apply();
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing) {
					apply();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
	}

	// 
	// ** Getter and Setter
	// 

	public MemoDevice getDevice() {
		return device;
	}

	public void setDevice(MemoDevice device) {
		this.device = device;
		refresh();
	}

	// 
	// ** Helper
	// 

	/** Refresh GUI. */
	protected void refresh() {
		try {
			// Raised before setText so the remove and insert events fired by loading skip apply.
			// The finally block clears it even if setText throws.
			refreshing = true;
			// read out properties
			String memoText = null;
			MemoDevice dev = device;
			if (dev != null) {
				memoText = dev.getMemoText();
			}
			// With no device, or no text yet, the pane shows empty.
			if (memoText == null) {
				memoText = "";
			}
			// set data to elmts
			textPane.setText(memoText);
			// Moves the caret to the start so long memos are shown from the top.
			textPane.setCaretPosition(0);
		} finally {
			refreshing = false;
		}
	}

	/** Apply changed data to internal structures */
	protected void apply() {
		MemoDevice dev = device;
		// Edits made while no device is set are not stored anywhere.
		if (dev == null) {
			return;
		}
		// Stores the whole text on each change. For example, typing "c" after "ab" stores "abc".
		dev.setMemoText(textPane.getText());
	}

	// 
	// ** Getters
	// 

	protected JTextPane getTextPane() {
		return textPane;
	}
}
