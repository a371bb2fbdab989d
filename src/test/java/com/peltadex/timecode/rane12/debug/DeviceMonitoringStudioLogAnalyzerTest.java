/*
 * Tests the USB log analyzer. The first test writes LOG to a file in UTF-16LE, runs main on it
 * with System.out captured as UTF-8, and compares the printed lines: the down-going events come
 * first, then the full event list. The second test passes a stream and its charset straight to
 * analyzeLogFile and exercises the formatting and hex-parsing helpers.
 */
package com.peltadex.timecode.rane12.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The analyzer reads a UTF-16LE text export of USB traffic, groups its lines by event id and
 * prints each down-going USB-MIDI payload, then all events it found.
 */
class DeviceMonitoringStudioLogAnalyzerTest {

	/**
	 * Each record line starts with its event id and a tab. A hex dump line has no id and is
	 * attached to the event whose Payload line precedes it, as the expected output for event #1
	 * shows.
	 */
	private static final String LOG = "Device Monitoring Studio export\r\n"
			+ "1\tURB transfer\r\n"
			+ "1\t$print instruction Direction = \"Down\"\r\n"
			+ "1\tUsbPayload\r\n"
			+ "1\tPayload: unsigned char[4]\r\n"
			+ "00000000 0B B0 06 41  .\u00b0.A\r\n"
			+ "2\t$print instruction Direction = \"Up\"\r\n"
			+ "2\tUsbPayload\r\n"
			+ "2\tPayload: unsigned char[4]\r\n"
			+ "00000000 09 90 3C 7F  ..<.\r\n"
			+ "3\t$print instruction Direction = \"Down\"\r\n"
			+ "3\tUsbPayload\r\n"
			+ "3\tPayload: unsigned char[4]\r\n"
			+ "00000000 0B B0 06 42  .\u00b0.B\r\n";

	@Test
	void mainPrintsEveryDownGoingEventAndTheEventList(@TempDir Path dir) throws IOException {
		File log = dir.resolve("export.txt").toFile();
		// main gets only the path, yet its output shows the UTF-16LE text was decoded correctly.
		Files.write(log.toPath(), LOG.getBytes(StandardCharsets.UTF_16LE));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream is encoded as UTF-8 and decoded as UTF-8 below, so the non-ASCII text
		// survives the round trip.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			DeviceMonitoringStudioLogAnalyzer.main(new String[] { log.getPath() });
		} finally {
			System.setOut(out);
		}
		// Splitting on \r?\n accepts either line separator.
		String[] lines = buf.toString("UTF-8").split("\\r?\\n");
		assertEquals("Analyzing file: " + log.getPath(), lines[0]);
		// The bytes print as unsigned decimals, for example B0 as 176, and the status B0 is shown
		// as CONTROL on channel 0.
		assertEquals("DEBUG: Event: #1, dir=<DOWN>, payload=4, hex=[0B B0 06 41], midi=[CONTROL, CONTROL ch=0, 6, 65], bytes=[11, 176, 6, 65]", lines[1]);
		// the last event of the file is printed too
		assertEquals("DEBUG: Event: #3, dir=<DOWN>, payload=4, hex=[0B B0 06 42], midi=[CONTROL, CONTROL ch=0, 6, 66], bytes=[11, 176, 6, 66]", lines[2]);
		assertEquals("EventInfo(s): 3", lines[3]);
		// Event #2 goes up, so it is absent from the DEBUG lines and appears only in the event
		// list.
		assertEquals("  Event: #2, dir=<UP>, payload=4, hex=[09 90 3C 7F], midi=[NOTE_ON, NOTE_ON ch=0, 60, 127], bytes=[9, 144, 60, 127]", lines[5]);
		assertEquals("Done.", lines[lines.length - 1]);
	}

	@Test
	void eventsWithoutPayloadOrDirectionAndOtherStatusBytes() throws IOException {
		DeviceMonitoringStudioLogAnalyzer analyzer = new DeviceMonitoringStudioLogAnalyzer();
		// No UsbPayload marker and no direction line are present.
		String log = "7\tURB control transfer\r\n7\tPayload: unsigned char[4]\r\n";
		DeviceMonitoringStudioLogAnalyzer.EventInfo[] infos = analyzer.analyzeLogFile(
				new ByteArrayInputStream(log.getBytes(StandardCharsets.UTF_16LE)), StandardCharsets.UTF_16LE);
		assertEquals(1, infos.length);
		// a payload length counts only after a UsbPayload marker
		assertEquals(-1, infos[0].getPayloadLength());
		assertFalse(infos[0].isDirectionUp() || infos[0].isDirectionDown());
		// With no payload there is no hex, no bytes and no midi part.
		assertEquals("Event: #7, dir=<?DIR?>, payload=-1, hex=[null], bytes=[null]", analyzer.formatEventInfo(infos[0]));

		// The low nibble of 0xE3 gives channel 3, while 0xF8 has no name and prints in decimal as
		// status=248.
		assertEquals("PITCH_BEND ch=3", analyzer.formatMidiStatus(0xE3));
		assertEquals("SYSTEM_RESET", analyzer.formatMidiStatus(0xFF));
		assertEquals("ACTIVE_SENSING", analyzer.formatMidiStatus(0xFE));
		assertEquals("status=248", analyzer.formatMidiStatus(0xF8));
		// hex parsing stops at the first token that is no hex number
		assertEquals("10, 255", analyzer.byteString(analyzer.parseHexString("0A FF zz 01")));
	}
}
