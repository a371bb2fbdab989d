/*
 * Reduces a sampled fader model to a small set of (millisecond offset, value) points and turns
 * them into the fader moves of a scratch editor model. analyzeFaderModel first seeds points at the
 * first frame, at each turning point of the signal lying more than 10 ms after the last kept
 * point, and at the last frame. It then repeatedly fits a linear interpolator through the points,
 * measures the absolute error frame by frame and adds points where the error is largest. It stops
 * when the peak error is within the limit, the point budget is spent, the worst position recurs or
 * cancel is set. New points are staged by add and merged into the sorted arrays only by apply, so
 * each batch must be added in ascending offset order. The volatile error fields and the cancel
 * flag let other threads watch and stop the synchronized analysis.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderModelAnalyzer;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.Interpolator;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.model.FaderModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeltaDexFaderModelAnalyzer implements FaderModelAnalyzer {

   private static final Logger logger  = Logger.getLogger(PeltaDexFaderModelAnalyzer.class.getName());

   private final FaderModel model;
   private final int maxPoints;
   private final double maxErrorRate;
   /**
    * Lowest peak error of any refinement pass; it starts at Double.MAX_VALUE, so the first pass
    * always sets it.
    */
   private volatile double peakError;
   /**
    * Highest peak error of a pass whose peak did not fall below peakError; it stays -1 until such
    * a pass, which keeps getProgress at 0.
    */
   private volatile double maxPeakError;
   private volatile boolean cancel;

   private int size;
   /**
    * Merged point offsets in milliseconds, kept ascending; y holds the fader value at each, and
    * size counts the valid entries.
    */
   private double[] x;
   private double[] y;
   private int addCount;
   /**
    * Staging buffers filled by add; the first addCount entries wait here until apply merges them
    * into x and y.
    */
   private double[] nx;
   private double[] ny;

   public PeltaDexFaderModelAnalyzer(FaderModel model, int maxPoints, double maxErrorRate) {

      /* validate args */
      if (maxErrorRate <= 0) {
         throw new IllegalArgumentException("Invalid maximum error rate: " + maxErrorRate);
      }
      if (maxPoints < 2) {
         throw new IllegalArgumentException("Invalid maximum points: " + maxPoints);
      }
      this.model  = model;
      this.maxPoints  = maxPoints;
      this.maxErrorRate = maxErrorRate;
      this.peakError = Double.MAX_VALUE;
      this.maxPeakError = -1.0;
      this.cancel = false;

      /* initialize algorithm variables */
      this.size   = 0;

      // Only the staging arrays grow, by doubling in add; apply replaces x and y with arrays of
      // exactly the merged size.
      final int initCapacity  = 1000;
      this.x   = new double[initCapacity];
      this.y   = new double[initCapacity];
      this.nx  = new double[initCapacity];
      this.ny  = new double[initCapacity];
      this.addCount  = 0;

   }

   /**
    * Throws IOException from model reads and returns an empty model for fewer than two frames. The
    * point arrays are instance state, so calls are serialized.
    */
   public synchronized ScratchEditorModel analyzeFaderModel() throws IOException {

      final float frameRate   = model.getFrameRate();
      final long frames = model.getFrameLength();
      if (frames < 1) {
         return new DefaultScratchEditorModel();
      }

      // One second of frames per read, e.g. 44100 at 44.1 kHz, which gives a millisPerFrame of
      // about 0.0227.
      final int bufSize   = (int)frameRate;
      final double[] b  = new double[bufSize];
      final double millisPerFrame   = 1000.0 / frameRate;

      long p   = 1;
      Interpolator inter   = new LinearInterpolator();

      /* inter(0) = model(0) */
      model.get(0, b, 0, 1);
      add(0, b[0]);

      if (frames < 2) {
         return new DefaultScratchEditorModel();
      }

      /* find peaks */
      {

         int n;
         double mPeak    = 0;
         long lastPointOfs   = Long.MIN_VALUE;
         long mPeakOfs   = -1;
         boolean increasing   = true;
         // Frames in 10 ms, e.g. 441 at 44.1 kHz; a turning point is kept only if it lies more
         // than this many frames after the last kept one.
         final long minPeakPointDist   = (long)(10.0 / millisPerFrame);
         while (p < frames && !cancel) {
            n  = (int)Math.min((long)bufSize, frames - p);
            model.get(p, b, 0, n);
            double m;
            for (int i = 0; i < n; ++i) {
               m  = b[i];
               // A rise after a falling stretch makes the held minimum at mPeakOfs a turning
               // point. Equal samples take neither branch, so a plateau keeps the offset of its
               // first frame.
               if (m > mPeak) {
                  if (!increasing) {
                     if (mPeakOfs >= 0) {
                        if (mPeakOfs > (lastPointOfs + minPeakPointDist)) {
                           add(mPeakOfs * millisPerFrame, mPeak);
                           lastPointOfs   = mPeakOfs;
                        }
                     }
                     increasing  = true;
                  }
                  mPeak = m;
                  mPeakOfs = p + i;
               } else if (m < mPeak) {
                  if (increasing) {
                     if (mPeakOfs >= 0) {
                        if (mPeakOfs > (lastPointOfs + minPeakPointDist)) {
                           add(mPeakOfs * millisPerFrame, mPeak);
                           lastPointOfs   = mPeakOfs;
                        }
                     }
                     increasing  = false;
                  }
                  mPeak = m;
                  mPeakOfs = p + i;
               }
            }
            p += n;
         }

         /* inter(frames-1) = model(frames-1) */
         model.get(frames-1, b, 0, 1);
         // The last frame is added even after a cancel, so the points span the whole model. A
         // turning point is only found when a later sample differs, so its offset stays below
         // frames-1 and the batch stays sorted.
         add((frames-1)*millisPerFrame, b[0]);

         apply();

      }

      int np   = size;
      final int peakPoints = np;
      final int maxPnts = maxPoints;
      if (logger.isLoggable(Level.FINE)) {
         logger.fine("Fader peak points: " + peakPoints);
      }

      final double maxErr  = maxErrorRate;
      long prevMaxPos = -1;
      /* minimum frames between error peaks (one second) */
      final long minPeakErrorDist   = (long)(1000.0 / millisPerFrame);
      final double[] s  = new double[bufSize];

      /* iterate */
      double maxErrPrev = Double.MAX_VALUE;
      double peakErr = -1.0;
      long maxErrPosWrk;
      do {

         // Refit to the merged points; points added in the previous pass were merged by apply
         // before continue.
         inter.update(x, y, size);

         double err;
         double maxErrValWrk;
         int n;

         peakErr   = 0;
         maxErrValWrk  = 0;
         maxErrPosWrk  = -1;
         p  = 0;
         while (p < frames && !cancel) {
            n  = (int)Math.min((long)bufSize, frames - p);
            model.get(p, b, 0, n);
            inter.interpolate(p * millisPerFrame, millisPerFrame, s, 0, n);
            for (int i = 0; i < n; ++i) {
               err   = Math.abs(b[i] - s[i]);
               if (err > peakErr) {
                  // The old maximum, if it exceeded the limit, is staged before being replaced,
                  // within the point budget and never at frame 0. Staged offsets only grow within
                  // a pass, as apply requires.
                  if (maxErrPosWrk + minPeakErrorDist < p + i) {
                     if (peakErr > maxErr) {
                        /* new max error */
                        if (maxErrPosWrk > 0 && np < maxPnts) {
                           /* add new error point */
                           add(maxErrPosWrk * millisPerFrame, maxErrValWrk);
                           ++np;
                           if (logger.isLoggable(Level.FINER)) {
                              logger.finer("errorPoint: pos=" + maxErrPosWrk + ", peakErr=" + peakErr + ", value=" + maxErrValWrk);
                           }
                        }
                     }
                  }
                  peakErr   = err;
                  maxErrPosWrk   = p + i;
                  maxErrValWrk   = b[i];
               }
            }
            p += n;
         }

         /* adjust peak error */
         if (peakErr < peakError) {
            peakError   = peakErr;
         } else
            if (peakErr > maxPeakError) {
                maxPeakError   = peakErr;
            }

         // The pass's worst frame is added and merged, and another pass runs, unless that frame is
         // 0 or the one added last pass, the budget is spent or cancel is set. In that case the
         // staged points are merged and the loop ends.
         if (peakErr > maxErr) {
            if (maxErrPosWrk > 0 && maxErrPosWrk != prevMaxPos) {
               if (np < maxPnts && !cancel) {
                  /* add new error point */
                  add(maxErrPosWrk * millisPerFrame, maxErrValWrk);
                  ++np;
                  apply();

                  maxErrPrev  = peakErr;
                  prevMaxPos  = maxErrPosWrk;

                  if (logger.isLoggable(Level.FINER)) {
                     logger.finer("peakError: pos=" + maxErrPosWrk + ", peakErr=" + peakErr + ", value=" + maxErrValWrk);
                  }

                  continue;
               }
            }

         }

         apply();
         break;

      } while (true);

      np = size;

      if (cancel) {
         logger.info("Operation cancelled.");
      }
      if (maxErrPosWrk == prevMaxPos && maxErrPosWrk >= 0.0) {
         logger.warning("Same peak error position: " + maxErrPosWrk);
      }
      if (logger.isLoggable(Level.FINE)) {
         if (!cancel) {
            logger.fine("Done: totalPoints=" + np + ", peakPoints=" + peakPoints + ", errorPoints=" + (np - peakPoints) + ", peakErr=" + peakErr + ", maxErr=" + maxErr + ", prevErr=" + maxErrPrev);
         } else {
            logger.fine("Done: totalPoints=" + np + ", peakPoints=" + peakPoints + ", errorPoints=" + (np - peakPoints) + ", peakErr=" + maxErrPrev);
         }
      }
      if (logger.isLoggable(Level.FINE)) {
         // Runs only with FINE logging on and refits inter with a leading (0, 0) point, so it must
         // come after the point search.
         final double overallErrorRate = computeModelErrorRate(inter, model);
         logger.fine("Fader model error rate: " + (Math.round(overallErrorRate*10000.0)/10000.0));
         if (overallErrorRate > maxErr) {
            logger.warning("Unexpected model error rate: " + overallErrorRate + " > " + maxErr);
         }
      }

      final int num  = size;
      DefaultScratchEditorModel sem = new DefaultScratchEditorModel(64, num);
      if (num > 0) {
         // po is the start offset of the next move; starting just above zero drops the point at
         // offset 0. pv holds the value reached by the last emitted move.
         double po   = 0.00001;
         float pv  = -1;
         double ofs;
         float val;
         FaderMove fm;
         for (int i = 0; i < num; ++i) {
            ofs   = x[i];
            // Points at or before the current start are dropped, including duplicate offsets.
            if (ofs <= po) {
               continue;
            }
            val   = (float)y[i];
            /* join moves */
            if (val == pv) {
               /* just move start offset to look like a hold */
               if (logger.isLoggable(Level.FINER)) {
                  logger.finer("Fader hold: pos=" + po + ", len=" + (ofs - po) + ", value=" + pv);
               }
               po = ofs;
               continue;
            }

            if (logger.isLoggable(Level.FINER)) {
               logger.finer("Fader move: pos=" + po + ", len=" + (ofs - po) + ", value=" + pv + " -> " + val);
            }

            // Example: points (0,0), (100,0.5), (250,0.5), (400,1) give a move at 0.00001 of
            // length about 100 to 0.5, a hold until 250, then a move at 250 of length 150 to 1.
            fm = new DefaultFaderMove(ofs - po, val);
            sem.putFaderMove(po, fm);

            po = ofs;
            pv = val;
         }
      }

      return sem;
   }

   /**
    * The running analysis checks the flag per frame chunk and before adding a worst-frame point,
    * then returns moves from the points found so far.
    */
   public void cancel() {
      cancel   = true;
   }

   /**
    * Returns the gap between the highest and lowest peaks divided by the gap between the highest
    * peak and the limit, clamped to [0,1] and raised to the 512th power, so 0.99 maps to about
    * 0.006. Returns 1 once the highest peak is at or under the limit.
    */
   public double getProgress() {
      final double elapsed = maxPeakError - peakError;
      if (elapsed <= 0) {
         return 0.0;
      }

      final double range   = maxPeakError - maxErrorRate;
      if (range <= 0.0) {
         return 1.0D;
      }

      double p  = elapsed / range;
      if (p <= 0.0) {
         p  = 0.0;
      } else if (p >= 1.0) {
         p  = 1.0;
      } else {
         p  = Math.pow(p, 512);
      }

      return p;
   }

   public FaderModel getFaderModel() {
      return model;
   }

   public double getMaxErrorRate() {
      return maxErrorRate;
   }

   public int getMaxPointCount() {
      return maxPoints;
   }

   public double getPeakError() {
      return peakError;
   }

   /**
    * Stages a point without sorting, so callers must add in ascending offset within a batch; when
    * full, the arrays double, e.g. 1000 to 2000.
    */
   protected void add(double offset, double value) {
      if (addCount >= nx.length) {

         double[] newX  = new double[addCount * 2];
         System.arraycopy(nx, 0, newX, 0, addCount);
         nx = newX;

         double[] newY  = new double[addCount * 2];
         System.arraycopy(ny, 0, newY, 0, addCount);
         ny = newY;
      }

      /* set values */
      nx[addCount] = offset;
      ny[addCount] = value;

      ++addCount;

   }

   /**
    * Two-way merge of the sorted points and the staged batch into new arrays; on equal offsets the
    * staged point goes first and both are kept.
    */
   protected void apply() {
      /* merge added values into existing values. note they are in sorted order */
      if (addCount < 1) {
         return;
      } else {

         final int newCount   = size + addCount;
         final double[] newX  = new double[newCount];
         final double[] newY  = new double[newCount];
         int i1   = 0;
         int i2   = 0;
         int i;
         for (i = 0; i < newCount; ++i) {
            if (i1 >= size || (i2 < addCount && x[i1] >= nx[i2])) {
               newX[i]  = nx[i2];
               newY[i]  = ny[i2];
               ++i2;
            } else {
               newX[i]  = x[i1];
               newY[i]  = y[i1];
               ++i1;
            }
         }
         if (i != newCount) {
            throw new RuntimeException("Unexpected number of points: " + i + " != " + newCount);
         }

         x  = newX;
         y  = newY;

         size  = newCount;
         addCount = 0;

      }
   }

   /**
    ** Compute the error rate between all frames of the interpolator
    ** model and the expected fader model.
    **
    ** @param inter interpolator instance to check interpolated values
    ** from.
    ** @param expected expected fader values to check error rate on.
    **/
   protected double computeModelErrorRate(Interpolator inter, FaderModel expected) throws IOException {

      if (logger.isLoggable(Level.FINE)) {
         logger.fine("computeModelErrorRate: inter=" + inter + ", expected=" + expected);
      }

      // Works on a copy with (0, 0) prepended and refits inter to it, so afterwards inter no
      // longer matches the analysis points.
      final int np   = size;

      final double[] x  = new double[np + 1];
      final double[] y  = new double[np + 1];
      System.arraycopy(this.x, 0, x, 1, np);
      System.arraycopy(this.y, 0, y, 1, np);
      x[0]  = 0;
      y[0]  = 0;
      inter.update(x, y, np + 1);

      final float frameRate   = expected.getFrameRate();

      // Compares only up to the last point's time, capped at the model length; e.g. a last point
      // at 500 ms at 1000 frames per second gives 500 frames.
      long frames = (long)(x[np] * frameRate / 1000.0);
      final long expectedFrames   = expected.getFrameLength();
      if (frames > expectedFrames) {
         frames   = expectedFrames;
      }

      if (logger.isLoggable(Level.FINE)) {

         logger.fine("comparing frames: " + frames + " of " + expectedFrames);

      }

      final int bufSize = (int)frameRate;
      final double[] b1  = new double[bufSize];
      final double[] b2  = new double[bufSize];
      final double mu = 1000.0 / frameRate;

      double err  = 0.0;
      int n;
      for (int p = 0; p < frames; p += n) {

         n  = (int)Math.min((long)bufSize, frames - p);
         expected.get(p, b1, 0, n);
         inter.interpolate(p * mu, mu, b2, 0, n);
         for (int i = 0; i < n; ++i) {
            err   += Math.abs(b2[i] - b1[i]);
         }
      }

      // Mean absolute error per compared frame.
      final double errorRate = err / frames;

      return errorRate;
   }

}
