package com.dravivik.util.workbench;

import java.awt.Component;

/**
 * An arrangement of views inside a workbench.
 */
public interface Perspective {

	/** @return the workbench showing this perspective, or null while it is shown nowhere */
	public Workbench getWorkbench();

	/**
	 * Shows the view in this perspective, honouring its view constraints. A view already shown here
	 * stays where it is.
	 */
	public void addView(View view);

	/** Takes the view out of this perspective without disposing it. */
	public void removeView(View view);

	/** Brings the view to the front and selects it. */
	public void toFront(View view);

	/** Moves the view into a window of its own. */
	public void detachView(View view);

	/** @return the view selected last, or null */
	public View getSelectedView();

	/** @return the component that shows this perspective */
	public Component getComponent();
}
