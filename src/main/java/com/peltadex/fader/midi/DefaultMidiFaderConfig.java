/*
 * MIDI fader configuration that adds a MIDI mapping to the settings inherited from
 * AbstractFaderConfig and includes that mapping in equality.
 */
package com.peltadex.fader.midi;

import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.impl.AbstractFaderConfig;
import com.peltadex.midi.MidiMapping;

import java.io.Serializable;

/**
 * The default implementation of {@link MidiFaderConfig}.
 */
public class DefaultMidiFaderConfig extends AbstractFaderConfig implements MidiFaderConfig, Serializable, Cloneable
{
	private static final long serialVersionUID = 218757907362230946L;

	private MidiMapping midiMapping;

	@Override
	public FaderConfig cloneFaderConfig() throws CloneNotSupportedException
	{
		// The cast assumes super.cloneFaderConfig returns an object of this runtime class.
		DefaultMidiFaderConfig clone = (DefaultMidiFaderConfig) super.cloneFaderConfig();
		return clone;
	}

	/* (non-Javadoc)
	 * @see com.peltadex.fader.midi.MidiFaderConfig#getMidiMapping()
	 */
	@Override
	public MidiMapping getMidiMapping()
	{
		return midiMapping;
	}

	/**
	 * Sets the MIDI mapping of the fader.
	 */
	public void setMidiMapping(final MidiMapping midiMapping)
	{
		this.midiMapping = midiMapping;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj) return true;
		// Inherited fields are compared first.
		if(!super.equals(obj)) return false;
		// The exact class must match, so a subclass instance never equals this class.
		if(getClass() != obj.getClass()) return false;
		DefaultMidiFaderConfig other = (DefaultMidiFaderConfig) obj;
		// Two null mappings count as equal.
		if(midiMapping == null)
		{
			if(other.midiMapping != null) return false;
		}
		else if(!midiMapping.equals(other.midiMapping)) return false;
		return true;
	}
}
