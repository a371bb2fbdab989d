// Stand-in for com.bene.media.sound.SoftSynthesizer (not served): hands on to the JDK synthesizer.
package com.bene.media.sound;

import java.util.List;
import java.util.Map;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Stand-in for the software synthesizer library's SoftSynthesizer (com.bene.media.sound, not
 * served): hands every call on to the JDK's own software synthesizer,
 * {@code com.sun.media.sound.SoftSynthesizer} (needs
 * {@code --add-exports java.desktop/com.sun.media.sound=ALL-UNNAMED}), which is final and so is
 * wrapped rather than extended.
 */
public class SoftSynthesizer implements Synthesizer {

	private final com.sun.media.sound.SoftSynthesizer synth = new com.sun.media.sound.SoftSynthesizer();

	/**
	 * Opens the synthesizer without a line: its output is rendered on demand by reading the
	 * returned stream, in the given format.
	 */
	public AudioInputStream openStream(AudioFormat targetFormat, Map<String, Object> info)
			throws MidiUnavailableException {
		return synth.openStream(targetFormat, info);
	}

	public MidiDevice.Info getDeviceInfo() {
		return synth.getDeviceInfo();
	}

	public void open() throws MidiUnavailableException {
		synth.open();
	}

	public void close() {
		synth.close();
	}

	public boolean isOpen() {
		return synth.isOpen();
	}

	public long getMicrosecondPosition() {
		return synth.getMicrosecondPosition();
	}

	public int getMaxReceivers() {
		return synth.getMaxReceivers();
	}

	public int getMaxTransmitters() {
		return synth.getMaxTransmitters();
	}

	public Receiver getReceiver() throws MidiUnavailableException {
		return synth.getReceiver();
	}

	public List<Receiver> getReceivers() {
		return synth.getReceivers();
	}

	public Transmitter getTransmitter() throws MidiUnavailableException {
		return synth.getTransmitter();
	}

	public List<Transmitter> getTransmitters() {
		return synth.getTransmitters();
	}

	public int getMaxPolyphony() {
		return synth.getMaxPolyphony();
	}

	public long getLatency() {
		return synth.getLatency();
	}

	public MidiChannel[] getChannels() {
		return synth.getChannels();
	}

	public VoiceStatus[] getVoiceStatus() {
		return synth.getVoiceStatus();
	}

	public boolean isSoundbankSupported(Soundbank soundbank) {
		return synth.isSoundbankSupported(soundbank);
	}

	public boolean loadInstrument(Instrument instrument) {
		return synth.loadInstrument(instrument);
	}

	public void unloadInstrument(Instrument instrument) {
		synth.unloadInstrument(instrument);
	}

	public boolean remapInstrument(Instrument from, Instrument to) {
		return synth.remapInstrument(from, to);
	}

	public Soundbank getDefaultSoundbank() {
		return synth.getDefaultSoundbank();
	}

	public Instrument[] getAvailableInstruments() {
		return synth.getAvailableInstruments();
	}

	public Instrument[] getLoadedInstruments() {
		return synth.getLoadedInstruments();
	}

	public boolean loadAllInstruments(Soundbank soundbank) {
		return synth.loadAllInstruments(soundbank);
	}

	public void unloadAllInstruments(Soundbank soundbank) {
		synth.unloadAllInstruments(soundbank);
	}

	public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
		return synth.loadInstruments(soundbank, patchList);
	}

	public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
		synth.unloadInstruments(soundbank, patchList);
	}

	@Override
	public String toString() {
		return "SoftSynthesizer[" + synth + "]";
	}
}
