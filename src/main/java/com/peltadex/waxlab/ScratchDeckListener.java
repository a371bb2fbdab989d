/*
 * Callbacks through which a ScratchDeck reports its state changes to observers. Every method
 * receives the deck that changed, so one listener can watch several decks, and some also pass the
 * new value or an index such as a cue id, beat count or slice index. Many states arrive as two
 * separate methods, one per direction, so a listener tracking a flag must handle both halves.
 * Extending EventListener fits the usual listener-list pattern.
 */
package com.peltadex.waxlab;

import java.util.EventListener;

public interface ScratchDeckListener extends EventListener
{
	public void deckStarted(ScratchDeck deck);
	public void deckStopped(ScratchDeck deck);
	public void scratchPlayerChanged(ScratchDeck deck);
	/**
	 * Named as the before half of a pair with scratchResourceHasChanged, so state tied to the old
	 * resource can be dropped here and rebuilt in the other call.
	 */
	public void scratchResourceWillChange(ScratchDeck deck);
	public void scratchResourceHasChanged(ScratchDeck deck);
	public void scratchModeChanged(ScratchDeck deck, int scratchMode);
	public void pitchModeChanged(ScratchDeck deck, int pitchMode);
	public void primaryPitchChanged(ScratchDeck deck, double pitch);
	public void secondaryPitchChanged(ScratchDeck deck, double pitch);
	public void slipModeEnabled(ScratchDeck deck);
	public void slipModeDisabled(ScratchDeck deck);
	public void beatJumpEnabled(ScratchDeck deck);
	public void beatJumpDisabled(ScratchDeck deck);
	public void jumpBeatsChanged(ScratchDeck deck);
	public void censorActivated(ScratchDeck deck);
	public void censorDeactivated(ScratchDeck deck);
	public void goofyModeActivated(ScratchDeck deck);
	public void goofyModeDeactivated(ScratchDeck deck);
	public void cuePointAdded(ScratchDeck deck, int cueId);
	public void cuePointRemoved(ScratchDeck deck, int cueId);
	public void cuePointChanged(ScratchDeck deck, int cueId);
	public void loopRollStarted(ScratchDeck deck, int beatCount);
	public void loopRollStopped(ScratchDeck deck, int beatCount);
	public void autoLoopStarted(ScratchDeck deck, int beatIndex);
	public void autoLoopStopped(ScratchDeck deck, int beatIndex);
	public void sliceBeatsChanged(ScratchDeck deck);
	public void beatSlicerEnabled(ScratchDeck deck);
	public void beatSlicerDisabled(ScratchDeck deck);
	public void beatSlicerStarted(ScratchDeck deck);
	public void beatSlicerStopped(ScratchDeck deck);
	/**
	 * Unlike the paired slicer callbacks, loop mode arrives as one method carrying the new flag.
	 */
	public void beatSlicerLoopModeChanged(ScratchDeck deck, boolean loopModeEnabled);
	public void beatSliceActivated(ScratchDeck deck, int sliceIndex);
	public void beatSliceEntered(ScratchDeck deck, int sliceIndex);
	public void beatSliceExited(ScratchDeck deck, int sliceIndex);
}
