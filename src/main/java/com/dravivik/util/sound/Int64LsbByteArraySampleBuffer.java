/*
 * Stores signed 64-bit little-endian samples in a byte array and converts them to and from
 * floating point scaled by 2^63. Each protected accessor reads or writes eight bytes from byte
 * offset o, lowest-order byte first. set copies raw bytes when the source has the same encoding
 * and otherwise goes to the superclass.
 */
package com.dravivik.util.sound;

public class Int64LsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
    /**
     * This is 2^63, so Long.MIN_VALUE reads as -1.0. A double keeps only 53 significant bits, so
     * low bits of large values are lost, and Long.MAX_VALUE reads back as 1.0.
     */
    private static final double MUL = 9223372036854775808.0;
    private static final long MAX = Long.MAX_VALUE;

    public Int64LsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
        super(channels, frameRate, samples, SampleTypes.Int64Lsb, arr);
    }

    @Override
    protected double getD(int o) {
        // Masking each byte with 0xffL stops sign extension. The byte shifted by 56 still lands in
        // bit 63, so the sign comes out right with no extra step.
        return (((arr[o] & 0xffL) |
                ((arr[o + 1] & 0xffL) << 8) |
                ((arr[o + 2] & 0xffL) << 16) |
                ((arr[o + 3] & 0xffL) << 24) |
                ((arr[o + 4] & 0xffL) << 32) |
                ((arr[o + 5] & 0xffL) << 40) |
                ((arr[o + 6] & 0xffL) << 48) |
                ((arr[o + 7] & 0xffL) << 56))) / MUL;
    }

    @Override
    protected float getF(int o) {
        return (float) (((arr[o] & 0xffL) |
                ((arr[o + 1] & 0xffL) << 8) |
                ((arr[o + 2] & 0xffL) << 16) |
                ((arr[o + 3] & 0xffL) << 24) |
                ((arr[o + 4] & 0xffL) << 32) |
                ((arr[o + 5] & 0xffL) << 40) |
                ((arr[o + 6] & 0xffL) << 48) |
                ((arr[o + 7] & 0xffL) << 56)) / MUL);
    }

    @Override
    protected void setD(int o, double v) {
        // The clamp works on the fraction. 1.0 * 2^63 exceeds Long.MAX_VALUE and Math.round
        // saturates it to Long.MAX_VALUE, while -1.0 gives Long.MIN_VALUE exactly. A NaN passes
        // both tests and rounds to 0.
        if (v > 1.0) {
            v = 1.0;
        } else if (v < -1.0) {
            v = -1.0;
        }
        long x = Math.round(v * MUL);
        arr[o] = (byte) (x >> 0);
        arr[o + 1] = (byte) (x >> 8);
        arr[o + 2] = (byte) (x >> 16);
        arr[o + 3] = (byte) (x >> 24);
        arr[o + 4] = (byte) (x >> 32);
        arr[o + 5] = (byte) (x >> 40);
        arr[o + 6] = (byte) (x >> 48);
        arr[o + 7] = (byte) (x >> 56);
    }

    @Override
    protected void setF(int o, float v) {
        if (v > 1.0F) {
            v = 1.0F;
        } else if (v < -1.0F) {
            v = -1.0F;
        }
        // v * MUL is computed in double, so Math.round returns a long here too. Multiplying a
        // float by this power of two is exact.
        long x = Math.round(v * MUL);
        arr[o] = (byte) (x >> 0);
        arr[o + 1] = (byte) (x >> 8);
        arr[o + 2] = (byte) (x >> 16);
        arr[o + 3] = (byte) (x >> 24);
        arr[o + 4] = (byte) (x >> 32);
        arr[o + 5] = (byte) (x >> 40);
        arr[o + 6] = (byte) (x >> 48);
        arr[o + 7] = (byte) (x >> 56);
    }

    @Override
    public void set(final int i, final SampleBuffer src, final int off, final int len) {
        if (src instanceof Int64LsbByteArraySampleBuffer) {
            final Int64LsbByteArraySampleBuffer s = (Int64LsbByteArraySampleBuffer) src;
            // Shifting by 3 turns sample indices into byte offsets at eight bytes per sample.
            System.arraycopy(s.arr, off << 3, arr, i << 3, len << 3);
        } else {
            super.set(i, src, off, len);
        }
    }
}
