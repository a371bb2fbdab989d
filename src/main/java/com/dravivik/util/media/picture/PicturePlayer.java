/*
 * Player that shows one picture at a time by handing the current item to the slide show viewer
 * panel. Playing takes only the first item of a sequence; a missing sequence or an item of another
 * type clears the viewer. Position, frame and timing queries return fixed values.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.media.AbstractPlayer;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.PlayerSequence;
import com.dravivik.util.media.SingleItemPlayerSequence;

public class PicturePlayer extends AbstractPlayer {
	private volatile int state;
	
	private volatile PicturePlayerItem currentItem;

	private SlideShowViewerPanel slideShowViewerPanel;
	
	public PicturePlayer(SlideShowViewerPanel slideShowViewerPanel) {
		this.slideShowViewerPanel = slideShowViewerPanel;
		state = STATE_STOPPED;
	}
	
	public int getState() {
		return state;
	}
	
	public void play(PlayerItem item) throws Exception {
		// Wraps the single item so both play paths share one implementation.
		play(new SingleItemPlayerSequence(item));
	}
	
	public void play(PlayerSequence sequence) throws Exception {
		PlayerItem item;
		
		if (sequence == null) {
			item = null;
		}
		else {
			item = sequence.nextItem();
		}
		
		PicturePlayerItem playerItem = null;
		// Non-picture items are dropped rather than rejected, so the viewer receives null.
		if (item != null && item instanceof PicturePlayerItem) {
			playerItem = (PicturePlayerItem)item;
		}
		// The volatile field lets getCurrentItem on another thread see the item just set.
		currentItem = playerItem;
		slideShowViewerPanel.setCurrentItem(playerItem);
	}

	public void pause() throws Exception {
		throw new UnsupportedOperationException("TODO pause");
	}
	
	public void resume() throws Exception {
		throw new UnsupportedOperationException("TODO resume");
	}
	
	public void stop() throws Exception {
		throw new UnsupportedOperationException("TODO stop");
	}
	
	public void skip() throws Exception {
		throw new UnsupportedOperationException("TODO skip");
	}

	public PlayerItem getCurrentItem() {
		return currentItem;
	}
	
	public PlayerItem getNextItem() {
		return null;
	}
	
	/**
	 * Pictures have no frames or timeline here: lengths and positions report -1, the rate is 0,
	 * and setters report failure.
	 */
	public double getFrameRate() {
		return 0;
	}
	
	public long getFrameLength(PlayerItem item) {
		return -1;
	}
	
	public long getFramePosition(PlayerItem item) {
		return -1;
	}
	
	public long setFramePosition(PlayerItem item, long p) {
		return -1;
	}
	
	public double getNormalPosition(PlayerItem item) {
		return -1;
	}
	
	public boolean setNormalPosition(PlayerItem item, double p) {
		return false;
	}
	
	public double getTimePosition(PlayerItem item) {
		return -1;
	}
	
	public boolean setTimePosition(PlayerItem item, double p) {
		return false;
	}
}
