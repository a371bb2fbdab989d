/*
 * Swing listeners and actions hand each mouse, wheel and key event and each keyboard command to a
 * MultiLinePanel, and static helpers edit the panel's selected lines. The helpers handle copy,
 * cut, delete, paste, file insert, reverse or invert, and undo or redo. Each helper asks a
 * LineWrapper per selected line for an UndoableEdit and gathers those edits into one CompoundEdit.
 * For a cut, delete or insert it adds a WaxLabSelectionEdit that has already been performed, ends
 * the compound and registers it with the undo manager of the enclosing panel. Paste and file
 * insert both build a WaxLabClipboardContent and share performInsertAction, which first makes room
 * and then adds chunks.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.beans.BeanDropManager;
import com.dravivik.util.beans.ClipboardManager;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.edit.WaxLabSelectionEdit;
import com.peltadex.waxlab.util.LineModelCopyInfo;
import com.peltadex.waxlab.util.LineWrapper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Holds only nested types and static helpers; the private constructor below keeps it from being
 * instantiated.
 */
public class MultiLineUtil
{
	/**
	 * The perform methods log every exception they catch at SEVERE here and return false, or,
	 * inside per-line loops, go on with the next line.
	 */
	private static final Logger logger = Logger.getLogger(MultiLineUtil.class.getName());
	
	/**
	 * Hands each mouse button event to the matching handle method of the panel; the adapter's
	 * super calls do nothing, so all behaviour lives in the panel.
	 */
	protected static class ViewMouseHandler
		extends MouseAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ViewMouseHandler
		 */
		public ViewMouseHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mousePressed(MouseEvent e)
		{
			super.mousePressed(e);
			linePanel.handleMousePressed(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			super.mouseReleased(e);
			linePanel.handleMouseReleased(e);
		}
		
		public void mouseClicked(MouseEvent e)
		{
			super.mouseClicked(e);
			linePanel.handleMouseClicked(e);
		}
		
		public void mouseEntered(MouseEvent e)
		{
			super.mouseEntered(e);
			linePanel.handleMouseEntered(e);
		}
		
		public void mouseExited(MouseEvent e)
		{
			super.mouseExited(e);
			linePanel.handleMouseExited(e);
		}
	}
	
	/**
	 * Same pattern for motion: moves and drags each go to their own handler on the panel.
	 */
	protected static class ViewMouseMotionHandler
		extends MouseMotionAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ViewMouseMotionHandler
		 */
		public ViewMouseMotionHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mouseMoved(MouseEvent e)
		{
			super.mouseMoved(e);
			linePanel.handleMouseMoved(e);
		}
		
