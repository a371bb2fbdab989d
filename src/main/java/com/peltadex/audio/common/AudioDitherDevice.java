package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.swing.Icon;

/**
 * A device with portCount mono input ports and as many mono outputs. Each non-null input buffer is
 * dithered into the output buffer of the same index. Port count, bit depth and dither type
 * round-trip through the custom properties under KEY_PORT_COUNT, KEY_BIT_DEPTH and
 * KEY_DITHER_TYPE.
 */
public class AudioDitherDevice extends Device {

  /**
   * Pairs one input buffer with the output buffer it is dithered into. Entry i of ditherInfo feeds
   * entry i of ditherArray.
   */
  protected static class DitherInfo {

    /** The input buffer */
    protected final SampleBuffer in;

    /** The output buffer */
    protected final SampleBuffer out;

    public DitherInfo(SampleBuffer in, SampleBuffer out) {
      this.in = in;
      this.out = out;
    }
  }

  /**
   * The key used to store the dither port count into the map of custom device
   * properties.
   */
  public static final String KEY_PORT_COUNT = "portCount";

  /**
   * The key used to store the dither output bit depth into the map of custom
   * device properties.
   */
  public static final String KEY_BIT_DEPTH = "bitDepth";

  /**
   * The key used to store the dither type into the map of custom device
   * properties.
   */
  public static final String KEY_DITHER_TYPE = "ditherType";

  /**
   * The default number of input/output ports.
   */
  public static final int DEFAULT_PORT_COUNT = 2;

  /**
   * The maximum number of ports supported by the audio dither.
   */
  public static final int MAX_PORT_COUNT = 16;

  /**
   * The default bit depth.
   */
  public static final int DEFAULT_BIT_DEPTH = 16;

  /**
   * The dither type for no dither.
   */
  public static final int DITHER_NULL = 0;

  /**
   * The dither type for rectangle dither.
   */
  public static final int DITHER_RECTANGLE = 1;

  /**
   * The default dither type.
   */
  public static final int DEFAULT_DITHER_TYPE = DITHER_RECTANGLE;

  /**
   * My AudioSupport implementation.
   */
  private final AudioSupportImpl audioSupport = new AudioSupportImpl();

  /**
   * The number of input/output ports.
   */
  private int portCount;

  /**
   * The bit depth.
   */
  private int bitDepth;

  /**
   * The dither type.
   */
  private int ditherType;

  /**
   * The AudioInputPorts.
   */
  private AudioInputPort[] audioInputPorts;

  /**
   * The AudioOutputPorts.
   */
  private AudioOutputPort[] audioOutputPorts;

  /**
   * The AudioDither.
   */
  private AudioDither audioDither;

  /**
   * The Dithers.
   */
  private Dither[] ditherArray;

  /**
   * The dither info.
   */
  private DitherInfo[] ditherInfo;

  /**
   * The AudioDitherPanel.
   */
  private AudioDitherPanel audioDitherPanel;

  public AudioDitherDevice(DeviceProvider provider, String name, Icon iconColor16) throws StudioException {
    this(provider, name, iconColor16, DEFAULT_PORT_COUNT, DEFAULT_BIT_DEPTH, DEFAULT_DITHER_TYPE);
  }

  public AudioDitherDevice(DeviceProvider provider, String name, Icon iconColor16, int portCount, int bitDepth,
      int ditherType) throws StudioException {

    super(provider, name);
    setIconColor16(iconColor16);

    // Starting from zero ports with empty arrays makes setPortCount see a change. It then skips
    // the copy and builds every port from index 0.
    this.portCount = 0;
    this.audioInputPorts = new AudioInputPort[0];
    this.audioOutputPorts = new AudioOutputPort[0];
    // Assigned directly rather than through the setters, because no dither exists yet and
    // refreshDitherArray would return early anyway.
    this.bitDepth = bitDepth;
    this.ditherType = ditherType;
    this.setPortCount(portCount);
  }

  /**
   * {@inheritDoc}
   */
  protected void activate() throws StudioException {
  }

  /**
   * {@inheritDoc}
   */
  protected void deactivate() throws StudioException {

    // reset AudioSupport
    audioSupport.reset();
  }

