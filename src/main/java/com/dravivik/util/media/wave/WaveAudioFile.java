package com.dravivik.util.media.wave;

import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SoundUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * DataSource implementation to read and write wav file. This will read PCM-formatted WAVE
 * files and it will write PCM-formattd WAVE files.
 */
public class WaveAudioFile implements AudioFile
{
    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(WaveAudioFile.class.getName());

    /**
     * The RIFF tag.
     */
    private static final byte[] RIFF_TAG = "RIFF".getBytes();

    /**
     * The WAVE tag.
     */
    private static final byte[] WAVE_TAG = "WAVE".getBytes();

    /**
     * The FMT tag.
     */
    private static final byte[] FORMAT_TAG = "fmt ".getBytes();

    /**
     * The DATA tag.
     */
    private static final byte[] DATA_TAG = "data".getBytes();

    /**
     * Wave format code - PCM format.
     */
    public static int WAVE_FORMAT_PCM = 0x0001;

    /**
     * Wave format code - IEEE Float format.
     */
    public static int WAVE_FORMAT_IEEE_FLOAT = 0x0003;

    /**
     * Wave format code - A-Law format.
     */
    public static int WAVE_FORMAT_ALAW = 0x0006;

    /**
     * Wave format code - MuLAW format.
     */
    public static int WAVE_FORMAT_MULAW = 0x0007;

    /**
     * Wave format code - EXTENSIONS.
     */
    public static int WAVE_FORMAT_EXTENSIBLE = 0xfffe;

    /**
     * The file.
     */
    private File file;

    /**
     * The RAF.
     */
    private RandomAccessFile raf;

    /**
     * True if read-only.
     */
    private boolean readOnly;

    /**
     * The audio format.
     */
    private AudioFormat audioFormat;

    /**
     * The channels.
     */
    private int channels;

    /**
     * The frame size.
     */
    private int frameSize;

    /**
     * The frame rate.
     */
    private float frameRate;

    /**
     * The frame length.
     */
    private long frameLength;

    /**
     * The offset of the data.
     */
    private long dataOfs;

    /**
     * The length of the data.
     */
    private long dataLen;

    /**
     * Dirty header.
     */
    private boolean dirtyHeader;

    /**
     * Create a new Wave audio file for reading or writing.
     * 
     * @param file
     *            the file
     * @param mode
     *            the mode ("r", "rw" or "rws" or "rwd")
     */
    public WaveAudioFile(File file, String mode) throws IOException
    {
        this.file = file;
        // Checked before opening because RandomAccessFile in a "rw" mode would create a missing
        // file instead of failing.
        if (!file.exists()) {
            throw new FileNotFoundException(file.toString());
        }

        // Any mode without 'w' counts as read-only: "r" gives true, while "rw", "rws" and "rwd"
        // give false.
        this.readOnly = (mode.indexOf("w") < 0);

        boolean success = false;
        // Opened outside the try, so a failure here has no handle to release. Once it is open, a
        // failed header parse closes it again and the exception still propagates.
        this.raf = new RandomAccessFile(file, mode);
        try {
            // read and parse the file header
            readFileHeader();

            // The fields now match the header on disk, so there is nothing to rewrite on flush.
            this.dirtyHeader = false;
            success = true;

        } finally {
            if (success == false) {
                raf.close(); // <- this should never fail
            }
        }
    }

    /**
     * Create a new Wave audio file for writing only.
     * 
     * @param file
     *            the file
     * @param audioFormat
     *            the audio format
     */
    public WaveAudioFile(File file, AudioFormat audioFormat) throws IOException
    {
        this.file = file;

        // set the audio format
        this.audioFormat = audioFormat;
        this.channels = audioFormat.getChannels();
        this.frameSize = audioFormat.getFrameSize();
        this.frameRate = audioFormat.getFrameRate();
        this.frameLength = 0;
        // -1 tells writeFileHeader to place the audio data right after the header it writes.
        this.dataOfs = -1L;
        this.dataLen = 0L;

        // not read-only
        this.readOnly = false;

        boolean success = false;
        // Unlike the reading constructor, "rw" here creates the file if it is missing.
        // setLength(0) then discards any old contents.
        this.raf = new RandomAccessFile(file, "rw");
        try {

            // set a zero length file and write the header
            raf.setLength(0);
            // Written with dataLen 0. The data offset becomes the header size: 44 bytes for PCM
            // (12 + 8 + 16 + 8) or 46 for float, whose fmt body is 18 bytes.
            writeFileHeader();

            this.dirtyHeader = false;
            success = true;

        } finally {
            if (success == false) {
                raf.close(); // <- this should never fail
                // Removes the file that was just created or truncated, so no headerless file is
                // left behind.
                file.delete(); // < delete the file
            }
        }
    }

