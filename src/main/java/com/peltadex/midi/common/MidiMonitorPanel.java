/*
 * Swing panel that shows a linked MidiMonitor's event count and a readable form of its last MIDI
 * message. setMonitor links panel and monitor both ways. Any thread may call refreshLater, which
 * queues at most one RefreshLater run on the event dispatch thread. That run calls refresh, which
 * reads the monitor's events counter and lastInfo, skips work if the count hasn't changed, and
 * decodes channel messages itself, passing other messages to the MidiFormatter. Reset either goes
 * to the linked monitor or, if none is linked, clears the labels directly.
 */
package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Standard GUI to display MIDI event information for a given {@link MidiMonitorDevice} instance.
 */
public class MidiMonitorPanel
extends JPanel
{
    private static final long serialVersionUID = 2346743817843132748L;

    /** MIDI Monitor Device */
    private MidiMonitorDevice device;
    /** MIDI formatter instance */
    private MidiFormatter midiFormatter;
    
    /** MIDI monitor linked to this instance */
    private MidiMonitor monitor;
    /** Last MIDI event counter */
    private long oldEvents = -1L;
    /** Thread safe, reusable, refresh event */
    private final RefreshLater refreshLater = new RefreshLater();
    /** Refresh pending task flag */
    private volatile boolean refreshPending;
    
    private JLabel labelEvents;
    private JLabel labelStatus;
    private JLabel labelLastMsg;
    private JLabel labelData;
    
    /** Thread safe MidiMonitorPanel refresh invocation */
    protected class RefreshLater
    implements Runnable
    {

        @Override
        public void run()
        {
            // The flag is cleared before refresh rather than after, so an event that arrives while
            // refresh runs queues a new run instead of being dropped.
            refreshPending = false;
            refresh();
        }

    }

    /**
     * Create a new MIDI monitor panel
     */
    public MidiMonitorPanel()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] {0, 0};
        gridBagLayout.rowHeights = new int[] {0, 0};
        // Column 0 and row 0 take weight 1.0, so the single status panel receives all extra space.
        gridBagLayout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[] {1.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        
            JPanel panel = new JPanel();
            panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Status", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            GridBagConstraints gbc_panel = new GridBagConstraints();
            gbc_panel.insets = new Insets(4, 4, 4, 4);
            // HORIZONTAL fill stretches the status panel to full width but keeps its preferred
            // height.
            gbc_panel.fill = GridBagConstraints.HORIZONTAL;
            gbc_panel.gridx = 0;
            gbc_panel.gridy = 0;
            add(panel, gbc_panel);
            GridBagLayout gbl_panel = new GridBagLayout();
            gbl_panel.columnWidths = new int[] {0, 0, 0};
            gbl_panel.rowHeights = new int[] {0, 0, 0};
            gbl_panel.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
            gbl_panel.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
            panel.setLayout(gbl_panel);
            
                labelStatus = new JLabel("N/A");
                GridBagConstraints gbc_labelStatus = new GridBagConstraints();
                gbc_labelStatus.anchor = GridBagConstraints.WEST;
                gbc_labelStatus.insets = new Insets(0, 4, 0, 0);
                gbc_labelStatus.gridx = 0;
                gbc_labelStatus.gridy = 0;
                panel.add(labelStatus, gbc_labelStatus);
                JButton btnReset = new JButton("Reset");
                btnReset.setToolTipText("Reset counters");
                btnReset.setOpaque(false);
                btnReset.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionReset();
                    }
                });
                btnReset.setMargin(new Insets(2, 4, 2, 4));
                GridBagConstraints gbc_btnReset = new GridBagConstraints();
                gbc_btnReset.insets = new Insets(0, 4, 5, 4);
                gbc_btnReset.anchor = GridBagConstraints.EAST;
                // Weight 1.0 gives this column the spare width, and the EAST anchor pushes the
                // Reset button to the right edge.
                gbc_btnReset.weightx = 1.0;
                gbc_btnReset.gridx = 1;
                gbc_btnReset.gridy = 0;
                panel.add(btnReset, gbc_btnReset);
                
                    JPanel panelKeys = new JPanel();
                    panelKeys.setOpaque(false);
                    GridBagConstraints gbc_panelKeys = new GridBagConstraints();
                    gbc_panelKeys.insets = new Insets(0, 4, 4, 4);
                    gbc_panelKeys.fill = GridBagConstraints.BOTH;
                    gbc_panelKeys.gridx = 0;
                    gbc_panelKeys.gridy = 1;
                    panel.add(panelKeys, gbc_panelKeys);
                    // Three rows with columns derived from the component count stack the three key
                    // labels vertically, row for row with the three value labels in panelValues.
                    panelKeys.setLayout(new GridLayout(3, 0, 0, 0));
                    JLabel lblEvents = new JLabel("Events:");
                    lblEvents.setToolTipText("Number of events");
                    panelKeys.add(lblEvents);
                    JLabel lblLastMsg = new JLabel("Message:");
                    lblLastMsg.setToolTipText("Last MIDI message");
                    panelKeys.add(lblLastMsg);
                    JLabel lblData = new JLabel("Data:");
                    lblData.setToolTipText("Last MIDI data");
                    panelKeys.add(lblData);
                    
                        JPanel panelValues = new JPanel();
                        panelValues.setOpaque(false);
                        GridBagConstraints gbc_panelValues = new GridBagConstraints();
                        gbc_panelValues.insets = new Insets(0, 0, 4, 4);
                        gbc_panelValues.weightx = 1.0;
                        gbc_panelValues.fill = GridBagConstraints.BOTH;
                        gbc_panelValues.gridx = 1;
                        gbc_panelValues.gridy = 1;
                        panel.add(panelValues, gbc_panelValues);
                        panelValues.setLayout(new GridLayout(3, 0, 0, 0));
                        labelEvents = new JLabel("000");
                        // A fixed preferred width keeps the value column from changing size as
                        // message text gets longer or shorter.
                        labelEvents.setPreferredSize(new Dimension(80, 16));
                        labelEvents.setHorizontalAlignment(SwingConstants.LEFT);
                        panelValues.add(labelEvents);
                        labelLastMsg = new JLabel("000");
                        labelLastMsg.setPreferredSize(new Dimension(80, 16));
                        labelLastMsg.setHorizontalAlignment(SwingConstants.LEFT);
                        panelValues.add(labelLastMsg);
                        labelData = new JLabel("000");
                        labelData.setPreferredSize(new Dimension(80, 16));
                        labelData.setHorizontalAlignment(SwingConstants.LEFT);
                        panelValues.add(labelData);

        // Must come after the labels are built, because actionReset writes to them.
        initMidiMonitorPanel();
    }

    /**
     * Initialize
     */
    private void initMidiMonitorPanel()
    {
        // refresh calls the formatter for note names and fallback text, so a formatter set here or
        // later must not be null when such messages are shown.
        this.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
        
        // No monitor is linked yet, so this takes the direct path: labels become 0, "-", empty and
        // "Idle", and oldEvents becomes 0.
        actionReset();
    }

    /** @return MIDI Monitor Device */
    public MidiMonitorDevice getDevice()
    {
        return device;
    }

    /** @param device MIDI Monitor Device */
    public void setDevice(MidiMonitorDevice device)
    {
        this.device = device;
    }

    /** @return Events Counter label */
    protected JLabel getLabelEvents()
    {
        return labelEvents;
    }

    /**
     * Queue a refresh operation
     */
    public void refreshLater()
    {
        // Returns if a run is already queued; the queued run will read the latest counter anyway.
        if(refreshPending)
            return;
        refreshPending = true;
        SwingUtilities.invokeLater(refreshLater);
    }

    /**
     * Refresh MIDI information
     */
    protected void refresh()
    {
        // The field is read into a local once, so a concurrent setMonitor can't swap the monitor
        // partway through this refresh.
        MidiMonitor mon = monitor;
        if(mon == null)
            return;
        long events = mon.events;
        // Skipping here also leaves the message labels as they are, because a new message only
        // shows once the count moves.
        if(events == oldEvents) // no refresh needed
            return;
        labelEvents.setText(String.valueOf(events));
        
        String sMsg = null, sData = null;
        MidiMonitor.Info info = mon.lastInfo;
        if(info != null) {
            int status = info.status;
            // A negative status leaves sMsg null, so the labels show "-" and an empty data string.
            if(status >= 0) {
                // Values below 0xf0 are handled as channel messages: the high nibble picks the
                // message type and the low nibble the channel.
                if(status < 0xf0) {
                    switch(status & 0xf0) {
                        case 0x80:
                            sMsg = "Note-Off " + getMidiChannelName(status);
                            // Key number, key name, then velocity after a comma; e.g. data1 60 and
                            // data2 64 give "#60 (name), 64".
                            sData = "#" + info.data1 + " (" + midiFormatter.getNoteKeyName(info.data1) + "), " + info.data2;
                            break;
                        case 0x90:
                            sMsg = "Note-On " + getMidiChannelName(status);
                            sData = "#" + info.data1 + " (" + midiFormatter.getNoteKeyName(info.data1) + ") = " + info.data2;
                            break;
                        case 0xa0:
                            sMsg = "Poly-Press. " + getMidiChannelName(status);
                            sData = "#" + info.data1 + " (" + midiFormatter.getNoteKeyName(info.data1) + ") = " + info.data2;
                            break;
                        case 0xb0:
                            sMsg = "Control-Chg. " + getMidiChannelName(status);
                            sData = "#" + info.data1 + " = " + info.data2;
                            break;
                        case 0xc0:
                            sMsg = "Program-Chg. " + getMidiChannelName(status);
                            // Program change and channel pressure have a single data byte, so only
                            // data1 is shown.
                            sData = String.valueOf(info.data1);
                            break;
                        case 0xd0:
                            sMsg = "Chnl-Press. " + getMidiChannelName(status);
                            sData = String.valueOf(info.data1);
                            break;
                        case 0xe0: {
                            sMsg = "Pitch-Bend " + getMidiChannelName(status);
                            int lsb = info.data1 & 127;
                            int msb = info.data2 & 127;
                            // Pitch bend is 14 bits, with data1 as the low 7 bits and data2 as the
                            // high 7; e.g. data1 0 and data2 64 give 64<<7 = 8192, the centre
                            // value.
                            int bend = (msb << 7) | lsb;
                            sData = String.valueOf(bend);
                            break;
                        }
                        // Reached only for high nibbles 0x00–0x70, which are not MIDI status
                        // bytes; if ShortMessage rejects the bytes, the raw numbers are shown as
                        // "#status, data1, data2".
                        default: {
                            try { // general fallback
                                ShortMessage sm = new ShortMessage();
                                sm.setMessage(status, info.data1, info.data2);
                                sMsg = midiFormatter.formatMidiMessage(sm);
                            } catch(InvalidMidiDataException err) {
                                // else show raw...
                                sMsg = "#" + status + ", " + info.data1 + ", " + info.data2;
                            }
                        }
                    } // switch
                } // < 0xf0
                else { // system messages
                    // This switch has only a default branch, so every system message goes to the
                    // formatter, with the same raw text if it is rejected.
                    switch(status) {
                        default: {
                            try { // general fallback
                                ShortMessage sm = new ShortMessage();
                                sm.setMessage(status, info.data1, info.data2);
                                sMsg = midiFormatter.formatMidiMessage(sm);
                            } catch(InvalidMidiDataException err) {
                                // else show raw...
                                sMsg = "#" + status + ", " + info.data1 + ", " + info.data2;
                            }
                        }
                    } // switch
                }
            }
        }
        if(sMsg == null)
            sMsg = "-";
        labelLastMsg.setText(sMsg);
        if(sData == null)
            sData = "";
        labelData.setText(sData);
        
        // Stored only after all labels are written, so the next refresh with the same count does
        // no work.
        oldEvents = events; // remember so no further refreshes need to be made (if no events)
    }

    /**
     * Get channel name of MIDI status
     * @param status MIDI status
     * @return Channel name
     */
    private String getMidiChannelName(int status)
    {
        // The low nibble 0–15 is shown as channel 1–16; e.g. status 0x93 gives "Ch:4".
        return "Ch:" + (1 + (status & 0xf));
    }

    /**
     * Action to reset event counts and cache
     */
    protected void actionReset()
    {
        // With a monitor linked, the reset goes to the monitor and no labels are touched here;
        // they change on a later refresh once the monitor's count differs from oldEvents.
        MidiMonitor mon = monitor;
        if(mon != null) {
            mon.reset();
        }
        else {
            // oldEvents is set to 0 to match the "0" label, so a refresh that also reads 0 is
            // skipped.
            oldEvents = 0;
            labelEvents.setText("0");
            labelLastMsg.setText("-");
            labelData.setText("");
            labelStatus.setText("Idle");
        }
    }

    /** @return MIDI Monitor link */
    public MidiMonitor getMonitor()
    {
        return monitor;
    }

    /**
     * Link a MIDI Monitor
     * @param newMonitor MIDI Monitor
     */
    public synchronized void setMonitor(MidiMonitor newMonitor)
    {
        // Linking the same monitor again does nothing, which avoids detaching it and then
        // re-linking it.
        if(this.monitor == newMonitor)
            return;
        if(monitor != null) {
            // The previous monitor's back-link is cleared before the field is replaced, so only
            // the current monitor points at this panel.
            monitor.setPanel(null);
        }
        this.monitor = newMonitor;
        String status = "Idle";
        if(newMonitor != null) {
            newMonitor.setPanel(this);
            status = "Active";
        }
        // "Active" is shown only while a non-null monitor is linked; passing null unlinks and
        // shows "Idle".
        labelStatus.setText(status);
    }

    /** @return Status label */
    protected JLabel getLabelStatus()
    {
        return labelStatus;
    }

    /** @return Last MIDI message label */
    protected JLabel getLabelLastMsg()
    {
        return labelLastMsg;
    }

    /** @return MIDI data label */
    protected JLabel getLabelData()
    {
        return labelData;
    }

    /** @return MIDI formatter */
    public MidiFormatter getMidiFormatter()
    {
        return midiFormatter;
    }

    /** @param midiFormatter MIDI formatter */
    public void setMidiFormatter(MidiFormatter midiFormatter)
    {
        this.midiFormatter = midiFormatter;
    }

}
