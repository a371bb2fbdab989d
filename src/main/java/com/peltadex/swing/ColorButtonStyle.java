/*
 * Holds the colors ColorButtonUI uses for each button state: backgrounds for the fill, outlines
 * for the one-pixel frame, and shadow and light for the two-pixel bevel. The constructor derives
 * the whole set from one base color by scaling saturation and brightness through
 * ColorUtil.tuneColor. Each setter then replaces only its own field. The shadow and light colors
 * keep the values computed from the old background.
 */
package com.peltadex.swing;

import java.awt.Color;

public class ColorButtonStyle {
	protected Color	normalBackground;
	protected Color	disabledBackground;
	protected Color	selectedBackground;
	protected Color	pressedBackground;
	protected Color	rolloverBackground;
	protected Color	normalShadow;
	protected Color	disabledShadow;
	protected Color	selectedShadow;
	protected Color	normalLight;
	protected Color	disabledLight;
	protected Color	selectedLight;
	protected Color	normalOutline;
	protected Color	disabledOutline;
	protected Color	focusOutline;
	protected Color	rolloverOutline;

	public ColorButtonStyle(Color color) {
		applyColor(color);
	}

	/**
	 * Backgrounds are set first because the shadow and light colors below derive from them, not
	 * from the base color. A null color throws NullPointerException inside tuneColor.
	 */
	protected void applyColor(Color color) {
		normalBackground = ColorUtil.tuneColor(color, 0.5f, 0.5f);
		disabledBackground = ColorUtil.tuneColor(color, 0.3f, 0.3f);
		selectedBackground = color;
		pressedBackground = ColorUtil.tuneColor(color, 0.4f, 0.4f);
		rolloverBackground = ColorUtil.tuneColor(color, 0.96f, 1.04f);
		// Example with the default Color.GRAY (128,128,128): saturation is 0, so only brightness
		// changes. normalBackground is 128/255 × 0.5 ≈ 0.251, that is 64 per channel, and its
		// shadow at × 0.75 becomes 48.
		normalShadow = shadow(normalBackground);
		disabledShadow = shadow(disabledBackground);
		selectedShadow = shadow(selectedBackground);
		normalLight = light(normalBackground);
		disabledLight = light(disabledBackground);
		selectedLight = light(selectedBackground);
		// The normal and focus outlines are fixed black and white, whatever the base color.
		normalOutline = Color.BLACK;
		disabledOutline = ColorUtil.tuneColor(color, 1.6f, 0.5f);
		rolloverOutline = ColorUtil.tuneColor(color, 0.7f, 0.7f);
		focusOutline = Color.WHITE;
	}

	/**
	 * Darker edge: brightness × 0.75 and saturation × 1.4, each clamped to 1 by tuneColor.
	 */
	public static Color shadow(Color col) {
		return ColorUtil.tuneColor(col, 1.4f, 0.75f);
	}

	/**
	 * Lighter edge: brightness × 1.1 and saturation × 0.8. For the gray normal background, 0.251 ×
	 * 1.1 gives 70 per channel.
	 */
	public static Color light(Color col) {
		return ColorUtil.tuneColor(col, 0.8f, 1.1f);
	}

	public Color getNormalBackground() {
		return normalBackground;
	}

	public void setNormalBackground(Color normalBackground) {
		this.normalBackground = normalBackground;
	}

	public Color getDisabledBackground() {
		return disabledBackground;
	}

	public void setDisabledBackground(Color disabledBackground) {
		this.disabledBackground = disabledBackground;
	}

	public Color getSelectedBackground() {
		return selectedBackground;
	}

	public void setSelectedBackground(Color selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	public Color getPressedBackground() {
		return pressedBackground;
	}

	public void setPressedBackground(Color pressedBackground) {
		this.pressedBackground = pressedBackground;
	}

	public Color getRolloverBackground() {
		return rolloverBackground;
	}

	public void setRolloverBackground(Color rolloverBackground) {
		this.rolloverBackground = rolloverBackground;
	}

	public Color getNormalShadow() {
		return normalShadow;
	}

	public void setNormalShadow(Color normalShadow) {
		this.normalShadow = normalShadow;
	}

	public Color getDisabledShadow() {
		return disabledShadow;
	}

	public void setDisabledShadow(Color disabledShadow) {
		this.disabledShadow = disabledShadow;
	}

	public Color getSelectedShadow() {
		return selectedShadow;
	}

	public void setSelectedShadow(Color selectedShadow) {
		this.selectedShadow = selectedShadow;
	}

	public Color getNormalLight() {
		return normalLight;
	}

	public void setNormalLight(Color normalLight) {
		this.normalLight = normalLight;
	}

	public Color getDisabledLight() {
		return disabledLight;
	}

	public void setDisabledLight(Color disabledLight) {
		this.disabledLight = disabledLight;
	}

	public Color getSelectedLight() {
		return selectedLight;
	}

	public void setSelectedLight(Color selectedLight) {
		this.selectedLight = selectedLight;
	}

	public Color getNormalOutline() {
		return normalOutline;
	}

	public void setNormalOutline(Color normalOutline) {
		this.normalOutline = normalOutline;
	}

	public Color getDisabledOutline() {
		return disabledOutline;
	}

	public void setDisabledOutline(Color disabledOutline) {
		this.disabledOutline = disabledOutline;
	}

	public Color getFocusOutline() {
		return focusOutline;
	}

	public void setFocusOutline(Color focusOutline) {
		this.focusOutline = focusOutline;
	}

	public Color getRolloverOutline() {
		return rolloverOutline;
	}

	public void setRolloverOutline(Color rolloverOutline) {
		this.rolloverOutline = rolloverOutline;
	}

}
