/*
 * Holds a source's selected objects in a list locked on itself and fires a ChangeEvent to the
 * registered listeners after each call that changes the list. Subclasses change it through
 * clearSelection and addSelectedObjects, while readers get snapshot arrays; each event fires after
 * the lock is released.
 */
package com.dravivik.util.beans;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Keeps the selected objects of a source and tells listeners when they change. Subclasses supply
 * the edit operations.
 */
public abstract class AbstractSelection implements Selection {

	/**
	 * Duplicates are kept, so an object added twice is listed twice.
	 */
	private final List selectedObjects = new ArrayList();
	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * @param source the object whose selection this is
	 */
	public AbstractSelection(Object source) {
	}

	public Object[] getSelectedObjects() {
		synchronized (selectedObjects) {
			// The copy is taken under the lock, so later changes never touch the returned array.
			return selectedObjects.toArray();
		}
	}

	protected void clearSelection() {
		synchronized (selectedObjects) {
			if (selectedObjects.isEmpty()) {
				return;
			}
			selectedObjects.clear();
		}
		// Firing outside the lock lets listeners read the selection without nesting it, and an
		// already empty selection fires nothing.
		fireSelectionChanged();
	}

	protected void addSelectedObjects(Object[] objects) {
		if (objects == null || objects.length < 1) {
			return;
		}
		synchronized (selectedObjects) {
			for (int i = 0; i < objects.length; i++) {
				selectedObjects.add(objects[i]);
			}
		}
		fireSelectionChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	protected void fireSelectionChanged() {
		// getListeners returns a fresh array, so a listener that removes itself during the loop
		// doesn't disturb it; the event source is this selection.
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].stateChanged(e);
		}
	}

}
