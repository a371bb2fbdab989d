/*
 * Writes each frame passed to appendImage as its own image file through ImageIO, named prefix plus
 * zero-padded frame index plus suffix, in one output directory. Settings come from the producer's
 * Properties, which showConfigDialog can fill from an ImageMovieProducerPanel. begin reads the
 * settings into fields and resets the frame counter, appendImage uses those fields, and finish or
 * close clears them, so begin must run before any appendImage. The lifecycle methods are
 * synchronized on the instance, so calls that share these fields do not interleave.
 */
package com.dravivik.util.movie.image;

import com.dravivik.util.movie.AbstractMovieProducer;
import com.dravivik.util.movie.MovieProducerType;

import java.awt.Component;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Writes each appended movie frame as a separate image file.
 */
public class ImageMovieProducer extends AbstractMovieProducer {

	public static final String DEFAULT_IMAGE_FORMAT_NAME = "png";
	public static final String PROPERTY_IMAGE_FORMAT_NAME = "imageFormatName";
	public static final String PROPERTY_IMAGE_OUTPUT_DIR = "imageOutputDirectory";
	public static final String PROPERTY_IMAGE_FILE_PREFIX = "imageOutputFilePrefix";
	public static final String PROPERTY_IMAGE_FILE_SUFFIX = "imageOutputFileSuffix";
	public static final String PROPERTY_OVERWRITE_FILES = "overwriteExistingFiles";

	private static final Logger logger = Logger.getLogger(ImageMovieProducer.class.getName());
	private String imageFormatName;
	private File imageOutputDirectory;
	private String imageOutputFilePrefix;
	private String imageOutputFileSuffix;
	private boolean overwriteExistingFiles;
	private long nextImageIndex;
	private long maxFramesTenPower;

	/**
	 * Declared again here so that ImageMovieProducerType, in this package, can call it on a new
	 * instance; it only delegates to the superclass.
	 */
	@Override
	protected void setType(MovieProducerType movieProducerType) {
		super.setType(movieProducerType);
	}

	@Override
	public boolean showConfigDialog(Component parent) {
		final ImageMovieProducerPanel configPanel = new ImageMovieProducerPanel();
		Properties producerProps = getProperties();
		if (producerProps == null) {
			producerProps = new Properties();
		}
		configPanel.setProperties(producerProps);
		int rc = JOptionPane.showConfirmDialog(parent, configPanel, "Image Movie Producer", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Unless the user presses OK, the properties stay unchanged; on OK they are replaced by
		// the new set the panel builds, so only the panel's five keys remain.
		if (rc != JOptionPane.OK_OPTION) {
			return false;
		}
		producerProps = configPanel.getProperties();
		setProperties(producerProps);
		return true;
	}

	@Override
	public synchronized void begin(double framesPerSecond, long maxFrames) throws Exception {
		// smallest power of ten not below maxFrames, used to zero-pad the frame index
		long tenPower = 10L;
		// Example: maxFrames 250 gives 1000 and three-digit indices, maxFrames 100 gives 100 and
		// two digits, and 0 or 1 leaves 10. If the product wraps the long below 10, tenPower
		// becomes 0 and padding is turned off.
		while (tenPower < maxFrames) {
			tenPower = tenPower * 10L;
			if (tenPower < 10L) {
				tenPower = 0L;
				break;
			}
		}
		Properties producerProps = super.getProperties();
		if (producerProps == null) {
			producerProps = new Properties();
		}

		String formatName = producerProps.getProperty(PROPERTY_IMAGE_FORMAT_NAME);
		final String outputDir = producerProps.getProperty(PROPERTY_IMAGE_OUTPUT_DIR);
		String imageFilePrefix = producerProps.getProperty(PROPERTY_IMAGE_FILE_PREFIX);
		String imageFileSuffix = producerProps.getProperty(PROPERTY_IMAGE_FILE_SUFFIX);
		String strOverwriteFiles = producerProps.getProperty(PROPERTY_OVERWRITE_FILES);

		if (formatName == null) {
			formatName = DEFAULT_IMAGE_FORMAT_NAME;
		}
		// The output directory is the one required setting; if it is missing, begin throws before
		// any field changes.
		if (outputDir == null) {
			throw new RuntimeException("Output directory not specified: " + PROPERTY_IMAGE_OUTPUT_DIR);
		}
		boolean overwriteFiles = false;
		// An absent or empty value means false; otherwise Boolean.valueOf gives true only for
		// "true" in any letter case.
		if (strOverwriteFiles != null && strOverwriteFiles.length() > 0) {
			overwriteFiles = Boolean.valueOf(strOverwriteFiles);
		}
		if (imageFilePrefix == null) {
			imageFilePrefix = "";
		}
		if (imageFileSuffix == null) {
			imageFileSuffix = "";
		}

		this.imageFormatName = formatName;
		this.imageOutputDirectory = new File(outputDir);
		this.imageOutputFilePrefix = imageFilePrefix;
		this.imageOutputFileSuffix = imageFileSuffix;
		this.overwriteExistingFiles = overwriteFiles;
		this.nextImageIndex = 0L;
		this.maxFramesTenPower = tenPower;
	}

	@Override
	public synchronized void appendImage(RenderedImage image) throws Exception {
		final long imageIndex = nextImageIndex++;
		String imageIndexString;
		// Adding the power of ten and dropping the leading 1 pads with zeros: with 1000, index 7
		// gives "1007" and then "007". Indices at or past the power, such as 1000, are written
		// unpadded.
		if (imageIndex < maxFramesTenPower) {
			imageIndexString = String.valueOf(maxFramesTenPower + imageIndex).substring(1);
		} else {
			imageIndexString = String.valueOf(imageIndex);
		}
		final String imageOutputFileName = imageOutputFilePrefix + imageIndexString + imageOutputFileSuffix;
		final File targetFile = new File(imageOutputDirectory, imageOutputFileName);
		// about to overwrite file
		if (!overwriteExistingFiles == true && targetFile.exists()) {
			throw new IOException("Target file already exists: " + targetFile);
		}
		// writing file
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Writing image file: #" + imageIndex + ", format=" + imageFormatName + ", targetFile=" + targetFile);
		}
		// ImageIO.write returns false when it finds no writer for the format name, and that case
		// is raised here as an IOException.
		final boolean done = ImageIO.write(image, imageFormatName, targetFile);
		if (!done) {
			final String msg = "Failed to generate image file: #" + imageIndex + ", format=" + imageFormatName + ", targetFile="
					+ targetFile;
			throw new IOException(msg);
		}
	}

	@Override
	public synchronized void finish() throws Exception {
		// Clears the settings and the counter, so the next movie uses only what a new begin call
		// reads.
		this.imageFormatName = null;
		this.imageOutputDirectory = null;
		this.imageOutputFilePrefix = null;
		this.imageOutputFileSuffix = null;
		this.overwriteExistingFiles = false;
		this.nextImageIndex = 0L;
	}

	@Override
	public synchronized void close() throws Exception {
		// Closing does the same as finish, because this producer holds no open streams between
		// frames.
		finish();
	}
}
