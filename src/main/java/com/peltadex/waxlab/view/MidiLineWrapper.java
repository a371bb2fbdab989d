/*
 * Wraps a MIDI line for display in a multi-line panel. It builds a chunk-model line view with a
 * MIDI chunk renderer, puts that view in a tile view inside a scroll view, and places the scroll
 * view in a grid cell. The constructor sets the line manager, track size and scroll view before
 * init() subscribes to the line's chunk model, and dispose() unsubscribes. refresh() creates the
 * line view and renderer on first use, rebuilds the tile view when the track size changes, and
 * follows the recording chunk. When recording starts or stops it updates the panel's recording
 * registration and notifies timecode wrappers whose fader MIDI line is this line. openLineChunks
 * loads a MIDI file, asks which tracks to use when there are several, and returns one chunk
 * covering the whole model.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.view.ChunkRenderer;
import com.peltadex.model.view.LineManager;
import com.peltadex.model.view.LineView;
import com.peltadex.model.view.MidiChunkModelLineView;
import com.peltadex.model.view.MidiChunkRenderer;
import com.peltadex.model.view.MidiColorPalette;
import com.peltadex.model.view.SimpleMidiChunkRenderer;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Paint;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * MIDI Line wrapper.
 */
public class MidiLineWrapper extends AbstractLineWrapper {
	/**
	 * Used only for FINE-level tracing when a file is opened.
	 */
	private static final Logger logger = Logger.getLogger(MidiLineWrapper.class.getName());
	//-------------------------------------------------------------------------
	//-- MEMBERS
	//-------------------------------------------------------------------------
	private final MidiLine midiLine;
	/**
	 * Created on the first refresh() and kept afterwards; its chunk model, renderer and line
	 * manager are set again on every refresh.
	 */
	private MidiChunkModelLineView chunkModelLineView;
	/**
	 * Created on the first refresh() through ChunkRendererUtil; refreshMidiChunkRenderer treats it
	 * as a SimpleMidiChunkRenderer.
	 */
	private MidiChunkRenderer midiChunkRenderer;
	/**
	 * Recording chunk seen at the previous refresh(), compared by identity to detect when
	 * recording starts, stops or switches chunk.
	 */
	private LineChunk prevRecChunk;
	//-------------------------------------------------------------------------
	//-- METHODS
	//-------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public MidiLineWrapper(final MultiLinePanel panel, final MidiLine line,
			final ViewLayout viewLayout, final int gridIndex,
			final LineManager lineManager, final WaxLabViewSettings viewSettings) {
		super(panel, line, viewLayout, gridIndex);
		// set line
		this.midiLine = line;
		// init
		setLineManager(lineManager);
		// - track size (from line, or from view settings)
		int trackSize = line.getTrackSize();
		// A negative size on the line means it has none of its own, so the view settings' MIDI
		// view size is used; e.g. a line size of -1 with a settings size of 64 gives 64.
		if (trackSize < 0) {
			trackSize = viewSettings.getMidiViewSize();
		}
		setTrackSize(trackSize);
		// - scroll view
		final ScrollView scrollView = new ScrollView();
		// refresh() later puts the tile view into this scroll view, and layout() sizes it and
		// places it in the grid.
		setScrollView(scrollView);
		// - recording refresh pos.
		setRecRefreshToPos(true);
		// init
		init();
	}	
	
	/**
	 * Runs the base init, then registers chunkHandler with the line's chunk model when there is
	 * one; dispose() removes it again.
	 */
	@Override
	protected void init() {
		super.init();
		
		// chunk handler
		final ChunkModel chunkModel = line.getChunkModel();
		if (null != chunkModel) chunkModel.registerChunkListener(chunkHandler);
	}
	
	/**
	 * The listener is removed before the base dispose runs, from whatever chunk model the line
	 * returns at that moment.
	 */
	@Override
	public void dispose() {
		// un-register chunk handler
		final ChunkModel chunkModel = line.getChunkModel();
		if (null != chunkModel) chunkModel.unregisterChunkListener(chunkHandler);
		
		super.dispose();
	}
	
	public MidiLine getMidiLine() { return midiLine; }	
	
	/**
	 * Always returns -1 for any deck names.
	 */
	protected int getFaderDeck(final String leftDeckName, final String rightDeckName) {
		return -1;
	}
	
	/**
	 * Refresh midi chunk renderer
	 *  
	 * @param midiRenderer midi renderer
	 * @param lineConfig line config
	 */
	protected void refreshMidiChunkRenderer(final ChunkRenderer midiRenderer, 
			final MidiLineConfig lineConfig) {
		if (null == midiRenderer) return;	
		// Precondition: the renderer must be a SimpleMidiChunkRenderer, otherwise this cast throws
		// ClassCastException.
		final SimpleMidiChunkRenderer renderer = (SimpleMidiChunkRenderer)midiRenderer;
		
		// palette
		final MidiColorPalette palette = midiLine.getMidiColorPalette();
		renderer.setPalette(palette);
		
		// max control inactive
		long maxControlInactiveMillis = -1;
		// The line config decides first: its own millis when hiding is on, 0 when hiding is off;
		// e.g. hiding on with 2000 gives 2000, and hiding off gives 0.
		if (null != lineConfig) {
			if (lineConfig.isHideInactiveControls()) {
				maxControlInactiveMillis = lineConfig.getHideInactiveControlMillis();
			} else {
				maxControlInactiveMillis = 0;
			}
		}
		// The view settings value is used only if the value is still negative, either because
		// there is no config or because the config gave a negative value; e.g. no config with
		// settings 5000 gives 5000, and with no settings either, -1 is passed on.
		if (maxControlInactiveMillis < 0) {
			final WaxLabViewSettings viewSettings = this.viewSettings;
			if (null != viewSettings) {
				maxControlInactiveMillis = viewSettings.getMidiHideControlInactiveMillis();
			}			
		} 
		renderer.setMaxControlInactiveMillis(maxControlInactiveMillis);
	}

	/**
	 * Delegates to the line.
	 */
	@Override
	public long computeTimeLength() { return line.computeTimeLength(); }
	
	@Override
	public void refresh() {
		// get line and config
		final MidiLine line = midiLine;
		final MidiLineConfig config = line.getMidiLineConfig();
		
		// get (or create chunk model line view)
		MidiChunkModelLineView chunkModelLineView = this.chunkModelLineView;
		// The line view is created once and reused, so its state survives repeated refreshes.
		if (null == chunkModelLineView) {
			chunkModelLineView = new MidiChunkModelLineView();
			this.chunkModelLineView = chunkModelLineView;
		}
		
		// update chunk model line view
		chunkModelLineView.setChunkModel(line.getChunkModel());
		
		// update midi chunk renderer (create one using util, if not exist yet)
		MidiChunkRenderer midiChunkRenderer = this.midiChunkRenderer;
		// The renderer is created with a null render mode and the current view settings.
		if (null == midiChunkRenderer) {
			String midiRenderMode = null;
			midiChunkRenderer = ChunkRendererUtil.getInstance().createMidiChunkRenderer(midiRenderMode, viewSettings);
			this.midiChunkRenderer = midiChunkRenderer;
		}
		// Palette and inactive-control time are applied again on every refresh, so config changes
		// reach an existing renderer.
		refreshMidiChunkRenderer(midiChunkRenderer, config);
		
		// set midi chunk renderer to midi chunk line view
		chunkModelLineView.setChunkRenderer(midiChunkRenderer);
		
		// prepare line views
		chunkModelLineView.setLineManager(lineManager);
		// - layout
		layoutLineView(chunkModelLineView);
		
		// refresh line views
		lineViews = new LineView[] { chunkModelLineView };
		// refresh wrapper line views
		setLineViews(lineViews);
		
		// update tile view
		int trackSize = this.trackSize;
		// Track sizes below 1 are clamped to 1, so tiles are never zero-sized; tiles are square,
		// trackSize by trackSize.
		if (trackSize < 1) trackSize = 1;
		int tileWidth = trackSize;
		int tileHeight = trackSize;
		TileView tileView = this.tileView;
		if (null != tileView) {
			// TileView takes its tile size in its constructor, so a changed size flushes and drops
			// the old one; e.g. going from 64 to 96 creates a new 96x96 tile view.
			if ((tileView.getTileWidth() != tileWidth) || (tileView.getTileHeight() != tileHeight)) {
				tileView.flush();
				tileView = null; // re-create
			}
		}
		if (null == tileView) {
			// The cache count is clamped to at least 1.
			int maxTileCacheCount = viewSettings.getMidiTileCacheCount();
			if (maxTileCacheCount < 1) maxTileCacheCount = 1;
			final Paint background = viewSettings.getMidiViewBackground();
			tileView = new TileView(tileWidth, tileHeight,
				maxTileCacheCount, background);
			// The new tile view also becomes the scroll view's only view, replacing the one that
			// was dropped.
			setTileView(tileView);
			// re-set scroll views
			scrollView.setViews(new View[] { tileView });
		}
		// The line views are pushed into the tile view on every refresh, not only when the tile
		// view is new.
		tileView.replaceAllViews(lineViews);
		tileView.invalidate();
		
		// fetch recording chunk
		final LineChunk oldChunk = this.prevRecChunk;
		final LineChunk recChunk = midiLine.getRecChunk();
		// Identity check: this block runs only when the recording chunk object differs from the
		// previous one, so repeated refreshes during one recording skip it.
		if (recChunk != oldChunk) {
			// A null chunk means recording stopped: the wrapper is unregistered from the panel,
			// and the renderer and view drop the chunk. A non-null chunk is given to both, but the
			// wrapper is registered only when coming from no chunk, so switching chunks does not
			// register it twice.
			this.prevRecChunk = recChunk;
			// set recording chunk
			setRecChunk(recChunk);
			
			// get midi chunk renderer
			final MidiChunkRenderer renderer = this.midiChunkRenderer;
			
			// process recording chunk
			if (null == recChunk) {				
				// stop recording
				panel.unregisterRecordingWrapper(this);
				
				// clear renderer recording chunk
				renderer.setRecordingChunk(null);
				
				// set recording chunk for model view
				chunkModelLineView.setRecordingChunk(null);
			} else {
				// set line manager
				renderer.setLineManager(lineManager);
				
				// set renderer recording chunk
				renderer.setRecordingChunk(recChunk);
				
				// set recording chunk for model view
				chunkModelLineView.setRecordingChunk(recChunk);
				
				// start recording
				if (null == oldChunk) panel.registerRecordingWrapper(this);
			}
			
			// notify other line wrappers
			final AbstractLineWrapper[] lineWrappers = this.lineWrappers;
			// A null wrapper array counts as empty.
			final int num = (null == lineWrappers) ? 0 : lineWrappers.length;
			for (int i = 0; i < num; i++) {
				final AbstractLineWrapper lineWrapper = lineWrappers[i];
				// Only timecode wrappers whose line really is a TimecodeLine are considered.
				if (!(lineWrapper instanceof TimecodeLineWrapper)) continue;
				final Line line2 = lineWrapper.getLine();
				if ((null == line2) || (!(line2 instanceof TimecodeLine))) continue;
				// get line config
				final TimecodeLineConfig timecodeLineConfig = ((TimecodeLine)line2).getTimecodeLineConfig();
				if (null != timecodeLineConfig) {
					// fader MIDI line?
					final Line faderLine = timecodeLineConfig.getFaderMidiLine();
					// Identity check: a timecode wrapper is notified only if its fader MIDI line
					// is this very line.
					if (faderLine == line) {
						final TimecodeLineWrapper timecodeLineWrapper = (TimecodeLineWrapper)lineWrapper;
						timecodeLineWrapper.handleMidiRecordingChanged(line);
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when there is no panel.
	 */
	protected boolean isHideMidiRecordingHelperView() {
		final MultiLinePanel panel = this.panel;
		if ((null != panel) && panel.isHideMidiRecordingHelperView()) return true;
		return false;
	}

	@Override
	public void layout() {
		final int orient = orientation;
		// Orientations 0 and 1 count as horizontal and stack lines in rows; any other value stacks
		// them in columns.
		final boolean horiz = ((orient == 0) || (orient == 1));
		
		// manage scroll view size
		if (null != scrollView) {
			final Dimension prefSize = scrollView.getPreferredSize();
			// update pref. size
			prefSize.width = trackSize;
			prefSize.height = trackSize;
			// re-set
			scrollView.setPreferredSize(prefSize);
		}
		
		// manage layout
		final View wrapperView = scrollView;
		if (null != wrapperView) {
			// update layout
			final int index = getGridIndex();			
			final GridBagConstraints gbc = new GridBagConstraints();
			// Horizontal: column 0, row equal to the grid index, extra width shared out. Vertical
			// is the mirror image, with extra height shared out.
			if (horiz) {
				gbc.gridx = 0;
				gbc.gridy = index;
				gbc.weightx = 1;
				gbc.weighty = 0;
			} else {
				gbc.gridx = index;
				gbc.gridy = 0;
				gbc.weightx = 0;
				gbc.weighty = 1;				
			}
			gbc.fill = GridBagConstraints.BOTH;
			
			final ViewLayout viewLayout = this.viewLayout;
			if (null != viewLayout) {
				// The view is removed first so that repeated layouts never add it twice; a
				// negative grid index leaves it out of the layout.
				viewLayout.removeView(wrapperView);
				if (index >= 0) {
					viewLayout.addView(wrapperView, gbc);
				}
			}
		}
	}
	
	/**
	 * Settings that arrive after the tile view exists are pushed into it here, with the cache
	 * count clamped to 1; before that, refresh() reads them when it creates the tile view.
	 */
	@Override
	public void setViewSettings(final WaxLabViewSettings viewSettings) {
		super.setViewSettings(viewSettings);
		
		// apply settings (check for already created view(s))
		if ((null != viewSettings) && (null != tileView)) {
			// - max. tile count
			int maxTileCount = viewSettings.getMidiTileCacheCount();
			if (maxTileCount < 1) maxTileCount = 1;
			tileView.setMaxTileCacheCount(maxTileCount);
			
			// background			
			tileView.setBackground(viewSettings.getMidiViewBackground());
		}
	}

	/**
	 * Returns null when the dialog is cancelled or closed; only single files can be picked, and
	 * the MIDI file filter is preset.
	 */
	@Override
	public File showOpenFileDialog() throws Exception {
		// show file dialog
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Open MIDI File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		final FileFilter fileFilter = new WaxLabFileFilters.MidiFileFilter();
		chooser.setFileFilter(fileFilter);
		// show dialog
		final int rc = chooser.showOpenDialog(panel);
		if (JFileChooser.APPROVE_OPTION != rc) return null;
		// process
		return chooser.getSelectedFile();
	}

	@Override
	public LineChunk[] openLineChunks(final File file) throws Exception {
		// Every failure along the way returns null instead of throwing: no file, no WaxLab, no
		// tracks, a cancelled dialog, an empty selection, or no model or chunk.
		if (null == file) return null;
		final AbstractWaxLabPanel waxPanel = panel.getWaxLabPanel();
		if (null == waxPanel) return null;
		final WaxLab waxLab = waxPanel.getWaxLab();
		if (null == waxLab) return null;		
		if (logger.isLoggable(Level.FINE)) logger.fine("Creating MidiModel(s) for file: " + file);
		// - create MIDI track info(s)
		final Resource resource = new FileResource(file);
		// Tracks are created read-only from the file.
		final boolean readOnly = true;
		final MidiTrack[] midiTracks = waxLab.createMidiTracks(resource, readOnly); 
		if (null == midiTracks) return null;
		// check numbers
		final int numTracks = midiTracks.length;
		if (numTracks < 1) return null;
		// select tracks
		MidiTrack[] selectedMidiTracks = midiTracks; // all by default
		// A single track is used without asking; with several, the dialog opens with all of them
		// selected.
		if (numTracks > 1) {
			final MidiTrackSelectionPanel selPanel = new MidiTrackSelectionPanel();
			selPanel.setPreferredSize(new Dimension(400, 400));
			selPanel.setTracks(midiTracks);
			selPanel.setSelectedTracks(selectedMidiTracks);
			// show dialog
			final Object message = selPanel;
			final String title = "Select MIDI Track(s)";
			final int optionType = JOptionPane.OK_CANCEL_OPTION;
			final int messageType = JOptionPane.PLAIN_MESSAGE;
			final Component parentComponent = panel;
			final int rc = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
			// Cancel returns null, and so does OK with no tracks selected.
			if (JOptionPane.OK_OPTION != rc) return null;
			// get track selection from panel
			selectedMidiTracks = selPanel.getSelectedTracks();
			if ((null == selectedMidiTracks) || (selectedMidiTracks.length < 1)) return null;
		}
		// - create MIDI model
		final MidiModel midiModel = waxLab.createMidiModel(selectedMidiTracks);
		if (null == midiModel) return null;
		// - create a single line chunk
		final long modelOfs = 0;
		// One chunk covers the whole model: chunk and model ranges both run from 0 to the model's
		// nano length; e.g. a length of 5,000,000,000 gives a chunk from 0 to 5,000,000,000.
		final long modelEnd = midiModel.getNanoLength();
		final long chunkOfs = 0;
		final long chunkEnd = modelEnd;
		final MutableLineChunk midiChunk = midiModel.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);
		if (null == midiChunk) return null;
		
		// we return an array of line chunks
		return new LineChunk[] { midiChunk };
	}	
}
