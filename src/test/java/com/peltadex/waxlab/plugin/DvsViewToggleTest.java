/*
 * Drives the lab's DVS view tool through the running program that LabProgram starts. toggle clicks
 * the tool by its name, shownDvsPanel scans every window for a showing WaxLabDvsPanel, and count
 * tallies matching components in a subtree. The test adds two timecode lines, opens the view, sets
 * its window to fixed bounds, closes it, reopens it and compares the bounds. Every Swing read goes
 * through edt, so it runs on the event thread.
 */
package com.peltadex.waxlab.plugin;

import static com.peltadex.waxlab.plugin.LabProgram.edt;
import static com.peltadex.waxlab.plugin.LabProgram.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.dvs.DvsDeckHeaderPanel;
import com.peltadex.waxlab.dvs.WaxLabDvsPanel;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** The lab's DVS tool opens the deck view with one deck a scratch line, closes it again, and keeps its bounds. */
@Timeout(120)
@ExtendWith(LabProgram.class)
class DvsViewToggleTest {

	/** The DVS panel shown in a window, or null. */
	static WaxLabDvsPanel shownDvsPanel() throws Exception {
		// Runs on the event thread because it reads window and component trees; a panel counts
		// only if both its window and the panel itself are showing, so a hidden window's panel is
		// skipped.
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				WaxLabDvsPanel p = find(w, WaxLabDvsPanel.class);
				if (w.isShowing() && p != null && p.isShowing()) {
					return p;
				}
			}
			return null;
		});
	}

	/**
	 * Counts c itself and every descendant that is an instance of type, depth first; a matching
	 * container and a matching child inside it are both counted.
	 */
	static int count(Component c, Class<?> type) {
		int n = type.isInstance(c) ? 1 : 0;
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				n += count(k, type);
			}
		}
		return n;
	}

	/**
	 * Each toggle ends with a round trip to the event thread, so whatever the click queued there
	 * has run before the caller inspects the windows.
	 */
	static void toggle(DefaultWaxLabPanel panel) throws Exception {
		LabProgram.tool(panel, "MenuItem_WaxLab_DvsView");
		edt(() -> null); // the decks are laid out later on the event thread
	}

	@Test
	void toggleOpensAndClosesTheDeckViewAndKeepsItsBounds() throws Exception {
		WaxLabDevice device = LabProgram.addLab(LabProgram.studioView(false));
		DefaultWaxLabPanel panel = LabProgram.panel(device);
		WaxLab lab = panel.getWaxLab();
		// One line is created with true and one with false; the assertion below expects one deck
		// header for each of these two lines, so 2.
		lab.addLine(lab.createTimecodeLine(true));
		lab.addLine(lab.createTimecodeLine(false));

		toggle(panel);
		WaxLabDvsPanel dvs = shownDvsPanel();
		assertNotNull(dvs, "the DVS view is open");
		assertEquals(2, edt(() -> count(dvs, DvsDeckHeaderPanel.class)), "one deck a scratch line");
		// Fixed bounds set on the view's window; after closing and reopening, the new window must
		// report exactly these values.
		Rectangle bounds = new Rectangle(300, 150, 900, 500);
		edt(() -> {
			SwingUtilities.getWindowAncestor(dvs).setBounds(bounds);
			return null;
		});

		toggle(panel);
		// A second click on the same tool closes the view, which shows that the tool toggles
		// rather than only opening.
		assertNull(shownDvsPanel(), "the DVS view is closed");

		toggle(panel);
		WaxLabDvsPanel again = shownDvsPanel();
		assertNotNull(again, "the DVS view is open again");
		// The bounds are read from the window of the panel found after reopening, not from the
		// first panel.
		assertEquals(bounds, edt(() -> SwingUtilities.getWindowAncestor(again).getBounds()));
	}
}
