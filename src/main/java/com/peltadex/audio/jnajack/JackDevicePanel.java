/*
 * Swing panel that shows a JackDevice's status in a label beside a refresh button. refresh reads
 * the device's active flag and error message. An error is shown with the error icon; otherwise the
 * label reads Active or Idle with the ready icon. The button is disabled while the device is
 * active. Pressing the button rereads the JACK ports on a new thread, then re-enables the button
 * and refreshes the panel on the Swing event thread.
 */
package com.peltadex.audio.jnajack;

import com.dravivik.util.Tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JackDevicePanel extends JPanel {
	private static final long serialVersionUID = 6364307886106177546L;
	private static final Logger logger = Logger
			.getLogger(JackDevicePanel.class.getName());

	private JackDevice device;

	private Icon iconJackReady;
	private Icon iconJackError;

	private JButton btnRefresh;

	private JLabel lblInfo;


	/**
	 * Create the panel.
	 */
	public JackDevicePanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// Create on-the-fly components
		this.btnRefresh = new JButton("");
		btnRefresh.setMargin(new Insets(2, 2, 2, 2));
		btnRefresh.setToolTipText("Refresh Jack Ports");
		btnRefresh.setIcon(new ImageIcon(JackDevicePanel.class
				.getResource("/com/peltadex/audio/jnajack/icons/refresh_jnajack.gif")));
		btnRefresh.addActionListener(new ActionListener() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
		        actionRefreshJackPorts();
			}
		});

		this.lblInfo = new JLabel("Info");
		lblInfo.setPreferredSize(new Dimension(200, 16));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		// The label takes all spare width in column 0, while the button in column 1 keeps its
		// preferred size.
		gbc_lblInfo.weightx = 1.0;
		gbc_lblInfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblInfo.insets = new Insets(4, 4, 4, 4);
		gbc_lblInfo.gridx = 0;
		gbc_lblInfo.gridy = 0;
		add(lblInfo, gbc_lblInfo);
		GridBagConstraints gbc_btnRefresh = new GridBagConstraints();
		gbc_btnRefresh.insets = new Insets(4, 4, 4, 4);
		gbc_btnRefresh.gridx = 1;
		gbc_btnRefresh.gridy = 0;
		add(btnRefresh, gbc_btnRefresh);

		// init...
		initJackDevicePanel();
	}

	/**
	 * Loads the status icons.
	 */
	protected void initJackDevicePanel() {
		// load icons...
		this.iconJackReady = Tools.getIcon(getClass(),
				"/com/peltadex/audio/jnajack/icons/jnajack_ready.gif");
		this.iconJackError = Tools.getIcon(getClass(),
				"/com/peltadex/audio/jnajack/icons/jnajack_error.gif");
	}

	// for JackDevice...

	public JackDevice getDevice() {
		return device;
	}

	/**
	 * Sets the device shown by this panel and refreshes it.
	 */
	public void setDevice(JackDevice device) {
		// A null device is allowed; refresh then shows N/A with no icon.
		this.device = device;
		refresh();
	}

	/**
	 * Refreshes the status label and the refresh button from the device.
	 */
	protected synchronized void refresh() {
		// refresh jack devices status information...
		String text = null;
		Icon icon = null;

		boolean active = false;
		// A local copy is used so one refresh sees a single device throughout.
		JackDevice dev = this.device;
		if (dev != null) {
			active = dev.isActive();
			String error = dev.getErrorMessage();
			if (error != null) {
				text = error;
				icon = iconJackError;
			} else {
				text = (active ? "Active" : "Idle");
				icon = iconJackReady;
			}
		}
		if (text == null)
			text = "N/A";
		this.lblInfo.setIcon(icon);
		this.lblInfo.setText(text);
		// This matches refreshAudioPorts, which refuses to rebuild ports while the device is
		// active.
		this.btnRefresh.setEnabled(!active); // disabled while active!...
	}

	/**
	 * Refreshes the device's JACK ports on a background thread.
	 */
	protected void actionRefreshJackPorts() {
		final JackDevice dev = this.device;
		if (dev == null)
			return;

		// disable refresh button while refreshing...
		this.btnRefresh.setEnabled(false);

		// local status...
		this.lblInfo.setIcon(btnRefresh.getIcon());
		this.lblInfo.setText("Refreshing Jack Port(s)...");

		Runnable target = new Runnable() {
			public void run() {
				try {
					// Runs on the new thread rather than the event thread, so the UI stays
					// responsive while a JACK client is opened and queried; errors are logged so
					// the button is still restored.
					dev.refreshAudioPorts();
				} catch (Throwable e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
				// Swing components are updated only on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// refresh then sets the button to the inverse of the active flag, so the
						// button ends up disabled again if the device became active in the
						// meantime.
						btnRefresh.setEnabled(true);
						refresh();
					}
				});
			}
		};
		new Thread(target).start();
	}

	// accessible for customization...

	protected JButton getBtnRefresh() {
		return btnRefresh;
	}

	protected JLabel getLblInfo() {
		return lblInfo;
	}

}
