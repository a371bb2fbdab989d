/*
 * Names the preferences node holding the audio settings and the three property keys stored under
 * it: a custom-codecs flag and two class-name lists.
 */
package com.dravivik.util.sound.plugin;

/**
 * Keys of the audio preferences.
 */
public interface AudioPreferencesConst {

    public static final String AUDIO_PREFERENCES_KEY = "platform.audio";
		
    public static final String PROPERTY_AUDIO_CUSTOM_CODECS = "audio.custom.codecs";
    public static final String PROPERTY_AUDIO_CUSTOM_FILE_READERS = "audio.custom.file.readers";
    public static final String PROPERTY_AUDIO_CUSTOM_FORMAT_CONVERTERS = "audio.custom.format.converters";
    
}
