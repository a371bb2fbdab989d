/*
 * Swing panel that stacks a remote library chooser above a crate ID field and a read-only
 * checkbox, then shows itself as a modal OK/Cancel dialog to build a RemoteMediaCrate.
 * setMediaContext stores the context and passes it to the nested library panel before calling
 * refresh. showRemoteMediaCrateDialog takes the library chosen in that nested panel and asks its
 * client for crate details. It then builds the crate name from those details or from the typed ID,
 * and combines the remote read-only flag with the checkbox.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.library.BaseMediaContext;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RemoteMediaCratePanel extends JPanel {

    private static final long serialVersionUID = 5838665391673762970L;

    private static final Logger logger = Logger.getLogger(RemoteMediaCratePanel.class.getName());
    
    /**
     * Set only through setMediaContext, which also hands the same context to the nested library
     * panel.
     */
    private BaseMediaContext mediaContext;
    
    private JTextField textFieldRemoteCrateId;
    private RemoteMediaLibraryPanel remoteMediaLibraryPanel;
    private JCheckBox chckbxReadonly;
    
    /**
     * Create the panel.
     */
    public RemoteMediaCratePanel() {
        // Outer grid has one column and two rows: the library panel on row 0 and the crate panel
        // on row 1.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        
        remoteMediaLibraryPanel = new RemoteMediaLibraryPanel();
        remoteMediaLibraryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Remote Library", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_remoteMediaLibraryPanel = new GridBagConstraints();
        // Only the library panel has a vertical weight, so it takes all spare height while the
        // crate panel keeps its preferred height.
        gbc_remoteMediaLibraryPanel.weighty = 1.0;
        gbc_remoteMediaLibraryPanel.weightx = 1.0;
        gbc_remoteMediaLibraryPanel.insets = new Insets(4, 4, 4, 4);
        gbc_remoteMediaLibraryPanel.fill = GridBagConstraints.BOTH;
        gbc_remoteMediaLibraryPanel.gridx = 0;
        gbc_remoteMediaLibraryPanel.gridy = 0;
        add(remoteMediaLibraryPanel, gbc_remoteMediaLibraryPanel);
        
        JPanel panelRemoteCrate = new JPanel();
        panelRemoteCrate.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Remote Crate", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panelRemoteCrate = new GridBagConstraints();
        gbc_panelRemoteCrate.insets = new Insets(4, 4, 4, 4);
        gbc_panelRemoteCrate.weightx = 1.0;
        gbc_panelRemoteCrate.fill = GridBagConstraints.BOTH;
        gbc_panelRemoteCrate.gridx = 0;
        gbc_panelRemoteCrate.gridy = 1;
        add(panelRemoteCrate, gbc_panelRemoteCrate);
        GridBagLayout gbl_panelRemoteCrate = new GridBagLayout();
        gbl_panelRemoteCrate.columnWidths = new int[]{0, 0, 0};
        gbl_panelRemoteCrate.rowHeights = new int[]{0, 0, 0};
        // Weight 1.0 on column 1 gives the text field all spare width; the label column stays at
        // its preferred size.
        gbl_panelRemoteCrate.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_panelRemoteCrate.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        panelRemoteCrate.setLayout(gbl_panelRemoteCrate);
        
        JLabel lblRemoteCrateId = new JLabel("Crate ID:");
        GridBagConstraints gbc_lblRemoteCrateId = new GridBagConstraints();
        gbc_lblRemoteCrateId.anchor = GridBagConstraints.WEST;
        gbc_lblRemoteCrateId.insets = new Insets(4, 4, 5, 5);
        gbc_lblRemoteCrateId.gridx = 0;
        gbc_lblRemoteCrateId.gridy = 0;
        panelRemoteCrate.add(lblRemoteCrateId, gbc_lblRemoteCrateId);
        
        textFieldRemoteCrateId = new JTextField();
        GridBagConstraints gbc_textFieldRemoteCrateId = new GridBagConstraints();
        gbc_textFieldRemoteCrateId.insets = new Insets(4, 4, 5, 5);
        gbc_textFieldRemoteCrateId.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldRemoteCrateId.gridx = 1;
        gbc_textFieldRemoteCrateId.gridy = 0;
        panelRemoteCrate.add(textFieldRemoteCrateId, gbc_textFieldRemoteCrateId);
        textFieldRemoteCrateId.setColumns(10);
        
        chckbxReadonly = new JCheckBox("Read-Only");
        chckbxReadonly.setToolTipText("Read-only mode ?");
        GridBagConstraints gbc_chckbxReadonly = new GridBagConstraints();
        // Spanning both columns places the checkbox alone on the second row, under the label and
        // the field.
        gbc_chckbxReadonly.gridwidth = 2;
        gbc_chckbxReadonly.anchor = GridBagConstraints.WEST;
        gbc_chckbxReadonly.insets = new Insets(0, 0, 0, 5);
        gbc_chckbxReadonly.gridx = 0;
        gbc_chckbxReadonly.gridy = 1;
        panelRemoteCrate.add(chckbxReadonly, gbc_chckbxReadonly);
    }
    
    protected JTextField getTextFieldRemoteCrateId() {
        return textFieldRemoteCrateId;
    }
    
    protected RemoteMediaLibraryPanel getRemoteMediaLibraryPanel() {
        return remoteMediaLibraryPanel;
    }
    
    protected JCheckBox getChckbxReadonly() {
        return chckbxReadonly;
    }
    
    public BaseMediaContext getMediaContext() {
        return mediaContext;
    }
    
    /**
     * The nested panel receives the context before refresh runs, so refresh sees both panels
     * holding the same context.
     */
    public void setMediaContext(BaseMediaContext mediaContext) {
        this.mediaContext = mediaContext;
        remoteMediaLibraryPanel.setMediaContext(mediaContext);
        refresh();
    }
    
    public synchronized void refresh() {
    }
    
    /**
     * Returns null when the dialog is not confirmed or no remote library is selected. Otherwise it
     * builds a crate that is not yet given a local ID. For example, typed ID " jazz " with no
     * crate info and an endpoint whose string is E gives the name "jazz@E".
     */
    public RemoteMediaCrate showRemoteMediaCrateDialog(Component parent) throws Exception {
        Object message = this;
        String title = "Open Remote Crate";
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        // A plain message type shows no icon.
        int messageType = JOptionPane.PLAIN_MESSAGE;
        int rc = JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
        // Cancel and closing the window both differ from OK_OPTION, so both end here with null.
        if (rc != JOptionPane.OK_OPTION) return null;
        RemoteMediaLibrary remoteLibrary = remoteMediaLibraryPanel.getRemoteMediaLibrary();
        if (remoteLibrary == null) return null;
        // Trimmed but not checked; an empty ID is sent to the client as is and also becomes the
        // fallback name.
        String remoteCrateId = textFieldRemoteCrateId.getText().trim();
        String crateName = null;
        String crateDescr = null;
        boolean crateReadOnly = false;
        String clientInfo = null;
        MediaClient client = remoteLibrary.getClient();
        if (client != null) {
            // A failed lookup is only logged, so the dialog still returns a crate built from the
            // typed ID and the checkbox.
            try {
                RemoteMediaCrateInfo info = client.getCrateInfo(remoteCrateId);
                if (info != null) {
                    crateName = info.getRemoteCrateName();
                    crateDescr = info.getRemoteCrateDescr();
                    crateReadOnly = info.isRemoteCrateReadOnly();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // The endpoint is read even when getCrateInfo failed, so the name can still carry the
            // client suffix.
            SocketAddress addr = client.getEndpoint();
            if (addr != null) clientInfo = addr.toString();
        }
        // An empty or missing remote name falls back to the typed crate ID.
        if (crateName == null || crateName.length()<1) {
            crateName = remoteCrateId;
        }
        if (clientInfo != null) crateName += "@" + clientInfo;
        // The checkbox can only turn read-only on; it never clears a read-only flag reported by
        // the remote crate.
        if (chckbxReadonly.isSelected()) {
            crateReadOnly = true;
        }
        String crateId = null;
        RemoteMediaCrate remoteCrate = new RemoteMediaCrate(crateId, crateName, remoteLibrary, remoteCrateId, crateReadOnly);
        remoteCrate.setDescription(crateDescr);
        return remoteCrate;
    }
    
}
