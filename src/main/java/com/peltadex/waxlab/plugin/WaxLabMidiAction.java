package com.peltadex.waxlab.plugin;

import com.peltadex.midi.common.AbstractButtonMidiAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Abstract class for WaxLab MIDI actions.
 * 
 */
public abstract class WaxLabMidiAction extends AbstractButtonMidiAction {
    
    /** The logger. */
    private static final Logger logger = Logger
            .getLogger(WaxLabMidiAction.class.getName());
    
    /**
     * Constructs a new action for the provided name.
     * 
     * @param name
     *            the action name
     */
    public WaxLabMidiAction(String name) {
        super(name);
    }
    
    /**
     * Constructs a new action for the provided name and title.
     * 
     * @param name
     *            the action name
     * @param title
     *            the action title
     *            
     */
    public WaxLabMidiAction(String name, String title) {
        // The title is set after super(name), so it replaces any title the superclass derives from
        // the name.
        super(name);
        setTitle(title);
    }

    /**
     * Method definition when the button is pressed.
     * 
     * @param time
     *            the time when the button was pressed
     */
    @Override
    public void buttonPressed(final long time) {
        // Defers the work to the Swing event thread and returns at once. The press time is
        // captured here, so execute sees when the button was pressed, not when it ran.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    /* Executes this action */
                    execute(time);
                } catch (Throwable e) {
                    // Catching Throwable keeps a failing action from propagating into the event
                    // dispatch thread; it is only logged.
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        });
    }
    
    /**
     * Executes this action now.
     * 
     * @param time
     *            the time this action was invoked
     * @throws Exception
     *             if an error occurs executing this action
     */
    protected abstract void execute(long time) throws Exception;
}
