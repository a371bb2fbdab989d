/*
 * Mirrors the input types with four shared output port types: mono, left and right with one
 * channel, and stereo with two, each carrying its own tooltip and icon paths. An output type
 * connects only to an input type of equal channel count and asks to be placed on the east side of
 * its layout. Static lookups resolve a case-insensitive type name or a channel count to one of
 * these constants.
 */
package com.peltadex.audio;

import com.peltadex.studio.PortType;

import javax.swing.Icon;

public class AudioOutputPortType extends AudioPortType {
    private static final String MONO_TYPE_NAME = "MonoAudioOutput";
    private static final String MONO_TYPE_TOOLTIP = "Mono audio output";
    /**
     * One path per icon kind; getIcon looks them up by index 0 or 1.
     */
    private static final String[] MONO_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_output_mono.png",
        "/com/peltadex/audio/icons/audio_output_mono.png"
    };

    private static final String LEFT_TYPE_NAME = "LeftAudioOutput";
    private static final String LEFT_TYPE_TOOLTIP = "Left audio output";
    private static final String[] LEFT_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_output_left.png",
        "/com/peltadex/audio/icons/audio_output_left.png"
    };

    private static final String RIGHT_TYPE_NAME = "RightAudioOutput";
    private static final String RIGHT_TYPE_TOOLTIP = "Right audio output";
    private static final String[] RIGHT_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_output_right.png",
        "/com/peltadex/audio/icons/audio_output_right.png"
    };

    private static final String STEREO_TYPE_NAME = "StereoAudioOutput";
    private static final String STEREO_TYPE_TOOLTIP = "Stereo audio output";
    private static final String[] STEREO_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_output_stereo.png",
        "/com/peltadex/audio/icons/audio_output_stereo.png"
    };

    /**
     * These rely on the icon arrays above being initialized first, which textual order of static
     * initializers guarantees.
     */
    public static final AudioOutputPortType MONO = new AudioOutputPortType(MONO_TYPE_NAME, 1, MONO_TYPE_TOOLTIP, getIcons(MONO_TYPE_ICONS));
    public static final AudioOutputPortType LEFT = new AudioOutputPortType(LEFT_TYPE_NAME, 1, LEFT_TYPE_TOOLTIP, getIcons(LEFT_TYPE_ICONS));
    public static final AudioOutputPortType RIGHT = new AudioOutputPortType(RIGHT_TYPE_NAME, 1, RIGHT_TYPE_TOOLTIP, getIcons(RIGHT_TYPE_ICONS));
    public static final AudioOutputPortType STEREO = new AudioOutputPortType(STEREO_TYPE_NAME, 2, STEREO_TYPE_TOOLTIP, getIcons(STEREO_TYPE_ICONS));

    public AudioOutputPortType (String name, int channels, String tooltip, Icon[] icons) {
        super(name, channels, tooltip, icons);
    }

    public boolean isConnectable (PortType targetType) {
        // Output-to-output links and any type that is not an input type are refused.
        if (targetType == null || !(targetType instanceof AudioInputPortType)) {
            return false;
        }

        AudioInputPortType type = (AudioInputPortType)targetType;

        // Example: STEREO (2) matches only the input STEREO; MONO, LEFT and RIGHT inputs all carry
        // 1 and are rejected.
        return type.channels == channels;
    }

    public Object getPreferredLayoutConstraint () {
        // Equals the BorderLayout.EAST string, opposite the "West" that input types return.
        return "East";
    }

    /**
     * Example: "MONOAUDIOOUTPUT" gives MONO; an input name such as "MonoAudioInput" or a null
     * argument matches none and gives null.
     */
    public static AudioOutputPortType getAudioOutputPortType (String typeName) {
        if (MONO_TYPE_NAME.equalsIgnoreCase(typeName)) {
            return MONO;
        } else if (LEFT_TYPE_NAME.equalsIgnoreCase(typeName)) {
            return LEFT;
        } else if (RIGHT_TYPE_NAME.equalsIgnoreCase(typeName)) {
            return RIGHT;
        } else if (STEREO_TYPE_NAME.equalsIgnoreCase(typeName)) {
            return STEREO;
        } else {
            return null;
        }
    }

    /**
     * A count of 1 always yields MONO, not LEFT or RIGHT; any count other than 1 or 2 yields null.
     */
    public static AudioOutputPortType getAudioOutputPortType (int channels) {
        switch (channels) {
        case 1:
            return MONO;
        case 2:
            return STEREO;
        default:
            return null;
        }
    }
}
