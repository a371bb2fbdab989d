/*
 * Holds one soundbank entry: the path it is saved and loaded by, the parsed Soundbank once loaded
 * (null before), and the InstrumentInfo objects built from it. SoundFontPlayerDevice.loadSoundBank
 * fills in the soundbank and instruments.
 */
package com.peltadex.sf2player;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.Soundbank;

public class SoundbankInfo
{
   private String path;
   private Soundbank soundbank;
   private List<InstrumentInfo> instruments;

   public SoundbankInfo(final String path)
   {
      this.path = path;
      instruments = new ArrayList<InstrumentInfo>();
   }

   public String getPath()
   {
      return path;
   }

   public void setPath(final String path)
   {
      this.path = path;
   }

   public Soundbank getSoundbank()
   {
      return soundbank;
   }

   public void setSoundbank(final Soundbank soundbank)
   {
      this.soundbank = soundbank;
   }

   /**
    * Returns a new array on each call, so callers can't change the list through it; the elements
    * are the same objects, which getProperties relies on when it compares by identity.
    */
   public InstrumentInfo[] getInstrumentInfo()
   {
      return instruments.toArray(new InstrumentInfo[instruments.size()]);
   }

   /**
    * Replaces the contents and drops null entries, so later entries shift down one place past each
    * null.
    */
   public void setInstrumentInfo(final InstrumentInfo[] info)
   {
      instruments.clear();
      for (int i = 0; i < info.length; i++)
      {
         final InstrumentInfo instr = info[i];
         if (instr != null)
         {
            instruments.add(instr);
         }
      }
   }

   @Override
   public String toString()
   {
      // Gives the text null when no path is set.
      return String.valueOf(path);
   }
}
