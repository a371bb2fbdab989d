package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of executions. An execution runs in its own thread ({@link #start()}); the default
 * {@link #run()} records the start time, sets running, fires the start, calls {@link #execute()},
 * records an exception it throws, then clears running and fires the stop. {@link #stop()} raises the
 * signal that {@link #getSignal()} reports, so {@code execute()} can end early.
 * <p>
 * It is not a {@link Thread} itself (Thread.stop() is final); it offers the thread members its
 * subclasses use.
 */
public abstract class AbstractExecution implements Execution, Runnable {

	private static final Logger logger = Logger.getLogger(AbstractExecution.class.getName());

	/** signal: stop requested */
	public static final int SIGNAL_STOP = 1;

	private String name = getClass().getSimpleName();
	private boolean daemon;
	private Thread thread;
	private volatile String description;
	private volatile String status;
	private volatile double progress;
	private volatile boolean running;
	private volatile boolean stopSupported;
	private volatile boolean pauseSupported;
	private volatile long startMillis;
	private volatile int signal;
	private final List<Throwable> exceptions = new ArrayList<Throwable>();

	protected AbstractExecution() {
	}

	protected AbstractExecution(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/** Body of the execution; runs in the execution's thread. */
	protected abstract void execute() throws Exception;

	public void run() {
		setStartMillis(System.currentTimeMillis());
		setRunning(true);
		fireExecutionStarted();
		try {
			execute();
		} catch (Throwable e) {
			handleException(e);
		} finally {
			setRunning(false);
			fireExecutionStopped();
		}
	}

	/** Starts the execution in a new thread. */
	public synchronized void start() {
		if (thread != null) {
			throw new IllegalStateException("Execution already started: " + name);
		}
		thread = new Thread(this, name);
		thread.setDaemon(daemon);
		thread.start();
	}

	/** Waits until the execution's thread ends. */
	public void join() throws InterruptedException {
		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t != null) {
			t.join();
		}
	}

	/** Asks the execution to stop: {@link #getSignal()} becomes non-zero. */
	public void stop() {
		signal = SIGNAL_STOP;
	}

	/** @return 0 while the execution may go on */
	protected int getSignal() {
		return signal;
	}

	public String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
		if (thread != null) {
			thread.setName(name);
		}
	}

	public synchronized void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public boolean isRunning() {
		return running;
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}

	public long getStartMillis() {
		return startMillis;
	}

	protected void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public boolean isStopSupported() {
		return stopSupported;
	}

	protected void setStopSupported(boolean stopSupported) {
		this.stopSupported = stopSupported;
	}

	public boolean isPauseSupported() {
		return pauseSupported;
	}

	protected void setPauseSupported(boolean pauseSupported) {
		this.pauseSupported = pauseSupported;
	}

	/** Called when the execution has started (the execution manager needs no notice of it). */
	protected void fireExecutionStarted() {
	}

	/** Tells the execution manager that this execution has stopped. */
	protected void fireExecutionStopped() {
		if (Platform.isInstanceAvailable()) {
			Platform.getInstance().getExecutionManager().executionChanged(this);
		}
	}

	protected void addException(Throwable e) {
		synchronized (exceptions) {
			exceptions.add(e);
		}
	}

	/** Records and logs an exception of the execution. */
	protected void handleException(Throwable e) {
		addException(e);
		logger.log(Level.SEVERE, name + ": " + e.getMessage(), e);
	}

	public int getExceptionCount() {
		synchronized (exceptions) {
			return exceptions.size();
		}
	}

	public Throwable getExceptionAt(int index) {
		synchronized (exceptions) {
			return exceptions.get(index);
		}
	}

	public String toString() {
		return name;
	}
}
