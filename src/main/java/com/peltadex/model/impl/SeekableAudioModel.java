/*
 * Exposes the read-only SeekableSampleModel as an AudioModel and adds a name, start time, resource
 * and track ids. Frame and nanosecond lengths are derived from the interleaved sample count. The
 * line-chunk and value-sampling operations of the interface throw UnsupportedOperationException.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.peltadex.model.AudioModel;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;

public class SeekableAudioModel extends SeekableSampleModel implements AudioModel {

    private final double millisPerFrame;

    private String name;
    private double startTime;
    private Resource resource;
    private String[] trackIds;

    public SeekableAudioModel(ByteArraySampleBuffer rsb, SeekableStream sk, long samples) throws IOException {
        super(rsb,sk,samples);
        // Milliseconds per frame; at 48000 frames per second this is about 0.0208.
        millisPerFrame = 1000.0 / rsb.getFrameRate();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("[name=");
        sb.append(name);
        sb.append(", resource=");
        sb.append(resource);
        sb.append(']');
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String[] getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(String[] trackIds) {
        this.trackIds = trackIds;
    }

    /**
     * Samples are counted across all channels, so dividing by channels gives frames; 96000 stereo
     * samples are 48000 frames.
     */
    public long getFrameLength() {
        return getSamples() / channels;
    }

    public long getUnitLength() {
        return getSamples() / channels;
    }

    public float getUnitRate() {
        return frameRate;
    }

    private double getTimeLength() {
        return millisPerFrame * (getSamples() / channels);
    }

    public long getNanoLength() {
        // Milliseconds times one million gives nanoseconds, rounded up. Example: 48000 frames at
        // 48000 Hz are 1000 ms, which gives 1000000000.
        return (long) Math.ceil(getTimeLength() * 1000000);
    }

    public void getValues(double framePosition, double framesPerUnit, double[] dst, int ofs, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        throw new UnsupportedOperationException();
    }

    public int getChunkCount() {
        throw new UnsupportedOperationException();
    }
}
