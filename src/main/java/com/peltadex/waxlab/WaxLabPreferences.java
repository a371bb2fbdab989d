package com.peltadex.waxlab;

import com.dravivik.util.Platform;
import com.dravivik.util.PreferencesObject;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the tuning values for threads, caches, buffers, queues and locks as plain fields with
 * getters and setters. The field initializers are the defaults, and setDefaults restores them. No
 * setter checks its argument, so zero, negative or out-of-range values are stored as given and
 * reach whatever reads them.
 */
public class WaxLabPreferences extends PreferencesObject implements Serializable, Cloneable
{
	private static final Logger logger = Platform.getLogger(WaxLabPreferences.class); 
    /**
     * Changing this number makes previously serialized instances fail to deserialize. Default
     * serialization does not run this class's field initializers. A field added later and missing
     * from an older stream comes back as 0, false or 0.0, so scratchDefaultVolume would read 0.0
     * instead of NaN.
     */
    private static final long serialVersionUID = 45965440589250L;

    /**
     * In frames per second. It is declared float, so the value is exact but is stored as 44100.0f.
     */
    public static final float DEFAULT_FRAME_RATE = 44100;
	
	/**
	 * NORM_PRIORITY - 1 is 4, one step below normal. Values passed to Thread.setPriority must lie
	 * between MIN_PRIORITY (1) and MAX_PRIORITY (10), and the setters do not enforce this.
	 */
	private int shutdownThreadPriority = Thread.NORM_PRIORITY - 1;
	
	private int modelCacheThreadPriority = Thread.NORM_PRIORITY - 1;
	/**
	 * 1000 * 60 * 1 is 60000 ms, one minute. It is computed in int and widened to long, so larger
	 * products here could overflow before the widening.
	 */
	private long modelCacheIdleTimeout = 1000 * 60 * 1;
	
	private int modelWriterThreadPriority = Thread.NORM_PRIORITY - 1;
	private long modelWriterIdleTimeout = 1000 * 60 * 1;
	
	private int modelLoaderThreadPriority = Thread.NORM_PRIORITY - 1;
	private long modelLoaderIdleTimeout = 1000 * 60 * 1;
	
	/**
	 * Worker threads default to normal priority, one step above the model cache, writer and loader
	 * threads.
	 */
	private int workerThreadPriority = Thread.NORM_PRIORITY;
	private long workerIdleTimeout = 1000 * 60 * 1;

	// line locks are not fair by default
	private boolean lineLockFair = false;

	/**
	 * Starts equal to DEFAULT_FRAME_RATE, so changing the constant changes this default as well.
	 */
	private float preferredAudioFrameRate = DEFAULT_FRAME_RATE;

	/**
	 * Like every other fairness flag here, it defaults to false.
	 */
	private boolean audioCacheFair = false;
	private int audioCachePartMillis = 1000;
	/**
	 * With 1000 ms parts, 16 parts span 16 seconds.
	 */
	private int audioCacheMaxParts = 16;
	
	private boolean mergedAudioModelFair = false;
	/**
	 * A part count with no length of its own. Unlike the cache settings, there is no matching
	 * millis field.
	 */
	private int mergedAudioModelParts = 4;

	// 7 buffers, 1000 millis each
	private boolean audioPlayerBufferFair = false;
	private int audioPlayerBufferCount = 7;
	/**
	 * Together with the count, this gives 7 × 1000 = 7000 ms, seven seconds in total.
	 */
	private int audioPlayerBufferMillis = 1000;

	// 7 buffers, 1000 millis each
	private boolean audioRecorderBufferFair = false;
	private int audioRecorderBufferCount = 7;
	private int audioRecorderBufferMillis = 1000;

	/**
	 * 0x10000 is 65536.
	 */
	private int audioConverterBufferSize = 0x10000;
	private int audioExportBufferSize = 0x10000;
	
