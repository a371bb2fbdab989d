/*
 * Holds the look-and-feel settings for the application's views as a preferences object: paints,
 * colors, fonts, borders, pixel sizes, tile cache counts, initial capacities and a few timing
 * values. Each setting is a private field whose initializer supplies its default, read and written
 * through a plain getter and setter pair with no checks. setDefaults restores the defaults by
 * building a fresh instance of the runtime class and passing it to setFieldValues.
 * clonePeltaDexViewSettings returns a copy and turns the checked clone failure into an unchecked
 * one. Several fields start out holding the same object as another field.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Platform;
import com.dravivik.util.PreferencesObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

/**
 * Implementing Cloneable lets a clone chain that ends in Object.clone accept this class instead of
 * throwing CloneNotSupportedException. Serializable covers the instance fields only; the static
 * logger and the constants are not part of the serialized state.
 */
public class WaxLabViewSettings extends PreferencesObject implements Serializable, Cloneable {

    /**
     * Static, so one logger serves every instance; it is used only to report failures in
     * setDefaults.
     */
    private static final Logger logger = Platform.getLogger(WaxLabViewSettings.class);

    /**
     * Java serialization compares this value when reading objects back, so changing it makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 456406784406845L;

    /**
     * Public default sizes; the matching size fields start from these constants, so a field and
     * its constant agree until a setter changes the field. Audio and MIDI share the value 59.
     */
    public static final int DEFAULT_AUDIO_VIEW_SIZE = 59;
    public static final int DEFAULT_MIDI_VIEW_SIZE = 59;
    public static final int DEFAULT_FADER_VIEW_SIZE = 49;
    public static final int DEFAULT_TIMECODE_VIEW_SIZE = 249;
    public static final int DEFAULT_EDITOR_VIEW_SIZE = 249;

    /**
     * The float Color constructor turns each component into 0–255 as (int)(f*255+0.5), so 0.7f
     * gives (179, 179, 179), an opaque gray.
     */
    public static final Color DEFAULT_SHADING_DARK_COLOR = new Color(0.7f, 0.7f, 0.7f);

    /**
     * Converts to (153, 204, 255) with alpha 153 of 255, about 60 % opaque. The positionBarColor
     * field starts as this very object.
     */
    public static final Color DEFAULT_POSITION_BAR_COLOR = new Color(0.6f, 0.8f, 1f, 0.6f);

    // Audio/Timecode/Fader View
    private Paint backgroundPaint = new Color(0.6f, 0.6f, 0.6f);

    /**
     * Alpha 0.4f becomes 102 of 255, so the selection paint is mostly transparent; the RGB part is
     * (51, 153, 255).
     */
    private Paint selectionPaint = new Color(0.2f, 0.6f, 1f, 0.4f);

    /**
     * Converts to (102, 153, 230) with alpha 204 of 255.
     */
    private Paint cursorPaint = new Color(0.4f, 0.6f, 0.9f, 0.8f);

    /**
     * The five view sizes start from the public DEFAULT_ constants; timecode and editor both start
     * at 249, fader at 49.
     */
    private int audioViewSize = DEFAULT_AUDIO_VIEW_SIZE;
    private int midiViewSize = DEFAULT_MIDI_VIEW_SIZE;
    private int timecodeViewSize = DEFAULT_TIMECODE_VIEW_SIZE;
	private int faderViewSize = DEFAULT_FADER_VIEW_SIZE;
    private int editorViewSize = DEFAULT_EDITOR_VIEW_SIZE;

    /**
     * Initial capacities all start at 1024 and are stored as given by their setters.
     */
    private int audioInitCapacity = 1024;
    private int timecodeInitCapacity = 1024;
    private int faderInitCapacity = 1024;

	/**
	 * 0.2f gives (51, 51, 51). This field must be declared before the two fields below, because
	 * Java rejects a field initializer that reads a later field by its simple name.
	 */
	private Color audioViewBackground = new Color(0.2f, 0.2f, 0.2f);
    /**
     * Starts as the same Color instance as audioViewBackground. Color is immutable, so the sharing
     * cannot leak changes; setAudioViewBackground later replaces only the audio field, and this
     * one keeps the old color.
     */
    private Color midiViewBackground = audioViewBackground;
	private Color timecodeViewBackground = audioViewBackground;
    private Color editorViewBackground = Color.WHITE;
	private Color faderViewBackground = Color.WHITE;

    /**
     * Audio lines are 2 pixels thick by default, one less than the timecode line set below.
     */
    private int audioLineThickness = 2;
    private Color audioPeakFillColor = new Color(0.8f, 0.8f, 0.8f);
	private Color audioMonoLineColor = new Color(0.8f, 0.8f, 0.8f);
	/**
	 * Left becomes (0, 255, 51) and right (255, 0, 51), each with alpha 128 of 255, so both stereo
	 * lines are half transparent.
	 */
	private Color audioStereoLeftLineColor = new Color(0f, 1f, 0.2f, 0.5f);
	private Color audioStereoRightLineColor = new Color(1f, 0f, 0.2f, 0.5f);

    /**
     * Timecode lines default to 3, one more than the audio line thickness.
     */
    private int timecodeLineThickness = 3;
    /**
     * Starts as the same object as audioMonoLineColor, which is why that field is declared above;
     * changing the audio mono color afterwards does not change this one.
     */
    private Color timecodeLineColor = audioMonoLineColor;

    private Color faderLineForeground = Color.BLACK;

    /**
     * 10000 milliseconds, that is 10 seconds.
     */
    private long midiHideControlInactiveMillis = 10000L;

    /**
     * Timecode keeps 100 tiles by default, twice the 50 of the audio, MIDI and fader views.
     */
    private int audioTileCacheCount = 50;
    private int midiTileCacheCount = 50;
    private int timecodeTileCacheCount = 100;
	private int faderTileCacheCount = 50;

