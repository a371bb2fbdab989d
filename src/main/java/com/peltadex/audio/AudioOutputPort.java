/*
 * Output side of an audio connection, which may feed several input ports that share its channel
 * count. It tracks its current targets in an array that each add or remove replaces with a new
 * copy, never altering it in place, and the swap happens while holding the port's lock.
 */
package com.peltadex.audio;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Port;

public class AudioOutputPort extends AudioPort {
    /**
     * Shared empty array, so a port with no targets needs no allocation of its own.
     */
    private static final AudioInputPort[] NO_PORTS =  new AudioInputPort[0];
    private AudioInputPort[] targetPorts = NO_PORTS;


    public AudioOutputPort (String name, AudioOutputPortType portType, AudioSupport support) {
        super(name, portType, support);
    }

    protected void applyProperty (String key, String value) {

    }

    public final boolean isConnectable (Port partner) {
        if (partner == null) {
            return false;
        }

        // Unlike the input side there is no isConnected check, so one output may link to several
        // inputs.
        if (partner instanceof AudioInputPort) {
            AudioInputPort p = (AudioInputPort)partner;
            return p.channels == channels;
        }

        return false;
    }

    protected final void connectionAdded (Connection conn) {
        Port partner = conn.getPartner(this);

        if (partner == null || !(partner instanceof AudioInputPort)) {
            return;
        }

        AudioInputPort partnerPort = (AudioInputPort)partner;

        // Copy-and-swap: the old array is never changed, so code already holding it keeps a stable
        // snapshot. Example: targets [A] plus B builds [A, B]; adding A again would give [A, B,
        // A].
        synchronized (this) {
            AudioInputPort[] arr = new AudioInputPort[targetPorts.length + 1];
            System.arraycopy(targetPorts, 0, arr, 0, targetPorts.length);
            arr[targetPorts.length] = partnerPort;
            targetPorts = arr;
        }
    }

    protected final void connectionRemoved (Connection conn) {
        Port partner = conn.getPartner(this);

        if (partner == null || !(partner instanceof AudioInputPort)) {
            return;
        }

        AudioInputPort partnerPort = (AudioInputPort)partner;

        synchronized (this) {
            int num = targetPorts.length;

            // Removes only the first entry identical to the partner and returns; e.g. [A, B, C]
            // minus B copies A, then C, into a two-slot array. A partner that is absent leaves the
            // array unchanged.
            for (int i = 0; i < num; i++) {
                if (targetPorts[i] == partnerPort) {
                    AudioInputPort[] arr = new AudioInputPort[targetPorts.length - 1];
                    System.arraycopy(targetPorts, 0, arr, 0, i);
                    System.arraycopy(targetPorts, i + 1, arr, i, num - i - 1);
                    targetPorts = arr;
                    return;
                }
            }
        }
    }
}