	private boolean timecodeCacheFair = false;
	private int timecodeCachePartMillis = 1000;
	/**
	 * Same shape as the audio cache: 16 parts × 1000 ms = 16 seconds.
	 */
	private int timecodeCacheMaxParts = 16;
	
	// 7 buffers, 1000 millis each
	private boolean timecodeRecorderBufferFair = false;
	private int timecodeRecorderBufferCount = 7;
	private int timecodeRecorderBufferMillis = 1000;
	
	private int timecodeExportBufferSize = 0x10000; // 64k
	
	/**
	 * NaN compares unequal to every value, itself included, so a test for this default must use
	 * Double.isNaN rather than ==.
	 */
	private double scratchDefaultVolume = Double.NaN;
	/**
	 * Defaults to -1, the same value used by the editor fade times and several fader settings
	 * below.
	 */
	private double scratchNeedleSkipThreshold = -1;
	private int scratchBufferCount = 7;
	private int scratchBufferMillis = 1000;
	/**
	 * 1000 * 30 is 30000 ms, thirty times the length of a single scratch buffer.
	 */
	private int scratchFeederBufferMillis = 1000 * 30;
	private int scratchLoaderIntervalMillis = 10;
	private double editorFadeInMillis = -1;
	private double editorFadeOutMillis = -1;
	
	// midi
	private boolean midiCacheFair = false;
	private int midiCachePartMillis = 1000 * 60 * 1; // 1 minute
	/**
	 * With one-minute parts, 16 parts span 16 minutes, sixty times the audio and timecode caches.
	 */
	private int midiCacheMaxParts = 16;
	private int midiStateMillis = 1000 * 10; // 10 seconds
	private boolean midiCheckIntegrity = false;
	/**
	 * The recorder queue defaults to ten times the player queue (1000 against 100).
	 */
	private int midiRecorderQueueSize = 1000;
	private int midiPlayerQueueSize = 100;

	private boolean faderCacheFair = false;
	private int faderCachePartMillis = 1000;
	private int faderCacheMaxParts = 16;
	private int faderRealtimePartMillis = 1000;
	/**
	 * With 1000 ms parts, 7 parts span seven seconds, the same as the buffer defaults above.
	 */
	private int faderRealtimeParts = 7;
	private int faderPlayerThreadPriority = Thread.NORM_PRIORITY;
	
	/**
	 * Same default as faderPlayerThreadPriority, normal priority.
	 */
	private int faderRecorderThreadPriority = Thread.NORM_PRIORITY;
	/**
	 * Defaults to -1, as do faderAudioReactionMillis and faderQueueSizePerSecond. All three are
	 * stored and returned unchanged.
	 */
	private int faderRecorderEventQueueSize = -1;
	private double faderAudioReactionMillis = -1;
	private int faderQueueSizePerSecond = -1;
	/**
	 * 0x8000 is 32768, half the audio and timecode export sizes.
	 */
	private int faderExportBufferSize = 0x8000;
	
    public WaxLabPreferences()
    {
        // setDefaults also builds its fresh instance through this constructor.
        super(false);
    }
    
    /**
     * Override: reset all property values to those of a fresh instance of this class.
     */
    @Override
	protected void setDefaults()
    {
    	// The superclass reset runs first, so values set from the fresh instance afterwards win
    	// over anything it assigns.
    	super.setDefaults();
    	
        try
        {
            // The reset values come from a brand-new instance built by reflection. Its field
            // initializers therefore define the defaults, and editing an initializer changes what
            // a reset restores. getClass() gives the runtime class, so a subclass is reset from a
            // fresh instance of itself. That subclass needs an accessible no-argument constructor,
            // or newInstance throws.
            this.setFieldValues( (WaxLabPreferences)this.getClass().newInstance() );
        }
        catch ( Throwable t )
        {
            // A failed reset is only logged and never reaches the caller. The fields then keep
            // their earlier values, except for whatever super.setDefaults already changed.
            logger.log(Level.SEVERE, t.getMessage(), t);
        }
    }

