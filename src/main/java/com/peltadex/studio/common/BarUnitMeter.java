package com.peltadex.studio.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * LED bar meter whose range min..max is split into normal LEDs (up to limit) and stress LEDs
 * (limit..max). The LED layout is rebuilt lazily on the next paint after it is invalidated.
 */
public class BarUnitMeter extends AbstractMeter
{
 // ============================================================================================== //
   
   /** Constant which represents horizontal orientation. */
   public static final int HORIZONTAL = 0;
   
   /** Constant which represents vertical orientation. */
   public static final int VERTICAL = 1;
   
 // ============================================================================================== //
   
   /** The default size of an LED, in pixels. */
   public static final int DEFAULT_LED_SIZE = 4;
   
   /** The default size of a gap between LEDs. */
   public static final int DEFAULT_GAP_SIZE = 1;
   
 // ============================================================================================== //
   
   /** The default color at the top end of the LED bar. */
   public static final Color DEFAULT_LED_HI_COLOR = Color.GREEN;
   
   /** The default color at the bottom end of the LED bar. */
   public static final Color DEFAULT_LED_LO_COLOR = new Color(0f, 0.3f, 0f);
   
   /** The default color at the bottom end of the stress bar. */
   public static final Color DEFAULT_ERR_LO_COLOR = new Color(0.3f, 0f, 0f);
   
   /** The default color at the top end of the stress bar. */
   public static final Color DEFAULT_ERR_HI_COLOR = Color.RED;

 // ============================================================================================== //
   
   /** The orientation of the bar meter. */
   private int orientation;
   
   /** Indicates whether to draw the LEDs in reverse-order. */
   private boolean reverse;

   /** The size of an LED, in pixels. */
   private int ledSize;
   
   /** The size of a gap between LEDs. */
   private int gapSize;
   
   /** The size of a unit (LED + gap), in pixels. */
   private int unitSize;
   
   /** The LED threshold, the lowest level at which an LED can ignite. */
   private double threshold;
   
   /** The stress limit, which must be exceeded to allow stress levels. */
   private double limit;
   
   /** The response curve (in milliseconds) from LED off to LED on. */
   private double increaseMillis = 300.0;

   /** The response curve (in milliseconds) from LED on to LED off. */
   private double decreaseMillis = 700.0;
   
   /** The response curve (in milliseconds) for turning off LEDs. */
   private double ledOffMillis = 500.0;
   
   /** The response curve (in milliseconds) for turning off stress LEDs. */
   private double errorOffMillis = 3000.0;

   /** The paints to be used for turning LEDs on or off. */
   private Paint[] ledPaints;
   
   /** The paints to be used for turning stress LEDs on or off. */
   private Paint[] errPaints;

   /** The LED locations. */
   private BarLed[] leds;
   
   /** The number of LEDs. */
   private int ledCount;
   
   /** The number of normal range LEDs. */
   private int normCount;

   /** The number of stress LEDs. */
   private int errCount;
   
   /** The current value interpolation. */
   private double val;
   
   /** The time of the last paint operation. */
   private long time;

   /** Indicates whether valid rendering data exists. */
   private boolean valid;
   
 // ============================================================================================== //
   
   protected static class BarLed
   {
     /** The x coordinate. */
     protected int x;
     
     /** The y coordinate. */
     protected int y;
     
     /** The width. */
     protected int w;
     
     /** The height. */
     protected int h;
     
     /** The theshold voltage. */
     protected double t;

     /** The interpolated voltage, for fading out. */
     protected double v;
     
     /**
      * Repaints the LED.
      * @param g		the Graphics2D
      */
     public void paint(Graphics2D g)
     {
       g.fillRect(x, y, w, h);
     }
   }
   
 // ============================================================================================== //
   
   public BarUnitMeter()
   {
     // defaults
     orientation = HORIZONTAL;
     ledSize = DEFAULT_LED_SIZE;
     gapSize = DEFAULT_GAP_SIZE;
     unitSize = ledSize + gapSize;
     // With these defaults the stress range limit..max is 0.2 of a 1.2 span, so about one LED in
     // six is a stress LED.
     min = 0.0;
     threshold = 0.001;
     limit = 1.0;
     max = 1.2;
     val = 0.0;
     
     valid = false;
     // Seeds the clock so the first paint's fade step uses the time since construction.
     time = System.currentTimeMillis();
     
     // Starts empty so validate() can grow the array and keep existing LED objects.
     leds = new BarLed[0];
     
     ledPaints = new Paint[]{DEFAULT_LED_LO_COLOR, DEFAULT_LED_HI_COLOR};
     errPaints = new Paint[]{DEFAULT_ERR_LO_COLOR, DEFAULT_ERR_HI_COLOR};
   }

