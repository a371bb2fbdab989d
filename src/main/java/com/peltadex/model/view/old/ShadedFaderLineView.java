/*
 * Paints a fader chunk as bands of solid color, one band per run of equal values. paint clips to
 * the bounds, derives a start frame and a pixel count from the orientation, and reads one fader
 * value per pixel into the reusable farr buffer. Adjacent equal values are merged into a single
 * fillRect. getColor picks each band's color by passing the value through the FaderCurve and
 * scaling the result into the colors array. The fader renderer accessors do nothing: the getter
 * returns null and the setter ignores its argument.
 */
package com.peltadex.model.view.old;

import com.peltadex.fader.FaderCurve;
import com.peltadex.model.FaderChunk;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.view.AbstractLineView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fader color shader.
 * <p>
 * Todo: Implement buffering.
 * 
 */
public class ShadedFaderLineView extends AbstractLineView implements FaderLineView {

    // -- Properties
    
    private static final Logger logger = Logger.getLogger(ShadedFaderLineView.class.getName());

    /**
     * Must be set before paint draws anything; paint returns early while it or its model is null.
     */
    private FaderChunk faderChunk;
    private Color[] colors;
    private float factor;
    private FaderCurve faderCurve;
    
    // -- Internal states

    private float[] farr;
    
    // -- CONSTRUCTORS

    public ShadedFaderLineView(int initCapacity, Color[] colors, FaderCurve faderCurve) {
        this.farr = new float[initCapacity];
        this.colors = colors;
        this.faderCurve = faderCurve;
        // With factor = length-1, a volume of 1 maps to the last color and 0 to the first.
        factor = colors.length-1;
    }

    // -- OPERATIONS

    public LineChunk getLineChunk() {
        return faderChunk;
    }
    
    public FaderModelRenderer getFaderRenderer() {
        return null;
    }

    public void setFaderRenderer(FaderModelRenderer faderRenderer) {
    }

    /**
     * @return the faderChunk
     */
    public FaderChunk getFaderChunk() {
        return faderChunk;
    }
    
    /**
     * @param faderChunk the faderChunk to set
     */
    public void setFaderChunk(FaderChunk faderChunk) {
        this.faderChunk = faderChunk;
    }
    
    public void paint(Graphics2D g) {
        FaderChunk chunk = faderChunk;
        if(chunk == null)
            return;
        
        FaderModel model = chunk.getFaderModel();
        if(model == null)
            return;
        
        double frameRate = model.getFrameRate();
        // fpu is frames per pixel: for example, a frameRate of 1000 and a zoomRate of 500 give 2
        // frames for each pixel.
        double startFramePos = LineUtil.getUnitPos(chunk.getModelOfs(), frameRate);
        double fpu = frameRate / zoomRate;

        int orient = orientation;
        Rectangle bnd = bounds;
        int x, y, w, h;
        
        // Only paint the clip region
        Rectangle clip = g.getClipBounds();
        // Without a clip the whole bounds are painted; otherwise only their intersection with the
        // clip.
        if(clip == null) {
            x = bnd.x;
            y = bnd.y;
            w = bnd.width;
            h = bnd.height;
        } else {
            Rectangle r = bnd.intersection(clip); 
            x = r.x;
            y = r.y;
            w = r.width;
            h = r.height;
        }

        // Read up to numPix frames from pos/ofs
        long frameLen = model.getFrameLength();
        
        // Orientation dependent values
        int len; // number of frames to read at pos/ofs
        boolean horiz; // horizontal or vertical rendering
        int tx, ty; // translation values
        double framePos; // start frame position for the orientation

        switch(orient) {
        case 0:
            horiz = true;
            len = w + 2;
            tx = x - 1;
            ty = bnd.y;
            // The start frame is the pixel offset from the bounds edge, one pixel earlier, times
            // fpu, minus the chunk start. With x = bnd.x+10, fpu 2 and startFramePos 5, it is
            // 9*2-5 = 13.
            framePos= (x - bnd.x-1) * fpu - startFramePos;
            // Bands span the full cross-axis size of the bounds, not just the clipped part.
            h = bnd.height;
            break;
        case 1:
            horiz = true;
            len = w + 2;
            tx = x + w;
            ty = bnd.y;
            // Orientations 1 and 3 count frames back from frameLen and translate to the far edge
            // of the clipped region.
            framePos= frameLen - (x - bnd.x-1) * fpu - len  + startFramePos;
            h = bnd.height;
            break;
        case 2:
            horiz = false;
            len = h + 2;
            tx = bnd.x;
            ty = y - 1;
            framePos= (y - bnd.y-1) * fpu - startFramePos;
            w = bnd.width;
            break;
        case 3:
            horiz = false;
            len = h + 2;
            tx = bnd.x;
            ty = y + h;
            framePos= frameLen - (y - bnd.y-1) * fpu - len + startFramePos;
            w = bnd.width;
            break;
        default: return;
        }

        // Check if anything to paint
        if( (framePos > frameLen-1) )
            return;

        // Calculate how many frames to read and the start position
        if(framePos < 0) {
            // z is the number of pixels before frame 0; the origin moves past them and reading
            // starts at frame 0.
            int z = (int)(-framePos/fpu);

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

        double frameEnd = framePos + len*fpu;
        if(frameEnd > frameLen) {
            // This truncates, unlike the round-up in the polyline renderer. With frameLen 100,
            // framePos 95, fpu 2 and len 10, len becomes 2.
            len = (int)((frameLen - framePos)/fpu);
        }

        if(len < 1)
            return;

        if(len > farr.length)
            farr = new float[len];
        // Growing only when needed lets later paints reuse the same array.
        float[] v = farr;

        try { 
            model.getValues(framePos, fpu, v, 0, len);
            
            float val = v[0];
            int o = 0; // start offset for the next rect
            
            // TODO: Use a (volume change) threshold, for example ~1 pixel in vol units.
            g.translate(tx, ty);
            // Run-length merge: for values a,a,b,b,b the loop fills 0..2 with a's color when b
            // appears, and the code after the loop fills 2..5 with b's color.
            for (int i = 1; i < len; i++) {
                if(v[i] == val)
                    continue;
                
                if(i > o) {
                    // Paint the rect
                    Color col = getColor(val);
                    g.setColor(col);
                    if(horiz) {
                        g.fillRect(o, 0, i-o, h);
                    } else {
                        g.fillRect(0, o, w, i-o);
                    }
                }
                
                val = v[i];
                o = i;
            }

            // The last run never meets a differing value inside the loop, so it is filled here.
            Color col = getColor(val);
            g.setColor(col);
            if(horiz) {
                g.fillRect(o, 0, len-o, h);
            } else {
                g.fillRect(0, o, w, len-o);
            }

            g.translate(-tx, -ty);
        } catch (Exception e) {
            if(logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        }

    }

    /**
     * Maps a fader value to one of the shade colors via the fader curve.
     */
    protected Color getColor(float value) {
        float volume = faderCurve.getVolume(value);

        // Truncates, then clamps into range. With 5 colors, factor is 4, so a volume of 0.6 gives
        // 2.4, which becomes index 2.
        int i = (int)(volume * factor);

        if(i < 0) i = 0;
        if(i >= colors.length) i = colors.length-1;

        return colors[i];
    }

}
