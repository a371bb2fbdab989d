/*
 * Deck 1 format, reading MIDI channel 0, with priority 730.9 and a fixed tooltip.
 */
package com.peltadex.timecode.rane12;

public class Rane12Deck1MidiTimecodeFormat extends AbstractRane12MidiTimecodeFormat
{
	
	public Rane12Deck1MidiTimecodeFormat()
	{
		super(RANE12_DECK1);
		
		setPriority(730.9);
		setTooltip("Rane Twelve timecode MIDI (Deck 1)");
	}
	
}
