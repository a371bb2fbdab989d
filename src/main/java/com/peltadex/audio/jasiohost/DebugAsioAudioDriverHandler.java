/*
 * Logs each driver callback, tagged with the driver's name, and then passes it on unchanged to
 * AsioAudioDriverHandler. For bufferSwitch it also counts underruns by comparing each reported
 * sample position with the position predicted by the previous callback. The count can be read or
 * cleared.
 */
package com.peltadex.audio.jasiohost;

import com.dravivik.util.Clock;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.peltadex.audio.AudioProcessor;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugAsioAudioDriverHandler extends AsioAudioDriverHandler
{
    private static final Logger logger = Logger.getLogger(DebugAsioAudioDriverHandler.class.getName());
    
    private final String name;
    private final int bufSize;
    /**
     * This is the position the next bufferSwitch should report. It starts at 0, so a first
     * callback at any other position counts as one underrun.
     */
    private volatile long expectedPos;
    private volatile int underruns;
    
    public DebugAsioAudioDriverHandler(AsioAudioEngine engine, AsioDriver driver, int bufSize, float frameRate, Clock clock,
		AudioProcessor[] processors) throws Exception
	{
		super(engine, driver, bufSize, frameRate, clock, processors);
		this.name = driver.getName();
		this.bufSize = bufSize;
	}
    
    public void bufferSizeChanged(int bufferSize)
    {
    	if(logger.isLoggable(Level.FINE)) logger.fine("bufferSizeChanged["+name+"]: "+bufferSize);
    	super.bufferSizeChanged(bufferSize);
    }

    public void bufferSwitch(long sampleTime, long samplePosition, Set<AsioChannel> activeChannels)
    {
    	if(logger.isLoggable(Level.FINEST)) logger.finest(
    			"bufferSwitch["+name+"]:"+
    			" sampleTime="+sampleTime+
    			", samplePosition="+samplePosition+
    			", expectedPosition="+expectedPos+
    			", underruns="+underruns+
    			"");
    	// Example with bufSize 256: a callback at 1024 predicts 1280, and if the next one reports
    	// 1536 instead, the count goes up by one.
    	if(samplePosition != expectedPos) underruns++;
    	super.bufferSwitch(sampleTime, samplePosition, activeChannels);
    	// The prediction is based on the position reported by this callback, so one mismatch
    	// counts once rather than in every later callback.
    	expectedPos = samplePosition+bufSize;
    }

    public void latenciesChanged(int inputLatency, int outputLatency)
    {
    	if(logger.isLoggable(Level.FINE)) logger.fine(
    			"latenciesChanged["+name+"]:"+
    			" inputLatency="+inputLatency+
    			", outputLatency="+outputLatency+
    			"");
    	super.latenciesChanged(inputLatency, outputLatency);
    }

    public void resetRequest()
    {
    	if(logger.isLoggable(Level.FINE)) logger.fine("resetRequest["+name+"]");
    	super.resetRequest();
    }

    public void resyncRequest()
    {
    	if(logger.isLoggable(Level.FINE)) logger.fine("resyncRequest["+name+"]");
    	super.resyncRequest();
    }

    public void sampleRateDidChange(double sampleRate)
    {
    	if(logger.isLoggable(Level.FINE)) logger.fine("sampleRateDidChange["+name+"]: "+sampleRate);
    	super.sampleRateDidChange(sampleRate);
    }
    
    public int getUnderruns()
    {
    	return underruns;
    }
    
    public void resetUnderruns()
    {
    	underruns = 0;
    }
}
