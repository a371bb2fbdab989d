/*
 * Stores and restores two media manager settings in the preferences node with the ID
 * "media-manager": whether a custom heap is enabled, and the heap configuration itself.
 * refreshPreferences reads both values and pushes them into a lazily created panel, together with
 * a default configuration from MediaManagerPlugin. If either value is missing, the flag falls back
 * to false and the configuration to a plugin default. resetPreferences simply reads the stored
 * values again. savePreferences reads the panel back, creates the node when the registry returns
 * none, and asks the registry to persist it. The registry comes from the Platform singleton unless
 * one is injected through setRegistry.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.heap.HeapConfig;
import com.dravivik.util.workbench.AbstractPreferencesPage;
import com.dravivik.util.workbench.View;

import java.awt.Component;

/**
 * A User Preferences Page for configuring a Media Manager subsystem 
 */
public class MediaManagerPreferencesPage
    extends AbstractPreferencesPage
{
    /** The ID used for storing the preferences */
    public static final String PREFERENCES_MEDIA_MANAGER = "media-manager";

    /**
     * Property names inside the node; a node missing either one reads as the default heap.
     */
    public static final String PROPERTY_CUSTOM_HEAP_ENABLED = "customHeapEnabled";
    public static final String PROPERTY_CUSTOM_HEAP_CONFIG = "customHeapConfig";

    private PreferencesRegistry registry;

    private MediaManagerPreferencesPanel mediaManagerPreferencesPanel;

    /** Create the Media Manager User Preferences Panel */
    protected MediaManagerPreferencesPanel createMediaManagerPreferencesPanel()
    {
        return new MediaManagerPreferencesPanel();
    }

    /** Get the Media Manager User Preferences Panel */
    public MediaManagerPreferencesPanel getMediaManagerPreferencesPanel()
    {
        // Created lazily through the overridable factory, so createComponent, refreshPreferences
        // and savePreferences all work on the same panel instance.
        if(mediaManagerPreferencesPanel == null)
        {
            setMediaManagerPreferencesPanel(createMediaManagerPreferencesPanel());
        }
        return mediaManagerPreferencesPanel;
    }

    /** Set the Media Manager User Preferences Panel */
    public void setMediaManagerPreferencesPanel
        (MediaManagerPreferencesPanel mediaManagerPreferencesPanel)
    {
        this.mediaManagerPreferencesPanel = mediaManagerPreferencesPanel;
    }

    // PreferencesPage interface

    /** Get the Component which will display this Preferences Page in the UI */
    public Component createComponent()
    {
        return getMediaManagerPreferencesPanel();
    }

    /** Refresh the Preferences Page from the stored preferences */
    public void refreshPreferences(View view)
        throws Exception
    {
        MediaManagerPreferencesPanel panel = getMediaManagerPreferencesPanel();

        boolean useCustomHeap = false;
        HeapConfig customConfig = null;
        Preferences prefs = getPreferences();
        if(prefs != null) 
        {
            // Checking contains first leaves the flag at false for a node that lacks the key,
            // instead of relying on what getBoolean returns for a missing key.
            if(prefs.contains(PROPERTY_CUSTOM_HEAP_ENABLED))
            {
                useCustomHeap = prefs.getBoolean(PROPERTY_CUSTOM_HEAP_ENABLED);
            }
            if(prefs.contains(PROPERTY_CUSTOM_HEAP_CONFIG))
            {
                Object obj = prefs.getObject(PROPERTY_CUSTOM_HEAP_CONFIG);
                // A stored value that is not a HeapConfig is ignored and treated as absent.
                if(obj != null && obj instanceof HeapConfig) 
                {
                    customConfig = (HeapConfig) obj;
                }
            }
        }

        // Create a default config for the panel
        //
        HeapConfig defaultConfig = MediaManagerPlugin.createDefaultHeapConfig();

        // Use default, if needed
        if(customConfig == null) 
        {
            // Falls back to the plugin default when nothing valid is stored, so the panel is never
            // handed a null custom configuration.
            customConfig = MediaManagerPlugin.createDefaultHeapConfig();
        }

        panel.setDefaultHeapConfig(defaultConfig);
        panel.setCustomHeapConfig(customConfig);
        panel.setUseCustomHeap(useCustomHeap);
    }

    /** Reset the Preferences Page */
    public void resetPreferences(View view)
        throws Exception
    {
        // Reset discards unsaved panel edits by reading the stored node again; nothing is written.
        refreshPreferences(view);
    }

    /** Save the preferences */
    public void savePreferences(View view)
        throws Exception
    {
        Preferences prefs = getPreferences();
        // When the registry has no node under the ID, the ID is removed and a new node is created,
        // so the writes below always have a target.
        if(prefs == null) 
        {
            getRegistry().removePreferences(PREFERENCES_MEDIA_MANAGER);
            prefs = getRegistry().createPreferences(PREFERENCES_MEDIA_MANAGER);
        }

        boolean useCustomHeap = getMediaManagerPreferencesPanel()
            .isUseCustomHeap();

        HeapConfig customConfig = getMediaManagerPreferencesPanel()
            .getCustomHeapConfig();
        
        // A null configuration from the panel forces the flag to false and leaves any previously
        // stored configuration untouched; for example, a panel with custom heap ticked but no
        // configuration saves customHeapEnabled=false.
        if(customConfig != null) 
        {
            prefs.setObject(PROPERTY_CUSTOM_HEAP_CONFIG, customConfig);
        } else {
            useCustomHeap = false;
        }

        prefs.setBoolean(PROPERTY_CUSTOM_HEAP_ENABLED, useCustomHeap);

        // The setters only change the node; nothing is persisted until this call.
        getRegistry().savePreferences(prefs);
    }

    // MediaManagerPreferencesPage interface

    protected PreferencesRegistry createRegistry()
    {
        return Platform.getInstance().getPreferencesRegistry();
    }

    protected PreferencesRegistry getRegistry()
    {
        // Resolved on first use, so a registry injected through setRegistry beforehand takes
        // precedence over the Platform one.
        if(registry == null)
        {
            setRegistry(createRegistry());
        }
        return registry;
    }

    protected void setRegistry(PreferencesRegistry registry)
    {
        this.registry = registry;
    }

    protected Preferences getPreferences() 
        throws Exception
    {
        return getRegistry().getPreferences(PREFERENCES_MEDIA_MANAGER);
    }
}
