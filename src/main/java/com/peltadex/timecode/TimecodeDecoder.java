package com.peltadex.timecode;

import com.dravivik.util.sound.SampleBuffer;

/**
 * Interface to decode timecode audio.
 *
 */
public interface TimecodeDecoder
{
    /**
     * Mode constants that setMode, isModeSupported and TimecodeFormat.createDecoder take as an
     * int.
     */
    int MODE_INTERNAL = 0;
    int MODE_RELATIVE = 1;
    int MODE_ABSOLUTE = 2;
    int MODE_SPLATTER = 3;
    int MODE_ULTIMATE = 4;
    int MODE_UNIVERSE = Integer.MAX_VALUE;

    TimecodeFormat getFormat();

    /**
     * Milliseconds per turn of the record.
     */
    double getRotationMillis();

    /**
     * Frames per second of the positions the decoder writes.
     */
    float getFrameRate();

    void close();

    int getMode();
    void setMode(int mode);

    boolean isModeSupported(int mode);

    boolean isAudioDecoder();
    boolean isMidiDecoder();

    /**
     * Decodes count samples of the input, starting at startsample.
     */
    void decode(long timestamp, SampleBuffer in, int startsample, int count);
    void decode(long timestamp, double[] in, int startsample, int count);
    void handle(long timestamp, int a, int b, int c);
    void produce(long timestamp, int num);
}
