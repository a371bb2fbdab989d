// Stand-in for the ASIO host library com.synthbot.jasiohost (Windows only, not served): sample types.
package com.synthbot.jasiohost;

/**
 * Stand-in for the sample types of the ASIO host library (com.synthbot.jasiohost, Windows only, not
 * served by any registry): the ASIOST* buffer layouts a channel can report, with their byte size.
 */
public enum AsioSampleType {

	ASIOSTInt16MSB(2),
	ASIOSTInt24MSB(3),
	ASIOSTInt32MSB(4),
	ASIOSTFloat32MSB(4),
	ASIOSTFloat64MSB(8),
	ASIOSTInt32MSB16(4),
	ASIOSTInt32MSB18(4),
	ASIOSTInt32MSB20(4),
	ASIOSTInt32MSB24(4),
	ASIOSTInt16LSB(2),
	ASIOSTInt24LSB(3),
	ASIOSTInt32LSB(4),
	ASIOSTFloat32LSB(4),
	ASIOSTFloat64LSB(8),
	ASIOSTInt32LSB16(4),
	ASIOSTInt32LSB18(4),
	ASIOSTInt32LSB20(4),
	ASIOSTInt32LSB24(4);

	/** Bytes one sample takes in a channel buffer. */
	final int sampleBytes;

	AsioSampleType(int sampleBytes) {
		this.sampleBytes = sampleBytes;
	}
}
