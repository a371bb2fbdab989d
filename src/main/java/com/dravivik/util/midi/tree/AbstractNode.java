/*
 * Node of a red-black binary search tree ordered by tick, holding parent, left and right links
 * plus a colour flag. AbstractTree sets the links and colours; the methods here only read them to
 * find the first or last node of a subtree, the nearest node before or at a tick, and the in-order
 * predecessor and successor, each in time bounded by the tree height.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.Node;

public abstract class AbstractNode implements Node {

    protected AbstractNode par;

    protected AbstractNode lef;

    protected AbstractNode rig;

    /**
     * true is black in AbstractTree's constants, so a fresh node starts black until insertion
     * recolours it.
     */
    protected boolean col = true;

    protected long tick;

    public AbstractNode( long tick )
    {
        this.tick = tick;
    }

    public String toString() {
        return super.toString() + "[tick=" + tick + "]";
    }

    public long getTick() {
        return tick;
    }

    protected AbstractNode getFirst() {
        AbstractNode n;
        for( n = this; n.lef != null; n = n.lef ) { }
        return n;
    }

    protected AbstractNode getLast() {
        AbstractNode n;
        for( n = this; n.rig != null; n = n.rig ) { }
        return n;
    }

    /**
     *    Retrieves latest node in chronological order,
     *    whose tick is less than parameter t.
     */
    protected AbstractNode getBefore( long t )
    {
        // A tick equal to t does not qualify, so the search goes left; with ticks 10, 20, 30 under
        // root 20, getBefore(25) goes right to 30, finds nothing left of it and returns 20.
        if( t <= tick )
            return lef == null ? null : lef.getBefore( t );
        if( rig != null )
        {
            AbstractNode node = rig.getBefore( t );
            return node == null ? this : node;
        }
        return this;
    }

    /**
     *    Retrieves earliest node in chronological order,
     *    whose tick is greater than or equal to parameter t.
     */
    protected AbstractNode getAfter( long t )
    {
        if( t > tick )
            return rig == null ? null : rig.getAfter( t );
        if( lef != null )
        {
            AbstractNode node = lef.getAfter( t );
            return node == null ? this : node;
        }
        return this;
    }

    /**
     *  Gets previous node.
     */
    protected AbstractNode getPrev()
    {
        if( lef != null )
            return lef.getLast();
        AbstractNode n = par;
        if( n == null )
            return null;
        if( n.rig == this )
            return n;
        // With no left child, climb until an ancestor is reached from its right side; that
        // ancestor is the predecessor, and running out of ancestors means this is the first node.
        for( AbstractNode p = n.par; p != null; p = n.par )
        {
            if( p.rig == n )
                return p;
            n = p;
        }
        return null;
    }

    /**
     *  Gets next node.
     */
    protected AbstractNode getNext()
    {
        if( rig != null )
            return rig.getFirst();
        AbstractNode n = par;
        if( n == null )
            return null;
        if( n.lef == this )
            return n;
        // Mirror of getPrev: the successor is the first ancestor reached from its left side.
        for( AbstractNode p = n.par; p != null; p = n.par )
        {
            if( p.lef == n )
                return p;
            n = p;
        }
        return null;
    }
}
