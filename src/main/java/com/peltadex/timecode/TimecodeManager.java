/*
 * Keeps one process-wide registry of timecode formats found through the platform's service lookup,
 * held in a list ordered by descending priority. getInstance creates the manager once under a
 * class lock and runs loadServices, which passes each TimecodeFormat found to
 * registerTimecodeFormat for ordered insertion. getTimecodeFormats returns the list as a new
 * array. Registering, unregistering and building that array all lock the manager instance, so none
 * of them sees the list halfway through a change.
 */
package com.peltadex.timecode;

import com.dravivik.util.Platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timecode format manager singleton.
 *
 */
public class TimecodeManager
{
    private static final Logger logger = Logger.getLogger(TimecodeManager.class.getName());

    /**
     * Puts higher priority first. A null sorts before any format, and at equal priority a null
     * name sorts before a non-null one. Two formats of equal priority with non-null names compare
     * as equal, so names never break a tie.
     */
    protected class TimecodeFormatComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // handle null cases
            if (o1 == null) return (o2 == null ? 0 : -1);
            else if (o2 == null) return 1;

            // compare priorities
            TimecodeFormat t1 = (TimecodeFormat)o1;
            TimecodeFormat t2 = (TimecodeFormat)o2;
            double p1 = t1.getPriority();
            double p2 = t2.getPriority();
            // Example: priorities 2.0 and 1.0 give -1, which places the 2.0 format earlier.
            if (p1 > p2) return -1;
            else if (p1 < p2) return 1;

            // handle null names
            String n1 = t1.getName();
            String n2 = t2.getName();
            if (n1 == null && n2 != null) return -1;
            else if (n2 == null && n1 != null) return 1;

            // the two are equal (as far as we are concerned)
            return 0;
        }
    }

    /**
     * volatile lets threads that read the field outside the lock see the manager only after it is
     * fully set up.
     */
    private static volatile TimecodeManager INSTANCE;

    public static TimecodeManager getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (TimecodeManager.class)
            {
                // The second check inside the lock stops two threads that both saw null from each
                // building a manager.
                if (INSTANCE == null)
                {
                    TimecodeManager manager = new TimecodeManager();
                    // Services are loaded once, by the thread that creates the instance, before
                    // other threads can see it.
                    manager.loadServices();
                    INSTANCE = manager;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Kept in comparator order by registerTimecodeFormat, and only read or changed while the
     * instance lock is held.
     */
    private List timecodeFormats;
    private final Comparator timecodeFormatComparator;

    protected TimecodeManager()
    {
        timecodeFormats = new ArrayList();
        timecodeFormatComparator = new TimecodeFormatComparator();
    }

    @SuppressWarnings("unchecked")
    protected void loadServices()
    {
        // The outer catch covers failures in getting the iterator or in hasNext. These are logged,
        // and any formats registered before the failure stay in the list.
        try
        {
            Iterator timecodeFormatIter = Platform.getInstance().getServices(TimecodeFormat.class);
            while(timecodeFormatIter.hasNext())
            {
                // A failure on one entry is logged and the loop moves on, so one broken service
                // does not stop the others from registering.
                try
                {
                    Object obj = timecodeFormatIter.next();
                    // Skips any entry that is not a TimecodeFormat. The instanceof test alone
                    // already rejects null.
                    if (obj == null || !(obj instanceof TimecodeFormat)) continue;
                    TimecodeFormat timecodeFormat = (TimecodeFormat)obj;
                    registerTimecodeFormat(timecodeFormat);
                    if (logger.isLoggable(Level.FINE)) logger.fine("TimecodeFormat: " + timecodeFormat);
                }
                catch (Throwable e)
                {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        catch (Throwable e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    protected synchronized void registerTimecodeFormat(TimecodeFormat format)
    {
        // check arguments
        if (format == null) return;

        // insert instance
        int index = -1;
        // Scans for the first existing format that sorts after the new one. Inserting there keeps
        // the list ordered and puts the new format after any format it ties with. Example:
        // priorities [3, 1] and a new format of priority 2 give index 1, so the list becomes [3,
        // 2, 1].
        int i, num=timecodeFormats.size();
        for (i=0; i<num; ++i)
        {
            if (timecodeFormatComparator.compare(format, timecodeFormats.get(i)) < 0)
            {
                index = i;
                break;
            }
        }
        // No existing format sorts after the new one, so it is appended. An empty list gives index
        // 0.
        if (index < 0) index = num;
        timecodeFormats.add(index, format);
    }

    /**
     * Removes the first element equal to format. If it is not in the list, nothing changes.
     */
    protected synchronized void unregisterTimecodeFormat(TimecodeFormat format)
    {
        // remove instance
        timecodeFormats.remove(format);
    }

    @SuppressWarnings("unchecked")
    public synchronized TimecodeFormat[] getTimecodeFormats()
    {
        return (TimecodeFormat[])timecodeFormats.toArray(new TimecodeFormat[timecodeFormats.size()]);
    }
}
