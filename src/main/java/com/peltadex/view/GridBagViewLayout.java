/*
 * Lays out views with Swing's GridBagLayout: each view gets an empty placeholder JPanel inside a
 * hidden panel. Preferred sizes are copied from the views onto the placeholders before measuring
 * or laying out, and after the hidden panel is laid out each placeholder's bounds are copied to
 * its view.
 */
package com.peltadex.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridBagViewLayout implements ViewLayout {

    private List entries = new ArrayList();
    private JPanel dummyPanel;
    private GridBagLayout gridBagLayout;

    protected static class Entry {

        View view;
        GridBagConstraints gbc;
        JComponent dummyComp;

        public Entry(View view, GridBagConstraints gbc, JComponent dummyComp) {
            this.view = view;
            this.gbc = gbc;
            this.dummyComp = dummyComp;
        }
    }

    public GridBagViewLayout() {
        this.gridBagLayout = new GridBagLayout();
        dummyPanel = new JPanel();
        dummyPanel.setLayout(gridBagLayout);
    }

    public void addView(View view, Object constraints) {
        // The cast comes first, so constraints of another type throw ClassCastException before
        // anything is added.
        GridBagConstraints gbc = (GridBagConstraints) constraints;
        JComponent dummyComp = new JPanel();
        dummyPanel.add(dummyComp, constraints);

        entries.add(new Entry(view, gbc, dummyComp));
    }

    public void removeView(View view) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry entry = (Entry) i.next();

            if (entry.view == view) {
                dummyPanel.remove(entry.dummyComp);
                // Only the first entry holding this exact view is removed; an unknown view is
                // ignored.
                i.remove();
                return;
            }
        }
    }

    public void removeAllViews() {
        entries.clear();
        dummyPanel.removeAll();
    }

    public Dimension preferredLayoutSize() {
        adjustPreferredSize();
        return gridBagLayout.preferredLayoutSize(dummyPanel);
    }

    public void layoutViews(Dimension size) {
        adjustPreferredSize();

        // The size must be set before doLayout, because GridBagLayout fits the placeholders into
        // the panel's current size.
        dummyPanel.setSize(size);
        dummyPanel.doLayout();

        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry entry = (Entry) i.next();

            Rectangle rect = entry.dummyComp.getBounds();

            entry.view.setBounds(rect);
        }
    }

    /**
     * Setting the minimum size too keeps a view at its preferred size when the panel is smaller
     * than the preferred layout, where GridBagLayout uses minimum sizes; a null preferred size
     * leaves the placeholder unchanged.
     */
    private void adjustPreferredSize() {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            Entry entry = (Entry) i.next();

            Dimension dim = entry.view.getPreferredSize();
            if (dim != null) {
                entry.dummyComp.setMinimumSize(dim);
                entry.dummyComp.setPreferredSize(dim);
            }
        }
    }

}