    /**
     * String representation.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return super.toString() + "[" + this.file + "]";
    }

    /**
     * True if this is read-only.
     * 
     * @see com.dravivik.util.sound.AudioFile#isReadOnly()
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Get the audio channels.
     * 
     * @see com.dravivik.util.sound.AudioFile#getChannels()
     */
    public int getChannels()
    {
        return channels;
    }

    /**
     * Get the frame size in bytes.
     * 
     * @see com.dravivik.util.sound.AudioFile#getFrameSize()
     */
    public int getFrameSize()
    {
        return frameSize;
    }

    /**
     * Get the frame length.
     * 
     * @see com.dravivik.util.sound.AudioFile#getFrameLength()
     */
    public long getFrameLength()
    {
        return frameLength;
    }

    /**
     * Get the frame rate.
     * 
     * @see com.dravivik.util.sound.AudioFile#getFrameRate()
     */
    public float getFrameRate()
    {
        return frameRate;
    }

    /**
     * Get the audio format.
     * 
     * @see com.dravivik.util.sound.AudioFile#getAudioFormat()
     */
    public AudioFormat getAudioFormat()
    {
        return audioFormat;
    }

    /**
     * Read the data from the specified location. The caller must honour
     * the return value of this method.
     * 
     * <p>The implementation of this method should try to fill the complete
     * buffer with the specified data otherwise the remainder of the buffer
     * becomes a gap during playback.
     * 
     * @param framePosition
     *            the frame position
     * @param dst
     *            the output buffer
     * @param ofs
     *            the buffer offset
     * @param len
     *            the buffer capacity in bytes
     * @return the actual read number of bytes or -1 for EOF.
     */
    public int read(long framePosition, byte[] dst, int ofs, int len) throws IOException
    {
        if (framePosition < 0) {
            throw new IllegalArgumentException("Invalid frame position: " + framePosition);
        }

        // the max number of frames
        int frames = len / this.frameSize;

        // the number of available frames
        long avail = this.frameLength - framePosition;
        // A position at or past the last frame means EOF (-1). A len shorter than one frame gives
        // 0 frames and returns 0, not -1.
        if (avail < 1) {
            return -1;
        }
        else if (frames > avail) {
            // The cast cannot overflow, because avail is smaller than frames, which is an int
            // here.
            frames = (int) avail;
        }
        int num = frames * this.frameSize;

        // read from the file
        synchronized (this.raf) {
            // Seek and read share the raf lock, so another thread cannot move the file pointer in
            // between. Example: dataOfs 44, framePosition 10, frameSize 4 seeks to byte 84.
            this.raf.seek(this.dataOfs + framePosition * this.frameSize);
            // readFully throws EOFException if the file is shorter than the data length its header
            // declared.
            this.raf.readFully(dst, ofs, num);
        }

        return num;
    }

    /**
     * Read the data from the specified location. The caller must honour
     * the return value of this method.
     * 
     * <p>The implementation of this method should try to fill the complete
     * buffer with the specified data otherwise the remainder of the buffer
     * becomes a gap during playback.
     * 
     * @param framePosition
     *            the frame position
     * @param dst
     *            the output buffer
     * @param ofs
     *            the buffer offset
     * @param len
     *            the buffer capacity in bytes
     * @return the actual read number of bytes or -1 for EOF.
     */
    public int read(long framePosition, RawSampleBuffer dst, int ofs, int len) throws IOException
    {
        if (framePosition < 0) {
            throw new IllegalArgumentException("Invalid frame position: " + framePosition);
        }

        // the max number of frames
        int frames = len / this.frameSize;

        // the number of available frames
        long avail = this.frameLength - framePosition;
        if (avail < 1) {
            return -1;
        }
        else if (frames > avail) {
            frames = (int) avail;
        }
        int num = frames * this.frameSize;

        // read from the file
        synchronized (this.raf) {
            this.raf.seek(this.dataOfs + framePosition * this.frameSize);
            // Same locking and offset rule as the byte[] variant.
            dst.writeFully(ofs, this.raf, num);
        }

        return num;
    }

