/*
 * Writes a formatted log record to a java.util.logging Logger for each MIDI message that passes a
 * filter, at a configurable level. The default constructor logs at INFO, uses the shared default
 * formatter and the spam filter. Every setter rejects null with IllegalArgumentException, so
 * logger, level, formatter and filter are never null after construction.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

public class MidiLogger implements MidiListener {

	private Logger logger;
	private Level level;
	private MidiFormatter formatter;
	private MidiFilter filter;
	
	public MidiLogger() {
		// The logger is named after the runtime class, so a subclass logs under its own name.
		this.setLogger(Logger.getLogger(this.getClass().getName()));
		this.setLevel(Level.INFO);
		this.setFormatter(DefaultMidiFormatter.getSharedInstance());
		this.setFilter(MidiFilter.SPAM_FILTER);
	}
	
	public MidiLogger(Logger logger, Level level, MidiFormatter formatter, MidiFilter filter) {
		this.setLogger(logger);
		this.setLevel(level);
		this.setFormatter(formatter);
		this.setFilter(filter);
	}

	@Override
	public void send(MidiEvent event) {
		// The level check comes first, so filtering and formatting are skipped when the logger
		// would drop the record.
		if (logger.isLoggable(level)) {
			if (filter.accept(event.getMessage())) {
				logger.log(level, formatter.formatMidiEvent(event));
			}
		}
	}

	@Override
	public void send(MidiMessage message, long time) {
		if (logger.isLoggable(level)) {
			if (filter.accept(message)) {
				logger.log(level, formatter.formatMidiEvent(message, time));
			}
		}
	}

	
	public MidiFilter getFilter() {
		return filter;
	}

	public void setFilter(MidiFilter filter) {
		if (filter == null) {
			throw new IllegalArgumentException("filter must not be null");
		}
		this.filter = filter;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		if (logger == null) {
			throw new IllegalArgumentException("logger must not be null");
		}
		this.logger = logger;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		if (level == null) {
			throw new IllegalArgumentException("level must not be null");
		}
		this.level = level;
	}

	public MidiFormatter getFormatter() {
		return formatter;
	}

	public void setFormatter(MidiFormatter formatter) {
		if (formatter == null) {
			throw new IllegalArgumentException("formatter must not be null");
		}
		this.formatter = formatter;
	}

}
