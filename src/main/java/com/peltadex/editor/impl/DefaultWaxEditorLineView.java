/*
 * Holds an ordered set of editor models and, whenever one changes, rebuilds everything drawn from
 * them: interpolated timecode line views, a merged timecode model, and a list of fader points.
 * Adding, removing or replacing models registers or unregisters a shared listener and then calls
 * refresh(). refresh() takes the old views off the tile view, builds new interpolated models and a
 * line view for each, and reloads the merged model. It then samples the merged model to place each
 * fader point and adds the foreground overlay back after the line views. Three selections
 * (timecode point indices per item, items, fader points) are kept here; each selection method
 * notifies change listeners only when that selection actually changed.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.ListenerList;
import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderPoint;
import com.peltadex.editor.FaderPointRenderer;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorLineView;
import com.peltadex.editor.WaxEditorListener;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.fader.FaderCurve;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineConst;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.DefaultTimecodeChunk;
import com.peltadex.model.impl.old.MergedTimecodeModelOLD;
import com.peltadex.model.view.AbstractLineView;
import com.peltadex.model.view.LineView;
import com.peltadex.model.view.old.DefaultTimecodeLineView;
import com.peltadex.model.view.old.PolyTimecodeModelRenderer;
import com.peltadex.model.view.old.TimecodeLineView;
import com.peltadex.view.AbstractView;
import com.peltadex.view.TileView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * @see WaxEditorLineView
 */
