package com.dravivik.util.sound;

/**
 * An interface for performing FFT and IFFT on sample data. 
 *  
 */
public interface FFT {

    /**
     * Performs a Fast Fourier Transform (FFT) on the input arrays.
     *
     * @param real The real part of the input data (will be overwritten with the result).
     * @param imag The imaginary part of the input data (will be overwritten with the result).
     */
	void fft(double[] real, double[] imag);

    /**
     * Performs an Inverse Fast Fourier Transform (IFFT) on the input arrays.
     *
     * @param real The real part of the input data (will be overwritten with the result).
     * @param imag The imaginary part of the input data (will be overwritten with the result).
     */
	void ifft(double[] real, double[] imag);

}
