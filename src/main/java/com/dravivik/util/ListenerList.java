package com.dravivik.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe list of listeners; {@link #array()} gives a snapshot to notify.
 */
public class ListenerList<T> {

	private final Class<T> type;
	private final List<T> listeners = new ArrayList<T>();

	public ListenerList(Class<T> type) {
		this.type = type;
	}

	public synchronized void add(T listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public synchronized void remove(T listener) {
		listeners.remove(listener);
	}

	/** @return the listeners now, as an array of the listener type */
	public synchronized T[] array() {
		T[] arr = (T[]) Array.newInstance(type, listeners.size());
		return listeners.toArray(arr);
	}
}
