/*
 * Checks one execution's whole life cycle with a Looping body that polls its signal until stop()
 * changes it and then throws. The test waits for the recorded start time before reading the
 * manager's list, so it sees the running entry. After join it checks that the entry is gone and
 * that the thrown exception was kept.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An execution runs in its own thread, is listed by the execution manager while it runs, ends early on
 * stop() and keeps the exception its body throws.
 */
@Timeout(30)
public class ExecutionTest {

	static class Looping extends AbstractExecution {
		volatile boolean wasRunning;

		Looping() {
			setName("Looping");
			setStopSupported(true);
			setDaemon(true);
		}

		protected void execute() throws Exception {
			wasRunning = isRunning();
			// Polls every 5 ms, and a nonzero signal is the only way out of the loop, so the throw
			// below is how the test knows that stop() reached the body.
			while (getSignal() == 0) {
				Thread.sleep(5);
			}
			throw new IllegalStateException("stopped");
		}
	}

	@Test
	public void executionRunsStopsAndKeepsItsException() throws Exception {
		ExecutionManager manager = Platform.createInstance(null).getExecutionManager();
		Looping exec = new Looping();
		manager.addExecution(exec);
		exec.start();
		// A start time of zero means execute has not begun, so waiting here keeps the listing
		// check from racing the thread start.
		while (exec.getStartMillis() == 0) {
			Thread.sleep(5);
		}
		assertSame(exec, manager.getExecutions()[0]);
		exec.stop();
		exec.join();
		assertTrue(exec.wasRunning);
		assertFalse(exec.isRunning());
		assertEquals(1, exec.getExceptionCount());
		assertEquals("stopped", exec.getExceptionAt(0).getMessage());
		assertEquals(0, manager.getExecutions().length);
	}
}
