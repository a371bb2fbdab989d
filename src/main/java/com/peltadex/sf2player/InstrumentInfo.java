/*
 * Pairs a MIDI instrument with the soundbank info it came from, so one object can be shown in a
 * list and handed to the player to load, select or unload.
 */
package com.peltadex.sf2player;

import javax.sound.midi.Instrument;

public class InstrumentInfo
{
    private SoundbankInfo soundbankInfo;
    private Instrument instrument;

    public InstrumentInfo(SoundbankInfo soundbankInfo, Instrument instrument)
    {
        this.soundbankInfo = soundbankInfo;
        this.instrument = instrument;
    }

    public SoundbankInfo getSoundbankInfo()
    {
        return soundbankInfo;
    }

    public void setSoundbankInfo(SoundbankInfo soundbankInfo)
    {
        this.soundbankInfo = soundbankInfo;
    }

    public Instrument getInstrument()
    {
        return instrument;
    }

    public void setInstrument(Instrument instrument)
    {
        this.instrument = instrument;
    }

    @Override
    public String toString()
    {
        // Reads the field once into a local, then falls back to Object's default text when there
        // is no instrument, and to the instrument's own toString when its name is null.
        Instrument instr = instrument;
        if(instr == null)
            return super.toString();
        String s = instr.getName();
        if(s == null)
            s = instr.toString();
        return s;
    }
}