   /**
    * Interpolates between two colors.
    * @param loColor		the bottom end of the interpolation range
    * @param hiColor		the top end of the interpolation range
    * @param steps			the interpolation amount
    * @return an array of Color objects
    */
   public static Color[] createColorArray(Color loColor, Color hiColor, int steps)
   {
     // steps must be at least 1. With steps 1 the single entry ends up as hiColor; with 3 the
     // result is lo, the midpoint, hi.
     Color[] arr = new Color[steps];
     
     arr[0] = loColor;
     
     final float loRGBA[] = loColor.getRGBComponents(new float[4]);
     final float hiRGBA[] = hiColor.getRGBComponents(new float[4]);
     
     final int n = steps - 1;

     float r, g, b, a;
     // Fills only the interior entries, so both ends are exactly the given colors.
     for (int i = 1; i < n; i++)
     {
       r = loRGBA[0] + ((hiRGBA[0] - loRGBA[0]) * i / n);
       g = loRGBA[1] + ((hiRGBA[1] - loRGBA[1]) * i / n);
       b = loRGBA[2] + ((hiRGBA[2] - loRGBA[2]) * i / n);
       a = loRGBA[3] + ((hiRGBA[3] - loRGBA[3]) * i / n);

       arr[i] = new Color(r,g,b,a);
     }
     
     arr[n] = hiColor;
     
     return arr;
   }
   
 // ============================================================================================== //
   
   /**
    * Returns the orientation of the meter.
    * @return the orientation
    */
   public int getOrientation()
   {
     return orientation;
   }
   
   /**
    * Sets the orientation of the meter.
    * @param orientation	the orientation
    */
   public void setOrientation(int orientation)
   {
     this.orientation = orientation;
     
     valid = false;
   }
   
   /**
    * Returns whether to draw the LEDs in reverse-order.
    * @return <code>true</code> if the LEDs are drawn in reverse-order
    */
   public boolean isReverse()
   {
     return reverse;
   }
   
   /**
    * Sets whether to draw the LEDs in reverse-order.
    * @param reverse		<code>true</code> if the LEDs are drawn in reverse-order
    */
   public void setReverse(boolean reverse)
   {
     this.reverse = reverse;
     
     valid = false;
   }
   
   /**
    * Returns the size of an LED, in pixels.
    * @return the size of an LED, in pixels
    */
   public int getLedSize()
   {
     return ledSize;
   }
   
   /**
    * Sets the size of an LED, in pixels.
    * @param ledSize		the size of an LED, in pixels
    */
   public void setLedSize(int ledSize)
   {
     // ledSize + gapSize must stay positive, because validate() divides by the unit size.
     this.ledSize = ledSize;
     
     valid = false;
   }
   
   /**
    * Returns the size of a gap between LEDs.
    * @return the size of a gap between LEDs
    */
   public int getGapSize()
   {
     return gapSize;
   }
   
   /**
    * Sets the size of a gap between LEDs.
    * @param gapSize		the size of a gap between LEDs
    */
   public void setGapSize(int gapSize)
   {
     this.gapSize = gapSize;
     
     valid = false;
   }
   
   /**
    * @return	the increaseMillis
    */
   public double getIncreaseMillis()
   {
     return increaseMillis;
   }
   
   /**
    * @param increaseMillis	the increaseMillis to set
    */
   public void setIncreaseMillis(double increaseMillis)
   {
     this.increaseMillis = increaseMillis;
   }
   
   /**
    * @return	the decreaseMillis
    */
   public double getDecreaseMillis()
   {
     return decreaseMillis;
   }
   
   /**
    * @param decreaseMillis	the decreaseMillis to set
    */
   public void setDecreaseMillis(double decreaseMillis)
   {
     this.decreaseMillis = decreaseMillis;
   }
   
   /**
    * @see com.peltadex.studio.common.AbstractMeter#setBounds(int, int, int, int)
    */
   public void setBounds(int x, int y, int w, int h)
   {
     super.setBounds(x, y, w, h);
     
     valid = false;
   }

   /**
    * @see com.peltadex.studio.common.AbstractMeter#setBounds(java.awt.Rectangle)
    */
   public void setBounds(Rectangle bounds)
   {
     super.setBounds(bounds);
     
     valid = false;
   }
   
