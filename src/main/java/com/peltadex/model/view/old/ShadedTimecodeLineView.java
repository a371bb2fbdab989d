/*
 * Draws a timecode chunk as a trace of short lines, one per pixel, each joining the previous
 * sample's offset to the current one and widened by the thickness. paint reads the timecode values
 * and, when a fader chunk with a model is set, the fader values over the matching range. Each
 * pixel's color comes from its fader value through the FaderCurve. faderFactor and faderPerUnit
 * map timecode positions to fader positions; adjustFaderUnits recomputes them whenever the
 * timecode chunk, the fader chunk or the zoom rate changes. The darr and farr buffers are reused
 * across paints and grow together.
 */
package com.peltadex.model.view.old;

import com.peltadex.fader.FaderCurve;
import com.peltadex.model.FaderChunk;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.view.AbstractLineView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Time code color shader. Can show time code curve superimposed with 
 * fader content.
 * <p>
 * Todo: Implement value buffering and thickness preprocessing.
 * 
 */
public class ShadedTimecodeLineView extends AbstractLineView implements TimecodeLineView {

    // -- Properties
    
    private static final Logger logger = Logger.getLogger(ShadedTimecodeLineView.class.getName());

    private TimecodeChunk timecodeChunk;
    private boolean inverted = false;
    private FaderChunk faderChunk;
    private FaderCurve faderCurve;
    /**
     * Both fader scales stay at 1 until adjustFaderUnits finds the models it needs.
     */
    private double faderPerUnit = 1;
    private double faderFactor = 1;
    /**
     * setThickness splits the width into parts drawn below and above the joined samples.
     */
    private int thickness = 1, thickPlus = 0, thickMinus = 0;
    
    private Color color = Color.RED;
    private Color[] colors;
    private float factor;
    
    // -- Internal states

    private double[] darr;
    private float[] farr;
    
    // -- CONSTRUCTORS

    public ShadedTimecodeLineView(int initCapacity, Color[] colors, FaderCurve faderCurve) {
    	this.colors = colors;
        factor = colors.length-1;
    	this.faderCurve = faderCurve;
        darr = new double[initCapacity];
        farr = new float[initCapacity];
        // Applies orientation 0 through the inherited setter before any paint.
        setOrientation(0);
    }

    // -- OPERATIONS

    public LineChunk getLineChunk() {
        return timecodeChunk;
    }
    
    public TimecodeChunk getTimecodeChunk() {
        return timecodeChunk;
    }

    public void setTimecodeChunk(TimecodeChunk timecodeChunk) {
        this.timecodeChunk = timecodeChunk;
        adjustFaderUnits();
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }
    
    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the inverted
     */
    public boolean isInverted() {
        return inverted;
    }
    
    /**
     * @param inverted the inverted to set
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setZoomRate(double zoomRate) {
        super.setZoomRate(zoomRate);
        adjustFaderUnits();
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
        adjustFaderUnits();
    }
    
    /**
     * faderPerUnit needs only a fader model, while faderFactor also needs a timecode model; early
     * returns keep the previous values. A fader rate of 100 and a timecode rate of 1000 give
     * faderFactor 0.1; a zoomRate of 50 gives faderPerUnit 2.
     */
    protected void adjustFaderUnits() {
        FaderChunk fc = faderChunk;
        if(fc == null) return;
        FaderModel fm = fc.getFaderModel();
        if(fm == null) return;
        double faderRate = fm.getFrameRate();
        faderPerUnit = faderRate / zoomRate;
        TimecodeChunk tc = timecodeChunk;
        if(tc == null) return;
        TimecodeModel tm = tc.getTimecodeModel();
        if(tm == null) return;
        faderFactor = faderRate / tm.getFrameRate();
    }

    /**
     * @return the thickness
     */
    public int getThickness() {
        return thickness;
    }
    
