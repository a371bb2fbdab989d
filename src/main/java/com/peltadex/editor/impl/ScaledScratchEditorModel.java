/*
 * Wraps a scratch editor model and exposes a copy of its timecode points and fader moves, with
 * offsets multiplied by timeScale and timecode values by needleScale. Each edit is first divided
 * back into the wrapped model's units and applied there, then mirrored in the inherited arrays.
 * This mirroring assumes the wrapped model returns the same indices as the local copy. scale
 * rebuilds the local arrays wholesale from the wrapped model.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;

public final class ScaledScratchEditorModel extends DefaultScratchEditorModel {
    private final ScratchEditorModel  model;

    /**
     * With timeScale 2 and needleScale 0.5, a wrapped point (100, 4) is shown as (200, 2).
     */
    private double  timeScale;
    private double  needleScale;

    public ScaledScratchEditorModel(ScratchEditorModel model,
                                    double timeScale, double needleScale) {
        super(model.getTimecodePointCount(),
              model.getFaderMoveCount());
        this.model = model;
        scale(timeScale, needleScale);
    }

    public final ScratchEditorModel getModel() {
        return model;
    }

    public double getTimeScale() {
        return timeScale;
    }

    public double getNeedleScale() {
        return needleScale;
    }

    /**
     * Arrays are reallocated only when too small, and counts come from the wrapped model; fader
     * moves are copied scaled by timeScale rather than shared.
     */
    public void scale(double newTimeScale, double newNeedleScale) {
        timeScale = newTimeScale;
        needleScale = newNeedleScale;
        tn = model.getTimecodePointCount();
        if (tn > tx.length) {
            tx = new double[tn];
            tv = new double[tn];
        }
        for (int i = 0; i < tn; i++) {
            tx[i] = model.getTimecodePointOffsetAt(i)*timeScale;
            tv[i] = model.getTimecodePointValueAt(i)*needleScale;
        }
        fn = model.getFaderMoveCount();
        if (fn > fx.length) {
            fx = new double[fn]; 
            fv = new FaderMove[fn];
        }
        for (int i = 0; i < fn; i++) {
            fx[i] = model.getFaderMoveOffsetAt(i)*timeScale;
            fv[i] = model.getFaderMoveAt(i).createCopy(timeScale);
        }
    }
    
    /**
     * With timeScale 2 and needleScale 0.5, putting (200, 2) stores (100, 4) in the wrapped model.
     * An existing offset is overwritten at the returned index, while a new one shifts later
     * entries right, doubling capacity when full.
     */
    public int putTimecodePoint(double o, double v) {
        double  mo = o / timeScale;
        double  mv = v / needleScale;
        
        if (model.containsTimecodePoint(mo)) {
            int i = model.putTimecodePoint(mo, mv);
            tx[i] = o;
            tv[i] = v;
            return i;
        } else {
            int i = model.putTimecodePoint(mo, mv);
            int n = tn - i;
            if (++tn > tx.length) {
                double  newX[] = new double[2*tx.length];
                System.arraycopy(tx, 0, newX, 0, i);
                newX[i] = o;
                System.arraycopy(tx, i, newX, i+1, n);
                double  newY[] = new double[newX.length];
                System.arraycopy(tv, 0, newY, 0, i);
                newY[i] = v;
                System.arraycopy(tv, i, newY, i+1, n);
                tx = newX;
                tv = newY;
            } else {
                System.arraycopy(tx, i, tx, i+1, n);
                System.arraycopy(tv, i, tv, i+1, n);
                tx[i] = o;
                tv[i] = v;
            }
            return i;
        }
    }
    
    /**
     * Removes from the wrapped model first, then from the local arrays at the same index.
     */
    public double removeTimecodePointAt(int i) {
        model.removeTimecodePointAt(i);
        return super.removeTimecodePointAt(i);
    }

    public void removeAllTimecodePoints() {
        model.removeAllTimecodePoints();
        super.removeAllTimecodePoints();
    }

    public void moveTimecodePoints(int index, int end,
                                   double ro, double rv) {
        model.moveTimecodePoints(index, end, ro/timeScale, rv/needleScale);
        super.moveTimecodePoints(index, end, ro, rv);
    }

    /**
     * Add a fader move to a sorted list of fader moves.<p>
     *
     * If the specified offset is already present in the list, its move
     * time and value will be replaced by the ones specified.
     *
     * @param o The move offset to add.
     */
    public int putFaderMove(double o, FaderMove v) {
        double  mo = o / timeScale;
        // The wrapped model gets a copy scaled by 1/timeScale, while the local array keeps the
        // caller's object as passed.
        FaderMove mv = v.createCopy(1.0 / timeScale);

        if (model.containsFaderMove(mo)) {
            int i = model.putFaderMove(mo, mv);
            fx[i] = o;
            fv[i] = v;
            return i;
        } else {
            int i = model.putFaderMove(mo, mv);
            int n = fn - i;
            if (++fn > fx.length) {
                double  newX[] = new double[2*fx.length];
                System.arraycopy(fx, 0, newX, 0, i);
                newX[i] = o;
                System.arraycopy(fx, i, newX, i+1, n);
                FaderMove  newY[] = new FaderMove[newX.length];
                System.arraycopy(fv, 0, newY, 0, i);
                newY[i] = v;
                System.arraycopy(fv, i, newY, i+1, n);
                fx = newX;
                fv = newY;
            } else {
                System.arraycopy(fx, i, fx, i+1, n);
                System.arraycopy(fv, i, fv, i+1, n);
                fx[i] = o;
                fv[i] = v;
            }
            return i;
        }
    }

    /**
     * Remove the specified offset from the list of fader moves, if present.
     */
    public FaderMove removeFaderMoveAt(int i) {
        model.removeFaderMoveAt(i);
        return super.removeFaderMoveAt(i);
    }

    /**
     * Adjust a range of fader move positions by a specified delta offset.
     */
    public void moveFaderMoves(int index, int end, double ro) {
        model.moveFaderMoves(index, end, ro/timeScale);
        super.moveFaderMoves(index, end, ro);
    }

    /**
     * Scales compose over a copy of the unscaled wrapped model, so a copy of a 2x model asked for
     * 3x shows 6x.
     */
    public ScratchEditorModel createCopy(double timeScale,
                                         double needleScale) {
        return new ScaledScratchEditorModel(this.model.createCopy(),
                                            this.timeScale * timeScale,
                                            this.needleScale * needleScale);
    }    
}