   /**
    * Creates the LEDs inside the current bounds.
    */
   private void validate()
   {
     // Adding one gap lets the last LED go without a trailing gap. Example: w 100, LED 4 and gap 1
     // give (100 + 1) / 5 = 20 LEDs, filling 20*4 + 19*1 = 99 pixels.
     unitSize = ledSize + gapSize;
     int units;
     if (orientation == HORIZONTAL)
       units = (w + gapSize) / unitSize;
     else
       units = (h + gapSize) / unitSize;
     
     // At least one LED is kept even when the bounds are too small, so arr[units - 1] and the
     // counts below stay valid.
     if (units < 1)
       units = 1;
     
     BarLed[] arr = leds;
     // The array only grows. Surplus LEDs from a larger layout stay allocated but are ignored,
     // because all loops stop at ledCount.
     if (units > arr.length)
     {
       BarLed[] newArr = new BarLed[units];
       System.arraycopy(arr, 0, newArr, 0, arr.length);
       for (int i = arr.length; i < units; i++)
         newArr[i] = new BarLed();
       
       arr = newArr;
       leds = arr;
     }

     BarLed led;
     int p;

     switch (orientation)
     {
       case HORIZONTAL:
         if (reverse)
         {
           // LED 0 sits at the far right and later LEDs step leftward, one unit each.
           p = x + w;
           for (int i = 0; i < units; i++)
           {
             led = arr[i];
             p -= unitSize;
             led.x = p;
             led.y = y;
             led.w = ledSize;
             led.h = h;
           }
         }
         else
         {
           p = x;
           for (int i = 0; i < units; i++)
           {
             led = arr[i];
             led.x = p;
             led.y = y;
             led.w = ledSize;
             led.h = h;
             
             p += unitSize;
           }

           // Stretches the last LED to the right edge. In the example it starts at x + 95 and gets
           // width 5.
           led = arr[units - 1];
           led.w = x + w - led.x;
         }
         break;

       case VERTICAL:
         if (reverse)
         {
           p = y + h;
           for (int i = 0; i < units; i++)
           {
             led = arr[i];
             p -= unitSize;
             led.x = x;
             led.y = p;
             led.w = w;
             led.h = ledSize;
           }
         }
         else
         {
           p = y;
           for (int i = 0; i < units; i++)
           {
             led = arr[i];
             led.x = x;
             led.y = p;
             led.w = w;
             led.h = ledSize;
             
             p += unitSize;
           }
         }
         break;
     }
     
     ledCount = units;
     // Gives the stress range its share of LEDs, with at least one. With 20 LEDs and the defaults,
     // 20 * 0.2 / 1.2 = 3.33 gives 3 stress LEDs and 17 normal ones. A single LED is therefore
     // always a stress LED (normCount 0).
     errCount = (int)(units * (max - limit) / (max - min));
     if (errCount < 1)
       errCount = 1;
     
     normCount = units - errCount;
     
     int i;
     
     double t;
     for (i = 0; i < normCount; i++)
     {
       led = arr[i];
       // Clearing the fade level means no LED carries a fade over into a rebuilt layout.
       led.v = 0.0;

       // Normal thresholds are spaced evenly from min to limit. With 17 LEDs and min 0, LED i
       // lights above i/17. LED 0 is raised to threshold so it stays dark at zero.
       t = min + (((limit - min) * i) / normCount);
       if (t < threshold)
         t = threshold;
       
       led.t = t;
     }
     
     final double range2 = max - limit;
     for (; i < ledCount; i++)
     {
       led = arr[i];
       led.v = 0.0;
       
       // Stress thresholds start exactly at limit and step by (max - limit) / errCount: with 3
       // LEDs that is 1.0, 1.067 and 1.133.
       t = limit + ((range2 * (i - normCount)) / errCount);
       
       led.t = t;
     }
     
     valid = true;
   }
   
 // ============================================================================================== //
   
