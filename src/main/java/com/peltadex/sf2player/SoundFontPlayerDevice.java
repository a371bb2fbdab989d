/*
 * Wraps a SoundFont synthesizer as a studio device with one MIDI input and one stereo audio
 * output. Incoming MIDI goes through MidiProc, which forwards three-byte and ShortMessage events
 * to the receiver of the current SoundFontPlayer. The audio side builds that player in
 * SyncGroupImpl.createAudioProcessor and replays the device's instrument list and selection into
 * it. The soundbank and instrument lists are the shared state, guarded by the device's monitor,
 * and each instrument insertion, selection or removal is also applied to a live player.
 * getProperties and setProperties save these lists as indexed keys and rebuild them, loading
 * soundbanks from disk as instruments need them.
 */
package com.peltadex.sf2player;

import com.sun.media.sound.SF2Soundbank;
import com.dravivik.util.FileLocator;
import com.dravivik.util.Platform;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.SysexMessage;
import javax.swing.Icon;

public class SoundFontPlayerDevice extends Device
{
   /**
    * Property keys are built as prefix + list position + suffix, e.g. soundbank.0.path or
    * instrument.3.name; bank and instrument keys share the .path suffix and are told apart only by
    * their prefix.
    */
   private static final String PROPERTY_SOUNDBANK_PREFIX = "soundbank.";
   private static final String PROPERTY_SOUNDBANK_PATH_SUFFIX = ".path";
   private static final String PROPERTY_INSTRUMENT_PREFIX = "instrument.";
   private static final String PROPERTY_INSTRUMENT_PATH_SUFFIX = ".path";
   private static final String PROPERTY_INSTRUMENT_NAME_SUFFIX = ".name";
   private static final String PROPERTY_INSTRUMENT_INDEX_SUFFIX = ".index";
   private static final String PROPERTY_SELECTED_INSTRUMENT_INDEX = "selectedInstrumentIndex";
   private static final String PROPERTY_AUTOLOAD_INSTRUMENTS = "autoLoadInstruments";
   /**
    * Upper bounds on indices parsed from property keys; they cap how far the rebuild lists in
    * setProperties are padded with nulls, and keys above them are logged and skipped.
    */
   private static final int MAX_BANK_COUNT = 65535;
   private static final int MAX_INSTRUMENT_COUNT = 65535;
   
   private static final Logger logger = Logger.getLogger(SoundFontPlayerDevice.class.getName());

   /**
    * Hands out one audio sync group for the device, created on first request from the output port
    * current at that moment.
    */
   protected class AudioSupportImpl extends AudioSupport
   {
      private AudioSyncGroup syncGroup;

      public AudioSupportImpl()
      {
      }

      /**
       * Drops the cached group so the next getAudioSyncGroup builds a fresh one around whatever
       * outputPort is then set.
       */
      public synchronized void reset()
      {
         if (syncGroup != null)
         {
            syncGroup = null;
         }
      }

      public synchronized AudioSyncGroup getAudioSyncGroup(final AudioPort port)
      {
         if (syncGroup == null)
         {
            // The group has no audio inputs and only the device's output port; the port argument
            // is not consulted.
            syncGroup = new SyncGroupImpl(getName(), new AudioInputPort[0], new AudioOutputPort[]
            { outputPort });
         }
         return syncGroup;
      }
   }

   protected class SyncGroupImpl extends AudioSyncGroup
   {
      public SyncGroupImpl(final String name, final AudioInputPort[] inputPorts, final AudioOutputPort[] outputPorts)
      {
         super(name, inputPorts, outputPorts);
      }

      /**
       * One buffer is expected because this group has exactly one output port. Every call builds a
       * new player, replaces the shared one, and preloads the current instrument list and selects
       * the selected instrument so the player matches it.
       */
      public AudioProcessor createAudioProcessor(final SampleBuffer[] in, final SampleBuffer[] out) throws AudioException
      {
         if (out.length != 1)
         {
            throw new AudioException("Invalid number of output buffers: " + out.length + " != 1");
         }
         final SampleBuffer dst = out[0];
         // create SoundFont player
         try
         {
            // Locking the device keeps the instrument list and selection from changing while they
            // are copied into the new player.
            synchronized (SoundFontPlayerDevice.this)
            {
               // The new player becomes the one MidiProc forwards to and the one later instrument
               // edits on the device are applied to.
               soundFontPlayer = new SoundFontPlayer(dst);
               // load instruments, if any
               for (final InstrumentInfo info : instrumentList)
               {
                  soundFontPlayer.loadInstrument(info);
               }
               // the new synthesizer plays the selected instrument too
               if (selectedInstrumentInfo != null)
               {
                  soundFontPlayer.selectInstrument(selectedInstrumentInfo);
               }
               return soundFontPlayer;
            }
         } catch (final Exception e)
         {
            // Any exception thrown while building or preloading the player surfaces as an
            // AudioException.
            throw new AudioException(e);
         }
      }
   }

