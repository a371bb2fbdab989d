/*
 * Registers a single timecode monitor device description at construction and builds a
 * TimecodeMonitorDevice from it on request, passing the info's name and icon. Port type names are
 * resolved through AudioPortType.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class TimecodeMonitorDeviceProvider extends DeviceProvider {

	public final static String PROVIDER_NAME = "TimecodeMonitorDeviceProvider";

	public static final String DEVICE_CATEGORY_NAME = "Audio Tools";

	/**
	 * Instantiates a new timecode monitor device provider.
	 */
	public TimecodeMonitorDeviceProvider() {
		super(PROVIDER_NAME);
		initCommonAudioDeviceProvider();
	}

	/**
	 * Registers the timecode monitor device info.
	 */
	protected void initCommonAudioDeviceProvider() {
		{
			String name = "Timecode Monitor";
			String tooltip = "Timecode monitor";
			// The icon is loaded as a classpath resource through the Tools helper, relative to
			// this class.
			Icon monitorIcon = Tools.getIcon(TimecodeMonitorDeviceProvider.class, "/com/peltadex/timecode/debug/icons/timecode_monitor_icon16.png");
			TimecodeMonitorDeviceInfo monitorInfo = new TimecodeMonitorDeviceInfo(name, tooltip, monitorIcon);
			addDeviceInfo(monitorInfo);
		}
	}

	/**
	 * Does nothing; the device info is registered once at construction.
	 */
	@Override
	public void refreshDeviceInfo() {
	}

	@Override
	public Device createDevice(DeviceInfo info) throws StudioException {
		// A null info, or an info of any other class, yields null instead of an exception.
		if (info == null) {
			return null;
		}
		String name = info.getDeviceName();
		// TimecodeMonitorDeviceInfo ignores the kind argument and always returns its one icon.
		Icon icon = info.getIcon(1);
		if (info instanceof TimecodeMonitorDeviceInfo) {
			return new TimecodeMonitorDevice(this, name, icon);
		} else {
			return null;
		}
	}

	@Override
	public PortType getPortType(String typeName) {
		return AudioPortType.getAudioPortType(typeName);
	}

}
