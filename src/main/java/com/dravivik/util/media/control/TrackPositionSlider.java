/*
 * Shows a Player's position within its current item on a slider, and seeks when the user moves the
 * slider. While the player is playing, a repeating Swing Timer polls the normalized position and
 * scales it by a maximum equal to the slider's pixel width. A model ChangeListener sends values
 * the user sets back through setNormalPosition. The refreshing flag keeps values written by
 * polling and layout from being sent back as seeks. Player callbacks start and stop the timer and
 * track the current item.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.Player;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.PlayerListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A UI slider control used to display the track position of an audio player.  If the track
 * position is adjusted, playback will advance to that position in the track.
 */
public class TrackPositionSlider extends FaderSlider
{
    private static final long serialVersionUID = -814743860331279232L;

    // constants
    
    /**
     * The default delay between time adjustments to the slider.
     */
    public final static int DEFAULT_ADJUST_DELAY = 500;
    
    // attributes
    
    private Player player;
    
    /**
     * Held as a single instance so that the listener removed when the player changes is the same
     * object that was added.
     */
    private final PlayerHandler playerHandler = new PlayerHandler();

    private Timer adjustTimer;

    /**
     * The item whose position is polled and set. It is cleared on stop, so no seek is sent until a
     * new item is reported.
     */
    private PlayerItem currentItem;
    
    /**
     * Kept equal to the component width by doLayout, so each slider step is one pixel. It stays 0
     * until the first layout, so polling writes 0 until then.
     */
    private int maximumValue;
    
    /**
     * Avoids recursive calls to {@link #setValue}.
     */    
    private boolean refreshing;
    
    /**
     * Milliseconds after a click on the track during which polling leaves the value alone, so a
     * stale position does not overwrite the user's seek.
     */
    private long trackClickAdjustDelay = 1000;
    
    // constructors
    
    public TrackPositionSlider()
    {
        super();

        // Starts disabled with a range of 0 to 1; polling enables the slider once a position is
        // known.
        setValue(0);
        setMinimum(0);
        setMaximum(1);
        setEnabled(false);
        setOpaque(false);
        setToolTipText("Track Position");
        
        // Fires every DEFAULT_ADJUST_DELAY milliseconds, but only after handleStateChanged starts
        // it on STATE_PLAYING.
        adjustTimer = new Timer(DEFAULT_ADJUST_DELAY, new AdjustHandler());
        adjustTimer.setRepeats(true);

        getModel().addChangeListener(new ChangeHandler());
    }
    
    // properties
    
    public Player getAudioPlayer()
    {
        return player;
    }
    
    public synchronized void setAudioPlayer(Player newAudioPlayer)
    {
        // Returning on the same player avoids adding the same listener twice.
        if (player == newAudioPlayer) {
            return;
        }
        if (player != null) {
            player.removePlayerListener(playerHandler);
        }
        
        player = newAudioPlayer;
        
        if (player != null) {
            player.addPlayerListener(playerHandler);
            // Picks up an item that is already loaded without waiting for an itemChanged callback.
            handleItemChanged(player);
        }
        
        // Also runs for null, which is treated as stopped: the timer halts and the slider resets.
        handleStateChanged(newAudioPlayer);
    }
    
    // AWT methods
    
    public void doLayout()
    {
        super.doLayout();
        
        try {
            // setMaximum can clamp the value and fire a change event; the flag keeps that from
            // becoming a seek.
            refreshing = true;
            maximumValue = this.getWidth();
            setMaximum(maximumValue);
        } finally {
            refreshing = false;
        }
    }
    
    // Swing methods
    
    public String getToolTipText(MouseEvent event)
    {
        PlayerItem item = currentItem;
        if (item == null) {
            return null;
        }
        
        Player p = player;
        if (p == null) {
            return null;
        }
        
        // A negative time means the position is unknown, so no tooltip is shown.
        double millis = p.getTimePosition(item);
        if (millis < 0) {
            return null;
        }
        long secs = (long) (millis / 1000.);
        String s;
        if (secs < 60) {
            s = "0:";
        } else {
            long mins = secs / 60L;
            secs %= 60L;
            s = Long.toString(mins) + ':';
        }
        
        // Adding 100 and dropping the first digit pads seconds to two digits, e.g. 125300 ms gives
        // 125 s, then "2:" plus "105".substring(1), which is "2:05".
        return s + Long.toString(100 + secs).substring(1);
    }
    
