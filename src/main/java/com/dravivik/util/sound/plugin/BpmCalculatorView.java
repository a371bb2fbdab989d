/*
 * Workbench view whose component is a new BPM calculator panel; child views are neither added to
 * nor removed from it.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.workbench.View;

import java.awt.Component;

public class BpmCalculatorView extends View {

	protected Component createComponent() {
		return new BpmCalculatorPanel();
	}

	protected void installChildComponent(View child, Component childComponent) {
	}

	protected void uninstallChildComponent(View child, Component childComponent) {
	}
}