   /**
    * Hands out one MIDI sync group with the device's MIDI input and no MIDI outputs, created
    * lazily and dropped by reset.
    */
   protected class MidiSupportImpl extends MidiSupport
   {
      private MidiSyncGroup midiSyncGroup;

      public MidiSupportImpl()
      {
      }

      public synchronized void reset()
      {
         if (midiSyncGroup != null)
         {
            midiSyncGroup = null;
         }
      }

      public synchronized MidiSyncGroup getMidiSyncGroup(final MidiPort port)
      {
         if (midiSyncGroup == null)
         {
            midiSyncGroup = new MidiSyncGroupImpl(getName(), new MidiInputPort[]
            { midiInputPort }, new MidiOutputPort[]
            {});
         }
         return midiSyncGroup;
      }
   }

   protected class MidiSyncGroupImpl extends MidiSyncGroup
   {
      public MidiSyncGroupImpl(final String name, final MidiInputPort[] inputPorts, final MidiOutputPort[] outputPorts)
      {
         super(name, inputPorts, outputPorts);
      }

      public void setTargetMidiProcessors(final MidiProcessor[] targets) throws MidiException
      {
         // no MIDI outputs to connect
      }

      /**
       * Every call returns a new MidiProc; these hold no state of their own and all read the
       * device's current player.
       */
      public MidiProcessor createMidiProcessor(final MidiInputPort port) throws MidiException
      {
         return new MidiProc();
      }
   }

   /**
    * Routes incoming MIDI to the synthesizer: only three-byte messages and ShortMessage objects
    * are passed on, while one- and two-byte messages, system exclusive data and the time arguments
    * are dropped.
    */
   protected class MidiProc implements MidiProcessor
   {
      public void process(final long time, final int status)
      {
      }

      public void process(final long time, final int status, final int data1)
      {
      }

      public void process(final long time, final int status, final int data1, final int data2)
      {
         // The field is read once so the null check and the send use the same player even if
         // createAudioProcessor replaces it meanwhile; with no player yet, events are discarded.
         final SoundFontPlayer sfp = soundFontPlayer;
         if (sfp == null)
         {
            return;
         }
         final Receiver rec = sfp.getReceiver();
         if (rec == null)
         {
            return;
         }
         try
         {
            final ShortMessage msg = new ShortMessage();
            // setMessage checks the status and data bytes; a value it rejects is logged below and
            // that event is dropped instead of stopping the MIDI stream.
            msg.setMessage(status, data1, data2);
            // A timestamp of -1 marks the message as carrying no time, so the time argument is not
            // passed on.
            rec.send(msg, -1);
         } catch (final InvalidMidiDataException e)
         {
            logger.log(Level.SEVERE, e.getMessage(), e);
         }
      }

      public void process(final long time, final ShortMessage mc)
      {
         final SoundFontPlayer sfp = soundFontPlayer;
         if (sfp == null)
         {
            return;
         }
         final Receiver rec = sfp.getReceiver();
         if (rec == null)
         {
            return;
         }
         // The message object is handed on as it is, again without a timestamp.
         rec.send(mc, -1);
      }

      public void process(final long time, final SysexMessage sm)
      {
      }

      public void shutdown()
      {
      }
   }

   /**
    * Both supports are created with the device and cache their sync groups until reset.
    */
   private final MidiSupportImpl midiSupport = new MidiSupportImpl();
   private final AudioSupportImpl audioSupport = new AudioSupportImpl();

   private MidiInputPort midiInputPort;
   /**
    * The current audio output; refresh replaces it when the wanted channel count differs from the
    * port's.
    */
   private AudioOutputPort outputPort;
   /**
    * An output port removed by refresh, kept so a later refresh needing the same port type can
    * reuse that object instead of creating a new one.
    */
   private AudioOutputPort oldOutputPort;

