/*
 * Shows the remote libraries registered in a media context as a single-selection list with Add,
 * Edit and Remove buttons, and remembers which library is selected. refresh rebuilds the list from
 * the context and reselects the remembered library, while user selection changes write back into
 * it through handleLibrarySelected. Add and Edit open a RemoteEndpointPanel dialog and build a
 * MediaClient from its host, port, library name and decoding flag. Add then registers a new
 * RemoteMediaLibrary, and Edit swaps the client of the selected one. Remove unregisters the
 * selected library from the context. The refreshing flag keeps the rebuild inside refresh from
 * being treated as a user selection.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.library.BaseMediaContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoteMediaLibraryPanel extends JPanel {
	private static final long serialVersionUID = -351520838343029730L;

	private static final Logger logger = Logger.getLogger(RemoteMediaResourcePanel.class.getName());
	

	/**
	 * Source of the listed libraries; while it is null the list stays empty and Add, Edit and
	 * Remove return without acting.
	 */
	private BaseMediaContext mediaContext;
	/**
	 * Remembered selection: refresh reselects it, and appends it if the context does not list it,
	 * while user selection changes overwrite it.
	 */
	private RemoteMediaLibrary remoteMediaLibrary;
	private DefaultListModel libraryListModel;

	/**
	 * True only while refresh runs, so the selection events fired by clearing and refilling the
	 * model do not overwrite remoteMediaLibrary.
	 */
	private boolean refreshing;
	
	private JList listLibrary;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnEdit;
	
	/**
	 * Create the panel.
	 */
	public RemoteMediaLibraryPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		add(scrollPane, gbc_scrollPane);
		
		listLibrary = new JList();
		listLibrary.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Clearing the model in refresh deselects the row; without this guard that event
				// would set remoteMediaLibrary to null before refresh could reselect it. Button
				// state is updated in either case.
				if (!refreshing) {
					handleLibrarySelected();
				}
				checkEnable();
			}
		});
		listLibrary.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listLibrary.setOpaque(false);
		scrollPane.setViewportView(listLibrary);
		
		JPanel panelActions = new JPanel();
		GridBagConstraints gbc_panelActions = new GridBagConstraints();
		gbc_panelActions.insets = new Insets(0, 4, 4, 4);
		gbc_panelActions.anchor = GridBagConstraints.EAST;
		gbc_panelActions.gridx = 0;
		gbc_panelActions.gridy = 1;
		add(panelActions, gbc_panelActions);
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelActions.rowHeights = new int[]{0, 0};
		gbl_panelActions.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelActions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelActions.setLayout(gbl_panelActions);
		
		btnAdd = new JButton("Add");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAddRemoteLibrary();
			}
		});
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.insets = new Insets(0, 0, 0, 5);
		gbc_btnAdd.gridx = 0;
		gbc_btnAdd.gridy = 0;
		panelActions.add(btnAdd, gbc_btnAdd);
		
		btnRemove = new JButton("Remove");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemoveRemoteLibrary();
			}
		});
		
		btnEdit = new JButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionEditRemoteLibrary();
			}
		});
		GridBagConstraints gbc_btnEdit = new GridBagConstraints();
		gbc_btnEdit.insets = new Insets(0, 0, 0, 5);
		gbc_btnEdit.gridx = 1;
		gbc_btnEdit.gridy = 0;
		panelActions.add(btnEdit, gbc_btnEdit);
		// Remove is created before Edit but placed in column 2, so the buttons read Add, Edit,
		// Remove.
		GridBagConstraints gbc_btnRemove = new GridBagConstraints();
		gbc_btnRemove.gridx = 2;
		gbc_btnRemove.gridy = 0;
		panelActions.add(btnRemove, gbc_btnRemove);
		
		/*
		 * Initialize
		 */
		initRemoteMediaLibraryPanel();
	}
	
	protected void initRemoteMediaLibraryPanel() {
		libraryListModel = new DefaultListModel();
		listLibrary.setModel(libraryListModel);
		
		refresh();
	}

	protected JList getListLibrary() {
		return listLibrary;
	}

	public BaseMediaContext getMediaContext() {
		return mediaContext;
	}

	public synchronized void setMediaContext(BaseMediaContext mediaContext) {
		this.mediaContext = mediaContext;
		refresh();
	}

	public RemoteMediaLibrary getRemoteMediaLibrary() {
		return remoteMediaLibrary;
	}

	public synchronized void setRemoteMediaLibrary(RemoteMediaLibrary remoteMediaLibrary) {
		this.remoteMediaLibrary = remoteMediaLibrary;
		refresh();
	}

	/**
	 * Keeps only non-null RemoteMediaLibrary entries, in context order, and reselects the
	 * remembered one by identity. For example, with the array [local, A, null, B] and B
	 * remembered, the list becomes [A, B] and selIndex is 1; if B were missing from the array it
	 * would be appended as a third row and selected anyway. A failing getMediaLibraryArray is
	 * logged and treated like an empty array.
	 */
	public synchronized void refresh() {
		try {
			// Set before the model is cleared and reset in finally, so an exception cannot leave
			// selection tracking switched off.
			this.refreshing = true;
			
			RemoteMediaLibrary selLibrary = getRemoteMediaLibrary();
			
			MediaLibrary[] libs = null;
			
			MediaContext ctx = getMediaContext(); 
			if (ctx != null) {
				try {
					libs = ctx.getMediaLibraryArray();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			
			libraryListModel.clear();

			int selIndex = -1;
			
			int libCount = libs == null ? 0 : libs.length;
			for (int i = 0; i < libCount; i++) {
				MediaLibrary lib = libs[i];
				
				if (lib == null) {
					continue;
				}

				if (lib instanceof RemoteMediaLibrary) {
					if (lib == selLibrary) {
						selIndex = libraryListModel.size();
					}
					
					libraryListModel.addElement((RemoteMediaLibrary) lib);
				}
			}
			
			// A remembered library that is not registered, such as one passed to
			// setRemoteMediaLibrary, still shows up and stays selected.
			if (selIndex < 0 && selLibrary != null) {
				selIndex = libraryListModel.size();
				libraryListModel.addElement(selLibrary);
			}
			
			if (selIndex >= 0) {
				listLibrary.setSelectedIndex(selIndex);
			}
			
			checkEnable();
		} finally {
			this.refreshing = false;
		}
	}
	
	protected JButton getBtnAdd() {
		return btnAdd;
	}
	protected JButton getBtnRemove() {
		return btnRemove;
	}
	
	/**
	 * Cancelling the dialog or entering an unusable host or library name leaves everything
	 * unchanged; any exception is logged rather than passed on to the Swing listener.
	 */
	protected void actionAddRemoteLibrary() {
		try {
			MediaContext ctx = getMediaContext();
			if (ctx == null) {
				return;
			}
			
			RemoteEndpointPanel panel = new RemoteEndpointPanel();
			panel.setMediaContext(ctx);

			String title = "Add Remote Library";
			boolean confirm = panel.showRemoteEndpointDialog(this, title);
			if (!confirm) {
				return;
			}
			
			/*
			 * Create client
			 */
			MediaClient client = createMediaClient(panel);
			if (client == null) {
				return;
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Created media client: " + client); 
			}
			
			/*
			 * Create remote library proxy
			 */
			String libraryId = ctx.generateUniqueLibraryId();
			RemoteMediaLibrary remoteLibrary = new RemoteMediaLibrary(libraryId, mediaContext, client);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Created remote library proxy: " + remoteLibrary); 
			}

			/*
			 * Register as media library
			 */
			ctx.registerMediaLibrary(remoteLibrary);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Registered remote library proxy: " + remoteLibrary + " => " + ctx); 
			}

			/*
			 * Update state
			 */
			setRemoteMediaLibrary(remoteLibrary);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Returns null when the host name is null or blank after trimming, or when the library name is
	 * null; an empty library name is accepted. A port below 1 falls back to
	 * ProtocolConst.DEFAULT_PORT, so host " media " with port 0 gives an endpoint of "media" on
	 * the default port. The client is named "MediaClient-" plus the library name.
	 */
	protected MediaClient createMediaClient(RemoteEndpointPanel panel) {
		String hostName = panel.getHostName();
		if (hostName == null) {
			return null;
		}
		
		hostName = hostName.trim();
		if (hostName.length() < 1) {
			return null;
		}

		int port = panel.getPort();
		if (port < 1) {
			port = ProtocolConst.DEFAULT_PORT;
		}
		
		SocketAddress socketAddress = new InetSocketAddress(hostName, port);

		String libraryName = panel.getLibraryName();
		if (libraryName == null) {
			return null;
		}
		
		boolean remoteDec = panel.isRemoteDecoding();
			
		MediaClient client = new MediaClient("MediaClient-" + libraryName, mediaContext, this);
		client.setEndpoint(socketAddress);
		client.setLibraryName(libraryName);
		client.setRemoteDecoding(remoteDec);
		
		return client;
	}

	/**
	 * Pre-fills the dialog from the selected library's current client, then gives that same
	 * library object a new client built from the edited values. An endpoint that is not an
	 * InetSocketAddress leaves the host null and the port 0.
	 */
	protected void actionEditRemoteLibrary() {
		try {
			MediaContext ctx = getMediaContext();
			if (ctx == null) {
				return;
			}

			int index = listLibrary.getSelectedIndex();
			if (index < 0) {
				return;
			}
			
			RemoteMediaLibrary remoteLibrary = null;
			MediaLibrary lib = (MediaLibrary)libraryListModel.getElementAt(index);
			if (lib != null && lib instanceof RemoteMediaLibrary) {
				remoteLibrary = (RemoteMediaLibrary)lib;
			}
			if (remoteLibrary == null) {
				return;
			}
			
			MediaClient client = remoteLibrary.getClient();
			if (client == null) {
				return;
			}

			String hostName = null;
			int port = 0;
			
			SocketAddress endpoint = client.getEndpoint();
			if (endpoint != null && endpoint instanceof InetSocketAddress) {
				InetSocketAddress isa = (InetSocketAddress)endpoint;
				hostName = isa.getHostName();
				port = isa.getPort();
			}

			String libraryName = client.getLibraryName();
			boolean remoteDecoding = client.isRemoteDecoding();
			
			RemoteEndpointPanel panel = new RemoteEndpointPanel();
			panel.setMediaContext(ctx);
			
			panel.setHostName(hostName);
			panel.setPort(port);
			panel.setLibraryName(libraryName);
			panel.setRemoteDecoding(remoteDecoding);

			String title = "Edit Remote Library";
			boolean confirm = panel.showRemoteEndpointDialog(this, title);
			if (!confirm) {
				return;
			}
			
			/*
			 * Create client
			 */
			client = createMediaClient(panel);
			if (client == null) {
				return;
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Created media client: " + client); 
			}
			
			/*
			 * Update remote library proxy
			 */
			remoteLibrary.setClient(client);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Updated remote library proxy: " + remoteLibrary); 
			}

			/*
			 * Update state
			 */
			refresh();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected void actionRemoveRemoteLibrary() {
		try {
			MediaContext ctx = getMediaContext();
			if (ctx == null) {
				return;
			}

			int index = listLibrary.getSelectedIndex();
			if (index < 0) {
				return;
			}

			MediaLibrary lib = (MediaLibrary)libraryListModel.getElementAt(index);
			if (lib == null) {
				return;
			}

			/*
			 * Unregister media library
			 */
			ctx.unregisterMediaLibrary(lib);
			
			// Without clearing it, refresh would find the remembered library missing from the
			// context and append it back to the list.
			if (remoteMediaLibrary == lib) {
				remoteMediaLibrary = null;
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Removed remote library proxy: " + lib);
			}
			
			/*
			 * Refresh
			 */
			refresh();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * No selection, or a row that is not a RemoteMediaLibrary, yields null.
	 */
	protected void handleLibrarySelected() {
		RemoteMediaLibrary selLib = null;

		int index = listLibrary.getSelectedIndex();
		if (index >= 0) {
			MediaLibrary lib = (MediaLibrary)libraryListModel.getElementAt(index);
			if (lib != null && lib instanceof RemoteMediaLibrary) {
				selLib = (RemoteMediaLibrary)lib;
			}
		}
		
		this.remoteMediaLibrary = selLib;
	}
	
	/**
	 * Edit and Remove need a selected row; Add is never disabled here.
	 */
	protected void checkEnable() {
		boolean sel = listLibrary.getSelectedIndex() >= 0;
		
		btnEdit.setEnabled(sel);
		btnRemove.setEnabled(sel);
	}

	protected JButton getBtnEdit() {
		return btnEdit;
	}
}