    @Override
    public String toString()
    {
    	String result = super.toString();
    	// A null from the superclass is returned unchanged.
    	if ( result != null )
    	{
    		// strip the package name
    		int x = result.lastIndexOf('.');
    		// Everything up to the last dot is dropped, so
    		// "com.peltadex.waxlab.WaxLabPreferences" becomes "WaxLabPreferences". A string with
    		// no dot is returned whole. Any dot after the class name would cut there instead.
    		if ( x >= 0 )
    			result = result.substring(x + 1);
    	}
    	return result;
    }

	/**
	 * @return the scratchBufferCount
	 */
	public int getScratchBufferCount() {
		return scratchBufferCount;
	}

	/**
	 * @param scratchBufferCount the scratchBufferCount to set
	 */
	public void setScratchBufferCount(int scratchBufferCount) {
		this.scratchBufferCount = scratchBufferCount;
	}


	/**
	 * @return the audioCacheMaxParts
	 */
	public int getAudioCacheMaxParts() {
		return audioCacheMaxParts;
	}

	/**
	 * @param audioCacheMaxParts the audioCacheMaxParts to set
	 */
	public void setAudioCacheMaxParts(int audioCacheMaxParts) {
		this.audioCacheMaxParts = audioCacheMaxParts;
	}

	/**
	 * @return the timecodeCacheMaxParts
	 */
	public int getTimecodeCacheMaxParts() {
		return timecodeCacheMaxParts;
	}

	/**
	 * @param timecodeCacheMaxParts the timecodeCacheMaxParts to set
	 */
	public void setTimecodeCacheMaxParts(int timecodeCacheMaxParts) {
		this.timecodeCacheMaxParts = timecodeCacheMaxParts;
	}

	/**
	 * @return the faderCacheMaxParts
	 */
	public int getFaderCacheMaxParts() {
		return faderCacheMaxParts;
	}

	/**
	 * @param faderCacheMaxParts the faderCacheMaxParts to set
	 */
	public void setFaderCacheMaxParts(int faderCacheMaxParts) {
		this.faderCacheMaxParts = faderCacheMaxParts;
	}

	/**
	 * @return the audioCacheFair
	 */
	public boolean isAudioCacheFair() {
		return audioCacheFair;
	}

	/**
	 * @param audioCacheFair the audioCacheFair to set
	 */
	public void setAudioCacheFair(boolean audioCacheFair) {
		this.audioCacheFair = audioCacheFair;
	}

	/**
	 * @return the timecodeCacheFair
	 */
	public boolean isTimecodeCacheFair() {
		return timecodeCacheFair;
	}

	/**
	 * @param timecodeCacheFair the timecodeCacheFair to set
	 */
	public void setTimecodeCacheFair(boolean timecodeCacheFair) {
		this.timecodeCacheFair = timecodeCacheFair;
	}

	/**
	 * @return the faderCacheFair
	 */
	public boolean isFaderCacheFair() {
		return faderCacheFair;
	}

	/**
	 * @param faderCacheFair the faderCacheFair to set
	 */
	public void setFaderCacheFair(boolean faderCacheFair) {
		this.faderCacheFair = faderCacheFair;
	}

	/**
	 * @return the preferredAudioFrameRate
	 */
	public float getPreferredAudioFrameRate() {
		return preferredAudioFrameRate;
	}

	/**
	 * @param preferredAudioFrameRate the preferredAudioFrameRate to set
	 */
	public void setPreferredAudioFrameRate(float preferredAudioFrameRate) {
		this.preferredAudioFrameRate = preferredAudioFrameRate;
	}

	/**
	 * @return the shutdownThreadPriority
	 */
	public int getShutdownThreadPriority() {
		return shutdownThreadPriority;
	}

	/**
	 * @param shutdownThreadPriority the shutdownThreadPriority to set
	 */
	public void setShutdownThreadPriority(int shutdownThreadPriority) {
		this.shutdownThreadPriority = shutdownThreadPriority;
	}