    /**
     * Write the data to the specified location. The length must be a
     * multiple of the frame size.
     * 
     * @param framePosition
     *            the frame position
     * @param src
     *            the input buffer
     * @param ofs
     *            the buffer offset
     * @param len
     *            the number of bytes to write
     */
    public void write(long framePosition, byte[] src, int ofs, int len) throws IOException
    {
        if (this.readOnly) {
            throw new IOException("Audio file is read-only!");
        }
        if (framePosition < 0) {
            throw new IllegalArgumentException("Invalid frame position: " + framePosition);
        }

        // the max number of frames
        int frames = len / this.frameSize;
        int num = frames * this.frameSize;
        // Only whole frames are accepted. With frameSize 4, len 8 is fine and len 6 is rejected.
        if (num != len) {
            throw new IllegalArgumentException("Invalid length: " + len);
        }

        // write
        synchronized (this.raf) {
            this.raf.seek(this.dataOfs + framePosition * this.frameSize);
            this.raf.write(src, ofs, num);

            // update the length
            long p = framePosition + frames;
            // Only growth changes the length. Overwriting existing frames leaves the header clean. The
            // new size reaches the disk only on flush or close.
            if (p > this.frameLength) {
                this.frameLength = p;
                this.dataLen = p * this.frameSize;
                this.dirtyHeader = true;
            }
        }
    }

    /**
     * Write the data to the specified location. The length must be a
     * multiple of the frame size.
     * 
     * @param framePosition
     *            the frame position
     * @param src
     *            the input buffer
     * @param ofs
     *            the buffer offset
     * @param len
     *            the number of bytes to write
     */
    public void write(long framePosition, RawSampleBuffer src, int ofs, int len) throws IOException
    {
        if (this.readOnly) {
            throw new IOException("Audio file is read-only!");
        }
        if (framePosition < 0) {
            throw new IllegalArgumentException("Invalid frame position: " + framePosition);
        }

        // the max number of frames
        int frames = len / this.frameSize;
        int num = frames * this.frameSize;
        if (num != len) {
            throw new IllegalArgumentException("Invalid length: " + len);
        }

        // write
        synchronized (this.raf) {
            this.raf.seek(this.dataOfs + framePosition * this.frameSize);
            src.read(ofs, this.raf, num);

            // update the length
            long p = framePosition + frames;
            // Same growth rule as the byte[] variant.
            if (p > frameLength) {
                this.frameLength = p;
                this.dataLen = p * this.frameSize;
                this.dirtyHeader = true;
            }
        }
    }

    /**
     * Flush the file.
     */
    public void flush() throws IOException
    {
        // update the header
        if (this.dirtyHeader) {
            // The header is rewritten only after the data has grown since the last write.
            writeFileHeader();
            this.dirtyHeader = false;
        }
    }

    /**
     * Close the file.
     */
    public void close() throws IOException
    {
        // flush the data
        flush();

        // close the RAF
        this.raf.close();
    }

