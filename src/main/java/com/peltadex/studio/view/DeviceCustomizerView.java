package com.peltadex.studio.view;

import com.dravivik.util.workbench.DefaultPerspective;
import com.dravivik.util.workbench.DesktopView;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.peltadex.studio.Device;
import com.peltadex.studio.LayoutPanel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * View that customizes devices.
 */
public class DeviceCustomizerView extends View {

	/**
	 * Associated studio view, if any.
	 */
	private final StudioView studioView;

	/**
	 * Device being customized, if any.
	 */
	private final Device device;

	/**
	 * Panel that holds the customizer.
	 */
	private JPanel panel;

	/**
	 * Customizer component, if any.
	 * A {@link #panel} holds this component.
	 */
	private Component customizer;

	/**
	 * Constructor for this component that associates
	 * it with the given device and studio view.
	 */
	public DeviceCustomizerView(StudioView studioView, Device device) {
		this.studioView = studioView;
		this.device = device;
	}

	/**
	 * Create the component for this view, which is the
	 * panel returned by {@link #getPanel()}.
	 */
	protected Component createComponent() {
		// The view's component is the lazily created panel.
		return getPanel();
	}

	/**
	 * Install a child component.
	 * Does nothing by default.
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}

	/**
	 * Uninstall a child component.
	 * Does nothing by default.
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
	}

	/**
	 * Dispose of resources.
	 * Subclasses should override this method to close open windows
	 * and release any other open resources.
	 */
	protected synchronized void dispose() {
		// The snapshot is taken while the panel still exists, so the customizer's bounds can be
		// recorded before it is torn down. A view whose panel was never created skips both the
		// snapshot and the cleanup.
		if (panel != null) {
			// Snapshot the associated device model's editor view so we
			// remember its bounds and such.
			if (studioView != null) {
				boolean closing = true;
				studioView.snapshotDeviceCustomizerView(this, closing);
			}
			panel.removeAll();
			panel = null;
		}
		super.dispose();
	}

	/**
	 * Get desktop view that owns this view.
	 */
	protected DesktopView getDesktopView() {
		DesktopView desk = null;
		Perspective pers = getPerspective();
		// Returns null unless the perspective is a DefaultPerspective whose content view is a
		// DesktopView.
		if (pers != null && pers instanceof DefaultPerspective) {
			DefaultPerspective dp = (DefaultPerspective)pers;
			View contentView = dp.getContentView();
			if (contentView != null && contentView instanceof DesktopView) {
				desk = (DesktopView)contentView;
			}
		}
		return desk;
	}

	/**
	 * Create panel for this view.
	 * This is a panel that gets displayed when the view is
	 * activated.
	 *
	 * @see #getPanel()
	 */
	protected synchronized JPanel createPanel() {
		JPanel p = new JPanel();
		// A one-cell grid makes the customizer fill the whole panel.
		p.setLayout(new GridLayout(1, 1));
		p.setOpaque(true);
		Component comp = customizer;
		if (comp != null) {
			p.add(comp);
		}
		return p;
	}

	/**
	 * Get the panel component for this view.
	 * This is a panel that gets displayed when the view is
	 * activated, i.e. made the active view.
	 * By default, this is an opaque panel that holds the
	 * customizer component, if any has been set.
	 *
	 * @see #createPanel()
	 * @see #setPanel(JPanel)
	 */
	public synchronized JPanel getPanel() {
		// Created on first use; after dispose clears it, the next call builds a new panel.
		if (panel == null) {
			setPanel(createPanel());
		}
		return panel;
	}

	/**
	 * Set this view's panel.
	 *
	 * @see #getPanel()
	 */
	protected synchronized void setPanel(JPanel panel) {
		this.panel = panel;
	}

	/**
	 * Get associated customizer component, if any.
	 * The customizer component gets added to the {@link #getPanel() panel}
	 * for this view as the panel is created.
	 */
	public Component getCustomizer() {
		return customizer;
	}

	/**
	 * Set associated customizer component, if any.
	 * This takes effect when the {@link #getPanel() panel} is next created.
	 */
	public synchronized void setCustomizer(Component customizer) {
		// Does not change a panel that already exists.
		this.customizer = customizer;
	}

	/**
	 * Get associated studio view, if any.
	 */
	public StudioView getStudioView() {
		return studioView;
	}

	/**
	 * Get associated device model instance, if any.
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * Create new layout panel for this device customizer view's device,
	 * reflecting the current view state.
	 */
	public LayoutPanel createLayoutPanel() {
		Device dev = device;
		LayoutPanel info = new LayoutPanel(dev);
		updateLayoutPanel(info);
		return info;
	}

	/**
	 * Update given layout panel to reflect the current device customizer state.
	 */
	public void updateLayoutPanel(LayoutPanel panel) {
		DesktopView desk = getDesktopView();
		// Without a desktop view, the layout panel is left unchanged.
		if (desk == null) return;
		Rectangle bounds = desk.getViewBounds(this);
		panel.setEditorBounds(bounds);
		// The editor counts as visible only when the desktop reports bounds for this view.
		panel.setEditorVisible(bounds != null);
		panel.setEditorIconified(desk.isViewMinimized(this));
		panel.setEditorDetached(desk.isViewDetached(this));
		panel.setEditorDetachedBounds(desk.getViewDetachedBounds(this));
	}

} // public class DeviceCustomizerView
