package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The executions the program runs. An execution is removed when it stops.
 */
public class ExecutionManager {

	private final List<Execution> executions = new ArrayList<Execution>();

	public ExecutionManager() {
	}

	public synchronized void addExecution(Execution execution) {
		if (execution != null && !executions.contains(execution)) {
			executions.add(execution);
		}
	}

	public synchronized void removeExecution(Execution execution) {
		executions.remove(execution);
	}

	/** @return the executions now */
	public synchronized Execution[] getExecutions() {
		return executions.toArray(new Execution[executions.size()]);
	}

	/** Drops an execution that has stopped. */
	synchronized void executionChanged(Execution execution) {
		if (!execution.isRunning()) {
			executions.remove(execution);
		}
	}
}
