package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.workbench.ViewToolContext;

/**
 * The MediaManagerToolContext provides helper methods 
 * for the MediaManagerTools.
 */
public interface MediaManagerToolContext
    extends ViewToolContext
{
    /** Get the MediaManagerPanel */
    public MediaManagerPanel getMediaManagerPanel();

    /** Show the Open Crate Dialog */
    public void showOpenCrateDialog();

    /** Show the Save Crate Dialog */
    public void showSaveCrateDialog();

    /** Save the Crate Tree */
    public void saveCrates();

    /** Load the Selected Crates */
    public void loadSelectedCrates();

    /** Return true if Selected Crates are Auto Loaded */
    public boolean isAutoLoadSelectedCrates();

    /** Auto Load Selected Crates */
    public void setAutoLoadSelectedCrates(boolean autoLoadSelectedCrates);

    // MediaPlayer methods

    /** Navigate to the current MediaPlayer CrateTree */
    public boolean navigateCrateTree(MediaPlayer mediaPlayer);

    /** Navigate to the current PlayList for the MediaPlayer */
    public boolean navigatePlayList(MediaPlayer mediaPlayer);

    /** Navigate by the given offset */
    public boolean navigateMove(MediaPlayer mediaPlayer, int dy);

    /** Navigate to MediaCrate of the current Entry */
    public boolean navigatePush(MediaPlayer mediaPlayer);

    /** Navigate to previous MediaCrate */
    public boolean navigateBack(MediaPlayer mediaPlayer);

}
