package com.peltadex.waxlab;

import com.dravivik.util.media.control.EnumControl;

/**
 * Controls the rendering mode for a realtime audio chunk.
 *
 */
public interface AudioRenderControl
    extends EnumControl {
    
    public static final String AUDIO_RENDER_MONO = "Mono";
    
    public static final String AUDIO_RENDER_STEREO = "Stereo";

    /**
     * DEFAULT_AUDIO_RENDER_MODE refers to this constant, so changing this text also changes the
     * default mode.
     */
    public static final String AUDIO_RENDER_PEAKS = "Peaks";

    public static final String AUDIO_RENDER_COLORIZED = "Colorized";
    
    /**
     * The default audio render mode.
     */
    public static final String DEFAULT_AUDIO_RENDER_MODE = AudioRenderControl.AUDIO_RENDER_PEAKS;
    
}
