/*
 * Fans each MIDI callback out to a fixed array of actions in array order, and joins their names
 * and titles with ", ". The two-argument constructor flattens nested instances, so combining
 * actions repeatedly gives one flat array rather than a chain of wrappers.
 */
package com.peltadex.midi.common;

import javax.sound.midi.MidiMessage;

/**
 * Delegates MIDI input event to an array of event listeners
 */
public final class MultiMidiAction implements com.peltadex.midi.MidiAction {
	private final com.peltadex.midi.MidiAction[] array;
	private final int count;

	/**
	 * Keeps the caller's array itself, so later changes to it show here; a null array throws
	 * NullPointerException.
	 */
	public MultiMidiAction(com.peltadex.midi.MidiAction[] a) {
		array = a;
		count = a.length;
	}

	/**
	 * A null argument is left out, and a MultiMidiAction argument contributes its own actions in
	 * place. For example, a plain a1 and a multi a2 holding x and y give the array [a1, x, y].
	 */
	public MultiMidiAction(com.peltadex.midi.MidiAction a1, com.peltadex.midi.MidiAction a2) {
		int size = 0;

		com.peltadex.midi.MidiAction[] array1 = null;
		com.peltadex.midi.MidiAction[] array2 = null;

		// Determine size of the new array
		if (a1 != null) {
			if (a1 instanceof MultiMidiAction) {
				array1 = ((MultiMidiAction) a1).array;
				size += array1.length;
				// Clearing a1 tells the copy step to use array1 instead of a1.
				a1 = null;
			} else {
				size++;
			}
		}

		if (a2 != null) {
			if (a2 instanceof MultiMidiAction) {
				array2 = ((MultiMidiAction) a2).array;
				size += array2.length;
				a2 = null;
			} else {
				size++;
			}
		}

		// Copy elements into the newly created array
		count = size;
		array = new com.peltadex.midi.MidiAction[count];
		int i = 0;
		if (a1 != null) {
			array[i++] = a1;
		}
		if (array1 != null) {
			System.arraycopy(array1, 0, array, i, array1.length);
			i += array1.length;
		}
		if (a2 != null) {
			array[i++] = a2;
		}
		if (array2 != null) {
			System.arraycopy(array2, 0, array, i, array2.length);
			i += array2.length;
		}
	}

	/**
	 * Actions run in array order; an exception from one propagates and the later actions are not
	 * called.
	 */
	public void invoke(long timestamp, int status, int data1, int data2) {
		int i = 0;
		while (i < count) {
			array[i++].invoke(timestamp, status, data1, data2);
		}
	}

	public void systemExclusive(long timestamp, MidiMessage mm) {
		int i = 0;
		while (i < count) {
			array[i++].systemExclusive(timestamp, mm);
		}
	}

	public String getName() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(array[i].getName());
		}
		return sb.toString();
	}

	public String getTitle() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(array[i].getTitle());
		}
		return sb.toString();
	}

	/**
	 * Returns a copy so that callers cannot change the shared array.
	 */
	public com.peltadex.midi.MidiAction[] getActions() {
		com.peltadex.midi.MidiAction[] newArray = new com.peltadex.midi.MidiAction[count];
		System.arraycopy(array, 0, newArray, 0, count);
		return newArray;
	}
}
