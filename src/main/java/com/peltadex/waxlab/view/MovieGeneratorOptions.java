/*
 * Serializable holder for movie generation settings: a line range, the image size, the frame rate,
 * flags to hide the selection bar and position bar, and a producer type id with its properties.
 * All members are plain getters and setters that store values without checking them.
 */
package com.peltadex.waxlab.view;

import java.io.Serializable;
import java.util.Properties;

/**
 * Movie generator options.
 */
public class MovieGeneratorOptions implements Serializable {
	/** Serial Version UID */
	private static final long serialVersionUID = 92516269422581220L;

	/** Default frame rate */
	public static final double DEFAULT_FRAME_RATE = 30.0D; 
	//-------------------------------------------------------------------------
	//-- MEMBERS
	//-------------------------------------------------------------------------
	private long lineOfs = -1;
	/**
	 * Both range bounds start at -1 rather than 0 until they are set.
	 */
	private long lineEnd = -1;
	/**
	 * Width and height default to 0 until set.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Defaults to DEFAULT_FRAME_RATE (30.0) until set.
	 */
	private double frameRate = DEFAULT_FRAME_RATE;
	private boolean hideSelectionBar;
	private boolean hidePositionBar;
	private String movieProducerTypeId;
	/**
	 * The setter stores the reference it is given and the getter returns that same object, so
	 * changes made by the caller afterwards show through.
	 */
	private Properties movieProducerProperties;
	//-------------------------------------------------------------------------
	//-- METHODS
	//-------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public MovieGeneratorOptions() {
		super();
	}

	public double getFrameRate() { return frameRate; }
	public void setFrameRate(final double frameRate) { this.frameRate = frameRate; }	
	public boolean isHidePositionBar() { return hidePositionBar; }
	public void setHidePositionBar(final boolean hidePositionBar) { this.hidePositionBar = hidePositionBar; }	
	public int getImageWidth() { return imageWidth; }
	public void setImageWidth(final int imageWidth) { this.imageWidth = imageWidth; }
	public int getImageHeight() { return imageHeight; }
	public void setImageHeight(final int imageHeight) { this.imageHeight = imageHeight; }
	public String getMovieProducerTypeId() { return movieProducerTypeId; }
	public void setMovieProducerTypeId(final String movieProducerTypeId) { this.movieProducerTypeId = movieProducerTypeId; }
	public Properties getMovieProducerProperties() { return movieProducerProperties; }
	public void setMovieProducerProperties(final Properties movieProducerProperties) { this.movieProducerProperties = movieProducerProperties; }
	public boolean isHideSelectionBar() { return hideSelectionBar; }
	public void setHideSelectionBar(final boolean hideSelectionBar) { this.hideSelectionBar = hideSelectionBar; }
	public long getLineOfs() { return lineOfs; }
	public void setLineOfs(final long lineOfs) { this.lineOfs = lineOfs; }
	public long getLineEnd() { return lineEnd; }
	public void setLineEnd(final long lineEnd) { this.lineEnd = lineEnd; }
}
