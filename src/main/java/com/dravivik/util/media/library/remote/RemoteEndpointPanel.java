/*
 * A Swing panel edits a remote endpoint: host name, port, library name and a remote-decoding flag.
 * Each value lives both in a plain field and in a widget. Setters store the value and call
 * refresh, which copies every field into the widgets while the refreshing flag is set. Listeners
 * on the widgets call apply, which copies every widget back into the fields, but only when
 * refreshing is clear, so programmatic updates never feed back into the fields.
 * showRemoteEndpointDialog shows the panel in a modal OK/Cancel dialog, and callers then read the
 * values through the getters.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.MediaContext;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Values are kept in fields rather than read from the widgets on demand, so the getters return
 * what apply or a setter last stored.
 */
public class RemoteEndpointPanel extends JPanel {

    private static final long serialVersionUID = -8876409253777812229L;

    /**
     * Optional Media context
     */
    private MediaContext mediaContext;

    /**
     * Remote provider host name
     */
    private String hostName;

    /**
     * Remote provider host port
     */
    private int port;

    /**
     * Library name of remote provider
     */
    private String libraryName;

    /**
     * Are media remotely decoded?
     */
    private boolean remoteDecoding;

    /**
     * Are we currently refreshing?
     */
    private boolean refreshing;

    /**
     * Widgets mirroring hostName, port, libraryName and remoteDecoding; apply reads all four at
     * once and refresh writes all four at once.
     */
    private JTextField textFieldHost;
    private JTextField textFieldPort;
    private JTextField textFieldLibraryName;
    private JCheckBox chckbxRemoteDecoding;

    /**
     * Create the panel.
     */
    public RemoteEndpointPanel() {
        // The outer grid has one column and holds panelEndpoint in its first row; the trailing
        // Double.MIN_VALUE weights follow the usual GridBagLayout pattern of an extra zero-sized
        // slot.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JPanel panelEndpoint = new JPanel();
        GridBagConstraints gbc_panelEndpoint = new GridBagConstraints();
        gbc_panelEndpoint.insets = new Insets(0, 0, 5, 0);
        gbc_panelEndpoint.weightx = 1.0;
        gbc_panelEndpoint.fill = GridBagConstraints.BOTH;
        gbc_panelEndpoint.gridx = 0;
        gbc_panelEndpoint.gridy = 0;
        add(panelEndpoint, gbc_panelEndpoint);
        GridBagLayout gbl_panelEndpoint = new GridBagLayout();
        // The inner grid has four columns (host label, host field, port label, port field) and
        // three rows (host and port, library name, checkbox); only column 1 has weight 1.0, so
        // extra width goes to the host field.
        gbl_panelEndpoint.columnWidths = new int[] { 0, 0, 0, 0, 0 };
        gbl_panelEndpoint.rowHeights = new int[] { 0, 0, 0, 0 };
        gbl_panelEndpoint.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0,
                Double.MIN_VALUE };
        gbl_panelEndpoint.rowWeights = new double[] { 0.0, 0.0, 0.0,
                Double.MIN_VALUE };
        panelEndpoint.setLayout(gbl_panelEndpoint);

        JLabel lblHost = new JLabel("Host Name:");
        GridBagConstraints gbc_lblHost = new GridBagConstraints();
        gbc_lblHost.insets = new Insets(4, 4, 5, 5);
        gbc_lblHost.anchor = GridBagConstraints.WEST;
        gbc_lblHost.gridx = 0;
        gbc_lblHost.gridy = 0;
        panelEndpoint.add(lblHost, gbc_lblHost);

        textFieldHost = new JTextField();
        GridBagConstraints gbc_textFieldHost = new GridBagConstraints();
        gbc_textFieldHost.weightx = 1.0;
        gbc_textFieldHost.insets = new Insets(4, 4, 5, 5);
        gbc_textFieldHost.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldHost.gridx = 1;
        gbc_textFieldHost.gridy = 0;
        panelEndpoint.add(textFieldHost, gbc_textFieldHost);
        textFieldHost.setColumns(10);

        JLabel lblPort = new JLabel("Port:");
        GridBagConstraints gbc_lblPort = new GridBagConstraints();
        gbc_lblPort.insets = new Insets(0, 0, 5, 5);
        gbc_lblPort.gridx = 2;
        gbc_lblPort.gridy = 0;
        panelEndpoint.add(lblPort, gbc_lblPort);

        textFieldPort = new JTextField();
        GridBagConstraints gbc_textFieldPort = new GridBagConstraints();
        gbc_textFieldPort.insets = new Insets(4, 4, 5, 0);
        gbc_textFieldPort.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldPort.gridx = 3;
        gbc_textFieldPort.gridy = 0;
        panelEndpoint.add(textFieldPort, gbc_textFieldPort);
        textFieldPort.setColumns(6);

        JLabel lblLibraryName = new JLabel("Library Name:");
        GridBagConstraints gbc_lblLibraryName = new GridBagConstraints();
        gbc_lblLibraryName.anchor = GridBagConstraints.WEST;
        gbc_lblLibraryName.insets = new Insets(4, 4, 5, 5);
        gbc_lblLibraryName.gridx = 0;
        gbc_lblLibraryName.gridy = 1;
        panelEndpoint.add(lblLibraryName, gbc_lblLibraryName);

        textFieldLibraryName = new JTextField();
        GridBagConstraints gbc_textFieldLibraryName = new GridBagConstraints();
        // Spanning three columns (1 to 3) makes the library name field run from under the host
        // field to the right edge of the port field.
        gbc_textFieldLibraryName.gridwidth = 3;
        gbc_textFieldLibraryName.insets = new Insets(4, 4, 5, 0);
        gbc_textFieldLibraryName.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldLibraryName.gridx = 1;
        gbc_textFieldLibraryName.gridy = 1;
        panelEndpoint.add(textFieldLibraryName, gbc_textFieldLibraryName);
        textFieldLibraryName.setColumns(10);

