package com.dravivik.util.swing;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dravivik.util.media.manager.EntryTableCellRenderer;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A table whose cells the Media Manager's renderers paint keeps the keyboard focus once clicked, so
 * that Edit > Cut/Copy/Paste/Remove find its selection: painting the focused cell must not pass
 * the focus on to the next component.
 */
@Timeout(30)
class TableKeepsFocusTest {

	@Test
	void focusedTableKeepsFocusWhenItsCellsArePainted() throws Exception {
		JFrame[] frame = new JFrame[1];
		JButton[] open = new JButton[1];
		JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			table[0] = new JTable(new Object[][] { { "one.wav" }, { "two.wav" } }, new Object[] { "Title" });
			table[0].setDefaultRenderer(Object.class, new EntryTableCellRenderer() {
				private static final long serialVersionUID = 1L;
			});
			open[0] = new JButton("Open");
			frame[0] = new JFrame();
			frame[0].add(open[0], BorderLayout.NORTH);
			frame[0].add(table[0], BorderLayout.CENTER);
			frame[0].setSize(300, 200);
			frame[0].setVisible(true);
		});
		try {
			boolean focused = false;
			for (int i = 0; i < 50 && !focused; i++) {
				SwingUtilities.invokeAndWait(() -> open[0].requestFocusInWindow());
				Thread.sleep(100);
				focused = open[0].isFocusOwner();
			}
			assumeTrue(focused, "this display gives no window the keyboard focus");

			// as a click in the table does: focus and select a cell, then the table paints
			SwingUtilities.invokeAndWait(() -> {
				table[0].requestFocusInWindow();
				table[0].changeSelection(0, 0, false, false);
			});
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(() -> table[0].paintImmediately(table[0].getVisibleRect()));
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(table[0].isFocusOwner());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
