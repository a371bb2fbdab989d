/*
 * Adapts a WaxLab engine into a studio Device by keeping an ordered list of WaxLabPortInfo
 * descriptors and mirroring it as audio and MIDI ports on the device. setProperties restores the
 * descriptors from indexed keys plus a WaxLab file path, and getProperties writes them back; a
 * project with no version key instead gets ports generated from the WaxLab lines. Each change to
 * the descriptor list goes through setWaxLabPorts, which makes IDs unique before refreshPorts
 * creates, renames, reorders or removes the actual ports. Studio changes refresh the sync
 * mediator, the panel clock and the registered media players, and title changes push the name and
 * player prefix into WaxLab.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Port-list changes (setWaxLabPorts, refreshPorts), the customizer lookup, setTitle and the body
 * of getProperties all lock on this device instance.
 */
public class WaxLabDevice extends Device
{
    // Implementation Constants.
    private static final int VERSION_1 = 1;
    /**
     * Written under the "version" key by getProperties; setProperties only checks whether the key
     * is present, and a missing key marks a legacy project.
     */
    private static final int VERSION = VERSION_1;
    private static final String PROPERTY_VERSION = "version";
    /**
     * The per-port keys are indexed from 0, so two ports give portCount=2, portId.0, portName.0,
     * portType.0, portId.1, portName.1 and portType.1.
     */
    private static final String PROPERTY_PORT_COUNT = "portCount";
    private static final String PROPERTY_PORT_ID_PREFIX = "portId.";
    private static final String PROPERTY_PORT_NAME_PREFIX = "portName.";
    private static final String PROPERTY_PORT_TYPE_PREFIX = "portType.";
    /**
     * Holds a path relative to the project directory when the file lies inside that directory, and
     * the file's own path otherwise.
     */
    private static final String PROPERTY_WAXLAB_FILE = "waxLabFile";

    private static final Logger logger = Platform.getLogger(WaxLabDevice.class);

    /**
     * A shared empty array that serves as the starting value for LineProxy ports, so getPorts
     * never returns null unless setPorts is given null.
     */
    private static final Port[] NO_PORTS = new Port[0];

    // Instance Variables.
    private final WaxLabDeviceInfo deviceInfo;
    private final WaxLabImpl waxLab;
    private final LockFactory lockFactory;
    private MidiEngineConfig midiEngineConfig;
    private final WaxLabPanel waxLabPanel;
    private final WaxLabPluginContext pluginContext;
    private final SyncMediatorImpl syncMediator;
    private final WaxLabAudioSupport waxLabAudioSupport;
    private final WaxLabMidiSupport waxLabMidiSupport;
    /**
     * The ordered descriptors; setWaxLabPorts replaces the whole array, and its order decides the
     * order of the ports on the device.
     */
    private WaxLabPortInfo[] waxLabPorts;
    /**
     * The ports this device has placed on itself; refreshPorts takes kept ports out of it first,
     * so whatever is left afterwards is no longer referenced by any descriptor.
     */
    private Set portSet;
    /**
     * A working set that each setWaxLabPorts call clears and refills; after the call it holds the
     * IDs of the current descriptors.
     */
    private Set portIds;
    /**
     * createPortInfo uses these two arrays to map a stored type name back to a PortType, searching
     * the input types first.
     */
    private PortType[] supportedInputPortTypes;
    private PortType[] supportedOutputPortTypes;
    /**
     * The players currently registered with MediaManagerPlugin under this device; it also serves
     * as the lock for refreshLineMediaPlayers.
     */
    private final List mediaPlayers;

    // Inner Classes.
    protected class LineProxy
    {
        // Instance Variables.
        private final Line line;
        private Port[] ports;

        // Constructor.
        public LineProxy(Line line) {
            // Pairs a line with the ports assigned to it; the ports start as the shared empty
            // array.
            this.line = line;
            this.ports = NO_PORTS;
        }

        // Methods.
        public final Line getLine() {
            return this.line;
        }
        public Port[] getPorts() {
            return this.ports;
        }
        public void setPorts(Port[] ports) {
            this.ports = ports;
        }
    }