    /**
     * Stored as an int; its setter accepts zero or negative values unchanged.
     */
    private int shadingColorSteps = 32;

    /**
     * Holds the public constant's object itself. Because Color cannot be mutated, nothing done
     * through this field can alter DEFAULT_POSITION_BAR_COLOR.
     */
    private Color positionBarColor = DEFAULT_POSITION_BAR_COLOR;

    /**
     * Position bar size and the timecode scroll threshold are plain ints with no range enforced
     * anywhere in this class.
     */
    private int positionBarSize = 7;
    private int timecodeScrollThreshold = 20;

    /**
     * Separator size and scroll unit increment both default to 10.
     */
    private int lineSeparatorSize = 10;

    private int lineScrollUnitIncrement = 10;

    // Editor View
    private Color editorTimecodeLineColor = Color.BLACK;
    /**
     * Converts to (0, 128, 255) with alpha 230 of 255.
     */
    private Color editorTimecodePointColor = new Color(0f, 0.5f, 1f, 0.9f);
    private Color editorSelectedPointColor = Color.GREEN;

    /**
     * 0.5f alpha becomes 128 of 255; the RGB part is (128, 179, 255).
     */
    private Paint editorSelectedModelBackground = new Color(0.5f, 0.7f, 1f, 0.5f);

    /**
     * A float kept as given; the setter does not clamp it to the 0–1 range.
     */
    private float editorFaderOffClickOpacity = 0.8f;
    /**
     * Off-click colors are (255, 128, 102) with alpha 179 for the line and 230 for the fill.
     */
    private Color editorFaderOffClickLineColor = new Color(1f, 0.5f, 0.4f, 0.7f);
    private Color editorFaderOffClickFillColor = new Color(1f, 0.5f, 0.4f, 0.9f);

    /**
     * On-click colors are (128, 255, 102) with alpha 230 for the line and 179 for the fill.
     */
    private Color editorFaderOnClickLineColor = new Color(0.5f, 1f, 0.4f, 0.9f);
    private Color editorFaderOnClickFillColor = new Color(0.5f, 1f, 0.4f, 0.7f);

    /**
     * The move line is (153, 128, 102) at alpha 230; the off fill uses the same RGB at alpha 179.
     */
    private Color editorFaderMoveLineColor = new Color(0.6f, 0.5f, 0.4f, 0.9f);
    private Color editorFaderMoveFillColorOff = new Color(0.6f, 0.5f, 0.4f, 0.7f);
    /**
     * Converts to (255, 230, 204) with alpha 230 of 255.
     */
    private Color editorFaderMoveFillColorOn = new Color(1f, 0.9f, 0.8f, 0.9f);

    /**
     * Step count stored as an int, default 32, the same as shadingColorSteps.
     */
    private int editorFaderMoveFillColorSteps = 32;

    // Ruler
    private Paint rulerBackground = new Color(0.4f, 0.4f, 0.4f);
    /**
     * 0.6f gives (153, 153, 153); the minor tick color below uses the same values in a separate
     * object.
     */
    private Color rulerBorderColor = new Color(0.6f, 0.6f, 0.6f);

    private Color rulerMinorTickColor = new Color(0.6f, 0.6f, 0.6f);
    /**
     * 0.7f gives (179, 179, 179), lighter than the minor ticks at 153.
     */
    private Color rulerMajorTickColor = new Color(0.7f, 0.7f, 0.7f);

    private Color rulerLabelColor = Color.WHITE;
    /**
     * "dialog" is a Java logical font name that the runtime maps to an installed font; 12 is the
     * point size.
     */
    private Font rulerLabelFont = new Font("dialog", Font.PLAIN, 12);

    /**
     * The ruler keeps at most 5 tiles by default, far fewer than the view tile caches.
     */
    private int rulerMaxTileCacheCount = 5;

    // Strip View
    private Color titleForeground = Color.DARK_GRAY;
    /**
     * A lowered etched border; Swing borders hold no per-component state in this form, so one
     * instance can serve several components.
     */
    private Border titleBorder = new EtchedBorder(EtchedBorder.LOWERED);
    private Font titleFont = new Font("dialog", Font.PLAIN, 12);

    private Color selectedViewBackground = Color.LIGHT_GRAY;
    private Color selectedViewForeground = Color.BLACK;
    /**
     * The selected view gets a 1-pixel gray line border, the focused view below a 2-pixel one.
     */
    private Border selectedViewBorder = new LineBorder(Color.GRAY, 1);
    private Font selectedViewFont = new Font("dialog", Font.PLAIN, 12);

    private Color focusViewBackground = Color.LIGHT_GRAY;
    private Color focusViewForeground = Color.BLACK;
    private Border focusViewBorder = new LineBorder(Color.GRAY, 2);
    /**
     * Focus font is bold where the selected and title fonts are plain, all at 12 points.
     */
    private Font focusViewFont = new Font("dialog", Font.BOLD, 12);

    // OnAir Window
    private Rectangle onAirWindowBounds = new Rectangle(10, 10, 30, 30);
    private Color onAirRunningColor = Color.RED;
    /**
     * Color.darker multiplies each channel by 0.7 and truncates, so (255, 0, 0) becomes (178, 0,
     * 0).
     */
    private Color onAirStoppingColor = Color.RED.darker();

	// Clock View settings.
    private Paint clockBackground = new Color(0.95f, 0.95f, 0.95f);

    private Paint clockArrowPaint = Color.BLACK;
    private Paint clockCenterBackground = Color.WHITE;
    private Paint clockCenterOutlinePaint = Color.DARK_GRAY;
    private Paint clockOuterBackground = Color.LIGHT_GRAY;
    /**
     * Clock outer ring thickness in the same int units as the other sizes, default 12.
     */
    private int clockOuterThickness = 12;
    /**
     * Defaults to true; read through isClockPositionArcPainted.
     */
    private boolean clockPositionArcPainted = true;

