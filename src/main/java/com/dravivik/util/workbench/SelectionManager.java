package com.dravivik.util.workbench;

/**
 * Follows the selection of one view and keeps its conditions up to date.
 */
public interface SelectionManager {

	public View getView();

	public Perspective getPerspective();

	public Workbench getWorkbench();

	public void addViewFocusCondition(ViewFocusCondition condition);

	public void removeViewFocusCondition(ViewFocusCondition condition);

	/** The condition follows the selection of this manager from now on. */
	public void addSelectionCondition(SelectionCondition condition);
}
