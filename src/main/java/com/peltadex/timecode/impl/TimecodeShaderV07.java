/*
 * Turns a queue of timestamped position events into a smoothed position for each output sample.
 * The setters keep the forecast and slowdown windows, counted in samples, in step with the sample
 * rate. produce walks the frames and consumes each due event from the circular evt/evp arrays up
 * to tail. Each event updates a smoothed reference velocity. Between events, position and velocity
 * are steered toward the extrapolated reference, and a NaN position marks a skip. eventIndex,
 * refTime, refVel, velocity and the slowdown flags persist between produce calls.
 */
package com.peltadex.timecode.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

// {{{ class TimecodeShaderV07
public class TimecodeShaderV07 extends TimecodeShaderBase {
  
  private static final Logger logger = Logger.getLogger(TimecodeShaderV07.class.getName());
  
  // {{{ constructor
  public TimecodeShaderV07() {
    setSmoothnessFactor(7.0);
    setForecastMillis(20.0);
    setSlowdownThreshold(40.0e6);
    setSlowdownMillis(2.0);
  }
  // }}}
  
  // {{{ getSmoothnessFactor() ...
  protected double smoothnessFactor;
  protected double smoothnessDivisor;
  
  public double getSmoothnessFactor() {
    return smoothnessFactor;
  }
  
  public void setSmoothnessFactor(double factor) {
    if ( factor < 1.0 ) {
      throw new IllegalArgumentException("Invalid smoothness factor: " + factor);
    }
    this.smoothnessFactor = factor;
    // The divisor makes produce a weighted average: with factor 7 the divisor is 8, so one new
    // reading moves refVel an eighth of the way toward it.
    this.smoothnessDivisor = smoothnessFactor + 1.0;
  }  
  // }}}
  
  // {{{ getForecastMillis() ...
  public double getForecastMillis() {
    return forecastMillis;
  }
  
  public void setForecastMillis(double ms) {
    if ( ms < 1.0 ) {
      throw new IllegalArgumentException("Invalid forecast millis: " + ms);
    }
    this.forecastMillis = ms;
    computeForecastSamples();
  }
  // }}}
  
  // {{{ getSlowdownThreshold() ...
  public double getSlowdownThreshold() {
    return slowdownThreshold;
  }
  
  public void setSlowdownThreshold(double nanos) {
    this.slowdownThreshold = nanos;
  }
  // }}}
  
  // {{{ getSlowdownMillis() ...
  public double getSlowdownMillis() {
    return slowdownMillis;
  }
  
  public void setSlowdownMillis(double ms) {
    if ( ms < 1.0 ) {
      throw new IllegalArgumentException("Invalid slowdown millis: " + ms);
    }
    this.slowdownMillis = ms;
    computeSlowdownSamples();
  }
  // }}}
  
  // {{{ setSampleRate()
  /**
   * {@inheritDoc}
   */
  @Override
  public void setSampleRate(double sampleRate) {
    super.setSampleRate(sampleRate);
    computeForecastSamples();
    computeSlowdownSamples();
  }
  // }}}
  
  // {{{ setEventQueueSize()
  @Override
  public void setEventQueueSize(int eventQueueSize) {
    super.setEventQueueSize(eventQueueSize);
    // The queue starts empty, so reading starts where move writes next.
    eventIndex = 0;
  }
  // }}}
  
  // {{{ computeForecastSamples()
  protected void computeForecastSamples() {
    // Converts milliseconds to samples: 20 ms at a rate of 48000 gives 960.
    this.forecastSamples = (forecastMillis * sampleRate) / 1000.0;
  }
  // }}}
  
  // {{{ slowdownSamples
  protected void computeSlowdownSamples() {
    this.slowdownSamples = (slowdownMillis * sampleRate) / 1000.0;
  }
  // }}}
  
  // {{{ state variables
  protected int eventIndex;
  protected long refTime;
  protected double refPos;
  protected double refVel;
  protected double smoothPos;
  
  protected double forecastMillis;
  protected double forecastSamples;
  
  protected double position;
  protected double velocity;
  
  protected double slowdownThreshold;
  /**
   * True while refVel is being ramped to zero; it carries over between produce calls.
   */
  protected boolean slowdownActive;
  protected double slowdownMillis;
  protected double slowdownSamples;
  protected double slowdownAccel;
  
  /**
   * Set by a NaN event, so that the next real event snaps position straight to its value.
   */
  protected boolean skipping;
  // }}}

  @Override
  public double getPosition() {
    return position;
  }
  
  @Override
  public void setPosition(double pos) {
    this.position = pos;
  }
  
