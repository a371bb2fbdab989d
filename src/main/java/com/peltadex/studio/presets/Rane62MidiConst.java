package com.peltadex.studio.presets;

/*
 * Documents information related to the MIDI layer from RANE SIXTY TWO controller.
 */
public interface Rane62MidiConst {
	/*
	 * MIDI constant definitions.
	 */
	public static final int MIDI_LAYER1_CHANNEL				=  0;
	public static final int MIDI_LAYER2_CHANNEL				=  2;
	public static final int MIDI_LAYER3_CHANNEL				=  3;
	public static final int MIDI_LAYER4_CHANNEL				=  4;
	public static final int MIDI_LAYER5_CHANNEL				=  5;
	
	
	public static final int COLOR_OFF			    =  0;
	public static final int COLOR_PRIMARY_DIM		= 31;
	public static final int COLOR_PRIMARY_FULL		= 48;
	public static final int COLOR_SECONDARY_DIM		= 79;
	public static final int COLOR_SECONDARY_FULL	= 96;
	
	
	/*
	 * Identifies layer-one (main) button assignments.
	 */
	/**
	 * The number of configured cue point buttons for each layer-one deck group.
	 */
	public static final int RANE62_CUE_POINT_COUNT = 5;
	

	/**
	 * Left-hand cue notes are not in order: cues 1 to 5 are 18, 23, 22, 21, 20, with delete at 19.
	 * Lookups must use these names rather than an offset from the first cue.
	 */
	public static final int LH_CUE_1				= 18;
	public static final int LH_CUE_2				= 23;
	public static final int LH_CUE_3				= 22;
	public static final int LH_CUE_4				= 21;
	public static final int LH_CUE_5				= 20;
	public static final int LH_DELETE				= 19;

	/**
	 * Right-hand cue notes are also out of order, and they are not a fixed offset from the
	 * left-hand ones.
	 */
	public static final int RH_CUE_1 				= 78;
	public static final int RH_CUE_2 				= 73;
	public static final int RH_CUE_3 				= 74;
	public static final int RH_CUE_4 				= 75;
	public static final int RH_CUE_5 				= 76;
	public static final int RH_DELETE 				= 79;


	/**
	 * Scroll values are used as control-change numbers, while cue values are sent as notes. So
	 * RH_SCROLL and LH_CUE_1 sharing 18 do not collide.
	 */
	public static final int LH_SCROLL				= 16;
	public static final int RH_SCROLL				= 18;
	public static final int LH_SCROLL_PUSH			= 44;
	public static final int RH_SCROLL_PUSH			= 55;
					
	public static final int LH_BACK					= 43;
	public static final int RH_BACK					= 52;
	
	
}
