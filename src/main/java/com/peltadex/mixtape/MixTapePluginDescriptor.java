/*
 * Describes the mix tape plugin to the host: its id, version, name, plugin class and four
 * extensions. The constructor calls initPluginDescriptor, which builds and adds each extension in
 * turn. One extension is a tool provider that places a list of tools in a menu group. The other
 * three are the tools it lists: a separator and two menu actions. The provider names the tools by
 * id, so each id in its "tools" node must equal the id set on one of the tool extensions.
 */
package com.peltadex.mixtape;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;

/**
 * Mix Tape Plugin Descriptor.
 */
public class MixTapePluginDescriptor extends DefaultPluginDescriptor
{

	private static final long serialVersionUID = 4481647702205728768L;
	
	/**
	 * These ids link the extensions. Each is used both when a tool extension sets its own id and
	 * in the provider's "tools" list, so a tool whose id is changed on only one side is no longer
	 * referenced by the provider.
	 */
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYMORETOOLSMENU_MIXTAPE = "MediaManager_ToolProvider_EntryMoreToolsMenu_MixTape";
	private static final String ID_MENUITEM_MEDIAMANAGER_MIXTAPEGENERATOR = "MenuItem_MediaManager_MixTapeGenerator";
	private static final String ID_MENUITEM_MEDIAMANAGER_MIXTAPEPRODUCER = "MenuItem_MediaManager_MixTapeProducer";
	private static final String ID_MENUSEPARATOR_MEDIAMANAGER_MIXTAPE_01 = "MenuSeparator_MediaManager_MixTape_01";

	public MixTapePluginDescriptor() {
		// initPluginDescriptor is protected and runs from this constructor. A subclass override
		// therefore runs before that subclass's own field initializers.
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		setId( "com.peltadex.mixtape.plugin" );
		setVersion( "1.0.0" );

		setName( "Mix Tape Plugin" );
		setTooltip( null );
		setDescription( null );

		setAutostart( false );

		setPluginClassName( MixTapePlugin.class );
		
		// The provider is added before the tools it names. The same three ids appear in its
		// "tools" node.
		addExtension( createMediaManager_ToolProvider_EntryMoreToolsMenu_MixTape() );
		addExtension( createMenuSeparator_MediaManager_MixTape_01() );
		addExtension( createMenuItem_MediaManager_MixTapeGenerator() );
		addExtension( createMenuItem_MediaManager_MixTapeProducer() );
	}

	protected DefaultExtension createMediaManager_ToolProvider_EntryMoreToolsMenu_MixTape() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId( ToolProvider.class.getName() );
		x.setId( ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYMORETOOLSMENU_MIXTAPE );
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName( ToolProvider.class );

		DefaultConfigNode c1 = new DefaultConfigNode();
		c1.setName( "group" );
		// The group child names the menu extension id under which these tools are placed.
		c1.setExtension( "Menu_MediaManager_EntryMoreTools" );
		c.addChild( c1 );

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName( "tools" );
		c2.setClassName( Tool[].class );
		// The tools are listed in this order: separator, generator, producer.
		c2.addExtension( ID_MENUSEPARATOR_MEDIAMANAGER_MIXTAPE_01 );
		c2.addExtension( ID_MENUITEM_MEDIAMANAGER_MIXTAPEGENERATOR );
		c2.addExtension( ID_MENUITEM_MEDIAMANAGER_MIXTAPEPRODUCER );
		c.addChild( c2 );
		
		x.setConfigNode( c );
		return x;
	}

	protected DefaultExtension createMenuSeparator_MediaManager_MixTape_01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId( Tool.class.getName() );
		x.setId( ID_MENUSEPARATOR_MEDIAMANAGER_MIXTAPE_01 );
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName( TSeparator.class );
		// The separator's priority (510.567888) is above the generator's (510.485564), and the
		// generator's is above the producer's (510.34284).
		c.addChild( "priority", 510.567888 );
		
		x.setConfigNode( c );
		return x;
	}

	protected DefaultExtension createMenuItem_MediaManager_MixTapeGenerator() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId( Tool.class.getName() );
		x.setId( ID_MENUITEM_MEDIAMANAGER_MIXTAPEGENERATOR );
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName( MixTapeExtensions.MixTapeGeneratorAction.class );
		c.addChild( "name", ID_MENUITEM_MEDIAMANAGER_MIXTAPEGENERATOR );
		c.addChild( "text", "Mix Tape Generator..." );
		// Both menu actions use the same 16-pixel icon resource path.
		c.addChild( "icon", "/com/peltadex/mixtape/icons/mixtape_icon16.png", "icon" );
		c.addChild( "priority", 510.485564 );
		c.addChild( "tooltip", "Mix Tape Generator..." );
		
		x.setConfigNode( c );
		return x;
	}

	protected DefaultExtension createMenuItem_MediaManager_MixTapeProducer() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId( Tool.class.getName() );
		x.setId( ID_MENUITEM_MEDIAMANAGER_MIXTAPEPRODUCER );
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName( MixTapeExtensions.MixTapeProducerAction.class );
		c.addChild( "name", ID_MENUITEM_MEDIAMANAGER_MIXTAPEPRODUCER );
		c.addChild( "text", "Mix Tape Producer..." );
		c.addChild( "icon", "/com/peltadex/mixtape/icons/mixtape_icon16.png", "icon" );
		c.addChild( "priority", 510.34284 );
		c.addChild( "tooltip", "Mix Tape Producer..." );
		
		x.setConfigNode( c );
		return x;
	}

}
