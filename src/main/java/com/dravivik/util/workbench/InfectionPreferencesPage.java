package com.dravivik.util.workbench;

import com.dravivik.util.Platform;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The top page of the platform's preferences ("preferences.infection"); the media, audio and
 * media server pages sit below it. It shows where the platform keeps its settings and data, and
 * has no values of its own to save.
 */
public class InfectionPreferencesPage extends AbstractPreferencesPage {

	public InfectionPreferencesPage() {
	}

	public Component createComponent() {
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.setName("InfectionPreferencesPanel");
		return panel;
	}

	public void refreshPreferences(View view) throws Exception {
		JPanel panel = (JPanel) view.getComponent();
		Platform platform = Platform.getInstance();
		panel.removeAll();
		panel.add(new JLabel("Settings folder: " + platform.getConfigDir()));
		panel.add(new JLabel("Data folder: " + platform.getDataDir()));
		panel.add(new JLabel("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"));
		panel.revalidate();
	}

	public void savePreferences(View view) throws Exception {
		// nothing to save
	}

	public void resetPreferences(View view) throws Exception {
		refreshPreferences(view);
	}
}
