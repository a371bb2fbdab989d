/*
 * Walks an array of media crates and their sub-crates depth-first on a background thread and feeds
 * the accepted entries to the manager panel in batches on the Swing event thread. EntryPublisher
 * is handed to each crate as a collection. Its add method filters entries, enforces the maxEntries
 * cap and appends them to loaderList1 under the entryInserter lock, queuing at most one
 * EntryInserter at a time. EntryInserter swaps the two lists so the loader can keep filling one
 * list while the panel consumes the other. run registers a stoppable execution when an execution
 * manager exists, and always flushes the remaining buffer with invokeAndWait before it finishes.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;


public class MediaTableEntryLoader implements Runnable  {
    private static final Logger logger;

    static {
        logger = Logger.getLogger(MediaTableEntryLoader.class.getName());

    }



    private final MediaManagerPanel mediaManagerPanel;
    private final MediaCrate[] crates;
    private final int maxEntries;


    protected final EntryInserter entryInserter = new EntryInserter();
    /**
     * True while an EntryInserter is queued on the event thread but has not yet taken the current
     * buffer. It prevents flooding the event queue with one task per entry.
     */
    protected volatile boolean entryLoaderPending;
    /**
     * Double buffer guarded by the entryInserter monitor. loaderList1 receives new entries and
     * loaderList2 is the list most recently handed to the panel.
     */
    protected List loaderList1 = new ArrayList();
    protected List loaderList2 = new ArrayList();
    protected volatile double crateLoaderProgress;
    protected volatile MediaCrate currentLoaderCrate;
    private boolean active;
    private volatile boolean cancel;

/**
 * Counts accepted entries across all crates of this loader and is compared against maxEntries at
 * every level.
 */
