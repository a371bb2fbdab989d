/*
 * Adds an audio, a MIDI and a timecode line to a lab, renames the audio line through a cloned
 * config, moves it, and moves a line from one lab to another. The checks cover rejected cases too:
 * an audio config applied to a MIDI line, a move past the end, and adding a line that still
 * belongs to another lab. An inserted editor line must come first, and the lab must be marked
 * dirty.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Lines of the lab: added, configured, moved and removed; a line belongs to one lab at a time.
 */
@Timeout(30)
class LineManagementTest {

	@Test
	void linesAreAddedConfiguredMovedAndRemoved() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		AudioLine audio = lab.createAudioLine();
		MidiLine midi = lab.createMidiLine();
		TimecodeLine deck = lab.createTimecodeLine(true);
		lab.addLine(audio);
		lab.addLine(midi);
		lab.addLine(deck);

		// The clone is edited, and the name only changes once applyLineConfig is called.
		AudioLineConfig config = (AudioLineConfig) audio.getAudioLineConfig().cloneLineConfig();
		config.setName("Vocals");
		lab.applyLineConfig(audio, config);
		assertEquals("Vocals", audio.getName());
		// An audio line's config does not fit a MIDI line and is refused.
		assertThrows(IllegalArgumentException.class, () -> lab.applyLineConfig(midi, config));

		// Index 2 is the last place among three lines.
		lab.moveLine(audio, 2);
		assertArrayEquals(new Line[] { midi, deck, audio }, lab.getLines());
		// Index 3 is past the end, and the order stays as it was.
		lab.moveLine(audio, 3);
		assertArrayEquals(new Line[] { midi, deck, audio }, lab.getLines(), "no place past the end");

		WaxLabImpl other = Labs.newLab();
		// The deck still belongs to the first lab, so the other lab refuses it, and the first lab
		// keeps all three lines.
		assertThrows(IllegalStateException.class, () -> other.addLine(deck));
		assertEquals(3, lab.getLineCount());
		lab.removeLine(deck);
		// After removal the deck can join the other lab, where it is the only line.
		other.addLine(deck);
		assertArrayEquals(new Line[] { midi, audio }, lab.getLines());
		assertEquals(0, other.getLineIndex(deck));

		EditorLine editor = lab.createEditorLine();
		lab.insertLineAt(editor, 0);
		assertArrayEquals(new Line[] { editor, midi, audio }, lab.getLines());
		assertEquals(true, lab.isDirty());
	}
}