    public String getToolTipText()
    {
        PlayerItem item = currentItem;
        if (item == null) {
            return null;
        }
        
        MediaEntry me = item.getMediaEntry();
        if (me != null) {
            String title = me.getTitle();
            if (title != null && title.length() > 0) {
                return title;
            }
        }
        
        Resource res = item.getResource();
        if (res != null) {
            return res.toString();
        }
        
        return null;
    }
    
    // attributes
    
    public long getTrackClickAdjustDelay()
    {
        return trackClickAdjustDelay;
    }
    
    public void setTrackClickAdjustDelay(long trackClickAdjustDelay)
    {
        this.trackClickAdjustDelay = trackClickAdjustDelay;
    }
    
    // protected methods
    
    protected void handleStateChanged(Player player)
    {
        // 0 = closed, 1 = playing, 2 = stopped
        int state = player == null ? Player.STATE_STOPPED : player.getState();
        // Only these three states act; any other value leaves the timer and slider as they are.
        switch (state) {
        case Player.STATE_STOPPED:
            adjustTimer.stop();
            this.setEnabled(false);
            currentItem = null;
            // This is not guarded by refreshing, but ChangeHandler finds currentItem null, so no
            // seek is sent.
            this.setValue(0);
            break;
        case Player.STATE_PLAYING:
            adjustTimer.start();
            break;
        case Player.STATE_PAUSED:
            adjustTimer.stop();
            break;
        }
    }
    
    protected void handleItemChanged(Player player)
    {
        // Requires a non-null player; setAudioPlayer only calls this after its own null check.
        PlayerItem item = player.getCurrentItem();
        this.currentItem = item;
    }
        
    // protected classes
    
    /**
     * Watches for player state changes and item changes and adjusts the track position slider accordingly.
     */
    protected class PlayerHandler implements PlayerListener
    {
        public void stateChanged(Player player)
        {
            handleStateChanged(player);
        }
        
        public void itemChanged(Player player)
        {
            handleItemChanged(player);
        }
    }
    
    /**
     * ActionListener that adjusts the track position value periodically to track the player's
     * actual position.
     */
    protected class AdjustHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // ignore user-triggered adjustments
            if (getValueIsAdjusting()) {
                return;
            }
            
            // if clicked recently, ignore
            long trackClickElapsed = System.currentTimeMillis() - getTrackClickMillis();
            // The non-negative check means a click time in the future, such as after a clock
            // change, does not suppress polling.
            if (trackClickElapsed < trackClickAdjustDelay && trackClickElapsed >= 0) {
                return;
            }
            
            // read position from player
            double pos = -1;
            Player p = player;
            if (p != null) {
                PlayerItem i = currentItem;
                if (i != null) {
                    pos = p.getNormalPosition(i);
                }
            }
                       
            // refresh slider
            try {
                refreshing = true;
                // An unknown position disables the slider and parks it at 0.
                if (pos < 0) {
                    if (isEnabled()) {
                        setEnabled(false);
                    }
                    TrackPositionSlider.this.setValue(0);
                } else {
                    // For example, pos 0.25 with maximumValue 400 gives value 100.
                    int val = (int) Math.round(pos * maximumValue);
                    TrackPositionSlider.this.setValue(val);
                    if (!isEnabled()) {
                        setEnabled(true);
                    }
                }                
            } finally {
                refreshing = false;
            }
        }            
    }

    protected class ChangeHandler implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (refreshing) {
                return;
            }
            // Changes made while dragging are skipped; the seek happens once the model reports
            // that adjusting has ended.
            if (getValueIsAdjusting()) {
                return;
            }            
            
            // For example, value 100 out of maximum 400 seeks to 0.25 of the item.
            double pos = (double) getValue() / getMaximum();
            Player p = player;
            if (p != null) {
                PlayerItem i = currentItem;
                if (i != null) {
                    p.setNormalPosition(i, pos);
                }
            }                
        }
    }
}
