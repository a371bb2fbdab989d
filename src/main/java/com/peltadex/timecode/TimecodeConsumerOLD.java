package com.peltadex.timecode;

/**
 * Old interface to handle production of timecode audio.
 *
 */
public interface TimecodeConsumerOLD
{
    /**
     * Fills out with timecode audio between startsample and endsample.
     */
    void update(double[] out, int startsample, int endsample);
    void close();
}
