/*
 * Base for controls: keeps a name and tooltip that subclasses set, and a list of ControlListener
 * objects that subclasses notify through fireControlChanged after their value changes; null
 * listeners are ignored on add and remove.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.ListenerList;

public abstract class AbstractControl implements Control {

	private String name;

	private String tooltip;

	@Override
	public String getName() {
		return this.name;
	}

	protected void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getTooltip() {
		return this.tooltip;
	}

	protected void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}

	private ListenerList<ControlListener> listeners = new ListenerList<ControlListener>(ControlListener.class);

	@Override
	public void addControlListener(final ControlListener l) {
		if (l == null) {
			return;
		}
		this.listeners.add(l);
	}

	@Override
	public void removeControlListener(final ControlListener l) {
		if (l == null) {
			return;
		}
		this.listeners.remove(l);
	}

	/**
	 * Calls each listener in the array taken from the list at call time, passing this control as
	 * the source.
	 */
	protected void fireControlChanged() {
		final ControlListener[] array = this.listeners.array();
		for (final ControlListener l : array) {
			l.controlChanged(this);
		}
	}

}
