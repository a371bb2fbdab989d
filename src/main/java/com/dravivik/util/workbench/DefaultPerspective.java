package com.dravivik.util.workbench;

import com.dravivik.util.tooling.ToolGroup;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A perspective whose content is a {@link DesktopView}: every view added to it is shown in the
 * desktop. Configured as an extension of the point {@code com.dravivik.util.workbench.Perspective}
 * with name, icon, title, tooltip and the menu group that becomes the workbench's menu bar.
 */
public class DefaultPerspective implements Perspective {

	private String name;
	private Icon icon;
	private String title;
	private String tooltip;
	private ToolGroup menuGroup;

	private Workbench workbench;
	private DesktopView contentView;
	private JPanel component;

	public DefaultPerspective() {
	}

	/** @return the view holding every view of this perspective, a {@link DesktopView} */
	public View getContentView() {
		if (contentView == null) {
			contentView = new DesktopView();
			contentView.setPerspective(this);
		}
		return contentView;
	}

	public Workbench getWorkbench() {
		return workbench;
	}

	/** Set by the workbench that shows this perspective. */
	void setWorkbench(Workbench workbench) {
		this.workbench = workbench;
	}

	public void addView(View view) {
		if (view == null) {
			return;
		}
		View content = getContentView();
		if (view.getParent() != content) {
			content.addChild(view);
		}
	}

	public void removeView(View view) {
		if (view != null && contentView != null && view.getParent() == contentView) {
			contentView.removeChild(view);
		}
	}

	public void toFront(View view) {
		if (contentView != null) {
			contentView.toFront(view);
		}
	}

	public void detachView(View view) {
		if (contentView != null) {
			contentView.detachView(view);
		}
	}

	public View getSelectedView() {
		return (contentView == null) ? null : contentView.getSelectedView();
	}

	public Component getComponent() {
		if (component == null) {
			component = new JPanel(new BorderLayout());
			component.setName(name);
			component.add(getContentView().getComponent(), BorderLayout.CENTER);
		}
		return component;
	}

	/** @return the views shown in this perspective */
	View[] getViews() {
		return (contentView == null) ? new View[0] : contentView.getChildren();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public ToolGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(ToolGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public String toString() {
		return getClass().getName() + "[name=" + name + ", title=" + title + "]";
	}
}
