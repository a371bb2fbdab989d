package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderPoint;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPattern;
import com.peltadex.editor.ScratchPatternProvider;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorLineView;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorFile;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorLineView;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.FaderClickFaderPointRenderer;
import com.peltadex.editor.impl.FaderClickPropertiesPanel;
import com.peltadex.editor.impl.FaderMoveFaderPointRenderer;
import com.peltadex.editor.impl.PropertiesPanel;
import com.peltadex.editor.impl.WaxEditorItemPropertiesPanel;
import com.peltadex.fader.FaderCurve;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.view.LineManager;
import com.peltadex.model.view.LineView;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewLayout;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.WaxLab;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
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
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Editor line wrapper that maps mouse and keys to timecode points, fader moves and items. Most
 * edits are recorded on the undo manager.
 */
public class EditorLineWrapper extends AbstractScratchLineWrapper {

	//
	// STATIC
	//

	/** logging facility */
	private static final Logger logger = Logger.getLogger(EditorLineWrapper.class.getName());

	/** maximum size of element in pixel */
	private static final int MAX_SIZE = 1073741824;

	//
	// INNER TYPES
	//

	/**
	 * Key-stroke handler.
	 */
	protected class KeyHandler extends KeyAdapter implements KeyListener {

		/**
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyTyped(final KeyEvent e) {
			handleKeyTyped(e);
		}

		/**
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(final KeyEvent e) {
			handleKeyPressed(e);
		}

		/**
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyReleased(final KeyEvent e) {
			handleKeyReleased(e);
		}
	}

	/**
	 * Timer action moving the selected points.
	 */
	protected class PointMover implements ActionListener {

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Each tick moves by increment times factor. Example: increment -1 and factor 3 move
			// three pixels left.
			final int moveX = pointMoveIncrementX * pointMoveFactorX;
			final int moveY = pointMoveIncrementY * pointMoveFactorY;
			moveSelectedPointsXY(moveX, moveY);
			if (pointMoveSpeedup) {
				pointMoveCounter++;
				// With speedup, the factor grows by one every pointMoveSpeedupDelay + 1 ticks, up
				// to pointMoveMaxFactor. With the defaults that is about every 210 ms.
				if (pointMoveCounter > pointMoveSpeedupDelay) {
					pointMoveCounter = 0;
					if (pointMoveFactorX < pointMoveMaxFactor) {
						pointMoveFactorX++;
					}
					if (pointMoveFactorY < pointMoveMaxFactor) {
						pointMoveFactorY++;
					}
				}
			}
		}
	}

	/**
	 * Mouse event handler.
	 */
	protected class MouseHandler extends MouseAdapter implements MouseListener, MouseMotionListener, MouseWheelListener {

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(final MouseEvent e) {
			handleMouseClicked(e);
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(final MouseEvent e) {
			handleMousePressed(e);
		}

		/**
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(final MouseEvent e) {
			handleMouseReleased(e);
		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseEntered(final MouseEvent e) {
			handleMouseEntered(e);
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseExited(final MouseEvent e) {
			handleMouseExited(e);
		}

		/**
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(final MouseEvent e) {
			handleMouseDragged(e);
		}

		/**
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseMoved(final MouseEvent e) {
			handleMouseMoved(e);
		}

		/**
		 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
		 */
		@Override
		public void mouseWheelMoved(final MouseWheelEvent e) {
			handleMouseWheelMoved(e);
		}
	}

	/**
	 * A reference to a scratch-editor timecode-point.
	 */
	protected static class TimecodePoint {

		// *** IMPLEMENTATION ***

		/** the reference item */
		WaxEditorItem item;
		/** index in model */
		int index;

		/**
		 * Creates a new point
		 * @param item the reference item
		 * @param index index in model
		 */
		public TimecodePoint(final WaxEditorItem item, final int index) {
			// Index -1 refers to the item's start point rather than a stored point.
			this.item = item;
			this.index = index;
		}
	}

	/**
	 * A reference to a scratch-editor timecode-point to a specific model.
	 */
	protected static class DragPoint {

		// *** IMPLEMENTATION ***

		/** the reference item */
		WaxEditorItem item;
		/** the offset in the item */
		double offset;
		/** the value */
		double value;

		/**
		 * Creates a new point
		 * @param item the reference item
		 * @param offset the offset in the item
		 * @param value the value
		 */
		public DragPoint(final WaxEditorItem item, final double offset, final double value) {
			// An offset of zero or less denotes the item's start point.
			this.item = item;
			this.offset = offset;
			this.value = value;
		}

		/**
		 * Creates a copy.
		 * @param p point to copy
		 */
		public DragPoint(final DragPoint p) {
			this.item = p.item;
			this.offset = p.offset;
			this.value = p.value;
		}
	}

	/**
	 * A point that is less than zero after drag operation.
	 */
	protected static class AffectedStartPoint {

		// *** IMPLEMENTATION ***

		/** point model */
		ScratchEditorModel model;
		/** current point */
		DragPoint current;
		/** smallest point */
		DragPoint point;

		/**
		 * Creates a new reference
		 * @param model
		 * @param current
		 * @param point
		 */
		public AffectedStartPoint(final ScratchEditorModel model, final DragPoint current, final DragPoint point) {
			// current is the point's previous position and point its new, smallest position in
			// this model.
			this.model = model;
			this.current = current;
			this.point = point;
		}
	}

	/**
	 * Wax-item drag reference.
	 */
	protected static class DragItem {

		// *** IMPLEMENTATION ***

		/** reference item */
		WaxEditorItem item;
		/** start time */
		double startTime;
		/** start value */
		double startValue;

		/**
		 * Creates a new reference
		 * @param item reference item
		 * @param startTime start time
		 * @param startValue start value
		 */
		public DragItem(final WaxEditorItem item, final double startTime, final double startValue) {
			this.item = item;
			this.startTime = startTime;
			this.startValue = startValue;
		}
	}

	/**
	 * Fader movement reference.
	 */
	protected static class DragFaderMove {

		// *** IMPLEMENTATION ***

		/** moved fader */
		FaderMove faderMove;
		/** old item */
		WaxEditorItem oldItem;
		/** old offset */
		double oldOffset;
		/** new item */
		WaxEditorItem newItem;
		/** new offset */
		double newOffset;

		/**
		 * Creates a new reference
		 * @param item unique item comprising moved fader
		 * @param faderMove moved fader
		 * @param offset old offset
		 */
		public DragFaderMove(final WaxEditorItem item, final FaderMove faderMove, final double offset) {
			// Both old and new item are the same item; only the offset changes during a drag.
			this.faderMove = faderMove;
			this.oldItem = item;
			this.oldOffset = this.newOffset = offset;
			this.newItem = item;
		}

		/**
		 * Creates a new reference
		 * @param fp the fader-point
		 */
		public DragFaderMove(final FaderPoint fp) {
			this(fp.getWaxEditorItem(), fp.getFaderMove(), fp.getStartOffset());
		}
	}

	/**
	 * A reference to a scratch-editor fader-move.
	 */
	protected static class FaderMovePoint {

		// *** IMPLEMENTATION ***

		/** the reference item */
		WaxEditorItem item;
		/** index in model */
		int index;

		/**
		 * Creates a new point
		 * @param item the reference item
		 * @param index index in model
		 */
		public FaderMovePoint(final WaxEditorItem item, final int index) {
			this.item = item;
			this.index = index;
		}
	}

	/**
	 * Abstract wax-elements undo/redo edit.
	 */
	protected static abstract class AbstractWaxEdit extends AbstractUndoableEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 6379067997296933264L;

		/**
		 * Creates a new edit
		 */
		public AbstractWaxEdit() { }
	}

	/**
	 * Timecode-point put operation.
	 */
	protected static class PutTimecodePointEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 384776869602630225L;

		/** point model */
		final ScratchEditorModel model;
		/** offset */
		final double offset;
		/** put value */
		final double value;
		/** replaced value */
		final Double oldValue;

