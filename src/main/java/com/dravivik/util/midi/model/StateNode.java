/*
 * Marks a tree node that also carries a State, read through getState.
 */
package com.dravivik.util.midi.model;

public interface StateNode extends Node {

    public State getState();

}
