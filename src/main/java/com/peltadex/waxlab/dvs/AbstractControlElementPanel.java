/*
 * Base class for the deck control panels. It holds the current deck, the view settings, a fallback
 * button style and a scale factor. Setting the deck calls refreshScratchDeck, and setting the view
 * settings or the fallback style calls refreshViewSettings, so each subclass rebuilds or restyles
 * its own widgets. Helpers build uniformly configured colour buttons and grow preferred sizes by
 * the scale factor. The MIDI mapper reads and stores its mappings on the current deck's scratch
 * line rather than on the panel.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;

public abstract class AbstractControlElementPanel extends DvsBorderPanel implements Scalable, MidiMappable {
    private static final long serialVersionUID = 5881860970888439828L;
    
    /**
     * Subclasses register their buttons under action names here; getMidiMapper exposes this same
     * instance.
     */
    protected MidiMapperImpl midiMapper = new MidiMapperImpl();
    protected ScratchDeck scratchDeck;
    protected WaxLabViewSettings viewSettings;
    protected ColorButtonStyle defaultButtonStyle;
    protected double variableFactor;
    
    /**
     * Both methods look up the deck and then its scratch line on every call, so the mappings
     * follow a deck swap. If either is missing, get returns null and set does nothing. The
     * component argument is ignored, so all registered buttons share one mapping array.
     */
    protected class MidiMapperImpl extends AbstractMidiMapper {
        public MidiMapping[] getMidiMappings(Object component) {
            ScratchDeck scratchDeck = getScratchDeck();
            if (scratchDeck == null) {
                return null;
            }
            ScratchLine scratchLine = scratchDeck.getScratchLine();
            if (scratchLine == null) {
                return null;
            }
            return scratchLine.getMidiMappings();
        }

        public void setMidiMappings(Object component, MidiMapping[] mappings) {
            ScratchDeck scratchDeck = getScratchDeck();
            if (scratchDeck == null) {
                return;
            }
            ScratchLine scratchLine = scratchDeck.getScratchLine();
            if (scratchLine == null) {
                return;
            }
            scratchLine.setMidiMappings(mappings);
        }
    }
    
    // scratchDeck

    public ScratchDeck getScratchDeck() {
        return scratchDeck;
    }

    /**
     * The field is assigned before the hook runs, so the subclass's refreshScratchDeck reads the
     * new deck. A null deck is passed on to the hook unchanged.
     */
    public void setScratchDeck(ScratchDeck scratchDeck) {
        this.scratchDeck = scratchDeck;
        refreshScratchDeck();
    }
    
    protected abstract void refreshScratchDeck();
    
    // viewSettings
    
    public WaxLabViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(WaxLabViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        refreshViewSettings();
    }
    
    protected abstract void refreshViewSettings();

    public ColorButtonStyle getDefaultButtonStyle() {
        return defaultButtonStyle;
    }

    /**
     * Restyles at once, because subclasses fall back to this style whenever the view settings give
     * no colour.
     */
    public void setDefaultButtonStyle(ColorButtonStyle defaultButtonStyle) {
        this.defaultButtonStyle = defaultButtonStyle;
        refreshViewSettings();
    }

    // helpers
    
    protected ColorButtonStyle createColorButtonStyle(Color color) {
        ColorButtonStyle style = new ColorButtonStyle(color);
        style.setRolloverBackground(null);
        style.setPressedBackground(null);
        return style;
    }
    
    protected ColorButton createDvsColorButton(String name, String text, ColorButtonStyle style) {
        ColorButton button = new ColorButton();
        button.setName(name);
        button.setText(text);
        button.setRolloverEnabled(true);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setColorButtonStyle(style);
        // make sure no button has fixed size
        button.setMinimumSize(new Dimension(10, 10));
        return button;
    }

    public double getVariableFactor() {
        return variableFactor;
    }

    public void setVariableFactor(double variableFactor) {
        this.variableFactor = variableFactor;
    }
    
    /**
     * A null array is treated as empty.
     */
    protected void resizeComponents(JComponent[] comps, double variableFactor) {
        int num = comps == null ? 0 : comps.length;
        for (int i = 0; i < num; i++) {
            resizeComponent(comps[i], variableFactor);
        }
    }
    
    /**
     * The preferred size is the minimum size plus the factor truncated to int on both axes. For
     * example, a 10x10 minimum (as createDvsColorButton sets) with factor 4.7 gives 14x14. A
     * negative factor makes the preferred size smaller than the minimum.
     */
    protected void resizeComponent(JComponent comp, double variableFactor) {
        if (comp == null) {
            return;
        }
        Dimension dim = comp.getMinimumSize();
        comp.setPreferredSize(new Dimension(
                dim.width + (int) variableFactor, dim.height + (int) variableFactor));
    }

    public MidiMapper getMidiMapper() {
        return midiMapper;
    }
}
