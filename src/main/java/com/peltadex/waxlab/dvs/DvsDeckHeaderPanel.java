/*
 * Shows a header for one scratch deck: the deck name on top and, below it, the current track's
 * title, artist and album, tempo and duration in a two-column grid. setScratchDeck fills in only
 * the name. The track text comes from refreshTrackInfo, which can be called directly or queued on
 * the Swing event thread through scratchResourceHasChanged. Track fields come from the deck's
 * media entry, with the deck's resource as a fallback for the title. The left-deck flag and the
 * deck layout mirror the columns, and view settings supply the background paint, colors and fonts.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.impl.WaxLabLiveFeederResource;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DvsDeckHeaderPanel extends JPanel {

    private static final long serialVersionUID = 3228870374177186925L;

    /**
     * Lets refreshTrackInfo be handed to SwingUtilities.invokeLater, so the labels are updated on
     * the event dispatch thread.
     */
    protected class RefreshTrackInfo implements Runnable {
        @Override
        public void run() {
            refreshTrackInfo();
        }
    }

    /**
     * One shared instance is reused for every queued refresh, so no new Runnable is allocated per
     * change.
     */
    private final RefreshTrackInfo refreshTrackInfo = new RefreshTrackInfo();

    private ScratchDeck scratchDeck;
    /**
     * Compared only against the horizontal constant in layoutDeckHeaderPanel; any other value gets
     * the vertical arrangement.
     */
    private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
    private boolean leftDeck;
    private WaxLabViewSettings viewSettings;
    /**
     * Stays null until set, and while null paintComponent draws nothing beyond the default
     * background.
     */
    private Paint backPaint;
    private JLabel lblDeckName;
    private JLabel lblTrackTitle;
    private JLabel lblTrackDetails;
    private JLabel lblTrackDuration;
    private JLabel lblTrackTempo;

    /**
     * Create the panel.
     */
    public DvsDeckHeaderPanel() {

        GridBagLayout gbl_panelTrack = new GridBagLayout();
        gbl_panelTrack.columnWidths = new int[] { 0, 0, 0 };
        gbl_panelTrack.rowHeights = new int[] { 0, 0, 0, 0 };
        gbl_panelTrack.columnWeights = new double[] { 0.0, 0.0,
                Double.MIN_VALUE };
        gbl_panelTrack.rowWeights = new double[] { 0.0, 0.0, 0.0,
                Double.MIN_VALUE };
        setLayout(gbl_panelTrack);

        lblDeckName = new JLabel("Deck Name");

        lblTrackTitle = new JLabel("Track Title");
        lblTrackTitle.setToolTipText("Track Title");

        lblTrackTempo = new JLabel("BPM");
        lblTrackTempo.setToolTipText("Tempo (BPM)");

        lblTrackDetails = new JLabel("Track Details");
        lblTrackDetails.setToolTipText("Track Details");

        lblTrackDuration = new JLabel("Duration");
        lblTrackDuration.setToolTipText("Duration");

        // With the defaults (leftDeck false, vertical layout), the first layout puts tempo and
        // duration in column 0 and title and details in column 1.
        layoutDeckHeaderPanel();
    }

    @Override
    public String toString() {
        String sn = getClass().getName() + "@"
                + Integer.toHexString(hashCode());
        return sn + "[bounds=" + getBounds() + "]";
    }

    public ScratchDeck getScratchDeck() {
        return scratchDeck;
    }

    public void setScratchDeck(ScratchDeck scratchDeck) {
        this.scratchDeck = scratchDeck;
        // Only the deck name is refreshed here; the track labels keep their text until
        // refreshTrackInfo runs.
        refreshDeckInfo();
    }

    protected void layoutDeckHeaderPanel() {
        // Clears all children so that each call re-adds the five labels with freshly computed
        // constraints, and none is left with stale ones.
        removeAll();

        boolean leftDeck = this.leftDeck;
        // The horizontal layout always uses the left-deck arrangement, whatever the leftDeck field
        // holds.
        if (deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL) {
            leftDeck = true;
        }

        GridBagConstraints gbc_lblDeckName = new GridBagConstraints();
        gbc_lblDeckName.gridwidth = 2;
        // The deck name spans both columns. It is right-aligned only for a left deck in a
        // non-horizontal layout. For example, a right deck or any horizontal layout gives WEST.
        gbc_lblDeckName.anchor = leftDeck
                && deckLayout != WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL ? GridBagConstraints.EAST
                : GridBagConstraints.WEST;
        gbc_lblDeckName.gridx = 0;
        gbc_lblDeckName.gridy = 0;
        add(lblDeckName, gbc_lblDeckName);

        GridBagConstraints gbc_lblTrackTitle = new GridBagConstraints();
        gbc_lblTrackTitle.anchor = leftDeck ? GridBagConstraints.WEST
                : GridBagConstraints.EAST;
        // The title and details cells carry all the horizontal weight, so they take the spare
        // width while tempo and duration stay at preferred size.
        gbc_lblTrackTitle.weightx = 1.0;
        gbc_lblTrackTitle.gridx = leftDeck ? 0 : 1;
        gbc_lblTrackTitle.gridy = 1;
        add(lblTrackTitle, gbc_lblTrackTitle);

        GridBagConstraints gbc_lblTrackDetails = new GridBagConstraints();
        gbc_lblTrackDetails.weightx = 1.0;
        gbc_lblTrackDetails.anchor = leftDeck ? GridBagConstraints.WEST
                : GridBagConstraints.EAST;
        gbc_lblTrackDetails.gridx = leftDeck ? 0 : 1;
        gbc_lblTrackDetails.gridy = 2;
        add(lblTrackDetails, gbc_lblTrackDetails);

        GridBagConstraints gbc_lblTrackTempo = new GridBagConstraints();
        // Tempo and duration always sit in the column opposite the title, aligned toward the outer
        // edge.
        gbc_lblTrackTempo.anchor = leftDeck ? GridBagConstraints.EAST
                : GridBagConstraints.WEST;
        gbc_lblTrackTempo.gridx = leftDeck ? 1 : 0;
        gbc_lblTrackTempo.gridy = 1;
        add(lblTrackTempo, gbc_lblTrackTempo);

        GridBagConstraints gbc_lblTrackDuration = new GridBagConstraints();
        gbc_lblTrackDuration.anchor = leftDeck ? GridBagConstraints.EAST
                : GridBagConstraints.WEST;
        gbc_lblTrackDuration.gridx = leftDeck ? 1 : 0;
        gbc_lblTrackDuration.gridy = 2;
        add(lblTrackDuration, gbc_lblTrackDuration);
    }

    /**
     * A null from any settings getter leaves that property as it was. The title color applies to
     * all four track labels. The title font goes to title and tempo, and the details font goes to
     * details and duration.
     */
    public void refreshViewSettings() {

        WaxLabViewSettings viewSettings = getViewSettings();
        if (viewSettings == null) {
            return;
        }

        Paint paint = viewSettings.getDvsDeckBackground();
        if (paint != null) {
            // setBackPaint only stores the paint, so the new background appears on the next
            // repaint.
            setBackPaint(paint);
        }

        Color col = viewSettings.getDvsDeckNameColor();
        if (col != null) {
            lblDeckName.setForeground(col);
        }

        Font font = viewSettings.getDvsDeckNameFont();
        if (font != null) {
            lblDeckName.setFont(font);
        }

        col = viewSettings.getDvsTitleColor();
        if (col != null) {
            lblTrackTitle.setForeground(col);
            lblTrackTempo.setForeground(col);
            lblTrackDetails.setForeground(col);
            lblTrackDuration.setForeground(col);
        }

        font = viewSettings.getDvsTitleFont();
        if (font != null) {
            lblTrackTitle.setFont(font);
            lblTrackTempo.setFont(font);
        }

        font = viewSettings.getDvsDetailsFont();
        if (font != null) {
            lblTrackDetails.setFont(font);
            lblTrackDuration.setFont(font);
        }
    }

    /**
     * A missing deck or a null name both show as empty text.
     */
    public void refreshDeckInfo() {
        ScratchDeck scratchDeck = this.scratchDeck;
        String deckName = null;
        if (scratchDeck != null) {
            deckName = scratchDeck.getName();
        }

        if (deckName == null) {
            deckName = "";
        }
        lblDeckName.setText(deckName);
    }

    /**
     * The resource is the media entry's own, or else the deck's scratch resource. With no deck,
     * every lookup gets nulls and each label shows a single space.
     */
    public void refreshTrackInfo() {

        MediaEntry mediaEntry = null;
        Resource resource = null;
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            mediaEntry = deck.getMediaEntry();
            if (mediaEntry != null) {
                resource = mediaEntry.getResource();
            }
            if (resource == null) {
                resource = deck.getScratchResource();
            }
        }

        String title = getTrackTitle(mediaEntry, resource);
        // A single space rather than empty text keeps a line of text in the label, so the header's
        // height does not change when data is missing.
        if (title == null || title.length() < 1)
            title = " ";
        lblTrackTitle.setText(title);

        // Artist and album are trimmed and joined with a spaced bar. For example, "A " and " B"
        // give "A  |  B", while an artist alone gives "A".
        String details = "";
        String artist = getTrackArtist(mediaEntry, resource);
        if (artist != null) {
            artist = artist.trim();
            if (artist.length() > 0)
                details += artist;
        }
        String album = getTrackAlbum(mediaEntry, resource);
        if (album != null) {
            album = album.trim();
            if (album.length() > 0) {
                if (details.length() > 0)
                    details += "  |  " + album;
                else
                    details += album;
            }
        }
        if (details.length() < 1)
            details = " ";
        lblTrackDetails.setText(details);

        String tempo = null;
        double bpm = getTrackBpm(mediaEntry, resource);
        if (bpm > 0) {
            // Rounds to two decimals. For example, 127.996 becomes 12799.6, which rounds to 12800
            // and then to 128.0, shown as "128.0". Values of zero or below mean no tempo, and the
            // label is left blank.
            bpm = Math.round(bpm * 100.0) / 100.0;
            tempo = String.valueOf(bpm);
        }
        if (tempo == null || tempo.length() < 1)
            tempo = " ";
        lblTrackTempo.setText(tempo);

        String sDuration = null;
        double duration = getTrackDuration(mediaEntry, resource);
        // With no media entry, the duration is NaN, and NaN >= 0 is false, so the label stays
        // blank.
        if (duration >= 0) {
            sDuration = formatTrackDuration(duration);
        }
        if (sDuration == null || sDuration.length() < 1)
            sDuration = " ";
        lblTrackDuration.setText(sDuration);

    }

    /**
     * Tries in order: the media entry's non-empty title, a fixed marker for a live-feed resource,
     * the file name of a file resource, and then the URI path. An IOException from getFile falls
     * through to the URI attempt.
     */
    protected String getTrackTitle(MediaEntry mediaEntry, Resource resource) {

        if (mediaEntry != null) {
            String title = mediaEntry.getTitle();
            if (title != null && title.length() > 0) {
                return title;
            }
        }

        if (resource != null) {

            if (resource instanceof WaxLabLiveFeederResource) {
                return "<Live-Feed>";
            }

            if (resource.isFile()) {
                try {
                    File file = resource.getFile();
                    if (file != null) {
                        return file.getName();
                    }
                } catch (IOException ioe) {

                }
            }

            // A null URI returns null. Any exception from getURI is swallowed, and the method
            // falls through to return null.
            try {
                URI uri = resource.getURI();
                if (uri == null) {
                    return null;
                } else {
                    return uri.getPath();
                }
            } catch (Exception e) {

            }
        }

        return null;
    }

    protected String getTrackAlbum(MediaEntry mediaEntry, Resource resource) {
        if (mediaEntry != null) {
            String album = mediaEntry.getAlbum();
            if (album != null && album.length() > 0) {
                return album;
            }
        }

        return null;
    }

    /**
     * Falls back to the album artist when the artist is null or empty. Neither method looks at the
     * resource.
     */
    protected String getTrackArtist(MediaEntry mediaEntry, Resource resource) {
        if (mediaEntry != null) {
            String artist = mediaEntry.getArtist();
            if (artist == null || artist.length() < 1) {
                artist = mediaEntry.getAlbumArtist();
            }
            if (artist != null && artist.length() > 0) {
                return artist;
            }
        }

        return null;
    }

    /**
     * Returns 0.0 when no audio entry exists, which refreshTrackInfo treats as no tempo.
     */
    protected double getTrackBpm(MediaEntry mediaEntry, Resource resource) {
        if (mediaEntry != null) {
            AudioEntry ae = mediaEntry.getAudioEntry();
            if (ae != null) {
                return ae.getBpm();
            }
        }

        return 0.0;
    }

    protected double getTrackDuration(MediaEntry mediaEntry, Resource resource) {
        if (mediaEntry != null) {
            return mediaEntry.getDuration();
        }

        return Double.NaN;
    }

    /**
     * Rounds to whole seconds and pads the seconds to two digits using 100 + secs with the first
     * digit dropped. For example, 125.4 gives 125 s, which is 2 min 5 s, so "105" becomes "05" and
     * the result is "2:05". 42.6 gives "0:43".
     */
    protected String formatTrackDuration(double duration) {
        if (duration < 0.0) {
            return null;
        }

        long secs = Math.round(duration);
        if (secs < 60) {
            return "0:" + Integer.toString(100 + (int) secs).substring(1);
        }
        long mins = secs / 60;
        secs %= 60;
        return Integer.toString((int) mins) + ":"
                + Integer.toString(100 + (int) secs).substring(1);
    }

    /**
     * The deck argument is not used. The queued refresh reads the scratchDeck field when it runs,
     * so it shows whatever deck is set at that moment.
     */
    public void scratchResourceHasChanged(ScratchDeck deck) {
        SwingUtilities.invokeLater(refreshTrackInfo);
    }

    public WaxLabViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(WaxLabViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        refreshViewSettings();
    }

    /**
     * Returns the details label, which shows both artist and album.
     */
    protected JLabel getLblTrackArtist() {
        return lblTrackDetails;
    }

    /**
     * When opaque, super.paintComponent first fills with the background color, then backPaint is
     * painted over the whole area. A non-opaque panel lets its parent show through.
     */
    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        /*
         * Only fill color if this panel is opaque.
         */
        if (isOpaque()) {
            Paint p = backPaint;
            if (p != null) {
                g2d.setPaint(p);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
        }
    }

    public Paint getBackPaint() {
        return backPaint;
    }

    public void setBackPaint(Paint backPaint) {
        this.backPaint = backPaint;
    }

    public int getDeckLayout() {
        return deckLayout;
    }

    public void setDeckLayout(int deckLayout) {
        // An unchanged value returns early, so no needless removeAll and re-add happens.
        // setLeftDeck does the same.
        if (this.deckLayout == deckLayout) {
            return;
        }
        this.deckLayout = deckLayout;
        layoutDeckHeaderPanel();
    }

    public boolean isLeftDeck() {
        return leftDeck;
    }

    public void setLeftDeck(boolean leftDeck) {
        if (this.leftDeck == leftDeck) {
            return;
        }
        this.leftDeck = leftDeck;
        layoutDeckHeaderPanel();
    }
}
