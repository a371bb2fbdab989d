// Stand-in for a MIDI interface (none on this machine): provider of the loopback MIDI port.
package stubs.midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a MIDI interface, which this machine lacks: a Java Sound MIDI device provider
 * (registered in META-INF/services/javax.sound.midi.spi.MidiDeviceProvider) offering one loopback
 * port. What is sent to the port's receivers arrives at its transmitters.
 */
public class LoopbackMidiDeviceProvider extends MidiDeviceProvider {

	private static final LoopbackMidiDevice PORT = new LoopbackMidiDevice(new LoopbackMidiDevice.Info(
			"Loopback MIDI Port", "stand-in", "MIDI loopback port: messages sent to its output arrive at its input",
			"1.0"));

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { PORT.getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		if (PORT.getDeviceInfo().equals(info)) {
			return PORT;
		}
		throw new IllegalArgumentException("Not a loopback MIDI port: " + info);
	}
}
