/*
 * Asks the user for movie settings, prepares the line panel for capture and starts a
 * MovieGeneratorTask. showMovieGeneratorDialog seeds a MovieGeneratorPanel from the given options,
 * the panel's current selection and the installed producer types, and shows it in a confirm
 * dialog. It then validates and rounds the values that come back, and lets the chosen producer
 * show its own configuration dialog. Next it resizes the enclosing frame so the viewport matches
 * the frame size, hides bars and the selection as requested, and hands the task a post hook that
 * puts all of this back. It returns the settings to reuse next time, or null on cancel or an
 * invalid value; in that case no task is started and no frame size or panel state has been
 * changed.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.MovieProducerType;
import com.dravivik.util.movie.plugin.MoviePlugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

public class MovieGeneratorUtil {
    private static final Logger logger = Logger.getLogger(MovieGeneratorUtil.class.getName());

    /**
     * The given options are only read; the result goes into a new MovieGeneratorOptions object.
     */
    public MovieGeneratorOptions showMovieGeneratorDialog(MultiLinePanel linePanel, MultiLineContent lineComponent, JViewport lineViewport,
            MovieGeneratorOptions options) throws Exception {
        double frameRate = options.getFrameRate();
        boolean hideSelectionBar = options.isHideSelectionBar();
        boolean hidePositionBar = options.isHidePositionBar();
        int viewCompWidth = lineComponent.getWidth();
        int viewCompHeight = lineComponent.getHeight();
        int imageWidth = options.getImageWidth();
        // A width or height below 1 means the component's current size is used.
        if (imageWidth < 1) {
            imageWidth = viewCompWidth;
        }
        int imageHeight = options.getImageHeight();
        if (imageHeight < 1) {
            imageHeight = viewCompHeight;
        }
        long timeLen = linePanel.getTimeLength();
        long lineOfs = options.getLineOfs();
        // The start is clamped into 0..timeLen. A negative end means the whole length, and an end
        // past timeLen is cut to timeLen.
        if (lineOfs < 0) {
            lineOfs = 0;
        }
        if (lineOfs > timeLen) {
            lineOfs = timeLen;
        }
        long lineEnd = options.getLineEnd();
        if (lineEnd < 0) {
            lineEnd = timeLen;
        }
        if (lineEnd > timeLen) {
            lineEnd = timeLen;
        }
        long selectionAnchorPos = linePanel.getSelectionAnchorPos();
        long selectionLeadPos = linePanel.getSelectionLeadPos();
        // A selection with both ends non-negative replaces the range from the options and is
        // ordered smallest first: anchor 500 and lead 200 give 200..500.
        if ((selectionAnchorPos >= 0) && (selectionLeadPos >= 0)) {
            long selectionStartTime = Math.min(selectionAnchorPos, selectionLeadPos);
            long selectionStopTime = Math.max(selectionAnchorPos, selectionLeadPos);
            lineOfs = selectionStartTime;
            lineEnd = selectionStopTime;
        }
        MovieProducerType[] movieProducerTypes = MoviePlugin.getInstance().getMovieProducerTypes();
        if (logger.isLoggable(Level.FINE)) {
            int numTypes = (movieProducerTypes == null ? 0 : movieProducerTypes.length);
            logger.fine("Available MovieProducerType(s): " + numTypes);
        }
        String movieProducerTypeId = options.getMovieProducerTypeId();
        MovieProducerType movieProducerType = null;
        // The first non-null type whose id equals the saved id wins. With no saved id or no match,
        // the first type is used. With no types at all the type stays null, and after the dialog
        // the method then returns null.
        if (movieProducerTypes != null && movieProducerTypes.length > 0) {
            if (movieProducerTypeId != null) {
                int numTypes = movieProducerTypes.length;
                for (int i = 0; i < numTypes; i++) {
                    MovieProducerType mpt = movieProducerTypes[i];
                    if ((mpt != null) && (movieProducerTypeId.equals(mpt.getId()))) {
                        movieProducerType = mpt;
                        break;
                    }
                }
            }
            if (movieProducerType == null) {
                movieProducerType = movieProducerTypes[0];
            }
        }

        MovieGeneratorPanel panel = new MovieGeneratorPanel();
        panel.setTimeLength(timeLen);
        panel.setStartTime(lineOfs);
        panel.setStopTime(lineEnd);
        panel.setImageWidth(imageWidth);
        panel.setImageHeight(imageHeight);
        panel.setFrameRate(frameRate);
        panel.setHideSelectionView(hideSelectionBar);
        panel.setHidePositionBar(hidePositionBar);
        panel.setMovieProducerTypes(movieProducerTypes);
        panel.setMovieProducerType(movieProducerType);

        String title = "Movie Generator";
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        int msgType = JOptionPane.PLAIN_MESSAGE;
        Icon icon = Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/movie_generator_icon48.png");
        // Any result other than OK, including closing the dialog, returns null before any state is
        // changed.
        int rc = JOptionPane.showConfirmDialog(linePanel, // parent 
            panel, // component 
            title, // title 
            optionType, // optionType 
            msgType, // messageType 
            icon);
        if (rc != JOptionPane.OK_OPTION) {
            // cancelled
            return null;
        }

        lineOfs = panel.getStartTime();
        lineEnd = panel.getStopTime();
        hideSelectionBar = panel.isHideSelectionView();
        hidePositionBar = panel.isHidePositionBar();
        // The recording helper views are always hidden during capture, whatever the options say.
        boolean hideFaderRecordingHelper = true;
        boolean hideMidiRecordingHelper = true;
        imageWidth = panel.getImageWidth();
        imageHeight = panel.getImageHeight();
        frameRate = panel.getFrameRate();
        movieProducerType = panel.getMovieProducerType();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("MovieProducerType: " + movieProducerType);
        }
        if (movieProducerType == null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("No MovieProducerType selected!");
            }
            return null;
        }
        // A frame rate of zero or below is rejected here, because the task's perform would throw
        // on it.
        if (frameRate <= 0) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("Invalid frame rate specified: " + frameRate);
            }
            return null;
        }
        // Only the lower bound of the start is clamped here. An end before the start is pulled up
        // to it, so a start of 800 and a stop of 300 give a zero-length range, which the task
        // renders as a single frame.
        if (lineOfs < 0) {
            lineOfs = 0;
        }
        if (lineEnd < 0) {
            lineEnd = timeLen;
        }
        if (lineEnd > timeLen) {
            lineEnd = timeLen;
        }
        if (lineEnd < lineOfs) {
            lineEnd = lineOfs;
        }
        // Rounds each size down to an even number by integer division toward zero: 641 becomes
        // 640, while -3 becomes -2 and is rejected below.
        int frameWidth = (imageWidth / 2) * 2;
        int frameHeight = (imageHeight / 2) * 2;
        if (frameWidth < 0) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("Invalid frame width specified: " + imageWidth);
            }
            return null;
        }
        if (frameHeight < 0) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("Invalid frame height specified: " + imageHeight);
            }
            return null;
        }

        MovieGeneratorOptions newOptions = new MovieGeneratorOptions();
        newOptions.setLineOfs(lineOfs);
        newOptions.setLineEnd(lineEnd);
        newOptions.setImageWidth(frameWidth);
        newOptions.setImageHeight(frameHeight);
        newOptions.setFrameRate(frameRate);
        newOptions.setHidePositionBar(hidePositionBar);
        newOptions.setHideSelectionBar(hideSelectionBar);
        movieProducerTypeId = movieProducerType.getId();
        newOptions.setMovieProducerTypeId(movieProducerTypeId);
        // A new producer is created on each call and seeded with the properties saved last time,
        // so its own dialog starts from them.
        MovieProducer movieProducer = movieProducerType.createMovieProducer();
        Properties movieProducerProps = options.getMovieProducerProperties();
        if (movieProducerProps != null) {
            movieProducer.setProperties(movieProducerProps);
        }
        // A false result from the producer's configuration dialog counts as cancel and returns
        // null.
        if (!movieProducer.showConfigDialog(linePanel)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("MovieProducer dialog cancelled: " + movieProducer);
            }
            // cancelled
            return null;
        }
        // Properties are read back after the dialog, so the returned options carry the user's
        // producer settings.
        movieProducerProps = movieProducer.getProperties();
        newOptions.setMovieProducerProperties(movieProducerProps);

        JInternalFrame parentInternalFrame = null;
        JFrame parentDetachedFrame = null;
        Dimension parentInternalFrameOldSize = null;
        Dimension parentDetachedFrameOldSize = null;
        // The frame is resized only when the rounded frame size differs from the component's
        // current size.
        if ((frameWidth != viewCompWidth) || (frameHeight != viewCompHeight)) {
            // resize the enclosing frame so the viewport matches the frame size
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Resizing component for movie generator: " + frameWidth + " x " + frameHeight);
            }
            // Walks up the parents from the line panel and stops at whichever comes first, an
            // internal frame or a top-level frame, so at most one of the two is set.
            for (Component comp = linePanel; comp != null; comp = comp.getParent()) {
                if (comp instanceof JInternalFrame) {
                    parentInternalFrame = (JInternalFrame)comp;
                    break;
                } else if (comp instanceof JFrame) {
                    parentDetachedFrame = (JFrame)comp;
                    break;
                }
            }
            if (parentInternalFrame != null) {
                parentInternalFrameOldSize = parentInternalFrame.getSize();
                Dimension newSize = new Dimension();
                // Keeps the frame's space outside the viewport and adds the target size. For a 640
                // x 480 movie, a 1000 x 700 frame around a 900 x 600 viewport becomes 740 x 580.
                newSize.width = Math.max(0, parentInternalFrameOldSize.width - lineViewport.getWidth()) + frameWidth;
                newSize.height = Math.max(0, parentInternalFrameOldSize.height - lineViewport.getHeight()) + frameHeight;
                parentInternalFrame.setSize(newSize);
                // validate lays out the children now, so the viewport and content take their new
                // size without waiting for a later layout pass.
                parentInternalFrame.validate();
                parentInternalFrame.repaint();
                logger.info("parentInternalFrame: size=" + parentInternalFrame.getSize());
            }
            if (parentDetachedFrame != null) {
                parentDetachedFrameOldSize = parentDetachedFrame.getSize();
                Dimension newSize = new Dimension();
                newSize.width = Math.max(0, parentDetachedFrameOldSize.width - lineViewport.getWidth()) + frameWidth;
                newSize.height = Math.max(0, parentDetachedFrameOldSize.height - lineViewport.getHeight()) + frameHeight;
                parentDetachedFrame.setSize(newSize);
                parentDetachedFrame.validate();
                parentDetachedFrame.repaint();
                logger.info("parentDetachedFrame: size=" + parentDetachedFrame.getSize());
            }
            logger.info("lineViewport: size=" + lineViewport.getSize());
            logger.info("viewComponent: size=" + lineComponent.getSize());
        }

        // Scroll, bar visibility, cursor and selection state are captured before anything is
        // changed; the post hook puts them back.
        long oldTimeScrollPos = linePanel.getTimeScrollPosition();
        // The values set below come from the dialog; the old ones are kept in locals that the post
        // hook closes over.
        boolean oldHidePositionBar = linePanel.isHidePositionBarView();
        boolean oldHideFaderRecordingHelper = linePanel.isHideFaderRecordingHelperView();
        boolean oldHideMidiRecordingHelper = linePanel.isHideMidiRecordingHelperView();
        linePanel.setHidePositionBarView(hidePositionBar);
        linePanel.setHideFaderRecordingHelperView(hideFaderRecordingHelper);
        linePanel.setHideMidiRecordingHelperView(hideMidiRecordingHelper);
        // Copy kept for the post hook, so the selection and cursor are restored only when they
        // were cleared here.
        boolean wasHideSelectionBar = hideSelectionBar;
        long oldCursorPos = linePanel.getCursorPosition();
        long oldSelAnchorPos = linePanel.getSelectionAnchorPos();
        long oldSelLeadPos = linePanel.getSelectionLeadPos();
        // -1 is the value that the selection check above treats as no selection.
        if (hideSelectionBar) {
            linePanel.setSelectionAnchorPos(-1);
            linePanel.setSelectionLeadPos(-1);
            linePanel.setCursorPosition(-1);
        }
        // Refreshes so the hidden bars and cleared selection show before capture begins.
        AbstractWaxLabPanel waxLabPanel = linePanel.getWaxLabPanel();
        if (waxLabPanel != null) {
            waxLabPanel.refresh();
        }
        linePanel.refresh();

        // These final copies are needed because the anonymous post hook can capture only
        // effectively final locals, and these four are reassigned after they are declared.
        final JInternalFrame finalParentInternalFrame = parentInternalFrame;
        final JFrame finalParentDetachedFrame = parentDetachedFrame;
        final Dimension finalParentInternalFrameOldSize = parentInternalFrameOldSize;
        final Dimension finalParentDetachedFrameOldSize = parentDetachedFrameOldSize;
        // Runs on the event thread once the task ends. It restores the bar visibility, the frame
        // sizes that were actually changed, the selection and cursor if they were cleared, and
        // the scroll position.
        Runnable postHook = new Runnable() {
            @Override
            public void run() {
                linePanel.setHidePositionBarView(oldHidePositionBar);
                linePanel.setHideFaderRecordingHelperView(oldHideFaderRecordingHelper);
                linePanel.setHideMidiRecordingHelperView(oldHideMidiRecordingHelper);
                if (finalParentInternalFrame != null) {
                    if (finalParentInternalFrameOldSize != null) {
                        finalParentInternalFrame.setSize(finalParentInternalFrameOldSize);
                        finalParentInternalFrame.validate();
                        finalParentInternalFrame.repaint();
                    }
                }
                if (finalParentDetachedFrame != null) {
                    if (finalParentDetachedFrameOldSize != null) {
                        finalParentDetachedFrame.setSize(finalParentDetachedFrameOldSize);
                        finalParentDetachedFrame.validate();
                        finalParentDetachedFrame.repaint();
                    }
                }
                if (wasHideSelectionBar) {
                    linePanel.setSelectionAnchorPos(oldSelAnchorPos);
                    linePanel.setSelectionLeadPos(oldSelLeadPos);
                    linePanel.setCursorPosition(oldCursorPos);
                }
                linePanel.setTimeScrollPosition(oldTimeScrollPos);
                linePanel.refresh();
            }
        };

        // The images have no alpha channel; pixels the view leaves unpainted start out black.
        int imageType = BufferedImage.TYPE_INT_RGB;
        MovieGeneratorTask mg = new MovieGeneratorTask();
        mg.setLinePanel(linePanel);
        // The task takes its range, size and rate from newOptions, so it uses the rounded and
        // clamped values, not the raw dialog values.
        mg.setLineOfs(newOptions.getLineOfs());
        mg.setLineEnd(newOptions.getLineEnd());
        mg.setViewComponent(lineComponent);
        mg.setImageWidth(newOptions.getImageWidth());
        mg.setImageHeight(newOptions.getImageHeight());
        mg.setImageType(imageType);
        mg.setFrameRate(newOptions.getFrameRate());
        mg.setMovieProducer(movieProducer);
        mg.setPostHook(postHook);
        ExecutionManager execMan = Platform.getInstance().getExecutionManager();
        // Registering with the execution manager is optional; the task is started either way.
        if (execMan != null) {
            execMan.addExecution(mg);
        }
        // The options are returned once start returns; putting the panel back is left to the post
        // hook.
        mg.start();

        return newOptions;
    }
}
