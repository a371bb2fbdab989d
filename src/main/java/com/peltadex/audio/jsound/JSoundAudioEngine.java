/*
 * Runs Java Sound capture or playback for one JSound sync group. prepare or
 * activateJSoundAudioDevice binds the engine to a single JSoundAudioSupport under the object lock,
 * collects the ports connected to the group, opens a mixer and data line through
 * AudioSystemManager, sizes the group's wrapper and attaches a byte sample buffer to the wrapper
 * port at index 0. startJSoundDriver then builds the processor chain and runs it on a reader or
 * writer thread. deactivateJSoundDriver stops that thread, closes the lines, clears the shared
 * fields and resets the support, and it also runs as rollback when preparing or starting fails.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundUtil;
import com.peltadex.audio.AudioContext;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.impl.AbstractAudioEngine;
import com.peltadex.audio.impl.AudioContextImpl;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.audio.impl.SampleBufferProxy;
import com.peltadex.audio.impl.Wrapper;
import com.peltadex.audio.impl.WrapperInputPort;
import com.peltadex.audio.impl.WrapperOutputPort;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * <code>JSoundAudioEngine</code> is the core class for audio support
 * using the Java Sound API.
 */
public class JSoundAudioEngine extends AbstractAudioEngine
{
  private static final Logger logger = Logger.getLogger( JSoundAudioEngine.class.getName() );
  
  /**
   * Used in thread names and in toString so each engine's threads and log lines can be told apart.
   */
  private final String name;
  private final Clock clock;
  private final ThreadManager threadManager;
  private final int threadPriority;
  
  /**
   * The support this engine is bound to; non-null means prepared. It is compared by identity, so
   * one support at a time can be bound and other supports are refused until deactivation.
   */
  private JSoundAudioSupport jsoundAudioSupport;
  private JSoundAudioSyncGroup jsoundSyncGroup;
  private AudioContextImpl audioContext;
  private AudioSystemManager audioSystemManager;
  private Mixer mixer;
  private SourceDataLine sourceDataLine;
  private TargetDataLine targetDataLine;
  /**
   * Set only after a data line is opened; it stays null when preparation found nothing to connect
   * or no mixer, and startJSoundDriver then returns without creating a thread.
   */
  private Wrapper syncGroupWrapper;
  private JSoundSourceInfo jsoundSourceInfo;
  private JSoundTargetInfo jsoundTargetInfo;
  private JSoundAudioThread audioThread;
  
  /**
   * Stores information about the source of the audio system.
   */
  protected class JSoundSourceInfo
  {
    /**
     * The wrapper output port index, held next to the enabled downstream ports and their sync
     * groups; the two arrays are filled in the same order, so entry k of each belongs to the same
     * connection.
     */
    protected final JSoundAudioOutputPort sourcePort;
    protected final int sourcePortIndex;
    protected final AudioInputPort[] targetPorts;
    protected final AudioSyncGroup[] targetGroups;
    /**
     * Assigned after the line is opened; only the data line and sample buffer change after
     * construction.
     */
    protected TargetDataLine dataLine;
    protected ByteArraySampleBuffer sampleBuffer;
    
    public JSoundSourceInfo( JSoundAudioOutputPort sourcePort, int sourcePortIndex,
        AudioInputPort[] targetPorts, AudioSyncGroup[] targetGroups )
    {
      this.sourcePort = sourcePort;
      this.sourcePortIndex = sourcePortIndex;
      this.targetPorts = targetPorts;
      this.targetGroups = targetGroups;
    }
  }
  
  /**
   * Stores information about the target of the audio system.
   */
  protected class JSoundTargetInfo
  {
    /**
     * The playback side: the single upstream output port and its sync group feeding the engine's
     * input port, plus the line and buffer assigned during preparation.
     */
    protected final AudioOutputPort sourcePort;
    protected final AudioSyncGroup sourceGroup;
    protected final JSoundAudioInputPort targetPort;
    protected final int targetPortIndex;
    protected SourceDataLine dataLine;
    protected ByteArraySampleBuffer sampleBuffer;
    
