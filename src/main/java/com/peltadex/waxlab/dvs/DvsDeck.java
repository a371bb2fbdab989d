/*
 * Builds and wires the user interface for one DVS deck: a tabbed control panel of mode, jump and
 * loop panels, a clock view, a track touch panel, and track and scratch waveform views that share
 * one chunk model. The constructor creates every component, and setScratchDeck registers the inner
 * ScratchDeckHandler on the current ScratchDeck so its events fan out to the matching panels and
 * views. setViewSettings builds the audio renderers, and refreshDvsDeck pushes layout, side and
 * colours into every component. When the deck reports a new resource, its audio model is wrapped
 * into a single chunk in the shared chunk model, then the scratch view is scrolled and all views
 * are repainted.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.DefaultAudioChunk;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.model.view.ChunkModelLineView;
import com.peltadex.model.view.ChunkRenderer;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.View;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchDeckListener;
import com.peltadex.waxlab.view.ChunkRendererUtil;
import com.peltadex.waxlab.view.ClockScratchPositionView;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;

public class DvsDeck {

	/**
	 * Applied at the end of the constructor; because zoomRate starts at 1.0, the equality guard in
	 * setZoomRate does not skip it.
	 */
	public static final double DEFAULT_ZOOM_RATE = 150.0;
	
    // External references (dependency injection)
	private ScratchDeck scratchDeck ;
	/**
	 * Stored only; components see it the next time refreshDvsDeck runs.
	 */
	private boolean leftDeck ;
	/**
	 * refreshDvsDeck compares this against DECK_LAYOUT_HORIZONTAL only, so any other value is
	 * handled as the vertical layout.
	 */
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL ;
	private WaxLabViewSettings viewSettings;
	/**
	 * Passed as the capacity of both audio renderers in setViewSettings, which first overwrites it
	 * from the view settings.
	 */
	private int audioInitCapacity ;
		
	/**
	 * One handler instance for the deck's whole life, so unregistering in setScratchDeck removes
	 * the exact object that was registered.
	 */
	private final ScratchDeckHandler scratchDeckHandler = new ScratchDeckHandler();

	// Deck User Interface
	private DvsDeckHeaderPanel deckHeaderPanel;
	private DvsDeckControlPanel deckControlPanel ;
	private DeckScratchModePanel scratchModePanel ;
	private DeckPitchModePanel pitchModePanel ;
	private DeckPitchInfoPanel pitchInfoPanel ;
	private DeckCuePointsPanel cuePointsPanel ;
	private DeckBeatJumpPanel beatJumpPanel ;
	private DeckLoopRollsPanel loopRollsPanel ;
	private DeckAutoLoopsPanel autoLoopsPanel ;
	private DeckBeatSlicerPanel beatSlicerPanel ;
	private DeckBeatSlicesPanel beatSlicesPanel ;
	private DeckClockViewComponent clockViewComponent;
	private ClockScratchPositionView clockScratchPositionView;
	private DeckTrackTouchPanel trackTouchPanel;
	private AudioScratchPlayer scratchPlayer ;
	private AudioScratchModel scratchModel ;
	private AudioModel audioModel ;
	/**
	 * The chunk currently in chunkModel; setAudioModel closes it once a replacement has been
	 * committed.
	 */
	private MutableLineChunk audioChunk ;
	/**
	 * Shared by the track and scratch line views, so the single audio chunk added in setAudioModel
	 * shows up in both.
	 */
	private DefaultChunkModel chunkModel ;
		
	private DeckTrackViewComponent trackViewComponent;
	private ChunkModelLineView trackChunkModelView ;
	private ChunkRenderer trackChunkRenderer ;
	private DeckTrackPositionView positionLineView ;
	
	private DeckScratchViewComponent scratchViewComponent;
	private ChunkModelLineView scratchChunkModelView ;
	private ChunkRenderer scratchChunkRenderer ;
	private DeckScratchCuePointsView scratchCuePointsView ;
	private DeckScratchMiddleView scratchMiddleView ;
	
	/**
	 * Starts at 1.0 so the constructor's setZoomRate(DEFAULT_ZOOM_RATE) call differs from it and
	 * actually reaches the scratch views.
	 */
	private double zoomRate = 1.0 ;
	
	/**
	 * Forwards deck events to the panels and views that show them; events with empty bodies are
	 * ignored by this deck UI. It does not check which deck fired, relying on being registered
	 * only on the current deck.
	 */
	protected class ScratchDeckHandler implements ScratchDeckListener
	{
		/**
		 * Updates the cached player and the clock view; see handleScratchPlayerChanged.
		 */
		public void scratchPlayerChanged(ScratchDeck scratchDeck) {
			handleScratchPlayerChanged(scratchDeck);			
		}

		/**
		 * Nothing is done before a change; all reloading happens in scratchResourceHasChanged.
		 */
		public void scratchResourceWillChange(ScratchDeck scratchDeck) {
		}
	
		public void scratchResourceHasChanged(ScratchDeck scratchDeck) {
			handleScratchResourceHasChanged(scratchDeck);
		}
		
		//----------------------------------------------------------------------------
		
		public void deckStarted(ScratchDeck scratchDeck) {
		}
	
		public void deckStopped(ScratchDeck scratchDeck) {
		}
	
		//----------------------------------------------------------------------------

		public void scratchModeChanged(ScratchDeck scratchDeck,int scratchMode) {
			// The panel fields are dereferenced without null checks, which holds because the
			// constructor creates them all before any deck can be set.
			scratchModePanel.scratchModeChanged(scratchDeck,scratchMode);
		}
	
		public void pitchModeChanged(ScratchDeck scratchDeck,int pitchMode) {
			pitchModePanel.pitchModeChanged(scratchDeck,pitchMode);
			// A pitch mode change reaches both the mode selector and the pitch read-out.
			pitchInfoPanel.pitchModeChanged(scratchDeck,pitchMode);
		}
	
		public void primaryPitchChanged(ScratchDeck scratchDeck,double primaryPitch) {
			// Pitch values go only to the info panel, which displays them.
			pitchInfoPanel.primaryPitchChanged(scratchDeck,primaryPitch);
		}
	
		public void secondaryPitchChanged(ScratchDeck scratchDeck,double secondaryPitch) {
			pitchInfoPanel.secondaryPitchChanged(scratchDeck,secondaryPitch);
		}
	
		//----------------------------------------------------------------------------

		public void slipModeEnabled(ScratchDeck scratchDeck) {
		}
	
		public void slipModeDisabled(ScratchDeck scratchDeck) {
		}
	
		//----------------------------------------------------------------------------

		public void beatJumpEnabled(ScratchDeck scratchDeck) {
			beatJumpPanel.beatJumpEnabled(scratchDeck);
		}
	
		public void beatJumpDisabled(ScratchDeck scratchDeck) {
			beatJumpPanel.beatJumpDisabled(scratchDeck);
		}

		public void jumpBeatsChanged(ScratchDeck scratchDeck) {
			beatJumpPanel.jumpBeatsChanged(scratchDeck);
		}
	
		//----------------------------------------------------------------------------

		public void censorActivated(ScratchDeck scratchDeck) {
		}
	
		public void censorDeactivated(ScratchDeck scratchDeck) {
		}

		//----------------------------------------------------------------------------

		public void goofyModeActivated(ScratchDeck scratchDeck) {
		}
	
		public void goofyModeDeactivated(ScratchDeck scratchDeck) {
		}
	
		//----------------------------------------------------------------------------

		public void cuePointAdded(ScratchDeck scratchDeck,int index) {
			// Cue point events go to three components that each track cue points by index, so all
			// three must get every add, remove and change to stay in step.
			cuePointsPanel.cuePointAdded(scratchDeck,index);
			trackTouchPanel.cuePointAdded(scratchDeck,index);
			scratchCuePointsView.cuePointAdded(scratchDeck,index);
		}
		
		public void cuePointRemoved(ScratchDeck scratchDeck,int index) {
			cuePointsPanel.cuePointRemoved(scratchDeck,index);
			trackTouchPanel.cuePointRemoved(scratchDeck,index);
			scratchCuePointsView.cuePointRemoved(scratchDeck,index);
		}
		
		public void cuePointChanged(ScratchDeck scratchDeck,int index) {
			cuePointsPanel.cuePointChanged(scratchDeck,index);
			trackTouchPanel.cuePointChanged(scratchDeck,index);
			scratchCuePointsView.cuePointChanged(scratchDeck,index);
		}

		//----------------------------------------------------------------------------

		public void loopRollStarted(ScratchDeck scratchDeck,int index) {
			// Loop roll and auto loop events carry the index of the affected slot.
			loopRollsPanel.loopRollStarted(scratchDeck,index);
		}

		public void loopRollStopped(ScratchDeck scratchDeck,int index) {
			loopRollsPanel.loopRollStopped(scratchDeck,index);
		}

		//----------------------------------------------------------------------------

		public void autoLoopStarted(ScratchDeck scratchDeck,int index) {
			autoLoopsPanel.autoLoopStarted(scratchDeck,index);
		}

		public void autoLoopStopped(ScratchDeck scratchDeck,int index) {
			autoLoopsPanel.autoLoopStopped(scratchDeck,index);
		}

		//----------------------------------------------------------------------------

		public void sliceBeatsChanged(ScratchDeck scratchDeck) {
			beatSlicerPanel.sliceBeatsChanged(scratchDeck);			
		}

		public void beatSlicerEnabled(ScratchDeck scratchDeck) {
			beatSlicerPanel.beatSlicerEnabled(scratchDeck);			
		}

		public void beatSlicerDisabled(ScratchDeck scratchDeck) {
			beatSlicerPanel.beatSlicerDisabled(scratchDeck);			
		}

		/**
		 * Start and stop reach both the slicer controls and the slice display, while the remaining
		 * slicer events go to just one of them.
		 */
		public void beatSlicerStarted(ScratchDeck scratchDeck) {
			beatSlicerPanel.beatSlicerStarted(scratchDeck);			
			beatSlicesPanel.beatSlicerStarted(scratchDeck);			
		}
	
		public void beatSlicerStopped(ScratchDeck scratchDeck) {
			beatSlicerPanel.beatSlicerStopped(scratchDeck);			
			beatSlicesPanel.beatSlicerStopped(scratchDeck);			
		}
		
		public void beatSlicerLoopModeChanged(ScratchDeck scratchDeck, boolean loopMode) {
			beatSlicerPanel.beatSlicerLoopModeChanged(scratchDeck,loopMode);			
		}
		
		/**
		 * Per-beat slice events only affect the slice display.
		 */
		public void beatSliceActivated(ScratchDeck scratchDeck,int beat) {
			beatSlicesPanel.beatSliceActivated(scratchDeck, beat);			
		}
		
		public void beatSliceEntered(ScratchDeck scratchDeck, int beat) {
			beatSlicesPanel.beatSliceEntered(scratchDeck,beat);			
		}

		public void beatSliceExited(ScratchDeck scratchDeck, int beat) {
			beatSlicesPanel.beatSliceExited(scratchDeck,beat);			
		}

	};
	
	//==========================================================================

	public DvsDeck(LockFactory lockFactory) {
		
		// All panels are built here, before any deck is set, because the handler and
		// setScratchDeck call them with no null checks.
		deckHeaderPanel = new DvsDeckHeaderPanel();
		
		deckControlPanel = new DvsDeckControlPanel();
		
		scratchModePanel = new DeckScratchModePanel();
		pitchModePanel = new DeckPitchModePanel();
		pitchInfoPanel = new DeckPitchInfoPanel();
		cuePointsPanel = new DeckCuePointsPanel();
		beatJumpPanel = new DeckBeatJumpPanel() ;
		loopRollsPanel = new DeckLoopRollsPanel();
		autoLoopsPanel = new DeckAutoLoopsPanel() ;
		beatSlicerPanel = new DeckBeatSlicerPanel();
		beatSlicesPanel = new DeckBeatSlicesPanel();
		
		{	// Mode panels
			DvsDeckControlElement scratchModeElement = new DvsDeckControlElement(scratchModePanel,0,0);
			DvsDeckControlElement pitchModeElement = new DvsDeckControlElement(pitchModePanel,1,0);
			DvsDeckControlElement pitchInfoElement = new DvsDeckControlElement(pitchInfoPanel,2,0);
			// Only the pitch info element gets a horizontal weight of 1.0; the other mode elements
			// keep their default.
			pitchInfoElement.setWeightX(1.0);
			DvsDeckControlTab tab = new DvsDeckControlTab("Mode","Mode",null,
					new DvsDeckControlElement [] { scratchModeElement,pitchModeElement,pitchInfoElement });
			deckControlPanel.addTab(tab);
		}
		
		{	// Jump panels
			DvsDeckControlElement cuePointsElement = new DvsDeckControlElement(cuePointsPanel,0,0);
			DvsDeckControlElement beatJumpElement = new DvsDeckControlElement(beatJumpPanel,1,0);
			DvsDeckControlTab tab = new DvsDeckControlTab("Jump","Jump",null,
					new DvsDeckControlElement [] { cuePointsElement , beatJumpElement });
			deckControlPanel.addTab(tab);
		}

		{	// Loop panels
			DvsDeckControlElement loopRollsElement = new DvsDeckControlElement(loopRollsPanel,0,0);
			DvsDeckControlElement autoLoopsElement = new DvsDeckControlElement(autoLoopsPanel,1,0); 
			DvsDeckControlElement beatSlicerElement = new DvsDeckControlElement(beatSlicerPanel,2,0);
			DvsDeckControlElement beatSlicesElement = new DvsDeckControlElement(beatSlicesPanel,3,0);
			DvsDeckControlTab tab = new DvsDeckControlTab("Loop","Loop",null,
					new DvsDeckControlElement [] { loopRollsElement,autoLoopsElement,beatSlicerElement,beatSlicesElement });
			deckControlPanel.addTab(tab);
		}
		
		// Clock View Component
		
		clockScratchPositionView = new ClockScratchPositionView();
		// Keeps the clock position view shown at all times.
		clockScratchPositionView.setAutoHide(false);
		
		clockViewComponent = new DeckClockViewComponent();
		clockViewComponent.setOpaque(true);
		clockViewComponent.setViews(new View [] { clockScratchPositionView });
		// Blue stays only while view settings are absent or give no DVS background; refreshDvsDeck
		// replaces it otherwise.
		clockViewComponent.setBack(Color.BLUE);
		clockViewComponent.setPreferredSize(new Dimension(200,200));
		clockViewComponent.setMinimumSize(new Dimension(50,50));
		
		trackTouchPanel = new DeckTrackTouchPanel();
		trackTouchPanel.setOpaque(true);
		trackTouchPanel.setBackPaint(Color.GREEN);
		trackTouchPanel.setPreferredSize(new Dimension(10,10));
		trackTouchPanel.setMinimumSize(new Dimension(5,5));
		trackTouchPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		
		trackViewComponent = new DeckTrackViewComponent();
		trackViewComponent.setOpaque(true);
		// Cyan here and on the scratch component is replaced by the DVS track background when
		// refreshDvsDeck finds one in the settings.
		trackViewComponent.setBack(Color.CYAN);
		trackViewComponent.setPreferredSize(new Dimension(50,50));
		trackViewComponent.setMinimumSize(new Dimension(50,10));
		trackViewComponent.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		
		{	// Wire up the track view
			
			// Small capacities are enough because setAudioModel never puts more than one chunk
			// into this model.
			final int initIntervalCapacity = 2 ;
			final int initChunkCapacity = 2 ;
			// A non-fair read-write lock from the injected factory guards the chunk model shared
			// by both line views.
			final boolean fair = false ;
			final ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
			// The track and scratch line views both point at this model, so they always show the
			// same audio.
			chunkModel = new DefaultChunkModel(lock,initChunkCapacity,initIntervalCapacity);
			
			trackChunkModelView = new ChunkModelLineView();
			trackChunkModelView.setChunkModel(chunkModel);
		
			// The position line view is attached here; refreshDvsDeck later sets its layout, side
			// and colour.
			positionLineView = new DeckTrackPositionView();
			trackViewComponent.setPositionLineView(positionLineView);
		}
		
		// scratch view Component
		
		scratchViewComponent = new DeckScratchViewComponent();
		scratchViewComponent.setOpaque(true);
		scratchViewComponent.setBack(Color.CYAN);
		scratchViewComponent.setPreferredSize(new Dimension(50,50));
		scratchViewComponent.setMinimumSize(new Dimension(50,10));
		scratchViewComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		{	// Wire the scratch view
		
			scratchChunkModelView = new ChunkModelLineView();
			scratchChunkModelView.setChunkModel(chunkModel);
			// zoomRate is still 1.0 here; the setZoomRate call at the end of the constructor
			// raises it to DEFAULT_ZOOM_RATE.
			scratchChunkModelView.setZoomRate(zoomRate);
			
			scratchViewComponent.setScratchViews(new View [] { scratchChunkModelView });
		
			scratchCuePointsView = new DeckScratchCuePointsView();
			scratchViewComponent.setCuePointsView(scratchCuePointsView);
		
			scratchMiddleView = new DeckScratchMiddleView();
			scratchViewComponent.setMiddleLineView(scratchMiddleView);
		}
		
		// Must run last, since setZoomRate dereferences scratchChunkModelView,
		// scratchViewComponent and scratchCuePointsView with no null checks.
		setZoomRate(DEFAULT_ZOOM_RATE);
		
	}
	
	//==========================================================================

	public ScratchDeck getScratchDeck() {
		return scratchDeck ;
	}

	/**
	 * Setting the same deck again is a no-op, so the listener is never registered twice on one
	 * deck.
	 */
	public synchronized void setScratchDeck(ScratchDeck newScratchDeck) {
		
		if ( scratchDeck == newScratchDeck ) {
			return ;
		}

		if ( scratchDeck != null ) {
			// Unregister first so the old deck's events stop reaching these panels once it is
			// replaced.
			scratchDeck.unregisterScratchDeckListener(scratchDeckHandler);
		}
		
		scratchDeck = newScratchDeck ;
		
		if ( scratchDeck != null ) {
			scratchDeck.registerScratchDeckListener(scratchDeckHandler);
		}
		
		// Transfer to the UI
		
		deckHeaderPanel.setScratchDeck(newScratchDeck);
		
		scratchModePanel.setScratchDeck(newScratchDeck);
		pitchModePanel.setScratchDeck(newScratchDeck);
		pitchInfoPanel.setScratchDeck(newScratchDeck);
		
		cuePointsPanel.setScratchDeck(newScratchDeck);
		beatJumpPanel.setScratchDeck(newScratchDeck);
		
		loopRollsPanel.setScratchDeck(newScratchDeck);
		autoLoopsPanel.setScratchDeck(newScratchDeck);
		beatSlicerPanel.setScratchDeck(newScratchDeck);
		beatSlicesPanel.setScratchDeck(newScratchDeck);
		
		trackTouchPanel.setScratchDeck(newScratchDeck);
		
		positionLineView.setScratchDeck(newScratchDeck);
		
		scratchCuePointsView.setScratchDeck(newScratchDeck);
	}
	
	//==========================================================================

	public boolean isLeftDeck() {
		return leftDeck ;
	}

	/**
	 * Stored only; refreshDvsDeck must be called for components to pick up the new side.
	 */
	public void setLeftDeck(boolean leftDeck) {
		this.leftDeck = leftDeck ;
	}
	
	//==========================================================================

	public int getDeckLayout() {
		return deckLayout ;
	}
	
	public void setDeckLayout(int deckLayout) {
		this.deckLayout = deckLayout ;
	}

	//==========================================================================

	public WaxLabViewSettings getViewSettings() {
		return viewSettings ;
	}

	/**
	 * Each non-null call builds fresh renderers for both views. Passing null stores null but
	 * leaves the current renderers and settings in the components unchanged.
	 */
	public synchronized void setViewSettings(WaxLabViewSettings viewSettings) {
	
		this.viewSettings = viewSettings ;
		
		if ( viewSettings != null ) {
			
			// The capacity field is set before the renderers are built because both read
			// audioInitCapacity.
			setAudioInitCapacity(viewSettings.getAudioInitCapacity());

			{	// Track renderer
				// The track and scratch views each get their own renderer instance, created with
				// the same mode and capacity.
				String audioRenderMode = "Colorized";
				trackChunkRenderer = ChunkRendererUtil.getInstance().createAudioChunkRenderer(
					audioRenderMode,
					audioInitCapacity, // capacity
					viewSettings );
				trackChunkModelView.setChunkRenderer(trackChunkRenderer);
			}
		
			{	// Scratch Renderer
				String audioRenderMode = "Colorized";
				scratchChunkRenderer = ChunkRendererUtil.getInstance().createAudioChunkRenderer(
					audioRenderMode,
					audioInitCapacity, // capacity
					viewSettings );
				scratchChunkModelView.setChunkRenderer(scratchChunkRenderer);
			}

			scratchViewComponent.setViewSettings(viewSettings);
		
			scratchCuePointsView.setViewSettings(viewSettings);
			
		}
		
	}

	//==========================================================================

	public int getAudioInitCapacity() {
		return audioInitCapacity ;
	}

	/**
	 * Only affects renderers built by later setViewSettings calls.
	 */
	public void setAudioInitCapacity(int audioInitCapacity) {
		this.audioInitCapacity = audioInitCapacity ;
	}
	
	//==========================================================================

	public void scrollViews()
	{
		// Fields are copied into locals and null-checked, so this method can run before wiring is
		// finished or with no player loaded.
		DeckScratchViewComponent scratchComp = scratchViewComponent;
		if ( scratchComp != null ) {
			double modelPosition = 0.0 ;
			final AudioScratchPlayer player = scratchPlayer ;
			if ( player != null ) {
				final AudioScratchModel model = player.getAudioScratchModel() ;
				if ( model != null ) {
					final double modelAnchor = model.getAnchor() ;
					final double playerOffset = player.getOffset() ;
					// The scroll position is the player offset relative to the model anchor, for
					// example offset 12.5 and anchor 2.5 give 10.0. With no player or model the
					// view scrolls to 0.0.
					modelPosition = playerOffset - modelAnchor ;
				}
			}
			scratchComp.scrollScratchView(modelPosition);
		}
	}
	
	//==========================================================================
	
	public void repaintViews()
	{
		// Each component is repainted only if it exists; the three repaints are independent of
		// each other.
		final DeckClockViewComponent clockComp = clockViewComponent ;
		if ( clockComp != null ) {
			clockComp.repaint();
		}

		final DeckScratchViewComponent scratchComp = scratchViewComponent ;
		if ( scratchComp != null ) {
			scratchComp.repaint();
		}

		final DeckTrackViewComponent trackComp = trackViewComponent ;
		if ( trackComp != null ) {
			trackComp.repaint();
		}
	}
	
	//==========================================================================

	public void refreshDvsDeck()
	{
		// Settings may be null; every panel still gets the null, while paint and colour updates
		// below are skipped.
		final WaxLabViewSettings viewSettings = getViewSettings();
		
		deckHeaderPanel.setDeckLayout(deckLayout);
		deckHeaderPanel.setLeftDeck(leftDeck);
		deckHeaderPanel.setViewSettings(viewSettings);
		
		// Layout 0 is the horizontal layout
		final boolean horiz = ( deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL );
		
		// Because | binds tighter than ?:, this reads (leftDeck | horiz) ? WEST : EAST, so a left
		// deck or a horizontal layout puts the buttons west, and only a right deck in vertical
		// layout puts them east.
		deckControlPanel.setButtonsConstraint(leftDeck|horiz?BorderLayout.WEST:BorderLayout.EAST);
		
		scratchModePanel.setViewSettings(viewSettings);
		pitchModePanel.setViewSettings(viewSettings);
		pitchInfoPanel.setViewSettings(viewSettings);
		
		cuePointsPanel.setViewSettings(viewSettings);
		beatJumpPanel.setViewSettings(viewSettings);
		
		loopRollsPanel.setViewSettings(viewSettings);
		autoLoopsPanel.setViewSettings(viewSettings);
		beatSlicerPanel.setViewSettings(viewSettings);
		beatSlicesPanel.setViewSettings(viewSettings);

		trackTouchPanel.setLeftDeck(leftDeck);
		trackTouchPanel.setViewSettings(viewSettings);
		trackTouchPanel.setDeckLayout(deckLayout);
		
		if ( viewSettings != null ) {
			
			{	// Air clock component
				// A null paint keeps whatever background the component already has.
				final Paint paint = viewSettings.getDvsBackground();
				if ( paint != null ) {
					clockViewComponent.setBack(paint);
				}
			}
			
			{	// Track view components
				// The track and scratch components share one background paint.
				final Paint paint = viewSettings.getDvsTrackBackground();
				if ( paint != null ) {
					trackViewComponent.setBack(paint);
					scratchViewComponent.setBack(paint);
				}
			}
		}
		
		{	// Bloody air clock component
			final ClockScratchPositionView clockView = clockScratchPositionView ;
			if ( clockView != null ) {
				// The clock view gets fixed bounds, radar rendering on and both compass renderers
				// off on every refresh, then it is reinstalled as the component's only view.
				clockView.setBounds(new Rectangle(0,0,100,100));
				clockView.setViewSettings(viewSettings);
				clockView.setBeatRadarRendererEnabled(true);
				clockView.setBeatCompassLineRendererEnabled(false);
				clockView.setBeatCompassPolyRendererEnabled(false);
				clockViewComponent.setViews(new View [] { clockView });
			} else {
				// With no clock view the component is given an empty view list rather than a stale
				// one.
				clockViewComponent.setViews(new View[] {});
			}
		}
		
		{	// dvs view components
			
			// Orientation 0 is horizontal, 2 is vertical
			final int orientation = horiz?0:2 ;
			
			// Both line views switch orientation together so the track and scratch waveforms stay
			// aligned.
			trackChunkModelView.setOrientation(orientation);
			scratchChunkModelView.setOrientation(orientation);
			
			{	// DeckTrackPositionView

				// A local copy shadows the field of the same name; both refer to the same view.
				DeckTrackPositionView positionLineView = this.positionLineView ;
				positionLineView.setDeckLayout(deckLayout);
				positionLineView.setLeftDeck(leftDeck);
				
			}
		
			{	// scratch view
			
				scratchCuePointsView.setDeckLayout(deckLayout);
				
				scratchMiddleView.setDeckLayout(deckLayout);

				if ( viewSettings != null ) {
			
					// The track position line and the scratch center line use the same center
					// colour from the settings.
					positionLineView.setLineColor(viewSettings.getDvsTrackPosCenterColor());
				
					scratchMiddleView.setCenterLineColor(viewSettings.getDvsTrackPosCenterColor());

					scratchMiddleView.setShadowLineColor(viewSettings.getDvsTrackPosShadowColor());
				}
			}
		
			// Layout and side reach the track and scratch components on every refresh, whether or
			// not settings are present.
			trackViewComponent.setDeckLayout(deckLayout);
			trackViewComponent.setLeftDeck(leftDeck);

			scratchViewComponent.setDeckLayout(deckLayout);
	        scratchViewComponent.setLeftDeck(leftDeck);
		}
		
	}
	
	//==========================================================================
	
	public DvsDeckHeaderPanel getDeckHeaderPanel() {
		return deckHeaderPanel ;
	}
	
	//==========================================================================

	public DvsDeckControlPanel getDeckControlPanel() {
		return deckControlPanel ;
	}

	//==========================================================================
	
	public DeckClockViewComponent getClockViewComponent() {
		return clockViewComponent ;
	}
	
	//==========================================================================
	public DeckTrackTouchPanel getTrackTouchPanel() {
		return trackTouchPanel ;
	}
	
	//==========================================================================

	public DeckTrackViewComponent getTrackViewComponent() {
		return trackViewComponent ;
	}
	
	//==========================================================================
	
	public DeckScratchViewComponent getScratchViewComponent() {
		return scratchViewComponent ;
	}
	
	//==========================================================================
	
	protected void handleScratchPlayerChanged(ScratchDeck scratchDeck) {
		
		// Unlike handleScratchResourceHasChanged, this does not compare the deck against the
		// current one; it caches whatever player the deck reports, including null, for scrollViews
		// and the clock view.
		final AudioScratchPlayer scratchPlayer = scratchDeck.getScratchPlayer();
		this.scratchPlayer = scratchPlayer ;
		
		{
			final ClockScratchPositionView clockView = clockScratchPositionView ;
			if ( clockView != null ) {
				clockView.setScratchPlayer(scratchPlayer);
			}
		}
	}
	
	//==========================================================================
	
	protected void handleScratchResourceHasChanged(ScratchDeck scratchDeck)
	{
		// Events from a deck that is no longer current are dropped, so they cannot overwrite the
		// views of the deck that replaced it.
		if ( scratchDeck != this.scratchDeck ) {
			return ;
		}
		
		final DvsDeckHeaderPanel deckHeaderPanel = this.deckHeaderPanel ;
		if ( deckHeaderPanel != null ) {
			deckHeaderPanel.scratchResourceHasChanged(scratchDeck);
		}

		final AudioModel audioModel ;
		// Given the guard above, this branch is reached only when no deck is set, which clears the
		// views.
		if ( scratchDeck == null ) {
			audioModel = null ;
		}
		else {
			// Player and scratch model are refreshed here too, so scrollViews below uses the
			// values from the new resource.
			this.scratchPlayer = scratchDeck.getScratchPlayer();
			this.scratchModel = scratchDeck.getScratchModel() ;
			final AudioScratchModel scratchModel = this.scratchModel ;
			if ( scratchModel == null ) {
				audioModel = null ;
			}
			else {
				final SampleModel sampleModel = scratchModel.getAudioModel() ;
				// A sample model that is not an AudioModel is treated like no audio, so the views
				// are cleared rather than showing the previous track.
				if ( sampleModel instanceof AudioModel  ) {
					audioModel = (AudioModel)sampleModel ;
				}
				else {
					audioModel = null ;
				}
			}
		}
		
		// Transfer to the UI
		
		setAudioModel(audioModel);
		
		scrollViews();
		
		repaintViews(); // Refresh all the views
	}
	
	//==========================================================================
	
	public AudioModel getAudioModel() {
		return audioModel ;
	}
	
	/**
	 * Setting the same model instance is a no-op, which keeps the current chunk open and in the
	 * model.
	 */
	public synchronized void setAudioModel(AudioModel audioModel) {
		
		if ( this.audioModel == audioModel ) {
			return ;
		}
		
		final MutableLineChunk oldAudioChunk = this.audioChunk ;
		
		this.audioModel = audioModel ;

		final DefaultAudioChunk audioChunk ;
		if ( audioModel == null ) {
			audioChunk = null ;
		} else {
			// The chunk spans 0 to Long.MAX_VALUE on both the chunk and model axes, so the whole
			// audio model maps one-to-one onto chunk positions.
			final long chunkOfs = 0L ;
			final long chunkEnd = Long.MAX_VALUE ;
			final long modelOfs = 0L ;
			final long modelEnd = Long.MAX_VALUE ;
			audioChunk = new DefaultAudioChunk(
					chunkOfs,
					chunkEnd,	// Infinite
					modelOfs,
					modelEnd,	// Infinite
					audioModel
				);
		}
		
		// The field holds the new chunk, or null when the model was cleared.
		this.audioChunk = (MutableLineChunk) audioChunk ;

		// Commit setting to model
		{
			final DefaultChunkModel chunkModel = this.chunkModel ;
			// All chunks are removed before adding, so the model holds at most one chunk and is
			// left empty for a null audio model.
			chunkModel.removeAllChunks();
			if ( audioChunk != null ) {
				chunkModel.addChunk((LineChunk) audioChunk);
			}
		}
		
		// The old chunk is closed only after it has been removed from the shared model.
		if ( oldAudioChunk != null ) {
			oldAudioChunk.close();
		}
	}

	//==========================================================================
	
	public synchronized double getZoomRate() {
		return zoomRate ;
	}
	
	/**
	 * Exact double equality skips repeated values. Otherwise the rate goes to the scratch line
	 * view, the scratch component and the cue point view, none null-checked, so this requires the
	 * constructor wiring to have run.
	 */
	public synchronized void setZoomRate(double zoomRate) {
		if ( this.zoomRate == zoomRate ) {
			return ;
		}
		this.zoomRate = zoomRate ;
		
		// Apply the settings to the views
		
		DeckScratchViewComponent scratchComp = scratchViewComponent;
		
		{	// Scratch chunck model view
			scratchChunkModelView.setZoomRate(zoomRate);
		}
	
		{	// Scratch view component
			scratchComp.setZoomRate(zoomRate);
		}
		
		{	// Cue point view
			scratchCuePointsView.setZoomRate(zoomRate);
		}
	}
	
}
