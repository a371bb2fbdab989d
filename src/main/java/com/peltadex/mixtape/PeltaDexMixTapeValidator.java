/*
 * Scores a mix tape as a weighted error sum where lower is better: validate reads each entry's BPM
 * and RMS through getBpm and getRms, and computeError penalizes jumps between neighbouring entries
 * and gaps from the requested start and end values. A missing entry or missing audio data becomes
 * NaN, which computeError turns into the full maximum penalty.
 */
package com.peltadex.mixtape;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;

public class PeltaDexMixTapeValidator implements MixTapeValidator {
	/**
	 * Caps any single BPM or RMS error, and also scales start and end errors into the range 0 to 1
	 * before weighting.
	 */
	private final double bpmMaximum, rmsMaximum;
	
	public PeltaDexMixTapeValidator(double bpmMaximum, double rmsMaximum) {
		this.bpmMaximum = bpmMaximum;
		this.rmsMaximum = rmsMaximum;
	}

	@Override
	public double validate(MediaEntry[] mixtape, MixTapeGeneratorOptions options) {
		final int count = mixtape.length;
		// An empty tape has no score and yields NaN rather than zero.
		if(count < 1) {
			return Double.NaN;
		}
		
		double bpmMax = bpmMaximum;
		double bpmDiffError = 0.0;
		double bpmFirst = getBpm(mixtape[0]);
		double bpmLast = getBpm(mixtape[count-1]);
		if(options.getBpmWheight() > 0.0) {
			double bpmPrevious = bpmFirst;
			double bpmDiff = 0.0;
			for(int i=1; i<count; i++) {
				double bpm = getBpm(mixtape[i]);
				bpmDiff += computeError(bpmPrevious, bpm, bpmMax);
				bpmPrevious = bpm;
			}
			// Divides by count, not by the number of pairs; e.g. BPMs 120, 124, 130 with maximum
			// 10 and weight 1 give (4 + 6) / 3 ≈ 3.33.
			bpmDiffError = options.getBpmWheight() * bpmDiff / count;
		}
		
		double bpmStartError = 0.0;
		double bpmStart = options.getStartBpm();
		if(bpmStart > 0.0) {
			// Dividing by bpmMax maps the capped error to 0..1, so a start of 100 against a first
			// BPM of 105 with maximum 10 costs half the start weight.
			double error = computeError(bpmStart, bpmFirst, bpmMax) * options.getStartBpmWheight() / bpmMax;
			// Only positive results count, so a zero or negative weight adds nothing.
			if(error > 0.0) {
				bpmStartError = error;
			}
		}
		double bpmEndError = 0.0;
		double bpmEnd = options.getEndBpm();
		if(bpmEnd > 0.0) {
			double error = computeError(bpmLast, bpmEnd, bpmMax) * options.getEndBpmWheight() / bpmMax;
			if(error > 0.0) {
				bpmEndError = error;
			}
		}
		
		double rmsMax = rmsMaximum;
		double rmsDiffError = 0.0;
		double rmsFirst = getRms(mixtape[0]);
		double rmsLast = getRms(mixtape[count-1]);
		if(options.getRmsWheight() > 0.0) {
			double rmsPrevious = rmsFirst;
			double rmsDiff = 0.0;
			for(int i=1; i<count; i++) {
				double rms = getRms(mixtape[i]);
				rmsDiff += computeError(rmsPrevious, rms, rmsMax);			
				rmsPrevious = rms;
			}
			rmsDiffError = options.getRmsWheight() * rmsDiff / count;
		}
		
		double rmsStartError = 0.0;
		double rmsStart = options.getStartRms();
		if(rmsStart > 0.0) {
			double error = computeError(rmsStart, rmsFirst, rmsMax) * options.getStartRmsWheight() / rmsMax;
			if(error > 0.0) {
				rmsStartError = error;
			}
		}
		double rmsEndError = 0.0;
		double rmsEnd = options.getEndRms();
		if(rmsEnd > 0.0) {
			double error = computeError(rmsLast, rmsEnd, rmsMax) * options.getEndRmsWheight() / rmsMax;
			if(error > 0.0) {
				rmsEndError = error;
			}
		}
		
		double totalError = bpmDiffError+bpmStartError+bpmEndError+rmsDiffError+rmsStartError+rmsEndError;
		
		return totalError;
	}

	protected double getBpm(MediaEntry me) {
		if(me != null) {
			AudioEntry ae = me.getAudioEntry();
			if(ae != null) {
				return ae.getBpm();
			}
		}
		// NaN marks a missing entry or missing audio data.
		return Double.NaN;
	}

	protected double getRms(MediaEntry me) {
		if(me != null) {
			AudioEntry ae = me.getAudioEntry();
			if(ae != null) {
				return ae.getRms();
			}
		}
		return Double.NaN;
	}

	/**
	 * Returns the absolute difference capped at maximum; a value that is not positive, including
	 * NaN, counts as the full maximum.
	 */
	protected double computeError(double first, double second, double maximum) {
		if(first > 0.0 && second > 0.0) {
			double x = Math.abs(second - first);
			if(x <= 0.0) {
				// perfect match
				return 0.0;
			}
			else if(x < maximum) {
				// difference starts to matter
				return x;
			}
		}
		// no match at all / not computable
		return maximum;
	}
}
