package com.peltadex.timecode.impl;

/**
 * LFSR vector-form calculator.
 */
public class Lfsr {
    private final int fwdShft;      // Shift left
    private final int revMask;      // Shift right mask
    private final int fwdTaps;      // Forward taps
    private final int revTaps;      // Reversed taps

    /**
     * Create LFSR vector-form calculator.
     * @param bits Number of bits, 1 to 32, positive.
     * @param taps Tap bitmap, not including the most significant bit.
     */
    public Lfsr(int bits, int taps) {
        // Fewer than one bit collapses to a 1-bit register with no taps, which keeps every shift
        // amount valid.
        if (bits < 1) {
            bits = 1;
            taps = 0;
        }

        // Calculate LFSR forward parameters.
        fwdShft = bits - 1;
        // Bit 0 is always tapped because it is the bit the forward shift drops.
        fwdTaps = taps | 1;

        // Calculate LFSR reverse parameters.
        revMask = (int) ((1L << bits) - 1);
        // The forward taps shift down one here, and the top bit stands in for the dropped bit 0.
        // For 4 bits with taps 0b0010, revTaps = 0b1001.
        revTaps = (taps >> 1) | (1 << fwdShft);
    }

    /**
     * Produce next timecode value.
     * @param tc Current timecode value.
     * @return Next timecode value.
     */
    public int fwd(int tc) {
        // The register shifts right and feeds the tap parity into the top bit. For 4 bits with
        // taps 0b0010, tc 0b0001 gives 0b1000.
        return ((tc >>> 1) | lfsr(tc, fwdTaps) << fwdShft);
    }

    /**
     * Produce previous timecode value.
     * @param tc Current timecode value.
     * @return Previous timecode value.
     */
    public int rev(int tc) {
        // This inverts fwd: rev(fwd(x)) == x for any x that fits in bits. For example, rev(0b1000)
        // gives back 0b0001.
        return ((tc << 1) & revMask) | lfsr(tc, revTaps);
    }

    /**
     * Return the parity of the code bits selected by the tap bitmap.
     *
     * @param code Current timecode value.
     * @param taps Tap bitmap.
     * @return Bitwise XOR of all code bits selected by the taps.
     */
    public static int lfsr(int code, int taps) {
        int xrs = 0;
        // Set bits are counted one by one, and only the low bit of the count matters.
        for (int taken = code & taps; taken != 0; taken >>>= 1)
            xrs += taken & 1;
        return (xrs & 1);
    }
}