  /**
   * {@inheritDoc}
   */
  public synchronized Properties getProperties() {

    Properties props = super.getProperties();

    props.put(KEY_PORT_COUNT, String.valueOf(portCount));
    props.put(KEY_BIT_DEPTH, String.valueOf(bitDepth));
    props.put(KEY_DITHER_TYPE, String.valueOf(ditherType));

    return props;
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void setProperties(Properties newProperties) {

    // The port count is applied before the base class takes the rest. An out-of-range count throws
    // IllegalArgumentException from here.
    String sPortCount = newProperties.getProperty(KEY_PORT_COUNT);
    if (sPortCount != null) {
      applyProperty(KEY_PORT_COUNT, sPortCount);
    }

    super.setProperties(newProperties);
  }

  /**
   * {@inheritDoc}
   */
  protected void applyProperty(String key, String value) {

    // Null and unrecognised keys are ignored.
    if (key == null) {
      return;
    }

    if (KEY_PORT_COUNT.equals(key)) {
      // applyProperty declares no checked exceptions, so a StudioException from refreshing ports
      // is rethrown wrapped in a RuntimeException.
      try {
        setPortCount(parseIntProperty(key, value));
      } catch (StudioException e) {
        throw new RuntimeException(e);
      }
      return;
    }

    if (KEY_BIT_DEPTH.equals(key)) {
      setBitDepth(parseIntProperty(key, value));
      return;
    }

    if (KEY_DITHER_TYPE.equals(key)) {
      setDitherType(parseIntProperty(key, value));
      return;
    }
  }

  /**
   * Return the number of input/output ports (mono).
   * 
   * @return the number of input/output ports (mono)
   */
  public synchronized int getPortCount() {
    return portCount;
  }

  /**
   * Set the number of input/output ports (mono).
   * 
   * @param portCount
   *          the number of input/output ports (mono)
   * @throws StudioException
   */
  public synchronized void setPortCount(int portCount) throws StudioException {

    // Valid counts are 1 to MAX_PORT_COUNT (16).
    if (portCount < 1) {
      throw new IllegalArgumentException("Invalid number of ports: " + portCount + " < 1");
    }
    if (portCount > MAX_PORT_COUNT) {
      throw new IllegalArgumentException("Invalid number of ports: " + portCount + " > " + MAX_PORT_COUNT);
    }

    int oldCount = this.portCount;
    // An unchanged count leaves the ports and their connections untouched.
    if (oldCount == portCount) {
      return;
    }

    AudioInputPort[] newInputPorts = new AudioInputPort[portCount];
    AudioOutputPort[] newOutputPorts = new AudioOutputPort[portCount];

    // Existing port objects keep their indices either way, so connections on the surviving ports
    // are kept. When shrinking, the trailing ports are dropped here and disconnected later by
    // refreshPorts.
    if (portCount > oldCount) {

      // add ports
      if (oldCount > 0) {
        System.arraycopy(audioInputPorts, 0, newInputPorts, 0, oldCount);
        System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, oldCount);
      }

      for (int i = oldCount; i < portCount; i++) {
        // Names are 1-based: growing from 2 to 4 adds In-3, In-4, Out-3 and Out-4.
        String portId = Integer.toString(i + 1);

        newInputPorts[i] = new AudioInputPort("In-" + portId, AudioInputPortType.MONO, audioSupport);
        newOutputPorts[i] = new AudioOutputPort("Out-" + portId, AudioOutputPortType.MONO, audioSupport);
      }

    } else {

      // remove ports
      System.arraycopy(audioInputPorts, 0, newInputPorts, 0, portCount);
      System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, portCount);
    }

    // These fields must be updated before refreshPorts, which reads portCount and both arrays.
    this.portCount = portCount;
    this.audioInputPorts = newInputPorts;
    this.audioOutputPorts = newOutputPorts;

