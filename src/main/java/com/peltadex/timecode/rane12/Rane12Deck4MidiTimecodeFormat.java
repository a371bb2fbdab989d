/*
 * Deck 4 format, reading MIDI channel 3, with priority 730.6 and a fixed tooltip.
 */
package com.peltadex.timecode.rane12;

public class Rane12Deck4MidiTimecodeFormat extends AbstractRane12MidiTimecodeFormat
{
	
	public Rane12Deck4MidiTimecodeFormat()
	{
		super(RANE12_DECK4);
		
		setPriority(730.6);
		setTooltip("Rane Twelve timecode MIDI (Deck 4)");
	}
	
}