  @Override
  public double getVelocity() {
    return velocity;
  }
  
  @Override
  public void setVelocity(double vel) {
    this.velocity = vel;
  }
  
  // {{{ produce
  @Override
  public void produce(long time, int frames) {
    int tail = this.tail;
    long eventTime, dt;
    double eventPos, dp;
    
    // pre-load first event
    if ( eventIndex == tail ) {
      eventTime = Long.MAX_VALUE;
      eventPos = 0.0;
    } else {
      eventTime = evt[eventIndex];
      eventPos = evp[eventIndex];
    }
    
    long sampleTime = time;
    
    double deltaVel;
    
    for ( int i = 0; i < frames; i++ ) {
      
      // Each frame outputs the position from before this sample's update.
      buf[i] = position;
      
      // events?
      if ( sampleTime >= eventTime ) {
        eventIndex = (eventIndex + 1) % queueSize;
        // check for consecutive events
        while ( eventIndex != tail && eventPos == eventPos ) {
          long nextTime = evt[eventIndex];
          if ( sampleTime < nextTime ) {
            break;
          }
          eventTime = nextTime;
          eventPos = evp[eventIndex];
          eventIndex = (eventIndex + 1) % queueSize;
        }
        // NaN is the only value not equal to itself.
        if ( eventPos != eventPos ) {
          // event is actually a skip request
          System.out.println("shader skip: et=" + eventTime);
          skipping = true;
          position += velocity;
          // get next event for check below
          if ( eventIndex == tail ) {
            eventTime = Long.MAX_VALUE;
          } else {
            eventTime = evt[eventIndex];
            eventPos = evp[eventIndex];
          }
          // Advanced here because continue bypasses the increment at the end of the loop.
          sampleTime += nps;
          continue;
        }
        // event time/pos is now valid
        if ( skipping ) {
          skipping = false;
          System.out.println("shader skipping: et=" + eventTime + ", ep=" + eventPos);
          position = eventPos;
        } else {
          // freeze velocity until next event
          dp = eventPos - refPos;
          dt = eventTime - refTime;
          // Readings of this scaled rate beyond ±5 are ignored for velocity, but the event still
          // becomes the new reference below.
          double dv = (dp * 1.0e6) / dt;
          if ( dv > 5.0 || dv < -5.0 ) {
            // reject outliers
            if ( logger.isLoggable(Level.FINE) )  logger.fine("FIXME: dp=" + dp + ", dt=" + dt + ", dv=" + dv); 
          } else {
            // regular event
            double rv = (dp * nps) / dt;
            // Example: refVel 0 and rv 1 with factor 7 gives 0.125.
            refVel = (refVel * smoothnessFactor + rv) / smoothnessDivisor;
          }
          position += velocity;
        }
        smoothPos = eventPos;
        refTime = eventTime;
        refPos = eventPos;
        if ( eventIndex == tail ) {
          eventTime = Long.MAX_VALUE;
        } else {
          eventTime = evt[eventIndex];
          eventPos = evp[eventIndex];
        }
      } else {
        // no event, extrapolate event time position

        // possibly slow down velocity
        if ( refVel != 0.0 ) {
          // Triggers once no event has arrived for longer than slowdownThreshold, measured in the
          // same units as event times.
          if ( slowdownActive || sampleTime - refTime > slowdownThreshold ) {
            if ( ! slowdownActive ) {
              slowdownActive = true;
              // Linear ramp to zero over slowdownSamples: refVel 1.0 over 96 samples gives -1/96
              // per sample.
              slowdownAccel = -refVel / slowdownSamples;
            }
            refVel += slowdownAccel;
            // Ends once refVel has the same sign as the acceleration, meaning it has crossed zero,
            // and then clamps it to a zero.
            if ( (slowdownAccel < 0) == ( refVel < 0) ) {
              slowdownActive = false;
              refVel = slowdownAccel > 0 ? -0.0 : 0.0;
            }
          }
        }
        
        // Gap between where the reference and this shader would each be after forecastSamples more
        // samples.
        dp = smoothPos + forecastSamples * refVel - (position + forecastSamples * velocity);
        deltaVel = dp / forecastSamples;
        // The net change to velocity is dp divided by forecastSamples squared: a gap of 960 with
        // 960 forecast samples adds about 0.00104.
        velocity += deltaVel / forecastSamples;
        position += velocity;
        // The reference advances by its own velocity, independent of the steered position.
        smoothPos += refVel;
      }
      sampleTime += nps;
    }
  }
  // }}}
  
}
// }}}
