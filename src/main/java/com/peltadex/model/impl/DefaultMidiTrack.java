/*
 * Describes one MIDI track of a resource by name, time unit, event count and tick length. It is
 * built either from a MidiModel or from a javax.sound.midi Track. The count and length are taken
 * once in the constructor and change only through the protected setters, so later edits to the
 * model or track do not show up. dispose drops the Track reference and closes the model if there
 * is one.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.TimeUnit;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;

import java.io.IOException;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class DefaultMidiTrack extends AbstractLineTrack implements MidiTrack {

    private MidiModel midiModel;
    private Track track;
    private String trackName;
    private TimeUnit timeUnit;
    private long tickLength;
    private long eventCount;

    public DefaultMidiTrack(Resource resource, String trackId, String trackName, TimeUnit timeUnit, MidiModel midiModel) {
        super(resource, trackId);
        this.trackName = trackName;
        this.timeUnit = timeUnit;
        this.midiModel = midiModel;
        // The model's current node count and tick length are copied here as a snapshot.
        eventCount = midiModel.getNodeCount();
        tickLength = midiModel.getTickLength();
    }

    public DefaultMidiTrack(Resource resource, String trackId, String trackName, TimeUnit timeUnit, Track track) {
        super(resource, trackId);
        this.trackName = trackName;
        this.timeUnit = timeUnit;
        this.track = track;
        int num = track.size();
        long len = 0;
        eventCount = num;
        // The length is one past the last event's tick. A track whose last event is at tick 959
        // gets 960, and an empty track keeps 0.
        if (num > 0) {
            MidiEvent evt = track.get(num - 1);
            if (evt != null) {
                len = evt.getTick() + 1;
            }
        }
        tickLength = len;
    }

    @Override
    public String toString() {
        return super.toString() + "[trackName=" + trackName + ", eventCount=" + eventCount + "]";
    }

    public String getTrackName() {
        return trackName;
    }

    protected void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    protected void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public long getTickLength() {
        return tickLength;
    }

    protected void setTickLength(long tickLength) {
        this.tickLength = tickLength;
    }

    public long getEventCount() {
        return eventCount;
    }

    protected void setEventCount(long eventCount) {
        this.eventCount = eventCount;
    }

    protected Track getTrack() {
        return track;
    }

    protected void setTrack(Track track) {
        this.track = track;
    }

    protected MidiModel getMidiModel() {
        return midiModel;
    }

    protected void setMidiModel(MidiModel midiModel) {
        this.midiModel = midiModel;
    }

    public void dispose() throws IOException {
        track = null;
        // The field is cleared before close, so a second dispose skips the model even when the
        // first close threw.
        MidiModel model = midiModel;
        if (model != null) {
            midiModel = null;
            model.close();
        }
    }

}
