/*
 * Lets the user assign one port per channel row, showing as many combo-box rows as
 * audioChannelCount (at least one), each paired with a label describing the chosen port's
 * connections. refresh rebuilds every row from availablePorts and selectedPorts; handleSelected
 * reacts to a user choice, spreads a multi-channel audio port over neighbouring rows and calls
 * apply, which reads all rows back into a new selectedPorts array, rebuilds and fires the
 * selectedPorts property change. The refreshing flag is shared state that silences handleSelected
 * while combos are filled or changed in code, so programmatic updates never loop back into apply.
 * Setting the ports, the channel count or the enabled state triggers a full rebuild.
 */
package com.peltadex.waxlab.view;

import com.peltadex.audio.AudioPortType;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WaxLabPortChooser extends JPanel
{
    private static final long serialVersionUID = 640920832074083042L;

    /**
     * Fired only from apply, after a user selection; setSelectedPorts rebuilds without firing it.
     */
    public static final String PROPERTY_SELECTED_PORTS = "selectedPorts";

    /**
     * Entry placed first in every combo to mean no port; when null no such entry is added. A
     * change shows at the next refresh.
     */
    private String nullPortString = "<Select Port>";

    /**
     * Number of rows, and also the highest channel count an audio port may have to be listed.
     */
    private int audioChannelCount = 2;

    private WaxLabPortInfo[] availablePorts;

    /**
     * Entry i is the port for row i; entries may be null and the array may be shorter than the row
     * count.
     */
    private WaxLabPortInfo[] selectedPorts;

    /**
     * True while combos are changed in code; adding or selecting items fires item events, and this
     * flag makes handleSelected ignore them.
     */
    private boolean refreshing;

    private JComboBox[] portComboBoxes;

    private JLabel[] portInfoLabels;

    private ItemHandler itemHandler = new ItemHandler();

    private WaxLabPortListCellRenderer portRenderer = new WaxLabPortListCellRenderer(this);

    protected class ItemHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            handleSelected(e);
        }
    }

    public WaxLabPortChooser()
    {
        setLayout(new GridBagLayout());
        refresh();
    }

    public WaxLabPortInfo[] getAvailablePorts()
    {
        return availablePorts;
    }

    public void setAvailablePorts(WaxLabPortInfo[] availablePorts)
    {
        this.availablePorts = availablePorts;
        refresh();
    }

    public int getAudioChannelCount()
    {
        return audioChannelCount;
    }

    public void setAudioChannelCount(int audioChannelCount)
    {
        // Skipping an unchanged value avoids a needless rebuild.
        if (this.audioChannelCount == audioChannelCount)
        {
            return;
        }
        this.audioChannelCount = audioChannelCount;
        refresh();
    }

    public WaxLabPortInfo[] getSelectedPorts()
    {
        return selectedPorts;
    }

    public void setSelectedPorts(WaxLabPortInfo[] selectedPorts)
    {
        this.selectedPorts = selectedPorts;
        refresh();
    }

    public void setEnabled(boolean enabled)
    {
        // Row enabled states are computed in refresh, so the rebuild is what passes the new state
        // to the combos.
        if (super.isEnabled() == enabled)
        {
            return;
        }
        super.setEnabled(enabled);
        refresh();
    }

    protected void refresh()
    {
        try
        {
            refreshing = true;

            // A count of zero or less still gives one row.
            int rows = 1;
            if (audioChannelCount > 0)
            {
                rows = audioChannelCount;
            }

            // Arrays are replaced only when too short; a new array starts empty, so every row then
            // gets a new combo and label, while a longer old array is reused with its extra
            // entries left out of the layout.
            if (portComboBoxes == null || portComboBoxes.length < rows)
            {
                portComboBoxes = new JComboBox[rows];
            }

            if (portInfoLabels == null || portInfoLabels.length < rows)
            {
                portInfoLabels = new JLabel[rows];
            }

            // All rows are added again below, which keeps the grid in step with the row count.
            removeAll();

            int disableCount = 0;

            for (int i = 0; i < rows; i++)
            {
                JComboBox box = portComboBoxes[i];
                if (box == null)
                {
                    box = new JComboBox();
                    box.addItemListener(itemHandler);
                    box.setRenderer(portRenderer);
                }

                box.removeAllItems();

                boolean enable = isEnabled();
                // inSpan marks a row covered by a multi-channel port chosen in an earlier row;
                // such a row is disabled and can't start a span of its own.
                boolean inSpan = disableCount > 0;
                if (disableCount > 0)
                {
                    disableCount--;
                    enable = false;
                }
                box.setEnabled(enable);

                JLabel info = portInfoLabels[i];
                if (info == null)
                {
                    info = new JLabel();
                }
                info.setEnabled(false);

                // Selection is matched by id, so a fresh availablePorts array whose entries carry
                // the same ids keeps the choice.
                WaxLabPortInfo selPort = null;
                String selPortId = null;
                if (selectedPorts != null && selectedPorts.length > i)
                {
                    selPort = selectedPorts[i];
                    if (selPort != null)
                    {
                        selPortId = selPort.getId();
                    }
                }

                if (nullPortString != null)
                {
                    box.addItem(nullPortString);
                }

                // Index 0 is the no-port entry when nullPortString is set, so a row without a
                // match shows it.
                int selIndex = 0;
                Icon infoIcon = null;
                String infoText = null;
                if (availablePorts != null)
                {
                    for (int k = 0; k < availablePorts.length; k++)
                    {
                        WaxLabPortInfo ap = availablePorts[k];

                        PortType pt = ap.getType();
                        AudioPortType apt = null;
                        // Lists ports without a type, non-audio ports and audio ports with at most
                        // audioChannelCount channels; the assignment inside the condition leaves
                        // apt set only for audio ports. Example: with a count of 1, a 2-channel
                        // audio port is hidden.
                        if (pt == null || !(pt instanceof AudioPortType) || (apt = (AudioPortType) pt).getChannels() <= audioChannelCount)
                        {
                            if (selPortId != null && selPortId.equals(ap.getId()))
                            {
                                // The port is added just below, so the current item count is its
                                // index.
                                selIndex = box.getItemCount();

                                if (!inSpan && apt != null)
                                {
                                    // Example: a 2-channel port chosen in row 0 sets disableCount
                                    // to 1, so row 1 is disabled; row 1 matches the same port but,
                                    // being inside the span, sets no new count.
                                    disableCount = (apt.getChannels() - 1);
                                }

                                Port port = ap.getPort();
                                Connection[] conns = port.getConnections();

                                // Label text: no connections, or one connection without a partner,
                                // give Not connected; one connection names the partner device's
                                // title (its name when the title is blank) and port; more give a
                                // count.
                                if (conns == null || conns.length < 1)
                                {
                                    infoText = "Not connected";
                                }
                                else if (conns.length == 1)
                                {
                                    Connection conn = conns[0];
                                    Port partnerPort = conn.getPartner(port);

                                    if (partnerPort != null)
                                    {
                                        infoText = "Connected with ";

                                        Device partnerDevice = partnerPort.getDevice();
                                        if (partnerDevice != null)
                                        {
                                            String pTitle = partnerDevice.getTitle();
                                            if (pTitle == null || pTitle.trim().length() < 1)
                                            {
                                                pTitle = partnerDevice.getName();
                                            }
                                            infoText += "\"" + pTitle + "\"";
                                        }

                                        String partnerPortName = partnerPort.getName();
                                        if (partnerPortName != null)
                                        {
                                            infoText += " (" + partnerPortName + ")";
                                        }
                                    }
                                    else
                                    {
                                        infoText = "Not connected";
                                    }
                                }
                                else
                                {
                                    infoText = String.valueOf(conns.length) + " connections";
                                }
                            }

                            box.addItem(ap);
                        }
                    }
                }

                // Runs while refreshing is true, so the selection event it fires is ignored.
                box.setSelectedIndex(selIndex);

                if (infoText == null)
                {
                    infoText = "";
                }
                info.setText(infoText);
                info.setIcon(infoIcon);

                portComboBoxes[i] = box;
                portInfoLabels[i] = info;

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = i;
                gbc.fill = GridBagConstraints.BOTH;
                // Rows after the first get a 4 pixel top gap; the label column takes all extra
                // width.
                gbc.insets = new Insets(i > 0 ? 4 : 0, 0, 0, 0);
                add(box, gbc);

                gbc = new GridBagConstraints();
                gbc.gridx = 1;
                gbc.gridy = i;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(i > 0 ? 4 : 0, 8, 0, 0);
                add(info, gbc);
            }
        }
        finally
        {
            // Reset in finally so an exception during the rebuild doesn't leave handleSelected
            // muted.
            refreshing = false;
        }
        validate();
        repaint();
    }

    protected void handleSelected(ItemEvent e)
    {
        if (refreshing)
        {
            return;
        }
        // Only selection of a new item is handled; the deselection event from the same change is
        // skipped.
        if (e.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }
        ItemSelectable sel = e.getItemSelectable();
        if (sel != null && sel instanceof JComboBox)
        {
            JComboBox box = (JComboBox) sel;

            int index = -1;
            // Finds which row fired; when audioChannelCount is zero or less no row matches, index
            // stays -1 and auto-fill is skipped, but apply still runs.
            for (int i = 0; i < audioChannelCount; i++)
            {
                if (box == portComboBoxes[i])
                {
                    index = i;
                    break;
                }
            }

            Object item = e.getItem();
            if (index >= 0 && item != null && item instanceof WaxLabPortInfo)
            {
                WaxLabPortInfo port = (WaxLabPortInfo) item;
                PortType portType = port.getType();
                if (portType != null && portType instanceof AudioPortType)
                {
                    AudioPortType apt = (AudioPortType) portType;
                    int channels = apt.getChannels();
                    if (channels > 1)
                    {
                        // Rows still needed besides the chosen one.
                        int autoSelectCount = channels - 1;

                        // Directly preceding rows that already hold the same object count toward
                        // the span; the combos hold the objects from availablePorts, so an
                        // identity comparison finds them.
                        for (int i = index - 1; i >= 0; i--)
                        {
                            JComboBox other = portComboBoxes[i];
                            if (other == null)
                            {
                                break;
                            }
                            // may also be the null port string
                            Object otherPort = other.getSelectedItem();
                            if (otherPort != port)
                            {
                                break;
                            }
                            autoSelectCount--;
                        }

                        // Following rows are filled first, then remaining preceding rows. Example:
                        // four rows and a 2-channel port picked in row 3: no row follows, so row 2
                        // gets it. Picked in row 1 with row 0 already holding it, the count drops
                        // to 0 and nothing changes.
                        for (int i = index + 1; i < audioChannelCount && autoSelectCount > 0; i++, autoSelectCount--)
                        {
                            JComboBox other = portComboBoxes[i];
                            if (other != null)
                            {
                                try
                                {
                                    // Keeps this programmatic selection from re-entering
                                    // handleSelected.
                                    refreshing = true;
                                    other.setSelectedItem(port);
                                }
                                finally
                                {
                                    refreshing = false;
                                }
                            }
                        }

                        for (int i = index - 1; i >= 0 && autoSelectCount > 0; i--, autoSelectCount--)
                        {
                            JComboBox other = portComboBoxes[i];
                            if (other != null)
                            {
                                try
                                {
                                    refreshing = true;
                                    other.setSelectedItem(port);
                                }
                                finally
                                {
                                    refreshing = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for every handled selection, including a switch to the no-port entry.
        apply();

        if (sel != null && sel instanceof JComboBox)
        {
            JComboBox box = (JComboBox) sel;
            // apply's refresh removed and re-added every combo, so focus is requested back on the
            // one the user changed.
            box.requestFocus();
        }
    }

    protected void apply()
    {
        // Reads every row into a new array, turning the no-port entry into null.
        int rows = 1;
        if (audioChannelCount > 0)
        {
            rows = audioChannelCount;
        }
        WaxLabPortInfo[] oldPorts = selectedPorts;
        WaxLabPortInfo[] selPorts = new WaxLabPortInfo[rows];
        for (int i = 0; i < rows; i++)
        {
            JComboBox box = portComboBoxes[i];
            WaxLabPortInfo portInfo = null;
            Object selItem = box.getSelectedItem();
            if (selItem != null && selItem instanceof WaxLabPortInfo)
            {
                portInfo = (WaxLabPortInfo) selItem;
            }
            selPorts[i] = portInfo;
        }
        selectedPorts = selPorts;
        // Rebuilds so the disabled spans and info labels match the new selection.
        refresh();
        // A new array never equals the old one under Object.equals, so the event fires on every
        // apply.
        firePropertyChange(PROPERTY_SELECTED_PORTS, oldPorts, selPorts);
    }

    public String getNullPortString()
    {
        return nullPortString;
    }

    public void setNullPortString(String nullPortString)
    {
        this.nullPortString = nullPortString;
    }
}
