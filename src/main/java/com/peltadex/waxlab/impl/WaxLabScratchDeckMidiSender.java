package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.AsyncMidiProcessor;
import com.peltadex.midi.common.MidiTriggerEvent;
import com.peltadex.midi.common.MidiTriggerEventTarget;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchDeckListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the MIDI triggers of a scratch deck's line (e.g. to light a controller's buttons) when the
 * deck reports a state change. The event names are those of DefaultTimecodeLine.createMidiEvents;
 * indices given by the deck are 0-based, the names 1-based. The messages go out through an
 * AsyncMidiProcessor, so the deck's threads never wait for the MIDI output.
 */
public class WaxLabScratchDeckMidiSender implements ScratchDeckListener {
	private static final Logger logger = Logger
		.getLogger(WaxLabScratchDeckMidiSender.class.getName());

	private static final String[] PITCH_MODES = {
		"Normal", "Custom", "BPM", "Deck",
	};

	private static final String[] SCRATCH_MODES = {
		"Internal", "Relative", "Absolute", "Splatter", "Ultimate",
	};

	protected final WaxLabScratchDeck deck;

	protected final AsyncMidiProcessor asyncMidiProcessor;

	protected final MidiTriggerEventTarget triggerTarget;

	/**
	 * Event name to trigger event; replaced as a whole by setMidiTriggers.
	 */
	private volatile Map events = new HashMap();

	/**
	 * Constructor.
	 *
	 * @param deck the deck whose events are sent
	 * @param asyncMidiProcessor queue the messages go through
	 */
	public WaxLabScratchDeckMidiSender(WaxLabScratchDeck deck,
		AsyncMidiProcessor asyncMidiProcessor)
	{
		this.deck = deck;
		this.asyncMidiProcessor = asyncMidiProcessor;
		this.triggerTarget = new MidiTriggerEventTarget();
	}

