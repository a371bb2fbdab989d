/*
 * Renders a time range of a multi-line view into a series of images and feeds them to a
 * MovieProducer as a background task. Callers set the fields through the setters before the task
 * runs. execute saves the panel's time position, calls perform, then restores the position and
 * queues the post hook on the event thread, whether perform succeeded or threw. perform steps the
 * panel's time position from lineOfs towards lineEnd. For each step it has the view paint itself
 * into one shared image on the event thread, and it passes that image to the producer between
 * begin and finish.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.movie.MovieProducer;
import com.peltadex.model.LineUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class MovieGeneratorTask extends AbstractExecution {
    /**
     * Panel whose time position is moved for each frame and put back afterwards.
     */
    private MultiLinePanel linePanel;

    /**
     * Start of the range, in the same units as the panel's time position; perform treats an end
     * before the start as an empty range.
     */
    private long lineOfs;

    private long lineEnd;

    private MultiLineContent viewComponent;

    private int imageWidth;

    private int imageHeight;

    private int imageType;

    private double frameRate;

    /**
     * Must be non-null by the time perform runs, or it throws IllegalArgumentException.
     */
    private MovieProducer movieProducer;
    
    /**
     * Queued with SwingUtilities.invokeLater after execute ends, on success, failure or early
     * stop; may be null.
     */
    private Runnable postHook;

    /**
     * Paints the content component into the image's graphics. perform runs it through
     * invokeAndWait, so painting happens on the event thread and is complete before the image is
     * handed on.
     */
    protected class ImageGenerator implements Runnable {
        private MultiLineContent viewComponent;
        private Graphics2D g;

        public ImageGenerator(MultiLineContent viewComponent, Graphics2D g) {
            this.viewComponent = viewComponent;
            this.g = g;
        }

        @Override
        public void run() {
            viewComponent.paintComponent(g);
        }
    }

    public MovieGeneratorTask() {
        setName("Movie Generator");
        setDescription(getName());
    }

    @Override
    public boolean isPauseSupported() {
        return false;
    }

    @Override
    public boolean isStopSupported() {
        return true;
    }

    @Override
    protected void execute() throws Exception {
        // -1 means the position was never read: if getTimePosition throws, or returns a negative
        // value, the finally block leaves the position alone.
        long oldTimePos = -1;
        try {
            oldTimePos = linePanel.getTimePosition();
            perform();            
        } finally {
            if (oldTimePos >= 0) {
                linePanel.updateTimePosition(oldTimePos);
            }
            Runnable hook = getPostHook();
            if (hook != null) {
                SwingUtilities.invokeLater(hook);
            }
        }
    }
    
    protected void perform() throws Exception {
        double frameRate = this.frameRate;
        // Checked first because frameRate feeds the per-frame time step below.
        if (frameRate <= 0) {
            throw(new IllegalArgumentException("frameRate <= 0"));
        }
        long lineOfs = getLineOfs();
        long lineEnd = getLineEnd();
        long timeNanos = lineEnd - lineOfs;
        if (timeNanos < 0) {
            timeNanos = 0;
        }
        // Time step between frames; together with the range length it sets the frame count.
        long timeInc = LineUtil.getNanoOfs(1, frameRate);
        double doubleFrames = (double)timeNanos / timeInc;
        int integerFrames = (int)doubleFrames;
        if (doubleFrames > integerFrames) {
            integerFrames = integerFrames + 1;
        }
        // The frame count is one more than the range divided by the step, rounded up, so both ends
        // get a frame. With lineOfs 0, lineEnd 1000 and timeInc 300, the ratio 3.33 rounds up to
        // 4, giving 5 frames at 0, 300, 600, 900 and 1000. An empty range still gives 1 frame.
        int frames = 1 + integerFrames;
        int x = 0;
        int y = 0;
        int width = getImageWidth();
        int height = getImageHeight();
        int imageType = getImageType();
        // One image and one graphics object serve every frame; each frame is painted over the
        // previous one in place.
        BufferedImage image = new BufferedImage(width, height, imageType);
        Graphics2D g = image.createGraphics();
        try {
            g.translate(x, y);
            g.setClip(0, 0, width, height);
            MultiLineContent viewComponent = getViewComponent();
            ImageGenerator imageGenerator = new ImageGenerator(viewComponent, g);
            MovieProducer movieProducer = getMovieProducer();
            if (movieProducer == null) {
                throw(new IllegalArgumentException("MovieProducer is null"));
            }            
            long timePos;
            int i;
            try {
                double framesPerSecond = frameRate;
                long maxFrames = frames;
                // Failures from begin, appendImage and finish are wrapped in a RuntimeException
                // whose message names the producer and, for a frame, its number.
                movieProducer.begin(framesPerSecond, maxFrames);
                timePos = lineOfs;
                i = 0;
            } catch (Exception e) {
                String msg = "Failed to begin movie producer: " + movieProducer + ", Cause=" + e;
                throw(new RuntimeException(msg, e));
            }
            // A nonzero getSignal ends the loop early; finish is still called on the frames
            // written so far, and progress is still set to 1.0.
            while ((i < frames) && (getSignal() == 0)) {
                setProgress((double)i / frames);
                // Moves the panel to the frame's time before painting, so the view shows that
                // moment.
                linePanel.updateTimePosition(timePos);
                SwingUtilities.invokeAndWait(imageGenerator);
                
                try {
                    movieProducer.appendImage(image);
                } catch (Exception e) {
                    String msg = "Failed to generate movie frame: #" + i + " of " + frames + ", movieProducer=" + movieProducer + ", Cause=" + e;
                    throw(new RuntimeException(msg, e));
                }
                timePos += timeInc;
                // Clamped so the last frame lands exactly on lineEnd rather than past it.
                if (timePos > lineEnd) {
                    timePos = lineEnd;
                }
                i++;
            }
            try {
                movieProducer.finish();
            } catch (Exception e) {
                String msg = "Failed to finish movie producer: " + movieProducer + ", Cause=" + e;
                throw(new RuntimeException(msg, e));
            }
            setProgress(1.0);
        } finally {
            // Releases the graphics and image resources whether or not the movie completed.
            g.dispose();
            image.flush();
        }
    }

    public MultiLinePanel getLinePanel() {
        return linePanel;
    }

    public void setLinePanel(MultiLinePanel linePanel) {
        this.linePanel = linePanel;
    }

    public MultiLineContent getViewComponent() {
        return viewComponent;
    }

    public void setViewComponent(MultiLineContent viewComponent) {
        this.viewComponent = viewComponent;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public MovieProducer getMovieProducer() {
        return movieProducer;
    }

    public void setMovieProducer(MovieProducer movieProducer) {
        this.movieProducer = movieProducer;
    }

    public Runnable getPostHook() {
        return postHook;
    }

    public void setPostHook(Runnable postHook) {
        this.postHook = postHook;
    }

    public long getLineOfs() {
        return lineOfs;
    }

    public void setLineOfs(long lineOfs) {
        this.lineOfs = lineOfs;
    }

    public long getLineEnd() {
        return lineEnd;
    }

    public void setLineEnd(long lineEnd) {
        this.lineEnd = lineEnd;
    }
}
