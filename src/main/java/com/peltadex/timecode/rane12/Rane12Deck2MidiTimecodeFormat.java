/*
 * Deck 2 format, reading MIDI channel 1, with priority 730.8 and a fixed tooltip.
 */
package com.peltadex.timecode.rane12;

public class Rane12Deck2MidiTimecodeFormat extends AbstractRane12MidiTimecodeFormat
{
	
	public Rane12Deck2MidiTimecodeFormat()
	{
		super(RANE12_DECK2);
		
		setPriority(730.8);
		setTooltip("Rane Twelve timecode MIDI (Deck 2)");
	}
	
}
