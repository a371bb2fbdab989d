/*
 * Base for audio port types, holding a name, tooltip, icon array and channel count that are fixed
 * when constructed. Icons come from classpath resources through getIcons, and getAudioPortType
 * resolves a name by trying input types before output types.
 */
package com.peltadex.audio;

import com.peltadex.studio.AbstractPortType;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AudioPortType extends AbstractPortType {
    protected final String name;
    protected final String tooltip;
    protected final Icon[] icons;
    protected final int channels;

    public AudioPortType (String name, int channels, String tooltip, Icon[] icons) {
        this.name = name;
        this.channels = channels;
        this.tooltip = tooltip;
        this.icons = icons;
    }

    public final String getName () {
        return name;
    }

    public String getTooltip () {
        return tooltip;
    }

    /**
     * Kinds that are negative or past the array end give null rather than an exception; an
     * in-range slot can also be null when its resource was missing.
     */
    public Icon getIcon (int iconKind) {
        if (iconKind >= 0 && iconKind < icons.length) {
            return icons[iconKind];
        } else {
            return null;
        }
    }

    public final int getChannels () {
        return channels;
    }

    static Icon[] getIcons (String[] resources) {
        int n = resources.length;
        Icon[] icons = new Icon[n];

        for (int i = 0; i < n; i++) {
            URL url = AudioPortType.class.getResource(resources[i]);

            // A resource that getResource cannot find leaves a null slot, so the result always has
            // one slot per path.
            if (url != null) {
                icons[i] = new ImageIcon(url);
            }
        }

        return icons;
    }

    @Override
    public String toString () {
        // String.valueOf keeps a null name printable as "null".
        return String.valueOf(name);
    }

    /**
     * Input names are tried first; e.g. "stereoaudiooutput" misses every input name, then matches
     * output STEREO. A name known to neither side gives null.
     */
    public static AudioPortType getAudioPortType (String typeName) {
        AudioPortType apt = AudioInputPortType.getAudioInputPortType(typeName);

        if (apt != null) {
            return apt;
        }

        return AudioOutputPortType.getAudioOutputPortType(typeName);
    }
}
