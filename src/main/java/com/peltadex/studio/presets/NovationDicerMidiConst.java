package com.peltadex.studio.presets;

/**
 * Color velocities are a color base plus an intensity. For example, full green is 0x70 + 0x0F =
 * 0x7F and low red is 0x00 + 0x02 = 0x02.
 */
public interface NovationDicerMidiConst {
	
	/**
	 * The Dicer provider passes this to its superclass as the supported device name.
	 */
	String DEFAULT_DICER_DEVICE_NAME = "Novation Dicer";
	
	/**
	 * Buttons per row. The shifted base is 60 + 5 = 65, so notes 60-64 form the normal row and
	 * 65-69 the shifted row. If this count changes without that offset, the rows overlap or leave
	 * a gap.
	 */
	int DICER_CUE_POINT_COUNT = 5;
	
	// Base index of the first note in the dicer button area.
	
	int DICER_BUTTON_BASE_NOTE_NORMAL = 60;
	
	// Base index of the first note in the dicer button area in shift mode.
	
	int DICER_BUTTON_BASE_NOTE_SHIFTED = DICER_BUTTON_BASE_NOTE_NORMAL + 5;
	
	// Midi channel for the notes of the left cue point buttons
	
	int DICER_CHANNEL_LEFT_CUE_POINT = 10;

	// Midi channel for the notes of the left loop roll buttons

	int DICER_CHANNEL_LEFT_LOOP_ROLL = 11;
	
	// Midi channel for the notes of the left auto loop buttons
	
	int DICER_CHANNEL_LEFT_AUTO_LOOP = 12;

	// Midi channel for the notes of the right cue point buttons
	
	int DICER_CHANNEL_RIGHT_CUE_POINT = 13;

	// Midi channel for the notes of the right loop roll buttons

	int DICER_CHANNEL_RIGHT_LOOP_ROLL = 14;

	// Midi channel for the notes of the right auto loop buttons
	
	int DICER_CHANNEL_RIGHT_AUTO_LOOP = 15;

	// Lowest color velocity for red intensity 0 
	int DICER_COLOR_RED_VELOCITY = 0x00;

	// Lowest color velocity for red orange intensity 0 
	int DICER_COLOR_RED_ORGANE_VELOCITY = 0x10;
	
	// Lowest color velocity for orange intensity 0 
	int DICER_COLOR_ORANGE_VELOCITY = 0x20;

	// Lowest color velocity for orange amber intensity 0 
	int DICER_COLOR_ORANGE_AMBER_VELOCITY = 0x30;
	
	// Lowest color velocity for amber intensity 0 
	int DICER_COLOR_AMBER_VELOCITY = 0x40;

	// Lowest color velocity for yellow intensity 0 
	int DICER_COLOR_YELLOW_VELOCITY = 0x50;
	
	// Lowest color velocity for yellow green intensity 0 
	int DICER_COLOR_YELLOW_GREEN_VELOCITY = 0x60;

	// Lowest color velocity for green intensity 0 
	int DICER_COLOR_GREEN_VELOCITY = 0x70;
	
	// Lowest intensity velocity where the LED of the dicer button is turned partially
	int DICER_LOW_LED_INTENSITY = 0x02;

	// Highest intensity velocity where the LED of the dicer button is turned fully
	int DICER_MAX_LED_INTENSITY = 0x0F;
	
	  
}
