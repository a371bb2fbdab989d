package com.peltadex.studio.common;

/**
 * An abstract class for a meter: a monitor that shows a value between a minimum and a maximum.
 */
public abstract class AbstractMeter extends AbstractMonitor implements Meter
{
 // ============================================================================================== //

   /** The minimum value. */
   protected double min;

   /** The maximum value. */
   protected double max;

   /** The current value. */
   protected double value;

 // ============================================================================================== //

   public AbstractMeter()
   {
   }

 // ============================================================================================== //

   public double getValue()
   {
     return value;
   }

   public void setValue(double value)
   {
     this.value = value;
   }

   public double getMin()
   {
     return min;
   }

   public void setMin(double min)
   {
     this.min = min;
   }

   public double getMax()
   {
     return max;
   }

   public void setMax(double max)
   {
     this.max = max;
   }

 // ============================================================================================== //

}
