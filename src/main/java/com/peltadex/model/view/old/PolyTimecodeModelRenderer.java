/*
 * Draws the values of a TimecodeModel as one polyline per paint call. paintModel turns the
 * requested unit range into a start frame and a frame count and reads that many values into the
 * reusable darr buffer. It scales them by pps into integer offsets from a fixed base in iarr and
 * pairs them with the pixel indices held in sarr. sarr is shared state that updateSequenceArray
 * refills whenever the buffer must grow or setOrientation runs. Only orientations 0 and 2 draw; 1
 * and 3 go to paintError.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.LineModel;
import com.peltadex.model.TimecodeModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Renders the time code values as a polyline.
 */
public class PolyTimecodeModelRenderer extends AbstractTimecodeModelRenderer {

    // -- Properties
    
    private static final Logger logger = Logger.getLogger(PolyTimecodeModelRenderer.class.getName());

    /**
     * Stroke color that paintModel sets before it draws the polyline.
     */
    private Color color = Color.BLACK;
    /**
     * When true, values are added to the base offset instead of subtracted, which flips the curve
     * about the base.
     */
    private boolean inverted = false;
    
    // -- Internal states

    private double[] darr;
    /**
     * Reusable buffer of integer offsets, grown only when a paint needs more entries than it
     * holds.
     */
    private int[] iarr;
    /**
     * Pixel index sequence used as the second coordinate of the polyline; its entries ascend or
     * descend depending on orientation.
     */
    private int[] sarr;

    // -- CONSTRUCTORS

    public PolyTimecodeModelRenderer(int initCapacity) {
        darr = new double[initCapacity];
        iarr = new int[initCapacity];
        sarr = new int[initCapacity];
        // len equals sarr.length here, so this only fills the new array for the orientation the
        // base class holds at construction.
        updateSequenceArray(sarr.length, orient);
    }

    // -- OPERATIONS

    protected void paintModel(Graphics2D g, int rx, int ry, int rw, int rh,
        LineModel model, long unitOfs, long unitEnd, int numPix) {

        // The cast throws ClassCastException for any model that is not a TimecodeModel.
        TimecodeModel tcModel = (TimecodeModel)model;

        double framePos = unitOfs;

        Rectangle bnd = bounds;
        int x = rx;
        int y = ry;
        int w = rw;
        int h = rh;

        // Read up to numPix frames from pos/ofs
        long frameLen = tcModel.getFrameLength();
        
        // Orientation dependent values
        int len; // number of frames to read at pos/ofs
        boolean horiz; // horizontal or vertical rendering
        int tx, ty; // translation values

        switch(orient) {
        case 0:
            horiz = true;
            // The extra point on each side, with tx shifted one pixel back, makes the polyline
            // start before the region and end after it, so segments meet their neighbours across
            // repaint edges.
            len = w + 2;
            tx = x - 1;
            ty = bnd.y;
            break;
        case 1:
            paintError(g, rx, ry, rw, rh);
            return;
        case 2:
            horiz = false;
            len = h + 2;
            tx = bnd.x;
            ty = y - 1;
            break;
        case 3:
            paintError(g, rx, ry, rw, rh);
            return;
        default: return;
        }

        // Check if anything to paint
        if( (framePos > frameLen-1) )
            return;

        // Calculate how many frames to read and the start position
        if(framePos < 0) {
            // The code treats upp as frames per pixel. With framePos = -10 and upp = 2, z = 5, so
            // drawing shifts 5 pixels along the axis and reading starts at frame 0.
            int z = (int)(-framePos/upp);

            // Adjust the translation
            switch(orient) {
            case 0: tx += z; break;
            case 1: tx -= z; break;
            case 2: ty += z; break;
            case 3: ty -= z; break;
            default:
                break;
            }

            framePos = 0;
        }

        // This clamps the count to the frames that remain and rounds up. With frameLen 100,
        // framePos 90 and upp 3, q = 3.33 and len becomes 4.
        if(framePos + len*upp > frameLen) {
            double q = (frameLen - framePos) / upp;

            len = (int)q;

            if(q > len) ++len;
        }

        if(len < 1)
            return;

        // The buffer is replaced only when too small; smaller requests reuse the larger array.
        if(len > darr.length)
            darr = new double[len];

        double[] v = darr;

        // On any failure the method logs at FINE level and paints nothing.
        try { 
            tcModel.getValues(framePos, upp, v, 0, len);
        } catch (Exception e) {
            if(logger.isLoggable(Level.FINE)) {
                String msg = "Failed to get samples: " +
                    "framePos=" + framePos + ", fpu=" + upp + ", num=" + len + ", frameLen=" + frameLen + 
                    ", Cause: " + e.getMessage();
                logger.log(Level.FINE, msg, e);
            }
            return;
        }
        
        // Convert doubles to integers
        if(len > iarr.length)
            iarr = new int[len];
        int[] val = iarr;
        
        // Each value becomes base ∓ round(v*pps/1000); for example v = 500 and pps = 4 give an
        // offset of 2 pixels from the base.
        int base = 0xa00000; // TODO: This value should be around the middle of height
        if(inverted) {
            for (int i=0; i<len; ++i) {
                val[i] = base + (int) Math.round(v[i]*pps/1000.0);
            }
        } else {
            for (int i=0; i<len; ++i) {
                val[i] = base - (int) Math.round(v[i]*pps/1000.0);
            }
        }
        
        // Grows sarr for the current orientation so that it holds at least len indices.
        if(len > sarr.length)
            updateSequenceArray(len, orient);

        int[] seq = sarr;

        // The translation is undone in finally, so the caller's Graphics2D keeps its transform
        // even if drawing throws.
        g.translate(tx, ty);

        try {
            g.setColor(color);
            if(horiz) {
                // In horizontal mode the indices are x and the values are y; the vertical branch
                // swaps them.
                g.drawPolyline(seq, val, len);
            } else {
                g.drawPolyline(val, seq, len);
            }
        } finally {
            g.translate(-tx, -ty);
        }

    }

    @Override
    public void setOrientation(int orientation) {
        // Refills the sequence array so that its signs match the new orientation.
        super.setOrientation(orientation);
        updateSequenceArray(sarr.length, orientation);
    }

    /**
     * When len is not larger, the whole existing array is refilled. With length 8, orientation 1
     * gives 0, -1, ..., -7.
     */
    protected void updateSequenceArray(int len, int orient) {
        if(len > sarr.length) {
            sarr = new int[len];
        } else {
            len = sarr.length;
        }

        if(orient == 0 || orient == 2) {
            for (int i=0; i<len; ++i) {
                sarr[i] = i;
            }
        } else {
            for (int i=0; i<len; ++i) {
                sarr[i] = -i;
            }
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

}
