/*
 * Declares a widget belonging to a line: its name and tooltip, its selected and active state, its
 * MIDI actions and events, and an icon for each state at a requested size.
 */
package com.peltadex.waxlab;

import com.peltadex.midi.MidiAction;

import javax.swing.Icon;

/**
 * A line widget.
 * 
 */
public interface LineWidget {
    
    public Line getLine();
    
    public String getName();
    public String getTooltip();
    
    public boolean isSelected();
    public boolean isActive();
    
    public MidiAction[] getMidiActions();
    public MidiAction getToggleMidiAction();
    
    public String[] getMidiEvents();
    
    public Icon getUnselectedIcon(int size);
    public Icon getSelectedIcon(int size);
    public Icon getActiveIcon(int size);
    
}
