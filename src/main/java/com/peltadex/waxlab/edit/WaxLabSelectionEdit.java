/*
 * Records a change of cursor, selection anchor and selection lead on a MultiLinePanel as an
 * undoable edit. The constructor captures the panel's current cursor, anchor and lead, along with
 * its focus line and selected lines as Line objects, and keeps the new cursor, anchor and lead it
 * is given. Focus and selected lines are the same in both states. The constructor applies nothing
 * itself: the caller calls perform(). Undo and redo then reapply the old or the new state through
 * the five-argument perform, which maps the stored lines back to the panel's current indices.
 */
package com.peltadex.waxlab.edit;

import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.util.LineWrapper;
import com.peltadex.waxlab.view.AbstractLineWrapper;
import com.peltadex.waxlab.view.MultiLinePanel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class WaxLabSelectionEdit
    extends AbstractUndoableEdit
{
    private static final long    serialVersionUID = -3216135180466593028L;
    /**
     * Cleared by die(); once it is null, every perform call returns without touching the panel.
     */
    private MultiLinePanel        linePanel;

    /**
     * Lines are kept as objects, not indices, so they can be found again after the panel's lines
     * are reordered or removed.
     */
    private List                 oldSelectedLines;
    private Line                 oldFocusLine;
    private long                 oldCursorPosition;
    private long                 oldSelectionAnchorPos;
    private long                 oldSelectionLeadPos;

    private List                 newSelectedLines;
    private Line                 newFocusLine;
    private long                 newCursorPosition;
    private long                 newSelectionAnchorPos;
    private long                 newSelectionLeadPos;

    // ------------------------------------------------------------------------
    public WaxLabSelectionEdit(
        MultiLinePanel linePanel,
        long newCursorPosition,
        long newSelectionAnchorPos,
        long newSelectionLeadPos)
    {
        this.linePanel = linePanel;

        // remember old state
        this.oldCursorPosition = linePanel.getCursorPosition();
        this.oldSelectionAnchorPos =
            linePanel.getSelectionAnchorPos();
        this.oldSelectionLeadPos = linePanel.getSelectionLeadPos();

        // remember new selection state
        this.newCursorPosition = newCursorPosition;
        this.newSelectionAnchorPos = newSelectionAnchorPos;
        this.newSelectionLeadPos = newSelectionLeadPos;

        // get old focus wrapper and line
        Line line;
        LineWrapper lineWrapper;
        // oldFocusLine stays null when there is no focus index, wrapper or line, and perform then
        // leaves the focus as it is.
        int li = linePanel.getFocusLineIndex();
        if (li >= 0) {
            lineWrapper = linePanel.getLineWrapperAt(li);
            if (lineWrapper != null) {
                line = lineWrapper.getLine();
                if (line != null)
                    this.oldFocusLine = line;
            }
        }

        // add all selected lines
        this.oldSelectedLines = new LinkedList();
        int sel[] = linePanel.getSelectedLineIndices();
        int len = sel.length;
        for (int i = 0; i < len; i++) {
            lineWrapper = linePanel.getLineWrapperAt(sel[i]);
            if (lineWrapper != null) {
                line = lineWrapper.getLine();
                if (line != null)
                    this.oldSelectedLines.add(line);
            }
        }

        // new focus line and selected lines are the old ones
        this.newFocusLine = this.oldFocusLine;
        // Both states share one list object, so only cursor, anchor and lead differ between undo
        // and redo.
        this.newSelectedLines = this.oldSelectedLines;
    }

    // ------------------------------------------------------------------------
    public void perform()
    {
        perform(this.newFocusLine, this.newSelectedLines,
            this.newCursorPosition, this.newSelectionAnchorPos,
            this.newSelectionLeadPos);
    }

    // ------------------------------------------------------------------------
    public void undo()
        throws CannotUndoException
    {
        super.undo();
        perform(this.oldFocusLine, this.oldSelectedLines,
            this.oldCursorPosition, this.oldSelectionAnchorPos,
            this.oldSelectionLeadPos);
    }

    // ------------------------------------------------------------------------
    public void redo()
        throws CannotRedoException
    {
        super.redo();
        perform();
    }

    // ------------------------------------------------------------------------
    public void die()
    {
        super.die();
        // Only the panel reference is dropped; the stored lines and positions stay as they are.
        this.linePanel = null;
    }

    // ------------------------------------------------------------------------
    protected void perform(
        Line focusLine,
        List selectedLines,
        long cursorPosition,
        long selectionAnchorPos,
        long selectionLeadPos)
    {
        MultiLinePanel linePanel = this.linePanel;
        if (linePanel == null)
            return;
        // A null list leaves the panel's selected lines untouched, while an empty list sets an
        // empty selection.
        if (selectedLines != null) {
            // collect lines that exist for selection
            int ii = 0;
            int len = selectedLines.size();
            int sel[] = new int[len];
            Iterator iter = selectedLines.iterator();
            Line line;
            int li;
            while (iter.hasNext()) {
                line = (Line) iter.next();
                // Lines no longer in the panel are dropped. For example, three stored lines with
                // one gone give ii = 2, so the array below is trimmed to two indices.
                li = getLineIndex(linePanel, line);
                if (li >= 0) {
                    sel[ii++] = li;
                }
            }

            // normalize selection array
            if (ii < len) {
                int tmp[] = new int[ii];
                System.arraycopy(sel, 0, tmp, 0, ii);
                sel = tmp;
            }

            // set selected lines
            linePanel.setSelectedLineIndices(sel);
        }

        // set focus line
        if (focusLine != null) {
            // The focus is moved and scrolled into view only when the line is still found.
            int lineIndex = getLineIndex(linePanel, focusLine);
            if (lineIndex >= 0) {
                linePanel.setFocusLineIndex(lineIndex);
                linePanel.scrollLineToVisible(lineIndex);
            }
        }

        // set selection anchor and lead
        linePanel.setSelectionAnchorPos(selectionAnchorPos);
        linePanel.setSelectionLeadPos(selectionLeadPos);

        // ensure cursor is set and shown if visible
        linePanel.moveCursorPosition(cursorPosition, false);
    }

    // ------------------------------------------------------------------------
    protected int getLineIndex(
        MultiLinePanel linePanel,
        Line line)
    {
        if (line == null)
            return -1;
        // A linear scan compares by identity, so an equal but distinct Line object does not match.
        // It returns the index of the first matching wrapper, or -1.
        AbstractLineWrapper lineWrappers[] = linePanel.getLineWrappers();
        if (lineWrappers == null)
            return -1;
        int imax = lineWrappers.length;
        LineWrapper lineWrapper;
        for (int i = 0; i < imax; i++) {
            lineWrapper = lineWrappers[i];
            if (lineWrapper != null && lineWrapper.getLine() == line)
                return i;
        }
        return -1;
    }
}
