package com.peltadex.studio;

/**
 * Base for sources of presets. The PresetRegistry asks every provider for its presets on each
 * search.
 */
public abstract class PresetProvider {
    private final    String name;

    public PresetProvider( String name ) {
        this.name = name;
    }

    public final String getName() {
        return(name);
    }

    public abstract Preset[] getPresets();
}
