/*
 * Runs the capture loop for the engine. Each pass reads one buffer of bytes from a TargetDataLine
 * into the shared sample buffer and then calls every audio processor in array order, passing the
 * time the buffer began and its frame count. The loop ends when the inherited process flag becomes
 * false, or when a read returns less than one whole frame. Afterwards the line is flushed and
 * stopped, each processor is shut down, and the thread is unregistered from the thread manager.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.TargetDataLine;

public class JSoundAudioReader extends JSoundAudioThread
{
  private static final Logger logger = Logger.getLogger( JSoundAudioReader.class.getName() );
  
  private final TargetDataLine line;
  private final ByteArraySampleBuffer rsb;
  private final AudioProcessor[] processors;
  private final Clock clock;
  private final double frameRate;
  /**
   * Frames per buffer: samples divided by channels. For example, 2048 samples / 2 channels = 512
   * frames.
   */
  private final int bufferSize;
  
  public JSoundAudioReader( String name, int threadPrio, TargetDataLine line,
      ByteArraySampleBuffer rsb, AudioProcessor[] processors, Clock clock,
      ThreadManager threadManager )
  {
    super( name, threadPrio, threadManager );
    this.line = line;
    this.rsb = rsb;
    this.processors = processors;
    this.clock = clock;
    frameRate = rsb.getFrameRate();
    bufferSize = rsb.getSamples() / rsb.getChannels();
  }
  
  public void run()
  {
    try
    {
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "JSoundAudioReader started: " + this );
      }
      
      if ( threadManager != null )
      {
        threadManager.registerThread( Thread.currentThread() );
      }
      
      final int byteLength = this.rsb.getByteLength();
      final AudioProcessor[] procs = this.processors;
      final int processorCount = procs.length;
      final int bufferFrames = this.bufferSize;
      // At 48000 Hz one frame lasts about 20833.33 ns, and a 512-frame buffer lasts
      // round(10666666.67) = 10666667 ns.
      final double frameNanos = 1000000000.0 / this.frameRate;
      final long bufferNanos = Math.round( ( double ) bufferFrames * frameNanos );
      
      final int channels = this.rsb.getChannels();
      final int frameSize = channels * this.rsb.getSampleSize();
      
      // The line is started on this thread so that capture begins right before the first blocking
      // read.
      this.line.start();
      
      while ( process )
      {
        // TargetDataLine.read blocks until the whole buffer is filled, and returns early with
        // fewer bytes once the line is stopped, flushed or closed.
        final int bytesRead = this.line.read( this.rsb.array(), 0, byteLength );
        
        final long now = this.clock.nanos();
        
        if ( bytesRead == byteLength )
        {
          for ( int i = 0; i < processorCount; i++ )
          {
            // The clock is read after the data arrives, so subtracting the buffer duration gives
            // the time at which the buffer's first frame was captured.
            procs[i].process( now - bufferNanos, bufferFrames );
          }
        }
        else
        {
          // Handle the residual sample buffer
          final int frames = bytesRead / frameSize;
          if ( frames < 1 )
          {
            // End has been reached
            break;
          }
          
          for ( int i = 0; i < processorCount; i++ )
          {
            procs[i].process( now - ( long ) ( frames * frameNanos ), frames );
          }
        }
      }
    }
    catch ( Throwable e )
    {
      logger.log( Level.SEVERE, e.getMessage(), e );
    }
    finally
    {
      if ( this.line != null )
      {
        if ( logger.isLoggable( Level.FINER ) )
        {
          logger.finer( "Flushing TargetDataLine: " + this.line );
        }
        
        this.line.flush();
        
        if ( logger.isLoggable( Level.FINER ) )
        {
          logger.finer( "Stopping TargetDataLine: " + this.line );
        }
        
        this.line.stop();
        
        if ( logger.isLoggable( Level.FINER ) )
        {
          logger.finer( "TargetDataLine stopped: " + this.line );
        }
      }
      
      // Each processor's shutdown has its own try, so one failure does not skip the others.
      for ( int i = 0; i < processors.length; i++ )
      {
        try
        {
          this.processors[ i ].shutdown();
        }
        catch ( Exception e )
        {
          logger.log( Level.SEVERE, e.getMessage(), e );
        }
      }
      
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "JSoundAudioReader stopped: " + this );
      }
      
      if ( threadManager != null )
      {
        threadManager.unregisterThread( Thread.currentThread() );
      }
    }
  }
}
