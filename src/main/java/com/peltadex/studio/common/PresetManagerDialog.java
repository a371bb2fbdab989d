/*
 * Dialog that shows a PresetManagerPanel above Load Preset and Close buttons and records how it
 * was closed. Load, whether from the button or from an action event of the panel, disposes the
 * dialog only when the panel has a selected preset, and sets the load flag first; Close clears the
 * flag and disposes. isLoadPresetAction reports that result once the dialog is gone.
 */
package com.peltadex.studio.common;

import com.peltadex.studio.Preset;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PresetManagerDialog extends JDialog {

        private static final long serialVersionUID = -576677242582304588L;
        /**
         * One shared listener instance, so it can be removed again from a panel that is being
         * replaced.
         */
        private final ActionHandler actionHandler = new ActionHandler();
        /**
         * False until a load succeeds; closing through the window decoration calls neither action,
         * so the flag keeps its prior value.
         */
        private boolean loadPresetAction;
        private PresetManagerPanel presetManagerPanel;
        private JButton btnLoadPreset;
        private JPanel panelContent;
        
        /**
         * Routes any action event from the hosted panel down the same path as the Load button.
         */
        protected class ActionHandler implements ActionListener {

                public void actionPerformed(final ActionEvent e) {
                        actionLoad();
                }
                
        }

        public PresetManagerDialog() {
                super();
                setTitle("Presets");
                
                // Row 0 holds the content panel, which takes all extra space inside 8-pixel
                // margins; row 1 holds the button row, which is not stretched and so sits centred.
                GridBagLayout gridBagLayout = new GridBagLayout();
                gridBagLayout.columnWidths = new int[]{0, 0};
                gridBagLayout.rowHeights = new int[]{0, 0, 0};
                gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
                gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
                getContentPane().setLayout(gridBagLayout);
                
                panelContent = new JPanel();
                GridBagConstraints gbc_panelContent = new GridBagConstraints();
                gbc_panelContent.weighty = 1.0;
                gbc_panelContent.weightx = 1.0;
                gbc_panelContent.insets = new Insets(8, 8, 8, 8);
                gbc_panelContent.fill = GridBagConstraints.BOTH;
                gbc_panelContent.gridx = 0;
                gbc_panelContent.gridy = 0;
                getContentPane().add(panelContent, gbc_panelContent);
                // A one-row GridLayout makes the single hosted panel fill the content area.
                panelContent.setLayout(new GridLayout(1, 0, 0, 0));
                
                JPanel panelButtons = new JPanel();
                GridBagConstraints gbc_panelButtons = new GridBagConstraints();
                gbc_panelButtons.insets = new Insets(0, 8, 8, 8);
                gbc_panelButtons.gridx = 0;
                gbc_panelButtons.gridy = 1;
                getContentPane().add(panelButtons, gbc_panelButtons);
                GridBagLayout gbl_panelButtons = new GridBagLayout();
                gbl_panelButtons.columnWidths = new int[]{0, 0, 0};
                gbl_panelButtons.rowHeights = new int[]{0, 0};
                gbl_panelButtons.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
                gbl_panelButtons.rowWeights = new double[]{0.0, Double.MIN_VALUE};
                panelButtons.setLayout(gbl_panelButtons);
                
                btnLoadPreset = new JButton("Load Preset");
                btnLoadPreset.setToolTipText("Load selected preset");
                btnLoadPreset.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent e) {
                                actionLoad();
                        }
                });
                GridBagConstraints gbc_btnLoadPreset = new GridBagConstraints();
                gbc_btnLoadPreset.insets = new Insets(0, 0, 0, 5);
                gbc_btnLoadPreset.gridx = 0;
                gbc_btnLoadPreset.gridy = 0;
                panelButtons.add(btnLoadPreset, gbc_btnLoadPreset);
                
                JButton btnCancel = new JButton("Close");
                btnCancel.setToolTipText("Close dialog");
                btnCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent e) {
                                actionCancel();
                        }
                });
                GridBagConstraints gbc_btnCancel = new GridBagConstraints();
                gbc_btnCancel.gridx = 1;
                gbc_btnCancel.gridy = 0;
                panelButtons.add(btnCancel, gbc_btnCancel);
        }
        

        public PresetManagerPanel getPresetManagerPanel() {
                return presetManagerPanel;
        }

        /**
         * Detaches the handler from the old panel and clears the content area before installing
         * the new one, so events from a replaced panel no longer trigger a load; passing null just
         * empties the area.
         */
        public synchronized void setPresetManagerPanel(final PresetManagerPanel newPresetManagerPanel) {
                if (presetManagerPanel != null) {
                        presetManagerPanel.removeActionListener(actionHandler);
                        panelContent.removeAll();
                }
                presetManagerPanel = newPresetManagerPanel;
                if (presetManagerPanel != null) {
                        presetManagerPanel.addActionListener(actionHandler);
                        panelContent.add(presetManagerPanel);
                }
        }

        protected JButton getBtnLoadPreset() {
                return btnLoadPreset;
        }

        protected JPanel getPanelContent() {
                return panelContent;
        }
        
        protected void actionLoad() {
                // Without a panel or a selection nothing happens and the dialog stays open.
                final Preset preset = (null == presetManagerPanel) ? null : presetManagerPanel.getSelectedPreset(); 
                if (null == preset)
                        return;
                
                // The flag is set before dispose, so it is already in place once the dialog is
                // gone.
                loadPresetAction = true;
                dispose();
        }
        
        protected void actionCancel() {
                // Close always clears the flag, even if an earlier load had set it.
                loadPresetAction = false;
                dispose();
        }
        
        public boolean isLoadPresetAction() {
                return loadPresetAction;
        }

        protected void setLoadPresetAction(final boolean loadPresetAction) {
                this.loadPresetAction = loadPresetAction;
        }
}
