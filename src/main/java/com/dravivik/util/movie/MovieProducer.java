package com.dravivik.util.movie;

import java.awt.Component;
import java.awt.image.RenderedImage;
import java.util.Properties;

/**
 * Production of movies is delegated to {@code Movie Producer} interface.
 */
public interface MovieProducer {
	/**
	 * Get the type of this movie producer.
	 *
	 * @return the type of this movie producer.
	 */
	public MovieProducerType getType();

	/**
	 * Get the frame width.
	 *
	 * @return the frame width
	 * @see MovieProducer#getFrameWidth()
	 */
	int getFrameWidth();

	/**
	 * Set the frame width.
	 *
	 * @param frameWidth the frame width
	 * @see MovieProducer#setFrameWidth(int)
	 */
	void setFrameWidth(int frameWidth);

	/**
	 * Get the frame height.
	 *
	 * @return the frame height
	 * @see MovieProducer#getFrameHeight()
	 */
	int getFrameHeight();

	/**
	 * Set the frame height.
	 *
	 * @param frameHeight the frame height
	 * @see MovieProducer#setFrameHeight(int)
	 */
	void setFrameHeight(int frameHeight);

	/**
	 * Get the frame rate.
	 *
	 * @return the frame rate
	 * @see MovieProducer#getFramesPerSecond()
	 */
	double getFramesPerSecond();

	/**
	 * Set the frame rate.
	 *
	 * @param framesPerSecond the frame rate
	 * @see MovieProducer#setFramesPerSecond(double)
	 */
	void setFramesPerSecond(double framesPerSecond);

	/**
	 * Get the properties.
	 * @return The properties.
	 */
	public Properties getProperties();

	/**
	 * Set the properties.
	 * @param properties The properties.
	 */
	public void setProperties(Properties properties);

	/**
	 * Optionally shows a GUI dialog for setting up and configuring the <i>Movie Producer</i>.
	 * @param parentComponent The parent component.
	 * @return true, if this movie producer could be configured, false when configuration has been canceled.
	 */
	public boolean showConfigDialog(Component parentComponent);

	/**
	 * Begin appending images to the movie.
	 * @param framesPerSecond Frames per second.
	 * @param maxFrames total count of frames
	 */
	public void begin(double framesPerSecond, long maxFrames) throws Exception;

	/**
	 * Append an image to the movie.
	 * @param image The image to be appended.
	 */
	public void appendImage(RenderedImage image) throws Exception;

	/**
	 * Finished appending images to the movie.
	 */
	public void finish() throws Exception;

	/**
	 * Close this movie producer so that it can release its resources.
	 */
	public void close() throws Exception;
}
