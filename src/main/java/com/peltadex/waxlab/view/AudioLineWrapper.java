/*
 * Shows an audio line as a scroll view holding a tile view, whose single line view draws the
 * line's chunk model with a renderer chosen by the configured render mode. The constructor sizes
 * the track and calls init, which registers the inherited chunk handler with the chunk model;
 * dispose removes it again. refresh rebuilds the renderer and tile view only when their mode or
 * size changed, and registers or unregisters the wrapper with the panel as recording starts and
 * stops. The class also opens audio files as single chunks and creates new audio models to receive
 * modified frames.
 */
package com.peltadex.waxlab.view;

import com.peltadex.model.AudioModel;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.view.ChunkModelLineView;
import com.peltadex.model.view.ChunkRenderer;
import com.peltadex.model.view.LineManager;
import com.peltadex.model.view.LineView;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.WaxLab;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Paint;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class AudioLineWrapper extends AbstractLineWrapper {
    private static final Logger logger =
            Logger.getLogger(AudioLineWrapper.class.getName());

    private final AudioLine audioLine;
    private ChunkModelLineView chunkModelLineView;
    private ChunkRenderer audioChunkRenderer;
    /**
     * Initial capacity handed to the audio chunk renderer when refresh creates it; setViewSettings
     * fills it from the settings.
     */
    private int audioInitCapacity;
    private Color[] faderShadeColors;
    private int faderInitCapacity;
    /**
     * Render mode the current renderer was built for; a different configured mode makes refresh
     * discard the renderer.
     */
    private String audioRenderMode;

    /** Previous recording chunk. */
    private LineChunk prevRecChunk;

    public AudioLineWrapper(
            MultiLinePanel panel,
            AudioLine audioLine,
            ViewLayout layout,
            int gridIndex,
            LineManager manager,
            WaxLabViewSettings viewSettings) {
        super(panel, audioLine, layout, gridIndex);

        this.audioLine = audioLine;
        setLineManager(manager);

        int trackSize = audioLine.getTrackSize();
        // A negative track size on the line falls back to the audio view size from the view
        // settings.
        if (trackSize < 0) {
            trackSize = viewSettings.getAudioViewSize();
        }
        setTrackSize(trackSize);

        ScrollView scrollView = new ScrollView();
        setScrollView(scrollView);

        setRecRefreshToPos(false);

        init();
    }

    @Override
    protected void init() {
        super.init();

        ChunkModel chunkModel = this.line.getChunkModel();
        if (chunkModel != null) {
            // A line without a chunk model gets no listener, and dispose checks the same way
            // before removing it.
            chunkModel.registerChunkListener(chunkHandler);
        }
    }

    @Override
    public void dispose() {

        ChunkModel chunkModel = line.getChunkModel();
        if (chunkModel != null) {
            chunkModel.unregisterChunkListener(chunkHandler);
        }

        // The listener is removed before the superclass tears down.
        super.dispose();
    }

    public final AudioLine getAudioLine() {
        return audioLine;
    }

    public int getAudioInitCapacity() {
        return audioInitCapacity;
    }

    public void setAudioInitCapacity(int audioInitCapacity) {
        this.audioInitCapacity = audioInitCapacity;
    }

    public Color[] getFaderShadeColors() {
        return faderShadeColors;
    }

    public void setFaderShadeColors(Color[] faderShadeColors) {
        this.faderShadeColors = faderShadeColors;
    }

    public int getFaderInitCapacity() {
        return faderInitCapacity;
    }

    public void setFaderInitCapacity(int faderInitCapacity) {
        this.faderInitCapacity = faderInitCapacity;
    }

    @Override
    public long computeTimeLength() {
        return line.computeTimeLength();
    }

    @Override
    public void refresh() {

        // Update audio line
        AudioLineConfig config = audioLine.getAudioLineConfig();
        String audioRenderMode = null;
        if (config != null) {
            audioRenderMode = config.getAudioRenderMode();
        }
        // A missing config or mode falls back to Peaks.
        if (audioRenderMode == null) {
            audioRenderMode = "Peaks";
        }
        // A changed mode drops the renderer so the block below builds one for the new mode; an
        // unchanged mode keeps the existing renderer.
        if ((audioRenderMode != null) &&
                (!audioRenderMode.equals(this.audioRenderMode))) {
            this.audioRenderMode = audioRenderMode;
            audioChunkRenderer = null;
        }

        if (chunkModelLineView == null) {
            chunkModelLineView = new ChunkModelLineView();
        }
        // The view is kept across refreshes but rebound to the chunk model each time, so a
        // replaced model is picked up.
        chunkModelLineView.setChunkModel(audioLine.getChunkModel());
        if (audioChunkRenderer == null) {
            audioChunkRenderer =
                    ChunkRendererUtil.getInstance().createAudioChunkRenderer(
                            audioRenderMode,
                            audioInitCapacity,
                            viewSettings);
        }
        chunkModelLineView.setChunkRenderer(audioChunkRenderer);
        chunkModelLineView.setLineManager(lineManager);
        layoutLineView(chunkModelLineView);
        lineViews = new LineView[] { chunkModelLineView };
        setLineViews(lineViews);

        // Update tile view
        int tileWidth = this.trackSize;
        // Tiles are square, trackSize on each side and at least 1; a track size of 0 gives 1 by 1
        // tiles.
        if (tileWidth < 1) {
            tileWidth = 1;
        }
        int tileHeight = this.trackSize;
        if (tileHeight < 1) {
            tileHeight = 1;
        }
        TileView tileView = this.tileView;
        if (tileView != null) {
            // A size change flushes the old tiles and a new tile view is built below, since the
            // cached tiles have the old size.
            if (tileView.getTileWidth() != tileWidth ||
                    tileView.getTileHeight() != tileHeight) {
                tileView.flush();
                tileView = null;
            }
        }
        if (tileView == null) {
            int maxTileCacheCount = viewSettings.getAudioTileCacheCount();
            // The tile cache always holds at least one tile.
            if (maxTileCacheCount < 1) {
                maxTileCacheCount = 1;
            }
            Paint audioLineBackground = viewSettings.getAudioViewBackground();
            tileView = new TileView(tileWidth,
                    tileHeight,
                    maxTileCacheCount,
                    audioLineBackground);
            setTileView(tileView);
            // The new tile view becomes the scroll view's only view.
            scrollView.setViews(new View[] { tileView });
        }
        // Line views are replaced on every refresh, whether or not the tile view is new, and
        // invalidate makes the tiles redraw.
        tileView.replaceAllViews(lineViews);
        tileView.invalidate();

        LineChunk oldChunk = prevRecChunk;
        LineChunk recChunk = audioLine.getRecChunk();
        // Chunks are compared by identity. The panel is told when recording starts (null to
        // non-null) and when it stops (to null); swapping one recording chunk for another only
        // updates the chunk, since the wrapper is already registered.
        if (recChunk != oldChunk) {
            prevRecChunk = recChunk;
            setRecChunk(recChunk);
            if (recChunk == null) {
                // Deregister recording line
                panel.unregisterRecordingWrapper(this);
            } else {
                if (oldChunk == null) {
                    // Register recording line
                    panel.registerRecordingWrapper(this);
                }
            }
        }
    }

    @Override
    public void layout() {

        int orient = this.orientation;
        // Orientations 0 and 1 lay the line out horizontally.
        boolean horiz =
                (orient == 0) ||
                (orient == 1);

        // Update preferred size
        if (scrollView != null) {
            Dimension prefSize = scrollView.getPreferredSize();
            // The preferred size is square at trackSize; the grid weights below decide which
            // direction it stretches.
            prefSize.width = trackSize;
            prefSize.height = trackSize;
            scrollView.setPreferredSize(prefSize);
        }

        // Add wrapper view to view layout if necessary
        View wrapperView = scrollView;
        if (wrapperView != null) {
            int index = this.getGridIndex();
            GridBagConstraints gbc = new GridBagConstraints();
            // Horizontal lines stack as rows (gridy = index) and stretch across; vertical ones
            // stand as columns (gridx = index) and stretch downward.
            if (horiz) {
                gbc.gridx = 0;
                gbc.gridy = index;
                gbc.weightx = 1.0;
                gbc.weighty = 0.0;
            } else {
                gbc.gridx = index;
                gbc.gridy = 0;
                gbc.weightx = 0.0;
                gbc.weighty = 1.0;
            }
            gbc.fill = GridBagConstraints.BOTH;

            ViewLayout viewLayout = this.viewLayout;
            if (viewLayout != null) {
                // Removing first keeps repeated layouts from adding the view twice; a negative
                // grid index leaves it removed.
                viewLayout.removeView(wrapperView);
                if (index >= 0) {
                    viewLayout.addView(wrapperView, gbc);
                }
            }
        }

    }

    @Override
    public void setViewSettings(WaxLabViewSettings viewSettings) {
        super.setViewSettings(viewSettings);

        // Capacities are stored for the next renderer. An existing tile view gets the new cache
        // count (at least 1) and background at once, while a tile view not yet built reads them in
        // refresh.
        if (viewSettings != null) {
            setAudioInitCapacity(viewSettings.getAudioInitCapacity());
            setFaderInitCapacity(viewSettings.getFaderInitCapacity());
            TileView tileView = this.tileView;
            if (tileView != null) {
                int maxTileCacheCount = viewSettings.getAudioTileCacheCount();
                if (maxTileCacheCount < 1) {
                    maxTileCacheCount = 1;
                }
                tileView.setMaxTileCacheCount(maxTileCacheCount);
                tileView.setBackground(viewSettings.getAudioViewBackground());
            }
        }
    }

    @Override
    public File showOpenFileDialog() throws Exception {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle("Open Audio File");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        FileFilter fileFilter = new WaxLabFileFilters.AudioFileFilter();
        chooser.setFileFilter(fileFilter);
        // A cancelled dialog returns null; only a single file passing the audio filter can be
        // chosen.
        int rc = chooser.showOpenDialog(panel);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /**
     * The changed frames go to a new WAV in the content directory, in the format of the model's
     * own file (16-bit PCM when it has none).
     */
    @Override
    protected LineModel createModifyTargetModel(LineModel model) throws Exception {
        AbstractWaxLabPanel waxPanel = this.panel.getWaxLabPanel();
        WaxLab waxLab = waxPanel == null ? null : waxPanel.getWaxLab();
        // Without a WaxLab, or for a model that is not an AudioModel, no target model is created.
        if (waxLab == null || !(model instanceof AudioModel)) {
            return null;
        }
        AudioModel audioModel = (AudioModel) model;
        AudioFormat format = null;
        if (model instanceof CachedAudioModel && ((CachedAudioModel) model).getAudioFile() != null) {
            format = ((CachedAudioModel) model).getAudioFile().getAudioFormat();
        }
        if (format == null) {
            // Fallback format: signed 16-bit little-endian PCM at the model's frame rate and
            // channel count.
            format = new AudioFormat(audioModel.getFrameRate(), 16, audioModel.getChannels(), true, false);
        }
        // String.valueOf turns a null model name into the text null for the new file's name.
        return waxLab.createCachedAudioModel(waxLab.createNewAudioFile(String.valueOf(model.getName()), format));
    }

    @Override
    public LineChunk[] openLineChunks(File file) throws Exception {
        // A null file, panel or WaxLab yields null rather than an exception.
        if (file == null) {
            return null;
        }

        // Create audio model
        AbstractWaxLabPanel waxPanel = this.panel.getWaxLabPanel();
        if (waxPanel == null) {
            return null;
        }
        WaxLab waxLab = waxPanel.getWaxLab();
        if (waxLab == null) {
            return null;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Creating audio model for file: " + file);
        }
        // The file is opened read-only, and the null track id array is passed as is.
        boolean readOnly = true;
        String[] trackIds = null;
        CachedAudioModel model =
            waxLab.createCachedAudioModel(file, trackIds, readOnly);
        if (model == null) {
            return null;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Frame length: " + model.getFrameLength());
            logger.fine("Frame rate: " + model.getFrameRate());
            logger.fine("Channels: " + model.getChannels());
        }

        // Return the single chunk for the complete file
        long modelOfs = 0L;
        long modelEnd = model.getNanoLength();
        long chunkOfs = 0L;
        long chunkEnd = modelEnd;
        // One chunk spans the whole model, with chunk and model ranges both running from 0 to the
        // nano length, so line time equals model time; a model length of 5000 gives chunk and
        // model ranges of 0 to 5000.
        MutableLineChunk chunk =
                model.createLineChunk(
                        chunkOfs, chunkEnd,
                        modelOfs, modelEnd);
        return new LineChunk[] { chunk };
    }
}
