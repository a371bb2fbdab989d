/*
 * Declares audio file inspection, stream opening and format conversion as instance methods with
 * the same signatures as the static methods of javax.sound.sampled.AudioSystem. Callers can then
 * depend on an object of this type instead of the static class.
 */
package com.dravivik.util.sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface SoundSystem {
    /**
     * The file-format and stream overloads each accept the source as a File, InputStream or URL,
     * and may throw UnsupportedAudioFileException or IOException.
     */
    AudioFileFormat getAudioFileFormat(File audioFile)
            throws UnsupportedAudioFileException, IOException;

    AudioFileFormat getAudioFileFormat(InputStream audioStream)
            throws UnsupportedAudioFileException, IOException;

    AudioFileFormat getAudioFileFormat(URL audioFile)
            throws UnsupportedAudioFileException, IOException;

    AudioInputStream getAudioInputStream(File audioFile)
            throws UnsupportedAudioFileException, IOException;

    AudioInputStream getAudioInputStream(InputStream audioStream)
            throws UnsupportedAudioFileException, IOException;

    AudioInputStream getAudioInputStream(URL audioFile)
            throws UnsupportedAudioFileException, IOException;

    /**
     * Each isConversionSupported overload pairs with the getAudioInputStream conversion overload
     * that takes the same kind of target, either a full AudioFormat or only an encoding.
     */
    boolean isConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat);

    boolean isConversionSupported(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat);

    AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream);

    AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream);
}