   /**
    * @see com.peltadex.studio.common.AbstractMeter#paint(java.awt.Graphics2D)
    */
   public void paint(Graphics2D g)
   {
     // calculate interpolation
     final double peak = Math.abs(value);
     
     // val follows the level linearly: one full unit per increaseMillis going up and per
     // decreaseMillis going down. A 30 ms frame at 300 ms therefore rises by 0.1. It is clamped so
     // it never overshoots the level.
     final long currTime = System.currentTimeMillis();
     long deltaTime = currTime - time;
     if (peak > val)
     {
       // increase
       val += (deltaTime / increaseMillis);
       if (val > peak)
         val = peak;
     }
     else if (peak < val)
     {
       // decrease
       val -= (deltaTime / decreaseMillis);
       if (val < peak)
         val = peak;
     }
     // deltaTime stays in use below to advance each LED's fade.
     time = currTime;
     
     // Layout is rebuilt here, after any bounds or size change.
     if (!valid)
       validate();
     
     BarLed[] arr = leds;
     Paint[] ledPnts = ledPaints;
     Paint[] errPnts = errPaints;
     
     // The first paint is the off color and the last the fully lit one; entries in between are
     // used only while fading. Each array needs at least one entry.
     Paint ledLoPaint = ledPnts[0];
     Paint ledHiPaint = ledPnts[ledPnts.length - 1];

     Paint errLoPaint = errPnts[0];
     Paint errHiPaint = errPnts[errPnts.length - 1];
     
     BarLed led;
     double v;
     
     Paint pnt;
     
     int i;
     for (i = 0; i < normCount; i++)
     {
       led = arr[i];
       // An LED lights only while val is strictly above its threshold. Lighting sets its fade
       // level to full.
       if (val > led.t)
       {
         led.v = 1.0; // reset voltage
         
         g.setPaint(ledHiPaint);
         
         led.paint(g);
       }
       else if ((v = led.v) > 0.0)
       {
         // The fade level drops by deltaTime/ledOffMillis and picks a paint by position. With two
         // paints, 0.6 maps to index 1 and 0.4 to index 0.
         v -= (deltaTime / ledOffMillis);
         if (v < 0.0)
         {
           v = 0.0;
           pnt = ledLoPaint;
         }
         else
         {
           pnt = ledPnts[(int)(v * ledPnts.length)];
         }
         led.v = v;
         
         g.setPaint(pnt);
         
         led.paint(g);
       }
       else
       {
         g.setPaint(ledLoPaint);
         
         led.paint(g);
       }
     }
     
     for (; i < ledCount; i++)
     {
       led = arr[i];
       if (val > led.t)
       {
         led.v = 1.0; // reset voltage
         
         g.setPaint(errHiPaint);
         
         led.paint(g);
       }
       else if ((v = led.v) > 0.0)
       {
         // Stress LEDs fade over errorOffMillis (default 3000 ms against 500 ms), so a stress
         // indication lingers six times longer.
         v -= (deltaTime / errorOffMillis);
         if (v < 0.0)
         {
           v = 0.0;
           pnt = errLoPaint;
         }
         else
         {
           pnt = errPnts[(int)(v * errPnts.length)];
         }
         led.v = v;
         
         g.setPaint(pnt);
         
         led.paint(g);
       }
       else
       {
         g.setPaint(errLoPaint);
         
         led.paint(g);
       }
     }
   }

   /**
    * Returns the LED response curve (in milliseconds) for turning off.
    * @return the ledOffMillis
    */
   public double getLedOffMillis()
   {
     return ledOffMillis;
   }
   
   /**
    * Sets the LED response curve (in milliseconds) for turning off.
    * @param ledOffMillis		the ledOffMillis to set
    */
   public void setLedOffMillis(double ledOffMillis)
   {
     this.ledOffMillis = ledOffMillis;
   }
   
   /**
    * Returns the stress LED response curve (in milliseconds).
    * @return the errorOffMillis
    */
   public double getErrorOffMillis()
   {
     return errorOffMillis;
   }
   
   /**
    * Sets the stress LED response curve (in milliseconds).
    * @param errorOffMillis		the errorOffMillis to set
    */
   public void setErrorOffMillis(double errorOffMillis)
   {
     this.errorOffMillis = errorOffMillis;
   }

   /**
    * Returns the colors used for drawing LEDs.
    * @return the colors
    */
   public Paint[] getLedPaints()
   {
     return ledPaints;
   }

   /**
    * Sets the colors to be used for drawing LEDs.
    * @param ledPaints	the colors
    */
   public void setLedPaints(Paint[] ledPaints)
   {
     // Keeps the given array itself; it must hold at least one paint.
     this.ledPaints = ledPaints;
   }

   /**
    * Returns the colors used for drawing stress LEDs.
    * @return the colors
    */
   public Paint[] getErrPaints()
   {
     return errPaints;
   }

   /**
    * Sets the colors to be used for drawing stress LEDs.
    * @param errPaints	the colors
    */
   public void setErrPaints(Paint[] errPaints)
   {
     this.errPaints = errPaints;
   }
   
   /**
    * Returns the LED threshold, the lowest level at which an LED can ignite.
    * @return the LED threshold
    */
   public double getThreshold()
   {
     return threshold;
   }
   
   /**
    * Sets the LED threshold, the lowest level at which an LED can ignite.
    * @param threshold	the LED threshold
    */
   public void setThreshold(double threshold)
   {
     // threshold is read only in validate(), so it takes effect the next time the layout is
     // rebuilt.
     this.threshold = threshold;
   }
   
   /**
    * Returns the stress limit, which must be exceeded to allow stress levels.
    * @return the stress limit
    */
   public double getLimit()
   {
     return limit;
   }
   
   /**
    * Sets the stress limit, which must be exceeded to allow stress levels.
    * @param limit		the stress limit
    */
   public void setLimit(double limit)
   {
     // limit is read only in validate(), so the split and thresholds change the next time the
     // layout is rebuilt.
     this.limit = limit;
   }
   
 // ============================================================================================== //
      
}
