/*
 * Computes an in-place radix-2 transform over n complex values held in parallel real and imag
 * arrays, with n fixed at construction. Each call first reorders the data into bit-reversed order,
 * then runs ln butterfly stages whose span doubles at each stage. The loops count from 1, so every
 * array access subtracts one. fft and ifft differ only in the sign of the twiddle sine, and ifft
 * applies no 1/n scaling, so fft then ifft returns the input multiplied by n.
 */
package com.dravivik.util.sound;

/**
 * An in-place radix-2 FFT implementation.
 *  
 */
public class FFTImpl implements FFT {

	private static final double LOG2 = StrictMath.log(2d);

	private int n;
	private int nv2;
	private int ln;
	
	/**
	 * Planned FFT of a certain length.
	 */
	public FFTImpl(int frames) {
		n = frames;
		nv2 = n/2;
		// ln is log2(n) rounded, e.g. n 1024 gives 10; adding 0.5 keeps a log result just below an
		// integer from truncating one too low.
		ln = (int) (StrictMath.log(n)/LOG2 + 0.5d);
	}

	/** Forward FFT */
	@Override
	public void fft(double[] real, double[] imag) {
		
		int i, j, k, l, le, le1, ip;
		double u_r, u_i, w_r, w_i, t_r, t_i;
		
		/////////////////////////////////////////////////////////////
		/// SCRAMBLE
		/////////////////////////////////////////////////////////////

		j = 1;
		// Bit-reversal permutation: j tracks the reversed counterpart of i, and each pair swaps
		// once, when i<j; for n 8, indices 1 and 4 swap, as binary 001 and 100.
		for (i=1; i<n; i++) {
			if (i<j) {
				t_r = real[i-1];
				t_i = imag[i-1];
				real[i-1] = real[j-1];
				imag[i-1] = imag[j-1];
				real[j-1] = t_r;
				imag[j-1] = t_i;
			}
			// Adds one to j in reversed bit order: set bits are cleared from the top (k = n/2
			// downward) until a clear one is found and set.
			k = nv2;
			while (k<j) {
				j -= k;
				k /= 2;
			}
			j += k;
		}
		
		/////////////////////////////////////////////////////////////
		/// CALCULATE FFT
		/////////////////////////////////////////////////////////////

		for (l=1; l<=ln; l++) {
			
			// le is 2^l, the butterfly span of this stage, and le1 is half of it; e.g. stage 3 has
			// le 8 and le1 4.
			le = (int)(StrictMath.exp(l*LOG2) + 0.5d);
			le1 = le/2;
			u_r = 1d;
			u_i = 0d;
			// w is the step exp(-i*pi/le1); u starts at 1 and is multiplied by w after each j,
			// giving the twiddle for that offset within the span.
			w_r =  StrictMath.cos(StrictMath.PI/le1);
			w_i = -StrictMath.sin(StrictMath.PI/le1);
			
			for (j=1; j<=le1; j++) {
				
				for (i=j; i<=n; i+=le) {
					
					ip = i+le1;
					// t = u times x[ip] as a complex product; the pair then becomes x[i]+t and
					// x[i]-t.
					t_r = real[ip-1]*u_r - u_i*imag[ip-1];
					t_i = imag[ip-1]*u_r + u_i*real[ip-1];
					// The ip entries are written first because they read real[i-1] and imag[i-1]
					// before those are overwritten.
					real[ip-1] = real[i-1] - t_r;
					imag[ip-1] = imag[i-1] - t_i;
					real[i-1]  = real[i-1] + t_r;
					imag[i-1]  = imag[i-1] + t_i;
					
				}
				
				// t_r holds the new real part so that u_i is computed from the old u_r.
				t_r = u_r*w_r - w_i*u_i;
				u_i = w_r*u_i + w_i*u_r;
				u_r = t_r;
				
			}
		}
	}
	
	/**
	 * Reverse FFT
	 */
	@Override public void ifft(double[] real, double[] imag) {
		
		int i, j, k, l, le, le1, ip;
		double u_r, u_i, w_r, w_i, t_r, t_i;
		
		/////////////////////////////////////////////////////////////
		/// SCRAMBLE
		/////////////////////////////////////////////////////////////

		j = 1;
		for (i=1; i<n; i++) {
			if (i<j) {
				t_r = real[i-1];
				t_i = imag[i-1];
				real[i-1] = real[j-1];
				imag[i-1] = imag[j-1];
				real[j-1] = t_r;
				imag[j-1] = t_i;
			}
			k = nv2;
			while (k<j) {
				j -= k;
				k /= 2;
			}
			j += k;
		}
		
		/////////////////////////////////////////////////////////////
		/// CALCULATE FFT
		/////////////////////////////////////////////////////////////

		for (l=1; l<=ln; l++) {
			
			le = (int)(StrictMath.exp(l*LOG2) + 0.5d);
			le1 = le/2;
			u_r = 1d;
			u_i = 0d;
			w_r = StrictMath.cos(StrictMath.PI/le1);
			// The positive sine is the only difference from fft and gives conjugate twiddles.
			w_i = StrictMath.sin(StrictMath.PI/le1);
			
			for (j=1; j<=le1; j++) {
				
				for (i=j; i<=n; i+=le) {
					
					ip = i+le1;
					t_r = real[ip-1]*u_r - u_i*imag[ip-1];
					t_i = imag[ip-1]*u_r + u_i*real[ip-1];
					real[ip-1] = real[i-1] - t_r;
					imag[ip-1] = imag[i-1] - t_i;
					real[i-1]  = real[i-1] + t_r;
					imag[i-1]  = imag[i-1] + t_i;
					
				}
				
				t_r = u_r*w_r - w_i*u_i;
				u_i = w_r*u_i + w_i*u_r;
				u_r = t_r;
				
			}
		}
	}
	
}
