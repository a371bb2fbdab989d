/*
 * Hosts a stack of line views that share one time axis, with a header beside them, a ruler along
 * the time axis, scroll bars for time and for lines, a zoom slider, and a corner menu button. The
 * panel owns the shared time state: time length, zoom rate, scroll position, cursor position, the
 * selection range given by anchor and lead, and which lines are focused, selected or maximized.
 * Mouse and key events from the content, header and ruler are routed back into the handle methods
 * here. Those methods offer each event first to the listener of the line wrapper under the pointer
 * or in focus, and otherwise fall back to cursor, selection, separator-resize or scroll handling.
 * refresh rebuilds the grid of child components, doLayout derives the visible time span and
 * scroll-bar steps from the viewport size, and scroll pushes the current time offset to the ruler,
 * the separators and every wrapper.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.swing.LongJScrollBar;
import com.peltadex.editor.ScratchPatternProvider;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.view.LineManager;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.Line;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel whose lines are the AbstractLineWrapper entries in lineWrappers; a line's index in that
 * array is the index used for focus, selection, maximizing and separators.
 */
public class MultiLinePanel extends JPanel implements LineManager {

	private static final long serialVersionUID = -1194041533853860562L;

	/**
	 * Property names fired through firePropertyChange by setFocusLineIndex, setMaximizedLineIndex
	 * and setSelectedLineIndices, each with the old and new value.
	 */
	public static final String PROPERTY_FOCUS_LINE_INDEX = "focusLineIndex";

	public static final String PROPERTY_MAXIMIZED_LINE_INDEX = "maximizedLineIndex";

	public static final String PROPERTY_SELECTED_LINE_INDICES = "selectedLineIndices";

	/**
	 * Drag states. SELECT is entered by a shift-press or a plain drag on the time axis. RESIZE is
	 * entered once a separator drag has found a line to resize. Both return to NONE on release.
	 */
	private static final int DRAG_MODE_NONE = 0;

	private static final int DRAG_MODE_SELECT = 1;

	private static final int DRAG_MODE_RESIZE = 2;

	/**
	 * Modes read by CursorMover on each tick. CURSOR moves only the cursor, SELECT also moves the
	 * selection lead with it, and SCROLL shifts the time scroll position and leaves the cursor
	 * alone.
	 */
	private static final int MOVE_MODE_CURSOR = 0;

	private static final int MOVE_MODE_SELECT = 1;

	private static final int MOVE_MODE_SCROLL = 2;

	/**
	 * Shared empty array that stands for "no lines selected", so selectedLineIndices is never
	 * null.
	 */
	private static final int[] NOTHING_SELECTED = new int[0];

	/**
	 * Default zoom bounds. setZoomRate clamps into the min/max fields, and normToZoomRate spreads
	 * the slider range between them.
	 */
	private static final double MIN_ZOOM_RATE = 30.0;

	private static final double MID_ZOOM_RATE = 150.0;

	private static final double MAX_ZOOM_RATE = 200000.0;

	private static final Logger logger = Logger.getLogger(MultiLinePanel.class
			.getName());

	private final AbstractWaxLabPanel waxLabPanel;

	/**
	 * Orientations 0 and 1 lay time out horizontally, and any other value lays it out vertically;
	 * horiz caches that test.
	 */
	private int orientation = 0;

	private boolean horiz = true;

	private JPanel controlPanel;

	private LongJScrollBar timeScrollBar;

	/**
	 * Cached long values for the time scroll bar, computed by doLayout and setTimeLength and
	 * pushed to the bar by refreshTimeScrollBar. The maximum is the time length plus half a view.
	 */
	long timeScrollMax = 0;

	long timeScrollExtent = 0;

	long timeScrollUnit = 1;

	long timeScrollBlock = 1;

	private JSlider timeScaleSlider;

	private int scaleSliderSize = 80;

	private JScrollBar lineScrollBar;

	private JComponent cornerNorthWest;

	private JComponent cornerNorthEast;

	private JComponent cornerSouthWest;

	private JComponent cornerSouthEast;

	private JViewport headerViewport;

	private MultiLineHeader multiLineHeader;

	private MultiLineRuler multiLineRuler;

	private JViewport contentViewport;

	private MultiLineContent multiLineContent;

	/**
	 * Index-aligned with the header. setLineWrappers replaces the array without rebuilding the
	 * views; that waits for the next refresh.
	 */
	private AbstractLineWrapper[] lineWrappers;

	/**
	 * Wrappers that get validateRecView on every updateTimePosition. The array is replaced, not
	 * edited in place, on each register or unregister.
	 */
	private AbstractLineWrapper[] recWrappers;

	private View[] lineSeparators;

	private RulerView lineSeparatorRulerView;

	private TileView lineSeparatorTileView;

	private ScrollView lineSeparatorScrollView;

	private Paint backgroundPaint = Color.GRAY;

	private Paint selectionPaint = Color.BLUE;

	private Paint cursorPaint = Color.RED;

	private Paint rulerBackground = Color.WHITE;

	private Color rulerBorderColor = Color.BLACK;

	private Color rulerMinorTickColor = Color.GRAY;

	private Color rulerMajorTickColor = Color.DARK_GRAY;

	private Color rulerLabelColor = Color.BLACK;

	private int rulerMaxTileCacheCount = 5;

	private Font rulerLabelFont;

	private int rulerViewMode;

	/**
	 * -1 means no line has focus.
	 */
	private int focusLineIndex = -1;

	/**
	 * Kept in ascending order by selectLine. setSelectedLineIndices stores whatever order it is
	 * given.
	 */
	private int[] selectedLineIndices = NOTHING_SELECTED;

	/**
	 * -1 means no line is maximized. doLayout stretches the maximized line to fill the viewport
	 * along the line-stacking axis.
	 */
	private int maximizedLineIndex = -1;

	private boolean maximizedLineSwitchEnabled = true;

	private boolean maximizedLineSwitchRestore = true;

	private long timeLength = 0;

	private double zoomRate = MID_ZOOM_RATE;

	private double minZoomRate = MIN_ZOOM_RATE;

	private double midZoomRate = MID_ZOOM_RATE;

	private double maxZoomRate = MAX_ZOOM_RATE;

	/**
	 * Time per pixel, 1e9 divided by zoomRate; only setZoomRate writes it. At zoom 150 one pixel
	 * spans about 6,666,667 time units.
	 */
	private double pixNanos;

	/**
	 * Time spanned by the whole viewport and by half of it along the time axis, recomputed in
	 * doLayout from the current zoom.
	 */
	private long visibleTime;

	private long visibleHalf;

	private int timeScrollUnitIncrement = 20;

	private int lineScrollUnitIncrement = 20;

	/**
	 * Set while the panel itself writes scroll-bar values, so the adjustment listeners skip
	 * handleScroll and handleLineScroll instead of feeding the change back in.
	 */
	private boolean refreshing;

	private ScratchPatternProvider[] scratchPatternProviders;

	private JPopupMenu titlePopupMenu;

	private JPopupMenu rulerPopupMenu;

	private JPopupMenu cornerMenu;

	private PositionBarView positionBarView;

	/**
	 * doLayout fills the size across the time axis, and updateTimePosition fills the offset along
	 * it.
	 */
	private Rectangle positionBarBounds;

	private int positionBarSize;

	private int positionBarHalf;

	private int minorRulerTickCount = 10;

	private int lineSeparatorSize = 10;

	private Cursor defaultCursor;

	private Cursor resizeCursorHorizontal;

	private Cursor resizeCursorVertical;

	private DropTargetListener lineDropTargetListener;

	private ViewLayout viewLayout;

	/**
	 * Time shown at the leading edge of the content. It never goes below 0 because scrollTo,
	 * setZoomRate and updateTimePosition all clamp it there.
	 */
	volatile private long timeScrollPos;

	/**
	 * -1 until updateTimePosition is first called.
	 */
	volatile private long timePosition = -1;

	/**
	 * moveCursorPosition keeps this within 0..timeLength. setCursorPosition stores it without
	 * clamping.
	 */
	private long cursorPosition = 0;

	/**
	 * -1 means unset. The selection is painted, and used for zoom centering, only when both ends
	 * are 0 or more.
	 */
	private long selectionAnchorPos = -1;

	private long selectionLeadPos = -1;

	private int dragMode = DRAG_MODE_NONE;

	/**
	 * Press point in content or ruler coordinates. -1 for both means no press is in progress; each
	 * release handler resets them.
	 */
	private int anchorX = -1;

	private int anchorY = -1;

	/**
	 * Distance in pixels within which the pointer counts as being on a selection end, both for the
	 * resize cursor and for grabbing that end when a drag starts.
	 */
	private int extendSelectionWidth = 2;

	private boolean snapLineGridEnabled = true;

	private int snapLineGridSize = 5;

	/**
	 * Line being resized during a separator drag; -1 otherwise.
	 */
	private int resizeLineIndex = -1;

	/**
	 * Hover state compared by handleMousePosition so that enter and exit are each reported once
	 * per change.
	 */
	private int enteredLineIndex = -1;

	private int enteredSeparatorIndex = -1;

	private boolean enteredLeadPosition;

	private boolean enteredAnchorPosition;

	/**
	 * Pixels scrolled per wheel unit, multiplied by the wheel's rotation and scroll amount.
	 */
	private int scrollUnitSize = 10;

	private Timer cursorMoveTimer;

	private CursorMover cursorMover;

	private int cursorMoveDelay = 10;

	private int cursorMoveInitialDelay = 100;

	/**
	 * Auto-repeat state set by startCursorMoveTimer and read on each CursorMover tick. The
	 * increment is in pixels and its sign gives the direction; the factor multiplies it and grows
	 * under speedup.
	 */
	private int cursorMoveIncrement;

	private int cursorMoveMode;

	private boolean cursorMoveSpeedup;

	private int cursorMoveCounter;

	private int cursorMoveFactor;

	private int cursorMoveMaxFactor = 100;

	private int cursorMoveSpeedupDelay = 20;

	private Point tempPoint = new Point();

	private boolean hidePositionBarView;

	private boolean hideFaderRecordingHelperView;

	private boolean hideMidiRecordingHelperView;

	private MovieGeneratorOptions movieGeneratorOptions;

	/**
	 * Timer callback that moves by increment times factor pixels per tick. It converts the current
	 * time to a pixel position, adds the step, and converts back, so the step size in time follows
	 * the zoom. With increment 1, speedup on and a speedup delay of 20, the factor becomes 2 after
	 * 21 ticks and keeps rising until it reaches cursorMoveMaxFactor.
	 */
	protected class CursorMover implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			int moveMode = cursorMoveMode;

			if (moveMode == MOVE_MODE_SCROLL) {
				// Scroll mode shifts the view's leading edge and goes through scrollTo, which
				// clamps at 0 but not at the end.
				long pixPos = Math.round(LineUtil.getUnitPos(timeScrollPos,
						zoomRate) + cursorMoveIncrement * cursorMoveFactor);
				long newPosition = LineUtil.getNanoOfs(pixPos, zoomRate);
				scrollTo(newPosition);
			} else {
				long pixPos = Math.round(LineUtil.getUnitPos(cursorPosition,
						zoomRate) + cursorMoveIncrement * cursorMoveFactor);
				long newPosition = LineUtil.getNanoOfs(pixPos, zoomRate);
				// In select mode the lead moves first so it lands on the same clamped time as the
				// cursor; moveCursorPosition then scrolls only if the cursor leaves the view.
				if (moveMode == MOVE_MODE_SELECT) {
					moveSelectionLeadPos(newPosition);
				}
				moveCursorPosition(newPosition, false);
			}