public class DefaultWaxEditorLineView extends AbstractLineView implements
		WaxEditorLineView {

	/**
	 * Shared result of getSelectedTimecodePoints for items with no selection, so callers get an
	 * empty array instead of null.
	 */
	private static final int[] EMPTY_INT_ARRAY = new int[0];

	private static final Logger logger = Logger
			.getLogger(DefaultWaxEditorLineView.class.getName());

	/**
	 * Every method that changes the model set assigns a new array rather than writing into this
	 * one, so code that reads it into a local, as refresh() and paint do, works on a fixed
	 * snapshot.
	 */
	private WaxEditorModel[] models;

	private TimecodeChunk mergedTimecodeChunk;

	/**
	 * Cleared and refilled by each refresh(). Fader point values are sampled from it, and
	 * getInterpolatedTimecodeModel searches its sub-models.
	 */
	private MergedTimecodeModelOLD mergedTimecodeModel;

	/**
	 * Frame rate of the merged model. refresh() also uses it to turn a fader point time in
	 * milliseconds into a position in that model.
	 */
	private float mergeFrameRate;

	/**
	 * Read by the foreground paint on every frame, but copied into timecode line views only when
	 * refresh() creates them.
	 */
	private boolean inverted = false;

	private FaderCurve faderCurve;

	private Color timecodeLineColor = Color.BLUE;

	private Color timecodePointColor = Color.RED;

	private Color selectedTimecodePointColor = Color.GREEN;

	private Color selectedFaderPointColor = Color.GREEN;

	private Paint selectedModelBackground = Color.MAGENTA;

	private boolean hideTimecodePoints;

	private boolean hideFaderPoints;

	private TileView tileView;

	/**
	 * Views made by the last refresh(), kept so the next refresh can take them off the tile view
	 * and setZoomRate can pass new rates to them.
	 */
	private LineView[] lineViews = new LineView[0];

	/**
	 * Maps each item to an int array of selected point indices kept sorted ascending with no
	 * duplicates, which the binary searches below depend on. Removing an item's last index removes
	 * its entry, so no entry holds an empty array.
	 */
	private Map selectedTimecodePoints;

	private Set selectedWaxEditorItems;

	private ListenerList<ChangeListener> selectionChangeListeners;

	/**
	 * Rebuilt from scratch by each refresh(): one point per fader move of every item, in model
	 * order, then item order, then move order.
	 */
	private List faderPoints;

	/**
	 * Holds point objects, and refresh() creates new ones each time, so membership depends on how
	 * those objects define equality.
	 */
	private Set selectedFaderPoints;

	private FaderClickFaderPointRenderer faderClickRenderer;

	private FaderMoveFaderPointRenderer faderMoveRenderer;

	private ForegroundView foregroundView = new ForegroundView();

	/**
	 * The single handler registered on every held model.
	 */
	private WaxEditorHandler waxEditorHandler = new WaxEditorHandler();

	private InterpolatorRegistry interpolatorRegistry;

	/**
	 * Each add, remove or change event rebuilds every derived view through refresh() rather than
	 * updating only the affected item.
	 */
	protected class WaxEditorHandler implements WaxEditorListener {

		@Override
		public void itemAdded(WaxEditorItem item) {
			refresh();
		}

		@Override
		public void itemRemoved(WaxEditorItem item) {
			refresh();
		}

		@Override
		public void itemChanged(WaxEditorItem item) {
			refresh();
		}
	}

	/**
	 * Overlay painted on top of the timecode lines. The layers are drawn in a fixed order, so
	 * later ones cover earlier ones: fader backgrounds, fader points, selected item boxes,
	 * timecode points, then selected fader point outlines.
	 */
	protected class ForegroundView extends AbstractView {

		public void flush() {
		}

		public void paint(Graphics2D g) {

			// Time runs along x for left-right and right-left orientations, and along y otherwise.
			boolean horiz = (DefaultWaxEditorLineView.this.orientation == LineView.LEFT_RIGHT || DefaultWaxEditorLineView.this.orientation == LineView.RIGHT_LEFT);
			boolean inv = inverted;

			// Milliseconds per screen unit; for example, a zoom rate of 100 gives 10, so a time of
			// 250 ms lands at coordinate 25.
			double mpu = 1000.0 / DefaultWaxEditorLineView.this.zoomRate; // Milliseconds Per Unit
			// Values use the same scale as time.
			double tpu = mpu;

			int tx, ty;
			// Shifts only the value axis by a fixed amount; the shift is undone at the end of
			// paint.
			if (horiz) {
				tx = 0;
				ty = 10485760;
			} else {
				tx = 10485760;
				ty = 0;
			}
			g.translate(tx, ty);

			// Render FaderPoint Backgrounds
			if (!hideFaderPoints) {
				// Points with no renderer are skipped in both fader passes.
				Iterator i = faderPoints.iterator();
				while (i.hasNext()) {
					FaderPoint fp = (FaderPoint) i.next();
					FaderPointRenderer fpr = fp.getRenderer();
					if (fpr == null)
						continue;

					// Every background is painted in its own pass before any point marker, so no
					// background can cover another point's marker.
					fpr.paintBackground(g, fp, faderCurve, mpu, tpu,
							DefaultWaxEditorLineView.this.orientation, inv);
				}
			}

			// Render FaderPoint points
			if (!hideFaderPoints) {
				Iterator i = faderPoints.iterator();
				while (i.hasNext()) {
					FaderPoint fp = (FaderPoint) i.next();
					FaderPointRenderer fpr = fp.getRenderer();
					if (fpr == null)
						continue;

					fpr
							.paintPoint(g, fp, faderCurve, mpu, tpu,
									DefaultWaxEditorLineView.this.orientation, inv);
				}
			}

			// Render selected WaxEditorItems
			if (!selectedWaxEditorItems.isEmpty()) {
				g.setPaint(selectedModelBackground);

				double b;
				// Margin in pixels added on every side of a selected item's box.
				int ins = 5;
				Iterator i = selectedWaxEditorItems.iterator();
				while (i.hasNext()) {
					WaxEditorItem ref = (WaxEditorItem) i.next();
					ScratchEditorModel sem = ref.getModel();
					WaxEditorModel wem = ref.getParent();
					double minVal = sem.getMinTimecodeValue();
					double maxVal = sem.getMaxTimecodeValue();
					double timeLen = sem.getTimeLength();

					// An item's start is relative to its model, so the absolute start adds the
					// model's start time.
					double startTime = wem.getStartTime() + ref.getStartTime();
					double startValue = ref.getStartValue() + 0;

					double oa = startTime / mpu;
					double oz = (startTime + timeLen) / mpu;
					// Value extent of the item in units: its start value plus the model's minimum
					// and maximum timecode values.
					double va = (startValue + minVal) / tpu;
					double vz = (startValue + maxVal) / tpu;

					// When not inverted, values are negated, and the bounds are swapped so va
					// stays below vz; for example, va=2 and vz=5 become va=-5 and vz=-2.
					if (!inv) {
						b = vz;
						vz = -va;
						va = -b;
					}

					// The time extent is the rectangle's width when horizontal and its height
					// otherwise, with the value extent taking the other side.
					if (horiz)
						g.fillRect((int) oa - ins, (int) va - ins, (int) (oz
								- oa)
								+ ins * 2, (int) (vz - va) + ins * 2);
					else
						g.fillRect((int) va - ins, (int) oa - ins, (int) (vz
								- va)
								+ ins * 2, (int) (oz - oa) + ins * 2);

				}
			}

			// Render Timecode Points
			if (!hideTimecodePoints) {
				WaxEditorModel[] ems = models;
				int num = ems.length;

				// Plain points are 3×3 and selected outlines 9×9; the halves (1 and 4) centre each
				// mark on its rounded position.
				int pw = 3;
				int ph = 3;
				int hpw = pw / 2;
				int hph = ph / 2;
				int spw = 9;
				int sph = 9;
				int shpw = spw / 2;
				int shph = sph / 2;

				// Render editable models
				for (int m = 0; m < num; m++) {
					WaxEditorModel wem = ems[m];
					double emStart = wem.getStartTime();

					int itemCount = wem.getItemCount();
					for (int k = 0; k < itemCount; k++) {
						WaxEditorItem item = wem.getItemAt(k);
						ScratchEditorModel sem = item.getModel();

						// Only editable items get timecode markers; the selected-item boxes above
						// include every selected item.
						if (!item.isEditable())
							continue;

						double startTime = emStart + item.getStartTime();
						double startValue = item.getStartValue() + 0;

						// Base value of the item in units, negated unless inverted, so that in the
						// non-inverted case larger values get smaller coordinates.
						double b;
						if (inv)
							b = startValue / tpu;
						else
							b = -startValue / tpu;

						double o, v;

						// Render main points
						g.setColor(timecodePointColor);
						// The main point marks the item's start at its base value.
						o = startTime / mpu;
						v = b;
						if (horiz)
							g.fillRect((int) Math.round(o) - hpw, (int) Math
									.round(v)
									- hph, pw, ph);
						else
							g.fillRect((int) Math.round(v) - hpw, (int) Math
									.round(o)
									- hph, pw, ph);

						// Render point locations
						int size = sem.getTimecodePointCount();
						// Each timecode point sits at its own offset from the item start, and its
						// value is applied relative to the base b with the same inversion sign.
						for (int i = 0; i < size; i++) {
							o = (startTime + sem.getTimecodePointOffsetAt(i))
									/ mpu;
							v = sem.getTimecodePointValueAt(i) / tpu;

							if (inv)
								v = b + v;
							else
								v = b - v;

							if (horiz)
								g.fillRect((int) Math.round(o) - hpw,
										(int) Math.round(v) - hph, pw, ph);
							else
								g.fillRect((int) Math.round(v) - hpw,
										(int) Math.round(o) - hph, pw, ph);
						}

						// A copy of the item's sorted selected indices.
						int[] sel = getSelectedTimecodePoints(item);
						if (sel.length > 0) {
							g.setColor(selectedTimecodePointColor);
							for (int i = 0; i < sel.length; i++) {
								int idx = sel[i];
								// Indices at or past the current point count are skipped, since a
								// selection can outlast the points it refers to.
								if (idx >= size)
									continue;

								// A negative index stands for the item's main point, drawn at its
								// start with no value offset from b.
								if (idx >= 0) {
									o = (startTime + sem
											.getTimecodePointOffsetAt(idx))
											/ mpu;
									v = sem.getTimecodePointValueAt(idx) / tpu;
								} else {
									o = startTime / mpu;
									v = 0;
								}

								if (inv)
									v = b + v;
								else
									v = b - v;

								if (horiz)
									g.drawRect((int) Math.round(o) - shpw,
											(int) Math.round(v) - shph, spw,
											sph);
								else
									g.drawRect((int) Math.round(v) - shpw,
											(int) Math.round(o) - shph, spw,
											sph);
							}
						}

					}
				}

			}

			// Render selected FaderPoints
			if (!hideFaderPoints && !selectedFaderPoints.isEmpty()) {
				g.setColor(selectedFaderPointColor);
				Iterator i = selectedFaderPoints.iterator();
				while (i.hasNext()) {
					FaderPoint fp = (FaderPoint) i.next();

					double pointTime = fp.getPointTime() / mpu;
					double pointValue;

					if (inv)
						pointValue = fp.getPointValue() / tpu;
					else
						pointValue = -fp.getPointValue() / tpu;

					// Point size is stored in milliseconds and converted with the time scale; the
					// outline is centred on the point's time and value.
					double pointSize = fp.getPointSize() / mpu;
					double halfPointSize = pointSize / 2;

					if (horiz)
						g.drawRect(
								(int) (pointTime - halfPointSize),
								(int) (pointValue - halfPointSize),
								(int) pointSize,
								(int) pointSize);
					else
						g.drawRect(
								(int) (pointValue - halfPointSize),
								(int) (pointTime - halfPointSize),
								(int) pointSize,
								(int) pointSize);

				}
			}

			// Reverses the initial translate so the graphics context is handed back unshifted.
			g.translate(-tx, -ty);
		}
	}

	/**
	 * Starts with no models and adds no views to the tile view; views appear on the first model
	 * change or an explicit refresh(). Renderers, fader curve and interpolator registry stay null
	 * until set.
	 */
	public DefaultWaxEditorLineView(float mergeFrameRate, TileView tileView) {
		this.tileView = tileView;
		this.selectionChangeListeners = new ListenerList<ChangeListener>(
				ChangeListener.class);
		this.selectedTimecodePoints = new HashMap();
		this.selectedWaxEditorItems = new HashSet();
		this.models = new WaxEditorModel[0];
		this.mergeFrameRate = mergeFrameRate;
		this.mergedTimecodeModel = new MergedTimecodeModelOLD(mergeFrameRate);
		this.faderPoints = new ArrayList();
		this.selectedFaderPoints = new HashSet();
	}

	public int getWaxEditorModelCount() {
		return models.length;
	}

	public synchronized WaxEditorModel getWaxEditorModelAt(int index) {
		return models[index];
	}

	/**
	 * A null model is ignored. Otherwise the model is appended at the end, its listener
	 * registered, and the views rebuilt.
	 */
	public synchronized void addWaxEditorModel(WaxEditorModel model) {
		if (model == null)
			return;

		int n = models.length;
		WaxEditorModel[] arr = new WaxEditorModel[n + 1];
		System.arraycopy(models, 0, arr, 0, n);
		arr[n] = model;
		models = arr;
		model.addWaxEditorListener(waxEditorHandler);
		refresh();
	}

	/**
	 * Appends all given models in order, registers the listener on each, and refreshes once for
	 * the whole batch.
	 */
	public synchronized void addWaxEditorModels(WaxEditorModel[] arr) {
		int n = models.length;
		WaxEditorModel[] newModels = new WaxEditorModel[n + arr.length];
		System.arraycopy(models, 0, newModels, 0, n);
		System.arraycopy(arr, 0, newModels, n, arr.length);
		models = newModels;
		for (int i = 0; i < arr.length; i++) {
			arr[i].addWaxEditorListener(waxEditorHandler);
		}
		refresh();
	}

	/**
	 * Matches by identity and removes only the first occurrence. A model not held changes nothing
	 * and causes no refresh.
	 */
	public synchronized void removeWaxEditorModel(WaxEditorModel model) {
		int n = models.length;
		for (int i = 0; i < n; i++) {
			if (models[i] == model) {
				WaxEditorModel[] arr = new WaxEditorModel[n - 1];
				System.arraycopy(models, 0, arr, 0, i);
				System.arraycopy(models, i + 1, arr, i, n - i - 1);
				models = arr;
				model.removeWaxEditorListener(waxEditorHandler);
				refresh();
				return;
			}
		}
	}

	/**
	 * With no models held this returns without refreshing.
	 */
	public synchronized void removeAllWaxEditorModels() {
		int n = models.length;
		if (n < 1)
			return;

		for (int i = 0; i < n; i++) {
			models[i].removeWaxEditorListener(waxEditorHandler);
		}
		models = new WaxEditorModel[0];
		refresh();
	}

	/**
	 * Copies the given array so later writes to the caller's array do not change the held set. Old
	 * listeners are removed before new ones are added, so a model present in both sets ends up
	 * registered once.
	 */
	public synchronized void replaceAllWaxEditorModels(WaxEditorModel[] arr) {
		int n = models.length;
		for (int i = 0; i < n; i++) {
			models[i].removeWaxEditorListener(waxEditorHandler);
		}
		WaxEditorModel[] newModels = new WaxEditorModel[arr.length];
		System.arraycopy(arr, 0, newModels, 0, arr.length);
		models = newModels;
		for (int i = 0; i < arr.length; i++) {
			arr[i].addWaxEditorListener(waxEditorHandler);
		}
		refresh();
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public LineChunk getLineChunk() {
		return mergedTimecodeChunk;
	}

	public TimecodeModel getMergedTimecodeModel() {
		return mergedTimecodeModel;
	}

	public float getMergeFrameRate() {
		return mergeFrameRate;
	}

	/**
	 * Linear search through the merged model's sub-models for the interpolated one that contains
	 * the item; returns null if none does, for example before any refresh.
	 */
	public TimecodeModel getInterpolatedTimecodeModel(WaxEditorItem tem) {
		int n = mergedTimecodeModel.getTimecodeModelCount();
		for (int i = 0; i < n; i++) {
			TimecodeModel tm = mergedTimecodeModel.getTimecodeModelAt(i);
			if (tm instanceof InterpolatedTimecodeModel) {
				InterpolatedTimecodeModel itm = (InterpolatedTimecodeModel) tm;
				if (itm.getWaxEditorItemIndex(tem) >= 0)
					return itm;
			}
		}
		return null;
	}

	/**
	 * @param zoomRate
	 *            the zoomRate to set
	 */
	@Override
	public void setZoomRate(double zoomRate) {
		// Equal rates are a no-op; otherwise the new rate is passed on to every line view from the
		// last refresh.
		if (super.zoomRate == zoomRate)
			return;

		super.setZoomRate(zoomRate);

		int n = lineViews.length;
		for (int i = 0; i < n; i++) {
			lineViews[i].setZoomRate(zoomRate);
		}
	}

	/**
	 * @return the timecodePointColor
	 */
	public Color getTimecodePointColor() {
		return timecodePointColor;
	}

	/**
	 * @param timecodePointColor
	 *            the timecodePointColor to set
	 */
	public void setTimecodePointColor(Color timecodePointColor) {
		this.timecodePointColor = timecodePointColor;
	}

	/**
	 * @return the selectedTimecodePointColor
	 */
	public Color getSelectedTimecodePointColor() {
		return selectedTimecodePointColor;
	}

	/**
	 * @param selectedTimecodePointColor
	 *            the selectedTimecodePointColor to set
	 */
	public void setSelectedTimecodePointColor(
			Color selectedTimecodePointColor) {
		this.selectedTimecodePointColor = selectedTimecodePointColor;
	}

	/**
	 * @return the selectedModelBackground
	 */
	public Paint getSelectedModelBackground() {
		return selectedModelBackground;
	}

	/**
	 * @param selectedModelBackground
	 *            the selectedModelBackground to set
	 */
	public void setSelectedModelBackground(Paint selectedModelBackground) {
		this.selectedModelBackground = selectedModelBackground;
	}

	/**
	 * The tile view paints the line views and the foreground overlay that refresh() added to it.
	 */
	public void paint(Graphics2D g) {
		tileView.paint(g);
	}

	/**
	 * @return the hideTimecodePoints
	 */
	public boolean isHideTimecodePoints() {
		return hideTimecodePoints;
	}

	/**
	 * @param hideTimecodePoints
	 *            the hideTimecodePoints to set
	 */
	public void setHideTimecodePoints(boolean hideTimecodePoints) {
		this.hideTimecodePoints = hideTimecodePoints;
	}

	/**
	 * @return the hideFaderPoints
	 */
	public boolean isHideFaderPoints() {
		return hideFaderPoints;
	}

	/**
	 * @param hideFaderPoints
	 *            the hideFaderPoints to set
	 */
	public void setHideFaderPoints(boolean hideFaderPoints) {
		this.hideFaderPoints = hideFaderPoints;
	}

	/**
	 * Lists exactly the items that have at least one selected point, because entries are removed
	 * when their last index is deselected.
	 */
	public WaxEditorItem[] getWaxEditorItemsForSelectedPoints() {
		Collection coll = selectedTimecodePoints.keySet();
		return (WaxEditorItem[]) coll
				.toArray(new WaxEditorItem[coll.size()]);
	}

	/**
	 * Returns a copy so a caller cannot disturb the sorted array that the binary searches rely on.
	 */
	public int[] getSelectedTimecodePoints(WaxEditorItem item) {
		int[] sel = (int[]) selectedTimecodePoints.get(item);
		if (sel == null)
			return EMPTY_INT_ARRAY;

		int n = sel.length;
		int[] rc = new int[n];
		System.arraycopy(sel, 0, rc, 0, n);
		return rc;
	}

	/**
	 * Binary search of the sorted indices; for example, with {2,5,9} and index 5, the first probe
	 * hits position 1 and returns true.
	 */
	public boolean isTimecodePointSelected(WaxEditorItem item, int index) {
		int[] sel = (int[]) selectedTimecodePoints.get(item);
		if (sel == null)
			return false;

		int lo = 0;
		int hi = sel.length - 1;
		while (lo <= hi) {
			int i = (lo + hi) >> 1;
			int x = sel[i];

			if (index < x) {
				hi = i - 1;
				continue;
			}
			if (index > x) {
				lo = i + 1;
				continue;
			}

			return true;
		}

		return false;
	}

	/**
	 * A first selection creates a one-element array. Otherwise a binary search either finds the
	 * index (no change, no event) or leaves lo at the insertion point: inserting 7 into {2,5,9}
	 * ends with lo=2 and gives {2,5,7,9}.
	 */
	public void selectTimecodePoint(WaxEditorItem item, int index) {
		int[] sel = (int[]) selectedTimecodePoints.get(item);
		if (sel == null) {
			sel = new int[] { index };
			selectedTimecodePoints.put(item, sel);
			fireSelectionStateChanged(new ChangeEvent(this));
			return;
		}

		int lo = 0;
		int hi = sel.length - 1;
		while (lo <= hi) {
			int i = (lo + hi) >> 1;
			int x = sel[i];

			if (index < x) {
				hi = i - 1;
				continue;
			}
			if (index > x) {
				lo = i + 1;
				continue;
			}

			return;
		}

		int n = sel.length;
		int[] arr = new int[n + 1];
		System.arraycopy(sel, 0, arr, 0, lo);
		System.arraycopy(sel, lo, arr, lo + 1, n - lo);
		arr[lo] = index;
		selectedTimecodePoints.put(item, arr);
		fireSelectionStateChanged(new ChangeEvent(this));
	}

	/**
	 * Finds the index by binary search and copies the array without it; for example, removing 5
	 * from {2,5,9} leaves {2,9}. Removing the only index drops the item's entry. An index that is
	 * not found fires no event.
	 */
	public void deselectTimecodePoint(WaxEditorItem item, int index) {
		int[] sel = (int[]) selectedTimecodePoints.get(item);
		if (sel == null)
			return;

		int lo = 0;
		int hi = sel.length - 1;
		int i;
		while (lo <= hi) {
			i = (lo + hi) >> 1;
			int x = sel[i];

			if (index < x) {
				hi = i - 1;
				continue;
			}
			if (index > x) {
				lo = i + 1;
				continue;
			}

			int n = sel.length;
			if (n <= 1)
				selectedTimecodePoints.remove(item);
			else {
				int[] arr = new int[n - 1];
				System.arraycopy(sel, 0, arr, 0, i);
				System.arraycopy(sel, i + 1, arr, i, n - i - 1);
				selectedTimecodePoints.put(item, arr);
			}

			fireSelectionStateChanged(new ChangeEvent(this));
			return;
		}
	}

	public void deselectAllTimecodePoints() {
		if (selectedTimecodePoints.isEmpty())
			return;

		selectedTimecodePoints.clear();
		fireSelectionStateChanged(new ChangeEvent(this));
	}

	public void addSelectionChangeListener(ChangeListener l) {
		if (l == null)
			return;

		selectionChangeListeners.add(l);
	}

	public void removeSelectionChangeListener(ChangeListener l) {
		if (l == null)
			return;

		selectionChangeListeners.remove(l);
	}

	/**
	 * Calls listeners in order; the select and deselect methods call this only when their state
	 * actually changed.
	 */
	protected void fireSelectionStateChanged(ChangeEvent ev) {
		for (ChangeListener l : selectionChangeListeners.array()) {
			l.stateChanged(ev);
		}
	}

	public boolean isWaxEditorItemSelected(WaxEditorItem item) {
		return selectedWaxEditorItems.contains(item);
	}

	public int getSelectedWaxEditorItemCount() {
		return selectedWaxEditorItems.size();
	}

	public WaxEditorItem[] getSelectedWaxEditorItems() {
		return (WaxEditorItem[]) selectedWaxEditorItems
				.toArray(new WaxEditorItem[selectedWaxEditorItems
				                           .size()]);
	}

	public void selectWaxEditorItem(WaxEditorItem item) {
		if (item == null)
			return;

		if (selectedWaxEditorItems.add(item)) {
			fireSelectionStateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Adds every item of every model and fires a single event, and only if at least one item was
	 * newly added.
	 */
	public void selectAllWaxEditorItems() {
		boolean selectionChanged = false;

		int n = models.length;
		for (int i = 0; i < n; i++) {
			WaxEditorModel wem = models[i];
			int num = wem.getItemCount();
			for (int k = 0; k < num; k++) {
				WaxEditorItem item = wem.getItemAt(k);
				if (selectedWaxEditorItems.add(item))
					selectionChanged = true;
			}
		}

		if (selectionChanged)
			fireSelectionStateChanged(new ChangeEvent(this));
	}

	public void deselectWaxEditorItem(WaxEditorItem item) {
		if (selectedWaxEditorItems.remove(item)) {
			fireSelectionStateChanged(new ChangeEvent(this));
		}
	}

	public void deselectAllWaxEditorItems() {
		if (selectedWaxEditorItems.isEmpty())
			return;

		selectedWaxEditorItems.clear();
		fireSelectionStateChanged(new ChangeEvent(this));
	}

	/**
	 * Each timecode line view gets its own polyline renderer, starting with a capacity of 512, in
	 * the given line colour.
	 */
	protected TimecodeLineView createTimecodeLineView(Color lineColor) {
		int initCapacity = 512;
		PolyTimecodeModelRenderer renderer = new PolyTimecodeModelRenderer(
				initCapacity);
		renderer.setColor(lineColor);
		DefaultTimecodeLineView view = new DefaultTimecodeLineView();
		view.setTimecodeRenderer(renderer);
		return view;
	}

	/**
	 * The order matters: old views are removed first, new line views are added, the merged model
	 * is refilled before fader points sample it, and the foreground goes in last, after the line
	 * views.
	 */
	public synchronized void refresh() {
		int count = lineViews.length;
		for (int i = 0; i < count; i++) {
			tileView.removeView(lineViews[i]);
		}
		tileView.removeView(foregroundView);

		LinkedList lineViewList = new LinkedList();
		LinkedList tcLineViewList = new LinkedList();

		WaxEditorModel[] ems = models;
		// Interpolated models are built at a frame rate of 1000, separate from mergeFrameRate,
		// which is used for sampling below.
		float frameRate = 1000f;

		InterpolatedTimecodeModel[] interTimecodeModels = WaxEditorUtil
				.createInterpolatedTimecodeModels(frameRate, ems, ems.length,
						interpolatorRegistry);

		count = interTimecodeModels.length;
		for (int i = 0; i < count; i++) {
			InterpolatedTimecodeModel interModel = interTimecodeModels[i];

			// Each chunk spans the whole interpolated model with no clipping, placed on the line at
			// the model's start (the start of its first item).
			long chunkOfs = (long) (interModel.getStartTime() * LineConst.NANOS_PER_MILLISECOND);
			long chunkEnd = Long.MAX_VALUE;
			long modelOfs = 0;
			long modelEnd = Long.MAX_VALUE;

			TimecodeChunk chunk = new DefaultTimecodeChunk(chunkOfs, chunkEnd,
					modelOfs, modelEnd, interModel);
			TimecodeLineView view = createTimecodeLineView(timecodeLineColor);
			view.setLineManager(lineManager);
			view.setOrientation(orientation);
			view.setInverted(inverted);
			// Each line view gets the same fixed large bounds, whatever the zoom.
			view.setBounds(new Rectangle(0, 0, 1073741823, 1073741823));
			view.setZoomRate(zoomRate);
			view.setTimecodeChunk(chunk);
			tileView.addView(view);
			lineViewList.add(view);
			tcLineViewList.add(view);
		}

		// Must be refilled before the fader loop, which reads values from it.
		mergedTimecodeModel.removeAllTimecodeModels();
		mergedTimecodeModel.addTimecodeModels(interTimecodeModels);

		// Recalculate fader points
		double[] dst = new double[1];
		float rate = mergeFrameRate;
		faderPoints.clear();

		count = ems.length;
		for (int i = 0; i < count; i++) {
			WaxEditorModel wem = ems[i];
			double emStart = wem.getStartTime();

			int itemCount = wem.getItemCount();
			for (int j = 0; j < itemCount; j++) {
				WaxEditorItem item = wem.getItemAt(j);
				ScratchEditorModel sem = item.getModel();
				double startTime = emStart + item.getStartTime();

				int size = sem.getFaderMoveCount();
				for (int k = 0; k < size; k++) {
					double o = sem.getFaderMoveOffsetAt(k);
					FaderMove fm = sem.getFaderMoveAt(k);

					double tl = fm.getTimeLength();

					AbstractFaderPoint fp;
					double pointSize, pointTime;
					// For a click, the point spans the time between attack and release. With
					// length 100, attack 10 and release 20, the size is 70 and the time is
					// start+o+10+35. When half the length is larger, it is used instead: attack 40
					// and release 40 give 20, raised to 50.
					if (fm instanceof FaderClick) {
						FaderClick fc = (FaderClick) fm;
						fp = new FaderClickFaderPoint(item, fc);
						fp.setRenderer(faderClickRenderer);

						pointSize = tl - fc.getAttackDuration() - fc
								.getReleaseDuration();
						pointTime = startTime + o + fc.getAttackDuration()
								+ pointSize / 2;

						double pointValue;
						pointValue = tl / 2;
						if (pointValue > pointSize)
							pointSize = pointValue;
					} else {
						// For any other move, the point sits at the move's end with a size of half
						// its length; length 100 gives size 50 at start+o+100.
						fp = new FaderMoveFaderPoint(item, fm);
						fp.setRenderer(faderMoveRenderer);
						pointSize = tl / 2;
						pointTime = startTime + o + tl;
					}

					// Lookup point position
					double pointValue;
					// Times before zero get value 0 without sampling.
					if (pointTime < 0)
						pointValue = 0;
					else {
						try {
							// Converts milliseconds to a frame position at the merge rate; for
							// example, 500 ms at 25 gives 12.5. A read failure is logged and the
							// value falls back to 0.
							mergedTimecodeModel.getValues(
									pointTime * rate / 1000, 1, dst, 0, 1);
							pointValue = dst[0];
						} catch (IOException e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
							pointValue = 0;
						}
					}

					fp.setStartOffset(o);
					fp.setStartTime(startTime + o);
					fp.setTimeLength(tl);
					fp.setPointTime(pointTime);
					fp.setPointValue(pointValue);
					fp.setPointSize(pointSize);

					faderPoints.add(fp);
				}

			}
		}

		// Kept so the next refresh() and setZoomRate can reach these views.
		this.lineViews = (LineView[]) lineViewList.toArray(new LineView[lineViewList
				.size()]);

		tileView.addView(foregroundView);

		tileView.invalidate();
	}

	/**
	 * @return the faderClickRenderer
	 */
	public FaderClickFaderPointRenderer getFaderClickRenderer() {
		return faderClickRenderer;
	}

	/**
	 * @param faderClickRenderer
	 *            the faderClickRenderer to set
	 */
	public void setFaderClickRenderer(
			FaderClickFaderPointRenderer faderClickRenderer) {
		this.faderClickRenderer = faderClickRenderer;
	}

	/**
	 * @return the timecodeLineColor
	 */
	public Color getTimecodeLineColor() {
		return timecodeLineColor;
	}

	/**
	 * @param timecodeLineColor
	 *            the timecodeLineColor to set
	 */
	public void setTimecodeLineColor(Color timecodeLineColor) {
		this.timecodeLineColor = timecodeLineColor;
	}

	public int getFaderPointCount() {
		return faderPoints.size();
	}

	public FaderPoint getFaderPointAt(int index) {
		return (FaderPoint) faderPoints.get(index);
	}

	/**
	 * Compares start times for exact equality and returns the first match in list order, or null.
	 */
	public FaderPoint getFaderPoint(double startTime) {
		int n = faderPoints.size();
		FaderPoint fp;
		for (int i = 0; i < n; i++) {
			fp = (FaderPoint) faderPoints.get(i);
			if (fp.getStartTime() == startTime)
				return fp;
		}
		return null;
	}

	public boolean isFaderPointSelected(FaderPoint point) {
		return selectedFaderPoints.contains(point);
	}

	/**
	 * A null point is ignored, and adding a point already selected fires nothing.
	 */
	public void selectFaderPoint(FaderPoint point) {
		if (point == null)
			return;

		if (selectedFaderPoints.add(point)) {
			fireSelectionStateChanged(new ChangeEvent(this));
		}
	}

	public void deselectFaderPoint(FaderPoint point) {
		if (selectedFaderPoints.remove(point)) {
			fireSelectionStateChanged(new ChangeEvent(this));
		}

	}

	public void deselectAllFaderPoints() {
		if (selectedFaderPoints.isEmpty())
			return;

		selectedFaderPoints.clear();
		fireSelectionStateChanged(new ChangeEvent(this));
	}

	public FaderPoint[] getSelectedFaderPoints() {
		return (FaderPoint[]) selectedFaderPoints
				.toArray(new FaderPoint[selectedFaderPoints.size()]);
	}

	public int getSelectedFaderPointCount() {
		return selectedFaderPoints.size();
	}

	/**
	 * @return the selectedFaderPointColor
	 */
	public Color getSelectedFaderPointColor() {
		return selectedFaderPointColor;
	}

	/**
	 * @param selectedFaderPointColor
	 *            the selectedFaderPointColor to set
	 */
	public void setSelectedFaderPointColor(Color selectedFaderPointColor) {
		this.selectedFaderPointColor = selectedFaderPointColor;
	}

	/**
	 * @return the interpolatorRegistry
	 */
	public InterpolatorRegistry getInterpolatorRegistry() {
		return interpolatorRegistry;
	}

	/**
	 * @param interpolatorRegistry
	 *            the interpolatorRegistry to set
	 */
	public void setInterpolatorRegistry(
			InterpolatorRegistry interpolatorRegistry) {
		this.interpolatorRegistry = interpolatorRegistry;
	}

	/**
	 * @return the faderMoveRenderer
	 */
	public FaderMoveFaderPointRenderer getFaderMoveRenderer() {
		return faderMoveRenderer;
	}

	/**
	 * @param faderMoveRenderer
	 *            the faderMoveRenderer to set
	 */
	public void setFaderMoveRenderer(
			FaderMoveFaderPointRenderer faderMoveRenderer) {
		this.faderMoveRenderer = faderMoveRenderer;
	}

	/**
	 * @return the faderCurve
	 */
	public FaderCurve getFaderCurve() {
		return faderCurve;
	}

	/**
	 * @param faderCurve
	 *            the faderCurve to set
	 */
	public void setFaderCurve(FaderCurve faderCurve) {
		this.faderCurve = faderCurve;
	}

	/**
	 * @return the tileView
	 */
	public TileView getTileView() {
		return tileView;
	}

	/**
	 * @param tileView
	 *            the tileView to set
	 */
	public void setTileView(TileView tileView) {
		// Only replaces the reference. Views from the last refresh stay in the old tile view, and
		// the next refresh() calls removeView for them on the new one.
		this.tileView = tileView;
	}

}
