/*
 * Declares the JNA binding for the native MPVT2 library. The constant fields load the library when
 * the interface is first initialized, and each method maps to the exported function of the same
 * name. Callers get an opaque handle from MPVT2_CreateNew, pass it to the setters, queries and
 * ProcessBuffer, and release it with MPVT2_Destruct.
 */
package com.peltadex.timecode.mspinky;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.NativeLongByReference;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * JNA based interface for the MsPinky "MPVT2.dll/.so" library.
 */
public interface MPVT2Library extends Library {

	public final static String JNA_LIBRARY_NAME = "MPVT2";
	/**
	 * This lookup and the INSTANCE load both run during interface initialization, so a missing
	 * library makes the first access to any constant of this interface fail, not a later method
	 * call.
	 */
	public final static NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(JNA_LIBRARY_NAME);

	public final static MPVT2Library INSTANCE = (MPVT2Library)Native.loadLibrary(JNA_LIBRARY_NAME, MPVT2Library.class);

	/**
	 * Returns the handle that every other function takes; bufferLength is in frames.
	 */
	Pointer MPVT2_CreateNew( int bufferLength, double sampleRate );

	void MPVT2_Destruct( Pointer handle );

	@Deprecated
	void MPVT2_ProcessBuffer( Pointer handle, FloatByReference buffer1, FloatByReference buffer2, NativeLong samples, DoubleByReference speed, DoubleByReference signal_power, DoubleByReference position, NativeLongByReference time_index );

	/**
	 * JNA chooses between this overload and the deprecated by-reference one from the argument
	 * types passed.
	 */
	void MPVT2_ProcessBuffer( Pointer handle, FloatBuffer buffer1, FloatBuffer buffer2, NativeLong samples, DoubleBuffer speed, DoubleBuffer signal_power, DoubleBuffer position, NativeLongByReference time_index );

	void MPVT2_SetSignalPowerThreshold( Pointer handle, double threshold );

	void MPVT2_SetCutoffSharpness( Pointer handle, double sharpness );

	void MPVT2_SetAbsoluteMode( Pointer handle, byte enabled );
	void MPVT2_SetVinylGeneration( Pointer handle, NativeLong generation );

	void MPVT2_SetSampleRate( Pointer handle, double sampleRate );

	double MPVT2_Query_ErrorMetric( Pointer handle );
	double MPVT2_Query_Velocity( Pointer handle );
	double MPVT2_Query_SignalPower( Pointer handle );
	double MPVT2_Query_AbsolutePosition( Pointer handle );

	NativeLong MPVT2_Query_VinylGeneration( Pointer handle );
	byte MPVT2_Query_AbsoluteMode( Pointer handle );

}
