package com.dravivik.util.tooling;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

/**
 * An action with a selected state: a JToggleButton in a tool bar, a JCheckBoxMenuItem in a menu.
 * The state shown can follow the context property named by selectedPropertyName.
 */
public abstract class TToggleAction extends TAction {

	private String selectedPropertyName;

	public TToggleAction() {
	}

	public String getSelectedPropertyName() {
		return selectedPropertyName;
	}

	public void setSelectedPropertyName(String selectedPropertyName) {
		this.selectedPropertyName = selectedPropertyName;
	}

	protected Object createComponent(ToolContext context, Class type) {
		AbstractButton button = isToolBarType(type) ? (AbstractButton) new JToggleButton() : new JCheckBoxMenuItem();
		button.addActionListener(getActionHandler());
		bindProperty(button, context, getSelectedPropertyName());
		return button;
	}

	/**
	 * @return the selected state the instance shows
	 */
	public boolean isSelected(Object instance) {
		if (instance instanceof AbstractButton) {
			return ((AbstractButton) instance).isSelected();
		}
		return false;
	}

	protected void updateState(Object instance) {
		super.updateState(instance);
		Boolean selected = getPropertyState(instance, getSelectedPropertyName());
		if (selected != null && instance instanceof AbstractButton) {
			((AbstractButton) instance).setSelected(selected.booleanValue());
		}
	}

}