    private Paint clockPositionArcPaint = new Color(0.5f, 0.5f, 0.5f);
    private Paint clockCrosshairPaint = Color.BLACK;
    private Paint clockTextPaint = Color.GRAY;

    /**
     * Uses the "SansSerif" logical font, unlike the "dialog" fonts used elsewhere in this class.
     */
    private Font dvsCurrentTimeFont = new Font("SansSerif", Font.PLAIN, 12);
    private Color dvsCurrentTimeColor = Color.LIGHT_GRAY;

    /**
     * 0.21f gives (54, 54, 54). dvsDeckBackground is initialized from this field, so it starts as
     * the same object and must stay declared after it.
     */
    private Paint dvsBackground = new Color(0.21f, 0.21f, 0.21f);

    // Header panel.
    private Color dvsHeaderColor = Color.WHITE;
    /**
     * Header font is the largest here at 18 points bold, the deck title font is 22 points bold.
     */
    private Font dvsHeaderFont = new Font("dialog", Font.BOLD, 18);

    // Footer panel.
    private Color dvsFooterColor = new Color(0.3f, 0.3f, 0.3f);
    private Font dvsFooterFont = new Font("dialog", Font.BOLD, 12);
    /**
     * Zoom slider width defaults to 100 and is stored unchecked.
     */
    private int dvsZoomSliderWidth = 100;

    // Touchstrip panel.
    private Paint dvsTouchBackground = new Color(0.23f, 0.23f, 0.23f);

    // Track panel.
    private Paint dvsTrackBackground = new Color(0.2f, 0.2f, 0.2f);
    // Track position lines.
    private Color dvsTrackPosCenterColor = Color.WHITE;
    /**
     * Black with alpha 128 of 255, half transparent.
     */
    private Color dvsTrackPosShadowColor = new Color(0f, 0f, 0f, 0.5f);

    // Deck panel.
    private Paint dvsDeckBackground = dvsBackground;
    private Color dvsDeckNameColor = Color.LIGHT_GRAY;
    private Font dvsDeckNameFont = new Font("dialog", Font.PLAIN, 12);

    // Deck left top panel.
    private Color dvsTitleColor = Color.WHITE;
    private Font dvsTitleFont = new Font("dialog", Font.BOLD, 22);

    private Font dvsDetailsFont = new Font("dialog", Font.PLAIN, 16);

    // Deck right top panel.
    private Color dvsDefaultButtonColor = new Color(192 , 192 , 192);
    /**
     * Starts as the same object as dvsDefaultButtonColor, as do the pitch mode default, cue point
     * default and cue point empty colors; replacing the default button color later updates none of
     * them.
     */
    private Color dvsScratchModeDefaultColor = dvsDefaultButtonColor;
    /**
     * These use the int constructor, so values are already 0–255. The array holds five colors; the
     * last equals the default button gray but is a separate object.
     */
    private Color[] dvsScratchModeColors = {new Color(80, 130, 255), new Color(200, 37, 37),
            new Color(250, 195, 20), new Color(32, 173, 38), new Color(192, 192, 192)};

    private Color dvsPitchModeDefaultColor = dvsDefaultButtonColor;
    /**
     * Four colors; the first repeats the default button gray (192, 192, 192).
     */
    private Color[] dvsPitchModeColors = {new Color(192, 192, 192), new Color(192, 37, 37),
            new Color(250, 195, 20), new Color(32, 173, 38)};

    // Deck right bottom panel.
    private Color dvsCuePointDefaultColor = dvsDefaultButtonColor;
    /**
     * Same instance as dvsDefaultButtonColor at construction, like the cue point default color
     * above it.
     */
    private Color dvsCuePointEmptyColor = dvsDefaultButtonColor;
    /**
     * Eight colors, each built with the int 0–255 constructor.
     */
    private Color[] dvsCuePointColors = {new Color(200, 37, 37), new Color(248, 131, 26), new Color(80, 130, 255),
            new Color(250, 195, 20), new Color(32, 173, 38), new Color(192, 54, 128), new Color(28, 190, 189),
            new Color(162, 34, 255)};

    /**
     * Converts to (128, 179, 230) with alpha 128 of 255.
     */
    private Color dvsLoopSliceColor = new Color(0.5f, 0.7f, 0.9f, 0.5f);

    /**
     * Opaque (128, 230, 128), the same RGB as dvsBeatSliceActiveColor but a separate object.
     */
    private Color dvsLoopRollColor = new Color(0.5f, 0.9f, 0.5f);
    private Color dvsAutoLoopColor = new Color(0.9f, 0.9f, 0.5f);
    
    /**
     * Beat slice is (128, 179, 230), the loop slice RGB without its transparency.
     */
    private Color dvsBeatSliceColor = new Color(0.5f, 0.7f, 0.9f);
    private Color dvsBeatSliceActiveColor = new Color(0.5f, 0.9f, 0.5f);

    /**
     * Beat jump and beat length both default to the default button gray, as separate objects.
     */
    private Color dvsBeatJumpColor = new Color(192, 192, 192);
    private Color dvsBeatLengthColor = new Color(192, 192, 192);

    // Deck audio view
    private Color dvsAudioViewBackground = new Color(0.3f, 0.3f, 0.3f);
	/**
	 * The deck audio view keeps 20 tiles by default, fewer than the 50 of the main audio view.
	 */
	private int dvsAudioTileCacheCount = 20;

    /**
     * Java runs all field initializers after super(false) returns, so every setting holds its
     * declared default once this constructor finishes.
     */
    public WaxLabViewSettings() {
        super(false);
    }