    /**
     * Read and parse the file header.
     */
    protected void readFileHeader() throws IOException
    {
        byte[] x = new byte[4];
        // The header is parsed in a fixed order from byte 0. The chunk loop expects the pointer at
        // byte 12.
        this.raf.seek(0L);

        // read the RIFF TAG
        this.raf.readFully(x);
        // Only the RIFF tag is compared. The size and form type that follow are read only to move
        // the pointer to the first chunk.
        if (!(new String(x)).equals("RIFF")) {
            throw new StreamCorruptedException("File does not contain wave data: " + this.file);
        }

        // read the length
        this.raf.readFully(x);

        // read the WAVE TAG
        this.raf.readFully(x);

        AudioFormat format = null;
        long dataOfs = -1L;
        long dataLen = -1L;

        // read all chunks
        for (;;) {

            // check the position
            long pos = this.raf.getFilePointer();
            // Reaching the end of the file without a data chunk leaves dataOfs at -1, which is
            // reported after the loop.
            if (pos >= this.raf.length()) {
                break;
            }

            // type, len
            this.raf.readFully(x);
            String s = new String(x);
            this.raf.readFully(x);
            // RIFF chunk lengths are little-endian.
            int len = getInt32Lsb(x, 0);

            if (s.equals("fmt ")) {
                // At least 2 bytes are needed to read wFormatTag. The upper bound keeps the
                // allocation below the bytes actually left in the file.
                if (len < 2 || len > this.raf.length() - this.raf.getFilePointer()) {
                    throw new StreamCorruptedException("Invalid format chunk length: " + len);
                }
                byte[] dat = new byte[len];
                this.raf.readFully(dat);

                // parse
                int wFormatTag = getInt16Lsb(dat, 0);

                if (wFormatTag == WaveAudioFile.WAVE_FORMAT_PCM) {

                    // sizeof(PCMWAVEFORMAT) = 16
                    if (len >= 16) {

                        int channels = getInt16Lsb(dat, 2);
                        int frameRate = getInt32Lsb(dat, 4);
                        int nAvgBytesPerSec = getInt32Lsb(dat, 8);
                        int nBlockAlign = getInt16Lsb(dat, 12);
                        int wBitsPerSample = getInt16Lsb(dat, 14);

                        int sampleRate = frameRate;
                        int sampleSizeInBits = wBitsPerSample;
                        // Bits are rounded up to whole bytes per sample, then multiplied by the
                        // channel count. 16-bit stereo gives 4, 24-bit mono gives 3, and 12-bit
                        // mono gives 2.
                        int frameSize = ((sampleSizeInBits + 7) / 8) * channels;
                        if (frameSize != nBlockAlign) {
                            throw new StreamCorruptedException("Invalid frame size: " + frameSize + " != "
                                + nBlockAlign);
                        }

                        // PCM data is taken as little-endian, as RIFF stores samples low byte
                        // first. Samples of 8 bits or less are unsigned, wider ones signed.
                        AudioFormat.Encoding encoding =
                            (sampleSizeInBits <= 8) ? AudioFormat.Encoding.PCM_UNSIGNED : SoundUtil.PCM_SIGNED;
                        boolean bigEndian = false;

                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("readFileHeader: wFormatTag=" + wFormatTag
                                + ", channels=" + channels
                                + ", frameRate=" + frameRate
                                + ", bitsPerSample=" + sampleSizeInBits
                                + ", nAvgBytesPerSec=" + nAvgBytesPerSec
                                + ", nBlockAlign=" + nBlockAlign);
                        }

                        format =
                            new AudioFormat(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate,
                                bigEndian);
                        // continue skips the unsupported-format throw below. A later fmt chunk
                        // would replace this format.
                        continue;
                    }

                }
                else if (wFormatTag == WaveAudioFile.WAVE_FORMAT_IEEE_FLOAT) {

                    // sizeof(WAVEFORMATEX) = 18
                    if (len >= 18) {

                        int channels = getInt16Lsb(dat, 2);
                        int frameRate = getInt32Lsb(dat, 4);
                        int nAvgBytesPerSec = getInt32Lsb(dat, 8);
                        int nBlockAlign = getInt16Lsb(dat, 12);
                        int wBitsPerSample = getInt16Lsb(dat, 14);
                        // cbSize is read only for logging. Any extension bytes after it are
                        // ignored.
                        int cbSize = getInt16Lsb(dat, 16);

                        int sampleRate = frameRate;
                        int sampleSizeInBits = wBitsPerSample;
                        int frameSize = ((sampleSizeInBits + 7) / 8) * channels;
                        if (frameSize != nBlockAlign) {
                            throw new StreamCorruptedException("Invalid frame size: " + frameSize + " != "
                                + nBlockAlign);
                        }

                        AudioFormat.Encoding encoding = SoundUtil.PCM_FLOAT;
                        boolean bigEndian = false;

                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("readFileHeader: wFormatTag=" + wFormatTag
                                + ", channels=" + channels
                                + ", frameRate=" + frameRate
                                + ", bitsPerSample=" + sampleSizeInBits
                                + ", nAvgBytesPerSec=" + nAvgBytesPerSec
                                + ", nBlockAlign=" + nBlockAlign
                                + ", cbSize=" + cbSize);
                        }

                        format =
                            new AudioFormat(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate,
                                bigEndian);
                        continue;
                    }

                }
                else if (wFormatTag == WaveAudioFile.WAVE_FORMAT_EXTENSIBLE) {

                    // defined as EXTENSIBLE field to PCMFORMATEX
                    if (len >= 40) {
                        // nothing yet
                    }
                }
                // Reached by any other tag, by PCM or float chunks too short to parse, and by
                // EXTENSIBLE, which is not parsed.
                throw new StreamCorruptedException("Unsupported wave format: #" + wFormatTag);

            }
            else if (s.equals("data")) {
                // pos is the chunk start, and the audio begins after its 8-byte id and length. In
                // the canonical layout this gives 44.
                dataOfs = pos + 8L;
                dataLen = len;
                // Chunks after data are never read, so a fmt chunk placed after data leaves format
                // null and fails below.
                break;

            }
            else {
                // skip, including the pad byte of an odd-length chunk
                this.raf.skipBytes(len + (len & 1));
            }
        }

        if (format == null) {
            throw new StreamCorruptedException("File does not contain audio format info: " + this.file);
        }
        if (dataOfs < 0) {
            throw new StreamCorruptedException("File does not contain audio data: " + this.file);
        }
        // Guards the division on the next lines against zero.
        if (format.getFrameSize() <= 0) {
            throw new StreamCorruptedException("Invalid frame size: " + format.getFrameSize());
        }

        // set the audio format
        this.audioFormat = format;
        this.channels = format.getChannels();
        this.frameRate = format.getFrameRate();
        this.frameSize = format.getFrameSize();
        // Trailing bytes that do not fill a frame are dropped. Example: 1002 data bytes with
        // frameSize 4 give 250 frames.
        this.frameLength = dataLen / this.frameSize;

        // set the data pointer
        this.dataOfs = dataOfs;
        this.dataLen = dataLen;
    }

    /**
     * Write the wave file header. The dataLen must be correct.
     */
    protected void writeFileHeader() throws IOException
    {
        // Guarded here too because flush calls this directly.
        if (this.readOnly) {
            throw new IOException("Audio file is read-only!");
        }

        AudioFormat.Encoding encoding = this.audioFormat.getEncoding();
        int channels = this.audioFormat.getChannels();
        int sampleRate = (int) this.audioFormat.getSampleRate();
        int frameSize = this.audioFormat.getFrameSize();
        int sampleBits = this.audioFormat.getSampleSizeInBits();
        boolean bigEndian = this.audioFormat.isBigEndian();

        // validate and get the format
        int wFormatTag = -1;
        int formatChunkSize = 0;
        // Only little-endian formats with positive channels, rate, frame size and sample size can
        // be written. Anything else leaves wFormatTag at -1.
        if (channels > 0 && sampleRate > 0 && frameSize > 0 && sampleBits > 0 && bigEndian == false) {
            if (SoundUtil.PCM_SIGNED.equals(encoding)
                || (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding) && sampleBits <= 8)) {
                wFormatTag = WaveAudioFile.WAVE_FORMAT_PCM;
                formatChunkSize = 16;

            }
            else if (SoundUtil.PCM_FLOAT.equals(encoding)) {
                wFormatTag = WaveAudioFile.WAVE_FORMAT_IEEE_FLOAT;
                // 18 rather than 16 because the float fmt chunk carries the 2-byte cbSize field.
                formatChunkSize = 18;
            }
        }

        if (wFormatTag < 0) {
            throw new IOException("Unsupported wave audio format: " + this.audioFormat);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // write the RIFF tag and file size
        dos.write(WaveAudioFile.RIFF_TAG);
        byte[] x = new byte[4];
        // The RIFF size counts everything after its own 8 bytes. That is "WAVE" (4) + fmt header
        // (8) + fmt body + data header (8) + audio. PCM with 1000 data bytes gives 1036.
        setInt32Lsb(x, 0, (int) (this.dataLen + 8 + formatChunkSize + 8 + 4));
        dos.write(x);

        // write the WAVE tag
        dos.write(WaveAudioFile.WAVE_TAG);

        // write the fmt chunk
        dos.write(WaveAudioFile.FORMAT_TAG);
        if (wFormatTag == WaveAudioFile.WAVE_FORMAT_PCM || wFormatTag == WaveAudioFile.WAVE_FORMAT_IEEE_FLOAT) {

            // write the size of the chunk
            setInt32Lsb(x, 0, formatChunkSize);
            dos.write(x);

            // PCM header
            // WORD  wFormatTag
            // WORD  nChannels
            // DWORD nSamplesPerSec
            // DWORD nAvgBytesPerSec
            // WORD  nBlockAlign
            // WORD  wBitsPerSample

            // write the wave format
            setInt16Lsb(x, 0, wFormatTag);
            dos.write(x, 0, 2);

            // channels
            setInt16Lsb(x, 0, channels);
            dos.write(x, 0, 2);

            // sample rate
            setInt32Lsb(x, 0, sampleRate);
            dos.write(x);

            // frame size
            int headerAlign = frameSize;
            // Average bytes per second is rate times frame size, e.g. 44100 * 4 = 176400.
            long headerAvgBytesPerSec = sampleRate * frameSize;
            int headerBPS = sampleBits;

            // avg bytes per sec
            setInt32Lsb(x, 0, (int) headerAvgBytesPerSec);
            dos.write(x);

            // sample alignment
            setInt16Lsb(x, 0, headerAlign);
            dos.write(x, 0, 2);

            // bits per sample
            setInt16Lsb(x, 0, headerBPS);
            dos.write(x, 0, 2);

            // < write the size of the extension
            if (wFormatTag != WaveAudioFile.WAVE_FORMAT_PCM) {
                int cbSize = 0;
                setInt16Lsb(x, 0, cbSize);
                dos.write(x, 0, 2);
            }
        }
        else {

            // must not happen.
            throw new IOException("Unsupported wave format: #" + wFormatTag);
        }

        // write the data chunk
        dos.write(WaveAudioFile.DATA_TAG);
        // The data chunk length is the byte count, not the frame count.
        setInt32Lsb(x, 0, (int) this.dataLen);
        dos.write(x);

        // flush
        dos.flush();
        baos.flush();

        // get the head
        byte[] head = baos.toByteArray();
        // The whole header is built in memory first, so on the first write it reaches the file in
        // one seek and write under the lock.
        dos.close();

        // write
        synchronized (this.raf) {
            if (this.dataOfs < 0L) {
                this.raf.seek(0L);
                this.raf.write(head, 0, head.length);
            }
            else {
                // The existing layout is kept, so only the RIFF size and data length are updated.
                setInt32Lsb(x, 0, (int) (this.dataOfs - 8 + this.dataLen));
                this.raf.seek(4L);
                this.raf.write(x);
                setInt32Lsb(x, 0, (int) this.dataLen);
                this.raf.seek(this.dataOfs - 4L);
                this.raf.write(x);
            }
        }

        // set the data offset
        if (this.dataOfs < 0L) {
            this.dataOfs = head.length;
        }
    }

    /**
     * Get the path of the file, or null.
     * 
     * @see com.dravivik.util.sound.AudioFile#getPath()
     */
    public String getPath()
    {
        File f = file;
        return (f == null) ? null : f.getPath();
    }

    /**
     * Get the file, or null.
     * 
     * @see com.dravivik.util.sound.AudioFile#getFile()
     */
    public File getFile()
    {
        return (this.file);
    }

    /**
     * Get the i-th 16-bit value with low byte first.
     * 
     * @param arr
     *            the array
     * @param o
     *            the offset
     * @return the 16-bit integer
     */
    private static int getInt16Lsb(byte[] arr, int o)
    {
        return (arr[o] & 0xFF) | (arr[o + 1] << 8);
    }

    /**
     * Set the i-th 16-bit value with lsb first.
     * 
     * @param arr
     *            the array
     * @param o
     *            the offset
     * @param v
     *            the value
     */
    private static void setInt16Lsb(byte[] arr, int o, int v)
    {
        arr[o] = (byte) (v & 0xFF);
        arr[o + 1] = (byte) ((v >> 8) & 0xFF);
    }

    /**
     * Get the i-th int (32-bit) with lsb first.
     * 
     * @param arr
     *            the array
     * @param o
     *            the offset
     * @return the 32-bit integer
     */
    private static int getInt32Lsb(byte[] arr, int o)
    {
        // The top byte needs no mask, because the shift by 24 pushes its sign-extension bits out
        // of the int.
        return (arr[o] & 0xFF) | ((arr[o + 1] & 0xFF) << 8) | ((arr[o + 2] & 0xFF) << 16) | (arr[o + 3] << 24);
    }

    /**
     * Set the i-th 32-bit value with lsb first.
     * 
     * @param arr
     *            the array
     * @param o
     *            the offset
     * @param v
     *            the value
     */
    private static void setInt32Lsb(byte[] arr, int o, int v)
    {
        // Lowest byte first: 0x12345678 is stored as 78 56 34 12.
        arr[o] = (byte) (v & 0xFF);
        arr[o + 1] = (byte) ((v >> 8) & 0xFF);
        arr[o + 2] = (byte) ((v >> 16) & 0xFF);
        arr[o + 3] = (byte) ((v >> 24) & 0xFF);
    }

}
