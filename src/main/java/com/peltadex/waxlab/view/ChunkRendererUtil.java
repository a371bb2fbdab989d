/*
 * Builds chunk renderers for audio, MIDI and timecode views, copying colors and line thickness
 * from a WaxLabViewSettings object onto each new renderer. Callers reach the factory through the
 * lazily created shared instance from getInstance. The audio method picks a renderer type by mode
 * string, while the MIDI and timecode methods each build one fixed type. Line thickness becomes a
 * Stroke through StrokeUtil's shared instance, for audio and timecode lines alike.
 */
package com.peltadex.waxlab.view;

import com.peltadex.model.view.ChunkRenderer;
import com.peltadex.model.view.MidiChunkRenderer;
import com.peltadex.model.view.PeakAudioChunkRenderer;
import com.peltadex.model.view.PolyAudioChunkRenderer;
import com.peltadex.model.view.PolyTimecodeChunkRenderer;
import com.peltadex.model.view.SimpleMidiChunkRenderer;
import com.peltadex.model.view.SpectroAudioChunkRenderer;
import com.peltadex.model.view.StrokeUtil;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Creates default ChunkRenderer instances with styling
 * taken from WaxLabViewSettings.
 *
 */
public class ChunkRendererUtil {
    
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static ChunkRendererUtil INSTANCE;
    
    protected ChunkRendererUtil() {
    }
    
    public static ChunkRendererUtil getInstance() {
        
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops a thread that waited on the lock from replacing an instance another thread
        // just created.
        if (INSTANCE == null) {
            synchronized (ChunkRendererUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChunkRendererUtil();
                }
            }
        }
        
        return INSTANCE;
        
    }
    
    /**
     * Chooses the renderer by exact, case-sensitive match on "Mono", "Stereo", "Peaks" or
     * "Colorized"; null falls back to "Peaks", and any other value, such as "mono", throws
     * IllegalArgumentException. audioInitCapacity is only passed to the two polyline modes.
     */
    public ChunkRenderer createAudioChunkRenderer(String audioRenderMode, 
            int audioInitCapacity, WaxLabViewSettings viewSettings) {
        
        //  default if no render mode is given
        if (audioRenderMode == null) {
            audioRenderMode = "Peaks";
        }

        if ("Mono".equals(audioRenderMode)) {
            PolyAudioChunkRenderer renderer = new PolyAudioChunkRenderer(
                    audioInitCapacity);
            renderer.setMono(true);
            renderer.setColor(viewSettings.getAudioMonoLineColor());
            int thickness = viewSettings.getAudioLineThickness();
            Stroke stroke = StrokeUtil.getInstance().getStrokeForWidth(thickness);
            renderer.setStroke(stroke);
            return renderer;
        }

        if ("Stereo".equals(audioRenderMode)) {
            PolyAudioChunkRenderer renderer = new PolyAudioChunkRenderer(
                    audioInitCapacity);
            renderer.setMono(false);
            // Stereo still sets the mono line color as the base color, then passes the left and
            // right channel colors in that order.
            renderer.setColor(viewSettings.getAudioMonoLineColor());
            renderer.setColors(new Color[] {
                viewSettings.getAudioStereoLeftLineColor(),
                viewSettings.getAudioStereoRightLineColor()
            });
            int thickness = viewSettings.getAudioLineThickness();
            Stroke stroke = StrokeUtil.getInstance().getStrokeForWidth(thickness);
            renderer.setStroke(stroke);
            return renderer;
        }

        if ("Peaks".equals(audioRenderMode)) {
            PeakAudioChunkRenderer renderer = new PeakAudioChunkRenderer();
            renderer.setColor(viewSettings.getAudioPeakFillColor());
            return renderer;
        }
        
        if ("Colorized".equals(audioRenderMode)) {
            SpectroAudioChunkRenderer renderer = new SpectroAudioChunkRenderer();
            renderer.setBackgroundPaint(viewSettings.getAudioViewBackground());
            // Colorized draws channel 0 only, takes the view background as its paint and gets no
            // stroke or line color.
            renderer.setChannel(0);
            return renderer;
        }
        
        throw new IllegalArgumentException("Unsupported audioRenderMode: " 
                + audioRenderMode);

    }

    /**
     * Returns a new SimpleMidiChunkRenderer on each call; neither the mode nor the settings change
     * the result.
     */
    public MidiChunkRenderer createMidiChunkRenderer(String midiRenderMode, 
            WaxLabViewSettings viewSettings) {
        return new SimpleMidiChunkRenderer();
    }
    
    /**
     * timecodeRenderMode is not read; every call builds a PolyTimecodeChunkRenderer, styled like
     * the polyline audio modes but with the timecode color and thickness.
     */
    public ChunkRenderer createTimecodeChunkRenderer(String timecodeRenderMode, 
            int timecodeInitCapacity, boolean timecodeInverted, WaxLabViewSettings viewSettings) {
        PolyTimecodeChunkRenderer renderer = new PolyTimecodeChunkRenderer(
                timecodeInitCapacity);
        renderer.setInverted(timecodeInverted);
        renderer.setColor(viewSettings.getTimecodeLineColor());
        int thickness = viewSettings.getTimecodeLineThickness();
        Stroke stroke = StrokeUtil.getInstance().getStrokeForWidth(thickness);
        renderer.setStroke(stroke);
        return renderer;
    }
    
}
