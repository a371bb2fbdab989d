/*
 * Keeps the most recent MIDI events for a Swing list in a fixed-size ring buffer and drops the
 * oldest when it is full. Events arrive on any thread through MidiHandler, which filters and
 * queues them. The first event to enter an empty queue schedules one run on the Swing event
 * thread, which moves the whole batch into the buffer through add and fires matching removed and
 * added interval events. Reads, clear and add synchronize on the model, while the handler locks
 * only itself to swap queues.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.MidiListener;

import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

public class MidiEventListModel extends AbstractListModel {

  private static final long serialVersionUID = 7180674670987359570L;

  protected class MidiHandler implements MidiListener, Runnable {

    /**
     * run swaps these two lists, so senders fill queue while the event thread drains the other;
     * run clears that one before it can be swapped back.
     */
    private LinkedList queue = new LinkedList();
    private LinkedList queue2 = new LinkedList();

    public MidiHandler() {
      super();
    }

    public void send(final MidiEvent event) {
      if (filter.accept(event.getMessage())) {
        final boolean first;
        synchronized (this) {
          first = queue.isEmpty();
          queue.add(event);
        }
        // Only the send that finds the queue empty schedules run; later sends join the same
        // pending batch until run swaps it out.
        if (first) {
          SwingUtilities.invokeLater(this);
        }
      }
    }

    public void send(final MidiMessage message, final long time) {
      if (filter.accept(message)) {
        final boolean first;
        synchronized (this) {
          first = queue.isEmpty();
          queue.add(new MidiEvent(message, time));
        }
        if (first) {
          SwingUtilities.invokeLater(this);
        }
      }
    }

    public void run() {
      final LinkedList list;
      synchronized (this) {
        list = queue;
        queue = queue2;
        queue2 = list;
      }
      MidiEventListModel.this.add(list);
      // Runs happen one at a time on the event thread, so this list is empty again before a later
      // run swaps it back in.
      list.clear();
    }

  }

  private int maxSize;

  private volatile int size;

  private MidiEvent[] array;
  private int head;
  private int tail;
  private MidiHandler handler;

  private MidiFilter filter;

  /**
   * One extra slot keeps tail from landing on head while events are held, so the buffer holds
   * maxSize events; for example, maxSize 3 gives a 4-slot array.
   */
  public MidiEventListModel(int maxSize) {
    super();
    maxSize++;
    this.maxSize = maxSize;
    array = new MidiEvent[maxSize];
    handler = new MidiHandler();
    setFilter(MidiFilter.SPAM_FILTER);
    clear();
  }

  public synchronized int getSize() {
    return size;
  }

  public synchronized Object getElementAt(final int index) {
    return array[(head + index) % maxSize];
  }

  public synchronized void clear() {
    final int num = size;
    if (num < 1) {
      return;
    }
    size = 0;
    head = 0;
    tail = 0;
    fireIntervalRemoved(this, 0, num - 1);
  }

  protected synchronized void add(final List events) {
    int addedCount = events.size();
    if (addedCount < 1) {
      return;
    }
    int removedCount = 0;
    final int oldSize = size;
    for (int i = 0; i < addedCount; i++) {
      array[tail++] = (MidiEvent)events.get(i);
      if (tail >= maxSize) {
        tail = 0;
      }
      // When writing into a full buffer makes tail meet head, head advances to drop the oldest
      // event and size stays the same.
      if (tail == head) {
        head = (head + 1) % maxSize;
        removedCount++;
      } else {
        size++;
      }
    }
    // Only rows that existed before this batch can be reported as removed, and only events still
    // held after it as added.
    removedCount = Math.min(removedCount, oldSize);
    // For example, with capacity 3, oldSize 3 and two new events, removedCount is 2, size stays 3
    // and addedCount is 3-3+2=2, so rows 0..1 are reported removed and rows 1..2 added.
    addedCount = size - oldSize + removedCount;
    if (removedCount > 0) {
      fireIntervalRemoved(this, 0, removedCount - 1);
    }
    if (addedCount > 0) {
      fireIntervalAdded(this, oldSize - removedCount, oldSize - removedCount + addedCount - 1);
    }
  }

  public MidiHandler getHandler() {
    return handler;
  }

  public MidiFilter getFilter() {
    return filter;
  }

  public void setFilter(final MidiFilter filter) {
    if (filter == null) {
      throw new IllegalArgumentException("filter must not be null");
    }
    this.filter = filter;
  }

}
