/*
 * Opens the Wax Lab view through WaxLabExtensions.showWaxLabView, then fetches it by provider id
 * and checks its type, title and parent, and that its component is the customizer of the view's
 * device. It clicks the lab's Start and Stop tools by name and checks the lab's active flag after
 * each click. Calling showWaxLabView again must leave the same view under that id.
 */
package com.peltadex.waxlab.plugin;

import static com.peltadex.waxlab.plugin.LabProgram.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * ShowWaxLabAction opens the view of "WaxLabViewProvider": a lab panel with the lab's tool bar whose
 * lab starts and stops; asking again brings the same view to the front.
 */
@Timeout(120)
@ExtendWith(LabProgram.class)
class WaxLabViewProviderTest {

	@Test
	void showWaxLabActionOpensTheLabView() throws Exception {
		edt(() -> {
			WaxLabExtensions.showWaxLabView(LabProgram.workbench());
			return null;
		});
		// Passing false asks for an existing view, so the test expects the one that showWaxLabView
		// opened.
		View view = edt(() -> WorkbenchUtilities.openView(LabProgram.workbench(), "WaxLabViewProvider", false));
		assertTrue(view instanceof WaxLabView);
		assertNotNull(view.getParent(), "the view is in the perspective");
		assertEquals("Wax Lab", view.getTitle());
		DefaultWaxLabPanel panel = (DefaultWaxLabPanel) edt(() -> view.getComponent());
		assertSame(panel, ((WaxLabView) view).getWaxLabDevice().getCustomizer());

		// tool runs the click on the event thread and waits for it, so isActive is read after the
		// click has been handled.
		LabProgram.tool(panel, "MenuItem_WaxLab_Start");
		assertTrue(panel.getWaxLab().isActive(), "the lab of the view starts");
		LabProgram.tool(panel, "MenuItem_WaxLab_Stop");
		assertFalse(panel.getWaxLab().isActive());

		edt(() -> {
			WaxLabExtensions.showWaxLabView(LabProgram.workbench());
			return null;
		});
		assertSame(view, edt(() -> WorkbenchUtilities.openView(LabProgram.workbench(), "WaxLabViewProvider", false)));
	}
}
