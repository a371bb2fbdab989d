/*
 * Describes a plugin that adds four project templates to the PeltaDexTemplate extension point. The
 * constructor calls initPluginDescriptor, which sets the plugin's id, version, name and flags and
 * then adds one extension per template, each built by its own factory method. Each factory fills a
 * fresh DefaultExtension and DefaultConfigNode with the same keys (path, name, title, comment,
 * priority), pointing path at an archive constant from Resources. Because initPluginDescriptor is
 * protected and runs inside the constructor, a subclass override would run before that subclass's
 * own fields are initialised.
 */
package com.peltadex.studio.templates;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.peltadex.studio.plugin.PeltaDexTemplate;

public class StudioTemplatesPluginDescriptor extends DefaultPluginDescriptor 
{
	private static final long serialVersionUID = 600721217384129122L;

	public static final String PLUGIN_ID = "com.peltadex.studio.templates.plugin";
	
	/**
	 * The four extension ids are distinct strings, one per template extension added in
	 * initPluginDescriptor.
	 */
	private static final String ID_WAXMONSTERTEMPLATE_AUDIOPLAYERASIO = "PeltaDexTemplate_AudioPlayerAsio";
	private static final String ID_WAXMONSTERTEMPLATE_AUDIOPLAYERASIOWITHMIDI = "PeltaDexTemplate_AudioPlayerAsioWithMidi";
	private static final String ID_WAXMONSTERTEMPLATE_AUDIOPLAYERJACK = "PeltaDexTemplate_AudioPlayerJack";
	private static final String ID_WAXMONSTERTEMPLATE_AUDIOPLAYERJAVASOUND = "PeltaDexTemplate_AudioPlayerJavaSound";

	public StudioTemplatesPluginDescriptor()
	{
		initPluginDescriptor();
	}

	protected void initPluginDescriptor()
	{
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Wax Monster Studio Templates");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		setPluginClassName(DefaultPlugin.class);
		
		// Extensions are added in descending priority order, from JavaSound at about 19999.2 down
		// to JACK at about 19969.5.
		addExtension(createPeltaDexTemplate_AudioPlayerJavaSound());
		addExtension(createPeltaDexTemplate_AudioPlayerAsio());
		addExtension(createPeltaDexTemplate_AudioPlayerAsioWithMidi());
		addExtension(createPeltaDexTemplate_AudioPlayerJack());

	}

	/*
	 * Extension: PeltaDexTemplate_AudioPlayerJavaSound 
	 */
	protected DefaultExtension createPeltaDexTemplate_AudioPlayerJavaSound()
	{
		DefaultExtension x = new DefaultExtension();
		// This literal is the fully qualified name of PeltaDexTemplate, the class set below;
		// renaming that class leaves this string unchanged.
		x.setExtensionPointId("com.peltadex.studio.plugin.PeltaDexTemplate");
		x.setId(ID_WAXMONSTERTEMPLATE_AUDIOPLAYERJAVASOUND);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(PeltaDexTemplate.class);
        // The path value expands to /com/peltadex/studio/templates/AudioPlayerJava.zip through
        // Resources.PATH.
        c.addChild("path", Resources.AUDIOPLAYERJAVA_ZIP);
		c.addChild("name", "AudioPlayerJava");
		c.addChild("title", "Audio Player (Java Sound)");
		c.addChild("comment", "Audio Player using Java Sound API");
		// The four priorities step down by roughly ten per template (19999.2, 19989.2, 19978.8,
		// 19969.5), so no two templates share a value.
		c.addChild("priority", 19999.1976345);
		x.setConfigNode(c);
		return x;
	}

	/*
	 * Extension: PeltaDexTemplate_AudioPlayerAsio 
	 */
	protected DefaultExtension createPeltaDexTemplate_AudioPlayerAsio()
	{
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.peltadex.studio.plugin.PeltaDexTemplate");
		x.setId(ID_WAXMONSTERTEMPLATE_AUDIOPLAYERASIO);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(PeltaDexTemplate.class);
        // The path value expands to /com/peltadex/studio/templates/AudioPlayerAsio.zip.
        c.addChild("path", Resources.AUDIOPLAYERASIO_ZIP);
		c.addChild("name", "AudioPlayerAsio");
		c.addChild("title", "Audio Player (ASIO Driver)");
		c.addChild("comment", "Audio Player using ASIO Driver");
		c.addChild("priority", 19989.234342);
		x.setConfigNode(c);
		return x;
	}

	/*
	 * Extension: PeltaDexTemplate_AudioPlayerAsioWithMidi 
	 */
	protected DefaultExtension createPeltaDexTemplate_AudioPlayerAsioWithMidi()
	{
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.peltadex.studio.plugin.PeltaDexTemplate");
		x.setId(ID_WAXMONSTERTEMPLATE_AUDIOPLAYERASIOWITHMIDI);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(PeltaDexTemplate.class);
        // Only path, the three display strings and priority differ from the other factories; the
        // keys and extension point id are the same.
        c.addChild("path", Resources.AUDIOPLAYERASIOWITHMIDI_ZIP);
		c.addChild("name", "AudioPlayerAsioWithMidi");
		c.addChild("title", "Audio Player (ASIO Driver with MIDI support)");
		c.addChild("comment", "Audio Player using ASIO Driver with MIDI support");
		c.addChild("priority", 19978.7577856);
		x.setConfigNode(c);
		return x;
	}

	/*
	 * Extension: PeltaDexTemplate_AudioPlayerJack 
	 */
	protected DefaultExtension createPeltaDexTemplate_AudioPlayerJack()
	{
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.peltadex.studio.plugin.PeltaDexTemplate");
		x.setId(ID_WAXMONSTERTEMPLATE_AUDIOPLAYERJACK);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(PeltaDexTemplate.class);
        c.addChild("path", Resources.AUDIOPLAYERJACK_ZIP);
		c.addChild("name", "AudioPlayerJack");
		c.addChild("title", "Audio Player (JACK Client)");
		c.addChild("comment", "Audio Player using JACK Client");
		// This is the lowest of the four priorities, 19969.46546.
		c.addChild("priority", 19969.46546);
		x.setConfigNode(c);
		return x;
	}

}
