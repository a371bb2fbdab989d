package com.dravivik.util.sound.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.workbench.AbstractPreferencesPage;
import com.dravivik.util.workbench.View;

import java.awt.Component;
import java.util.logging.Logger;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Audio Preferences Page
 */
public class AudioPreferencesPage extends AbstractPreferencesPage implements AudioPreferencesConst {

    private static final Logger logger = Logger.getLogger(AudioPreferencesPage.class.getName());

	/** Preferences Registry */
	private PreferencesRegistry registry;

	/**
	 * Audio Preferences Page constructor
	 */
	public AudioPreferencesPage() {
		super();
	}

	public Component createComponent() {
		return new AudioPreferencesPanel();
	}

    public void refreshPreferences(View view) throws Exception {
        
        // The view's component must be an AudioPreferencesPanel, otherwise panel is null and the
        // setters below throw a NullPointerException.
        AudioPreferencesPanel panel = getAudioPreferencesPanel(view);
        
        // Get the Sound plugin
        SoundPlugin soundPlugin = SoundPlugin.getInstance();
        // The default codecs are known once the sound system exists.
        soundPlugin.getSoundSystem();
        
        // Set the default file readers class names
        AudioFileReader[] readers = soundPlugin.getDefaultAudioFileReaders();
        // A null array gives an empty name list. A null entry leaves a null slot, so names keep
        // the plugin's order.
        int num = (readers == null) ? 0 : readers.length;
        String[] defaultFileReaderClassNames = new String[num];
        for (int i = 0; i < num; i++) {
            AudioFileReader reader = readers[i];
            if (reader != null) {
                defaultFileReaderClassNames[i] = reader.getClass().getName();
            }
        }
        panel.setDefaultFileReaderClassNames(defaultFileReaderClassNames);
        
        // Set the default format converters class names
        FormatConversionProvider[] codecs = soundPlugin.getDefaultFormatConversionProviders();
        num = (codecs == null) ? 0 : codecs.length;
        String[] defaultFormatConverterClassNames = new String[num];
        for (int i = 0; i < num; i++) {
            FormatConversionProvider codec = codecs[i];
            if (codec != null) {
                defaultFormatConverterClassNames[i] = codec.getClass().getName();
            }
        }
        panel.setDefaultFormatConverterClassNames(defaultFormatConverterClassNames);
        
		// initialize: No custom codecs by default
		boolean useCustomCodecs = false;
		String[] customFileReaderClassNames = null;
		String[] customFormatConverterClassNames = null;
		
		// Get the Audio Preferences
		Preferences prefs = getPreferences();
		if (prefs != null) {
			Object value = prefs.getObject(PROPERTY_AUDIO_CUSTOM_CODECS);
			// Read through toString, so both the Boolean that savePreferences writes and a "true"
			// string of any case enable custom codecs.
			if (value != null && "true".equalsIgnoreCase(value.toString())) {
				useCustomCodecs = true;
			}
			value = prefs.getObject(PROPERTY_AUDIO_CUSTOM_FILE_READERS);
            // A value of any other type is ignored, and the panel gets null for that list.
            if (value != null && value instanceof String[]) {
                customFileReaderClassNames = (String[]) value;
            }
            value = prefs.getObject(PROPERTY_AUDIO_CUSTOM_FORMAT_CONVERTERS);
            if (value != null && value instanceof String[]) {
                customFormatConverterClassNames = (String[]) value;
            }
		}
		
		// Set the custom codec class names
        panel.setCustomFileReaderClassNames(customFileReaderClassNames);
        // Both lists are set before setUseCustomCodecs, because only that call refreshes the list
        // panels; these setters only store the arrays.
        panel.setCustomFormatConverterClassNames(customFormatConverterClassNames);
		
		// Set whether custom codecs are used
		panel.setUseCustomCodecs(useCustomCodecs);
	}
	
    public void resetPreferences(View view) throws Exception {
        // Defaults: no custom codecs. Saved on OK or Apply, like any other change.
        logger.fine("resetPreferences: " + view);
        AudioPreferencesPanel panel = getAudioPreferencesPanel(view);
        panel.setCustomFileReaderClassNames(null);
        panel.setCustomFormatConverterClassNames(null);
        panel.setUseCustomCodecs(false);
    }
	
    /**
     * Order matters: the values are written into prefs, saved to the registry, and only then
     * applied to the Sound plugin.
     */
    public void savePreferences(View view) throws Exception {

        AudioPreferencesPanel panel = getAudioPreferencesPanel(view);
        
        // Get the Audio Preferences, possibly create them
        Preferences prefs = getPreferences();
        if (prefs == null) {
            // On the first save no entry exists yet, so one is created under
            // AUDIO_PREFERENCES_KEY.
            prefs = getRegistry().createPreferences(AUDIO_PREFERENCES_KEY);
        }
        
        // Set the custom codecs flag
        prefs.setObject(PROPERTY_AUDIO_CUSTOM_CODECS, panel.isUseCustomCodecs() ? Boolean.TRUE : Boolean.FALSE);
        
        // Set the custom file reader class names
        prefs.setObject(PROPERTY_AUDIO_CUSTOM_FILE_READERS, panel.getCustomFileReaderClassNames());
        
        // Set the custom format converter class names
        prefs.setObject(PROPERTY_AUDIO_CUSTOM_FORMAT_CONVERTERS, panel.getCustomFormatConverterClassNames());
        
        // Save the Audio Preferences to the Preferences Registry
        getRegistry().savePreferences(prefs);

        // Apply the Audio Preferences to the Sound plugin
        SoundPlugin.getInstance().applyPreferences();
    }
    
    /**
     * Returns null when the view has no component or it is of another type.
     */
    protected AudioPreferencesPanel getAudioPreferencesPanel(View view) {
        AudioPreferencesPanel panel = null;
        Component comp = view.getComponent();
        if (comp != null && comp instanceof AudioPreferencesPanel) {
            panel = (AudioPreferencesPanel) comp;
        }
        return panel;
    }
    
    protected PreferencesRegistry createRegistry() {
        return Platform.getInstance().getPreferencesRegistry();
    }
    
    /**
     * Created lazily on first use. A registry passed to setRegistry beforehand is kept instead.
     */
    protected PreferencesRegistry getRegistry() {
        if (registry == null) {
            setRegistry(createRegistry());
        }
        return registry;
    }
    
    protected void setRegistry(PreferencesRegistry registry) {
        this.registry = registry;
    }
    
    /**
     * May be null when nothing has been saved yet. Both callers check for null.
     */
    protected Preferences getPreferences() throws Exception {
        return getRegistry().getPreferences(AUDIO_PREFERENCES_KEY);
    }

}