    /**
     * @param thickness the thickness to set
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
        // Thickness 4 gives thickMinus 2 and thickPlus 1. Thickness 1 gives 0 and 0, so only the
        // joining span is drawn.
        thickMinus = thickness / 2;
        thickPlus = thickness - thickMinus - 1;
    }

    public void paint(Graphics2D g) {
        TimecodeChunk chunk = timecodeChunk;
        if(chunk == null)
            return;
        
        TimecodeModel model = chunk.getTimecodeModel();
        if(model == null)
            return;
        
        double frameRate = model.getFrameRate();
        double startFramePos = LineUtil.getUnitPos(chunk.getModelOfs(), frameRate);
        double fpu = frameRate / zoomRate;
        // tpu turns a value into pixels: with zoomRate 100, tpu is 10, so a value of 50 lies 5
        // pixels from the base.
        double tpu = 1000 / zoomRate;

        int orient = orientation;
        Rectangle bnd = bounds;
        int x, y, w, h;
        
        // Only paint the clip region
        Rectangle clip = g.getClipBounds();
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
            framePos= (x - bnd.x-1) * fpu - startFramePos;
            break;
        case 1:
            horiz = true;
            len = w + 2;
            tx = x + w;
            ty = bnd.y;
            framePos= frameLen - (x - bnd.x-1) * fpu - len  + startFramePos;
            break;
        case 2:
            horiz = false;
            len = h + 2;
            tx = bnd.x;
            ty = y - 1;
            framePos= (y - bnd.y-1) * fpu - startFramePos;
            break;
        case 3:
            horiz = false;
            len = h + 2;
            tx = bnd.x;
            ty = y + h;
            framePos= frameLen - (y - bnd.y-1) * fpu - len + startFramePos;
            break;
        default: return;
        }

        // Check if anything to paint
        if( (framePos > frameLen-1) )
            return;

        // Calculate how many frames to read and the start position
        if(framePos < 0) {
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
            len = (int)((frameLen - framePos)/fpu);
        }

        if(len < 1)
            return;

        // Both buffers are regrown together because fader values are indexed by the same pixel
        // index as timecode values.
        if(len > darr.length) {
            darr = new double[len];
            farr = new float[len];
        }
        
        double[] v = darr;
        float[] f = farr;

        try { 
            model.getValues(framePos, fpu, v, 0, len);
            
            // Get fader values
            int num = 0;
            // zf colors the pixels past the last fader value that was read; it stays 0 when the
            // fader covers the whole range or has no frames.
            float zf = 0;
            FaderChunk fc = faderChunk;
            if(fc != null) {
                FaderModel fm = fc.getFaderModel();
                if(fm != null) {
                    num = len;
                    
                    // Converts the timecode start frame into the fader's frame scale.
                    final double faderPos = framePos * faderFactor;
                    long faderLen = fm.getFrameLength();
                    double faderEnd = faderPos + num*faderPerUnit;
                    if(faderEnd > faderLen) {
                        num = (int)((faderLen - faderPos)/faderPerUnit);
                        if(faderLen > 0) {
                            // The last fader value is copied out of f[0] into zf before getValues
                            // overwrites the buffer.
                            fm.get(faderLen-1, f, 0, 1);
                            zf = f[0];
                        }
                    }
                    // num goes negative when faderPos lies past the fader's end, so it is reset to
                    // 0 to use zf everywhere.
                    if(num > 0) {
                        fm.getValues(faderPos, faderPerUnit, f, 0, num);
                    } else {
                        // No fader values for the whole array
                        num = 0;
                    }
                }
            }
            
            int base = ZERO_BASE;
            
            // A positive divisor puts larger values at larger offsets; a negative one puts them at
            // smaller offsets.
            double divisor = inverted ? tpu : -tpu;
            
            // Seeding m with the first sample makes the first pixel's line start and end at that
            // sample.
            int m = base + (int)Math.round(v[0]/divisor);

            // The sentinel differs from the fader values, so the first pixel always looks up its
            // color.
            float u = -34534; // Dummy value to differentiate from fader values

            Color col = color;
            g.setColor(col);
            
            g.translate(tx, ty);

            for (int i=0; i<len; ++i) {
                
                int p = base + (int) Math.round(v[i]/divisor);
                
                // Pixels below num use their own fader value; later ones use zf, and the lookup
                // runs only when the value changes.
                if(i < num) {
                    if(u != f[i]) {
                        u = f[i];
                        
                        Color clr = getColor(u);
                        // The check compares references, so setColor runs only when getColor
                        // returns a different Color object.
                        if(clr != col) {
                            col = clr;
                            g.setColor(col);
                        }
                    }
                } else if(u != zf){
                    u = zf;
                    
                    Color clr = getColor(zf);
                    if(clr != col) {
                        col = clr;
                        g.setColor(col);
                    }
                }
                
                int p1, p2;
                // The line covers min(m,p)-thickMinus to max(m,p)+thickPlus. With m = 10, p = 14
                // and thickness 3, that is 9 to 15.
                if(p > m) {
                    p1 = m - thickMinus;
                    p2 = p + thickPlus;
                } else {
                    p1 = p - thickMinus;
                    p2 = m + thickPlus;
                }
                
                if(horiz) {
                    g.drawLine(i, p1, i, p2);
                } else {
                    g.drawLine(p1, i, p2, i);
                }
                // The current sample becomes the start point of the next pixel's line.
                m = p;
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

        // With 5 colors, factor is 4, so a volume of 0.3 gives 1.2, which becomes index 1; results
        // outside the array are clamped.
        int i = (int)(volume * factor);

        if(i < 0) i = 0;
        if(i >= colors.length) i = colors.length-1;

        return colors[i];
    }

    public TimecodeModelRenderer getTimecodeRenderer() {
        // This view keeps no renderer: the getter returns null and the setter ignores its
        // argument.
        return null;
    }

    public void setTimecodeRenderer(TimecodeModelRenderer timecodeRenderer) {
    }

}
