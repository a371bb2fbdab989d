/*
 * Picks playback entries at random without repeating a resource until every resource has been
 * played. The set of processed resources records each entry that is chosen or set as current. Once
 * no unplayed resource remains, that set is cleared; in any loop mode other than none, a second
 * pass then starts over.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaPlayerContext;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ShuffledEntryOrder extends AbstractEntryOrder
{
	private final MediaPlayerContext playerContext;
	/**
	 * Upper bound on how many unplayed entries the scan may pass before choosing one.
	 */
	private static final int MAX_RANDOM_BEST_COUNT = 10;
	private Random shuffleRandom;
	private Set processedResources;
	
	public ShuffledEntryOrder(MediaPlayerContext playerContext)
	{
		super();
		if (playerContext == null)
		{
			throw new NullPointerException("playerContext");
		}
		this.playerContext = playerContext;
		this.shuffleRandom = new Random();
		this.processedResources = new HashSet();
	}
	
	public synchronized void setCurrentEntry(MediaCrateEntry entry)
	{
		super.setCurrentEntry(entry);
		if (entry != null)
		{
			Resource resource = entry.getResource();
			if (resource != null)
			{
				// Entries chosen directly, not only shuffled ones, count as played.
				processedResources.add(resource);
			}
		}
	}
	
	/**
	 * Both directions pick a new random entry, so going back does not return to the previous
	 * entry.
	 */
	public MediaCrateEntry skipPrevEntry()
	{
		return skipShuffledEntry();
	}
	
	public MediaCrateEntry skipNextEntry()
	{
		return skipShuffledEntry();
	}
	
	protected synchronized MediaCrateEntry skipShuffledEntry()
	{
		// second pass only after all resources were played and the history was cleared
		for(int x=0;x<2;x++)
		{
			int entryCount = playerContext.getEntryCount();
			if (entryCount < 1) 
			{
				currentEntry = null;
				currentIndex = -1;
				return null;
			}
			int index = shuffleRandom.nextInt(entryCount);
			MediaCrateEntry bestEntry = null;
			Resource bestResource = null;
			int bestIndex = -1;
			int bestCount = 0;
			// The scan starts at a random index and moves forward circularly, choosing the
			// (bestRandom+1)th unplayed entry it meets, or the last one found if there are fewer.
			// Example: with 4 entries, bestRandom 2, a start at index 3 and nothing played yet, it
			// visits 3, 0 and 1 and picks index 1.
			int bestRandom = shuffleRandom.nextInt(MAX_RANDOM_BEST_COUNT) % entryCount;
			MediaCrateEntry entry = null;
			Resource resource = null;
			for(int i=0;i<entryCount;i++)
			{
				entry = playerContext.getEntryAt(index);
				if (entry != null)
				{
					resource = entry.getResource();
					if (resource != null && !processedResources.contains(resource))
					{
						bestEntry = entry;
						bestResource = resource;
						bestIndex = index;
						bestCount++;
						if (bestCount > bestRandom)
						{
							break;
						}
						index = (index + 1) % entryCount;
						continue;
					}
				}
				index = (index + 1) % entryCount;
			}
			if (bestEntry != null)
			{
				processedResources.add(bestResource);
				currentEntry = bestEntry;
				currentIndex = bestIndex;
				return bestEntry;
			}
			// No unplayed resource remains, so the history is reset; with LOOP_MODE_NONE the
			// method returns null instead of starting a second pass.
			processedResources.clear();
			if (loopMode == LOOP_MODE_NONE)
			{
				break;
			}
		}
		currentEntry = null;
		currentIndex = -1;
		return null;
	}
}