    public JSoundTargetInfo( AudioOutputPort sourcePort, AudioSyncGroup sourceGroup,
        JSoundAudioInputPort targetPort, int targetPortIndex )
    {
      this.sourcePort = sourcePort;
      this.sourceGroup = sourceGroup;
      this.targetPort = targetPort;
      this.targetPortIndex = targetPortIndex;
    }
  }
  
  /**
   * Creates a new JSoundAudioEngine.
   *
   * @param name the name of the engine
   * @param clock the clock to be use by the engine
   * @param threadManager the thread manager responsible of this engine, if any
   * @param threadPriority the priority of the worker thread
   * @param config the configuration of the engine
   */
  public JSoundAudioEngine( String name, Clock clock, ThreadManager threadManager,
      int threadPriority, AudioEngineConfig config )
  {
    super( config );
    
    this.name = name;
    this.clock = clock;
    this.threadManager = threadManager;
    this.threadPriority = threadPriority;
  }
  
  public String toString()
  {
    return super.toString() + "[" + name + "]";
  }
  
  /**
   * A null group or a group that is not a JSoundAudioSyncGroup is rejected before anything is
   * bound. The work is delegated to prepareJSoundDriver, whose return value is ignored here.
   */
  public void prepare( AudioSyncGroup group, AudioContext context )
    throws AudioException
  {
    AudioContextImpl syncGroupContext = getAudioContextImpl( context );
    
    if ( ( group == null ) || ( ! ( group instanceof JSoundAudioSyncGroup ) ) )
    {
      throw new AudioException( "Invalid AudioSyncGroup: " + group );
    }
    JSoundAudioSyncGroup jsoundGroup = ( JSoundAudioSyncGroup ) group;
    JSoundAudioSupport jsoundSupport = jsoundGroup.getJSoundSupport();
    
    prepareJSoundDriver( jsoundSupport, syncGroupContext );
  }
  
  public void start()
  throws AudioException
  {
    startJSoundDriver();
  }
  
  /**
   * Builds a fresh context from the device's studio, then starts the driver only when
   * prepareJSoundDriver returned true. A repeat call with the already bound support, or a device
   * with nothing connected or no mixer, therefore starts nothing.
   */
  final void activateJSoundAudioDevice( JSoundDevice device, JSoundAudioSyncGroup syncGroup )
    throws StudioException
  {
    Studio studio = device.getStudio();
    if ( studio == null )
    {
      throw new StudioException( "Device is not assigned to a studio: " + device );
    }
    
    // Prepare the audio system
    JSoundAudioSupport jsoundSupport = syncGroup.getJSoundSupport();
    AudioContextImpl syncGroupContext = createAudioContextImpl( studio );
    boolean prepared = prepareJSoundDriver( jsoundSupport, syncGroupContext );
    
    if ( prepared )
    {
      startJSoundDriver();
    }
  }
  
  final void deactivateJSoundAudioDevice( JSoundDevice device,
      JSoundAudioSyncGroup syncGroup ) throws AudioException
  {
    JSoundAudioSupport jsoundSupport = syncGroup.getJSoundSupport();
    
    deactivateJSoundDriver( jsoundSupport );
  }
  
