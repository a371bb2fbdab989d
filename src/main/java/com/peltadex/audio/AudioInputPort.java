/*
 * Input side of an audio connection, which accepts an output partner only when it has the same
 * channel count and this port is not yet connected. The connection callbacks set and clear the
 * remembered source port, and those callbacks and isConnectable all lock on the port.
 */
package com.peltadex.audio;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Port;

public class AudioInputPort extends AudioPort {
    private AudioOutputPort sourcePort;

    public AudioInputPort (String name, AudioInputPortType portType, AudioSupport support) {
        super(name, portType, support);
    }

    protected void applyProperty (String key, String value) {

    }

    public final synchronized boolean isConnectable (Port partner) {
        if (partner == null) {
            return false;
        }

        // While isConnected reports a link, every further partner is refused, so an input takes a
        // single source.
        if (isConnected()) {
            return false;
        }

        if (partner instanceof AudioOutputPort) {
            AudioOutputPort p = (AudioOutputPort)partner;
            // Channel counts must match exactly, e.g. a 2-channel output fits only a 2-channel
            // input, never a 1-channel one.
            return p.channels == channels;
        }
        return false;
    }

    protected final synchronized void connectionAdded (Connection conn) {
        Port partner = conn.getPartner(this);
        if (partner != null && partner instanceof AudioOutputPort) {
            AudioOutputPort partnerPort = (AudioOutputPort)partner;
            sourcePort = partnerPort;
        }
    }

    protected final synchronized void connectionRemoved (Connection conn) {
        Port partner = conn.getPartner(this);
        if (partner != null && partner instanceof AudioOutputPort) {
            AudioOutputPort partnerPort = (AudioOutputPort)partner;
            // Clears only when the removed partner is the current source, so dropping some other
            // connection leaves the source in place.
            if (sourcePort == partnerPort) {
                sourcePort = null;
            }
        }
    }

    public AudioOutputPort getSourcePort () {
        return sourcePort;
    }
}