	/**
	 * @return the audioPlayerBufferCount
	 */
	public int getAudioPlayerBufferCount() {
		return audioPlayerBufferCount;
	}

	/**
	 * @param audioPlayerBufferCount the audioPlayerBufferCount to set
	 */
	public void setAudioPlayerBufferCount(int audioPlayerBufferCount) {
		this.audioPlayerBufferCount = audioPlayerBufferCount;
	}

	/**
	 * @return the audioPlayerBufferFair
	 */
	public boolean isAudioPlayerBufferFair() {
		return audioPlayerBufferFair;
	}

	/**
	 * @param audioPlayerBufferFair the audioPlayerBufferFair to set
	 */
	public void setAudioPlayerBufferFair(boolean audioPlayerBufferFair) {
		this.audioPlayerBufferFair = audioPlayerBufferFair;
	}

	/**
	 * @return the audioRecorderBufferCount
	 */
	public int getAudioRecorderBufferCount() {
		return audioRecorderBufferCount;
	}

	/**
	 * @param audioRecorderBufferCount the audioRecorderBufferCount to set
	 */
	public void setAudioRecorderBufferCount(int audioRecorderBufferCount) {
		this.audioRecorderBufferCount = audioRecorderBufferCount;
	}

	/**
	 * @return the audioRecorderBufferFair
	 */
	public boolean isAudioRecorderBufferFair() {
		return audioRecorderBufferFair;
	}

	/**
	 * @param audioRecorderBufferFair the audioRecorderBufferFair to set
	 */
	public void setAudioRecorderBufferFair(boolean audioRecorderBufferFair) {
		this.audioRecorderBufferFair = audioRecorderBufferFair;
	}

	/**
	 * @return the timecodeRecorderBufferCount
	 */
	public int getTimecodeRecorderBufferCount() {
		return timecodeRecorderBufferCount;
	}

	/**
	 * @param timecodeRecorderBufferCount the timecodeRecorderBufferCount to set
	 */
	public void setTimecodeRecorderBufferCount(int timecodeRecorderBufferCount) {
		this.timecodeRecorderBufferCount = timecodeRecorderBufferCount;
	}

	/**
	 * @return the timecodeRecorderBufferFair
	 */
	public boolean isTimecodeRecorderBufferFair() {
		return timecodeRecorderBufferFair;
	}

	/**
	 * @param timecodeRecorderBufferFair the timecodeRecorderBufferFair to set
	 */
	public void setTimecodeRecorderBufferFair(boolean timecodeRecorderBufferFair) {
		this.timecodeRecorderBufferFair = timecodeRecorderBufferFair;
	}

	/**
	 * @return the editorFadeInMillis
	 */
	public double getEditorFadeInMillis() {
		return editorFadeInMillis;
	}

	/**
	 * @param editorFadeInMillis the editorFadeInMillis to set
	 */
	public void setEditorFadeInMillis(double editorFadeInMillis) {
		this.editorFadeInMillis = editorFadeInMillis;
	}

	/**
	 * @return the editorFadeOutMillis
	 */
	public double getEditorFadeOutMillis() {
		return editorFadeOutMillis;
	}

	/**
	 * @param editorFadeOutMillis the editorFadeOutMillis to set
	 */
	public void setEditorFadeOutMillis(double editorFadeOutMillis) {
		this.editorFadeOutMillis = editorFadeOutMillis;
	}

	/**
	 * @return the faderRealtimeParts
	 */
	public int getFaderRealtimeParts() {
		return faderRealtimeParts;
	}

	/**
	 * @param faderRealtimeParts the faderRealtimeParts to set
	 */
	public void setFaderRealtimeParts(int faderRealtimeParts) {
		this.faderRealtimeParts = faderRealtimeParts;
	}

	/**
	 * @return the faderPlayerThreadPriority
	 */
	public int getFaderPlayerThreadPriority() {
		return faderPlayerThreadPriority;
	}

