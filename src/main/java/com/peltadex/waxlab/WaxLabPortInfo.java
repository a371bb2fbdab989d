package com.peltadex.waxlab;

import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;

import java.io.Serializable;

/**
 * Describes one port of the Wax Lab device: its id, name, type and direction, and the studio port
 * created for it. Line configs refer to the device's ports through these infos.
 */
public class WaxLabPortInfo
    implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private transient PortType type;
    private boolean input;
    private transient Port port;

    /**
     * Creates a new WaxLabPortInfo object.
     */
    public WaxLabPortInfo() {
        super();
    }

    /**
     * Returns a copy that shares the type and the port with this info.
     * @return WaxLabPortInfo
     */
    public WaxLabPortInfo clonePortInfo() {
        try {
            return (WaxLabPortInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PortType getType() {
        return type;
    }

    public void setType(PortType type) {
        this.type = type;
    }

    public boolean isInput() {
        return input;
    }

    public void setInput(boolean input) {
        this.input = input;
    }

    public Port getPort() {
        return port;
    }

    public void setPort(Port port) {
        this.port = port;
    }

    public String toString() {
        return name;
    }
}
