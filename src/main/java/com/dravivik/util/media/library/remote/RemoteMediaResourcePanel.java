/*
 * Combines a RemoteMediaLibraryPanel, used to choose a remote library, with a text field for a
 * resource id, and turns the pair into a MediaResource. setMediaResource pushes the resource's
 * library into the child panel and its path into the field. showRemoteMediaResourceDialog shows
 * the panel in an OK/Cancel dialog and, on valid input, stores a new resource built from the
 * child's selected library and the trimmed id. The media context is passed through to the child
 * panel, which lists the libraries to choose from.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.library.BaseMediaContext;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RemoteMediaResourcePanel extends JPanel {
	private static final long serialVersionUID = -1703714866759556661L;
	
	private BaseMediaContext mediaContext;
	private MediaResource mediaResource;
	
	private JTextField textFieldRemotePath;
	private RemoteMediaLibraryPanel remoteMediaLibraryPanel;
	
	/**
	 * Create the panel.
	 */
	public RemoteMediaResourcePanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		remoteMediaLibraryPanel = new RemoteMediaLibraryPanel();
		// Reuses the layout object the child's constructor created and replaces its sizing and
		// weight arrays with single-entry ones.
		GridBagLayout gbl_remoteMediaLibraryPanel = (GridBagLayout) remoteMediaLibraryPanel.getLayout();
		gbl_remoteMediaLibraryPanel.rowWeights = new double[]{0.0};
		gbl_remoteMediaLibraryPanel.rowHeights = new int[]{0};
		gbl_remoteMediaLibraryPanel.columnWeights = new double[]{0.0};
		gbl_remoteMediaLibraryPanel.columnWidths = new int[]{0};
		remoteMediaLibraryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Remote Library", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_remoteMediaLibraryPanel = new GridBagConstraints();
		// Only this row gets vertical weight, so extra height goes to the library list and the
		// resource row keeps its preferred height.
		gbc_remoteMediaLibraryPanel.weighty = 1.0;
		gbc_remoteMediaLibraryPanel.weightx = 1.0;
		gbc_remoteMediaLibraryPanel.insets = new Insets(4, 4, 4, 4);
		gbc_remoteMediaLibraryPanel.fill = GridBagConstraints.BOTH;
		gbc_remoteMediaLibraryPanel.gridx = 0;
		gbc_remoteMediaLibraryPanel.gridy = 0;
		add(remoteMediaLibraryPanel, gbc_remoteMediaLibraryPanel);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Remote Resource", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weightx = 1.0;
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		// Column 1 takes all extra width, so the id field stretches and the label keeps its
		// preferred size.
		gbl_panel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel lblPath = new JLabel("Resource ID:");
		lblPath.setToolTipText("Remote resource identifier");
		GridBagConstraints gbc_lblPath = new GridBagConstraints();
		gbc_lblPath.insets = new Insets(4, 4, 4, 4);
		gbc_lblPath.anchor = GridBagConstraints.EAST;
		gbc_lblPath.gridx = 0;
		gbc_lblPath.gridy = 0;
		panel.add(lblPath, gbc_lblPath);
		
		textFieldRemotePath = new JTextField();
		textFieldRemotePath.setToolTipText("Remote resource identifier");
		GridBagConstraints gbc_textFieldRemotePath = new GridBagConstraints();
		gbc_textFieldRemotePath.insets = new Insets(4, 4, 4, 4);
		gbc_textFieldRemotePath.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldRemotePath.gridx = 1;
		gbc_textFieldRemotePath.gridy = 0;
		panel.add(textFieldRemotePath, gbc_textFieldRemotePath);
		textFieldRemotePath.setColumns(10);
	}
	
	protected JTextField getTextFieldRemotePath() {
		return textFieldRemotePath;
	}
	protected RemoteMediaLibraryPanel getRemoteMediaLibraryPanel() {
		return remoteMediaLibraryPanel;
	}

	public BaseMediaContext getMediaContext() {
		return mediaContext;
	}
	public synchronized void setMediaContext(BaseMediaContext mediaContext) {
		this.mediaContext = mediaContext;
		// The child panel gets the same context before refresh, so its list is rebuilt before a
		// library selection is pushed into it.
		remoteMediaLibraryPanel.setMediaContext(mediaContext);
		
		refresh();
	}

	public MediaResource getMediaResource() {
		return mediaResource;
	}
	public synchronized void setMediaResource(MediaResource mediaResource) {
		this.mediaResource = mediaResource;
		refresh();
	}
	
	/**
	 * With no resource, or a resource whose library is not a RemoteMediaLibrary, the child panel's
	 * remembered library is cleared; a null path shows as an empty field.
	 */
	public synchronized void refresh() {
        MediaLibrary lib = null;
        String resourceId = null;
        
        MediaResource res = getMediaResource();
        if (res != null) {
        	lib = res.getLibrary();
        	resourceId = res.getPath();
        }
        
        RemoteMediaLibrary remoteMediaLibrary = null;
        if (lib != null && lib instanceof RemoteMediaLibrary) {
        	remoteMediaLibrary = (RemoteMediaLibrary)lib;
        }
        
        remoteMediaLibraryPanel.setRemoteMediaLibrary(remoteMediaLibrary);
        
        if (resourceId == null) {
        	resourceId = "";
        }
        textFieldRemotePath.setText(resourceId);
	}
	
	/**
	 * Returns false when the dialog is cancelled, when no library is selected in the child panel,
	 * or when the trimmed id is empty, and in those cases mediaResource is left unchanged. For
	 * example, a selected library and the text " track-7 " yield a resource with id "track-7",
	 * which is stored and refreshed into both panels.
	 */
	public boolean showRemoteMediaResourceDialog(Component parent) throws Exception {
		Object message = this;
		String title = "Remote Media Resource";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		
		int rc = JOptionPane.showConfirmDialog(
				parent,
				message,
				title,
				optionType,
				messageType);
		
		if (rc != JOptionPane.OK_OPTION) {
			return false;
		}
		
		// The child's remembered library follows the user's list selection through its selection
		// listener.
		RemoteMediaLibrary remoteLibrary = remoteMediaLibraryPanel.getRemoteMediaLibrary();
		if (remoteLibrary == null) {
			return false;
		}
		
		String resourceId = textFieldRemotePath.getText().trim();
		if (resourceId.length() < 1) {
			return false;
		}
		
		MediaResource remoteResource = new MediaResource(remoteLibrary, resourceId);
		setMediaResource(remoteResource);
		
		return true;
	}
}
