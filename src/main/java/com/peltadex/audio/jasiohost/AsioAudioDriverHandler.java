package com.peltadex.audio.jasiohost;

import com.dravivik.util.Clock;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioDriverListener;
import com.peltadex.audio.AudioProcessor;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An object to handle the callback functions specified by the ASIO protocol.  This implementation
 * allows users to specify individual audio processors for each AudioEngine that executes the driver.
 * Each engine may have multiple physical audio devices (or ASIO devices) associated with it and the
 * processors assigned to this class act as a sort-of wrapper for them.
 * <p>
 * Processing can occur synchronous to the callback (default case) or asynchronously.  As this class
 * does not allocate it's buffers, it is up to the individual audio processors to worry about
 * synchronization and double/triple buffering and for properly routing audio through them as necessary.
 * As such, there is no out-of-box support for things such as sample rate conversion.  
 * 
 * @see com.synthbot.jasiohost.AsioDriverListener
 * @see <a href="http://asio.steinberg.net/en/faq/">http://asio.steinberg.net/en/faq/</a>
 */
public class AsioAudioDriverHandler implements AsioDriverListener
{
    private static final Logger logger = Logger.getLogger(AsioAudioDriverHandler.class.getName());
    
    private final AsioAudioEngine engine;
    private final AsioDriver driver;
    /**
     * Fixed at construction. bufferSizeChanged only forwards to the engine, so the frame count
     * given to processors never changes for this handler.
     */
    private final int frames;
    private final AudioProcessor[] processors;
    /**
     * Length is cached; the array itself is not copied, so the caller's array decides which
     * processors run.
     */
    private final int processorCount;
    private final Clock clock;
    
    /**
     * frameRate is not stored. A null processors array throws NullPointerException here.
     */
    public AsioAudioDriverHandler(AsioAudioEngine engine, AsioDriver driver, int bufSize, float frameRate, Clock clock,
        AudioProcessor[] processors) throws Exception
    {
        this.engine = engine;
        this.driver = driver;
        this.frames = bufSize;
        this.processors = processors;
        this.processorCount = processors.length;
        this.clock = clock;
    }
    
    /**
     * Called when the driver encounters a serious error.  The driver should be reinitialized.
     */
    public void resetRequest()
    {
        engine.resetRequest();
    }

    /**
     * Called by the driver when it needs to be reinitialized because one or more properties 
     * of the driver, such as latencies, have changed.
     */
    public void resyncRequest()
    {
        engine.resyncRequest();
    }

    /**
     * Called when the driver's buffer size changes while the buffers are active.
     */
    public void bufferSizeChanged(int bufferSize)
    {
        engine.bufferSizeChanged(bufferSize);
    }

    /**
     * Called when the driver's sample rate changes.
     */
    public void sampleRateDidChange(double sampleRate)
    {
        engine.sampleRateChanged(sampleRate);
    }

    /**
     * Called when the driver's latencies change.
     */
    public void latenciesChanged(int inputLatency, int outputLatency)
    {
        engine.latenciesChanged(inputLatency, outputLatency);
    }

    /**
     * Called when the audio thread needs to fill the buffers.  This method
     * passes the current time and buffer size along to the assigned
     * AudioProcessor instances.
     */
    public void bufferSwitch(long sampleTime, long samplePosition, Set<AsioChannel> activeChannels)
    {
        // The driver's sampleTime is discarded in favour of the Clock's nanoseconds;
        // samplePosition and activeChannels are not used.
        try
        {
            //replace the sample time with the Clock's current time in nanoseconds
            sampleTime = clock.nanos();

            //TODO: may want to do this with a queue of some kind... might be a better way
            for(int i = 0; i<processorCount;)
                processors[i++].process(sampleTime, frames);
        } catch(Throwable e)
        {
            //catch and log the exception; there isn't a way to recover from a
            //non-ASIO error within the scope of a native callback function;
            //the ASIO buffers will simply contain uninitialized sample data
            logger.log(Level.SEVERE, e.getMessage(), e);
            // A failing processor stops the processors after it from running for this buffer; the
            // engine is told on every failure.
            engine.bufferSwitchError(e);
        }
    }
    
    public void shutdownAudioProcessors()
    {
        // Each shutdown is caught on its own, so one failure does not keep the rest from shutting
        // down.
        for(int i = 0; i<processorCount; i++)
            try { processors[i].shutdown(); } catch(Exception e) { logger.log(Level.SEVERE, e.getMessage(), e); }
    }

    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    protected AsioDriver getDriver()
    {
        return driver;
    }
    
    // </editor-fold>
}
