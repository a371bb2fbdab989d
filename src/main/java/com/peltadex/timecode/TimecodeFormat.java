/*
 * Describes a timecode format service: its display names, a sort priority, which scratch modes and
 * decoder kinds it supports, and a factory that builds its decoder.
 */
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
    double getPriority();

    boolean isScratchModeSupported(int mode);

    boolean isAudioDecoderSupported();
    boolean isMidiDecoderSupported();

    TimecodeDecoder createDecoder(final float inputRate, final int inputBufFrames, final float outputRate,
            final int outputBufFrames, double[] outputBuffer) throws IllegalArgumentException;
}
