/*
 * Named, typed endpoint on a Device that keeps its own list of Connections. addConnection and
 * removeConnection, reachable only from this package, change the list under the port's lock. They
 * call the subclass hook connectionAdded or connectionRemoved only when the list actually changed.
 * Subclasses decide through isConnectable whether another port may connect.
 */
package com.peltadex.studio;

import java.util.LinkedList;
import java.util.List;

public abstract class Port {
    /* Id of this port. */
    private String id;
    protected final PortType type;
    /* The port name. */
    private String name;
    private String title;
    private String tooltip;
    /* The Device that this port resides on. */
    private Device device;
    /* Connections of this port. */
    private List conns;

    public Port( String name, PortType type ) {
        this.name = name;
        this.type = type;
        // LinkedList accepts duplicates. Adding the same Connection twice stores it twice and
        // fires connectionAdded twice.
        this.conns = new LinkedList();
    }
    
    final String getId() {
        return(id);
    }
    
    final void setId( String id ) {
        this.id = id;
    }
    
    public final PortType getType() {
        return(type);
    }

    public final Device getDevice() {
        return(device);
    }
    
    /**
     * id, device and name have package-private setters, so only code in this package can attach or
     * rename a port.
     */
    final void setDevice( Device newDevice ) {
        this.device = newDevice;
    }

    public final String getName() {
        return(name);
    }

    final void setName( String name ) {
        this.name = name;
    }
    
    public abstract boolean isConnectable( Port fromPort );
    
    public final synchronized Connection[] getConnections() {
        // Builds a new array on each call, with length zero when the port has no connections.
        return((Connection[]) conns.toArray( new Connection[conns.size()] ));
    }
    
    public final synchronized boolean isConnected() {
        return(!conns.isEmpty());
    }
    
    final synchronized void addConnection( Connection cable ) {
        if( conns.add( cable ) )
            connectionAdded( cable );
    }
    
    final synchronized void removeConnection( Connection cable ) {
        // Removes one equal occurrence. An absent connection changes nothing and fires no hook.
        if( conns.remove( cable ) )
            connectionRemoved( cable );
    }

    protected abstract void connectionAdded( Connection cable );
    protected abstract void connectionRemoved( Connection cable );

    public String toString() {
        return(super.toString() + "[name=" + name + ", type=" + type + ", device=" + device + "]");
    }

    public String getTitle() {
        return(title);
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getTooltip() {
        return(tooltip);
    }

    protected void setTooltip( String tooltip ) {
        this.tooltip = tooltip;
    }
}
