/*
 * Orders media entries for a mix tape by local search. Entries lacking a positive duration, BPM or
 * RMS are set aside. The rest are reordered, pass after pass, so that the validator's score goes
 * down: each pass tries each entry at every position and leaves it where the score was lowest.
 * Passes end when none moves, the timeout is passed after a pass, maxIterations is reached or stop
 * is set. The final order becomes a new crate, optionally followed by the set-aside entries.
 * Progress, error rates and the stop flag are volatile so another thread can read them during
 * generateMixTape.
 */
package com.peltadex.mixtape;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaEntry;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mix Tape Generator for PeltaDex.
 */
public class PeltaDexMixTapeGenerator implements MixTapeGenerator {

	private static final Logger logger = Logger.getLogger( PeltaDexMixTapeGenerator.class.getName() );

	private final Random random;
	private final MixTapeValidator validator;

	private volatile boolean stop;
	private volatile double progress;
	
	/**
	 * Both error rates are NaN until the validator runs. They stay NaN when no validator was
	 * given.
	 */
	private volatile double startErrorRate;
	
	private volatile double currentErrorRate;

	public PeltaDexMixTapeGenerator( Random random, MixTapeValidator validator ) {
		this.random = random;
		this.validator = validator;
	}

	@Override
	public void stop() {
		stop = true;
	}
	
	@Override
	public double getProgress() {
		return progress;
	}
	
	@Override
	public double getStartErrorRate() {
		return startErrorRate;
	}
	
	@Override
	public double getCurrentErrorRate() {
		return currentErrorRate;
	}

