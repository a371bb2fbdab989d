/*
 * Caches snapshots of accumulated MIDI state at regular tick boundaries for a listened-to track
 * model. A state at boundary T holds the effect of every track node with tick below T. Track nodes
 * appended at or after the last tick are folded into the end state right away. Edits earlier in
 * the track only lower validEnd, and validate later rebuilds states from the last trusted one
 * forward. close must be called to stop listening.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.MidiStateImpl;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.TrackModel;

public class ListStateModel extends AbstractStateModel {
    
    public static final int DEFAULT_INIT_CAPACITY = 8;
    
    protected final TrackModel trackModel;
    
    protected final long ticksPerState;
    
    /**
     * Tick of the track's last node, or Long.MIN_VALUE when the track is empty; used to tell
     * appends from edits earlier in the track.
     */
    protected long lastTick;
    
    /**
     * Boundary tick of endNode, or Long.MIN_VALUE before any state exists.
     */
    protected long endTick;
    
    protected ListStateNode endNode;
    
    protected MidiStateImpl endState;
    
    /**
     * States at ticks up to this value are trusted. Long.MAX_VALUE means all of them, and
     * Long.MIN_VALUE means none.
     */
    protected long validEnd;
    
    public ListStateModel(TrackModel trackModel, long ticksPerState, int initCapacity) {
        super(initCapacity);
        if (ticksPerState < 1) {
            throw new IllegalArgumentException("ticksPerState: " + ticksPerState + " < 1");
        }
        this.trackModel = trackModel;
        this.ticksPerState = ticksPerState;
        this.endTick = Long.MIN_VALUE;
        this.validEnd = Long.MIN_VALUE;
        // Registering before reading the track means later additions reach nodeAdded. An empty
        // track has nothing to replay, so every state counts as valid.
        trackModel.registerNodeListener(this);
        if (trackModel.isEmpty()) {
            validEnd = Long.MAX_VALUE;
        }
        adjustLastTick();
    }

    /**
     * Returns the next multiple of ticksPerState strictly above the tick. With 100, tick 250 gives
     * 300 and tick 300 gives 400, so a node sitting exactly on a boundary belongs to the following
     * state.
     */
    protected long stateTick(long tick) {
        return ticksPerState + (tick - (tick % ticksPerState));
    }

    @Override
    public void nodeAdded(Node node) {
        long tick = node.getTick();
        if (tick >= lastTick) {
            lastTick = tick;
            if (tick < validEnd) {
                if (tick < endTick) {
                    endState.update((MidiNode) node);
                } else {
                    endTick = stateTick(tick);
                    if (endState == null) {
                        endState = new MidiStateImpl(endTick);
                    } else {
                        endState = endState.snapshot(endTick);
                    }
                    endState.update((MidiNode) node);
                    endNode = new ListStateNode(endTick, endState);
                    insNode(endNode);
                }
            }
        } else {
            if (tick < validEnd) {
                validEnd = tick;
            }
        }
    }

    @Override
    public void nodeRemoved(Node node) {
        long tick = node.getTick();
        if (tick == lastTick) {
            adjustLastTick();
        }
        if (tick < validEnd) {
            validEnd = tick;
        }
    }

    @Override
    public boolean isValid(long tickEnd) {
        return tickEnd <= validEnd;
    }

    @Override
    public void validate(long tickEnd) {
        if (tickEnd <= validEnd) {
            return;
        }
        // validEnd is below Long.MAX_VALUE here because of the early return, so adding 1 cannot
        // overflow. The lookup yields the last state at or before validEnd.
        ListStateNode prevNode = (ListStateNode) getBefore(validEnd + 1);
        MidiStateImpl prevState;
        long prevTick;
        Node tn;
        if (prevNode == null) {
            prevState = null;
            // With no earlier state, the Long.MIN_VALUE lower bound makes the first getNodes call
            // replay the track from its start.
            prevTick = Long.MIN_VALUE;
            tn = trackModel.getFirst();
        } else {
            prevState = (MidiStateImpl) prevNode.getState();
            prevTick = prevNode.tick;
            tn = trackModel.getAfter(prevTick);
        }
        while (tn != null) {
            long tick = stateTick(tn.getTick());
            ListStateNode stateNode = (prevNode == null) ? getStateFirst() : getStateNext(prevNode);
            // Stale states before the needed boundary have to go.
            while (stateNode != null && stateNode.tick < tick) {
                delNode(stateNode);
                stateNode = (prevNode == null) ? getStateFirst() : getStateNext(prevNode);
            }
            MidiStateImpl state;
            // An existing state exactly on the boundary is reused and refilled; otherwise a fresh
            // one is inserted, which keeps one state per boundary that has nodes.
            if (stateNode == null) {
                state = new MidiStateImpl(tick);
                stateNode = new ListStateNode(tick, state);
                insNode(stateNode);
            } else {
                if (stateNode.tick == tick) {
                    state = (MidiStateImpl) stateNode.getState();
                } else {
                    if (stateNode.tick < tick) {
                        delNode(stateNode);
                    }
                    state = new MidiStateImpl(tick);
                    stateNode = new ListStateNode(tick, state);
                    insNode(stateNode);
                }
            }
            state.reset(prevState);
            trackModel.getNodes(prevTick, tick, state);
            prevNode = stateNode;
            prevState = state;
            prevTick = tick;
            // The next track node at or after this boundary decides the next boundary, so
            // boundaries with no nodes get no state.
            tn = trackModel.getAfter(tick);
            if (tick >= tickEnd) {
                break;
            }
        }
        // Reaching the end of the track means any states past the last rebuilt one are stale, and
        // the whole model becomes valid. Otherwise trust extends only to the last rebuilt
        // boundary.
        if (tn == null) {
            long tick = (prevNode == null) ? Long.MIN_VALUE : prevNode.tick + 1;
            delNodes(tick, Long.MAX_VALUE);
            validEnd = Long.MAX_VALUE;
            // The last rebuilt state is the one that appends extend.
            endNode = prevNode;
            endState = prevState;
            endTick = (prevNode == null) ? Long.MIN_VALUE : prevNode.tick;
        } else {
            validEnd = prevNode.tick;
        }
    }

    /**
     * Reads the track's last node again, because the cached value cannot be adjusted when a node
     * is removed.
     */
    protected void adjustLastTick() {
        MidiNode n = (MidiNode) trackModel.getLast();
        if (n == null) {
            lastTick = Long.MIN_VALUE;
        } else {
            lastTick = n.getTick();
        }
    }

    @Override
    public void close() {
        trackModel.unregisterNodeListener(this);
    }

    @Override
    public void checkIntegrity() throws IllegalStateException {
        super.checkIntegrity();
        MidiNode n = (MidiNode) trackModel.getLast();
        if (n == null) {
            if (lastTick != Long.MIN_VALUE) {
                throw new IllegalStateException("Invalid lastTick: " + lastTick + ", null");
            }
        } else {
            if (lastTick != n.getTick()) {
                throw new IllegalStateException("Invalid lastTick: " + lastTick + " != " + n.getTick());
            }
        }
        ListStateNode lastStateNode = getStateLast();
        if (endNode != lastStateNode) {
            throw new IllegalStateException("Invalid endNode: " + endNode + " != " + lastStateNode);
        }
        if (endNode != null && endTick != endNode.getTick()) {
            throw new IllegalStateException("Invalid endTick: " + endTick + " != " + endNode.getTick());
        }
    }

}
