/*
 * Contract for adding and removing PresetProviders and searching by device name or a regex on a
 * chosen field, adding hits to a caller's collection.
 */
package com.peltadex.studio;

import java.util.Collection;
import java.util.regex.Pattern;

public interface PresetRegistry {

    public void addPresetProvider( PresetProvider provider );
    public void removePresetProvider( PresetProvider provider );
    public void searchByDeviceName( String deviceName, Collection results );
    public void searchByPresetName( Pattern regex, String searchField, Collection results );
}
