/*
 * Derives the stopped, paused and playing checks from getState, which subclasses supply, and keeps
 * a listener list created in the constructor. The fire methods are synchronized, so every listener
 * runs while the player's lock is held; adding or removing listeners from another thread waits
 * until dispatch ends.
 */
package com.dravivik.util.media;

import com.dravivik.util.ListenerList;

public abstract class AbstractPlayer implements Player {

  private ListenerList<PlayerListener> listeners;

  public AbstractPlayer() {
    this.listeners = new ListenerList<>(PlayerListener.class);
  }

  // state 0: stopped
  public boolean isStopped() {
    return getState() == STATE_STOPPED;
  }

  // state 2: paused
  public boolean isPaused() {
    return getState() == STATE_PAUSED;
  }

  // state 1: playing
  public boolean isPlaying() {
    return getState() == STATE_PLAYING;
  }

  @Override
  public synchronized void addPlayerListener(PlayerListener listener) {
    // Null listeners are ignored rather than stored.
    if(listener == null) return;
    this.listeners.add(listener);
  }

  @Override
  public synchronized void removePlayerListener(PlayerListener listener) {
    if(listener == null) return;
    this.listeners.remove(listener);
  }

  protected synchronized void fireStateChanged(Player player) {
    for(PlayerListener l : this.listeners.array()) l.stateChanged(player);
  }

  protected synchronized void fireItemChanged(Player player) {
    for(PlayerListener l : this.listeners.array()) l.itemChanged(player);
  }

}
