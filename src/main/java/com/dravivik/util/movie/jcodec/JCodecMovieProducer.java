/*
 * Writes a sequence of AWT images into an H.264 video in a MOV container using JCodec's
 * SequenceEncoder. The caller sets properties, either directly or through showConfigDialog, which
 * edits them in a JCodecMovieProducerPanel. Then the caller calls begin to check the target file
 * and create the encoder, appendImage once per frame, and finally finish or close to write the
 * closing data. The encoder field is the only state these calls share, so appendImage works only
 * between begin and finish. All lifecycle methods synchronize on the instance.
 */
package com.dravivik.util.movie.jcodec;

import com.dravivik.util.movie.AbstractMovieProducer;
import com.dravivik.util.movie.MovieProducerType;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.AWTUtil;

public class JCodecMovieProducer extends AbstractMovieProducer {

    /**
     * Format name for movie based on MOV (using H264 codec).
     */
    public static final String DEFAULT_VIDEO_FORMAT_NAME = "H264_MOV";

    /**
     * Property name that defines the movie format.
     * Default is {@link #DEFAULT_VIDEO_FORMAT_NAME}.
     */
    public static final String PROPERTY_VIDEO_FORMAT_NAME = "videoFormatName";

    /**
     * Property name that defines the output movie filename (path included).
     */
    public static final String PROPERTY_VIDEO_OUTPUT_FILE = "videoOutputFile";

    /**
     * Property name that defines whether an existing video file may be overwritten.
     * Default is <code>false</code>.
     */
    public static final String PROPERTY_OVERWRITE_FILES = "overwriteExistingFiles";

    /**
     * Upper bound for the frame-rate denominator search in rationalDen; rates with no whole
     * multiple below it get this denominator and a rounded numerator.
     */
    private static final int MAX_RATIONAL_DEN = 1000;
    private static final Logger logger = Logger.getLogger(JCodecMovieProducer.class.getName());

    /**
     * Created by begin and cleared by finish; null means no movie is in progress.
     */
    private SequenceEncoder encoder;


    /**
     * Overriding the protected method inside this package lets JCodecMovieProducerType, which is
     * not a subclass, call setType on the instances it creates.
     */
    @Override
    protected void setType(MovieProducerType type) {
        super.setType(type);
    }


    /**
     * Displays a modal dialog for configuring properties of the movie producer.
     */
    public boolean showConfigDialog(Component parentComponent) {
        // A null property set is replaced by an empty one so the panel shows its defaults. Cancel
        // or closing the dialog returns false and leaves the current properties as they are; OK
        // replaces them with the new set the panel builds.
        JCodecMovieProducerPanel panel = new JCodecMovieProducerPanel();
        Properties props = getProperties();
        if (props == null) {
            props = new Properties();
        }
        panel.setProperties(props);
        Object message = panel;
        String title = "JCodec Movie Producer";
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        int messageType = JOptionPane.PLAIN_MESSAGE;
        int rc = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
        if (rc != JOptionPane.OK_OPTION) {
            return false;
        }
        props = panel.getProperties();
        setProperties(props);
        return true;
    }


    /**
     * Initializes the movie producer with a target file.
     * 
     * @see com.dravivik.util.movie.MovieProducer#begin(double, long)
     */
    @Override
    public synchronized void begin(double framesPerSecond, long maxFrames) throws Exception {
        Properties props = super.getProperties();
        if (props == null) {
            props = new Properties();
        }
        String formatName = props.getProperty(PROPERTY_VIDEO_FORMAT_NAME);
        if (formatName == null) {
            formatName = DEFAULT_VIDEO_FORMAT_NAME;
        }
        // A missing output path is rejected before any file is touched.
        String outputFilePath = props.getProperty(PROPERTY_VIDEO_OUTPUT_FILE);
        if (outputFilePath == null) {
            throw new RuntimeException("Output file path not specified: " + PROPERTY_VIDEO_OUTPUT_FILE);
        }
        // Overwriting is allowed only when the value is "true" in any letter case; an absent or
        // empty value means false.
        boolean overwriteFiles = false;
        String strOverwriteFiles = props.getProperty(PROPERTY_OVERWRITE_FILES);
        if (strOverwriteFiles != null && strOverwriteFiles.length() > 0) {
            overwriteFiles = "true".equalsIgnoreCase(strOverwriteFiles);
        }
        File targetFile = new File(outputFilePath);
        if (!overwriteFiles && targetFile.exists()) {
            throw new IOException("Target file already exists: " + targetFile);
        }
        // Turns the rate into an exact fraction: 25.0 gives den 1 and num 25, so 25/1; 12.5 gives
        // den 2 and num 25, so 25/2.
        int den = rationalDen(framesPerSecond);
        int num = (int) Math.round(framesPerSecond * den);
        Rational fps = Rational.R(num, den);
        if (logger.isLoggable(Level.INFO)) {
            logger.info("Frames per seconds: " + framesPerSecond + " => " + fps);
        }
        Format outputFormat = Format.MOV;
        Codec outputVideoCodec = Codec.H264;
        Codec outputAudioCodec = null;
        SeekableByteChannel out = NIOUtils.writableChannel(targetFile);
        this.encoder = new SequenceEncoder(out, fps, outputFormat, outputVideoCodec, outputAudioCodec);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("SequenceEncoder: " + this.encoder);
        }
    }


    /**
     * Appends an image to the movie.
     * 
     * @see com.dravivik.util.movie.MovieProducer#appendImage(java.awt.image.RenderedImage)
     */
    @Override
    public synchronized void appendImage(RenderedImage image) throws Exception {
        BufferedImage bi = null;
        if ((image != null) && (image instanceof BufferedImage)) {
            bi = (BufferedImage) image;
        }
        if (bi == null) {
            throw new IllegalArgumentException("Unsupported image object: " + image);
        }
        // The frame is converted from RGB pixels into a JCodec picture before encoding; encoder
        // must have been created by begin.
        this.encoder.encodeNativeFrame(AWTUtil.fromBufferedImageRGB(bi));
    }


    /**
     * Finishes operation: append final bytes to file.
     * 
     * @see com.dravivik.util.movie.MovieProducer#finish()
     */
    @Override
    public synchronized void finish() throws Exception {
        // The null check lets finish run more than once, for example finish followed by close,
        // while writing the closing data only once.
        if (this.encoder != null) {
            this.encoder.finish();
            this.encoder = null;
        }
    }


    /**
     * Dispose of any resources used by this movie producer.
     * 
     * @see com.dravivik.util.movie.MovieProducer#close()
     */
    @Override
    public synchronized void close() throws Exception {
        // Closing is the same as finishing; after a finish it does nothing more.
        finish();
    }


    /**
     * Smallest denominator that turns the given rate into a whole number,
     * capped at {@link #MAX_RATIONAL_DEN}.
     */
    protected int rationalDen(double framesPerSecond) {
        // Tries multipliers 1 to 999 and returns the first for which rate*i has no fractional
        // part, checked by comparing it with its long cast. For 12.5, i=1 gives 12.5 and i=2 gives
        // 25.0, so 2 is returned. For Math.PI no multiplier works, so 1000 is returned and begin
        // rounds 3141.59 to a numerator of 3142.
        for (int i=1; i<MAX_RATIONAL_DEN; i++) {
            double scaled = framesPerSecond*i;
            if (scaled == (long)scaled) {
                return i;
            }
        }
        return MAX_RATIONAL_DEN;
    }

}
