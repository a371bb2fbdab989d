/*
 * Handles incoming MIDI messages by acting on control change messages only. It looks up the fader
 * or fader group by channel and controller number in the matrix built by the base class. When that
 * lookup reports a volume change, every linked shader is moved with the message time. The one- and
 * two-byte, SysEx and shutdown handlers do nothing.
 */
package com.peltadex.fader.midi;

import com.peltadex.fader.VolumeShader;
import com.peltadex.midi.MidiProcessor;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * <code>MidiProcessor</code> implementation which reacts to continuous fader controls <i>only</i> by
 * updating the <code>Fader</code> states and by triggering any resulting <code>VolumeShader</code>
 * to perform the updates.
 */
public class MidiProcessorFaderDecoder extends AbstractMidiFaderDecoder implements MidiProcessor
{
	@Override
	public void process(final long time, final int status)
	{
	}

	@Override
	public void process(final long time, final int status, final int data1)
	{
	}

	@Override
	public void process(final long time, final int status, final int data1, final int data2)
	{
		// The high nibble is the command and the low nibble is the channel; for example, status
		// 0xB3 is control change on channel 3.
		final int command = status & 0xF0;
		// continuous controller
		if(command != 0xB0) return;
		final int channel = status & 0x0F;

		final Fadeable[] arr = matrix[channel];
		if(arr == null) return;

		// Guards the row index, since data1 is used directly as the controller index.
		if(data1 < 0 || data1 >= MIDI_CONTROLS) return;

		final Fadeable fader = arr[data1];
		if(fader != null)
		{
			// Shaders are moved only when the volume actually changed, so a repeated controller
			// value triggers nothing.
			if(fader.move(data2))
			{
				final VolumeShader[] sha = fader.getShaders();
				for(int i = 0, num = sha.length; i < num;)
				{
					sha[i++].move(time);
				}
			}
		}
	}

	@Override
	public void process(final long time, final ShortMessage sm)
	{
		// Same path as the three-int overload, with the data read from the ShortMessage.
		final int status = sm.getStatus();
		final int command = status & 0xF0;
		// continuous controller
		if(command != 0xB0) return;
		final int channel = status & 0x0F;

		final Fadeable[] arr = matrix[channel];
		if(arr == null) return;

		final int data1 = sm.getData1();
		if(data1 < 0 || data1 >= MIDI_CONTROLS) return;

		final Fadeable fader = arr[data1];
		if(fader != null)
		{
			if(fader.move(sm.getData2()))
			{
				final VolumeShader[] sha = fader.getShaders();
				for(int i = 0, num = sha.length; i < num;)
				{
					sha[i++].move(time);
				}
			}
		}
	}

	@Override
	public void process(final long time, final SysexMessage sm)
	{
	}

	@Override
	public void shutdown()
	{
	}
}
