/*
 * Names the MIDI node type that track models create, store and return.
 */
package com.dravivik.util.midi.model;

public interface TrackNode extends MidiNode {

}
