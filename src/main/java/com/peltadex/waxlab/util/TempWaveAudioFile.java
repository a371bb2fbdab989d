package com.peltadex.waxlab.util;

import com.dravivik.util.media.wave.WaveAudioFile;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 * Class used to hold a representation of a wave audio file.
 * The file is a wave audio file but points to a different wave audio file.
 * 
 * Temporary sample rate conversion files e.g.
 */
public class TempWaveAudioFile extends WaveAudioFile 
{
    private File tempFile;
    private File originalFile;
    
    public TempWaveAudioFile(final File tempFile, final AudioFormat format, 
                             final File originalFile) throws IOException
    {
        super(tempFile, format);
        this.tempFile = tempFile;
        this.originalFile = originalFile;
    }
    
    /**
     * Reports the original file, not the temporary one the data is read from.
     */
    @Override
    public File getFile() 
    { return this.originalFile; }
    
    @Override
    public String getPath() 
    { return this.originalFile == null ? null : this.originalFile.getPath(); }
    
    @Override
    public void close() throws IOException
    { 
        // The wave file is closed first so the temporary file is released before it is deleted.
        super.close();
        this.tempFile.delete();
    }
}
