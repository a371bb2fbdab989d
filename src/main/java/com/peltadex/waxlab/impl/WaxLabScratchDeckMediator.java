package com.peltadex.waxlab.impl;

import com.dravivik.util.media.MediaEntry;

/**
 * Mediator that helps for the communication of all the scratch decks available.<br>
 * This is a singleton.
 * 
 */
public class WaxLabScratchDeckMediator {
	
	/** Unique instance of the mediator. */
	private static volatile WaxLabScratchDeckMediator scratchDeckMediator;
	
	/** All the scratch decks. */
	private volatile WaxLabScratchDeck[] decks = new WaxLabScratchDeck[0];	// For performance reason all the read operations of this array are out-of-lock.
	
	/** Singleton. Return the unique instance of the mediator. */
	protected static WaxLabScratchDeckMediator getInstance() {
		// The field is read once into a local so the unlocked check and the returned value are the
		// same reference.
		WaxLabScratchDeckMediator sdm = scratchDeckMediator;
		
		if (sdm == null) {
			synchronized(WaxLabScratchDeckMediator.class) {
				// Checked again under the class lock: a thread that lost the race returns the
				// instance the winner created instead of making a second one.
				if ((sdm = scratchDeckMediator) == null) scratchDeckMediator = sdm = new WaxLabScratchDeckMediator();	// Singleton.
			}
		}
		return sdm;
	}
	
	/**
	 * Register a new {@link WaxLabScratchDeck}.
	 * 
	 * @param deck The deck to register.
	 */
	public synchronized void registerScratchDeck(WaxLabScratchDeck deck) {
		if (deck == null) return;
		// Mediator synchronized.
		WaxLabScratchDeck[] arr = decks; final int num = arr.length;
		// Registering the same deck twice does nothing. Decks are matched by identity, not
		// equals().
		for (int i = 0; i < num; i++) if (arr[i] == deck) return;	// Use the identity of the deck.
		
		// Create a copy of the array.
		WaxLabScratchDeck[] newDecks = new WaxLabScratchDeck[num + 1];
		System.arraycopy(arr, 0, newDecks, 0, num);
		
		// Add the new deck and replace the array.
		newDecks[num] = deck;
		// Copy-on-write: a published array is never modified, so unlocked readers see either the
		// whole old array or the whole new one.
		decks = newDecks;
	}
	
	/** Unregister a previously registered {@link WaxLabScratchDeck}. */
	public synchronized void unregisterScratchDeck(WaxLabScratchDeck deck) {
		if (deck == null) return;
		// Mediator synchronized.
		WaxLabScratchDeck[] arr = decks; final int num = arr.length;
		for (int i = 0; i < num; i++) {
			if (arr[i] == deck) {
				// Create a copy of the array.
				WaxLabScratchDeck[] newDecks = new WaxLabScratchDeck[num - 1];
				if (i > 0)     System.arraycopy(arr, 0, newDecks, 0, i);
				// Copies the entries on both sides of index i. For example, num=4 and i=1 copies
				// arr[0], then arr[2..3] into newDecks[1..2].
				if (i + 1 < num) System.arraycopy(arr, i + 1, newDecks, i, num - i - 1);
				
				decks = newDecks;
				return;
			}
		}
	}
	
	/**
	 * Notify to the mediator that a {@link MediaEntry} has been changed on the specified {@link WaxLabScratchDeck}.
	 * So we can notify all the other {@link WaxLabScratchDeck}s that they must refresh the ui.
	 * @param deck The deck that has notified the modification of the {@link MediaEntry}.
	 * @param entry The modified {@link MediaEntry}.
	 */
	public void mediaEntryModified(WaxLabScratchDeck deck, MediaEntry entry) {
		if (deck == null || entry == null) return;
		// Mediator out-of-lock.
		WaxLabScratchDeck[] arr = decks; final int num = arr.length;
		for (int i = 0; i < num; i++) {
			// Notify to the other decks of the modification.
			WaxLabScratchDeck other = arr[i];
			// The notifying deck is skipped. Only other decks holding the same entry (by identity)
			// refresh their cue points.
			if (other != deck) {
				MediaEntry me = other.getMediaEntry();
				if (me == entry) other.refreshCuePoints();
			}
		}
	}
	
	/**
	 * Notify other decks they must update their lighting effects.
	 * @param deck The deck that has started the process. On this deck is not propagated.
	 */
	public void refreshOtherDecksLightings(WaxLabScratchDeck deck) {
		// Mediator out-of-lock.
		WaxLabScratchDeck[] arr = decks; final int num = arr.length;
		// A null deck matches no registered deck, so every deck is refreshed.
		for (int i = 0; i < num; i++) {
			WaxLabScratchDeck other = arr[i];
			if (other != deck) other.refreshDeckLightings();
		}
	}
}
