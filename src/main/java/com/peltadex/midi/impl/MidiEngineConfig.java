package com.peltadex.midi.impl;

/**
 * Settings that a device provider hands to each MIDI engine it creates. The engines read none
 * yet, so it holds no values.
 */
public class MidiEngineConfig {
}