    refreshPorts();
  }

  /**
   * Return the customizer panel, creating it on first use.
   * 
   * @return the customizer panel
   */
  public synchronized Component getCustomizer() {

    // Created once and reused on later calls.
    if (audioDitherPanel == null) {
      audioDitherPanel = new AudioDitherPanel();
      audioDitherPanel.setOpaque(false);
      audioDitherPanel.setDevice(this);
    }

    return audioDitherPanel;
  }

  /**
   * Refresh the list of Ports.
   * 
   * @throws StudioException
   */
  protected synchronized void refreshPorts() throws StudioException {

    // Afterwards the device lists In-1..In-n followed by Out-1..Out-n. Any port on the device that
    // is not among them is disconnected (when the device has a studio) and removed.
    Studio studio = getStudio();

    Port[] oldPorts = getPorts();

    // Collect the current dither ports
    LinkedList newInputPorts = new LinkedList();
    LinkedList newOutputPorts = new LinkedList();

    for (int i = 0; i < portCount; i++) {
      newInputPorts.add(audioInputPorts[i]);
      newOutputPorts.add(audioOutputPorts[i]);
    }

    // Remember the ports currently on the device
    Set oldPortSet = new HashSet();
    for (int i = 0; i < oldPorts.length; i++) {
      oldPortSet.add(oldPorts[i]);
    }

    // add the input ports, then the output ports, in order
    int nextPortIndex = 0;

    ArrayList newPorts = new ArrayList(newInputPorts.size() + newOutputPorts.size());
    newPorts.addAll(newInputPorts);
    newPorts.addAll(newOutputPorts);

    for (Iterator i = newPorts.iterator(); i.hasNext();) {
      Port newPort = (Port) i.next();
      if (newPort == null) {
        continue;
      }

      // Whatever remains in oldPortSet after this loop is exactly the set of ports to drop.
      oldPortSet.remove(newPort);

      if (newPort.getDevice() == this) {

        // remove so it can be reinserted at its new index
        removePort(newPort);
      }

      // Move or Add
      insertPortAt(newPort, nextPortIndex);

      nextPortIndex++;
    }

    // disconnect ports in the old set
    for (Iterator i = oldPortSet.iterator(); i.hasNext();) {
      Port oldPort = (Port) i.next();
      if (oldPort == null) {
        continue;
      }

      // disconnect port
      if (studio != null) {
        studio.disconnect(oldPort);
      }

      // remove port
      removePort(oldPort);
    }
  }

  /**
   * Return the bit depth.
   * 
   * @return the bit depth
   */
  public int getBitDepth() {
    return bitDepth;
  }

  /**
   * Set the bit depth.
   * 
   * @param bitDepth
   *          the bit depth
   */
  public synchronized void setBitDepth(int bitDepth) {

    // Unchanged values return early, so the dithers and their random generators are not rebuilt.
    if (this.bitDepth == bitDepth) {
      return;
    }
    this.bitDepth = bitDepth;

    refreshDitherArray();
  }

  /**
   * Return the dither type.
   * 
   * @return the dither type
   */
  public int getDitherType() {
    return ditherType;
  }

  /**
   * Set the dither type.
   * 
   * @param ditherType
   *          the dither type
   */
  public synchronized void setDitherType(int ditherType) {

    if (this.ditherType == ditherType) {
      return;
    }
    this.ditherType = ditherType;

    refreshDitherArray();
  }

  /**
   * Return the dither factor.
   * 
   * @param depth
   *          the bit depth
   * @return the dither factor
   */
  protected double computeDitherFactor(int depth) {
    // Computes 1 / 2^depth: 16 gives 1/65536 and 24 gives 1/16777216. The int shift only uses
    // depth mod 32, so 31 yields a negative factor and 32 yields 1.0.
    return 1.0 / (1 << depth);
  }

  /**
   * Refresh the dither array.
   */
  protected synchronized void refreshDitherArray() {

    // Both arrays are null until createAudioProcessor runs, and again after reset. Changes made
    // before then only take effect when the next processor is created.
    Dither[] arr = ditherArray;
    if (arr == null) {
      return;
    }

    DitherInfo[] infos = ditherInfo;
    if (infos == null) {
      return;
    }

    // Rejects depths whose shift turns negative, such as 31.
    double factor = computeDitherFactor(bitDepth);
    if (factor <= 0) {
      throw new RuntimeException("Invalid dither factor: " + factor);
    }
    int type = ditherType;

    // Entries are replaced inside the existing array rather than a new array being allocated.
    int num = Math.min(infos.length, arr.length);
    for (int i = 0; i < num; i++) {

      DitherInfo info = infos[i];
      SampleBuffer in = info.in;
      SampleBuffer out = info.out;
      arr[i] = createDither(in, out, type, factor);
    }
  }

  protected Dither createDither(SampleBuffer in, SampleBuffer out, int type, double factor) {

    Dither dither;
    // Any type other than DITHER_NULL, including unknown numbers, gets rectangle dither.
    switch (type) {
      case DITHER_NULL:
        dither = new NullDither(in, out);
        break;
      case DITHER_RECTANGLE:
      default:
        Random random = createRandom();
        dither = new RectangleDither(in, out, random, factor);
        break;
    }

    return dither;
  }

  /**
   * Called once per dither, so every channel gets its own generator. A subclass may return seeded
   * ones for repeatable output.
   */
  protected Random createRandom() {
    return new Random();
  }

  /**
   * AudioSupport which builds a single sync group over all current input and
   * output ports.
   */
  protected class AudioSupportImpl extends AudioSupport {

    /**
     * The sync group.
     */
    private AudioSyncGroup syncGroup;

    /**
     * {@inheritDoc}
     */
    public synchronized void reset() {

      // Clearing the group makes the next getAudioSyncGroup build a new one from the current
      // ports. The dither state is cleared only if a group existed.
      if (syncGroup != null) {

        this.syncGroup = null;

        audioDither = null;
        ditherArray = null;
      }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {

      // Built lazily from copies of the first portCount ports. A later port-count change is not
      // seen until reset() clears the group.
      if (this.syncGroup == null) {

        AudioInputPort[] inputPorts = new AudioInputPort[portCount];
        System.arraycopy(audioInputPorts, 0, inputPorts, 0, portCount);

        AudioOutputPort[] outputPorts = new AudioOutputPort[portCount];
        System.arraycopy(audioOutputPorts, 0, outputPorts, 0, portCount);

        this.syncGroup = new AudioSyncGroupImpl(AudioDitherDevice.this.getName(), inputPorts, outputPorts);
      }

      return this.syncGroup;
    }

  }

  /**
   * createAudioProcessor checks buffer counts against the device's current portCount, not against
   * the ports the group was built with.
   */
  protected class AudioSyncGroupImpl extends AudioSyncGroup {

    /**
     * Create the sync group.
     */
    public AudioSyncGroupImpl(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
      super(name, inputPorts, outputPorts);
    }

    /**
     * {@inheritDoc}
     */
    public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {

      // in , out buffers should match num ports
      if (in.length != portCount) {
        throw new AudioException("Invalid number of input buffers: " + in.length + " != " + portCount);
      }
      if (out.length != portCount) {
        throw new AudioException("Invalid number of output buffers: " + out.length + " != " + portCount);
      }
      if (out.length < 1) {
        throw new AudioException("Invalid number of input/output buffers: " + out.length + " < 1");
      }

      // extract ditherInfo from buffers
      LinkedList ditherList = new LinkedList();

      for (int i = 0; i < in.length; i++) {

        SampleBuffer ib = in[i];
        SampleBuffer ob = out[i];
        // Pairs with a null buffer are skipped, so dither indices may not match port indices. With
        // 2 ports and in[0] null, the only DitherInfo is port 2's.
        if ((ib == null) || (ob == null)) {
          continue;
        }

        ditherList.add(new DitherInfo(in[i], out[i]));
      }

      // Returned when every pair has a null buffer.
      if (ditherList.isEmpty()) {
        // We have nothing to do
        return null;
      }

      // Each new processor replaces the device's ditherInfo and ditherArray.
      synchronized (AudioDitherDevice.this) {
      ditherInfo = (DitherInfo[]) ditherList.toArray(new DitherInfo[ditherList.size()]);

      // Must be assigned before refreshDitherArray, which returns early on a null array and
      // otherwise fills every slot.
      ditherArray = new Dither[ditherInfo.length];

      // load ditherArray
      refreshDitherArray();

      // Create audioDither with ditherArray
      audioDither = new AudioDither(ditherArray);

      // Return audioDither
      return audioDither;
      }
    }
  }
}
