package com.peltadex.waxlab.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.workbench.View;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.Studio;
import com.peltadex.studio.view.StudioPlugin;
import com.peltadex.waxlab.impl.WaxLabDevice;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Wax Lab as a workbench view of its own (view provider "WaxLabViewProvider", opened by
 * {@link WaxLabExtensions.ShowWaxLabAction}). Its component is the lab panel of a Wax Lab device
 * made by the plugin's registered device provider, so it has the same tool bar and popup menus as
 * a lab in the Studio Rack. The device sits in a studio of its own (so the lab can start), which
 * is not a project: the lab is saved to its lab file.
 */
public class WaxLabView extends View {

    private static final Logger logger = Platform.getLogger(WaxLabView.class);

    /** Extension id of the device provider in WaxLabPluginDescriptor. */
    private static final String DEVICE_PROVIDER_ID = "PeltaDex_WaxLabDeviceProvider";

    private WaxLabDevice waxLabDevice;

    public WaxLabView() {
    }

    /**
     * The device whose lab this view shows; created with the component.
     */
    public WaxLabDevice getWaxLabDevice() {
        return waxLabDevice;
    }

    protected Component createComponent() {
        try {
            WaxLabDeviceProvider provider = (WaxLabDeviceProvider) Platform.getInstance()
                    .getExtensionInstance(DEVICE_PROVIDER_ID);
            DeviceInfo info = provider.getDeviceInfo()[0];
            waxLabDevice = (WaxLabDevice) provider.createDevice(info);
            Studio studio = StudioPlugin.getInstance().createStudio(null);
            studio.addDevice(waxLabDevice);
            return waxLabDevice.getCustomizer();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    protected void installChildComponent(View child, Component childComponent) {
    }

    protected void uninstallChildComponent(View child, Component childComponent) {
    }
}
