package com.dravivik.util.movie;

import java.util.Properties;

/**
 * Base of the movie producers: holds the type, the frame size, the frame rate and the
 * properties. Subclasses write the configuration dialog and the begin/append/finish/close steps.
 */
public abstract class AbstractMovieProducer implements MovieProducer {

	private MovieProducerType type;
	private int frameWidth;
	private int frameHeight;
	private double framesPerSecond;
	private Properties properties;

	public MovieProducerType getType() {
		return type;
	}

	/**
	 * Set by the producer type that creates this producer.
	 */
	protected void setType(MovieProducerType type) {
		this.type = type;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public double getFramesPerSecond() {
		return framesPerSecond;
	}

	public void setFramesPerSecond(double framesPerSecond) {
		this.framesPerSecond = framesPerSecond;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
