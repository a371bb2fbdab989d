package com.dravivik.util.media.manager;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;

import java.awt.Component;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Responsible for loading the media entry information for the entries of a
 * media table.
 */
public class MediaTableEntryScanner implements Runnable {
	/** The logger. */
	private static final Logger logger = Logger.getLogger(MediaTableEntryScanner.class.getName());
	
	/** The media library to use */
	private final MediaLibrary library;

	/** The list of {@link MediaTableEntry}s to process */
	private final List entryList;
	
	/** The AWT component displaying the entries */
	private final Component tableComponent;
	
	/** The main flags to use for the query of the media entry */
	private int flags;
	
	/** The number of entries to load in a single batch */
	private int batch;
	
	/** The current progress of this scanner */
	protected volatile double currentProgress;

	/** The current resource whose media entry is being loaded */
	protected volatile Resource currentMediaResource;
	
	/** Whether this scanner is currently active */
	private boolean active;
	
	/** Whether the scanner was cancelled */
	private volatile boolean cancel;

	/** A runnable used for updating the table in the event dispatch thread */
	protected final EntryUpdater entryUpdater = new EntryUpdater();
	
	/** Whether the update of the entry in the event dispatch thread is still pending */
	protected volatile boolean entryUpdaterPending;
	
	/**
	 * A runnable for updating the media table.
	 */
	protected class EntryUpdater implements Runnable {
		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// The flag is cleared before repainting so the scanner can queue another update while
			// this one is still running on the event dispatch thread.
			entryUpdaterPending = false;
			tableComponent.validate();
			tableComponent.repaint();
		}
	}
	
	/**
	 * Describes the progress of this task.
	 */
	protected class MediaScannerExecution extends AbstractExecution {
		/**
		 * Default constructor.
		 */
		public MediaScannerExecution() {
			super();
			setName("Media Scanner");
			setStopSupported(true);
			setPauseSupported(false);
			setDaemon(true);
		}
		
		/**
		 * @see com.dravivik.util.AbstractExecution#execute()
		 */
		protected void execute() throws Exception {
		}
		
		/**
		 * @see com.dravivik.util.AbstractExecution#stop()
		 */
		public void stop() {
			// Stopping from the execution manager cancels the scanner. The load loop checks the
			// flag only between batches, so the current batch still finishes.
			super.stop();
			MediaTableEntryScanner.this.cancel();
		}
		
		/**
		 * @see com.dravivik.util.Execution#getProgress()
		 */
		public double getProgress() {
			return currentProgress;
		}
		
		/**
		 * @see com.dravivik.util.Execution#getDescription()
		 */
		public String getDescription() {
			// Copied to a local because the scanner may set the field to null between the check
			// and its use.
			Resource res = currentMediaResource;
			if (res != null) { 
				return "Scanning: " + res;
			} else {
				return null;
			}
		}

		protected void mediaScannerStarted() {
			setStartMillis(System.currentTimeMillis());			
			setRunning(true);
			fireExecutionStarted();
		}
		
		protected void mediaScannerStopped() {
			setRunning(false);
			fireExecutionStopped();
		}
	}
	
	/**
	 * A media entry loader which maps the given {@link MediaEntry} to the
	 * correct {@link MediaTableEntry}.
	 */
	protected class MediaEntryLoader extends AbstractCollection {
		/** a reference to the main list of all entries */
		private List crateEntryList;
		/** the current offset */
		private int off;
		/** the offset end */
		private int end;
		
		/**
		 * Default constructor.
		 */
		public MediaEntryLoader(List crateEntryList) {
			super();
			this.crateEntryList = crateEntryList;
		}
		
		/**
		 * Resets this loader for the next batch to load.
		 * 
		 * @param off the start offset to store the entries
		 * @param len the number of entries to store
		 */
		public void reset(int off, int len) {
			this.off = off;
			this.end = off + len; 
		}
		
		/**
		 * @see java.util.AbstractCollection#add(java.lang.Object)
		 */
		public boolean add(Object e) {
			// Entries are mapped by position starting at the offset given to reset. Anything added
			// beyond the batch end is rejected and dropped.
			if (off < end) {
				MediaTableEntry mte = (MediaTableEntry)crateEntryList.get(off++); 
				mte.setMediaEntry((MediaEntry)e);
				// Updated per stored entry so that getDescription names the resource most recently
				// loaded.
				currentMediaResource = mte.getResource();
				return true;
			} else {
				return false;
			}
		}

		/**
		 * @see java.util.AbstractCollection#size()
		 */
		public int size() {
			return 0;
		}
		
		/**
		 * @see java.util.AbstractCollection#iterator()
		 */
		public Iterator iterator() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Creates a new entry loader.
	 * 
	 * @param library the media library to use
	 * @param entryList the complete entry list to be analyzed
	 * @param tableComponent the component displaying the entries
	 * @param flags the main flags to use for loading the entries
	 * @param batch the number of entries to load in a single batch
	 */
	public MediaTableEntryScanner(MediaLibrary library, List entryList, Component tableComponent, int flags, int batch) {
		this.library = library;
		this.entryList = entryList;
		this.tableComponent = tableComponent;
		this.flags = flags;
		this.batch = batch;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		MediaScannerExecution mediaScannerExecution = null;
		ExecutionManager executionManager = null;

		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("MediaScanner started: " + Thread.currentThread());
			}
			
			currentProgress = 0;
			
			Platform platform = Platform.getInstance();
			executionManager = platform.getExecutionManager();
			if (executionManager != null) {
				mediaScannerExecution = new MediaScannerExecution();
				// The execution is only registered and reported when the platform has an execution
				// manager.
				executionManager.addExecution(mediaScannerExecution);
				mediaScannerExecution.mediaScannerStarted();
			}
			
			// Set under the lock so that join, which waits on this monitor, sees the change.
			synchronized (this) {
				active = true;
			}
			
			// A cancel before loading starts skips the work, but the finally block still resets
			// state and wakes joiners.
			if (cancel) {
				return;
			}
			
			loadMediaEntries();
		} finally {
			synchronized (this) {
				active = false;
				currentMediaResource = null;
				// Wakes every thread blocked in join once the scanner is done, whether it
				// completed, was cancelled or failed.
				notifyAll();
			}
			
			currentProgress = 1;
			
			if (mediaScannerExecution != null) {
				mediaScannerExecution.mediaScannerStopped();
				if (executionManager != null) {
					executionManager.removeExecution(mediaScannerExecution);
				}
			}
		
			if (logger.isLoggable(Level.FINE)) { 
				if (cancel) {
					logger.fine("MediaScanner cancelled: " + Thread.currentThread());
				} else {
					logger.fine("MediaScanner completed: " + Thread.currentThread());
				}
			}
		}
	}
	
	/**
	 * Loads the media entries.
	 */
	protected void loadMediaEntries() {
		long lastFireTime = System.currentTimeMillis();
		
		try {
			int count = entryList.size();
			
			if (count < 1) {
				return;
			}
			
			int index = 0;
			MediaEntryLoader mediaEntryLoader = new MediaEntryLoader(entryList);
			while (!cancel && index < count) {
				// For example, index 50 of 200 entries reports a progress of 0.25.
				currentProgress = (1d * index) / count;
				// The last batch may be shorter: with 250 entries and a batch of 100, index 200
				// loads 50. The batch must be positive, or the index never advances.
				int len = Math.min(count - index, batch);
				
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Loading media entry batch: index=" + index + ", count=" + len);
				}
				
				try {
					mediaEntryLoader.reset(index, len);
					library.getMediaEntries(entryList, index, len, flags, mediaEntryLoader);
					
					// update the media entry table
					long time = System.currentTimeMillis();
					// Repaints are throttled to at most one request per second.
					if (time - lastFireTime > 1000) {
						// only submit if no previous request is still pending
						if (!entryUpdaterPending) {
							entryUpdaterPending = true;
							SwingUtilities.invokeLater(entryUpdater);						
						}
						lastFireTime = time;
					}
				} finally {
					index += len;
				}
				
				Thread.yield();
			}
		} catch (Throwable e) {
			// Failures are logged and not rethrown, so run still unregisters the execution and
			// reports completion.
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			currentProgress = 1;
			currentMediaResource = null;
			// Always queued, even if an update is pending, so the rows of the final batch are
			// shown despite the throttle.
			SwingUtilities.invokeLater(entryUpdater);
		}
	}
	
	/**
	 * Cancels this media scanner.
	 */
	public void cancel() {
		cancel = true;
	}
	
	/**
	 * Waits for the media scanner to complete.
	 */
	public void join() {
		// Returns at once if the scanner is not active, including before run has set the flag.
		synchronized (this) {
			while (active) {
				try {
					// Interrupts are ignored; this only returns after active becomes false.
					wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Returns whether this media scanner is currently running.
	 * 
	 * @return <code>true</code> if running, <code>false</code> otherwise
	 */
	public boolean isActive() {
		return active;
	}
}
