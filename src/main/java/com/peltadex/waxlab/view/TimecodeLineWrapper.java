/*
 * Displays a timecode line as a scrolling strip inside a multi-line panel. The constructor builds
 * a scroll view and then calls init, which registers the chunk listener that dispose removes
 * again. refresh reads the line's config and rebuilds the chunk views: always one view for the
 * timecode chunk model, plus a fader-shading view over a MIDI line's chunk model when that feature
 * is configured. It puts these views into a square tile view inside the scroll view and tracks the
 * recording chunk so the panel can register or unregister this wrapper. layout sets the inversion
 * flag that refresh later reads, positions the scroll view and an optional clock view in the
 * grid-bag layout, and centres the scroll position. The wrapper also supplies the open, export and
 * modify-target hooks for timecode files.
 */
package com.peltadex.waxlab.view;

import com.peltadex.fader.FaderConfig;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.model.view.ChunkModelLineView;
import com.peltadex.model.view.ChunkRenderer;
import com.peltadex.model.view.LineManager;
import com.peltadex.model.view.LineView;
import com.peltadex.model.view.MidiChunkModelLineView;
import com.peltadex.model.view.VolumeShaderMidiChunkRenderer;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class TimecodeLineWrapper extends AbstractScratchLineWrapper {
	private static final Logger logger = Logger.getLogger(TimecodeLineWrapper.class.getName());
	/**
	 * The same object handed to the superclass, kept with its timecode type so config and scroll
	 * position can be read without casting.
	 */
	private final TimecodeLine timecodeLine;

	/**
	 * Created on the first refresh and reused afterwards; only its chunk model and renderer are
	 * rebound.
	 */
	private ChunkModelLineView chunkModelLineView;
	private ChunkRenderer timecodeChunkRenderer;
	
	/**
	 * Stays null until fader shading with a usable MIDI line is configured; after that it is
	 * reused and never cleared.
	 */
	private MidiChunkModelLineView shaderChunkModelLineView;
	private VolumeShaderMidiChunkRenderer shaderRenderer;

	private int timecodeLineThickness;
	/**
	 * Read only when the timecode renderer is created, so a new value takes effect only after a
	 * render-mode or inversion change forces a new renderer.
	 */
	private int timecodeInitCapacity;
	
	/**
	 * Applied only when the shader renderer is first built, so later calls to the setter do not
	 * reach an existing renderer.
	 */
	private Color[] faderShadeColors;
	private int faderInitCapacity;
	/**
	 * The render mode and inversion used for the current renderer; refresh discards the renderer
	 * when either differs from these.
	 */
	private String timecodeRenderMode;
	private boolean timecodeInverted;
	
	/**
	 * The last recording chunks seen, compared by identity to detect when recording starts, ends
	 * or switches chunks.
	 */
	private LineChunk prevRecChunk;
	private LineChunk prevMidiRecChunk;
	/**
	 * Forwards each key callback to the superclass handlers, so those handlers need no listener
	 * plumbing of their own.
	 */
	protected class KeyHandler extends KeyAdapter implements KeyListener {
		@Override
		public void keyTyped(KeyEvent e) {
			handleKeyTyped(e);
		}
		@Override
		public void keyPressed(KeyEvent e) {
			handleKeyPressed(e);
		}
		@Override
		public void keyReleased(KeyEvent e) {
			handleKeyReleased(e);
		}
	}
	/**
	 * Forwards only wheel events; other mouse callbacks keep the empty adapter behaviour.
	 */
	protected class MouseHandler extends MouseAdapter implements MouseWheelListener {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			handleMouseWheelMoved(e);
		}
	}

	public TimecodeLineWrapper(MultiLinePanel panel, TimecodeLine timecodeLine, ViewLayout layout, int gridIndex, LineManager manager, WaxLabViewSettings viewSettings) {
		super(panel, timecodeLine, layout, gridIndex);
		this.timecodeLine = timecodeLine;
		
		this.setLineManager(manager);
		this.setKeyListener(new KeyHandler());
		this.setMouseWheelListener(new MouseHandler());
		
		// A negative size on the line means none has been stored, so the width from the view
		// settings is used.
		int trackSize = timecodeLine.getTrackSize();
		if ( trackSize < 0 ) {
			trackSize = viewSettings.getTimecodeViewSize();
		}
		this.setTrackSize(trackSize);

		ScrollView scrollView = new ScrollView();
		this.setScrollView(scrollView);
		
		this.setRecRefreshToPos(false);

		// Runs last because init registers chunkHandler and the superclass setup may use the
		// listeners and scroll view set above.
		this.init();
	}
	
	@Override
	protected void init() {
		super.init();
		// Chunk model changes must reach chunkHandler, and dispose unregisters the same handler
		// from the model.
		ChunkModel chunkModel = line.getChunkModel();
		if ( chunkModel != null ) {
			chunkModel.registerChunkListener(this.chunkHandler);
		}
	}
	
	@Override
	public void dispose() {
		ChunkModel chunkModel = line.getChunkModel();
		if ( chunkModel != null ) {
			chunkModel.unregisterChunkListener(this.chunkHandler);
		}
		super.dispose();
	}
	
	public TimecodeLine getTimecodeLine() {
		return timecodeLine;
	}
	
	public int getTimecodeLineThickness() {
		return timecodeLineThickness;
	}
	public void setTimecodeLineThickness(int timecodeLineThickness) {
		this.timecodeLineThickness = timecodeLineThickness;
	}
	public int getTimecodeInitCapacity() {
		return timecodeInitCapacity;
	}
	public void setTimecodeInitCapacity(int timecodeInitCapacity) {
		this.timecodeInitCapacity = timecodeInitCapacity;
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
	/**
	 * Reads the scroll coordinate on the axis the timecode runs along, and returns 0 when no
	 * scroll view has been set.
	 */
	public long getTimecodeScrollPosition() {
		ScrollView scrollView = getScrollView();
		if ( scrollView == null ) {
			return 0L;
		}
		
		ScrollPos pos = scrollView.getPosition();
		long position;
		// Orientations 0 and 1 scroll along y and 2 and 3 along x, matching what layout writes;
		// other values report 0 here.
		switch ( getOrientation() ) {
		case 0:
		case 1:
			position = pos.y;
			break;
		case 2:
		case 3:
			position = pos.x;
			break;
		default:
			position = 0L;
			break;
		}
		
		return position;
	}
	
	@Override
	public void setScratchPositionView(ScratchPositionView scratchPositionView) {
		super.setScratchPositionView(scratchPositionView);
		
		// The scratch position view becomes the only front view, and a null argument clears all
		// front views.
		if ( scratchPositionView != null ) {
			this.setFrontViews( new View[] { scratchPositionView } );
		} else {
			this.setFrontViews(null);
		}
	}
	
	@Override
	public void showExportLineDialog(Component parent, WaxLab waxLab) {
		Line studioLine = getLine();
		// Lines that are not timecode lines are ignored and no dialog is shown.
		if ( !( studioLine instanceof TimecodeLine) ) {
			return;
		}
		TimecodeLine tcLine = (TimecodeLine)studioLine;
		
		String title = "Export Timecode Line";
		TimecodeLineExportPanel panel = new TimecodeLineExportPanel();
		panel.setWaxLab(waxLab);
		panel.setTimecodeLine(tcLine);
		panel.showDialog(parent, title);
	}

	@Override
	public long computeTimeLength() {
		return line.computeTimeLength();
	}

	/**
	 * Mirrors the recording chunk of the fader MIDI line onto the shading view. It acts only when
	 * the shading view exists, fader shading is on, and the given line is the configured fader
	 * line.
	 */
	public void handleMidiRecordingChanged(MidiLine midiLine) {
		MidiChunkModelLineView shaderChunkModelLineView = this.shaderChunkModelLineView;
		if ( shaderChunkModelLineView == null ) {
			return;
		}
		
		TimecodeLineConfig config = timecodeLine.getTimecodeLineConfig();
		if ( !config.isFaderShadingView() ) {
			return;
		}
		MidiLine midiInputLine = config.getFaderMidiLine();
		// The check is by identity, so recording on any other MIDI line leaves the shading view
		// unchanged.
		if ( midiInputLine == null || midiInputLine != midiLine ) {
			return;
		}

		LineChunk oldChunk = this.prevMidiRecChunk;
		LineChunk recChunk = midiInputLine.getRecChunk();
		if ( recChunk != oldChunk ) {
			this.prevMidiRecChunk = recChunk;
			if ( recChunk == null ) {
				// End recording.
				shaderChunkModelLineView.setRecordingChunk(null);
			} else {
				// Start recording.
				shaderChunkModelLineView.setRecordingChunk(recChunk);
			}
		}
	}
	

	@Override
	public void refresh() {
		boolean showShaderView = false;
		TimecodeLineConfig config = this.timecodeLine.getTimecodeLineConfig();
		if ( config.isFaderShadingView() ) {
			MidiLine midiLine = config.getFaderMidiLine();
			FaderConfig[] faderConfigs = config.getAudioFaderConfigs();
			// Without fader configs there is nothing to shade, so the MIDI line is dropped and no
			// shading view is shown.
			if ( faderConfigs == null || faderConfigs.length < 1 ) {
				midiLine = null;
			}
			// Gives -1 when there is no MIDI line; the shading view is built only for a channel
			// count of 1 or more, so a two-channel frame type gives a two-channel renderer.
			int playChannels = midiLine == null ? -1 : WaxLabXmlUtil.getFrameTypeChannelCount(config.getPlaybackFrameType());
			ChunkModel midiChunkModel = playChannels < 1 ? null : midiLine.getChunkModel();
			if ( midiChunkModel != null ) {
				if ( this.shaderChunkModelLineView == null ) {
					this.shaderChunkModelLineView = new MidiChunkModelLineView();
				}
				this.shaderChunkModelLineView.setChunkModel(midiChunkModel);
				
				// Created once with the channel count current at that moment, mono mix, an event
				// queue of 4000 and a cache of 20; a later change of playback frame type does not
				// rebuild it.
				if ( this.shaderRenderer == null ) {
					int channels = playChannels;
					boolean monoMix = true;
					int eventQueueSize = 4000;
					int cacheCapacity = 20;
					this.shaderRenderer = new VolumeShaderMidiChunkRenderer(channels, monoMix, eventQueueSize, cacheCapacity);
					this.shaderRenderer.setShadeColors(this.faderShadeColors);
				}
				// Fader configs are pushed on every refresh, unlike the channel count and colours.
				this.shaderRenderer.setFaderConfigArray(faderConfigs);
				
				this.shaderChunkModelLineView.setChunkRenderer(this.shaderRenderer);
				this.shaderChunkModelLineView.setLineManager(this.lineManager);
				layoutLineView(this.shaderChunkModelLineView);
				showShaderView = true;

				// Syncs at once so a MIDI recording already running shows on the freshly built
				// shading view.
				this.handleMidiRecordingChanged(midiLine);
			}
		}
		
		// The mode resolves to the empty string here; the first refresh moves the field from null
		// to that value, which clears the renderer (still null at that point).
		String tcRenderMode = null;
		if ( tcRenderMode == null ) {
			tcRenderMode = "";
		}
		if ( !tcRenderMode.equals(this.timecodeRenderMode) ) {
			this.timecodeRenderMode = tcRenderMode;
			this.timecodeChunkRenderer = null;
		}
		
		// Set from the config by layout, so flipping the inverted view forces a new renderer on
		// the next refresh.
		boolean inverted = this.isInvertedDirection();
		if ( inverted != this.timecodeInverted ) {
			this.timecodeInverted = inverted;
			this.timecodeChunkRenderer = null;
		}

		
		if ( this.chunkModelLineView == null ) {
			this.chunkModelLineView = new ChunkModelLineView();
		}
		// Rebound on each refresh so a replaced chunk model on the line is picked up.
		this.chunkModelLineView.setChunkModel(timecodeLine.getChunkModel());
		if ( this.timecodeChunkRenderer == null ) {
			this.timecodeChunkRenderer = ChunkRendererUtil.getInstance().createTimecodeChunkRenderer(this.timecodeRenderMode, this.timecodeInitCapacity, this.timecodeInverted, this.viewSettings);
		}
		this.chunkModelLineView.setChunkRenderer(this.timecodeChunkRenderer);
		this.chunkModelLineView.setLineManager(lineManager);
		layoutLineView(this.chunkModelLineView);


		// The timecode view always comes first, and the shading view is appended only when it was
		// built above.
		if ( showShaderView ) {
			lineViews = new LineView[] { this.chunkModelLineView, shaderChunkModelLineView };
		} else {
			lineViews = new LineView[] { this.chunkModelLineView };
		}
		setLineViews(lineViews);
		
		// Tiles are squares of the track size, clamped to at least 1, so a track size of 0 yields
		// 1x1 tiles.
		int tileWidth = trackSize;
		if ( tileWidth < 1 ) tileWidth = 1;
		int tileHeight = trackSize;
		if ( tileHeight < 1 ) tileHeight = 1;
		
		TileView tileView = this.tileView;
		if ( tileView != null ) {
			// A size change flushes the old tile view; a new one is built and set as the scroll
			// view's only view.
			if ( tileView.getTileWidth() != tileWidth || tileView.getTileHeight() != tileHeight ) {
				tileView.flush();
				tileView = null;
			}
		}
		if ( tileView == null ) {
			int maxTileCacheCount = viewSettings.getTimecodeTileCacheCount();
			if ( maxTileCacheCount < 1 ) maxTileCacheCount = 1;
			Paint timecodeLineBackground = viewSettings.getTimecodeViewBackground();
			tileView = new TileView(tileWidth, tileHeight, maxTileCacheCount, timecodeLineBackground);
			setTileView(tileView);
			scrollView.setViews( new View[] { tileView } );
		}
		
		// Every refresh hands the current line views to the tile view and invalidates it so tiles
		// are redrawn.
		tileView.replaceAllViews(lineViews);
		tileView.invalidate();
		
		LineChunk oldChunk = this.prevRecChunk;
		LineChunk recChunk = this.timecodeLine.getRecChunk();
		// The recording chunk is passed on at every change, but the panel registration changes
		// only on the null transitions, so a switch between two non-null chunks keeps the wrapper
		// registered.
		if ( recChunk != oldChunk ) {
			this.prevRecChunk = recChunk;
			setRecChunk(recChunk);
			if ( recChunk == null ) {
				// End recording.
				panel.unregisterRecordingWrapper(this);
			} else if ( oldChunk == null ) {
				// Start recording.
				panel.registerRecordingWrapper(this);
			}
		}
	}
	@Override
	public void layout() {
		int orient = orientation;
		// Orientations 0 and 1 put the strip in grid row index and scroll along y; other
		// orientations use column index and x.
		boolean horiz = orient == 0 || orient == 1;

		// These defaults apply when the line or its config is missing.
		boolean invertedDirection = false;
		boolean timecodeAutoScrolling = true;
		boolean scratchPositionView = true;
		boolean beatCompassView = true;
		boolean beatRadarView = true;

		TimecodeLine timecodeLine = this.timecodeLine;

		if ( timecodeLine != null ) {
			TimecodeLineConfig config = timecodeLine.getTimecodeLineConfig();
			if ( config != null ) {
				timecodeAutoScrolling = config.isTimecodeAutoScrolling();
				invertedDirection = config.isInvertedView();
				scratchPositionView = config.isScratchPositionViewEnabled();
				beatCompassView = config.isBeatCompassViewEnabled();
				beatRadarView = config.isBeatRadarViewEnabled();
			}
		}

		// Must come before refresh, which compares isInvertedDirection with the value its renderer
		// was built for.
		this.setInvertedDirection(invertedDirection);
		this.setTimecodeAutoScrolling(timecodeAutoScrolling);

		ScrollView scrollView = this.scrollView;
		if ( scrollView != null ) {
			// The scroll view asks for a square the size of the track.
			Dimension prefSize = scrollView.getPreferredSize();
			prefSize.width = trackSize;
			prefSize.height = trackSize;
			scrollView.setPreferredSize(prefSize);
		}
		
		{
			// Centre the view on the last timecode position, offset from a fixed scroll origin.
			double prevTcPos = timecodeLine.getTimecodeScrollPosition();
			// For example, zoomRate 100 gives timeScale 10, so a timecode position of 5000 scrolls
			// 500 from the origin 10485760; with trackSize 200 the non-inverted result is 10485760
			// - 500 - 100 = 10485160.
			double timeScale = 1000.0 / this.zoomRate;
			long timecodeScrollPos;
			// The inverted view runs the other way, so the offset is added instead of subtracted.
			if ( invertedDirection ) {
				timecodeScrollPos = (long)(1048576*10 + prevTcPos/timeScale - (trackSize / 2));
			} else {
				timecodeScrollPos = (long)(1048576*10 - prevTcPos/timeScale - (trackSize / 2));
			}
			ScrollPos pos = scrollView.getPosition();
			if ( horiz ) {
				pos.y = timecodeScrollPos;
			} else {
				pos.x = timecodeScrollPos;
			}
			scrollView.setPosition(pos);
		}

		int index = this.getGridIndex();

		View wrapperView = scrollView;
		if ( wrapperView != null ) {
			ViewLayout viewLayout = this.viewLayout;
			if ( viewLayout != null ) {
				// Removing first keeps repeated layout calls from adding the view twice; a
				// negative grid index leaves it removed.
				viewLayout.removeView(wrapperView);
				if ( index >= 0 ) {
					GridBagConstraints gbc = new GridBagConstraints();
					// The strip stretches along its length: full width in a row, full height in a
					// column.
					if ( horiz ) {
						gbc.gridx = 0;
						gbc.gridy = index;
						gbc.weightx = 1.0d;
						gbc.weighty = 0.0d;
					} else {
						gbc.gridx = index;
						gbc.gridy = 0;
						gbc.weightx = 0.0d;
						gbc.weighty = 1.0d;
					}
					gbc.fill = GridBagConstraints.BOTH;
					viewLayout.addView(wrapperView, gbc);
				}
			}
		}
		
		{
			ScratchPositionView oldSPV = this.getScratchPositionView();
			ScratchPositionView newSPV = null;
			ClockScratchPositionView clockView = this.clockScratchPositionView;
			// With beat radar on, the compass is drawn as lines next to the radar; with radar off,
			// it is drawn as a polygon if enabled.
			if ( clockView != null ) {
				clockView.setBeatRadarRendererEnabled(beatRadarView);
				clockView.setBeatCompassLineRendererEnabled(beatCompassView && beatRadarView);
				clockView.setBeatCompassPolyRendererEnabled(beatCompassView && !beatRadarView);
				clockView.refresh();
				// The clock is still refreshed when the scratch position view is disabled, but it
				// is not installed.
				if ( scratchPositionView ) {
					newSPV = clockView;
				}
			}

			// The old view always leaves the layout; the setter is cleared only when no new view
			// replaces it, otherwise the call below replaces it.
			if ( oldSPV != null ) {
				if ( newSPV == null ) {
					this.setScratchPositionView(null);
				}
				
				ViewLayout viewLayout = this.viewLayout;
				if ( viewLayout != null ) {
					viewLayout.removeView(oldSPV);
				}
			}
			if ( newSPV != null ) {
				this.setScratchPositionView(newSPV);

				// The clock takes four fifths of the track and is centred by equal insets;
				// trackSize 100 gives an 80 clock with 10 insets, and 101 also gives 80 and 10
				// through integer division.
				int clockSize = trackSize * 4 / 5;
				int clockInsets = (trackSize - clockSize) / 2;

				newSPV.setPreferredSize(new Dimension(clockSize, clockSize));
				newSPV.setBounds(new Rectangle(clockInsets, clockInsets, clockSize, clockSize));

				// The clock goes into the same grid cell as the scroll view, without stretching,
				// so it sits over part of the strip.
				GridBagConstraints gbc = new GridBagConstraints();
				if ( horiz ) {
					gbc.gridx = 0;
					gbc.gridy = index;
				} else {
					gbc.gridx = index;
					gbc.gridy = 0;
				}
				gbc.weightx = 0.0d;
				gbc.weighty = 0.0d;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(clockInsets, clockInsets, clockInsets, clockInsets);
				
				// The anchor picks the side of the cell for each orientation; any other value
				// keeps the default CENTER.
				switch ( orientation ) {
				case 0:
					gbc.anchor = GridBagConstraints.EAST;
					break;
				case 1:
					gbc.anchor = GridBagConstraints.WEST;
					break;
				case 2:
					gbc.anchor = GridBagConstraints.SOUTH;
					break;
				case 3:
					gbc.anchor = GridBagConstraints.NORTH;
					break;
				}

				ViewLayout viewLayout = this.viewLayout;
				if ( viewLayout != null && index >= 0 ) {
					viewLayout.addView(newSPV, gbc);
				}
			}
		}
	}
	
	@Override
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		super.setViewSettings(viewSettings);
		
		if ( viewSettings != null ) {
			this.setTimecodeLineThickness(viewSettings.getTimecodeLineThickness());
			this.setTimecodeInitCapacity(viewSettings.getTimecodeInitCapacity());
			this.setFaderInitCapacity(viewSettings.getFaderInitCapacity());

			// Negative thresholds are clamped to 0.
			int timecodeScrollThreshold = viewSettings.getTimecodeScrollThreshold();
			if ( timecodeScrollThreshold < 0 ) timecodeScrollThreshold = 0;
			this.setTimecodeScrollThreshold(timecodeScrollThreshold);
			
			// An existing tile view is updated in place; if none exists yet, refresh builds one
			// from these settings.
			if ( this.tileView != null ) {
				int maxTileCacheCount = viewSettings.getTimecodeTileCacheCount();
				if ( maxTileCacheCount < 1 ) maxTileCacheCount = 1;
				this.tileView.setMaxTileCacheCount(maxTileCacheCount);
				this.tileView.setBackground(viewSettings.getTimecodeViewBackground());
			}
		}
	}

	@Override
	public File showOpenFileDialog() throws Exception {
		// Opens a single file, and returns null when the dialog is cancelled or closed.
		JFileChooser chooser = new JFileChooser();
		
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Open Timecode File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);

		FileFilter fileFilter = new WaxLabFileFilters.TimecodeFileFilter();
		chooser.setFileFilter(fileFilter);
		
		int rc = chooser.showOpenDialog(this.panel);
		if ( rc != JFileChooser.APPROVE_OPTION ) {
			return null;
		}
		
		return chooser.getSelectedFile();
	}
	
	/**
	 * The changed frames go to a new timecode file in the content directory, kept when the model
	 * is closed.
	 */
	@Override
	protected LineModel createModifyTargetModel(LineModel model) throws Exception {
		// Returns null when no WaxLab is reachable or the model is not a timecode model; the new
		// file takes the model's name and frame rate.
		AbstractWaxLabPanel waxPanel = this.panel.getWaxLabPanel();
		WaxLab waxLab = waxPanel == null ? null : waxPanel.getWaxLab();
		if ( waxLab == null || !(model instanceof TimecodeModel) ) {
			return null;
		}
		TimecodeFile file = waxLab.createNewTimecodeFile(String.valueOf(model.getName()),
				((TimecodeModel) model).getFrameRate());
		return waxLab.createCachedTimecodeModel(file, false);
	}

	@Override
	public LineChunk[] openLineChunks(File file) throws Exception {
		// Each missing link from file to panel to WaxLab returns null instead of a chunk array.
		if ( file == null ) {
			return null;
		}

		AbstractWaxLabPanel waxPanel = this.panel.getWaxLabPanel();
		if ( waxPanel == null ) {
			return null;
		}
		
		WaxLab waxLab = waxPanel.getWaxLab();
		if ( waxLab == null ) {
			return null;
		}
		
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Creating timecode model for file: " + file);
		}
		
		// The file is opened read-only, with no track selection.
		boolean readOnly = true;
		String[] trackIds = null;
		CachedTimecodeModel model = waxLab.createCachedTimecodeModel(file, trackIds, readOnly);
		
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Frame length: " + model.getFrameLength());
			logger.fine("Frame rate: " + model.getFrameRate());
		}
		
		
		// One chunk covers the whole model, mapping model time 0 to its nano length onto line time
		// 0 to the same length, so the file starts at the line's beginning.
		long modelOfs = 0L;
		long modelEnd = model.getNanoLength();
		long chunkOfs = 0L;
		long chunkEnd = modelEnd;
		MutableLineChunk chunk = model.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);

		return new LineChunk[] { chunk };
	}

}
