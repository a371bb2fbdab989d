/*
 * Base class that ties one line to its views inside a multi-line panel. It keeps zoom,
 * orientation, scroll position and tile views in step, redraws only the growing part of a
 * recording, and keeps the line header panel current when the line or its widgets change. Chunk
 * events are merged into a single refresh that runs later on the Swing event thread. The copy,
 * delete, move, split, paste and modify actions take a snapshot array of the line's chunks, build
 * edits for each chunk, and join them into one ended CompoundEdit that the caller can undo as a
 * unit. Subclasses supply refresh and layout, and call init after construction and dispose when
 * done.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.ChunkListener;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.view.LineManager;
import com.peltadex.model.view.LineView;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineFeature;
import com.peltadex.waxlab.LineListener;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.edit.LineChunkAddEdit;
import com.peltadex.waxlab.edit.LineChunkModifyEdit;
import com.peltadex.waxlab.edit.LineChunkMoveEdit;
import com.peltadex.waxlab.edit.LineChunkRemoveEdit;
import com.peltadex.waxlab.edit.LineChunkSplitEdit;
import com.peltadex.waxlab.util.LineModelCopyInfo;
import com.peltadex.waxlab.util.LineWrapper;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Implements the LineWrapper actions against the Line passed to the constructor; the panel and
 * line are final, while views, listeners and settings are attached later through setters.
 */
public abstract class AbstractLineWrapper implements LineWrapper {

    private static final Logger logger = Logger.getLogger(AbstractLineWrapper.class.getName());

    /**
     * Used as very large extents for bounds and invalidation: MIN_HALF plus Integer.MAX_VALUE is
     * 2^30 - 1, so the rectangles built from them stay within int range.
     */
    protected static final int MIN_HALF = -1073741824, MAX_HALF = 1073741824; // - 2^^30, 2^^30

    /**
     * Shared empty array, so loops over lineViews never need a null check, even after dispose.
     */
    protected static final LineView[] NONE_VIEWS = new LineView[0];

    /**
     * Default frame count handed to each LineChunkModifyEdit created by performModifyAction; it
     * can be changed through setModifyBufferFrames.
     */
    private static final int DEFAULT_MODIFY_BUFFER_FRAMES = 16384;

    protected final MultiLinePanel panel;
    protected final Line line;

    /**
     * Index of this wrapper in the panel's grid; it is only stored and returned here.
     */
    protected int gridIndex;

    /**
     * trackSize is the thickness across the time axis that layoutLineView gives each view: its
     * height when horizontal, its width when vertical.
     */
    protected int trackSize, normalTrackSize;

    protected WaxLabViewSettings viewSettings;

    /**
     * Forwards line events to the handle* methods; init registers it and dispose unregisters it.
     */
    protected final LineHandler lineHandler = new LineHandler();
    /**
     * Forwards chunk events to the handleChunk* methods, each of which schedules a deferred
     * refresh.
     */
    protected final ChunkHandler chunkHandler = new ChunkHandler();

    /** Refresh later threading utils */
    protected final RefreshLater refreshLater = new RefreshLater();
    /**
     * True from the moment a refresh is queued until it starts running, so a burst of chunk events
     * queues only one Runnable.
     */
    private volatile boolean refreshPending;
    /**
     * Counts chunk events since the last refresh; any value above zero makes the refresh also call
     * panel.adjustTimeLength.
     */
    private volatile int refreshTimeLen = 0;

    protected ViewLayout viewLayout;
    protected ScrollView scrollView;
    protected TileView tileView;
    protected LineView[] lineViews = NONE_VIEWS;

    /**
     * Chunk currently being recorded, or null; validateRecView redraws only the part of it that
     * has grown.
     */
    protected LineChunk recChunk;
    protected boolean recRefreshToPos;
    /**
     * Unit length and time position seen on the previous validateRecView call; setRecChunk resets
     * both to zero.
     */
    protected long prevRecUnits, prevRecPos;

    protected double zoomRate = 1.0D;
    protected int orientation;
    /**
     * Derived from orientation in setOrientation and cached, because scroll, layout and hit tests
     * switch on it often.
     */
    protected boolean horiz = true;

    protected View[] frontViews;

    protected LineHeaderPanel lineHeaderPanel;
    protected JPopupMenu linePopupMenu;

    protected LineManager lineManager;

    protected AbstractLineWrapper[] lineWrappers;

    protected KeyListener keyListener;
    protected MouseListener mouseListener;
    protected MouseMotionListener mouseMotionListener;
    protected MouseWheelListener mouseWheelListener;

