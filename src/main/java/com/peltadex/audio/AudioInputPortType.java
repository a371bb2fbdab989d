/*
 * Defines four shared input port types: mono, left and right with one channel each, and stereo
 * with two, each with its tooltip and icon resources. An input type links only to an output type
 * with the same channel count and asks to sit on the west side of its layout. Static lookups turn
 * a type name, ignoring case, or a channel count back into one of these constants.
 */
package com.peltadex.audio;

import com.peltadex.studio.PortType;

import javax.swing.Icon;

public class AudioInputPortType extends AudioPortType {
    private static final String MONO_TYPE_NAME = "MonoAudioInput";
    private static final String MONO_TYPE_TOOLTIP = "Mono audio input";
    /**
     * Two entries, one per icon kind read through getIcon, loaded by getIcons when the class is
     * initialized.
     */
    private static final String[] MONO_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_input_mono.png",
        "/com/peltadex/audio/icons/audio_input_mono.png"
    };

    private static final String LEFT_TYPE_NAME = "LeftAudioInput";
    private static final String LEFT_TYPE_TOOLTIP = "Left audio input";
    private static final String[] LEFT_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_input_left.png",
        "/com/peltadex/audio/icons/audio_input_left.png"
    };

    private static final String RIGHT_TYPE_NAME = "RightAudioInput";
    private static final String RIGHT_TYPE_TOOLTIP = "Right audio input";
    private static final String[] RIGHT_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_input_right.png",
        "/com/peltadex/audio/icons/audio_input_right.png"
    };

    private static final String STEREO_TYPE_NAME = "StereoAudioInput";
    private static final String STEREO_TYPE_TOOLTIP = "Stereo audio input";
    private static final String[] STEREO_TYPE_ICONS = {
        "/com/peltadex/audio/icons/audio_input_stereo.png",
        "/com/peltadex/audio/icons/audio_input_stereo.png"
    };

    /**
     * Static initializers run in textual order, so the icon path arrays above must be declared
     * before these constants call getIcons.
     */
    public static final AudioInputPortType MONO = new AudioInputPortType(MONO_TYPE_NAME, 1, MONO_TYPE_TOOLTIP, getIcons(MONO_TYPE_ICONS));
    public static final AudioInputPortType LEFT = new AudioInputPortType(LEFT_TYPE_NAME, 1, LEFT_TYPE_TOOLTIP, getIcons(LEFT_TYPE_ICONS));
    public static final AudioInputPortType RIGHT = new AudioInputPortType(RIGHT_TYPE_NAME, 1, RIGHT_TYPE_TOOLTIP, getIcons(RIGHT_TYPE_ICONS));
    public static final AudioInputPortType STEREO = new AudioInputPortType(STEREO_TYPE_NAME, 2, STEREO_TYPE_TOOLTIP, getIcons(STEREO_TYPE_ICONS));

    public AudioInputPortType (String name, int channels, String tooltip, Icon[] icons) {
        super(name, channels, tooltip, icons);
    }

    public boolean isConnectable (PortType targetType) {
        // Input-to-input links and any type that is not an output type are refused.
        if (targetType == null || !(targetType instanceof AudioOutputPortType)) {
            return false;
        }

        AudioOutputPortType type = (AudioOutputPortType)targetType;

        // Example: MONO (1) accepts output MONO, LEFT or RIGHT, all one channel, but not STEREO
        // (2).
        return type.channels == channels;
    }

    public Object getPreferredLayoutConstraint () {
        // The value equals the BorderLayout.WEST string; output types answer "East", so inputs and
        // outputs sit on opposite sides.
        return "West";
    }

    /**
     * Matches case-insensitively, e.g. "stereoaudioinput" gives STEREO; a null or unknown name
     * falls through to null because equalsIgnoreCase(null) is false.
     */
    public static AudioInputPortType getAudioInputPortType (String typeName) {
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
     * Only 1 and 2 are mapped, and 1 gives MONO, never LEFT or RIGHT; 0, negative or larger counts
     * give null.
     */
    public static AudioInputPortType getAudioInputPortType (int channels) {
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
