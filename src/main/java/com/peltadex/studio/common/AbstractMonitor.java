/*
 * Stores a monitor's rectangle as four protected int fields that subclasses read directly, and
 * converts them to and from java.awt.Rectangle. Neither setBounds overload calls the other, so a
 * subclass that reacts to a resize must override both.
 */
package com.peltadex.studio.common;

import java.awt.Rectangle;

/**
 * An abstract class for a meter.
 * 
 */
public abstract class AbstractMonitor implements Monitor
{
 // ============================================================================================== //
   
   /** The x coordinate. */
   protected int x;
   
   /** The y coordinate. */
   protected int y;
   
   /** The width. */
   protected int w;
   
   /** The height. */
   protected int h;
    
 // ============================================================================================== //
   
   public AbstractMonitor()
   { 
   }
   
 // ============================================================================================== //
   
   /**
    * @see com.peltadex.studio.common.Monitor#getBounds()
    */
   public Rectangle getBounds()
   {
     // A new Rectangle is built on each call, so changing the returned object does not move this
     // monitor.
     return new Rectangle(x, y, w, h);
   }
   
   /**
    * @see com.peltadex.studio.common.Monitor#getBounds(java.awt.Rectangle)
    */
   public void getBounds(Rectangle dst) 
   {
     // Fills the caller's rectangle instead of allocating one; dst must not be null.
     dst.x = x;
     dst.y = y;
     dst.width = w;
     dst.height = h;
   }
   
   /**
    * @see com.peltadex.studio.common.Monitor#setBounds(java.awt.Rectangle)
    */
   public void setBounds(Rectangle bounds)
   {
     // The four values are copied, so later changes to the passed rectangle do not reach this
     // monitor.
     this.x = bounds.x;
     this.y = bounds.y;
     this.w = bounds.width;
     this.h = bounds.height;
   }
   
   /**
    * @see com.peltadex.studio.common.Monitor#setBounds(int, int, int, int)
    */
   public void setBounds(int x, int y, int w, int h) 
   {
     this.x = x;
     this.y = y;
     this.w = w;
     this.h = h;
   }
   
 // ============================================================================================== //
      
}
