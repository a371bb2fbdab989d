package com.peltadex.waxlab.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.workbench.AbstractPreferencesPage;
import com.dravivik.util.workbench.View;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Component;

/**
 * Default implementation of an AbstractPreferencesPage
 * for WaxLab. This can be extended to provide customizations.
 * 
 */
public class WaxLabPreferencesPage extends
AbstractPreferencesPage {
	
	/** Preferences added to the registry. */
	public static final String PREFERENCES_WAXLAB = "peltadex.waxlab";
	/** Name of the <code>WaxLabPreferences</code> preferences object.*/
	public static final String PROPERTY_WAXLAB_PREFERENCES = "waxLabPreferences";
	/** Name of the <code>WaxLabViewSettings</code> preferences object.*/
	public static final String PROPERTY_WAXLAB_VIEW_SETTINGS = "waxLabViewSettings";

	private PreferencesRegistry registry;
	
	//--------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public WaxLabPreferencesPage() {
		
		// Only chains to the base page; the registry is left unresolved here and is fetched on
		// first use through getRegistry.
		super();
	}
	//--------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.AbstractPreferencesPage#createComponent()
	 */
	@Override
	public Component createComponent() {
		// Each call builds a new panel. The refresh and save methods keep no reference to it; they
		// fetch whatever panel the given View holds at the time.
		return new WaxLabPreferencesPanel();
	}
	//--------------------------------------------------------------------------
	/**
	 * Static helper method that will extract a <code>WaxLabViewSettings</code> 
	 * object from a <code>Preferences</code> object. If one cannot be found in
	 * the <code>Preferences</code> and instance of <code>WaxLabViewSettings</code> 
	 * with default values is returned.
	 * 
	 * @param preferences	The <code>Preferences</code>, may be null.
	 * @return				A <code>WaxLabViewSettings</code> from the <code>Preferences</code>
	 * 						or a <code>WaxLabViewSettings</code> with default values if the 
	 * 						object cannot be found within the <code>Preferences</code>.
	 * @throws Exception	Thrown if the <code>Preferences</code> cannot be read.
	 */
	public static WaxLabViewSettings getWaxLabViewSettings(Preferences preferences) throws Exception {
		
		// Never returns null: a null Preferences, a missing key, a null value or a value of
		// another type all fall through to a new default WaxLabViewSettings.
		WaxLabViewSettings settings = null;
		if (preferences != null && preferences.contains(PROPERTY_WAXLAB_VIEW_SETTINGS)) {
			Object object = preferences.getObject(PROPERTY_WAXLAB_VIEW_SETTINGS);
			// An entry of the wrong type is ignored rather than cast, so a foreign object under
			// this key yields defaults instead of a ClassCastException.
			if (object != null && object instanceof WaxLabViewSettings) {
				settings = (WaxLabViewSettings)object;
			}
		}
		
		if (settings == null) {
			settings = new WaxLabViewSettings();
		}
		return settings;
	}
	//--------------------------------------------------------------------------
	/**
	 * Static helper method that will extract a <code>WaxLabPreferences</code> 
	 * object from a <code>Preferences</code> object. If one cannot be found in
	 * the <code>Preferences</code> and instance of <code>WaxLabPreferences</code> 
	 * with default values is returned.
	 * 
	 * @param preferences	The <code>Preferences</code>, may be null.
	 * @return				A <code>WaxLabPreferences</code> from the <code>Preferences</code>
	 * 						or a <code>WaxLabPreferences</code> with default values if the 
	 * 						object cannot be found within the <code>Preferences</code>.
	 * @throws Exception	Thrown if the <code>Preferences</code> cannot be read.
	 */
	public static WaxLabPreferences getWaxLabPreferences(Preferences preferences) throws Exception {
		
		// Same lookup rules as getWaxLabViewSettings: the result is never null and falls back to a
		// new default WaxLabPreferences.
		WaxLabPreferences settings = null;
		if (preferences != null && preferences.contains(PROPERTY_WAXLAB_PREFERENCES)) {
			Object object = preferences.getObject(PROPERTY_WAXLAB_PREFERENCES);
			if (object != null && object instanceof WaxLabPreferences) {
				settings = (WaxLabPreferences)object;
			}
		}
		
		if (settings == null) {
			settings = new WaxLabPreferences();
		}
		return settings;
	}
	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.AbstractPreferencesPage#refreshPreferences(com.dravivik.util.workbench.View)
	 */
	@Override
	public void refreshPreferences(View view) throws Exception {
		
		// get the panel
		WaxLabPreferencesPanel panel = getWaxLabPreferencesPanel(view);
		
		// get the preferences registry
		Preferences preferences = getPreferences();
		
		// get waxLabViewSettings from preferences registry and apply against the
		// component
		WaxLabViewSettings settings = WaxLabPreferencesPage.getWaxLabViewSettings(preferences);
		// The panel keeps these objects, and savePreferences later writes back whatever the panel
		// then holds under the same two property names.
		panel.setWaxLabViewSettings(settings);
		
		// get waxLabPreferences from preferences registry and apply against the
		// component
		WaxLabPreferences waxLabPreferences = WaxLabPreferencesPage.getWaxLabPreferences(preferences);
		panel.setWaxLabPreferences(waxLabPreferences);
	}
	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.AbstractPreferencesPage#resetPreferences(com.dravivik.util.workbench.View)
	 */
	@Override
	public void resetPreferences(View view) throws Exception {
	}
	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.AbstractPreferencesPage#savePreferences(com.dravivik.util.workbench.View)
	 */
	@Override
	public void savePreferences(View view) throws Exception {
		
		// get the panel
		WaxLabPreferencesPanel panel = getWaxLabPreferencesPanel(view);
		
		// get the preferences registry
		Preferences preferences = getPreferences();
		
		// if the preferences are null, create new ones in the registry
		if (preferences == null) {
			// PREFERENCES_WAXLAB is the one key used for removal, creation and lookup in
			// getPreferences; changing it in only one place would leave saved settings where the
			// page no longer looks.
			getRegistry().removePreferences(PREFERENCES_WAXLAB);
			preferences = getRegistry().createPreferences(PREFERENCES_WAXLAB);
		}
		
		// get waxLabViewSettings from the component and apply to preferences
		WaxLabViewSettings settings = panel.getWaxLabViewSettings();
		// Both objects are set on the same Preferences before the single savePreferences call, so
		// they are handed to the registry in one save.
		preferences.setObject(PROPERTY_WAXLAB_VIEW_SETTINGS, settings);
		
		// get WaxLabPreferences from the component and apply to preferences
		WaxLabPreferences waxLabPreferences = panel.getWaxLabPreferences();
		preferences.setObject(PROPERTY_WAXLAB_PREFERENCES, waxLabPreferences);
		
		// save preferences to registry
		getRegistry().savePreferences(preferences);
	}
	//--------------------------------------------------------------------------
	/**
	 * Returns the <code>PreferencesRegistry</code> to get/set the preferences to.
	 * 
	 * @return	The <code>PreferencesRegistry</code> object from the platform.
	 */
	protected PreferencesRegistry createRegistry() {
		// Override to supply a different registry; getRegistry calls this only while no registry
		// is cached.
		return Platform.getInstance().getPreferencesRegistry();
	}
	//--------------------------------------------------------------------------
	/**
	 * @return Returns the registry.
	 */
	protected PreferencesRegistry getRegistry() {
		// Lazy: the registry is resolved on first use and cached, so a registry passed to
		// setRegistry beforehand takes precedence over the platform one.
		if (registry == null) {
			setRegistry(createRegistry());
		}
		return registry;
	}
	//--------------------------------------------------------------------------
	/**
	 * @param registry The registry to set.
	 */
	protected void setRegistry(PreferencesRegistry registry) {
		this.registry = registry;
	}
	//--------------------------------------------------------------------------
	/**
	 * @return The <code>Preferences</code> saved within the registry.
	 */
	protected Preferences getPreferences() throws Exception {
		
		// A null result means nothing is stored under PREFERENCES_WAXLAB; the static getters fall
		// back to defaults and savePreferences creates a new entry in that case.
		return getRegistry().getPreferences(PREFERENCES_WAXLAB);
	}
	//--------------------------------------------------------------------------
	/**
	 * Returns the <code>WaxLabPreferencesPanel</code> from this
	 * page's <code>View</code>
	 * 
	 * @param view	The <code>View</code> the <code>WaxLabPreferencesPanel</code> 
	 * is attached to.
	 * @return		The attached <code>WaxLabPreferencesPanel</code> or null 
	 * 				if one is not attached.
	 */
	protected WaxLabPreferencesPanel getWaxLabPreferencesPanel(View view) {
		
		Component comp = view.getComponent();
		// refreshPreferences and savePreferences rely on the View holding the panel built by
		// createComponent.
		if (comp != null && comp instanceof WaxLabPreferencesPanel) {
			return (WaxLabPreferencesPanel)comp;
		}
		return null;
	}
	//--------------------------------------------------------------------------
	
}
