/*
 * Lets the user manage the media server services of one MediaServerServiceProvider: a
 * single-selection list of its services, buttons to create, delete, start and stop them, and a
 * MediaServerConfigPanel bound to the config object of the selected service. Selecting a service
 * fetches its config once and keeps it in editedConfigs, so edits survive switching between
 * services. setMediaServerServiceProvider must be called before the buttons or apply can act on
 * services. applyMediaServerPreferences, or Start for a single service, pushes the kept configs
 * back through the provider.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.member.UserRegistryManager;
import com.dravivik.util.service.Service;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Preferences panel of the media server: the services of the provider in a list (New, Delete,
 * Start, Stop) and a MediaServerConfigPanel that edits a copy of the selected service's config.
 * The edited copies reach the services in applyMediaServerPreferences (the page's OK/Apply), or
 * when a service is started from here.
 */
public class MediaServerPreferencesPanel extends JPanel {

    private static final long serialVersionUID = 3081530469726095187L;

    private static final Logger logger = Logger.getLogger(MediaServerPreferencesPanel.class.getName());

    private MediaServerServiceProvider mediaServerServiceProvider;

    /**
     * Keyed by object identity, not equals, so each listed service instance maps to its own
     * config. An entry exists only for services shown since the provider was last set.
     */
    private final Map editedConfigs = new IdentityHashMap(); // key=MediaServerService, value=MediaServerConfig

    private final DefaultListModel serviceListModel = new DefaultListModel();
    private final JList listServices = new JList(serviceListModel);
    private final MediaServerConfigPanel mediaServerConfigPanel = new MediaServerConfigPanel();
    private final JButton btnNew = new JButton("New...");
    private final JButton btnDelete = new JButton("Delete");
    private final JButton btnStart = new JButton("Start");
    private final JButton btnStop = new JButton("Stop");

