/*
 * Registers a single media manager device info under a fixed provider name and builds
 * MediaManagerDevice instances from it. createDevice returns null for a null info or for any info
 * that is not a MediaManagerDeviceInfo. refreshDeviceInfo and getPortType do nothing useful: the
 * first is empty and the second always yields null.
 */
package com.peltadex.media.manager;

import com.dravivik.util.Tools;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class MediaManagerDeviceProvider extends DeviceProvider {

	public static final String PROVIDER_NAME = "MediaManagerDeviceProvider";
	public static final String DEVICE_CATEGORY_NAME = "Media Tools";
	
	
	public MediaManagerDeviceProvider() {
		super(PROVIDER_NAME);
		// The device entry is registered during construction, so it exists as soon as the provider
		// does.
		initMediaManagerDeviceProvider();
	}

	protected void initMediaManagerDeviceProvider() {
		
		String name = "Media Manager";
		String tooltip = "Media Manager";
		// Same path as Resources.PELTADEX_MEDIAMANAGER_ICON16_PNG. Keep the two in step.
		Icon icon = Tools.getIcon(MediaManagerDeviceProvider.class, "/com/peltadex/media/manager/icons/peltadex_mediamanager_icon16.png");
		MediaManagerDeviceInfo mediaManagerInfo = new MediaManagerDeviceInfo(name, tooltip, icon);
		addDeviceInfo(mediaManagerInfo);
	}
	
	
	public void refreshDeviceInfo() {
	}

	
	public Device createDevice(DeviceInfo deviceInfo) throws StudioException {

		if (deviceInfo == null) {
			return null;
		}
		
		String name = deviceInfo.getDeviceName();
		// 1 selects the 16x16 color icon
		Icon iconColor16 = deviceInfo.getIcon(1);

		if (deviceInfo instanceof MediaManagerDeviceInfo) {
			// The provider passes itself so the device knows which provider built it.
			return new MediaManagerDevice(this, name, iconColor16);
		}

		return null;
	}

	
	public PortType getPortType(String portType) {
		return null;
	}

}
