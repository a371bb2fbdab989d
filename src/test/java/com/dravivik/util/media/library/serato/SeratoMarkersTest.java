package com.dravivik.util.media.library.serato;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaMarker;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Serato tag data read by the WAV, FLAC and MP4 scanners: cue markers from "Serato Markers2" and
 * the BPM from "Serato Autotags".
 */
class SeratoMarkersTest {

	/** The unpadded sample that SeratoMarkers2.main decodes (213 characters). */
	private static final String MARKERS = "AQFDT0xPUgAAAAAEAP///0NVRQAAAAANAAAAAAAAAMwAAAAAAENVRQAAAAANAAEAAAFKAMyIAAAAAENVRQAAAAANAAIAACcjAAAAzAAAAENVRQAAAAANAAMAAE5IAMzMAAAAAENVRQAAAAANAAQABJPuAADMAAAAAENVRQAAAAARAAUAAAFKAMwAzAAAVGVzdABCUE1MT0NLAAAAAAEAA";

	@Test
	void cueMarkersReplaceOlderSeratoMarkers() throws Exception {
		MediaMarker[] markers = SeratoMarkers2.parseSeratoMarkers(MARKERS.getBytes(StandardCharsets.US_ASCII));
		assertEquals(6, markers.length);
		double[] positions = new double[markers.length];
		for (int i = 0; i < markers.length; i++) {
			assertEquals(i, markers[i].getIndex());
			assertEquals(9, markers[i].getType());
			positions[i] = markers[i].getPosition();
		}
		assertArrayEquals(new double[] { 0, 330, 10019, 20040, 300014, 330 }, positions);
		assertNull(markers[0].getName());
		assertEquals("Test", markers[5].getName());

		DefaultMediaEntry entry = new DefaultMediaEntry();
		MediaMarker own = new DefaultMediaMarker(1, 0, 5.0, "own");
		entry.setMarkers(new MediaMarker[] { new DefaultMediaMarker(9, 0, 1.0, "old"), own });
		SeratoMarkers2.updateMediaEntrySeratoMarkers(entry, markers);
		assertEquals(7, entry.getMarkers().length);
		assertEquals(own, entry.getMarkers()[0]);
	}

	@Test
	void base64WithLineBreaksAndPartialGroup() {
		byte[] text = "U2Vy\nYXRv\r\nIE1h=".getBytes(StandardCharsets.US_ASCII);
		assertEquals("Serato Ma", new String(Base64Decoder.decodeBase64(text, 0, text.length), StandardCharsets.US_ASCII));
	}

	@Test
	void autotagsBpm() throws Exception {
		byte[] data = "\u0000\u0001\u0001133.77\u0000-3.123\u0000".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(133.77, SeratoAutotags.parseSeratoBPM(data), 1e-9);
	}
}
