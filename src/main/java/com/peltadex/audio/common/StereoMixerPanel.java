/*
 * Builds a Swing mixer surface for a StereoMixerDevice: one titled column per mixer channel, with
 * a balance fader above a volume fader, followed by a Master column holding left and right volume
 * faders. setDevice stores the device and calls refresh, which discards every child component,
 * builds them again from the device's controls and registers each fader with the panel's MIDI
 * mapper under the device's MIDI action name. A popup menu on the panel opens dialogs for channel
 * count, volume range and MIDI mappings. The first two dialogs validate the typed value, write it
 * to the device and rebuild the panel. The MIDI mapper reads and writes mappings directly on the
 * current device.
 */
package com.peltadex.audio.common;

import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FaderControlUI;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.midi.common.MidiMappingManagerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class StereoMixerPanel extends JPanel implements MidiMappable {

    private static final long serialVersionUID = 227794301565959222L;
    private static final Logger logger = 
        Logger.getLogger(StereoMixerPanel.class.getName());
    
    /**
     * Current device; while it is null, refresh shows no columns and each of the three dialogs
     * returns at once without doing anything.
     */
    private StereoMixerDevice device;
    
    /**
     * Built once in initStereoMixerPanel and reused by every showMixerPopup call.
     */
    private JPopupMenu popupMenu;
    /**
     * Added only to this panel, so the event coordinates it passes on are relative to the panel
     * itself.
     */
    private final MouseHandler mouseHandler = new MouseHandler();
    /**
     * Holds the fader-to-action registrations; refresh clears it before creating new faders, so it
     * only refers to the components currently shown.
     */
    private final MidiMapperImpl midiMapper = new MidiMapperImpl();
    
    /**
     * Only the popup menu and mouse listener exist after construction; no faders appear until
     * setDevice supplies a device.
     */
    public StereoMixerPanel() {
        
        initStereoMixerPanel();
    }

    /**
     * Wires the three popup items to their dialog methods; the items appear in the menu in the
     * order they are added here.
     */
    private void initStereoMixerPanel() {

        addMouseListener(mouseHandler);

        popupMenu = new JPopupMenu();
        
        JMenuItem popupItemMixerChannels = new JMenuItem("Mixer Channels...");
        popupMenu.add(popupItemMixerChannels);
        popupItemMixerChannels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showChannelCountDialog();
            }
        });
        popupItemMixerChannels.setToolTipText("Set number of channels...");
        
        JMenuItem popupItemVolumeRange = new JMenuItem("Volume Range...");
        popupMenu.add(popupItemVolumeRange);
        popupItemVolumeRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showVolumeRangeDialog();
            }
        });
        popupItemVolumeRange.setToolTipText("Set volume range...");
        
        JMenuItem popupItemMidiMappings = new JMenuItem("MIDI Mappings...");
        popupMenu.add(popupItemMidiMappings);
        popupItemMidiMappings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showMidiMappingDialog();
            }
        });
        popupItemMidiMappings.setToolTipText("Edit MIDI mappings...");
    }
    
    public StereoMixerDevice getDevice() {
        return device;
    }
    
    /**
     * Synchronized like refresh, so a device swap and a rebuild never interleave; passing null
     * empties the panel.
     */
    public synchronized void setDevice(StereoMixerDevice device) {
        this.device = device;
        refresh();
    }
    
    /**
     * Rebuilds the whole layout from scratch on every call, so channel-count or control changes on
     * the device only show up after this runs.
     */
    public synchronized void refresh() {
        
        // Stays 0 when there is no device, so the channel loop is skipped and dev is never
        // dereferenced inside it.
        int channels = 0;
        
        final StereoMixerDevice dev = device;
        
        if (dev != null) {
            channels = dev.getMixerChannelCount();
        }
        
        removeAll();
        setLayout(new GridBagLayout());
        // removeAll has just dropped the old faders, so their MIDI registrations are cleared as
        // well; each new fader is registered again below.
        midiMapper.unregisterAllMidiActions();
        
        // Resulting sizes: balance faders 50 by 20, channel volume faders 50 by 140 (they reuse
        // the balance width), and master faders 30 by 140 each.
        final int balancePrefWidth = 50;
        final int balancePrefHeight = 20;
        
        final int volumePrefWidth = 30;
        final int volumePrefHeight = 140;
        
        for (int i = 0; i < channels; i++) {
            
            JPanel channelPanel = new JPanel();
            channelPanel.setOpaque(false);
            // Titles are 1-based: the column for i = 0 is labelled "Ch-1".
            channelPanel.setBorder(new TitledBorder(
                new EtchedBorder(EtchedBorder.LOWERED), "Ch-" + (i+1),
                TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION));
            channelPanel.setLayout(new BorderLayout());
            
            // balance:
            DoubleControl channelBalanceControl = 
                dev.getChannelBalanceControl(i);
            // A null control leaves that fader out of the column entirely, and no MIDI action is
            // registered for it.
            if (channelBalanceControl != null) {
                FaderControlUI faderUI = new FaderControlUI();
                faderUI.setOrientation(0);
                faderUI.setControl(channelBalanceControl);
                Component comp = faderUI.getComponent();
                // The preferred size is applied only when the fader component is a JComponent; any
                // other component keeps its own size.
                if (comp instanceof JComponent) {
                    ((JComponent)comp).setPreferredSize(
                        new Dimension(balancePrefWidth, balancePrefHeight));
                }
                
                channelPanel.add(comp, BorderLayout.NORTH);
                
                // Registering the component under the device's action name lets a MIDI mapping for
                // that name reach this fader.
                midiMapper.registerMidiAction(comp, 
                    dev.getChannelBalanceControlMidiAction(i).getName());
            }
            
            // volume:
            DoubleControl channelVolumeControl = 
                dev.getChannelVolumeControl(i);
            if (channelVolumeControl != null) {
                FaderControlUI faderUI = new FaderControlUI();
                faderUI.setOrientation(1);
                faderUI.setControl(channelVolumeControl);
                Component comp = faderUI.getComponent();
                if (comp instanceof JComponent) {
                    ((JComponent)comp).setPreferredSize(
                        new Dimension(balancePrefWidth, volumePrefHeight));
                }
                
                channelPanel.add(comp, BorderLayout.CENTER);
                
                midiMapper.registerMidiAction(comp, 
                    dev.getChannelVolumeControlMidiAction(i).getName());
            }
            
            // Channel i sits in grid column i of row 0. Filling both ways with weight 1 shares
            // spare space evenly among all columns, and the insets leave 4 pixels above and below.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = i;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(4, 0, 4, 0);
            
            add(channelPanel, gbc);
        }
        
        // The Master column is added whenever a device is set, even when it reports zero channels.
        if (dev != null) {

            JPanel masterPanel = new JPanel();
            masterPanel.setOpaque(false);
            masterPanel.setBorder(new TitledBorder(
                new EtchedBorder(EtchedBorder.LOWERED), "Master",
                TitledBorder.CENTER, TitledBorder.DEFAULT_JUSTIFICATION));
            masterPanel.setLayout(new BorderLayout());
            
            // add dummy balance fader:
            JPanel dummy = new JPanel();
            dummy.setOpaque(false);
            dummy.setPreferredSize(new Dimension(volumePrefWidth*2,
                balancePrefHeight));
            
            masterPanel.add(dummy, BorderLayout.NORTH);
            
            JPanel masterVolumePanel = new JPanel();
            masterVolumePanel.setOpaque(false);
            // One row of two cells: the left fader is added first and the right second, so each
            // gets half the column width.
            masterVolumePanel.setLayout(new GridLayout(1, 2));
            
            DoubleControl masterVolumeLeftControl = 
                dev.getMasterVolumeLeftControl();
            if (masterVolumeLeftControl != null) {
                FaderControlUI faderUI = new FaderControlUI();
                faderUI.setOrientation(1);
                faderUI.setControl(masterVolumeLeftControl);
                Component comp = faderUI.getComponent();
                if (comp instanceof JComponent) {
                    ((JComponent)comp).setPreferredSize(
                        new Dimension(volumePrefWidth, volumePrefHeight));
                }
                
                masterVolumePanel.add(comp);
                
                midiMapper.registerMidiAction(comp, 
                    dev.getMasterVolumeLeftControlMidiAction().getName());
            }
            
            DoubleControl masterVolumeRightControl = 
                dev.getMasterVolumeRightControl();
            if (masterVolumeRightControl != null) {
                FaderControlUI faderUI = new FaderControlUI();
                faderUI.setOrientation(1);
                faderUI.setControl(masterVolumeRightControl);
                Component comp = faderUI.getComponent();
                if (comp instanceof JComponent) {
                    ((JComponent)comp).setPreferredSize(
                        new Dimension(volumePrefWidth, volumePrefHeight));
                }
                
                masterVolumePanel.add(comp);
                
                midiMapper.registerMidiAction(comp, 
                    dev.getMasterVolumeRightControlMidiAction().getName());
            }
            
            masterPanel.add(masterVolumePanel, BorderLayout.CENTER);
            
            GridBagConstraints gbc = new GridBagConstraints();
            // Master goes in the column right after the last channel: with 4 channels, channels 0
            // to 3 use columns 0 to 3 and master uses column 4.
            gbc.gridx = channels;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(4, 0, 4, 0);
            
            add(masterPanel, gbc);
        }
        
        // validate lays out the newly added children after removeAll; repaint then draws the new
        // layout.
        validate();
        repaint();
    }
    
    /**
     * The menu is shown relative to this panel at (x, y); comp is only checked for null and
     * otherwise unused.
     */
    protected void showMixerPopup(Component comp, int x, int y) {

        final JPopupMenu menu = popupMenu;

        if (menu == null || comp == null) {
            return;
        }
        
        menu.show(this, x, y);
    }
    
    /**
     * Opens a mapping editor seeded with the device's studio, the name "<device
     * name>-MidiMapping", the shared MIDI factory and formatter, the available actions and a copy
     * of the current mappings. The device is updated only when the dialog returns true. On cancel
     * it stays unchanged, and any exception is logged as SEVERE rather than thrown.
     */
    protected void showMidiMappingDialog() {
        
        if (device == null) {
            return;
        }
        
        try {
            final MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
            panel.setStudio(device.getStudio());
            panel.setDeviceName(device.getName() + "-MidiMapping");
            panel.setMidiFactory(DefaultMidiFactory.getInstance());
            panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
            panel.setAvailableActions(device.getAvailableMidiActions());
            
            // clone mappings and only "commit" them onto the device
            // when OK is clicked:
            final MidiMapping[] origMappings = device.getMidiActionMappings();
            // A null mapping array becomes an empty one. arraycopy creates a new array, but its
            // elements are the same MidiMapping objects the device holds.
            final int origCount = origMappings == null ? 0 : origMappings.length;
            final MidiMapping[] cloneMappings = new MidiMapping[origCount];
            if (origCount > 0) {
                System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
            }
            
            panel.setMappings(cloneMappings);
            
            final String title = "MIDI Mappings";
            if (!panel.showDialog(this, title)) {
                // cancelled
                return;
            }
            
            final MidiMapping[] newMappings = panel.getMappings();
            device.setMidiActionMappings(newMappings);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Prompts with the current channel count filled in. Cancel, blank input, non-integer text and
     * out-of-range numbers all return silently without touching the device. For example, " 8 " is
     * trimmed to "8" and applied if it is within the limit, while "abc" or "0" changes nothing.
     */
    protected void showChannelCountDialog() {
        
        if (device == null) {
            return;
        }
        
        final int oldCount = device.getMixerChannelCount();
        final String message = "Mixer Channels: 1-16";
        final String initialSelectionValue = String.valueOf(oldCount);
        
        String newValue = JOptionPane.showInputDialog(this, message,
            initialSelectionValue);
        
        if (newValue == null)
            // user cancelled
            return;
        
        newValue = newValue.trim();
        if (newValue.length() < 1) {
            return;
        }
        
        final int newCount;
        try {
            newCount = Integer.parseInt(newValue);
        } catch (NumberFormatException e) {
            return;
        }
        
        // Accepts 1 through MAX_MIXER_CHANNELS inclusive.
        if (newCount <= 0 || newCount > StereoMixerDevice.MAX_MIXER_CHANNELS) {
            return;
        }
        
        // A failure from the device is only logged; refresh still runs, so the panel shows
        // whatever count the device now reports.
        try {
            device.setMixerChannelCount(newCount);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        
        refresh();
    }
    
    /**
     * Same flow as the channel dialog, but parses a double. Any value from 0 up to
     * MAX_VOLUME_RANGE inclusive is applied: "1.5" goes through if it is within the maximum, while
     * "-0.5" or "abc" returns without change.
     */
    protected void showVolumeRangeDialog() {
        
        if (device == null) {
            return;
        }
        
        final double oldRangePct = device.getVolumeRange();
        final String message = "Volume Range: (1 = normal)";
        final String initialSelectionValue = String.valueOf(oldRangePct);
        
        String newValue = JOptionPane.showInputDialog(this, message,
            initialSelectionValue);
        
        if (newValue == null)
            // user cancelled
            return;
        
        newValue = newValue.trim();
        if (newValue.length() < 1) {
            return;
        }
        
        final double newRange;
        try {
            newRange = Double.parseDouble(newValue);
        } catch (NumberFormatException e) {
            return;
        }
        
        // also rejects NaN
        if (!(newRange >= 0 && newRange <= StereoMixerDevice.MAX_VOLUME_RANGE)) {
            return;
        }
        
        try {
            device.setVolumeRange(newRange);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        
        // Rebuilds the faders so they pick up the device's state after the new range is set.
        refresh();
    }

    /*
     * @see com.peltadex.midi.MidiMappable#getMidiMapper()
     */
    public MidiMapper getMidiMapper() {
        // Always returns the same instance, so the registrations made in refresh are the ones the
        // MIDI side sees.
        return midiMapper;
    }
    
    // mouse handler:
    protected class MouseHandler extends MouseAdapter {
        
        /**
         * The popup trigger is checked on both press and release because platforms differ on which
         * of the two events reports it; a handled trigger is consumed.
         */
        public void mousePressed(MouseEvent e) {
            
            super.mousePressed(e);
            
            if (e.isPopupTrigger()) {
                showMixerPopup(e.getComponent(), e.getX(), e.getY());
                e.consume();
                return;
            }
        }

        public void mouseReleased(MouseEvent e) {
            
            super.mouseReleased(e);
            
            if (e.isPopupTrigger()) {
                showMixerPopup(e.getComponent(), e.getX(), e.getY());
                e.consume();
                return;
            }
        }
    }
    
    // --------------------------------------------------------------------
    
    protected class MidiMapperImpl extends AbstractMidiMapper {

        /*
         * @see com.peltadex.midi.common.AbstractMidiMapper#getMidiMappings(java.lang.Object)
         */
        public MidiMapping[] getMidiMappings(Object component) {
            // The component argument is ignored; every registered fader shares the device's single
            // mapping list.
            return device.getMidiActionMappings();
        }

        /*
         * @see com.peltadex.midi.common.AbstractMidiMapper#setMidiMappings(java.lang.Object, com.peltadex.midi.MidiMapping[])
         */
        public void setMidiMappings(Object component,
            MidiMapping[] mappings) {
            
            // Replaces the device's entire mapping list, which affects every fader and not just
            // the one passed in.
            device.setMidiActionMappings(mappings);
        }
    }
}
