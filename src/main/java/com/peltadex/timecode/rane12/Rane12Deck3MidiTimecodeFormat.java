/*
 * Deck 3 format, reading MIDI channel 2, with priority 730.7 and a fixed tooltip.
 */
package com.peltadex.timecode.rane12;

public class Rane12Deck3MidiTimecodeFormat extends AbstractRane12MidiTimecodeFormat
{
	
	public Rane12Deck3MidiTimecodeFormat()
	{
		super(RANE12_DECK3);
		
		setPriority(730.7);
		setTooltip("Rane Twelve timecode MIDI (Deck 3)");
	}
	
}