	/**
	 * @param faderPlayerThreadPriority the faderPlayerThreadPriority to set
	 */
	public void setFaderPlayerThreadPriority(int faderPlayerThreadPriority) {
		this.faderPlayerThreadPriority = faderPlayerThreadPriority;
	}

	/**
	 * @return the faderRecorderThreadPriority
	 */
	public int getFaderRecorderThreadPriority() {
		return faderRecorderThreadPriority;
	}

	/**
	 * @param faderRecorderThreadPriority the faderRecorderThreadPriority to set
	 */
	public void setFaderRecorderThreadPriority(int faderRecorderThreadPriority) {
		this.faderRecorderThreadPriority = faderRecorderThreadPriority;
	}

	/**
	 * @return the audioCachePartMillis
	 */
	public int getAudioCachePartMillis() {
		return audioCachePartMillis;
	}

	/**
	 * @param audioCachePartMillis the audioCachePartMillis to set
	 */
	public void setAudioCachePartMillis(int audioCachePartMillis) {
		this.audioCachePartMillis = audioCachePartMillis;
	}

	/**
	 * @return the timecodeCachePartMillis
	 */
	public int getTimecodeCachePartMillis() {
		return timecodeCachePartMillis;
	}

	/**
	 * @param timecodeCachePartMillis the timecodeCachePartMillis to set
	 */
	public void setTimecodeCachePartMillis(int timecodeCachePartMillis) {
		this.timecodeCachePartMillis = timecodeCachePartMillis;
	}

	/**
	 * @return the faderCachePartMillis
	 */
	public int getFaderCachePartMillis() {
		return faderCachePartMillis;
	}

	/**
	 * @param faderCachePartMillis the faderCachePartMillis to set
	 */
	public void setFaderCachePartMillis(int faderCachePartMillis) {
		this.faderCachePartMillis = faderCachePartMillis;
	}

	/**
	 * @return the faderRealtimePartMillis
	 */
	public int getFaderRealtimePartMillis() {
		return faderRealtimePartMillis;
	}

	/**
	 * @param faderRealtimePartMillis the faderRealtimePartMillis to set
	 */
	public void setFaderRealtimePartMillis(int faderRealtimePartMillis) {
		this.faderRealtimePartMillis = faderRealtimePartMillis;
	}

	/**
	 * @return the scratchBufferMillis
	 */
	public int getScratchBufferMillis() {
		return scratchBufferMillis;
	}

	/**
	 * @param scratchBufferMillis the scratchBufferMillis to set
	 */
	public void setScratchBufferMillis(int scratchBufferMillis) {
		this.scratchBufferMillis = scratchBufferMillis;
	}

	/**
	 * @return the audioPlayerBufferMillis
	 */
	public int getAudioPlayerBufferMillis() {
		return audioPlayerBufferMillis;
	}

	/**
	 * @param audioPlayerBufferMillis the audioPlayerBufferMillis to set
	 */
	public void setAudioPlayerBufferMillis(int audioPlayerBufferMillis) {
		this.audioPlayerBufferMillis = audioPlayerBufferMillis;
	}

	/**
	 * @return the audioRecorderBufferMillis
	 */
	public int getAudioRecorderBufferMillis() {
		return audioRecorderBufferMillis;
	}

	/**
	 * @param audioRecorderBufferMillis the audioRecorderBufferMillis to set
	 */
	public void setAudioRecorderBufferMillis(int audioRecorderBufferMillis) {
		this.audioRecorderBufferMillis = audioRecorderBufferMillis;
	}

	/**
	 * @return the timecodeRecorderBufferMillis
	 */
	public int getTimecodeRecorderBufferMillis() {
		return timecodeRecorderBufferMillis;
	}

	/**
	 * @param timecodeRecorderBufferMillis the timecodeRecorderBufferMillis to set
	 */
	public void setTimecodeRecorderBufferMillis(int timecodeRecorderBufferMillis) {
		this.timecodeRecorderBufferMillis = timecodeRecorderBufferMillis;
	}

