/*
 * Keeps an ordered list of preset providers and answers searches by scanning every provider's
 * current presets on each call, with no cached index. Matching presets are appended to a
 * collection the caller supplies, and that collection is never cleared, so results from several
 * calls can pile up in it. Every public method synchronizes on the registry, so changes to the
 * list and searches never interleave. Each provider's getPresets is called while that lock is
 * held.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.Platform;
import com.peltadex.studio.Preset;
import com.peltadex.studio.PresetProvider;
import com.peltadex.studio.PresetRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * PresetRegistry implementation. 
 *
 */
public class PresetRegistryImpl implements PresetRegistry
{       
  //
  // Constants
  
  private static final Logger logger =
	  Platform.getLogger(PresetRegistryImpl.class);
  
  //
  // Attributes
  
  private List providers = new ArrayList();
  
  //
  // Constructor
  
  public PresetRegistryImpl()
  {
  }
  
  //
  // PresetRegistry
  
  public synchronized void addPresetProvider(PresetProvider provider)
  {
    // A null provider is ignored silently rather than rejected.
    if(provider == null)
      return;
    // The duplicate check uses equals, so registering an equal provider twice keeps one entry and
    // logs once.
    if(providers.contains(provider))
      return;
    providers.add(provider);

    // The level guard avoids building the message string, and the provider's toString call, when
    // FINER logging is off.
    if(logger.isLoggable(Level.FINER))
    {
      logger.finer("PresetProvider added: " + provider);
    }
  }

  public synchronized void removePresetProvider(PresetProvider provider)
  {
    // remove returns false for a provider that was never added, and nothing is logged then.
    if(providers.remove(provider))
    {
      if(logger.isLoggable(Level.FINER))
      {
        logger.finer("PresetProvider removed: " + provider);
      }
    }
  }
  
  public synchronized void searchByDeviceName(String deviceName, Collection dst)
  {
    // A null name returns without touching dst, so it is not treated as "any device" the way
    // searchByPresetName treats it.
    if(deviceName == null)
      return;

    for(int i = 0, num = providers.size(); i < num; i++)
    {
      PresetProvider provider = (PresetProvider)providers.get(i);
      // Presets are fetched fresh from each provider on every search; a null array or null entries
      // are skipped.
      Preset[] presets = provider.getPresets();
      if(presets != null)
      {
        for(int k = 0, num2 = presets.length; k < num2; k++)
        {
          Preset preset = presets[k];
          if(preset != null)
          {
            // The match is exact and case-sensitive, and a preset whose device name is null never
            // matches.
            if(deviceName.equals(preset.getDeviceName()))
            {
              dst.add(preset);
            }
          }
        }
      }
    }
  }

  public synchronized void searchByPresetName(Pattern presetNamePattern,
      String deviceName, Collection dst)
  {
    if(presetNamePattern == null)
      return;
    
    for(int i = 0, num = providers.size(); i < num; i++)
    {
      PresetProvider provider = (PresetProvider)providers.get(i);
      Preset[] presets = provider.getPresets();
      if(presets != null)
      {
        for(int k = 0, num2 = presets.length; k < num2; k++)
        {
          Preset preset = presets[k];
          if(preset != null)
          {
            // A null deviceName disables the device filter, so presets of every device are tested
            // against the pattern.
            if((deviceName == null) 
                || deviceName.equals(preset.getDeviceName()))
            {
              String name = preset.getPresetName();
              if(name != null)
              {
                Matcher matcher = presetNamePattern.matcher(name);
                // matches() requires the whole name to match, so the pattern "Bass" finds "Bass"
                // but not "Bass Lead"; "Bass.*" finds both.
                if(matcher.matches())
                {
                  dst.add(preset);
                }
              }
            }
          }
        }
      }
    }
  }
}
