/*
 * Describes a plugin that adds MIDI support. The constructor sets a fixed id, name and version,
 * marks the plugin as not autostarting with DefaultPlugin as its plugin class, and adds two
 * extensions. One registers MidiMediaFileType at the file type extension point and the other
 * registers MidiMediaScanner at the media scanner extension point, each through a config node that
 * names the class.
 */
package com.dravivik.util.media.midi.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.midi.MidiMediaFileType;
import com.dravivik.util.media.midi.MidiMediaScanner;

/**
 * Plugin descriptor for MIDI Media Plugin.
 * @see MidiMediaFileType
 * @see MidiMediaScanner
 */
public class MidiMediaPluginDescriptor extends DefaultPluginDescriptor {


  /**
   * Fixed so that serialized descriptors stay compatible with this class.
   */
  private static final long serialVersionUID = -8049715368928186924L;
  
  public static final String PLUGIN_ID = "com.dravivik.util.media.midi.plugin";
  
  /**
   * Local ids of the two extensions, each paired with its extension point id in the factory
   * methods below.
   */
  private static final String ID_MIDIMEDIASCANNER = "MidiMediaScanner";
  
  private static final String ID_MIDIMEDIAFILETYPE = "MidiMediaFileType";

  
  /** Creates PluginDescriptor instance. */
  public MidiMediaPluginDescriptor() {
    initPluginDescriptor();
  }
  
  /** Sets plugin properties and registers the file type and scanner extensions. */
  protected void initPluginDescriptor() {
    setId(PLUGIN_ID);
    setVersion("1.0.0");
    setName("Acme MIDI Format Plugin");
    // Tooltip and description are left null.
    setTooltip(null);
    setDescription(null);
    setAutostart(false);
    setPluginClassName(DefaultPlugin.class);
    addExtension(createMidiMediaFileType());
    addExtension(createMidiMediaScanner());
  }

  /** Creates MidiMediaFileType DefaultExtension. */
  protected DefaultExtension createMidiMediaFileType() {
DefaultExtension extension = new DefaultExtension();
extension.setExtensionPointId("com.dravivik.util.beans.FileType");
extension.setId(ID_MIDIMEDIAFILETYPE);
DefaultConfigNode configNode = new DefaultConfigNode();
// The config node carries only the class of the contributed file type; the scanner extension below
// is built the same way.
configNode.setClassName(MidiMediaFileType.class);
extension.setConfigNode(configNode);
return extension;
  }
  
  /** Creates MidiMediaScanner DefaultExtension. */
  protected DefaultExtension createMidiMediaScanner() {
DefaultExtension extension = new DefaultExtension();
extension.setExtensionPointId("com.dravivik.util.media.MediaScanner");
extension.setId(ID_MIDIMEDIASCANNER);
DefaultConfigNode configNode = new DefaultConfigNode();
configNode.setClassName(MidiMediaScanner.class);
extension.setConfigNode(configNode);
return extension;
  }
}
