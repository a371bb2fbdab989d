package com.dravivik.util.sound.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.library.RandomAccessFileInputStream;
import com.dravivik.util.media.mp3.Mp3AudioFileReader;
import com.dravivik.util.media.mp3.Mp3FormatConversionProvider;
import com.dravivik.util.media.ogg.OggAudioFileReader;
import com.dravivik.util.media.ogg.OggFormatConversionProvider;
import com.dravivik.util.sound.SoundUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sound plugin's sound system: the Java Sound providers of the runtime (JDK ones first) plus the
 * readers and converters that the distribution names on the plugin's points; it reads and converts
 * audio, and refuses what no reader knows.
 */
@Timeout(30)
class SoundSystemCodecsTest {

	@TempDir
	Path tmp;

	static List<Class<?>> classes(Object[] providers) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Object o : providers) {
			list.add(o.getClass());
		}
		return list;
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void distributionCodecsReachTheSoundSystem() throws Exception {
		PluginFixture.start(new SoundPluginDescriptor(), PluginFixture.distribution());
		DefaultSoundSystem sound = (DefaultSoundSystem) SoundPlugin.getInstance().getSoundSystem();

		AudioFileReader[] readers = sound.getAudioFileReaders();
		List<Class<?>> readerClasses = classes(readers);
		assertTrue(readerClasses.contains(Mp3AudioFileReader.class));
		assertTrue(readerClasses.contains(OggAudioFileReader.class));
		// the runtime's own providers come first
		assertTrue(readers[0].getClass().getName().startsWith("com.sun.media.sound."));
		List<Class<?>> converterClasses = classes(sound.getFormatConversionProviders());
		assertTrue(converterClasses.contains(Mp3FormatConversionProvider.class));
		assertTrue(converterClasses.contains(OggFormatConversionProvider.class));

		// a WAV written by Java Sound, 0.25 s of 8 kHz 16-bit mono
		AudioFormat pcm16 = new AudioFormat(8000f, 16, 1, true, false);
		byte[] samples = new byte[4000];
		for (int i = 0; i < samples.length; i += 2) {
			samples[i + 1] = (byte) (i % 64 < 32 ? 0x20 : -0x20);
		}
		File wav = tmp.resolve("square.wav").toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), pcm16, 2000), AudioFileFormat.Type.WAVE, wav);
		AudioFileFormat fileFormat = sound.getAudioFileFormat(wav);
		assertEquals(AudioFileFormat.Type.WAVE, fileFormat.getType());
		assertEquals(2000, fileFormat.getFrameLength());

		// encoding and rate change at once: float samples at 16 kHz
		AudioFormat float16k = new AudioFormat(SoundUtil.PCM_FLOAT, 16000f, 32, 1, 4, 16000f, false);
		AudioInputStream converted = sound.getAudioInputStream(float16k, sound.getAudioInputStream(wav));
		assertEquals(SoundUtil.PCM_FLOAT, converted.getFormat().getEncoding());
		assertEquals(16000f, converted.getFormat().getSampleRate());
		int frames = converted.readAllBytes().length / 4;
		assertTrue(Math.abs(frames - 4000) < 100, "frames: " + frames);

		// 0.1 s of a 44.1 kHz stereo MP3 made with lame, read from a stream as the Media Manager's
		// library hands a file over: the distribution's MP3 reader decodes it (the AAC library's own
		// reader, which takes such a stream for MP4 and never returns, is not asked)
		File mp3 = PluginFixture.copy(SoundSystemCodecsTest.class, "tone44k.mp3", tmp);
		AudioInputStream mpeg = sound.getAudioInputStream(new RandomAccessFileInputStream(mp3));
		AudioInputStream pcm = sound.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, mpeg);
		assertEquals(44100f, pcm.getFormat().getSampleRate());
		assertTrue(pcm.readAllBytes().length / 4 >= 4410);
	}

	@Test
	void unknownAudioIsRefused() throws Exception {
		DefaultSoundSystem sound = new DefaultSoundSystem();
		File text = tmp.resolve("notes.wav").toFile();
		Files.write(text.toPath(), "no audio here, only words".repeat(20).getBytes());
		assertThrows(UnsupportedAudioFileException.class, () -> sound.getAudioInputStream(text));

		// without the fallback on AudioSystem and without providers, nothing is read or converted
		DefaultSoundSystem empty = new DefaultSoundSystem(false, new AudioFileReader[0], new FormatConversionProvider[0]);
		assertThrows(UnsupportedAudioFileException.class, () -> empty.getAudioFileFormat(new ByteArrayInputStream(new byte[64])));
		AudioInputStream s = new AudioInputStream(new ByteArrayInputStream(new byte[8]), new AudioFormat(8000f, 16, 1, true, false), 4);
		assertThrows(IllegalArgumentException.class, () -> empty.getAudioInputStream(new AudioFormat(8000f, 8, 1, true, false), s));
	}
}
