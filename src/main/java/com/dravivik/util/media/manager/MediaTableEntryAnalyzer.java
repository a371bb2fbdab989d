/*
 * Scans a list of media table entries on a background thread and re-analyzes each resource whose
 * stored analyzer checksum no longer matches, or every resource when a rescan is forced. run
 * registers a stoppable execution with the platform's execution manager when one exists, marks the
 * analyzer active and delegates to analyzeMediaEntries. A resource whose library is a remote
 * library with a client is analyzed through that client, and every other resource through the
 * local library. Each new entry is stamped and stored back into its table entry, with table
 * repaints throttled on the Swing event thread. cancel, join and isActive let other threads stop
 * the scan or wait for it through the shared active and cancel flags.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.remote.MediaClient;
import com.dravivik.util.media.library.remote.RemoteMediaLibrary;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;


public class MediaTableEntryAnalyzer implements Runnable {
    private static final Logger logger;


    static {
        logger = Logger.getLogger(MediaTableEntryAnalyzer.class.getName());

    }


    /** The media analyzer version */
    private static final int ANALYZER_VERSION = 3;




    /**
     * Minimum time in milliseconds between two table refreshes scheduled while the scan is
     * running.
     */
    private static final int ENTRY_REFRESH_DELAY = 1000;


    private final MediaLibrary library;
	/**
	 * Holds MediaTableEntry objects. It is cast element by element and its size is read once when
	 * the scan starts.
	 */
	private final List entryList;
    private final Component tableComponent;
    /**
     * When true, the checksum comparison is bypassed and every entry with a resource is analyzed
     * again.
     */
    private boolean forceRescan;


    /**
     * Volatile because the execution's progress and description methods read these from other
     * threads while the scan writes them.
     */
    protected volatile double currentProgress;
    protected volatile Resource currentMediaResource;


    /**
     * Guarded by this object's monitor. join waits on it and the finally block of run clears it.
     */
    private boolean active;
    /**
     * Volatile so that cancel, called from another thread or from the execution's stop, is seen by
     * the scan loop between entries.
     */
    private volatile boolean cancel;





    /**
     * Constructor
     */
    public MediaTableEntryAnalyzer(MediaLibrary library, List entryList,
            Component tableComponent, boolean forceRescan) {
        this.library = library;
        this.entryList = entryList;
        this.tableComponent = tableComponent;
        this.forceRescan = forceRescan;



    }


    /**
     * Main run method.
     */
    public void run() {
        MediaAnalyzerExecution mediaAnalyzerExecution = null;
        ExecutionManager executionManager = null;
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("MediaAnalyzer started: " + Thread.currentThread());
            }


            currentProgress = 0;

            // The execution manager is optional. Without one the scan still runs, but nothing
            // reports progress or offers stop.
            executionManager = Platform.getInstance().getExecutionManager();
            if (executionManager != null) {
                mediaAnalyzerExecution = new MediaAnalyzerExecution();
                executionManager.addExecution(mediaAnalyzerExecution);
                mediaAnalyzerExecution.mediaAnalyzerStarted();
            }

            // Set under the monitor so a join caller sees a consistent value together with the
            // notifyAll in the finally block.
            synchronized (this) {
                active = true;
            }


            // A cancel that arrives before the scan starts returns at once, and the finally block
            // still unregisters the execution and wakes join callers.
            if (cancel) {
                return;
            }


            analyzeMediaEntries();





        } finally {

            // Clearing active and calling notifyAll together releases every thread blocked in
            // join. This happens on normal end, on cancel and on any thrown error.
            synchronized (this) {
                active = false;
                currentMediaResource = null;
                notifyAll();
            }
            currentProgress = 1;



            if (mediaAnalyzerExecution != null) {
                mediaAnalyzerExecution.mediaAnalyzerStopped();
                if (executionManager != null) {
                    executionManager.removeExecution(mediaAnalyzerExecution);
                }
            }


            if (logger.isLoggable(Level.FINE)) {
                if (cancel) {
                    logger.fine("MediaAnalyzer cancelled: " + Thread.currentThread());
                } else {
                    logger.fine("MediaAnalyzer completed: " + Thread.currentThread());
                }
            }
        }
    }




    /**
     * Processes entries in list order until the end or a cancel. Each entry is handled inside its
     * own try, so an IOException or any other Throwable is logged and the loop moves on to the
     * next index instead of ending the scan.
     */
    protected void analyzeMediaEntries() {

        long lastFireTime = System.currentTimeMillis();
        int index = 0;
        int count = entryList.size();
        while (!cancel && (index < count)) {
            // Progress is the fraction of entries already passed, for example index 3 of 12 gives
            // 0.25. The loop condition keeps count above zero here.
            currentProgress = ((double)index * 1 / count);
            try {
                MediaTableEntry mmce = (MediaTableEntry)entryList.get(index);


                MediaEntry me = mmce.getMediaEntry();
                Resource res = mmce.getResource();
                if (res != null) {
                    currentMediaResource = res;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Checking media entry #" + index + " / " + count + ": " + res);
                    }
                    // The checksum comes from the entry's current metadata. A missing entry yields
                    // 0 and always falls through to a rescan because of the null check below.
                    int analyzerChecksum = computeAnalyzerChecksum(me, ANALYZER_VERSION);
                    boolean rescan = true;
                    if (!forceRescan && me != null
                            && analyzerChecksum == me.getLastAnalyzerChecksum()) {
                        rescan = false;
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Skipping non-forced rescan of known media resource: " + res);
                        }
                    }

                    if (rescan) {
                        if (logger.isLoggable(Level.INFO)) {
                            logger.info("Analyzing media resource: " + res);
                        }

                        MediaEntry mex = null;
                        MediaLibrary lib = null;

                        // Check if this resource is a remote one
                        if (res instanceof MediaResource) {
                            MediaResource mr = (MediaResource)res;
                            lib = mr.getLibrary();
                            // The remote branch runs only when the resource's own library is a
                            // remote library that has a client. Otherwise mex stays null and local
                            // analysis takes over.
                            if ((lib != null) && (lib instanceof RemoteMediaLibrary)) {
                                RemoteMediaLibrary remoteLib = (RemoteMediaLibrary)lib;
                                MediaClient client = remoteLib.getClient();
                                if (client != null) {
                                    // Analyze the remote media resource
                                    mex = client.getMediaEntry(mr, MediaLibrary.FLAG_FORCE_ANALYZE);
                                    if (logger.isLoggable(Level.FINE)) {
                                        logger.fine("Analyzed remote media resource: " + res + " => " + mex);
                                    }
                                }
                            }
                        }

                        // If this resource is not a remote one, perform regular (local) analysis
                        if (mex == null) {
                            // Local analysis always uses the library given to the constructor, not
                            // the resource's own library.
                            lib = library;
                            if (lib == null) {
                                // The index must be advanced here because continue skips the
                                // increment at the end of the try block. Without it the same entry
                                // would be retried forever.
                                index ++;
                                continue;
                            }
                            mex = lib.getMediaEntry(res, MediaLibrary.FLAG_FORCE_ANALYZE);
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Analyzed local media resource: " + res + " => " + mex);
                            }
                        }

                        // Update the media entry and schedule a table refresh
                        if (mex != null) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Updating media entry: " + res + " => " + mex);
                            }
                            // Only mutable entries get the new timestamp and a checksum computed
                            // from the fresh metadata, which is what lets the next non-forced scan
                            // skip this resource.
                            if (mex instanceof MutableMediaEntry) {
                                MutableMediaEntry ame = (MutableMediaEntry)mex;
                                ame.setLastAnalyzed(System.currentTimeMillis());
                                ame.setLastAnalyzerChecksum(computeAnalyzerChecksum(mex, ANALYZER_VERSION));
                            }
                            mmce.setMediaEntry(mex);

                            long time = System.currentTimeMillis();
                            // Refreshes are throttled. Updates arriving 400 ms apart schedule a
                            // repaint only once more than 1000 ms have passed since the last one,
                            // and the pending flag keeps at most one updater queued on the event
                            // thread.
                            if ((time - lastFireTime) > ENTRY_REFRESH_DELAY) {
                                if (!entryUpdaterPending) {
                                    entryUpdaterPending = true;
                                    SwingUtilities.invokeLater(entryUpdater);
                                }
                                lastFireTime = time;
                            }
                        }
                    }
                }

                index ++;

            } catch(IOException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
                index ++;

            } catch(Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                index ++;
            }
            Thread.yield();
        }


        // Cleanup
        currentProgress = 1;
        currentMediaResource = null;
        // A final refresh is queued unconditionally so that updates suppressed by the throttle
        // become visible after the scan ends or is cancelled.
        SwingUtilities.invokeLater(entryUpdater);

    }


    /**
     * The (partial) update mechanism for the table component
     *
     */
    protected class EntryUpdater implements Runnable {
        /**
         * Runs on the Swing event thread. The pending flag is cleared first so the scan can queue
         * another refresh while this one is repainting.
         */
        public void run() {
            entryUpdaterPending = false;
            tableComponent.validate();
            tableComponent.repaint();
        }

    }
