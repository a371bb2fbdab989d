package com.peltadex.audio.jasiohost;

import com.dravivik.util.ThreadManager;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A helper class for JAsio that processes audio on a dedicated thread registered with the engine's ThreadManager.
 * The AudioProcessor.process() call for an instance of this class simply stores the audio parameters, notifies the work
 * thread, and waits until the work thread signals that it has completed processing before returning.
 * 
 * TODO: this is a test impl only; need to handle exceptions and thread/processor states properly; sync group and driver
 * impl need to handle wait times, failed async processing and fall back to sync mode
 */
public class JAsioAsync implements AudioProcessor, Runnable
{
	private static final Logger logger = Logger.getLogger(JAsioAsync.class.getName());
	
	private final AudioProcessor[] processors;
	private final int processorCount;
	private final Thread thread;
	private final ThreadManager threadManager;
	
	/**
	 * Volatile because process() and the work thread run on different threads and talk only
	 * through these fields.
	 */
	private volatile long processTime;
	private volatile int processFrames;
	private volatile boolean done;
	private volatile boolean active;
	
	public JAsioAsync(AudioProcessor[] procs, ThreadManager threadManager, int threadPrio, String threadName)
	{
		this.processors = procs;
		this.processorCount = procs.length;
		this.thread = new Thread(this, threadName);
		this.thread.setPriority(threadPrio);
		this.threadManager = threadManager;
	}
	
	public synchronized void start() throws AudioException
	{
		if(this.thread.isAlive())
			throw new AudioException("Async audio processing thread is already running: "+this.thread);
		// done starts true, so the worker stays idle until the first process() call.
		this.done = true;
		this.active = true;
		this.thread.start();
	}

	@Override
	public void process(long time, int frames) throws AudioException
	{
		// Time and frames are written before done is cleared. Because done is volatile, the worker
		// sees these values once it sees done become false.
		this.processTime = time;
		this.processFrames = frames;
		//signal to the work thread that it should process the next frameset then wait for it to finish
		this.done = false;
		while(!this.done && this.thread.isAlive());
	}
	
	/**
	 * Shuts this processor and the underlying thread down and waits for the thread to finish.
	 */
	@Override
	public synchronized void shutdown() throws AudioException
	{
		// A second shutdown returns at once.
		if(!this.active) return;
		this.active = false;
		// Clearing done together with active frees the worker from its wait; it then sees active
		// is false and leaves the loop.
		this.done = false;
		//join the work thread and log an interruption while waiting
		try { this.thread.join(); } catch(InterruptedException e) { logger.log(Level.SEVERE, e.getMessage(), e); }
	}
	
	/**
	 * The work thread.  Signals completion and spins until more work 
	 * is assigned in the process() call.  
	 */
	@Override
	public void run()
	{
		if(logger.isLoggable(Level.FINE)) logger.fine("JAsioAsync thread started: "+this.thread);

        // Registration runs on the work thread itself, before it waits for any work.
        try
        {
        	//register the thread with the engine's ThreadManager - asio may (and will) have a timeout period
        	//and waiting for executor threads to be scheduled can cause timeout
        	if(this.threadManager != null) this.threadManager.registerThread(Thread.currentThread());
	        
	        //TODO: test if this is better than blocking using a latch or a lock
	        while(true)
	        {
	        	while(this.done && this.active); //TODO: is there a timeout? if so, stop processing events until a stop call is received
	        	// Checked after every wake so that shutdown exits instead of processing one more
	        	// frameset.
	        	if(!this.active) break;
	        	// Copied to locals so every processor in this pass gets the same time and frame
	        	// count.
	        	final long time = this.processTime;
	        	final int frames = this.processFrames;
	        	//call process in a try finally; if a processor fails, want to notify the send thread it can continue
	        	try
	        	{
		        	// A processor that throws ends the loop through the outer catch, which also
		        	// skips the processor shutdowns below.
		        	for(int i = 0; i<this.processorCount;)
		                this.processors[i++].process(time, frames);
	        	} finally
	        	{
	        		// Set even when a processor throws, so the thread waiting in process() is
	        		// always released.
	        		this.done = true; //signal the send thread that it can continue
	        	}
	        }
	        
	        //shutdown the processors at this point
	        for(int i = 0; i<this.processorCount; i++)
	            try { this.processors[i].shutdown(); } catch(Exception e) { logger.log(Level.SEVERE, e.getMessage(), e); }
	        
        } catch(Throwable e)
        {
            //catch and log the exception
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally
        {
        	// Set on every exit, so a process() call still waiting after the thread ends gets
        	// released.
        	this.done = true;
    		if(logger.isLoggable(Level.FINE)) logger.fine("JAsioAsync thread stopped: "+this.thread);
    		//unregister the thread
    		if(this.threadManager != null) this.threadManager.unregisterThread(Thread.currentThread());
        }
	}
	
}
