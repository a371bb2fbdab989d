/*
 * Lays out one header panel per line beside a MultiLinePanel and mirrors line selection and focus
 * onto those panels. refresh pulls the panels from the line wrappers and adds them as children.
 * doLayout sizes each panel to its wrapper's scroll view bounds, spanning the full width when
 * horizontal and the full height otherwise. validate pushes the selected and focused state down to
 * each panel, and the selection and focus setters call it, so panels follow state changes at once.
 */
package com.peltadex.waxlab.view;

import com.peltadex.view.ScrollView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * MultiLineHeader.
 */
public class MultiLineHeader extends JComponent {
  private static final long serialVersionUID = 1684541669184878153L;

  /**
   * Shared empty array used in place of null, so isLineSelected can scan without a null check.
   */
  private static final int[] NOTHING_SELECTED = new int[0];

  /** MultiLinePanel. */
  private MultiLinePanel linePanel;

  /** Orientation. */
  private int orientation;

  /** Horiz. */
  private boolean horiz;

  /** LineWrappers. */
  private AbstractLineWrapper[] lineWrappers;

  private List lineHeaderPanels;

  private int[] selectedLineIndices = NOTHING_SELECTED;
  /**
   * -1 means no focused line; validate compares this value against each panel's position in the
   * list.
   */
  private int   focusLineIndex = -1;

  /*--------------------------------------------------
   * Constructors
   *--------------------------------------------------*/
  public MultiLineHeader() {
    super();
    // The list must exist before setOrientation runs, because setOrientation calls validate, which
    // walks the list.
    lineHeaderPanels = new ArrayList();
    setOrientation(0);
  }

  /*--------------------------------------------------
   * Accessors
   *--------------------------------------------------*/
  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
    // Orientations 0 and 1 count as horizontal; any other value makes doLayout place panels as
    // vertical strips.
    horiz = (orientation == 0 || orientation == 1);
    validate();
  }

  public MultiLinePanel getLinePanel() {
    return linePanel;
  }

  public void setLinePanel(MultiLinePanel linePanel) {
    this.linePanel = linePanel;
  }

  public AbstractLineWrapper[] getLineWrappers() {
    return lineWrappers;
  }

  public synchronized void setLineWrappers(
    AbstractLineWrapper[] lineWrappers
  ) {
    this.lineWrappers = lineWrappers;
    refresh();
  }

  public int[] getSelectedLineIndices() {
    return selectedLineIndices;
  }

  public void setSelectedLineIndices(int[] selectedLineIndices) {
    if (selectedLineIndices == null) {
      selectedLineIndices = NOTHING_SELECTED;
    }
    // The caller's array is stored as is, so later changes to it show up the next time
    // isLineSelected runs.
    this.selectedLineIndices = selectedLineIndices;
    validate();
  }

  protected boolean isLineSelected(int lineIndex) {
    if (lineIndex < 0) {
      return false;
    }
    int[] sel = selectedLineIndices;
    for (int i = 0, n = sel.length; i < n; i++) {
      if (sel[i] == lineIndex) {
        return true;
      }
    }
    return false;
  }

  public int getFocusLineIndex() {
    return focusLineIndex;
  }

  public void setFocusLineIndex(int focusLineIndex) {
    // Skips validate when the focus is unchanged.
    if (this.focusLineIndex == focusLineIndex) {
      return;
    }
    this.focusLineIndex = focusLineIndex;
    validate();
  }

  public void refresh() {
    // Rebuilds the children from scratch. A null wrapper array yields no panels, but each element
    // of a non-null array must be non-null.
    removeAll();
    lineHeaderPanels.clear();

    AbstractLineWrapper[] wrappers = getLineWrappers();
    int num = wrappers == null ? 0 : wrappers.length;
    for (int i=0; i<num; i++) {
      AbstractLineWrapper wrapper = wrappers[i];
      LineHeaderPanel lhp = wrapper.getLineHeaderPanel();
      // Wrappers without a header panel are skipped, so a panel's list position can be lower than
      // its wrapper's index.
      if (lhp != null) {
        lineHeaderPanels.add(lhp);
        add(lhp);
      }
    }

    validate();
    repaint();
  }

  public void validate() {
    super.validate();

    int focusIndex = getFocusLineIndex();

    int num = lineHeaderPanels.size();
    for (int i=0; i<num; i++) {
      LineHeaderPanel lhp = (LineHeaderPanel)lineHeaderPanels.get(i);
      // Selection and focus are matched by position in lineHeaderPanels, not by the wrapper's grid
      // index.
      lhp.setLineSelected(isLineSelected(i));
      lhp.setLineFocused(focusIndex == i);
    }
  }

  public void doLayout() {
    super.doLayout();

    int width  = getWidth();
    int height = getHeight();

    int num = lineHeaderPanels.size();
    for (int i=0; i<num; i++) {
      LineHeaderPanel lhp = (LineHeaderPanel)lineHeaderPanels.get(i);

      // Panels that cannot be placed keep these values and end up zero-sized at (-1, -1).
      int x = -1;
      int y = -1;
      int w = 0;
      int h = 0;

      AbstractLineWrapper wrapper = lhp.getLineWrapper();
      if (wrapper != null) {
        int gridIndex = wrapper.getGridIndex();
        if (gridIndex >= 0) {
          ScrollView scrollView = wrapper.getScrollView();
          if (scrollView != null) {
            Rectangle rect = scrollView.getBounds();
            if (rect != null) {
              // Horizontal panels span the header's width and copy the scroll view's vertical
              // span, e.g. a scroll view at y=40 with height 30 gives bounds (0, 40, width, 30).
              if (horiz) {
                x = 0;
                y = rect.y;
                w = width;
                h = rect.height;
              } else {
                x = rect.x;
                y = 0;
                w = rect.width;
                h = height;
              }
            }
          }
        }
      }

      lhp.setBounds(x, y, w, h);
    }
  }

  public int computePrefWidth() {
    // Returns the widest preferred width among the panels, or 0 when there are none.
    int maxWidth = 0;

    int num = lineHeaderPanels.size();
    for (int i=0; i<num; i++) {
      LineHeaderPanel lhp = (LineHeaderPanel)lineHeaderPanels.get(i);
      int w = lhp.getPreferredSize().width;
      if (w > maxWidth) {
        maxWidth = w;
      }
    }

    return maxWidth;
  }

  public int computePrefHeight() {
    // Returns the tallest preferred height among the panels, or 0 when there are none.
    int maxHeight = 0;

    int num = lineHeaderPanels.size();
    for (int i=0; i<num; i++) {
      LineHeaderPanel lhp = (LineHeaderPanel)lineHeaderPanels.get(i);
      int h = lhp.getPreferredSize().height;
      if (h > maxHeight) {
        maxHeight = h;
      }
    }

    return maxHeight;
  }
}
