/*
 * Before each test a media server service is started on a loopback port, serving a library of two
 * scanned WAV files, a crates file with crate "house" and playlist "set", and a member registry
 * that holds the SHA-256 hash of alice's password; after each test it is stopped. LoginClient is a
 * MediaClient whose login callback answers from a queue of passwords, so each test scripts which
 * logins are refused and which are taken. The tests list and stream through remote crates, check
 * the refusal of a wrong password or library name, save an edited config through the preferences
 * panel and reload it, and ask the server for paths outside its media folder.
 */
package com.dravivik.util.media.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.LibraryFileMediaLibrary;
import com.dravivik.util.media.library.LibraryFileUtil;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;
import com.dravivik.util.media.library.m3u.M3uMediaCrate;
import com.dravivik.util.media.library.remote.MediaClient;
import com.dravivik.util.media.library.remote.RemoteMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaLibrary;
import com.dravivik.util.member.UserRegistryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HexFormat;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A media server service serves a library on 127.0.0.1 to the remote-library client: users log in
 * through the member registry, a remote crate lists the served entries and streams them.
 */
@Timeout(60)
class MediaServerServeTest {

	/**
	 * The e-acute and euro sign make the password non-ASCII, so the hash stored in serve, taken
	 * over its UTF-8 bytes, only matches if the login path turns the characters into the same
	 * bytes.
	 */
	private static final String PASSWORD = "s\u00e9same\u20ac";

	@TempDir
	Path dir;

	private MediaServerServiceProvider provider;
	private MediaServerService service;
	private File kick;

	/** A client whose login dialog answers "alice" and the next password, or is cancelled. */
	static class LoginClient extends MediaClient {
		/**
		 * One password is taken per login prompt; when the queue is empty, poll gives null and the
		 * prompt is cancelled.
		 */
		private final Deque<String> passwords;

