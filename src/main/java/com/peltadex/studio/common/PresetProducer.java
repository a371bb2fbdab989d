/*
 * Creates the Preset to save; returning null makes the save do nothing.
 */
package com.peltadex.studio.common;

import com.peltadex.studio.Preset;

public interface PresetProducer {
	
	public Preset createPreset();

}
