/*
 * Shows a MidiEventListModel in a scrollable list, with a side column holding a clear button and a
 * scroll-lock toggle. setModel attaches ListDataHandler to the model, and the handler reacts to
 * interval events. With scroll lock off, added rows scroll the list to its last row through
 * ScrollLastEvent. With it on, rows removed above the view shift the view up so the same rows stay
 * visible. The toggle sets the scrollLock flag the handler reads, the clear button empties the
 * model, and until setModel is called the model is null and clearing does nothing.
 */
package com.dravivik.util.midi.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MidiEventListPanel extends JPanel {

  private static final long serialVersionUID = -2156543723958896392L;

  /**
   * Registered only on the current model; what it does depends on the scrollLock value at the
   * moment each event arrives.
   */
  protected class ListDataHandler implements ListDataListener {

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
     */
    public void contentsChanged(final ListDataEvent e) {}

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
     */
    public void intervalAdded(final ListDataEvent e) {
      if (!scrollLock) {
        // Deferred on the event queue so the scroll runs after the current model notification has
        // finished; ScrollLastEvent reads the model size at that later time.
        SwingUtilities.invokeLater(scrollLastEvent);
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
     */
    public void intervalRemoved(final ListDataEvent e) {
      // When locked, rows removed above the visible area would pull the content up under a fixed
      // view, so the view moves up by their height. For example, with 16-pixel rows, removing rows
      // 0..1 above a view at y 100 moves it to y 68, stopping at 0.
      if (scrollLock) {
        final int index0 = e.getIndex0();
        final int index1 = e.getIndex1();
        Rectangle delRect = jListEvents.getCellBounds(index0, index1);
        Rectangle visRect = jListEvents.getVisibleRect();
        if (delRect != null && visRect != null && delRect.y < visRect.y) {
          visRect.y -= delRect.height;
          if (visRect.y < 0) {
            visRect.y = 0;
          }
          jListEvents.scrollRectToVisible(visRect);
        }
      }
    }

  }

  protected class ScrollLastEvent implements Runnable {

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
      // An empty model gives index -1 and no scroll. A null rectangle, which JList returns for an
      // index it does not hold, is skipped too.
      final int index = model.getSize() - 1;
      if (index >= 0) {
        Rectangle aRect = jListEvents.getCellBounds(index, index);
        if (aRect != null) {
          jListEvents.scrollRectToVisible(aRect);
        }
      }
    }
  }

  private MidiEventListModel model;

  private boolean scrollLock;
  private ListDataHandler listDataHandler = new ListDataHandler();
  private ScrollLastEvent scrollLastEvent = new ScrollLastEvent();
  private JPanel panelTools;
  private JToggleButton tglbtnLockScroll;
  private JButton btnClearList;

  private JScrollPane jScrollPaneEvents = null;

  private JList jListEvents = null;

  public MidiEventListPanel() {
    super();
    GridBagLayout gridBagLayout = new GridBagLayout();
    // Two columns: the list's scroll pane at column 0 takes all spare width and height through its
    // weights, and the tool panel sits at column 1.
    gridBagLayout.columnWidths = new int[]{0, 0, 0};
    gridBagLayout.rowHeights = new int[]{0, 0};
    gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    setLayout(gridBagLayout);
    GridBagConstraints gbc_jScrollPaneEvents = new GridBagConstraints();
    gbc_jScrollPaneEvents.insets = new Insets(0, 0, 0, 4);
    gbc_jScrollPaneEvents.weighty = 1.0;
    gbc_jScrollPaneEvents.weightx = 1.0;
    gbc_jScrollPaneEvents.fill = GridBagConstraints.BOTH;
    gbc_jScrollPaneEvents.gridx = 0;
    gbc_jScrollPaneEvents.gridy = 0;
    add(getJScrollPaneEvents(), gbc_jScrollPaneEvents);
      GridBagConstraints gbc_panelTools = new GridBagConstraints();
      gbc_panelTools.fill = GridBagConstraints.BOTH;
      gbc_panelTools.gridx = 1;
      gbc_panelTools.gridy = 0;
      add(getPanelTools(), gbc_panelTools);
    // Installs the MIDI event renderer once the list exists; being protected, subclasses can
    // override this step.
    initMidiEventListPanel();
  }

  protected void initMidiEventListPanel() {
    final MidiEventListCellRenderer renderer = new MidiEventListCellRenderer();
    getJListEvents().setCellRenderer(renderer);
  }

  private JScrollPane getJScrollPaneEvents() {
    if (jScrollPaneEvents == null) {
      jScrollPaneEvents = new JScrollPane();
      jScrollPaneEvents.setViewportView(getJListEvents());
    }
    return jScrollPaneEvents;
  }

  private JList getJListEvents() {
    if (jListEvents == null) {
      jListEvents = new JList();
    }
    return jListEvents;
  }

  public MidiEventListModel getModel() {
    return model;
  }

  /**
   * Returns early for the same model so the handler is never registered twice. A null model
   * detaches the handler and shows an empty DefaultListModel.
   */
  public void setModel(final MidiEventListModel model) {
    final MidiEventListModel old = this.model;
    if (model == old) {
      return;
    }
    if (old != null) {
      old.removeListDataListener(listDataHandler);
    }
    this.model = model;
    if (model != null) {
      model.addListDataListener(listDataHandler);
    }
    getJListEvents().setModel(model != null ? model : new DefaultListModel());
  }

  private JPanel getPanelTools() {
    if (panelTools == null) {
      panelTools = new JPanel();
      GridBagLayout gbl_panelTools = new GridBagLayout();
      gbl_panelTools.columnWidths = new int[]{0, 0};
      gbl_panelTools.rowHeights = new int[]{0, 0, 0};
      gbl_panelTools.columnWeights = new double[]{0.0, Double.MIN_VALUE};
      gbl_panelTools.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
      panelTools.setLayout(gbl_panelTools);
      GridBagConstraints gbc_btnClearList = new GridBagConstraints();
      gbc_btnClearList.insets = new Insets(0, 0, 5, 0);
      gbc_btnClearList.gridx = 0;
      gbc_btnClearList.gridy = 0;
      panelTools.add(getBtnClearList(), gbc_btnClearList);
      GridBagConstraints gbc_tglbtnLockScroll = new GridBagConstraints();
      gbc_tglbtnLockScroll.gridx = 0;
      gbc_tglbtnLockScroll.gridy = 1;
      panelTools.add(getTglbtnLockScroll(), gbc_tglbtnLockScroll);
    }
    return panelTools;
  }

  private JToggleButton getTglbtnLockScroll() {
    if (tglbtnLockScroll == null) {
      tglbtnLockScroll = new JToggleButton("");
      // The leading slash makes the icon path absolute on the classpath, resolved through
      // MidiLogPanel's class loader.
      tglbtnLockScroll.setIcon(new ImageIcon(MidiLogPanel.class.getResource("/com/dravivik/util/midi/plugin/icons/lock.gif")));
      tglbtnLockScroll.addItemListener(new ItemListener() {
        // Fires on each select and deselect of the toggle, so the flag follows the button's state.
        public void itemStateChanged(ItemEvent e) {
          handleScrollLockChanged();
        }
      });
      tglbtnLockScroll.setToolTipText("Lock scroll position");
      tglbtnLockScroll.setMargin(new Insets(2, 2, 2, 2));
    }
    return tglbtnLockScroll;
  }

  private JButton getBtnClearList() {
    if (btnClearList == null) {
      btnClearList = new JButton("");
      btnClearList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionClearEventList();
        }
      });
      btnClearList.setIcon(new ImageIcon(MidiLogPanel.class.getResource("/com/dravivik/util/midi/plugin/icons/clear_log.gif")));
      btnClearList.setToolTipText("Clear event list");
      btnClearList.setMargin(new Insets(2, 2, 2, 2));
    }
    return btnClearList;
  }

  /**
   * Clearing fires one removed interval covering all rows; with scroll lock on, the handler moves
   * the view up by their height, stopping at the top.
   */
  protected void actionClearEventList() {
    MidiEventListModel model = this.model;
    if (model == null) {
      return;
    }
    model.clear();
  }

  protected void handleScrollLockChanged() {
    setScrollLock(tglbtnLockScroll.isSelected());
  }

  public boolean isScrollLock() {
    return scrollLock;
  }

  /**
   * ListDataHandler reads this flag at each model event, so a new value applies from the next
   * added or removed interval.
   */
  public void setScrollLock(final boolean scrollLock) {
    this.scrollLock = scrollLock;
  }

}
