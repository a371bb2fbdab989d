/*
 * Adds timecode-driven scrolling to a line wrapper, along the axis across the timeline (y when
 * horiz, x otherwise). Each scroll call finds the timecode model under the recording chunk or
 * under the cursor or visible middle, reads one value at a latency-corrected frame and, when
 * auto-scrolling is on, moves the scroll view so that value stays inside a threshold margin.
 * Alt+arrow keys drive a Swing timer whose TimecodeScroller shifts the view in steps that grow the
 * longer the key is held. The mouse wheel and page up/down shift the view directly through the
 * same scrollTimecode method.
 */
package com.peltadex.waxlab.view;

import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.TimecodeModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.Line;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public abstract class AbstractScratchLineWrapper extends AbstractLineWrapper {
    private static final Logger logger = Logger.getLogger(
            AbstractScratchLineWrapper.class.getName());

    /**
     * Runs on each timer tick, and once directly from startTimecodeScrollTimer, moving by
     * increment times factor pixels. With speedup on, the factor rises by one after every
     * speedupDelay + 1 ticks until it reaches the max factor. With the defaults (10 ms delay,
     * speedup delay 20, max 100), the step grows from 1 to 2 pixels after 21 ticks, about 210 ms.
     */
    protected class TimecodeScroller implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            int scrollPixels =
                    timecodeScrollIncrement * timecodeScrollFactor;
            scrollTimecode(scrollPixels);
            if (timecodeScrollSpeedup &&
                    (++timecodeScrollCounter) > timecodeScrollSpeedupDelay) {
                if (timecodeScrollFactor < timecodeScrollMaxFactor) {
                    timecodeScrollFactor ++;
                    timecodeScrollCounter = 0;
                }
            }
        }
    }

    private boolean invertedDirection;
    private ScratchPositionView scratchPositionView;
    protected ClockScratchPositionView clockScratchPositionView;
    /**
     * Running estimate, in frames, of how far the requested frame position runs past the frames
     * the timecode model holds; scroll subtracts it from the frame it reads.
     */
    private long timecodeLatencyFrames;
    private boolean timecodeAutoScrolling;
    private int timecodeScrollThreshold;
    private AudioScratchPlayer scratchPlayer;
    /**
     * One-element buffer reused by scroll to read a single timecode value per call.
     */
    private final double[] tca = new double[1];
    /**
     * Weights of the latency moving average, set in the constructor: the old value counts 99/100
     * and a new delay 1/100.
     */
    private final int latencyAvgFactor;
    private final int latencyAvgDivisor;

    private Timer timecodeScrollTimer;
    private TimecodeScroller timecodeScroller;

    /**
     * Delay values are handed to the timer only in startTimecodeScrollTimer, so their setters take
     * effect at the next start.
     */
    private int timecodeScrollDelay = 10;
    private int timecodeScrollInitialDelay = 100;
    /**
     * Sign gives the direction: -1, 1, or 0 once stopped. handleKeyReleased checks it, so
     * releasing the opposite key leaves the timer running.
     */
    private int timecodeScrollIncrement;
    private boolean timecodeScrollSpeedup;
    private int timecodeScrollCounter;
    private int timecodeScrollFactor;
    private int timecodeScrollMaxFactor = 100;
    private int timecodeScrollSpeedupDelay = 20;

    public AbstractScratchLineWrapper(
            MultiLinePanel panel,
            Line line,
            ViewLayout layout,
            int gridIndex) {
        super(panel, line, layout, gridIndex);

        clockScratchPositionView = new ClockScratchPositionView();
        clockScratchPositionView.setAutoHide(true);

        timecodeScroller = new TimecodeScroller();
        // Field initializers have already run here, so the timer is created with the 10 ms default
        // delay.
        timecodeScrollTimer = new Timer(timecodeScrollDelay,
                timecodeScroller);

        latencyAvgDivisor = 100;
        latencyAvgFactor = latencyAvgDivisor - 1;
    }

    @Override
    public void setViewSettings(WaxLabViewSettings viewSettings) {
        super.setViewSettings(viewSettings);
        clockScratchPositionView.setViewSettings(viewSettings);
    }

    @Override
    public void scroll(long timePos, long scrollPos, long pix) {
        super.scroll(timePos, scrollPos, pix);
        // A recording chunk takes precedence, and its newest frame, frameLength - 1, is the one
        // read.
        LineChunk chunk = recChunk;
        TimecodeModel tcm;
        long fp;
        if (chunk != null) {
            LineModel model = chunk.getLineModel();
            if (model == null) {
                return;
            }
            if (!(model instanceof TimecodeModel)) {
                return;
            }
            tcm = (TimecodeModel) model;
            fp = tcm.getFrameLength() - 1;
            if (fp < 0) {
                return;
            }
        } else {
            long ofs;
            // With no explicit time, the cursor is used only while it lies in the visible window
            // [scrollPos, scrollPos + visibleTime); otherwise the middle of that window is used.
            if (timePos < 0) {
                ofs = panel.getCursorPosition();
                if ((ofs < scrollPos) ||
                        (ofs >= scrollPos + panel.getVisibleTime())) {
                    ofs = scrollPos + panel.getVisibleHalf();
                }
            } else {
                ofs = timePos;
            }
            ChunkModel cm = line.getChunkModel();
            int idx = cm.getIntervalIndex(ofs + 1) - 1;
            if (idx < 0) {
                return;
            }
            chunk = cm.getIntervalAt(idx).getLastChunk();
            if (chunk == null) {
                return;
            }
            // The last chunk of the interval must still cover ofs; past its end there is no
            // timecode to read.
            if (ofs >= chunk.getChunkEnd()) {
                return;
            }
            LineModel model = chunk.getLineModel();
            if (model == null) {
                return;
            }
            if (!(model instanceof TimecodeModel)) {
                return;
            }
            tcm = (TimecodeModel) model;
            // Converts line time to model time by the chunk's model-to-chunk offset, then to a
            // frame index at the model's unit rate. For example, ofs 5000 with chunkOfs 1000 and
            // modelOfs 0 gives model time 4000.
            ofs += chunk.getModelOfs() - chunk.getChunkOfs();
            fp = LineUtil.getUnitOfs(ofs, tcm.getUnitRate());
            if (fp < 0) {
                return;
            }
        }

        // Keep average latency in timecodeLatencyFrames.
        long latency = timecodeLatencyFrames;
        long frames = tcm.getFrameLength();
        // A frame past the model's end raises latency at once to the new delay if that is larger;
        // otherwise latency moves 1/100 toward it, so latency 50 with delay 30 gives (4950 + 30) /
        // 100 = 49. Frames inside the model let it decay: 50 becomes 49, and a latency of 1 drops
        // to 0 by integer division.
        if (fp >= frames) {
            long delay = fp - frames;
            if (delay > latency) {
                latency = delay;
            } else {
                latency = (latency * latencyAvgFactor + delay) /
                        latencyAvgDivisor;
            }
        } else {
            latency = (latency * latencyAvgFactor) / latencyAvgDivisor;
        }
        timecodeLatencyFrames = latency;

        // Adjust frame position to include latency.
        fp -= latency;
        if (fp >= frames) {
            fp = frames - 1;
        }
        if (fp < 0) {
            if (frames <= 0) {
                return;
            }
            fp = 0;
        }

        double val;
        try {
            tcm.get(fp, tca, 0, 1);
            val = tca[0];
            // val != val is true only for NaN, which is skipped rather than scrolled to.
            if (val != val) {
                return;
            }
        } catch (Exception e) {
            // A failed read is logged and the view is left where it is.
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        }

        if (timecodeAutoScrolling) {
            double v;
            if (invertedDirection) {
                // The value is scaled by zoomRate / 1000 and offset from a fixed base; inverted
                // direction flips its sign, so rising values move the view the other way.
                v = 10485760.0 + ((val * zoomRate) / 1000);
            } else {
                v = 10485760.0 - ((val * zoomRate) / 1000);
            }
            int th = timecodeScrollThreshold;
            Rectangle bnd = scrollView.getBounds();
            ScrollPos pnt = scrollView.getPosition();
            // Moves the view only when v comes within th pixels of an edge, and then places v
            // exactly th pixels inside. With h 200, th 20 and y 1000, v 1010 sets y to 990, and v
            // 1190 sets y to 1011.
            if (horiz) {
                int h = bnd.height;
                if (v < pnt.y + th) {
                    pnt.y = ((long) v) - th;
                } else if (v >= pnt.y + h - 1 - th) {
                    pnt.y = Math.round(v - h + 1 + th);
                }
            } else {
                int w = bnd.width;
                if (v < pnt.x + th) {
                    pnt.x = ((long) v) - th;
                } else if (v >= pnt.x + w - 1 - th) {
                    pnt.x = Math.round(v - w + 1 + th);
                }
            }
            scrollView.setPosition(pnt);
        }
    }

    /**
     * Only unit scrolling is handled and consumed; a rotation of 1 with scroll amount 3 and unit
     * size 10 moves 30 pixels. Block scrolling passes through untouched.
     */
    protected void handleMouseWheelMoved(MouseWheelEvent e) {
        int rotation = e.getWheelRotation();
        switch (e.getScrollType()) {
            case MouseWheelEvent.WHEEL_UNIT_SCROLL:
                e.consume();
                int scroll = rotation * e.getScrollAmount() *
                        this.getPanel().getScrollUnitSize();
                scrollTimecode(scroll);
                break;
            default:
                break;
        }
    }

    /**
     * Shifts the view across the timeline, y when horiz and x otherwise. The timer, the wheel and
     * the page methods all come through here.
     */
    protected void scrollTimecode(int scrollPixels) {

        // Update scroll position.
        ScrollView scrollView = getScrollView();
        ScrollPos p = scrollView.getPosition();
        if (horiz) {
            p.y += scrollPixels;
        } else {
            p.x += scrollPixels;
        }
        scrollView.setPosition(p);

        // Repaint the component.
        validate();
        repaint();
    }

    /**
     * Alt with an arrow along the scroll axis (up or down when horiz, left or right otherwise)
     * starts the timer with speedup. Other arrows, or arrows without Alt, fall through unconsumed.
     */
    protected void handleKeyPressed(KeyEvent e) {

        int kc = e.getKeyCode();
        switch (kc) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_LEFT:
                if (e.isAltDown()) {
                    if ((!horiz) && (e.getKeyCode() == KeyEvent.VK_LEFT) ||
                            (horiz) && (e.getKeyCode() == KeyEvent.VK_UP)) {
                        e.consume();
                        boolean speedup = true;
                        startTimecodeScrollTimer(-1, speedup);
                    }
                }
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_RIGHT:
                if (e.isAltDown()) {
                    if ((!horiz) && (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
                            (horiz) && (e.getKeyCode() == KeyEvent.VK_DOWN)) {
                        e.consume();
                        boolean speedup = true;
                        startTimecodeScrollTimer(1, speedup);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing the arrow stops the timer only if it runs in that arrow's direction, and Alt need
     * not still be held.
     */
    protected void handleKeyReleased(KeyEvent e) {

        int kc = e.getKeyCode();
        switch (kc) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_LEFT:
                if ((!horiz) && (e.getKeyCode() == KeyEvent.VK_LEFT) ||
                        (horiz) && (e.getKeyCode() == KeyEvent.VK_UP)) {
                    if (timecodeScrollIncrement < 0) {
                        stopTimecodeScrollTimer();
                    }
                }
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_RIGHT:
                if ((!horiz) && (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
                        (horiz) && (e.getKeyCode() == KeyEvent.VK_DOWN)) {
                    if (timecodeScrollIncrement > 0) {
                        stopTimecodeScrollTimer();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void handleKeyTyped(KeyEvent e) {
    }


    /**
     * Repeated presses in the current direction, as from key auto-repeat, are ignored so the
     * speedup keeps growing. A reversal while running resets the factor and counter and steps once
     * immediately without restarting the timer. A fresh start steps once immediately, then ticks
     * after the initial delay (100 ms by default).
     */
    protected void startTimecodeScrollTimer(int increment, boolean speedup) {
        if (timecodeScrollTimer.isRunning()) {
            if ((increment > 0) && (timecodeScrollIncrement > 0)) {
                return;
            } else if ((increment < 0) && (timecodeScrollIncrement < 0)) {
                return;
            }
            timecodeScrollIncrement = increment;
            timecodeScrollSpeedup = speedup;
            timecodeScrollCounter = 0;
            timecodeScrollFactor = 1;
            timecodeScroller.actionPerformed(null);
            return;
        }
        timecodeScrollIncrement = increment;
        timecodeScrollSpeedup = speedup;
        timecodeScrollCounter = 0;
        timecodeScrollFactor = 1;
        timecodeScroller.actionPerformed(null);
        timecodeScrollTimer.setInitialDelay(timecodeScrollInitialDelay);
        timecodeScrollTimer.setDelay(timecodeScrollDelay);
        timecodeScrollTimer.start();
    }

    protected void stopTimecodeScrollTimer() {
        // Zeroing the increment marks the timer idle for the direction checks in handleKeyReleased
        // and startTimecodeScrollTimer.
        timecodeScrollIncrement = 0;
        timecodeScrollTimer.stop();
    }

    @Override
    public void scrollLinePageUp() {
        super.scrollLinePageUp();
        Rectangle bnd = scrollView.getBounds();
        // Half the cross-axis extent; for example, a height of 301 scrolls 150 pixels.
        int scrollPixels = horiz ? (bnd.height / 2) : (bnd.width / 2);
        scrollTimecode(- scrollPixels);
    }

    @Override
    public void scrollLinePageDown() {
        super.scrollLinePageDown();
        Rectangle bnd = scrollView.getBounds();
        int scrollPixels = horiz ? (bnd.height / 2) : (bnd.width / 2);
        scrollTimecode(scrollPixels);
    }

    public boolean isInvertedDirection() {
        return invertedDirection;
    }

    public void setInvertedDirection(boolean invertedDirection) {
        this.invertedDirection = invertedDirection;
    }

    public boolean isTimecodeAutoScrolling() {
        return timecodeAutoScrolling;
    }

    public void setTimecodeAutoScrolling(
            boolean timecodeAutoScrolling) {
        this.timecodeAutoScrolling = timecodeAutoScrolling;
    }

    public int getTimecodeScrollThreshold() {
        return timecodeScrollThreshold;
    }

    public void setTimecodeScrollThreshold(int timecodeScrollThreshold) {
        this.timecodeScrollThreshold = timecodeScrollThreshold;
    }

    /**
     * Returns the scratch position view.
     *
     * @return scratch position view
     */
    public ScratchPositionView getScratchPositionView() {
        return scratchPositionView;
    }

    /**
     * Set the scratch position view and pass the scratch player to it.
     *
     * @param scratchPositionView  scratch position view
     */
    public void setScratchPositionView(
            ScratchPositionView scratchPositionView) {
        this.scratchPositionView = scratchPositionView;
        refreshScratchPositionView();
    }

    public AudioScratchPlayer getScratchPlayer() {
        return scratchPlayer;
    }

    @Override
    public void setScratchPlayer(AudioScratchPlayer scratchPlayer) {
        this.scratchPlayer = scratchPlayer;
        refreshScratchPositionView();
    }

    /**
     * Hands the current player, which may be null, to the scratch position view, and does nothing
     * while no view is set.
     */
    protected void refreshScratchPositionView() {
        ScratchPositionView tpv = scratchPositionView;
        if (tpv != null) {
            tpv.setScratchPlayer(scratchPlayer);
        }
    }

    public int getTimecodeScrollDelay() {
        return timecodeScrollDelay;
    }

    public void setTimecodeScrollDelay(int timecodeScrollDelay) {
        this.timecodeScrollDelay = timecodeScrollDelay;
    }

    public int getTimecodeScrollInitialDelay() {
        return timecodeScrollInitialDelay;
    }

    public void setTimecodeScrollInitialDelay(int timecodeScrollInitialDelay) {
        this.timecodeScrollInitialDelay = timecodeScrollInitialDelay;
    }

    public int getTimecodeScrollSpeedupDelay() {
        return timecodeScrollSpeedupDelay;
    }

    public void setTimecodeScrollSpeedupDelay(
            int timecodeScrollSpeedupDelay) {
        this.timecodeScrollSpeedupDelay = timecodeScrollSpeedupDelay;
    }

    public int getTimecodeScrollMaxFactor() {
        return timecodeScrollMaxFactor;
    }

    public void setTimecodeScrollMaxFactor(int timecodeScrollMaxFactor) {
        this.timecodeScrollMaxFactor = timecodeScrollMaxFactor;
    }

    /**
     * Returns the clock scratch position view.
     *
     * @return clock scratch position view
     */
    public ClockScratchPositionView getClockScratchPositionView() {
        return clockScratchPositionView;
    }

    /**
     * Set the clock scratch position view.
     *
     * @param clockScratchPositionView  clock scratch position view
     */
    protected void setClockScratchPositionView(
            ClockScratchPositionView clockScratchPositionView) {
        this.clockScratchPositionView = clockScratchPositionView;
    }
}
