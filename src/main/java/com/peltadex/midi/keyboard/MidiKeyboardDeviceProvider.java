/*
 * Builds the device list for a MIDI keyboard tool at construction and turns a matching description
 * into a MidiKeyboardDevice on request. The constructor first creates a fresh MidiEngineConfig,
 * then registers the single keyboard description. createDevice returns null for null or foreign
 * descriptions. Port type names are resolved through MidiPortType. The config can be read or
 * replaced at any time through the getter and setter.
 */
package com.peltadex.midi.keyboard;

import com.dravivik.util.Tools;
import com.peltadex.midi.MidiPortType;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.midi.keyboard.icons.Resources;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class MidiKeyboardDeviceProvider extends DeviceProvider {

  // Static Members
  public static final String PROVIDER_NAME = "MidiKeyboardDeviceProvider";
  public static final String DEVICE_CATEGORY_NAME = "MIDI Tools";

  // Instance Members
  private MidiEngineConfig config;

  // Constructor
  public MidiKeyboardDeviceProvider() {
    super(PROVIDER_NAME);

    // Each provider gets its own config instance, which setConfig may later swap out.
    this.config = new MidiEngineConfig();

    // Registers the keyboard description, so the provider offers exactly one device right after
    // construction.
    initCommonMidiDeviceProvider();
  }

  // Methods
  protected void initCommonMidiDeviceProvider() {
    String name = "MIDI Keyboard";
    String tooltip = "MIDI Keyboard";
    Icon midiKeyboardIcon = Tools.getIcon(MidiKeyboardDeviceProvider.class, Resources.PELTADEX_MIDI_KEYBOARD_ICON16_PNG);
    MidiKeyboardDeviceInfo midiKeyboard = new MidiKeyboardDeviceInfo(name, tooltip, midiKeyboardIcon);
    addDeviceInfo(midiKeyboard);
  }

  /**
   * The empty body leaves the list registered in the constructor unchanged on every refresh.
   */
  @Override
  public void refreshDeviceInfo() {

  }

  @Override
  public Device createDevice(DeviceInfo info) throws StudioException {
    // A null description yields null rather than an exception, so callers must check the result.
    if (info == null) {
      return null;
    }
    Device result;
    String name = info.getDeviceName();
    // 1 selects the 16x16 color icon
    Icon iconColor16 = info.getIcon(1);
    // Only keyboard descriptions produce a device; any other DeviceInfo subtype also returns null.
    if (info instanceof MidiKeyboardDeviceInfo) {
      // The provider passes itself, giving the device a link back to it.
      result = new MidiKeyboardDevice(this, name, iconColor16);
    } else {
      return null;
    }
    return result;
  }

  @Override
  public PortType getPortType(String typeName) {
    // Name lookup is delegated entirely to MidiPortType.
    return MidiPortType.getMidiPortType(typeName);
  }

	/**
	 * @return the config
	 */
	public MidiEngineConfig getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public void setConfig(MidiEngineConfig config) {
		this.config = config;
	}

}