			// The counter is only reset when the factor grows, so once the factor is at its
			// maximum the speed simply stays there.
			if (cursorMoveSpeedup && ++cursorMoveCounter > cursorMoveSpeedupDelay) {
				if (cursorMoveFactor < cursorMoveMaxFactor) {
					cursorMoveFactor++;
					cursorMoveCounter = 0;
				}
			}
		}
	}

	/**
	 * Builds every child component at once, through initPanel.
	 */
	public MultiLinePanel(final AbstractWaxLabPanel waxLabPanel) {
		this.waxLabPanel = waxLabPanel;
		initPanel();
	}

	/**
	 * Creates all children before calling setOrientation, because setOrientation runs refresh,
	 * which places and sizes every one of them. handleScale runs after that and replaces the
	 * initial zoom with the zoom for the slider's value.
	 */
	private void initPanel() {
		defaultCursor = Cursor.getDefaultCursor();
		resizeCursorHorizontal = Cursor
				.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		resizeCursorVertical = Cursor
				.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

		// Negative size until doLayout gives the position bar its size across the time axis.
		positionBarBounds = new Rectangle(0, 0, -1, -1);
		setPositionBarSize(5);

		lineWrappers = new AbstractLineWrapper[0];
		recWrappers = new AbstractLineWrapper[0];

		cursorMover = new CursorMover();
		// The timer starts stopped; startCursorMoveTimer sets its delays and starts it.
		cursorMoveTimer = new Timer(cursorMoveDelay, cursorMover);

		controlPanel = new JPanel();
		controlPanel.setLayout(new GridBagLayout());
		controlPanel.setOpaque(false);

		{
			// Holds long values; refreshTimeScrollBar and setTimeLength set its extent, maximum
			// and position from the timeScroll fields.
			timeScrollBar = new LongJScrollBar();
			timeScrollBar.setLongMinimum(0);
			timeScrollBar.setOrientation(JScrollBar.HORIZONTAL);
			timeScrollBar.setToolTipText("Time");
			// Only user-driven changes reach handleScroll; changes made by the panel itself run
			// with refreshing set.
			timeScrollBar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (!refreshing) {
						handleScroll();
					}
				}
			});
		}

		{
			lineScrollBar = new JScrollBar();
			lineScrollBar.setOrientation(JScrollBar.VERTICAL);
			lineScrollBar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (!refreshing) {
						handleLineScroll();
					}
				}
			});
		}

		{
			// Slider steps 0..200 map through normToZoomRate onto minZoomRate..maxZoomRate. One
			// step scales the zoom by about (200000/30)^(1/200), roughly 4.5 percent, and the
			// default 100 lands near the geometric mean, about 2449.
			timeScaleSlider = new JSlider();
			timeScaleSlider.setOrientation(JSlider.HORIZONTAL);
			timeScaleSlider.setToolTipText("Zoom");
			timeScaleSlider.setOpaque(false);
			timeScaleSlider.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			timeScaleSlider.setMinimum(0);
			timeScaleSlider.setMaximum(200);
			timeScaleSlider.setValue(100);
			timeScaleSlider.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					handleScale();
				}
			});
		}

		{
			// Square button sized to the time scroll bar's preferred height, placed at the grid's
			// south-east corner. It shows the "x" label when the icon resource cannot be found,
			// and opens cornerMenu.
			JButton cornerButton = new JButton();
			cornerButton.setToolTipText("Layout");
			{
				URL imageURL = getClass()
						.getResource("/com/peltadex/waxlab/view/icons/corner_icon16.gif");
				if (imageURL != null) {
					cornerButton.setIcon(new ImageIcon(imageURL));
				} else {
					cornerButton.setText("x");
				}
			}
			cornerButton.setMargin(new Insets(0, 0, 0, 0));
			int cornerSize = timeScrollBar.getPreferredSize().height;
			cornerButton.setMinimumSize(new Dimension(cornerSize, cornerSize));
			cornerButton.setPreferredSize(new Dimension(cornerSize, cornerSize));
			cornerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleCornerAction(e);
				}
			});
			cornerSouthEast = cornerButton;

			Color cornerBorderColor = new Color(0.6F, 0.6F, 0.6F);

			JPanel corner;
			corner = new JPanel();
			corner.setBorder(new LineBorder(cornerBorderColor));
			corner.setOpaque(false);
			corner.setEnabled(false);
			cornerNorthWest = corner;

			corner = new JPanel();
			corner.setBorder(new LineBorder(cornerBorderColor));
			corner.setOpaque(false);
			corner.setEnabled(false);
			cornerNorthEast = corner;

			corner = new JPanel();
			corner.setBorder(new LineBorder(cornerBorderColor));
			corner.setOpaque(false);
			corner.setEnabled(false);
			cornerSouthWest = corner;
		}

		{
			// Key, mouse, motion and wheel handlers from MultiLineUtil are given this panel and
			// feed its handle methods.
			multiLineContent = new MultiLineContent();
			multiLineContent.setLinePanel(this);
			multiLineContent.setOpaque(true);
			multiLineContent.setFocusable(true);

			// The content receives focus on presses and after refresh, so keys typed there reach
			// handleKeyPressed.
			multiLineContent.addKeyListener(new MultiLineUtil.ViewKeyHandler(this));
			multiLineContent.addMouseListener(new MultiLineUtil.ViewMouseHandler(this));
			multiLineContent
					.addMouseMotionListener(new MultiLineUtil.ViewMouseMotionHandler(this));
			multiLineContent
					.addMouseWheelListener(new MultiLineUtil.ViewMouseWheelHandler(this));

			contentViewport = new JViewport();
			contentViewport.setView(multiLineContent);
		}

		{
			multiLineHeader = new MultiLineHeader();
			multiLineHeader.setFocusable(true);
			multiLineHeader.addKeyListener(new MultiLineUtil.ViewKeyHandler(this));
			multiLineHeader.addMouseListener(new MultiLineUtil.TitleMouseHandler(this));
			multiLineHeader.setLinePanel(this);

			headerViewport = new JViewport();
			headerViewport.setView(multiLineHeader);
		}

		{
			multiLineRuler = new MultiLineRuler();
			multiLineRuler.setLinePanel(this);
			multiLineRuler.setFocusable(true);
			multiLineRuler.addKeyListener(new MultiLineUtil.ViewKeyHandler(this));
			multiLineRuler.addMouseListener(new MultiLineUtil.RulerMouseHandler(this));
			multiLineRuler
					.addMouseMotionListener(new MultiLineUtil.RulerMouseMotionHandler(this));
			multiLineRuler
					.addMouseWheelListener(new MultiLineUtil.RulerMouseWheelHandler(this));
			multiLineRuler.setBackPaint(rulerBackground);
			multiLineRuler.setRulerFont(rulerLabelFont);
			multiLineRuler.setStaticFont(rulerLabelFont);
		}

		{
			// Tick-only ruler with no background, later wrapped by refreshRuler in a tile view
			// that is shown inside the line separators.
			lineSeparatorRulerView = new RulerView();
			lineSeparatorRulerView.setBackPaint(null);
			lineSeparatorRulerView.setLabelPainted(false);
		}

		// Outer 3x3 grid: header, ruler and content in the upper-left 2x2 block, the scroll
		// controls on the outer edges, and the four corner fillers.
		setLayout(new GridBagLayout());

		// Triggers the first refresh, which also lays out all the components.
		setOrientation(0);

		// Initial zoom taken from the slider's default position.
		handleScale();

		initActionMap();
		initInputMap();
	}

	/**
	 * Rebuilds the panel from scratch. It recomputes the time length, gathers the views for the
	 * content, sizes the header, ruler and content for the current orientation, and re-adds every
	 * component to the grid. Anything that changes the line set, orientation or track sizes must
	 * call it before the change becomes visible.
	 */
	protected void refresh() {
		adjustTimeLength();

		// Removing every child first lets the grid be refilled with the constraints for the
		// current orientation.
		removeAll();

		controlPanel.removeAll();

		// Views for the content, in order: each laid-out line's scroll view followed by its front
		// views, then the separators, then the position bar unless it is hidden.
		LinkedList viewList = new LinkedList();
		for (AbstractLineWrapper wrapper : lineWrappers) {
			refreshLineWrapper(wrapper);

			// Lines with a negative grid index are not in the layout and contribute no views.
			int gridIndex = wrapper.getGridIndex();
			if (gridIndex >= 0) {
				ScrollView scrollView = wrapper.getScrollView();
				if (scrollView != null) {
					// The view size is made equal to the scroll view's current bounds before the
					// view is handed on.
					Rectangle bounds = scrollView.getBounds();
					Dimension viewSize = scrollView.getViewSize();
					viewSize.width = bounds.width;
					viewSize.height = bounds.height;
					scrollView.setViewSize(viewSize);
					viewList.add(scrollView);
				}

				View[] fronts = wrapper.getFrontViews();
				if (fronts != null) {
					for (int k = 0; k < fronts.length; k++) {
						final View fv = fronts[k];
						if (fv != null) {
							viewList.add(fv);
						}
					}
				}
			}
		}

		// Separators have no grid index test; all of them are added when the array is set.
		if (lineSeparators != null) {
			for (int i = 0, sn = lineSeparators.length; i < sn; i++) {
				viewList.add(lineSeparators[i]);
			}
		}

		// The bar's bounds are moved later by updateTimePosition and sized by doLayout.
		PositionBarView posView = positionBarView;
		if (posView != null && !hidePositionBarView) {
			viewList.add(posView);
		}

		multiLineContent.setBack(backgroundPaint);

		// On the first refresh with no font set, the ruler's own font becomes the label font and
		// is then kept.
		if (rulerLabelFont == null) {
			rulerLabelFont = multiLineRuler.getFont();
		}
		multiLineRuler.setRulerFont(rulerLabelFont);
		multiLineRuler.setStaticFont(rulerLabelFont);

		multiLineRuler.setRulerViewMode(rulerViewMode);

		View[] views = (View[]) viewList
				.toArray(new View[viewList.size()]);
		multiLineContent.setViews(views);

		// Without a view layout the previous preferred sizes stay. Along the line-stacking axis
		// the header and content take the layout's preferred extent. Across it they get only fh,
		// the font height plus 2; the grid weights stretch the content. The ruler is fh thick.
		if (viewLayout != null) {
			final int fh = multiLineHeader.getFontMetrics(
					multiLineHeader.getFont()).getHeight() + 2;

			Dimension prefRulerSize = new Dimension(fh, fh);
			Dimension prefContentSize;
			Dimension prefHeaderSize;
			// Horizontal time: lines are stacked vertically, so heights follow the layout and the
			// header width comes from its longest title.
			if (horiz) {
				final int vh = viewLayout.preferredLayoutSize().height;
				prefContentSize = new Dimension(fh, vh);
				final int fw = multiLineHeader.computePrefWidth();
				prefHeaderSize = new Dimension(fw, vh);
			} else {
				final int vw = viewLayout.preferredLayoutSize().width;
				prefContentSize = new Dimension(vw, fh);
				final int fh2 = multiLineHeader.computePrefHeight();
				prefHeaderSize = new Dimension(vw, fh2);
			}
			multiLineContent.setPreferredSize(prefContentSize);
			multiLineHeader.setPreferredSize(prefHeaderSize);
			multiLineHeader.setMinimumSize(prefHeaderSize);

			multiLineRuler.setPreferredSize(prefRulerSize);
			multiLineRuler.setMinimumSize(prefRulerSize);
		}
		multiLineHeader.setOrientation(orientation);

		// Horizontal: header at (0,1) left of the content and ruler at (1,0) above it. Vertical:
		// the two swap cells, with the ruler to the left and the header on top.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		if (horiz) {
			gbc.gridx = 0;
			gbc.gridy = 1;
		} else {
			gbc.gridx = 1;
			gbc.gridy = 0;
		}
		headerViewport.setMinimumSize(multiLineHeader.getMinimumSize());
		add(headerViewport, gbc);

		refreshRuler();

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		if (horiz) {
			gbc.gridx = 1;
			gbc.gridy = 0;
		} else {
			gbc.gridx = 0;
			gbc.gridy = 1;
		}
		add(multiLineRuler, gbc);

		// Only the content cell has weight, so it takes all extra space.
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 1;
		gbc.gridy = 1;
		add(contentViewport, gbc);

		// The control panel puts the time bar first and the zoom slider after it, along the time
		// axis.
		timeScrollBar.setOrientation(horiz ? SwingConstants.HORIZONTAL
				: SwingConstants.VERTICAL);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		controlPanel.add(timeScrollBar, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		final int scaleOrient;
		final Dimension scalePrefSize;
		if (horiz) {
			scaleOrient = SwingConstants.HORIZONTAL;
			scalePrefSize = new Dimension(scaleSliderSize, 10);
			gbc.gridx = 1;
			gbc.gridy = 0;
		} else {
			scaleOrient = SwingConstants.VERTICAL;
			scalePrefSize = new Dimension(10, scaleSliderSize);
			gbc.gridx = 0;
			gbc.gridy = 1;
		}
		timeScaleSlider.setOrientation(scaleOrient);
		timeScaleSlider.setMinimumSize(scalePrefSize);
		timeScaleSlider.setPreferredSize(scalePrefSize);
		controlPanel.add(timeScaleSlider, gbc);

		// Horizontal: controls in the bottom row under the content and line scroll bar on the
		// right. Vertical: the reverse.
		gbc = new GridBagConstraints();
		if (horiz) {
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.weighty = 0;
		} else {
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.weightx = 0;
			gbc.weighty = 1;
		}
		add(controlPanel, gbc);

		// The line scroll bar always runs along the line-stacking axis.
		gbc = new GridBagConstraints();
		if (horiz) {
			lineScrollBar.setOrientation(JScrollBar.VERTICAL);
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 1;
		} else {
			lineScrollBar.setOrientation(JScrollBar.HORIZONTAL);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.weightx = 1;
			gbc.weighty = 0;
		}
		add(lineScrollBar, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 2;
		gbc.gridy = 2;
		add(cornerSouthEast, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(cornerNorthWest, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 2;
		gbc.gridy = 0;
		add(cornerNorthEast, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 2;
		add(cornerSouthWest, gbc);

		// validate lays out the refilled grid, which runs doLayout and recomputes the timeScroll
		// values before they are pushed to the bar again.
		validate();
		refreshTimeScrollBar();
		repaint();

		// Refocuses the content so keyboard handling keeps working after the children were removed
		// and re-added.
		multiLineContent.requestFocus();
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Stores the orientation and rebuilds everything for it. Each wrapper is then given the zoom
	 * rate again before layout and repaint.
	 */
	public void setOrientation(final int orientation) {
		this.orientation = orientation;
		// Only 0 and 1 count as horizontal; every other value gives vertical layout.
		horiz = orientation == 0 || orientation == 1;

		refresh();

		for (final AbstractLineWrapper wrapper : lineWrappers) {
			refreshLineWrapper(wrapper);
		}

		doLayout();
		validate();
		repaint();
	}

	public long getTimeLength() {
		return timeLength;
	}

	/**
	 * Stores a new time length and widens the scroll bar's range to it plus half a view. When the
	 * length shrinks, selection ends beyond it are pulled back to the new end; the cursor is not
	 * clamped here.
	 */
	protected void setTimeLength(final long timeLength) {
		// Only a shrink can leave selection ends past the end. An unset end (-1) is never greater
		// than a length of 0 or more, so it stays unset.
		if (timeLength < this.timeLength) {
			if (selectionAnchorPos > timeLength) {
				selectionAnchorPos = timeLength;
			}
			if (selectionLeadPos > timeLength) {
				selectionLeadPos = timeLength;
			}
		}
		this.timeLength = timeLength;

		// The extra half view lets the scroll range reach past the last instant.
		timeScrollMax = timeLength + visibleHalf;
		try {
			refreshing = true;
			timeScrollBar.setLongMaximum(timeScrollMax);
		} finally {
			refreshing = false;
		}
	}

	public long getTimePosition() {
		return timePosition;
	}

	/**
	 * Answers from the owning panel's refresh timer.
	 */
	public boolean isUpdateTimerRunning() {
		return waxLabPanel.isRefreshTimerRunning();
	}

	/**
	 * Follows a moving time position. The position bar moves across the content until it reaches
	 * the middle and then stays there while the view scrolls under it, so the position stays
	 * centred. The scroll bar, the recording wrappers and both painted areas are then brought up
	 * to date.
	 */
	public void updateTimePosition(final long timePosition) {
		this.timePosition = timePosition;

		final PositionBarView posView = positionBarView;
		if (posView != null) {
			// Pixel offset of the position from time 0. It is capped at half the content length;
			// with 800 px of content, a position at pixel 150 puts the bar at 150 - 2 for the
			// default size 5, and any position past pixel 400 leaves it at 400 - 2.
			final int pos = (int) LineUtil.getUnitOfs(timePosition, zoomRate);
			final Rectangle rect = positionBarBounds;
			if (horiz) {
				final int halfWidth = multiLineContent.getWidth() / 2;
				rect.x = (pos < halfWidth ? pos : halfWidth) - positionBarHalf;
			} else {
				final int halfHeight = multiLineContent.getHeight() / 2;
				rect.y = (pos < halfHeight ? pos : halfHeight)
						- positionBarHalf;
			}
			posView.setBounds(rect);
		}

		// Scroll so that the position sits half a view from the leading edge. Near the start this
		// would go negative, so it stops at 0 and the bar moves instead.
		long tsp = timePosition - visibleHalf;
		if (tsp < 0) {
			tsp = 0;
		}
		timeScrollPos = tsp;
		scroll();

		// Recording wrappers are revalidated on every position update, after the scroll offset is
		// applied.
		for (final AbstractLineWrapper recWrapper : recWrappers) {
			recWrapper.validateRecView();
		}

		multiLineContent.repaint();
		multiLineRuler.repaint();
		// The bar is written only when it differs, and under the refreshing guard so handleScroll
		// does not run again for this same change.
		if (timeScrollPos != timeScrollBar.getLongValue()) {
			try {
				refreshing = true;
				timeScrollBar.setLongValue(timeScrollPos);
			} finally {
				refreshing = false;
			}
		}
	}

	/**
	 * Pushes timeScrollPos, as both a time and its pixel offset, to the ruler, the separator
	 * scroll view and every line wrapper. It does not repaint; callers do that.
	 */
	protected void scroll() {
		final long scrollPos = timeScrollPos;

		final long timePos = timePosition;
		// One pixel offset shared by all receivers keeps the ruler, the separators and the lines
		// aligned.
		final long pix = LineUtil.getUnitOfs(scrollPos, zoomRate);
		multiLineRuler.scroll(timePos, scrollPos, pix);

		// The separator tile scrolls only along the time axis; its offset across the lines is left
		// as it was.
		ScrollView sv = lineSeparatorScrollView;
		if (sv != null) {
			final ScrollPos pnt = sv.getPosition();
			if (horiz) {
				pnt.x = pix;
			} else {
				pnt.y = pix;
			}
			sv.setPosition(pnt);
		}

		for (final AbstractLineWrapper wrapper : lineWrappers) {
			wrapper.scroll(timePos, scrollPos, pix);
		}
	}

	public double getZoomRate() {
		return zoomRate;
	}

	/**
	 * Applies a new zoom and keeps something sensible in view. The time at the view's centre is
	 * kept first. If the selection has an end out of view it is centred instead, and if the cursor
	 * is still out of view after that, the cursor is centred. The requested rate is first clamped
	 * into minZoomRate..maxZoomRate.
	 */
	public void setZoomRate(double zoomRate) {
		if (zoomRate > maxZoomRate) {
			zoomRate = maxZoomRate;
		}
		if (zoomRate < minZoomRate) {
			zoomRate = minZoomRate;
		}
		// Centre time measured with the old visibleHalf, before doLayout recomputes it for the new
		// zoom.
		final long oldCenterPos = timeScrollPos + visibleHalf;

		this.zoomRate = zoomRate;
		pixNanos = 1000000000.0 / zoomRate;

		// doLayout must run before newScrollPos is computed, because it recomputes visibleTime and
		// visibleHalf for the new zoom.
		doLayout();

		long newScrollPos = oldCenterPos - visibleHalf;

		// Visible range is newScrollPos up to the last whole pixel. If either selection end falls
		// outside it, the view is centred on the selection's midpoint, rounded down to a pixel. At
		// zoom 100 (pixNanos 1e7), a midpoint of 123,456,789 becomes 120,000,000.
		final long selAnchor = selectionAnchorPos;
		final long selLead = selectionLeadPos;
		if (selAnchor >= 0 && selLead >= 0) {
			long centerPos = -1;
			final long minPos = newScrollPos;
			final long maxPos = (long) (newScrollPos + visibleTime - pixNanos);
			long selPos = (selAnchor + selLead) / 2;
			// Rounds down to a whole number of pixels.
			selPos = (long) (pixNanos * (long) (selPos / pixNanos));
			if (selAnchor < minPos) {
				centerPos = selPos;
			} else if (selAnchor > maxPos) {
				centerPos = selPos;
			}
			if (selLead < minPos) {
				centerPos = selPos;
			} else if (selLead > maxPos) {
				centerPos = selPos;
			}
			if (centerPos >= 0) {
				newScrollPos = centerPos - visibleHalf;
			}
		}

		// The cursor is tested against the range left after the selection step, so it moves the
		// view only if it is still out of sight.
		final long cursorPos = cursorPosition;
		if (cursorPos >= 0) {
			long centerPos = -1;
			final long minPos = newScrollPos;
			final long maxPos = (long) (newScrollPos + visibleTime - pixNanos);
			if (cursorPos < minPos) {
				centerPos = cursorPos;
			} else if (cursorPos > maxPos) {
				centerPos = cursorPos;
			}
			if (centerPos >= 0) {
				newScrollPos = centerPos - visibleHalf;
			}
		}

		// Centring near time 0 can give a negative position; it is clamped to 0.
		if (newScrollPos < 0) {
			newScrollPos = 0;
		}
		timeScrollPos = newScrollPos;

		for (final AbstractLineWrapper wrapper : lineWrappers) {
			refreshLineWrapper(wrapper);
		}

		scroll();
		repaint();
	}

	public int getScaleSliderSize() {
		return scaleSliderSize;
	}

	public void setScaleSliderSize(final int scaleSliderSize) {
		this.scaleSliderSize = scaleSliderSize;
		refresh();
	}

	/**
	 * Wrappers get only the zoom rate here; layout and scrolling reach them through doLayout and
	 * scroll.
	 */
	protected void refreshLineWrapper(final AbstractLineWrapper wrapper) {
		wrapper.setZoomRate(zoomRate);
	}

	/**
	 * Sets the time length to the largest computeTimeLength over all wrappers, so the length can
	 * also shrink. With no wrappers it becomes 0. setTimeLength runs only on a change, which
	 * spares a scroll-bar update.
	 */
	protected void adjustTimeLength() {
		long max = 0;
		for (final AbstractLineWrapper wrapper : lineWrappers) {
			long t = wrapper.computeTimeLength();
			if (t > max) {
				max = t;
			}
		}
		if (max != timeLength) {
			setTimeLength(max);
		}
	}

	/**
	 * Grows the time length to the chunk's end if that lies beyond it; it never shrinks it.
	 */
	protected void adjustTimeLength(final LineChunk chunk) {
		long t = chunk.computeLineEnd();
		if (t > timeLength) {
			setTimeLength(t);
		}
	}

	/**
	 * Sizes the line scroll bar from the layout's preferred extent and the viewport's extent along
	 * the line-stacking axis. If the current offset would now show space past the end, it is
	 * pulled back. With a maximum of 600, a view of 400 and a value of 300, the value becomes 200.
	 */
	protected void refreshLineScrollBar() {
		final int viewLen = horiz ? contentViewport.getHeight()
				: contentViewport.getWidth();
		int maximum = 0;
		if (viewLayout != null) {
			final Dimension pref = viewLayout.preferredLayoutSize();
			maximum = horiz ? pref.height : pref.width;
		}

		final int value = lineScrollBar.getValue();

		try {
			refreshing = true;
			lineScrollBar.setMinimum(0);
			lineScrollBar.setMaximum(maximum);
			lineScrollBar.setVisibleAmount(viewLen);
			lineScrollBar.setUnitIncrement(lineScrollUnitIncrement);
			lineScrollBar.setBlockIncrement(viewLen);

			// Contents shorter than the view give a negative value, so the offset is clamped at 0.
			if (value + viewLen > maximum) {
				int v = maximum - viewLen;
				if (v < 0) {
					v = 0;
				}
				lineScrollBar.setValue(v);
			}
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Copies the cached timeScroll values into the bar under the refreshing guard, so the panel's
	 * own update does not come back through handleScroll.
	 */
	protected void refreshTimeScrollBar() {
		try {
			refreshing = true;

			timeScrollBar.setLongExtent(timeScrollExtent);
			timeScrollBar.setLongMaximum(timeScrollMax);
			timeScrollBar.setLongValue(timeScrollPos);
			timeScrollBar.setLongUnit(timeScrollUnit);
			timeScrollBar.setLongBlock(timeScrollBlock);
		} finally {
			refreshing = false;
		}
	}

	/**
	 * User-driven scroll: the bar's value becomes the new leading-edge time.
	 */
	protected void handleScroll() {
		timeScrollPos = timeScrollBar.getLongValue();
		scroll();
		multiLineContent.repaint();
		multiLineRuler.repaint();
	}

	/**
	 * Reads the slider, normalizes it to 0..1 and maps it to a zoom. Zooms above 100 are truncated
	 * to whole numbers and smaller ones to one decimal, so 2449.49 becomes 2449 and 47.86 becomes
	 * 47.8.
	 */
	protected void handleScale() {
		final int val = timeScaleSlider.getValue();
		final int min = timeScaleSlider.getMinimum();
		final int max = timeScaleSlider.getMaximum();
		double norm = 0;
		if (max > min) {
			norm = (double) (val - min) / (max - min);
		}

		double zoom = normToZoomRate(norm);
		// Truncation, not rounding; both branches cut toward zero.
		if (zoom > 100) {
			zoom = (long) zoom;
		} else {
			zoom = (long) (zoom * 10.0) / 10.0;
		}

		// An unchanged zoom skips setZoomRate, which would otherwise lay out and refresh every
		// wrapper.
		if (zoom == zoomRate) {
			return;
		}

		setZoomRate(zoom);
	}

	// Maps a normalized slider value (0..1) onto the zoom range, nearly
	// logarithmically.
	protected double normToZoomRate(final double norm) {
		// Interpolates linearly between the billionth roots of the bounds and raises the result
		// back to the billionth power, which is close to a geometric interpolation. With bounds 30
		// and 200000, norm 0 gives 30, norm 1 gives 200000, and norm 0.5 gives about 2449.
		final double exp = 1000000000.0;
		final double exp1 = 1.0 / exp;
		final double min = Math.pow(minZoomRate, exp1);
		final double max = Math.pow(maxZoomRate, exp1);

		double zoom = min + norm * (max - min);
		zoom = Math.pow(zoom, exp);

		return zoom;
	}

	/**
	 * Moves the slider by one step; its change listener then runs handleScale. At the ends of the
	 * slider nothing happens.
	 */
	protected void zoomIn() {
		final int val = timeScaleSlider.getValue();
		final int max = timeScaleSlider.getMaximum();
		if (val < max) {
			timeScaleSlider.setValue(val + 1);
		}
	}

	protected void zoomOut() {
		final int val = timeScaleSlider.getValue();
		final int min = timeScaleSlider.getMinimum();
		if (val > min) {
			timeScaleSlider.setValue(val - 1);
		}
	}

	/**
	 * Horizontal layout opens the menu above the south-east button with its right edge on the
	 * button's right edge. Vertical layout opens it to the button's left with its bottom edge on
	 * the button's bottom edge. Nothing happens without a menu.
	 */
	protected void handleCornerAction(final ActionEvent ev) {
		if (cornerMenu != null) {
			final Dimension dim = cornerMenu.getPreferredSize();
			final int x;
			final int y;
			// Negative offsets put the menu outside the button, since the button sits at the
			// grid's bottom-right.
			if (horiz) {
				x = cornerSouthEast.getWidth() - dim.width;
				y = -dim.height;
			} else {
				x = -dim.width;
				y = cornerSouthEast.getHeight() - dim.height;
			}
			cornerMenu.show(cornerSouthEast, x, y);
		}
	}

	public JPopupMenu getTitlePopupMenu() {
		return titlePopupMenu;
	}

	public void setTitlePopupMenu(
			final JPopupMenu popupMenu) {
		titlePopupMenu = popupMenu;
	}

	public int[] getSelectedLineIndices() {
		return selectedLineIndices;
	}

	/**
	 * Replaces the selected lines; null means none. If the focused line is no longer selected,
	 * focus moves to the first selected entry, or to -1 when the selection is empty. That new
	 * focus is selected, so setFocusLineIndex does not replace the selection again.
	 */
	public void setSelectedLineIndices(int[] selectedLineIndices) {
		if (selectedLineIndices == null) {
			selectedLineIndices = NOTHING_SELECTED;
		}

		final int[] old = this.selectedLineIndices;

		this.selectedLineIndices = selectedLineIndices;
		multiLineHeader.setSelectedLineIndices(selectedLineIndices);

		// A focus index of -1 is never "selected", so an empty selection with no focus still sets
		// -1, which is a no-op.
		if (!isLineSelected(focusLineIndex)) {
			int newFocusIndex = -1;
			if (selectedLineIndices.length > 0) {
				newFocusIndex = selectedLineIndices[0];
			}
			setFocusLineIndex(newFocusIndex);
		}

		repaint();

		firePropertyChange(PROPERTY_SELECTED_LINE_INDICES,
				old, selectedLineIndices);
	}

	/**
	 * Linear scan. Negative indices return false without scanning.
	 */
	public boolean isLineSelected(final int lineIndex) {
		if (lineIndex < 0) {
			return false;
		}

		for (final int idx : selectedLineIndices) {
			if (idx == lineIndex) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds one line while keeping the array ascending. The new line goes before the first larger
	 * entry, or at the end. Selecting [1,4,7] with 5 gives [1,4,5,7]. A line already present
	 * anywhere in the array returns early without firing.
	 */
	public void selectLine(final int lineIndex) {
		if (lineIndex < 0) {
			return;
		}

		final int[] old = selectedLineIndices;
		final int oldLen = old.length;

		int pos = -1;

		for (int i = 0; i < oldLen; i++) {
			final int idx = old[i];
			if (idx == lineIndex) {
				return;
			}
			// The loop keeps going after the insert position is found so that a duplicate later in
			// the array is still detected.
			if (pos < 0 && idx > lineIndex) {
				pos = i;
			}
		}
		if (pos < 0) {
			pos = oldLen;
		}

		final int[] arr = new int[oldLen + 1];
		if (pos > 0) {
			System.arraycopy(old, 0, arr, 0, pos);
		}
		arr[pos] = lineIndex;
		if (pos < oldLen) {
			System.arraycopy(old, pos, arr, pos + 1, (oldLen - pos));
		}

		setSelectedLineIndices(arr);
	}

	/**
	 * Removes one line and keeps the order of the rest. Deselecting 4 from [1,4,5,7] gives
	 * [1,5,7]. A negative index, an empty selection or an absent line does nothing.
	 */
	public void deselectLine(final int lineIndex) {
		if (lineIndex < 0) {
			return;
		}

		final int[] old = selectedLineIndices;
		final int oldLen = old.length;
		if (oldLen < 1) {
			return;
		}

		int pos = -1;
		for (int i = 0; i < oldLen; i++) {
			if (old[i] == lineIndex) {
				pos = i;
				break;
			}
		}
		if (pos < 0) {
			return;
		}

		final int[] arr = new int[oldLen - 1];
		if (pos > 0) {
			System.arraycopy(old, 0, arr, 0, pos);
		}
		if ((pos + 1) < oldLen) {
			System.arraycopy(old, pos + 1, arr, pos, (oldLen - pos - 1));
		}

		setSelectedLineIndices(arr);
	}

	public int getMaximizedLineIndex() {
		return maximizedLineIndex;
	}

	/**
	 * Switches which line is maximized. The old line gets its saved normal track size back, and
	 * the new line's current size is saved as its normal size. The actual stretch happens in
	 * doLayout. Indices outside the line range are stored but touch no wrapper; -1 restores
	 * without maximizing another line.
	 */
	public void setMaximizedLineIndex(final int maximizedLineIndex) {
		final int oldIndex = this.maximizedLineIndex;
		if (maximizedLineIndex == oldIndex) {
			return;
		}

		AbstractLineWrapper wrapper;
		final int lineCount = getLineCount();

		// Restore first, so the old line is back at its normal size before another one takes the
		// space.
		if (oldIndex >= 0 && oldIndex < lineCount) {
			wrapper = getLineWrapperAt(oldIndex);
			wrapper.setTrackSize(wrapper.getNormalTrackSize());
		}

		this.maximizedLineIndex = maximizedLineIndex;

		// Saving the size before doLayout stretches the line is what lets a later restore return
		// to it.
		if (maximizedLineIndex >= 0 && maximizedLineIndex < lineCount) {
			wrapper = getLineWrapperAt(maximizedLineIndex);
			wrapper.setNormalTrackSize(wrapper.getTrackSize());
		}

		firePropertyChange(PROPERTY_MAXIMIZED_LINE_INDEX, oldIndex,
				maximizedLineIndex);
	}

	/**
	 * Scrolls along the line-stacking axis only when the line is not fully visible, and then
	 * centres it. A line spanning 500..600 with a view of 300 gets offset (500+600-300)/2 = 400.
	 * Setting the value runs handleLineScroll through the listener.
	 */
	public void scrollLineToVisible(final int lineIndex) {
		final AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
		if (wrapper == null) {
			return;
		}

		ScrollView scrollView = wrapper.getScrollView();
		if (scrollView == null) {
			return;
		}

		final Rectangle bounds = scrollView.getBounds();
		if (bounds == null) {
			return;
		}

		final int min;
		final int max;
		if (horiz) {
			min = bounds.y;
			max = min + bounds.height;
		} else {
			min = bounds.x;
			max = min + bounds.width;
		}

		int val = lineScrollBar.getValue();
		final int vis = lineScrollBar.getVisibleAmount();
		// A line already fully inside the view leaves the offset alone, so clicking a visible line
		// does not jump.
		if (val <= min && (val + vis) >= max) {
			return;
		}

		// Offsets past the end are left for the scroll bar to limit; only the start is clamped
		// here.
		val = (min + max - vis) / 2;
		if (val < 0) {
			val = 0;
		}
		lineScrollBar.setValue(val);
	}

	public int getFocusLineIndex() {
		return focusLineIndex;
	}

	/**
	 * Moves focus. Leaving a maximized line restores it first. Focusing a line outside the current
	 * selection replaces the selection with just that line and scrolls it into view. Same-index
	 * calls return before anything fires.
	 */
	public void setFocusLineIndex(final int focusLineIndex) {
		final int old = this.focusLineIndex;
		if (focusLineIndex == old) {
			return;
		}

		// Only focus moving away from the maximized line restores it; refocusing that same line
		// keeps it maximized.
		if (maximizedLineIndex >= 0 && focusLineIndex != maximizedLineIndex) {
			setMaximizedLineIndex(-1);
		}

		this.focusLineIndex = focusLineIndex;
		multiLineHeader.setFocusLineIndex(focusLineIndex);

		// setSelectedLineIndices sees the new focus as already selected, so it does not call back
		// into this method.
		if (focusLineIndex >= 0 && !isLineSelected(focusLineIndex)) {
			setSelectedLineIndices(new int[] { focusLineIndex });
			scrollLineToVisible(focusLineIndex);
		}

		repaint();

		firePropertyChange(PROPERTY_FOCUS_LINE_INDEX, old, focusLineIndex);
	}

	public AbstractLineWrapper getFocusLineWrapper() {
		int index = getFocusLineIndex();
		if (index < 0) {
			return null;
		}
		if (index >= lineWrappers.length) {
			return null;
		}
		return lineWrappers[index];
	}

	public int getLineCount() {
		return lineWrappers.length;
	}

	/**
	 * Bounds-checked lookup; out-of-range indices give null rather than an exception.
	 */
	public AbstractLineWrapper getLineWrapperAt(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= lineWrappers.length) {
			return null;
		}
		return lineWrappers[index];
	}

	public AbstractLineWrapper[] getLineWrappers() {
		return lineWrappers;
	}

	/**
	 * Stores the new lines and hands them to the header only. The content views, time length and
	 * grid are not rebuilt until refresh runs.
	 */
	protected void setLineWrappers(
			AbstractLineWrapper[] newLineWrappers) {
		lineWrappers = newLineWrappers;
		MultiLineHeader header = multiLineHeader;
		if (header != null) {
			header.setLineWrappers(newLineWrappers);
		}
	}

	/**
	 * Appends to a fresh copy of the array, so a loop already running over the old array is not
	 * disturbed. The same wrapper can be added more than once.
	 */
	protected void registerRecordingWrapper(
			final AbstractLineWrapper recWrapper) {
		final AbstractLineWrapper[] oldRecs = recWrappers;
		final int oldCount = oldRecs.length;
		final AbstractLineWrapper[] newRecs = new AbstractLineWrapper[oldCount + 1];
		System.arraycopy(oldRecs, 0, newRecs, 0, oldCount);
		newRecs[oldCount] = recWrapper;
		recWrappers = newRecs;
	}

	/**
	 * Removes the first entry that is the same object, working on a fresh copy. A wrapper that is
	 * not registered leaves the array unchanged.
	 */
	protected void unregisterRecordingWrapper(
			final AbstractLineWrapper recWrapper) {
		final AbstractLineWrapper[] oldRecs = recWrappers;
		int count = oldRecs.length;
		int index = -1;
		for (int i = 0; i < count; i++) {
			if (oldRecs[i] == recWrapper) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		count--;
		final AbstractLineWrapper[] newRecs = new AbstractLineWrapper[count];
		System.arraycopy(oldRecs, 0, newRecs, 0, index);
		System.arraycopy(oldRecs, index + 1, newRecs, index, count - index);
		recWrappers = newRecs;
	}

	/**
	 * Like getLineWrapperAt, but also returns null while the array itself is null.
	 */
	protected AbstractLineWrapper lineWrapperAtIndex(final int idx) {
		final AbstractLineWrapper[] mlines = lineWrappers;
		if (mlines != null && idx >= 0 && idx < mlines.length) {
			return mlines[idx];
		}
		return null;
	}

	/**
	 * Relies on lineIndexAtPoint returning only -1 or a valid index.
	 */
	protected AbstractLineWrapper lineWrapperAtPoint(final int x, final int y) {
		int i = lineIndexAtPoint(x, y);
		if (i < 0) {
			return null;
		}
		return lineWrappers[i];
	}

	/**
	 * First line, in array order, whose scroll view contains the point, in content coordinates.
	 * Lines outside the layout or without a scroll view are skipped. -1 means the point is over a
	 * separator, a gap or nothing.
	 */
	protected int lineIndexAtPoint(final int x, final int y) {
		final AbstractLineWrapper[] mlines = lineWrappers;
		for (int i = 0, n = mlines.length; i < n; i++) {
			final AbstractLineWrapper wrapper = mlines[i];
			if (wrapper.gridIndex < 0) {
				continue;
			}

			final ScrollView scrollView = wrapper.getScrollView();
			if (scrollView == null) {
				continue;
			}

			final Rectangle bounds = scrollView.getBounds();
			if (bounds.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the separator under the point, or -1. handleSeparatorMouseDragged uses this index
	 * directly as a line index, so separator i resizes line i.
	 */
	protected int lineSeparatorAtPoint(final int x, final int y) {
		final View[] seps = lineSeparators;
		if (seps != null) {
			for (int i = 0, num = seps.length; i < num; i++) {
				final View view = seps[i];
				final Rectangle bounds = view.getBounds();
				if (bounds.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}

	public long getVisibleTime() {
		return visibleTime;
	}

	public long getVisibleHalf() {
		return visibleHalf;
	}

	/**
	 * Layout components.
	 * 
	 * @see java.awt.Container#doLayout()
	 */
	public void doLayout() {
		// Runs after the grid has sized the viewports. It stretches a maximized line to the
		// viewport, lays out the views, and recomputes the visible time and the scroll-bar steps
		// from the new viewport length. It ends by pushing everything to both scroll bars and the
		// ruler.
		super.doLayout();

		final int w = contentViewport.getWidth();
		final int h = contentViewport.getHeight();

		// Horizontal time stretches the maximized line to the viewport height; vertical time uses
		// the width. resizeLineTrackSize runs only when the size actually differs.
		final int maximizedLineIndex = this.maximizedLineIndex;
		if (maximizedLineIndex >= 0) {
			int lineCount = getLineCount();
			if (maximizedLineIndex < lineCount) {
				AbstractLineWrapper wrapper = getLineWrapperAt(maximizedLineIndex);
				if (wrapper != null) {
					int newTrackSize = horiz ? h : w;
					if (newTrackSize != wrapper.trackSize) {
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("doLayout: w=" + w + ", h=" + h
									+ ", maximizedLineIndex="
									+ maximizedLineIndex + ", newTrackSize="
									+ newTrackSize);
						}
						resizeLineTrackSize(wrapper, newTrackSize);
					}
				}
			}
		}

		// The layout keeps its preferred extent along the line-stacking axis and is given the
		// viewport's extent along the time axis.
		final ViewLayout layout = viewLayout;
		if (layout != null) {
			Dimension size = layout.preferredLayoutSize();
			if (horiz) {
				size.width = w;
			} else {
				size.height = h;
			}
			layout.layoutViews(size);
		}

		{
			// A zero-sized viewport, such as before the first layout, is treated as 1 pixel so the
			// visible time is never zero.
			long len = horiz ? w : h;
			if (len < 1) {
				len = 1;
			}
			visibleTime = LineUtil.getNanoOfs(len, zoomRate);
			visibleHalf = LineUtil.getNanoOfs(len / 2, zoomRate);

			timeScrollExtent = visibleTime;

			{
				// Unit step is timeScrollUnitIncrement pixels of time, and the block step is half
				// a view. Each is at least 1 so the bar can always move.
				long v = LineUtil
						.getNanoOfs(timeScrollUnitIncrement, zoomRate);
				if (v < 1) {
					v = 1;
				}
				timeScrollUnit = v;
			}

			{
				long v = visibleHalf;
				if (v < 1) {
					v = 1;
				}
				timeScrollBlock = v;
			}
		}

		// The bar spans the full content across the time axis. Its offset along the axis is left
		// for updateTimePosition.
		if (horiz) {
			positionBarBounds.y = 0;
			positionBarBounds.width = positionBarSize;
			positionBarBounds.height = multiLineContent.getHeight();
		} else {
			positionBarBounds.x = 0;
			positionBarBounds.width = multiLineContent.getWidth();
			positionBarBounds.height = positionBarSize;
		}

		// The scroll bars and the separator ruler depend on the sizes just computed, so they are
		// refreshed last.
		refreshTimeScrollBar();
		refreshLineScrollBar();
		refreshRuler();
	}

	/**
	 * Invalidates the tile view of each wrapper that has one, which presumably discards the cached
	 * tiles of every line.
	 */
	public void invalidateTiles() {
		for (AbstractLineWrapper wrapper : lineWrappers) {
			TileView tileView = wrapper.getTileView();
			if (tileView != null) {
				tileView.invalidate();
			}
		}
	}

	public PositionBarView getPositionBarView() {
		return positionBarView;
	}

	public void setPositionBarView(PositionBarView positionBarView) {
		this.positionBarView = positionBarView;
	}

	public int getPositionBarSize() {
		return positionBarSize;
	}

	/**
	 * The half is used to centre the bar on the position; size 5 gives 2.
	 */
	public void setPositionBarSize(final int positionBarSize) {
		this.positionBarSize = positionBarSize;
		this.positionBarHalf = positionBarSize / 2;
	}

	public int getLineSeparatorSize() {
		return lineSeparatorSize;
	}

	public void setLineSeparatorSize(final int lineSeparatorSize) {
		this.lineSeparatorSize = lineSeparatorSize;
	}

	public DropTargetListener getLineDropTargetListener() {
		return lineDropTargetListener;
	}

	/**
	 * Installs a drop target on the content for the listener, or removes drop support when the
	 * listener is null.
	 */
	public void setLineDropTargetListener(
			DropTargetListener lineDropTargetListener) {
		DropTarget lineDropTarget = null;

		this.lineDropTargetListener = lineDropTargetListener;

		if (lineDropTargetListener != null) {
			lineDropTarget = new DropTarget(multiLineContent,
					lineDropTargetListener);
		}
		multiLineContent.setDropTarget(lineDropTarget);
	}

	public ViewLayout getViewLayout() {
		return viewLayout;
	}

	public void setViewLayout(ViewLayout viewLayout) {
		this.viewLayout = viewLayout;
	}

	public JPopupMenu getCornerMenu() {
		return cornerMenu;
	}

	public void setCornerMenu(JPopupMenu cornerMenu) {
		this.cornerMenu = cornerMenu;
	}

	/**
	 * Converts a content or ruler point to a time by adding whole pixels of pixNanos to the
	 * leading edge. At zoom 100 (pixNanos 1e7) with a scroll position of 5,000,000, x = 3 gives
	 * 35,000,000. The product is cast toward zero before being added.
	 */
	public long timePositionForPoint(int x, int y) {
		if (horiz) {
			return timeScrollPos + (long) (x * pixNanos);
		} else {
			return timeScrollPos + (long) (y * pixNanos);
		}
	}

	public long getCursorPosition() {
		return cursorPosition;
	}

	/**
	 * Sets the cursor with no clamping and no scrolling, unlike moveCursorPosition.
	 */
	public void setCursorPosition(final long cursorPosition) {
		this.cursorPosition = cursorPosition;
		multiLineContent.repaint();
		multiLineRuler.repaint();
	}

	public long getSelectionAnchorPos() {
		return selectionAnchorPos;
	}

	/**
	 * The setters for both selection ends fire only on a real change, after repainting, so
	 * listeners can read both painted areas as current.
	 */
	public void setSelectionAnchorPos(final long selectionAnchorPos) {
		if (this.selectionAnchorPos == selectionAnchorPos) {
			return;
		}
		this.selectionAnchorPos = selectionAnchorPos;
		multiLineContent.repaint();
		multiLineRuler.repaint();
		fireSelectionAreaChanged();
	}

	public long getSelectionLeadPos() {
		return selectionLeadPos;
	}

	public void setSelectionLeadPos(final long selectionLeadPos) {
		if (this.selectionLeadPos == selectionLeadPos) {
			return;
		}
		this.selectionLeadPos = selectionLeadPos;
		multiLineContent.repaint();
		multiLineRuler.repaint();
		fireSelectionAreaChanged();
	}

	/**
	 * Notifies the owning panel; all selection changes made in this class call this, except those
	 * made in startCursorMoveTimer.
	 */
	protected void fireSelectionAreaChanged() {
		waxLabPanel.lineSelectionAreaChanged(this);
	}

	/**
	 * Press in the content. It takes focus, records the press point when no drag is in progress,
	 * updates hover state, and focuses the line under the pointer. The event goes first to that
	 * line's listener. If it is not consumed, a popup trigger opens the line menu and anything
	 * else goes to ruler handling for the cursor and selection. A press outside every line goes to
	 * the separator hook.
	 */
	protected void handleMousePressed(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		multiLineContent.requestFocus();

		// During a drag the anchor must keep the original press point, which the resize and
		// selection arithmetic measure from.
		if (dragMode == DRAG_MODE_NONE) {
			anchorX = x;
			anchorY = y;
		}

		handleMousePosition(e);

		// Focus moves before the wrapper's listener runs, so the listener sees its own line as
		// focused.
		int lineIndex = lineIndexAtPoint(x, y);
		if (lineIndex >= 0 && lineIndex != focusLineIndex) {
			setFocusLineIndex(lineIndex);
			scrollLineToVisible(lineIndex);
		}
		if (lineIndex >= 0) {
			AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
			if (wrapper != null) {
				// The wrapper can claim the press by consuming it; the panel then does no cursor
				// or selection work.
				final MouseListener listener = wrapper.mouseListener;
				if (listener != null) {
					listener.mousePressed(e);
					if (e.isConsumed()) {
						return;
					}
				}
				if (e.isPopupTrigger()) {
					e.consume();
					showLinePopupMenu(wrapper, x, y);
					return;
				}
			}
			// Reached also when the line has no wrapper, so presses on lines still move the
			// cursor.
			handleRulerMousePressed(e);
		} else {
			handleSeparatorMousePressed(e);
		}
	}

	/**
	 * Ends a drag. A resize drag also goes through the separator and ruler release steps. The line
	 * under the original press point gets the release even if the pointer has moved off it, and
	 * the line under the pointer gets it too when that is a different line. A popup trigger on a
	 * line then opens that line's menu.
	 */
	protected void handleMouseReleased(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		AbstractLineWrapper wrapper;
		MouseListener listener;

		// Both handlers also reset the drag mode, the resize line and the anchor; the next line's
		// assignment covers the other cases.
		if (dragMode == DRAG_MODE_RESIZE) {
			handleSeparatorMouseReleased(e);
			handleRulerMouseReleased(e);
		}
		dragMode = DRAG_MODE_NONE;

		if (cursorMoveTimer.isRunning()) {
			stopCursorMoveTimer();
		}

		AbstractLineWrapper anchor = null;

		// The anchor line is looked up before the anchor is cleared, because a drag that started
		// inside a line must end there too.
		if (anchorX >= 0 || anchorY >= 0) {
			anchor = lineWrapperAtPoint(anchorX, anchorY);
			if (anchor != null) {
				listener = anchor.mouseListener;
				if (listener != null) {
					listener.mouseReleased(e);
				}
			}
		}

		anchorX = -1;
		anchorY = -1;

		handleMousePosition(e);

		// The same wrapper does not get the release twice.
		wrapper = lineWrapperAtPoint(x, y);
		if (wrapper != null && wrapper != anchor) {
			listener = wrapper.mouseListener;
			if (listener != null) {
				listener.mouseReleased(e);
			}
		}

		if (e.isConsumed()) {
			return;
		}

		if (e.isPopupTrigger() && wrapper != null) {
			e.consume();
			showLinePopupMenu(wrapper, x, y);
			return;
		}
	}

	/**
	 * Click in the content: focuses the line under the pointer and offers the click to its
	 * listener. If the click is unconsumed and is a popup trigger, the line menu opens.
	 */
	protected void handleMouseClicked(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		int lineIndex = lineIndexAtPoint(x, y);
		if (lineIndex >= 0 && lineIndex != focusLineIndex) {
			setFocusLineIndex(lineIndex);
			scrollLineToVisible(lineIndex);
		}
		if (lineIndex >= 0) {
			AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
			if (wrapper != null) {
				final MouseListener listener = wrapper.mouseListener;
				if (listener != null) {
					listener.mouseClicked(e);
					if (e.isConsumed()) {
						return;
					}
				}
				if (e.isPopupTrigger()) {
					e.consume();
					showLinePopupMenu(wrapper, x, y);
					return;
				}
			}
		}
	}

	protected void handleMouseEntered(final MouseEvent e) {
		handleMouseMoved(e);
	}

	protected void handleMouseExited(final MouseEvent e) {
		handleMouseMoved(e);
	}

	/**
	 * Updates hover state, then forwards the move to the motion listener of the line under the
	 * pointer.
	 */
	protected void handleMouseMoved(final MouseEvent e) {
		handleMousePosition(e);

		final int x = e.getX();
		final int y = e.getY();
		int lineIndex = lineIndexAtPoint(x, y);
		if (lineIndex >= 0) {
			final AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
			if (wrapper != null) {
				final MouseMotionListener listener = wrapper.mouseMotionListener;
				if (listener != null) {
					listener.mouseMoved(e);
				}
			}
		}
	}

	/**
	 * Keeps three hover states in step with the pointer: which line it is over, which separator,
	 * and whether it is near a selection end. The matching enter and exit hooks fire only when a
	 * state changes.
	 */
	protected void handleMousePosition(MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();
		final int lineIndex = lineIndexAtPoint(x, y);
		final long timePos = timePositionForPoint(x, y);

		// LinePanel input..

		if (lineIndex != enteredLineIndex) {
			// The previously hovered line is told it was exited before the new one is told it was
			// entered.
			if (enteredLineIndex >= 0) {
				final AbstractLineWrapper enteredWrapper = lineWrapperAtIndex(enteredLineIndex);
				if (enteredWrapper != null) {
					final MouseListener listener = enteredWrapper.mouseListener;
					if (listener != null) {
						listener.mouseExited(e);
					}
				}
			}
			enteredLineIndex = lineIndex;
			if (lineIndex >= 0) {
				final AbstractLineWrapper enteredWrapper = lineWrapperAtIndex(lineIndex);
				if (enteredWrapper != null) {
					final MouseListener listener = enteredWrapper.mouseListener;
					if (listener != null) {
						listener.mouseEntered(e);
					}
				}
			}
		}

		// LineSeparator input..

		int sepIndex = -1;
		// Separators are tested only where no line matches, so a line's area always takes
		// priority.
		if (lineIndex < 0) {
			sepIndex = lineSeparatorAtPoint(x, y);
		}
		if (sepIndex != enteredSeparatorIndex) {
			if (enteredSeparatorIndex >= 0) {
				// The index is cleared before the exit hook runs, so adjustMouseCursor no longer
				// sees a hovered separator and picks the right cursor.
				enteredSeparatorIndex = -1;
				handleSeparatorMouseExited(e);
			}
			enteredSeparatorIndex = sepIndex;
			if (sepIndex >= 0) {
				handleSeparatorMouseEntered(e);
			}
		}

		// RulerPanel input..

		final long selAnchor = selectionAnchorPos;
		// Both ends must be set. The lead is tested first, so when both ends lie within
		// extendSelectionWidth pixels the lead wins and only one end counts as hovered.
		final long selLead = selectionLeadPos;

		boolean enteredAnchor, enteredLead;
		enteredAnchor = enteredLead = false;
		if (selAnchor >= 0 && selLead >= 0) {
			final double deltaMax = LineUtil.getNanoPos(extendSelectionWidth,
					zoomRate);
			long deltaPos = Math.abs(timePos - selLead);
			if (deltaPos <= deltaMax) {
				enteredLead = true;
			} else {
				deltaPos = Math.abs(timePos - selAnchor);
				if (deltaPos <= deltaMax) {
					enteredAnchor = true;
				}
			}
		}

		if (enteredAnchor != enteredAnchorPosition) {
			enteredAnchorPosition = enteredAnchor;
			if (enteredAnchor) {
				handleAnchorPositionEntered(e);
			} else {
				handleAnchorPositionExited(e);
			}
		}

		if (enteredLead != enteredLeadPosition) {
			enteredLeadPosition = enteredLead;
			if (enteredLead) {
				handleLeadPositionEntered(e);
			} else {
				handleLeadPositionExited(e);
			}
		}
	}

	/**
	 * Drag in the content. A drag that started off any line, or one already resizing, is a
	 * separator drag. One that started on a line goes to that line's motion listener first, and to
	 * selection dragging if the listener does not consume it. With no press recorded it goes
	 * straight to selection dragging.
	 */
	protected void handleMouseDragged(final MouseEvent e) {
		AbstractLineWrapper anchor = null;

		if (anchorX >= 0 || anchorY >= 0) {
			anchor = lineWrapperAtPoint(anchorX, anchorY);
			// The line is found from the press point, not the current point, so a drag keeps going
			// to the line where it began.
			if (anchor == null || dragMode == DRAG_MODE_RESIZE) {
				handleSeparatorMouseDragged(e);
				return;
			}
			MouseMotionListener listener = anchor.mouseMotionListener;
			if (listener != null) {
				listener.mouseDragged(e);
				if (e.isConsumed()) {
					return;
				}
			}
		}
		handleRulerMouseDragged(e);
	}

	/**
	 * Wheel over a line goes to that line's wheel listener first; unconsumed wheel events scroll
	 * the time axis.
	 */
	protected void handleMouseWheelMoved(final MouseWheelEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		AbstractLineWrapper wrapper = lineWrapperAtPoint(x, y);
		if (wrapper != null) {
			final MouseWheelListener listener = wrapper.mouseWheelListener;
			if (listener != null) {
				listener.mouseWheelMoved(e);
				if (e.isConsumed()) {
					return;
				}
			}
		}
		handleRulerMouseWheelMoved(e);
	}

	/**
	 * Chooses the pointer shape. Over a separator while idle or resizing, it shows resizing across
	 * the lines: vertical resize when time runs horizontally. Near a selection end, or during a
	 * resize drag with the pointer off a separator, it shows resizing along the time axis.
	 * Otherwise it is the default cursor.
	 */
	protected void adjustMouseCursor() {
		Cursor cursor = defaultCursor;

		if (enteredSeparatorIndex >= 0
				&& (dragMode == DRAG_MODE_NONE || dragMode == DRAG_MODE_RESIZE)) {
			cursor = horiz ? resizeCursorVertical : resizeCursorHorizontal;
		} else if (enteredLeadPosition || enteredAnchorPosition
				|| dragMode == DRAG_MODE_RESIZE) {
			cursor = horiz ? resizeCursorHorizontal : resizeCursorVertical;
		}

		setCursor(cursor);
	}

	protected void handleLeadPositionEntered(final MouseEvent e) {
		adjustMouseCursor();
	}

	protected void handleLeadPositionExited(final MouseEvent e) {
		adjustMouseCursor();
	}

	protected void handleAnchorPositionEntered(final MouseEvent e) {
		adjustMouseCursor();
	}

	protected void handleAnchorPositionExited(final MouseEvent e) {
		adjustMouseCursor();
	}

	/**
	 * During a resize the pointer often slips off the separator, so enter and exit leave the
	 * cursor unchanged until the drag ends.
	 */
	protected void handleSeparatorMouseEntered(final MouseEvent e) {
		if (dragMode == DRAG_MODE_RESIZE) {
			return;
		}
		adjustMouseCursor();
	}

	protected void handleSeparatorMouseExited(final MouseEvent e) {
		if (dragMode == DRAG_MODE_RESIZE) {
			return;
		}
		adjustMouseCursor();
	}

	/**
	 * Intentionally empty hook for presses outside every line.
	 */
	protected void handleSeparatorMousePressed(final MouseEvent e) {
	}

	/**
	 * A release ending a resize clears the resize state and the separator hover, then resets the
	 * cursor. Any other release is treated as a ruler release.
	 */
	protected void handleSeparatorMouseReleased(final MouseEvent e) {
		if (dragMode == DRAG_MODE_RESIZE) {
			dragMode = DRAG_MODE_NONE;
			resizeLineIndex = -1;
			enteredSeparatorIndex = -1;
			adjustMouseCursor();
			return;
		}

		handleRulerMouseReleased(e);
	}

	/**
	 * Resizes the line belonging to the separator grabbed at the press. The track size changes by
	 * the pointer's offset from the anchor along the line-stacking axis, is clamped at 0, and is
	 * snapped down to the grid. The anchor then advances by the size actually applied.
	 */
	protected void handleSeparatorMouseDragged(final MouseEvent e) {
		if (dragMode == DRAG_MODE_RESIZE || dragMode == DRAG_MODE_NONE) {
			int sepIndex = resizeLineIndex;
			// On the first drag event no line is chosen yet, so it is taken from the separator
			// under the press point; later events reuse resizeLineIndex.
			if (sepIndex < 0) {
				sepIndex = lineSeparatorAtPoint(anchorX, anchorY);
			}

			AbstractLineWrapper wrapper;
			wrapper = lineWrapperAtIndex(sepIndex);
			if (wrapper != null) {
				// The mode changes only once a line has been found, so a drag that did not start
				// on a separator falls through to selection dragging.
				if (dragMode == DRAG_MODE_NONE) {
					dragMode = DRAG_MODE_RESIZE;
					resizeLineIndex = sepIndex;
				}

				int oldTrackSize = wrapper.getTrackSize();

				// Example with snapping at 5: a track of 100, anchorY 200 and the pointer at 213
				// gives 113, which snaps to 110, and anchorY becomes 210. Pointer 214 next gives 4
				// more, 114, which snaps back to 110, so nothing changes.
				int newTrackSize;
				if (horiz) {
					final int newY = e.getY();
					final int relY = newY - anchorY;
					if (relY == 0) {
						return;
					}
					newTrackSize = oldTrackSize + relY;
				} else {
					final int newX = e.getX();
					final int relX = newX - anchorX;
					if (relX == 0) {
						return;
					}
					newTrackSize = oldTrackSize + relX;
				}
				// Pointer movement beyond the line's start would give a negative size.
				if (newTrackSize < 0) {
					newTrackSize = 0;
				}
				// Snap sizes of 0 or 1 leave the size unsnapped.
				if (snapLineGridEnabled) {
					final int snapLineGridSize = this.snapLineGridSize;
					if (snapLineGridSize > 1) {
						newTrackSize = (newTrackSize / snapLineGridSize)
								* snapLineGridSize;
					}
				}
				if (newTrackSize == oldTrackSize) {
					return;
				}

				// Only the applied change moves the anchor, so pixels lost to snapping carry over
				// into the next event's offset.
				if (horiz) {
					anchorY += (newTrackSize - oldTrackSize);
				} else {
					anchorX += (newTrackSize - oldTrackSize);
				}

				// Stored as the normal size so that a maximize and restore keeps the size; the
				// Line model gets it too, presumably so it is kept with the line.
				wrapper.setNormalTrackSize(newTrackSize);
				Line line = wrapper.line;
				if (line != null) {
					line.setTrackSize(newTrackSize);
				}
				resizeLineTrackSize(wrapper, newTrackSize);

				return;
			}
		}
		handleRulerMouseDragged(e);
	}

	/**
	 * Applies a track size to one line and rebuilds the whole panel, since every line below it
	 * shifts.
	 */
	protected void resizeLineTrackSize(final AbstractLineWrapper wrapper,
			final int newTrackSize) {
		wrapper.setTrackSize(newTrackSize);
		wrapper.refresh();
		wrapper.layout();
		refresh();
	}

	/**
	 * Press on the ruler, or a content press that no line consumed. A popup trigger opens the
	 * ruler menu. Shift without a drag starts a selection from the cursor to this point. A double
	 * click exactly on the cursor clears the selection. A left click moves the cursor here without
	 * centring.
	 */
	protected void handleRulerMousePressed(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		multiLineRuler.requestFocus();

		if (dragMode == DRAG_MODE_NONE) {
			anchorX = x;
			anchorY = y;
		}

		if (e.isPopupTrigger()) {
			if (rulerPopupMenu != null) {
				rulerPopupMenu.show(multiLineRuler, x, y);
			}
			e.consume();
			return;
		}

		handleMousePosition(e);

		final long pos = timePositionForPoint(x, y);

		// Shift-press enters SELECT mode, so the following drag events move the lead rather than
		// starting a new selection.
		if (e.isShiftDown() && dragMode == DRAG_MODE_NONE) {
			dragMode = DRAG_MODE_SELECT;
			extendSelectionLeadPos(pos);
			moveCursorPosition(pos, false);
			e.consume();
			return;
		}

		int clicks = e.getClickCount();
		// The first click of a double click has already moved the cursor to the same pixel, so pos
		// equals the cursor and the second click clears the selection.
		if (clicks == 2 && pos == cursorPosition) {
			deselectAll();
			e.consume();
			return;
		}

		int button = e.getButton();
		if (button == MouseEvent.BUTTON1) {
			moveCursorPosition(pos, false);
			e.consume();
			return;
		}
	}

	/**
	 * Moves the cursor back to the nearest selection end before it, or to 0 with jumpSelection
	 * off. It extends the selection when asked, centres the view, and reports whether the cursor
	 * moved. With the cursor at 500 and ends at 200 and 400 it goes to 400, and a second press
	 * goes to 200.
	 */
	public boolean moveCursorHome(final boolean extendSelection,
			final boolean jumpSelection) {
		long newPos;
		// handleKeyPressed passes jumpSelection as "Ctrl not held", so Ctrl+Home goes straight to
		// 0.
		if (jumpSelection) {
			newPos = computeJumpBackwardPos(cursorPosition);
		} else {
			newPos = 0;
		}

		if (newPos != cursorPosition) {
			if (extendSelection) {
				extendSelectionLeadPos(newPos);
			}
			moveCursorPosition(newPos, true);
			return true;
		}
		return false;
	}

	/**
	 * Mirror of moveCursorHome: it moves to the nearest selection end after the cursor, or to
	 * timeLength when there is none or jumpSelection is off. With the cursor at 100 and ends at
	 * 200 and 400 it goes to 200.
	 */
	public boolean moveCursorEnd(final boolean extendSelection,
			final boolean jumpSelection) {
		long newPos;
		if (jumpSelection) {
			newPos = computeJumpForwardPos(cursorPosition);
		} else {
			newPos = timeLength;
		}

		if (newPos != cursorPosition) {
			if (extendSelection) {
				extendSelectionLeadPos(newPos);
			}
			moveCursorPosition(newPos, true);
			return true;
		}
		return false;
	}

	/**
	 * Moves back by half a view, stopping at 0, and centres the result; the return value says
	 * whether the cursor moved.
	 */
	public boolean moveCursorPageBackward(final boolean extendSelection) {
		long newPos = cursorPosition - visibleHalf;
		if (newPos < 0) {
			newPos = 0;
		}

		if (newPos != cursorPosition) {
			if (extendSelection) {
				extendSelectionLeadPos(newPos);
			}
			moveCursorPosition(newPos, true);
			return true;
		}
		return false;
	}

	public boolean moveCursorPageForward(final boolean extendSelection) {
		long newPos = cursorPosition + visibleHalf;
		if (newPos > timeLength) {
			newPos = timeLength;
		}

		if (newPos != cursorPosition) {
			if (extendSelection) {
				extendSelectionLeadPos(newPos);
			}
			moveCursorPosition(newPos, true);
			return true;
		}
		return false;
	}

	/**
	 * Clamps to 0..timeLength and moves the cursor. With center set the view is centred on it.
	 * Otherwise the view scrolls just enough to keep the cursor's pixel visible; with scroll 0,
	 * visibleTime 8e9 and pixNanos 1e7, a cursor at 8.5e9 scrolls to 5.1e8. If the cursor is
	 * already visible there is only a repaint.
	 */
	public void moveCursorPosition(long newPosition, final boolean center) {
		if (newPosition > timeLength) {
			newPosition = timeLength;
		}
		if (newPosition < 0) {
			newPosition = 0;
		}

		cursorPosition = newPosition;

		// The last visible instant is one pixel before the trailing edge, so a cursor exactly at
		// scroll + visibleTime counts as outside.
		long scrollPos = timeScrollPos;
		if (center) {
			scrollPos = newPosition - visibleHalf;
		} else if (newPosition < scrollPos) {
			scrollPos = newPosition;
		} else if (newPosition > scrollPos + visibleTime - pixNanos) {
			scrollPos = (long) (newPosition - visibleTime + pixNanos);
		} else {
			multiLineContent.repaint();
			multiLineRuler.repaint();
			return;
		}

		scrollTo(scrollPos);
	}

	/**
	 * Applies a leading-edge time, clamped only at 0, then updates the time bar, shifts every view
	 * and repaints.
	 */
	protected void scrollTo(long scrollPos) {
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		timeScrollPos = scrollPos;
		refreshTimeScrollBar();
		scroll();

		multiLineContent.repaint();
		multiLineRuler.repaint();
	}

	/**
	 * Extends the selection to a new lead, clamped to 0..timeLength. The fixed end depends on the
	 * cursor. On the lead, the anchor stays. On the anchor, the old lead becomes the anchor.
	 * Anywhere else, the cursor becomes the anchor. With anchor 100, lead 300 and the cursor at
	 * 300, extending to 500 gives 100..500; with the cursor at 100 it gives 300..500.
	 */
	public void extendSelectionLeadPos(long newPosition) {
		if (newPosition > timeLength) {
			newPosition = timeLength;
		}
		if (newPosition < 0) {
			newPosition = 0;
		}

		// A negative cursor, or an unset end picked as the anchor, falls back to 0.
		long anchorPos = cursorPosition;
		if (anchorPos >= 0) {
			if (anchorPos == selectionLeadPos) {
				anchorPos = selectionAnchorPos;
			} else if (anchorPos == selectionAnchorPos) {
				anchorPos = selectionLeadPos;
			}
		}
		if (anchorPos < 0) {
			anchorPos = 0;
		}

		selectionAnchorPos = anchorPos;
		selectionLeadPos = newPosition;

		multiLineContent.repaint();
		multiLineRuler.repaint();

		fireSelectionAreaChanged();
	}

	/**
	 * Moves only the lead, clamped to 0..timeLength, and leaves the anchor as it is; CursorMover
	 * uses it in select mode.
	 */
	public void moveSelectionLeadPos(long newPosition) {
		if (newPosition > timeLength) {
			newPosition = timeLength;
		}
		if (newPosition < 0) {
			newPosition = 0;
		}
		selectionLeadPos = newPosition;

		multiLineContent.repaint();
		multiLineRuler.repaint();

		fireSelectionAreaChanged();
	}

	public void scrollLinePageUp() {
		AbstractLineWrapper sel = getFocusLineWrapper();
		if (sel != null) {
			sel.scrollLinePageUp();
		}
	}

	public void scrollLinePageDown() {
		AbstractLineWrapper sel = getFocusLineWrapper();
		if (sel != null) {
			sel.scrollLinePageDown();
		}
	}

	/**
	 * Ends any drag and stops autoscroll. The release goes to the line under the press point, the
	 * press state is cleared, and hover is recomputed. A popup trigger that no one consumed opens
	 * the ruler menu.
	 */
	protected void handleRulerMouseReleased(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		dragMode = DRAG_MODE_NONE;

		if (cursorMoveTimer.isRunning()) {
			stopCursorMoveTimer();
		}

		AbstractLineWrapper anchor = null;

		if (anchorX >= 0 || anchorY >= 0) {
			anchor = lineWrapperAtPoint(anchorX, anchorY);
			if (anchor != null) {
				MouseListener listener = anchor.mouseListener;
				if (listener != null) {
					listener.mouseReleased(e);
				}
			}
		}

		anchorX = -1;
		anchorY = -1;

		handleMousePosition(e);

		if (e.isConsumed()) {
			return;
		}

		if (e.isPopupTrigger()) {
			if (rulerPopupMenu != null) {
				rulerPopupMenu.show(multiLineRuler, x, y);
			}
			e.consume();
			return;
		}
	}

	protected void handleRulerMouseClicked(final MouseEvent e) {
		final int clicks = e.getClickCount();
		if (clicks == 2) {
			deselectAll();
			return;
		}
	}

	/**
	 * The lead is cleared before the anchor, and each setter notifies separately, so listeners get
	 * two selection-changed calls.
	 */
	public void deselectAll() {
		// Compares longs with 0.0; either end set is enough to clear both.
		if (selectionAnchorPos >= 0.0 || selectionLeadPos >= 0.0) {
			setSelectionLeadPos(-1);
			setSelectionAnchorPos(-1);
		}
	}

	/**
	 * Anchor at 0 and lead at the end, each setter notifying only if its value changed.
	 */
	public void selectAll() {
		long timeLength = getTimeLength();
		setSelectionAnchorPos(0);
		setSelectionLeadPos(timeLength);
	}

	/**
	 * Selects every line index from 0 to count-1; with no lines the selection is left as it is.
	 */
	public void selectAllLines() {
		int num = getLineCount();
		if (num < 1) {
			return;
		}

		int[] arr = new int[num];
		for (int i = 0; i < num; i++) {
			arr[i] = i;
		}
		setSelectedLineIndices(arr);
	}

	protected void handleRulerMouseMoved(final MouseEvent e) {
		handleMousePosition(e);
	}

	/**
	 * Drag on the time axis. A pointer past the ruler's ends is clamped onto it, and the overshoot
	 * in pixels becomes the autoscroll step. An ongoing selection drag moves the lead and cursor
	 * and starts, retunes or stops autoscroll. A drag from idle starts a selection, which grabs an
	 * existing end when the press or pointer is near one. With no time length only hover is
	 * updated.
	 */
	protected void handleRulerMouseDragged(final MouseEvent e) {
		if (timeLength <= 0) {
			handleMousePosition(e);
			return;
		}

		final int x = e.getX();
		final int y = e.getY();

		int newLeadX = x;
		int newLeadY = y;
		int leadScroll = 0;

		// The ruler's length is used for content drags too, since both share the time axis. With
		// width 800, x = 830 gives a step of 31 pixels and x = 799.
		if (horiz) {
			final int width = multiLineRuler.getWidth();
			if (newLeadX >= width) {
				leadScroll = newLeadX + 1 - width;
				newLeadX = width - 1;
			}
			if (newLeadX < 0) {
				leadScroll = newLeadX;
				newLeadX = 0;
			}
		} else {
			final int height = multiLineRuler.getHeight();
			if (newLeadY >= height) {
				leadScroll = newLeadY + 1 - height;
				newLeadY = height - 1;
			}
			if (newLeadY < 0) {
				leadScroll = newLeadY;
				newLeadY = 0;
			}
		}

		long newLead = timePositionForPoint(newLeadX, newLeadY);

		long oldAnchor = getSelectionAnchorPos();
		long oldLead = getSelectionLeadPos();
		long newAnchor;

		if (newLead > timeLength) {
			newLead = timeLength;
		}
		if (newLead < 0) {
			newLead = 0;
		}

		// Lead and cursor follow the pointer. moveCursorPosition scrolls only when the cursor
		// leaves the view, and the timer keeps extending while the pointer stays outside.
		if (dragMode == DRAG_MODE_SELECT) {
			selectionLeadPos = newLead;
			moveCursorPosition(newLead, false);
			fireSelectionAreaChanged();
			e.consume();
			handleMousePosition(e);
			if (leadScroll == 0) {
				if (cursorMoveTimer.isRunning()) {
					stopCursorMoveTimer();
				}
			} else {
				// Autoscroll runs without speedup; its speed comes from how far the pointer is
				// outside. If the timer is already running, only the step changes, and its speed
				// state is reset.
				final int moveMode = MOVE_MODE_SELECT;
				final boolean speedup = false;
				final int increment = leadScroll;
				if (!cursorMoveTimer.isRunning()) {
					startCursorMoveTimer(moveMode, increment, speedup);
				} else {
					cursorMoveIncrement = increment;
					cursorMoveFactor = 1;
					cursorMoveCounter = 0;
				}
			}
			return;
		} else if (dragMode != DRAG_MODE_NONE) {
			handleMousePosition(e);
			return;
		}

		// Any other drag mode, or a shift drag that is not selecting, only updates hover.
		if (e.isShiftDown()) {
			handleMousePosition(e);
			return;
		}

		// First drag event from idle. From here on the drag is in SELECT mode and uses the branch
		// above.
		dragMode = DRAG_MODE_SELECT;

		// With no recorded press the current point becomes the anchor, so the selection starts
		// empty.
		if (anchorX < 0 && anchorY < 0) {
			anchorX = x;
			anchorY = y;
			newAnchor = newLead;
		} else {
			newAnchor = timePositionForPoint(anchorX, anchorY);
			if (newAnchor > timeLength) {
				newAnchor = timeLength;
			}
			if (newAnchor < 0) {
				newAnchor = 0;
			}
		}

		// Grabbing an end: if the pointer is within extendSelectionWidth pixels of the old lead,
		// the old anchor is kept; else if the press point was near the old anchor, the old lead
		// becomes the fixed end. Otherwise a new selection starts from the press point.
		if (oldAnchor >= 0 && oldLead >= 0) {
			long deltaMax = LineUtil.getNanoOfs(extendSelectionWidth, zoomRate);
			long deltaPos = Math.abs(newLead - oldLead);
			if (deltaPos <= deltaMax) {
				newAnchor = oldAnchor;
			} else {
				deltaPos = Math.abs(newAnchor - oldAnchor);
				if (deltaPos <= deltaMax) {
					newAnchor = oldLead;
				}
			}
		}

		selectionAnchorPos = newAnchor;
		selectionLeadPos = newLead;

		// The cursor follows the lead without any scrolling; later events in SELECT mode scroll
		// through moveCursorPosition.
		long cursorPosition = newLead;
		this.cursorPosition = cursorPosition;

		multiLineContent.repaint();
		multiLineRuler.repaint();

		fireSelectionAreaChanged();

		e.consume();
		handleMousePosition(e);
	}

	/**
	 * Only unit scrolling moves the view. Rotation times scroll amount times scrollUnitSize gives
	 * the pixels, which are converted to time; rotation 1, amount 3 and unit 10 give 30 pixels.
	 * The bar's listener then runs handleScroll. Block scrolling is left unconsumed.
	 */
	protected void handleRulerMouseWheelMoved(final MouseWheelEvent e) {
		switch (e.getScrollType()) {
		case MouseWheelEvent.WHEEL_UNIT_SCROLL: {
			// The bar limits the new value to its own range; this code does not clamp it.
			final long scroll = LineUtil.getNanoOfs(e.getWheelRotation()
					* e.getScrollAmount() * scrollUnitSize, zoomRate);
			long value = timeScrollBar.getLongValue() + scroll;
			timeScrollBar.setLongValue(value);
			e.consume();
			break;
		}
		default: {
			return;
		}
		}
	}

	/**
	 * Registers the named actions that initInputMap binds to keys; each action gets this panel
	 * and, where it has one, its flag.
	 */
	protected void initActionMap() {
		final ActionMap actionMap = getActionMap();
		if (actionMap == null) {
			return;
		}

		actionMap.put("MoveCursorPageBackwardAction",
				new MultiLineUtil.MoveCursorPageBackwardAction(this, false));
		actionMap.put("MoveCursorSelectPageBackwardAction",
				new MultiLineUtil.MoveCursorPageBackwardAction(this, true));
		actionMap.put("ScrollLinePageUpAction",
				new MultiLineUtil.ScrollLinePageUpAction(this));

		actionMap.put("MoveCursorPageForwardAction",
				new MultiLineUtil.MoveCursorPageForwardAction(this, false));
		actionMap.put("ShiftMoveCursorPageForwardAction",
				new MultiLineUtil.MoveCursorPageForwardAction(this, true));
		actionMap.put("ScrollLinePageDownAction",
				new MultiLineUtil.ScrollLinePageDownAction(this));

		actionMap.put("SelectAllAction", new MultiLineUtil.SelectAllAction(this));
		actionMap.put("DeselectAllAction", new MultiLineUtil.DeselectAllAction(this));
		actionMap.put("SelectAllLinesAction", new MultiLineUtil.SelectAllLinesAction(this));
		actionMap.put("SelectAllLineAreasAction", new MultiLineUtil.SelectAllLineAreasAction(
				this));

		actionMap.put("ZoomInAction", new MultiLineUtil.ZoomInAction(this));
		actionMap.put("ZoomOutAction", new MultiLineUtil.ZoomOutAction(this));

		actionMap.put("ToggleMaximizeRestoreLineAction",
				new MultiLineUtil.ToggleMaximizeRestoreLineAction(this));
		actionMap.put("RestoreMaximizedLineAction",
				new MultiLineUtil.RestoreMaximizedLineAction(this));

		actionMap.put("UndoAction", new MultiLineUtil.UndoAction(this));
		actionMap.put("RedoAction", new MultiLineUtil.RedoAction(this));

		actionMap.put("CopyAction", new MultiLineUtil.CopyAction(this));
		actionMap.put("CutAction", new MultiLineUtil.CutAction(this));
		actionMap.put("DeleteRemoveAction", new MultiLineUtil.DeleteAction(this, false));
		actionMap.put("DeleteClearAction", new MultiLineUtil.DeleteAction(this, true));
		actionMap.put("PasteInsertAction", new MultiLineUtil.PasteAction(this, false));
		actionMap.put("PasteReplaceAction", new MultiLineUtil.PasteAction(this, true));

		actionMap.put("InsertAction", new MultiLineUtil.InsertAction(this));
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes these keys work whenever the window has focus, even when this
	 * panel does not.
	 */
	protected void initInputMap() {
		// Later puts for the same key stroke replace earlier ones, so Shift+Delete ends up bound
		// to DeleteRemoveAction, not CutAction.
		final InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		if (inputMap == null) {
			return;
		}

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
				"MoveCursorPageBackwardAction");
		inputMap
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
						InputEvent.SHIFT_DOWN_MASK),
						"MoveCursorSelectPageBackwardAction");
		inputMap
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
						InputEvent.ALT_DOWN_MASK), "ScrollLinePageUpAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
				"MoveCursorPageForwardAction");
		inputMap.put(KeyStroke
				.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_DOWN_MASK),
				"ShiftMoveCursorPageForwardAction");
		inputMap.put(KeyStroke
				.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_DOWN_MASK),
				"ScrollLinePageDownAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_DOWN_MASK), "SelectAllAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.ALT_DOWN_MASK), "SelectAllLinesAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK),
				"SelectAllLineAreasAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
				InputEvent.CTRL_DOWN_MASK), "DeselectAllAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), "ZoomInAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0),
				"ZoomOutAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0),
				"ToggleMaximizeRestoreLineAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"RestoreMaximizedLineAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				InputEvent.CTRL_DOWN_MASK), "UndoAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				InputEvent.CTRL_DOWN_MASK), "RedoAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.CTRL_DOWN_MASK), "CopyAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.CTRL_DOWN_MASK), "CopyAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				InputEvent.CTRL_DOWN_MASK), "CutAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				InputEvent.SHIFT_DOWN_MASK), "CutAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				InputEvent.CTRL_DOWN_MASK), "PasteInsertAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK),
				"PasteReplaceAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.SHIFT_DOWN_MASK), "PasteInsertAction");

		// Plain Delete clears and Shift+Delete removes, matching the flags given to DeleteAction
		// in initActionMap.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				"DeleteClearAction");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				InputEvent.SHIFT_DOWN_MASK), "DeleteRemoveAction");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
				"InsertAction");
	}

	/**
	 * Typed characters go only to the focused line's key listener.
	 */
	protected void handleKeyTyped(final KeyEvent e) {
		AbstractLineWrapper sel = getFocusLineWrapper();
		if (sel != null) {
			final KeyListener listener = sel.keyListener;
			if (listener != null) {
				listener.keyTyped(e);
			}
		}
	}

	/**
	 * Home and End jump the cursor. An arrow along the time axis starts the auto-repeat timer one
	 * pixel per tick with speedup: Shift moves the selection lead with it and Alt scrolls instead.
	 * An arrow across the lines moves focus by one line, and Shift extends the line selection.
	 * Anything not consumed here goes to the focused line's key listener.
	 */
	protected void handleKeyPressed(final KeyEvent e) {
		int moveMode;
		boolean speedup;
		int increment;

		switch (e.getKeyCode()) {

		// Shift extends the selection; Ctrl turns off stopping at selection ends.
		case KeyEvent.VK_HOME:
			e.consume();
			moveCursorHome(e.isShiftDown(), !e.isControlDown());
			break;

		case KeyEvent.VK_END:
			e.consume();
			moveCursorEnd(e.isShiftDown(), !e.isControlDown());
			break;

		// Right and Down share a case. Which one moves in time depends on orientation, and the
		// other one moves between lines.
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
			moveMode = MOVE_MODE_CURSOR;
			speedup = true;

			// Ctrl-arrows are not handled here and reach the focused line unconsumed.
			if (e.isControlDown()) {
				break;
			}

			if (e.isShiftDown()) {
				moveMode = MOVE_MODE_SELECT;
			}

			// Alt works only on the time-axis arrow; Alt with a cross-axis arrow is left
			// unconsumed for the focused line.
			if (e.isAltDown()) {
				if ((horiz && e.getKeyCode() == KeyEvent.VK_RIGHT)
						|| (!horiz && e.getKeyCode() == KeyEvent.VK_DOWN)) {
					moveMode = MOVE_MODE_SCROLL;
				} else {
					break;
				}
			}

			// The timer starts only while the cursor is before the end; at the end the key is
			// still consumed but nothing moves.
			if ((horiz && e.getKeyCode() == KeyEvent.VK_RIGHT)
					|| (!horiz && e.getKeyCode() == KeyEvent.VK_DOWN)) {
				e.consume();
				if (cursorPosition >= 0 && cursorPosition < timeLength) {
					increment = 1;
					startCursorMoveTimer(moveMode, increment, speedup);
				}
				break;
			} else {
				// Moving between lines while one is maximized is allowed only if
				// maximizedLineSwitchEnabled is set.
				e.consume();

				if (maximizedLineSwitchEnabled || maximizedLineIndex < 0) {
					switchFocusLine(1, e.isShiftDown());
				}
				break;
			}

		// Mirror of the forward case. The backward move needs the cursor past 0 and uses increment
		// -1.
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_UP:
			moveMode = MOVE_MODE_CURSOR;
			speedup = true;

			if (e.isControlDown()) {
				break;
			}

			if (e.isShiftDown()) {
				moveMode = MOVE_MODE_SELECT;
			}

			if (e.isAltDown()) {
				if ((horiz && e.getKeyCode() == KeyEvent.VK_LEFT)
						|| (!horiz && e.getKeyCode() == KeyEvent.VK_UP)) {
					moveMode = MOVE_MODE_SCROLL;
				} else {
					break;
				}
			}

			if ((horiz && e.getKeyCode() == KeyEvent.VK_LEFT)
					|| (!horiz && e.getKeyCode() == KeyEvent.VK_UP)) {
				e.consume();
				if (cursorPosition > 0) {
					increment = -1;
					startCursorMoveTimer(moveMode, increment, speedup);
				}
				break;
			} else {
				e.consume();

				if (maximizedLineSwitchEnabled || maximizedLineIndex < 0) {
					switchFocusLine(-1, e.isShiftDown());
				}
				break;
			}

		default:
			break;
		}

		// Keys handled above were consumed, so the line listener sees only the rest.
		AbstractLineWrapper sel = getFocusLineWrapper();
		if (sel != null) {
			final KeyListener listener = sel.keyListener;
			if (listener != null) {
				if (!e.isConsumed()) {
					listener.keyPressed(e);
				}
			}
		}
	}

	/**
	 * Stops auto-repeat only when the released key points the same way as the current movement, so
	 * releasing Left while Right is still held keeps moving right. Every release is then passed to
	 * the focused line.
	 */
	protected void handleKeyReleased(final KeyEvent e) {
		switch (e.getKeyCode()) {

		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
			if ((horiz && e.getKeyCode() == KeyEvent.VK_RIGHT)
					|| (!horiz && e.getKeyCode() == KeyEvent.VK_DOWN)) {
				// The increment's sign tells the direction; stopCursorMoveTimer sets it to 0, so a
				// second release does nothing.
				if (cursorMoveIncrement > 0) {
					stopCursorMoveTimer();
				}
				break;
			}
			break;

		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_UP:
			if ((horiz && e.getKeyCode() == KeyEvent.VK_LEFT)
					|| (!horiz && e.getKeyCode() == KeyEvent.VK_UP)) {
				if (cursorMoveIncrement < 0) {
					stopCursorMoveTimer();
				}
				break;
			}
			break;

		default:
			break;
		}

		AbstractLineWrapper sel = getFocusLineWrapper();
		if (sel != null) {
			final KeyListener listener = sel.keyListener;
			if (listener != null) {
				listener.keyReleased(e);
			}
		}
	}

	/**
	 * Starts or retunes auto-repeat movement. A running timer in the same mode and direction is
	 * left alone, so key repeat does not restart it. A reversal in the same mode flips direction
	 * and resets the speed. Otherwise the selection is prepared when needed, one step is taken at
	 * once, and the timer starts after cursorMoveInitialDelay.
	 */
	protected void startCursorMoveTimer(final int moveMode,
			final int increment, final boolean speedup) {
		// Same mode, opposite direction: the step and speed are reset and a step is taken right
		// away, while the timer keeps its current timing.
		if (cursorMoveTimer.isRunning() && cursorMoveMode == moveMode) {
			if ((increment > 0 && cursorMoveIncrement > 0)
					|| (increment < 0 && cursorMoveIncrement < 0)) {
				return;
			}

			cursorMoveIncrement = increment;
			cursorMoveSpeedup = speedup;
			cursorMoveCounter = 0;
			cursorMoveFactor = 1;
			cursorMover.actionPerformed(null);
			return;
		}

		// Select mode needs the lead on the cursor. If the cursor already is the lead nothing
		// changes. If the cursor is the anchor the ends swap. Otherwise a new selection starts at
		// the cursor. This change repaints but does not notify the owning panel.
		if (moveMode == MOVE_MODE_SELECT) {
			if (cursorPosition != selectionLeadPos) {
				if (cursorPosition == selectionAnchorPos) {
					selectionAnchorPos = selectionLeadPos;
				} else {
					selectionAnchorPos = cursorPosition;
				}

				selectionLeadPos = cursorPosition;

				multiLineContent.repaint();
				multiLineRuler.repaint();
			}
		}

		cursorMoveMode = moveMode;
		cursorMoveIncrement = increment;
		cursorMoveSpeedup = speedup;
		cursorMoveCounter = 0;
		cursorMoveFactor = 1;

		// An immediate first step, so a short key press moves at least once.
		cursorMover.actionPerformed(null);

		// The first tick comes after 100 ms by default, then one every 10 ms.
		cursorMoveTimer.setInitialDelay(cursorMoveInitialDelay);
		cursorMoveTimer.setDelay(cursorMoveDelay);
		cursorMoveTimer.start();
	}

	/**
	 * Resets mode and increment so handleKeyReleased's direction checks see no movement.
	 */
	protected void stopCursorMoveTimer() {
		cursorMoveMode = MOVE_MODE_CURSOR;
		cursorMoveIncrement = 0;
		cursorMoveTimer.stop();
	}

	/**
	 * Scrolls the content and header to the same offset along the line-stacking axis, so titles
	 * stay next to their lines. tempPoint is reused, which assumes calls come from one thread at a
	 * time.
	 */
	protected void handleLineScroll() {
		final int value = lineScrollBar.getValue();

		final Point p = tempPoint;
		if (horiz) {
			p.x = 0;
			p.y = value;
		} else {
			p.x = value;
			p.y = 0;
		}

		// The viewports read the point during these calls, so reusing tempPoint between calls is
		// fine.
		contentViewport.setViewPosition(p);
		headerViewport.setViewPosition(p);
	}

	/**
	 * Press on a title. Ctrl toggles the line in the selection. A left click selects only this
	 * line. Other buttons keep a multi-selection that already holds the line, so a popup acts on
	 * the whole group. Focus then moves to the line, and a popup trigger opens the title menu.
	 */
	protected void handleTitleMousePressed(final MouseEvent e) {
		multiLineContent.requestFocus();

		final int x = e.getX();
		final int y = e.getY();

		int lineIndex = lineIndexAtPoint(x, y);

		final int focusLineIndex = this.focusLineIndex;

		{
			// After a Ctrl-deselect, focus is not moved here; setSelectedLineIndices has already
			// moved it if the focused line was the one removed.
			if (e.isControlDown()) {
				if (isLineSelected(lineIndex)) {
					deselectLine(lineIndex);
					lineIndex = focusLineIndex;
				} else {
					selectLine(lineIndex);
				}
			} else {
				final int[] old = selectedLineIndices;

				// The selection is replaced only when it differs, which avoids an extra
				// property-change event.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (old.length != 1 || old[0] != lineIndex) {
						setSelectedLineIndices(new int[] { lineIndex });
					}
				} else {
					if (!isLineSelected(lineIndex)) {
						setSelectedLineIndices(new int[] { lineIndex });
					}
				}
			}

			if (lineIndex != focusLineIndex) {
				setFocusLineIndex(lineIndex);
				scrollLineToVisible(lineIndex);
			}
		}

		if (e.isPopupTrigger()) {
			showTitlePopupMenu(x, y);
			return;
		}
	}

	protected void handleTitleMouseReleased(final MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();

		if (e.isPopupTrigger()) {
			showTitlePopupMenu(x, y);
			return;
		}
	}

	/**
	 * A double click on the focused line's title maximizes it, or restores it if it is already
	 * maximized. After a restore, the formerly maximized line is scrolled into view, since the
	 * layout moves under it.
	 */
	protected void handleTitleMouseClicked(final MouseEvent e) {
		int clicks = e.getClickCount();
		if (clicks == 2) {
			int x = e.getX();
			int y = e.getY();

			int lineIndex = lineIndexAtPoint(x, y);
			if (lineIndex >= 0 && lineIndex == focusLineIndex) {
				int oldLineIndex = maximizedLineIndex;
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("handleTitleMouseClicked: maximize/restore lineIndex="
							+ lineIndex
							+ ", oldLineIndex="
							+ oldLineIndex);
				}
				if (lineIndex == oldLineIndex) {
					lineIndex = -1;
				}
				setMaximizedLineIndex(lineIndex);
				if (oldLineIndex >= 0) {
					scrollLineToVisible(oldLineIndex);
				}
			}
		}
	}

	/**
	 * Opens the title menu without a mouse point. With no focus it opens at the header's visible
	 * top-left; the header sits at a negative position inside its viewport when scrolled, so
	 * negating that position gives the visible corner. With a focused line it opens at that line's
	 * origin.
	 */
	protected void showTitlePopupMenu() {
		int x = -multiLineHeader.getX();
		int y = -multiLineHeader.getY();

		final int lineIndex = focusLineIndex;
		if (lineIndex >= 0) {
			AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
			if (wrapper == null) {
				return;
			}

			final ScrollView scrollView = wrapper.getScrollView();
			if (scrollView == null) {
				return;
			}

			x = scrollView.getX();
			y = scrollView.getY();
		}

		showTitlePopupMenu(x, y);
	}

	/**
	 * Header coordinates; without a menu nothing is shown.
	 */
	protected void showTitlePopupMenu(final int x, final int y) {
		if (titlePopupMenu != null) {
			titlePopupMenu.show(multiLineHeader, x, y);
		}
	}

	/**
	 * Computes backward (left) jump pos using selection lead pos and selection
	 * anchor pos.
	 * 
	 * @param from
	 *            start pos
	 * @return jump backward pos
	 */
	public long computeJumpBackwardPos(long from) {
		// Starting from 0 means unset ends (-1) and an end at exactly 0 never win; of the ends
		// before from, the later one is returned.
		long newPos = 0;

		if (selectionLeadPos < from && selectionLeadPos > newPos) {
			newPos = selectionLeadPos;
		}
		if (selectionAnchorPos < from && selectionAnchorPos > newPos) {
			newPos = selectionAnchorPos;
		}

		return newPos;
	}

	/**
	 * Computes forward (right) jump pos using selection lead pos and selection
	 * anchor pos.
	 * 
	 * @param from
	 *            start pos
	 * @return jump forward pos
	 */
	public long computeJumpForwardPos(long from) {
		// Starting from timeLength means an end must lie strictly between from and the end; the
		// earlier one wins. Unset ends (-1) are never after a from of 0 or more.
		long newPos = timeLength;

		if (selectionLeadPos > from && selectionLeadPos < newPos) {
			newPos = selectionLeadPos;
		}
		if (selectionAnchorPos > from && selectionAnchorPos < newPos) {
			newPos = selectionAnchorPos;
		}

		return newPos;
	}

	public View[] getLineSeparators() {
		return lineSeparators;
	}

	public void setLineSeparators(View[] lineSeparators) {
		this.lineSeparators = lineSeparators;
	}

	public ScrollView getLineSeparatorScrollView() {
		return lineSeparatorScrollView;
	}

	public void setLineSeparatorScrollView(
			ScrollView lineSeparatorScrollView) {
		this.lineSeparatorScrollView = lineSeparatorScrollView;
	}

	protected void refreshMultiLineHeader() {
		multiLineHeader.refresh();
	}

	protected MultiLineHeader getMultiLineHeader() {
		return multiLineHeader;
	}

	/**
	 * Sets up the ruler and the separator ruler for the current zoom and orientation. The major
	 * tick size starts at the zoom rate and is halved until it is 200 or less, with ten minor
	 * ticks per major tick. It runs on every doLayout and refresh.
	 */
	protected void refreshRuler() {
		double majorTickSize = zoomRate;
		// Zoom 150 keeps 150 with minor ticks of 15. Zoom 2449 halves four times, to 153.0625,
		// with minor ticks of 15.30625.
		while (majorTickSize > 200) {
			majorTickSize /= 2;
		}
		double minorTickSize = majorTickSize / minorRulerTickCount;

		multiLineRuler.setBackPaint(rulerBackground);
		multiLineRuler.setStaticBorderColor(rulerBorderColor);
		multiLineRuler.setOrientation(orientation);

		RulerView rulerView = multiLineRuler.getRulerView();
		rulerView.setZoomRate(zoomRate);
		rulerView.setMinorTickSize(minorTickSize);
		rulerView.setMajorTickSize(majorTickSize);
		rulerView.setMinorTickColor(rulerMinorTickColor);
		rulerView.setMajorTickColor(rulerMajorTickColor);
		rulerView.setBorderColor(rulerBorderColor);
		rulerView.setLabelColor(rulerLabelColor);
		multiLineRuler.setForeground(rulerLabelColor);
		multiLineRuler.getTileView().invalidate();

		lineSeparatorRulerView.setZoomRate(zoomRate);
		lineSeparatorRulerView.setMinorTickSize(minorTickSize);
		lineSeparatorRulerView.setMajorTickSize(majorTickSize);
		lineSeparatorRulerView.setMinorTickColor(rulerMinorTickColor);
		lineSeparatorRulerView.setMajorTickColor(rulerMajorTickColor);

		// The separator tile spans the viewport along the time axis and is lineSeparatorSize
		// thick. The old tile view is flushed and a new one is made on each call, so stale tiles
		// of another size are not reused.
		final int tileWidth;
		final int tileHeight;
		if (horiz) {
			tileWidth = contentViewport.getWidth();
			tileHeight = lineSeparatorSize;
		} else {
			tileWidth = lineSeparatorSize;
			tileHeight = contentViewport.getHeight();
		}
		// Without a separator scroll view the new tile view is built but not shown anywhere.
		if (lineSeparatorTileView != null) {
			lineSeparatorTileView.flush();
		}
		lineSeparatorTileView = new TileView(tileWidth, tileHeight,
				rulerMaxTileCacheCount, rulerBackground);
		lineSeparatorTileView.addView(lineSeparatorRulerView);

		if (lineSeparatorScrollView != null) {
			lineSeparatorScrollView.setViews(new View[] { lineSeparatorTileView });
			lineSeparatorScrollView.setViewSize(new Dimension(tileWidth,
					tileHeight));
		}

		lineSeparatorRulerView.setOrientation(orientation);
		lineSeparatorRulerView.setBounds(new Rectangle(0, 0, tileWidth,
				tileHeight));
	}

	public Paint getRulerBackground() {
		return rulerBackground;
	}

	/**
	 * The ruler color and cache setters only store their values; they take effect at the next
	 * refreshRuler, which doLayout and refresh both run.
	 */
	public void setRulerBackground(Paint rulerBackground) {
		this.rulerBackground = rulerBackground;
	}

	public Color getRulerBorderColor() {
		return rulerBorderColor;
	}

	public void setRulerBorderColor(Color rulerBorderColor) {
		this.rulerBorderColor = rulerBorderColor;
	}

	public Color getRulerLabelColor() {
		return rulerLabelColor;
	}

	public void setRulerLabelColor(Color rulerLabelColor) {
		this.rulerLabelColor = rulerLabelColor;
	}

	public int getRulerMaxTileCacheCount() {
		return rulerMaxTileCacheCount;
	}

	public void setRulerMaxTileCacheCount(int rulerMaxTileCacheCount) {
		this.rulerMaxTileCacheCount = rulerMaxTileCacheCount;
	}

	public int getTimeScrollUnitIncrement() {
		return timeScrollUnitIncrement;
	}

	public void setTimeScrollUnitIncrement(int timeScrollUnitIncrement) {
		this.timeScrollUnitIncrement = timeScrollUnitIncrement;
	}

	public int getLineScrollUnitIncrement() {
		return lineScrollUnitIncrement;
	}

	public void setLineScrollUnitIncrement(int lineScrollUnitIncrement) {
		this.lineScrollUnitIncrement = lineScrollUnitIncrement;
	}

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	/**
	 * Applied to the content at the next refresh. The selection and cursor paints, by contrast,
	 * are read on every paint.
	 */
	public void setBackgroundPaint(final Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
	}

	public Paint getSelectionPaint() {
		return selectionPaint;
	}

	public void setSelectionPaint(Paint selectionPaint) {
		this.selectionPaint = selectionPaint;
	}

	public Font getRulerLabelFont() {
		return rulerLabelFont;
	}

	public void setRulerLabelFont(Font rulerLabelFont) {
		this.rulerLabelFont = rulerLabelFont;
	}

	public long getTimeScrollPosition() {
		return timeScrollBar.getLongValue();
	}

	/**
	 * Clamps into 0..the bar's maximum and sets the bar; its listener then scrolls the views.
	 */
	public void setTimeScrollPosition(long value) {
		if (value < 0) {
			value = 0;
		}
		// The bar's maximum is the time length plus half a view, as set by setTimeLength and
		// refreshTimeScrollBar.
		long max = timeScrollBar.getLongMaximum();
		if (value > max) {
			value = max;
		}
		timeScrollBar.setLongValue(value);
	}

	public int getScrollUnitSize() {
		return scrollUnitSize;
	}

	public void setScrollUnitSize(int scrollUnitSize) {
		this.scrollUnitSize = scrollUnitSize;
	}

	/**
	 * Opens the focused line's menu at its origin, for use without a mouse point. It does nothing
	 * with no focus, no wrapper or no scroll view.
	 */
	protected void showLinePopupMenu() {
		final int lineIndex = focusLineIndex;
		if (lineIndex < 0) {
			return;
		}

		AbstractLineWrapper wrapper = lineWrapperAtIndex(lineIndex);
		if (wrapper == null) {
			return;
		}

		final ScrollView scrollView = wrapper.getScrollView();
		if (scrollView == null) {
			return;
		}
		int x = scrollView.getX();
		int y = scrollView.getY();

		showLinePopupMenu(wrapper, x, y);
	}

	protected void showLinePopupMenu(final AbstractLineWrapper wrapper,
			final int x, final int y) {
		if (wrapper == null) {
			return;
		}

		JPopupMenu linePopupMenu = wrapper.getLinePopupMenu();
		if (linePopupMenu == null) {
			return;
		}

		linePopupMenu.show(multiLineContent, x, y);
	}

	public void requestViewFocus() {
		multiLineContent.requestFocus();
	}

	/**
	 * Starts the dialog from the stored options, or from fresh defaults when none are stored. Only
	 * a non-null result replaces the stored options, so a null result leaves them as they were.
	 */
	public void showMovieGeneratorDialog() throws Exception {
		MovieGeneratorOptions options = getMovieGeneratorOptions();
		if (options == null) {
			options = new MovieGeneratorOptions();
		}

		MovieGeneratorOptions newOptions = new MovieGeneratorUtil()
				.showMovieGeneratorDialog(MultiLinePanel.this,
						multiLineContent, contentViewport, options);
		if (newOptions != null) {
			setMovieGeneratorOptions(newOptions);
		}
	}

	/**
	 * Paints the selection band and the cursor line over the content, limited to the selected
	 * lines. Times are converted to pixel offsets from the scroll position, the band is clipped to
	 * the content's extent, and the cursor is drawn only inside each line's view.
	 */
	protected void paintViewForeground(Graphics2D g) {
		final int vw = multiLineContent.getWidth();
		final int vh = multiLineContent.getHeight();

		{
			// Both ends must be set; anchor and lead can be in either order, so min and max are
			// taken.
			long anchor = selectionAnchorPos;
			long lead = selectionLeadPos;
			if (anchor >= 0 && lead >= 0) {
				Paint paint = selectionPaint;
				if (paint != null) {
					final long anchorPoint = LineUtil.getUnitOfs(anchor
							- timeScrollPos, zoomRate);
					final long leadPoint = LineUtil.getUnitOfs(lead
							- timeScrollPos, zoomRate);
					final long minPoint = Math.min(anchorPoint, leadPoint);
					final long maxPoint = Math.max(anchorPoint, leadPoint);

					// Both stay -1 unless the band overlaps the content, so end >= 0 means there
					// is something to fill. The fill length end - start + 1 includes the last
					// pixel.
					int start = -1;
					int end = -1;
					if (horiz) {
						if (maxPoint >= 0 && minPoint <= vw) {
							start = (int) Math.max(0, minPoint);
							end = (int) Math.min(vw, maxPoint);
						}
					} else {
						if (maxPoint >= 0 && minPoint <= vh) {
							start = (int) Math.max(0, minPoint);
							end = (int) Math.min(vh, maxPoint);
						}
					}
					// The band is drawn only over the scroll views of selected lines that are in
					// range, not over separators or unselected lines.
					if (end >= 0) {
						g.setPaint(paint);

						int lineCount = getLineCount();
						int[] sel = getSelectedLineIndices();
						for (int i = 0; i < sel.length; i++) {
							int selLineIndex = sel[i];
							if (selLineIndex >= 0 && selLineIndex < lineCount) {
								AbstractLineWrapper selLineWrapper = getLineWrapperAt(selLineIndex);
								ScrollView scrollView = selLineWrapper
										.getScrollView();
								if (scrollView != null) {
									if (horiz) {
										g.fillRect(start, scrollView.getY(), end
												- start + 1, scrollView
												.getHeight());
									} else {
										g.fillRect(scrollView.getX(), start,
												scrollView.getWidth(), end
														- start + 1);
									}
								}
							}
						}
					}
				}
			}
		}

		{
			// The cursor is converted through a double; a cursor before the scroll position gives
			// a negative offset and is not drawn.
			long cp;
			final double pos = cursorPosition;
			if (pos >= 0) {
				cp = LineUtil.getUnitOfs(pos - timeScrollPos, zoomRate);
			} else {
				cp = -1;
			}

			Paint paint = cursorPaint;
			if (paint != null && cp >= 0) {
				g.setPaint(paint);

				int lineCount = getLineCount();
				int[] sel = getSelectedLineIndices();
				for (int i = 0; i < sel.length; i++) {
					int selLineIndex = sel[i];
					if (selLineIndex >= 0 && selLineIndex < lineCount) {
						AbstractLineWrapper selLineWrapper = getLineWrapperAt(selLineIndex);
						ScrollView scrollView = selLineWrapper.getScrollView();
						if (scrollView != null) {
							if (horiz) {
								// The cursor is drawn only while its offset lies inside the line's
								// own view along the time axis.
								if (cp < scrollView.getWidth()) {
									final int p = (int) cp;
									g.drawLine(p, scrollView.getY(), p,
											scrollView.getY()
													+ scrollView.getHeight());
								}
							} else {
								if (cp < scrollView.getHeight()) {
									final int p = (int) cp;
									g.drawLine(scrollView.getX(), p, scrollView
											.getX()
											+ scrollView.getWidth(), p);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same band and cursor as on the content, but across the whole ruler rather than per selected
	 * line.
	 */
	protected void paintRulerForeground(Graphics2D g) {
		final int vw = multiLineRuler.getWidth();
		final int vh = multiLineRuler.getHeight();

		{
			long anchor = selectionAnchorPos;
			long lead = selectionLeadPos;
			if (anchor >= 0 && lead >= 0) {
				Paint paint = selectionPaint;
				if (paint != null) {
					final long anchorPoint = LineUtil.getUnitOfs(anchor
							- timeScrollPos, zoomRate);
					final long leadPoint = LineUtil.getUnitOfs(lead
							- timeScrollPos, zoomRate);
					final long minPoint = Math.min(anchorPoint, leadPoint);
					final long maxPoint = Math.max(anchorPoint, leadPoint);
					if (horiz) {
						if (maxPoint >= 0 && minPoint <= vw) {
							final int start = (int) Math.max(0, minPoint);
							final int end = (int) Math.min(vw, maxPoint);
							g.setPaint(paint);
							g.fillRect(start, 0, end - start + 1, vh);
						}
					} else {
						if (maxPoint >= 0 && minPoint <= vh) {
							final int start = (int) Math.max(0, minPoint);
							final int end = (int) Math.min(vh, maxPoint);
							g.setPaint(paint);
							g.fillRect(0, start, vw, end - start + 1);
						}
					}
				}
			}
		}

		{
			long cp;
			final double pos = cursorPosition;
			if (pos >= 0) {
				cp = LineUtil.getUnitOfs(pos - timeScrollPos, zoomRate);
			} else {
				cp = -1;
			}

			Paint paint = cursorPaint;
			if (paint != null && cp >= 0) {
				if (horiz) {
					if (cp < vw) {
						final int p = (int) cp;
						g.setPaint(paint);
						g.drawLine(p, 0, p, vh);
					}
				} else {
					if (cp < vh) {
						final int p = (int) cp;
						g.setPaint(paint);
						g.drawLine(0, p, vw, p);
					}
				}
			}
		}
	}

	public Paint getCursorPaint() {
		return cursorPaint;
	}

	public void setCursorPaint(Paint cursorPaint) {
		this.cursorPaint = cursorPaint;
	}

	public JPopupMenu getRulerPopupMenu() {
		return rulerPopupMenu;
	}

	public void setRulerPopupMenu(JPopupMenu rulerPopupMenu) {
		this.rulerPopupMenu = rulerPopupMenu;
	}

	public ScratchPatternProvider[] getScratchPatternProviders() {
		return scratchPatternProviders;
	}

	public void setScratchPatternProviders(
			ScratchPatternProvider[] scratchPatternProviders) {
		this.scratchPatternProviders = scratchPatternProviders;
	}

	public double getMidZoomRate() {
		return midZoomRate;
	}

	/**
	 * Keeps min <= mid <= max by pulling the other bounds to the new mid value. The min and max
	 * setters do the same, so setMaxZoomRate(100) with min 30 and mid 150 leaves mid at 100.
	 */
	public void setMidZoomRate(double midZoomRate) {
		this.midZoomRate = midZoomRate;
		if (minZoomRate > midZoomRate) {
			minZoomRate = midZoomRate;
		}
		if (maxZoomRate < midZoomRate) {
			maxZoomRate = midZoomRate;
		}
	}

	public double getMinZoomRate() {
		return minZoomRate;
	}

	/**
	 * Raising the minimum pushes max and mid up to it. The current zoom is not changed until
	 * setZoomRate or the slider runs again.
	 */
	public void setMinZoomRate(double minZoomRate) {
		this.minZoomRate = minZoomRate;
		if (maxZoomRate < minZoomRate) {
			maxZoomRate = minZoomRate;
		}
		if (midZoomRate < minZoomRate) {
			midZoomRate = minZoomRate;
		}
	}

	public double getMaxZoomRate() {
		return maxZoomRate;
	}

	/**
	 * Lowering the maximum pulls min and mid down to it; as with the other bounds, the current
	 * zoom is not re-clamped here.
	 */
	public void setMaxZoomRate(double maxZoomRate) {
		this.maxZoomRate = maxZoomRate;
		if (minZoomRate > maxZoomRate) {
			minZoomRate = maxZoomRate;
		}
		if (midZoomRate > maxZoomRate) {
			midZoomRate = maxZoomRate;
		}
	}

	protected AbstractWaxLabPanel getWaxLabPanel() {
		return waxLabPanel;
	}

	public int getSnapLineGridSize() {
		return snapLineGridSize;
	}

	public void setSnapLineGridSize(int snapLineGridSize) {
		this.snapLineGridSize = snapLineGridSize;
	}

	public boolean isSnapLineGridEnabled() {
		return snapLineGridEnabled;
	}

	public void setSnapLineGridEnabled(boolean snapLineGridEnabled) {
		this.snapLineGridEnabled = snapLineGridEnabled;
	}

	public boolean isHidePositionBarView() {
		return hidePositionBarView;
	}

	public void setHidePositionBarView(boolean hidePositionBarView) {
		this.hidePositionBarView = hidePositionBarView;
	}

	public boolean isHideFaderRecordingHelperView() {
		return hideFaderRecordingHelperView;
	}

	public void setHideFaderRecordingHelperView(
			boolean hideFaderRecordingHelperView) {
		this.hideFaderRecordingHelperView = hideFaderRecordingHelperView;
	}

	public boolean isHideMidiRecordingHelperView() {
		return hideMidiRecordingHelperView;
	}

	public void setHideMidiRecordingHelperView(
			boolean hideMidiRecordingHelperView) {
		this.hideMidiRecordingHelperView = hideMidiRecordingHelperView;
	}

	public MovieGeneratorOptions getMovieGeneratorOptions() {
		return movieGeneratorOptions;
	}

	public void setMovieGeneratorOptions(
			MovieGeneratorOptions movieGeneratorOptions) {
		this.movieGeneratorOptions = movieGeneratorOptions;
	}

	public int getCursorMoveDelay() {
		return cursorMoveDelay;
	}

	public void setCursorMoveDelay(int cursorMoveDelay) {
		this.cursorMoveDelay = cursorMoveDelay;
	}

	public int getCursorMoveMaxFactor() {
		return cursorMoveMaxFactor;
	}

	public void setCursorMoveMaxFactor(int cursorMoveMaxFactor) {
		this.cursorMoveMaxFactor = cursorMoveMaxFactor;
	}

	public int getCursorMoveSpeedupDelay() {
		return cursorMoveSpeedupDelay;
	}

	public void setCursorMoveSpeedupDelay(int cursorMoveSpeedupDelay) {
		this.cursorMoveSpeedupDelay = cursorMoveSpeedupDelay;
	}

	public int getCursorMoveInitialDelay() {
		return cursorMoveInitialDelay;
	}

	public void setCursorMoveInitialDelay(int cursorMoveInitialDelay) {
		this.cursorMoveInitialDelay = cursorMoveInitialDelay;
	}

	public int getExtendSelectionWidth() {
		return extendSelectionWidth;
	}

	public void setExtendSelectionWidth(int extendSelectionWidth) {
		this.extendSelectionWidth = extendSelectionWidth;
	}

	public int getRulerViewMode() {
		return rulerViewMode;
	}

	/**
	 * Unlike the other ruler setters, this one reaches the ruler right away.
	 */
	public void setRulerViewMode(int rulerViewMode) {
		this.rulerViewMode = rulerViewMode;
		multiLineRuler.setRulerViewMode(rulerViewMode);
	}

	public boolean isMaximizedLineSwitchEnabled() {
		return maximizedLineSwitchEnabled;
	}

	public void setMaximizedLineSwitchEnabled(
			boolean maximizedLineSwitchEnabled) {
		this.maximizedLineSwitchEnabled = maximizedLineSwitchEnabled;
	}

	/**
	 * Moves focus by relative lines, clamped to the first and last line. Without extendSelection
	 * the selection becomes just the new line. With it, moving onto a line that is already
	 * selected deselects the old one, which shrinks the selection back; otherwise the new line is
	 * added.
	 */
	public void switchFocusLine(int relative, boolean extendSelection) {
		int lineCount = getLineCount();

		int oldIndex = getFocusLineIndex();
		int newIndex = oldIndex + relative;

		// With no lines, or at either end, the clamped index equals the old one and the method
		// returns without changes.
		if (newIndex < 0) {
			newIndex = 0;
		}
		if (newIndex >= lineCount) {
			newIndex = lineCount - 1;
		}

		// A move blocked at the first or last line leaves the maximized line as it was.
		if (newIndex == oldIndex) {
			return;
		}

		// With maximizedLineSwitchRestore off and a line maximized, the new focus line takes over
		// the maximize. Otherwise any maximize is cleared.
		int maxIndex = -1;
		if (!maximizedLineSwitchRestore && maximizedLineIndex >= 0) {
			maxIndex = newIndex;
		}

		// Shift-moving back over a selected line undoes the last extension.
		if (extendSelection) {
			if (isLineSelected(newIndex)) {
				deselectLine(oldIndex);
			} else {
				selectLine(newIndex);
			}
		} else {
			// Unreachable after the clamp and equality checks above unless the line count is 0, in
			// which case the method has already returned.
			if (newIndex < 0) {
				setSelectedLineIndices(NOTHING_SELECTED);
			} else {
				setSelectedLineIndices(new int[] { newIndex });
			}
		}

		setFocusLineIndex(newIndex);
		scrollLineToVisible(newIndex);
		setMaximizedLineIndex(maxIndex);
	}

	public boolean isMaximizedLineSwitchRestore() {
		return maximizedLineSwitchRestore;
	}

	public void setMaximizedLineSwitchRestore(
			boolean maximizedLineSwitchRestore) {
		this.maximizedLineSwitchRestore = maximizedLineSwitchRestore;
	}

	public Color getRulerMinorTickColor() {
		return rulerMinorTickColor;
	}

	public void setRulerMinorTickColor(Color rulerMinorTickColor) {
		this.rulerMinorTickColor = rulerMinorTickColor;
	}

	public Color getRulerMajorTickColor() {
		return rulerMajorTickColor;
	}

	public void setRulerMajorTickColor(Color rulerMajorTickColor) {
		this.rulerMajorTickColor = rulerMajorTickColor;
	}
}