    // Constructor.
    public WaxLabDevice(DeviceProvider provider, String name, WaxLabDeviceInfo deviceInfo,
            WaxLabImpl waxLab, WaxLabPanel waxLabPanel, WaxLabPluginContext pluginContext,
            MidiEngineConfig midiEngineConfig)
            throws StudioException
    {
        super(provider, name);

        // Set instance variables.
        this.deviceInfo = deviceInfo;
        this.waxLab = waxLab;
        this.waxLabPanel = waxLabPanel;
        this.pluginContext = pluginContext;
        // The lock factory is taken from the WaxLab engine, so the device and the engine share it.
        this.lockFactory = waxLab.getLockFactory();
        this.midiEngineConfig = midiEngineConfig;
        // Starting with no descriptors means the refreshPorts call at the end of the constructor
        // has no ports to create.
        this.waxLabPorts = new WaxLabPortInfo[0];
        this.portSet = new HashSet();
        this.portIds = new HashSet();
        this.mediaPlayers = new ArrayList();

        // Set supported port types.
        this.supportedInputPortTypes = new PortType[] {
            AudioInputPortType.MONO,
            AudioInputPortType.STEREO,
            MidiInputPortType.TYPE,
        };

        this.supportedOutputPortTypes = new PortType[] {
            AudioOutputPortType.MONO,
            AudioOutputPortType.STEREO,
            MidiOutputPortType.TYPE,
        };

        // Create sub-components.
        this.syncMediator = new SyncMediatorImpl(this);
        this.waxLabAudioSupport = new WaxLabAudioSupport(this);
        this.waxLabMidiSupport = new WaxLabMidiSupport(this);

        // Set tooltip.
        setTooltip(deviceInfo.getTooltip());

        // Map this device to WaxLab.
        waxLab.setWaxLabDevice(this);

        // Refresh ports.
        refreshPorts();

        // Refresh media player name prefix.
        refreshPlayerNamePrefix();
    }

    // Methods.
    protected final SyncMediator getSyncMediator() {
        return this.syncMediator;
    }
    protected final WaxLabAudioSupport getWaxLabAudioSupport() {
        return this.waxLabAudioSupport;
    }
    protected final WaxLabMidiSupport getWaxLabMidiSupport() {
        return this.waxLabMidiSupport;
    }

    /**
     * Returns null while the device is not part of a studio, so callers must handle a null clock.
     */
    protected final Clock getClock() {
        Studio studio = getStudio();
        if (studio == null) return null;
        return studio.getClock();
    }

    /**
     * Returns null while the device is not part of a studio, in the same way as getClock.
     */
    protected final ThreadManager getThreadManager() {
        Studio studio = getStudio();
        if (studio == null) return null;
        return studio.getThreadManager();
    }

    protected String getTitleOrName()
    {
        return super.getTitleOrName();
    }

    public Icon getIcon(int iconKind)
    {
        return this.deviceInfo.getIcon(iconKind);
    }

    /**
     * The panel is rebound to this device whenever it currently points to a different one, so the
     * returned component always edits this device; the method returns null when there is no panel.
     */
    public synchronized Component getCustomizer()
    {
        WaxLabPanel panel = this.waxLabPanel;
        if (panel == null) return null;

        if (panel.getWaxLabDevice() != this) {
            panel.setWaxLabDevice(this);
        }

        return panel.getComponent();
    }

    /**
     * Activation only starts the WaxLab MIDI engines through the MIDI support.
     */
    protected void activate()
    throws StudioException
    {
        // Activate all WaxLab MIDI engines.
        this.waxLabMidiSupport.activateWaxLabMidiEngines(this);
    }

