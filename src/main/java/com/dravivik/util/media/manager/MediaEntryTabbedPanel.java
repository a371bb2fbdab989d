package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A read-only resource header above a tabbed pane of child panels. The entry, player and contexts
 * are forwarded to the children.
 */
public class MediaEntryTabbedPanel extends AbstractEntryPropertiesPanel {

	private static final long serialVersionUID = 5918191438067197064L;

	/**
	 * The list of tab panels.
	 */
	private AbstractEntryPropertiesPanel[] tabPanels;

	/**
	 * Resource.
	 */
	private JTextField textFieldResource;
	
	/**
	 * The tabbed pane.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * Constructor.
	 */
	public MediaEntryTabbedPanel() {
		
		// Create main panel.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// Create tabbed pane.
		{
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			// Selecting a tab refreshes only that tab's panel, so hidden tabs pick up the current
			// entry when they are shown.
			tabbedPane.addChangeListener(
				new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						handleTabbedPaneChanged();
					}
				}
			);
			GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
			// Only the tabbed pane has weights, so the header keeps its preferred height and the
			// tabs fill the rest.
			gbc_tabbedPane.weighty = 1.0;
			gbc_tabbedPane.weightx = 1.0;
			gbc_tabbedPane.fill = GridBagConstraints.BOTH;
			gbc_tabbedPane.gridx = 0;
			gbc_tabbedPane.gridy = 1;
			add(tabbedPane, gbc_tabbedPane);
		}

		// Create the header panel.
		{
			JPanel panelHeader = new JPanel();
			GridBagConstraints gbc_panelHeader = new GridBagConstraints();
			gbc_panelHeader.fill = GridBagConstraints.BOTH;
			gbc_panelHeader.gridx = 0;
			gbc_panelHeader.gridy = 0;
			add(panelHeader, gbc_panelHeader);
			GridBagLayout gbl_panelHeader = new GridBagLayout();
			gbl_panelHeader.columnWidths = new int[]{0, 0};
			gbl_panelHeader.rowHeights = new int[]{0, 0};
			gbl_panelHeader.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelHeader.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelHeader.setLayout(gbl_panelHeader);

			// Create resource display text field.
			{
				textFieldResource = new JTextField();
				{
					GridBagConstraints gbc_textFieldResource = new GridBagConstraints();
					gbc_textFieldResource.fill = GridBagConstraints.HORIZONTAL;
					gbc_textFieldResource.weightx = 1.0;
					gbc_textFieldResource.gridx = 0;
					gbc_textFieldResource.gridy = 0;
					panelHeader.add(textFieldResource, gbc_textFieldResource);
					textFieldResource.setOpaque(false);
					textFieldResource.setToolTipText("Resource");
					// The field only displays the resource string; it is reset on every refresh.
					textFieldResource.setEditable(false);
					textFieldResource.setColumns(10);
				}
			}
		}
		
		// Initialize the panel.
		initMediaEntryPropertiesPanel();
	}

	/**
	 * Initializes the {@link MediaEntryTabbedPanel}.
	 */
	protected void initMediaEntryPropertiesPanel() {
		setTitle("Media");
		setTooltip("Media Properties");
		
		// Set panels.
		tabPanels = new AbstractEntryPropertiesPanel[0];
	}
	
	/**
	 * @return A shallow copy of the {@link AbstractEntryPropertiesPanel}(s) in
	 * this {@link MediaEntryTabbedPanel}.
	 * @see AbstractEntryPropertiesPanel
	 */
	public AbstractEntryPropertiesPanel[] getMediaEntryPropertiesPanels() {
		// tabPanels is never null. It starts as an empty array, and a null argument to the setter
		// also gives an empty array.
		int num = tabPanels.length;
		AbstractEntryPropertiesPanel[] copy = new AbstractEntryPropertiesPanel[num];
		// Only the array is copied. Changing its slots does not change the tabs, but the panels
		// themselves are shared.
		System.arraycopy(tabPanels, 0, copy, 0, num);
		return copy;
	}
	
	/**
	 * Sets the {@link AbstractEntryPropertiesPanel}(s) for this media entry tabbed
	 * panel.
	 * @param panels The panels to set.  If <code>null</code>, no panels are set.
	 * @see AbstractEntryPropertiesPanel
	 */
	public synchronized void setMediaEntryPropertiesPanels(AbstractEntryPropertiesPanel[] panels) {
		
		// Delete all existing tabs from tabbed pane.
		int old = tabbedPane.getTabCount();
		// Removing from the last index down keeps each remaining index valid.
		for(int i = old - 1; i >= 0; i--) {
			tabbedPane.removeTabAt(i);
		}
		
		// Update tabs list
		final int num = (panels == null) ? 0 : panels.length;
		tabPanels = new AbstractEntryPropertiesPanel[num];
		for(int i = 0; i < num; i++) {
			// Elements must be non-null, since getTitle is called on each one.
			AbstractEntryPropertiesPanel panel = panels[i];
			// The panel is stored before addTab. Adding the first tab selects it and fires the
			// change listener, which looks the panel up in tabPanels.
			tabPanels[i] = panel;
			panel.setMediaPlayer(getMediaPlayer());
			panel.setMediaPlayerContext(getMediaPlayerContext());
			panel.setMediaTableToolContext(getMediaTableToolContext());
			String title = panel.getTitle();
			Icon icon = panel.getIcon();
			String tip = panel.getTooltip();
			// A null title becomes an empty tab title; icon and tip may stay null.
			if (title == null) title = "";
			tabbedPane.addTab(title, icon, panel, tip);
		}

		// Refresh panels and tabs.
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see com.dravivik.util.media.manager.AbstractEntryPropertiesPanel#refresh()
	 */
	@Override
	public synchronized void refresh() {
		MediaEntry mediaEntry = getMediaEntry();
		
		Resource resource = (mediaEntry == null) ? null : mediaEntry.getResource();
		String strResource = (resource == null) ? "" : resource.toString();
		// An empty string is shown when there is no entry or the entry has no resource.
		textFieldResource.setText(strResource);
		
		// Only the selected tab is refreshed here.
		handleTabbedPaneChanged();
	}

	/**
	 * @return The text field that holds the media entry resource string.
	 */
	public JTextField getTextFieldResource() {
		return textFieldResource;
	}

	/**
	 * @return The {@link JTabbedPane} in this {@link MediaEntryTabbedPanel}.
	 */
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
	/**
	 * Handles {@link #getTabbedPane()} state changes.
	 */
	protected void handleTabbedPaneChanged() {
		// Get currently selected tab.
		int index = tabbedPane.getSelectedIndex();
		AbstractEntryPropertiesPanel panel = null;
		// The index is -1 when there are no tabs. The bounds check also covers a moment when tab
		// count and tabPanels differ, as while tabs are being removed.
		if ((index >= 0) && (index < tabPanels.length)) panel = tabPanels[index];
		
		// Refresh panel.
		if (panel != null) {
			refreshTabbedPane(panel);
		}
		
	}

	/**
	 * Refreshes the specified tab panel.
	 * @param panel The {@link AbstractEntryPropertiesPanel} to refresh.
	 */
	protected void refreshTabbedPane(AbstractEntryPropertiesPanel panel) {
		MediaEntry mediaEntry = getMediaEntry();
		
		// The child reads its own entry, so it must receive the entry before refresh.
		panel.setMediaEntry(mediaEntry);
		panel.refresh();
	}
	
	/* (non-Javadoc)
	 * @see com.dravivik.util.media.manager.AbstractEntryPropertiesPanel#setMediaPlayer(com.dravivik.util.media.MediaPlayer)
	 */
	@Override
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		// Every tab is updated, including tabs that are not selected.
		super.setMediaPlayer(mediaPlayer);
		
		// Update tabs.
		final int num = tabPanels.length;
		for(int i = 0; i < num; i++) {
			AbstractEntryPropertiesPanel panel = tabPanels[i];
			
			panel.setMediaPlayer(mediaPlayer);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.dravivik.util.media.manager.AbstractEntryPropertiesPanel#setMediaPlayerContext(com.dravivik.util.media.MediaPlayerContext)
	 */
	@Override
	public void setMediaPlayerContext(MediaPlayerContext mediaPlayerContext) {
		super.setMediaPlayerContext(mediaPlayerContext);
		
		// Update tabs.
		final int num = tabPanels.length;
		for(int i = 0; i < num; i++) {
			AbstractEntryPropertiesPanel panel = tabPanels[i];
			
			panel.setMediaPlayerContext(mediaPlayerContext);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.dravivik.util.media.manager.AbstractEntryPropertiesPanel#setMediaTableToolContext(com.dravivik.util.media.manager.MediaTableToolContext)
	 */
	@Override
	public void setMediaTableToolContext(
		MediaTableToolContext mediaTableToolContext) {
		super.setMediaTableToolContext(mediaTableToolContext);
	
		// Update tabs.
		final int num = tabPanels.length;
		for(int i = 0; i < num; i++) {
			AbstractEntryPropertiesPanel panel = tabPanels[i];
			
			panel.setMediaTableToolContext(mediaTableToolContext);
		}
		
	}
	
	
}
