package com.dravivik.util.workbench;

/**
 * The context of the tools of one view.
 */
public interface ViewToolContext extends WorkbenchToolContext {

	public View getView();

	public Perspective getPerspective();
}
