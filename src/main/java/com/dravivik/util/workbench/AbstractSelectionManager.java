package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the selection conditions of a view up to date: each condition is re-evaluated whenever the
 * selection set with {@link #setSelection(Selection)} changes.
 */
public abstract class AbstractSelectionManager implements SelectionManager {

	private final List<SelectionCondition> selectionConditions = new ArrayList<SelectionCondition>();

	private Selection selection;

	private final ChangeListener selectionHandler = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			fireSelectionChanged();
		}
	};

	protected AbstractSelectionManager() {
	}

	/**
	 * Follows another selection (null for none) and re-evaluates the conditions.
	 */
	protected synchronized void setSelection(Selection selection) {
		if (this.selection != null) {
			this.selection.removeChangeListener(selectionHandler);
		}
		this.selection = selection;
		if (selection != null) {
			selection.addChangeListener(selectionHandler);
		}
		fireSelectionChanged();
	}

	public void addSelectionCondition(SelectionCondition condition) {
		synchronized (selectionConditions) {
			selectionConditions.add(condition);
		}
		condition.selectionChanged(currentSelection());
	}

	private synchronized Selection currentSelection() {
		return selection;
	}

	/** Re-evaluates every condition for the current selection. */
	protected void fireSelectionChanged() {
		SelectionCondition[] conditions;
		synchronized (selectionConditions) {
			conditions = selectionConditions.toArray(new SelectionCondition[selectionConditions.size()]);
		}
		Selection sel = currentSelection();
		for (SelectionCondition c : conditions) {
			c.selectionChanged(sel);
		}
	}
}
