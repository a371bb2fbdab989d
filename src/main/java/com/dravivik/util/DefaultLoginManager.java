/*
 * Supplies a JAAS CallbackHandler that collects a name and password in a Swing confirm dialog.
 * handle first checks that every callback is a name, password or text output callback. It then
 * shows the dialog on the event dispatch thread, waiting for it when called from another thread,
 * and throws IOException if the dialog fails or is cancelled. showDialog lays out one row per
 * callback and, on OK, copies the entered values into the callbacks.
 */
package com.dravivik.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Asks for name and password in a dialog.
 */
class DefaultLoginManager implements LoginManager {

	public CallbackHandler createCallbackHandler(final String realm, final Component parent, final String title) {
		return new CallbackHandler() {
			public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
				// The types are checked before any dialog is shown, so an unsupported callback
				// fails without asking the user anything.
				for (int i = 0; i < callbacks.length; i++) {
					if (!(callbacks[i] instanceof NameCallback || callbacks[i] instanceof PasswordCallback
							|| callbacks[i] instanceof TextOutputCallback)) {
						throw new UnsupportedCallbackException(callbacks[i]);
					}
				}
				// The one-element array carries the dialog's result out of the anonymous Runnable,
				// which cannot assign a local variable.
				final boolean[] ok = new boolean[1];
				Runnable dialog = new Runnable() {
					public void run() {
						ok[0] = showDialog(realm, parent, title, callbacks);
					}
				};
				// Called from the event thread, invokeAndWait would throw an Error, so the dialog
				// runs directly there.
				if (SwingUtilities.isEventDispatchThread()) {
					dialog.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(dialog);
					} catch (Exception e) {
						throw new IOException(e);
					}
				}
				if (!ok[0]) {
					throw new IOException("Login cancelled");
				}
			}
		};
	}

	static boolean showDialog(String realm, Component parent, String title, Callback[] callbacks) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2, 2, 2, 2);
		gc.anchor = GridBagConstraints.WEST;
		// The realm, if given, spans both columns of row 0, and each callback takes the next row;
		// a realm with a name and a password uses rows 0, 1 and 2.
		gc.gridy = 0;
		if (realm != null) {
			gc.gridwidth = 2;
			panel.add(new JLabel(realm), gc);
			gc.gridwidth = 1;
			gc.gridy++;
		}
		// The fields array is indexed like callbacks; entries for text output stay null, which is
		// why the copy-back loop checks each callback's type.
		JTextField[] fields = new JTextField[callbacks.length];
		for (int i = 0; i < callbacks.length; i++) {
			gc.gridx = 0;
			if (callbacks[i] instanceof TextOutputCallback) {
				gc.gridwidth = 2;
				panel.add(new JLabel(((TextOutputCallback) callbacks[i]).getMessage()), gc);
				gc.gridwidth = 1;
			} else if (callbacks[i] instanceof NameCallback) {
				NameCallback nc = (NameCallback) callbacks[i];
				panel.add(new JLabel(nc.getPrompt()), gc);
				fields[i] = new JTextField(nc.getDefaultName() != null ? nc.getDefaultName() : "", 16);
				gc.gridx = 1;
				panel.add(fields[i], gc);
			} else {
				PasswordCallback pc = (PasswordCallback) callbacks[i];
				panel.add(new JLabel(pc.getPrompt()), gc);
				fields[i] = new JPasswordField(16);
				gc.gridx = 1;
				panel.add(fields[i], gc);
			}
			gc.gridy++;
		}
		int rc = JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (rc != JOptionPane.OK_OPTION) {
			return false;
		}
		// The callbacks are filled only after OK; on cancel they keep their values, and handle
		// reports the cancel.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(fields[i].getText());
			} else if (callbacks[i] instanceof PasswordCallback) {
				char[] pw = ((JPasswordField) fields[i]).getPassword();
				((PasswordCallback) callbacks[i]).setPassword(pw);
				Arrays.fill(pw, ' ');
			}
		}
		return true;
	}
}
