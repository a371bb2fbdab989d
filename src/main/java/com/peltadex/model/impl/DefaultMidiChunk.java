/*
 * Ties a span of a line to a MIDI model and derives the span's end from the model's unit length
 * and unit rate. Closing clears the model reference once and notifies an AbstractLineModel through
 * chunkClosed. A closed chunk's end is its own start offset.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineModel;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MidiModel;

public class DefaultMidiChunk extends AbstractLineChunk implements MidiChunk {

    protected MidiModel midiModel;

    public DefaultMidiChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, MidiModel midiModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.midiModel = midiModel;
    }

    @Override
    public LineModel getLineModel() {
        return midiModel;
    }

    public void close() {
        // Working from a local copy and clearing the field first means only the first close
        // reaches chunkClosed.
        MidiModel model = midiModel;

        if (model != null) {
            midiModel = null;
            if (model instanceof AbstractLineModel) {
                ((AbstractLineModel) model).chunkClosed(this);
            }
        }
    }

    @Override
    public MidiModel getMidiModel() {
        return midiModel;
    }

    protected void setMidiModel(MidiModel midiModel) {
        this.midiModel = midiModel;
    }

    @Override
    public long computeLineEnd() {
        MidiModel model = midiModel;

        // With no model, computeLineEnd returns chunkOfs, giving an empty span.
        if (model == null) {
            return chunkOfs;
        } else {
            return computeLineEnd(model.getUnitLength(), model.getUnitRate());
        }
    }

}