    /**
     * The WaxLab engine is stopped first, then the MIDI engines are deactivated, then both
     * supports are reset.
     */
    protected void deactivate()
    throws StudioException
    {
        // Stop WaxLab engine.
        if (waxLab.isActive()) {
            // A failure to stop the engine is logged rather than thrown, so the MIDI engines are
            // still deactivated and the supports still reset.
            try {
                waxLab.stop();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        // Stop and deactivate all WaxLab MIDI engines.
        this.waxLabMidiSupport.deactivateWaxLabMidiEngines(this);

        // Reset audio and MIDI support.
        this.waxLabAudioSupport.reset();
        this.waxLabMidiSupport.reset();
    }

    public Properties getProperties()
    {
        // Update plug-in properties.
        WaxLabPluginContext ctx = getPluginContext();
        if (ctx != null) {
            ctx.updateWaxLabDeviceProperties();
        }

        // Synchronize on this device.
        synchronized(this) {

            // Get base properties.
            Properties props = super.getProperties();

            // Set version.
            String sVersion = String.valueOf(VERSION);
            props.setProperty(PROPERTY_VERSION, sVersion);

            // Set ports info.
            WaxLabPortInfo[] portInfos = this.waxLabPorts;
            int portInfoCount = portInfos.length;
            String sPortCount = String.valueOf(portInfoCount);
            // The count includes entries skipped below, which leaves gaps in the indexes;
            // setProperties tolerates such gaps.
            props.setProperty(PROPERTY_PORT_COUNT, sPortCount);
            for (int i = 0; i < portInfoCount; i++) {
                String sPort = String.valueOf(i);
                WaxLabPortInfo portInfo = portInfos[i];
                String portId = portInfo.getId();
                String portName = portInfo.getName();
                // An entry with a null id or name is written with no keys at all; if only its type
                // is null, the id and name are still written but the type key is left out.
                if ((portId == null) || (portName == null)) continue;
                props.setProperty(PROPERTY_PORT_ID_PREFIX + sPort, portId);
                props.setProperty(PROPERTY_PORT_NAME_PREFIX + sPort, portName);
                PortType portType = portInfo.getType();
                if (portType == null) continue;
                props.setProperty(PROPERTY_PORT_TYPE_PREFIX + sPort, portType.getName());
            }

            // Set WaxLab file, relative to project directory where possible.
            if (this.waxLab != null) {
                File waxLabFile = this.waxLab.getWaxLabFile();
                if (waxLabFile != null) {
                    String waxLabPath = waxLabFile.getPath();
                    Studio studio = getStudio();
                    if (studio != null) {
                        File projectDir = studio.getDirectory();
                        if (projectDir != null) {
                            String absProjectPath = projectDir.getAbsolutePath();
                            String absWaxLabPath = waxLabFile.getAbsolutePath();
                            String prefix = absProjectPath + File.separator;
                            // The prefix ends with the separator, so a sibling directory with a
                            // longer name does not match: with project /music/proj, the file
                            // /music/proj/labs/a.wl is stored as labs/a.wl, while
                            // /music/proj2/a.wl keeps its own path.
                            if (absWaxLabPath.startsWith(prefix)) {
                                waxLabPath = absWaxLabPath.substring(prefix.length());
                            }
                        }
                    }
                    props.setProperty(PROPERTY_WAXLAB_FILE, waxLabPath);
                }
            }

            // Return properties.
            return props;
        }
    }

    /**
     * Restores the port descriptors from the properties, loads the WaxLab file, and for a legacy
     * project generates ports from the loaded lines.
     */
    public void setProperties(Properties newProperties)
    {
        // Set base properties.
        super.setProperties(newProperties);

        // Check version property.
        boolean legacyProject = false;
        String sVersion = newProperties.getProperty(PROPERTY_VERSION);
        if (sVersion == null) {
            legacyProject = true;
        }

        // Create list of ports to restore.
        LinkedList newPorts = new LinkedList();

        // Get port count.
        String sPortCount = newProperties.getProperty(PROPERTY_PORT_COUNT);
        // When portCount is missing or empty, the new list stays empty, and setWaxLabPorts below
        // then removes every existing port.
        if ((sPortCount != null) && (sPortCount.length() > 0)) {

            // Restore port info.
            int portCount = parseIntProperty(PROPERTY_PORT_COUNT, sPortCount);
            for (int i = 0; i < portCount; i++) {

                // Format suffix.
                String sPort = String.valueOf(i);

                // Get property values.
                String portId = newProperties.getProperty(PROPERTY_PORT_ID_PREFIX + sPort);
                // An index is skipped if any of its id, name or type keys is missing, which also
                // covers the gaps that getProperties leaves.
                if (portId == null) continue;

                String portName = newProperties.getProperty(PROPERTY_PORT_NAME_PREFIX + sPort);
                if (portName == null) continue;

                String portType = newProperties.getProperty(PROPERTY_PORT_TYPE_PREFIX + sPort);
                if (portType == null) continue;

                // Set port info.
                WaxLabPortInfo portInfo = createPortInfo(portId, portName, portType);

                // Add port to list.
                newPorts.add(portInfo);
            }
        }

        // Create new ports array.
        WaxLabPortInfo[] newPortsArray = (WaxLabPortInfo[]) newPorts.toArray(new WaxLabPortInfo[newPorts.size()]);

        // Set new ports.
        try {
            // setProperties declares no checked exceptions, so a StudioException from
            // setWaxLabPorts is rethrown unchecked.
            setWaxLabPorts(newPortsArray);
        } catch (StudioException e) {
            throw new RuntimeException(e);
        }

        // Get WaxLab file name.
        String waxLabPath = newProperties.getProperty(PROPERTY_WAXLAB_FILE);
        if ((waxLabPath != null) && (waxLabPath.length() > 0)) {

            // Load WaxLab file.
            try {

                // Set device in panel.
                if ((waxLabPanel != null) && (waxLabPanel.getWaxLabDevice() != this)) {
                    this.waxLabPanel.setWaxLabDevice(this);
                }

                boolean locate = false;

                // Load WaxLab file.
                waxLabPanel.loadWaxLabFile(waxLabPath, locate);

            } catch (Throwable t) {
                // A failed load is only logged, so the ports restored above stay in place.
                logger.log(Level.SEVERE, t.getMessage(), t);
                // Swallow.
            }
        }

        // Generate ports for legacy project.
        if (legacyProject) {
            try {
                generateLegacyPorts();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, t.getMessage(), t);
                // Swallow.
            }
        }
    }

    /**
     * The input types are searched before the output types. A name that matches neither leaves a
     * null type and input=false. The type argument must not be null, because equals is called on
     * it.
     */
    protected WaxLabPortInfo createPortInfo(String id, String name, String type)
    {
        // Determine port type.
        PortType portType = null;
        boolean input = false;
        for (int i = 0; i < supportedInputPortTypes.length; i++) {
            if (type.equals(supportedInputPortTypes[i].getName())) {
                portType = supportedInputPortTypes[i];
                input = true;
                break;
            }
        }
        if (portType == null) {
            for (int i = 0; i < supportedOutputPortTypes.length; i++) {
                if (type.equals(supportedOutputPortTypes[i].getName())) {
                    portType = supportedOutputPortTypes[i];
                    input = false;
                    break;
                }
            }
        }

        // Create WaxLab port info.
        WaxLabPortInfo portInfo = new WaxLabPortInfo();
        portInfo.setId(id);
        portInfo.setName(name);
        portInfo.setType(portType);
        portInfo.setInput(input);

        // Return WaxLab port info.
        return portInfo;
    }

    protected void applyProperty(String key, String value)
    {
    }

    /**
     * Returns the first port in the array that is a WaxLabAudioInputPort, skipping null entries;
     * it returns null for a null array or when there is no match.
     */
    protected WaxLabAudioInputPort getWaxLabAudioInputPort(Port[] ports)
    {
        if (ports != null) {
            for (int i = 0; i < ports.length; i++) {
                Port p = ports[i];
                if (p == null) continue;
                if (p instanceof WaxLabAudioInputPort) {
                    return (WaxLabAudioInputPort) p;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match search as the audio input finder, for WaxLabAudioOutputPort.
     */
    protected WaxLabAudioOutputPort getWaxLabAudioOutputPort(Port[] ports)
    {
        if (ports != null) {
            for (int i = 0; i < ports.length; i++) {
                Port p = ports[i];
                if (p == null) continue;
                if (p instanceof WaxLabAudioOutputPort) {
                    return (WaxLabAudioOutputPort) p;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match search, for WaxLabMidiInputPort.
     */
    protected WaxLabMidiInputPort getWaxLabMidiInputPort(Port[] ports)
    {
        if (ports != null) {
            for (int i = 0; i < ports.length; i++) {
                Port p = ports[i];
                if (p == null) continue;
                if (p instanceof WaxLabMidiInputPort) {
                    return (WaxLabMidiInputPort) p;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match search, for WaxLabMidiOutputPort.
     */
    protected WaxLabMidiOutputPort getWaxLabMidiOutputPort(Port[] ports)
    {
        if (ports != null) {
            for (int i = 0; i < ports.length; i++) {
                Port p = ports[i];
                if (p == null) continue;
                if (p instanceof WaxLabMidiOutputPort) {
                    return (WaxLabMidiOutputPort) p;
                }
            }
        }
        return null;
    }

    protected final WaxLab getWaxLab()
    {
        return this.waxLab;
    }

    /**
     * Returns the same object as getWaxLab, typed as the implementation class.
     */
    protected final WaxLabImpl getWaxLabImpl()
    {
        return this.waxLab;
    }

    protected final WaxLabPanel getWaxLabPanel()
    {
        return this.waxLabPanel;
    }

    protected final WaxLabPluginContext getPluginContext()
    {
        return this.pluginContext;
    }

    protected final LockFactory getLockFactory()
    {
        return this.lockFactory;
    }

    public MidiEngineConfig getMidiEngineConfig()
    {
        return this.midiEngineConfig;
    }

    /**
     * Only replaces the stored reference; it does not reconfigure any MIDI engine that is already
     * running.
     */
    protected void setMidiEngineConfig(MidiEngineConfig midiEngineConfig)
    {
        this.midiEngineConfig = midiEngineConfig;
    }

    public PortType[] getSupportedInputPortTypes() {
        // Returns a copy, so callers cannot change the arrays that createPortInfo reads.
        int num = supportedInputPortTypes.length;
        PortType[] arr = new PortType[num];
        System.arraycopy(supportedInputPortTypes, 0, arr, 0, num);
        return arr;
    }
    public PortType[] getSupportedOutputPortTypes() {
        int num = supportedOutputPortTypes.length;
        PortType[] arr = new PortType[num];
        System.arraycopy(supportedOutputPortTypes, 0, arr, 0, num);
        return arr;
    }


    /**
     * Builds a fixed MIDI-In and MIDI-Out pair plus the ports of each line. All inputs are placed
     * before all outputs, so lines "A" (audio) and "E" (editor) give MIDI-In, A-In, MIDI-Out,
     * A-Out, E-Out.
     */
    private void generateLegacyPorts()
    throws StudioException
    {
        LinkedList inputPortList = new LinkedList();
        LinkedList outputPortList = new LinkedList();

        // Create MIDI input port.
        WaxLabPortInfo midiInputInfo = new WaxLabPortInfo();
        midiInputInfo.setInput(true);
        midiInputInfo.setType(MidiInputPortType.TYPE);
        midiInputInfo.setName("MIDI-In");
        // The ID is set to the display name; if two lines share a name, setWaxLabPorts clears the
        // duplicate IDs and assigns a numeric ID in their place.
        midiInputInfo.setId(midiInputInfo.getName());
        inputPortList.add(midiInputInfo);

        // Create MIDI output port.
        WaxLabPortInfo midiOutputInfo = new WaxLabPortInfo();
        midiOutputInfo.setInput(false);
        midiOutputInfo.setType(MidiOutputPortType.TYPE);
        midiOutputInfo.setName("MIDI-Out");
        midiOutputInfo.setId(midiOutputInfo.getName());
        outputPortList.add(midiOutputInfo);

        // Get Editor/Timecode/Audio lines.
        if (this.waxLab != null) {
            Line[] lines = this.waxLab.getLines();
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++) {
                Line line = lines[i];
                if (line == null) continue;
                // A null result, for a line kind with no ports, adds nothing.
                WaxLabPortInfo[] linePorts = generateLegacyPorts(line);
                if (linePorts != null) {
                    int num = linePorts.length;
                    for (int k = 0; k < num; k++) {
                        WaxLabPortInfo linePortInfo = linePorts[k];
                        if (linePortInfo.isInput()) {
                            inputPortList.add(linePortInfo);
                        } else {
                            outputPortList.add(linePortInfo);
                        }
                    }
                }
            }
        }

        // Set ports.
        LinkedList newPortList = new LinkedList();
        newPortList.addAll(inputPortList);
        newPortList.addAll(outputPortList);
        WaxLabPortInfo[] newPorts = (WaxLabPortInfo[]) newPortList.toArray(new WaxLabPortInfo[newPortList.size()]);
        // Applying the ports through setWaxLabPorts makes the IDs unique and creates the actual
        // ports.
        setWaxLabPorts(newPorts);
    }

    private WaxLabPortInfo[] generateLegacyPorts(Line line)
    {
        // Get line name.
        String lineName = String.valueOf(line.getName());

        // Generate audio line ports.
        if (line instanceof AudioLine) {

            // Get line and config.
            AudioLine audioLine = (AudioLine) line;
            AudioLineConfig audioConfig = audioLine.getAudioLineConfig();

            // Set recording and playback frame types.
            int recFrameType = 2;
            int playFrameType = 2;

            // Create recording port info.
            WaxLabPortInfo inputPort = new WaxLabPortInfo();
            inputPort.setInput(true);
            inputPort.setName(lineName + "-In");
            inputPort.setId(inputPort.getName());

            // Create recording port info array.
            WaxLabPortInfo[] recordingPorts;
            int recChannels = WaxLabXmlUtil.getFrameTypeChannelCount(recFrameType);
            if (recChannels == 1) {
                inputPort.setType(AudioInputPortType.MONO);
                recordingPorts = new WaxLabPortInfo[] { inputPort };
            } else {
                inputPort.setType(AudioInputPortType.STEREO);
                // For stereo, both slots of the two-element array refer to the same port info.
                recordingPorts = new WaxLabPortInfo[] { inputPort, inputPort };
            }
            // Besides returning the descriptors, the method writes them into the line's config as
            // that line's recording ports.
            audioConfig.setRecordingPorts(recordingPorts);

            // Create playback port info.
            WaxLabPortInfo outputPort = new WaxLabPortInfo();
            outputPort.setInput(false);
            outputPort.setName(lineName + "-Out");
            outputPort.setId(outputPort.getName());

            // Create playback port info array.
            WaxLabPortInfo[] playbackPorts;
            int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
            if (playChannels == 1) {
                outputPort.setType(AudioOutputPortType.MONO);
                playbackPorts = new WaxLabPortInfo[] { outputPort };
            } else {
                outputPort.setType(AudioOutputPortType.STEREO);
                playbackPorts = new WaxLabPortInfo[] { outputPort, outputPort };
            }
            audioConfig.setPlaybackPorts(playbackPorts);

            // Generate audio port info array.
            return new WaxLabPortInfo[] { inputPort, outputPort };
        }

        // Generate timecode line ports.
        if (line instanceof TimecodeLine) {

            // Get line and config.
            TimecodeLine tcLine = (TimecodeLine) line;
            TimecodeLineConfig tcConfig = tcLine.getTimecodeLineConfig();

            // Set playback frame type.
            int playFrameType = 2;

            // Create recording port info.
            WaxLabPortInfo inputPort = new WaxLabPortInfo();
            inputPort.setInput(true);
            inputPort.setName(lineName + "-In");
            inputPort.setId(inputPort.getName());
            inputPort.setType(AudioInputPortType.STEREO);

            // Create recording port info array.
            WaxLabPortInfo[] recordingPorts = new WaxLabPortInfo[] { inputPort, inputPort };
            tcConfig.setRecordingPorts(recordingPorts);

            // Create playback port info.
            WaxLabPortInfo outputPort = new WaxLabPortInfo();
            outputPort.setInput(false);
            outputPort.setName(lineName + "-Out");
            outputPort.setId(outputPort.getName());

            // Create playback port info array.
            WaxLabPortInfo[] playbackPorts;
            int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
            if (playChannels == 1) {
                outputPort.setType(AudioOutputPortType.MONO);
                playbackPorts = new WaxLabPortInfo[] { outputPort };
            } else {
                outputPort.setType(AudioOutputPortType.STEREO);
                playbackPorts = new WaxLabPortInfo[] { outputPort, outputPort };
            }
            tcConfig.setPostFaderPorts(playbackPorts);

            // Generate audio port info array.
            return new WaxLabPortInfo[] { inputPort, outputPort };
        }

        // Generate editor line ports.
        if (line instanceof EditorLine) {

            // Get line and config.
            EditorLine editorLine = (EditorLine) line;
            EditorLineConfig editorConfig = editorLine.getEditorLineConfig();

            // Set playback frame type.
            int playFrameType = 2;

            // Create playback port info.
            WaxLabPortInfo outputPort = new WaxLabPortInfo();
            outputPort.setInput(false);
            outputPort.setName(lineName + "-Out");
            outputPort.setId(outputPort.getName());

            // Create playback port info array.
            WaxLabPortInfo[] playbackPorts;
            int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
            if (playChannels == 1) {
                outputPort.setType(AudioOutputPortType.MONO);
                playbackPorts = new WaxLabPortInfo[] { outputPort };
            } else {
                outputPort.setType(AudioOutputPortType.STEREO);
                playbackPorts = new WaxLabPortInfo[] { outputPort, outputPort };
            }
            editorConfig.setPlaybackPorts(playbackPorts);

            // Generate audio port info array.
            return new WaxLabPortInfo[] { outputPort };
        }

        // No ports.
        return null;
    }

    /**
     * Returns a copy, so callers cannot reorder or replace the device's descriptors without going
     * through setWaxLabPorts.
     */
    public WaxLabPortInfo[] getWaxLabPorts()
    {
        WaxLabPortInfo[] orig = this.waxLabPorts;
        int num = orig.length;
        WaxLabPortInfo[] arr = new WaxLabPortInfo[num];
        System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    /**
     * Detaches ports whose type no longer matches, clears duplicate IDs, fills in the missing
     * ones, and then rebuilds the actual ports through refreshPorts.
     */
    public synchronized void setWaxLabPorts(WaxLabPortInfo[] newPorts)
    throws StudioException
    {
        // Remove ports whose type does not match that of their info.
        int num = newPorts.length;
        for (int i = 0; i < num; i++) {
            WaxLabPortInfo info = newPorts[i];
            Port port = info.getPort();
            // Detaching the port makes refreshPorts create a new port of the correct type for this
            // entry.
            if ((port != null) && (port.getType() != info.getType())) {
                info.setPort(null);
            }
        }

        // Ensure unique port IDs.
        portIds.clear();
        for (int i = 0; i < num; i++) {
            WaxLabPortInfo info = newPorts[i];
            String id = info.getId();
            if (id == null) continue;
            if (!portIds.contains(id)) {
                portIds.add(id);
            } else {
                // The first entry keeps a repeated ID and later entries lose it. For the IDs "a",
                // "a", null, the second "a" is cleared and the loop below assigns "1" and "2".
                info.setId(null);
            }
        }


        // Assign unique port ids.
        for (int i = 0; i < num; i++) {
            WaxLabPortInfo info = newPorts[i];
            String id = info.getId();
            if (id == null) {
                // Checking the shared set keeps each new ID clear of both the existing IDs and the
                // ones assigned earlier in this loop.
                id = uniquePortId(portIds);
                info.setId(id);
                portIds.add(id);
            }
        }

        // Set new ports array.
        this.waxLabPorts = newPorts;

        // Refresh ports.
        refreshPorts();
    }

    /**
     * Returns the smallest positive number, as decimal text, that is not in the set; for {"1",
     * "2", "5"} it returns "3".
     */
    protected String uniquePortId(Set set)
    {
        // Search for unique port ID.
        for (long nextId = 1L; nextId < Long.MAX_VALUE; nextId++) {
            String id = Long.toString(nextId);
            if (!set.contains(id)) return id;
        }

        // None available.  (Should never happen.)
        return null;
    }

    /**
     * Runs in three passes: it keeps or creates a port for each descriptor, removes ports that no
     * descriptor references any more, and then moves each port into the position given by the
     * descriptor order.
     */
    protected synchronized void refreshPorts()
    {
        // Get studio, if present.
        Studio studio = getStudio();

        // Remove/create ports as appropriate.
        int newCount = this.waxLabPorts.length;
        for (int i = 0; i < newCount; i++) {

            // Get port info.
            WaxLabPortInfo info = this.waxLabPorts[i];

            // Get port type.
            PortType type = info.getType();

            // Get current port.
            Port port = info.getPort();
            // An existing port is kept only if this device owns it and its type still matches;
            // anything else is replaced with a newly created port.
            if ((port != null) && (port.getDevice() == this) && (port.getType() == type)) {

                // Remove old port from set.
                this.portSet.remove(port);

                // Rename port if necessary.
                String name = info.getName();
                if ((name != null) && !name.equals(port.getName())) {
                    try {
                        if (!renamePort(port, name)) {
                            logger.warning("Failed to rename port: " + port + " => " + name);
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }

            } else {

                // Create new port based on port info type.
                port = createPort(info);

                // Set new port.
                info.setPort(port);
            }
        }

        // Remove leftover ports, if any.
        if (!this.portSet.isEmpty()) {
            Iterator i = this.portSet.iterator();
            while (i.hasNext()) {
                Port port = (Port) i.next();
                try {

                    // Disconnect port.
                    if (studio != null) {
                        // The port is disconnected in the studio before it is removed from the
                        // device.
                        studio.disconnect(port);
                    }

                    // Remove port.
                    if (!removePort(port)) {
                        logger.warning("Failed to remove port: " + port);
                    }

                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                } finally {
                    // The port leaves the set even when disconnecting or removing it fails, so the
                    // set is rebuilt only from the descriptors below.
                    i.remove();
                }
            }
        }

        // Insert ports in correct order.
        int nextPortIndex = 0;
        for (int i = 0; i < newCount; i++) {
            WaxLabPortInfo info = this.waxLabPorts[i];
            Port port = info.getPort();
            if (port != null) {

                // Add to set of ports.
                this.portSet.add(port);

                try {

                    // Insert port in correct position based on port info array.
                    if (port.getDevice() == this) {
                        // A port already at its target index stays where it is; otherwise it is
                        // removed and reinserted. If the device holds B, A and the descriptors are
                        // A, B, then A is moved to 0 and B is then already at 1.
                        int prevIndex = getPortIndex(port);
                        if (prevIndex == nextPortIndex) {
                            nextPortIndex++;
                            continue;
                        }
                        removePort(port);
                    }
                    insertPortAt(port, nextPortIndex);
                    nextPortIndex++;

                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        // Resolve invalid connections, if studio present.
        if (studio != null) {
            try {
                studio.resolveInvalidConnections(this);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns null when the type is null, or when the input flag does not fit the type class, for
     * example an input descriptor with an AudioOutputPortType.
     */
    protected Port createPort(WaxLabPortInfo info)
    {
        // Get port type.
        PortType type = info.getType();
        if (type == null) return null;

        // Get port name.
        String name = info.getName();

        // Create input port.
        if (info.isInput()) {
            if (type instanceof AudioInputPortType) {
                AudioInputPortType audioInputPortType = (AudioInputPortType) type;
                return new WaxLabAudioInputPort(name, audioInputPortType, this.waxLabAudioSupport);
            }
            else if (type instanceof MidiInputPortType) {
                MidiInputPortType midiInputPortType = (MidiInputPortType) type;
                return new WaxLabMidiInputPort(name, midiInputPortType, this.waxLabMidiSupport);
            }
        }

        // Create output port.
        else {
            if (type instanceof AudioOutputPortType) {
                AudioOutputPortType audioOutputPortType = (AudioOutputPortType) type;
                return new WaxLabAudioOutputPort(name, audioOutputPortType, this.waxLabAudioSupport);
            }
            else if (type instanceof MidiOutputPortType) {
                MidiOutputPortType midiOutputPortType = (MidiOutputPortType) type;
                return new WaxLabMidiOutputPort(name, midiOutputPortType, this.waxLabMidiSupport);
            }
        }

        // Unsupported port type.
        return null;
    }

    /**
     * The superclass is updated first, then the sync mediator, then the media players, which are
     * registered only while a studio is set.
     */
    protected void studioChanged(Studio studio)
    {
        // Call superclass.
        super.studioChanged(studio);

        // Log change.
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("studioChanged: " + studio);
        }

        // Refresh sync mediator with new studio, clock and thread manager.
        refreshSyncMediator(studio);

        // Refresh line media players.
        refreshLineMediaPlayers(studio);
    }

    protected void refreshSyncMediator(Studio studio)
    {
        // Return if studio not set.
        if (studio == null) return;

        // Set mediator studio.
        this.syncMediator.setStudio(studio);

        // Set mediator clock.
        Clock clock = studio.getClock();
        // The panel gets the clock and the mediator only when the studio supplies a clock.
        if (clock != null) {
            this.syncMediator.setClock(clock);
            this.waxLabPanel.setClock(clock);
            this.waxLabPanel.setMediator(this.syncMediator);
        }

        // Set mediator thread manager.
        ThreadManager tm = studio.getThreadManager();
        if (tm != null) {
            this.syncMediator.setThreadManager(tm);
        }
    }

    /**
     * Keeps the WaxLab name and the player prefix in step with the device title.
     */
    public synchronized void setTitle(String title)
    {
        // Call superclass.
        super.setTitle(title);

        // Refresh title.
        handleTitleChanged();
    }

    protected void handleTitleChanged()
    {
        // Refresh WaxLab name.
        refreshWaxLabName();

        // Refresh media player prefix.
        refreshPlayerNamePrefix();
    }

    /**
     * Copies the device's title, or its name when there is no title, into the WaxLab engine.
     */
    protected void refreshWaxLabName()
    {
        // Get WaxLab object, if present.
        WaxLab waxLab = this.waxLab;
        if (waxLab == null) return;

        // Get name.
        String titleOrName = getTitleOrName();

        // Set WaxLab name.
        waxLab.setName(titleOrName);
    }

    /**
     * For a device titled "Lab", the prefix becomes "Lab-".
     */
    protected void refreshPlayerNamePrefix()
    {
        // Get WaxLab object, if present.
        WaxLab waxLab = this.waxLab;
        if (waxLab == null) return;

        // Get name.
        String titleOrName = getTitleOrName();

        // Set player name prefix.
        String playerNamePrefix = titleOrName + "-";
        waxLab.setPlayerNamePrefix(playerNamePrefix);
    }

    /**
     * Re-syncs the registered players against the current studio.
     */
    protected void refreshMediaPlayers()
    {
        // Refresh line media players.
        refreshLineMediaPlayers(getStudio());
    }

    /**
     * Compares the engine's line players with the registered ones: new players are registered,
     * players that are already registered are kept, and the rest are unregistered, all with this
     * device as the owner.
     */
    private void refreshLineMediaPlayers(Studio studio)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("refreshMediaPlayers: " + this + ", studio=" + studio);
        }

        try {

            // Synchronize on media player list.
            synchronized(this.mediaPlayers) {

                // With no studio, the new list is treated as empty, which unregisters every player
                // held here.
                MediaPlayer[] newPlayers = null;
                if (studio != null) {
                    // Get media players.
                    newPlayers = this.waxLab.getLineMediaPlayers();
                }

                // Get media manager plug-in.
                MediaManagerPlugin mediaManagerPlugin = MediaManagerPlugin.getInstance();

                // Get owner.
                Object owner = this;

                // Register all media players.
                int newCount = newPlayers == null ? 0 : newPlayers.length;
                Set oldPlayers = new HashSet();
                oldPlayers.addAll(this.mediaPlayers);
                for (int i = 0; i < newCount; i++) {
                    MediaPlayer mp = newPlayers[i];
                    if (mp == null) continue;

                    // Register media player not already registered.
                    if (!oldPlayers.remove(mp)) {
                        this.mediaPlayers.add(mp);
                        mediaManagerPlugin.registerMediaPlayer(mp, owner);
                    }
                }

                // Remove/unregister leftover media players.
                if (!oldPlayers.isEmpty()) {
                    Iterator iter = oldPlayers.iterator();
                    while (iter.hasNext()) {
                        MediaPlayer mp = (MediaPlayer) iter.next();
                        this.mediaPlayers.remove(mp);
                        mediaManagerPlugin.unregisterMediaPlayer(mp, owner);
                    }
                }
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the device controls as the concatenation of each line's controls, in line order,
     * replacing only positions whose control differs.
     */
    protected void refreshControls()
    {
        // Get WaxLab lines.
        Line[] lines = waxLab.getLines();

        // Create list of controls.
        List controlList = new ArrayList();

        // Add WaxLab lines controls in order.
        synchronized(this) {
            int lineCount = lines == null ? 0 : lines.length;
            for (int i = 0; i < lineCount; i++) {
                Line line = lines[i];
                if (line == null) continue;
                Control[] lineControls = line.getLineControls();
                if (lineControls == null) continue;
                int num = lineControls.length;
                for (int k = 0; k < num; k++) {
                    Control control = lineControls[k];
                    if (control == null) continue;
                    controlList.add(control);
                }
            }

            // Update controls in order.
            int controlCount = controlList.size();
            int oldCount = getControlCount();
            for (int i = 0; i < controlCount; i++) {
                Control control = (Control) controlList.get(i);
                // At a position that differs, the old control is removed and the new one is
                // inserted in its place; positions past the old count are only inserted.
                if (i < oldCount) {
                    if (getControlAt(i) == control) continue;
                    removeControlAt(i);
                }
                insertControlAt(control, i);
            }
            // The surplus is trimmed by removing repeatedly at index controlCount; with 5 old and
            // 3 new controls, index 3 is removed twice.
            if (oldCount > controlCount) {
                for (int i = controlCount; i < oldCount; i++) {
                    removeControlAt(controlCount);
                }
            }
        }
    }
}
