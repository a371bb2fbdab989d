/*
 * Describes the sound plugin to the platform: its ID, version, name, plugin class and the fact
 * that it is not autostarted. It declares the two extension points that SoundPlugin listens on,
 * and adds three extensions: an audio preferences page and two view providers. Everything is set
 * from the constructor through initPluginDescriptor, so a descriptor is complete once constructed.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.workbench.DefaultViewProvider;

public class SoundPluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = 6875757259706717532L;
	
	/** The ID of the {@link BpmCalculatorView} extension. */
    private static final String ID_BPMCALCULATORVIEW = "BpmCalculatorView";

    /** The ID of the {@link BpmCounterView} extension. */
    private static final String ID_BPMCOUNTERVIEWPROVIDER = "BpmCounterViewProvider";

	/** The ID of the audio preferences page extension. */
	private static final String ID_PREFERENCESPAGE_AUDIOINFECTION = "PreferencesPage_AudioInfection";

	public SoundPluginDescriptor() {
		super();
		
		//init
		initPluginDescriptor();
	}

	/**
	 * initializes the plugin-descriptor.
	 */
	protected void initPluginDescriptor() {
		setId(SoundPlugin.SOUND_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Space-Killer Sound Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		// The platform creates the plugin from this class, and that class is the one whose
		// extensionAvailable receives the points declared below.
		setPluginClassName(SoundPlugin.class);
		
		//Extension-Points
		addExtensionPoint(createAudioFileReaderExtensionPoint());
		addExtensionPoint(createFormatConversionProviderExtensionPoint());
		
		//Extensions
		addExtension(createPreferencesPage_AudioInfection());
        addExtension(createBpmCalculatorView());
        addExtension(createBpmCounterViewProvider());
	}

	protected DefaultExtensionPoint createAudioFileReaderExtensionPoint() {
		DefaultExtensionPoint p = new DefaultExtensionPoint();
		// Must equal the constant that extensionAvailable compares against, or readers added here
		// would be ignored.
		p.setId(SoundPlugin.POINT_AUDIO_FILE_READER);
		p.setName("AudioFileReader Extension-Point");
		p.setDescription(null);
		return p;
	}

	protected DefaultExtensionPoint createFormatConversionProviderExtensionPoint() {
		DefaultExtensionPoint p = new DefaultExtensionPoint();
		p.setId(SoundPlugin.POINT_FORMAT_CONVERSION_PROVIDER);
		p.setName("FormatConversionProvider Extension-Point");
		p.setDescription(null);
		return p;
	}

	protected DefaultExtension createPreferencesPage_AudioInfection() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.workbench.PreferencesPage");
		x.setId(ID_PREFERENCESPAGE_AUDIOINFECTION);
		
		//create configuration
		DefaultConfigNode c = new DefaultConfigNode();
		// The page class is given here; the children below are name/value settings for the
		// consumer of the PreferencesPage point.
		c.setClassName(AudioPreferencesPage.class);
		// parentId refers to another page's id, and this page's own id extends it by ".audio".
		c.addChild("parentId", 	  "preferences.infection");
		c.addChild("id", 		  "preferences.infection.audio");
		c.addChild("name", 		  "Audio System");
		c.addChild("icon", 		  "/com/dravivik/util/sound/plugin/icons/sound2.gif", "icon");
		c.addChild("tooltip", 	  "Audio preferences");
		c.addChild("priority",	  700.353);
		x.setConfigNode(c);

		return x;
	}

    /**
     * Creates the extension providing the {@link BpmCalculatorView}.
     * 
     * @return The extension object for the {@link BpmCalculatorView}.
     */
    protected DefaultExtension createBpmCalculatorView() {

        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
        x.setId(ID_BPMCALCULATORVIEW);

        // create configuration
        DefaultConfigNode c = new DefaultConfigNode();
        // The generic DefaultViewProvider is configured here, and the actual view class is passed
        // by name in viewClassName.
        c.setClassName(DefaultViewProvider.class);
        // Gives the provider id "BpmCalculatorViewProvider", while the counter below uses its
        // extension ID, which already ends in "ViewProvider".
        c.addChild("id", ID_BPMCALCULATORVIEW + "Provider");
        c.addChild("name", "BPM Calculator");
        c.addChild("icon", "/com/dravivik/util/sound/plugin/icons/beat_icon16.gif", "icon");
        c.addChild("tooltip", "BPM Calculator");
        c.addChild("priority", 99.13388);
        c.addChild("viewClassName", BpmCalculatorView.class.getName());
        x.setConfigNode(c);

        return x;
    }

    /**
     * Creates the extension providing the {@link BpmCounterView}.
     * 
     * @return The extension object for the {@link BpmCounterView}.
     */
    protected DefaultExtension createBpmCounterViewProvider() {

        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
        x.setId(ID_BPMCOUNTERVIEWPROVIDER);

        // create configuration
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(DefaultViewProvider.class);
        // Reuses the extension ID, so the provider id is "BpmCounterViewProvider".
        c.addChild("id", ID_BPMCOUNTERVIEWPROVIDER);
        c.addChild("name", "BPM Counter");
        c.addChild("icon", "/com/dravivik/util/sound/plugin/icons/beat_icon16.gif", "icon");
        c.addChild("tooltip", "BPM Counter");
        c.addChild("priority", 99.13344);
        c.addChild("viewClassName", BpmCounterView.class.getName());
        x.setConfigNode(c);

        return x;
    }
}
