/*
 * Parks and unparks threads directly through sun.misc.Unsafe, which is fetched by reflection once
 * at class load and shared by all instances.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.LockSupport;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.Unsafe;

public final class UnsafeLockSupport implements LockSupport
{
    private static final Logger logger = Logger.getLogger(UnsafeLockSupport.class.getName()); 
    private static final Unsafe unsafe = initUnsafe();

    UnsafeLockSupport() {}

    /**
     * Reads the static theUnsafe field with access briefly enabled; any failure is logged as
     * severe and yields null.
     */
    private static final Unsafe initUnsafe() {
        try {
            Class<?> classUnsafe = Class.forName("sun.misc.Unsafe");
             
            Field theUnsafeField = classUnsafe.getDeclaredField("theUnsafe");
            theUnsafeField.setAccessible(true);
             
            try {   
                Unsafe theUnsafe = (Unsafe)theUnsafeField.get(null);
                 
                return theUnsafe;
            } finally {
                 // Restores the field's accessibility even when the read throws.
                 theUnsafeField.setAccessible(false);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    public void unpark(Thread thread)
    {
        if (thread != null)
            unsafe.unpark(thread);
    }

    public void park()
    {
        // A relative timeout of zero parks until the thread is unparked or interrupted.
        unsafe.park(false, 0L);
    }

    public void park(long nanos)
    {
        // A wait of zero or less returns at once without parking.
        if (nanos > 0L)
            unsafe.park(false, nanos);
    }
}
