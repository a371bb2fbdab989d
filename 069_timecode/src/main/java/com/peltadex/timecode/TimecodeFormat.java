package com.peltadex.timecode;

/**
 * Timecode format information service.
 *
 */
public interface TimecodeFormat
{
    String getName();
    String getTitle();
    String getTooltip();
    /**
     * TimecodeManager lists formats with the higher priority first.
     */
    double getPriority();

    boolean isScratchModeSupported(int mode);

    boolean isAudioDecoderSupported();
    boolean isMidiDecoderSupported();

    /**
     * Declares IllegalArgumentException for arguments the format cannot accept.
     */
    TimecodeDecoder createDecoder(final float samplerate, final int channels, final float speedup,
            final int mode, double[] options) throws IllegalArgumentException;
}
