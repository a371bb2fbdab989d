/*
 * Builds resource path strings for PNG icons by prefixing each file name with one shared folder
 * constant, giving audio input and output icons in mono, left, right and stereo variants.
 */
package com.peltadex.audio.icons;

/**
 * The leading slash makes each path absolute from the classpath root when resolved with
 * Class.getResource.
 */
public class Resources {

    // Path to the resouces folder.
    private static final String PATH = "/com/peltadex/audio/icons/";

    // Audio input icons.
    public static final String AUDIO_INPUT_MONO_PNG = PATH + "audio_input_mono.png";
    public static final String AUDIO_INPUT_LEFT_PNG = PATH + "audio_input_left.png";
    public static final String AUDIO_INPUT_RIGHT_PNG = PATH + "audio_input_right.png";
    public static final String AUDIO_INPUT_STEREO_PNG = PATH + "audio_input_stereo.png";

    // Audio output icons.
    public static final String AUDIO_OUTPUT_MONO_PNG = PATH + "audio_output_mono.png";
    /**
     * Output icons reuse the input naming pattern, swapping only input for output.
     */
    public static final String AUDIO_OUTPUT_LEFT_PNG = PATH + "audio_output_left.png";
    public static final String AUDIO_OUTPUT_RIGHT_PNG = PATH + "audio_output_right.png";
    public static final String AUDIO_OUTPUT_STEREO_PNG = PATH + "audio_output_stereo.png";
}