		/**
		 * Creates a new edit
		 * @param model point model
		 * @param offset offset
		 * @param value put value
		 * @param oldValue replaced value
		 */
		public PutTimecodePointEdit(final ScratchEditorModel model, final double offset, final double value, final Double oldValue) {
			this.model = model;
			this.offset = offset;
			this.value = value;
			this.oldValue = oldValue;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			// The put point is removed first, and then the replaced value is restored if one
			// existed.
			super.undo();
			model.removeTimecodePoint(offset);
			if (oldValue != null) {
				model.putTimecodePoint(offset, oldValue.doubleValue());
			}
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			model.putTimecodePoint(offset, value);
		}
	}

	/**
	 * Timecode-point remove operation.
	 */
	protected static class RemoveTimecodePointEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 967774415937857504L;

		/** point model */
		final ScratchEditorModel model;
		/** offset */
		final double offset;
		/** removed value */
		final double value;

		/**
		 * Creates a new edit
		 * @param model point model
		 * @param offset offset
		 * @param value removed value
		 */
		public RemoveTimecodePointEdit(final ScratchEditorModel model, final double offset, final double value) {
			this.model = model;
			this.offset = offset;
			this.value = value;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			model.putTimecodePoint(offset, value);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			model.removeTimecodePoint(offset);
		}
	}

	/**
	 * Timecode-start-point put operation.
	 */
	protected static class PutTimecodeStartPointEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 664288440615695231L;

		/** original model */
		final ScratchEditorModel orig;
		/** reference items */
		final WaxEditorItem[] items;
		/** offset */
		final double offset;
		/** offset-value */
		final double value;

		/**
		 * Creates a new edit
		 * @param orig original model
		 * @param items reference items
		 * @param offset offset
		 * @param value offset-value
		 */
		public PutTimecodeStartPointEdit(final ScratchEditorModel orig, final WaxEditorItem[] items,
				final double offset, final double value) {
			this.orig = orig;
			this.items = items;
			this.offset = offset;
			this.value = value;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			removeTimecodeStartPoint(orig, items, offset, value);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			putTimecodeStartPoint(orig, items, offset, value);
		}
	}

	/**
	 * Timecode-start-point remove operation.
	 */
	protected static class RemoveTimecodeStartPointEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = -1268250830912790108L;

		/** original model */
		final ScratchEditorModel orig;
		/** reference items */
		final WaxEditorItem[] items;
		/** offset */
		final double offset;
		/** offset-value */
		final double value;

		/**
		 * Creates a new edit
		 * @param orig original model
		 * @param items reference items
		 * @param offset offset
		 * @param value offset-value
		 */
		public RemoveTimecodeStartPointEdit(final ScratchEditorModel orig, final WaxEditorItem[] items,
				final double offset, final double value) {
			this.orig = orig;
			this.items = items;
			this.offset = offset;
			this.value = value;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			putTimecodeStartPoint(orig, items, offset, value);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			removeTimecodeStartPoint(orig, items, offset, value);
		}
	}

	/**
	 * Fader-move put operation.
	 */
	protected static class PutFaderMoveEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 5344565416694315932L;

		/** parent model */
		final WaxEditorModel parent;
		/** point model */
		final ScratchEditorModel model;
		/** offset */
		final double offset;
		/** put value */
		final FaderMove value;
		/** replaced value */
		final FaderMove oldValue;

		/**
		 * Creates a new edit
		 * @param parent parent model
		 * @param model point model
		 * @param offset offset
		 * @param value put value
		 * @param oldValue replaced value
		 */
		public PutFaderMoveEdit(final WaxEditorModel parent, final ScratchEditorModel model, final double offset, final FaderMove value, final FaderMove oldValue) {
			this.parent = parent;
			this.model = model;
			this.offset = offset;
			this.value = value;
			this.oldValue = oldValue;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			model.removeFaderMove(offset);
			if (oldValue != null) {
				model.putFaderMove(offset, oldValue);
			}
			// The parent may be null, for instance when a split item has none. Only a present
			// parent is marked dirty.
			if (parent != null) {
				parent.setDirty(true);
			}
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			model.putFaderMove(offset, value);
			if (parent != null) {
				parent.setDirty(true);
			}
		}
	}

	/**
	 * Fader-move remove operation.
	 */
	protected static class RemoveFaderMoveEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 8701597262642323165L;

		/** parent model */
		final WaxEditorModel parent;
		/** point model */
		final ScratchEditorModel model;
		/** offset */
		final double offset;
		/** removed value */
		final FaderMove value;

		/**
		 * Creates a new edit
		 * @param parent parent model
		 * @param model point model
		 * @param offset offset
		 * @param value removed value
		 */
		public RemoveFaderMoveEdit(final WaxEditorModel parent, final ScratchEditorModel model, final double offset, final FaderMove value) {
			this.parent = parent;
			this.model = model;
			this.offset = offset;
			this.value = value;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			model.putFaderMove(offset, value);
			if (parent != null) {
				parent.setDirty(true);
			}
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			model.removeFaderMove(offset);
			if (parent != null) {
				parent.setDirty(true);
			}
		}
	}

	/**
	 * Add-item operation.
	 */
	protected static class AddItemEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = -6926141980996759707L;

		/** current parent */
		final WaxEditorModel parent;
		/** added item */
		final WaxEditorItem item;

		/**
		 * Creates a new edit
		 * @param parent current parent
		 * @param item added item
		 */
		public AddItemEdit(final WaxEditorModel parent, final WaxEditorItem item) {
			this.parent = parent;
			this.item = item;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			parent.removeItem(item);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			parent.addItem(item);
		}
	}

	/**
	 * Remove-item operation.
	 */
	protected static class RemoveItemEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 2354153380438514795L;

		/** current parent */
		final WaxEditorModel parent;
		/** removed item */
		final WaxEditorItem item;

		/**
		 * Creates a new edit
		 * @param parent current parent
		 * @param item removed item
		 */
		public RemoveItemEdit(final WaxEditorModel parent, final WaxEditorItem item) {
			this.parent = parent;
			this.item = item;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			parent.addItem(item);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			parent.removeItem(item);
		}
	}

	/**
	 * Move-item operation.
	 */
	protected static class MoveItemEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = 7757420796718970095L;

		/** moved item */
		final WaxEditorItem item;
		/** old start time */
		final double oldStartTime;
		/** old start value */
		final double oldStartValue;
		/** new start time */
		final double newStartTime;
		/** new start value */
		final double newStartValue;

		/**
		 * Creates a new edit
		 * @param item moved item
		 * @param oldStartTime old start time
		 * @param oldStartValue old start value
		 * @param newStartTime new start time
		 * @param newStartValue new start value
		 */
		public MoveItemEdit(final WaxEditorItem item, final double oldStartTime, final double oldStartValue, final double newStartTime, final double newStartValue) {
			this.item = item;
			this.oldStartTime = oldStartTime;
			this.oldStartValue = oldStartValue;
			this.newStartTime = newStartTime;
			this.newStartValue = newStartValue;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			item.setStartTime(oldStartTime);
			item.setStartValue(oldStartValue);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			item.setStartTime(newStartTime);
			item.setStartValue(newStartValue);
		}
	}

	/**
	 * Change timecode-point operation.
	 */
	protected static class MoveTimecodePointsEdit extends AbstractWaxEdit {

		// *** IMPLEMENTATION ***

		private static final long serialVersionUID = -4094179617964453550L;

		/** old points */
		final DragPoint[] dragPointsOld;
		/** new points */
		final DragPoint[] dragPointsNew;
		/** mapping: model to items */
		final Map itemMap;

		/**
		 * Creates a new edit
		 * @param dragPointsOld old points
		 * @param dragPointsNew new points
		 * @param itemMap mapping: model to items
		 */
		public MoveTimecodePointsEdit(final DragPoint[] dragPointsOld, final DragPoint[] dragPointsNew, final Map itemMap) {
			// The arrays are kept by reference. movePoints changes them during a rebase, so undo
			// and redo see the adjusted offsets.
			this.dragPointsOld = dragPointsOld;
			this.dragPointsNew = dragPointsNew;
			this.itemMap = itemMap;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		@Override
		public void undo() throws CannotUndoException {
			// Undo passes the old positions as targets and the new ones as current positions. With
			// zero deltas and distance 0, points return exactly. movePoints may rebase and change
			// both arrays.
			super.undo();
			final double minPointDistMillis = 0;
			final double deltaOfs = 0;
			final double deltaVal = 0;
			final DragPoint[] arr = new DragPoint[dragPointsOld.length];
			movePoints(dragPointsOld, dragPointsNew, arr, deltaOfs, deltaVal, itemMap, minPointDistMillis);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			final double minPointDistMillis = 0;
			final double deltaOfs = 0;
			final double deltaVal = 0;
			final DragPoint[] arr = new DragPoint[dragPointsOld.length];
			// Redo swaps the roles, so the points go back to the dragged positions.
			movePoints(dragPointsNew, dragPointsOld, arr, deltaOfs, deltaVal, itemMap, minPointDistMillis);
		}
	}

	/**
	 * Clone model ref.
	 */
	protected static class CloningWaxEditorItem extends DefaultWaxEditorItem {

		// *** IMPLEMENTATION ***

		/** the clone-ref */
		private final WaxEditorItem item;

		/**
		 * Creates a new model
		 * @param item the clone-ref
		 */
		public CloningWaxEditorItem(final WaxEditorItem item) {
			// Has no model of its own and only points at the source item. Copying and cloning both
			// produce a fresh clone of it.
			super(null);
			this.item = item;
		}

		/**
		 * @return the item
		 */
		public final WaxEditorItem getItem() {
			return item;
		}

		/**
		 * @see com.peltadex.editor.impl.DefaultWaxEditorItem#createCopy()
		 */
		@Override
		public WaxEditorItem createCopy() throws CloneNotSupportedException {
			return item.createClone();
		}

		/**
		 * @see com.peltadex.editor.impl.DefaultWaxEditorItem#createClone()
		 */
		@Override
		public WaxEditorItem createClone() throws CloneNotSupportedException {
			return item.createClone();
		}
	}

	//
	// IMPLEMENTATION
	//

	/** the current line instance */
	private final EditorLine editorLine;
	/** editor view */
	private final DefaultWaxEditorLineView editorView;
	/** are the timecode points hidden? */
	private boolean hideTimecodePoints;
	/** are the fader points hidden? */
	private boolean hideFaderPoints;
	/** maximum distance for a point to be picked in pixel */
	private double maxPointDistance;
	/** maximum distance for a model to be picked in pixel */
	private double maxModelDistance;
	/** minimal point distance in milliseconds */
	private double minPointDistMillis;
	/** minimal fader point offset */
	private double minFaderPointOffset;
	/** fader move renderer */
	private FaderMoveFaderPointRenderer faderMoveRenderer;
	/** fader click renderer */
	private FaderClickFaderPointRenderer faderClickRenderer;
	/** current clipboard manager reference */
	private ClipboardManager clipboardManager;
	/** bean drop support */
	private BeanDropSupport beanDropSupport;
	/** interpolator registry */
	private InterpolatorRegistry interpolatorRegistry;
	/** editor selection change handler */
	private ChangeListener editorSelectionChangeHandler;
	/** flag: mouse pressed */
	private boolean pressed;
	/** flag: currently dragging */
	private boolean dragging;
	/** old points */
	private DragPoint[] dragPointsOld;
	/** new points */
	private DragPoint[] dragPointsNew;
	/** mapping: model to items */
	private Map dragItemMap;
	/** drag references */
	private DragItem[] dragItems;
	/** drag references */
	private DragFaderMove[] dragFaderMoves;
	/** the x anchor position */
	private int anchorX;
	/** the y anchor position */
	private int anchorY;
	/** position of mouse pressed */
	private double anchorPos;
	/** value of mouse pressed */
	private double anchorVal;
	/** scratch-generator panel */
	private ScratchGeneratorPanel scratchGeneratorPanel;
	/** scratch-generator dialog */
	private JDialog scratchGeneratorDialog;
	/** point move timer */
	private Timer pointMoveTimer;
	/** point mover */
	private PointMover pointMover;
	/** point move delay */
	private int pointMoveDelay;
	/** point move initial delay */
	private int pointMoveInitialDelay;
	/** point move x-increment */
	private int pointMoveIncrementX;
	/** point move y-increment */
	private int pointMoveIncrementY;
	/** point move speedup flag */
	private boolean pointMoveSpeedup;
	/** point move speedup counter */
	private int pointMoveCounter;
	/** point move factor-x */
	private int pointMoveFactorX;
	/** point move factor-y */
	private int pointMoveFactorY;
	/** point move maximum factor */
	private int pointMoveMaxFactor;
	/** point move speedup delay */
	private int pointMoveSpeedupDelay;

	/**
	 * Creates a new line wrapper panel.
	 * @param panel the parent panel
	 * @param editorLine this wrapper models
	 * @param layout current view layout
	 * @param gridIndex grid index
	 * @param manager line manager
	 * @param viewSettings current view settings
	 * @param mergeFrameRate merge-mode frame rate
	 */
	public EditorLineWrapper(final MultiLinePanel panel, final EditorLine editorLine, final ViewLayout layout,
			final int gridIndex, final LineManager manager, final WaxLabViewSettings viewSettings, final float mergeFrameRate) {
		super(panel, editorLine, layout, gridIndex);

		// *** DEFAULTS ***

		// default point distance
		maxPointDistance = 6;
		// default model distance
		maxModelDistance = 10;
		// default point distance
		minPointDistMillis = 1;
		// default point offset
		minFaderPointOffset = 0.0001d;
		// default point move delay
		pointMoveDelay = 10;
		// default point move initial delay
		pointMoveInitialDelay = 100;
		// default speedup max factor
		pointMoveMaxFactor = 100;
		// default speedup delay
		pointMoveSpeedupDelay = 20;

		// *** INITIALIZATION ***

		// set editor line instance
		this.editorLine = editorLine;

		// initialize line-manager focus
		setLineManager(manager);

		// start with invalid mouse-position
		anchorX = -1; anchorY = -1;

		// initially the mouse is not dragging
		dragging = false;

		// create point-mover
		pointMover = new PointMover();

		// create point-move timer
		pointMoveTimer = new Timer(pointMoveDelay, pointMover);

		// create key-stroke handler
		setKeyListener(new KeyHandler());

		// create mouse handler
		final MouseHandler mouseHandler = new MouseHandler();
		setMouseListener(mouseHandler);
		setMouseMotionListener(mouseHandler);
		setMouseWheelListener(mouseHandler);

		// determine orientation-specific directions
		final int orient = panel.getOrientation();
		// Orientations 0 and 1 run time horizontally.
		final boolean horiz = orient == 0 || orient == 1;

		// get current track size
		int trackSize = editorLine.getTrackSize();
		// A negative track size falls back to the view settings.
		if (trackSize < 0) {
			trackSize = viewSettings.getEditorViewSize();
		}
		//track height
		setTrackSize(trackSize);

		// no tile view yet
		this.tileView = null;

		// create new view
		editorView = new DefaultWaxEditorLineView(mergeFrameRate, tileView);

		// focus editor view to wrapper focus
		editorView.setLineManager(manager);

		// initialize view components
		setLineViews(new LineView[] { this.editorView });

		// initialize editor view bounds
		final Rectangle bounds = editorView.getBounds();
		// MAX_SIZE is the view extent along the time axis, trackSize across it.
		if (horiz) {
			bounds.width = MAX_SIZE;
			bounds.height = trackSize;
		} else {
			bounds.width = trackSize;
			bounds.height = MAX_SIZE;
		}
		editorView.setBounds(bounds);

		// create scroll view
		final ScrollView scrollView = new ScrollView();
		scrollView.setViews(new View[] { editorView });
		setScrollView(scrollView);

		// recording refreshes not the current position to be viewed
		setRecRefreshToPos(false);

		// initialize line-wrapper instance
		init();
	}

	/**
	 * Common initializations.
	 */
	protected void init() {
		// initialize base wrapper
		super.init();
		// handle line manipulations
		final ChunkModel chunkModel = line.getChunkModel();
		// Registered here and unregistered in dispose, so the two must stay paired.
		if (chunkModel != null) {
			chunkModel.registerChunkListener(chunkHandler);
		}
	}

	/**
	 * Disposes line-wrapper and release all attached sources.
	 */
	public void dispose() {
		final ChunkModel chunkModel = line.getChunkModel();
		if (chunkModel != null) {
			chunkModel.unregisterChunkListener(chunkHandler);
		}
		super.dispose();
	}

	/**
	 * Gets the current line instance.
	 * @return line instance
	 * @see com.peltadex.waxlab.Line
	 */
	public EditorLine getEditorLine() {
		return editorLine;
	}

	/**
	 * Gets the maximum distance for a point to be picked in pixel.
	 * @return the maxPointDistance
	 */
	public double getMaxPointDistance() {
		return maxPointDistance;
	}

	/**
	 * Sets maximum distance for a point to be picked in pixel
	 * @param maxPointDistance the maxPointDistance to set
	 */
	public void setMaxPointDistance(final double maxPointDistance) {
		this.maxPointDistance = maxPointDistance;
	}

	/**
	 * Gets minimal point distance in milliseconds.
	 * @return the minPointDistMillis
	 */
	public double getMinPointDistMillis() {
		return minPointDistMillis;
	}

	/**
	 * Sets minimal point distance in milliseconds
	 * @param minPointDistMillis the minPointDistMillis to set
	 */
	public void setMinPointDistMillis(final double minPointDistMillis) {
		this.minPointDistMillis = minPointDistMillis;
	}

	/**
	 * Gets position for specific location
	 * @param x the x relative value
	 * @param y the y relative value
	 * @return the position for specific location
	 */
	protected double getPositionForLocation(final int x, final int y) {
		double viewX = 0;
		double viewY = 0;

		final ScrollView scrollView = getScrollView();
		if (scrollView != null) {
			final ScrollPos vp = scrollView.getPosition();
			if (vp != null) {
				viewX = vp.x;
				viewY = vp.y;
			}
		}

		switch (getOrientation()) {
			case 0:
				// Time runs along x for orientation 0 and along y for orientation 2. Example:
				// scroll 500 plus pixel 20 at zoomRate 100 gives 5200 ms.
				return (viewX + x) * 1000d / zoomRate;
			case 2:
				return (viewY + y) * 1000d / zoomRate;
		}
		// Orientations other than 0 and 2 map every location to 0.
		return 0;
	}

	/**
	 * Gets value for specific location.
	 * @param x the x relative value
	 * @param y the y relative value
	 * @return value for specific location
	 */
	protected double getValueForLocation(final int x, final int y) {
		double viewX = 0;
		double viewY = 0;

		final ScrollView scrollView = getScrollView();
		if (scrollView != null) {
			final ScrollPos vp = scrollView.getPosition();
			if (vp != null) {
				viewX = vp.x;
				viewY = vp.y;
			}
		}

		final double timePerUnit = 1000d / zoomRate;
		switch (getOrientation()) {
			case 0:
				if (isInvertedDirection()) {
					// Values are measured from a fixed reference pixel offset. Normally a larger
					// pixel coordinate gives a smaller value, and inverted direction flips the
					// sign. At zoomRate 100, 100 pixels from the reference is 1000.
					return (viewY + y - 1.048576E07) * timePerUnit;
				}
				return (1.048576E07 - (viewY + y)) * timePerUnit;
			case 2:
				if (isInvertedDirection()) {
					return (viewX + x - 1.048576E07) * timePerUnit;
				}
				return (1.048576E07 - (viewX + x)) * timePerUnit;
		}
		return 0;
	}

	/**
	 * Gets wax-editor-model for specific position.
	 * @param pos the absolute position
	 * @param val the absolute value
	 * @return wax-model or null on error
	 */
	protected WaxEditorModel getWaxEditorModel(final double pos, final double val) {
		final WaxEditorLineView view = editorView;
		if (view == null) {
			return null;
		}
		// initialize search result
		WaxEditorModel best = null;
		double bestStart = 0d;

		// iterate all wax-models to find best match
		final int num = view.getWaxEditorModelCount();
		for (int i=0; i<num; i++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(i);
			final double startTime = wem.getStartTime();
			// Latest model starting at or before pos; val is not used. null when every model
			// starts after pos.
			if (startTime > pos) {
				continue;
			}
			if (best == null || startTime > bestStart) {
				best = wem;
				bestStart = startTime;
			}
		}

		return best;
	}

	/**
	 * Gets scratch-editor-model for specific position.
	 * @param pos the absolute position
	 * @param val the absolute value
	 * @return model at specific position or null
	 * @throws IOException if an I/O error occurred
	 */
	protected WaxEditorItem getScratchEditorModelRef(final double pos, final double val) throws IOException {
		final WaxEditorLineView view = editorView;
		if (view == null) {
			return null;
		}

		// initialize search result
		WaxEditorItem bestItem = null;
		double bestDist = 0;

		// iterate all wax-models to find best match
		final int num = view.getWaxEditorModelCount();
		for (int k=0; k<num; k++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(k);
			// iterate all items of the current wax-model to find best match
			final double wemStart = wem.getStartTime();
			final int itemCount = wem.getItemCount();
			for (int j=0; j<itemCount; j++) {
				final WaxEditorItem item = wem.getItemAt(j);
				// scratch-model needs the position for the item to be valid
				final ScratchEditorModel sem = item.getModel();
				final double start = wemStart + item.getStartTime();
				final double tlen = sem.getTimeLength();
				// An item covers the half-open range from start up to, but not including, start
				// plus length.
				if (pos < start || pos >= start + tlen) {
					// no match
					continue;
				}
				// get interpolated value
				final TimecodeModel itm = view.getInterpolatedTimecodeModel(item);
				if (itm == null) {
					continue;
				}
				// get frame position
				final double itmStartTime = 0;
				// Time in milliseconds becomes a frame index. Example: 2000 ms at 25 fps is frame
				// 50.
				final double framePos = (pos - itmStartTime) * itm.getFrameRate() / 1000d;
				if (framePos < 0 || framePos >= itm.getFrameLength()) {
					continue;
				}
				// get value at frame-position
				final double[] dst = new double[1];
				itm.getValues(framePos, 1, dst, 0, 1);
				// find best result
				final double timePerUnit = 1000d / zoomRate;
				// Value distance in pixels, compared with maxModelDistance below.
				final double dist = Math.abs(dst[0] - val) / timePerUnit;
				if (bestItem == null || dist < bestDist) {
					bestItem = item;
					bestDist = dist;
				}
			}
		}

		if (bestItem != null && bestDist <= maxModelDistance) {
			return bestItem;
		}

		return null;
	}

	/**
	 * Gets timecode-point for specific position.
	 * @param pos the position
	 * @param val the value
	 * @return timecode-point for specific position.
	 */
	protected TimecodePoint getTimecodePoint(final double pos, final double val) {

		// millisconds to view units
		final double millisPerUnit = 1000d / zoomRate;
		// time to view units
		final double timePerUnit = millisPerUnit;
		// the view
		final WaxEditorLineView view = editorView;
		final int num = (view == null)? 0 : view.getWaxEditorModelCount();

		// iterate all wax-models from editor view
		for (int k=0; k<num; k++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(k);
			// iterate wax-model elements
			final int itemCount = wem.getItemCount();
			for (int j=0; j<itemCount; j++) {
				final WaxEditorItem item = wem.getItemAt(j);
				// check required scratch-editor-model
				final ScratchEditorModel model = item.getModel();
				final int size = model.getTimecodePointCount();

				// find first element that is less or equal the given position
				double relOfs = pos - item.getStartTime() - wem.getStartTime();
				double relVal = val - item.getStartValue();

				int bestIndex = -1;
				// The search starts with the distance to the item origin and index -1, so the
				// start point is returned when no stored point is closer. 1000 / zoomRate is
				// milliseconds per pixel. At zoomRate 100, 60 ms is 6 pixels, and values use the
				// same scale.
				double a = relOfs / millisPerUnit, b = relVal / timePerUnit;
				double bestDist = Math.sqrt(a * a + b * b);

				// Offsets are sorted, so the scan goes outward from this index in both directions.
				// It stops once the time distance alone exceeds maxPointDistance.
				int idx = model.getTimecodePointIndexFor(relOfs);

				// check following indices
				for (int i=idx; i < size; i++) {
					final double o = model.getTimecodePointOffsetAt(i);
					final double v = model.getTimecodePointValueAt(i);

					a = Math.abs(relOfs - o) / millisPerUnit;
					if (a > maxPointDistance) {
						// next is more far away
						break;
					}
					b = Math.abs(relVal - v) / timePerUnit;
					final double dist = Math.sqrt(a * a + b * b);
					if (bestIndex < 0 || dist < bestDist) {
						bestIndex = i;
						bestDist = dist;
					}
				}

				// check preceding indices
				for (int i = idx - 1; i >= 0; i--) {
					final double o = model.getTimecodePointOffsetAt(i);
					final double v = model.getTimecodePointValueAt(i);

					a = Math.abs(relOfs - o) / millisPerUnit;
					if (a > maxPointDistance) {
						// next is more far away
						break;
					}
					b = Math.abs(relVal - v) / timePerUnit;
					final double dist = Math.sqrt(a * a + b * b);
					if (bestIndex < 0 || dist < bestDist) {
						bestIndex = i;
						bestDist = dist;
					}
				}

				// check max distance
				if (bestDist > maxPointDistance) {
					continue;
				}
				// The first item with a point in range is returned, not the closest one across all
				// items.
				return new TimecodePoint(item, bestIndex);
			}
		}
		return null;
	}

	/**
	 * Puts a new timecode-point for specific position.
	 * @param pos the position
	 * @param val the value
	 * @return timecode-point for specific position.
	 */
	protected TimecodePoint putTimecodePoint(final double pos, final double val) {

		// the view
		final WaxEditorLineView view = editorView;
		// wax-model candidates
		WaxEditorItem prevItem = null, nextItem = null;
		double prevStart = 0, prevEnd = 0, nextStart = 0;

		// iterate all wax-models from editor view
		// search next preceded model for a new point
		// in case of multiple matches use the match closest to the given position
		final int num = view.getWaxEditorModelCount();
		for (int k=0; k<num; k++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(k);
			// iterate wax-model elements
			final double wemStart = wem.getStartTime();
			final int itemCount = wem.getItemCount();
			for (int j=0; j<itemCount; j++) {
				final WaxEditorItem item = wem.getItemAt(j);
				final ScratchEditorModel model = item.getModel();
				final double start = wemStart + item.getStartTime();
				if (pos < start) {
					// model is after given position => set next item candidate
					if (nextItem == null || start < nextStart) {
						nextItem = item;
						nextStart = start;
					}
					continue;
				}
				final double end = start + model.getTimeLength();
				if (pos < end) {
					// model included the position => put new timecode-point
					if (!item.isEditable()) {
						return null;
					}
					double rel = pos - start;
					// Only reachable when pos equals the item start. The new point is then treated
					// as a start point for this item. break leaves only the item loop, so later
					// models can still replace the candidates.
					if (rel <= 0) {
						// special case to add start point of model
						prevItem = null;
						nextItem = item;
						nextStart = start;
						break;
					}
					double rv = val - item.getStartValue();
					Double oldValue = null;
					// The replaced value is kept so that undo restores it instead of only removing
					// the point.
					if (model.containsTimecodePoint(rel)) {
						oldValue = Data.toDouble(model.getTimecodePoint(rel));
					}
					int index = model.putTimecodePoint(rel, rv);
					final UndoManager undoManager = getUndoManager();
					if (undoManager != null) {
						undoManager.addEdit(new PutTimecodePointEdit(model, rel, rv, oldValue));
					}
					return new TimecodePoint(item, index);
				}
				// model is before the given position => set preceding candidate
				if (prevItem == null || end > prevEnd) {
					prevItem = item;
					prevStart = start;
					prevEnd = end;
				}
			}
		}

		if (prevItem != null && !prevItem.isEditable()) {
			// preceding candidate is not editable
			prevItem = null;
		}
		if (nextItem != null && !nextItem.isEditable()) {
			// next candidate is not editable
			nextItem = null;
		}
		// The candidate with the smaller gap to pos wins. On a tie the following item is used.
		if (prevItem != null && nextItem != null) {
			// try to determine appropriate candidate
			if (pos - prevEnd < nextStart - pos) {
				// preceding candidate does match better
				nextItem = null;
			} else {
				// next candidate does match better
				prevItem = null;
			}
		}

		// no candidate => add a new wax-model
		if (prevItem == null && nextItem == null) {
			panel.getWaxLabPanel();
			// create a new wax-editor-model
			final WaxEditorModel wem = new DefaultWaxEditorModel();
			// create a new scratch-model
			final ScratchEditorModel model = new DefaultScratchEditorModel();
			// create a new item picking the new scratch-editor-model
			final DefaultWaxEditorItem item = new DefaultWaxEditorItem(model);
			// New model with one item at time 0 and value 0. prevStart is reset to 0 here, so rel
			// below equals pos.
			prevStart = 0d;
			item.setAutoConnect(true);
			item.setStartTime(0d);
			item.setStartValue(0d);
			// add model to wax-model
			wem.addItem(item);
			// add model to scratch line
			editorLine.getMutableChunkModel().addChunk(wem);
			// use as preceding model
			prevItem = item;
		}

		// check if we can use the preceding model
		if (prevItem != null) {
			final WaxEditorItem item = prevItem;
			final ScratchEditorModel model = item.getModel();
			double rel = pos - prevStart;
			double rv = val - item.getStartValue();
			Double oldValue = null;
			if (model.containsTimecodePoint(rel)) {
				oldValue = Data.toDouble(model.getTimecodePoint(rel));
			}
			int index = model.putTimecodePoint(rel, rv);
			final UndoManager undoManager = getUndoManager();
			if (undoManager != null) {
				undoManager.addEdit(new PutTimecodePointEdit(model, rel, rv, oldValue));
			}
			return new TimecodePoint(prevItem, index);
		}

		// check if we can use the next model
		if (nextItem != null) {
			final WaxEditorItem item = nextItem;
			final ScratchEditorModel model = item.getModel();
			// The new point lies before this item, so it becomes the item's new start. Index -1 in
			// the result means that start point.
			double rel = nextStart - pos;
			double rv = item.getStartValue() - val;
			final WaxEditorItem[] items = getWaxEditorItems(model);
			putTimecodeStartPoint(model, items, rel, rv);
			final UndoManager undoManager = getUndoManager();
			if (undoManager != null) {
				undoManager.addEdit(new PutTimecodeStartPointEdit(model, items, rel, rv));
			}
			return new TimecodePoint(nextItem, -1);
		}

		// no putter found
		return null;
	}

	/**
	 * Gets fader-point for specific position.
	 * @param pos the position
	 * @param val the value
	 * @return fader-point for specific position.
	 */
	protected FaderPoint getFaderPoint(final double pos, final double val) {

		// millisconds to view units
		final double millisPerUnit = 1000d / zoomRate;
		// time to view units
		final double timePerUnit = millisPerUnit;
		final int num = editorView.getFaderPointCount();
		FaderPoint bestPoint = null;
		double bestDist = 0;

		for (int i=0; i<num; i++) {
			final FaderPoint fp = editorView.getFaderPointAt(i);

			// Both axis distances must be within maxPointDistance, then the nearest point by
			// straight-line distance wins.
			double a = Math.abs(fp.getPointTime() - pos) / millisPerUnit;
			if (a > maxPointDistance) {
				continue;
			}
			double b = Math.abs(fp.getPointValue() - val) / timePerUnit;
			if (b > maxPointDistance) {
				continue;
			}
			final double dist = Math.sqrt(a * a + b * b);
			if (bestPoint == null || dist < bestDist) {
				bestPoint = fp;
				bestDist = dist;
			}
		}
		if (bestDist <= maxPointDistance) {
			return bestPoint;
		}

		return null;
	}

	/**
	 * Puts a new fader-point for specific position.
	 * @param pos the position
	 * @param val the value
	 * @param move the fader-move to put
	 * @return fader-point for specific position.
	 */
	protected FaderMovePoint putFaderMove(final double pos, final double val, FaderMove move) {

		// the view
		final WaxEditorLineView view = editorView;
		final int num = view.getWaxEditorModelCount();
		// wax-model candidates
		WaxEditorItem prevItem = null, nextItem = null;
		double prevEnd = 0, nextStart = 0;

		for (int k=0; k<num; k++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(k);
			final int itemCount = wem.getItemCount();
			for (int j=0; j<itemCount; j++) {
				final WaxEditorItem item = wem.getItemAt(j);
				final ScratchEditorModel model = item.getModel();
				final double start = wem.getStartTime() + item.getStartTime();
				if (pos < start) {
					// model is after the given position => set next candidate
					if (nextItem == null || start < nextStart) {
						nextItem = item;
						nextStart = start;
					}
					continue;
				}
				final double end = start + model.getTimeLength();
				if (pos < end) {
					// model included the position => put new point
					if (!item.isEditable()) {
						return null;
					}
					double rel = pos - start;
					if (rel <= 0) {
						// special case to add start point of model
						prevItem = null;
						nextItem = item;
						break;
					}
					// The previous fader move at this offset, if any, is kept for undo.
					final FaderMove oldValue = model.getFaderMove(rel);
					final int index = model.putFaderMove(rel, move);
					final UndoManager undoManager = getUndoManager();
					if (undoManager != null) {
						undoManager.addEdit(new PutFaderMoveEdit(wem, model, rel, move, oldValue));
					}
					wem.setDirty(true);
					return new FaderMovePoint(item, index);
				}
				// model is before the given position => set preceding candidate
				if (prevItem == null || end > prevEnd) {
					prevItem = item;
					prevEnd = end;
				}
			}
		}

		if (prevItem != null && !prevItem.isEditable()) {
			// preceding candidate is not editable
			prevItem = null;
		}
		if (nextItem != null && !nextItem.isEditable()) {
			// next candidate is not editable
			nextItem = null;
		}
		if (prevItem != null && nextItem != null) {
			// try to determine appropriate candidate
			if (pos - prevEnd < nextStart - pos) {
				// preceding candidate does match better
				nextItem = null;
			} else {
				// next candidate does match better
				prevItem = null;
			}
		}

		// no candidate => add a new wax-model at time 0, as putTimecodePoint does
		if (prevItem == null && nextItem == null) {
			final WaxEditorModel wem = new DefaultWaxEditorModel();
			final DefaultWaxEditorItem item = new DefaultWaxEditorItem(new DefaultScratchEditorModel());
			item.setAutoConnect(true);
			wem.addItem(item);
			editorLine.getMutableChunkModel().addChunk(wem);
			prevItem = item;
		}

		// check if we can use the preceding model
		if (prevItem != null) {
			final WaxEditorItem item = prevItem;
			// The parent is fetched from the item here, because the loop's model variable is out
			// of scope.
			final WaxEditorModel wem = item.getParent();
			final ScratchEditorModel model = item.getModel();
			final double start = wem.getStartTime() + item.getStartTime();
			final double rel = pos - start;
			final FaderMove oldValue = model.getFaderMove(rel);
			final int index = model.putFaderMove(rel, move);
			final UndoManager undoManager = getUndoManager();
			if (undoManager != null) {
				undoManager.addEdit(new PutFaderMoveEdit(wem, model, rel, move, oldValue));
			}
			wem.setDirty(true);
			return new FaderMovePoint(item, index);
		}

		// check if we can use the next model
		if (nextItem != null) {
			final WaxEditorItem item = nextItem;
			final WaxEditorModel wem = item.getParent();
			final ScratchEditorModel model = item.getModel();
			final double start = wem.getStartTime() + item.getStartTime();
			final double ofs = start - pos;
		}

		// no putter found
		logger.info("FIXME putFaderMove: pos=" + pos + ", val=" + val + ", move=" + move);
		return null;
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMousePressed(final MouseEvent ev) {
		// the mouse is pressed
		pressed = true;

		final int x = getRelativeX(ev.getX());
		final int y = getRelativeY(ev.getY());

		final double pos = getPositionForLocation(x, y);
		final double val = getValueForLocation(x, y);

		// The anchor is not overwritten while a drag is in progress.
		if (!dragging) {
			anchorX = x;
			anchorY = y;
			anchorPos = pos;
			anchorVal = val;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("mousePressed: x=" + x + ", y=" + y + ", pos=" + pos + ", val=" + val);
		}

		// Timecode points, fader points and items are tried in this order. Each consumed event
		// skips the later stages.
		if (!hideTimecodePoints) {
			// timecode points are rendered
			TimecodePoint tp = getTimecodePoint(pos, val);
			if (tp != null && tp.item.isEditable()) {
				final WaxEditorItem item = tp.item;
				final int index = tp.index;

				// Control toggles the point. Shift keeps the selection. A plain press on an
				// unselected point replaces the selection, while a press on a selected point keeps
				// the group so it can be dragged.
				if (ev.isControlDown()) {
					if (!editorView.isTimecodePointSelected(item, index)) {
						editorView.selectTimecodePoint(item, index);
					} else {
						editorView.deselectTimecodePoint(item, index);
					}
				} else if (!ev.isShiftDown()) {
					if (!editorView.isTimecodePointSelected(item, index)) {
						editorView.deselectAllTimecodePoints();
						editorView.selectTimecodePoint(item, index);
					}
				}

				editorView.deselectAllWaxEditorItems();
				editorView.deselectAllFaderPoints();
				editorView.refresh();
				ev.consume();
			} else if (ev.getClickCount() >= 2 && ev.getClickCount() % 2 == 0) {
				// Only even click counts insert a point, so a triple click does not add a second
				// one.
				tp = putTimecodePoint(pos, val);
				if (tp != null) {
					final WaxEditorItem item = tp.item;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("point added: pos=" + pos + ", val=" + val + ", point=" + tp);
					}
					editorView.deselectAllWaxEditorItems();
					editorView.deselectAllFaderPoints();
					editorView.refresh();
					if (ev.isControlDown()) {
						final int[] sel = editorView.getSelectedTimecodePoints(item);
						// When Control is held, selected indices at or after the new point shift
						// up by one. The loop runs from the highest index down so that a
						// just-moved selection is not deselected again.
						for (int i = sel.length - 1; i >= 0; --i) {
							if (sel[i] >= tp.index) {
								editorView.deselectTimecodePoint(item, sel[i]);
								editorView.selectTimecodePoint(item, sel[i] + 1);
							}
						}
					} else {
						editorView.deselectAllTimecodePoints();
					}
					editorView.selectTimecodePoint(item, tp.index);
					final WaxEditorModel wem = item.getParent();
					if (wem != null) {
						wem.setDirty(true);
					}
					ev.consume();
					validate();
				}
			} else if (!ev.isControlDown() && !ev.isShiftDown()) {
				// A plain press on empty space clears the point selection.
				editorView.deselectAllTimecodePoints();
			}
		}

		if (!ev.isConsumed() && !hideFaderPoints) {
			final FaderPoint fp = getFaderPoint(pos, val);
			if (fp != null) {
				editorView.deselectAllWaxEditorItems();
				editorView.deselectAllTimecodePoints();
				if (ev.isControlDown()) {
					if (editorView.isFaderPointSelected(fp)) {
						editorView.deselectFaderPoint(fp);
					} else {
						editorView.selectFaderPoint(fp);
					}
				} else if (!editorView.isFaderPointSelected(fp)) {
					editorView.deselectAllFaderPoints();
					editorView.selectFaderPoint(fp);
				}
				editorView.refresh();
				ev.consume();
			} else if (!ev.isControlDown() && !ev.isShiftDown()) {
				editorView.deselectAllFaderPoints();
			}
		}

		if (!ev.isConsumed()) {
			try {
				// select model
				final WaxEditorItem tem = getScratchEditorModelRef(pos, val);
				if (tem != null) {
					editorView.deselectAllTimecodePoints();
					editorView.deselectAllFaderPoints();
					if (ev.isControlDown()) {
						if (editorView.isWaxEditorItemSelected(tem)) {
							editorView.deselectWaxEditorItem(tem);
						} else {
							editorView.selectWaxEditorItem(tem);
						}
						editorView.refresh();
					} else if (!editorView.isWaxEditorItemSelected(tem)) {
						editorView.deselectAllWaxEditorItems();
						editorView.selectWaxEditorItem(tem);
						editorView.refresh();
					}
				} else if (!ev.isControlDown() && !ev.isShiftDown()) {
					editorView.deselectAllWaxEditorItems();
					editorView.refresh();
				}
			} catch (IOException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}

		repaint();
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseReleased(final MouseEvent ev) {
		// the mouse is released
		pressed = false;

		if (dragging) {
			final UndoManager undoManager = getUndoManager();
			if (undoManager != null) {
				// Point drags become one edit. Item drags become one compound edit of per-item
				// moves, so a single undo restores every item.
				if (dragFaderMoves != null) {
					undoManager.addEdit(createDragFaderMovesEdit());
				} else if (dragItems == null) {
					undoManager.addEdit(new MoveTimecodePointsEdit(dragPointsOld, dragPointsNew, dragItemMap));
				} else {
					// convert to compound edit
					final CompoundEdit edit = new CompoundEdit();
					final int num = dragItems.length;
					for (int i=0; i<num; i++) {
						final DragItem dm = dragItems[i];
						final WaxEditorItem item = dm.item;
						final double oldStartTime = dm.startTime;
						final double oldStartValue = dm.startValue;
						// The new start values are read from the items themselves, which
						// handleMouseDragged has already moved.
						final double newStartTime = item.getStartTime();
						final double newStartValue = item.getStartValue();
						edit.addEdit(new MoveItemEdit(item, oldStartTime, oldStartValue, newStartTime, newStartValue));
					}
					edit.end();
					undoManager.addEdit(edit);
				}
			}

			// All drag state is cleared, so the next press starts a fresh drag decision.
			dragging = false;
			dragPointsOld = null;
			dragPointsNew = null;
			dragItemMap = null;
			dragItems = null;
			dragFaderMoves = null;
			ev.consume();
			return;
		}
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseClicked(final MouseEvent ev) {
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseEntered(final MouseEvent ev) {
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseExited(final MouseEvent ev) {
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseMoved(final MouseEvent ev) {
	}

	/**
	 * Handles specific mouse-event.
	 * @param ev current mouse event
	 */
	protected void handleMouseDragged(final MouseEvent ev) {

		final int x = getRelativeX(ev.getX());
		final int y = getRelativeY(ev.getY());

		final double pos = getPositionForLocation(x, y);
		final double val = getValueForLocation(x, y);

		// The anchor is set here only when no press stored one, since it starts at -1.
		if (anchorX < 0 && anchorY < 0) {
			anchorX = x;
			anchorY = y;
			anchorPos = pos;
			anchorVal = val;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("mouseDragged: x=" + x + ", y=" + y + ", pos=" + pos + ", val=" + val);
		}

		// The drag mode is chosen once, on the first drag event after a press, from the anchor
		// rather than the current pointer. The order is selected timecode points, then selected
		// fader points, then the item under the anchor.
		if (!dragging && pressed) {
			if (!hideTimecodePoints) {
				final TimecodePoint tp = getTimecodePoint(anchorPos, anchorVal);
				if (tp != null) {
					final WaxEditorItem item = tp.item;
					// A drag starts only when the point under the anchor is already selected.
					// mousePressed selects it, so a press and drag on an unselected point still
					// works.
					if (editorView.isTimecodePointSelected(item, tp.index)) {
						final DragPoint[] points = getUniqueSelectedPoints();
						if (points != null && points.length > 0) {
							final int num = points.length;
							// Each model maps to every item using it, so a rebase in movePoints
							// can move all of them together.
							final Map itemMap = new HashMap();
							final DragPoint[] newPoints = new DragPoint[num];
							for (int i=0; i<num; i++) {
								newPoints[i] = new DragPoint(points[i]);
								ScratchEditorModel sem = newPoints[i].item.getModel();
								if (!itemMap.containsKey(sem)) {
									// collect reference to affected items
									final WaxEditorItem[]  items = getWaxEditorItems(sem);
									itemMap.put(sem, items);
								}
							}
							dragPointsOld = points;
							dragPointsNew = newPoints;
							dragItemMap = itemMap;
							dragging = true;
						}
					}
				}
			}

			if (!dragging && !hideFaderPoints) {
				final FaderPoint fp = getFaderPoint(anchorPos, anchorVal);
				if (fp != null && editorView.isFaderPointSelected(fp)) {
					final FaderPoint[] sel = editorView.getSelectedFaderPoints();
					final int num = sel.length;
					dragFaderMoves = new DragFaderMove[num];
					for (int i=0; i<num; i++) {
						dragFaderMoves[i] = new DragFaderMove(sel[i]);
					}
					dragging = true;
				}
			}

			if (!dragging) {
				// drag model
				if (anchorPos < 0) {
					// A negative anchor time starts no item drag.
					return;
				}
				try {
					WaxEditorItem item = getScratchEditorModelRef(anchorPos, anchorVal);
					if (item != null) {
						editorView.deselectAllTimecodePoints();
						editorView.deselectAllFaderPoints();
						editorView.selectWaxEditorItem(item);
						final WaxEditorItem[] items = editorView.getSelectedWaxEditorItems();
						final int num = items.length;
						final DragItem[] dms = new DragItem[num];
						for (int i=0; i<num; i++) {
							// The loop reuses item, so every selected item is dragged, not only
							// the one under the anchor.
							final DragItem dm = new DragItem(item = items[i], item.getStartTime(), item.getStartValue());
							dms[i] = dm;
						}
						dragItems = dms;
						dragging = true;
					}
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					pressed = false;
				}
			}
		}

		if (dragging) {

			// calculate drag positions
			final double deltaOfs = pos - anchorPos;
			// Deltas are measured from the anchor and applied to the stored original values.
			// Repeated drag events therefore do not add up rounding errors.
			final double deltaVal = val - anchorVal;

			if (dragFaderMoves != null) {
				final int num = dragFaderMoves.length;
				for (int i=0; i<num; i++) {
					final DragFaderMove dm = dragFaderMoves[i];
					final WaxEditorItem item = dm.newItem;
					final ScratchEditorModel sem = item.getModel();
					// The fader move is taken out at its last applied offset before it is put at
					// the new one, because the model keys fader moves by offset.
					sem.removeFaderMove(dm.newOffset);
					dm.newOffset = dm.oldOffset + deltaOfs;
					// The move is clamped so it ends at or before the model end. The lower clamp
					// to minFaderPointOffset runs last, so it wins when the move is longer than
					// the model.
					if (dm.newOffset > sem.getTimeLength() - dm.faderMove.getTimeLength()) {
						// pull to end-position
						dm.newOffset = sem.getTimeLength() - dm.faderMove.getTimeLength();
					}
					if (dm.newOffset < minFaderPointOffset) {
						dm.newOffset = minFaderPointOffset;
					}
					// FIXME check min-point-distance constraints
					sem.putFaderMove(dm.newOffset, dm.faderMove);
					final WaxEditorModel wem = item.getParent();
					if (wem != null) {
						wem.setDirty(true);
					}
				}
				// The view is refreshed before reselecting, because fader points are looked up
				// from the view by their new absolute time.
				editorView.refresh();
				editorView.deselectAllFaderPoints();
				for (int i=0; i<num; i++) {
					final DragFaderMove dm = dragFaderMoves[i];
					final WaxEditorItem item = dm.newItem;
					final ScratchEditorModel sem = item.getModel();
					final WaxEditorModel wem = item.getParent();
					final double startTime = wem.getStartTime() + item.getStartTime() + dm.newOffset;
					final FaderPoint fp = editorView.getFaderPoint(startTime);
					if (fp != null) {
						editorView.selectFaderPoint(fp);
					}
				}
			} else if (dragItems == null) {
				final int num = dragPointsOld.length;
				final DragPoint[] arr = new DragPoint[num];
				movePoints(dragPointsOld, dragPointsNew, arr, deltaOfs, deltaVal, dragItemMap, minPointDistMillis);
				// arr holds the positions just stored and becomes the baseline removed on the next
				// drag event.
				dragPointsNew = arr;
				selectPoints(dragPointsNew);
				editorView.refresh();
			} else {
				final int num = dragItems.length;
				for (int i=0; i<num; i++) {
					final DragItem dm = dragItems[i];
					final WaxEditorItem item = dm.item;
					item.setStartTime(dm.startTime + deltaOfs);
					item.setStartValue(dm.startValue + deltaVal);
					final WaxEditorModel wem = item.getParent();
					if (wem != null) {
						wem.setDirty(true);
					}
				}
				editorView.refresh();
			}

			ev.consume();
			validate();
			repaint();
		}
	}

	/**
	 * Moves specific points and prevents overlapping.
	 * @param dragPointsOld old points
	 * @param dragPointsNew new points
	 * @param arr array to receive result
	 * @param deltaOfs X-offset
	 * @param deltaVal Y-offset
	 * @param itemMap mapping: model to items
	 * @param minPointDistMillis minimal point distance in milliseconds
	 */
	protected static void movePoints(final DragPoint[] dragPointsOld, final DragPoint[] dragPointsNew, final DragPoint[] arr, double deltaOfs, double deltaVal,
			Map itemMap, final double minPointDistMillis) {

		// Works in three passes. Points whose new offset is zero or less become the new start of
		// their model, which rebases the whole model. Points are then removed from their last
		// placed positions. Finally they are re-inserted at the new positions, clamped to
		// minPointDistMillis. The rebase also changes dragPointsOld and dragPointsNew, so later
		// drag events stay relative to the new origin.
		Map affectedStartPoints = null;
		final int num = dragPointsOld.length;
		for (int i=0; i<num; i++) {
			// calculate new points
			final DragPoint np = new DragPoint(dragPointsOld[i]);
			np.offset += deltaOfs;
			np.value += deltaVal;
			arr[i] = np;

			// check if start-point is concering
			if (np.offset <= 0) {

				// An offset of exactly zero is pushed to -minPointDistMillis, so it counts as a
				// point left of the start and forces the rebase below. With minPointDistMillis 0,
				// as in undo and redo, it stays at 0.
				if (np.offset == 0) {
					// decrease offset
					np.offset -= minPointDistMillis;
				}

				final WaxEditorItem item = np.item;
				final ScratchEditorModel sem = item.getModel();
				AffectedStartPoint af;
				if (affectedStartPoints == null) {
					affectedStartPoints = new HashMap();
					af = null;
				} else {
					af = (AffectedStartPoint) affectedStartPoints.get(sem);
				}
				// One entry is kept per model. The point with the smallest new offset wins and
				// becomes that model's new origin. af.current keeps the same point's previous
				// position.
				if (af == null) {
					af = new AffectedStartPoint(sem, dragPointsNew[i], np);
					affectedStartPoints.put(sem, af);
			    } else if (np.offset < af.point.offset) {
			    	af.current = dragPointsNew[i];
			    	af.point = np;
			    }
			}
			// check if we must use old point below
			if (dragPointsNew[i].offset <= 0) {
				// The point was the start point at its previous position, so its model needs a
				// rebase even when the point now moves right. This is recorded the same way as
				// above.
				final WaxEditorItem item = np.item;
				final ScratchEditorModel sem = item.getModel();
				AffectedStartPoint af;
				if (affectedStartPoints == null) {
					affectedStartPoints = new HashMap();
					af = null;
				} else {
					af = (AffectedStartPoint) affectedStartPoints.get(sem);
				}
				if (af == null) {
					af = new AffectedStartPoint(sem, dragPointsNew[i], np);
					affectedStartPoints.put(sem, af);
			    } else if (np.offset < af.point.offset) {
			    	af.current = dragPointsNew[i];
			    	af.point = np;
			    }
			}
		}

		// move all timecode points from all affected start-points
		if (affectedStartPoints != null) {
			Iterator iter = affectedStartPoints.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				final ScratchEditorModel sem = (ScratchEditorModel) me.getKey();
				final AffectedStartPoint af = (AffectedStartPoint) me.getValue();
				DragPoint np = af.point;
				double o = np.offset;
				double v = np.value;

				int size = sem.getTimecodePointCount();
				// All stored points are taken out and re-added relative to the new origin (o, v).
				// If the first stored point lies at or before o, that point becomes the origin.
				// Otherwise, unless the moved point was itself the start, the old origin is kept
				// as an explicit point at (-o, -v).
				if (size > 0) {
					// extract all points
					final double[] px = new double[size];
					sem.getTimecodePointOffsets(0, px, 0, size);
					final double[] py = new double[size];
					sem.getTimecodePointValues(0, py, 0, size);

					// remove all current points
					sem.removeAllTimecodePoints();

					// correct (most recent) point
					if (px[0] <= o) {
						// Zeroing this entry turns it into the old origin. When o is negative, the
						// loop below re-adds it at (-o, -v). Otherwise the loop skips it.
						o = px[0];
						v = py[0];
						px[0] = 0;
						py[0] = 0;
					} else if (af.current.offset > 0) {
						// need start-point
						sem.putTimecodePoint(-o, -v);
					}

					// add move points
					for (int k=0; k<size; k++) {
						// Only points right of the new origin survive, shifted so that o becomes
						// 0. Points at or before it are dropped, because the origin is implicit.
						if (px[k] > o) {
							sem.putTimecodePoint(px[k] - o, py[k] - v);
						}
					}
				}
				// move faders
				size = sem.getFaderMoveCount();
				// Fader moves shift by -o so they keep their absolute time after the rebase.
				if (size > 0) {
					sem.moveFaderMoves(0, size, -o);
				}

				// move reference wax-items
				final WaxEditorItem[] items = (WaxEditorItem[]) itemMap.get(sem);
				if (items != null) {
					final int itemCount = items.length;
					for (int k=0; k<itemCount; k++) {
						// Items sharing this model move their start by +o and +v. Absolute
						// positions of the remaining points stay the same. Example: o = -5, item
						// start 100 and a point at 20 give a point at 25 and item start 95, still
						// 120 absolute.
						items[k].setStartTime(items[k].getStartTime() + o);
						items[k].setStartValue(items[k].getStartValue()+ v);
					}
				}

				// adjust all affected points
				for (int k=0; k<num; k++) {
					// Every drag array is re-expressed relative to the new origin. The caller
					// keeps reusing dragPointsOld as its anchor, so all three arrays must agree.
					if (arr[k].item.getModel() == sem) {
						arr[k].offset -= o;
						arr[k].value -= v;
						dragPointsOld[k].offset -= o;
						dragPointsOld[k].value -= v;
						dragPointsNew[k].offset -= o;
						dragPointsNew[k].value -= v;
					}
				}
			}
		}

		// Points are removed from their last placed positions before any is re-inserted. Otherwise
		// a re-inserted point could be taken for a stale one. Start points are implicit and have
		// nothing to remove.
		for (int i=0; i<num; i++) {
			final DragPoint np = dragPointsNew[i];
			if (np.offset > 0) {
				final WaxEditorItem item = np.item;
				final ScratchEditorModel sem = item.getModel();
				sem.removeTimecodePoint(np.offset);
				final WaxEditorModel wem = item.getParent();
				if (wem != null) {
					wem.setDirty(true);
				}
			}
		}

		for (int i=0; i<num; i++) {
			final DragPoint np = arr[i];
			double ofs = np.offset;
			// Points at zero or below were consumed by the rebase as the new origin.
			if (ofs <= 0) {
				continue;
			}

			final WaxEditorItem item = np.item;
			final ScratchEditorModel sem = item.getModel();

			// check how drag-position would be inserted
			int idx = sem.getTimecodePointIndexFor(ofs);
			// check min-distance to successor
			if (idx < sem.getTimecodePointCount()) {
				// The point is kept at least minPointDistMillis from its neighbours. Example with
				// minimum 1, predecessor at 10 and successor at 20: an offset of 19.6 becomes 19.
				// The predecessor check runs last, so it decides when both limits cannot hold.
				if (sem.getTimecodePointOffsetAt(idx) - ofs < minPointDistMillis) {
					ofs = sem.getTimecodePointOffsetAt(idx) - minPointDistMillis;
				}
			}
			if (idx > 0) {
				// check min-distance to predecessor
				if (ofs - sem.getTimecodePointOffsetAt(idx - 1) < minPointDistMillis) {
					ofs = sem.getTimecodePointOffsetAt(idx - 1) + minPointDistMillis;
				}
			} else {
				// With no predecessor, the offset stays at least minPointDistMillis from the
				// implicit start at 0.
				if (ofs < minPointDistMillis) {
					// too small
					ofs = minPointDistMillis;
				}
			}
			// The clamped offset is written back because the caller stores arr as the next
			// dragPointsNew. The next removal pass must hit the offset that was actually stored.
			np.offset = ofs;

			sem.putTimecodePoint(ofs, np.value);
			final WaxEditorModel wem = item.getParent();
			if (wem != null) {
				wem.setDirty(true);
			}
		}
	}

	/**
	 * Selects specific points.
	 * @param p the points
	 */
	protected void selectPoints(final DragPoint[] p) {
		editorView.deselectAllTimecodePoints();
		final int num = p.length;
		for (int i=0; i<num; i++) {
			final DragPoint dp = p[i];
			// Start points are selected with index -1.
			if (dp.offset > 0) {
				final ScratchEditorModel model = dp.item.getModel();
				// The index is looked up again, because offsets may have moved after clamping.
				final int index = model.getTimecodePointIndexFor(dp.offset);
				if (index >= 0) {
					editorView.selectTimecodePoint(dp.item, index);
				}
			} else {
				editorView.selectTimecodePoint(dp.item, -1);
			}
		}
	}

	/**
	 * The current fader drag as one compound edit: all removals first, then all puts.
	 */
	private CompoundEdit createDragFaderMovesEdit() {
		final CompoundEdit edit = new CompoundEdit();
		final int num = dragFaderMoves.length;
		for (int i=0; i<num; i++) {
			final DragFaderMove dm = dragFaderMoves[i];
			edit.addEdit(new RemoveFaderMoveEdit(dm.oldItem.getParent(), dm.oldItem.getModel(), dm.oldOffset, dm.faderMove));
		}
		for (int i=0; i<num; i++) {
			final DragFaderMove dm = dragFaderMoves[i];
			edit.addEdit(new PutFaderMoveEdit(dm.newItem.getParent(), dm.newItem.getModel(), dm.newOffset, dm.faderMove, null));
		}
		edit.end();
		return edit;
	}

	/**
	 * Cancels current drag operation.
	 */
	protected void cancelDragging() {

		if (!dragging) {
			return;
		}

		if (dragFaderMoves != null) {
			// restore fader-moves to their offsets before the drag
			createDragFaderMovesEdit().undo();
		} else if (dragItems == null) {
			// Point drags take this branch, since they leave dragItems null.
			// undo previous drag operation
			final MoveTimecodePointsEdit edit = new MoveTimecodePointsEdit(dragPointsOld, dragPointsNew, dragItemMap);
			// A new AbstractUndoableEdit starts as done, so undo can be called directly. The edit
			// is not registered with the undo manager.
			edit.undo();
			selectPoints(dragPointsOld);
		} else {
			// undo previous drag operation
			final int num = dragItems.length;
			for (int i=0; i<num; i++) {
				final DragItem dm = dragItems[i];
				final WaxEditorItem item = dm.item;
				final double oldStartTime = dm.startTime;
				final double oldStartValue = dm.startValue;
				final double newStartTime = item.getStartTime();
				final double newStartValue = item.getStartValue();
				final MoveItemEdit edit = new MoveItemEdit(item, oldStartTime, oldStartValue, newStartTime, newStartValue);
				edit.undo();
			}
		}

		// pressed is cleared too, so further drag events do not restart a drag until the next
		// press.
		pressed = false;
		dragging = false;
		dragPointsOld = null;
		dragPointsNew = null;
		dragItemMap = null;
		dragItems = null;
		dragFaderMoves = null;
		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractScratchLineWrapper#handleKeyPressed(java.awt.event.KeyEvent)
	 */
	protected void handleKeyPressed(KeyEvent e){
		// handle key event
		switch (e.getKeyCode()) {
		case KeyEvent.VK_A: {
			if (e.isControlDown()) {
				selectAll();
				e.consume();
			}
			return;
		} case KeyEvent.VK_C: {
			if (e.isControlDown()) {
				try {
					copySelectedElements();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_Y: {
			if (e.isControlDown()) {
				final UndoManager undoManager = getUndoManager();
				if (undoManager != null && undoManager.canRedo()) {
					undoManager.redo();
					// focus current panel
					getPanel().requestViewFocus();
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_Z: {
			if (e.isControlDown()) {
				final UndoManager undoManager = getUndoManager();
				if (undoManager != null && undoManager.canUndo()) {
					undoManager.undo();
					// focus current panel
					getPanel().requestViewFocus();
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_K: {
			if (e.isControlDown()) {
				try {
					cloneSelectedElements();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_X: {
			if (e.isControlDown()) {
				try {
					cutSelectedElements();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_V: {
			if (e.isControlDown()) {
				try {
					pasteElements();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
				e.consume();
			}
			return;
		} case KeyEvent.VK_LEFT: {
			// With Alt, break hands the key to the base wrapper. Every other arrow case returns
			// without it.
			if (e.isAltDown()) {
				// handled by base wrapper
				break;
			}
			if (e.isControlDown()) {
				e.consume();
				startPointMoveTimer(-1, 0, true);
			}
			return;
		} case KeyEvent.VK_RIGHT: {
			if (e.isAltDown()) {
				// handled by base wrapper
				break;
			}
			if (e.isControlDown()) {
				e.consume();
				startPointMoveTimer(1, 0, true);
			}
			return;
		} case KeyEvent.VK_DOWN: {
			if (e.isAltDown()) {
				// handled by base wrapper
				break;
			}
			if (e.isControlDown()) {
				e.consume();
				startPointMoveTimer(0, 1, true);
			}
			return;
		} case KeyEvent.VK_UP: {
			if (e.isAltDown()) {
				// handled by base wrapper
				break;
			}
			if (e.isControlDown()) {
				e.consume();
				startPointMoveTimer(0, -1, true);
			}
			return;
		}
		}

		super.handleKeyPressed(e);
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractScratchLineWrapper#handleKeyReleased(java.awt.event.KeyEvent)
	 */
	protected void handleKeyReleased(KeyEvent e) {
		super.handleKeyReleased(e);
		// handle key event
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT: {
				// Only the axis moving in this key's direction stops, so releasing a key
				// overridden by its opposite is ignored.
				if (pointMoveIncrementX < 0) {
					stopPointMoveTimer(true, false);
				}
				return;
			} case KeyEvent.VK_RIGHT: {
				if (pointMoveIncrementX > 0) {
					stopPointMoveTimer(true, false);
				}
				return;
			} case KeyEvent.VK_DOWN: {
				if (pointMoveIncrementY > 0) {
					stopPointMoveTimer(false, true);
				}
				return;
			} case KeyEvent.VK_UP: {
				if (pointMoveIncrementY < 0) {
					stopPointMoveTimer(false, true);
				}
				return;
			}
		}
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractScratchLineWrapper#handleKeyTyped(java.awt.event.KeyEvent)
	 */
	protected void handleKeyTyped(KeyEvent e) {
		// handle key event
		switch (e.getKeyChar()) {
			// Compares the typed character with key codes; for Escape and Delete these values
			// equal the characters of key-typed events.
			case KeyEvent.VK_ESCAPE: {
				if (dragging) {
					cancelDragging();
				}
				e.consume();
				return;
			} case KeyEvent.VK_DELETE: {
				deleteSelectedElements();
				e.consume();
				return;
			} default: {
				super.handleKeyTyped(e);
				return;
			}
		}
	}

	/**
	 * Starts point move timer for specific directions.
	 * @param incrementX X-increment
	 * @param incrementY Y-increment
	 * @param speedup activate speedup
	 */
	protected void startPointMoveTimer(final int incrementX, final int incrementY, final boolean speedup) {
		if (pointMoveTimer.isRunning()) {
			boolean change = false;
			// While running, a key replaces an axis only when it points the same way but further,
			// or the axis was idle. That axis factor resets to 1.
			if ((incrementX > 0 && incrementX > pointMoveIncrementX) || (incrementX < 0 && incrementX < pointMoveIncrementX)) {
				change = true;
				pointMoveIncrementX = incrementX;
				pointMoveFactorX = 1;
			}
			if ((incrementY > 0 && incrementY > pointMoveIncrementY) || (incrementY < 0 && incrementY < pointMoveIncrementY)) {
				change = true;
				pointMoveIncrementY = incrementY;
				pointMoveFactorY = 1;
			}
			if (!change) {
				return;
			}
			pointMoveSpeedup = speedup;
			pointMoveCounter = 0;
			// One move happens at once, so a short press still moves the points.
			pointMover.actionPerformed(null);
			return;
		}
		pointMoveIncrementX = incrementX;
		pointMoveIncrementY = incrementY;
		pointMoveSpeedup = speedup;
		pointMoveCounter = 0;
		pointMoveFactorX = pointMoveFactorY = 1;
		pointMover.actionPerformed(null);
		// The first repeat waits pointMoveInitialDelay, then repeats every pointMoveDelay, 100 ms
		// and 10 ms by default.
		pointMoveTimer.setInitialDelay(pointMoveInitialDelay);
		pointMoveTimer.setDelay(pointMoveDelay);
		pointMoveTimer.start();
	}

	/**
	 * Stops point move timer for specific directions.
	 * @param stopX X-stop
	 * @param stopY Y-stop
	 */
	protected void stopPointMoveTimer(final boolean stopX, final boolean stopY) {
		if (stopX) {
			pointMoveIncrementX = 0;
		}
		if (stopY) {
			pointMoveIncrementY = 0;
		}
		// The timer stops only when both axes are idle. Releasing one of two held arrows keeps the
		// other moving.
		if (pointMoveIncrementX == 0 && pointMoveIncrementY == 0) {
			pointMoveTimer.stop();
		}
	}

	/**
	 * Removes all selected elements.
	 */
	public void deleteSelectedElements() {
		final UndoManager undoManager = getUndoManager();
		// All removals go into one compound edit, so one undo restores the whole deletion.
		final CompoundEdit edit = new CompoundEdit();

		// remove all points
		final DragPoint[] points = getUniqueSelectedPoints();
		boolean deleteStartPoints = false;
		final int num = (points == null)? 0 : points.length;
		// Stored points are removed before start points. Removing a start point rebases the model
		// and would invalidate offsets captured from the selection.
		for (int i=0; i<num; i++) {
			final double ofs = points[i].offset;
			if (ofs > 0) {
				final WaxEditorItem item = points[i].item;
				final ScratchEditorModel sem = item.getModel();
				final double val = sem.removeTimecodePoint(ofs);
				if (undoManager != null) {
					edit.addEdit(new RemoveTimecodePointEdit(sem, ofs, val));
				}
			} else {
				deleteStartPoints = true;
			}
		}
		if (deleteStartPoints) {
			for (int i=0; i<num; i++) {
				double ofs = points[i].offset;
				if (ofs > 0) {
					continue;
				}
				WaxEditorItem item = points[i].item;
				final ScratchEditorModel sem = item.getModel();
				WaxEditorModel parent = item.getParent();
				final int size = sem.getTimecodePointCount();
				// Removing the start makes the first stored point the new origin. A model with no
				// stored points has only its start, so every item using it is removed instead.
				if (size > 0) {
					double val;
					ofs = sem.getTimecodePointOffsetAt(0);
					val = sem.getTimecodePointValueAt(0);
					final WaxEditorItem[] items = getWaxEditorItems(sem);
					removeTimecodeStartPoint(sem, items, ofs, val);
					if (undoManager != null) {
						edit.addEdit(new RemoveTimecodeStartPointEdit(sem, items, ofs, val));
					}
				} else {
					// remove all references
					final WaxEditorItem[] items = getWaxEditorItems(sem);
					for (int k=0; k<items.length; k++) {
						item = items[k];
						parent = item.getParent();
						if (parent != null) {
							parent.removeItem(item);
							if (undoManager != null) {
								edit.addEdit(new RemoveItemEdit(parent, item));
							}
						}
					}
				}
			}
		}

		// remove all fader-points
		final FaderPoint[] fps = editorView.getSelectedFaderPoints();
		if (fps.length > 0) {
			editorView.deselectAllFaderPoints();
			for (int i=0; i<fps.length; i++) {
				final FaderPoint fp = fps[i];
				final WaxEditorItem item = fp.getWaxEditorItem();
				final ScratchEditorModel sem = item.getModel();
				final FaderMove fm = sem.removeFaderMove(fp.getStartOffset());
				// An edit is recorded only when a fader move was actually removed.
				if (fm != null && undoManager != null) {
					edit.addEdit(new RemoveFaderMoveEdit(item.getParent(), sem, fp.getStartOffset(), fm));
				}
			}
		}

		// remove all wax-models
		final WaxEditorItem[] models = editorView.getSelectedWaxEditorItems();
		if (models.length > 0) {
			editorView.deselectAllWaxEditorItems();
			for (int i=0; i<models.length; i++) {
				final WaxEditorItem item = models[i];
				final WaxEditorModel wem = item.getParent();
				if (wem != null) {
					wem.removeItem(item);
					if (undoManager != null) {
						edit.addEdit(new RemoveItemEdit(wem, item));
					}
				}
			}
		}

		if (undoManager != null) {
			edit.end();
			undoManager.addEdit(edit);
		}

		editorView.deselectAllTimecodePoints();

		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Clones all selected elements.
	 * @throws Exception if an error occurred
	 */
	public void cloneSelectedElements() throws Exception {

		final WaxEditorItem[] refs = editorView.getSelectedWaxEditorItems();
		if (refs.length < 1) {
			return;
		}

		// build scratch-item list
		final ArrayList beans = new ArrayList(refs.length);
		for (int i=0; i<refs.length; i++) {
			final WaxEditorItem ref = refs[i];
			if (ref != null) {
				// Only a reference is stored; the clone is made at paste time.
				beans.add(new CloningWaxEditorItem(ref));
			}
		}

		// store into clipboard
		getClipboardManager().setContents(beans, null, null);

		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Copies all selected elements.
	 * @throws Exception if an error occurred
	 */
	public void copySelectedElements() throws Exception {

		final WaxEditorItem[] refs = editorView.getSelectedWaxEditorItems();
		if (refs.length < 1) {
			return;
		}

		// build scratch-item list
		final ArrayList beans = new ArrayList(refs.length);
		for (int i=0; i<refs.length; i++) {
			final WaxEditorItem ref = refs[i];
			if (ref != null) {
				// A copy is made now, so later edits to the original do not reach the clipboard.
				WaxEditorItem copy = ref.createCopy();
				if (copy != null) {
					beans.add(copy);
				}
			}
		}

		// store into clipboard
		getClipboardManager().setContents(beans, null, null);

		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Cuts all selected elements.
	 */
	public void cutSelectedElements() {

		final WaxEditorItem[] refs = editorView.getSelectedWaxEditorItems();
		if (refs.length < 1) {
			// With no item selected, cut splits models at the selected points.
			splitScratchEditorModels();
			return;
		}

		// build scratch-item list
		final ArrayList beans = new ArrayList(refs.length);
		for (int i=0; i<refs.length; i++) {
			final WaxEditorItem ref = refs[i];
			// The cut items are stored as they are. deleteSelectedElements then removes them from
			// their parent, so paste can add them without copying.
			beans.add(ref);
		}

		// store into clipboard
		getClipboardManager().setContents(beans, null, null);

		// remove all selected
		deleteSelectedElements();
	}

	/**
	 * Paste elements from clipboard.
	 * @throws Exception if an error occurred
	 */
	public void pasteElements() throws Exception {

		// get current clipboard objects
		final ClipboardManager clip = getClipboardManager();
		if (clip == null) {
			return;
		}
		final Collection objects = clip.getObjects();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pasteElements: " + objects);
		}
		if (objects == null) {
			return;
		}

		if (objects.isEmpty()) {
			return;
		}

		// get line instance
		final Line studioLine = getLine();
		if (studioLine == null || !(studioLine instanceof EditorLine)) {
			return;
		}
		final EditorLine editorLine = (EditorLine) studioLine;

		// get valid wax-model for paste position
		WaxEditorModel parent = getWaxEditorModel(anchorPos, anchorVal);
		// The paste target is the latest model starting at or before the anchor time, or a new
		// model at time 0 when there is none.
		final double startTime = anchorPos - (parent == null ? 0d : parent.getStartTime());
		final double startValue = anchorVal;

		// add scratch-models
		for (Iterator i=objects.iterator(); i.hasNext(); ) {

			// get next object
			final Object obj = i.next();

			// check object reference
			if (obj == null) {
				continue;
			}

			if (obj instanceof WaxEditorModel) {
				// whole model to add
				final WaxEditorModel wem = (WaxEditorModel) obj;
				// add model to scratch line
				editorLine.getMutableChunkModel().addChunk(wem);
				getUndoManager();
				continue;
			}

			if (obj instanceof WaxEditorItem) {
				// check for clone reference
				final WaxEditorItem itemObj = (WaxEditorItem) obj;
				final WaxEditorItem theItem;
				// A clone reference creates its copy at paste time, so later changes to the
				// original are included.
				if (itemObj instanceof CloningWaxEditorItem) {
					final CloningWaxEditorItem cloning = (CloningWaxEditorItem) itemObj;
					final WaxEditorItem orig = cloning.getItem();
					if (orig == null) {
						continue;
					}
					theItem = orig.createClone();
				} else {
					// check if its comming from this clip-board
					if (itemObj.getParent() == null) {
						// add as is
						theItem = itemObj;
					} else {
						// put new model
						theItem = itemObj.createCopy();
					}
				}
				// Items without a parent, such as cut items, are added as they are. Items still in
				// a model are copied, so one instance never sits in two models.
				if (theItem != null) {
					// startTime is relative to the target model's start.
					theItem.setStartTime(startTime);
					theItem.setStartValue(startValue);
					if (parent == null) {
						// no model at or before the anchor => add a new wax-model at time 0
						parent = new DefaultWaxEditorModel();
						editorLine.getMutableChunkModel().addChunk(parent);
					}
					parent.addItem(theItem);
					UndoManager undoManager = getUndoManager();
					if (undoManager != null) {
						undoManager.addEdit(new AddItemEdit(parent, theItem));
					}
				}
				continue;
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Unsupported object: " + obj.getClass() + " => " + obj.toString());
			}
		}

		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Creates a new fader click fader-move.
	 * @return created fader click fader-move
	 */
	protected FaderClick createFaderClick() {
		DefaultFaderClick move = new DefaultFaderClick();
		move.setAttackDuration(20);
		move.setPeakValue(0.0f);
		move.setReleaseDuration(20);
		move.setTargetValue(1.0f);
		move.setTimeLength(100);
		return move;
	}

	/**
	 * Inserts a new fader-click at current anchor- position and value.
	 *
	 */
	public void insertFaderClick() {

		// get current anchor
		double pos = anchorPos;
		double val = anchorVal;

		// prepare new fader-click
		final FaderClick move = createFaderClick();
		// center click around XY
		pos -= move.getAttackDuration() + (move.getTimeLength() - move.getAttackDuration() - move.getReleaseDuration()) / 2;
		// The start moves back by the attack plus half the middle part. With attack 20, length 100
		// and release 20 that is 50, so the click is centred on the anchor.
		final FaderMovePoint point = putFaderMove(pos, val, move);

		if (point == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("FaderMove inserted: pos=" + pos + ", val=" + val + ", move=" + move);
		}

		// select fader-click
		editorView.deselectAllWaxEditorItems();
		editorView.deselectAllTimecodePoints();
		editorView.refresh();
		editorView.deselectAllTimecodePoints();
		final WaxEditorItem item = point.item;
		final WaxEditorModel wem = item.getParent();
		final ScratchEditorModel sem = item.getModel();
		// The fader point is looked up by its absolute time, so the view must be refreshed first.
		final double x = wem.getStartTime() + item.getStartTime() + sem.getFaderMoveOffsetAt(point.index);
		final FaderPoint fp = editorView.getFaderPoint(x);
		if (fp != null) {
			editorView.selectFaderPoint(fp);
		}

		validate();
		repaint();
	}

	/**
	 * Inserts a new timecode-point at current anchor-position and value.
	 *
	 */
	public void insertTimecodePoint() {

		// get current anchor
		double pos = anchorPos;
		double val = anchorVal;
		final TimecodePoint tp = putTimecodePoint(pos, val);

		if (tp == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("point inserted: pos=" + pos + ", val=" + val + ", point=" + tp);
		}

		// deselect all and select inserted point
		editorView.deselectAllWaxEditorItems();
		editorView.refresh();
		editorView.deselectAllTimecodePoints();
		editorView.selectTimecodePoint(tp.item, tp.index);

		validate();
		repaint();
	}

	/**
	 * Shows the insert scratch-pattern dialog.
	 */
	public void showInsertScratchPatternDialog() {
		WaxEditorModel parent = null;
		WaxEditorItem targetItem = null;
		double startTime = 0;
		double startValue = 0;

		// check if we can start scratching at scratch-editor-model
		if (editorView.getSelectedWaxEditorItemCount() == 1) {
			final WaxEditorItem[] selItems = editorView.getSelectedWaxEditorItems();
			if (selItems != null && selItems.length == 1) {
				final WaxEditorItem item = selItems[0];
				if (item != null) {
					parent = item.getParent();
					final ScratchEditorModel model = item.getModel();
					if (parent != null && model != null) {
						targetItem = item;
						// With exactly one item selected, insertion starts at its end and
						// continues from its last point value.
						final double itemEndTime = item.getStartTime() + model.getTimeLength();
						startTime = itemEndTime;
						startValue = item.getStartValue();
						final int num = model.getTimecodePointCount();
						if (num > 0) {
							startValue += model.getTimecodePointValueAt(num - 1);
						}
					}
				}
			}
		}

		if (parent == null) {
			parent = getWaxEditorModel(anchorPos, anchorVal);
			if (parent != null) {
				startTime = anchorPos - parent.getStartTime();
				startValue = anchorVal;
			}
		}
		if (parent== null) {
			return;
		}
		// The dialog and pattern list are built once and reused. Providers added later are not
		// picked up.
		if (scratchGeneratorDialog == null) {
			scratchGeneratorPanel = new ScratchGeneratorPanel();
			scratchGeneratorPanel.setEditorLineWrapper(this);
			final List scratchPatternList= new LinkedList();
			final ScratchPatternProvider[] providers = getPanel().getScratchPatternProviders();
			if (providers != null) {
				for (int i=0; i<providers.length; i++) {
					final ScratchPatternProvider provider = providers[i];
					if (provider == null) {
						continue;
					}
					final ScratchPattern[] patterns = provider.getScratchPatterns();
					if (patterns == null) {
						continue;
					}
					for (int k=0; k<patterns.length; k++) {
						final ScratchPattern pattern = patterns[k];
						if (pattern != null) {
							scratchPatternList.add(pattern);
						}
					}
				}
			}
			final ScratchPattern[] scratchPatterns = (ScratchPattern[]) (ScratchPattern[]) scratchPatternList.toArray(new ScratchPattern[scratchPatternList.size()]);
			scratchGeneratorPanel.setScratchPatterns(scratchPatterns);
			final Window window = SwingUtilities.getWindowAncestor(getPanel());
			final JDialog dialog;
			if (window != null && window instanceof JFrame) {
				dialog = new JDialog((JFrame)window);
			} else {
				dialog = new JDialog();
			}
			(scratchGeneratorDialog = dialog).setModal(false);
			scratchGeneratorPanel.setDialog(scratchGeneratorDialog);
			scratchGeneratorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			final JPanel contentPane = new JPanel();
			contentPane.setLayout(new GridLayout(1, 1));
			contentPane.add(scratchGeneratorPanel);
			scratchGeneratorDialog.setTitle("Scratch Generator");
			scratchGeneratorDialog.setContentPane(contentPane);
			scratchGeneratorDialog.pack();
			Tools.centerWindow(getPanel(), scratchGeneratorDialog);
		}

		// set target line-editor instance
		scratchGeneratorPanel.setTargetWaxEditorModel(parent);
		scratchGeneratorPanel.setTargetWaxEditorItem(targetItem);
		scratchGeneratorPanel.setInsertTimePosition(startTime);
		scratchGeneratorPanel.setInsertNeedlePosition(startValue);

		// show dialog
		if (scratchGeneratorDialog.isVisible()) {
			scratchGeneratorDialog.toFront();
		} else {
			scratchGeneratorDialog.setVisible(true);
		}
	}

	/**
	 * Puts a specific wax-item to a target wax-model.
	 * @param item the item to put
	 * @param target the target wax-model
	 * @return true on success, false on error
	 */
	public boolean insertWaxEditorItem(final WaxEditorItem item, final WaxEditorModel target) {
		if (item == null || target == null) {
			return false;
		}

		// check if item is still in use
		if (item.getParent() != null) {
			// An item already in a model is refused, so one instance never sits in two parents.
			return false;
		}

		// add item to target model
		target.addItem(item);

		// add undo edit
		UndoManager undoManager = getUndoManager();
		if (undoManager != null) {
			undoManager.addEdit(new AddItemEdit(target, item));
		}

		if (editorView != null) {
			// focus added model
			editorView.deselectAllWaxEditorItems();
			editorView.selectWaxEditorItem(item);
		}
		validate();
		repaint();
		return true;
	}

	/**
	 * Appends a specific scratch-editor-model to a target model.
	 * @param item target model to append to
	 * @param model model of appending
	 * @return true on success, false on error
	 */
	public boolean appendScratchEditorModel(final WaxEditorItem item, final ScratchEditorModel model) {
		if (item == null || model == null) {
			return false;
		}

		final ScratchEditorModel sem = item.getModel();
		if (sem == null) {
			return false;
		}

		// calculate offset and value
		double insertOffset = sem.getTimeLength();
		// Appended points start at the current end time, and their values continue from the last
		// point, 0 if none. Example: length 500 and last value 30 put a point at (10, 5) at (510,
		// 35).
		double insertValue = 0;
		int num = sem.getTimecodePointCount();
		if (num > 0) {
			insertValue = sem.getTimecodePointValueAt(num - 1);
		}

		// append new model at end
		CompoundEdit edit = new CompoundEdit();
		int tn = model.getTimecodePointCount();
		for (int i=0; i<tn; i++) {
			double offset = insertOffset + model.getTimecodePointOffsetAt(i);
			double value = insertValue + model.getTimecodePointValueAt(i);
			// No previous value exists, so undo only removes the appended point.
			final Double oldValue = null;
			sem.putTimecodePoint(offset, value);
			edit.addEdit(new PutTimecodePointEdit(sem, offset, value, oldValue));
		}
		int fn = model.getFaderMoveCount();
		for (int i=0; i<fn; i++) {
			double offset = insertOffset + model.getFaderMoveOffsetAt(i);
			FaderMove value = model.getFaderMoveAt(i);
			FaderMove oldValue = null;
			sem.putFaderMove(offset, value);
			edit.addEdit(new PutFaderMoveEdit(item.getParent(), sem, offset, value, oldValue));
		}
		edit.end();
		final UndoManager undoManager = getUndoManager();
		if (undoManager != null) {
			undoManager.addEdit(edit);
		}
		WaxEditorModel wem = item.getParent();
		if (wem != null) {
			wem.itemChanged(item);
		}

		// repaint view
		validate();
		repaint();
		return true;
	}

	/**
	 * Splits all scratch-editor-models associated with a selected point.
	 * This operation can be applied to all points that are greater than zero.
	 */
	public void splitScratchEditorModels() {

		// get all selected points
		final DragPoint[] points = getUniqueSelectedPoints();
		if (points == null || points.length < 1) {
			return;
		}

		// iterate all selected timecode-points and map all referenced to model
		Set set;
		final Map map = new HashMap();
		for (int i=0; i<points.length; i++) {
			final WaxEditorItem item = points[i].item;
			final ScratchEditorModel model = item.getModel();
			final double offset = points[i].offset;

			if (offset <= 0) {
				// start-point ignored
				continue;
			}


			final int size = model.getTimecodePointCount();
			int index = model.getTimecodePointIndexFor(offset);
			// Start points and the last point are skipped, because a split there would give an
			// empty part.
			if (index < 0 || (index + 1) >= size) {
				// the point does not match defined state
				continue;
			}
			final double check = model.getTimecodePointOffsetAt(index);
			// Guards against the index lookup returning a neighbouring point; those selections are
			// skipped.
			if (check != offset) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Unexpected point offset: " + check + " != " + offset);
				}
				continue;
			}

			set = (Set) map.get(model);
			if (set == null) {
				// A TreeSet keeps indices ascending, which splitScratchEditorModel relies on.
				set = new TreeSet();
				map.put(model, set);
			}
			set.add(Data.toInteger(index));
		}

		if (map.isEmpty()) {
			return;
		}

		// iterate all points having a host to split
		// and create new models
		for (Iterator i=map.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry me = (Map.Entry) i.next();
			final ScratchEditorModel sem = (ScratchEditorModel) me.getKey();
			set = (Set) me.getValue();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Split: model=" + sem + ", indices=" + set);
			}
			final Integer[] indexes = (Integer[]) (Integer[]) set.toArray(new Integer[set.size()]);
			final int num = indexes.length;
			final int[] indices2 = new int[num];
			for (int k=0; k<num; k++) {
				indices2[k] = indexes[k].intValue();
			}

			// split current model to referenced index
			splitScratchEditorModel(sem, indices2);
		}

		// FIXME split fader-moves also with new group?

		editorView.deselectAllTimecodePoints();
		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Splits a scratch-model at specific indices.
	 * @param model the model to split
	 * @param indices point indices to split
	 * @return true on success
	 */
	protected boolean splitScratchEditorModel(final ScratchEditorModel model, final int[] indices) {
		final int splitCount = indices.length;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Splitting model: points=" + splitCount + ", model=" + model);
		}
		if (splitCount < 1) {
			return true;
		}

		// iterate all points to split model
		final int size = model.getTimecodePointCount();
		// indices must be ascending, as the TreeSet in splitScratchEditorModels provides. Each
		// split point ends the preceding part and becomes origin (0, 0) of a new model.
		for (int i=0; i<splitCount; i++) {
			final int index = indices[i];

			// retrieve referenced offset and value at point index
			final double offset = model.getTimecodePointOffsetAt(index);
			final double value = model.getTimecodePointValueAt(index);
			final int count;
			final double endOffset;
			if (i + 1 < splitCount) {
				// The copied range reaches up to and including the next split point, which also
				// ends this segment. Example: points 0 to 5 split at 2 and 4 copy points 3 and 4
				// relative to 2, then point 5 relative to 4.
				count = indices[i + 1] - index;
				endOffset = model.getTimecodePointOffsetAt(indices[i + 1]);
			} else {
				count = size - 1 - index;
				endOffset = -1;
			}

			int moveIndex = -1;
			int moveCount = 0;
			int moves = model.getFaderMoveCount();
			for (int k=0; k<moves; k++) {
				final double faderMoveOfs = model.getFaderMoveOffsetAt(k);
				// Fader moves strictly after the split offset and before the next split offset
				// move into the new model.
				if (faderMoveOfs > offset) {
					// found
					moveIndex = k;
					break;
				}
			}
			if (moveIndex >= 0) {
				moveCount = moves - moveIndex;
				if (endOffset >= 0) {
					for (int k=moveIndex; k<moves; k++) {
						final double faderMoveOfs = model.getFaderMoveOffsetAt(k);
						if (faderMoveOfs >= endOffset) {
							moveCount = k - moveIndex;
							break;
						}
					}
				}
			}

			// create split model
			ScratchEditorModel split = new DefaultScratchEditorModel(count, moveCount);
			int end = index + 1 + count;
			for (int k=index + 1; k<end; k++) {
				// copy point and adjust offset and value to zero
				split.putTimecodePoint(model.getTimecodePointOffsetAt(k) - offset, model.getTimecodePointValueAt(k) - value);
			}

			// copy/remove all associated fader-moves
			end = moveIndex + moveCount;
			for (int k=moveIndex; k<end; k++) {
				// copy point
				split.putFaderMove(model.getFaderMoveOffsetAt(k) - offset, model.getFaderMoveAt(k));
				// FIXME create undo-edit
			}
			// Removal runs from the highest index down, so lower indices stay valid.
			for (int k=end-1; k>=moveIndex; k--) {
				// remove move
				model.removeFaderMoveAt(k);
			}

			// put clone/copy of this model to all affected references
			final WaxEditorItem[] items = getWaxEditorItems(model);
			for (int k=0; k<items.length; k++) {
				final WaxEditorItem item = items[k];
				final WaxEditorModel itemParent = item.getParent();
				if (itemParent != null) {
					// Every item using the model gets a new item, shifted by the split point's
					// offset and value and inheriting interpolation, auto-connect and editable.
					final DefaultWaxEditorItem splitItem = new DefaultWaxEditorItem(split);
					splitItem.setStartTime(item.getStartTime() + offset);
					splitItem.setStartValue(item.getStartValue() + value);
					splitItem.setInterpolation(item.getInterpolation());
					splitItem.setAutoConnect(item.isAutoConnect());
					splitItem.setEditable(item.isEditable());
					itemParent.addItem(splitItem);
					// FIXME register undo-edit
				}
			}
		}

		// remove all points since index and adjust preceding model
		final int index = indices[0];
		// The original keeps points up to and including the first split point. Removal from the
		// end keeps indices stable.
		for (int i=size-1; i>index; i--) {
			// remove all points one by one
			model.removeTimecodePointAt(i);
			// FIXME register undo-edit
		}

		return true;
	}

	/**
	 * Gets all references for target scratch-editor-model.
	 * @param model the target scratch-editor-model
	 * @return all references for target scratch-editor-model.
	 */
	protected WaxEditorItem[] getWaxEditorItems(final ScratchEditorModel model) {
		final WaxEditorLineView view = editorView;
		final int num = (view == null)? 0 : view.getWaxEditorModelCount();
		List list = new LinkedList();
		for (int k=0; k<num; k++) {
			final WaxEditorModel wem = view.getWaxEditorModelAt(k);
			final int itemCount = wem.getItemCount();
			for (int j=0; j<itemCount; j++) {
				final WaxEditorItem item = wem.getItemAt(j);
				// Compared by identity; several items can share one model.
				if (item.getModel() == model) {
					list.add(item);
				}
			}
		}

		return (WaxEditorItem[]) (WaxEditorItem[]) list.toArray(new WaxEditorItem[list.size()]);
	}

	/**
	 * Gets all unique selected points as drag-references.
	 * The maximum count is the sum of all timecode-points.
	 * @return array containing unique points
	 */
	protected DragPoint[] getUniqueSelectedPoints() {
		// result
		final Set points = new HashSet();
		// Indices are collected per model, so a model shared by several items yields each point
		// once. The first item seen supplies the item reference. The result order is unspecified.
		final Map indexMap = new HashMap(); // ScratchEditorModel => Set
		// iterate all selected timecode-points
		final WaxEditorItem[] items = editorView.getWaxEditorItemsForSelectedPoints();
		for (int j=0; j<items.length; j++) {
			final WaxEditorItem item = items[j];
			final ScratchEditorModel model = item.getModel();
			final int[] sel = editorView.getSelectedTimecodePoints(item);
			int idx;
			Set indexSet;
			Integer key;

			final int num = sel.length;
			if (num < 1) {
				continue;
			}
			indexSet = (Set) indexMap.get(model);
			if (indexSet == null) {
				indexSet = new HashSet();
				indexMap.put(model, indexSet);
			}
			for (int i=0; i<num; i++) {
				idx = sel[i];
				key = Data.toInteger(idx);
				if (!indexSet.add(key)) {
					continue;
				}
				final double ofs, val;
				if (idx >= 0) {
					ofs = model.getTimecodePointOffsetAt(idx);
					val = model.getTimecodePointValueAt(idx);
				} else {
					// Index -1 is the start point, represented as offset 0 and value 0.
					ofs = 0;
					val = 0;
				}
				points.add(new DragPoint(item, ofs, val));
			}
		}
		return (DragPoint[]) (DragPoint[]) points.toArray(new DragPoint[points.size()]);
	}

	/**
	 * Moves all selected points by pixel-increments in x and y direction.
	 * @param x X-increment
	 * @param y Y-increment
	 */
	public void moveSelectedPointsXY(final double x, final double y) {
		// millisconds to view units
		double millisPerUnit = 1000d / zoomRate;
		// time to view units
		double timePerUnit = millisPerUnit;

		double incOfs, incVal;
		switch (getOrientation()) {
			case 0: {
				incOfs = x * millisPerUnit;
				// The value is negated unless inverted, which matches getValueForLocation. Pixel
				// steps become milliseconds at 1000 / zoomRate each.
				incVal = (isInvertedDirection())? y * timePerUnit : -y * timePerUnit;
				moveSelectedPoints(incOfs, incVal);
				break;
			} case 2: {
				incOfs = y * millisPerUnit;
				incVal = (isInvertedDirection())? x * timePerUnit : -x * timePerUnit;
				moveSelectedPoints(incOfs, incVal);
				break;
			}
		}
	}

	/**
	 * Moves all selected points by logical increments in x and y direction.
	 * @param incOfs x offset
	 * @param incVal y offset
	 */
	public void moveSelectedPoints(double incOfs, double incVal) {
		final DragPoint[] movePointsOld = getUniqueSelectedPoints();
		final int num = movePointsOld.length;
		if (num < 1) {
			return;
		}
		final Map itemMap = new HashMap();
		final DragPoint[] movePointsNew = new DragPoint[num];
		for (int i=0; i<num; i++) {
			movePointsNew[i] = new DragPoint(movePointsOld[i]);
			final WaxEditorItem item = movePointsNew[i].item;
			final ScratchEditorModel sem = item.getModel();
			if (!itemMap.containsKey(sem)) {
				// collect reference to affected items
				final WaxEditorItem[]  items = getWaxEditorItems(sem);
				itemMap.put(sem, items);
			}
		}

		final DragPoint[] arr = new DragPoint[num];
		movePoints(movePointsOld, movePointsNew, arr, incOfs, incVal, itemMap, minPointDistMillis);
		selectPoints(arr);
		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Selects all points in current view.
	 */
	public void selectAll() {
		if (editorView != null) {
			editorView.deselectAllTimecodePoints();
			editorView.selectAllWaxEditorItems();
			editorView.refresh();
		}
		repaint();
	}

	/**
	 * Shows properties dialog for current selected points.
	 */
	public void showProperties() {
		final PropertiesPanel panel = createPropertiesPanel();
		if (panel == null) {
			return;
		}

		String title = panel.getTitle();
		if (title == null) {
			title = "Properties";
		}
		Object message = panel;
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		// A plain message, so no icon is shown.
		int messageType = JOptionPane.PLAIN_MESSAGE;
		Icon icon = null;

		int rc = JOptionPane.showConfirmDialog(getPanel(), message, title, optionType, messageType, icon);
		if (rc != JOptionPane.OK_OPTION) {
			return;
		}

		panel.apply();
		editorView.refresh();
		validate();
		repaint();
	}

	/**
	 * Gets properties panel matching the current selection.
	 * @return properties panel matching the current selection or null
	 */
	protected PropertiesPanel createPropertiesPanel() {

		// A selected fader click takes precedence over selected items, and only the first selected
		// element is edited.
		if (editorView.getSelectedFaderPointCount() > 0) {
			final FaderPoint[] points = editorView.getSelectedFaderPoints();
			if (points.length > 0) {
				final FaderPoint fp = points[0];
				final FaderMove fm = fp.getFaderMove();
				if (fm != null && fm instanceof DefaultFaderClick) {
					final DefaultFaderClick fc = (DefaultFaderClick) fm;
					final FaderClickPropertiesPanel propertiesPanel = new FaderClickPropertiesPanel();
					propertiesPanel.setTitle("Fader Click Properties");
					propertiesPanel.setFaderClick(fc);
					return propertiesPanel;
				}
			}
		}

		if (editorView.getSelectedWaxEditorItemCount() > 0) {
			final WaxEditorItem[] modelRefs = editorView.getSelectedWaxEditorItems();
			if (modelRefs.length > 0) {
				final WaxEditorItem ref = modelRefs[0];
				if (ref != null) {
					final WaxEditorItemPropertiesPanel panel = new WaxEditorItemPropertiesPanel();
					panel.setTitle("Scratch Model Properties");
					panel.setInterpolatorRegistry(interpolatorRegistry);
					panel.setItem(ref);
					return panel;
				}
			}
		}

		return null;
	}

	/**
	 * Gets all wax-editor-items having selected points.
	 * @return array of wax-items or null
	 */
	public WaxEditorItem[] getWaxEditorItemsForSelectedPoints() {
		return editorView.getWaxEditorItemsForSelectedPoints();
	}

	/**
	 * Gets count of all selected wax-items.
	 * @return count of all selected wax-items
	 */
	public int getSelectedWaxEditorItemCount() {
		return editorView.getSelectedWaxEditorItemCount();
	}

	/**
	 * Gets count of all selected fader-points.
	 * @return count of all selected fader-points
	 */
	public int getSelectedFaderPointCount() {
		return editorView.getSelectedFaderPointCount();
	}

	/**
	 * Are the timecode points hidden?
	 * @return true for hidden, false for visible
	 */
	public boolean isHideTimecodePoints() {
		return hideTimecodePoints;
	}

	/**
	 * Sets the timecode points hidden.
	 * @param hideTimecodePoints true for hidden, false for visible
	 */
	public void setHideTimecodePoints(boolean hideTimecodePoints) {
		this.hideTimecodePoints = hideTimecodePoints;
	}

	/**
	 * Are the fader points hidden?
	 * @return true for hidden, false for visible
	 */
	public boolean isHideFaderPoints() {
		return hideFaderPoints;
	}

	/**
	 * Sets the fader points hidden.
	 * @param hideFaderPoints true for hidden, false for visible
	 */
	public void setHideFaderPoints(boolean hideFaderPoints) {
		this.hideFaderPoints = hideFaderPoints;
	}

	/**
	 * Gets maximum distance for a model to be picked in pixel.
	 * @return the maxModelDistance
	 */
	public double getMaxModelDistance() {
		return maxModelDistance;
	}

	/**
	 * Sets maximum distance for a model to be picked in pixel.
	 * @param maxModelDistance the maxModelDistance to set
	 */
	public void setMaxModelDistance(double maxModelDistance) {
		this.maxModelDistance = maxModelDistance;
	}

	/**
	 * Gets current clipboard manager.
	 * @return clipboard manager reference or null
	 */
	public ClipboardManager getClipboardManager() {
		return clipboardManager;
	}

	/**
	 * Assigns current parent clipboard manager
	 * @param clipboardManager the clipboard manager to set
	 */
	public void setClipboardManager(ClipboardManager clipboardManager) {
		this.clipboardManager = clipboardManager;
	}

	/**
	 * Gets associated bean drop support.
	 * @return bean drop support or null
	 */
	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}

	/**
	 * Sets associated bean drop support.
	 * @param beanDropSupport the beanDropSupport
	 */
	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}

	/**
	 * Helper to move point.
	 * @param orig model that must contain a start point
	 * @param items items referenced by model
	 * @param rel delta-offset
	 * @param rv delta-value
	 */
	protected static void putTimecodeStartPoint(final ScratchEditorModel orig, WaxEditorItem[] items, final double rel, final double rv) {
		// move all timecode-points
		int size = orig.getTimecodePointCount();
		// Shifts every point and fader move by rel and rv, so the old origin lands at (rel, rv).
		// The items then move back by the same amount, keeping absolute positions. Example: item
		// start 1000 and a click at 900 give rel 100. A point at 50 becomes 150, still 1050
		// absolute.
		orig.moveTimecodePoints(0, size, rel, rv);
		// move all fader-moves
		size = orig.getFaderMoveCount();
		orig.moveFaderMoves(0, size, rel);
		// With rel 0, no extra point is added and only the values shift.
		if (rel > 0) {
			// prepare model as start
			orig.putTimecodePoint(rel, rv);
		}
		int num = items.length;
		for (int i = 0; i<num; i++) {
			final WaxEditorItem item = items[i];
			item.setStartTime(item.getStartTime() - rel);
			item.setStartValue(item.getStartValue() - rv);
		}
	}

	/**
	 * Helper to revert putTimecodePoint.
	 * @param orig model that must contain a start point
	 * @param items items referenced by model
	 * @param rel delta-offset
	 * @param rv delta-value
	 */
	protected static void removeTimecodeStartPoint(final ScratchEditorModel orig, WaxEditorItem[] items, final double rel, final double rv) {
		// Exact inverse of putTimecodeStartPoint. The inserted origin point is removed before
		// shifting back, so it is not moved to a negative offset.
		if (rel > 0) {
			orig.removeTimecodePoint(rel);
		}
		// move all timecode-points
		int size = orig.getTimecodePointCount();
		orig.moveTimecodePoints(0, size, -rel, -rv);
		// move all fader-moves
		size = orig.getFaderMoveCount();
		orig.moveFaderMoves(0, size, -rel);
		int num = items.length;
		for (int i = 0; i<num; i++) {
			final WaxEditorItem item = items[i];
			item.setStartTime(item.getStartTime() + rel);
			item.setStartValue(item.getStartValue() + rv);
		}
	}

	/**
	 * Gets timecode-scroll-position respecting the orientation of line.
	 * @return timecode-scroll-position
	 */
	public long getTimecodeScrollPosition() {
		final ScrollView scrollView = getScrollView();
		if (scrollView == null) {
			return 0;
		}
		final ScrollPos pos = scrollView.getPosition();
		switch (getOrientation()) {
			case 0:
			case 1: {
				// Orientations 0 and 1 run time along x, so the value scroll is the y position.
				return pos.y;
			}
			case 2:
			case 3: {
				return pos.x;
			}
		}
		return 0;
	}

	/**
	 * Shows current export line dialog.
	 * @param parent the parent component
	 * @param waxLab the wax-lab instance
	 */
	public void showExportLineDialog(final Component parent, final WaxLab waxLab) {
		// get line reference
		final Line studioLine = getLine();
		if (studioLine instanceof EditorLine) {
			final EditorLine editorLine = (EditorLine) studioLine;
			String title;
			EditorLineExportPanel panel;

			title = "Export Scratch-Editor Line";
			panel = new EditorLineExportPanel();
			panel.setWaxLab(waxLab);
			panel.setEditorLine(editorLine);

			panel.showDialog(parent, title);
		}
	}

	/**
	 * @return the editorView
	 */
	protected WaxEditorLineView getEditorView() {
		return editorView;
	}

	/**
	 * Gets the fader deck for specific deck names.
	 * @param leftDeckName the left deck name
	 * @param rightDeckName the right deck name
	 * @return always -1
	 */
	protected int getFaderDeck(final String leftDeckName, final String rightDeckName) {
		return -1; // default to nothing
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#computeTimeLength()
	 */
	public long computeTimeLength() {
		return line.computeTimeLength();
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#refresh()
	 */
	public void refresh() {

		editorView.setZoomRate(zoomRate);

		// determine tile size
		// get current track size
		int tileWidth = trackSize;
		if (tileWidth < 1) {
			tileWidth = 1;
		}
		int tileHeight = trackSize;
		if (tileHeight < 1) {
			tileHeight = 1;
		}
		// check tile-view bean
		TileView tileView = this.tileView;

		// Tiles are square with the track size, at least 1 pixel. A size change drops the cached
		// tiles.
		if (tileView != null && (tileView.getTileWidth() != tileWidth || tileView.getTileHeight() != tileHeight)) {
			// current tile-view does not match new configuration
			tileView.flush();
			tileView = null;
		}

		if (tileView == null) {
			// create new tile-view
			int maxTileCacheCount = viewSettings.getTimecodeTileCacheCount();
			// At least one tile is cached.
			if (maxTileCacheCount < 1) {
				maxTileCacheCount = 1;
			}
			final Paint editorLineBackground = viewSettings.getEditorViewBackground();
			tileView = new TileView(tileWidth, tileHeight, maxTileCacheCount, editorLineBackground);
			this.tileView = tileView;
			// notify editor view to use this tile
			editorView.setTileView(tileView);
		}

		// get line reference
		final EditorLine editorLine = this.editorLine;
		// use all wax-models
		final WaxEditorModel[] models = editorLine.getEditorChunks();
		// The view's models are replaced wholesale from the line on every refresh.
		editorView.replaceAllWaxEditorModels(models);

	}

	/**
	 * Gets editor selection-change handler.
	 * @return current editor selection-change handler or null
	 */
	public ChangeListener getEditorSelectionChangeHandler() {
		return editorSelectionChangeHandler;
	}

	/**
	 * Sets editor selection-change handler.
	 * @param newHandler the new editor selection-change handler
	 */
	public void setEditorSelectionChangeHandler(ChangeListener newHandler) {
		// A repeated handler is ignored, so it is never registered twice.
		if (editorSelectionChangeHandler == newHandler) {
			return;
		}
		// notify editor-view
		if (editorSelectionChangeHandler != null) {
			editorView.removeSelectionChangeListener(editorSelectionChangeHandler);
		}
		this.editorSelectionChangeHandler = newHandler;
		if (this.editorSelectionChangeHandler != null){
			editorView.addSelectionChangeListener(this.editorSelectionChangeHandler);
		}
	}

	/**
	 * Gets current interpolator-registry.
	 * @return interpolator-registry reference or null
	 */
	public InterpolatorRegistry getInterpolatorRegistry() {
		return interpolatorRegistry;
	}

	/**
	 * Sets current interpolator-registry.
	 * @param newRegistry the new interpolator-registry to set
	 */
	public void setInterpolatorRegistry(final InterpolatorRegistry newRegistry) {
		interpolatorRegistry = newRegistry;
		editorView.setInterpolatorRegistry(newRegistry);
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#layout()
	 */
	public void layout() {

		// calculate vertical position in pixel using default mapping
		final int orient = orientation;
		final boolean horiz = (orient == 0 || orient == 1);
		// These defaults apply when the line has no configuration.
		boolean invertedView = false;
		boolean hideTimecodePoints = false;
		boolean hideFaderPoints = false;
		boolean timecodeAutoScrolling = true;
		FaderCurve faderCurve = null;
		final EditorLine editorLine = this.editorLine;
		if (editorLine != null) {
			final EditorLineConfig config = editorLine.getEditorLineConfig();
			if (config != null) {
				invertedView = config.isInvertedView();
				hideTimecodePoints = config.isHideTimecodePoints();
				hideFaderPoints = config.isHideFaderPoints();
				timecodeAutoScrolling = config.isTimecodeAutoScrolling();
				faderCurve = config.getFaderCurve();
			}
		}
		setInvertedDirection(invertedView);
		setTimecodeAutoScrolling(timecodeAutoScrolling);
		setHideTimecodePoints(hideTimecodePoints);
		setHideFaderPoints(hideFaderPoints);
		final DefaultWaxEditorLineView editorView = this.editorView;
		if (editorView != null) {
			editorView.setInverted(invertedView);
			editorView.setHideTimecodePoints(hideTimecodePoints);
			editorView.setHideFaderPoints(hideFaderPoints);
			editorView.setFaderCurve(faderCurve);
		}

		if (scrollView != null) {
			Dimension prefSize = scrollView.getPreferredSize();
			prefSize.width = trackSize;
			prefSize.height = trackSize;
			scrollView.setPreferredSize(prefSize);
		}

		double prevTcPos = editorLine.getTimecodeScrollPosition();
		final double timeScale = 1000d / zoomRate;
		// calculate new timecode-scroll-position
		// respect view centering to let the user see the neighbour lines
		final long timecodeScrollPos;
		if (invertedView) {
			// Inverse of getValueForLocation for the stored scroll value. Half the track size is
			// subtracted so the value sits in the middle of the track. Example: value 1000, time
			// scale 10 and track 200 give the reference minus 200.
			timecodeScrollPos = (long) (1.048576E07 + prevTcPos / timeScale - trackSize / 2);
		} else {
			timecodeScrollPos = (long) (1.048576E07 - prevTcPos / timeScale - trackSize / 2);
		}

		final ScrollPos pos = scrollView.getPosition();
		if (horiz) {
			// apply vertical timecode-scroll-position
			pos.y = timecodeScrollPos;
		} else {
			// apply horizontal timecode-scroll-position
			pos.x = timecodeScrollPos;
		}
		scrollView.setPosition(pos);

		// update view layout
		final View wrapperView = scrollView;
		if (wrapperView != null) {
			final int index = getGridIndex();
			final GridBagConstraints gbc = new GridBagConstraints();
			if (horiz) {
				gbc.gridx = 0;
				gbc.gridy = index;
				gbc.weightx = 1d;
				gbc.weighty = 0d;
			} else {
				gbc.gridx = index;
				gbc.gridy = 0;
				gbc.weightx = 0d;
				gbc.weighty = 1d;
			}

			gbc.fill = GridBagConstraints.BOTH;

			final ViewLayout viewLayout = this.viewLayout;
			if (viewLayout != null) {
				viewLayout.removeView(wrapperView);
				// A negative grid index removes the view without adding it again.
				if (index >= 0) {
					viewLayout.addView(wrapperView, gbc);
				}
			}
		}
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#setViewSettings(com.peltadex.waxlab.view.WaxLabViewSettings)
	 */
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		super.setViewSettings(viewSettings);

		if (viewSettings != null) {
			// check timecode scroll threshold
			int timecodeScrollThreshold = viewSettings.getTimecodeScrollThreshold();
			// A negative threshold is treated as 0.
			if (timecodeScrollThreshold < 0) {
				timecodeScrollThreshold = 0;
			}
			setTimecodeScrollThreshold(timecodeScrollThreshold);

			if (editorView != null) {
				// update editor-view
				editorView.setTimecodeLineColor(viewSettings.getEditorTimecodeLineColor());
				editorView.setTimecodePointColor(viewSettings.getEditorTimecodePointColor());
				editorView.setSelectedTimecodePointColor(viewSettings.getEditorSelectedPointColor());
				editorView.setSelectedModelBackground(viewSettings.getEditorSelectedModelBackground());
			}

			if (tileView != null) {
				// check max tile cache count
				int maxTileCacheCount = viewSettings.getTimecodeTileCacheCount();
				if (maxTileCacheCount < 1) {
					maxTileCacheCount = 1;
				}
				// update cached-tile line-support
				tileView.setMaxTileCacheCount(maxTileCacheCount);
				tileView.setBackground(viewSettings.getEditorViewBackground());
			}
		}
	}

	/**
	 * Sets current orientation.
	 * @param orientation the orientation to set
	 */
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);

		if (editorView != null) {
			editorView.setOrientation(orientation);
		}
	}

	/**
	 * Gets fader-move-renderer.
	 * @return fader-move-renderer or null
	 */
	public FaderMoveFaderPointRenderer getFaderMoveRenderer() {
		return faderMoveRenderer;
	}

	/**
	 * Sets fader-move-renderer.
	 * @param faderMoveRenderer the faderMoveRenderer to set
	 */
	public void setFaderMoveRenderer(FaderMoveFaderPointRenderer faderMoveRenderer) {
		this.faderMoveRenderer = faderMoveRenderer;

		if (editorView != null) {
			editorView.setFaderMoveRenderer(faderMoveRenderer);
		}
	}

	/**
	 * Gets fader-click-renderer.
	 * @return fader-click-renderer or null
	 */
	public FaderClickFaderPointRenderer getFaderClickRenderer() {
		return faderClickRenderer;
	}

	/**
	 * Sets fader-click-renderer.
	 * @param faderClickRenderer the faderClickRenderer to set
	 */
	public void setFaderClickRenderer(FaderClickFaderPointRenderer faderClickRenderer) {
		this.faderClickRenderer = faderClickRenderer;

		if (editorView != null) {
			editorView.setFaderClickRenderer(faderClickRenderer);
		}
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#showOpenFileDialog()
	 */
	public File showOpenFileDialog() throws Exception {
		JFileChooser chooser;
		chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Open Editor File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		FileFilter fileFilter;
		fileFilter = new WaxLabFileFilters.WaxEditorFileFilter();
		chooser.setFileFilter(fileFilter);

		int rc = chooser.showOpenDialog(panel);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	/**
	 * @see com.peltadex.waxlab.view.AbstractLineWrapper#openLineChunks(java.io.File)
	 */
	public LineChunk[] openLineChunks(File file) throws Exception {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Creating wax-editor model for file: " + file);
		}

		DefaultWaxEditorFile wef = new DefaultWaxEditorFile(file);
		WaxEditorModel[] wems = wef.readWaxEditorFile();
		final int num = wems.length;

		// A file with no models yields null rather than an empty array.
		if (num < 1) {
			return null;
		}
		return wems;
	}
}
