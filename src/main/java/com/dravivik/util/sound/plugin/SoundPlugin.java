/*
 * Lazily builds a DefaultSoundSystem and decides which audio file readers and format converters it
 * uses. The first getSoundSystem call creates the system and records its own readers and
 * converters, followed by any injected through the two extension points, as the default lists;
 * then it applies preferences. Extensions that arrive later are added to the injected lists, and
 * to the default lists once those exist, and each one triggers preferences to be applied again.
 * applyPreferences chooses either the custom class names from the "platform.audio" preferences or
 * the defaults, and pushes them into the sound system as arrays. Each injected list's monitor also
 * guards the matching default list.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.Tools;
import com.dravivik.util.sound.SoundSystem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

public class SoundPlugin extends Plugin {
	
	//ID
	public static final String SOUND_PLUGIN_ID = "com.dravivik.util.sound.plugin";
	
	/**
	 * @see SoundPluginDescriptor
	 */
	public static final String POINT_AUDIO_FILE_READER 			 = "javax.sound.sampled.spi.AudioFileReader";
    public static final String POINT_FORMAT_CONVERSION_PROVIDER	= "javax.sound.sampled.spi.FormatConversionProvider";
    

    /**
     * Its level decides whether startup and applyPreferences produce their diagnostic dumps.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    
    /**
     * The audio system used to edit or/and play audio files on.
     * Created lazily by {@link #getSoundSystem()}.
     */
    private volatile SoundSystem soundSystem;
    
    /**
     * The default list stays null until createSoundSystem runs, while the injected list exists
     * from construction; the injected list's lock guards both, so readers added concurrently reach
     * one list or the other and are not lost.
     */
    private List defaultAudioFileReaders, injectedAudioFileReaders = new LinkedList();;
    /**
     * Same scheme as the reader lists, for converters.
     */
    private List defaultFormatConversionProviders, injectedFormatConversionProviders = new LinkedList();;

	
	/** 
	 * Creates the instance.
	 */
	public SoundPlugin() {
		super();
	}

	/** 
	 * @see com.dravivik.util.Plugin#startup()
	 */
	protected void startup() {
		super.startup();
		
		 //DEBUG
		if (logger.isLoggable(Level.FINE)) {
			dumpAudioSystem(logger, Level.FINE);
		}
	}

	/** 
	 * @see com.dravivik.util.Plugin#shutdown()
	 */
	protected void shutdown() {
		super.shutdown();
	}
	
	/**
	 * Creates the default sound system and remembers its readers and converters,
	 * together with the injected ones, as the default codecs.
	 */
	protected DefaultSoundSystem createSoundSystem() {
		// Filled locally and assigned to the fields only inside the locks below, after the
		// injected entries are appended.
		LinkedList defAudioFileReaders = new LinkedList();
		LinkedList defFormatConversionProviders = new LinkedList();
		DefaultSoundSystem defSystem = new DefaultSoundSystem();
		if (defSystem != null) {
			AudioFileReader[] readers = defSystem.getAudioFileReaders();
			// A null array counts as zero readers, and null entries are skipped.
			int numReaders = (readers == null) ? 0 : readers.length;
			for (int i=0; i<numReaders; i++) {
				AudioFileReader reader = readers[i];
				if (reader != null) {
					defAudioFileReaders.add(reader);
				}
			}
			
			FormatConversionProvider[] converters = defSystem.getFormatConversionProviders();
			int numConverters = (converters == null) ? 0 : converters.length;
			for (int i=0; i<numConverters; i++) {
				FormatConversionProvider converter = converters[i];
				if (converter != null) {
					defFormatConversionProviders.add(converter);
				}
			}
		}
		
		// Holding the lock while copying and assigning means a concurrent extension either lands
		// in the injected list before this copy or goes straight into the new default list.
		// Built-in entries come first, so 3 built-in readers plus 1 injected gives 4 with the
		// injected one last.
		synchronized (injectedAudioFileReaders) {
			defAudioFileReaders.addAll(injectedAudioFileReaders);
			defaultAudioFileReaders = defAudioFileReaders;
		}

		synchronized (injectedFormatConversionProviders) {
			defFormatConversionProviders.addAll(injectedFormatConversionProviders);
			defaultFormatConversionProviders = defFormatConversionProviders;
		}

		return defSystem;
	}

	/**
	 * Returns the {@link #soundSystem} of this plugin.
	 * @return
	 *		Will never return <code>null</code>.
	 */
	public SoundSystem getSoundSystem() {
		// Double-checked locking: once set, the field is returned without locking; the inner check
		// stops two threads from both creating a system.
		if (soundSystem == null) {
			synchronized (this) {
				if (soundSystem == null) {
					// applyPreferences reads the soundSystem field, so the field must be set first
					// or the preferences would not reach the new system.
					setSoundSystem(createSoundSystem());
					applyPreferences();
				}
			}
		}
		return soundSystem;
	}

	/**
	 * Uses the same monitor that getSoundSystem holds, so the reentrant call from there does not
	 * block. Replacing the system here does not rebuild the default lists or reapply preferences.
	 */
	protected synchronized void setSoundSystem(SoundSystem soundSystem) {
		this.soundSystem = soundSystem;
	}

	/**
	 * Returns the {@link SoundPlugin} instance of the 
	 * current runtime environment if it is available
	 * and active.<br>
	 * @return
	 * @throws Exception 
	 */
	public static SoundPlugin getInstance() throws Exception {
		// The cast assumes the plugin registered under SOUND_PLUGIN_ID is a SoundPlugin;
		// exceptions from the platform propagate to the caller.
		return (SoundPlugin) Platform.getInstance().getPlugin(SOUND_PLUGIN_ID);
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.Plugin#extensionAvailable(com.dravivik.util.ExtensionPoint, com.dravivik.util.Extension)
	 */
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		try {
			String pointId = point.getId();
			// Each known point returns early, so the FINE log at the end runs only for other
			// points or after a caught exception.
			if (POINT_AUDIO_FILE_READER.equals(pointId)) {
				
				//Create the instance
				Object inst = getExtensionInstance(x);
				// Extensions that yield no instance, or an instance of the wrong type, are dropped
				// without a message.
				if (inst == null) {
					return;
				}
				
				if (inst instanceof AudioFileReader) {
					
					AudioFileReader reader = (AudioFileReader) inst;
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("extensionAvailable: "+ pointId + " = " + reader);
					}
					synchronized (injectedAudioFileReaders) {
						// The reader always enters the injected list, so a system created later
						// still includes it; the default list only gets it directly if it already
						// exists.
						injectedAudioFileReaders.add(reader);
						if (defaultAudioFileReaders != null) {
							defaultAudioFileReaders.add(reader);
						}
					}
					
					//Update 
					applyPreferences();
				}
				return;
			}
			else if (POINT_FORMAT_CONVERSION_PROVIDER.equals(pointId)) {
				
				//Create the instance
				Object inst = getExtensionInstance(x);
				if (inst == null) {
					return;
				}
				
				if (inst instanceof FormatConversionProvider) {
					
					FormatConversionProvider fcp = (FormatConversionProvider) inst;
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("extensionAvailable: "+ pointId + " = " + fcp);
					}
					synchronized (injectedFormatConversionProviders) {
						// The same two-list rule as for readers applies to converters.
						injectedFormatConversionProviders.add(fcp);
						if (defaultFormatConversionProviders != null) {
							defaultFormatConversionProviders.add(fcp);
						}
					}
					
					//Update 
					applyPreferences();
				}
				return;
			}
		}
		catch(Exception e) {
			// Failures from creating the instance or applying preferences are logged, and the
			// method then falls through to the FINE log below.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("extensionAvailable: point=" + point + ", extension=" + x);
		}
	}

	/**
	 * Dumps the current state of the audio system.
	 * @param logger
	 */
	protected static void dumpAudioSystem(Logger logger, Level level) {
		try {
			logger.log(level, "============= AudioSystem =============");
			Mixer.Info[] mixers = AudioSystem.getMixerInfo();
			if (mixers != null) {
				logger.log(level, "Number of Mixers: " + mixers.length);
				for (int c=0; c<mixers.length; c++) {
					
					//Get mixer
					Mixer mixer = AudioSystem.getMixer(mixers[c]);
					
					// These counts feed the summary line; target lines are only counted, while
					// source lines are opened and listed below.
					Line.Info[] sourceLines = mixer.getSourceLineInfo();
					int sourceLineCount = sourceLines.length;
					Line.Info[] targetLines = mixer.getTargetLineInfo();
					int targetLineCount = targetLines.length;
					
					logger.log(level, " - Mixer #"+c+": "+mixer + " / sourceLines="+sourceLineCount + ", targetLines="+targetLineCount);
					//Mixer-Controls
					Control[] mixerControls = mixer.getControls();
					if (mixerControls != null) {
						for (int k=0; k<mixerControls.length; k++) {
							logger.log(level, "   - Mixer-Control: "+mixerControls[k]);
						}
					}
					
					//SourceDataLines
					for (int k=0; k<sourceLineCount; k++) {
						// Each source line info is turned into a line so that its controls can be
						// listed.
						Line line = mixer.getLine(sourceLines[k]);
						
						//Controls
						Control[] controls = line.getControls();
						logger.log(level, "   - SourceDataLine: "+sourceLines[k]+" >> "+line + " >> Controls: "+controls.length);
						for (int l=0; l<controls.length; l++) {
							logger.log(level, "     - Control: "+controls[l].getClass().getName() + " >> "+controls[l]);
						}
					}
				}
			}
			logger.log(level, "=======================================");
		}
		catch(Throwable e) {
			// Any Throwable during the dump is printed to standard error and swallowed, so a dump
			// never aborts startup.
			e.printStackTrace();
		}
	}
	
	/**
	 * Dumps the readers and converters of the given sound system.
	 * @param logger
	 */
	protected static void dumpSoundSystem(DefaultSoundSystem provider, Logger logger, Level level) {
		logger.log(level, "============= AudioProvider =============");
		logger.log(level, "Provider: " + provider);
		// A null provider logs only the header, "Provider: null" and the footer.
		if (provider != null) {
			logger.log(level, "Provider class: " + provider.getClass().getName());
			AudioFileReader[] readers = provider.getAudioFileReaders();
			int num = (readers == null) ? 0 : readers.length;
			logger.log(level, "AudioFileReader(s): " + num);
			for (int i=0; i<num; i++) {
				AudioFileReader reader = readers[i];
				logger.log(level, " - Reader #" + i + ": " + reader);
			}
			
			FormatConversionProvider[] codecs = provider.getFormatConversionProviders();
			num = (codecs == null) ? 0 : codecs.length;
			logger.log(level, "FormatConversionProvider(s): " + num);
			for (int i=0; i<num; i++) {
				FormatConversionProvider codec = codecs[i];
				logger.log(level, " - Codec #" + i + ": " + codec);
			}
		}
		logger.log(level, "=======================================");
	}


	/**
	 * Applies the current preferences to the {@link #soundSystem}.
	 */
	protected void applyPreferences() {
		// These values mean "use the defaults" if the preferences are missing or cannot be read.
		boolean useCustomCodecs = false;
		String[] customReaderClassNames = null;
		String[] customConverterClassNames = null;
		
		try {
			//Preference-Registry
			PreferencesRegistry registry = getPlatform().getPreferencesRegistry();
			Preferences prefs = registry.getPreferences("platform.audio");
			if (prefs != null) {
				Object o = prefs.getObject("audio.custom.codecs");
				if (o != null) {
					// Any stored object whose string form is "true" in any case counts, for
					// example Boolean.TRUE or "TRUE"; anything else keeps the defaults.
					useCustomCodecs = "true".equalsIgnoreCase(String.valueOf(o));
				}
				
				if (useCustomCodecs) {
					Object arr = prefs.getObject("audio.custom.file.readers");
					// Names are used only when stored as a String[]; any other type leaves null,
					// meaning no custom codecs of that kind.
					if (arr != null && arr instanceof String[]) {
						customReaderClassNames = (String[]) arr;
					}
					
					Object arr2 = prefs.getObject("audio.custom.format.converters");
					if (arr2 != null && arr2 instanceof String[]) {
						customConverterClassNames = (String[]) arr2;
					}
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		//Set values
		SoundSystem system = soundSystem;
		if (system != null && system instanceof DefaultSoundSystem) {
			DefaultSoundSystem def = ((DefaultSoundSystem) system);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Applying audio codec(s)...");
			}
			List readerList = new LinkedList(), converterList = new LinkedList();
			
			// In custom mode only the configured classes are used and the defaults are left out; a
			// missing or empty array leaves the system with none. For example, readers {"a.B",
			// "c.D"} where c.D is not a reader yield one reader and one warning.
			if (useCustomCodecs) {
				
				int numReaders = (customReaderClassNames == null) ? 0 : customReaderClassNames.length;
				for (int i=0; i<numReaders; i++) {
					String className = customReaderClassNames[i];
					// Each name has its own try, so one class that fails to load does not stop the
					// remaining names.
					try {
						AudioFileReader reader = getAudioFileReader(className);
						if (reader != null) {
							readerList.add(reader);
						}
						else {
							logger.log(Level.WARNING, "Invalid AudioFileReader class: "+className);
						}
					}
					catch(Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
				
				int numConverters = (customConverterClassNames == null) ? 0 : customConverterClassNames.length;
				for (int i=0; i<numConverters; i++) {
					String className = customConverterClassNames[i];
					try {
						FormatConversionProvider converter = getFormatConversionProvider(className);
						if (converter != null) {
							converterList.add(converter);
						}
						else {
							logger.log(Level.WARNING, "Invalid FormatConversionProvider class: "+className);
						}
					}
					catch(Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
			else {
				
				// Null before createSoundSystem has run, which is treated as an empty list.
				AudioFileReader[] defReaders = getDefaultAudioFileReaders();
				int numReaders = (defReaders == null) ? 0 : defReaders.length;
				for (int i=0; i<numReaders; i++) {
					AudioFileReader reader = defReaders[i];
					if (reader != null) {
						readerList.add(reader);
					}
				}
				
				FormatConversionProvider[] defConverters = getDefaultFormatConversionProviders();
				int numConverters = (defConverters == null) ? 0 : defConverters.length;
				for (int i=0; i<numConverters; i++) {
					FormatConversionProvider converter = defConverters[i];
					if (converter != null) {
						converterList.add(converter);
					}
				}				
			}
			
			// The system receives new arrays, so later additions to the lists reach it only
			// through another applyPreferences call.
			AudioFileReader[] audioFileReaders = (AudioFileReader[]) readerList.toArray(new AudioFileReader[readerList.size()]);
			FormatConversionProvider[] formatConversionProviders = (FormatConversionProvider[]) converterList.toArray(new FormatConversionProvider[converterList.size()]);
			// Both sets are replaced on every call, even when a list is empty.
			def.setAudioFileReaders(audioFileReaders);
			def.setFormatConversionProviders(formatConversionProviders);
			
			if (logger.isLoggable(Level.FINER)) {
				dumpSoundSystem(def, logger, Level.FINER);
			}
		}
	}

	/**
	 * Returns a known reader of the given class, or a new instance of it.
	 * @param className
	 * @return the reader, or <code>null</code> if the class is no {@link AudioFileReader}
	 */
	protected AudioFileReader getAudioFileReader(String className) throws Exception {
		
		//First search in already known codecs
		List list = defaultAudioFileReaders;
		// Known instances are searched first by exact class name, so a default or injected reader
		// is reused instead of creating a second instance.
		synchronized (injectedAudioFileReaders) {
			if (list != null) {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					AudioFileReader reader = (AudioFileReader) iter.next();
					if (reader != null) {
						Class clazz = reader.getClass();
						if (clazz != null && className.equals(clazz.getName())) {
							return reader;
						}
					}
				}
			}
		}
		
		//None was found. Instantiate a new instance
		Class clazz = Class.forName(className);
		// A class that is not a reader yields null without being instantiated; a class that cannot
		// be loaded throws, and applyPreferences logs that.
		if (AudioFileReader.class.isAssignableFrom(clazz)) {
			Object instance = Tools.newInstance(clazz);
			if (instance instanceof AudioFileReader) {
				return (AudioFileReader) instance;
			}
		}
		// Also reached when Tools.newInstance returns something that is not a reader.
		return null;
	}
	
	/**
	 * Returns a known converter of the given class, or a new instance of it.
	 * @param className
	 * @return the converter, or <code>null</code> if the class is no {@link FormatConversionProvider}
	 */
	protected FormatConversionProvider getFormatConversionProvider(String className) throws Exception {
		
		//First search in already known codecs
		List list = defaultFormatConversionProviders;
		// Same lookup as getAudioFileReader: reuse a known converter of that exact class before
		// instantiating a new one.
		synchronized (injectedFormatConversionProviders) {
			if (list != null) {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					FormatConversionProvider provider = (FormatConversionProvider) iter.next();
					if (provider != null) {
						Class clazz = provider.getClass();
						if (clazz != null && className.equals(clazz.getName())) {
							return provider;
						}
					}
				}
			}
		}
		
		//None was found. Instantiate a new instance
		Class clazz = Class.forName(className);
		if (FormatConversionProvider.class.isAssignableFrom(clazz)) {
			Object instance = Tools.newInstance(clazz);
			if (instance instanceof FormatConversionProvider) {
				return (FormatConversionProvider) instance;
			}
		}
		return null;
	}

	/**
	 * @return the default readers, or <code>null</code> if no sound system was created yet
	 */
	protected AudioFileReader[] getDefaultAudioFileReaders() {
		AudioFileReader[] readers;
		synchronized (injectedAudioFileReaders) {
			List list = defaultAudioFileReaders;
			// The copy is made under the lock, so callers can iterate over it while extensions
			// keep adding readers.
			readers = (list == null) ? null : (AudioFileReader[]) list.toArray(new AudioFileReader[list.size()]);
		}
		return readers;
	}
	
	/**
	 * @return the default converters, or <code>null</code> if no sound system was created yet
	 */
	protected FormatConversionProvider[] getDefaultFormatConversionProviders() {
		FormatConversionProvider[] providers;
		synchronized (injectedFormatConversionProviders) {
			List list = defaultFormatConversionProviders;
			// Copied under the lock for the same reason as the readers.
			providers = (list == null) ? null : (FormatConversionProvider[]) list.toArray(new FormatConversionProvider[list.size()]);
		}
		return providers;
	}
}
