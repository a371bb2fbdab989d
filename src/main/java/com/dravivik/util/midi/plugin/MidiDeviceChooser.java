/*
 * A panel that lists the MIDI devices known to a MidiManager in a scrollable list and reports
 * selection changes as AWT item events. refresh rebuilds the whole list model from the manager's
 * device info and can drop devices by direction. setMidiManager triggers a refresh, while the
 * include flags only take effect on the next refresh. Selection changes flow from the JList
 * listener through handleSelectionChanged to fireItemStateChanged, which hands one event to the
 * multicaster chain built by addItemListener and removeItemListener. The list holds
 * MidiDevice.Info entries, which getSelectedObjects exposes through SwingTools.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.swing.SwingTools;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MidiDeviceChooser extends JPanel implements ItemSelectable {

  private static final long serialVersionUID = 6339863933398934895L;

  private MidiManager midiManager;

  /**
   * Both default to true, so refresh lists every device and never looks up individual devices
   * until one of them is cleared.
   */
  private boolean includeMidiInDevices = true;
  private boolean includeMidiOutDevices = true;

  private JScrollPane jScrollPane = null;
  private JList jList = null;

  /**
   * A chain kept by AWTEventMulticaster, where null means no listeners; it is transient, so
   * listeners are not serialized with the panel.
   */
  private transient ItemListener itemListeners;

  /**
   * This is the default constructor
   */
  public MidiDeviceChooser() {
    super();
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.gridx = 0;
    setLayout(new GridBagLayout());
    this.setSize(new Dimension(374, 253));
    this.add(getJScrollPane(), gridBagConstraints);
  }

  public MidiManager getMidiManager() {
    return midiManager;
  }

  public void setMidiManager(final MidiManager midiManager) {
    this.midiManager = midiManager;
    refresh();
  }

  /**
   * A fresh model replaces the old one rather than editing it, so with no manager the list becomes
   * empty. JList.setModel also clears the current selection.
   */
  public void refresh() {
    final DefaultListModel model = new DefaultListModel();
    final MidiManager manager = getMidiManager();
    if (manager != null) {
      final MidiDevice.Info[] info = manager.getMidiDeviceInfo();
      for (int i = 0; i < info.length; i++) {
        // When out devices are excluded, a device is kept only if it has transmitters; when in
        // devices are excluded, only if it has receivers.
        // getMaxTransmitters and getMaxReceivers return -1 for unlimited, so only an exact 0 is
        // skipped. Devices that cannot be obtained are dropped too.
        if (!includeMidiOutDevices || !includeMidiInDevices) {
          try {
            MidiDevice dev = manager.getMidiDevice(info[i]);
            if ((!includeMidiOutDevices && dev.getMaxTransmitters() == 0)
                || (!includeMidiInDevices && dev.getMaxReceivers() == 0)) {
              continue;
            }
          } catch (MidiUnavailableException e) {
            continue;
          }
        }
        model.addElement(info[i]);
      }
    }
    getJList().setModel(model);
    validate();
    repaint();
  }

  /**
   * This method initializes jScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setViewportView(getJList());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jList
   * 
   * @return javax.swing.JList
   */
  private JList getJList() {
    if (jList == null) {
      jList = new JList();
      jList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent e) {
          handleSelectionChanged();
        }
      });
    }
    return jList;
  }

  /**
   * Does nothing when no listener is registered; otherwise the multicaster forwards the event to
   * each registered listener in turn.
   */
  protected void fireItemStateChanged(final ItemEvent e) {
    if (itemListeners == null) {
      return;
    }
    itemListeners.itemStateChanged(e);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.ItemSelectable#addItemListener(java.awt.event.ItemListener)
   */
  public void addItemListener(final ItemListener listener) {
    // AWTEventMulticaster.add returns the other argument when one side is null, so the first
    // listener is stored as is and later ones are chained.
    itemListeners = AWTEventMulticaster.add(itemListeners, listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.ItemSelectable#removeItemListener(java.awt.event.ItemListener)
   */
  public void removeItemListener(final ItemListener listener) {
    itemListeners = AWTEventMulticaster.remove(itemListeners, listener);
  }

  public ItemListener[] getItemListeners() {
    // Unpacks the multicaster chain into an array; a null chain gives an empty array.
    return (ItemListener[])(ItemListener[])AWTEventMulticaster.getListeners(itemListeners, ItemListener.class);
  }

  public Object[] getSelectedObjects() {
    final JList list = getJList();
    return SwingTools.getSelectedObjects(list);
  }

  public boolean isIncludeMidiOutDevices() {
    return includeMidiOutDevices;
  }

  /**
   * Takes effect on the next refresh; the current list is left as it is.
   */
  public void setIncludeMidiOutDevices(final boolean includeMidiOutDevices) {
    this.includeMidiOutDevices = includeMidiOutDevices;
  }

  public boolean isIncludeMidiInDevices() {
    return includeMidiInDevices;
  }

  public void setIncludeMidiInDevices(final boolean includeMidiInDevices) {
    this.includeMidiInDevices = includeMidiInDevices;
  }

  /**
   * Fires one ITEM_STATE_CHANGED event with a null item and SELECTED state for every list
   * selection event. This includes deselection and events sent while the selection is still
   * adjusting, so listeners must call getSelectedObjects for the actual selection.
   */
  protected void handleSelectionChanged() {
    fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED));
  }

  /**
   * The guard skips an empty model, which has no interval to select. Otherwise rows 0..size-1 are
   * selected, which fires the selection listener and so one item event.
   */
  public void selectAll() {
    final int size = getJList().getModel().getSize();
    if (size > 0) {
      getJList().setSelectionInterval(0, size - 1);
    }
  }

}