	@Override
	public MediaCrate generateMixTape( MediaEntry[] entries, MixTapeGeneratorOptions generatorOptions ) {
		stop = false;
		progress = 0;
		startErrorRate = Double.NaN;
		currentErrorRate = Double.NaN;

		int maxIterations = generatorOptions.getMaxIterations();
		long timeoutMillis = generatorOptions.getTimeoutMillis();

		if( generatorOptions.isShuffleEntries() && random != null ) {
			// This shuffles the caller's array in place.
			shuffleArray( entries, random );
		}

		LinkedList<MediaEntry> validEntries = new LinkedList<MediaEntry>();
		LinkedList<MediaEntry> unusedEntries = new LinkedList<MediaEntry>();
		
		int num = entries.length;
		for( int i=0; i<num; i++ ) {
			MediaEntry me = entries[ i ];
			// Null entries are dropped entirely, counted neither as valid nor as unused.
			if( me != null ) {
				boolean valid = true;
				
				double duration = me.getDuration();
				if( Double.isNaN( duration ) || duration <= 0 ) {
					valid = false;
				}
				
				AudioEntry ae = me.getAudioEntry();
				if( ae == null ) {
					valid = false;
				} else {

					double bpm = ae.getBpm();
					if( Double.isNaN( bpm ) || bpm <= 0 ) {
						valid = false;
					}
					
					double rms = ae.getRms();
					if( Double.isNaN( rms ) || rms <= 0 ) {
						valid = false;
					}
				}

				if( valid ) {
					validEntries.add( me );
				} else {
					unusedEntries.add( me );
				}
				
			}
		}

		int validCount = validEntries.size();
		MediaEntry[] arr = new MediaEntry[ validCount ];
		for( int i=0; i<validCount; i++ ) {
			MediaEntry me = validEntries.get( i );
			arr[ i ] = me;
		}

		int iteration = 0;
		long totalMoveCount = 0;
		
		// Without a validator, the valid entries keep their filtered order (shuffled, if shuffling
		// was requested), and the iteration count stays 0.
		if( validator != null ) {
			double err = validator.validate( arr, generatorOptions );
			startErrorRate = err;
			currentErrorRate = err;

			if( logger.isLoggable( Level.INFO ) ) {
				logger.info( "generateMixTape: Initial error rate=" + err );
			}
			
			int lastIndex = validCount - 1;

			long startTime = System.currentTimeMillis( );
			boolean[] done = new boolean[ validCount ];

			// Progress counts entry visits over all passes. With 10 iterations and 50 entries,
			// visiting i=5 in pass 2 gives (100+5)/500 = 0.21.
			double maxProgress = maxIterations * validCount;
			for( ; iteration < maxIterations && !stop; iteration++ ) {
				double iterProgress = (double) iteration * validCount;
				int moveCount = 0;
				
				Arrays.fill( done, false );
				for( int i=0; i<validCount; i++ ) {
					progress = ( iterProgress + i ) / maxProgress;
					
					if( stop ) {
						break;
					}
					
					if( !done[ i ] ) {

						MediaEntry me = arr[ i ];

						int bestIndex = i;
						// Once the entry is moved to the front, position k in the sweep below
						// matches the original order when k equals i. So starting from index i and
						// the current error means a tie keeps the entry where it was, as long as
						// validate is deterministic.
						double bestError = err;

						// Move the item to the front.
						if( i > 0 ) {
							// This shifts arr[0..i-1] up by one so the entry can sit at index 0
							// while the others keep their relative order.
							System.arraycopy( arr, 0, arr, 1, i );
							arr[ 0 ] = me;
						}
						
						// Shift everything down one, moving the item each time to calculate the error rate.
						for( int k=0; k<lastIndex; k++ ) {
							double err2 = validator.validate( arr, generatorOptions );
							if( err2 < bestError ) {
								bestIndex = k;
								bestError = err2;
							}
							
							arr[ k ] = arr[ k + 1 ];
							arr[ k + 1 ] = me;
						}
						double errLast = validator.validate( arr, generatorOptions );
						if( errLast < bestError ) {
							bestIndex = lastIndex;
							bestError = errLast;
						}
						
						// The item is now at the end; move it back to the best position.
						if( bestIndex != lastIndex ) {
							// Entries from bestIndex up to lastIndex-1 shift up one to reopen the
							// slot. For example, with 5 entries and bestIndex 1, three entries
							// move from indices 1..3 to 2..4.
							System.arraycopy( arr, bestIndex, arr, bestIndex + 1, lastIndex - bestIndex );
							arr[ bestIndex ] = me;
						}

						if( bestIndex != i ) {
							if( bestIndex < i ) {
								// The done flags follow the entries that shifted up. After i-- and
								// the loop's i++, index i is visited again; it now holds the entry
								// that was at i-1 and is tried only if its flag is still false.
								System.arraycopy( done, bestIndex, done, bestIndex + 1, i - bestIndex );
								i--;
							} else {
								// The done flags move with the entries shifted down by one, and i
								// is visited again, now holding the entry that was at i+1.
								System.arraycopy( done, i + 1, done, i, bestIndex - i );
								i--;
							}
							
							// The moved entry is marked at its new index so later visits in this
							// pass skip it.
							done[ bestIndex ] = true;
							
							err = bestError;
							moveCount++;
							
							currentErrorRate = err;
						}
						
					}
				}
				
				long ms = System.currentTimeMillis( ) - startTime;

				if( logger.isLoggable( Level.INFO ) ) {
					logger.info( "generateMixTape: iteration=" + iteration + ", elapsed=" + ms + ", moves=" + moveCount + ", error=" + (Math.round( err * 10000.0 ) / 10000.0) );
				}

				// The timeout is checked only after a whole pass, so the last pass can run past
				// it.
				if( ms > timeoutMillis ) {
					logger.info( "generateMixTape: timeout: " + ms + " > " + timeoutMillis );
					break;
				}

				// A pass with no moves means no single-entry move lowers the score, so further
				// passes would change nothing.
				if( moveCount <= 0 ) {
					break;
				} else {
					totalMoveCount = totalMoveCount + moveCount;
				}
			}

			long endTime = System.currentTimeMillis( );
			long totalTime = endTime - startTime;

			if( logger.isLoggable( Level.INFO ) ) {
				logger.info( "generateMixTape: Final error rate=" + err + " (" + totalMoveCount + " moves in " + totalTime + " ms." );
			}
			
		}

		progress = 1.0;

		if( logger.isLoggable( Level.INFO ) ) {
			logger.info( "generateMixTape: validEntries=" + validEntries.size() + ", unusedEntries=" + unusedEntries.size() + ", iterations=" + iteration + " / " + maxIterations );
		}

		// The crate gets a null id and takes its name from the options.
		String crateId = null;
		String crateName = generatorOptions.getName();
		DefaultMediaCrate mixTapeCrate = new DefaultMediaCrate( crateId, crateName );
		
		for( int i=0; i<validCount; i++ ) {
			MediaEntry me = arr[ i ];
			
			// Entries without a resource are left out of the crate.
			Resource resource = (me == null ? null : me.getResource() );
			if( resource != null ) {
				mixTapeCrate.addEntry( new DefaultMediaCrateEntry( mixTapeCrate, resource ) );
			}
		}

		boolean appendUnused = generatorOptions.isAppendUnusedEntries();
		if( appendUnused ) {
			// Unused entries are appended in the order they had after any shuffle, not reordered
			// by the validator.
			for( MediaEntry me : unusedEntries ) {
				Resource resource = me.getResource();
				if( resource != null ) {
					mixTapeCrate.addEntry( new DefaultMediaCrateEntry( mixTapeCrate, resource ) );
				}
			}
		}

		return mixTapeCrate;
	}

	/**
	 * A Fisher–Yates shuffle. Each index i swaps with a random index from i to num-1; with num 4
	 * and i 1, nextInt(3) gives 0 to 2, so r is 1 to 3.
	 */
	protected void shuffleArray( Object[] arr, Random random ) {
		int num = arr.length;
		for( int i=0; i<num; i++ ) {
			int r = i + random.nextInt( num - i );
			if( r != i ) {
				Object o = arr[ i ];
				arr[ i ] = arr[ r ];
				arr[ r ] = o;
			}
		}
	}
}
