/*
 * Shows picture items in a panel, cross-fading from the previous item to the one most recently
 * set. Each frame is composed into an offscreen buffer that paintComponent copies to the screen,
 * and the buffer is rebuilt at the panel's size on every layout. setCurrentItem loads the item's
 * image if none is cached on it and starts a repeating Swing timer; each tick, perform derives the
 * fade fraction from elapsed wall-clock time, repaints the buffer and requests a screen repaint.
 * When a fade ends, the incoming item becomes the outgoing one, and then either a newer current
 * item starts another fade or the timer stops. Item swaps are made while holding the panel's
 * monitor.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.Resource;
import com.dravivik.util.media.manager.PictureUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.Timer;

public class SlideShowViewerPanel extends JPanel {
    private static final long serialVersionUID = 8278128685370636108L;

    /**
     * Logs image load failures and the end of each transition.
     */
    private static final Logger logger = Logger.getLogger(SlideShowViewerPanel.class.getName());
    
    public static final int DEFAULT_TRANSITION_MILLIS = 1000;
    /**
     * Tick interval in milliseconds; 40 ms gives about 25 frames per second.
     */
    public static final int DEFAULT_TIMER_DELAY = 40;
    
    /**
     * Frame composed by paintBuffer and copied to the screen by paintComponent; it is replaced
     * whenever the panel is laid out.
     */
    private BufferedImage bufferedImage;
    
    private PicturePlayerItem currentItem;
    /**
     * Passed through to PictureUtil.drawImage for both pictures.
     */
    private boolean proportial = true;
    
    private Timer timer;
    private int timerDelay = DEFAULT_TIMER_DELAY;
    private int transitionMillis = DEFAULT_TRANSITION_MILLIS;
    
    /**
     * oldItem fades out while newItem fades in; transition is the fraction from 0 to 1, and
     * transitionStart is 0 until the first tick of a fade records its start.
     */
    private PicturePlayerItem oldItem;
    private PicturePlayerItem newItem;
    private float transition;
    private long transitionStart;

    /**
     * Handles Timer events of SlideShowViewerPanel.
     */
    protected class TimerHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Swing timers fire on the event dispatch thread, so perform and its painting run
            // there.
            SlideShowViewerPanel.this.perform();
        }
    }
    
    public SlideShowViewerPanel() {
        super();
        
        timer = new Timer(timerDelay, new TimerHandler());
        timer.setRepeats(true);
        // Coalescing merges queued ticks when painting falls behind, and the zero initial delay
        // makes the first tick fire as soon as the timer starts.
        timer.setCoalesce(true);
        timer.setInitialDelay(0);
        timer.setDelay(timerDelay);
        
        // Gives paintComponent a buffer before the first layout, at 1x1 while the panel has no
        // size.
        prepareBuffer();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        // The local copy keeps drawing on one image even if prepareBuffer replaces the field
        // meanwhile.
        BufferedImage bi = bufferedImage;
        if (bi != null) {
            applyRenderingHints((Graphics2D)g);
            g.drawImage(bi, 0, 0, null);
        }
    }

    protected void applyRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
        
        // Rebuilds the buffer at the new size; without this the old frame would keep its old
        // dimensions.
        prepareBuffer();
    }
    
    protected synchronized void prepareBuffer() {
        int width = getWidth();
        int height = getHeight();
        
        // An unsized panel reports 0, and BufferedImage rejects a zero dimension, so both sides
        // are clamped to 1.
        if (width < 1) width = 1;
        if (height < 1) height = 1;
        
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The new image is fully painted before it is published, and the old one is flushed only
        // afterwards.
        paintBuffer(bi);
        
        BufferedImage old = bufferedImage;
        
        bufferedImage = bi;
        
        if (old != null) {
            old.flush();
        }
    }

    protected void paintBuffer(BufferedImage bi) {
        int width = bi.getWidth();
        int height = bi.getHeight();
        
        Graphics2D g = (Graphics2D)bi.getGraphics();
        
        Color bgcolor = Color.BLACK;
        g.setColor(bgcolor);
        g.fillRect(0, 0, width, height);
        
        applyRenderingHints(g);
        
        // Both layers read one snapshot of the fraction so that their alphas add up to 1.
        float transition = this.transition;
        
        PicturePlayerItem item1 = oldItem;
        if (item1 != null) {
            BufferedImage img1 = item1.getBufferedImage();
            if (img1 != null) {
                // For example, a transition of 0.25 draws the old picture at alpha 0.75 and the
                // new one at 0.25; a layer whose alpha is 0 is skipped.
                float alpha = 1.0f - transition;
                if (alpha > 0.0f) {
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                    PictureUtil.drawImage(img1, this, g, width, height, bgcolor, proportial);
                }
            }
        }
        
        PicturePlayerItem item2 = newItem;
        if (item2 != null) {
            BufferedImage img2 = item2.getBufferedImage();
            if (img2 != null) {
                float alpha = transition;
                if (alpha > 0.0f) {
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                    PictureUtil.drawImage(img2, this, g, width, height, bgcolor, proportial);
                }
            }
        }
        
        g.dispose();
    }

    public PicturePlayerItem getCurrentItem() {
        return currentItem;
    }
    
    public void setCurrentItem(PicturePlayerItem currentItem) {
        // Uses the image cached on the item if there is one; otherwise it decodes the item's
        // resource stream.
        BufferedImage image = (currentItem == null ? null : currentItem.getBufferedImage());
        if (image == null && currentItem != null) {
            try {
                Resource resource = currentItem.getResource();
                InputStream s = resource.createInputStream();
                try {
                    image = PictureUtil.createBufferedImage(s);
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                // On failure the item still becomes current but has no image, so paintBuffer skips
                // it.
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        
        synchronized (this) {
            if (currentItem != null && image != null) {
                currentItem.setBufferedImage(image);
            }
            
            this.currentItem = currentItem;
            
            // newItem is filled only when no fade is pending; during a running fade, perform picks
            // up currentItem when that fade completes.
            if (newItem == null) newItem = currentItem;
            
            timer.start();
        }        
    }

    public boolean isProportial() {
        return proportial;
    }

    public void setProportial(boolean proportial) {
        this.proportial = proportial;
    }

    public int getTransitionMillis() {
        return transitionMillis;
    }

    public void setTransitionMillis(int transitionMillis) {
        this.transitionMillis = transitionMillis;
    }

    public int getTimerDelay() {
        return timerDelay;
    }

    public void setTimerDelay(int timerDelay) {
        this.timerDelay = timerDelay;
        
        // Applies the new interval to the existing timer as well.
        timer.setDelay(timerDelay);
    }
    
    protected void perform() {
        long time = System.currentTimeMillis();
        
        if (transitionStart == 0) {
            transitionStart = time;
        }
        
        float trans;
        final long elapsed = (time - transitionStart);
        // The first tick of a fade, where elapsed is 0, yields fraction 0.
        if (elapsed <= 0) {
            trans = 0.0f;
        } else {
            // For example, 400 ms elapsed with transitionMillis 1000 gives 0.4; a transitionMillis
            // of 0 divides to Infinity and is clamped to 1.
            trans = (float)elapsed / (float)transitionMillis;
            if (trans >= 1.0f) {
                trans = 1.0f;

                BufferedImage oldImage = null;
                try {
                    // switch items
                    // start new transition or finish
                    synchronized (this) {
                        PicturePlayerItem old = oldItem;
                        // The outgoing image is flushed, after the lock is released, only if that
                        // item differs from newItem, because newItem becomes oldItem and is still
                        // drawn.
                        if (old != null && old != newItem) {
                            oldImage = old.getBufferedImage();
                        }
                        oldItem = newItem;

                        transitionStart = 0;
                        trans = 0;

                        // A current item set during the fade starts a new fade to it; otherwise
                        // the finished item stays as oldItem at full opacity and the timer stops.
                        if (currentItem != null && currentItem != newItem) {
                            newItem = currentItem;
                        } else {
                            newItem = null;
                            timer.stop();

                            logger.info("Transition completed.");
                        }
                    }
                } finally {
                    if (oldImage != null) {
                        oldImage.flush();
                    }
                }
            }
        }
        transition = trans;
        
        paintBuffer(bufferedImage);
        
        repaint();
    }
}
