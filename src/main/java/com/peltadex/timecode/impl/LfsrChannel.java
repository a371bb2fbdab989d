package com.peltadex.timecode.impl;

/**
 * Manual state-machine for a single timecode input.
 */
public class LfsrChannel {
    public static final int UNKNOWN = 0;
    public static final int POSITIVE = 1;
    public static final int NEGATIVE = -1;

    // Configuration
    public double threshold;        // Positive/negative threshold.
    /**
     * Each sample, zero moves alpha of the way toward it. With alpha 0.01, the gap closes by 1%
     * per sample.
     */
    public double alpha;            // Rolling average-window scale.
    public double zero;             // Zero-crossing rolling-average.

    // State
    public double ticker;           // Samples ticked in current state.
    public boolean crossed;         // Has just crossed zero-volts.
    public int state;               // Current state: +1=POSITIVE, -1=NEGATIVE, 0=UNKNOWN.
    public double value;            // Last input sample.

    // Results
    public double totalPositive;    // Total samples in positive half-waves.
    public double totalNegative;    // Total samples in negative half-waves.

    // Statistics
    public double countPositive;    // Count of positive half-waves.
    public double countNegative;    // Count of negative half-waves.

    /**
     * The minimums start high and the maximums at 0, so the first recorded length replaces both.
     */
    public double minPositive = 1000000d;
    public double minNegative = 1000000d;
    public double maxPositive = 0;
    public double maxNegative = 0;

    public double minZero;
    public double maxZero;

    /**
     * Create new LfsrChannel processor.
     * @param threshold Swing threshold around calculated average 0-volts.
     * @param alpha Moving window average length-scale.
     */
    public LfsrChannel(double threshold, double alpha) {
        this.threshold = threshold;
        this.alpha = alpha;
        this.state = UNKNOWN;
    }

    /**
     * Process new input sample.
     * @param sample New sample value.
     */
    public void process(double sample) {
        // A half-wave ends only when a sample leaves the band zero ± threshold on the opposite
        // side. Samples inside the band keep the current state, which gives hysteresis.
        if ((sample > zero + threshold) && (state != POSITIVE)) {
            // ticker > 0 skips empty lengths. Leaving UNKNOWN records nothing.
            if ((state == NEGATIVE) && (ticker > 0)) {
                // The first finished negative half-wave is left out of min and max, since
                // totalNegative is still 0 then. It still counts in total and count.
                if (totalNegative > 0) {
                    if (ticker > maxNegative)
                        maxNegative = ticker;
                    if (ticker < minNegative)
                        minNegative = ticker;
                }

                totalNegative += ticker;
                countNegative += 1;
            }

            state = POSITIVE;
            crossed = true;
            // The crossing sample itself is not counted, so crossings at samples 10 and 15 record
            // a length of 4.
            ticker = 0;
        }
        else if ((sample < zero - threshold) && (state != NEGATIVE)) {
            if ((state == POSITIVE) && (ticker > 0)) {
                // The first finished positive half-wave is left out of min and max, but it is
                // still counted in total and count.
                if (totalPositive > 0) {
                    if (ticker > maxPositive)
                        maxPositive = ticker;
                    if (ticker < minPositive)
                        minPositive = ticker;
                }

                totalPositive += ticker;
                countPositive += 1;
            }

            state = NEGATIVE;
            crossed = true;
            ticker = 0;
        }
        else {
            // Still within the current half-wave
            crossed = false;
            ticker += 1;
        }

        // zero is updated after the comparison, so each sample is judged against the average of
        // the samples before it.
        zero += alpha * (sample - zero);

        // Both bounds start at 0, like zero itself.
        if (zero < minZero)
            minZero = zero;
        else if (zero > maxZero)
            maxZero = zero;

        value = sample;
    }

    @Override
    public String toString() {
        // The averages report 0 until a half-wave of that sign completes, which avoids dividing by
        // zero.
        double avgPositive = (countPositive > 0) ? totalPositive / countPositive : 0;
        double avgNegative = (countNegative > 0) ? totalNegative / countNegative : 0;

        StringBuffer sb = new StringBuffer();
        // Values are rounded to three decimals for display.
        sb.append(super.toString() + "[threshold=" +
                Math.round(threshold * 1000) / (double)1000 + ", alpha=" + Math.round(alpha * 1000) / (double)1000);
        sb.append(", zero=" + Math.round(zero * 1000) / (double)1000 + ", ticker=" + ticker + ", crossed=" +
                crossed + ", state=" + state + ", value=" + value);
        sb.append(", minPositive=" + Math.round(minPositive * 1000) / (double)1000);
        sb.append(", avgPositive=" + Math.round(avgPositive * 1000) / (double)1000);
        sb.append(", maxPositive=" + Math.round(maxPositive * 1000) / (double)1000);
        sb.append(", minNegative=" + Math.round(minNegative * 1000) / (double)1000);
        sb.append(", avgNegative=" + Math.round(avgNegative * 1000) / (double)1000);
        sb.append(", maxNegative=" + Math.round(maxNegative * 1000) / (double)1000);
        sb.append(", minZero=" + Math.round(minZero * 1000) / (double)1000);
        sb.append(", maxZero=" + Math.round(maxZero * 1000) / (double)1000);

        return sb.toString();
    }
}
