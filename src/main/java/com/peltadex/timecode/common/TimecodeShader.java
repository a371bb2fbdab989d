/*
 * Interface with paired getters and setters for sample rate, sample buffer, position, velocity and
 * event queue size, plus move and produce calls that take a time value.
 */
package com.peltadex.timecode.common;

public interface TimecodeShader {
	
	double getSampleRate();
	void setSampleRate(double rate);
	
	double[] getSampleBuffer();
	void setSampleBuffer(double[] array);
	
	double getPosition();
	void setPosition(double position);
	
	double getVelocity();
	void setVelocity(double velocity);
	
	int  getEventQueueSize();
	void setEventQueueSize(int size);
	
	void move(long time, double duration);
	void produce(long time, int destOffset);
	
}
