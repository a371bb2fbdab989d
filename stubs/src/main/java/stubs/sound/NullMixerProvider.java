// Stand-in for a sound card (none on this machine): provider of the null sound card mixer.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, which this machine lacks: a Java Sound mixer provider (registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider) offering one {@link NullMixer}, whose
 * output lines consume frames at the real rate of their format and whose input lines capture
 * silence.
 */
public class NullMixerProvider extends MixerProvider {

	private static final NullMixer MIXER = new NullMixer(new NullMixer.Info("Null Sound Card", "stand-in",
			"No sound card: output lines consume frames in real time, input lines capture silence", "1.0"));

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || MIXER.getMixerInfo().equals(info)) {
			return MIXER;
		}
		throw new IllegalArgumentException("Not a null sound card mixer: " + info);
	}
}