	/**
	 * @return the scratchFeederBufferMillis
	 */
	public int getScratchFeederBufferMillis() {
		return scratchFeederBufferMillis;
	}

	/**
	 * @param scratchFeederBufferMillis the scratchFeederBufferMillis to set
	 */
	public void setScratchFeederBufferMillis(int scratchFeederBufferMillis) {
		this.scratchFeederBufferMillis = scratchFeederBufferMillis;
	}

	/**
	 * @return the scratchNeedleSkipThreshold
	 */
	public double getScratchNeedleSkipThreshold() {
		return scratchNeedleSkipThreshold;
	}

	/**
	 * @param scratchNeedleSkipThreshold the scratchNeedleSkipThreshold to set
	 */
	public void setScratchNeedleSkipThreshold(double scratchNeedleSkipThreshold) {
		this.scratchNeedleSkipThreshold = scratchNeedleSkipThreshold;
	}

	/**
	 * @return the faderAudioReactionMillis
	 */
	public double getFaderAudioReactionMillis() {
		return faderAudioReactionMillis;
	}

	/**
	 * @param faderAudioReactionMillis the faderAudioReactionMillis to set
	 */
	public void setFaderAudioReactionMillis(double faderAudioReactionMillis) {
		this.faderAudioReactionMillis = faderAudioReactionMillis;
	}

	/**
	 * @return the faderQueueSizePerSecond
	 */
	public int getFaderQueueSizePerSecond() {
		return faderQueueSizePerSecond;
	}

	/**
	 * @param faderQueueSizePerSecond the faderQueueSizePerSecond to set
	 */
	public void setFaderQueueSizePerSecond(int faderQueueSizePerSecond) {
		this.faderQueueSizePerSecond = faderQueueSizePerSecond;
	}

	/**
	 * @return the faderRecorderEventQueueSize
	 */
	public int getFaderRecorderEventQueueSize() {
		return faderRecorderEventQueueSize;
	}

	/**
	 * @param faderRecorderEventQueueSize the faderRecorderEventQueueSize to set
	 */
	public void setFaderRecorderEventQueueSize(int faderRecorderEventQueueSize) {
		this.faderRecorderEventQueueSize = faderRecorderEventQueueSize;
	}


	/**
	 * @return the audioConverterBufferSize
	 */
	public int getAudioConverterBufferSize() {
		return audioConverterBufferSize;
	}


	/**
	 * @param audioConverterBufferSize the audioConverterBufferSize to set
	 */
	public void setAudioConverterBufferSize(int audioConverterBufferSize) {
		this.audioConverterBufferSize = audioConverterBufferSize;
	}


	/**
	 * @return the audioExportBufferSize
	 */
	public int getAudioExportBufferSize() {
		return audioExportBufferSize;
	}


	/**
	 * @param audioExportBufferSize the audioExportBufferSize to set
	 */
	public void setAudioExportBufferSize(int audioExportBufferSize) {
		this.audioExportBufferSize = audioExportBufferSize;
	}


	/**
	 * @return the timecodeExportBufferSize
	 */
	public int getTimecodeExportBufferSize() {
		return timecodeExportBufferSize;
	}


	/**
	 * @param timecodeExportBufferSize the timecodeExportBufferSize to set
	 */
	public void setTimecodeExportBufferSize(int timecodeExportBufferSize) {
		this.timecodeExportBufferSize = timecodeExportBufferSize;
	}


	/**
	 * @return the faderExportBufferSize
	 */
	public int getFaderExportBufferSize() {
		return faderExportBufferSize;
	}


	/**
	 * @param faderExportBufferSize the faderExportBufferSize to set
	 */
	public void setFaderExportBufferSize(int faderExportBufferSize) {
		this.faderExportBufferSize = faderExportBufferSize;
	}


