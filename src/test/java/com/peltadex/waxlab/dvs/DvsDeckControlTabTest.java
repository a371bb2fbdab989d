package com.peltadex.waxlab.dvs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The deck control tabs (Mode, Jump, Loop) lay out their elements one row panel a row: rows and
 * columns sort as text, an element at a taken place replaces the earlier one, and the preferred size
 * adds the widths along a row (with the gap between components only) and the rows' heights. The
 * control panel puts the tab beside its buttons, and the DVS layout places south below the decks.
 */
class DvsDeckControlTabTest {

	static JPanel box(int w, int h) {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(w, h));
		return p;
	}

	@Test
	void rowsAndColumnsSortAsTextAndALaterElementReplacesTheEarlier() {
		JPanel a = box(10, 10), b = box(10, 10), c = box(10, 10), d = box(10, 10);
		DvsDeckControlTab tab = new DvsDeckControlTab("Mode", "Mode", null, new DvsDeckControlElement[] {
				new DvsDeckControlElement(a, 0, 2), new DvsDeckControlElement(b, 0, 10),
				new DvsDeckControlElement(c, 1, 10), new DvsDeckControlElement(d, 1, 10) });
		JPanel parent = new JPanel();
		tab.layoutElements(parent);

		assertEquals(2, parent.getComponentCount());
		Container row10 = (Container) parent.getComponent(0);
		Container row2 = (Container) parent.getComponent(1);
		assertEquals(2, row10.getComponentCount());
		assertSame(b, row10.getComponent(0));
		assertSame(d, row10.getComponent(1));
		assertSame(a, row2.getComponent(0));
	}

	@Test
	void preferredSizeCountsGapsBetweenComponentsOnly() {
		DvsDeckControlTab tab = new DvsDeckControlTab("Jump", "Jump", null, new DvsDeckControlElement[] {
				new DvsDeckControlElement(box(30, 20), 0, 0), new DvsDeckControlElement(box(50, 25), 1, 0),
				new DvsDeckControlElement(null, 2, 0), new DvsDeckControlElement(box(40, 10), 0, 1) });
		Dimension size = tab.getPreferredSize(new Dimension());
		assertEquals(84, size.width);
		assertEquals(25 + 4 + 10, size.height);
	}

	static void layOut(Container c) {
		c.doLayout();
		for (java.awt.Component child : c.getComponents())
			if (child instanceof Container)
				layOut((Container) child);
	}

	@Test
	void controlPanelAtPreferredSizeGivesTheTabItsPreferredWidth() {
		JPanel element = box(200, 20);
		DvsDeckControlPanel panel = new DvsDeckControlPanel();
		panel.addTab(new DvsDeckControlTab("Mode", "Mode", null,
				new DvsDeckControlElement[] { new DvsDeckControlElement(element, 0, 0) }));
		panel.setSize(panel.getPreferredSize());
		layOut(panel);
		assertEquals(200, element.getWidth());
	}

	@Test
	void southIsPlacedBelowTheLastOfSeveralHorizontalDecks() {
		JPanel parent = new JPanel(new WaxLabDvsLayout());
		JPanel[] headers = new JPanel[4];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = box(100, 50);
			parent.add(headers[i], WaxLabDvsLayout.DECK_HEADER_LEFT);
		}
		JPanel south = box(100, 20);
		parent.add(south, WaxLabDvsLayout.SOUTH);
		parent.setSize(800, 1000);
		parent.doLayout();
		JPanel last = headers[3];
		assertTrue(south.getY() >= last.getY() + last.getHeight(), "south at " + south.getY());
	}
}
