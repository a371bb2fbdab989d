package com.peltadex.midi.common;

import com.peltadex.midi.AbstractMidiAction;

import javax.sound.midi.ShortMessage;

public abstract class AbstractButtonMidiAction extends AbstractMidiAction
{
    /**
     * creates a AbstractButtonMidiAction
     *
     * @param name
     */
    public AbstractButtonMidiAction (final String name)
    {
        super(name);
    }


    public void invoke (final long time, final int status, final int data1,
                        final int data2)
    {
        // Only the high nibble is tested, so the mapping reacts on every channel; message types
        // other than these three are ignored.
        switch (status & 0xf0) {
            case ShortMessage.NOTE_ON:
            case ShortMessage.CONTROL_CHANGE:
                // A note-on or controller value of 0 counts as a release, matching senders that
                // send velocity 0 in place of note-off.
                if (data2 < 1) {
                    buttonReleased(time);
                } else {
                    buttonPressed (time);
                }
                break;

            case ShortMessage.NOTE_OFF:
                buttonReleased (time);
                break;
        }
    }

    /**
     * called when the midi button is pressed
     *
     * @param time
     */
    public abstract void buttonPressed (long time);

    /**
     * called when the midi button is released
     *
     * @param time
     */
    public void buttonReleased (final long time)
    {
    }
}
