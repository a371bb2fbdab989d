/*
 * Preferences page for the media server, backed by one lazily created panel. Refreshing and
 * resetting both hand the panel the current user registry manager and the plugin's shared service
 * provider. Saving only asks the panel to apply its edits.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.member.UserRegistryManager;
import com.dravivik.util.workbench.AbstractPreferencesPage;
import com.dravivik.util.workbench.View;

import java.awt.Component;

public class MediaServerPreferencesPage extends AbstractPreferencesPage {

    private MediaServerPreferencesPanel mediaServerPreferencesPanel;

    /**
     * Returns the same panel on every call, so the displayed component and later refresh and save
     * calls all act on one instance.
     */
    public Component createComponent() {
        return getMediaServerPreferencesPanel();
    }

    public void refreshPreferences(View view) throws Exception {

        final MediaServerPreferencesPanel panel = getMediaServerPreferencesPanel();

        // Any failure to reach the plugin or its user registry manager propagates out of
        // refreshPreferences.
        final MediaServerPlugin plugin = MediaServerPlugin.getInstance();
        final UserRegistryManager userRegistryManager = plugin.lookupUserRegistryManager();
        panel.setUserRegistryManager(userRegistryManager);

        final MediaServerServiceProvider mediaServerServiceProvider = plugin.getMediaServerServiceProvider();
        panel.setMediaServerServiceProvider(mediaServerServiceProvider);
    }

    /**
     * Reset has no separate default state of its own; it reloads the panel from the plugin exactly
     * as refresh does.
     */
    public void resetPreferences(View view) throws Exception {

        refreshPreferences(view);
    }

    public void savePreferences(View view) throws Exception {

        final MediaServerPreferencesPanel panel = getMediaServerPreferencesPanel();
        panel.applyMediaServerPreferences();
    }

    protected MediaServerPreferencesPanel createMediaServerPreferencesPanel() {
        return new MediaServerPreferencesPanel();
    }

    /**
     * Creates the panel on first use.
     */
    protected MediaServerPreferencesPanel getMediaServerPreferencesPanel() {
        if (mediaServerPreferencesPanel == null) {
            setMediaServerPreferencesPanel(createMediaServerPreferencesPanel());
        }
        return mediaServerPreferencesPanel;
    }

    protected void setMediaServerPreferencesPanel(MediaServerPreferencesPanel mediaServerPreferencesPanel) {
        this.mediaServerPreferencesPanel = mediaServerPreferencesPanel;
    }
}