	/**
	 * @return the modelWriterThreadPriority
	 */
	public int getModelWriterThreadPriority() {
		return modelWriterThreadPriority;
	}


	/**
	 * @param modelWriterThreadPriority the modelWriterThreadPriority to set
	 */
	public void setModelWriterThreadPriority(int modelWriterThreadPriority) {
		this.modelWriterThreadPriority = modelWriterThreadPriority;
	}


	/**
	 * @return the modelLoaderThreadPriority
	 */
	public int getModelLoaderThreadPriority() {
		return modelLoaderThreadPriority;
	}


	/**
	 * @param modelLoaderThreadPriority the modelLoaderThreadPriority to set
	 */
	public void setModelLoaderThreadPriority(int modelLoaderThreadPriority) {
		this.modelLoaderThreadPriority = modelLoaderThreadPriority;
	}


	/**
	 * @return the modelCacheThreadPriority
	 */
	public int getModelCacheThreadPriority() {
		return modelCacheThreadPriority;
	}


	/**
	 * @param modelCacheThreadPriority the modelCacheThreadPriority to set
	 */
	public void setModelCacheThreadPriority(int modelCacheThreadPriority) {
		this.modelCacheThreadPriority = modelCacheThreadPriority;
	}


	/**
	 * @return the modelCacheIdleTimeout
	 */
	public long getModelCacheIdleTimeout() {
		return modelCacheIdleTimeout;
	}


	/**
	 * @param modelCacheIdleTimeout the modelCacheIdleTimeout to set
	 */
	public void setModelCacheIdleTimeout(long modelCacheIdleTimeout) {
		this.modelCacheIdleTimeout = modelCacheIdleTimeout;
	}


	/**
	 * @return the modelWriterIdleTimeout
	 */
	public long getModelWriterIdleTimeout() {
		return modelWriterIdleTimeout;
	}


	/**
	 * @param modelWriterIdleTimeout the modelWriterIdleTimeout to set
	 */
	public void setModelWriterIdleTimeout(long modelWriterIdleTimeout) {
		this.modelWriterIdleTimeout = modelWriterIdleTimeout;
	}


	/**
	 * @return the modelLoaderIdleTimeout
	 */
	public long getModelLoaderIdleTimeout() {
		return modelLoaderIdleTimeout;
	}


	/**
	 * @param modelLoaderIdleTimeout the modelLoaderIdleTimeout to set
	 */
	public void setModelLoaderIdleTimeout(long modelLoaderIdleTimeout) {
		this.modelLoaderIdleTimeout = modelLoaderIdleTimeout;
	}


	/**
	 * @return the workerThreadPriority
	 */
	public int getWorkerThreadPriority() {
		return workerThreadPriority;
	}


	/**
	 * @param workerThreadPriority the workerThreadPriority to set
	 */
	public void setWorkerThreadPriority(int workerThreadPriority) {
		this.workerThreadPriority = workerThreadPriority;
	}


	/**
	 * @return the workerIdleTimeout
	 */
	public long getWorkerIdleTimeout() {
		return workerIdleTimeout;
	}


	/**
	 * @param workerIdleTimeout the workerIdleTimeout to set
	 */
	public void setWorkerIdleTimeout(long workerIdleTimeout) {
		this.workerIdleTimeout = workerIdleTimeout;
	}


	/**
	 * @return the scratchDefaultVolume
	 */
	public double getScratchDefaultVolume() {
		return scratchDefaultVolume;
	}


	/**
	 * @param scratchDefaultVolume the scratchDefaultVolume to set
	 */
	public void setScratchDefaultVolume(double scratchDefaultVolume) {
		this.scratchDefaultVolume = scratchDefaultVolume;
	}


	/**
	 * @return the scratchLoaderIntervalMillis
	 */
	public int getScratchLoaderIntervalMillis() {
		return scratchLoaderIntervalMillis;
	}


