package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The executions of the program, for the user to follow. An execution is removed when it stops.
 */
public class ExecutionManager {

	private final List<Execution> executions = new ArrayList<Execution>();
	private final ListenerList<ChangeListener> listeners = new ListenerList<ChangeListener>(ChangeListener.class);

	public ExecutionManager() {
	}

	public void addExecution(Execution execution) {
		synchronized (this) {
			if (execution == null || executions.contains(execution)) {
				return;
			}
			executions.add(execution);
		}
		fireChanged();
	}

	public void removeExecution(Execution execution) {
		synchronized (this) {
			if (!executions.remove(execution)) {
				return;
			}
		}
		fireChanged();
	}

	/** @return the executions now */
	public synchronized Execution[] getExecutions() {
		return executions.toArray(new Execution[executions.size()]);
	}

	/** Listens to executions being added, removed, started and stopped. */
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	void executionChanged(Execution execution) {
		if (!execution.isRunning()) {
			synchronized (this) {
				executions.remove(execution);
			}
		}
		fireChanged();
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners.array()) {
			l.stateChanged(e);
		}
	}
}
