/*
 * Registers a single "Wax Lab" device type with the studio and builds a complete device each time
 * one is requested. The constructor adds one device info and creates one MIDI engine
 * configuration. createDevice then gathers shared services from other plugins, builds a WaxLabImpl
 * and a DefaultWaxLabPanel around it, and fills the panel's tool bar and popup menus from the
 * ToolGroup fields. It also wires MIDI actions and a tool bar MIDI mapper, and wraps everything in
 * a WaxLabDevice. The tool groups are read only while a device is being built, so their setters
 * must run before createDevice for a device to get those menus.
 */
package com.peltadex.waxlab.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.plugin.SoundPlugin;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.tooling.ToolProvider;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.dravivik.util.workspace.WorkspacePlugin;
import com.peltadex.audio.AudioPortType;
import com.peltadex.editor.ScratchPatternManager;
import com.peltadex.editor.ScratchPatternProvider;
import com.peltadex.editor.impl.CubicSplineInterpolatorProvider;
import com.peltadex.editor.impl.DefaultInterpolatorRegistry;
import com.peltadex.editor.impl.HermiteSplineInterpolatorProvider;
import com.peltadex.editor.impl.LinearInterpolatorProvider;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiPortType;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabDeviceInfo;
import com.peltadex.waxlab.impl.WaxLabImpl;
import com.peltadex.waxlab.impl.WaxLabPluginContext;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class WaxLabDeviceProvider extends DeviceProvider {

    /**
     * Passed to the DeviceProvider constructor as this provider's name.
     */
    public static final String PROVIDER_NAME = "WaxLabDeviceProvider";

    /**
     * Retrieve the Logger.
     */
    private static final Logger logger = Platform.getLogger(WaxLabDeviceProvider.class);

    /**
     * Created once in initWaxLabDeviceProvider and handed by reference to every WaxLabDevice this
     * provider creates, so all of them share one configuration unless the setter replaces it
     * before later devices are built.
     */
    private MidiEngineConfig midiEngineConfig;

    /**
     * Each tool group is optional: createDevice checks every one for null and leaves the matching
     * tool bar or popup menu of the panel unset when it is missing.
     */
    private ToolGroup toolBarGroup;
    private ToolGroup titlePopupMenuGroup;
    private ToolGroup rulerPopupMenuGroup;
    private ToolGroup cornerPopupMenuGroup;
    private ToolGroup audioLinePopupMenuGroup;
    private ToolGroup timecodeLinePopupMenuGroup;
    private ToolGroup midiLinePopupMenuGroup;
    private ToolGroup faderLinePopupMenuGroup;
    private ToolGroup editorLinePopupMenuGroup;
    private ToolProvider editorMenuInsertToolProvider;

    /**
     * Connects the panel's tool bar buttons to MIDI by keeping the mapping table on the WaxLab
     * instance rather than on each component.
     */
    protected static class ToolBarMidiMapper
            extends
            AbstractMidiMapper {

        private WaxLab waxLab;

        public ToolBarMidiMapper(WaxLab waxLab) {
            this.waxLab = waxLab;
        }

        /**
         * The component argument is ignored, so every registered component sees the same
         * WaxLab-wide mapping array.
         */
        public MidiMapping[] getMidiMappings(Object component) {
            return waxLab.getMidiMappings();
        }

        /**
         * Replaces the whole WaxLab mapping set, whichever component the call came from.
         */
        public void setMidiMappings(Object component, MidiMapping[] mappings) {
            waxLab.setMidiMappings(mappings);
        }
    }

    /**
     * The provider name is fixed, so the init step below runs once for each provider instance and
     * registers its device info immediately.
     */
    public WaxLabDeviceProvider() {
        super(PROVIDER_NAME);
        initWaxLabDeviceProvider();
    }

    /**
     * Loads the 16-pixel icon from the classpath and registers exactly one WaxLabDeviceInfo named
     * "Wax Lab". createDevice later casts whatever info it receives to that type.
     */
    protected void initWaxLabDeviceProvider() {
        /*
         * Initialize the DeviceInfo's.
         */
        Icon iconColor16 = Tools.getIcon(WaxLabDeviceProvider.class,
                "/com/peltadex/waxlab/plugin/icons/wax_studio_icon16.png");

        String devName = "Wax Lab";
        WaxLabDeviceInfo waxLabInfo = new WaxLabDeviceInfo(devName, iconColor16);
        addDeviceInfo(waxLabInfo);
        midiEngineConfig = new MidiEngineConfig();
    }

    /**
     * The single device info is registered in the constructor and never changes, so a refresh does
     * nothing.
     */
    @Override
    public void refreshDeviceInfo() {
    }

    @Override
    public Device createDevice(DeviceInfo info) throws StudioException {
        // This cast sits outside the try block, so an info of another type fails with a
        // ClassCastException rather than a StudioException.
        WaxLabDeviceInfo waxInfo = (WaxLabDeviceInfo) info;
        String devName = waxInfo.getDeviceName();

        // Every exception thrown below, including the RuntimeException rethrown by the lookup
        // helpers, is wrapped in a StudioException at the end of this method.
        try {

            // The isLoggable guard skips building the message string when FINE logging is off, and
            // each following FINE message uses the same pattern.
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("createDevice: " + devName);
            }

            // The workspace supplies drag-and-drop support and the clipboard manager, which are
            // given to the panel only after it is built.
            WorkspacePlugin wsPlugin = WorkbenchUtilities.getWorkspacePlugin();
            BeanDropSupport beanDropSupport = wsPlugin.getBeanDropSupport();
            ClipboardManager clipboardManager = wsPlugin.getClipboardManager();

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Getting SoundSystem...");
            }
            // A failed lookup here stops device creation, because the RuntimeException reaches the
            // outer catch and becomes a StudioException.
            SoundSystem soundSystem = lookupSoundSystem();

            // Each device gets its own interpolator registry filled with the cubic spline, linear
            // and Hermite spline providers.
            DefaultInterpolatorRegistry interpolatorRegistry = new DefaultInterpolatorRegistry();
            interpolatorRegistry.registerInterpolatorProvider(new CubicSplineInterpolatorProvider());
            interpolatorRegistry.registerInterpolatorProvider(new LinearInterpolatorProvider());
            interpolatorRegistry.registerInterpolatorProvider(new HermiteSplineInterpolatorProvider());

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Getting TimecodeManager...");
            }
            TimecodeManager timecodeManager = TimecodeManager.getInstance();

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Getting ScratchPatternManager...");
            }
            // The scratch pattern providers are fetched once here and handed as an array to the
            // panel further down.
            ScratchPatternManager scratchPatternManager = ScratchPatternManager.getInstance();
            ScratchPatternProvider[] scratchPatternProviders = scratchPatternManager
                    .getScratchPatternProviders();

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Getting WaxLabPreferences...");
            }
            // Stays null when the preferences read throws. The failure is logged so that creation
            // continues, and the cleanup block below then runs.
            WaxLabPreferences waxLabPrefs = null;
            try {
                Platform platform = Platform.getInstance();
                Preferences prefs = platform.getPreferencesRegistry().getPreferences(
                        "peltadex.waxlab");
                waxLabPrefs = WaxLabPreferencesPage.getWaxLabPreferences(prefs);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            // This cleanup runs only when reading the preferences failed or returned null, and it
            // removes the "peltadex.waxlab" entry only if the registry has one. Its own failures
            // are logged, not thrown, so device creation goes on.
            try {
                if (waxLabPrefs == null) {
                    if (Platform.getInstance().getPreferencesRegistry()
                            .containsKey("peltadex.waxlab"))
                        Platform.getInstance().getPreferencesRegistry()
                                .removePreferences("peltadex.waxlab");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Lookup MediaLibrary...");
            }
            MediaLibrary mediaLibrary = lookupMediaLibrary();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("MediaLibrary: " + mediaLibrary);
            }

            boolean unsafe = true;
            // The lock support is created with the flag set to true. The single lock factory is
            // shared by WaxLabImpl and the tool context, so both work through the same factory.
            LockManager lockManager = LockManager.getInstance();
            LockSupport lockSupport = lockManager.createLockSupport(unsafe);

            LockFactory lockFactory = lockManager.createLockFactory();

            // If the WaxLabPlugin lookup fails, WaxLabImpl is still built, with a null heap and a
            // block size of -1. If only the second call fails, the heap is kept and the size stays
            // -1.
            Heap mutationHeap = null;
            int mutationBlockSize = -1;
            try {
                mutationHeap = WaxLabPlugin.getInstance().getMutationHeap();
                mutationBlockSize = WaxLabPlugin.getInstance().getMutationBlockSize();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Creating WaxLab...");
            }
            // The constructor receives the sound system, timecode manager, interpolators, media
            // library, locks and mutation heap. Preferences are applied afterwards, and MIDI
            // actions later still, once the panel exists.
            WaxLabImpl waxLabImpl = new WaxLabImpl(soundSystem, timecodeManager,
                    interpolatorRegistry, mediaLibrary, lockSupport, lockFactory, mutationHeap,
                    mutationBlockSize);
            // When the preferences read failed, no preferences are set on the new instance.
            if (waxLabPrefs != null) {
                waxLabImpl.setWaxLabPreferences(waxLabPrefs);
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Customizing WaxLab...");
            }
            // View settings are read from the same "peltadex.waxlab" key after the cleanup
            // above. After a failed preferences read, they come from whatever the registry returns
            // once the entry is gone. A failure leaves them null and the panel's own settings are
            // kept.
            WaxLabViewSettings viewSettings = null;
            try {
                Platform platform = Platform.getInstance();
                Preferences prefs = platform.getPreferencesRegistry().getPreferences(
                        "peltadex.waxlab");
                viewSettings = WaxLabPreferencesPage.getWaxLabViewSettings(prefs);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Creating WaxLab-Panel...");
            }
            // The panel wraps the WaxLabImpl. Its preferred size is 800 by 600 pixels, and the
            // workspace services and scratch pattern providers are attached before any tool group
            // builds components against it.
            DefaultWaxLabPanel waxLabPanel = new DefaultWaxLabPanel(waxLabImpl);
            waxLabPanel.setPreferredSize(new Dimension(800, 600));
            waxLabPanel.setBeanDropSupport(beanDropSupport);
            waxLabPanel.setClipboardManager(clipboardManager);
            waxLabPanel.setScratchPatternProviders(scratchPatternProviders);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Loading wizard resources...");
            }

            // Class.getResource returns null when the sound file is not on the classpath, and that
            // null is passed to the panel unchanged.
            URL wizardAudioURL = getClass().getResource(
                    "/com/peltadex/waxlab/plugin/sounds/peltadex_wizard.mp3");
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("wizardAudioURL: " + wizardAudioURL);
            }
            waxLabPanel.setWizardAudioURL(wizardAudioURL);

            // The tool context bundles this device's panel, WaxLabImpl and lock factory. Each tool
            // group below is built against it, and it later serves as the device's plugin context.
            WaxLabToolContextImpl toolContext = new WaxLabToolContextImpl(waxLabPanel, waxLabImpl,
                    lockFactory);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Initializing WaxLab-Panel...");
            }

            // Init tool bar
            if (toolBarGroup != null) {
                // Each non-null group turns into one Swing component of the requested type for
                // this device and is installed on the panel, using the same pattern for the tool
                // bar and all eight popup menus.
                JToolBar toolBar = toolBarGroup.createInstance(toolContext,
                        JToolBar.class);
                waxLabPanel.setToolBar(toolBar);
            }
            if (titlePopupMenuGroup != null) {
                JPopupMenu titlePopupMenu = titlePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setTitlePopupMenu(titlePopupMenu);
            }
            if (rulerPopupMenuGroup != null) {
                JPopupMenu rulerPopupMenu = rulerPopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setRulerPopupMenu(rulerPopupMenu);
            }
            if (cornerPopupMenuGroup != null) {
                JPopupMenu cornerPopupMenu = cornerPopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setCornerPopupMenu(cornerPopupMenu);
            }
            if (audioLinePopupMenuGroup != null) {
                JPopupMenu linePopupMenu = audioLinePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setAudioLinePopupMenu(linePopupMenu);
            }
            if (timecodeLinePopupMenuGroup != null) {
                JPopupMenu linePopupMenu = timecodeLinePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setTimecodeLinePopupMenu(linePopupMenu);
            }
            if (midiLinePopupMenuGroup != null) {
                JPopupMenu linePopupMenu = midiLinePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setMidiLinePopupMenu(linePopupMenu);
            }
            if (faderLinePopupMenuGroup != null) {
                JPopupMenu linePopupMenu = faderLinePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setFaderLinePopupMenu(linePopupMenu);
            }
            if (editorLinePopupMenuGroup != null) {
                JPopupMenu linePopupMenu = editorLinePopupMenuGroup.createInstance(
                        toolContext, JPopupMenu.class);
                waxLabPanel.setEditorLinePopupMenu(linePopupMenu);
            }
            // View settings are applied after the menus are installed. If they could not be read,
            // the panel keeps what it already had.
            if (viewSettings != null) {
                waxLabPanel.setViewSettings(viewSettings);
            }

            // These six actions all act on this panel and are stored on WaxLabImpl as the set of
            // actions MIDI input can trigger.
            MidiAction[] availableMidiActions = new MidiAction[] {
                    new WaxLabMidiActions.StartAction(waxLabPanel),
                    new WaxLabMidiActions.PauseAction(waxLabPanel),
                    new WaxLabMidiActions.StopAction(waxLabPanel),
                    new WaxLabMidiActions.ToggleStartPauseAction(waxLabPanel),
                    new WaxLabMidiActions.ToggleStartStopAction(waxLabPanel),
                    new WaxLabMidiActions.RefreshMidiLightingAction(waxLabPanel) };
            waxLabImpl.setMidiActions(availableMidiActions);

            // The tool bar is read back from the panel, so the MIDI mapper is attached only when
            // the panel has a tool bar.
            JToolBar toolBar = waxLabPanel.getToolBar();
            if (toolBar != null) {
                ToolBarMidiMapper toolBarMidiMapper = new ToolBarMidiMapper(waxLabImpl);
                Component[] comps = toolBar.getComponents();
                // Buttons are found by component name among the tool bar's direct children. Start,
                // Pause and Stop are each registered only if a component with that name exists,
                // and missing ones are skipped silently.
                Component comp = getComponent(comps, "MenuItem_WaxLab_Start");
                if (comp != null) {
                    toolBarMidiMapper.registerMidiAction(comp, "Start");
                }
                comp = getComponent(comps, "MenuItem_WaxLab_Pause");
                if (comp != null) {
                    toolBarMidiMapper.registerMidiAction(comp, "Pause");
                }
                comp = getComponent(comps, "MenuItem_WaxLab_Stop");
                if (comp != null) {
                    toolBarMidiMapper.registerMidiAction(comp, "Stop");
                }
                // The mapper is set even when none of the three buttons was found.
                waxLabPanel.setMidiMapper(toolBarMidiMapper);
            }

            // The same object that tool groups received as tool context becomes the device's
            // plugin context.
            WaxLabPluginContext pluginContext = toolContext;

            // The device keeps a reference to this provider and to the shared midiEngineConfig,
            // not a copy of it.
            WaxLabDevice waxLabDevice = new WaxLabDevice(this, devName, waxInfo, waxLabImpl,
                    waxLabPanel, pluginContext, midiEngineConfig);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("createDevice: result=" + waxLabDevice);
            }
            return waxLabDevice;
        } catch (Exception e) {
            // Wraps the original exception as the cause, so the log and caller can still reach it.
            throw new StudioException(e);
        }
    }

    /**
     * Returns the first component in the array whose name equals the given name, or null if none
     * matches. Components without a name never match, but the name argument itself must not be
     * null.
     */
    protected Component getComponent(Component[] comps, String name) {
        int num = comps.length;
        for (int i = 0; i < num; i++) {
            if (name.equals(comps[i].getName())) {
                return comps[i];
            }
        }
        return null;
    }

    /**
     * Audio port types are tried first, so a name known to both lookups resolves to the audio
     * type. Otherwise the MIDI lookup's result is returned as it is.
     */
    public PortType getPortType(String typeName) {

        AudioPortType apt = AudioPortType.getAudioPortType(typeName);
        if (apt != null) {
            return apt;
        }

        return MidiPortType.getMidiPortType(typeName);
    }

    /**
     * Lookup the SoundSystem.
     *
     * @return the SoundSystem; a failed lookup is logged and rethrown as a
     *         <code>RuntimeException</code>.
     */
    protected SoundSystem lookupSoundSystem() {
        SoundSystem soundSystem = null;
        try {
            SoundPlugin plugin = SoundPlugin.getInstance();
            soundSystem = plugin.getSoundSystem();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return soundSystem;
    }

    /**
     * Lookup the MediaLibrary.
     *
     * @return the MediaLibrary; a failed lookup is logged and rethrown as a
     *         <code>RuntimeException</code>.
     */
    protected MediaLibrary lookupMediaLibrary() {

        MediaLibrary mediaLibrary = null;
        try {
            MediaManagerPlugin plugin = MediaManagerPlugin.getInstance();
            mediaLibrary = plugin.getMediaLibrary();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return mediaLibrary;
    }

    /**
     * Returns the configuration shared by every device this provider builds.
     */
    public MidiEngineConfig getMidiEngineConfig() {
        return this.midiEngineConfig;
    }

    /**
     * Affects only devices created after the call, because each existing device already holds the
     * earlier reference.
     */
    public void setMidiEngineConfig(MidiEngineConfig midiEngineConfig) {
        this.midiEngineConfig = midiEngineConfig;
    }

    public ToolGroup getToolBarGroup() {
        return toolBarGroup;
    }

    /**
     * Like every tool group setter below, this only affects devices created after the call.
     * Passing null leaves that part of later panels unset.
     */
    public void setToolBarGroup(ToolGroup toolBarGroup) {
        this.toolBarGroup = toolBarGroup;
    }

    public ToolGroup getCornerPopupMenuGroup() {
        return cornerPopupMenuGroup;
    }

    public void setCornerPopupMenuGroup(ToolGroup cornerPopupMenuGroup) {
        this.cornerPopupMenuGroup = cornerPopupMenuGroup;
    }

    public ToolProvider getEditorMenuInsertToolProvider() {
        return editorMenuInsertToolProvider;
    }

    /**
     * Only stored and returned here; createDevice does not read it.
     */
    public void setEditorMenuInsertToolProvider(ToolProvider editorMenuInsertToolProvider) {
        this.editorMenuInsertToolProvider = editorMenuInsertToolProvider;
    }

    public ToolGroup getAudioLinePopupMenuGroup() {
        return audioLinePopupMenuGroup;
    }

    public void setAudioLinePopupMenuGroup(ToolGroup audioLinePopupMenuGroup) {
        this.audioLinePopupMenuGroup = audioLinePopupMenuGroup;
    }

    public ToolGroup getTimecodeLinePopupMenuGroup() {
        return timecodeLinePopupMenuGroup;
    }

    public void setTimecodeLinePopupMenuGroup(ToolGroup timecodeLinePopupMenuGroup) {
        this.timecodeLinePopupMenuGroup = timecodeLinePopupMenuGroup;
    }

    public ToolGroup getMidiLinePopupMenuGroup() {
        return midiLinePopupMenuGroup;
    }

    public void setMidiLinePopupMenuGroup(ToolGroup midiLinePopupMenuGroup) {
        this.midiLinePopupMenuGroup = midiLinePopupMenuGroup;
    }

    public ToolGroup getFaderLinePopupMenuGroup() {
        return faderLinePopupMenuGroup;
    }

    public void setFaderLinePopupMenuGroup(ToolGroup faderLinePopupMenuGroup) {
        this.faderLinePopupMenuGroup = faderLinePopupMenuGroup;
    }

    public ToolGroup getEditorLinePopupMenuGroup() {
        return editorLinePopupMenuGroup;
    }

    public void setEditorLinePopupMenuGroup(ToolGroup editorLinePopupMenuGroup) {
        this.editorLinePopupMenuGroup = editorLinePopupMenuGroup;
    }

    public ToolGroup getTitlePopupMenuGroup() {
        return titlePopupMenuGroup;
    }

    public void setTitlePopupMenuGroup(ToolGroup titlePopupMenuGroup) {
        this.titlePopupMenuGroup = titlePopupMenuGroup;
    }

    public ToolGroup getRulerPopupMenuGroup() {
        return rulerPopupMenuGroup;
    }

    public void setRulerPopupMenuGroup(ToolGroup rulerPopupMenuGroup) {
        this.rulerPopupMenuGroup = rulerPopupMenuGroup;
    }

}
