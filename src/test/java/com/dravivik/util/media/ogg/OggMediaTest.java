package com.dravivik.util.media.ogg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.dravivik.util.FileType;
import com.dravivik.util.Platform;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.ogg.plugin.OggMediaPluginDescriptor;
import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.plugin.SoundPlugin;
import com.dravivik.util.sound.plugin.SoundPluginDescriptor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ogg Vorbis files: the plugin registers the file type (no scanner), the sound plugin decodes them
 * to PCM with the reader and converter the distribution names, and a file that is no Ogg is refused.
 */
@Timeout(30)
class OggMediaTest {

	@TempDir
	Path tmp;

	/** 0.5 s of 22.05 kHz mono noise made with oggenc (the Vorbis decoder needs a few pages of audio). */
	private File noise() throws IOException {
		return PluginFixture.copy(OggMediaTest.class, "noise.ogg", tmp);
	}

	@Test
	void pluginRegistersOggFileType() throws Exception {
		Platform p = PluginFixture.start(new OggMediaPluginDescriptor());

		boolean registered = false;
		for (FileType t : p.getFileTypeRegistry().getFileTypes()) {
			registered |= t instanceof OggMediaFileType;
		}
		assertTrue(registered);
		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(noise().getPath());
		assertEquals(OggMediaFileFormat.FORMAT_NAME, format.getFormatName());
		// the code gives Ogg no scanner: the media manager tries the other scanners
		assertNull(((MediaFileFormat) format).getMediaScanner());
	}

	@Test
	void soundPluginDecodesOggToPcm() throws Exception {
		PluginFixture.start(new SoundPluginDescriptor(), PluginFixture.distribution());
		SoundSystem sound = SoundPlugin.getInstance().getSoundSystem();

		AudioInputStream vorbis = sound.getAudioInputStream(noise());
		assertEquals("VORBISENC", vorbis.getFormat().getEncoding().toString());
		AudioInputStream pcm = sound.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, vorbis);
		assertEquals(22050f, pcm.getFormat().getSampleRate());
		assertEquals(1, pcm.getFormat().getChannels());
		long bytes = 0;
		byte[] buf = new byte[4096];
		for (int n; (n = pcm.read(buf)) >= 0;) {
			bytes += n;
		}
		pcm.close();
		assertTrue(bytes / 2 >= 11025, "frames: " + bytes / 2);
	}

	@Test
	void readerChecksHeaderOfFilesAndRefusesOthers() throws Exception {
		OggAudioFileReader reader = new OggAudioFileReader();
		File ogg = noise();
		AudioFileFormat fileFormat = reader.getAudioFileFormat(ogg);
		assertEquals(22050f, fileFormat.getFormat().getSampleRate());
		assertEquals("VORBISENC", reader.getAudioInputStream(ogg.toURI().toURL()).getFormat().getEncoding().toString());

		File wave = tmp.resolve("fake.ogg").toFile();
		Files.write(wave.toPath(), ("RIFF" + "x".repeat(100)).getBytes());
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioFileFormat(wave));
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioInputStream(wave));
	}
}
