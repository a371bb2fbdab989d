/*
 * Builds the picture player's Swing panel, with a slide show control strip on top and a bordered
 * viewer filling the space below. Entries chosen elsewhere arrive through setCurrentEntry, which
 * wraps them in a player item and hands it to a lazily created player. That player draws into the
 * viewer panel, which the constructor creates before anything can request the player.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.manager.MediaTableEntry;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class PictureMediaPlayerPanel extends JPanel {
	private static final long serialVersionUID = -2744095387035842238L;

	private static final Logger logger = Logger.getLogger(PictureMediaPlayerPanel.class.getName());
	
	private PicturePlayer player;
	
	private SlideShowControlPanel slideShowControlPanel;
	private SlideShowViewerPanel slideShowViewerPanel;

	public PictureMediaPlayerPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One column and two rows; the trailing entries with weight Double.MIN_VALUE act as
		// fillers.
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// slideShowControlPanel
		slideShowControlPanel = new SlideShowControlPanel();
		GridBagConstraints gbc_slideShowControlPanel = new GridBagConstraints();
		// Row 0 stretches only horizontally (weighty stays 0), so the controls keep their
		// preferred height.
		gbc_slideShowControlPanel.weightx = 1.0;
		gbc_slideShowControlPanel.fill = GridBagConstraints.BOTH;
		gbc_slideShowControlPanel.gridx = 0;
		gbc_slideShowControlPanel.gridy = 0;
		add(slideShowControlPanel, gbc_slideShowControlPanel);
		
		// slideShowViewerPanel
		slideShowViewerPanel = new SlideShowViewerPanel();
		slideShowViewerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_slideShowViewerPanel = new GridBagConstraints();
		// Row 1 takes all vertical weight, so resizing the panel grows the viewer, not the
		// controls.
		gbc_slideShowViewerPanel.weighty = 1.0;
		gbc_slideShowViewerPanel.weightx = 1.0;
		gbc_slideShowViewerPanel.fill = GridBagConstraints.BOTH;
		gbc_slideShowViewerPanel.gridx = 0;
		gbc_slideShowViewerPanel.gridy = 1;
		add(slideShowViewerPanel, gbc_slideShowViewerPanel);
		
		initPictureMediaPlayerPanel();
	}
	
	protected void initPictureMediaPlayerPanel() {
		setPreferredSize(new Dimension(500, 400));
	}

	protected SlideShowControlPanel getSlideShowControlPanel() {
		return slideShowControlPanel;
	}
	
	protected SlideShowViewerPanel getSlideShowViewerPanel() {
		return slideShowViewerPanel;
	}
	
	public void setCurrentEntry(MediaCrateEntry entry, MediaPlayerContext context, int index) {
		try {
			// Creates the player on first use; if a subclass createPlayer returns null, the call
			// does nothing.
			PicturePlayer player = getPlayer();
			if (player == null) return;
			
			MediaTableEntry mte = null;
			// Only table entries keep their crate entry; any other kind passes null, which leaves
			// the item without a resource.
			if (entry != null && entry instanceof MediaTableEntry) {
				mte = (MediaTableEntry)entry;
			}
			int tableRow = index;
			MediaEntry me = context.getMediaEntry(entry);
			//TODO get the BufferedImage from the context
			BufferedImage image = null;
			PicturePlayerItem item = new PicturePlayerItem(mte, tableRow, me, image);
			player.play(item);
		}
		catch (Exception e) {
			// Any failure, including a null context, is logged rather than thrown, so the caller
			// sees no error.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Factory hook; the player draws into this panel's viewer, so it needs the viewer already
	 * built by the constructor.
	 */
	protected PicturePlayer createPlayer() {
		return new PicturePlayer(getSlideShowViewerPanel());
	}
	
	public PicturePlayer getPlayer() {
		if (player == null) {
			setPlayer(createPlayer());
		}
		return player;
	}
	
	public void setPlayer(PicturePlayer player) {
		this.player = player;
	}
}