        chckbxRemoteDecoding = new JCheckBox("Remote Decoding");
        // Toggling the checkbox applies every widget immediately; refresh sets the refreshing flag
        // because its setSelected call also fires this item event.
        chckbxRemoteDecoding.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing)
                    apply();
            }
        });
        GridBagConstraints gbc_chckbxRemoteDecoding = new GridBagConstraints();
        gbc_chckbxRemoteDecoding.gridwidth = 2;
        gbc_chckbxRemoteDecoding.anchor = GridBagConstraints.WEST;
        gbc_chckbxRemoteDecoding.insets = new Insets(0, 0, 0, 5);
        gbc_chckbxRemoteDecoding.gridx = 0;
        gbc_chckbxRemoteDecoding.gridy = 2;
        panelEndpoint.add(chckbxRemoteDecoding, gbc_chckbxRemoteDecoding);

        // Document listeners are attached only after every text field exists, because the shared
        // handler's apply reads all of them.
        initRemoteEndpointPanel();
    }

    protected void initRemoteEndpointPanel() {
        // One shared handler serves all three documents, so any edit to any field re-reads every
        // widget, not just the one that changed.
        DocumentListener docHandler = new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!refreshing)
                    apply();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!refreshing)
                    apply();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if (!refreshing)
                    apply();
            }
        };

        textFieldHost.getDocument().addDocumentListener(docHandler);
        textFieldPort.getDocument().addDocumentListener(docHandler);
        textFieldLibraryName.getDocument().addDocumentListener(docHandler);
    }

    /**
     * @return the mediaContext
     */
    public MediaContext getMediaContext() {
        return mediaContext;
    }

    /**
     * @param mediaContext
     *            the mediaContext to set
     */
    public void setMediaContext(MediaContext mediaContext) {
        this.mediaContext = mediaContext;
        refresh();
    }

    /**
     * Reads the current field values and writes all four widgets with the refreshing flag set, so
     * the document and item events fired by setText and setSelected do not call apply; the finally
     * block clears the flag even if a widget call throws.
     */
    protected synchronized void refresh() {
        try {
            refreshing = true;
            String libName = getLibraryName();
            String host = getHostName();
            int port = getPort();
            boolean remoteDec = isRemoteDecoding();

            // A null host or library name shows as an empty field instead of failing in setText.
            if (host == null)
                host = "";
            textFieldHost.setText(host);

            // A port below 1, such as the 0 an unset int field holds, is displayed as
            // ProtocolConst.DEFAULT_PORT; the port field itself keeps 0 until apply runs.
            if (port < 1)
                port = ProtocolConst.DEFAULT_PORT;
            textFieldPort.setText(String.valueOf(port));

            if (libName == null)
                libName = "";
            textFieldLibraryName.setText(libName);

            chckbxRemoteDecoding.setSelected(remoteDec);
        } finally {
            refreshing = false;
        }
    }

    /**
     * The panel itself is the dialog message, so its live widgets appear inside the JOptionPane;
     * the result is true only for OK, and Cancel or closing the window gives false. Edits have
     * already reached the fields through the listeners as they were typed, so a false result does
     * not undo them.
     */
    public boolean showRemoteEndpointDialog(Component parentComponent,
            String title) {
        Object message = this;
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        int messageType = JOptionPane.PLAIN_MESSAGE;

        int rc = JOptionPane.showConfirmDialog(parentComponent, message, title,
                optionType, messageType);
        return (rc == JOptionPane.OK_OPTION);
    }

    /**
     * Widget accessors are protected so that subclasses can reach the controls.
     */
    protected JTextField getTextFieldHost() {
        return textFieldHost;
    }

    protected JTextField getTextFieldPort() {
        return textFieldPort;
    }

    /**
     * @return the libraryName
     */
    public String getLibraryName() {
        return libraryName;
    }

    /**
     * @param libraryName
     *            the libraryName to set
     */
    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
        refresh();
    }

    /**
     * @return the remoteDecoding
     */
    public boolean isRemoteDecoding() {
        return remoteDecoding;
    }

    /**
     * @param remoteDecoding
     *            the remoteDecoding to set
     */
    public void setRemoteDecoding(boolean remoteDecoding) {
        this.remoteDecoding = remoteDecoding;
        refresh();
    }

    protected JTextField getTextFieldLibraryName() {
        return textFieldLibraryName;
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *            the hostName to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
        refresh();
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(int port) {
        this.port = port;
        refresh();
    }

    /**
     * Copies every widget into the fields. For the port, text such as "8080" becomes 8080, while
     * unparsable text such as "" or "abc", or a value below 1 such as "0", becomes
     * ProtocolConst.DEFAULT_PORT.
     */
    protected void apply() {
        this.hostName = textFieldHost.getText();
        this.libraryName = textFieldLibraryName.getText();
        this.remoteDecoding = chckbxRemoteDecoding.isSelected();
        // Starting at -1 means a failed parse falls through to the port < 1 check and receives the
        // default.
        int port = -1;
        try {
            port = Integer.parseInt(textFieldPort.getText());
        } catch (NumberFormatException e) {
        }
        if (port < 1)
            port = ProtocolConst.DEFAULT_PORT;
        this.port = port;
    }

    protected JCheckBox getChckbxRemoteDecoding() {
        return chckbxRemoteDecoding;
    }
}