   /**
    * Set by each createAudioProcessor call; while null, instrument edits only change the lists and
    * MIDI events are discarded.
    */
   private SoundFontPlayer soundFontPlayer;
   private SoundFontPlayerPanel soundFontPlayerPanel;

   /**
    * Order is kept; getProperties saves each entry under its position in the list.
    */
   private List<SoundbankInfo> soundbankList;
   private List<InstrumentInfo> instrumentList;
   /**
    * Remembered apart from any player so createAudioProcessor can reapply it to each new player;
    * selectInstrumentInfo does not require it to be in instrumentList.
    */
   private InstrumentInfo selectedInstrumentInfo;
   /**
    * Only stored here and saved as autoLoadInstruments; nothing in this class acts on it.
    */
   private boolean autoLoadSelectedInstruments;

   /**
    * Adds the MIDI input port, then lets refresh add the stereo output port.
    */
   public SoundFontPlayerDevice(final DeviceProvider provider, final String name, final Icon iconColor16) throws StudioException
   {
      super(provider, name);
      setIconColor16(iconColor16);
      soundbankList = new ArrayList<SoundbankInfo>();
      instrumentList = new ArrayList<InstrumentInfo>();
      // ports
      midiInputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, midiSupport);
      addPort(midiInputPort);
      refresh();
   }

   /**
    * Keeps exactly one audio output port of the wanted channel count (fixed at 2 here) registered.
    * With outputPort null, as from the constructor, it adds a STEREO port named after its type;
    * with a 2-channel port already present it returns at once; otherwise it removes the current
    * port, remembering it for reuse, and adds a matching one.
    */
   protected synchronized void refresh()
   {
      try
      {
         int channels = 2;
         if (outputPort != null)
         {
            if (outputPort.getChannels() == channels)
            {
               return;
            }
            // The saved old port is replaced only if it is no longer connected, so a connected old
            // port stays available for reuse.
            if (oldOutputPort == null || !oldOutputPort.isConnected())
            {
               oldOutputPort = outputPort;
            }
            removePort(outputPort);
            outputPort = null;
         }
         if (channels > 0)
         {
            AudioOutputPortType portType = null;
            // Only 1 and 2 channels map to a port type; any other count leaves the device without
            // an audio output.
            switch (channels)
            {
            case 1:
               portType = AudioOutputPortType.MONO;
               break;
            case 2:
               portType = AudioOutputPortType.STEREO;
               break;
            }
            if (portType != null)
            {
               // Reuse keeps the same port object when switching back to a type used before.
               if (oldOutputPort != null && oldOutputPort.getType() == portType)
               {
                  outputPort = oldOutputPort;
               } else
               {
                  String portName = portType.getName();
                  outputPort = new AudioOutputPort(portName, portType, audioSupport);
               }
               addPort(outputPort);
            }
         }
      } catch (final StudioException e)
      {
         // refresh declares no checked exceptions, so failures while removing or adding ports are
         // rethrown unchecked.
         throw new RuntimeException(e);
      }
   }

   protected void activate() throws StudioException
   {
   }

   protected void deactivate() throws StudioException
   {
   }

   /**
    * Builds the panel once, binds it to this device and returns the same instance on every later
    * call.
    */
   public synchronized Component getCustomizer()
   {
      if (soundFontPlayerPanel == null)
      {
         soundFontPlayerPanel = new SoundFontPlayerPanel();
         soundFontPlayerPanel.setOpaque(false);
         soundFontPlayerPanel.setDevice(this);
      }
      return soundFontPlayerPanel;
   }

   public synchronized int getSoundbankInfoCount()
   {
      return soundbankList.size();
   }

   public synchronized SoundbankInfo getSoundbankInfoAt(final int i)
   {
      return soundbankList.get(i);
   }

   /**
    * A null info is ignored; an index outside 0..size throws IndexOutOfBoundsException from the
    * list.
    */
   public synchronized void insertSoundbankInfoAt(final SoundbankInfo info, final int i)
   {
      if (info == null)
      {
         return;
      }
      soundbankList.add(i, info);
   }

   public synchronized void addSoundbankInfo(final SoundbankInfo info)
   {
      if (info == null)
      {
         return;
      }
      soundbankList.add(info);
   }

   /**
    * Removes by equals and only from soundbankList; instruments from that bank stay in
    * instrumentList.
    */
   public synchronized void removeSoundbankInfo(final SoundbankInfo info)
   {
      soundbankList.remove(info);
   }

   public synchronized void removeSoundbankInfoAt(final int i)
   {
      soundbankList.remove(i);
   }

   /**
    * Parses the file as an SF2 soundbank; loadSoundBank calls it for every bank it opens.
    */
   public Soundbank openSoundbank(final File file) throws Exception
   {
      return new SF2Soundbank(file);
   }

   /**
    * Resolves the bank's path to a file, opens it and fills the SoundbankInfo with the Soundbank
    * and one InstrumentInfo per instrument. Returns false when the path is null or openSoundbank
    * yields null, throws FileNotFoundException when the file can't be found, and lets parse errors
    * propagate. Not synchronized; it only changes the passed SoundbankInfo.
    */
   public boolean loadSoundBank(final SoundbankInfo bankInfo) throws Exception
   {
      final String path = bankInfo.getPath();
      if (path == null)
      {
         return false;
      }
      final boolean fine = logger.isLoggable(Level.FINE);
      final boolean finer = logger.isLoggable(Level.FINER);
      if (finer)
      {
         logger.finer("About to load soundbank: " + path);
      }
      File file = new File(path);
      // A path that does not exist is handed to the platform FileLocator; when that finds the
      // file, the located path is stored back into bankInfo, so a later getProperties saves the
      // located path.
      if (!file.exists())
      {
         // try to locate file on the platform
         file = null;
         FileLocator fileLocator = Platform.getInstance().getFileLocator();
         if (fileLocator != null)
         {
            file = fileLocator.locateFile(path);
            if (file != null)
            {
               bankInfo.setPath(file.getPath());
            }
         }
         if (file == null)
         {
            throw new FileNotFoundException(path);
         }
      }
      if (fine)
      {
         logger.fine("Loading soundbank: " + path);
      }
      final Soundbank bank = openSoundbank(file);
      if (bank == null)
      {
         if (fine)
         {
            logger.fine("Failed to load soundbank from file: " + file);
         }
         return false;
      } else
      {
         if (fine)
         {
            logger.fine("Soundbank loaded: " + bank);
         }
      }
      bankInfo.setSoundbank(bank);
      final Instrument[] instr = bank.getInstruments();
      final int num = instr.length;
      final InstrumentInfo[] instrumentInfos = new InstrumentInfo[num];
      for (int i = 0; i < num; i++)
      {
         if (finer)
         {
            logger.finer("Instrument #" + i + ": " + instr[i]);
         }
         // Array position i matches the bank's instrument order, and no entry is null, so this
         // position is the .index that getProperties later saves.
         instrumentInfos[i] = new InstrumentInfo(bankInfo, instr[i]);
      }
      bankInfo.setInstrumentInfo(instrumentInfos);
      return true;
   }

   public synchronized int getInstrumentInfoCount()
   {
      return instrumentList.size();
   }

   public synchronized InstrumentInfo getInstrumentInfoAt(final int i)
   {
      return instrumentList.get(i);
   }

   /**
    * Inserts at position i and, when a player exists, loads the instrument into it at once; null
    * is ignored and an index outside 0..size throws IndexOutOfBoundsException.
    */
   public synchronized void insertInstrumentInfoAt(final InstrumentInfo info, final int i)
   {
      if (info == null)
      {
         return;
      }
      instrumentList.add(i, info);
      final SoundFontPlayer player = soundFontPlayer;
      if (player != null)
      {
         // load instrument
         player.loadInstrument(info);
      }
   }

   /**
    * Duplicates, judged by equals, are refused with false; otherwise the instrument is appended
    * through insertInstrumentInfoAt so a live player loads it as well.
    */
   public synchronized boolean addInstrumentInfo(final InstrumentInfo info)
   {
      if (instrumentList.contains(info))
      {
         return false;
      }
      insertInstrumentInfoAt(info, instrumentList.size());
      return true;
   }

   /**
    * Records the selection even when no player exists and then reports true; with a player the
    * result is the player's own, and an exception there is logged and gives false while the
    * selection stays recorded.
    */
   public synchronized boolean selectInstrumentInfo(final InstrumentInfo info)
   {
      if (info == null)
      {
         return false;
      }
      selectedInstrumentInfo = info;
      final SoundFontPlayer player = soundFontPlayer;
      if (player != null)
      {
         try
         {
            return player.selectInstrument(info);
         } catch (final Exception e)
         {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
         }
      } else
      {
         return true;
      }
   }

   /**
    * The player is told to unload only when the instrument really was in the list.
    */
   public synchronized void removeInstrumentInfo(final InstrumentInfo info)
   {
      if (instrumentList.remove(info))
      {
         final SoundFontPlayer player = soundFontPlayer;
         if (player != null)
         {
            // remove mapping
            player.unloadInstrument(info);
         }
      }
   }

   /**
    * Adds to the base properties soundbank.N.path for each bank with a path, instrument.N.path,
    * .name and .index for each instrument whose bank has a path, then selectedInstrumentIndex and
    * autoLoadInstruments. N is the entry's list position, counted even for entries skipped, so
    * gaps can appear.
    */
   @Override
   public synchronized Properties getProperties()
   {
      Properties props = super.getProperties();
      // soundbanks
      int i = 0;
      for (final Iterator<SoundbankInfo> i1 = soundbankList.iterator(); i1.hasNext();)
      {
         final SoundbankInfo info = i1.next();
         final String path = info.getPath();
         if (path != null)
         {
            props.put(PROPERTY_SOUNDBANK_PREFIX + i + PROPERTY_SOUNDBANK_PATH_SUFFIX, path);
         }
         // Advanced for every bank, written or not, so N always equals the list position.
         i++;
      }
      int selectedInstrIndex = -1;
      // instruments
      i = 0;
      for (final Iterator<InstrumentInfo> i1 = instrumentList.iterator(); i1.hasNext();)
      {
         final InstrumentInfo info = i1.next();
         final Instrument instr = info.getInstrument();
         if (instr != null)
         {
            final String instrName = instr.getName();
            final SoundbankInfo bankInfo = info.getSoundbankInfo();
            if (bankInfo != null)
            {
               final String path = bankInfo.getPath();
               if (path != null)
               {
                  props.put(PROPERTY_INSTRUMENT_PREFIX + i + PROPERTY_INSTRUMENT_PATH_SUFFIX, path);
                  if (instrName != null)
                  {
                     props.put(PROPERTY_INSTRUMENT_PREFIX + i + PROPERTY_INSTRUMENT_NAME_SUFFIX, instrName);
                  }
                  int instrIndex = -1;
                  // The .index value is the instrument's position inside its bank, found by
                  // identity; e.g. the fourth instrument of a bank is saved with .index 3.
                  final InstrumentInfo[] bankInstr = bankInfo.getInstrumentInfo();
                  if (bankInstr != null)
                  {
                     for (int j = 0; j < bankInstr.length; j++)
                     {
                        if (info == bankInstr[j])
                        {
                           instrIndex = j;
                           break;
                        }
                     }
                  }
                  if (instrIndex >= 0)
                  {
                     props.put(PROPERTY_INSTRUMENT_PREFIX + i + PROPERTY_INSTRUMENT_INDEX_SUFFIX, String.valueOf(instrIndex));
                  }
                  // The selection is saved as a position in instrumentList, not in the bank, and
                  // only when the selected instrument was itself written out.
                  if (info == selectedInstrumentInfo)
                  {
                     selectedInstrIndex = i;
                  }
               }
            }
         }
         i++;
      }
      if (selectedInstrIndex >= 0)
      {
         props.put(PROPERTY_SELECTED_INSTRUMENT_INDEX, String.valueOf(selectedInstrIndex));
      }
      final boolean autoLoad = isAutoLoadSelectedInstruments();
      props.put(PROPERTY_AUTOLOAD_INSTRUMENTS, String.valueOf(autoLoad));
      return props;
   }

   /**
    * Rebuilds the lists from saved keys in three passes: flags first, then soundbanks, then
    * instruments, which may load soundbanks from disk. Entries are appended to the lists already
    * held; nothing is cleared first.
    */
   @Override
   public synchronized void setProperties(final Properties newProperties)
   {
      super.setProperties(newProperties);
      if (newProperties == null)
      {
         return;
      }
      // parse properties
      boolean autoLoad = false;
      int selectedInstrIndex = -1;
      // Property iteration order is arbitrary, so the indices inside the keys, not the visiting
      // order, decide final positions.
      for (final Map.Entry<Object, Object> entry : newProperties.entrySet())
      {
         final String key = (String) entry.getKey();
         final String value = (String) entry.getValue();
         if (PROPERTY_AUTOLOAD_INSTRUMENTS.equals(key))
         {
            autoLoad = Boolean.parseBoolean(value);
         } else if (PROPERTY_SELECTED_INSTRUMENT_INDEX.equals(key))
         {
            selectedInstrIndex = parseIntProperty(key, value);
         }
      }
      // soundbanks
      final ArrayList<SoundbankInfo> bankInfos = new ArrayList<SoundbankInfo>();
      final Map<String, SoundbankInfo> bankInfoMap = new HashMap<String, SoundbankInfo>();
      for (final Map.Entry<Object, Object> entry : newProperties.entrySet())
      {
         final String key = (String) entry.getKey();
         final String value = (String) entry.getValue();
         if (key.startsWith(PROPERTY_SOUNDBANK_PREFIX) && key.endsWith(PROPERTY_SOUNDBANK_PATH_SUFFIX))
         {
            final String path = value;
            final SoundbankInfo bankInfo = new SoundbankInfo(path);
            int bankIndex = -1;
            // Takes the text between prefix and suffix, e.g. 2 from soundbank.2.path; unparsable
            // text leaves -1, which appends the bank at the end.
            final String sIndex = key.substring(PROPERTY_SOUNDBANK_PREFIX.length(), key.length()
               - PROPERTY_SOUNDBANK_PATH_SUFFIX.length());
            try
            {
               bankIndex = Integer.parseInt(sIndex.trim());
            } catch (final NumberFormatException e)
            {
               logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // resolve index
            int size = bankInfos.size();
            if (bankIndex < 0)
            {
               bankIndex = size;
            }
            // Pads with nulls up to the index, e.g. soundbank.2.path seen first with an empty list
            // adds three nulls and then sets slot 2; slots left null are skipped when banks are
            // added.
            if (bankIndex >= size)
            {
               if (bankIndex > MAX_BANK_COUNT)
               {
                  logger.warning("Invalid bank index: " + bankIndex);
                  continue;
               }
               for (; bankIndex >= size; size++)
               {
                  bankInfos.add(null);
               }
            }
            bankInfos.set(bankIndex, bankInfo);
            // map path
            bankInfoMap.put(path, bankInfo);
         }
      }
      // add all soundbanks (no load is yet required)
      for (final Iterator<SoundbankInfo> i = bankInfos.iterator(); i.hasNext();)
      {
         final SoundbankInfo bankInfo = i.next();
         if (bankInfo != null)
         {
            addSoundbankInfo(bankInfo);
         }
      }
      // instruments
      final ArrayList<InstrumentInfo> instrInfos = new ArrayList<InstrumentInfo>();
      for (final Map.Entry<Object, Object> entry : newProperties.entrySet())
      {
         final String key = (String) entry.getKey();
         final String value = (String) entry.getValue();
         // Only instrument.N.path keys drive this pass; the matching .name and .index values are
         // looked up under the same instrument.N prefix.
         if (key.startsWith(PROPERTY_INSTRUMENT_PREFIX) && key.endsWith(PROPERTY_INSTRUMENT_PATH_SUFFIX))
         {
            final String path = value;
            // expect instrument name property
            final String keyPrefix = key.substring(0, key.length() - PROPERTY_INSTRUMENT_PATH_SUFFIX.length());
            String instrName = newProperties.getProperty(keyPrefix + PROPERTY_INSTRUMENT_NAME_SUFFIX);
            String sBankInstrIndex = newProperties.getProperty(keyPrefix + PROPERTY_INSTRUMENT_INDEX_SUFFIX);
            int bankInstrIndex = -1;
            if (sBankInstrIndex != null && sBankInstrIndex.trim().length() > 0)
            {
               try
               {
                  bankInstrIndex = Integer.parseInt(sBankInstrIndex.trim());
               } catch (final NumberFormatException e)
               {
                  logger.log(Level.SEVERE, e.getMessage(), e);
               }
            }
            // get soundbank
            SoundbankInfo bankInfo = bankInfoMap.get(path);
            // An instrument whose path matches no saved bank gets a new bank entry appended to
            // soundbankList.
            if (bankInfo == null)
            {
               bankInfo = new SoundbankInfo(path); // just create new one
               addSoundbankInfo(bankInfo);
            }
            Soundbank bank = bankInfo.getSoundbank();
            // load soundbank, if needed
            if (bank == null)
            {
               // A bank that cannot be found or opened drops only this instrument: an exception is
               // logged, a false result is skipped silently, and the loop moves on.
               try
               {
                  if (!loadSoundBank(bankInfo))
                  {
                     continue;
                  }
               } catch (final Exception e)
               {
                  logger.log(Level.SEVERE, e.getMessage(), e);
                  continue;
               }
            }
            // resolve instrument info
            final InstrumentInfo[] bankInstrInfos = bankInfo.getInstrumentInfo();
            if (bankInstrInfos == null)
            {
               continue;
            }
            InstrumentInfo instrInfo = null;
            // The saved bank position is used only when in range and, if a name was saved, the
            // instrument there still has that name; e.g. .index 3 with .name Piano is rejected
            // when slot 3 now holds another name.
            if (bankInstrIndex >= 0 && bankInstrIndex < bankInstrInfos.length)
            {
               // use instrument index, if it is valid and corresponds name
               instrInfo = bankInstrInfos[bankInstrIndex];
               if (instrInfo != null)
               {
                  final Instrument instr = instrInfo.getInstrument();
                  if (instr == null)
                  {
                     instrInfo = null;
                  } else if (instrName != null)
                  {
                     // check name
                     final String loadedName = instr.getName();
                     if (!instrName.equals(loadedName))
                     {
                        instrInfo = null;
                     }
                  }
               }
            }
            // Falls back to the first instrument in the bank whose name equals the saved one.
            if (instrInfo == null && instrName != null)
            {
               // still have no instrument, try to find by name
               for (int i = 0; i < bankInstrInfos.length; i++)
               {
                  final InstrumentInfo x = bankInstrInfos[i];
                  if (x != null)
                  {
                     final Instrument instr = x.getInstrument();
                     if (instr != null)
                     {
                        // check name
                        final String loadedName = instr.getName();
                        if (instrName.equals(loadedName))
                        {
                           instrInfo = x;
                           // name matches, use it
                           break;
                        }
                     }
                  }
               }
            }
            if (instrInfo == null)
            {
               // still have no instrument, nothing to do
               continue;
            }
            // insert instrument
            int insertIndex = -1;
            // N comes from the key prefix, e.g. 4 from instrument.4; unparsable text gives -1,
            // which appends the instrument at the end.
            final String sInsertIndex = keyPrefix.substring(PROPERTY_INSTRUMENT_PREFIX.length());
            try
            {
               insertIndex = Integer.parseInt(sInsertIndex.trim());
            } catch (final NumberFormatException e)
            {
               logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // resolve index
            int size = instrInfos.size();
            if (insertIndex < 0)
            {
               insertIndex = size;
            }
            // Same null padding as for banks; indices above MAX_INSTRUMENT_COUNT are logged and
            // skipped.
            if (insertIndex >= size)
            {
               if (insertIndex > MAX_INSTRUMENT_COUNT)
               {
                  logger.warning("Invalid instrument index: " + insertIndex);
                  continue;
               }
               for (; insertIndex >= size; size++)
               {
                  instrInfos.add(null);
               }
            }
            instrInfos.set(insertIndex, instrInfo);
         }
      }
      // add all instruments
      for (final Iterator<InstrumentInfo> i = instrInfos.iterator(); i.hasNext();)
      {
         final InstrumentInfo instrInfo = i.next();
         if (instrInfo != null)
         {
            // Going through addInstrumentInfo skips duplicates and loads each instrument into a
            // live player.
            addInstrumentInfo(instrInfo);
         }
      }
      // selectedInstrumentIndex is a position in the padded rebuild list, matching the N written
      // by getProperties.
      if (selectedInstrIndex >= 0 && selectedInstrIndex < instrInfos.size())
      {
         final InstrumentInfo instrInfo = instrInfos.get(selectedInstrIndex);
         if (instrInfo != null)
         {
            selectInstrumentInfo(instrInfo);
         }
      }
      // A false or missing flag leaves the current setting unchanged; only true is applied.
      if (autoLoad)
      {
         setAutoLoadSelectedInstruments(true);
      }
   }

   /**
    * Empty; this class handles its keys in setProperties.
    */
   protected void applyProperty(final String key, final String value)
   {
   }

   public boolean isAutoLoadSelectedInstruments()
   {
      return autoLoadSelectedInstruments;
   }

   public void setAutoLoadSelectedInstruments(final boolean autoLoadSelectedInstruments)
   {
      this.autoLoadSelectedInstruments = autoLoadSelectedInstruments;
   }
}
