package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

import java.io.Serializable;

/**
 * Base of the named fader curves. A curve family supplies its shape through
 * {@link #getVolumeImpl(float)} over 0..1; this class places that shape on the fader travel:
 * <ul>
 * <li>below the cut-in position the volume is 0 (the fader has not cut in yet),</li>
 * <li>from cut-in to the decay position the shape runs from its start (0) to its end (1),</li>
 * <li>from the decay position on, the volume is the shape's end value.</li>
 * </ul>
 * A decay at or below the cut-in gives a hard cut at the cut-in position. A new curve has cut-in
 * 0 and decay 1, so its volume is the shape itself.
 */
public abstract class AbstractFaderCurve implements FaderCurve, Serializable, Cloneable {

	private static final long serialVersionUID = 3189442870061583362L;

	private String name;
	private float cutIn = 0f;
	private float decay = 1f;

	protected AbstractFaderCurve() {
		super();
	}

	/**
	 * Gives the volume of the curve's shape for a value from 0 (fader closed) to 1 (fully open).
	 */
	protected abstract float getVolumeImpl(float value);

	// --------------------- FaderCurve ---------------------

	public float getVolume(float position) {
		final float start = cutIn;
		if (position < start) {
			return 0f;
		}
		final float end = decay;
		if (position >= end) {
			return getVolumeImpl(1f);
		}
		return getVolumeImpl((position - start) / (end - start));
	}

	public FaderCurve cloneFaderCurve() throws CloneNotSupportedException {
		return (FaderCurve) super.clone();
	}

	// --------------------- Accessors ---------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the fader position below which the volume is 0.
	 */
	public float getCutIn() {
		return cutIn;
	}

	public void setCutIn(float cutIn) {
		this.cutIn = cutIn;
	}

	/**
	 * @return the fader position from which on the curve gives its full volume.
	 */
	public float getDecay() {
		return decay;
	}

	public void setDecay(float decay) {
		this.decay = decay;
	}

	// --------------------- Object ---------------------

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AbstractFaderCurve other = (AbstractFaderCurve) obj;
		return (name == null ? other.name == null : name.equals(other.name))
		        && Float.compare(cutIn, other.cutIn) == 0
		        && Float.compare(decay, other.decay) == 0;
	}

	@Override
	public int hashCode() {
		int h = getClass().hashCode();
		h = 31 * h + (name == null ? 0 : name.hashCode());
		h = 31 * h + Float.floatToIntBits(cutIn);
		return 31 * h + Float.floatToIntBits(decay);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[name=" + name + "][cutIn=" + cutIn + "][decay=" + decay + "]";
	}
}