		/**
		 * The endpoint is the loopback address with the port the running server bound, which the
		 * tests read through port().
		 */
		LoginClient(int port, String libraryName, String... passwords) {
			super("test", new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), null, null, -1), null);
			this.passwords = new ArrayDeque<String>(Arrays.asList(passwords));
			setEndpoint(new InetSocketAddress("127.0.0.1", port));
			setLibraryName(libraryName);
			setConnectionRetries(0);
		}

		/**
		 * Each call consumes the next queued password; an empty queue throws IOException, which
		 * wrongPasswordOrLibraryIsRefused expects the client to report as "Connection cancelled on
		 * user request".
		 */
		protected CallbackHandler createCallbackHandler(SocketAddress endpoint, String libraryName) {
			return callbacks -> {
				String pass = passwords.poll();
				if (pass == null) {
					throw new IOException("cancelled");
				}
				for (Callback c : callbacks) {
					if (c instanceof NameCallback) {
						((NameCallback) c).setName("alice");
					} else if (c instanceof PasswordCallback) {
						((PasswordCallback) c).setPassword(pass.toCharArray());
					}
				}
			};
		}

		/**
		 * The crate id is passed as both the crate's id and its name, so "house" or "set" names a
		 * crate of the served crates file.
		 */
		RemoteMediaCrate crate(String crateId) {
			RemoteMediaLibrary library = new RemoteMediaLibrary("remote", (BaseMediaContext) getContext(), this);
			return new RemoteMediaCrate(null, crateId, library, crateId, true);
		}
	}

	/**
	 * The order matters: the files and the library entries exist before the crates file is saved,
	 * and the crates file and registry exist before the service starts and reads its config.
	 */
	@BeforeEach
	void serve() throws Exception {
		Platform.createInstance(null);
		File media = Files.createDirectories(dir.resolve("media")).toFile();
		kick = new File(media, "kick.wav");
		File snare = new File(media, "snare.wav");
		// The contents are not real audio; only their bytes are compared when streamed, and the
		// format is set by hand below.
		Files.write(kick.toPath(), "RIFF kick bytes".getBytes(StandardCharsets.US_ASCII));
		Files.write(snare.toPath(), "RIFF snare".getBytes(StandardCharsets.US_ASCII));

		// the library of the Media Manager, with the two files scanned into it
		BaseMediaContext context = new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), null, null, -1);
		LibraryFileMediaLibrary library = new LibraryFileMediaLibrary("library", context,
				LibraryFileUtil.openLibraryFile(context, dir.resolve("media.registry").toFile(), false), null, null);
		for (File f : new File[] { kick, snare }) {
			DefaultMediaEntry entry = new DefaultMediaEntry();
			entry.setResource(new FileResource(f));
			// "kick.wav" gives the title "kick", which the listing test expects.
			entry.setTitle(f.getName().replace(".wav", ""));
			entry.setFormat("WAVE");
			library.putMediaEntry(new FileResource(f), entry);
		}

		// the root crates file the server publishes: crate "house" with both files, playlist "set" with the snare
		File playlist = dir.resolve("set.m3u").toFile();
		// The playlist holds only the snare's absolute path, so crate "set" lists one entry.
		Files.write(playlist.toPath(), ("#EXTM3U\n" + snare.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		File crates = dir.resolve("served.crates").toFile();
		CrateFileMediaCrate root = new CrateFileMediaCrate("root", null, library, crates);
		DefaultMediaCrate house = new DefaultMediaCrate("house", "House");
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(kick)));
		house.addEntry(new DefaultMediaCrateEntry(house, new FileResource(snare)));
		root.addCrate(house);
		root.addCrate(new M3uMediaCrate("set", playlist));
		// This writes the file that setMediaCrateFilePath points the server to.
		root.saveCrateFile();

		// the member registry "default": alice and the SHA-256 of her password
		File users = Files.createDirectories(dir.resolve("users")).toFile();
		// The hash goes into default.properties as lowercase hex under the key alice, giving the
		// registry "default" one user.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(PASSWORD.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(users, "default.properties").toPath(), ("alice=" + HexFormat.of().formatHex(hash) + "\n").getBytes(StandardCharsets.US_ASCII));

		// The provider name includes the temp directory's name, so each test saves its services
		// under its own name; newServiceIsSaved builds a second provider with the same name to
		// read them back.
		provider = new MediaServerServiceProvider(new UserRegistryManager(users), "media-server-" + dir.getFileName()) {
			protected MediaLibrary lookupMediaLibrary(MediaServerConfig config) {
				return library;
			}
		};
		service = provider.createMediaServerService("Studio Library");
		MediaServerConfig config = provider.getMediaServerConfig(service);
		// Port 0 lets the system pick a free port; the config keeps 0, which the preferences test
		// asserts before applying its edit.
		config.setSocketAddress(new InetSocketAddress("127.0.0.1", 0));
		config.setMediaCrateFilePath(crates.getPath());
		// The media folder bounds what getResource gives out, as filesOutsideTheMediaFolders
		// checks.
		config.setMediaDirectoryPaths(new String[] { media.getPath() });
		provider.setMediaServerConfig(service, config);
		service.start();
	}

	@AfterEach
	void stop() throws Exception {
		service.stop();
	}

	/**
	 * The bound port is read from the running server, not from the config, where it stays 0.
	 */
	private int port() {
		return ((InetSocketAddress) service.getMediaServer().getSocketAddress()).getPort();
	}

	@Test
	void remoteCrateListsAndStreamsServedEntries() throws Exception {
		// the first password is refused, the client asks again and the second one is taken
		LoginClient client = new LoginClient(port(), "Studio Library", "wrong", PASSWORD);
		RemoteMediaCrate crate = client.crate("house");

		List<MediaCrateEntry> entries = new ArrayList<MediaCrateEntry>();
		crate.getEntries(entries);
		assertEquals(2, entries.size());
		List<MediaEntry> served = new ArrayList<MediaEntry>();
		// The listing follows the order the files were added to "house": kick, then snare.
		crate.getLibrary().getMediaEntries(entries, 0, 2, 0, served);
		assertEquals("kick", served.get(0).getTitle());
		assertEquals("snare", served.get(1).getTitle());
		assertEquals("WAVE", served.get(1).getFormat());

		// The resource of the first entry is streamed from the server and must equal the file on
		// disk byte for byte.
		try (InputStream in = crate.getLibrary().createInputStream(entries.get(0).getResource())) {
			assertArrayEquals(Files.readAllBytes(kick.toPath()), in.readAllBytes());
		}

		// a playlist crate of the crates file (it has no sub crates) lists its tracks too
		entries.clear();
		client.crate("set").getEntries(entries);
		assertEquals(1, entries.size());
	}

	@Test
	void wrongPasswordOrLibraryIsRefused() throws Exception {
		// the login dialog is cancelled after the refused password
		IOException e = assertThrows(IOException.class, () -> new LoginClient(port(), "Studio Library", "wrong").getCrateInfo("house"));
		// With one queued password, the refused "wrong" leads to a second prompt, which finds the
		// queue empty and cancels.
		assertEquals("Connection cancelled on user request", e.getMessage());
		// the right password for a library this server does not serve
		assertThrows(IOException.class, () -> new LoginClient(port(), "Other Library", PASSWORD).getCrateInfo("house"));
	}

	@Test
	void newServiceIsSavedAndThePreferencesPanelEditsIt() throws Exception {
		// The panels are built and used on the event thread; checked exceptions are wrapped
		// because the Runnable cannot throw them, and any failure inside fails invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				MediaServerPreferencesPanel panel = new MediaServerPreferencesPanel();
				panel.setUserRegistryManager(new UserRegistryManager(dir.resolve("users").toFile()));
				panel.setMediaServerServiceProvider(provider);
				// Component 1 of the preferences panel is taken to be the config panel of the one
				// service.
				MediaServerConfigPanel configPanel = (MediaServerConfigPanel) panel.getComponent(1);
				assertEquals("Studio Library", configPanel.getTextFieldServerName().getText());
				configPanel.getTextFieldServerPort().setText("18748");
				// not applied yet
				assertEquals(0, ((InetSocketAddress) provider.getMediaServerConfig(service).getSocketAddress()).getPort());
				// Only applying copies the edited port into the provider's config.
				panel.applyMediaServerPreferences();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(18748, ((InetSocketAddress) provider.getMediaServerConfig(service).getSocketAddress()).getPort());
		// A new provider without a registry reads the services saved under the same name, proving
		// the edit was stored and not only held in memory.
		MediaServerServiceProvider reloaded = new MediaServerServiceProvider(null, "media-server-" + dir.getFileName());
		MediaServerService again = (MediaServerService) reloaded.getServices().next();
		// saved under the name it was created with, with the edited port
		assertEquals("Studio Library", again.getName());
		assertEquals(18748, ((InetSocketAddress) again.getMediaServerConfig().getSocketAddress()).getPort());
	}

	@Test
	void filesOutsideTheMediaFoldersAreNotServed() throws Exception {
		File secret = dir.resolve("secret.txt").toFile();
		Files.write(secret.toPath(), new byte[] { 1 });
		MediaServer server = service.getMediaServer();
		// secret.txt lies one level above the media folder, so it is refused.
		assertNull(server.getResource(null, "file:" + secret.getPath()));
		// The ".." path starts inside the media folder but resolves to the same secret file, so
		// the path must be resolved before the folder check.
		assertNull(server.getResource(null, "file:" + kick.getParent() + File.separator + ".." + File.separator + "secret.txt"));
		assertEquals(kick, server.getResource(null, "file:" + kick.getPath()).getFile());
	}
}
