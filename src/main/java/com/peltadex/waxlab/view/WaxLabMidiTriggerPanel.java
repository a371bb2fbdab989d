/*
 * Builds a two-row form for picking one MIDI output port and editing a list of MIDI triggers. Row
 * 0 holds a label and a WaxLabPortChooser limited to a single channel, and row 1 holds a label and
 * a small panel with a button that opens the trigger dialog. The owner supplies device name,
 * studio, formatter and event names through the setters before the button is used, because
 * showMidiTriggerDialog reads them only at that moment. Port selection is passed straight to the
 * chooser, while the trigger array is held here and replaced only when the dialog is confirmed.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiTriggerManagerPanel;
import com.peltadex.studio.Studio;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WaxLabMidiTriggerPanel extends JPanel
{
    private static final long serialVersionUID = 3247027078506265865L;

    private static final Logger logger = Logger.getLogger(WaxLabMidiTriggerPanel.class.getName());

    /**
     * This field and the next three are only stored here and handed to MidiTriggerManagerPanel
     * each time the dialog opens, so a later change takes effect at the next opening.
     */
    private String deviceName;

    private Studio studio;

    private MidiFormatter midiFormatter;

    private String[] midiEvents;

    /**
     * Last confirmed trigger list; it may be null, which the dialog code turns into an empty
     * array.
     */
    private MidiTrigger[] midiTriggers;

    private JLabel lblMidiOutputPort;
    private WaxLabPortChooser waxLabPortChooserMidiOutput;
    private JLabel lblMidiOutputTriggers;
    private JPanel panel_3;
    private JButton btnMidiTriggers;

    /**
     * Create the panel.
     */
    public WaxLabMidiTriggerPanel()
    {
        // Two columns: labels in column 0 and controls in column 1, whose constraints carry
        // weightx 1.0 so the controls take the extra width. Each child is created lazily by its
        // getter, and the getters are called from here, so every control exists once construction
        // ends.
        GridBagLayout gbl_panelMidiOutput = new GridBagLayout();
        gbl_panelMidiOutput.columnWidths = new int[] { 0, 0, 0 };
        gbl_panelMidiOutput.rowHeights = new int[] { 0, 0, 0 };
        gbl_panelMidiOutput.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        gbl_panelMidiOutput.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        setLayout(gbl_panelMidiOutput);
        GridBagConstraints gbc_lblMidiOutputPort = new GridBagConstraints();
        gbc_lblMidiOutputPort.anchor = GridBagConstraints.WEST;
        gbc_lblMidiOutputPort.insets = new Insets(4, 4, 5, 5);
        gbc_lblMidiOutputPort.gridx = 0;
        gbc_lblMidiOutputPort.gridy = 0;
        add(getLblMidiOutputPort(), gbc_lblMidiOutputPort);
        GridBagConstraints gbc_waxLabPortChooserMidiOutput = new GridBagConstraints();
        gbc_waxLabPortChooserMidiOutput.fill = GridBagConstraints.HORIZONTAL;
        gbc_waxLabPortChooserMidiOutput.anchor = GridBagConstraints.WEST;
        gbc_waxLabPortChooserMidiOutput.weightx = 1.0;
        gbc_waxLabPortChooserMidiOutput.insets = new Insets(4, 4, 5, 5);
        gbc_waxLabPortChooserMidiOutput.gridx = 1;
        gbc_waxLabPortChooserMidiOutput.gridy = 0;
        add(getWaxLabPortChooserMidiOutput(), gbc_waxLabPortChooserMidiOutput);
        GridBagConstraints gbc_lblMidiOutputTriggers = new GridBagConstraints();
        gbc_lblMidiOutputTriggers.anchor = GridBagConstraints.WEST;
        gbc_lblMidiOutputTriggers.insets = new Insets(4, 4, 5, 5);
        gbc_lblMidiOutputTriggers.gridx = 0;
        gbc_lblMidiOutputTriggers.gridy = 1;
        add(getLblMidiOutputTriggers(), gbc_lblMidiOutputTriggers);
        GridBagConstraints gbc_panel_3 = new GridBagConstraints();
        gbc_panel_3.weightx = 1.0;
        gbc_panel_3.insets = new Insets(4, 4, 5, 5);
        gbc_panel_3.fill = GridBagConstraints.BOTH;
        gbc_panel_3.gridx = 1;
        gbc_panel_3.gridy = 1;
        add(getPanel_3(), gbc_panel_3);
    }

    private JLabel getLblMidiOutputPort()
    {
        if (lblMidiOutputPort == null)
        {
            lblMidiOutputPort = new JLabel("Output Port:");
            lblMidiOutputPort.setToolTipText("MIDI output port");
            // GridBagLayout sizes a column to its widest child, so this makes column 0 at least
            // 100 pixels wide for both labels.
            lblMidiOutputPort.setPreferredSize(new Dimension(100, 16));
        }
        return lblMidiOutputPort;
    }

    private WaxLabPortChooser getWaxLabPortChooserMidiOutput()
    {
        if (waxLabPortChooserMidiOutput == null)
        {
            waxLabPortChooserMidiOutput = new WaxLabPortChooser();
            waxLabPortChooserMidiOutput.setToolTipText("MIDI output port");
            // One channel gives a single combo row, and the chooser lists only audio ports with at
            // most this many channels, so multi-channel audio ports are hidden here.
            waxLabPortChooserMidiOutput.setAudioChannelCount(1);
        }
        return waxLabPortChooserMidiOutput;
    }

    private JLabel getLblMidiOutputTriggers()
    {
        if (lblMidiOutputTriggers == null)
        {
            lblMidiOutputTriggers = new JLabel("Output Triggers:");
            lblMidiOutputTriggers.setToolTipText("MIDI output triggers");
        }
        return lblMidiOutputTriggers;
    }

    private JPanel getPanel_3()
    {
        if (panel_3 == null)
        {
            panel_3 = new JPanel();
            GridBagLayout gbl_panel_3 = new GridBagLayout();
            gbl_panel_3.columnWidths = new int[] { 0, 0 };
            gbl_panel_3.rowHeights = new int[] { 0, 0 };
            gbl_panel_3.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
            gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
            panel_3.setLayout(gbl_panel_3);
            GridBagConstraints gbc_btnMidiTriggers = new GridBagConstraints();
            gbc_btnMidiTriggers.anchor = GridBagConstraints.WEST;
            gbc_btnMidiTriggers.gridx = 0;
            gbc_btnMidiTriggers.gridy = 0;
            panel_3.add(getBtnMidiTriggers(), gbc_btnMidiTriggers);
        }
        return panel_3;
    }

    private JButton getBtnMidiTriggers()
    {
        if (btnMidiTriggers == null)
        {
            btnMidiTriggers = new JButton("Triggers...");
            btnMidiTriggers.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    showMidiTriggerDialog();
                }
            });
            btnMidiTriggers.setToolTipText("Show MIDI output trigger dialog...");
            btnMidiTriggers.setMargin(new Insets(2, 4, 2, 4));
            // The path starts with a slash, so getResource resolves it from the classpath root
            // rather than from the named class's package.
            btnMidiTriggers.setIcon(new ImageIcon(TimecodeLineConfigPanel.class
                            .getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")));
        }
        return btnMidiTriggers;
    }

    protected void showMidiTriggerDialog()
    {
        try
        {
            MidiTriggerManagerPanel panel = new MidiTriggerManagerPanel();
            panel.setStudio(studio);
            panel.setDeviceName(deviceName);
            panel.setMidiFactory(DefaultMidiFactory.getInstance());
            panel.setMidiFormatter(midiFormatter);
            panel.setAvailableEvents(midiEvents);

            MidiTrigger[] origTriggers = getMidiTriggers();
            // A null trigger list becomes length 0, so the dialog always receives a non-null
            // array.
            int origCount = origTriggers == null ? 0 : origTriggers.length;

            // The dialog gets its own array: System.arraycopy copies references, so replacing
            // entries in the dialog's array leaves the stored array untouched, though both point
            // at the same MidiTrigger objects.
            MidiTrigger[] cloneTriggers = new MidiTrigger[origCount];
            if (origCount > 0)
            {
                System.arraycopy(origTriggers, 0, cloneTriggers, 0, origCount);
            }
            panel.setTriggers(cloneTriggers);

            String title = "MIDI Triggers";
            // When showDialog returns false the stored triggers stay as they were.
            if (!panel.showDialog(this, title))
            {
                return;
            }

            MidiTrigger[] newTriggers = panel.getTriggers();
            // The dialog's result replaces the stored array as a whole.
            setMidiTriggers(newTriggers);
        }
        catch (Exception e)
        {
            // Any failure while building or running the dialog is logged with its stack trace and
            // not rethrown, so the button action doesn't propagate it.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void setAvailablePorts(WaxLabPortInfo[] midiOutputPorts)
    {
        // Uses the field directly; the constructor has already created the chooser through its
        // getter. The chooser rebuilds its rows at once.
        waxLabPortChooserMidiOutput.setAvailablePorts(midiOutputPorts);
    }

    public WaxLabPortInfo getMidiOutputPort()
    {
        WaxLabPortInfo[] midiOutputPorts = waxLabPortChooserMidiOutput.getSelectedPorts();
        // Only the first chooser row counts; a null or empty selection gives null.
        WaxLabPortInfo midiOutputPort = midiOutputPorts == null || midiOutputPorts.length < 1 ? null : midiOutputPorts[0];
        return midiOutputPort;
    }

    public void setMidiOutputPort(WaxLabPortInfo midiOutputPort)
    {
        // A null port becomes a one-element array holding null, which the chooser shows as its
        // no-port entry.
        waxLabPortChooserMidiOutput.setSelectedPorts(new WaxLabPortInfo[] { midiOutputPort });
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public Studio getStudio()
    {
        return studio;
    }

    public void setStudio(Studio studio)
    {
        this.studio = studio;
    }

    public MidiFormatter getMidiFormatter()
    {
        return midiFormatter;
    }

    public void setMidiFormatter(MidiFormatter midiFormatter)
    {
        this.midiFormatter = midiFormatter;
    }

    public String[] getMidiEvents()
    {
        return midiEvents;
    }

    public void setMidiEvents(String[] midiEvents)
    {
        this.midiEvents = midiEvents;
    }

    public MidiTrigger[] getMidiTriggers()
    {
        return midiTriggers;
    }

    public void setMidiTriggers(MidiTrigger[] midiTriggers)
    {
        this.midiTriggers = midiTriggers;
    }
}
