/*
 * Keeps nodes in a red-black tree ordered by tick, with equal ticks allowed and kept in insertion
 * order, and counts them in size. Range queries cover ticks from ofs inclusive to end exclusive:
 * they find the first node with getAfter(ofs) and step with getNext. Subclasses add and remove
 * nodes through insNode, delNode and delNodes, which rebalance via fixAfterIns and fixAfterDel,
 * and checkIntegrity verifies ordering, links and size.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.Model;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;

public abstract class AbstractTree implements Model {

    protected static final boolean RED = false;  // red node color
    protected static final boolean BLK = true;   // black node color

    protected AbstractNode root;
    /**
     * Count of linked nodes; ins and del keep it in step, and checkIntegrity compares it with a
     * full walk.
     */
    protected int size;

    public boolean isEmpty() {
        return size < 1;
    }

    public int getNodeCount() {
        return size;
    }

    public int getNodeCount( long ofs, long end ) {
        if( root == null ) return 0;
        int n = 0;
        // Example: ticks 5, 10, 10, 20 with ofs 10 and end 20 count the two nodes at tick 10.
        for( AbstractNode node = root.getAfter( ofs ); node != null && node.tick < end; node = node.getNext() ) n++;
        return n;
    }

    public int getNodes( long ofs, long end, NodeConsumer dst ) {
        if( root == null ) return 0;
        int n = 0;
        for( AbstractNode node = root.getAfter( ofs ); node != null && node.tick < end; node = node.getNext() ) {
            // A false from the consumer stops the walk, and the rejected node is not counted.
            if(! dst.consume( node ) ) return n;
            n++;
        }
        return n;
    }

    public int getNodes( long ofs, long end, Node[] dst, int x, int z ) {
        if( root == null ) return 0;
        int i = x;
        for( AbstractNode node = root.getAfter( ofs ); node != null && node.tick < end; node = node.getNext() ) {
            // Slots run from index x up to but not including z; if nodes remain after the last
            // slot, -1 is returned and the slots already written stay filled.
            if( i >= z ) return -1;
            dst[i++] = node;
        }
        return i - x;
    }

    /**
     * Besides the range, hands over the node just before ofs and the first node at or after end
     * when they exist, but the count covers only in-range nodes; if no node has a tick at or after
     * ofs, nothing is handed over, not even the predecessor.
     */
    public int getExtendedNodes( long ofs, long end, NodeConsumer dst ) {
        if( root == null ) return 0;
        AbstractNode node = root.getAfter( ofs );
        if( node == null ) return 0;
        AbstractNode w = node.getPrev();
        if( w != null && !dst.consume( w ) ) return 0;
        int n = 0;
        for( ; node != null && node.tick < end; node = node.getNext() ) {
            if(! dst.consume( node ) ) return n;
            n++;
        }
        if( node != null && !dst.consume( node ) ) return n;
        return n;
    }

    /**
     * Array form of getExtendedNodes; its result counts the neighbour nodes too, and it returns -1
     * once the slots from x to z run out.
     */
    public int getExtendedNodes( long ofs, long end, Node[] dst, int x, int z ) {
        if( root == null ) return 0;
        AbstractNode node = root.getAfter( ofs );
        if( node == null ) return 0;
        int i = x;
        AbstractNode w = node.getPrev();
        if( w != null )
        {
            if( i >= z ) return -1;
            dst[i++] = w;
        }
        for( ; node != null && node.tick < end; node = node.getNext() ) {
            if( i >= z ) return -1;
            dst[i++] = node;
        }
        if( node != null )
        {
            if( i >= z ) return -1;
            dst[i++] = node;
        }
        return i - x;
    }

    protected boolean insNode( AbstractNode n ) {
        // A node with any parent or child link, or this tree's root, is refused with false.
        if( n.par != null || n.lef != null || n.rig != null || n == root ) return false;   // node already in tree!
        ins( n );
        return true;
    }

    protected boolean delNode( AbstractNode n ) {
        if(! has( n ) ) return false;        // not a node of this tree
        del( n );
        return true;
    }

    protected int delNodes( long ofs, long end ) {
        if( root == null ) return 0;
        int n = 0;
        // Works backwards from the last node before end, saving each predecessor before deleting
        // because del clears the deleted node's links; swaps and rotations keep the in-order
        // sequence, so the saved node is still the next one to visit.
        AbstractNode p, node = root.getBefore( end );
        while( node != null && node.tick >= ofs ) {
            p = node.getPrev();
            del( node );
            node = p;
            n++;
        }
        return n;
    }

    protected int delNodes( long ofs, long end, NodeConsumer cons ) {
        if( root == null ) return 0;
        int n = 0;
        AbstractNode p, node = root.getBefore( end );
        // The consumer sees each node, latest first, before it is deleted; a false leaves that
        // node and every earlier one in place.
        while( node != null && node.tick >= ofs && cons.consume( node ) ) {
            p = node.getPrev();
            del( node );
            node = p;
            n++;
        }
        return n;
    }

    protected int delAllNodes() {
        int n = size;
        if( n > 0 ) {
            root = null;
            size = 0;
        }
        return n;
    }

    public void checkIntegrity() throws IllegalStateException
    {
        if( size < 0 ) throw new IllegalStateException( "Invalid size: " + size + " < 0" );
        if( size == 0 )
        {
            if( root != null ) throw new IllegalStateException( "Invalid root: " + root + " != null" );
            return;
        }
        if( root == null ) throw new IllegalStateException( "Invalid root: null" );
        // Walks the whole sequence in order, checking that each node's predecessor link agrees
        // with the walk and that ticks never decrease; colour rules are not checked.
        AbstractNode p, first = root.getFirst();
        AbstractNode node = first;
        AbstractNode prev = null;
        int num = 0;
        while( node != null )
        {
            if( (p=node.getPrev()) != prev ) throw new IllegalStateException( "Invalid prev node: " + p + " != " + prev + ", node=" + node );
            if( prev != null && prev.tick > node.tick ) throw new IllegalStateException( "Invalid tick order: " + prev.tick + " > " + node.tick + ", node=" + node );
            prev = node;
            node = node.getNext();
            num++;
        }
        if( size != num ) throw new IllegalStateException( "Invalid size: " + size + " != " + num );
        if( prev != (p=root.getLast()) ) throw new IllegalStateException( "Invalid last node: " + prev + " != " + p );
    }

    protected boolean has( AbstractNode n ) {
        AbstractNode r = root;
        if( r == null ) return false;
        // A node belongs here when its parent chain reaches this root, at a cost of the tree
        // height.
        for( ; n != null; n = n.par ) if( n == r ) return true;
        return false;
    }

    private void ins( AbstractNode n )
    {
        AbstractNode p, r = root;
        if( r == null ) {
            root = n;
            size = 1;
            return;
        }
        // Descends from the root with equal ticks going right, so a node inserted at tick 10 after
        // another at tick 10 follows it in order.
        long pt, nt = n.tick;
        while( true ) {
            pt = (p=r).tick;
            if( nt < pt ) {
                if( (r=r.lef) == null ) break;
            } else {
                if( (r=r.rig) == null ) break;
            }
        }
        n.par = p;
        if( nt < pt )
            p.lef = n;
        else
            p.rig = n;
        // fixAfterIns colours the new node red and restores the red-black rules before size grows.
        fixAfterIns( n );
        size++;
    }

    private void del( AbstractNode p ) {
        AbstractNode r;
        // size drops first; every path below unlinks exactly one node.
        size--;
        if( p.lef != null && p.rig != null ) {
            // With two children, p swaps tree positions and colours with its in-order successor s
            // rather than copying data, so each node object keeps its own tick and content;
            // afterwards p has no left child and at most a right one.
            AbstractNode x, s = p.getNext(); // p has 2 children, swap with the node with next greater tick
            // Copy color
            if( p.col ) {
                p.col = s.col;
                s.col = BLK;
            } else {
                p.col = s.col;
                s.col = RED;
            }
            // Link s to p's left
            s.lef = p.lef;
            p.lef = null;
            if( s.lef != null )
                s.lef.par = s;
            // When s is p's direct right child, p becomes s's right child; otherwise the two
            // exchange right subtrees and parents, and s's old parent is repointed to p.
            if( s == p.rig ) {
                p.rig = s.rig;
                s.rig = p;
                if( p.rig != null )
                    p.rig.par = p;
                x = p.par;
                p.par = s;
                s.par = x;
                if( x == null )
                    root = s;
                else if( x.rig == p )
                    x.rig = s;
                else
                    x.lef = s;
            } else {
                x = p.rig;
                p.rig = s.rig;
                s.rig = x;
                if( p.rig != null )
                    p.rig.par = p;
                if( s.rig != null )
                    s.rig.par = s;
                x = p.par;
                p.par = s.par;
                s.par = x;
                if( x == null )
                    root = s;
                else if( x.rig == p )
                    x.rig = s;
                else
                    x.lef = s;
                x = p.par;
                if( x.rig == s )
                    x.rig = p;
                else
                    x.lef = p;
            }
        }
        // p now has at most one child
        if( (r=(p.lef != null ? p.lef : p.rig)) != null ) {
            r.par = p.par;
            if( p.par == null )
                root = r;
            else if( p == p.par.lef )
                p.par.lef = r;
            else
                p.par.rig = r;
            p.par = null;
            p.rig = null;
            p.lef = null;
            // Removing a red node keeps black heights, so only a black one triggers fixAfterDel
            // from its replacing child.
            if( p.col )
                fixAfterDel( r );
        } else if( p.par == null ) {
            root = null;
        } else {
            // A black leaf is rebalanced while still attached, standing in as the node whose
            // parent and sibling the fix needs, and is unlinked only afterwards.
            if( p.col )
                fixAfterDel( p );
            if( p.par != null ) {
                if( p == p.par.lef )
                    p.par.lef = null;
                else if( p == p.par.rig )
                    p.par.rig = null;
                p.par = null;
            }
        }
    }

    /**
     * null children count as black, as the red-black rules require.
     */
    private static boolean colorOf( AbstractNode p ) {
        return ( p == null ? BLK : p.col );
    }

    private static AbstractNode parentOf( AbstractNode p ) {
        return ( p == null ? null : p.par );
    }

    private static void setColor( AbstractNode p, boolean c ) {
        if( p != null )
            p.col = c;
    }

    private static AbstractNode leftOf( AbstractNode p ) {
        return ( p == null ? null : p.lef );
    }

    private static AbstractNode rightOf( AbstractNode p ) {
        return ( p == null ? null : p.rig );
    }

    /**
     * Lifts p's right child into p's place while keeping the in-order sequence; a null p does
     * nothing, and p must have a right child.
     */
    private void rotateLeft( AbstractNode p ) {
        if( p != null ) {
            AbstractNode r = p.rig;
            p.rig = r.lef;
            if( r.lef != null )
                r.lef.par = p;
            r.par = p.par;
            if( p.par == null )
                root = r;
            else if( p.par.lef == p )
                p.par.lef = r;
            else
                p.par.rig = r;
            r.lef = p;
            p.par = r;
        }
    }

    private void rotateRight( AbstractNode p ) {
        if( p != null ) {
            AbstractNode l = p.lef;
            p.lef = l.rig;
            if( l.rig != null )
                l.rig.par = p;
            l.par = p.par;
            if( p.par == null )
                root = l;
            else if( p.par.rig == p )
                p.par.rig = l;
            else
                p.par.lef = l;
            l.rig = p;
            p.par = l;
        }
    }

    private void fixAfterIns( AbstractNode x )
    {
        x.col = RED;
        // RED is false, so !colorOf(y) tests for a red uncle: recolour and move two levels up; a
        // black uncle needs one or two rotations and ends the loop.
        while( x != null && x != root && x.par.col == RED ) {
            if( parentOf(x) == leftOf( parentOf( parentOf(x) ) ) ) {
                AbstractNode y = rightOf( parentOf( parentOf( x ) ) );
                if( ! colorOf( y ) ) {
                    setColor( parentOf( x ), BLK );
                    setColor( y, BLK );
                    setColor( parentOf( parentOf( x ) ), RED );
                    x = parentOf( parentOf( x ) );
                } else {
                    if( x == rightOf( parentOf( x ) ) ) {
                        x = parentOf( x );
                        rotateLeft( x );
                    }
                    setColor( parentOf( x ), BLK );
                    setColor( parentOf( parentOf( x )), RED );
                    rotateRight( parentOf( parentOf( x ) ) );
                }
            } else {
                AbstractNode y = leftOf( parentOf( parentOf( x ) ) );
                if( ! colorOf( y ) ) {
                    setColor( parentOf( x ), BLK );
                    setColor( y, BLK );
                    setColor( parentOf( parentOf( x ) ), RED );
                    x = parentOf( parentOf( x ) );
                } else {
                    if( x == leftOf( parentOf( x ) ) ) {
                        x = parentOf( x );
                        rotateRight( x );
                    }
                    setColor( parentOf(x), BLK );
                    setColor( parentOf( parentOf( x ) ), RED );
                    rotateLeft(parentOf( parentOf( x ) ) );
                }
            }
        }
        root.col = BLK;
    }

    private void fixAfterDel( AbstractNode x )
    {
        // x carries an extra black; a red sibling is first rotated into a black one, a sibling
        // with two black children is reddened and the problem moves up, otherwise rotations finish
        // by setting x to root.
        while( x != root && colorOf( x ) == BLK ) {
            if( x == leftOf( parentOf( x ) ) ) {
                AbstractNode sib = rightOf( parentOf( x ) );
                if( colorOf( sib ) == RED ) {
                    setColor( sib, BLK );
                    setColor( parentOf( x ), RED );
                    rotateLeft( parentOf( x ) );
                    sib = rightOf( parentOf( x ) );
                }
                if( colorOf( leftOf( sib ) ) == BLK && colorOf( rightOf( sib ) ) == BLK) {
                    setColor( sib, RED );
                    x = parentOf( x );
                } else {
                    if( colorOf( rightOf( sib ) ) == BLK) {
                        setColor( leftOf( sib ), BLK );
                        setColor( sib, RED );
                        rotateRight( sib );
                        sib = rightOf( parentOf( x ) );
                    }
                    setColor( sib, colorOf( parentOf( x ) ) );
                    setColor( parentOf( x ), BLK );
                    setColor( rightOf( sib ), BLK );
                    rotateLeft( parentOf( x ) );
                    x = root;
                }
            } else {
                AbstractNode sib = leftOf( parentOf( x ) );
                if( colorOf( sib ) == RED ) {
                    setColor( sib, BLK );
                    setColor( parentOf( x ), RED );
                    rotateRight( parentOf( x ) );
                    sib = leftOf( parentOf( x ) );
                }
                if( colorOf( rightOf( sib ) ) == BLK && colorOf( leftOf( sib ) ) == BLK) {
                    setColor( sib, RED );
                    x = parentOf( x );
                } else {
                    if( colorOf( leftOf( sib ) ) == BLK ) {
                        setColor( rightOf( sib ), BLK );
                        setColor( sib, RED );
                        rotateLeft( sib );
                        sib = leftOf( parentOf( x ) );
                    }
                    setColor( sib, colorOf( parentOf( x ) ) );
                    setColor( parentOf( x ), BLK );
                    setColor( leftOf( sib ), BLK );
                    rotateRight( parentOf( x ) );
                    x = root;
                }
            }
        }
        // A red x reached at the end, or the root, absorbs the extra black here.
        setColor( x, BLK );
    }

    /*
     *    Gets red_level of heap
     */
    protected static int computeRedLevel( int sz ) {
        // Example: sz 7 takes m through 6, 2, 0, -1 and returns 3; sz 1 returns 1; sz 0 or below
        // returns 0.
        int level = 0;
        int m = sz - 1;
        while( m >= 0 ) {
            m = m / 2 - 1;
            level++;
        }
        return level;
    }

    /*
     *    Builds the tree from a sorted array of nodes, returns the resulting size
     */
    protected int buildFromSortedUniqueArray( AbstractNode[] arr, int off, int len )
    {
        if( size > 0 ) throw new IllegalStateException( "Model is not empty!" );
        AbstractNode node;
        int end = off + len;
        int lo = off;
        int hi = end - 1;
        if( hi < lo ) return 0;
        // Every node is unlinked and set black first, so ins starts from clean links whatever tree
        // the nodes came from.
        for( int i = off; i < end; i++) {
            node = arr[i];
            node.par = null;
            node.lef = null;
            node.rig = null;
            node.col = BLK;
        }
        // Nodes go through the ordinary ins path one at a time, so the result is a valid red-black
        // tree for any order; array order only decides the order among equal ticks.
        do ins(arr[lo++] ); while( lo <= hi );

        return size;
    }
}