		public void mouseDragged(MouseEvent e)
		{
			super.mouseDragged(e);
			linePanel.handleMouseDragged(e);
		}
	}
	
	/**
	 * Implements the wheel interface directly, so there is no super call; the event goes straight
	 * to the panel.
	 */
	protected static class ViewMouseWheelHandler
		implements MouseWheelListener
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ViewMouseWheelHandler
		 */
		public ViewMouseWheelHandler(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void mouseWheelMoved(MouseWheelEvent e)
		{
			linePanel.handleMouseWheelMoved(e);
		}
	}
	
	/**
	 * Mouse events on the ruler area go to separate ruler handlers of the panel, so clicks there
	 * never reach the view handlers.
	 */
	protected static class RulerMouseHandler
		extends MouseAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of RulerMouseHandler
		 */
		public RulerMouseHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mousePressed(MouseEvent e)
		{
			super.mousePressed(e);
			linePanel.handleRulerMousePressed(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			super.mouseReleased(e);
			linePanel.handleRulerMouseReleased(e);
		}
		
		public void mouseClicked(MouseEvent e)
		{
			super.mouseClicked(e);
			linePanel.handleRulerMouseClicked(e);
		}
	}
	
	/**
	 * Motion events on the ruler, kept apart from view motion for the same reason.
	 */
	protected static class RulerMouseMotionHandler
		extends MouseMotionAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of RulerMouseMotionHandler
		 */
		public RulerMouseMotionHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mouseMoved(MouseEvent e)
		{
			super.mouseMoved(e);
			linePanel.handleRulerMouseMoved(e);
		}
		
		public void mouseDragged(MouseEvent e)
		{
			super.mouseDragged(e);
			linePanel.handleRulerMouseDragged(e);
		}
	}
	
	/**
	 * Wheel events on the ruler, handled separately from wheel events on the view.
	 */
	protected static class RulerMouseWheelHandler
		implements MouseWheelListener
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of RulerMouseWheelHandler
		 */
		public RulerMouseWheelHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mouseWheelMoved(MouseWheelEvent e)
		{
			linePanel.handleRulerMouseWheelMoved(e);
		}
	}
	
	/**
	 * Mouse events on the title area; there is no motion or wheel counterpart for titles.
	 */
	protected static class TitleMouseHandler
		extends MouseAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of TitleMouseHandler
		 */
		public TitleMouseHandler(MultiLinePanel linePanel)
		{
			super();
			this.linePanel = linePanel;
		}
		
		public void mousePressed(MouseEvent e)
		{
			super.mousePressed(e);
			linePanel.handleTitleMousePressed(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			super.mouseReleased(e);
			linePanel.handleTitleMouseReleased(e);
		}
		
		public void mouseClicked(MouseEvent e)
		{
			super.mouseClicked(e);
			linePanel.handleTitleMouseClicked(e);
		}
	}
	
	/**
	 * Key events on the view; pressed, released and typed each go to their own panel handler.
	 */
	protected static class ViewKeyHandler
		extends KeyAdapter
	{
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ViewKeyHandler
		 */
		public ViewKeyHandler(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void keyPressed(KeyEvent e)
		{
			super.keyPressed(e);
			linePanel.handleKeyPressed(e);
		}
		
		public void keyReleased(KeyEvent e)
		{
			super.keyReleased(e);
			linePanel.handleKeyReleased(e);
		}
		
		public void keyTyped(KeyEvent e)
		{
			super.keyTyped(e);
			linePanel.handleKeyTyped(e);
		}
	}

	/**
	 * The shiftDown flag is fixed when the action is built and passed on each firing, so one
	 * instance is needed per flag value; the two name constants give the keys to bind them under.
	 */
	protected static class MoveCursorPageBackwardAction
	extends AbstractAction
	{
		private static final long serialVersionUID = 3584237380817079533L;
		public static final String ACTION_MOVE_CURSOR_PAGE_BWRD =
			"MoveCursorPageBackwardAction";
		public static final String ACTION_MOVE_CURSOR_SELECT_PAGE_BWRD =
			"MoveCursorSelectPageBackwardAction";
		private MultiLinePanel linePanel;
		private boolean shiftDown;
		
		/**
		 * Creates a new instance of MoveCursorPageBackwardAction
		 */
		public MoveCursorPageBackwardAction(MultiLinePanel linePanel,
			boolean shiftDown)
		{
			this.linePanel = linePanel;
			this.shiftDown = shiftDown;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.moveCursorPageBackward(shiftDown);
		}
	}
	
	/**
	 * Forward counterpart of the backward action, again with one instance per shiftDown value.
	 */
	protected static class MoveCursorPageForwardAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -8936553215694762546L;
		public static final String ACTION_MOVE_CURSOR_PAGE_FWRD =
			"MoveCursorPageForwardAction";
		public static final String ACTION_MOVE_CURSOR_SELECT_PAGE_FWRD =
			"ShiftMoveCursorPageForwardAction";
		private MultiLinePanel linePanel;
		private boolean shiftDown;
		
		/**
		 * Creates a new instance of MoveCursorPageForwardAction
		 */
		public MoveCursorPageForwardAction(MultiLinePanel linePanel,
			boolean shiftDown)
		{
			this.linePanel = linePanel;
			this.shiftDown = shiftDown;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.moveCursorPageForward(shiftDown);
		}
	}
	
	/**
	 * Scrolls the view by a page without moving the cursor through this class; the panel decides
	 * the step.
	 */
	protected static class ScrollLinePageUpAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -5577114879910910970L;
		public static final String ACTION_SCROLL_LINE_PAGE_UP =
			"ScrollLinePageUpAction";
		private MultiLinePanel linePanel;
		
		public ScrollLinePageUpAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.scrollLinePageUp();
		}
	}
	
	/**
	 * Downward counterpart of the page-up scroll action.
	 */
	protected static class ScrollLinePageDownAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1355435702197577953L;
		public static final String ACTION_SCROLL_LINE_PAGE_DOWN =
			"ScrollLinePageDownAction";
		private MultiLinePanel linePanel;
		
		public ScrollLinePageDownAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.scrollLinePageDown();
		}
	}
	
	/**
	 * Delegates to the panel's selectAll, which is separate from selecting all lines (see
	 * SelectAllLinesAction).
	 */
	protected static class SelectAllAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 4775954760844578780L;
		public static final String ACTION_SELECT_ALL =
			"SelectAllAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of SelectAllAction
		 */
		public SelectAllAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.selectAll();
		}
	}
	
	/**
	 * Delegates to the panel's deselectAll.
	 */
	protected static class DeselectAllAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 5936370195202678796L;
		public static final String ACTION_DESELECT_ALL =
			"DeselectAllAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of DeselectAllAction
		 */
		public DeselectAllAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.deselectAll();
		}
	}
	
	/**
	 * Selects all lines, or, if all are already selected, only the focused line.
	 */
	protected static class SelectAllLinesAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 8840578632839064640L;
		public static final String ACTION_SELECT_ALL_LINES =
			"SelectAllLinesAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of SelectAllLinesAction
		 */
		public SelectAllLinesAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Toggle test: with 3 of 5 lines selected the count is below 5, so all lines get
			// selected; with 5 of 5 the selection falls back to the focused line alone.
			int lineCount = linePanel.getLineCount();
			int[] sel = linePanel.getSelectedLineIndices();
			if (sel.length < lineCount)
				linePanel.selectAllLines();
			else
			{
				int lineIndex = linePanel.getFocusLineIndex();
				// A negative focus index means no line has focus, and null is passed to clear the
				// line selection entirely.
				if (lineIndex >= 0)
					linePanel.setSelectedLineIndices(new int[] { lineIndex });
				else
					linePanel.setSelectedLineIndices(null);
			}
		}
	}
	
	/**
	 * Selects every line first and then calls selectAll, so one command covers both the line
	 * selection and the area selection.
	 */
	protected static class SelectAllLineAreasAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 6662570894808101159L;
		public static final String ACTION_SELECT_ALL_LINE_AREAS =
			"SelectAllLineAreasAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of SelectAllLineAreasAction
		 */
		public SelectAllLineAreasAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.selectAllLines();
			linePanel.selectAll();
		}
	}
	
	/**
	 * Zoom steps are decided by the panel; the action only forwards.
	 */
	protected static class ZoomInAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 7873798675452308985L;
		public static final String ACTION_ZOOM_IN =
			"ZoomInAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ZoomInAction
		 */
		public ZoomInAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.zoomIn();
		}
	}
	
	/**
	 * Counterpart of ZoomInAction.
	 */
	protected static class ZoomOutAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -1223309571109430965L;
		public static final String ACTION_ZOOM_OUT =
			"ZoomOutAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ZoomOutAction
		 */
		public ZoomOutAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			linePanel.zoomOut();
		}
	}
	
	/**
	 * Toggles the focused line between maximized and normal; with no focused line it does nothing.
	 */
	protected static class ToggleMaximizeRestoreLineAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 3114957564745800391L;
		public static final String ACTION_TOGGLE_MAXIMIZE_RESTORE_LINE =
			"ToggleMaximizeRestoreLineAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of ToggleMaximizeRestoreLineAction
		 */
		public ToggleMaximizeRestoreLineAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			int focIndex = linePanel.getFocusLineIndex();
			if (focIndex >= 0)
			{
				int maximizedLineIndex = linePanel.getMaximizedLineIndex();
				// The focused line is already the maximized one, so -1 restores the normal layout,
				// and the line is then scrolled into view within that layout.
				if (focIndex == maximizedLineIndex)
				{
					linePanel.setMaximizedLineIndex(-1);
					linePanel.scrollLineToVisible(focIndex);
				}
				else
					linePanel.setMaximizedLineIndex(focIndex);
			}
		}
	}
	
	/**
	 * Acts only while some line is maximized, that is while the maximized index is 0 or more.
	 */
	protected static class RestoreMaximizedLineAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 4295403374881516800L;
		public static final String ACTION_RESTORE_MAXIMIZED_LINE =
			"RestoreMaximizedLineAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of RestoreMaximizedLineAction
		 */
		public RestoreMaximizedLineAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			int maximizedLineIndex = linePanel.getMaximizedLineIndex();
			if (maximizedLineIndex >= 0)
			{
				int focIndex = linePanel.getFocusLineIndex();
				// The maximized state is cleared even when no line has focus; only the scroll
				// needs a focused line.
				linePanel.setMaximizedLineIndex(-1);
				if (focIndex >= 0)
				{
					linePanel.scrollLineToVisible(focIndex);
				}
			}
		}
	}
	
	/**
	 * Puts the selected area of all selected lines on the clipboard via performCopyAction.
	 */
	protected static class CopyAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -6632583375615957934L;
		public static final String ACTION_COPY =
			"CopyAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of CopyAction
		 */
		public CopyAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			performCopyAction(linePanel);
		}
	}
	
	/**
	 * Cut always closes the gap (keepDeletedArea false), so later content shifts back by the
	 * selection length.
	 */
	protected static class CutAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -4289814352886386208L;
		public static final String ACTION_CUT =
			"CutAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of CutAction
		 */
		public CutAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			boolean keepDeletedArea = false;
			performCutAction(linePanel, keepDeletedArea);
		}
	}
	
	/**
	 * replaceArea is fixed per instance: false inserts by pushing existing content later, true
	 * overwrites the area under the pasted length.
	 */
	protected static class PasteAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -3311833047047727384L;
		public static final String ACTION_PASTE_INSERT =
			"PasteInsertAction";
		public static final String ACTION_PASTE_REPLACE =
			"PasteReplaceAction";
		private MultiLinePanel linePanel;
		private boolean replaceArea;
		
		/**
		 * Creates a new instance of PasteAction
		 */
		public PasteAction(MultiLinePanel linePanel, boolean replaceArea)
		{
			this.linePanel = linePanel;
			this.replaceArea = replaceArea;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			performPasteAction(linePanel, replaceArea);
		}
	}
	
	/**
	 * keepDeletedArea true clears the area and leaves a gap with the selection kept; false removes
	 * it and pulls later content back.
	 */
	protected static class DeleteAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -8359976651174254236L;
		public static final String ACTION_DELETE_REMOVE =
			"DeleteRemoveAction";
		public static final String ACTION_DELETE_CLEAR =
			"DeleteClearAction";
		private MultiLinePanel linePanel;
		private boolean keepDeletedArea;
		
		/**
		 * Creates a new instance of DeleteAction
		 */
		public DeleteAction(MultiLinePanel linePanel, boolean keepDeletedArea)
		{
			this.linePanel = linePanel;
			this.keepDeletedArea = keepDeletedArea;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			performDeleteAction(linePanel, keepDeletedArea);
		}
	}
	
	/**
	 * Forwards to performUndoAction; the boolean result is dropped.
	 */
	protected static class UndoAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 2867260888131319014L;
		public static final String ACTION_UNDO =
			"UndoAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of UndoAction
		 */
		public UndoAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			performUndoAction(linePanel);
		}
	}
	
	/**
	 * Forwards to performRedoAction; the boolean result is dropped.
	 */
	protected static class RedoAction
		extends AbstractAction
	{
		private static final long serialVersionUID = -1584122362384429167L;
		public static final String ACTION_REDO =
			"RedoAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of RedoAction
		 */
		public RedoAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			performRedoAction(linePanel);
		}
	}
	
	/**
	 * Inserts a file at the cursor, always in insert mode, so existing content after the cursor is
	 * pushed later.
	 */
	protected static class InsertAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 3213153513788819666L;
		public static final String ACTION_INSERT_FILE =
			"InsertAction";
		private MultiLinePanel linePanel;
		
		/**
		 * Creates a new instance of InsertAction
		 */
		public InsertAction(MultiLinePanel linePanel)
		{
			this.linePanel = linePanel;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			boolean replaceArea = false;
			performInsertFileAction(linePanel, replaceArea);
		}
	}
	
	private MultiLineUtil()
	{
	}
	
	/**
	 * With no undo manager nothing can ever undo the edit, so die is called on it; the changes it
	 * made stay applied.
	 */
	protected static void registerEdit(MultiLinePanel linePanel,
		UndoableEdit edit)
	{
		UndoManager undoManager = getUndoManager(linePanel);
		if (undoManager != null)
			undoManager.addEdit(edit);
		else
			edit.die(); 
	}
	
	/**
	 * Returns null when the panel is not attached to an AbstractWaxLabPanel; copy and paste then
	 * throw instead of returning false.
	 */
	protected static ClipboardManager getClipboardManager(MultiLinePanel linePanel)
	{
		AbstractWaxLabPanel waxPanel = linePanel.getWaxLabPanel();
		if (waxPanel == null)
			return null;
		return waxPanel.getClipboardManager();
	}
	
	/**
	 * Null when there is no enclosing AbstractWaxLabPanel; undo and redo then return false without
	 * refreshing.
	 */
	protected static UndoManager getUndoManager(MultiLinePanel linePanel)
	{
		AbstractWaxLabPanel waxPanel = linePanel.getWaxLabPanel();
		if (waxPanel != null)
			return waxPanel.getUndoManager();
		return null;
	}
	
	/**
	 * Returns true only when an undo actually ran. The finally block refreshes the panel on every
	 * path past the null check, including when there is nothing to undo and when undo throws.
	 */
	protected static boolean performUndoAction(MultiLinePanel linePanel)
	{
		UndoManager undoManager = getUndoManager(linePanel);
		if (undoManager == null)
			return false;
		try
		{
			if (!undoManager.canUndo())
				return false;
			undoManager.undo();
			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		finally
		{
			linePanel.refresh();
		}
	}
	
	/**
	 * Mirror of performUndoAction: true only when a redo ran, with a refresh on every path past
	 * the null check.
	 */
	protected static boolean performRedoAction(MultiLinePanel linePanel)
	{
		UndoManager undoManager = getUndoManager(linePanel);
		if (undoManager == null)
			return false;
		try
		{
			if (!undoManager.canRedo())
				return false;
			undoManager.redo();
			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		finally
		{
			linePanel.refresh();
		}
	}
	
	/**
	 * The copy runs first, so nothing is removed unless the clipboard received it. Once the copy
	 * succeeded the result is true, whatever the delete reports.
	 */
	protected static boolean performCutAction(MultiLinePanel linePanel,
		boolean keepDeletedArea)
	{
		boolean done = performCopyAction(linePanel);
		if (!done)
			return false;
		performDeleteAction(linePanel, keepDeletedArea);
		return true;
	}
	
	/**
	 * Deletes the area between anchor and lead from every selected line and records the whole
	 * operation, including the new cursor and selection, as one undoable step.
	 */
	protected static boolean performDeleteAction(MultiLinePanel linePanel,
		boolean keepDeletedArea)
	{
		int[] sel = linePanel.getSelectedLineIndices();
		int num = sel.length;
		if (num < 1)
			return false;
		long selAnchorPos = linePanel.getSelectionAnchorPos();
		if (selAnchorPos < 0L)
			return false;
		long selLeadPos = linePanel.getSelectionLeadPos();
		if (selLeadPos < 0L)
			return false;
		// The selection may run either way. With anchor 5000 and lead 2000 the area is 2000 to
		// 5000 and selNanos is 3000.
		long selMinPos = Math.min(selAnchorPos, selLeadPos);
		long selMaxPos = Math.max(selAnchorPos, selLeadPos);
		long selNanos = selMaxPos - selMinPos;
		// A zero-length selection has nothing to delete, so no edit is recorded.
		if (selNanos <= 0L)
			return false;
		// The compound is created only when the first edit arrives, so a null compound later means
		// nothing changed.
		CompoundEdit compoundEdit = null;
		//--- delete from each line ---
		for (int i = 0; i < num; i++)
		{
			LineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]); 
			if (wrapper == null)
				continue;
			UndoableEdit lineEdit = null;
			// A failure on one line is logged and the remaining lines are still processed, so the
			// step may hold edits for only some lines.
			try
			{
				lineEdit = wrapper.performDeleteAction(selMinPos, selMaxPos);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			if (lineEdit != null)
			{
				if (compoundEdit == null)
					compoundEdit = new CompoundEdit();
				compoundEdit.addEdit(lineEdit);
			}
		}
		long newCursorPosition;
		long newSelectionAnchorPos;
		long newSelectionLeadPos;
		if (keepDeletedArea)
		{
			// In clear mode the selection edit is recorded only if some line changed. It repeats
			// the current values so undo and redo bring the same cursor and selection back.
			if (compoundEdit != null)
			{
				//--- keep selection ---
				newCursorPosition = linePanel.getCursorPosition();
				newSelectionAnchorPos = selAnchorPos;
				newSelectionLeadPos = selLeadPos;
				WaxLabSelectionEdit selectionEdit = new WaxLabSelectionEdit(
					linePanel, newCursorPosition, newSelectionAnchorPos,
					newSelectionLeadPos);
				selectionEdit.perform();
				compoundEdit.addEdit(selectionEdit); 
			}
		}
		else
		{
			//--- shift all lines backward to fill gap  ---
			for (int i = 0; i < num; i++)
			{
				LineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]);
				if (wrapper == null)
					continue;
				UndoableEdit moveEdit = null;
				try
				{
					long minStartTime = selMinPos;
					long maxEndTime = Long.MAX_VALUE;
					moveEdit = wrapper.performMoveAction(minStartTime,
						maxEndTime, -selNanos); 
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
				if (moveEdit != null)
				{
					if (compoundEdit == null)
						compoundEdit = new CompoundEdit();
					compoundEdit.addEdit(moveEdit);
				}
			}
			//--- update cursor and selection ---
			newCursorPosition = selMinPos; 
			newSelectionAnchorPos = -1L;
			newSelectionLeadPos = -1L;
			WaxLabSelectionEdit selectionEdit = new WaxLabSelectionEdit(
				linePanel, newCursorPosition, newSelectionAnchorPos, 
				newSelectionLeadPos);
			selectionEdit.perform();
			// In remove mode the selection edit always creates a compound, so this branch returns
			// true even when no line produced an edit.
			if (compoundEdit == null)
				compoundEdit = new CompoundEdit();
			compoundEdit.addEdit(selectionEdit);
		}
		//--- any edit? ---
		if (compoundEdit == null)
			return false;
		//--- end/commit edit ---
		compoundEdit.end();
		registerEdit(linePanel, compoundEdit);
		return true;
	}
	
	/**
	 * Gathers copy infos for [selMinPos, selMaxPos] from each selected line and puts them in a
	 * WaxLabClipboardContent whose length is the selection length. The content is wrapped in a
	 * transferable and placed on the clipboard.
	 */
	protected static boolean performCopyAction(MultiLinePanel linePanel)
	{
		ClipboardManager clipManager = getClipboardManager(linePanel);
		// A missing clipboard manager is an error here and is thrown, unlike the other checks,
		// which return false.
		if (clipManager == null)
			throw new RuntimeException("ClipboardManager is not available: linePanel=" + linePanel);
		int[] sel = linePanel.getSelectedLineIndices();
		int num = sel.length;
		if (num < 1)
			return false;
		long selAnchorPos = linePanel.getSelectionAnchorPos();
		if (selAnchorPos < 0L)
			return false;
		long selLeadPos = linePanel.getSelectionLeadPos();
		if (selLeadPos < 0L)
			return false;
		long selMinPos = Math.min(selAnchorPos, selLeadPos);
		long selMaxPos = Math.max(selAnchorPos, selLeadPos);
		long selNanos = selMaxPos - selMinPos;
		if (selNanos <= 0L)
			return false;
		// Raw list of LineModelCopyInfo gathered across all selected lines, in line order.
		LinkedList infoList = null;
		boolean success = false;
		try
		{
			for (int i = 0; i < num; i++)
			{
				LineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]);
				if (wrapper == null)
					continue;
				// A line that returns null or an empty array adds nothing, and the copy goes on.
				LineModelCopyInfo[] infos = wrapper.performCopyAction(selMinPos, selMaxPos);
				if (infos != null)
				{
					int infoCount = infos.length;
					if (infoCount >= 1)
					{
						if (infoList == null)
							infoList = new LinkedList();
						for (int k = 0; k < infoCount; k++)
							infoList.add(infos[k]);
					}
				}
			}
			long timeLength = selNanos;
			// If no line gave any info the content still goes on the clipboard with null infos.
			// Pasting it then only shifts or clears an area of the selection length and adds no
			// chunks.
			LineModelCopyInfo[] sampleModelCopyInfos = null;
			if (infoList != null)
				sampleModelCopyInfos = (LineModelCopyInfo[])(
					(LineModelCopyInfo[])infoList
					.toArray(new LineModelCopyInfo[infoList.size()]));
			WaxLabClipboardContent content = new WaxLabClipboardContent(
				timeLength, sampleModelCopyInfos);
			WaxLabClipboardTransferable trans = new WaxLabClipboardTransferable(
				content);
			clipManager.setContents(trans, trans);
			// success is set just before returning, so the finally block disposes the infos only
			// when they never reached the clipboard.
			success = true;
			return true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		finally
		{
			if (!success && (infoList != null))
			{
				int infoCount = infoList.size();
				for (int k = 0; k < infoCount; k++)
				{
					LineModelCopyInfo info = (LineModelCopyInfo)infoList
						.get(k);
					if (info != null)
						info.dispose();
				}
			}
		}
	}
	
	/**
	 * Pastes only content that this view put on the clipboard: anything without the JVM-local
	 * flavor, or of another type, returns false.
	 */
	protected static boolean performPasteAction(MultiLinePanel linePanel,
		boolean replaceArea)
	{
		ClipboardManager clipManager = getClipboardManager(linePanel);
		if (clipManager == null)
			throw new RuntimeException("ClipboardManager is not available: linePanel=" + linePanel);
		// With no cursor (negative position) the paste goes to position 0.
		long pastePos = linePanel.getCursorPosition();
		if (pastePos < 0L)
			pastePos = 0L;
		WaxLabClipboardContent content = null;
		try
		{
			DataFlavor dataFlavor = BeanDropManager
				.getJavaJVMLocalObjectFlavor();
			Transferable trans = clipManager.getTransferable();
			if (!trans.isDataFlavorSupported(dataFlavor))
				return false;
			Object object = trans.getTransferData(dataFlavor);
			if (object == null)
				return false;
			if (object instanceof WaxLabClipboardContent)
				content = (WaxLabClipboardContent)object;
			if (content == null)
				return false;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		// The insert runs outside the try, so its exceptions are not caught and logged here.
		return performInsertAction(linePanel, pastePos, replaceArea, content);
	}
	
	/**
	 * Works in two passes over the selected lines: it makes room at pastePos and then adds the
	 * content's chunks. Shifting first keeps the new chunks, which start at or after pastePos,
	 * from being moved by the shift.
	 */
	protected static boolean performInsertAction(MultiLinePanel linePanel,
		long pastePos, boolean replaceArea, WaxLabClipboardContent content)
	{
		CompoundEdit compoundEdit = null;
		int[] sel = linePanel.getSelectedLineIndices();
		if (sel.length < 1)
			return false;
		int num = sel.length;
		// Length of the pasted area; it decides both how far content moves and where the new
		// selection ends.
		long contentNanos = content.getTimeLength();
		//****** SHIFT EXISTING CONTENTS ******
		for (int i = 0; i < num; i++)
		{
			LineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]);
			if (wrapper == null)
				continue;
			try
			{
				if (replaceArea)
				{
					// The content takes the place of what lies under it: that area is removed
					// and nothing after it moves.
					UndoableEdit deleteEdit = wrapper.performDeleteAction(pastePos,
						pastePos + contentNanos);
					if (deleteEdit != null)
					{
						if (compoundEdit == null)
							compoundEdit = new CompoundEdit();
						compoundEdit.addEdit(deleteEdit);
					}
				}
				else
				{
					// A chunk running across pastePos is split there, so only its later part falls
					// under the move. With a chunk from 1000 to 4000, a paste at 2500 and a length
					// of 1000, the later piece ends up from 3500 to 5000.
					long splitTime = pastePos;
					UndoableEdit splitEdit = wrapper
						.performSplitAction(splitTime);
					if (splitEdit != null)
					{
						if (compoundEdit == null)
							compoundEdit = new CompoundEdit();
						compoundEdit.addEdit(splitEdit);
					}
					// Everything starting at or after pastePos, up to the end, moves later by the
					// content length.
					long minStartTime = pastePos;
					long maxEndTime = Long.MAX_VALUE;
					long moveNanos = contentNanos;
					UndoableEdit moveEdit = wrapper.performMoveAction(
						minStartTime, maxEndTime, moveNanos);
					if (moveEdit != null)
					{
						if (compoundEdit == null)
							compoundEdit = new CompoundEdit();
						compoundEdit.addEdit(moveEdit);
					}
				}
			}
			catch (Exception e)
			{
				// A failing line is logged and skipped; the other lines still get room made.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		//****** PASTE NEW CONTENTS ******
		for (int i = 0; i < num; i++)
		{
			LineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]);
			if (wrapper == null)
				continue;
			// Each selected line receives every info in the content, whichever line it was copied
			// from. Copying from two lines and pasting into three gives each of the three both
			// chunks.
			LineModelCopyInfo[] lineModelCopyInfos = content
				.getLineModelCopyInfos();
			if (lineModelCopyInfos != null)
			{
				for (int k = 0; k < lineModelCopyInfos.length; k++)
				{
					LineModelCopyInfo lineModelCopyInfo = lineModelCopyInfos[k]; 
					if (lineModelCopyInfo == null)
						continue;
					LineChunk sourceChunk = lineModelCopyInfo.getLineChunk();
					if (sourceChunk == null)
						continue;
					LineModel lineModel = sourceChunk.getLineModel();
					if (lineModel == null)
						continue;
					//--- create new line chunk ---
					Line originalLine = lineModelCopyInfo.getOriginalLine();
					long relativeChunkOfs = sourceChunk.getChunkOfs();
					long relativeChunkEnd = sourceChunk.getChunkEnd();
					long modelOfs = sourceChunk.getModelOfs();
					long modelEnd = sourceChunk.getModelEnd();
					// The content's chunk offsets are added to pastePos. A chunk at 500 to 1500
					// pasted at 10000 lands at 10500 to 11500, while the model range stays the
					// same.
					long chunkOfs = pastePos + relativeChunkOfs;
					long chunkEnd = pastePos + relativeChunkEnd;
					LineChunk chunk = lineModel.createLineChunk(chunkOfs, chunkEnd,
						modelOfs, modelEnd); //FIXME what about originalLine ?
					// A model that cannot create the chunk is skipped without any edit.
					if (chunk == null)
						continue;
					//--- insert new line chunk ---
					try
					{
						UndoableEdit pasteEdit = wrapper.performPasteAction(chunk);
						if (pasteEdit != null)
						{
							if (compoundEdit == null)
								compoundEdit = new CompoundEdit();
							compoundEdit.addEdit(pasteEdit);
						}
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		}
		// When no line produced any edit, the cursor and selection are left alone and nothing is
		// registered.
		if (compoundEdit == null)
			return false;
		// The new selection covers the pasted area with the cursor at its end. A paste at 10000
		// with length 3000 selects 10000 to 13000 and puts the cursor at 13000.
		long anchorPos = pastePos;
		long leadPos = pastePos + contentNanos;
		//--- update cursor and selection ---
		long newCursorPosition = leadPos;
		long newSelectionAnchorPos = anchorPos;
		long newSelectionLeadPos = leadPos;
		WaxLabSelectionEdit selectionEdit = new WaxLabSelectionEdit(
			linePanel, newCursorPosition, newSelectionAnchorPos, 
			newSelectionLeadPos);
		selectionEdit.perform();
		compoundEdit.addEdit(selectionEdit);
		//--- end/commit edit ---
		compoundEdit.end();
		registerEdit(linePanel, compoundEdit);
		return true;
	}
	
	/**
	 * Reverses (in time) or inverts (in sign) the selected area of every selected line as one
	 * undoable step. The selection stays. It returns false when nothing was changed.
	 */
	protected static boolean performModifyAction(MultiLinePanel linePanel,
		boolean reverse)
	{
		// All three values are read before the check; a missing selection or a negative anchor or
		// lead means there is nothing to modify.
		int[] sel = linePanel.getSelectedLineIndices();
		long selAnchorPos = linePanel.getSelectionAnchorPos();
		long selLeadPos = linePanel.getSelectionLeadPos();
		if (sel.length < 1 || selAnchorPos < 0L || selLeadPos < 0L)
			return false;
		long selMinPos = Math.min(selAnchorPos, selLeadPos);
		long selMaxPos = Math.max(selAnchorPos, selLeadPos);
		// Unlike delete, there is no zero-length check here; each wrapper decides whether an empty
		// range yields an edit.
		CompoundEdit compoundEdit = null;
		for (int i = 0; i < sel.length; i++)
		{
			AbstractLineWrapper wrapper = linePanel.getLineWrapperAt(sel[i]);
			if (wrapper == null)
				continue;
			try
			{
				// The reverse flag is passed to each wrapper, which performs the change and
				// returns the edit to record, or null for no change.
				UndoableEdit lineEdit = wrapper.performModifyAction(selMinPos,
					selMaxPos, reverse);
				if (lineEdit != null)
				{
					if (compoundEdit == null)
						compoundEdit = new CompoundEdit();
					compoundEdit.addEdit(lineEdit);
				}
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// The selection is not touched, so the step holds only the line edits.
		if (compoundEdit == null)
			return false;
		compoundEdit.end();
		registerEdit(linePanel, compoundEdit);
		return true;
	}
	
	/**
	 * The file dialog comes from the focused line's wrapper. The content is then inserted into
	 * every selected line through performInsertAction. A cancelled dialog or a failed dialog
	 * returns false.
	 */
	protected static boolean performInsertFileAction(MultiLinePanel linePanel,
		boolean replaceArea)
	{
		AbstractLineWrapper wrapper = linePanel.getFocusLineWrapper();
		if (wrapper == null)
			return false;
		long pastePos = linePanel.getCursorPosition();
		if (pastePos < 0L)
			pastePos = 0L;
		File file = null;
		try
		{
			file = wrapper.showOpenFileDialog();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if (file == null)
			return false;
		return performInsertFileAction(linePanel, wrapper, pastePos,
			replaceArea, file);
	}
	
	/**
	 * Reads chunks from the file through the given wrapper and turns them into clipboard-style
	 * content for performInsertAction.
	 */
	protected static boolean performInsertFileAction(MultiLinePanel linePanel,
		AbstractLineWrapper wrapper, long pastePos, boolean replaceArea,
		File file)
	{
		if (wrapper == null)
			return false;
		LineChunk[] lineChunks = null;
		try
		{
			lineChunks = wrapper.openLineChunks(file);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		if (lineChunks == null)
			return false;
		int num = lineChunks.length;
		if (num < 1)
			return false;
		// The content length is the largest chunk end, measured from 0. Chunks at 0 to 2000 and
		// 1500 to 4000 give a length of 4000.
		long contentNanos = 0;
		LinkedList lineModelCopyInfoList = new LinkedList();
		for (int i = 0; i < num; i++)
		{
			LineChunk lineChunk = lineChunks[i];
			if (lineChunk == null)
				continue;
			LineModel lineModel = lineChunk.getLineModel();
			if (lineModel == null)
				continue;
			long chunkOfs = lineChunk.getChunkOfs();
			long chunkEnd = lineChunk.getChunkEnd();
			// Empty or reversed chunks are skipped and add nothing to the length.
			if (chunkEnd <= chunkOfs)
				continue;
			if (chunkEnd > contentNanos)
				contentNanos = chunkEnd;
			// Every info records the focused wrapper's line as its original line.
			Line originalLine = wrapper.getLine();
			LineModelCopyInfo copyInfo = new LineModelCopyInfo(lineChunk,
				originalLine);
			lineModelCopyInfoList.add(copyInfo);
		}
		// The guard keeps the message string from being built unless FINE logging is on.
		if (logger.isLoggable(Level.FINE))
			logger.fine("performInsertFileAction: pastePos=" + pastePos + ", models=" + num + ", contentNanos=" + contentNanos);
		int infoNum = lineModelCopyInfoList.size();
		// When every chunk was skipped there is nothing to insert, so nothing is shifted or
		// registered.
		if (infoNum < 1)
			return false;
		LineModelCopyInfo[] lineModelCopyInfos = (LineModelCopyInfo[])
			lineModelCopyInfoList.toArray(new LineModelCopyInfo[infoNum]);
		long timeLength = contentNanos;
		WaxLabClipboardContent content = new WaxLabClipboardContent(
			timeLength, lineModelCopyInfos);
		return performInsertAction(linePanel, pastePos, replaceArea, content);
	}
}
