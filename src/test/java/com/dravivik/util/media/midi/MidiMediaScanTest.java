/*
 * Writes small MIDI files with javax.sound.midi and checks the MIDI plugin's format detection and
 * its scanner. The midi helper writes a title, an artist, one tempo event per beat and a four-beat
 * note, so the expected lengths follow from the tempos. Each tempo holds from its beat onward, and
 * the last one runs up to tick 1920, where the note ends. A constant tempo must be stored as BPM
 * and a changing one must not, while a file that starts like MIDI but is not must raise
 * StreamCorruptedException.
 */
package com.dravivik.util.media.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.midi.plugin.MidiMediaPluginDescriptor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * MIDI files: the plugin's file type and scanner recognise them and read title, artist, tempo and
 * length from the meta events; a file that is no MIDI file is refused.
 */
@Timeout(30)
class MidiMediaScanTest {

	@TempDir
	Path tmp;

	/**
	 * Tempo meta type 0x51 carries microseconds per beat in three big-endian bytes: 500000 =
	 * 0x07A120 gives 0x07, 0xA1, 0x20, and 60,000,000 / 500000 = 120 BPM.
	 */
	static MetaMessage tempo(int microsPerBeat) throws Exception {
		return new MetaMessage(0x51, new byte[] { (byte) (microsPerBeat >> 16), (byte) (microsPerBeat >> 8), (byte) microsPerBeat }, 3);
	}

	/**
	 * Meta type 3 holds a name; s.length() equals the byte count only for single-byte text such as
	 * the ASCII names used here.
	 */
	static MetaMessage name(String s) throws Exception {
		return new MetaMessage(3, s.getBytes(), s.length());
	}

	/** One track, 480 ticks a beat: title, artist, the given tempos at beats 0, 1, ... and one note of 4 beats. */
	File midi(String file, int... microsPerBeat) throws Exception {
		// 480 ticks a quarter note, so beat i starts at tick i × 480 and the note off at 4 × 480 =
		// 1920.
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track t = seq.createTrack();
		t.add(new MidiEvent(name("Night Drive"), 0));
		t.add(new MidiEvent(name("The Artist"), 0));
		for (int i = 0; i < microsPerBeat.length; i++) {
			t.add(new MidiEvent(tempo(microsPerBeat[i]), i * 480));
		}
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 4 * 480));
		File f = tmp.resolve(file).toFile();
		// Written as a type 1 file.
		MidiSystem.write(seq, 1, f);
		return f;
	}

	@Test
	void pluginRecognisesAndScansMidiFile() throws Exception {
		Platform p = PluginFixture.start(new MidiMediaPluginDescriptor());

		File f = midi("song.mid", 500000);
		// Detection here goes by the file extension alone.
		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(f.getPath());
		assertEquals(MidiMediaFileFormat.FORMAT_NAME, format.getFormatName());

		// Every scanner registered for the format must report the same fields.
		for (MediaScanner scanner : PluginFixture.scanners(p, format)) {
			MediaEntry e = scanner.scanMediaResource(new FileResource(f), null);
			assertEquals("MIDI", e.getFormat());
			assertEquals("Night Drive", e.getTitle());
			assertEquals("The Artist", e.getArtist());
			assertEquals(120.0, e.getAudioEntry().getBpmStored(), 1e-9);
			// 4 beats at 120 BPM
			assertEquals(2.0, e.getDuration(), 1e-6);
		}
	}

	@Test
	void tempoIsStoredOnlyWhenConstant() throws Exception {
		// The scanner is built directly, without starting the platform.
		MidiMediaScanner scanner = new MidiMediaScanner();
		MediaEntry same = scanner.scanMediaResource(new FileResource(midi("same.mid", 500000, 500000)), null);
		assertEquals(120.0, same.getAudioEntry().getBpmStored(), 1e-9);
		MediaEntry changing = scanner.scanMediaResource(new FileResource(midi("changing.mid", 500000, 1000000)), null);
		// Only a positive stored value fails, so both zero and NaN pass.
		assertFalse(changing.getAudioEntry().getBpmStored() > 0);
		// one beat at 120, three at 60
		assertEquals(0.5 + 3.0, changing.getDuration(), 1e-6);
	}

	@Test
	void malformedMidiIsRefused() throws IOException {
		File f = tmp.resolve("broken.mid").toFile();
		// The file opens with the MIDI header tag, but the bytes after it do not form a valid
		// header.
		Files.write(f.toPath(), "MThd but nothing that follows is MIDI".getBytes());
		assertThrows(StreamCorruptedException.class, () -> new MidiMediaScanner().scanMediaResource(new FileResource(f), null));
	}
}
