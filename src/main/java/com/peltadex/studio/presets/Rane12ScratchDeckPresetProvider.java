package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.sound.midi.ShortMessage;

/**
 * This provider defines presets for the Rane12 device.
 *  
 * @see Rane12MidiConst
 */
public class Rane12ScratchDeckPresetProvider extends AbstractStudioPresetProvider implements Rane12MidiConst {
	/**
	 * A preset provider for the Rane12 device.
	 */
	public static final String PROVIDER_NAME = "RANE Twelve";

	public Rane12ScratchDeckPresetProvider() {
		super(PROVIDER_NAME);
	}

	/**
	 * Accesses the array of MIDI presets available from this preset provider.
	 * 
	 * @return	The array of preset definitions available from this provider implementation.
	 */
	public Preset[] getPresets() {
		// One preset per deck, named Rane12-Deck1 to Rane12-Deck4.
		Preset deck1Preset = createRane12Preset(RANE12_DECK1);
		Preset deck2Preset = createRane12Preset(RANE12_DECK2);
		Preset deck3Preset = createRane12Preset(RANE12_DECK3);
		Preset deck4Preset = createRane12Preset(RANE12_DECK4);

		return new Preset[] {
			deck1Preset, deck2Preset, deck3Preset, deck4Preset,
		};
	}
		
	/**
	 * Creates a new RANE Twelve MIDI preset for a deck.
	 * 
	 * @param rane12Deck		<i>(int)</i> The Rane12 deck index.  One of:
	 * 							<ul><li><code>RANE12_DECK1, RANE12_DECK2, RANE12_DECK3, RANE12_DECK4</code></li></ul>
	 * 
	 * @return					The RANE Twelve control preset instance.
	 */
	protected Preset createRane12Preset(final int rane12Deck) {
		final String presetName = "Rane12-Deck" + rane12Deck;

		final int channelNavigate= CHANNEL_NAVIGATE;
		// rane12Deck must be RANE12_DECK1 to RANE12_DECK4. Any other value makes both channel
		// lookups return -1, and that value is then used as is.
		final int channelDeck	= getMidiChannelForRane12Deck(rane12Deck);
		final int channelCue	= getMidiChannelForRane12Cue(rane12Deck);

		final int cuePointCount = CUE_BUTTON_COUNT;

		final int colorOff		= 0;
		// Full red packs to 3 << 4 = 48 and low red to 1 << 4 = 16.
		final int colorRedFull	= getRane12ValueForColor(3,0,0);
		final int colorRedLow	= getRane12ValueForColor(1,0,0);

		List midiMappingList = new LinkedList();
		List midiTriggerList = new LinkedList();

		// Add navigation MidiMappings:
		
		midiMappingList.add(createControlMidiMapping("NavigateMove",	channelNavigate,	SCROLL_CONTROL));
		midiMappingList.add(createNoteMidiMapping("NavigateBack",		channelNavigate,	BACK_BUTTON_NOTE));
		// The load press is read on the deck channel, not the navigation channel, so each deck's
		// preset pushes from its own button.
		midiMappingList.add(createNoteMidiMapping("NavigatePush",		channelDeck,		LOAD_BUTTON_NOTE));
		
		// Add motor MidiTriggers:
		
		midiTriggerList.add(createStartMotorTrigger("DeckStarted",	channelDeck));
		// DeckStopped also turns off the cue lights further down, so one event fires several
		// triggers.
		midiTriggerList.add(createStopMotorTrigger("DeckStopped",	channelDeck));
		
		// Add Cue point mappings / triggers:
		
		for (int i = 0; i < cuePointCount; i++) {
			String index = Integer.toString(i+1);
			
			int cuePointNote = CUE_BUTTON_FIRST_NOTE + i;
			int cueDeleteNote = CUE_DELETE_FIRST_NOTE + i;
			
			// Cue point mappings:
			
			midiMappingList.add(createNoteMidiMapping("JumpOrSetCuePoint-"+index,	channelCue, cuePointNote));
			midiMappingList.add(createNoteMidiMapping("RemoveCuePoint-"+index,		channelCue, cueDeleteNote));
			
			// Cue point triggers:
			
			midiTriggerList.add(createNoteMidiTrigger("CuePointAdded-"+index,	channelCue, cuePointNote,	colorRedFull));
			// Removal sends low red to the cue note, not the delete note. A pad therefore shows
			// full red while its cue is set and low red once the cue is removed.
			midiTriggerList.add(createNoteMidiTrigger("CuePointRemoved-"+index,	channelCue, cuePointNote,	colorRedLow));
		}

		// Turn the cue point lights off when the deck stops:
		for (int i = 0; i < cuePointCount; i++) {
			// A second pass adds, for each of the 8 cue notes, a DeckStopped trigger with value 0.
			// These come after all add and remove triggers in the list.
			int cuePointNote= CUE_BUTTON_FIRST_NOTE + i;

			midiTriggerList.add(createNoteMidiTrigger("DeckStopped",	channelCue, cuePointNote,	colorOff));
		}
		
		// Convert to explicit arrays:
		
		MidiMapping[] midiMappings = (MidiMapping[]) midiMappingList.toArray(new MidiMapping[midiMappingList.size()]);
		Properties midiMappingProps = MidiMappingUtil.formatPresetMidiMappings(midiMappings);
		
		MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList.toArray(new MidiTrigger[midiTriggerList.size()]);
		Properties midiTriggerProps = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);
		
