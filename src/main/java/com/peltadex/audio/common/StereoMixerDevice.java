package com.peltadex.audio.common;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.DoubleControl;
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
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Icon;

/**
 * An N to 2 stereo mixer device driven through software.
 *
 */
public class StereoMixerDevice
	extends Device
{
	// Class =================================================================================
	/** xml property key <code>channelCount</code> */
	public static final String KEY_CHANNEL_COUNT = "channelCount";
	/** xml property key <code>volumeRange</code> */
	public static final String KEY_VOLUME_RANGE = "volumeRange";
	
	/** xml property key <code>masterVolumeLeft</code> */
	public static final String KEY_MASTER_VOLUME_LEFT = "masterVolumeLeft";
	/** xml property key <code>masterVolumeRight</code> */
	public static final String KEY_MASTER_VOLUME_RIGHT = "masterVolumeRight";
	/** xml property key format for channel volumes <code>channelVolume.n</code> */
	public static final String KEY_CHANNEL_VOLUME_PREFIX = "channelVolume.";
	/** xml property key format for channel balances <code>channelBalance.n</code> */
	public static final String KEY_CHANNEL_BALANCE_PREFIX = "channelBalance.";
	
	/**
	 * xml property key prefix for midi action mappings.
	 */
	public static final String KEY_MIDI_MAPPING_PREFIX = "midiMapping.";
	
	/**
	 * xml property key for number of midi action mappings.
	 */
	public static final String KEY_MIDI_MAPPING_COUNT = "midiMappingCount";

	/** The cc Controller for volume */
	public static final int MIDI_CONTROLLER_VOLUME = 7;
	
	/** The cc Controller for balance */
	public static final int MIDI_CONTROLLER_BALANCE = 8;
	
	// The default number of mixer channels.
	public static final int DEFAULT_MIXER_CHANNELS = 4;
	
	// Inclusive.
	public static final int MAX_MIXER_CHANNELS = 16;
	
	/** The default volume range. */
	public static final double DEFAULT_VOLUME_RANGE = 1.0d;
	/** The maximum volume range. */
	public static final double MAX_VOLUME_RANGE = 2.0d;

	
	// Instance ==============================================================================
	private final AudioSupportImpl audioSupport = new AudioSupportImpl();
	private final MidiSupportImpl midiSupport = new MidiSupportImpl();
	
	/** Immutable left mix output port. */
	private final AudioOutputPort leftMixOutputPort;
	/** Immutable right mix output port. */
	private final AudioOutputPort rightMixOutputPort;
	/** Immutable master volume left control. */
	private final MasterVolumeLeftControl masterVolumeLeftControl;
	/** Immutable master volume right control. */
	private final MasterVolumeRightControl masterVolumeRightControl;
	
	/** The mixer channel count. */
	private int channelCount;
	
	/** The volume range. */
	private double volumeRange;
	
	/** Array of mixer channels. */
	private MixerChannel[] mixerChannels;
	/** Array of channel input ports. */
	private AudioInputPort[] channelInputPorts;
	/** Array of channel output ports. */
	private AudioOutputPort[] channelOutputPorts;
	
	/** Array of channel volume controls. */
	private ChannelVolumeControl[] channelVolumeControls;
	/** Array of channel balance controls. */
	private ChannelBalanceControl[] channelBalanceControls;
	
	/** The midi in port. */
	private MidiInputPort midiInputPort;
	/** The midi out port. */
	private MidiOutputPort midiOutputPort;
	
	/** The available midi actions */
	private MidiAction[] midiActions;
	
	/** The mappings between midi actions and io events */
	private MidiMapping[] midiActionMappings;
	
	private MasterVolumeLeftControlMidiAction masterVolumeLeftControlMidiAction;
	private MasterVolumeRightControlMidiAction masterVolumeRightControlMidiAction;
	private ChannelVolumeControlMidiAction[] channelVolumeControlMidiActions;
	private ChannelBalanceControlMidiAction[] channelBalanceControlMidiActions;
	
	/** Target midi processor. */
	private MidiProcessor targetMidiProcessor;
	
	/** Output midi channel for master controls. */
	private int midiOutMasterChannel = 15;
	/** Output volume left cc number (-1 == off). */
	private int midiOutMasterVolumeLeftControl = -1;
	/** Output volume right cc number (-1 == off) */
	private int midiOutMasterVolumeRightControl = -1;
	/** Output base midi channel */
	private int midiOutChannelBase = 0;
	/** Output volume cc number (-1 == off). */
	private int midiOutChannelVolumeControl = -1;
	/** Output balance cc number (-1 == off). */
	private int midiOutChannelBalanceControl = -1;
	
	/** The current stereo mixer. */
	private StereoMixer stereoMixer;
	
	/** The stereo mixer panel. Lazily constructed. */
	private StereoMixerPanel stereoMixerPanel;
	
	// Constructor -----------------------------------------------------------------------
	/**
	 * Constructs a new StereoMixerDevice with the default number of
	 * mixer channels.
	 * @param provider The device provider. Not null.
	 * @param name The device name. Not null.
	 * @param iconColor16 The optional 16x16(approx) color icon. Null OK.
	 * @throws StudioException On error.
	 */
	public StereoMixerDevice
		( DeviceProvider provider, String name, Icon iconColor16 )
		throws StudioException
	{
		this( provider, name, iconColor16, DEFAULT_MIXER_CHANNELS );
	}
	
	/**
	 * Constructs a new StereoMixerDevice.
	 * @param provider The device provider. Not null.
	 * @param name The device name. Not null.
	 * @param iconColor16 The optional 16x16(approx) color icon. Null OK.
	 * @param mixerChannelCount The number of mixer channels.
	 * @throws StudioException On error.
	 */
	public StereoMixerDevice
		( DeviceProvider provider, String name, Icon iconColor16,
		  int mixerChannelCount )
		throws StudioException
	{
		super( provider, name );
		setIconColor16( iconColor16 );
		
		masterVolumeLeftControl = new MasterVolumeLeftControl();
		masterVolumeRightControl = new MasterVolumeRightControl();
		
		leftMixOutputPort = new AudioOutputPort( "Mix-L", AudioOutputPortType.LEFT, audioSupport );
		rightMixOutputPort = new AudioOutputPort( "Mix-R", AudioOutputPortType.RIGHT, audioSupport );
		
		midiInputPort = new MidiInputPort( "MIDI-In", MidiInputPortType.TYPE, midiSupport );
		midiOutputPort = new MidiOutputPort( "MIDI-Out", MidiOutputPortType.TYPE, midiSupport );
		
		masterVolumeLeftControlMidiAction = new MasterVolumeLeftControlMidiAction();
		masterVolumeRightControlMidiAction = new MasterVolumeRightControlMidiAction();
		channelVolumeControlMidiActions = new ChannelVolumeControlMidiAction[ 0 ];
		channelBalanceControlMidiActions = new ChannelBalanceControlMidiAction[ 0 ];
			
		addControl( masterVolumeLeftControl );
		addControl( masterVolumeRightControl );
		
		// Midi actions.
		refreshMidiActions();
		
		// The mixer channel count here.
		setVolumeRange( DEFAULT_VOLUME_RANGE );
		// Order matters. setVolumeRange runs while channelCount is still 0, so its loop touches no
		// channel array. The channels created here then take that range as their maximum.
		// setMixerChannelCount also repeats refreshMidiActions, which ran above with empty channel
		// action arrays.
		setMixerChannelCount( mixerChannelCount );
	}
	
	// Device ----------------------------------------------------------------------------
	protected void activate()
		throws StudioException
	{
	}
	
	protected void deactivate()
		throws StudioException
	{
		// Resetting drops the cached sync groups together with the mixer and MIDI target they fed.
		// Until new ones are built, control changes go nowhere.
		audioSupport.reset();
		midiSupport.reset();
	}
	
	// StereoMixerDevice -----------------------------------------------------------------
	/**
	 * Returns the current mixer channel count.
	 * @return The channel count. Positive non-zero.
	 */
	public synchronized int getMixerChannelCount()
	{
		return channelCount;
	}
	
	/**
	 * Sets the number of mixer channels for this device.
	 * @param channelCount The number of channels. 
	 * 1 <= channelCount <= MAX_MIXER_CHANNELS.
	 * @throws StudioException On error.
	 */
	public synchronized void setMixerChannelCount( int channelCount )
		throws StudioException
	{
		if ( channelCount < 1 )
		{
			throw new IllegalArgumentException( "Invalid number of mixer channels: " +
				channelCount + " < " + 1 );
		}
		if ( channelCount > MAX_MIXER_CHANNELS )
		{
			throw new IllegalArgumentException( "Invalid number of mixer channels: " +
				channelCount + " > " + MAX_MIXER_CHANNELS );
		}
		
		int oldChannelCount = this.channelCount;
		// Setting the current count again changes nothing, not even the ports. On the first call
		// from the constructor channelCount is still 0, which never equals a valid count.
		if ( oldChannelCount == channelCount ) return;
		
		// Allocate new channels.
		MixerChannel[] channels = new MixerChannel[ channelCount ];
		AudioInputPort[] inputPorts = new AudioInputPort[ channelCount ];
		AudioOutputPort[] outputPorts = new AudioOutputPort[ channelCount ];
		ChannelVolumeControl[] volumes = new ChannelVolumeControl[ channelCount ];
		ChannelBalanceControl[] balances = new ChannelBalanceControl[ channelCount ];
		ChannelVolumeControlMidiAction[] midiChannelVolumes =
			new ChannelVolumeControlMidiAction[ channelCount ];
		ChannelBalanceControlMidiAction[] midiChannelBalances =
			new ChannelBalanceControlMidiAction[ channelCount ];
		
		// Copy existing channels.
		int num = Math.min( oldChannelCount, channelCount );
		// num is 0 on the first call, when the old arrays are still null, so no copy runs.
		if ( num > 0 )
		{
			System.arraycopy( mixerChannels, 0, channels, 0, num );
			System.arraycopy( channelInputPorts, 0, inputPorts, 0, num );
			System.arraycopy( channelOutputPorts, 0, outputPorts, 0, num );
			System.arraycopy( channelVolumeControls, 0, volumes, 0, num );
			System.arraycopy( channelBalanceControls, 0, balances, 0, num );
			System.arraycopy( channelVolumeControlMidiActions, 0, midiChannelVolumes, 0, num );
			System.arraycopy( channelBalanceControlMidiActions, 0, midiChannelBalances, 0, num );
		}
		
		// Add new channels.
		for ( int i = oldChannelCount; i < channelCount; i++ )
		{
			String channelId = Integer.toString( i + 1 );
			channels[ i ] = createMixerChannel();
			inputPorts[ i ] = new AudioInputPort( "In-" + channelId, AudioInputPortType.MONO,
				audioSupport );
			outputPorts[ i ] = new AudioOutputPort( "Out-" + channelId, AudioOutputPortType.MONO,
				audioSupport );
			volumes[ i ] = new ChannelVolumeControl( i );
			// volumeRange is already set here, because the constructor calls setVolumeRange before
			// this method.
			volumes[ i ].setMaximum( volumeRange );
			balances[ i ] = new ChannelBalanceControl( i );
			
			midiChannelVolumes[ i ] = new ChannelVolumeControlMidiAction( i );
			midiChannelBalances[ i ] = new ChannelBalanceControlMidiAction( i );
			
			addControl( volumes[ i ] );
			addControl( balances[ i ] );
		}
		
		// Remove excess channel controls.
		for ( int i = oldChannelCount - 1; i >= channelCount; i-- )
		{
			// Only the controls of removed channels are taken off here. Their ports are
			// disconnected and dropped by refreshPorts below.
			removeControl( channelBalanceControls[ i ] );
			removeControl( channelVolumeControls[ i ] );
		}
		// When shrinking, the count drops before the shorter arrays are assigned. When growing, it
		// rises only after they are assigned, below. The unsynchronized midi actions bound their
		// index by the length of the control array they read, not by channelCount.
		if ( channelCount < oldChannelCount )
		{
			this.channelCount = channelCount;
		}

		// Assign to device.
		mixerChannels = channels;
		channelInputPorts = inputPorts;
		channelOutputPorts = outputPorts;
		channelVolumeControls = volumes;
		channelBalanceControls = balances;
		channelVolumeControlMidiActions = midiChannelVolumes;
		channelBalanceControlMidiActions = midiChannelBalances;
		this.channelCount = channelCount;
		// Set defaults.
		for ( int i = oldChannelCount; i < channelCount; i++ )
		{
			// New volumes take their default only after the new arrays are assigned.
			// ChannelVolumeControl.applyDouble reads channelBalanceControls[index], which must
			// already reach index i.
			volumes[ i ].setDouble( 1.0d );
		}
		
		// Recompute the midi actions and the device ports.
		refreshMidiActions();
		// The audio sync group is cached and keeps the channel count it was built with until
		// reset.
		refreshPorts();
	}
	
	/**
	 * Puts the device's ports in a fixed order: MIDI-In and the channel inputs, then MIDI-Out,
	 * Mix-L, Mix-R and the channel outputs. Ports still wanted are moved into place. Every other
	 * port is disconnected from the studio, if there is one, and removed.
	 */
	protected synchronized void refreshPorts()
		throws StudioException
	{
		Studio studio = getStudio();
		Port[] oldPorts = getPorts();
		
		LinkedList newInputPorts = new LinkedList();
		LinkedList newOutputPorts = new LinkedList();
		
		// Collect existing midi ports.
		newInputPorts.add( midiInputPort );
		newOutputPorts.add( midiOutputPort );
		
		// Collect left, right mix ports.
		newOutputPorts.add( leftMixOutputPort );
		newOutputPorts.add( rightMixOutputPort );
		
		// Collect channel ports.
		for ( int i = 0; i < channelCount; i++ )
		{
			newInputPorts.add( channelInputPorts[ i ] );
			newOutputPorts.add( channelOutputPorts[ i ] );
		}
		
		// Ports currently on the device; whatever is left after matching gets removed.
		Set oldPortSet = new HashSet();
		for ( int i = 0; i < oldPorts.length; i++ )
		{
			oldPortSet.add( oldPorts[ i ] );
		}
		
		int nextPortIndex = 0;
		
		ArrayList newPorts = new ArrayList( newInputPorts.size() + newOutputPorts.size() );
		newPorts.addAll( newInputPorts );
		newPorts.addAll( newOutputPorts );
		for ( Iterator i = newPorts.iterator(); i.hasNext(); )
		{
			Port newPort = (Port) i.next();
			if ( newPort == null ) continue;
			
			oldPortSet.remove( newPort );
			
			// Remove and reinsert into private ports.
			if ( newPort.getDevice() == this )
			{
				// A port already on this device is taken off first, so insertPortAt moves it
				// instead of adding it a second time.
				removePort( newPort );
			}
			
			// Insert the port at the next position.
			insertPortAt( newPort, nextPortIndex );
			nextPortIndex++;
		}
		
		// Remove old ports.
		for ( Iterator i = oldPortSet.iterator(); i.hasNext(); )
		{
			Port oldPort = (Port) i.next();
			if ( oldPort == null ) continue;
			// Without a studio there is nothing to disconnect, so the port is only removed.
			if ( studio != null )
			{
				studio.disconnect( oldPort );
			}
			
			removePort( oldPort );
		}
	}
	
	
	/**
	 * Creates an instance of a mixer channels. This default implemementation
	 * returns an instance of a default mixer channel. Subclasses may override
	 * this method to return customized instances of custom mixer channels.
	 * @return A new mixer channel. Not null.
	 */
	protected MixerChannel createMixerChannel()
	{
		return new DefaultMixerChannel();
	}
	
	/**
	 * Returns the mixer channel at the given index.
	 * @param index The index to the mixer channel. 0 <= index < channelCount.
	 * @return Not null.
	 */
	public synchronized MixerChannel getMixerChannelAt( int index )
	{
		return mixerChannels[ index ];
	}
	
	/**
	 * Returns the StereoMixerPanel of this StereoMixerDevice.
	 * Uses <code>this</code> as target device.
	 * @return The StereoMixerPanel. Not null.
	 */
	public synchronized Component getCustomizer()
	{
		// Built on first request and returned again on every later call.
		if ( stereoMixerPanel == null )
		{
			stereoMixerPanel = new StereoMixerPanel();
			stereoMixerPanel.setOpaque( false );
			stereoMixerPanel.setDevice( this );
		}
		return stereoMixerPanel;
	}
	
	/**
	 * Returns the master volume left control.
	 * @return Not null.
	 */
	public DoubleControl getMasterVolumeLeftControl()
	{
		return masterVolumeLeftControl;
	}
	
	/**
	 * Returns the master volume right control.
	 * @return Not null.
	 */
	public DoubleControl getMasterVolumeRightControl()
	{
		return masterVolumeRightControl;
	}
	
	/**
	 * Returns the volume control for the given channel.
	 * @param channel The channel index. 0 <= channel < mixerChannelCount.
	 * @return The DoubleControl. Not null.
	 */
	public DoubleControl getChannelVolumeControl( int channel )
	{
		return channelVolumeControls[ channel ];
	}
	
	/**
	 * Returns the balance control for the given channel.
	 * @param channel The channel index. 0 <= channel < mixerChannelCount.
	 * @return The DoubleControl. Not null.
	 */
	public DoubleControl getChannelBalanceControl( int channel )
	{
		return channelBalanceControls[ channel ];
	}
	
	/**
	 * Pushes a channel's volume v and balance b (-1..1) to the current mixer. If a MIDI target is
	 * set, it also sends them as control changes. Both channel controls call this, and so does
	 * createAudioProcessor for every channel.
	 */
	protected void applyChannelVolume( int i, double v, double b )
	{
		StereoMixer mixer = this.stereoMixer;
		// A mixer built for an earlier, smaller channel count has no slot for i, so it is skipped.
		if ( mixer != null && i < mixer.getChannelCount() )
		{
			// The balance attenuates one side of the channel.
			if ( b < 0.0d )
			{
				// Only one side is scaled. v = 1.0, b = -0.5 gives (1.0, 0.5); b = 0.5 gives (0.5,
				// 1.0); b = 0 gives v to both.
				mixer.setChannelVolume( i, v, v * ( 1.0d + b ) );
			}
			else
			{
				mixer.setChannelVolume( i, v * ( 1.0d - b ), v );
			}
		}
		
		MidiProcessor target = targetMidiProcessor;
		if ( target != null )
		{
			Studio studio = getStudio();
			if ( studio != null )
			{
				long time = studio.getTime();
				
				// Clamp the midi channel.
				int midiChannel = midiOutChannelBase + i;
				// MIDI has 16 channels, 0..15, carried in the low four bits of the status byte. A
				// base of 4 on channel 14 gives 18, which is clamped to 15.
				if ( midiChannel < 0 ) midiChannel = 0;
				if ( midiChannel > 15 ) midiChannel = 15;
				
				// Volume.
				int midiControl = midiOutChannelVolumeControl;
				if ( midiControl >= 0 )
				{
					// Volume maps at 64 per unit. v = 1.0 sends 64; v = 2.0 would be 128 and is
					// clamped to the 7-bit maximum 127.
					int data2 = (int) ( v * 64.0d );
					if ( data2 < 0 ) data2 = 0;
					if ( data2 > 127 ) data2 = 127;
					// 0xb0 is the control-change status; ORing in the channel fills its low
					// nibble.
					target.process( time, 0xb0 | midiChannel, midiControl, data2 );
				}
				
				// Balance
				midiControl = midiOutChannelBalanceControl;
				if ( midiControl >= 0 )
				{
					// Balance -1 sends 0 and 0 sends 64. Balance 1 would be 128 and is clamped to
					// 127.
					int data2 = (int) ( ( b + 1.0d ) * 64.0d );
					if ( data2 < 0 ) data2 = 0;
					if ( data2 > 127 ) data2 = 127;
					target.process( time, 0xb0 | midiChannel, midiControl, data2 );
				}
			}
		}
	}
	
	public synchronized Properties getProperties()
	{
		Properties props = super.getProperties();
		
		int channels = this.channelCount;
		props.put( KEY_CHANNEL_COUNT, String.valueOf( channels ) );
		
		double volRange = this.volumeRange;
		props.put( KEY_VOLUME_RANGE, String.valueOf( volRange ) );
		
		// Remove deprecated properties.
		if ( props.remove( KEY_MASTER_VOLUME_LEFT ) != null )
		{
			// The older per-value keys are dropped only when the left master key was present.
			// Channel keys are removed with 0-based ids.
			props.remove( KEY_MASTER_VOLUME_RIGHT );
			for ( int i = 0; i < channels; i++ )
			{
				String channelId = String.valueOf( i );
				props.remove( KEY_CHANNEL_VOLUME_PREFIX + channelId );
				props.remove( KEY_CHANNEL_BALANCE_PREFIX + channelId );
			}
		}
		
		// Put midi action mappings
		MidiMapping[] midiActionMappings = this.getMidiActionMappings();
		int num = midiActionMappings == null ? 0 : midiActionMappings.length;
		// Total number of mappings.
		props.put( KEY_MIDI_MAPPING_COUNT, String.valueOf( num ) );
		for ( int i = 0; i < num; i++ )
		{
			// Non-null mappings are stored under a 3-digit index. i = 5 gives "1005", whose
			// substring is "005", so the key is "midiMapping.005".
			MidiMapping mam = midiActionMappings[ i ];
			// Skip null entries.
			if ( mam == null ) continue;
			
			// Index order, 0 padded to 3 digits.
			String key = KEY_MIDI_MAPPING_PREFIX + String.valueOf( i + 1000 ).substring( 1 );
			String value = mam.toString();
			props.put( key, value );
		}
		
		return props;
	}
	
	/**
	 * Channel count and volume range are applied before the mappings and before
	 * super.setProperties. That way the ports and controls they create exist when the remaining
	 * properties are applied.
	 */
	public synchronized void setProperties( Properties newProperties )
	{
		// Before super.setProperties since ports may be added, removed.
		String sChannels = newProperties.getProperty( KEY_CHANNEL_COUNT );
		if ( sChannels != null )
		{
			// A count outside 1..16 throws IllegalArgumentException from setMixerChannelCount. A
			// StudioException comes out as a RuntimeException.
			applyProperty( KEY_CHANNEL_COUNT, sChannels );
		}
		
		// The new volume range value. This is done before any volumes are set.
		// Applies the maximum volume to each control in the device.
		String sVolRange = newProperties.getProperty( KEY_VOLUME_RANGE );
		if ( sVolRange != null )
		{
			applyProperty( KEY_VOLUME_RANGE, sVolRange );
		}
		
		
		// Collect all midi mappings first.
		TreeMap newMidiMappings = new TreeMap();
		// A missing or unparsable count leaves 0. Then no mapping is read, and the current
		// mappings are replaced by an empty array.
		int midiMappingCount = 0;
		String midiMappingCountValue = newProperties.getProperty( KEY_MIDI_MAPPING_COUNT );
		if ( midiMappingCountValue != null )
		{
			try
			{
				midiMappingCount = Integer.parseInt( midiMappingCountValue.trim() );
			}
			catch ( NumberFormatException e )
			{
				// Ignored.
			}
		}
		// Read individual mappings whose index is within the count.
		for ( Iterator i = newProperties.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry me = (Map.Entry)i.next();
			String key = String.valueOf( me.getKey() );
			if ( key.startsWith( KEY_MIDI_MAPPING_PREFIX ) )
			{
				int index;
				try
				{
					// The suffix is read as a decimal, so "005" is index 5. Keys with a
					// non-numeric suffix are skipped.
					index = Integer.parseInt( key.substring( KEY_MIDI_MAPPING_PREFIX.length() ) );
					if ( index >= 0 && index < midiMappingCount )
					{
						String value = String.valueOf( me.getValue() );
						// Mappings are validated when applied to the midi processors.
						MidiMapping mapping = MidiMapping.parseMidiMapping( value );
						if ( mapping != null )
						{
							// TreeMap orders by the key string; with the 3-digit keys written by
							// getProperties that is numeric order. The array keeps only parsed
							// mappings, so gaps close and later entries move to lower indices.
							newMidiMappings.put( key, mapping );
						}
					}
				}
				catch ( NumberFormatException e )
				{
					// Ignored. invalid data
				}
			}
		}
		// This always replaces the mappings, even with an empty array, and reapplies them to the
		// existing MIDI processors.
		this.setMidiActionMappings( (MidiMapping[]) newMidiMappings.values().
			toArray( new MidiMapping[ newMidiMappings.size() ] ) );
		
		// Apply any deprecated properties and the remaining properties of the device.
		// Call this at the end of this method to allow it to take effect
		// after other properties have been re-read.
		super.setProperties( newProperties );
	}
	
	/**
	 * Handles only this device's own keys; any other key, or a null value, changes nothing.
	 */
	protected void applyProperty( String key, String value )
	{
		if ( key == null ) return;
		
		// Master volume left.
		if ( KEY_MASTER_VOLUME_LEFT.equals( key ) )
		{
			if ( value != null )
			{
				masterVolumeLeftControl.setDouble( parseDoubleProperty( key, value ) );
			}
		}
		else
		{
			if ( KEY_MASTER_VOLUME_RIGHT.equals( key ) )
			{
				if ( value != null )
				{
					masterVolumeRightControl.setDouble( parseDoubleProperty( key, value ) );
				}
			}
			else
			{
				if ( KEY_CHANNEL_COUNT.equals( key ) )
				{
					if ( value != null )
					{
						int channels = parseIntProperty( key, value );
						try
						{
							setMixerChannelCount( channels );
						}
						catch ( StudioException e )
						{
							// applyProperty declares no checked exceptions, so the StudioException
							// is rethrown unchecked.
							throw new RuntimeException( e );
						}
					}
				}
				else
				{
					if ( KEY_VOLUME_RANGE.equals( key ) )
					{
						if ( value != null )
						{
							double range = parseDoubleProperty( key, value );
							setVolumeRange( range );
						}
					}
					else
					{
						if ( key.startsWith( KEY_CHANNEL_VOLUME_PREFIX ) )
						{
							if ( value != null )
							{
								double channelVolume = parseDoubleProperty( key, value );
								
								String channelName = key.substring( KEY_CHANNEL_VOLUME_PREFIX.length() );
								// Channel keys carry the 0-based index directly: "channelVolume.2"
								// is the third channel. A non-numeric suffix throws
								// NumberFormatException from here. An index outside the current
								// channels is ignored.
								int channelIndex = getChannelIndex( channelName );
								if ( channelIndex >= 0 && channelIndex < channelCount )
								{
									getChannelVolumeControl( channelIndex ).setDouble( channelVolume );
								}
							}
						}
						else
						{
							if ( key.startsWith( KEY_CHANNEL_BALANCE_PREFIX ) )
							{
								if ( value != null )
								{
									double channelBalance = parseDoubleProperty( key, value );
									String channelId = key.substring( KEY_CHANNEL_BALANCE_PREFIX.length() );
									int channelIndex = getChannelIndex( channelId );
									if ( channelIndex >= 0 && channelIndex < channelCount )
									{
										getChannelBalanceControl( channelIndex ).setDouble( channelBalance );
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the internal channel index for the specified id. 0 based index.
	 * The id is parsed as the index itself.
	 * @param channelId The channel id. Not null.
	 * @return The internal index.
	 */
	private int getChannelIndex( String channelId ) // throws NumberFormatException
	{
		return Integer.parseInt( channelId );
	}
	
	// Midi --------------------------------------------------------------------------
	/**
	 * Returns the current midi action mappings.
	 * @return Null or an array.
	 */
	public MidiMapping[] getMidiActionMappings()
	{
		return midiActionMappings;
	}

	/**
	 * sets the whole array of mappings to this device.
	 * @param midiActionMappings An array of mappings. Null or not null.
	 */
	public void setMidiActionMappings( MidiMapping[] midiActionMappings )
	{
		this.midiActionMappings = midiActionMappings;
		midiSupport.applyMidiActionMappings();
	}

	/**
	 * Returns the available midi actions.
	 * @return An array of all available low level midi actions.
	 */
	public MidiAction[] getAvailableMidiActions()
	{
		return this.midiActions;
	}
	
	/**
	 * Rebuilds the action list in a fixed order: master left, master right, every channel volume,
	 * then every channel balance. With 4 channels that is 10 actions. setMixerChannelCount reuses
	 * the action objects of channels that remain.
	 */
	protected synchronized void refreshMidiActions()
	{
		LinkedList list = new LinkedList();
		list.add( masterVolumeLeftControlMidiAction );
		list.add( masterVolumeRightControlMidiAction );
		for ( int i = 0; i < this.channelVolumeControlMidiActions.length; i++ )
		{
			list.add( channelVolumeControlMidiActions[i] );
		}
		for ( int i = 0; i < this.channelBalanceControlMidiActions.length; i++ )
		{
			list.add( channelBalanceControlMidiActions[i] );
		}
		this.midiActions = (MidiAction[]) list.toArray( new MidiAction[ list.size() ] );
	}
	
	// -----------------------------------------------------------------------------
	public double getVolumeRange()
	{
		return volumeRange;
	}

	/**
	 * Clamps to 0..MAX_VOLUME_RANGE, so a negative range becomes 0. The result becomes the maximum
	 * of both master controls and every channel volume control. The loop is bounded by
	 * channelCount, so it touches no channel array while the count is still 0 during construction.
	 */
	public synchronized void setVolumeRange( double volumeRange )
	{
		if ( volumeRange <= 0.0d ) volumeRange = 0.0d;
		if ( volumeRange > MAX_VOLUME_RANGE ) volumeRange = MAX_VOLUME_RANGE;
		
		this.volumeRange = volumeRange;
		
		masterVolumeLeftControl.setMaximum( volumeRange );
		masterVolumeRightControl.setMaximum( volumeRange );
		
		for ( int i = 0; i < channelCount; i++ )
		{
			channelVolumeControls[ i ].setMaximum( volumeRange );
		}
	}

	public MasterVolumeLeftControlMidiAction getMasterVolumeLeftControlMidiAction()
	{
		return masterVolumeLeftControlMidiAction;
	}

	public MasterVolumeRightControlMidiAction getMasterVolumeRightControlMidiAction()
	{
		return masterVolumeRightControlMidiAction;
	}

	public ChannelBalanceControlMidiAction getChannelBalanceControlMidiAction( int channel )
	{
		return channelBalanceControlMidiActions[ channel ];
	}

	public ChannelVolumeControlMidiAction getChannelVolumeControlMidiAction( int channel )
	{
		return channelVolumeControlMidiActions[ channel ];
	}	
	
	// Inner Class ===========================================================================
	/**
	 * AudioSupport implementation for this StereoMixerDevice class.
	 */
	protected class AudioSupportImpl
		extends AudioSupport
	{
		private AudioSyncGroup syncGroup;
		
		public synchronized void reset()
		{
			if ( syncGroup != null )
			{
				syncGroup = null;
				
				// Remove stereo mixer reference
				stereoMixer = null;
			}
		}
		
		/**
		 * Returns the single sync group of all channel inputs, channel outputs
		 * and the left and right mix outputs.
		 * @param port The dummy port.
		 * @return A valid, never changing AudioSyncGroup.
		 */
		public synchronized AudioSyncGroup getAudioSyncGroup( AudioPort port )
		{
			// Built once and reused until reset, with the channel count of that moment. After a
			// count change, createAudioProcessor rejects buffer arrays sized for the other count.
			if ( syncGroup == null )
			{
				// Use the channel inputs
				AudioInputPort[] inputPorts = new AudioInputPort[ channelCount ];
				System.arraycopy( channelInputPorts, 0,
					inputPorts, 0, channelCount );
				
				// Left & right outs.
				AudioOutputPort[] outputPorts = new AudioOutputPort[ channelCount + 2 ];
				System.arraycopy( channelOutputPorts, 0,
					outputPorts, 0, channelCount );
				// Output layout: channel outputs at 0..n-1, Mix-L at n, Mix-R at n+1. With 4
				// channels that is 6 outputs, left at 4 and right at 5. createAudioProcessor reads
				// its buffers in the same layout.
				outputPorts[ channelCount ] = leftMixOutputPort;
				outputPorts[ channelCount + 1 ] = rightMixOutputPort;
				
				syncGroup = new AudioSyncGroupImpl( getName(), inputPorts, outputPorts );
			}
			return syncGroup;
		}
	}

	/**
	 * AudioSyncGroup implementation for this StereoMixerDevice class.
	 */
	protected class AudioSyncGroupImpl
		extends AudioSyncGroup
	{
		
		/**
		 * Constructs a new AudioSyncGroupImpl.
		 * @param name The sync group name. Same as device name.
		 * @param inputPorts The immutable array of audio input ports. Not null.
		 * @param outputPorts The immutable array of audio output ports. Not null.
		 */
		public AudioSyncGroupImpl
			( String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts )
		{
			super( name, inputPorts, outputPorts );
		}
		
		public AudioProcessor createAudioProcessor( SampleBuffer[] in, SampleBuffer[] out )
			throws AudioException
		{
			// Validate.
			if ( in.length != channelCount )
			{
				throw new AudioException( "Invalid number of input buffers: " +
					in.length + " != " + channelCount );
			}
			if ( out.length != channelCount + 2 )
			{
				throw new AudioException( "Invalid number of output buffers: " +
					out.length + " != " + ( channelCount + 2 ) );
			}
			SampleBuffer[] channelInputs = new SampleBuffer[ channelCount ];
			System.arraycopy( in, 0, channelInputs, 0, channelCount );
			SampleBuffer[] channelOutputs = new SampleBuffer[ channelCount ];
			System.arraycopy( out, 0, channelOutputs, 0, channelCount );
			SampleBuffer leftMixOutput = out[ channelCount ];
			SampleBuffer rightMixOutput = out[ channelCount + 1 ];
			
			int volumeAdjustSamples = 32;
			StereoMixer mixer = new StereoMixer
				( mixerChannels, channelInputs, channelOutputs,
					leftMixOutput, rightMixOutput, volumeAdjustSamples );
			// The mixer is published before the current values are applied. applyChannelVolume and
			// the master controls reach the mixer only through this field.
			stereoMixer = mixer;
			
			// Apply the current channel control values.
			for ( int i = 0; i < channelCount; i++ )
			{
				double v = channelVolumeControls[ i ].getDouble();
				double b = channelBalanceControls[ i ].getDouble();
				applyChannelVolume( i, v, b );
			}
			
			// Set current master voumes.
			mixer.setMasterVolumeLeft( masterVolumeLeftControl.getDouble() );
			mixer.setMasterVolumeRight( masterVolumeRightControl.getDouble() );
			
			return mixer;
		}
	}
	
	protected class MidiSupportImpl
		extends MidiSupport
	{
		private MidiSyncGroupImpl syncGroup;
		
		public synchronized void reset()
		{
			if ( syncGroup != null )
			{
				syncGroup = null;
				targetMidiProcessor = null;
			}
		}
		/**
		 * @param port The dummy port.
		 * @return A valid, never changing MidiSyncGroup.
		 */
		public synchronized MidiSyncGroup getMidiSyncGroup( MidiPort port )
		{
			// One group holding the single MIDI-In and MIDI-Out, kept until reset.
			if ( syncGroup == null )
			{
				MidiInputPort[] in = { midiInputPort };
				MidiOutputPort[] out = { midiOutputPort };
				syncGroup = new MidiSyncGroupImpl( getTitleOrName(), in, out );
			}
			return syncGroup;
		}
		
		/** Applies the mappings to the current sync group, if any. */
		protected void applyMidiActionMappings()
		{
			// Without a sync group there is no processor yet. createMidiProcessor applies the
			// mappings to each processor it builds.
			MidiSyncGroupImpl group = syncGroup;
			if ( group != null )
			{
				group.applyMidiActionMappings();
			}
		}
	}
	
	protected class MidiSyncGroupImpl
		extends MidiSyncGroup
	{
		/**
		 * One MidiActionProcessor per input port, built on first request and reused. This lets
		 * mapping changes be reapplied to all of them.
		 */
		private Map procs = new HashMap();
		public MidiSyncGroupImpl( String name, MidiInputPort[] in, MidiOutputPort[] out )
		{
			super( name, in, out );
		}
		
		public void setTargetMidiProcessors( MidiProcessor[] targets )
			throws MidiException
		{
			// Exactly one target is accepted, matching the single MIDI-Out port. The controls send
			// their outgoing control changes to it.
			if ( targets.length != 1 )
			{
				throw new MidiException( "Invalid number of target ports: " +
					targets.length + " != 1" );
			}
			targetMidiProcessor = targets[ 0 ];
		}
		
		public MidiProcessor createMidiProcessor( MidiInputPort port )
			throws MidiException
		{
			MidiActionProcessor proc = (MidiActionProcessor) procs.get( port );
			if ( proc == null )
			{
				proc = new MidiActionProcessor( getName() );
				procs.put( port, proc );
				applyMidiActionMappings( proc );
			}
			return proc;
		}
		
		protected void applyMidiActionMappings()
		{
			for ( Iterator i = procs.values().iterator(); i.hasNext(); )
			{
				MidiActionProcessor proc = (MidiActionProcessor) i.next();
				if ( proc != null )
				{
					applyMidiActionMappings( proc );
				}
			}
		}
		
		protected void applyMidiActionMappings( MidiActionProcessor proc )
		{
			// Combined midi action mappings.
			proc.reset( getAvailableMidiActions(),
					getMidiActionMappings() );
			// reset gets the current actions and mappings, either of which may have changed since
			// the processor was built.
			proc.validate();
		}
	}

	// Inner Class -----------------------------------------------------------------------
	/**
	 * Midi action for the master volume left control.
	 */
	protected class MasterVolumeLeftControlMidiAction
		extends AbstractMidiAction
	{
		public MasterVolumeLeftControlMidiAction()
		{
			super( "MasterVolume-Left" );
		}
		
		/**
		 * Scales data2 0..127 onto 0..volumeRange. With a range of 2.0, data2 127 gives 2.0 and 64
		 * gives about 1.008.
		 */
		public void invoke( long time, int status, int data1, int data2 )
		{
			// Status bytes 0xf0 and above are system messages without a channel and are ignored.
			// Of the channel messages only control change is handled, on any channel and whatever
			// controller number data1 holds.
			if ( status >= 0xf0 ) return;
			
			switch ( status & 0xf0 )
			{
			case 0xb0:
				// Continuos controllers.
				masterVolumeLeftControl.setDouble( (double) data2 *
						volumeRange / 127.0d );
				break;
			default:
				// There is none.
				break;
			}
		}
	}
	
	// Inner Class -----------------------------------------------------------------------
	/**
	 * Midi action for the master volume right control.
	 */
	protected class MasterVolumeRightControlMidiAction
		extends AbstractMidiAction
	{
		public MasterVolumeRightControlMidiAction()
		{
			super( "MasterVolume-Right" );
		}
		
		/**
		 * Same scaling as the left master: data2 127 reaches the full volumeRange.
		 */
		public void invoke( long time, int status, int data1, int data2 )
		{
			if ( status >= 0xf0 ) return;
			
			switch ( status & 0xf0 )
			{
			case 0xb0:
				// Continuos controllers.
				masterVolumeRightControl.setDouble( (double) data2 *
						volumeRange / 127.0d );
				break;
			default:
				// There is none.
				break;
			}
		}
	}


	// Inner Class -----------------------------------------------------------------------
	/**
	 * Midi action for a channel volume control.
	 */
	protected class ChannelVolumeControlMidiAction
		extends AbstractMidiAction
	{
		private final int channelIndex;
		public ChannelVolumeControlMidiAction( int channelIndex )
		{
			super( "ChannelVolume-" + ( channelIndex + 1 ) );
			this.channelIndex = channelIndex;
		}
		
		public void invoke( long time, int status, int data1, int data2 )
		{
			if ( status >= 0xf0 ) return;
			
			switch ( status & 0xf0 )
			{
			case 0xb0:
				// Continuos controllers.
				ChannelVolumeControl[] volumes = channelVolumeControls;
				if ( channelIndex < volumes.length && channelIndex >= 0 )
				{
					// The index is checked because a mapping can still invoke this action after
					// the channel count has dropped below it.
					volumes
						[ channelIndex ].setDouble( (double) data2 *
							volumeRange / 127.0d );
				}
				break;
			default:
				// There is none.
				break;
			}
		}
		
		public String toString()
		{
			return super.toString() + "[channelIndex=" + channelIndex + "]";
		}
	}
	

	// Inner Class -----------------------------------------------------------------------
	/**
	 * Midi action for a channel balance control.
	 */
	protected class ChannelBalanceControlMidiAction
		extends AbstractMidiAction
	{
		private final int channelIndex;
		public ChannelBalanceControlMidiAction( int channelIndex )
		{
			super( "ChannelBalance-" + ( channelIndex + 1 ) );
			this.channelIndex = channelIndex;
		}
		
		public void invoke( long time, int status, int data1, int data2 )
		{
			if ( status >= 0xf0 ) return;
			
			switch ( status & 0xf0 )
			{
			case 0xb0:
				// Continuos controllers.
				ChannelBalanceControl[] balances = channelBalanceControls;
				if ( channelIndex < balances.length && channelIndex >= 0 )
				{
					double value;
					// Balance has a centre dead zone where 63 and 64 both give 0. 0 gives -1.0, 62
					// gives -1/63, 65 gives 1/63 and 127 gives 1.0.
					if ( data2 < 63 )
					{
						// Left.
						value = (double)( data2 - 63 ) / 63.0d;
					}
					else
					{
						if ( data2 > 64 )
						{
							// Right.
							value = (double)( data2 - 64 ) / 63.0d;
						}
						else
						{
							value = 0.0d;
						}
					}
					balances
						[ channelIndex ].setDouble( value );
				}
				break;
			default:
				// There is none.
				break;
			}
		}
		
		public String toString()
		{
			return super.toString() + "[channelIndex=" + channelIndex + "]";
		}
	}
	
	
	
	// Inner Class -----------------------------------------------------------------------
	protected class MasterVolumeLeftControl
		extends AbstractDoubleControl
	{
		public MasterVolumeLeftControl()
		{
			setName( KEY_MASTER_VOLUME_LEFT );
			setTooltip( "Master Volume Left" );
			setMinimum( 0.0f );
			setMaximum( MAX_VOLUME_RANGE );
			// Starts with the widest maximum. The device constructor then narrows it through
			// setVolumeRange.
			setDouble( DEFAULT_VOLUME_RANGE );
		}
		
		protected void applyDouble( double v )
		{
			// Mixer.
			StereoMixer mixer = stereoMixer;
			if ( mixer != null )
			{
				mixer.setMasterVolumeLeft( v );
			}
			
			// Midi Control.
			MidiProcessor target = targetMidiProcessor;
			if ( target != null )
			{
				int midiControl = midiOutMasterVolumeLeftControl;
				if ( midiControl >= 0 )
				{
					Studio studio = getStudio();
					if ( studio != null )
					{
						long time = studio.getTime();
						// Same 64-per-unit mapping as channel volume. midiOutMasterChannel is used
						// as set, without the clamping applied to channel messages.
						int data2 = (int) ( v * 64.0d );
						if ( data2 < 0 ) data2 = 0;
						if ( data2 > 127 ) data2 = 127;
						target.process( time, 0xb0 | midiOutMasterChannel, midiControl, data2 );
					}
				}
			}
		}
		
		/**
		 * Redeclared so the enclosing device can call it, because the inherited method is
		 * protected in another package.
		 */
		protected void setMaximum( double maximum )
		{
			super.setMaximum( maximum );
		}
	}

	// Inner Class -----------------------------------------------------------------------
	protected class MasterVolumeRightControl
		extends AbstractDoubleControl
	{
		public MasterVolumeRightControl()
		{
			setName( KEY_MASTER_VOLUME_RIGHT );
			setTooltip( "Master Volume Right" );
			setMinimum( 0.0f );
			setMaximum( MAX_VOLUME_RANGE );
			setDouble( DEFAULT_VOLUME_RANGE );
		}
		
		protected void applyDouble( double v )
		{
			// Mixer.
			StereoMixer mixer = stereoMixer;
			if ( mixer != null )
			{
				mixer.setMasterVolumeRight( v );
			}
			
			// Midi Control.
			MidiProcessor target = targetMidiProcessor;
			if ( target != null )
			{
				int midiControl = midiOutMasterVolumeRightControl;
				if ( midiControl >= 0 )
				{
					Studio studio = getStudio();
					if ( studio != null )
					{
						long time = studio.getTime();
						int data2 = (int) ( v * 64.0d );
						if ( data2 < 0 ) data2 = 0;
						if ( data2 > 127 ) data2 = 127;
						target.process( time, 0xb0 | midiOutMasterChannel, midiControl, data2 );
					}
				}
			}
		}
		
		/**
		 * Redeclared so the enclosing device can call it, because the inherited method is
		 * protected in another package.
		 */
		protected void setMaximum( double maximum )
		{
			super.setMaximum( maximum );
		}
	
	}
	
	// Inner Class -----------------------------------------------------------------------
	protected class ChannelVolumeControl
		extends AbstractDoubleControl
	{
		private final int index;
		
		public ChannelVolumeControl( int index )
		{
			this.index = index;
			setName( "channelVolume" + ( index + 1 ) );
			setTooltip( "Channel " + ( index + 1 ) + " Volume" );
			setMinimum( 0.0f );
			// setMixerChannelCount lowers this maximum to the current volumeRange.
			setMaximum( MAX_VOLUME_RANGE );
		}
		
		protected void applyDouble( double v )
		{
			// Volume and balance feed one call, so the current balance of the same channel is read
			// here.
			applyChannelVolume( index, v, channelBalanceControls[ index ].getDouble() );
		}
		
		/**
		 * Redeclared so the enclosing device can call it, because the inherited method is
		 * protected in another package.
		 */
		protected void setMaximum( double maximum )
		{
			super.setMaximum( maximum );
		}
	}
	
	// Inner Class -----------------------------------------------------------------------
	protected class ChannelBalanceControl
		extends AbstractDoubleControl
	{
		private final int index;
		public ChannelBalanceControl( int index )
		{
			this.index = index;
			setName( "channelBalance" + ( index + 1 ) );
			setTooltip( "Channel " + ( index + 1 ) + " Balance" );
			// Negative values attenuate the third argument of setChannelVolume, positive values
			// the second.
			setMinimum( -1.0f );
			setMaximum( 1.0f );
		}
		
		protected void applyDouble( double b )
		{
			// The current volume of the same channel is combined with the new balance.
			applyChannelVolume( index, channelVolumeControls[ index ].getDouble(), b );
		}
	}
	
	
	
}
