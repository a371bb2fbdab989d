/*
 * Shows one deck view per scratch deck of the attached WaxLab and keeps that set of decks in step
 * with the lab's lines. Listener callbacks, view open and close events and setter calls all go
 * through refreshDecks, which matches, creates or disposes decks and then rebuilds the child
 * components. The shared closed flag starts true and is cleared only by viewOpened, so no decks
 * exist and the repaint timer stays stopped until the view is shown. While the lab is active and
 * the view is open, a Swing timer scrolls and repaints every deck.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.lock.LockFactory;
import com.peltadex.view.ViewComponent;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabListener;
import com.peltadex.waxlab.impl.AbstractScratchLine;
import com.peltadex.waxlab.impl.WaxLabPluginContext;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WaxLabDvsPanel extends JPanel {
    private static final long serialVersionUID = 7920734002280146701L;

    private static final int DEFAULT_REFRESH_RATE = 50;
    private static final int MAX_REFRESH_INTERVAL = 86400000;

    private static final Logger logger =
            Logger.getLogger(WaxLabDvsPanel.class.getName());

    /**
     * Relays WaxLab events to the panel; every line-level change is queued onto the Swing event
     * thread through the shared RefreshDecks runnable, while a state change refreshes immediately
     * on the calling thread and also starts or stops the repaint timer.
     */
    protected class WaxLabHandler implements WaxLabListener {
        @Override
        public void stateChanged(boolean active) {
            refreshDecks();
            startStopRepaintTimer();
        }

        @Override
        public void lineChanged(Line line) {
            SwingUtilities.invokeLater(refreshDecks);
        }

        @Override
        public void lineInserted(Line line, int index) {
            SwingUtilities.invokeLater(refreshDecks);
        }

        @Override
        public void lineRemoved(Line line, int index) {
            SwingUtilities.invokeLater(refreshDecks);
        }

        @Override
        public void lineMoved(Line line, int newIndex) {
            SwingUtilities.invokeLater(refreshDecks);
        }
    }

    protected class RefreshDecks implements Runnable {
        @Override
        public void run() {
            refreshDecks();
        }
    }

    /**
     * Runs on each repaint timer tick; it reads the dvsDecks snapshot once so that a concurrent
     * refreshDecks, which replaces the array rather than changing it, cannot change the loop
     * bounds midway.
     */
    protected class Repainter implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            DvsDeck[] decks = dvsDecks;
            int num = decks.length;
            for (int i = 0; i < num; i++) {
                // All decks scroll before any deck repaints, so every view on screen is drawn
                // after the same scroll step.
                decks[i].scrollViews();
            }
            for (int i = 0; i < num; i++) {
                decks[i].repaintViews();
            }
        }
    }

    private WaxLab waxLab;
    private WaxLabPluginContext pluginContext;
    private LockFactory lockFactory;
    /**
     * True while no view shows this panel; refreshDecks then builds no decks and
     * startStopRepaintTimer keeps the timer stopped.
     */
    private boolean closed = true;
    private WaxLabDvsView dvsView;

    /**
     * Owned, ordered list of live decks, in the same order as the scratch lines they show;
     * dvsDecks is an array copy of it, read by the timer and setZoomRate without taking the lock.
     */
    private List dvsDeckList; // DvsDeck
    private DvsDeck[] dvsDecks;

    private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;

    private WaxLabViewSettings viewSettings;
    private Paint backPaint;

    private WaxLabDvsLayout dvsLayout;
    private DvsHeaderPanel dvsHeaderPanel;
    private DvsFooterPanel dvsFooterPanel;

    private WaxLabHandler waxLabHandler = new WaxLabHandler();
    private RefreshDecks refreshDecks = new RefreshDecks();

    private Timer repaintTimer;
    /**
     * Last value passed to setRepaintRate, kept as given; a negative value still reads back as
     * negative even though the timer uses the default rate.
     */
    private int repaintRate = -1;

    private double zoomRate = 150;
    private double minZoomRate = 50;
    private double maxZoomRate = 300;

    public WaxLabDvsPanel(LockFactory lockFactory) {
        this.lockFactory = lockFactory;
        viewSettings = new WaxLabViewSettings();

        dvsLayout = new WaxLabDvsLayout();
        setLayout(dvsLayout);

        dvsDeckList = new ArrayList();
        dvsDecks = new DvsDeck[0];

        dvsHeaderPanel = new DvsHeaderPanel();
        dvsHeaderPanel.setDvsPanel(this);
        dvsHeaderPanel.setOpaque(false);

        dvsFooterPanel = new DvsFooterPanel();
        dvsFooterPanel.setDvsPanel(this);
        dvsFooterPanel.setOpaque(false);

        // The timer must exist before setRepaintRate runs, because that method sets its delays;
        // the 1000 ms given here is overwritten straight away.
        repaintTimer = new Timer(1000, new Repainter());
        repaintTimer.setRepeats(true);
        repaintTimer.setCoalesce(true);
        setRepaintRate(-1);

        // Applies the view settings' background and runs a first deck refresh, which yields no
        // decks because no lab is attached and the panel starts closed.
        refresh();
    }

    public synchronized WaxLab getWaxLab() {
        return waxLab;
    }

    public synchronized void setWaxLab(WaxLab newWaxLab) {
        if (waxLab == newWaxLab) return;

        // The handler is taken off the old lab before it is put on the new one, so events from a
        // detached lab no longer trigger refreshes.
        if (waxLab != null) {
            waxLab.unregisterWaxLabListener(waxLabHandler);
        }

        waxLab = newWaxLab;

        if (waxLab != null) {
            waxLab.registerWaxLabListener(waxLabHandler);
        }

        refreshDecks();
        startStopRepaintTimer();
    }

    public int getDeckLayout() {
        return deckLayout;
    }

    public synchronized void setDeckLayout(int deckLayout) {
        if (this.deckLayout == deckLayout) return;
        this.deckLayout = deckLayout;
        // The header's layout buttons are refreshed before refresh passes the new layout to every
        // deck and to the layout manager.
        dvsHeaderPanel.refreshLayoutButtons();
        refresh();
    }

    public void toggleFullscreen() {
        WaxLabDvsView view = getDvsView();
        if (view != null) {
            view.setFullscreen(!view.isFullscreen());
        }
    }

    public synchronized void refresh() {
        WaxLabViewSettings viewSettings = getViewSettings();
        if (viewSettings != null) {
            Paint paint = viewSettings.getDvsBackground();
            if (paint != null) {
                setBackPaint(paint);
            }
        }

        refreshDecks();
    }

    protected DvsDeck createDvsDeck(ScratchLine scratchLine,
            LockFactory lockFactory) {
        ScratchDeck scratchDeck = scratchLine.getScratchDeck();
        DvsDeck dvsDeck = new DvsDeck(lockFactory);
        dvsDeck.setScratchDeck(scratchDeck);

        return dvsDeck;
    }

    /**
     * Reconciles dvsDeckList with the lab's scratch lines in one pass: for each scratch line with
     * a non-null deck, entries at the current position that show another deck are disposed until
     * one matches, else a new deck is inserted there. For example, with list [A, B] and lines now
     * in order B, A, position 0 drops A and keeps B, then position 1 finds the list exhausted and
     * creates a fresh deck for A. Lines that are not AbstractScratchLine, or have no scratch deck,
     * take no position.
     */
    public synchronized void refreshDecks() {
        WaxLab waxLab = this.waxLab;
        int deckIndex = 0;
        if (waxLab != null) {
            int numLines = waxLab.getLineCount();
            // When the panel is closed the loop is skipped, so the cleanup below disposes every
            // existing deck.
            if (closed) {
                numLines = 0;
            }

            for (int i = 0; i < numLines; i++) {
                Line line = waxLab.getLineAt(i);
                if (!(line instanceof AbstractScratchLine)) continue;
                AbstractScratchLine scratchLine = (AbstractScratchLine) line;

                ScratchDeck scratchDeck = scratchLine.getScratchDeck();
                if (scratchDeck != null) {
                    // Decks alternate sides by position among the decks found, not by line index:
                    // positions 0, 2, 4 are left and 1, 3 are right.
                    boolean leftDeck = ((deckIndex % 2) == 0);
                    int numDecks = dvsDeckList.size();
                    DvsDeck dvsDeck = null;
                    while (deckIndex < numDecks) {
                        dvsDeck = (DvsDeck) dvsDeckList.get(deckIndex);
                        if (dvsDeck != null &&
                            dvsDeck.getScratchDeck() == scratchDeck) {
                            break;
                        }
                        dvsDeckList.remove(deckIndex);
                        disposeDvsDeck(dvsDeck);
                        numDecks--;
                        dvsDeck = null;
                    }

                    if (dvsDeck == null) {
                        dvsDeck = createDvsDeck(scratchLine, lockFactory);
                        dvsDeckList.add(deckIndex, dvsDeck);
                    }

                    dvsDeck.setLeftDeck(leftDeck);

                    dvsDeck.setDeckLayout(deckLayout);
                    dvsDeck.setViewSettings(viewSettings);
                    dvsDeck.refreshDvsDeck();

                    deckIndex++;
                }
            }
        }

        // Whatever remains past the last matched position belongs to lines that disappeared;
        // removing from the end keeps the lower indices valid while the loop runs.
        int numDecks = dvsDeckList.size();
        if (deckIndex < numDecks) {
            for (int i = numDecks - 1; i >= deckIndex; i--) {
                DvsDeck deckInfo = (DvsDeck) dvsDeckList.remove(i);
                if (deckInfo != null) {
                    disposeDvsDeck(deckInfo);
                }
            }
        }

        // A new array replaces the old one instead of being filled in place, so readers holding
        // the previous snapshot keep a consistent view.
        dvsDecks =
                (DvsDeck[]) dvsDeckList.toArray(new DvsDeck[dvsDeckList
                        .size()]);
        layoutDeckViews();

        validate();
        repaint();
    }

    protected void disposeDvsDeck(DvsDeck deck) {
        deck.setScratchDeck(null);
    }

    /**
     * Rebuilds the child components from scratch on every call: the shared header goes north, each
     * deck's parts are added in list order, and the footer goes south. Only the deck header's
     * constraint depends on the deck's side; the other parts use the same constraint for every
     * deck.
     */
    protected synchronized void layoutDeckViews() {
        removeAll();

        dvsLayout.setInsets(new Insets(10, 10, 10, 10));
        dvsLayout.setDeckLayout(deckLayout);

        add(dvsHeaderPanel, WaxLabDvsLayout.NORTH);

        int numDecks = dvsDeckList.size();

        for (int i = 0; i < numDecks; i++) {
            DvsDeck dvsDeck = (DvsDeck) dvsDeckList.get(i);
            DvsDeckHeaderPanel deckHeaderPanel = dvsDeck.getDeckHeaderPanel();
            DvsDeckControlPanel deckControlPanel =
                    dvsDeck.getDeckControlPanel();
            ViewComponent clockViewComponent = dvsDeck.getClockViewComponent();
            DeckTrackTouchPanel trackTouchBar = dvsDeck.getTrackTouchPanel();
            ViewComponent trackViewComponent = dvsDeck.getTrackViewComponent();
            ViewComponent scratchViewComponent = dvsDeck
                    .getScratchViewComponent();
            boolean leftDeck = dvsDeck.isLeftDeck();

            if (deckHeaderPanel != null) {
                add(deckHeaderPanel,
                        leftDeck ? WaxLabDvsLayout.DECK_HEADER_LEFT
                                : WaxLabDvsLayout.DECK_HEADER_RIGHT);
            }

            if (deckControlPanel != null) {
                add(deckControlPanel, WaxLabDvsLayout.DECK_CONTROL);
            }

            if (clockViewComponent != null) {
                add(clockViewComponent, WaxLabDvsLayout.DECK_CLOCK);
            }

            if (trackTouchBar != null) {
                add(trackTouchBar, WaxLabDvsLayout.DECK_TOUCH);
            }

            if (trackViewComponent != null) {
                add(trackViewComponent, WaxLabDvsLayout.DECK_TRACK);
            }

            if (scratchViewComponent != null) {
                add(scratchViewComponent, WaxLabDvsLayout.DECK_SCRATCH);
            }
        }

        if (dvsFooterPanel != null) {
            add(dvsFooterPanel, WaxLabDvsLayout.SOUTH);
        }
    }

    protected synchronized void viewOpened(WaxLabDvsView view) {
        // Repeated open calls are ignored, so a view moving between parents does not rebuild the
        // decks twice.
        if (!closed) return;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("viewOpened: " + view);
        }

        closed = false;

        refreshDecks();
        startStopRepaintTimer();
    }

    protected synchronized void viewClosed(WaxLabDvsView view) {
        if (closed) return;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("viewClosed: " + view);
        }

        // Closing disposes all decks, stops the timer and resets the header's fullscreen state
        // before the plugin context updates device properties.
        closed = true;
        refreshDecks();
        startStopRepaintTimer();
        handleFullscreenChanged(false);

        WaxLabPluginContext ctx = getPluginContext();
        if (ctx != null) {
            ctx.updateWaxLabDeviceProperties();
        }
    }

    public WaxLabViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(WaxLabViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        dvsHeaderPanel.setViewSettings(viewSettings);
        dvsFooterPanel.setViewSettings(viewSettings);
        refresh();
    }

    public Paint getBackPaint() {
        return backPaint;
    }

    public void setBackPaint(Paint backPaint) {
        this.backPaint = backPaint;
    }

    /**
     * The background is filled only when the panel is opaque and a paint has been set; otherwise
     * nothing is drawn here.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        if (isOpaque()) {
            Paint paint = backPaint;
            if (paint != null) {
                g2d.setPaint(paint);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
        }
    }

    public int getRepaintRate() {
        return repaintRate;
    }

    /**
     * Converts a rate in repaints per second into a timer delay in milliseconds; a negative rate
     * means the default of 50, giving round(1000 / 50) = 20 ms, and a rate of 30 gives round(33.3)
     * = 33 ms.
     */
    public void setRepaintRate(int repaintRate) {
        this.repaintRate = repaintRate;

        int delay;
        if (repaintRate < 0) repaintRate = DEFAULT_REFRESH_RATE;
        if (repaintRate > 0) {
            delay = (int) Math.round(1000.0 / (double) repaintRate);
        } else {
            // A rate of zero cannot be divided into 1000, so the timer gets its longest interval
            // of one day instead.
            delay = MAX_REFRESH_INTERVAL;
        }

        repaintTimer.setInitialDelay(delay);
        repaintTimer.setDelay(delay);
    }

    /**
     * The timer runs only when a lab is attached, that lab reports active and the panel is open;
     * each call only starts or stops it when its running state has to change.
     */
    protected synchronized void startStopRepaintTimer() {
        boolean active = false;
        if (waxLab != null) {
            active = waxLab.isActive();
        }

        if (closed) {
            active = false;
        }

        if (active) {
            if (!repaintTimer.isRunning()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("start repaintTimer: " + this);
                }
                repaintTimer.start();
            }
        } else {
            if (repaintTimer.isRunning()) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.info("stop repaintTimer: " + this);
                }
                repaintTimer.stop();
            }
        }

    }

    public double getZoomRate() {
        return zoomRate;
    }

    /**
     * Pushes the rate to each deck in the current snapshot; decks created later by refreshDecks
     * are not given this value here.
     */
    public void setZoomRate(double zoomRate) {
        if (this.zoomRate == zoomRate) return;
        this.zoomRate = zoomRate;

        DvsDeck[] decks = dvsDecks;
        int num = decks.length;
        for (int i = 0; i < num; i++) {
            decks[i].setZoomRate(zoomRate);
        }
    }

    public double getMinZoomRate() {
        return minZoomRate;
    }

    public void setMinZoomRate(double minZoomRate) {
        this.minZoomRate = minZoomRate;
    }

    public double getMaxZoomRate() {
        return maxZoomRate;
    }

    public void setMaxZoomRate(double maxZoomRate) {
        this.maxZoomRate = maxZoomRate;
    }

    public WaxLabPluginContext getPluginContext() {
        return pluginContext;
    }

    public void setPluginContext(WaxLabPluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }

    public WaxLabDvsView getDvsView() {
        return dvsView;
    }

    public void setDvsView(WaxLabDvsView dvsView) {
        this.dvsView = dvsView;
    }

    protected void handleFullscreenChanged(boolean fullscreen) {
        dvsHeaderPanel.handleFullscreenChanged(fullscreen);
    }
}
