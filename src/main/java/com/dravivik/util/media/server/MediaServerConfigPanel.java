/*
 * A Swing panel that edits a MediaServerConfig in place. Calling setMediaServerConfig or
 * setUserRegistryManager runs refresh, which copies the config's values into the widgets while the
 * refreshing flag is set, so the widget listeners do not write back. After that, each user edit
 * (typing in a text field, changing the combo box or check box, adding or removing a directory)
 * calls apply, which writes every widget value back into the config. checkEnable keeps the
 * controls enabled only while the panel is enabled and a config is present. The user registry
 * combo box is filled only when a UserRegistryManager has been set.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.member.UserRegistryManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A configuration GUI for media server configuration.
 */
public class MediaServerConfigPanel extends JPanel
{
	private static final long serialVersionUID = -4065173094134445109L;
	private static final Logger logger = Logger.getLogger(MediaServerConfigPanel.class.getName());
	
	private UserRegistryManager userRegistryManager;
	
	private MediaServerConfig mediaServerConfig;
	
	/**
	 * Holds the media directory paths shown in listMediaDirs as Strings. It is created in
	 * initMediaServerPanel and is the source of the array that apply stores in the config.
	 */
	private DefaultListModel mediaDirListModel;
	
	/**
	 * True only while refresh runs. Setting text, clearing the combo box or ticking the check box
	 * during refresh fires listener events. Without this guard, each event would call apply part
	 * way through refresh. That apply would copy widgets not yet refreshed, still holding old
	 * values, into the config and overwrite the values just read from it.
	 */
	private boolean refreshing;
	private JTextField textFieldServerPort;
	private JComboBox comboBoxUserRegistry;
	private JButton btnRemoveDir;
	private JCheckBox chckbxWideLinks;
	private JButton btnAddDir;
	private JTextField textFieldServerName;
	private JList listMediaDirs;
	private JTextField textFieldCrateFile;
	private JButton btnBrowseCrateFile;

	/**
	 * Constructor.
	 */
	public MediaServerConfigPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The outer layout has a single cell with both weights at 1.0 and fill BOTH, so this inner
		// panel takes all the space the parent gives.
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weighty = 1.0;
		gbc_panel.weightx = 1.0;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel lblServerName = new JLabel("Server Name:");
		GridBagConstraints gbc_lblServerName = new GridBagConstraints();
		gbc_lblServerName.anchor = GridBagConstraints.WEST;
		gbc_lblServerName.insets = new Insets(0, 0, 5, 5);
		gbc_lblServerName.gridx = 0;
		gbc_lblServerName.gridy = 0;
		panel.add(lblServerName, gbc_lblServerName);
		
		textFieldServerName = new JTextField();
		GridBagConstraints gbc_textFieldServerName = new GridBagConstraints();
		gbc_textFieldServerName.insets = new Insets(0, 4, 5, 0);
		gbc_textFieldServerName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldServerName.gridx = 1;
		gbc_textFieldServerName.gridy = 0;
		panel.add(textFieldServerName, gbc_textFieldServerName);
		textFieldServerName.setColumns(10);
		
		JLabel lblServerPort = new JLabel("Server Port:");
		GridBagConstraints gbc_lblServerPort = new GridBagConstraints();
		gbc_lblServerPort.anchor = GridBagConstraints.WEST;
		gbc_lblServerPort.insets = new Insets(4, 0, 5, 5);
		gbc_lblServerPort.gridx = 0;
		gbc_lblServerPort.gridy = 1;
		panel.add(lblServerPort, gbc_lblServerPort);
		
		textFieldServerPort = new JTextField();
		GridBagConstraints gbc_textFieldServerPort = new GridBagConstraints();
		gbc_textFieldServerPort.insets = new Insets(4, 4, 5, 0);
		gbc_textFieldServerPort.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldServerPort.gridx = 1;
		gbc_textFieldServerPort.gridy = 1;
		panel.add(textFieldServerPort, gbc_textFieldServerPort);
		textFieldServerPort.setColumns(10);
		