		// Create the preset definition:
		
		Preset preset = new Preset();
		preset.setPresetName(presetName);
		preset.setDeviceName("WaxLabScratchDeck");
		preset.setProviderName(getClass().getName());
		
		Properties props = new Properties();
		props.putAll(midiMappingProps);
		// Triggers are added after mappings, so if both ever produced the same key, the trigger
		// entry would win.
		props.putAll(midiTriggerProps);
		preset.setProperties(props);
		
		return preset;
	}
	
        /**
         *  Creates a motor start MidiTrigger.
         *  @param action	The event that fires this trigger.
         *	@param channel	The MIDI channel the trigger is sent on.
         */
        
        protected MidiTrigger createStartMotorTrigger(String action, int channel) {
            return new MidiTrigger(action, channel, ShortMessage.CONTROL_CHANGE, START_MOTOR_CONTROL, START_MOTOR_VALUE);
        }

        /**
         *  Creates a motor stop MidiTrigger.
         *  @param action	The event that fires this trigger.
         *	@param channel	The MIDI channel the trigger is sent on.
         */

        protected MidiTrigger createStopMotorTrigger(String action, int channel) {
            return new MidiTrigger(action, channel, ShortMessage.CONTROL_CHANGE, STOP_MOTOR_CONTROL, STOP_MOTOR_VALUE);
	}
	
        /**
         *  Returns the value of the deck MIDI channel associated with the given RANE12 controller deck.
         *  @param Rane12Deck	The RANE Twelve deck index.
         *  @return	The MIDI channel index associated with the given RaneTwelve deck, or -1.  One of:
         *			<ul><li><code>CHANNEL_DECK1, CHANNEL_DECK2, CHANNEL_DECK3, CHANNEL_DECK4</code></li></ul>
         */
        protected int getMidiChannelForRane12Deck(int Rane12Deck) {
            switch (Rane12Deck) {
				case RANE12_DECK1: return CHANNEL_DECK1;
				case RANE12_DECK2: return CHANNEL_DECK2;
				case RANE12_DECK3: return CHANNEL_DECK3;
				case RANE12_DECK4: return CHANNEL_DECK4;

                default: return -1;
            }
        }

        /**
         *  Returns the value of the cue MIDI channel associated with the given RANE12 controller deck.
         *  @param Rane12Deck	The RANE Twelve deck index.
         *  @return	The MIDI channel index associated with the given RaneTwelve deck, or -1.  One of:
         *			<ul><li><code>CHANNEL_CUE1, CHANNEL_CUE2, CHANNEL_CUE3, CHANNEL_CUE4</code></li></ul>
         */
        protected int getMidiChannelForRane12Cue(int Rane12Deck) {
            switch (Rane12Deck) {
				case RANE12_DECK1: return CHANNEL_CUE1;
				case RANE12_DECK2: return CHANNEL_CUE2;
				case RANE12_DECK3: return CHANNEL_CUE3;
				case RANE12_DECK4: return CHANNEL_CUE4;
                default: return -1;
            }
        }
        
        /** Returns the RANE Twelve color value by quantizing
	 * 	each RGB component to [0,3] and bit-wise packing them.
	 * 
	 * @param c	The color.
	 * 
	 * @return	The bit-packed combined color value.
	 */
	public static final int getRane12ValueForColor(Color c) {
		// Each component is scaled to 0..1, then to 0..3 with rounding. For example, 128 / 255 * 3
		// = 1.506, which rounds to 2.
		float r = (float) c.getRed()	/ (float) 255;
		float g = (float) c.getGreen()	/ (float) 255;
		float b = (float) c.getBlue()	/ (float) 255;
		
		// Components are 0 to 255, so r * 3 rounds to at most 3 and the 2-bit mask never changes
		// the result.
		int vR = (Math.round(( r * 3 )) & 0x3);
		int vG = (Math.round(( g * 3 )) & 0x3);
		int vB = (Math.round(( b * 3 )) & 0x3);

		return getRane12ValueForColor(vR,vG,vB);
	}
	
	/** Translates the given color values into a single
	 * 	bit-packed MIDI-compatible (6 bit) value.
	 * 
	 * @param vR	The red component, range [0,3].
	 * @param vG	The green component, range [0,3].
	 * @param vB	The blue component, range [0,3].
	 * 
	 * @return	The bit-packed combined color value.
	 */
	private static final int getRane12ValueForColor(int vR, int vG, int vB) {
		// Packs as RRGGBB in 6 bits: (3,0,0) gives 48, (1,0,0) gives 16, (3,3,3) gives 63. An
		// input outside 0..3 would spill into the neighbouring field.
		int color = (vR << 4) |
					(vG << 2) |
					(vB << 0);
		return color;
	}
	
}
