/*
 * Base for audio worker threads, wrapping one Thread that runs this Runnable at the priority given
 * to the constructor. start sets the volatile process flag before starting the thread. stop clears
 * the flag and interrupts, which subclass run loops rely on to exit. join waits for the run to
 * end. Like any Thread, it can be started only once.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.ThreadManager;

public abstract class JSoundAudioThread implements Runnable {
	
	private final String name;
	private final Thread thread;
	
	protected final ThreadManager threadManager;
	protected volatile boolean process;
	
	public JSoundAudioThread(String name, int threadPriority, ThreadManager threadManager) {
		this.name = name;
		this.threadManager = threadManager;
		
		thread = new Thread(this, name);
		if (thread.getPriority() != threadPriority) {
			thread.setPriority(threadPriority);
		}
	}
	
	public String toString() {
		return super.toString()+"["+name+"]";
	}
	
	public void start() {
		process = true;
		thread.start();
	}
	
	public void stop() {
		process = false;
		thread.interrupt();
	}
	
	public void join() throws InterruptedException {
		thread.join();
	}

}