	/**
	 * @param scratchLoaderIntervalMillis the scratchLoaderIntervalMillis to set
	 */
	public void setScratchLoaderIntervalMillis(int scratchLoaderIntervalMillis) {
		this.scratchLoaderIntervalMillis = scratchLoaderIntervalMillis;
	}


	/**
	 * @return the midiCacheFair
	 */
	public boolean isMidiCacheFair() {
		return midiCacheFair;
	}


	/**
	 * @param midiCacheFair the midiCacheFair to set
	 */
	public void setMidiCacheFair(boolean midiCacheFair) {
		this.midiCacheFair = midiCacheFair;
	}


	/**
	 * @return the midiCachePartMillis
	 */
	public int getMidiCachePartMillis() {
		return midiCachePartMillis;
	}


	/**
	 * @param midiCachePartMillis the midiCachePartMillis to set
	 */
	public void setMidiCachePartMillis(int midiCachePartMillis) {
		this.midiCachePartMillis = midiCachePartMillis;
	}


	/**
	 * @return the midiCacheMaxParts
	 */
	public int getMidiCacheMaxParts() {
		return midiCacheMaxParts;
	}


	/**
	 * @param midiCacheMaxParts the midiCacheMaxParts to set
	 */
	public void setMidiCacheMaxParts(int midiCacheMaxParts) {
		this.midiCacheMaxParts = midiCacheMaxParts;
	}


	/**
	 * @return the midiStateMillis
	 */
	public int getMidiStateMillis() {
		return midiStateMillis;
	}


	/**
	 * @param midiStateMillis the midiStateMillis to set
	 */
	public void setMidiStateMillis(int midiStateMillis) {
		this.midiStateMillis = midiStateMillis;
	}


	/**
	 * @return the midiCheckIntegrity
	 */
	public boolean isMidiCheckIntegrity() {
		return midiCheckIntegrity;
	}


	/**
	 * @param midiCheckIntegrity the midiCheckIntegrity to set
	 */
	public void setMidiCheckIntegrity(boolean midiCheckIntegrity) {
		this.midiCheckIntegrity = midiCheckIntegrity;
	}


	/**
	 * @return the lineLockFair
	 */
	public boolean isLineLockFair() {
		return lineLockFair;
	}


	/**
	 * @param lineLockFair the lineLockFair to set
	 */
	public void setLineLockFair(boolean lineLockFair) {
		this.lineLockFair = lineLockFair;
	}


	/**
	 * @return the midiRecorderQueueSize
	 */
	public int getMidiRecorderQueueSize() {
		return midiRecorderQueueSize;
	}


	/**
	 * @param midiRecorderQueueSize the midiRecorderQueueSize to set
	 */
	public void setMidiRecorderQueueSize(int midiRecorderQueueSize) {
		this.midiRecorderQueueSize = midiRecorderQueueSize;
	}


	/**
	 * @return the midiPlayerQueueSize
	 */
	public int getMidiPlayerQueueSize() {
		return midiPlayerQueueSize;
	}


	/**
	 * @param midiPlayerQueueSize the midiPlayerQueueSize to set
	 */
	public void setMidiPlayerQueueSize(int midiPlayerQueueSize) {
		this.midiPlayerQueueSize = midiPlayerQueueSize;
	}


	/**
	 * @return the mergedAudioModelFair
	 */
	public boolean isMergedAudioModelFair() {
		return mergedAudioModelFair;
	}


	/**
	 * @param mergedAudioModelFair the mergedAudioModelFair to set
	 */
	public void setMergedAudioModelFair(boolean mergedAudioModelFair) {
		this.mergedAudioModelFair = mergedAudioModelFair;
	}


	/**
	 * @return the mergedAudioModelParts
	 */
	public int getMergedAudioModelParts() {
		return mergedAudioModelParts;
	}


	/**
	 * @param mergedAudioModelParts the mergedAudioModelParts to set
	 */
	public void setMergedAudioModelParts(int mergedAudioModelParts) {
		this.mergedAudioModelParts = mergedAudioModelParts;
	}
}
