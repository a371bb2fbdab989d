package com.peltadex.audio.player;

import com.dravivik.util.Extension;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolGroup;

/**
 * Entry point for the player's declared tools; every getter reads the plugin descriptor.
 */
public class PeltaDexAudioPlayerPlugin extends Plugin {

    public static final String AUDIO_PLAYER_PLUGIN_ID = "com.peltadex.audio.player.plugin";

    /**
     * Looks up the registered plugin by id and throws if the platform lookup fails.
     */
    public static PeltaDexAudioPlayerPlugin getInstance() throws Exception {
        return (PeltaDexAudioPlayerPlugin) Platform.getInstance().getPlugin(
                AUDIO_PLAYER_PLUGIN_ID);
    }

    /**
     * Only delegates; the plugin keeps no state of its own.
     */
    @Override
    protected void startup() {
        super.startup();
    }

    @Override
    protected void shutdown() {
        super.shutdown();
    }

    /**
     * Returns the tool that toggles shuffle mode on the audio device
     * 
     * @return the tool, or null if the extension is not declared
     * @throws Exception if the extension instance cannot be obtained
     */
    public Tool getToggleShuffleModeAction() throws Exception {
        // The extension id must match the plugin descriptor. An unknown id yields null, not an
        // error.
        Extension ext = getDescriptor()
                .getExtension("MenuItem_PeltaDexAudioPlayer_ToggleShuffle");
        if (ext == null) return null;
        return (Tool) getExtensionInstance(ext);
    }

    /**
     * Returns the tool that toggles pause/resume on the audio device
     * 
     * @return the tool, or null if the extension is not declared
     * @throws Exception if the extension instance cannot be obtained
     */
    public Tool getTogglePauseResumeAction() throws Exception {
        Extension ext = getDescriptor()
                .getExtension("MenuItem_PeltaDexAudioPlayer_PausePlayback");
        if (ext == null) return null;
        return (Tool) getExtensionInstance(ext);
    }

    public ToolGroup getPlayerToolBarGroup() throws Exception {
        Extension ext = getDescriptor().getExtension("PeltaDexAudioPlayer_ToolBarGroup");
        if (ext == null) return null;
        return (ToolGroup) getExtensionInstance(ext);
    }

    public ToolGroup getPlayerPopupMenuGroup() throws Exception {
        Extension ext = getDescriptor().getExtension("PeltaDexAudioPlayer_PopupMenuGroup");
        if (ext == null) return null;
        return (ToolGroup) getExtensionInstance(ext);
    }
}
