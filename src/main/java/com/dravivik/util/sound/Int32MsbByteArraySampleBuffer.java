/*
 * Stores signed 32-bit big-endian samples in a byte array and converts them to and from floating
 * point scaled by 2^31. Each protected accessor reads or writes four bytes from byte offset o. set
 * copies raw bytes when the source has the same encoding and otherwise goes to the superclass.
 */
package com.dravivik.util.sound;

public class Int32MsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
    /**
     * This is 2^31, the magnitude of Integer.MIN_VALUE, so dividing by it maps -2147483648 to
     * exactly -1.0.
     */
    private static final double MUL = 2147483648.0;
    private static final int MAX = Integer.MAX_VALUE;
    private static final int MIN = Integer.MIN_VALUE;

    public Int32MsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
        super(channels, frameRate, samples, SampleTypes.Int32Msb, arr);
    }

    @Override
    protected double getD(int o) {
        // The top byte is left unmasked so its sign carries through the shift: bytes 0x80,0,0,0
        // give -2147483648 and -1.0.
        return (long) (((arr[o + 3] & 0xff) |
                ((arr[o + 2] & 0xff) << 8) |
                ((arr[o + 1] & 0xff) << 16) |
                (arr[o] << 24))) / MUL;
    }

    @Override
    protected float getF(int o) {
        return (float) (((arr[o + 3] & 0xff) |
                ((arr[o + 2] & 0xff) << 8) |
                ((arr[o + 1] & 0xff) << 16) |
                (arr[o] << 24)) / MUL);
    }

    @Override
    protected void setD(int o, double v) {
        // Full scale overshoots: v = 1.0 rounds to 2147483648, which the clamp lowers to
        // 2147483647. The bytes are then written most significant first.
        long x = Math.round(v * MUL);
        if (x > MAX) {
            x = MAX;
        } else if (x < MIN) {
            x = MIN;
        }
        arr[o] = (byte) (x >> 24);
        arr[o + 1] = (byte) (x >> 16);
        arr[o + 2] = (byte) (x >> 8);
        arr[o + 3] = (byte) (x);
    }

    @Override
    protected void setF(int o, float v) {
        long x = Math.round(v * MUL);
        if (x > MAX) {
            x = MAX;
        } else if (x < MIN) {
            x = MIN;
        }
        arr[o] = (byte) (x >> 24);
        arr[o + 1] = (byte) (x >> 16);
        arr[o + 2] = (byte) (x >> 8);
        arr[o + 3] = (byte) (x);
    }

    @Override
    public void set(final int i, final SampleBuffer src, final int off, final int len) {
        if (src instanceof Int32MsbByteArraySampleBuffer) {
            final Int32MsbByteArraySampleBuffer s = (Int32MsbByteArraySampleBuffer) src;
            // Shifting by 2 turns sample indices into byte offsets at four bytes per sample.
            System.arraycopy(s.arr, off << 2, arr, i << 2, len << 2);
        } else {
            super.set(i, src, off, len);
        }
    }
}
