/*
 * Base for Swing views of a Control. It keeps the bound control and a popup menu, and builds the
 * component lazily through createComponent on first request. It calls updateComponent when the
 * control is replaced, but only once the component exists.
 */
package com.dravivik.util.media.control;

import java.awt.Component;

import javax.swing.JPopupMenu;

public abstract class AbstractControlUI implements ControlUI {

	private Control control;

	@Override
	public Control getControl() {
		return this.control;
	}

	@Override
	public synchronized void setControl(final Control control) {
		if (this.control == control) {
			return;
		}

		// Null unbinds without the support check, while any other control must pass
		// isControlSupported.
		if (control != null && !isControlSupported(control)) {
			throw new IllegalArgumentException("Control is not supported: " + control);
		}

		this.control = control;
		if (this.component != null) {
			updateComponent(this.component);
		}
	}

	/**
	 * Volatile so that the double-checked creation in getComponent publishes a fully built
	 * component to other threads, and createComponent runs at most once.
	 */
	private volatile Component component;

	@Override
	public final Component getComponent() {
		if (this.component == null) {
			synchronized (this) {
				if (this.component == null) {
					this.component = createComponent();
				}
			}
		}
		return this.component;
	}

	protected abstract Component createComponent();

	protected abstract void updateComponent(Component component);

	private JPopupMenu popupMenu;

	@Override
	public JPopupMenu getPopupMenu() {
		return this.popupMenu;
	}

	@Override
	public void setPopupMenu(final JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

}
