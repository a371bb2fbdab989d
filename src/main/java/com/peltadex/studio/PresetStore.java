/*
 * Contract for a preset container that counts, lists, adds and removes presets, with a flush that
 * may throw IOException.
 */
package com.peltadex.studio;

import java.io.IOException;
import java.util.Collection;

public interface PresetStore {
    public int getPresetCount();
    public Preset[] getPresets();
    public void getPresets( Collection buffer );
    public void addPreset( Preset preset );
    public void removePreset( Preset preset );
    public void flush()
            throws IOException;
}
