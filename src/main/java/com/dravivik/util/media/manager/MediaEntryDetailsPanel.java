package com.dravivik.util.media.manager;

import com.dravivik.util.beans.customizers.PropertySheetCustomizer;
import com.dravivik.util.media.MediaEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows the current media entry's properties in a property sheet; edits go to a copy of the entry,
 * not to the entry itself.
 */
public class MediaEntryDetailsPanel extends AbstractEntryPropertiesPanel {

	private static final long serialVersionUID = -3593143793194738426L;

	private static final Logger logger = Logger.getLogger(MediaEntryDetailsPanel.class.getName());

	/**
	 * The property sheet customizer.
	 */
	private PropertySheetCustomizer propertySheetCustomizer;

	/**
	 * Constructor.
	 */
	public MediaEntryDetailsPanel() {
		
		// Create panel layout...
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		// Create property sheet customizer...
		{
			propertySheetCustomizer = new PropertySheetCustomizer();
			GridBagConstraints gbc_propertySheetCustomizer = new GridBagConstraints();
			gbc_propertySheetCustomizer.fill = GridBagConstraints.BOTH;
			// The layout's own weights for cell 0 are 0.0, so these 1.0 weights are what let the
			// sheet take all extra space.
			gbc_propertySheetCustomizer.weighty = 1.0;
			gbc_propertySheetCustomizer.weightx = 1.0;
			gbc_propertySheetCustomizer.gridx = 0;
			gbc_propertySheetCustomizer.gridy = 0;
			add(propertySheetCustomizer, gbc_propertySheetCustomizer);
		}

		// Apply panel defaults, refresh, etc...
		initMediaEntryDetailsPanel();
		
	}

	/**
	 * Initializes the {@link MediaEntryDetailsPanel}.
	 */
	protected void initMediaEntryDetailsPanel() {
		
		setTitle("Details");
		setTooltip("More Details");

		// Runs in the constructor so the sheet starts empty when no entry has been set.
		refresh();
				
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.media.manager.AbstractEntryPropertiesPanel#refresh()
	 */
	@Override
	public synchronized void refresh() {
		MediaEntry mediaEntry = getMediaEntry();
		
		// Show a clone so the property sheet does not edit the entry itself.
		MediaEntry cloneEntry = null;
		if (mediaEntry != null) {
			try {
				// If cloning fails, the error is logged and the sheet gets null, so it shows
				// nothing rather than the live entry.
				cloneEntry = mediaEntry.cloneEntry();
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		// Also called with null when there is no entry, which clears the sheet.
		getPropertySheetCustomizer().setBean(cloneEntry);
	}

	/**
	 * Retrieves the property sheet customizer.
	 * @return The property sheet customizer.
	 */
	protected PropertySheetCustomizer getPropertySheetCustomizer() {
		return propertySheetCustomizer;
	}
}