		JLabel lblUserRegistry = new JLabel("User Registry:");
		GridBagConstraints gbc_lblUserRegistry = new GridBagConstraints();
		gbc_lblUserRegistry.anchor = GridBagConstraints.WEST;
		gbc_lblUserRegistry.insets = new Insets(4, 0, 5, 5);
		gbc_lblUserRegistry.gridx = 0;
		gbc_lblUserRegistry.gridy = 2;
		panel.add(lblUserRegistry, gbc_lblUserRegistry);
		
		comboBoxUserRegistry = new JComboBox();
		// ItemListener fires for both the deselected and the newly selected item, so one user
		// change can run apply twice. This is harmless because apply rewrites every field each
		// time.
		comboBoxUserRegistry.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxUserRegistry = new GridBagConstraints();
		gbc_comboBoxUserRegistry.insets = new Insets(4, 4, 5, 0);
		gbc_comboBoxUserRegistry.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxUserRegistry.gridx = 1;
		gbc_comboBoxUserRegistry.gridy = 2;
		panel.add(comboBoxUserRegistry, gbc_comboBoxUserRegistry);
		
		JLabel lblMediaCrateFile = new JLabel("Media Crate File:");
		GridBagConstraints gbc_lblMediaCrateFile = new GridBagConstraints();
		gbc_lblMediaCrateFile.anchor = GridBagConstraints.WEST;
		gbc_lblMediaCrateFile.insets = new Insets(4, 0, 5, 5);
		gbc_lblMediaCrateFile.gridx = 0;
		gbc_lblMediaCrateFile.gridy = 3;
		panel.add(lblMediaCrateFile, gbc_lblMediaCrateFile);
		
		JPanel panelCrateFile = new JPanel();
		GridBagConstraints gbc_panelCrateFile = new GridBagConstraints();
		gbc_panelCrateFile.insets = new Insets(4, 4, 5, 0);
		gbc_panelCrateFile.fill = GridBagConstraints.BOTH;
		gbc_panelCrateFile.gridx = 1;
		gbc_panelCrateFile.gridy = 3;
		panel.add(panelCrateFile, gbc_panelCrateFile);
		GridBagLayout gbl_panelCrateFile = new GridBagLayout();
		gbl_panelCrateFile.columnWidths = new int[]{0, 0, 0};
		gbl_panelCrateFile.rowHeights = new int[]{0, 0};
		// Only the text field's column has a weight, so the crate file field stretches while the
		// browse button keeps its natural size.
		gbl_panelCrateFile.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_panelCrateFile.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelCrateFile.setLayout(gbl_panelCrateFile);
		
		textFieldCrateFile = new JTextField();
		GridBagConstraints gbc_textFieldCrateFile = new GridBagConstraints();
		gbc_textFieldCrateFile.fill = GridBagConstraints.BOTH;
		gbc_textFieldCrateFile.gridx = 0;
		gbc_textFieldCrateFile.gridy = 0;
		panelCrateFile.add(textFieldCrateFile, gbc_textFieldCrateFile);
		textFieldCrateFile.setColumns(10);
		
