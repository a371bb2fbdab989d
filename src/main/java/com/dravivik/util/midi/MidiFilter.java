/*
 * Predicates that decide whether a MIDI message passes, given either its raw status and data bytes
 * or a whole MidiMessage. Two shared ready-made filters are provided: one drops Active Sensing and
 * Timing Clock, and the other passes everything.
 */
package com.dravivik.util.midi;

import javax.sound.midi.MidiMessage;

/**
 * Интерфейс для фильтрации MIDI событий.
 *
 */
public interface MidiFilter {
    	
	public boolean accept(int status);	
	
	public boolean accept(int status, int data1);
	
	public boolean accept(int status, int data1, int data2);
	
	public boolean accept(MidiMessage msg);
	
	public static final SpamFilter SPAM_FILTER = new SpamFilter();
	
	public static final AcceptAllFilter ACCEPT_ALL_FILTER = new AcceptAllFilter();
	
	/**
	 * Judges by the status byte alone; every overload funnels into accept(int), so data bytes
	 * never change the outcome.
	 */
	public static class SpamFilter implements MidiFilter {
		public SpamFilter() {
		}
		public boolean accept(int status) {
			switch (status) {
				case 0xFE: /* Active Sensing */
				case 0xF8: /* Timing Clock */
					return false;
			}	
			return true;
		}
		public boolean accept(int status, int data1) {
			return this.accept(status);			
		}
		public boolean accept(int status, int data1, int data2) {
			return this.accept(status);
		}
		public boolean accept(MidiMessage msg) {
			return this.accept(msg.getStatus());
		}
	}
	
	/**
	 * Returns true from every overload, for callers that need a filter but want no filtering.
	 */
	public static class AcceptAllFilter implements MidiFilter {
		public AcceptAllFilter() {
		}
		public boolean accept(int status) {
			return true;
		}
		public boolean accept(int status, int data1) {
			return true;
		}
		public boolean accept(int status, int data1, int data2) {
			return true;
		}
		public boolean accept(MidiMessage msg) {
			return true;
		}
	}
}