  /**
   * Returns true only when a line was opened and buffers were attached. It returns false when the
   * same support is already bound, or when there is nothing to open. Binding happens under the
   * lock before any slow device work, so a concurrent call with a different support fails fast
   * instead of opening a second line.
   */
  protected boolean prepareJSoundDriver( JSoundAudioSupport support,
      AudioContextImpl syncGroupContext ) throws AudioException
  {
    JSoundAudioSyncGroup syncGroup;
    synchronized ( this )
    {
      // An identity match makes a repeated prepare a no-op, which lets activateJSoundAudioDevice
      // skip a second start.
      if ( jsoundAudioSupport == support )
      {
        // Already prepared
        return false;
      }
      
      if ( jsoundAudioSupport != null )
      {
        throw new AudioException( "JSoundAudioEngine is already activated: " + this );
      }
      
      // Check sync group
      syncGroup = support.getJSoundAudioSyncGroup();
      if ( syncGroup == null )
      {
        throw new AudioException( "No JSoundAudioSyncGroup available: " + support );
      }
      // A group owned by another engine is refused, so the fields below always describe this
      // engine's own group.
      JSoundAudioEngine engine = syncGroup.getJSoundEngine();
      if ( engine != this )
      {
        throw new AudioException( "Invalid JSoundAudioEngine: " + engine + " != " + this );
      }
      
      jsoundAudioSupport = support;
      jsoundSyncGroup = syncGroup;
      audioContext = syncGroupContext;
    }
    
    boolean success = false;
    try
    {
      // Find JSound source
      JSoundSourceInfo sourceInfo = null;
      JSoundAudioOutputPort jsoundOutputPort = syncGroup.getJSoundAudioOutputPort();
      if ( jsoundOutputPort != null )
      {
        List targetPortList = new LinkedList();
        List targetGroupList = new LinkedList();
        Connection[] conns = jsoundOutputPort.getConnections();
        // Connections whose partner is null, whose device is disabled, or that have no audio
        // support or sync group are skipped. A partner that is not an audio input port aborts the
        // whole preparation: the StudioException is wrapped by the generic catch and the finally
        // block rolls back the binding.
        for ( int k = 0; k < conns.length; k++ )
        {
          Port partner = conns[k].getPartner( jsoundOutputPort );
          if ( partner == null ) continue;
          
          if ( ! ( partner instanceof AudioInputPort ) )
          {
            throw new StudioException( "Unsupported partner port: " + partner );
          }
          
          AudioInputPort destPort = ( AudioInputPort ) partner;
          
          Device destDevice = destPort.getDevice();
          if ( ! destDevice.isEnabled() ) continue;
          
          AudioSupport destSupport = destPort.getAudioSupport();
          if ( destSupport == null ) continue;
          
          AudioSyncGroup destGroup = destSupport.getAudioSyncGroup( destPort );
          if ( destGroup == null ) continue;
          
          targetPortList.add( destPort );
          targetGroupList.add( destGroup );
        }
        
        if ( ! targetPortList.isEmpty() )
        {
          AudioInputPort[] targetPorts = ( AudioInputPort[] ) targetPortList.toArray(
              new AudioInputPort[ targetPortList.size() ] );
          AudioSyncGroup[] targetGroups = ( AudioSyncGroup[] ) targetGroupList.toArray(
              new AudioSyncGroup[ targetGroupList.size() ] );
          
          // Index 0 matches wrapper.getOutputPortAt(0) used later to attach the capture buffer.
          sourceInfo = new JSoundSourceInfo( jsoundOutputPort, 0,
              targetPorts, targetGroups );
        }
      }
      
      // Find JSound target
      JSoundTargetInfo targetInfo = null;
      JSoundAudioInputPort jsoundInputPort = syncGroup.getJSoundAudioInputPort();
      if ( jsoundInputPort != null )
      {
        // Playback needs the one source port feeding this input. Each missing link (no source,
        // disabled device, no support, no group) leaves targetInfo null instead of failing.
        AudioOutputPort sourcePort = jsoundInputPort.getSourcePort();
        
        if ( sourcePort != null )
        {
          Device sourceDevice = sourcePort.getDevice();
          if ( sourceDevice.isEnabled() )
          {
            AudioSupport sourceSupport = sourcePort.getAudioSupport();
            if ( sourceSupport != null )
            {
              AudioSyncGroup sourceGroup = sourceSupport.getAudioSyncGroup( sourcePort );
              if ( sourceGroup != null )
              {
                targetInfo = new JSoundTargetInfo( sourcePort, sourceGroup,
                    jsoundInputPort, 0 );
              }
            }
          }
        }
      }
      
      // success is set before returning so the finally block does not undo the binding. The engine
      // stays bound with a null syncGroupWrapper, which startJSoundDriver treats as nothing to
      // start.
      if ( ( sourceInfo == null ) && ( targetInfo == null ) )
      {
        // No source & target found... no need to prepare anything
        success = true;
        return false;
      }
      
      // Load JSound line properties
      JSoundDevice jsoundDevice = support.getDevice();
      JSoundLineProperties lineProps = jsoundDevice.getLineProperties();
      JSoundMixerProperties mixerProps = ( lineProps == null ? null : lineProps.getMixerProperties() );
      // A device without line or mixer properties is handled like the no-connection case: the
      // engine stays bound but no line is opened.
      if ( mixerProps == null )
      {
        success = true;
        return false;
      }
      
      Mixer.Info mixerInfo = mixerProps.getMixerInfo();
      
      audioSystemManager = AudioSystemManager.getInstance();
      mixer = audioSystemManager.openMixer( mixerInfo );
      Line.Info lineInfo = lineProps.getLineInfo();
      
      AudioFormat audioFormat = jsoundDevice.getAudioFormat();
      float frameRate = audioFormat.getFrameRate();
      int channels = audioFormat.getChannels();
      int frameSize = audioFormat.getFrameSize();
      int bufferFrames = jsoundDevice.getBufferSize();
      // Lines are sized in bytes. For example, 1024 frames of 16-bit stereo with a 4-byte frame
      // size give a 4096-byte line buffer.
      int bufferBytes = bufferFrames * frameSize;
      int procBufferFrames = bufferFrames;
      
      // When a capture source exists, only the capture line is opened and the playback info gets
      // no line. startJSoundDriver makes the same choice, creating a reader whenever source info
      // is present.
      if ( sourceInfo != null )
      {
        targetDataLine = audioSystemManager.openTargetDataLine( mixer, lineInfo, audioFormat, bufferBytes );
        
        sourceInfo.dataLine = targetDataLine;
      }
      else
      {
        mixer = audioSystemManager.openMixer( mixerInfo );
        sourceDataLine = audioSystemManager.openSourceDataLine( mixer, lineInfo, audioFormat, bufferBytes );
        
        targetInfo.dataLine = sourceDataLine;
      }
      
      // The wrapper is given the device's frame rate and buffer size, so processors work in blocks
      // of exactly one line buffer.
      Wrapper wrapper = syncGroupContext.getGroupWrapper( syncGroup );
      wrapper.setFrameRate( frameRate );
      wrapper.setBufferSize( procBufferFrames );
      
      syncGroupWrapper = wrapper;
      jsoundSourceInfo = sourceInfo;
      jsoundTargetInfo = targetInfo;
      
      // guessSampleType returns null for formats it cannot map. The plain Exception thrown here is
      // converted to an AudioException by the generic catch below.
      SampleType sampleType = SoundUtil.guessSampleType( audioFormat );
      if ( sampleType == null )
      {
        throw new Exception( "Unsupported audio format: " + audioFormat );
      }
      
      if ( procBufferFrames < 1 )
      {
        throw new AudioException( "Invalid process buffer size: " + procBufferFrames );
      }
      
      // The buffer holds interleaved samples. For example, 1024 frames × 2 channels = 2048
      // samples.
      int samples = procBufferFrames * channels;
      
      if ( sourceInfo != null )
      {
        // The same buffer is handed to the reader thread and, through the proxy, to the wrapper
        // output port. Bytes the reader puts into it are therefore what the connected downstream
        // ports see.
        ByteArraySampleBuffer rsb = sampleType.createByteArraySampleBuffer(
            channels, frameRate, samples );
        
        // Retrieve the wrapper output
        WrapperOutputPort outputPort = wrapper.getOutputPortAt( 0 );
        
        // Connect the sample buffer to the output port
        SampleBufferProxy bufferProxy = new SampleBufferProxy( outputPort, rsb );
        outputPort.setSampleBufferProxy( bufferProxy );
        
        sourceInfo.sampleBuffer = rsb;
      }
      
      // On the playback side, the buffer created here is attached to wrapper input 0.
      // startJSoundDriver later reads the input's proxy back to find the writer's source buffer.
      if ( targetInfo != null )
      {
        ByteArraySampleBuffer rsb = sampleType.createByteArraySampleBuffer(
            channels, frameRate, samples );
        
        // Retrieve the wrapper input
        WrapperInputPort inputPort = wrapper.getInputPortAt( 0 );
        
        // Connect the sample buffer to the input port
        SampleBufferProxy bufferProxy = new SampleBufferProxy( inputPort, rsb );
        inputPort.setSampleBufferProxy( bufferProxy );
        
        targetInfo.sampleBuffer = rsb;
      }
      
      // Runs only after the wrapper has its rate, size and buffers, and receives the same context
      // the engine keeps in audioContext.
      prepareAudioSyncGroup( jsoundSyncGroup, syncGroupContext );
      
      success = true;
      
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "JSound engine prepared: " + this );
      }
      return true;
    }
    catch ( AudioException e )
    {
      logger.log( Level.SEVERE, e.getMessage(), e );
      throw e;
    }
    catch ( Exception e )
    {
      logger.log( Level.SEVERE, e.getMessage(), e );
      throw new AudioException( e );
    }
    finally
    {
      // Any failure after binding undoes the binding, stops a thread if one exists and closes
      // whatever lines were opened. Errors raised during this rollback are only logged, so the
      // original exception still propagates.
      if ( ! success )
      {
        try
        {
          deactivateJSoundDriver( support );
        }
        catch ( Exception e )
        {
          logger.log( Level.SEVERE, e.getMessage(), e );
        }
      }
    }
  }
  
  /**
   * Requires a prior successful prepare; a null syncGroupWrapper means preparation opened nothing,
   * so returning quietly is the expected case.
   */
  protected void startJSoundDriver()
  throws AudioException
  {
    JSoundAudioSupport support;
    synchronized ( this )
    {
      support = jsoundAudioSupport;
      if ( support == null )
      {
        throw new AudioException( "JSoundAudioEngine is not prepared: " + this );
      }
      if ( syncGroupWrapper == null )
      {
        // Nothing to connect or no mixer configured, so there is nothing to start
        return;
      }
    }
    
    boolean success = false;
    try
    {
      if ( syncGroupWrapper.isStarted() )
      {
        throw new AudioException( "JSoundAudioEngine is already started: " + this );
      }
      
      // The chain is assembled as wrapper post-processors, then context processors, then wrapper
      // pre-processors. The reader calls them in exactly this array order for every buffer.
      AudioProcessor[] postProcessors = syncGroupWrapper.createPostProcessors();
      AudioProcessor[] contextProcessors = createAudioProcessors( audioContext );
      
      AudioProcessor[] preProcessors = syncGroupWrapper.createPreProcessors();
      
      LinkedList apList = new LinkedList();
      
      for ( int i = 0; i < postProcessors.length; i++ )
      {
        apList.add( postProcessors[ i ] );
      }
      
      for ( int i = 0; i < contextProcessors.length; i++ )
      {
        apList.add( contextProcessors[i] );
      }
      
      for ( int i = 0; i < preProcessors.length; i++ )
      {
        apList.add( preProcessors[ i ] );
      }
      
      AudioProcessor[] audioProcessors = ( AudioProcessor[] ) apList.toArray(
          new AudioProcessor[ apList.size() ] );
      
      ByteArraySampleBuffer rsb;
      // Capture gets a reader that fills the shared buffer from the target line. Otherwise a
      // writer gets both the wrapper input's buffer (src) and the line buffer (rsb) together with
      // the source data line.
      if ( jsoundSourceInfo != null )
      {
        rsb = jsoundSourceInfo.sampleBuffer;
        String threadName = "JSoundAudioReader-" + name;
        audioThread = new JSoundAudioReader( threadName, threadPriority, targetDataLine,
            rsb, audioProcessors, clock, threadManager );
      }
      else
      {
        rsb = jsoundTargetInfo.sampleBuffer;
        
        WrapperInputPort inputPort = syncGroupWrapper.getInputPortAt( 0 );
        SampleBufferProxy bufferProxy = inputPort.getSampleBufferProxy();
        // Without a proxy the writer would have no data to play, so start fails and the finally
        // block deactivates the engine.
        if ( bufferProxy == null )
        {
          throw new AudioException( "SampleBufferProxy not available for port: " +
              inputPort.getAudioInputPort() );
        }
        SampleBuffer src = bufferProxy.getSampleBuffer();
        
        String threadName = "JSoundAudioWriter-" + name;
        audioThread = new JSoundAudioWriter( threadName, threadPriority,
            audioProcessors, src, rsb, sourceDataLine, clock, threadManager );
      }
      
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "Creating " + audioThread + ":" +
            " name=" + name +
            ", buffer=" + rsb +
            ", frameRate=" + rsb.getFrameRate() +
            ", processors=" + audioProcessors.length );
      }
      
      if ( logger.isLoggable( Level.FINER ) )
      {
        for ( int i = 0; i < audioProcessors.length; i++ )
        {
          logger.finer( " - AudioProcessor #" + i + ": " + audioProcessors[ i ] );
        }
      }
      
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "Starting JSound thread: " + audioThread );
      }
      // The thread is started before the wrapper is marked started, so a failing thread start
      // leaves the wrapper unmarked for the rollback.
      audioThread.start();
      syncGroupWrapper.setStarted( true );
      
      // success is set before the other engines are started. A failure in startAudioEngines is
      // still logged and rethrown, but it does not tear down this engine's running thread.
      success = true;
      
      if ( logger.isLoggable( Level.FINE ) )
      {
        logger.fine( "JSound engine started: " + this );
      }
      
      startAudioEngines( audioContext );
    }
    catch ( AudioException e )
    {
      logger.log( Level.SEVERE, e.getMessage(), e );
      throw e;
    }
    catch ( Exception e )
    {
      logger.log( Level.SEVERE, e.getMessage(), e );
      throw new AudioException( e );
    }
    finally
    {
      if ( ! success )
      {
        try
        {
          deactivateJSoundDriver( support );
        }
        catch ( Exception e )
        {
          logger.log( Level.SEVERE, e.getMessage(), e );
        }
      }
    }
  }
  
  /**
   * Does nothing when support is not the bound support. The fields are copied under the lock and
   * the slow stop, join and close run outside it. Each step logs its own failure so later steps
   * still run, and the fields are always cleared at the end.
   */
  protected void deactivateJSoundDriver( JSoundAudioSupport support ) throws AudioException
  {
    JSoundAudioThread thread;
    AudioSystemManager audioMan;
    SourceDataLine sourceLine;
    TargetDataLine targetLine;
    synchronized ( this )
    {
      if ( jsoundAudioSupport != support ) return;
      
      thread = audioThread;
      audioMan = audioSystemManager;
      sourceLine = sourceDataLine;
      targetLine = targetDataLine;
    }
    
    if ( thread != null )
    {
      try
      {
        if ( logger.isLoggable( Level.FINE ) )
        {
          logger.fine( "Stopping JSound thread: " + thread );
        }
        
        // stop is followed by join, so the thread's own cleanup (flushing and stopping the line,
        // shutting down processors) finishes before the lines are closed below.
        thread.stop();
        
        thread.join();
        
        if ( logger.isLoggable( Level.FINE ) )
        {
          logger.fine( "JSound thread stopped: " + thread );
        }
      }
      catch ( Exception e )
      {
        logger.log( Level.SEVERE, e.getMessage(), e );
      }
    }
    
    if ( sourceLine != null )
    {
      try
      {
        // Lines are closed through the manager that opened them when it is known, and closed
        // directly otherwise.
        if ( audioMan != null )
        {
          audioMan.closeSourceDataLine( sourceLine );
        }
        else
        {
          sourceLine.close();
        }
      }
      catch ( Exception e )
      {
        logger.log( Level.SEVERE, e.getMessage(), e );
      }
    }
    
    if ( targetLine != null )
    {
      try
      {
        if ( audioMan != null )
        {
          audioMan.closeTargetDataLine( targetLine );
        }
        else
        {
          targetLine.close();
        }
      }
      catch ( Exception e )
      {
        logger.log( Level.SEVERE, e.getMessage(), e );
      }
    }
    
    // Clearing jsoundAudioSupport last under the lock makes the engine preparable again, either
    // with the same support or with a new one.
    synchronized ( this )
    {
      audioThread = null;
      syncGroupWrapper = null;
      targetDataLine = null;
      sourceDataLine = null;
      mixer = null;
      audioSystemManager = null;
      audioContext = null;
      
      jsoundSyncGroup = null;
      jsoundAudioSupport = null;
    }
    
    // A null support can reach this point only when the engine was unbound, and then there is
    // nothing to reset.
    if ( support != null )
    {
      support.reset();
    }
  }
}