		btnBrowseCrateFile = new JButton("");
		btnBrowseCrateFile.setMargin(new Insets(0, 0, 0, 0));
		btnBrowseCrateFile.setIcon(new ImageIcon(MediaServerConfigPanel.class.getResource("/com/dravivik/util/media/server/icons/crate-file_icon16.png")));
		btnBrowseCrateFile.setToolTipText("Browse media crate file...");
		btnBrowseCrateFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBrowseMediaCrateFile();
			}
		});
		GridBagConstraints gbc_btnBrowseCrateFile = new GridBagConstraints();
		gbc_btnBrowseCrateFile.gridx = 1;
		gbc_btnBrowseCrateFile.gridy = 0;
		panelCrateFile.add(btnBrowseCrateFile, gbc_btnBrowseCrateFile);
		
		JLabel lblMediaDirectories = new JLabel("Media Directories:");
		GridBagConstraints gbc_lblMediaDirectories = new GridBagConstraints();
		gbc_lblMediaDirectories.insets = new Insets(4, 0, 5, 5);
		gbc_lblMediaDirectories.gridx = 0;
		gbc_lblMediaDirectories.gridy = 4;
		panel.add(lblMediaDirectories, gbc_lblMediaDirectories);
		
		chckbxWideLinks = new JCheckBox("Allow Wide Links");
		chckbxWideLinks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					apply();
				}
			}
		});
		chckbxWideLinks.setToolTipText("Allow wide symbolic links");
		GridBagConstraints gbc_chckbxWideLinks = new GridBagConstraints();
		gbc_chckbxWideLinks.anchor = GridBagConstraints.WEST;
		gbc_chckbxWideLinks.insets = new Insets(4, 4, 5, 0);
		gbc_chckbxWideLinks.gridx = 1;
		gbc_chckbxWideLinks.gridy = 4;
		panel.add(chckbxWideLinks, gbc_chckbxWideLinks);
		
		// This row spans both columns and is the only row with weighty 1.0, so the directory list
		// absorbs extra vertical space when the panel grows.
		JPanel panelMediaDirs = new JPanel();
		GridBagConstraints gbc_panelMediaDirs = new GridBagConstraints();
		gbc_panelMediaDirs.gridwidth = 2;
		gbc_panelMediaDirs.weighty = 1.0;
		gbc_panelMediaDirs.weightx = 1.0;
		gbc_panelMediaDirs.fill = GridBagConstraints.BOTH;
		gbc_panelMediaDirs.gridx = 0;
		gbc_panelMediaDirs.gridy = 5;
		panel.add(panelMediaDirs, gbc_panelMediaDirs);
		GridBagLayout gbl_panelMediaDirs = new GridBagLayout();
		gbl_panelMediaDirs.columnWidths = new int[]{0, 0};
		gbl_panelMediaDirs.rowHeights = new int[]{0, 0, 0};
		gbl_panelMediaDirs.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMediaDirs.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelMediaDirs.setLayout(gbl_panelMediaDirs);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panelMediaDirs.add(scrollPane, gbc_scrollPane);
		
		listMediaDirs = new JList();
		// Selection changes only recompute enablement, which is how the Remove button follows
		// whether a row is selected.
		listMediaDirs.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				checkEnable();
			}
		});
		listMediaDirs.setOpaque(false);
		scrollPane.setViewportView(listMediaDirs);
		
		JPanel panelMediaDirButtons = new JPanel();
		GridBagConstraints gbc_panelMediaDirButtons = new GridBagConstraints();
		gbc_panelMediaDirButtons.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelMediaDirButtons.anchor = GridBagConstraints.WEST;
		gbc_panelMediaDirButtons.gridx = 0;
		gbc_panelMediaDirButtons.gridy = 1;
		panelMediaDirs.add(panelMediaDirButtons, gbc_panelMediaDirButtons);
		GridBagLayout gbl_panelMediaDirButtons = new GridBagLayout();
		gbl_panelMediaDirButtons.columnWidths = new int[]{0, 0, 0};
		gbl_panelMediaDirButtons.rowHeights = new int[]{0, 0};
		gbl_panelMediaDirButtons.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMediaDirButtons.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMediaDirButtons.setLayout(gbl_panelMediaDirButtons);
		
		btnAddDir = new JButton("Add");
		btnAddDir.setMargin(new Insets(2, 4, 2, 4));
		btnAddDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAddMediaDir();
			}
		});
		GridBagConstraints gbc_btnAddDir = new GridBagConstraints();
		gbc_btnAddDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnAddDir.insets = new Insets(0, 0, 0, 5);
		gbc_btnAddDir.gridx = 0;
		gbc_btnAddDir.gridy = 0;
		panelMediaDirButtons.add(btnAddDir, gbc_btnAddDir);
		
		btnRemoveDir = new JButton("Remove");
		btnRemoveDir.setMargin(new Insets(2, 4, 2, 4));
		btnRemoveDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemoveMediaDir();
			}
		});
		GridBagConstraints gbc_btnRemoveDir = new GridBagConstraints();
		gbc_btnRemoveDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnRemoveDir.gridx = 1;
		gbc_btnRemoveDir.gridy = 0;
		panelMediaDirButtons.add(btnRemoveDir, gbc_btnRemoveDir);

		// Runs last because it installs the list model and document listeners on fields created
		// above. Until a config is set, the widgets are empty.
		initMediaServerPanel();
	}

	/**
	 * Init config panel.
	 */
	protected void initMediaServerPanel()
	{
		mediaDirListModel = new DefaultListModel();
		getListMediaDirs().setModel(mediaDirListModel);
		
		// One listener is shared by the server name, port and crate file fields. Any insertion,
		// removal or attribute change runs apply, so the config is updated on every keystroke.
		DocumentListener documentHandler = new DocumentListener() {
			
			public void removeUpdate(DocumentEvent e)
			{
				if(!refreshing) {
					apply();
				}
			}

			public void insertUpdate(DocumentEvent e)
			{
				if(!refreshing) {
					apply();
				}
			}

			public void changedUpdate(DocumentEvent e)
			{
				if(!refreshing) {
					apply();
				}
			}
		};
		
		getTextFieldServerName().getDocument().addDocumentListener(documentHandler);
		getTextFieldServerPort().getDocument().addDocumentListener(documentHandler);
		getTextFieldCrateFile().getDocument().addDocumentListener(documentHandler);
	}

	protected JTextField getTextFieldServerPort()
	{
		return textFieldServerPort;
	}

	protected JComboBox getComboBoxUserRegistry()
	{
		return comboBoxUserRegistry;
	}
	
	/**
	 * Synchronized on the same monitor as apply, so a refresh and an apply never interleave
	 * between threads.
	 */
	protected synchronized void refresh()
	{
		try {
			refreshing = true;
			
			String serverName = null;
			SocketAddress socketAddress = null;
			String userRegistryName = null;
			String mediaCrateFilePath = null;
			boolean allowWideLinks = false;
			String[] mediaDirectoryPaths = null;
			// With a null config the locals keep their initial values. The panel then shows an
			// empty name, port 8748, an attempt to select "default", an empty crate path, an
			// unchecked box and no directories.
			MediaServerConfig config = getMediaServerConfig();
			if(config != null) {
				serverName = config.getServerName();
				socketAddress = config.getSocketAddress();
				userRegistryName = config.getUserRegistryName();
				mediaCrateFilePath = config.getMediaCrateFilePath();
				allowWideLinks = config.isAllowWideLinks();
				mediaDirectoryPaths = config.getMediaDirectoryPaths();
			}
			
			//
			// Server name
			//
			if(serverName == null) {
				serverName = "";  // Omit default server name
			}
			getTextFieldServerName().setText(serverName);
			
			//
			// Server port
			//
			int serverPort = -1;
			// A port is read only from an InetSocketAddress. Any other address type, or none,
			// leaves -1, which the next check replaces. For example, a config address on port 0 is
			// displayed as 8748.
			if(socketAddress != null && socketAddress instanceof InetSocketAddress) {
				InetSocketAddress inetSocket = (InetSocketAddress) socketAddress;
				serverPort = inetSocket.getPort();
			}
			if(serverPort <= 0) {
				serverPort = 8748;
			}
			getTextFieldServerPort().setText(Integer.toString(serverPort));
			
			//
			// user registry.
			//
			comboBoxUserRegistry.removeAllItems();
			
			// This name is only used for matching below. If no registry carries it, nothing is
			// selected.
			if(userRegistryName == null) {
				userRegistryName = "default";  // Use default user registry
			}
			
			try {
				UserRegistryManager urm = getUserRegistryManager();
				if(urm != null) {
					int selRegistry = -1;
					String[] regNames = urm.getUserRegistryNames();
					for(int i = 0; i < regNames.length; i++) {
						String regName = regNames[i];
						if(userRegistryName.equals(regName)) {
							// The index is taken before addItem, so it equals the position the
							// matching name is about to get. For names ["a","default"] with
							// "default" wanted, selRegistry becomes 1. If the name occurs twice,
							// the last occurrence wins.
							selRegistry = comboBoxUserRegistry.getItemCount();
						}
						comboBoxUserRegistry.addItem(regName);
					}
					// Adding the first item to an empty JComboBox selects it automatically. This
					// call overrides that, and with -1 it clears the selection.
					comboBoxUserRegistry.setSelectedIndex(selRegistry);
				}
			}
			catch(Exception e) {
				// A failure from the registry manager is logged and the rest of refresh still
				// runs. The combo box keeps whatever items were added before the exception.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			
			//
			// Media crate file.
			//
			if(mediaCrateFilePath == null) {
				mediaCrateFilePath = "";
			}
			textFieldCrateFile.setText(mediaCrateFilePath);
			
			//
			// wide links
			//
			getChckbxWideLinks().setSelected(allowWideLinks);
			
			//
			// Media directories
			//
			mediaDirListModel.removeAllElements();
			if(mediaDirectoryPaths != null) {
				int num = mediaDirectoryPaths.length;
				for(int i = 0; i < num; i++) {
					mediaDirListModel.addElement(mediaDirectoryPaths[i]);
				}
			}
			
			// Recomputed here because the new config may be null where the previous one was not,
			// or the reverse.
			checkEnable();
		}
		finally {
			// Cleared in finally so an exception cannot leave every listener muted for good.
			refreshing = false;
		}
	}

	/**
	 * Copies every widget into the config on each call, not just the one that changed. With no
	 * config it does nothing.
	 */
	protected synchronized void apply()
	{
		MediaServerConfig config = getMediaServerConfig();
		if(config == null) {
			return;
		}
		
		//
		// Server name
		//
		String serverName = getTextFieldServerName().getText();
		config.setServerName(serverName);
		
		//
		// Server port
		//
		try {
			// A non-numeric text throws NumberFormatException, and a port above 65535 makes the
			// InetSocketAddress constructor throw. Both are IllegalArgumentExceptions, so in
			// either case the config's address is left unchanged. A value below 1 stores a null
			// address. Examples: "abc" and "70000" leave the old address, "0" sets null, " 9000 "
			// binds the wildcard address on port 9000.
			int port = Integer.parseInt(getTextFieldServerPort().getText().trim());
			InetSocketAddress socketAddr = port < 1 ? null : new InetSocketAddress(port);
			config.setSocketAddress(socketAddr);
		}
		catch(IllegalArgumentException e) {
			// Ignore.
		}
		
		//
		// user registry.
		//
		String userRegistryName = null;
		// No selection yields a null registry name. This happens, for example, when refresh found
		// no matching registry. The next refresh shows a null name as "default".
		Object userReg = getComboBoxUserRegistry().getSelectedItem();
		if(userReg != null) {
			userRegistryName = String.valueOf(userReg);
		}
		config.setUserRegistryName(userRegistryName);
		
		//
		// Media crate file.
		//
		String mediaCrateFilePath = textFieldCrateFile.getText().trim();
		config.setMediaCrateFilePath(mediaCrateFilePath);
		
		//
		// wide links
		//
		config.setAllowWideLinks(getChckbxWideLinks().isSelected());
		
		//
		// Media directories
		//
		int dirCount = mediaDirListModel.getSize();
		// A new array is built every time, so an empty list stores a zero-length array rather than
		// null. The cast holds because only path Strings are added to the model, by refresh and
		// actionAddMediaDir.
		String[] mediaDirectoryPaths = new String[dirCount];
		for(int i = 0; i < dirCount; i++) {
			mediaDirectoryPaths[i] = (String) mediaDirListModel.getElementAt(i);
		}
		config.setMediaDirectoryPaths(mediaDirectoryPaths);
	}

	public UserRegistryManager getUserRegistryManager()
	{
		return userRegistryManager;
	}

	/**
	 * Refreshing here rebuilds the registry combo box, which stays empty while no manager is set.
	 */
	public void setUserRegistryManager(UserRegistryManager userRegistryManager)
	{
		this.userRegistryManager = userRegistryManager;
		refresh();
	}

	public MediaServerConfig getMediaServerConfig()
	{
		return mediaServerConfig;
	}

	/**
	 * The widgets immediately show the new config's values, and checkEnable runs from refresh to
	 * match whether it is null.
	 */
	public void setMediaServerConfig(MediaServerConfig mediaServerConfig)
	{
		this.mediaServerConfig = mediaServerConfig;
		refresh();
	}

	protected JButton getBtnRemoveDir()
	{
		return btnRemoveDir;
	}

	protected JCheckBox getChckbxWideLinks()
	{
		return chckbxWideLinks;
	}

	protected JButton getBtnAddDir()
	{
		return btnAddDir;
	}

	protected JTextField getTextFieldServerName()
	{
		return textFieldServerName;
	}

	/**
	 * Overridden so the child controls follow the panel's own enabled state. Disabling a JPanel
	 * does not by itself disable its children.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		checkEnable();
	}

	protected void checkEnable()
	{
		// Every control needs both the panel enabled and a config present. Remove also needs a
		// selected list row.
		boolean enabled = isEnabled();
		MediaServerConfig config = getMediaServerConfig();
		
		textFieldServerName.setEnabled(enabled && config != null);
		textFieldServerPort.setEnabled(enabled && config != null);
		comboBoxUserRegistry.setEnabled(enabled && config != null);
		textFieldCrateFile.setEnabled(enabled && config != null);
		btnBrowseCrateFile.setEnabled(enabled && config != null);
		chckbxWideLinks.setEnabled(enabled && config != null);
		listMediaDirs.setEnabled(enabled && config != null);
		btnAddDir.setEnabled(enabled && config != null);
		btnRemoveDir.setEnabled(enabled && config != null && listMediaDirs.getSelectedIndex() >= 0);
	}

	protected JList getListMediaDirs()
	{
		return listMediaDirs;
	}

	/**
	 * Display dialog for user to add media directory to list.
	 */
	protected void actionAddMediaDir()
	{
		// The chosen directory is appended even if the list already contains it. Cancelling the
		// dialog, or choosing an empty path, changes nothing.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		int rc = chooser.showOpenDialog(this);
		if(rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File dir = chooser.getSelectedFile();
		if(dir == null) {
			return;
		}
		
		String path = dir.getPath();
		if(path == null || path.length() <= 0) {
			return;
		}
		
		int index = mediaDirListModel.getSize();
		
		// The new entry is selected, which fires the selection listener and enables Remove, and
		// then apply stores the longer list.
		mediaDirListModel.addElement(path);
		listMediaDirs.setSelectedIndex(index);
		
		apply();
	}

	/**
	 * Remove currently selected media directory from list.
	 */
	protected void actionRemoveMediaDir()
	{
		int index = listMediaDirs.getSelectedIndex();
		if(index < 0) {
			return;
		}
		// apply then stores the shortened list, so the config no longer contains the removed path.
		mediaDirListModel.removeElementAt(index);
		
		apply();
	}

	protected JTextField getTextFieldCrateFile()
	{
		return textFieldCrateFile;
	}

	protected JButton getBtnBrowseCrateFile()
	{
		return btnBrowseCrateFile;
	}

	protected void actionBrowseMediaCrateFile()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		int rc = chooser.showOpenDialog(this);
		if(rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = chooser.getSelectedFile();
		if(file == null) {
			return;
		}
		// Unlike the directory actions, this does not call apply explicitly. The setText change
		// fires the document listener, which runs apply because refreshing is false.
		textFieldCrateFile.setText(file.getPath());
	}
}
