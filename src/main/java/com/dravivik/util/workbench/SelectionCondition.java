package com.dravivik.util.workbench;

import com.dravivik.util.beans.Property;
import com.dravivik.util.beans.Selection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A boolean property computed from the selection of a {@link SelectionManager}. Added to a manager
 * with {@link SelectionManager#addSelectionCondition(SelectionCondition)}, it is told of every
 * change of that selection; tools follow its value through a tool context property.
 */
public abstract class SelectionCondition implements Property {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private Boolean value = Boolean.FALSE;

	protected SelectionCondition() {
	}

	/**
	 * @return whether the condition holds for the selection (null when there is none)
	 */
	protected abstract boolean evaluate(Selection selection);

	/** Recomputes the value for the selection and fires a change event when it changed. */
	public void selectionChanged(Selection selection) {
		Boolean old = value;
		value = Boolean.valueOf(evaluate(selection));
		changeSupport.firePropertyChange("value", old, value);
	}

	public Object getValue() {
		return value;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Holds while at least one object is selected.
	 */
	public static class ObjectsSelected extends SelectionCondition {

		public ObjectsSelected() {
		}

		protected boolean evaluate(Selection selection) {
			return selection != null && selection.getSelectedObjects().length > 0;
		}
	}
}
