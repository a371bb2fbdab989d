package com.peltadex.other.tools;

import com.dravivik.util.Tools;
import com.peltadex.other.tools.icons.Resources;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

/**
 * Provider for the "Other Tools" category; it registers only the Memo device.
 */
public class OtherToolsDeviceProvider extends DeviceProvider {

	public static final String PROVIDER_NAME = "OtherToolsDeviceProvider";
	public static final String DEVICE_CATEGORY_NAME = "Other Tools";

	// constructor
	public OtherToolsDeviceProvider() {
		super(PROVIDER_NAME);
		initOtherToolsDeviceProvider();
	}

	/** Helper */
	protected void initOtherToolsDeviceProvider() {
		// Memo tool
		{
			// basic infos
			final String name = "Memo";
			final String tooltip = "Memo (notepad)";
			// Loads the icon through this class from the path in Resources.
			Icon memoIcon = Tools.getIcon(OtherToolsDeviceProvider.class,
					Resources.PELTADEX_MEMO_ICON16_PNG);

			// generate deviceInfo
			MemoDeviceInfo memoInfo = new MemoDeviceInfo(name, tooltip, memoIcon);

			// register Memo DeviceInfo
			addDeviceInfo(memoInfo);
		}

	}

	// ** rescan for available devices (nothing to do for "Other tools")
	public void refreshDeviceInfo() {
	}

	/**
	 * Null for every type name; these tools define no port types.
	 */
	public PortType getPortType(String typeName) {
		return null;
	}

	public Device createDevice(DeviceInfo info) throws StudioException {
		// A null info, or one of an unknown type, yields null rather than an exception.
		if (info == null) {
			return null;
		}

		// fetch name and icon from info
		String name = info.getDeviceName();
		// MemoDeviceInfo ignores the kind argument.
		Icon iconColor16 = info.getIcon(1);

		// check for right type of DeviceInfo and generate device
		if (info instanceof MemoDeviceInfo) {
			return new MemoDevice(this, name, iconColor16);
		}

		return null;
	}
}
