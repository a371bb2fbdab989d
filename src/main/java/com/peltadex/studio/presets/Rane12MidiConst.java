package com.peltadex.studio.presets;

/*
 * Documents information related to the MIDI layer from the RANE Twelve controller.
 */
public interface Rane12MidiConst {
	
	/*
	 * Controller ports.
	 */

	
	public static final int RANE12_DECK1			=	1;
	/**
	 * Deck indices are 1-based, while the channel constants below are 0-based.
	 */
	public static final int RANE12_DECK2			=	2;
	public static final int RANE12_DECK3			=	3;
	public static final int RANE12_DECK4			=	4;
	
	
	/*
	 * Midi channel definitions
	 */


	// Deck - channels 0-3
	public static final int CHANNEL_DECK1		=	0;
	/**
	 * A deck's channel is its deck index minus one. For example, RANE12_DECK2 uses channel 1.
	 */
	public static final int CHANNEL_DECK2		=	1;
	public static final int CHANNEL_DECK3		=	2;
	public static final int CHANNEL_DECK4		=	3;


	// Hot cue n - channels 4-7
	public static final int CHANNEL_CUE1		=	4;
	/**
	 * Cue channels are the deck channels plus 4. For example, deck 2 uses deck channel 1 and cue
	 * channel 5.
	 */
	public static final int CHANNEL_CUE2		=	5;
	public static final int CHANNEL_CUE3		=	6;
	public static final int CHANNEL_CUE4		=	7;


	// Navigation - channel 15
	public static final int CHANNEL_NAVIGATE		=	15;

	public static final int BACK_BUTTON_NOTE		=   7;

	/*
	 * MIDI constant definitions.
	 */
	public static final int SCROLL_CONTROL			=	0;
							
	public static final int LOAD_BUTTON_NOTE		=	2;
							
	public static final int INSTANT_DOUBLE_NOTE		=	30;

	public static final int PITCH_SLIDER_MAJOR_CONTROL	=	9;
	public static final int PITCH_SLIDER_MINOR_CONTROL	=	119;
	

	public static final int PITCH_RANGE_8_NOTE		=	11;
	public static final int PITCH_RANGE_16_NOTE		=	12;
	public static final int PITCH_RANGE_50_NOTE		=	13;
	
	public static final int ROTATION_33_RPM_NOTE	=	55;	
	public static final int ROTATION_45_RPM_NOTE	=	54;
	
	public static final int POWER_OFF_NOTE			=	75;
											 
	public static final int	CUE_MODE_NOTE = 0;

	/*
	 * Cue point definitions
	 */
	public static final int CUE_BUTTON_COUNT = 8;
	/**
	 * Cue notes run 20 to 27 and delete notes 28 to 35 when CUE_BUTTON_COUNT is 8. The delete
	 * range starts exactly where the cue range ends, so changing the count or either first note
	 * can make the ranges overlap or leave a gap.
	 */
	public static final int CUE_BUTTON_FIRST_NOTE = 20;
	public static final int CUE_DELETE_FIRST_NOTE = 28;

	public static final int CUE_TOUCH_MAJOR_CONTROL = 102;
	public static final int CUE_TOUCH_MINOR_CONTROL = 51;

	/**
	 * Turns on motor for selected deck
	 */
	public static final int START_MOTOR_CONTROL = 67;
	public static final int START_MOTOR_VALUE = 127;

	/**
	 * Turns off motor for selected deck
	 */
	public static final int STOP_MOTOR_CONTROL = 68;
	public static final int STOP_MOTOR_VALUE = 127;

	/*
	 * Lighting values
	 */
	public static final int RANE12_COLOR_COUNT	= 64;
	
}
