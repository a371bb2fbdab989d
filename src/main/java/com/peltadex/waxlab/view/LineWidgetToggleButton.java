/*
 * Keeps a toggle button in step with one line widget: refresh copies the widget's selected state
 * and icon onto the button, and a user toggle is passed on to the widget's line. The refreshing
 * flag stops item events raised by refresh itself from being fed back as user changes.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.swing.BorderUtil;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.impl.AbstractLine;

import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class LineWidgetToggleButton
extends JToggleButton {

	private static final long serialVersionUID = 6047982264259065812L;

	private LineWidget lineWidget;

	private AbstractLineWrapper lineWrapper;

	/**
	 * Passed to the widget's icon getters; changing it reloads the icon.
	 */
	private int iconKind = 1;

	private boolean refreshing;

	public LineWidgetToggleButton() {
		BorderUtil.setCompoundJToggleButtonBorder(this);
	}

	public LineWidget getLineWidget() {
		return lineWidget;
	}

	public void setLineWidget(LineWidget lineWidget) {
		this.lineWidget = lineWidget;
		refresh();
	}

	public AbstractLineWrapper getLineWrapper() {
		return lineWrapper;
	}

	public void setLineWrapper(AbstractLineWrapper lineWrapper) {
		this.lineWrapper = lineWrapper;
		refresh();
	}

	public int getIconKind() {
		return iconKind;
	}

	public void setIconKind(int iconKind) {
		this.iconKind = iconKind;
		refresh();
	}

	public void refresh() {
		try {
			refreshing = true;
			boolean selected = false;
			LineWidget widget = getLineWidget();
			if(widget != null) {
				selected = widget.isSelected();
				// Selected and active gives the active icon, selected alone gives the selected
				// icon, and anything else gives the unselected icon.
				Icon icon = selected? (
					widget.isActive()? widget.getActiveIcon(iconKind): widget.getSelectedIcon(iconKind)): (
						widget.getUnselectedIcon(iconKind));

				if(icon != getIcon()) {
					setIcon(icon);
				}
			}

			if(selected != isSelected()) {
				setSelected(selected);
			}
		} finally {
			refreshing = false;
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent event) {
		super.fireItemStateChanged(event);

		// When the line refuses or cannot apply the change, the returned state differs from the
		// click and refresh puts the button back. For example, a click to select a widget whose
		// line is not an AbstractLine returns false, and the button is unselected again.
		if(!refreshing) {
			boolean selected = event.getStateChange() == ItemEvent.SELECTED;
					boolean resultingSelected = apply(selected);

			if(resultingSelected != selected) {
				refresh();
			}
		}
	}

	/**
	 * Returns the widget's resulting selected state, or false when there is no widget.
	 */
	protected boolean apply(boolean selected) {
		LineWidget widget = getLineWidget();
		if(widget != null && selected != widget.isSelected()) {
			Line line = widget.getLine();

			// Only an AbstractLine can change the widget's selection; the result is read back from
			// the line after setting it, so a refused change shows up here.
			if(line != null && line instanceof AbstractLine) {
				AbstractLine al = (AbstractLine)line;

				al.setLineWidgetSelected(widget, selected);
				return al.isLineWidgetSelected(widget);
			}
		}

		return widget != null && widget.isSelected();
	}

}
