/*
 * Holds the colors for drawing MIDI data: per-channel tables, a 16-by-128 per-channel control
 * table, and one color for each other message kind. setDefaults, which createDefaultColorPalette
 * calls, fills every field from hue-based generators. The getters return null for a missing table
 * or an out-of-range index instead of throwing.
 */
package com.peltadex.model.view;

import java.awt.Color;

public class MidiColorPalette {

	public static int CONTROL_COUNT = 128;
	
	public Color[] channelColors;
	
	public Color[][] controlColors;

	public Color[] noteColors;
	
	public Color noteOnColor;
	
	public Color noteOffColor;

	public Color polyPressureColor;

	public Color pitchBendColor;

	public Color channelPressureColor;
	
	public Color programChangeColor;
	
	public Color systemExclusiveColor;
	
	public Color songPositionPointerColor;
	
	public Color songSelectColor;
	
	public Color tuneRequestColor;
	
	public Color startColor;
	
	public Color continueColor;
	
	public Color stopColor;
	
	public static MidiColorPalette createDefaultColorPalette() {
		MidiColorPalette cp = new MidiColorPalette();
		cp.setDefaults();
		return cp;
	}

	public Color getChannelColor(int channel) {
		return channelColors != null && channel < channelColors.length && channel >= 0 ? channelColors[channel] : null;
	}
	public Color getNoteColor(int channel) {
		return noteColors != null && channel < noteColors.length && channel >= 0 ? noteColors[channel] : null;
	}

	public Color getControlColor(int channel, int control) {
		// Null when either index is out of range or the channel's row is null.
		return controlColors != null && channel < controlColors.length && channel >= 0 ? 
				controlColors[channel] != null && control < controlColors[channel].length && control >= 0 ? 
				controlColors[channel][control] : null
				: null;
	}

	public void setDefaults() {
		channelColors = createDefaultChannelColors();
		controlColors = createDefaultChannelControlColors();
		noteColors = createDefaultNoteOnColors();
		noteOnColor = Color.DARK_GRAY;
		noteOffColor = Color.DARK_GRAY;
		polyPressureColor = Color.CYAN;
		pitchBendColor = Color.PINK;
		channelPressureColor = Color.ORANGE;
		programChangeColor = Color.GREEN;
		systemExclusiveColor = Color.DARK_GRAY;
		songPositionPointerColor = Color.YELLOW;
		songSelectColor = Color.MAGENTA;
		tuneRequestColor = Color.LIGHT_GRAY;
		startColor = Color.GREEN;
		continueColor = Color.GREEN;
		stopColor = Color.RED;
	}

	public Color[][] createDefaultChannelControlColors() {
		Color[] def = createDefaultControlColors();
		int num = 16;
		Color[][] arr = new Color[num][];
		// One row per MIDI channel; each row reuses the same Color objects from def, rotated per
		// channel.
		for (int i = 0; i < num; i ++) {
			arr[i] = createDefaultChannelControlColors(i, def);
		}
		return arr;
	}
	
	public Color[] createDefaultChannelControlColors(int channel, Color[] def) {
		int num = def.length;
		Color[] arr = new Color[num];
		// Channel c starts at control c*31 modulo the row length, so with 128 controls channel 1's
		// control 0 gets def[31] and channel 5's gets def[155 % 128] = def[27].
		int ofs = channel * 31;
		for (int i = 0; i < num; i ++) {
			arr[i] = def[(ofs + i) % num];
		}
		return arr;
	}
	
	public Color[] createDefaultControlColors() {
		int num = CONTROL_COUNT;
		Color[] arr = new Color[num];
		for (int i = 0; i < num; i ++) {
			// Controls form 8 rows of 16: the column picks the hue, and the row raises saturation
			// from .4 and lowers brightness from 1; e.g. control 37 is row 2, hue 5/16, saturation
			// about .57, brightness .8.
			int v = i / 16;
			int h = i % 16;
			float hue = (h%16) / 16F; // 0 - 1
			float saturation = .4f + (v%8)/12F; // 0 - 1
			float brightness = 1f-(v%8)/10F; // 0 - 1
			int rgb =Color.HSBtoRGB(hue, saturation, brightness);
			arr[i] = new Color(rgb);
		}
		return arr;
	}
	
	public Color[] createDefaultNoteOnColors() {
		// Same hues as the channel colors, but built by a separate call, so changing one array
		// leaves the other intact.
		return createDefaultChannelColors();
	}
	
	public Color[] createDefaultChannelColors() {
		int num = 16;
		Color[] arr = new Color[num];
		for (int i = 0; i < num; i ++) {
			// 16 evenly spaced hues at fixed .8 saturation and brightness; channel 4 gets hue .25.
			float hue = (float) (i % num) / (float) num; // 0 - 1
			float saturation = .8f; // 0 - 1
			float brightness = .8f; // 0 - 1
			int rgb =Color.HSBtoRGB(hue, saturation, brightness);
			arr[i] = new Color(rgb);
		}
		return arr;
	}
}
