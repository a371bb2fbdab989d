/*
 * Stores signed 64-bit big-endian samples in a byte array and converts them to and from floating
 * point scaled by 2^63. Each protected accessor reads or writes eight bytes from byte offset o,
 * highest-order byte first. set copies raw bytes when the source has the same encoding and
 * otherwise goes to the superclass.
 */
package com.dravivik.util.sound;

public class Int64MsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
    private static final double MUL = 9223372036854775808.0;
    private static final long MAX = Long.MAX_VALUE;

    public Int64MsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
        super(channels, frameRate, samples, SampleTypes.Int64Msb, arr);
    }

    @Override
    protected double getD(int o) {
        // Only the first byte is read signed. Casting it to long before the shift by 56 puts its
        // sign in bit 63, and the other seven bytes are masked to 0 to 255.
        return (((arr[o + 7] & 0xffL) |
                ((arr[o + 6] & 0xffL) << 8) |
                ((arr[o + 5] & 0xffL) << 16) |
                ((arr[o + 4] & 0xffL) << 24) |
                ((arr[o + 3] & 0xffL) << 32) |
                ((arr[o + 2] & 0xffL) << 40) |
                ((arr[o + 1] & 0xffL) << 48) |
                (((long) arr[o]) << 56))) / MUL;
    }

    @Override
    protected float getF(int o) {
        return (float) (((arr[o + 7] & 0xffL) |
                ((arr[o + 6] & 0xffL) << 8) |
                ((arr[o + 5] & 0xffL) << 16) |
                ((arr[o + 4] & 0xffL) << 24) |
                ((arr[o + 3] & 0xffL) << 32) |
                ((arr[o + 2] & 0xffL) << 40) |
                ((arr[o + 1] & 0xffL) << 48) |
                (((long) arr[o]) << 56)) / MUL);
    }

    @Override
    protected void setD(int o, double v) {
        // Clamping before scaling makes out-of-range input saturate at full scale, so 1.0 rounds
        // to Long.MAX_VALUE. For example, 0.5 gives 2^62, written as 0x40 followed by seven zero
        // bytes.
        if (v > 1.0) {
            v = 1.0;
        } else if (v < -1.0) {
            v = -1.0;
        }
        long x = Math.round(v * MUL);
        arr[o] = (byte) (x >> 56);
        arr[o + 1] = (byte) (x >> 48);
        arr[o + 2] = (byte) (x >> 40);
        arr[o + 3] = (byte) (x >> 32);
        arr[o + 4] = (byte) (x >> 24);
        arr[o + 5] = (byte) (x >> 16);
        arr[o + 6] = (byte) (x >> 8);
        arr[o + 7] = (byte) (x >> 0);
    }

    @Override
    protected void setF(int o, float v) {
        if (v > 1.0F) {
            v = 1.0F;
        } else if (v < -1.0F) {
            v = -1.0F;
        }
        // This matches setD apart from the float parameter. The product is a double, so Math.round
        // yields a long and the scaling adds no float rounding.
        long x = Math.round(v * MUL);
        arr[o] = (byte) (x >> 56);
        arr[o + 1] = (byte) (x >> 48);
        arr[o + 2] = (byte) (x >> 40);
        arr[o + 3] = (byte) (x >> 32);
        arr[o + 4] = (byte) (x >> 24);
        arr[o + 5] = (byte) (x >> 16);
        arr[o + 6] = (byte) (x >> 8);
        arr[o + 7] = (byte) (x >> 0);
    }

    @Override
    public void set(final int i, final SampleBuffer src, final int off, final int len) {
        if (src instanceof Int64MsbByteArraySampleBuffer) {
            final Int64MsbByteArraySampleBuffer s = (Int64MsbByteArraySampleBuffer) src;
            // Shifting by 3 turns sample indices into byte offsets at eight bytes per sample.
            System.arraycopy(s.arr, off << 3, arr, i << 3, len << 3);
        } else {
            super.set(i, src, off, len);
        }
    }
}
