package com.dravivik.util.sound.plugin;

import com.dravivik.util.workbench.View;

import java.awt.Component;

/**
 * Plug-in GUI component to show BPM counter.
 */
public class BpmCounterView extends View {

	/**
	 * Each call builds a new BpmCounterPanel; this view has no child views, so both install hooks
	 * do nothing.
	 */
	@Override
	protected Component createComponent() {
		return new BpmCounterPanel();
	}

	@Override
	protected void installChildComponent(View child, Component childComponent) {
		// no children
	}

	@Override
	protected void uninstallChildComponent(View child, Component childComponent) {
		// no children
	}
}
