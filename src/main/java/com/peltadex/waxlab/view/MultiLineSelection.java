/*
 * Maps the generic delete, cut, copy and paste operations of AbstractSelection onto MultiLineUtil
 * actions on one MultiLinePanel. Each action's boolean result becomes a count: 1 on success and 0
 * otherwise. Paste is always reported as supported.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.beans.AbstractSelection;

import javax.swing.tree.TreePath;

public class MultiLineSelection extends AbstractSelection {
  private MultiLinePanel linePanel;

  public MultiLineSelection(MultiLinePanel linePanel) {
    super(linePanel);

    this.linePanel = linePanel;
  }

  public int removeSelectedObjects() {
    boolean keepDeletedArea = false;
    // Passes false for keepDeletedArea, as cutSelectedObjects also does.
    boolean done = MultiLineUtil.performDeleteAction(linePanel, keepDeletedArea);
    if (done) {
      return 1;
    }
    return 0;
  }

  public int cutSelectedObjects() {
    boolean keepDeletedArea = false;
    boolean done = MultiLineUtil.performCutAction(linePanel, keepDeletedArea);
    if (done) {
      return 1;
    }
    return 0;
  }

  public int copySelectedObjects() {
    boolean done = MultiLineUtil.performCopyAction(linePanel);
    if (done) {
      return 1;
    }
    return 0;
  }

  public boolean isPasteSupported() {
    return true;
  }

  public int pasteObjects() {
    boolean replaceArea = false;
    // Passes false for replaceArea; a failed paste reports 0.
    boolean done = MultiLineUtil.performPasteAction(linePanel, replaceArea);
    if (done) {
      return 1;
    }
    return 0;
  }

  public TreePath getSelectionPathAt(int index) {
    MultiLinePanel linePanel = this.linePanel;
    return null;
  }
}