private int entryCount;    


    private final EntryPublisher publisher;


    public MediaTableEntryLoader(MediaManagerPanel mediaManagerPanel,
            MediaCrate[] crates, Filter crateEntryFilter, int maxEntries)  {
        this.mediaManagerPanel = mediaManagerPanel;
		this.crates = crates;
        this.maxEntries = maxEntries;
        publisher = new EntryPublisher(crateEntryFilter);
    }


    protected class CrateLoaderExecution extends AbstractExecution {
        public CrateLoaderExecution() {
            setName("Crate Loader");
            setStopSupported(true);
            setPauseSupported(false);
            setDaemon(true);
        }

        protected void execute() throws Exception {
            // Do nothing
        }

        @Override
        public void stop() {
            super.stop();
            MediaTableEntryLoader.this.cancel();
        }

        /**
         * Progress advances per top-level crate only, so entries loaded from sub-crates do not
         * move it.
         */
        public double getProgress() {
            return crateLoaderProgress;
        }

        public String getDescription() {
            final MediaCrate crate = currentLoaderCrate;
            if (crate != null) {
                return "Loading: " + crate;
            } else {
                return null;
            }
        }

        protected void crateLoaderStarted() {
            setStartMillis(System.currentTimeMillis());
            setRunning(true);
            fireExecutionStarted();
        }

        protected void crateLoaderStopped() {
            setRunning(false);
            fireExecutionStopped();
        }
    }


    

    /**
     * Loads the entries of all crates (up to the maximum entry count)
     * and passes them to the manager panel.
     *
     */
    public void run() {
        CrateLoaderExecution crateLoaderExecution = null;
        ExecutionManager executionManager = null;
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("CrateLoader started: " + Thread.currentThread());
            }

            crateLoaderProgress = 0;

            executionManager = Platform.getInstance().getExecutionManager();
            if (executionManager != null) {
                crateLoaderExecution = new CrateLoaderExecution();
                executionManager.addExecution(crateLoaderExecution);
                crateLoaderExecution.crateLoaderStarted();
            }

            synchronized (this) {
                active = true;
            }

            if (cancel) {
                return;
            }







            // Resets the buffers under the same lock that the publisher and the inserter use, so
            // no stale entries from a previous run are delivered.
            synchronized (entryInserter) {
                loaderList1.clear();
                loaderList2.clear();
                entryLoaderPending = false;
            }

            try {
                final int num = crates.length;
                for (int i = 0; i < num; i ++) {
                    MediaCrate mediaCrate = crates[i];
                    if (cancel) {
                        return;
                    }
                    // loadAll is called on each top-level crate before its entries and sub-crates
                    // are walked.
                    mediaCrate.loadAll();
                    loadCrate(mediaCrate);
                    // For example, after the second of four crates the progress is 0.5.
                    crateLoaderProgress = (i + 1) / (double) num;
                    // Stops visiting further top-level crates once the cap is reached, although
                    // entries already buffered are still delivered.
                    if (entryCount >= maxEntries) {
                    	break;
                    }
                }

            } finally {
                try {
                    // Runs even on cancel or error and blocks until the event thread has handed
                    // any remaining buffered entries to the panel. The loader is therefore not
                    // marked inactive while entries are still undelivered.
                    SwingUtilities.invokeAndWait(entryInserter);

                } catch(Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }






        } finally {
            synchronized (this) {
                active = false;
                currentLoaderCrate = null;
                notifyAll();
            }
            crateLoaderProgress = 1;



            if (crateLoaderExecution != null) {
                crateLoaderExecution.crateLoaderStopped();
                if (executionManager != null) {
                    executionManager.removeExecution(crateLoaderExecution);
                }
            }


            if (logger.isLoggable(Level.FINE)) {
                if (cancel) {
                    logger.fine("CrateLoader cancelled: " + Thread.currentThread());
                } else {
                    logger.fine("CrateLoader completed: " + Thread.currentThread());
                }
            }
        }
    }


    /**
     * Recursive depth-first load. A crate's own entries are published first, then each non-null
     * sub-crate in index order, and the walk stops as soon as a cancel is seen or the cap is
     * reached.
     */
    protected void loadCrate(MediaCrate crate) {
        if (cancel) {
            return;
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Loading crate: " + crate);
        }
        currentLoaderCrate = crate;

        publisher.setCurrentCrate(crate);
        // The crate pushes its entries through the publisher's add method. The publisher is used
        // only as a sink for add calls.
        crate.getEntries(publisher);

    	if (entryCount >= maxEntries) return;

        final int subs = crate.getCrateCount();
        for (int i = 0; i < subs; i ++) {
            MediaCrate sub = crate.getCrateAt(i);
            if (cancel) {
                return;
            }
            if (sub != null) {
                loadCrate(sub);
                if (entryCount >= maxEntries) return;
            }
        }
    }






    public void cancel() {
        cancel = true;
    }


    public void join() {
        synchronized (this) {
            while (active) {
                try {
                    wait();
                } catch(InterruptedException e) {
                    // Ignore
                }
            }
        }
    }
    public boolean isActive() {
        synchronized (this) {
            return active;
        }
    }



    protected class EntryInserter implements Runnable {
        public void run() {
            List list;
            synchronized (entryInserter) {
                // The lists are swapped inside the lock so the loader thread continues into the
                // other list. The full list is processed outside the lock so loading is not
                // blocked while the panel works.
                list = loaderList1;
                // An empty buffer means there is nothing to deliver, which can happen during the
                // final flush.
                if (list.isEmpty()) {
                    return;
                }
                loaderList1 = loaderList2;
                loaderList2 = list;
            }
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Loading entries: " + list.size());
            }
            mediaManagerPanel.loadEntries(list);

            // The delivered list is cleared so it can be reused as the next fill buffer after the
            // following swap.
            list.clear();
            entryLoaderPending = false;
        }
    }


    protected class EntryPublisher extends AbstractCollection {
        private Filter entryFilter;
        private MediaCrate currentCrate;

        public EntryPublisher(Filter crateEntryFilter) {
            entryFilter = crateEntryFilter;
        }

        @SuppressWarnings("unchecked")
		public boolean add(Object e) {

            MediaCrateEntry me = (MediaCrateEntry)e;


        	// Once the cap is reached every further entry is rejected by returning false without
        	// being buffered.
        	if (entryCount >= maxEntries) return false;

            if (entryFilter != null) {
                // Entries the filter rejects are neither buffered nor counted toward the cap.
                if (!entryFilter.accept(me)) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest("Ignored Entry: " + e);
                    }
                    return false;
                }
            }
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Loading Entry: " + e);
            }
            synchronized (entryInserter) {
                loaderList1.add(me);
                if (!entryLoaderPending) {
                    entryLoaderPending = true;
                    SwingUtilities.invokeLater(entryInserter);
                }
            }

        	entryCount++;
            Thread.yield();
            
            return true;
        }

        /**
         * Reports an empty size and has no iterator because entries are forwarded immediately
         * rather than stored.
         */
        public int size() {
            return 0;
        }

        public Iterator iterator() {
            throw new UnsupportedOperationException();
        }



        public MediaCrate getCurrentCrate() {
            return currentCrate;
        }

        public void setCurrentCrate(MediaCrate currentCrate) {
            this.currentCrate = currentCrate;
        }
    }

}