	/**
	 * Groups the triggers by their event name.
	 *
	 * @param triggers triggers of the scratch line (may be null)
	 */
	public synchronized void setMidiTriggers(MidiTrigger[] triggers) {
		Map lists = new HashMap();
		int num = (triggers == null) ? 0 : triggers.length;
		for (int i = 0; i < num; i++) {
			MidiTrigger trigger = triggers[i];
			String event = (trigger == null) ? null : trigger.getEvent();
			if (event == null) continue;
			List list = (List) lists.get(event);
			if (list == null) {
				list = new ArrayList();
				lists.put(event, list);
			}
			list.add(trigger);
		}
		Map newEvents = new HashMap();
		Iterator it = lists.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			List list = (List) entry.getValue();
			MidiTriggerEvent event = new MidiTriggerEvent(this.triggerTarget);
			event.setMidiTriggers((MidiTrigger[]) list.toArray(new MidiTrigger[list.size()]));
			newEvents.put(entry.getKey(), event);
		}
		this.events = newEvents;
	}

	/**
	 * Sets the processor the messages go to; null stops sending. Messages already queued still
	 * reach the previous processor.
	 *
	 * @param targetMidiProcessor to set
	 */
	public synchronized void setTargetMidiProcessor(MidiProcessor targetMidiProcessor) {
		if (targetMidiProcessor != null) {
			this.asyncMidiProcessor.setTarget(targetMidiProcessor);
			this.asyncMidiProcessor.start();
			this.triggerTarget.setTargetProcessor(this.asyncMidiProcessor);
		} else {
			this.triggerTarget.setTargetProcessor(null);
		}
	}

	/**
	 * Fires the triggers of the named event, if any.
	 */
	protected void send(String eventName) {
		MidiTriggerEvent event = (MidiTriggerEvent) this.events.get(eventName);
		if (event == null) return;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.deck.getName() + ": " + eventName);
		}
		event.fire();
	}

	/**
	 * Sends "Deactivated" for every other mode first, then "Activated" for the given one.
	 */
	protected void sendMode(String prefix, String[] modes, int mode) {
		for (int i = 0; i < modes.length; i++) {
			if (i != mode) {
				send(prefix + "Deactivated-" + modes[i]);
			}
		}
		if ((mode >= 0) && (mode < modes.length)) {
			send(prefix + "Activated-" + modes[mode]);
		}
	}

	public void deckStarted(ScratchDeck deck) {
		send("DeckStarted");
	}

	public void deckStopped(ScratchDeck deck) {
		send("DeckStopped");
	}

	public void scratchPlayerChanged(ScratchDeck deck) {
	}

	public void scratchResourceWillChange(ScratchDeck deck) {
	}

	public void scratchResourceHasChanged(ScratchDeck deck) {
	}

	/**
	 * @param scratchMode a TimecodeDecoder.MODE_* value
	 */
	public void scratchModeChanged(ScratchDeck deck, int scratchMode) {
		sendMode("ScratchMode", SCRATCH_MODES,
			(scratchMode >= TimecodeDecoder.MODE_INTERNAL) ? scratchMode : -1);
	}

	/**
	 * @param pitchMode an AudioScratchPlayer.PITCH_MODE_* value
	 */
	public void pitchModeChanged(ScratchDeck deck, int pitchMode) {
		sendMode("PitchMode", PITCH_MODES,
			(pitchMode >= AudioScratchPlayer.PITCH_MODE_NORMAL) ? pitchMode : -1);
	}

	public void primaryPitchChanged(ScratchDeck deck, double pitch) {
	}

	public void secondaryPitchChanged(ScratchDeck deck, double pitch) {
	}

	public void slipModeEnabled(ScratchDeck deck) {
		send("SlipModeEnabled");
	}

	public void slipModeDisabled(ScratchDeck deck) {
		send("SlipModeDisabled");
	}

	public void beatJumpEnabled(ScratchDeck deck) {
		send("BeatJumpEnabled");
	}

	public void beatJumpDisabled(ScratchDeck deck) {
		send("BeatJumpDisabled");
	}

	public void jumpBeatsChanged(ScratchDeck deck) {
	}

	public void censorActivated(ScratchDeck deck) {
		send("CensorActivated");
	}

	public void censorDeactivated(ScratchDeck deck) {
		send("CensorDeactivated");
	}

	public void goofyModeActivated(ScratchDeck deck) {
	}

	public void goofyModeDeactivated(ScratchDeck deck) {
	}

	public void cuePointAdded(ScratchDeck deck, int cueId) {
		send("CuePointAdded-" + (cueId + 1));
	}

	public void cuePointRemoved(ScratchDeck deck, int cueId) {
		send("CuePointRemoved-" + (cueId + 1));
	}

	public void cuePointChanged(ScratchDeck deck, int cueId) {
	}

	public void loopRollStarted(ScratchDeck deck, int beatCount) {
		send("LoopRollStarted-" + (beatCount + 1));
	}

	public void loopRollStopped(ScratchDeck deck, int beatCount) {
		send("LoopRollStopped-" + (beatCount + 1));
	}

	public void autoLoopStarted(ScratchDeck deck, int beatIndex) {
		send("AutoLoopStarted-" + (beatIndex + 1));
	}

	public void autoLoopStopped(ScratchDeck deck, int beatIndex) {
		send("AutoLoopStopped-" + (beatIndex + 1));
	}

	public void sliceBeatsChanged(ScratchDeck deck) {
	}

	public void beatSlicerEnabled(ScratchDeck deck) {
	}

	public void beatSlicerDisabled(ScratchDeck deck) {
	}

	public void beatSlicerStarted(ScratchDeck deck) {
		send("BeatSlicerStarted");
	}

	public void beatSlicerStopped(ScratchDeck deck) {
		send("BeatSlicerStopped");
	}

	public void beatSlicerLoopModeChanged(ScratchDeck deck, boolean loopModeEnabled) {
		send(loopModeEnabled ? "BeatSlicerLoopActivated" : "BeatSlicerLoopDeactivated");
	}

	public void beatSliceActivated(ScratchDeck deck, int sliceIndex) {
		send("BeatSliceActivated-" + (sliceIndex + 1));
	}

	public void beatSliceEntered(ScratchDeck deck, int sliceIndex) {
		send("BeatSliceEntered-" + (sliceIndex + 1));
	}

	public void beatSliceExited(ScratchDeck deck, int sliceIndex) {
		send("BeatSliceExited-" + (sliceIndex + 1));
	}
}
