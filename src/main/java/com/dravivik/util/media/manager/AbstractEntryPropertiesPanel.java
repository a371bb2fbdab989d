/*
 * Swing panel base for showing one media entry's properties: it carries display metadata (title,
 * tooltip, icon) plus the entry, the table tool context, the player context and the player that a
 * subclass draws on in refresh. The setters only store references and never call refresh, so the
 * entry and contexts must be set first and refresh run afterwards to bring the display up to date.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class AbstractEntryPropertiesPanel extends JPanel {
    private static final long serialVersionUID = -3756481313217797135L;

    private String title;
    private String tooltip;
    private Icon icon;

    private MediaEntry mediaEntry;
    private MediaTableToolContext mediaTableToolContext;
    private MediaPlayerContext mediaPlayerContext;
    private MediaPlayer mediaPlayer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public MediaTableToolContext getMediaTableToolContext() {
        return mediaTableToolContext;
    }

    public void setMediaTableToolContext(MediaTableToolContext mediaTableToolContext) {
        this.mediaTableToolContext = mediaTableToolContext;
    }

    public MediaPlayerContext getMediaPlayerContext() {
        return mediaPlayerContext;
    }

    public void setMediaPlayerContext(MediaPlayerContext mediaPlayerContext) {
        this.mediaPlayerContext = mediaPlayerContext;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public MediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public void setMediaEntry(MediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
    }

    /**
     * Rebuilds the panel's contents from the stored entry and contexts; any of them is still null
     * if its setter has not run, and implementations decide how to show that.
     */
    protected abstract void refresh();
}
