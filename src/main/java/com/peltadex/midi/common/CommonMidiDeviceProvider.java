/*
 * Registers descriptions of two MIDI tool devices, a monitor and a joiner, under one provider
 * name, and builds a working device from a description on request. The constructor fills the
 * description list once. createDevice chooses the device class from the runtime type of the
 * description it is given. getPortType resolves port type names through MidiPortType.
 */
package com.peltadex.midi.common;

import com.dravivik.util.Tools;
import com.peltadex.midi.MidiPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class CommonMidiDeviceProvider extends DeviceProvider
{
	/** The Constant PROVIDER_NAME. */
	public static final String PROVIDER_NAME = "CommonMidiDeviceProvider";

	/** The Constant DEVICE_CATEGORY_NAME. */
	public static final String DEVICE_CATEGORY_NAME = "MIDI Tools";

	/**
	 * Instantiates a new common device provider.
	 */
	public CommonMidiDeviceProvider()
	{
		super(PROVIDER_NAME);

		// Called from the constructor after super(PROVIDER_NAME) returns. Because this method is
		// overridable, a subclass override would run before that subclass's own field
		// initialisers.
		initCommonMidiDeviceProvider();
	}

	protected void initCommonMidiDeviceProvider()
	{
		// The name, tooltip and icon locals are reused for both descriptions and are reassigned
		// before each use.
		String name;
        String tooltip;
		Icon icon;

	    // MIDI Monitor
		name = "MIDI Monitor";
		tooltip = "Monitor MIDI events";
		icon = Tools.getIcon(
				CommonMidiDeviceProvider.class,
				"/com/peltadex/midi/common/icons/peltadex_midi_monitor_icon16.png");

		MidiMonitorDeviceInfo midiMonitor =
			new MidiMonitorDeviceInfo(name, tooltip, icon);

 		addDeviceInfo(midiMonitor);

		// MIDI Joiner
		name = "MIDI Joiner";
		tooltip = "Joins MIDI events from multiple sources";
		icon = Tools.getIcon(
				CommonMidiDeviceProvider.class,
				"/com/peltadex/midi/common/icons/peltadex_midi_joiner_icon16.png");

		// The 2 is passed into the joiner description, and createDevice later reads an input count
		// back from that description.
		MidiJoinerDeviceInfo midiJoiner =
			new MidiJoinerDeviceInfo(name, 2, tooltip, icon);

		addDeviceInfo(midiJoiner);
	}

	public void refreshDeviceInfo()
	{
		// nothing to refresh
	}

	public Device createDevice(DeviceInfo deviceInfo) throws StudioException
	{
		// A null description returns null rather than throwing. A description of any type other
		// than the two registered here also ends in null.
		if (deviceInfo == null) return null;
		String deviceName = deviceInfo.getDeviceName();
		Icon icon = deviceInfo.getIcon(1);

		if (deviceInfo instanceof MidiMonitorDeviceInfo)
		{
			return new MidiMonitorDevice(this, deviceName, icon);
		}
		else
		if (deviceInfo instanceof MidiJoinerDeviceInfo)
		{
			MidiJoinerDeviceInfo midiJoinerInfo = (MidiJoinerDeviceInfo)deviceInfo;
			// The new joiner gets its input port count from the description, not from a fixed
			// value.
			return new MidiJoinerDevice(this, deviceName, icon, midiJoinerInfo.getInputPortCount());
		}
		else
		{
			// no device implementation available
			return null;
		}
	}

	public PortType getPortType(String typeName)
	{
		return MidiPortType.getMidiPortType(typeName);
	}
}
