/*
 * Exposes an AbstractTree as a state model whose nodes are TreeStateNode objects. Each query comes
 * in a pair returning the same node, one typed as the interface and one as TreeStateNode; an empty
 * tree gives null, and any node passed in must be a TreeStateNode or the cast throws
 * ClassCastException.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.StateModelAccess;
import com.dravivik.util.midi.model.StateNode;

public abstract class AbstractStateModel extends AbstractTree implements StateModelAccess {

    /**
     * Membership is found by climbing parent links to this tree's root, so a null node or one from
     * another tree gives false.
     */
    public boolean containsNode( StateNode node ) {
        return has( (TreeStateNode)node );
    }

    public Node getFirst() {
        return root == null ? null : (TreeStateNode)root.getFirst();
    }

    public TreeStateNode getStateFirst() {
        return root == null ? null : (TreeStateNode)root.getFirst();
    }

    public Node getLast() {
        return root == null ? null : (TreeStateNode)root.getLast();
    }

    public TreeStateNode getStateLast() {
        return root == null ? null : (TreeStateNode)root.getLast();
    }

    public Node getAfter( long tick ) {
        return root == null ? null : (TreeStateNode)root.getAfter( tick );
    }

    public TreeStateNode getStateAfter( long tick ) {
        return root == null ? null : (TreeStateNode)root.getAfter( tick );
    }

    public Node getBefore( long tick ) {
        return root == null ? null : (TreeStateNode)root.getBefore( tick );
    }

    public TreeStateNode getStateBefore( long tick ) {
        return root == null ? null : (TreeStateNode)root.getBefore( tick );
    }

    /**
     * Only the node's own links are followed; a null node throws NullPointerException.
     */
    public StateNode getPrev( StateNode node ) {
        return (TreeStateNode)((TreeStateNode)node).getPrev();
    }

    public TreeStateNode getStatePrev( StateNode node ) {
        return (TreeStateNode)((TreeStateNode)node).getPrev();
    }

    public StateNode getNext( StateNode node ) {
        return (TreeStateNode)((TreeStateNode)node).getNext();
    }

    public TreeStateNode getStateNext( StateNode node ) {
        return (TreeStateNode)((TreeStateNode)node).getNext();
    }

    public void checkIntegrity() throws IllegalStateException {
        super.checkIntegrity();
    }
}
