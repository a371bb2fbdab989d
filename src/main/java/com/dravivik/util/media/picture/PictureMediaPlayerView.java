/*
 * Workbench view that exposes the picture panel as a media player. The panel is created lazily
 * when the workbench asks for the component, and setting it registers this view with the media
 * manager plugin; dispose unregisters it. Entry changes are forwarded unchanged to the panel.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.workbench.View;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class PictureMediaPlayerView extends View implements MediaPlayer {
	private static final Logger logger = Logger.getLogger(PictureMediaPlayerView.class.getName());
	
	private String playerName;
	private PictureMediaPlayerPanel pictureMediaPlayerPanel;
	
	public PictureMediaPlayerView() {
		this.playerName = "Picture Player";
		initPictureMediaPlayerView();
	}
	
	protected void initPictureMediaPlayerView() {
	}
	
	protected PictureMediaPlayerPanel createPictureMediaPlayerPanel() {
		return new PictureMediaPlayerPanel();
	}
	
	protected PictureMediaPlayerPanel getPictureMediaPlayerPanel() {
		// Registration is tied to setting the panel, not to constructing the view, so a view whose
		// panel is never requested is never registered.
		if (pictureMediaPlayerPanel == null) {
			setPictureMediaPlayerPanel(createPictureMediaPlayerPanel());
		}
		return pictureMediaPlayerPanel;
	}
	
	protected synchronized void setPictureMediaPlayerPanel(PictureMediaPlayerPanel pictureMediaPlayerPanel) {
		this.pictureMediaPlayerPanel = pictureMediaPlayerPanel;
		try {
			// The view passes itself as both player and owner, and dispose passes the same pair to
			// unregister.
			Object owner = this;
			MediaManagerPlugin.getInstance().registerMediaPlayer(this, owner);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	protected Component createComponent() {
		return getPictureMediaPlayerPanel();
	}
	
	@Override
	protected void installChildComponent(View child, Component childComponent) {
		// nothing
	}
	
	@Override
	protected void uninstallChildComponent(View child, Component childComponent) {
		// nothing
	}
	
	@Override
	protected synchronized void dispose() {
		super.dispose();
		// Unregistering runs after the base dispose; a failure there is only logged.
		try {
			Object owner = this;
			MediaManagerPlugin.getInstance().unregisterMediaPlayer(this, owner);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public void setCurrentEntry(MediaCrateEntry entry, MediaPlayerContext context, int index) {
		getPictureMediaPlayerPanel().setCurrentEntry(entry, context, index);
	}
	
	public MediaMarker createMediaMarker() {
		// Returns a blank marker with unknown type, index -1, NaN position and no name.
		int type = MediaMarker.TYPE_UNKNOWN;
		int index = -1;
		double position = Double.NaN;
		String name = null;
		return new DefaultMediaMarker(type, index, position, name);
	}
	
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public Icon getPlayerIcon(int iconKind) {
		// The icon kind is ignored; every kind gets the view's own icon.
		return super.getIcon(); // use the View icon
	}
}
