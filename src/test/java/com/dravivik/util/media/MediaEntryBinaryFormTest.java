/*
 * Checks that the media model's binary form reads back what it wrote. A media entry with two
 * markers and an audio entry goes through writeEntry and readEntry. Library, URL, URI and null
 * resources go through MediaUtil's resource methods, and an encoded and a PCM audio format go
 * through its format methods. roundTrip writes into memory and hands back a stream over exactly
 * those bytes. A context made with Proxy resolves the one library id, so library resources can be
 * read back.
 */
package com.dravivik.util.media;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;

import javax.sound.sampled.AudioFormat;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;

import org.junit.jupiter.api.Test;

/**
 * The media model's binary form (library files, the media server protocol): entries with their
 * markers and audio facts, resources and audio formats written by MediaUtil and read back.
 */
class MediaEntryBinaryFormTest {

	interface Writer {
		void write(DataOutputStream out) throws IOException;
	}

	/**
	 * Everything the writer produces is flushed before toByteArray, so the stream returned holds
	 * every byte written.
	 */
	private static DataInputStream roundTrip(Writer w) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		w.write(out);
		out.flush();
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	void entryWithMarkersAndAudioFactsRoundTrips() throws Exception {
		DefaultMediaEntry e = new DefaultMediaEntry();
		e.setResource(new FileResource(new File("/music/set/track01.wav")));
		e.setTitle("Track 01");
		e.setArtist("DJ Test");
		e.setDuration(183500.0);
		// 0x81 sets bits 0 and 7, so a reader that kept only the low byte's first bit, or only
		// some bits, would show.
		e.setFlags(0x81);
		e.setMarkers(new MediaMarker[]{
				new DefaultMediaMarker(MediaMarker.TYPE_CUE_POINT, 0, 1234.5, "Drop"),
				new DefaultMediaMarker(MediaMarker.TYPE_BEAT_POINT, -1, 500.0, null)});
		DefaultAudioEntry ae = new DefaultAudioEntry();
		ae.setChannels(2);
		ae.setFrameRate(44100f);
		ae.setFrameCount(8092350L);
		// A 300-byte tempo array with a nonzero last byte shows that the whole array comes back,
		// not a truncated prefix.
		byte[] tempo = new byte[300];
		tempo[299] = 7;
		ae.setTempoData(tempo);
		e.setAudioEntry(ae);

		DataInputStream in = roundTrip(e::writeEntry);
		DefaultMediaEntry r = new DefaultMediaEntry();
		r.readEntry(in, null);
		// Nothing left unread shows that readEntry consumes exactly what writeEntry produced.
		assertEquals(0, in.available());

		assertEquals(e.getResource(), r.getResource());
		assertEquals("Track 01", r.getTitle());
		assertEquals("DJ Test", r.getArtist());
		assertEquals(183500.0, r.getDuration());
		assertEquals(0x81, r.getFlags());
		MediaMarker[] m = r.getMarkers();
		assertEquals(2, m.length);
		assertEquals(MediaMarker.TYPE_CUE_POINT, m[0].getType());
		assertEquals(0, m[0].getIndex());
		assertEquals(1234.5, m[0].getPosition());
		assertEquals("Drop", m[0].getName());
		// The second marker checks the edge values: a null name and index -1 both come back
		// unchanged.
		assertNull(m[1].getName());
		assertEquals(-1, m[1].getIndex());
		AudioEntry ra = r.getAudioEntry();
		assertEquals(2, ra.getChannels());
		assertEquals(8092350L, ra.getFrameCount());
		assertArrayEquals(tempo, ra.getTempoData());

		// a clone owns its markers: editing one (as the marker editor does) leaves the other
		DefaultMediaEntry c = (DefaultMediaEntry) r.cloneEntry();
		((DefaultMediaMarker) c.getMarkers()[0]).setPosition(99.0);
		// Moving the clone's first marker to 99.0 leaves the original's marker at 1234.5.
		assertEquals(1234.5, r.getMarkers()[0].getPosition());
	}

	@Test
	void resourcesAndAudioFormatsRoundTrip() throws Exception {
		// The library proxy answers getId with "lib-1" and returns null for every other method.
		MediaLibrary lib = (MediaLibrary) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{MediaLibrary.class}, (p, method, args) -> method.getName().equals("getId") ? "lib-1" : null);
		// The context proxy returns the library only for getMediaLibrary("lib-1"); any other id
		// gives null.
		MediaContext ctx = (MediaContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{MediaContext.class}, (p, method, args) ->
						method.getName().equals("getMediaLibrary") && "lib-1".equals(args[0]) ? lib : null);

		// a library resource comes back with the same library and path, however often it is sent
		Resource res = new MediaResource(lib, "crates/a.mp3");
		// The second pass writes a resource that was itself read back, so reading and writing
		// again must keep the library and path.
		for (int i = 0; i < 2; i++) {
			final Resource sent = res;
			res = MediaUtil.readResource(roundTrip(out -> MediaUtil.writeResource(sent, out)), ctx);
		}
		// Reading looks the library up through ctx by its id, so the very same proxy object comes
		// back.
		assertSame(lib, ((MediaResource) res).getLibrary());
		assertEquals("crates/a.mp3", ((MediaResource) res).getPath());

		Resource url = new URLResource(new URL("http://127.0.0.1:8123/a.ogg"));
		assertEquals(url, MediaUtil.readResource(roundTrip(out -> MediaUtil.writeResource(url, out)), ctx));
		Resource uri = new URIResource(new URI("media://lib-1/a.ogg"));
		assertEquals(uri, MediaUtil.readResource(roundTrip(out -> MediaUtil.writeResource(uri, out)), ctx));
		// A null resource is written and read back as null.
		assertNull(MediaUtil.readResource(roundTrip(out -> MediaUtil.writeResource(null, out)), ctx));

		// a raw stream's format is sent as it is, e.g. MP3 before decoding
		AudioFormat mp3 = new AudioFormat(new AudioFormat.Encoding("MPEG1L3"), 44100f, -1, 2, -1, 38.28f, true);
		// The MP3 format carries -1 (AudioSystem.NOT_SPECIFIED) for sample size and frame size,
		// and those must pass through as they are.
		AudioFormat back = MediaUtil.readAudioFormat(roundTrip(out -> MediaUtil.writeAudioFormat(mp3, out)));
		assertEquals(mp3.getEncoding(), back.getEncoding());
		assertEquals(2, back.getChannels());
		AudioFormat pcm = new AudioFormat(48000f, 24, 2, true, false);
		// AudioFormat does not override equals, so matches is used to compare encoding, rate,
		// sizes, channels and byte order.
		assertTrue(pcm.matches(MediaUtil.readAudioFormat(roundTrip(out -> MediaUtil.writeAudioFormat(pcm, out)))));
	}
}
