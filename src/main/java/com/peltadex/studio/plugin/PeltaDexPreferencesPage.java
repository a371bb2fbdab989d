/*
 * Connects a workbench preferences page to its panel and to a stored "peltadex" preferences node.
 * refreshPreferences reads the stored PeltaDexPreferences object and pushes it into the panel
 * found as the view's component. savePreferences pulls the panel's object back, stores it under
 * one property key and asks the registry to persist the node. The registry is fetched lazily from
 * the platform singleton and cached, so setRegistry can inject another one before first use.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.workbench.AbstractPreferencesPage;
import com.dravivik.util.workbench.View;

import java.awt.Component;

public class PeltaDexPreferencesPage extends AbstractPreferencesPage {
	public static final String PREFERENCES_PELTADEX = "peltadex";
	public static final String PROPERTY_PELTADEX_PREFERENCES = "peltadexPreferences";
	private PreferencesRegistry registry;

	public PeltaDexPreferencesPage() {
	}
	
	public Component createComponent() {
		return new PeltaDexPreferencesPanel();
	}
	
	/**
	 * Never returns null: when prefs is null, lacks the key, or holds an object of another type, a
	 * fresh default PeltaDexPreferences is returned, and it is not written back.
	 */
	public static PeltaDexPreferences getPeltaDexPreferences(Preferences prefs) throws Exception {
		PeltaDexPreferences s = null;
		
		if(prefs != null && prefs.contains(PROPERTY_PELTADEX_PREFERENCES)) {
			Object obj = prefs.getObject(PROPERTY_PELTADEX_PREFERENCES);
			if(obj != null && (obj instanceof PeltaDexPreferences)) {
				s = (PeltaDexPreferences) obj;
			}
		}
		
		//create a new one if one not found...
		if(s == null) {
			s = new PeltaDexPreferences();
		}
		
		return s;
	}
	
	protected static void setPeltaDexPreferences(PeltaDexPreferences waxPrefs, Preferences prefs) throws Exception {
		prefs.setObject(PROPERTY_PELTADEX_PREFERENCES, waxPrefs);
	}

	public void refreshPreferences(View view) throws Exception {
		PeltaDexPreferencesPanel panel = getPeltaDexPreferencesPanel(view);
		
		Preferences prefs = getPreferences();
		
		PeltaDexPreferences peltaDexPreferences = getPeltaDexPreferences(prefs);
		
		panel.setPeltaDexPreferences(peltaDexPreferences);	
	}
	
	public void savePreferences(View view) throws Exception {
		PeltaDexPreferencesPanel panel = getPeltaDexPreferencesPanel(view);
		
		Preferences prefs = getPreferences();
		// No node exists yet, so any leftover entry under that name is removed before a new node
		// is created.
		if(prefs == null) {
			getRegistry().removePreferences(PREFERENCES_PELTADEX);
			prefs = getRegistry().createPreferences(PREFERENCES_PELTADEX);
		}
		
		PeltaDexPreferences peltaDexPreferences = panel.getPeltaDexPreferences();
		prefs.setObject(PROPERTY_PELTADEX_PREFERENCES, peltaDexPreferences);
		
		getRegistry().savePreferences(prefs);
	}
	
	public void resetPreferences(View view) throws Exception {
		//NOOP
	}
	
	protected PreferencesRegistry createRegistry() {
		return Platform.getInstance().getPreferencesRegistry();
	}
	
	protected PreferencesRegistry getRegistry() {
		if(registry == null) {
			setRegistry(createRegistry());
		}
		return registry;
	}
	
	protected void setRegistry(PreferencesRegistry registry) {
		this.registry = registry;
	}
	
	protected Preferences getPreferences() throws Exception {
		return getRegistry().getPreferences(PREFERENCES_PELTADEX);
	}
	
	/**
	 * Returns null when the view's component is not this page's panel.
	 */
	protected PeltaDexPreferencesPanel getPeltaDexPreferencesPanel(View view) {
		Component comp = view.getComponent();
		if(comp != null && (comp instanceof PeltaDexPreferencesPanel)) {
			return (PeltaDexPreferencesPanel)comp;
		}
		return null;
	}
}
