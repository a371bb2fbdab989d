/*
 * Saves a studio holding one Box device twice through the studio panel; the second save must keep
 * the first file as peltadex.xml.bak. A third save is made to fail by having the box throw from
 * getProperties. The exception must escape, peltadex.xml must again hold the second save and no
 * .bak may remain. A later saveStudio on the saved project must raise the failure too.
 */
package com.peltadex.studio.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.studio.StudioException;
import com.peltadex.studio.TestDevices;
import com.peltadex.studio.TestDevices.Box;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving a studio project keeps the previous peltadex.xml as peltadex.xml.bak; a save that fails
 * puts the previous file back.
 */
@Timeout(30)
public class StudioSaveBackupTest {

	@TempDir
	File dir;

	/**
	 * While true, the box's getProperties throws, which makes the next save fail part-way.
	 */
	private boolean failing;

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void saveKeepsBackupAndFailedSaveRestoresPreviousFile() throws Exception {
		TestDevices provider = new TestDevices();
		DefaultStudio studio = new DefaultStudio(new DeviceRegistryImpl(), new PresetRegistryImpl(), null, null, null, null, null);
		// getProperties is overridden so that a save, which reads the device's properties, can be
		// made to throw on demand.
		Box box = new Box(provider, "Box") {
			public synchronized Properties getProperties() {
				if (failing) throw new IllegalStateException("disk full");
				return super.getProperties();
			}
		};
		studio.addDevice(box);
		StudioView view = new StudioView();
		view.setStudio(studio);
		StudioPanel[] panel = new StudioPanel[1];
		// The panel is fetched on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> panel[0] = view.getStudioPanel());
		File file = new File(dir, "peltadex.xml");

		box.setTitle("first");
		// After this first save, peltadex.xml holds "first", which the second save must move to
		// the backup.
		panel[0].saveStudioImpl(dir, file);
		box.setTitle("second");
		panel[0].saveStudioImpl(dir, file);
		assertTrue(read("peltadex.xml").contains("second"));
		assertTrue(read("peltadex.xml.bak").contains("first"));

		box.setTitle("third");
		failing = true;
		// With failing set, the save throws and "third" is never written.
		assertThrows(RuntimeException.class, () -> panel[0].saveStudioImpl(dir, file));
		assertTrue(read("peltadex.xml").contains("second"), "the previous file is back");
		// Restoring the previous file leaves no backup behind.
		assertFalse(new File(dir, "peltadex.xml.bak").exists());

		// Save on the saved project reaches its caller with the failure
		assertThrows(RuntimeException.class, () -> panel[0].saveStudio());
	}
}
