/*
 * Checks that a UserRegistryManager over a directory of per-registry properties files lets a user
 * in only when the name is listed in that registry's file and the SHA-256 hex of the given
 * password matches the stored value. Files written after the manager was made show up in its
 * registry names, and unknown or path-like registry names give null.
 */
package com.dravivik.util.member;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media server's login (MediaServer hands "user" and "pass" to the UserRegistry that
 * MemberPlugin's UserRegistryManager names; a null user refuses the client).
 */
class UserRegistryLoginTest {

	@TempDir
	File dir;

	/**
	 * A null leaves the key out entirely, so a missing password stays distinct from an empty one.
	 */
	private static Properties cred(String user, String pass) {
		Properties p = new Properties();
		if (user != null) {
			p.setProperty("user", user);
		}
		if (pass != null) {
			p.setProperty("pass", pass);
		}
		return p;
	}

	/**
	 * Lowercase hex of the SHA-256 of the UTF-8 bytes: the registry files below store each
	 * password in exactly this form.
	 */
	private static String sha256(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void onlyListedUserWithRightPasswordGetsIn() throws Exception {
		UserRegistryManager manager = new UserRegistryManager(dir);
		// no file yet: the default registry exists and lets nobody in
		assertArrayEquals(new String[] { "default" }, manager.getUserRegistryNames());
		assertNull(manager.getUserRegistry("default").authenticate(cred("alice", "")));

		Files.writeString(new File(dir, "default.properties").toPath(), "alice=" + sha256("s3cret") + "\n");
		Files.writeString(new File(dir, "club.properties").toPath(), "bob=" + sha256("pw") + "\n");
		// The names come back in name order, club before default.
		assertArrayEquals(new String[] { "club", "default" }, manager.getUserRegistryNames());

		UserRegistry registry = manager.getUserRegistry("default");
		User user = registry.authenticate(cred("alice", "s3cret"));
		assertNotNull(user);
		assertEquals("alice", user.getName());
		assertNull(registry.authenticate(cred("alice", "wrong")));
		assertNull(registry.authenticate(cred("alice", null)));
		// bob is listed only in club.properties, so the default registry refuses him even with his
		// right password.
		assertNull(registry.authenticate(cred("bob", "pw")));
		assertNotNull(manager.getUserRegistry("club").authenticate(cred("bob", "pw")));

		assertNull(manager.getUserRegistry("missing"));
		// A name that points outside the directory is refused like a missing one.
		assertNull(manager.getUserRegistry("../default"));
	}
}