/**
 * A single shared updater instance is reused for every refresh request.
 */
protected final EntryUpdater entryUpdater = new EntryUpdater();
protected volatile boolean entryUpdaterPending;



    /**
     * Execution representing the media analyzer,
     * reporting its progress and allowing it to be stopped.
     *
     */
    protected class MediaAnalyzerExecution extends AbstractExecution {
        public MediaAnalyzerExecution() {
            setName("Media Analyzer");
            setStopSupported(true);
            setPauseSupported(false);
            setDaemon(true);
        }

        /**
         * All the work happens in the analyzer's own run. This execution object only reports state
         * to the execution manager.
         */
        protected void execute() throws Exception {
            // Do nothing
        }

        @Override
        public void stop() {
            super.stop();
            // Stopping the execution from the manager sets the analyzer's cancel flag, which ends
            // the loop after the current entry.
            MediaTableEntryAnalyzer.this.cancel();
        }



        public double getProgress() {
            return currentProgress;
        }

        public String getDescription() {
            // Copied into a local first because the scan thread may set the field to null between
            // the check and the string concatenation.
            final Resource res = currentMediaResource;
            if (res != null) {
                return "Analyzing: " + res;
            } else {
                return null;
            }
        }

        protected void mediaAnalyzerStarted() {
            setStartMillis(System.currentTimeMillis());
            setRunning(true);
            fireExecutionStarted();
        }

        protected void mediaAnalyzerStopped() {
            setRunning(false);
            fireExecutionStopped();
        }
    }



    /**
     * Get the media analyzer checksum
     *
     */
    protected int computeAnalyzerChecksum(MediaEntry me, int analyzerVersion) {
        // A null entry has no metadata and yields 0, which the scan loop never treats as a match.
        if (me == null) {
            return 0;
        }
        long fileSize = me.getFileSize();
        long lastModified = me.getLastModified();
        // The sum of size, modification time and version is truncated to its low 32 bits. For
        // example, size 1000, modified 5000 and version 3 give 6003. Changing the version constant
        // changes the result for every entry and so forces a full rescan.
        long longSum = fileSize + lastModified + analyzerVersion;

        return (int)longSum;
    }




    public void cancel() {
        cancel = true;
    }


    /**
     * Blocks until run has finished its cleanup. Interrupts are swallowed and the wait resumes, so
     * this returns only once active is false.
     */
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
        return active;
    }


}
