package com.dravivik.util.media.mp3;

import com.dravivik.util.sound.FormatConversionProviderWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Format converter for MP3 format.
 */
public class Mp3FormatConversionProvider extends FormatConversionProviderWrapper
{
  /**
   * Loaded by name at run time, so this class loads without that library on the class path.
   */
  private static final String CONVERTER_CLASS = "javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider";

  private static final Logger logger = Logger.getLogger(Mp3FormatConversionProvider.class.getName());

  /** Constructor. */
  public Mp3FormatConversionProvider()
  {
    // Any failure, including a missing class (an Error), is caught. The codec then stays unset.
    try
    {
      // First, try to load MPEG Audio converter.
      Class clazz = Class.forName(CONVERTER_CLASS);
      FormatConversionProvider c = (FormatConversionProvider)clazz.newInstance();
      setCodec(c);
    }
    catch(Throwable e)
    {
      // Unable to load converter. Log this.
      logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @return Source encodings.
   */
  public AudioFormat.Encoding[] getSourceEncodings()
  {
    // This and the following overrides only delegate. Only isConversionSupported(AudioFormat,
    // AudioFormat) adds a rule of its own.
    return super.getSourceEncodings();
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @return Target encodings.
   */
  public AudioFormat.Encoding[] getTargetEncodings()
  {
    return super.getTargetEncodings();
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param sourceEncoding
   * @return Boolean
   */
  public boolean isSourceEncodingSupported(AudioFormat.Encoding sourceEncoding)
  {
    return super.isSourceEncodingSupported(sourceEncoding);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param targetEncoding
   * @return Boolean
   */
  public boolean isTargetEncodingSupported(AudioFormat.Encoding targetEncoding)
  {
    return super.isTargetEncodingSupported(targetEncoding);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param sourceFormat
   * @return Target encodings.
   */
  public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat)
  {
    return super.getTargetEncodings(sourceFormat);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param targetEncoding
   * @param sourceFormat
   * @return Boolean
   */
  public boolean isConversionSupported(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat)
  {
    return super.isConversionSupported(targetEncoding, sourceFormat);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param targetEncoding
   * @param sourceFormat
   * @return Target formats.
   */
  public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat)
  {
    return super.getTargetFormats(targetEncoding, sourceFormat);
  }

  /**
   * Override FormatConversionProvider method. This implementation doesn't allow change of sample rate.
   * 
   * @param targetFormat
   * @param sourceFormat
   * @return Boolean
   */
  public boolean isConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat)
  {
    // Null formats answer false instead of being passed to the delegate.
    if ((targetFormat == null) || (sourceFormat == null))
    {
      return false;
    }

    // Sample rate must be retained unless the target rate is unspecified.
    float targetRate = targetFormat.getSampleRate();
    float sourceRate = sourceFormat.getSampleRate();
    // A target rate of zero or below, such as AudioSystem.NOT_SPECIFIED (-1), counts as
    // unspecified. Example: a source at 44100 Hz with a target of 22050 Hz gives false, while a
    // target of -1 goes to the delegate.
    if ((targetRate != sourceRate) && (targetRate > 0))
    {
      return false;
    }

    return super.isConversionSupported(targetFormat, sourceFormat);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param targetEncoding
   * @param sourceStream
   * @return Converted stream.
   */
  public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream)
  {
    // The sample-rate rule is not applied here; the request goes to the delegate as given.
    return super.getAudioInputStream(targetEncoding, sourceStream);
  }

  /**
   * Override FormatConversionProvider method.
   * 
   * @param targetFormat
   * @param sourceStream
   * @return Converted stream.
   */
  public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream)
  {
    // The sample-rate rule is not applied here; the request goes to the delegate as given.
    return super.getAudioInputStream(targetFormat, sourceStream);
  }
}
