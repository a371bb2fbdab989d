/*
 * Channel numbers, controller numbers, pad note numbers and dual-LED velocity values used to
 * address the controller's templates, arrow buttons, eight pads and two knob rows.
 */
package com.peltadex.studio.presets;

public interface NovationLaunchControlMidiConst {
	
	int FIRST_USER_TEMPLATE_CHANNEL = 0;
	
	int FIRST_FACTORY_TEMPLATE_CHANNEL = 8;
	
	int BUTTON_UP_CONTROL = 0x72;
	int BUTTON_DOWN_CONTROL = 0x73;
	int BUTTON_LEFT_CONTROL = 0x74;
	int BUTTON_RIGHT_CONTROL = 0x75;
	
	int PAD_1_NOTE = 9;
	int PAD_2_NOTE = 10;
	int PAD_3_NOTE = 11;
	int PAD_4_NOTE = 12;
	int PAD_5_NOTE = 25;
	int PAD_6_NOTE = 26;
	int PAD_7_NOTE = 27;
	int PAD_8_NOTE = 28;
	
	/**
	 * These are the controller numbers of the first knob in the upper and lower rows.
	 */
	int FIRST_UPPER_POTI_CONTROL = 0x15;
	int FIRST_LOWER_POTI_CONTROL = 0x29;

	// Color values for dual colored LEDs on Launch control pads.
	
	int COLOR_OFF = 0xC;
	int COLOR_RED_FULL = 0xF;
	int COLOR_GREEN_FULL = 0x3C;
	int COLOR_YELLOW_FULL = 0x3E;
	int COLOR_AMBER_FULL = 0x3F;
	int COLOR_RED_LOW = 0xD;
	int COLOR_GREEN_LOW = 0x1C;
	int COLOR_AMBER_LOW = 0x1D;
	
	

}