    private int modifyBufferFrames = DEFAULT_MODIFY_BUFFER_FRAMES;

    /**
     * Takes its starting zoom from the panel; the line listener is not attached here but in init.
     */
    public AbstractLineWrapper(MultiLinePanel panel, Line line,
            ViewLayout viewLayout, int gridIndex) {
        super();
        this.panel = panel;
        this.line = line;
        this.zoomRate = panel.getZoomRate();
        this.viewLayout = viewLayout;
        this.gridIndex = gridIndex;
    }

    /**
     * Must be called once after construction; dispose undoes this registration.
     */
    protected void init() {

        line.registerLineListener(this.lineHandler);
    }

    /**
     * Unregisters the listener first so no event arrives mid-teardown, then flushes and drops the
     * tile view and replaces the views with the shared empty array.
     */
    public void dispose() {

        this.line.unregisterLineListener(this.lineHandler);

        TileView tv = this.tileView;
        if (tv != null) {
            tv.flush();
            this.tileView = null;
        }

        this.setLineViews(NONE_VIEWS);
    }

    public MultiLinePanel getPanel() {
        return panel;
    }

    @Override
    public Line getLine() {
        return line;
    }

    public ViewLayout getViewLayout() {
        return viewLayout;
    }

    public void setViewLayout(ViewLayout viewLayout) {
        this.viewLayout = viewLayout;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public TileView getTileView() {
        return tileView;
    }

    public void setTileView(TileView tileView) {
        this.tileView = tileView;
    }

    public LineView[] getLineViews() {
        return lineViews;
    }

    public void setLineViews(LineView[] newLineViews) {
        this.lineViews = newLineViews;
    }

    public double getZoomRate() {
        return zoomRate;
    }

    /**
     * Returns early when the rate is unchanged, which avoids invalidating every tile; otherwise it
     * pushes the new rate to each view before invalidating, so tiles are redrawn at the new scale.
     */
    public void setZoomRate(double zoomRate) {
        if (this.zoomRate == zoomRate)
            return;
        this.zoomRate = zoomRate;

        for (LineView lView : this.lineViews) {
            lView.setZoomRate(zoomRate);
        }

        TileView tv = this.tileView;
        if (tv != null)
            tv.invalidate();
    }

    public void validate() {
        TileView tv = this.tileView;
        if (tv != null)
            tv.invalidate();
    }

    public void repaint() {
        if (this.panel != null)
            this.panel.repaint();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Orientations 0 and 1 count as horizontal and the others as vertical. The scroll position is
     * reset to the origin, because an offset on one axis has no meaning on the other, and the
     * header panel is given the new orientation too.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;

        // orientations 0 and 1 are horizontal
        this.horiz = orientation == 0 || orientation == 1;

        ScrollView sv;
        if ((sv = this.scrollView) != null) {
            ScrollPos p = sv.getPosition();
            p.x = p.y = 0L;
            sv.setPosition(p);
        }

        LineHeaderPanel lhp;
        if ((lhp = this.lineHeaderPanel) != null)
            lhp.setOrientation(orientation);
    }

    public View[] getFrontViews() {
        return frontViews;
    }

    public void setFrontViews(View[] frontViews) {
        this.frontViews = frontViews;
    }

    public LineChunk getRecChunk() {
        return recChunk;
    }

    /**
     * Zeroing the previous units and position makes the next validateRecView treat everything
     * recorded so far as new.
     */
    public void setRecChunk(LineChunk recChunk) {
        this.recChunk = recChunk;
        this.prevRecUnits = this.prevRecPos = 0L;
    }

    public boolean isRecRefreshToPos() {
        return recRefreshToPos;
    }

    protected void setRecRefreshToPos(boolean recRefreshToPos) {
        this.recRefreshToPos = recRefreshToPos;
    }

    /**
     * Works out a time range [min, max) that has changed since the last call. When the model has
     * grown, it spans from the old unit length to the new one, shifted by chunk offset minus model
     * offset, and the panel's time length is adjusted. When refreshing to the position, the range
     * is widened to cover the move from the previous to the current time position. A min of 0
     * stands for "not set yet". With min < max, the range is turned into pixels and only that
     * strip of tiles is invalidated.
     */
    public void validateRecView() {
        LineChunk rc = this.recChunk;
        if (rc == null)
            return;
        LineModel rm = rc.getLineModel();
        if (rm == null)
            return;

        long min = 0L, max = 0L;

        long recUnits = rm.getUnitLength();
        if (recUnits != this.prevRecUnits) {
            this.panel.adjustTimeLength(rc);

            double unitRate = rm.getUnitRate();
            long base = rc.getChunkOfs() - rc.getModelOfs();
            min = base + LineUtil.getNanoOfs(this.prevRecUnits, unitRate);
            max = base + LineUtil.getNanoOfs(recUnits, unitRate);

            this.prevRecUnits = recUnits;
        }

        // Example: prevRecPos 100 and recPos 150 with units unchanged leave min 0, so min becomes
        // 100 and max becomes 150.
        if (this.recRefreshToPos) {
            // 只刷新到当前的录音位置
            long recPos = this.panel.getTimePosition();
            if (recPos != this.prevRecPos) {
                if (this.prevRecPos < min || min == 0L)
                    min = this.prevRecPos;
                if (recPos > max || max == 0L)
                    max = recPos;
                this.prevRecPos = recPos;
            }
        }

        if (min < max) {
            TileView tv = this.tileView;
            if (tv != null) {
                // max is turned into a width here: after conversion, max holds the pixel span from
                // min; a negative result skips invalidation.
                min = LineUtil.getUnitOfs(min, this.zoomRate);
                max = LineUtil.getUnitOfs(max, this.zoomRate) - min;

                if (max >= 0L) {
                    // The strip begins one pixel before min and is three pixels wider than the
                    // span, and it covers the whole cross axis; only orientations 0 and 2 are
                    // invalidated here.
                    switch (orientation) {
                    case 0:
                        tv.invalidate((int) min - 1, MIN_HALF, (int) max + 3,
                                Integer.MAX_VALUE);
                        break;
                    case 2:
                        tv.invalidate(MIN_HALF, (int) min - 1, Integer.MAX_VALUE,
                                (int) max + 3);
                        break;
                    }
                }
            }
        }
    }

    public JPopupMenu getLinePopupMenu() {
        return linePopupMenu;
    }

    public void setLinePopupMenu(JPopupMenu linePopupMenu) {
        this.linePopupMenu = linePopupMenu;
    }

    public LineManager getLineManager() {
        return lineManager;
    }

    public void setLineManager(LineManager lineManager) {
        this.lineManager = lineManager;
    }

    protected AbstractLineWrapper[] getLineWrappers() {
        return lineWrappers;
    }

    protected void setLineWrappers(AbstractLineWrapper[] lineWrappers) {
        this.lineWrappers = lineWrappers;
    }

    public void showExportLineDialog(Component parent, final WaxLab waxLab) {
    }

    protected void handleControlAdded(Line line, Control control) {
    }

    protected void handleControlRemoved(Line line, Control control) {
    }

    /**
     * getLineHeaderPanel creates the panel on first use, so a line change can be the call that
     * builds it; the multi-line header is refreshed as well so that it stays in line with this
     * header.
     */
    protected void handleLineChanged(Line line) {
        LineHeaderPanel lineHeaderPanel = this.getLineHeaderPanel();
        if (lineHeaderPanel != null) {
            lineHeaderPanel.refreshWidgetToggleButtons();
            lineHeaderPanel.refresh();
            this.panel.refreshMultiLineHeader();
        }
    }

    protected void handleWidgetAdded(Line line, LineWidget widget) {
        LineHeaderPanel lineHeaderPanel = this.getLineHeaderPanel();
        if (lineHeaderPanel != null) {
            lineHeaderPanel.refreshWidgetToggleButtons();
            lineHeaderPanel.refresh();
            this.panel.refreshMultiLineHeader();
        }
    }

    protected void handleWidgetRemoved(Line line, LineWidget widget) {
        LineHeaderPanel lineHeaderPanel = this.getLineHeaderPanel();
        if (lineHeaderPanel != null) {
            lineHeaderPanel.refreshWidgetToggleButtons();
            lineHeaderPanel.refresh();
            this.panel.refreshMultiLineHeader();
        }
    }

    /**
     * A single widget changed, so only its toggle button is refreshed instead of the whole header.
     */
    protected void handleWidgetChanged(Line line, LineWidget widget) {
        LineHeaderPanel lineHeaderPanel = this.getLineHeaderPanel();
        if (lineHeaderPanel != null) {
            lineHeaderPanel.refreshWidgetToggleButton(widget);
        }
    }

    /**
     * Each chunk event only counts itself and schedules a deferred refresh, so many edits in one
     * event-thread turn cost one refresh.
     */
    protected void handleChunkAdded(LineChunk chunk, int index) {
        ++this.refreshTimeLen;
        this.refreshLater();
    }

    protected void handleChunkRemoved(LineChunk chunk, int index) {
        ++this.refreshTimeLen;
        this.refreshLater();
    }

    protected void handleChunkMoved(LineChunk chunk, int index, int oldIndex,
            long oldOfs, long oldEnd) {
        ++this.refreshTimeLen;
        this.refreshLater();
    }

    protected void handleChunksChanged(long ofs, long end) {
        ++this.refreshTimeLen;
        this.refreshLater();
    }

    /**
     * Returns false when a refresh is already queued, and true when this call queued it; the
     * queued Runnable runs later on the Swing event thread.
     */
    public boolean refreshLater() {
        if (this.refreshPending)
            return false;
        this.refreshPending = true;
        SwingUtilities.invokeLater(this.refreshLater);
        return true;
    }

    public abstract void refresh();

    public abstract void layout();

    /**
     * Only pix is applied, to x when horizontal and to y when vertical; scrollView must already be
     * set, because it is read without a null check.
     */
    public void scroll(long timePos, long scrollPos, long pix) {
        ScrollPos p = scrollView.getPosition();

        if (horiz)
            p.x = pix;
        else
            p.y = pix;

        scrollView.setPosition(p);
    }

    public void scrollLinePageUp() {
    }

    public void scrollLinePageDown() {
    }

    public void setScratchPlayer(AudioScratchPlayer scratchPlayer) {
    }

    /**
     * Passes line, control and widget events to the overridable handle* methods; feature events
     * are ignored.
     */
    protected class LineHandler implements LineListener {

        public void lineChanged(Line line) {
            handleLineChanged(line);
        }

        public void controlAdded(Line line, Control control) {
            handleControlAdded(line, control);
        }

        public void controlRemoved(Line line, Control control) {
            handleControlRemoved(line, control);
        }

        public void featureAdded(Line line, LineFeature feature) {
        }

        public void featureRemoved(Line line, LineFeature feature) {
        }

        public void featureChanged(Line line, LineFeature feature) {
        }

        public void featureSynced(Line line, LineFeature feature) {
        }

        public void widgetAdded(Line line, LineWidget widget) {
            handleWidgetAdded(line, widget);
        }

        public void widgetRemoved(Line line, LineWidget widget) {
            handleWidgetRemoved(line, widget);
        }

        public void widgetChanged(Line line, LineWidget widget) {
            handleWidgetChanged(line, widget);
        }
    }

    /**
     * Passes every chunk event to the matching handleChunk* method.
     */
    protected class ChunkHandler implements ChunkListener {

        public void chunkAdded(LineChunk chunk, int index) {
            handleChunkAdded(chunk, index);
        }

        public void chunkRemoved(LineChunk chunk, int index) {
            handleChunkRemoved(chunk, index);
        }

        public void chunkMoved(LineChunk chunk, int index, int oldIndex,
                long oldOfs, long oldEnd) {
            handleChunkMoved(chunk, index, oldIndex, oldOfs, oldEnd);
        }

        public void chunksChanged(long ofs, long end) {
            handleChunksChanged(ofs, end);
        }
    }

    /**
     * Clears the pending flag before refreshing, so a chunk event that fires during refresh queues
     * a new pass and is not lost. Time length is adjusted only when chunk events were counted. It
     * repaints directly only when the panel's update timer is not running.
     */
    protected class RefreshLater implements Runnable {
        @Override
        public void run() {
            refreshPending = false;
            refresh();
            if (refreshTimeLen > 0) {
                refreshTimeLen = 0;
                panel.adjustTimeLength();
            }
            if (!panel.isUpdateTimerRunning()) {
                panel.repaint();
            }
        }
    }

    protected KeyListener getKeyListener() {
        return keyListener;
    }

    protected void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    protected MouseListener getMouseListener() {
        return mouseListener;
    }

    protected void setMouseListener(MouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }

    protected MouseMotionListener getMouseMotionListener() {
        return mouseMotionListener;
    }

    protected void setMouseMotionListener(
            MouseMotionListener mouseMotionListener) {
        this.mouseMotionListener = mouseMotionListener;
    }

    protected MouseWheelListener getMouseWheelListener() {
        return mouseWheelListener;
    }

    protected void setMouseWheelListener(MouseWheelListener mouseWheelListener) {
        this.mouseWheelListener = mouseWheelListener;
    }

    /**
     * Turns a coordinate into one relative to the scroll view's origin; with no scroll view the
     * value is returned unchanged.
     */
    protected int getRelativeX(int x) {
        ScrollView sv = this.scrollView;
        if (sv != null)
            return x - sv.getX();
        else
            return x;
    }

    protected int getRelativeY(int y) {
        ScrollView sv = this.scrollView;
        if (sv != null)
            return y - sv.getY();
        else
            return y;
    }

    public int getGridIndex() {
        return gridIndex;
    }

    public void setGridIndex(int gridIndex) {
        this.gridIndex = gridIndex;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
    }

    public int getNormalTrackSize() {
        return normalTrackSize;
    }

    public void setNormalTrackSize(int normalTrackSize) {
        this.normalTrackSize = normalTrackSize;
    }

    public WaxLabViewSettings getViewSettings() {
        return viewSettings;
    }

    /**
     * Applying the settings at once may create the header panel through refreshLineHeaderPanel.
     */
    public void setViewSettings(WaxLabViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        this.refreshLineHeaderPanel();
    }

    protected UndoManager getUndoManager() {
        return MultiLineUtil.getUndoManager(this.panel);
    }

    protected ClipboardManager getClipboardManager() {
        return MultiLineUtil.getClipboardManager(this.panel);
    }

    /**
     * Copies the part of each chunk that overlaps [ofs, end). It returns null when the line has no
     * chunks or no chunk overlaps, and otherwise one copy info per overlapping chunk in snapshot
     * order.
     */
    @Override
    public LineModelCopyInfo[] performCopyAction(long ofs, long end)
            throws Exception {
        Line line = this.getLine();
        if (line == null)
            return null;

        ChunkModel chunkModel = line.getChunkModel();
        if (chunkModel == null)
            return null;

        LineChunk[] chunks = chunkModel.getChunks(new LineChunk[chunkModel
                .getChunkCount()]);
        if (chunks == null)
            return null;

        int num = chunks.length;
        if (num < 1)
            return null;

        List infoList = null;
        for (int i = 0; i < num; ++i) {
            LineChunk chunk = chunks[i];
            LineModelCopyInfo info = null;

            if (chunk != null) {
                info = this.performCopyAction(chunk, ofs, end);
            }

            if (info != null) {
                if (infoList == null)
                    infoList = new LinkedList();
                infoList.add(info);
            }
        }

        if (infoList == null)
            return null;

        return (LineModelCopyInfo[]) infoList
                .toArray(new LineModelCopyInfo[infoList.size()]);
    }

    /**
     * Builds a copy of the overlap whose chunk offsets are relative to ofs. Example: a chunk at
     * [100, 300) with model offsets [0, 200), copied over [50, 200), gives a chunk at [50, 150)
     * over model [0, 100). The same chunk copied over [150, 400) gives a chunk at [0, 150) over
     * model [50, 200).
     */
    protected LineModelCopyInfo performCopyAction(LineChunk chunk, long ofs,
            long end) throws Exception {
        if (end <= ofs)
            return null;

        // 验证参数是否有效
        if (chunk == null)
            return null;
        Line line = this.line;
        if (line == null)
            return null;

        LineModel lineModel = chunk.getLineModel();
        if (lineModel == null)
            return null;

        // 验证 LineChunk 是否在参考范围内
        long lineOfs = chunk.getChunkOfs(); // LineChunk startOfs
        if (lineOfs >= end)
            return null;
        long lineEnd = chunk.getChunkEnd(); // LineChunk endOfs
        if (lineEnd <= ofs)
            return null;

        // 确保LineChunk不超过拷贝范围的结束位置
        long chunkEnd = Math.min(end, lineEnd) - ofs;

        // 裁剪chunk
        long chunkOfs, modelOfs, modelEnd;
        if (ofs < lineOfs) {
            chunkOfs = lineOfs - ofs; // LineChunk startOfs
            modelOfs = chunk.getModelOfs(); // LineModel startOfs
            modelEnd = chunk.getModelEnd(); // LineModel endOfs
            // Cuts the model length so the copy never extends past end; here the model starts at
            // the chunk's own model start, because the chunk begins inside the range.
            if (modelEnd - modelOfs > end - lineOfs)
                modelEnd = modelOfs + end - lineOfs;
        } else {
            // 裁剪LineModel
            chunkOfs = 0L;
            // The range starts inside the chunk, so the model start is moved forward by the same
            // amount the chunk is cut.
            modelOfs = chunk.getModelOfs() + ofs - lineOfs; // 对应裁剪LineModel开始
            modelEnd = chunk.getModelEnd(); // 对应裁剪LineModel结束
            if (modelEnd - modelOfs > end - ofs)
                modelEnd = modelOfs + end - ofs;
        }

        // Keeps the model range from being negative, so that createLineChunk is never given an end
        // before its start.
        if (modelEnd < modelOfs)
            modelEnd = modelOfs;

        /* 创造LineChunk拷贝 */
        LineChunk chunkCopy = lineModel.createLineChunk(chunkOfs, chunkEnd,
                modelOfs, modelEnd);
        if (chunkCopy == null)
            return null;

        return new LineModelCopyInfo(chunkCopy, line);
    }

    /**
     * Collects the split and remove edits for all chunks into one CompoundEdit. An exception is
     * logged and the edits gathered so far are still returned. end() is called before returning,
     * because a CompoundEdit that is still in progress cannot be undone.
     */
    @Override
    public UndoableEdit performDeleteAction(long ofs, long end) throws Exception {
        Line line = this.getLine();
        if (line == null)
            return null;

        ChunkModel chunkModel = line.getChunkModel();
        if (chunkModel == null)
            return null;

        LineChunk[] chunks = chunkModel.getChunks(new LineChunk[chunkModel
                .getChunkCount()]);
        if (chunks == null)
            return null;

        int num = chunks.length;
        if (num < 1)
            return null;

        CompoundEdit edits = null;

        try {
            for (int i = 0; i < num; ++i) {
                LineChunk chunk = chunks[i];
                if (chunk != null) {
                    UndoableEdit[] arr = this.performDeleteAction(chunk, ofs,
                            end);
                    if (arr != null) {
                        int n = arr.length;
                        if (n >= 1) {
                            if (edits == null)
                                edits = new CompoundEdit();
                            for (int k = 0; k < n; ++k) {
                                UndoableEdit edit = arr[k];
                                if (edit != null)
                                    edits.addEdit(edit);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (edits == null)
            return null;

        edits.end();
        return edits;
    }

    /**
     * Returns up to two split edits followed by one remove edit, and the remove edit is always
     * last, which performModifyAction relies on. Example: a chunk at [100, 300) deleted over [150,
     * 250) is split at 50, its last part is split at 100, and the first part of that, covering
     * [150, 250), is removed.
     */
    protected UndoableEdit[] performDeleteAction(LineChunk chunk, long ofs,
            long end) throws Exception {

        if (chunk == null)
            return null;

        if (end <= ofs)
            return null;

        long chunkOfs = chunk.getChunkOfs();
        if (chunkOfs >= end)
            return null;
        long chunkEnd = chunk.getChunkEnd();
        if (chunkEnd <= ofs)
            return null;

        List editList = new LinkedList();

        LineChunk removeChunk = chunk;

        if (ofs > chunkOfs) {
            long splitOfs = ofs - chunkOfs;

            LineChunkSplitEdit splitEdit = new LineChunkSplitEdit(this,
                    line, removeChunk, splitOfs);
            editList.add(splitEdit);

            removeChunk = splitEdit.getLastPart();
            // After the first split the piece to remove starts at ofs, so the second split offset
            // must be measured from ofs and not from the old chunk start.
            chunkOfs = ofs;
        }

        if (end < chunkEnd) {
            long splitOfs = end - chunkOfs;

            LineChunkSplitEdit splitEdit = new LineChunkSplitEdit(this,
                    line, removeChunk, splitOfs);
            editList.add(splitEdit);

            removeChunk = splitEdit.getFirstPart();
        }

        LineChunkRemoveEdit removeEdit = new LineChunkRemoveEdit(this,
                line, removeChunk);
        editList.add(removeEdit);

        return (UndoableEdit[]) editList
                .toArray(new UndoableEdit[editList.size()]);
    }

    /**
     * Moves every chunk that lies fully inside [minStartTime, maxEndTime] by moveNanos and joins
     * the moves into one ended CompoundEdit. An exception is logged, and the moves built so far
     * are still returned.
     */
    @Override
    public UndoableEdit performMoveAction(long minStartTime, long maxEndTime,
            long moveNanos) throws Exception {
        Line line = this.getLine();
        if (line == null)
            return null;

        ChunkModel chunkModel = line.getChunkModel();
        if (chunkModel == null)
            return null;

        LineChunk[] chunks = chunkModel.getChunks(new LineChunk[chunkModel
                .getChunkCount()]);
        if (chunks == null)
            return null;

        int num = chunks.length;
        if (num < 1)
            return null;

        CompoundEdit edits = null;

        try {
            for (int i = 0; i < num; ++i) {
                LineChunk chunk = chunks[i];
                if (chunk != null) {
                    UndoableEdit edit = this.performMoveAction(chunk,
                            minStartTime, maxEndTime, moveNanos);
                    if (edit != null) {
                        if (edits == null)
                            edits = new CompoundEdit();
                        edits.addEdit(edit);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (edits == null)
            return null;

        edits.end();
        return edits;
    }

    /**
     * A chunk that crosses either bound is left in place, and a zero shift gives null. Both ends
     * move by the same amount, so the length is kept, and the chunk keeps its current z-order.
     */
    protected UndoableEdit performMoveAction(LineChunk chunk,
            long minStartTime, long maxEndTime, long moveNanos) throws Exception {

        Line line = this.getLine();
        if (line == null)
            return null;

        if (chunk == null)
            return null;

        if (moveNanos == 0L)
            return null;

        long chunkOfs = chunk.getChunkOfs();
        if (chunkOfs < minStartTime)
            return null;
        long chunkEnd = chunk.getChunkEnd();
        if (chunkEnd > maxEndTime)
            return null;

        long newChunkOfs = LineUtil.longSum(chunkOfs, moveNanos);
        long newChunkEnd = LineUtil.longSum(chunkEnd, moveNanos);

        int newIndex = chunk.getZOrder();

        return new LineChunkMoveEdit(this, line, chunk,
                newChunkOfs, newChunkEnd, newIndex);
    }

    /**
     * Splits every chunk that strictly contains splitTime and returns the splits as one ended
     * CompoundEdit, or null when none apply.
     */
    @Override
    public UndoableEdit performSplitAction(long splitTime) throws Exception {
        Line line = this.getLine();
        if (line == null)
            return null;

        ChunkModel chunkModel = line.getChunkModel();
        if (chunkModel == null)
            return null;

        LineChunk[] chunks = chunkModel.getChunks(new LineChunk[chunkModel
                .getChunkCount()]);
        if (chunks == null)
            return null;

        int num = chunks.length;
        if (num < 1)
            return null;

        CompoundEdit edits = null;

        try {
            for (int i = 0; i < num; ++i) {
                LineChunk chunk = chunks[i];
                if (chunk != null) {
                    UndoableEdit edit = this.performSplitAction(chunk,
                            splitTime);
                    if (edit != null) {
                        if (edits == null)
                            edits = new CompoundEdit();
                        edits.addEdit(edit);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (edits == null)
            return null;

        edits.end();
        return edits;
    }

    /**
     * A split exactly on a chunk edge gives null. Example: a chunk at [100, 300) split at 200 gets
     * splitOfs 100, while splitTime 100 or 300 changes nothing.
     */
    protected UndoableEdit performSplitAction(LineChunk chunk, long splitTime)
            throws Exception {

        Line line = this.getLine();
        if (line == null)
            return null;

        if (chunk == null)
            return null;

        long chunkOfs = chunk.getChunkOfs();
        if (chunkOfs >= splitTime)
            return null;
        long chunkEnd = chunk.getChunkEnd();
        if (chunkEnd <= splitTime)
            return null;

        long splitOfs = splitTime - chunkOfs;

        return new LineChunkSplitEdit(this, line,
                chunk, splitOfs);
    }

    /**
     * Adds the given chunk as it is, so its offsets must already be placed on this line's
     * timeline.
     */
    @Override
    public UndoableEdit performPasteAction(LineChunk chunk) throws Exception {
        return new LineChunkAddEdit(this, this.line,
                chunk);
    }

    /**
     * Reverses (in time) or inverts (in sign) the part of every chunk inside [ofs, end). Each such
     * part is replaced by a chunk over a new model holding the changed frames, so undo puts the
     * old part back. Returns null when no chunk could be changed.
     */
    public UndoableEdit performModifyAction(long ofs, long end, boolean reverse)
            throws Exception {
        // Unlike the delete, move and split actions, this one does not catch exceptions, so a
        // failure in one chunk reaches the caller.
        ChunkModel chunkModel = line == null ? null : line.getChunkModel();
        if (chunkModel == null)
            return null;

        CompoundEdit edits = new CompoundEdit();
        for (LineChunk chunk : chunkModel.getChunks(new LineChunk[chunkModel.getChunkCount()])) {
            UndoableEdit[] arr = this.performModifyAction(chunk, ofs, end, reverse);
            for (int k = 0; arr != null && k < arr.length; ++k)
                edits.addEdit(arr[k]);
        }
        edits.end();
        // The CompoundEdit is always created, so isSignificant decides the result: with no child
        // edit added, null is returned instead of an empty edit.
        return edits.isSignificant() ? edits : null;
    }

    /**
     * Removes the part of the chunk inside [ofs, end) as a delete does, then puts its reversed or
     * inverted copy in its place. Chunks over models that cannot be changed are left as they are.
     */
    protected UndoableEdit[] performModifyAction(LineChunk chunk, long ofs,
            long end, boolean reverse) throws Exception {
        // These checks repeat the early exits of performDeleteAction, so the delete call below
        // always returns a non-empty array that ends in a remove edit. Only chunks over a
        // SampleModel are handled.
        if (chunk == null || end <= ofs || chunk.getChunkOfs() >= end
                || chunk.getChunkEnd() <= ofs
                || !(chunk.getLineModel() instanceof SampleModel))
            return null;
        LineModel targetModel = this.createModifyTargetModel(chunk.getLineModel());
        if (targetModel == null)
            return null;

        UndoableEdit[] edits = this.performDeleteAction(chunk, ofs, end);
        // Takes the chunk that the remove edit drops, which is the overlap with [ofs, end), so the
        // modify edit changes exactly that part.
        LineChunk removed = ((LineChunkRemoveEdit) edits[edits.length - 1]).getChunk();
        // Grows the array by one and puts the modify edit after the remove, so the changed copy is
        // put in place only once the old part is gone.
        edits = Arrays.copyOf(edits, edits.length + 1);
        edits[edits.length - 1] = new LineChunkModifyEdit(this, line, removed,
                targetModel, this.getModifyBufferFrames(), reverse);
        return edits;
    }

    /**
     * A new, empty model that takes the changed frames of the given model, or null where this
     * line's models cannot be reversed or inverted.
     */
    protected LineModel createModifyTargetModel(LineModel model)
            throws Exception {
        return null;
    }

    protected int getModifyBufferFrames() {
        return this.modifyBufferFrames;
    }

    protected void setModifyBufferFrames(int modifyBufferFrames) {
        this.modifyBufferFrames = modifyBufferFrames;
    }

    /**
     * Creates the panel on first call. It is stored before refreshLineHeaderPanel runs, because
     * that method calls back into this getter and would otherwise create panels again and again.
     */
    public LineHeaderPanel getLineHeaderPanel() {
        if (lineHeaderPanel == null) {
            this.setLineHeaderPanel(this.createLineHeaderPanel());
            this.refreshLineHeaderPanel();
        }
        return lineHeaderPanel;
    }

    protected void setLineHeaderPanel(LineHeaderPanel lineHeaderPanel) {
        this.lineHeaderPanel = lineHeaderPanel;
    }

    /**
     * Links the new panel to this wrapper and starts it in the current orientation.
     */
    protected LineHeaderPanel createLineHeaderPanel() {
        LineHeaderPanel panel = new LineHeaderPanel();
        panel.setLineWrapper(this);
        panel.setOrientation(this.getOrientation());
        return panel;
    }

    /**
     * Does nothing until view settings are set; then it copies the title, selected-view and
     * focus-view styles onto the header panel.
     */
    protected void refreshLineHeaderPanel() {
        WaxLabViewSettings viewSettings = this.getViewSettings();
        if (viewSettings == null)
            return;
        LineHeaderPanel lhp = this.getLineHeaderPanel();
        if (lhp == null)
            return;

        lhp.setForeground(viewSettings.getTitleForeground());
        lhp.setNormalViewBorder(viewSettings.getTitleBorder());

        Font font = viewSettings.getTitleFont();
        lhp.setFont(font);

        lhp.setSelectedViewBackground(viewSettings.getSelectedViewBackground());
        lhp.setSelectedViewForeground(viewSettings.getSelectedViewForeground());
        lhp.setSelectedViewBorder(viewSettings.getSelectedViewBorder());
        lhp.setSelectedViewFont(viewSettings.getSelectedViewFont());

        lhp.setFocusViewBackground(viewSettings.getFocusViewBackground());
        lhp.setFocusViewForeground(viewSettings.getFocusViewForeground());
        lhp.setFocusViewBorder(viewSettings.getFocusViewBorder());
        lhp.setFocusViewFont(viewSettings.getFocusViewFont());

        // The title size is the focus font's line height plus 4, or 10 when no focus font is set.
        int titleSize = 10;
        font = viewSettings.getFocusViewFont();
        if (font != null) {
            titleSize = lhp.getFontMetrics(font).getHeight() + 4;
        }

        lhp.setTitleSize(titleSize);
    }

    /**
     * Gives the view the wrapper's orientation and zoom, then makes it MAX_HALF long along the
     * time axis and trackSize thick across it, so its length never limits scrolling.
     */
    protected void layoutLineView(LineView view) {
        view.setOrientation(this.orientation);
        view.setZoomRate(this.zoomRate);

        Rectangle bounds = view.getBounds();
        if (horiz) {
            bounds.width = MAX_HALF;
            bounds.height = this.trackSize;
        } else {
            bounds.width = this.trackSize;
            bounds.height = MAX_HALF;
        }
        view.setBounds(bounds);
    }

}
