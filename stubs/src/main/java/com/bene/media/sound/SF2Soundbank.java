// Stand-in for com.bene.media.sound.SF2Soundbank (not served): hands on to the JDK SoundFont reader.
package com.bene.media.sound;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.Instrument;
import javax.sound.midi.Patch;
import javax.sound.midi.Soundbank;
import javax.sound.midi.SoundbankResource;

/**
 * Stand-in for the software synthesizer library's SF2Soundbank (com.bene.media.sound, not served):
 * reads a SoundFont 2 file through the JDK's own reader, {@code com.sun.media.sound.SF2Soundbank}
 * (needs {@code --add-exports java.desktop/com.sun.media.sound=ALL-UNNAMED}), which is final and
 * so is wrapped. Its instruments are the JDK's, which the JDK synthesizer loads.
 */
public class SF2Soundbank implements Soundbank {

	private final com.sun.media.sound.SF2Soundbank bank;

	public SF2Soundbank(File file) throws IOException {
		bank = new com.sun.media.sound.SF2Soundbank(file);
	}

	public String getName() {
		return bank.getName();
	}

	public String getVersion() {
		return bank.getVersion();
	}

	public String getVendor() {
		return bank.getVendor();
	}

	public String getDescription() {
		return bank.getDescription();
	}

	public SoundbankResource[] getResources() {
		return bank.getResources();
	}

	public Instrument[] getInstruments() {
		return bank.getInstruments();
	}

	public Instrument getInstrument(Patch patch) {
		return bank.getInstrument(patch);
	}

	@Override
	public String toString() {
		return "SF2Soundbank[" + bank.getName() + "]";
	}
}
