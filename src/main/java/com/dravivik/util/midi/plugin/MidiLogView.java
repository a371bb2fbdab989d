/*
 * Workbench view that creates a MidiLogPanel wired to a MidiManager and a MidiEventListModel.
 * createComponent uses a manager set through setMidiManager, or else creates one from the default
 * factory. It builds a model capped at maxSize with the spam filter, registers the model's handler
 * as a MIDI listener, and hands both to the panel. dispose closes the manager and removes that
 * handler.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.workbench.View;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Makes a MidiLogPanel visible in the workbench
 * 
 */
public class MidiLogView extends View {

    private MidiManager midiManager;
    private MidiEventListModel model;

	/**
	 * Read only when createComponent builds the model, so changing it later does not affect a
	 * model that already exists.
	 */
	private int maxSize = 1000;

	@Override
	protected Component createComponent() {
        MidiManager manager = this.getMidiManager();
        if (manager == null) {
            try {
                MidiFactory factory = DefaultMidiFactory.getInstance();
                manager = factory.createMidiManager();
                // Kept in the field so that dispose can close a manager this view created itself.
                this.midiManager = manager;
            } catch (Exception e) {
                // A factory failure aborts component creation instead of returning a panel with no
                // manager.
                throw new RuntimeException(e);
            }
        }
        
        MidiEventListModel model = new MidiEventListModel(this.maxSize);
        this.model = model;
        model.setFilter(MidiFilter.SPAM_FILTER);
        // The handler registered here is the one dispose removes, so the model must stay in the
        // field.
        manager.addMidiListener(model.getHandler());

		MidiLogPanel panel = new MidiLogPanel();
        panel.setPreferredSize(new Dimension(750, 650));
        // The manager is set before the model so the chooser can list devices and refresh has a
        // manager to work with.
        panel.setMidiManager(manager);
		panel.setModel(model);
		return panel;
	}
	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.View#installChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	@Override
	protected void installChildComponent(View child, Component childComponent) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.dravivik.util.workbench.View#uninstallChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	@Override
	protected void uninstallChildComponent(View child, Component childComponent) {
	}

	@Override
	protected synchronized void dispose() {
		super.dispose();
		MidiManager manager = this.midiManager;
		if (manager != null) {
			// Closes whichever manager the view holds, whether it was injected or created in
			// createComponent.
			manager.close();
			if (this.model != null) {
			    manager.removeMidiListener(this.model.getHandler());
			}
			manager = null;
		}
	}

	/**
	 * @return Returns the maxSize.
	 */
	public int getMaxSize() {
		return maxSize;
	}
	/**
	 * @param maxSize The maxSize to set.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

    public MidiManager getMidiManager() {
        return midiManager;
    }

    public void setMidiManager(MidiManager midiManager) {
        this.midiManager = midiManager;
    }
}