    /**
     * Resets every setting to its declared default, after letting the parent reset its own state
     * first.
     */
    @Override
    protected void setDefaults() {
        super.setDefaults();
        try {
            // getClass() yields the runtime class, so a subclass is reset to its own initializer
            // defaults; this needs that class to have an accessible no-argument constructor,
            // otherwise the reflective call fails and ends up in the catch below.
            setFieldValues(getClass().newInstance());
        } catch (Throwable e) {
            // Catching Throwable means any failure, including errors and exceptions thrown by the
            // constructor, is only logged at SEVERE with its stack trace; no exception reaches the
            // caller and the fields stay as they were after super.setDefaults().
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (str != null) {
            // Keeps only the text after the last dot. For example,
            // "com.peltadex.waxlab.view.WaxLabViewSettings" becomes "WaxLabViewSettings". A null
            // from the parent is returned as null, and a string without a dot comes back
            // unchanged.
            int x = str.lastIndexOf('.');
            if (x >= 0) {
                str = str.substring(x + 1);
            }
        }
        return str;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Stays protected. Callers outside the package and subclasses go through
        // clonePeltaDexViewSettings. Reference fields are handed to the copy as the parent's
        // clone produces them, and the getters never copy them.
        return super.clone();
    }

    /**
     * Public entry for copying; the result is typed as this class so callers need no cast.
     */
    public WaxLabViewSettings clonePeltaDexViewSettings() {
        try {
            return (WaxLabViewSettings) clone();
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so callers need no try block, but a refused clone
            // surfaces as an unchecked RuntimeException carrying the original cause.
            throw new RuntimeException(e);
        }
    }

    public int getAudioViewSize() {
        return audioViewSize;
    }

    /**
     * Like every setter in this class, stores the value with no range check, so zero or negative
     * sizes are kept as given.
     */
    public void setAudioViewSize(int audioViewSize) {
        this.audioViewSize = audioViewSize;
    }

    public int getTimecodeViewSize() {
        return timecodeViewSize;
    }

    public void setTimecodeViewSize(int timecodeViewSize) {
        this.timecodeViewSize = timecodeViewSize;
    }

    public int getFaderViewSize() {
        return faderViewSize;
    }

    public void setFaderViewSize(int faderViewSize) {
        this.faderViewSize = faderViewSize;
    }

    public int getAudioTileCacheCount() {
        return audioTileCacheCount;
    }

    public void setAudioTileCacheCount(int audioTileCacheCount) {
        this.audioTileCacheCount = audioTileCacheCount;
    }

    public int getTimecodeTileCacheCount() {
        return timecodeTileCacheCount;
    }

    public void setTimecodeTileCacheCount(int timecodeTileCacheCount) {
        this.timecodeTileCacheCount = timecodeTileCacheCount;
    }

    public int getFaderTileCacheCount() {
        return faderTileCacheCount;
    }

    public void setFaderTileCacheCount(int faderTileCacheCount) {
        this.faderTileCacheCount = faderTileCacheCount;
    }

    public int getShadingColorSteps() {
        return shadingColorSteps;
    }

    public void setShadingColorSteps(int shadingColorSteps) {
        this.shadingColorSteps = shadingColorSteps;
    }

    public Color getPositionBarColor() {
        return positionBarColor;
    }

    /**
     * Accepts any Color, including null; nothing here falls back to DEFAULT_POSITION_BAR_COLOR.
     */
    public void setPositionBarColor(Color positionBarColor) {
        this.positionBarColor = positionBarColor;
    }

    public int getTimecodeScrollThreshold() {
        return timecodeScrollThreshold;
    }

    public void setTimecodeScrollThreshold(int timecodeScrollThreshold) {
        this.timecodeScrollThreshold = timecodeScrollThreshold;
    }

    public int getPositionBarSize() {
        return positionBarSize;
    }

    public void setPositionBarSize(int positionBarSize) {
        this.positionBarSize = positionBarSize;
    }

    public int getLineSeparatorSize() {
        return lineSeparatorSize;
    }

    public void setLineSeparatorSize(int lineSeparatorSize) {
        this.lineSeparatorSize = lineSeparatorSize;
    }

    public int getEditorViewSize() {
        return editorViewSize;
    }

    public void setEditorViewSize(int editorViewSize) {
        this.editorViewSize = editorViewSize;
    }

    public Color getEditorTimecodePointColor() {
        return editorTimecodePointColor;
    }

    public void setEditorTimecodePointColor(Color editorTimecodePointColor) {
        this.editorTimecodePointColor = editorTimecodePointColor;
    }

    public Color getEditorSelectedPointColor() {
        return editorSelectedPointColor;
    }

    public void setEditorSelectedPointColor(Color editorSelectedPointColor) {
        this.editorSelectedPointColor = editorSelectedPointColor;
    }

    public Paint getRulerBackground() {
        return rulerBackground;
    }

    public void setRulerBackground(Paint rulerBackground) {
        this.rulerBackground = rulerBackground;
    }

    public Color getRulerBorderColor() {
        return rulerBorderColor;
    }

    public void setRulerBorderColor(Color rulerBorderColor) {
        this.rulerBorderColor = rulerBorderColor;
    }

    public Color getRulerLabelColor() {
        return rulerLabelColor;
    }

    public void setRulerLabelColor(Color rulerLabelColor) {
        this.rulerLabelColor = rulerLabelColor;
    }

    public int getRulerMaxTileCacheCount() {
        return rulerMaxTileCacheCount;
    }

    public void setRulerMaxTileCacheCount(int rulerMaxTileCacheCount) {
        this.rulerMaxTileCacheCount = rulerMaxTileCacheCount;
    }

    public int getLineScrollUnitIncrement() {
        return lineScrollUnitIncrement;
    }

    public void setLineScrollUnitIncrement(int lineScrollUnitIncrement) {
        this.lineScrollUnitIncrement = lineScrollUnitIncrement;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Paint is an interface; Java serialization of this object succeeds only if the stored Paint
     * is itself Serializable, as Color is.
     */
    public void setBackgroundPaint(Paint backgroundPaint) {
        this.backgroundPaint = backgroundPaint;
    }

    public Paint getSelectionPaint() {
        return selectionPaint;
    }

    public void setSelectionPaint(Paint selectionPaint) {
        this.selectionPaint = selectionPaint;
    }

    public Color getTitleForeground() {
        return titleForeground;
    }

    public void setTitleForeground(Color titleForeground) {
        this.titleForeground = titleForeground;
    }

    public Color getSelectedViewForeground() {
        return selectedViewForeground;
    }

    public void setSelectedViewForeground(Color selectedViewForeground) {
        this.selectedViewForeground = selectedViewForeground;
    }

    public Border getTitleBorder() {
        return titleBorder;
    }

    /**
     * As with Paint, a Border stored here must be Serializable for this object to serialize;
     * EtchedBorder and LineBorder are.
     */
    public void setTitleBorder(Border titleBorder) {
        this.titleBorder = titleBorder;
    }

    public Border getSelectedViewBorder() {
        return selectedViewBorder;
    }

    public void setSelectedViewBorder(Border selectedViewBorder) {
        this.selectedViewBorder = selectedViewBorder;
    }

    public Font getSelectedViewFont() {
        return selectedViewFont;
    }

    public void setSelectedViewFont(Font selectedViewFont) {
        this.selectedViewFont = selectedViewFont;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public Font getRulerLabelFont() {
        return rulerLabelFont;
    }

    public void setRulerLabelFont(Font rulerLabelFont) {
        this.rulerLabelFont = rulerLabelFont;
    }

    public Paint getEditorSelectedModelBackground() {
        return editorSelectedModelBackground;
    }

    public void setEditorSelectedModelBackground(Paint editorSelectedModelBackground) {
        this.editorSelectedModelBackground = editorSelectedModelBackground;
    }

    public Color getEditorTimecodeLineColor() {
        return editorTimecodeLineColor;
    }

    public void setEditorTimecodeLineColor(Color editorTimecodeLineColor) {
        this.editorTimecodeLineColor = editorTimecodeLineColor;
    }

    public Color getFaderLineForeground() {
        return faderLineForeground;
    }

    public void setFaderLineForeground(Color faderLineForeground) {
        this.faderLineForeground = faderLineForeground;
    }

    public int getAudioInitCapacity() {
        return audioInitCapacity;
    }

    public void setAudioInitCapacity(int audioInitCapacity) {
        this.audioInitCapacity = audioInitCapacity;
    }

    public int getTimecodeInitCapacity() {
        return timecodeInitCapacity;
    }

    public void setTimecodeInitCapacity(int timecodeInitCapacity) {
        this.timecodeInitCapacity = timecodeInitCapacity;
    }

    public int getFaderInitCapacity() {
        return faderInitCapacity;
    }

    public void setFaderInitCapacity(int faderInitCapacity) {
        this.faderInitCapacity = faderInitCapacity;
    }

    public Paint getCursorPaint() {
        return cursorPaint;
    }

    public void setCursorPaint(Paint cursorPaint) {
        this.cursorPaint = cursorPaint;
    }

    public Color getEditorFaderMoveLineColor() {
        return editorFaderMoveLineColor;
    }

    public void setEditorFaderMoveLineColor(Color editorFaderMoveLineColor) {
        this.editorFaderMoveLineColor = editorFaderMoveLineColor;
    }

    public int getEditorFaderMoveFillColorSteps() {
        return editorFaderMoveFillColorSteps;
    }

    public void setEditorFaderMoveFillColorSteps(int editorFaderMoveFillColorSteps) {
        this.editorFaderMoveFillColorSteps = editorFaderMoveFillColorSteps;
    }

    public Color getEditorFaderMoveFillColorOn() {
        return editorFaderMoveFillColorOn;
    }

    public void setEditorFaderMoveFillColorOn(Color editorFaderMoveFillColorOn) {
        this.editorFaderMoveFillColorOn = editorFaderMoveFillColorOn;
    }

    public Color getEditorFaderMoveFillColorOff() {
        return editorFaderMoveFillColorOff;
    }

    public void setEditorFaderMoveFillColorOff(Color editorFaderMoveFillColorOff) {
        this.editorFaderMoveFillColorOff = editorFaderMoveFillColorOff;
    }

    public Color getEditorFaderOffClickLineColor() {
        return editorFaderOffClickLineColor;
    }

    public void setEditorFaderOffClickLineColor(Color editorFaderOffClickLineColor) {
        this.editorFaderOffClickLineColor = editorFaderOffClickLineColor;
    }

    public Color getEditorFaderOffClickFillColor() {
        return editorFaderOffClickFillColor;
    }

    public void setEditorFaderOffClickFillColor(Color editorFaderOffClickFillColor) {
        this.editorFaderOffClickFillColor = editorFaderOffClickFillColor;
    }

    public Color getEditorFaderOnClickLineColor() {
        return editorFaderOnClickLineColor;
    }

    public void setEditorFaderOnClickLineColor(Color editorFaderOnClickLineColor) {
        this.editorFaderOnClickLineColor = editorFaderOnClickLineColor;
    }

    public Color getEditorFaderOnClickFillColor() {
        return editorFaderOnClickFillColor;
    }

    public void setEditorFaderOnClickFillColor(Color editorFaderOnClickFillColor) {
        this.editorFaderOnClickFillColor = editorFaderOnClickFillColor;
    }

    public float getEditorFaderOffClickOpacity() {
        return editorFaderOffClickOpacity;
    }

    /**
     * Any float is kept, including values outside 0–1.
     */
    public void setEditorFaderOffClickOpacity(float editorFaderOffClickOpacity) {
        this.editorFaderOffClickOpacity = editorFaderOffClickOpacity;
    }

    public Border getFocusViewBorder() {
        return focusViewBorder;
    }

    public void setFocusViewBorder(Border focusViewBorder) {
        this.focusViewBorder = focusViewBorder;
    }

    public Color getSelectedViewBackground() {
        return selectedViewBackground;
    }

    public void setSelectedViewBackground(Color selectedViewBackground) {
        this.selectedViewBackground = selectedViewBackground;
    }

    public Color getFocusViewBackground() {
        return focusViewBackground;
    }

    public void setFocusViewBackground(Color focusViewBackground) {
        this.focusViewBackground = focusViewBackground;
    }

    public Color getFocusViewForeground() {
        return focusViewForeground;
    }

    public void setFocusViewForeground(Color focusViewForeground) {
        this.focusViewForeground = focusViewForeground;
    }

    public Font getFocusViewFont() {
        return focusViewFont;
    }

    public void setFocusViewFont(Font focusViewFont) {
        this.focusViewFont = focusViewFont;
    }

    public int getMidiViewSize() {
        return midiViewSize;
    }

    public void setMidiViewSize(int midiViewSize) {
        this.midiViewSize = midiViewSize;
    }

    public long getMidiHideControlInactiveMillis() {
        return midiHideControlInactiveMillis;
    }

    /**
     * Value in milliseconds, stored as a long; the default of 10000 is 10 seconds.
     */
    public void setMidiHideControlInactiveMillis(long midiHideControlInactiveMillis) {
        this.midiHideControlInactiveMillis = midiHideControlInactiveMillis;
    }

    public int getMidiTileCacheCount() {
        return midiTileCacheCount;
    }

    public void setMidiTileCacheCount(int midiTileCacheCount) {
        this.midiTileCacheCount = midiTileCacheCount;
    }

    public Color getAudioPeakFillColor() {
        return audioPeakFillColor;
    }

    public void setAudioPeakFillColor(Color audioPeakFillColor) {
        this.audioPeakFillColor = audioPeakFillColor;
    }

    public Color getAudioMonoLineColor() {
        return audioMonoLineColor;
    }

    /**
     * Replaces only this field; timecodeLineColor, which started as the same object, keeps the old
     * color.
     */
    public void setAudioMonoLineColor(Color audioMonoLineColor) {
        this.audioMonoLineColor = audioMonoLineColor;
    }

    public Color getAudioStereoLeftLineColor() {
        return audioStereoLeftLineColor;
    }

    public void setAudioStereoLeftLineColor(Color audioStereoLeftLineColor) {
        this.audioStereoLeftLineColor = audioStereoLeftLineColor;
    }

    public Color getAudioStereoRightLineColor() {
        return audioStereoRightLineColor;
    }

    public void setAudioStereoRightLineColor(Color audioStereoRightLineColor) {
        this.audioStereoRightLineColor = audioStereoRightLineColor;
    }

    public Color getRulerMinorTickColor() {
        return rulerMinorTickColor;
    }

    public void setRulerMinorTickColor(Color rulerMinorTickColor) {
        this.rulerMinorTickColor = rulerMinorTickColor;
    }

    public Color getRulerMajorTickColor() {
        return rulerMajorTickColor;
    }

    public void setRulerMajorTickColor(Color rulerMajorTickColor) {
        this.rulerMajorTickColor = rulerMajorTickColor;
    }

    public int getAudioLineThickness() {
        return audioLineThickness;
    }

    public void setAudioLineThickness(int audioLineThickness) {
        this.audioLineThickness = audioLineThickness;
    }

    public int getTimecodeLineThickness() {
        return timecodeLineThickness;
    }

    public void setTimecodeLineThickness(int timecodeLineThickness) {
        this.timecodeLineThickness = timecodeLineThickness;
    }

    public Color getTimecodeLineColor() {
        return timecodeLineColor;
    }

    public void setTimecodeLineColor(Color timecodeLineColor) {
        this.timecodeLineColor = timecodeLineColor;
    }

    public Color getAudioViewBackground() {
        return audioViewBackground;
    }

    /**
     * Replaces only the audio background; the MIDI and timecode backgrounds, which started as the
     * same object, keep the old color.
     */
    public void setAudioViewBackground(Color audioViewBackground) {
        this.audioViewBackground = audioViewBackground;
    }

    public Color getMidiViewBackground() {
        return midiViewBackground;
    }

    public void setMidiViewBackground(Color midiViewBackground) {
        this.midiViewBackground = midiViewBackground;
    }

    public Color getTimecodeViewBackground() {
        return timecodeViewBackground;
    }

    public void setTimecodeViewBackground(Color timecodeViewBackground) {
        this.timecodeViewBackground = timecodeViewBackground;
    }

    public Color getEditorViewBackground() {
        return editorViewBackground;
    }

    public void setEditorViewBackground(Color editorViewBackground) {
        this.editorViewBackground = editorViewBackground;
    }

    public Color getFaderViewBackground() {
        return faderViewBackground;
    }

    public void setFaderViewBackground(Color faderViewBackground) {
        this.faderViewBackground = faderViewBackground;
    }

    public Rectangle getOnAirWindowBounds() {
        return onAirWindowBounds;
    }

    /**
     * Stores the given Rectangle without copying, so later changes the caller makes to that
     * Rectangle show through this setting.
     */
    public void setOnAirWindowBounds(Rectangle onAirWindowBounds) {
        this.onAirWindowBounds = onAirWindowBounds;
    }

    public Color getOnAirRunningColor() {
        return onAirRunningColor;
    }

    public void setOnAirRunningColor(Color onAirRunningColor) {
        this.onAirRunningColor = onAirRunningColor;
    }

    public Color getOnAirStoppingColor() {
        return onAirStoppingColor;
    }

    public void setOnAirStoppingColor(Color onAirStoppingColor) {
        this.onAirStoppingColor = onAirStoppingColor;
    }

    public Paint getClockBackground() {
        return clockBackground;
    }

    public void setClockBackground(Paint clockBackground) {
        this.clockBackground = clockBackground;
    }

    public Paint getClockArrowPaint() {
        return clockArrowPaint;
    }

    public void setClockArrowPaint(Paint clockArrowPaint) {
        this.clockArrowPaint = clockArrowPaint;
    }

    public Paint getClockCenterBackground() {
        return clockCenterBackground;
    }

    public void setClockCenterBackground(Paint clockCenterBackground) {
        this.clockCenterBackground = clockCenterBackground;
    }

    public Paint getClockCenterOutlinePaint() {
        return clockCenterOutlinePaint;
    }

    public void setClockCenterOutlinePaint(Paint clockCenterOutlinePaint) {
        this.clockCenterOutlinePaint = clockCenterOutlinePaint;
    }

    public Paint getClockOuterBackground() {
        return clockOuterBackground;
    }

    public void setClockOuterBackground(Paint clockOuterBackground) {
        this.clockOuterBackground = clockOuterBackground;
    }

    public int getClockOuterThickness() {
        return clockOuterThickness;
    }

    public void setClockOuterThickness(int clockOuterThickness) {
        this.clockOuterThickness = clockOuterThickness;
    }

    /**
     * Uses the JavaBeans "is" prefix for a boolean property, so bean introspection reports it as
     * clockPositionArcPainted.
     */
    public boolean isClockPositionArcPainted() {
        return clockPositionArcPainted;
    }

    public void setClockPositionArcPainted(boolean clockPositionArcPainted) {
        this.clockPositionArcPainted = clockPositionArcPainted;
    }

    public Paint getClockPositionArcPaint() {
        return clockPositionArcPaint;
    }

    public void setClockPositionArcPaint(Paint clockPositionArcPaint) {
        this.clockPositionArcPaint = clockPositionArcPaint;
    }

    public Paint getClockCrosshairPaint() {
        return clockCrosshairPaint;
    }

    public void setClockCrosshairPaint(Paint clockCrosshairPaint) {
        this.clockCrosshairPaint = clockCrosshairPaint;
    }

    public Paint getClockTextPaint() {
        return clockTextPaint;
    }

    public void setClockTextPaint(Paint clockTextPaint) {
        this.clockTextPaint = clockTextPaint;
    }

    public Font getDvsCurrentTimeFont() {
        return dvsCurrentTimeFont;
    }

    public void setDvsCurrentTimeFont(Font dvsCurrentTimeFont) {
        this.dvsCurrentTimeFont = dvsCurrentTimeFont;
    }

    public Color getDvsCurrentTimeColor() {
        return dvsCurrentTimeColor;
    }

    public void setDvsCurrentTimeColor(Color dvsCurrentTimeColor) {
        this.dvsCurrentTimeColor = dvsCurrentTimeColor;
    }

    public Paint getDvsBackground() {
        return dvsBackground;
    }

    /**
     * Replaces only dvsBackground; dvsDeckBackground keeps the object it started with.
     */
    public void setDvsBackground(Paint dvsBackground) {
        this.dvsBackground = dvsBackground;
    }

    public Color getDvsHeaderColor() {
        return dvsHeaderColor;
    }

    public void setDvsHeaderColor(Color dvsHeaderColor) {
        this.dvsHeaderColor = dvsHeaderColor;
    }

    public Font getDvsHeaderFont() {
        return dvsHeaderFont;
    }

    public void setDvsHeaderFont(Font dvsHeaderFont) {
        this.dvsHeaderFont = dvsHeaderFont;
    }

    public Paint getDvsTouchBackground() {
        return dvsTouchBackground;
    }

    public void setDvsTouchBackground(Paint dvsTouchBackground) {
        this.dvsTouchBackground = dvsTouchBackground;
    }

    public Paint getDvsTrackBackground() {
        return dvsTrackBackground;
    }

    public void setDvsTrackBackground(Paint dvsTrackBackground) {
        this.dvsTrackBackground = dvsTrackBackground;
    }

    public Color getDvsTrackPosCenterColor() {
        return dvsTrackPosCenterColor;
    }

    public void setDvsTrackPosCenterColor(Color dvsTrackPosCenterColor) {
        this.dvsTrackPosCenterColor = dvsTrackPosCenterColor;
    }

    public Color getDvsTrackPosShadowColor() {
        return dvsTrackPosShadowColor;
    }

    public void setDvsTrackPosShadowColor(Color dvsTrackPosShadowColor) {
        this.dvsTrackPosShadowColor = dvsTrackPosShadowColor;
    }

    public Paint getDvsDeckBackground() {
        return dvsDeckBackground;
    }

    public void setDvsDeckBackground(Paint dvsDeckBackground) {
        this.dvsDeckBackground = dvsDeckBackground;
    }

    public Color getDvsDeckNameColor() {
        return dvsDeckNameColor;
    }

    public void setDvsDeckNameColor(Color dvsDeckNameColor) {
        this.dvsDeckNameColor = dvsDeckNameColor;
    }

    public Font getDvsDeckNameFont() {
        return dvsDeckNameFont;
    }

    public void setDvsDeckNameFont(Font dvsDeckNameFont) {
        this.dvsDeckNameFont = dvsDeckNameFont;
    }

    public Color getDvsTitleColor() {
        return dvsTitleColor;
    }

    public void setDvsTitleColor(Color dvsTitleColor) {
        this.dvsTitleColor = dvsTitleColor;
    }

    public Font getDvsTitleFont() {
        return dvsTitleFont;
    }

    public void setDvsTitleFont(Font dvsTitleFont) {
        this.dvsTitleFont = dvsTitleFont;
    }

    public Font getDvsDetailsFont() {
        return dvsDetailsFont;
    }

    public void setDvsDetailsFont(Font dvsDetailsFont) {
        this.dvsDetailsFont = dvsDetailsFont;
    }

    public Color getDvsDefaultButtonColor() {
        return dvsDefaultButtonColor;
    }

    /**
     * Changes only this field; the scratch, pitch and cue point colors that started as the same
     * object keep the old gray.
     */
    public void setDvsDefaultButtonColor(Color dvsDefaultButtonColor) {
        this.dvsDefaultButtonColor = dvsDefaultButtonColor;
    }

    public Color getDvsScratchModeDefaultColor() {
        return dvsScratchModeDefaultColor;
    }

    public void setDvsScratchModeDefaultColor(Color dvsScratchModeDefaultColor) {
        this.dvsScratchModeDefaultColor = dvsScratchModeDefaultColor;
    }

    public Color[] getDvsScratchModeColors() {
        return dvsScratchModeColors;
    }

    /**
     * Stores the array as passed with no length check, so an array shorter or longer than the five
     * default entries is kept as is.
     */
    public void setDvsScratchModeColors(Color[] dvsScratchModeColors) {
        this.dvsScratchModeColors = dvsScratchModeColors;
    }

    public Color getDvsPitchModeDefaultColor() {
        return dvsPitchModeDefaultColor;
    }

    public void setDvsPitchModeDefaultColor(Color dvsPitchModeDefaultColor) {
        this.dvsPitchModeDefaultColor = dvsPitchModeDefaultColor;
    }

    public Color[] getDvsPitchModeColors() {
        return dvsPitchModeColors;
    }

    /**
     * As with the scratch colors, the array is stored as passed, with no check against the four
     * default entries.
     */
    public void setDvsPitchModeColors(Color[] dvsPitchModeColors) {
        this.dvsPitchModeColors = dvsPitchModeColors;
    }

    public Color getDvsCuePointDefaultColor() {
        return dvsCuePointDefaultColor;
    }

    public void setDvsCuePointDefaultColor(Color dvsCuePointDefaultColor) {
        this.dvsCuePointDefaultColor = dvsCuePointDefaultColor;
    }

    public Color getDvsCuePointEmptyColor() {
        return dvsCuePointEmptyColor;
    }

    public void setDvsCuePointEmptyColor(Color dvsCuePointEmptyColor) {
        this.dvsCuePointEmptyColor = dvsCuePointEmptyColor;
    }

    public Color[] getDvsCuePointColors() {
        return dvsCuePointColors;
    }

    /**
     * The array is stored as passed; nothing enforces the eight entries of the default or rejects
     * null elements.
     */
    public void setDvsCuePointColors(Color[] dvsCuePointColors) {
        this.dvsCuePointColors = dvsCuePointColors;
    }

    public Color getDvsLoopRollColor() {
        return dvsLoopRollColor;
    }

    public void setDvsLoopRollColor(Color dvsLoopRollColor) {
        this.dvsLoopRollColor = dvsLoopRollColor;
    }

    public Color getDvsAutoLoopColor() {
        return dvsAutoLoopColor;
    }

    public void setDvsAutoLoopColor(Color dvsAutoLoopColor) {
        this.dvsAutoLoopColor = dvsAutoLoopColor;
    }

    public Color getDvsBeatSliceColor() {
        return dvsBeatSliceColor;
    }

    public void setDvsBeatSliceColor(Color dvsBeatSliceColor) {
        this.dvsBeatSliceColor = dvsBeatSliceColor;
    }

    public Color getDvsBeatSliceActiveColor() {
        return dvsBeatSliceActiveColor;
    }

    public void setDvsBeatSliceActiveColor(Color dvsBeatSliceActiveColor) {
        this.dvsBeatSliceActiveColor = dvsBeatSliceActiveColor;
    }

    public Color getDvsBeatJumpColor() {
        return dvsBeatJumpColor;
    }

    public void setDvsBeatJumpColor(Color dvsBeatJumpColor) {
        this.dvsBeatJumpColor = dvsBeatJumpColor;
    }

    public Color getDvsAudioViewBackground() {
        return dvsAudioViewBackground;
    }

    public void setDvsAudioViewBackground(Color dvsAudioViewBackground) {
        this.dvsAudioViewBackground = dvsAudioViewBackground;
    }

    public int getDvsAudioTileCacheCount() {
        return dvsAudioTileCacheCount;
    }

    /**
     * Stored unchecked; zero or negative counts are kept as given.
     */
    public void setDvsAudioTileCacheCount(int dvsAudioTileCacheCount) {
        this.dvsAudioTileCacheCount = dvsAudioTileCacheCount;
    }

    public Color getDvsLoopSliceColor() {
        return dvsLoopSliceColor;
    }

    public void setDvsLoopSliceColor(Color dvsLoopSliceColor) {
        this.dvsLoopSliceColor = dvsLoopSliceColor;
    }

    public Color getDvsFooterColor() {
        return dvsFooterColor;
    }

    public void setDvsFooterColor(Color dvsFooterColor) {
        this.dvsFooterColor = dvsFooterColor;
    }

    public Font getDvsFooterFont() {
        return dvsFooterFont;
    }

    public void setDvsFooterFont(Font dvsFooterFont) {
        this.dvsFooterFont = dvsFooterFont;
    }

    public Color getDvsBeatLengthColor() {
        return dvsBeatLengthColor;
    }

    public void setDvsBeatLengthColor(Color dvsBeatLengthColor) {
        this.dvsBeatLengthColor = dvsBeatLengthColor;
    }

    public int getDvsZoomSliderWidth() {
        return dvsZoomSliderWidth;
    }

    /**
     * Stored unchecked like every other size; the default is 100.
     */
    public void setDvsZoomSliderWidth(int dvsZoomSliderWidth) {
        this.dvsZoomSliderWidth = dvsZoomSliderWidth;
    }
}
