package com.peltadex.studio.common;

import com.dravivik.util.Clock;
import com.dravivik.util.Throttle;

/**
 * A class for throttling.
 * 
 */
public class CommonThrottle implements Throttle 
{
 // ============================================================================================== //
   
   /** The clock. */
   protected final Clock clk;
   
   /** The rate. */
   protected double rate;
   
   /** The conversion factor. */
   protected double factor;
   
   /** The next target time in milliseconds. */
   protected long millis;
   
   /** The maximum sleep in milliseconds. */
   protected long maxSleep;
   
 // ============================================================================================== //
   
   /**
    * Creates a new instance of CommonThrottle.
    * @param clock			the clock to use, must be non-<code>null</code>
    * @param rate			the rate
    * @param maxSleepMillis	the maximum sleep time, in milliseconds
    */
   public CommonThrottle(Clock clock, double rate, long maxSleepMillis) 
   {
     // The first throttle call is measured from the moment of construction.
     this.clk = clock;
     this.millis = clock.millis();
     this.maxSleep = maxSleepMillis;
     
     setRate(rate);
   }
   
 // ============================================================================================== //
   
   /* (non-Javadoc)
    * @see com.dravivik.util.Throttle#getRate()
    */
   public double getRate() 
   {
     return this.rate;
   }
   
   /* (non-Javadoc)
    * @see com.dravivik.util.Throttle#setRate(double)
    */
   public void setRate(double rate) 
   {
     // Rejecting zero also keeps the division below finite.
     if (rate <= 0.0)
       throw new IllegalArgumentException("Invalid rate: " + rate + " <= 0");
     
     this.rate = rate;
     // factor is milliseconds per unit. At rate 44100, 4410 units give ceil(4410 * 1000 / 44100) =
     // 100 ms.
     this.factor = 1000.0 / rate;
   }
   
   /* (non-Javadoc)
    * @see com.dravivik.util.Throttle#throttle(long)
    */
   public void throttle(long amount) 
   {
     if (amount < 1L)
       return; // no data, ignore
        
     // how long the buffer should last
     final long at = (long)Math.ceil(amount * factor);
       
     final long ms = clk.millis();
     // The target builds on the previous target rather than on now, so back-to-back calls
     // accumulate their durations.
     final long et = millis + at;
       
     // see how long to sleep
     long sleep = et - ms;
     
     // When already behind schedule, the target restarts from now, so lost time is not made up
     // later with no sleep.
     if (sleep < 1L)
     {
       // no need to sleep
       millis = ms;
       return;
     }
       
     // check for excessive delay
     if (sleep > maxSleep)
       sleep = maxSleep;
     
     // The target advances only by the capped sleep, so any delay beyond maxSleep is dropped.
     millis = ms + sleep;
       
     // sleep
     try 
     {
       // An interrupt ends the sleep early and its status is restored. The target has already
       // been advanced.
       Thread.sleep(sleep);
     } 
     catch (InterruptedException e) 
     {
       Thread.currentThread().interrupt();
     }
   }
   
 // ============================================================================================== //
      
}