    public MediaServerPreferencesPanel() {
        super(new BorderLayout(0, 6));

        listServices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listServices.setVisibleRowCount(4);
        // The row text depends on getMediaServer, not on the status code: a non-null server shows
        // its socket address, and null shows "(stopped)".
        listServices.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
                super.getListCellRendererComponent(list, value, index, sel, focus);
                if (value instanceof MediaServerService) {
                    MediaServerService s = (MediaServerService) value;
                    MediaServer server = s.getMediaServer();
                    setText(s.getName() + (server != null ? " (running on " + server.getSocketAddress() + ")" : " (stopped)"));
                }
                return this;
            }
        });
        // Events fired while the selection is still adjusting are skipped, so the config panel and
        // buttons refresh once per final selection.
        listServices.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showSelectedService();
            }
        });

        btnNew.addActionListener(e -> actionNewService());
        btnDelete.addActionListener(e -> actionDeleteService());
        btnStart.addActionListener(e -> actionStartService(true));
        btnStop.addActionListener(e -> actionStartService(false));

        JPanel top = new JPanel(new BorderLayout());
        top.add(new JScrollPane(listServices), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        buttons.add(btnNew);
        buttons.add(btnDelete);
        buttons.add(btnStart);
        buttons.add(btnStop);
        top.add(buttons, BorderLayout.SOUTH);

        add(top, BorderLayout.NORTH);
        add(mediaServerConfigPanel, BorderLayout.CENTER);

        // With no provider and no selection yet, this shows an empty config panel and disables all
        // four buttons.
        showSelectedService();
    }

    public void setUserRegistryManager(UserRegistryManager userRegistryManager) {
        mediaServerConfigPanel.setUserRegistryManager(userRegistryManager);
    }

    /**
     * Lists the provider's services again; edits not yet applied are dropped.
     */
    public void setMediaServerServiceProvider(MediaServerServiceProvider mediaServerServiceProvider) {
        this.mediaServerServiceProvider = mediaServerServiceProvider;
        // Cleared first so that configs kept for the previous provider's services are neither
        // shown nor applied to the new provider.
        editedConfigs.clear();
        serviceListModel.removeAllElements();
        if (mediaServerServiceProvider != null) {
            Iterator i = mediaServerServiceProvider.getServices();
            while (i.hasNext()) {
                Object s = i.next();
                // Only MediaServerService objects enter the list, because getSelectedService and
                // applyMediaServerPreferences cast list elements to that type.
                if (s instanceof MediaServerService) {
                    serviceListModel.addElement(s);
                }
            }
        }
        // Selecting row 0 fires the selection listener. The call below still runs so that an empty
        // list also refreshes the panel and buttons; for a filled list the second run finds the
        // config already kept.
        if (serviceListModel.getSize() > 0) {
            listServices.setSelectedIndex(0);
        }
        showSelectedService();
    }

    /**
     * Hands each edited config to its service through the provider, which saves it.
     */
    public void applyMediaServerPreferences() throws Exception {
        // The list holds services only while a provider is set.
        for (int i = 0; i < serviceListModel.getSize(); i++) {
            // An exception from one service ends the loop and propagates, so services after it in
            // the list are not applied in that call.
            applyService((MediaServerService) serviceListModel.getElementAt(i));
        }
        listServices.repaint();
    }

    protected void applyService(MediaServerService service) throws Exception {
        // A service that was never shown has no entry and is skipped, leaving its config in the
        // provider untouched.
        MediaServerConfig config = (MediaServerConfig) editedConfigs.get(service);
        if (config != null) {
            mediaServerServiceProvider.setMediaServerConfig(service, config);
        }
    }

    protected MediaServerService getSelectedService() {
        return (MediaServerService) listServices.getSelectedValue();
    }

    protected void showSelectedService() {
        MediaServerService service = getSelectedService();
        MediaServerConfig config = null;
        if (service != null) {
            config = (MediaServerConfig) editedConfigs.get(service);
            if (config == null) {
                // A failing provider is logged, and the service then gets a new config named after
                // it. Because that config is stored below, a later apply writes it to the service.
                try {
                    config = mediaServerServiceProvider.getMediaServerConfig(service);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
                if (config == null) {
                    config = new MediaServerConfig();
                    config.setServerName(service.getName());
                }
                editedConfigs.put(service, config);
            }
        }
        mediaServerConfigPanel.setMediaServerConfig(config);
        btnNew.setEnabled(mediaServerServiceProvider != null);
        btnDelete.setEnabled(service != null);
        // Start is enabled only at status 0 and Stop only at status 1; any other status disables
        // both.
        btnStart.setEnabled(service != null && service.getStatus() == 0);
        btnStop.setEnabled(service != null && service.getStatus() == 1);
    }

    protected void actionNewService() {
        String name = JOptionPane.showInputDialog(this, "Name of the new media server:", "New Media Server", JOptionPane.PLAIN_MESSAGE);
        // Cancel gives null. Blank names are ignored, and other names are trimmed before the
        // provider sees them.
        if (name == null || name.trim().length() < 1) {
            return;
        }
        try {
            Service service = mediaServerServiceProvider.createMediaServerService(name.trim());
            serviceListModel.addElement(service);
            // Selecting the new row fires the selection listener, which fetches its config and
            // updates the buttons; the true argument scrolls the row into view.
            listServices.setSelectedValue(service, true);
        } catch (Exception e) {
            showError(e);
        }
    }

    protected void actionDeleteService() {
        MediaServerService service = getSelectedService();
        if (service == null) {
            return;
        }
        try {
            // The provider deletes first. The kept config and the list row are removed only on
            // success, and the panel is refreshed in both cases.
            mediaServerServiceProvider.deleteMediaServerService(service);
            editedConfigs.remove(service);
            serviceListModel.removeElement(service);
        } catch (Exception e) {
            showError(e);
        }
        showSelectedService();
    }

    /**
     * Start applies the service's edited config first, so it serves what the panel shows.
     */
    protected void actionStartService(boolean start) {
        MediaServerService service = getSelectedService();
        if (service == null) {
            return;
        }
        try {
            if (start) {
                // Applying before starting means a failed apply throws here, and the service is
                // then not started.
                applyService(service);
                service.start();
            } else {
                service.stop();
            }
        } catch (Exception e) {
            showError(e);
        }
        // Repainting redraws the row text, which shows the server address or "(stopped)" after the
        // change.
        listServices.repaint();
        showSelectedService();
    }

    private void showError(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
        // String.valueOf turns a null message into the text "null" for the dialog.
        JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()), "Media Server", JOptionPane.ERROR_MESSAGE);
    }
}
