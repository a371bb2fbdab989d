/*
 * A Swing panel that lists the position markers of the current media entry, edits one of them, and
 * adds, removes, updates or seeks to markers. refresh reads the entry's marker array into the list
 * model and then calls handleMarkerSelected, which loads a copy of the single selected marker into
 * the editor panel and enables or disables the buttons. Add, remove and update each build a marker
 * array, pass it to applyMarkers (the player context first, then the table tool context) and call
 * refresh to show the result. List rows skip null array slots, so toArrayIndex converts row
 * numbers back to array positions. Seeking uses the player set through setAudioPlayer.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.Player;
import com.dravivik.util.media.PlayerItem;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MediaMarkerPropertiesPanel extends AbstractEntryPropertiesPanel {

	private static final long serialVersionUID = -7606981085599715523L;
	// Data members
	private static final Logger logger = Logger.getLogger(MediaMarkerPropertiesPanel.class.getName());
	
	/**
	 * The player that seek moves; while it is null, seeking does nothing.
	 */
	private Player audioPlayer;
	
	/**
	 * Holds only the non-null markers, in array order, so a row number equals an array index only
	 * when the array has no null slots.
	 */
	private DefaultListModel markerListModel;
	
	private JLabel lblMarkerCount;
	private JList listMarkers;
	/**
	 * Shows a cloned copy of the selected marker, so edits there change the entry only when Update
	 * is pressed.
	 */
	private MediaMarkerEditorPanel mediaMarkerEditorPanel;
	private JButton btnAddMarker;
	private JButton btnRemoveMarker;
	private JButton btnUpdateMarker;
	private JButton btnSeek;	
	
	/**
	 * Create the panel.
	 */
	public MediaMarkerPropertiesPanel() {
		// The layout nests GridBag panels: the left column holds the title with the count, the
		// scrolling marker list and the Add/Remove row; the right column holds the detail editor
		// with Seek and the Update button.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelMarkers = new JPanel();
		GridBagConstraints gbc_panelMarkers = new GridBagConstraints();
		gbc_panelMarkers.weighty = 1.0;
		gbc_panelMarkers.weightx = 1.0;
		gbc_panelMarkers.fill = GridBagConstraints.BOTH;
		gbc_panelMarkers.gridx = 0;
		gbc_panelMarkers.gridy = 0;
		add(panelMarkers, gbc_panelMarkers);
		GridBagLayout gbl_panelMarkers = new GridBagLayout();
		gbl_panelMarkers.columnWidths = new int[]{0, 0, 0};
		gbl_panelMarkers.rowHeights = new int[]{0, 0};
		gbl_panelMarkers.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMarkers.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMarkers.setLayout(gbl_panelMarkers);
		
		JPanel panelMarkerList = new JPanel();
		GridBagConstraints gbc_panelMarkerList = new GridBagConstraints();
		gbc_panelMarkerList.weightx = 1.0;
		gbc_panelMarkerList.insets = new Insets(4, 4, 4, 4);
		gbc_panelMarkerList.weighty = 1.0;
		gbc_panelMarkerList.fill = GridBagConstraints.BOTH;
		gbc_panelMarkerList.gridx = 0;
		gbc_panelMarkerList.gridy = 0;
		panelMarkers.add(panelMarkerList, gbc_panelMarkerList);
		GridBagLayout gbl_panelMarkerList = new GridBagLayout();
		gbl_panelMarkerList.columnWidths = new int[]{0, 0};
		gbl_panelMarkerList.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panelMarkerList.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMarkerList.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelMarkerList.setLayout(gbl_panelMarkerList);
		
		JPanel panelMarkerTitle = new JPanel();
		GridBagConstraints gbc_panelMarkerTitle = new GridBagConstraints();
		gbc_panelMarkerTitle.insets = new Insets(0, 0, 5, 0);
		gbc_panelMarkerTitle.fill = GridBagConstraints.BOTH;
		gbc_panelMarkerTitle.gridx = 0;
		gbc_panelMarkerTitle.gridy = 0;
		panelMarkerList.add(panelMarkerTitle, gbc_panelMarkerTitle);
		GridBagLayout gbl_panelMarkerTitle = new GridBagLayout();
		gbl_panelMarkerTitle.columnWidths = new int[]{0, 0, 0};
		gbl_panelMarkerTitle.rowHeights = new int[]{0, 0};
		gbl_panelMarkerTitle.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMarkerTitle.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMarkerTitle.setLayout(gbl_panelMarkerTitle);
		
		JLabel lblPositionMarkers = new JLabel("Position Markers:");
		GridBagConstraints gbc_lblPositionMarkers = new GridBagConstraints();
		gbc_lblPositionMarkers.insets = new Insets(0, 0, 0, 5);
		gbc_lblPositionMarkers.gridx = 0;
		gbc_lblPositionMarkers.gridy = 0;
		panelMarkerTitle.add(lblPositionMarkers, gbc_lblPositionMarkers);
		
		lblMarkerCount = new JLabel("N/A");
		GridBagConstraints gbc_lblMarkerCount = new GridBagConstraints();
		gbc_lblMarkerCount.insets = new Insets(0, 4, 0, 0);
		gbc_lblMarkerCount.gridx = 1;
		gbc_lblMarkerCount.gridy = 0;
		panelMarkerTitle.add(lblMarkerCount, gbc_lblMarkerCount);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		panelMarkerList.add(scrollPane, gbc_scrollPane);
		
		listMarkers = new JList<MediaMarker>();
		// The first click of a double click has already selected the row, and the selection
		// listener has loaded the marker into the editor, so the seek uses that marker's position.
		listMarkers.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				final int clicks = e.getClickCount();
				if(clicks > 1) {
					actionSeekMarker();
				}
			}
		});
		// Every selection change re-syncs the editor panel and the enabled state of Remove, Seek
		// and Update.
		listMarkers.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				handleMarkerSelected();
			}
		});
		scrollPane.setViewportView(listMarkers);
		
		JPanel panelMarkerActions = new JPanel();
		GridBagConstraints gbc_panelMarkerActions = new GridBagConstraints();
		gbc_panelMarkerActions.fill = GridBagConstraints.BOTH;
		gbc_panelMarkerActions.gridx = 0;
		gbc_panelMarkerActions.gridy = 2;
		panelMarkerList.add(panelMarkerActions, gbc_panelMarkerActions);
		GridBagLayout gbl_panelMarkerActions = new GridBagLayout();
		gbl_panelMarkerActions.columnWidths = new int[]{0, 0, 0};
		gbl_panelMarkerActions.rowHeights = new int[]{0, 0};
		gbl_panelMarkerActions.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMarkerActions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMarkerActions.setLayout(gbl_panelMarkerActions);
		
		btnAddMarker = new JButton("Add");
		btnAddMarker.setMargin(new Insets(2, 4, 2, 4));
		btnAddMarker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAddMarker();
			}
		});
		GridBagConstraints gbc_btnAddMarker = new GridBagConstraints();
		gbc_btnAddMarker.anchor = GridBagConstraints.WEST;
		gbc_btnAddMarker.weightx = 1.0;
		gbc_btnAddMarker.insets = new Insets(0, 0, 0, 5);
		gbc_btnAddMarker.gridx = 0;
		gbc_btnAddMarker.gridy = 0;
		panelMarkerActions.add(btnAddMarker, gbc_btnAddMarker);
		
		btnRemoveMarker = new JButton("Remove");
		btnRemoveMarker.setMargin(new Insets(2, 4, 2, 4));
		btnRemoveMarker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemoveMarker();
			}
		});
		GridBagConstraints gbc_btnRemoveMarker = new GridBagConstraints();
		gbc_btnRemoveMarker.gridx = 1;
		gbc_btnRemoveMarker.gridy = 0;
		panelMarkerActions.add(btnRemoveMarker, gbc_btnRemoveMarker);
		
		JPanel panelMarkerDetails = new JPanel();
		GridBagConstraints gbc_panelMarkerDetails = new GridBagConstraints();
		gbc_panelMarkerDetails.insets = new Insets(4, 4, 4, 4);
		gbc_panelMarkerDetails.weighty = 1.0;
		gbc_panelMarkerDetails.weightx = 1.0;
		gbc_panelMarkerDetails.fill = GridBagConstraints.BOTH;
		gbc_panelMarkerDetails.gridx = 1;
		gbc_panelMarkerDetails.gridy = 0;
		panelMarkers.add(panelMarkerDetails, gbc_panelMarkerDetails);
		GridBagLayout gbl_panelMarkerDetails = new GridBagLayout();
		gbl_panelMarkerDetails.columnWidths = new int[]{0, 0};
		gbl_panelMarkerDetails.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panelMarkerDetails.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMarkerDetails.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelMarkerDetails.setLayout(gbl_panelMarkerDetails);
		
		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(0, 0, 5, 0);
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		panelMarkerDetails.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		JLabel lblMarkerDetails = new JLabel("Marker Details:");
		GridBagConstraints gbc_lblMarkerDetails = new GridBagConstraints();
		gbc_lblMarkerDetails.gridx = 0;
		gbc_lblMarkerDetails.gridy = 0;
		panel_1.add(lblMarkerDetails, gbc_lblMarkerDetails);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.weighty = 1.0;
		gbc_panel_2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 1;
		panelMarkerDetails.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{0, 0};
		gbl_panel_2.rowHeights = new int[]{0, 0, 0};
		gbl_panel_2.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);
		
		mediaMarkerEditorPanel = new MediaMarkerEditorPanel();
		GridBagConstraints gbc_mediaMarkerPropertiesPanel = new GridBagConstraints();
		gbc_mediaMarkerPropertiesPanel.insets = new Insets(4, 4, 4, 4);
		gbc_mediaMarkerPropertiesPanel.weightx = 1.0;
		gbc_mediaMarkerPropertiesPanel.fill = GridBagConstraints.BOTH;
		gbc_mediaMarkerPropertiesPanel.gridx = 0;
		gbc_mediaMarkerPropertiesPanel.gridy = 0;
		panel_2.add(mediaMarkerEditorPanel, gbc_mediaMarkerPropertiesPanel);
		
		JPanel panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.anchor = GridBagConstraints.NORTH;
		gbc_panel_3.insets = new Insets(4, 4, 4, 4);
		gbc_panel_3.weighty = 1.0;
		gbc_panel_3.weightx = 1.0;
		gbc_panel_3.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 1;
		panel_2.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[]{0, 0};
		gbl_panel_3.rowHeights = new int[]{0, 0};
		gbl_panel_3.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_3.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_3.setLayout(gbl_panel_3);
		
		btnSeek = new JButton("Seek");
		btnSeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSeekMarker();
			}
		});
		btnSeek.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnSeek = new GridBagConstraints();
		gbc_btnSeek.weightx = 1.0;
		gbc_btnSeek.anchor = GridBagConstraints.NORTHEAST;
		gbc_btnSeek.gridx = 0;
		gbc_btnSeek.gridy = 0;
		panel_3.add(btnSeek, gbc_btnSeek);
		
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		panelMarkerDetails.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		btnUpdateMarker = new JButton("Update");
		btnUpdateMarker.setMargin(new Insets(2, 4, 2, 4));
		btnUpdateMarker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionUpdateMarker();
			}
		});
		GridBagConstraints gbc_btnUpdateMarker = new GridBagConstraints();
		gbc_btnUpdateMarker.weightx = 1.0;
		gbc_btnUpdateMarker.anchor = GridBagConstraints.EAST;
		gbc_btnUpdateMarker.gridx = 0;
		gbc_btnUpdateMarker.gridy = 0;
		panel.add(btnUpdateMarker, gbc_btnUpdateMarker);
		
		// This must run last: refresh touches the count label, the list and all buttons, so
		// calling it before they exist would fail with a NullPointerException.
		initMediaMarkerPropertiesPanel();
	}

	/**
	 * Creates and installs the list model and renderer, then fills the list through refresh.
	 */
	protected void initMediaMarkerPropertiesPanel() {
		setTitle("Markers");
		setTooltip("Position Markers");
		markerListModel = new DefaultListModel<MediaMarker>();
		listMarkers.setModel(markerListModel);
		listMarkers.setCellRenderer(new MarkerListCellRenderer());
		refresh();
	}
	
	/**
	 * Builds each row as "#index name @ position", leaving out a part when the index is negative,
	 * the name is null or the position is negative; for example index 2, name "Intro" and position
	 * 65432.4 render as "#2 Intro @ 1:05.432".
	 */
	protected class MarkerListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -6171905968234893430L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			String text = null;
			Icon icon = null;
			String tip = null;
			
			if(value != null && value instanceof MediaMarker) {
				MediaMarker marker = (MediaMarker)value;
				text = "";
				int markerIndex = marker.getIndex();
				if(markerIndex >= 0) {
					text += "#" + markerIndex + " ";
				}
				String markerName = marker.getName();
				if(markerName != null) {
					text += markerName;
				}
				double markerPos = marker.getPosition();
				if(markerPos >= 0.0) {
					text += " @ " + getPositionString(markerPos);
				}
				icon = getMarkerIcon(marker);
			}
			// A value that is not a MediaMarker renders as a blank row with no icon.
			if(text == null) {
				text = "";
			}
			setText(text);
			setIcon(icon);
			// tip is never set, so any tooltip left from the superclass call is cleared.
			setToolTipText(tip);
			// Only selected rows paint their background, so unselected rows show the list's
			// background through them.
			setOpaque(isSelected);
			return comp;
		}
		
	}

	/**
	 * Looks up the icon by marker type through the editor panel's static helper; a null marker
	 * gets no icon.
	 */
	protected Icon getMarkerIcon(MediaMarker marker) {
		if(marker == null) {
			return null;
		}
		int markerType = marker.getType();
		return MediaMarkerEditorPanel.getMarkerIcon(markerType);
	}
	
	/**
	 * Rebuilds the list from the entry's current marker array. A null entry gives a count of 0 and
	 * disables Add. The label shows the array length including null slots while the list skips
	 * them, so an array [a, null, b] shows "3" with two rows.
	 */
	@Override
	public synchronized void refresh() {
		MediaEntry mediaEntry = getMediaEntry();
		MediaMarker[] markers = null;
		if (mediaEntry != null) {
			markers = mediaEntry.getMarkers();
		}
		int markerCount = markers == null ? 0 : markers.length;
		lblMarkerCount.setText(Integer.toString(markerCount));
		markerListModel.clear();
		if(markerCount > 0) {
			for(int i = 0; i < markerCount; ++i) {
				MediaMarker marker = markers[i];
				if(marker != null) {
					markerListModel.addElement(marker);
				}
			}
		}
		btnAddMarker.setEnabled(mediaEntry != null);
		// Called explicitly so the editor and buttons match the rebuilt list even when the
		// selection did not change.
		handleMarkerSelected();
	}
	
	/**
	 * Remove needs at least one selected row, while the editor, Seek and Update need exactly one.
	 * The editor gets a clone, so editing it leaves the marker in the entry untouched. Any
	 * exception is logged and leaves the state as it was when it was thrown.
	 */
	protected void handleMarkerSelected() {
		try {
			MediaMarker marker = null;
			int[] sel = listMarkers.getSelectedIndices();
			if(sel.length == 1) {
				final MediaMarker selMarker = (MediaMarker)markerListModel.getElementAt(sel[0]);
				if(selMarker != null) {
					marker = selMarker.cloneMarker();
				}
			}
			btnRemoveMarker.setEnabled(sel.length > 0);
			mediaMarkerEditorPanel.setMediaMarker(marker);
			mediaMarkerEditorPanel.setEnabled(marker != null);
			btnSeek.setEnabled(marker != null);
			btnUpdateMarker.setEnabled(marker != null);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Does nothing unless the entry is a MutableMediaEntry. The player's createMediaMarker result
	 * is used first; if there is no player or it returns null, a start-point marker at position 0
	 * with index -1 and no name is used. The new marker is appended to a copy of the array,
	 * applied, and then selected.
	 */
	protected void actionAddMarker() {
		try {
			MediaEntry me = getMediaEntry();
			MutableMediaEntry mme = null;
			if(me != null && me instanceof MutableMediaEntry) {
				mme = (MutableMediaEntry)me;
			}
			if(mme == null) {
				return;
			}
			Object newMarker = null;
			MediaPlayer player = getMediaPlayer();
			if(player != null) {
				newMarker = player.createMediaMarker();
			}
			if(newMarker == null) {
				int type = MediaMarker.TYPE_START_POINT;
				double position = 0;
				int index = -1;
				String name = null;
				newMarker = new DefaultMediaMarker(type,index,position,name);
			}
			MediaMarker[] oldMarkers = mme.getMarkers();
			int oldCount = oldMarkers == null ? 0 : oldMarkers.length;
			MediaMarker[] newMarkers = new MediaMarker[oldCount+1];
			if(oldCount > 0) {
				System.arraycopy(oldMarkers, 0, newMarkers, 0, oldCount);
			}
			newMarkers[oldCount] = (MediaMarker)newMarker;
			applyMarkers(mme,newMarkers);
			refresh();
			// The new marker's row equals the number of non-null old markers, because the list
			// skips nulls; for [a, null, b] that is 2, the third row.
			int oldListCount = 0;
			for(int i = 0; i < oldCount; ++i) {
				if(oldMarkers[i] != null) {
					++oldListCount;
				}
			}
			// If applyMarkers was refused, refresh shows the old list, which has no row at this
			// index, so nothing is selected.
			if(oldListCount < markerListModel.size()) {
				listMarkers.setSelectedIndex(oldListCount);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Removes every selected row from the entry. The selected rows arrive in ascending order and
	 * are handled from last to first, so removing a later row never shifts the array position of
	 * an earlier one.
	 */
	protected void actionRemoveMarker() {
		try {
			int[] sel = listMarkers.getSelectedIndices();
			if(sel.length < 1) {
				return;
			}
			MediaEntry me = getMediaEntry();
			MutableMediaEntry mme = null;
			if(me != null && me instanceof MutableMediaEntry) {
				mme = (MutableMediaEntry)me;
			}
			if(mme == null) {
				return;
			}
			MediaMarker[] oldMarkers = mme.getMarkers();
			int oldCount = oldMarkers == null ? 0 : oldMarkers.length;
			MediaMarker[] newMarkers = null;
			if(oldCount > 0) {
				int newCount = oldCount;
				// Each removal shifts the tail left inside oldMarkers itself and shrinks newCount;
				// for [a, b, c] with rows {0, 2}, row 2 goes first (nothing to shift, count 2),
				// then row 0 shifts b left, leaving [b].
				for(int i = sel.length-1; i >= 0; --i) {
					int index = toArrayIndex(oldMarkers, newCount, sel[i]);
					if(index >= 0 && index < newCount) {
						System.arraycopy(oldMarkers, index+1, oldMarkers, index, newCount-index-1);
						--newCount;
					}
				}
				// When every marker is removed, newMarkers stays null and null is what gets
				// applied.
				if(newCount > 0) {
					newMarkers = new MediaMarker[newCount];
					System.arraycopy(oldMarkers, 0, newMarkers, 0, newCount);
				}
			}
			applyMarkers(mme,newMarkers);
			refresh();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Replaces the selected marker with the editor panel's current marker, writes it into the
	 * entry's array at the matching position, applies that same array and reselects the same row.
	 * It returns silently when the selection is not exactly one row, the editor has no marker, or
	 * the entry is not mutable.
	 */
	protected void actionUpdateMarker() {
		try {
			int[] sel = listMarkers.getSelectedIndices();
			if(sel.length != 1) {
				return;
			}
			int index = sel[0];
			MediaMarker newMarker = mediaMarkerEditorPanel.getMediaMarker();
			if(newMarker == null) {
				return;
			}
			MediaEntry me = getMediaEntry();
			MutableMediaEntry mme = null;
			if(me != null && me instanceof MutableMediaEntry) {
				mme = (MutableMediaEntry)me;
			}
			if(mme == null) {
				return;
			}
			MediaMarker[] markers = mme.getMarkers();
			int count = markers == null ? 0 : markers.length;
			// The selected list index must still map to a marker in the entry's marker array.
			int arrayIndex = toArrayIndex(markers, count, index);
			// -1 also covers a null marker array, since toArrayIndex rejects it.
			if(arrayIndex < 0) {
				return;
			}
			markers[arrayIndex] = newMarker;
			applyMarkers(mme,markers);
			refresh();
			// The row may no longer exist if the list shrank in the meantime, so selection is
			// restored only when the index is still in range.
			if(index < markerListModel.size()) {
				getListMarkers().setSelectedIndex(index);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Walks the first count slots, counting down listIndex at each non-null marker and returning
	 * the slot where it reaches zero; for [a, null, b] row 1 maps to slot 2. It returns -1 for a
	 * null array, a negative row, or a row past the number of non-null markers.
	 */
	private static int toArrayIndex(MediaMarker[] markers, int count, int listIndex) {
		if(markers == null || listIndex < 0) {
			return -1;
		}
		for(int i = 0; i < count && i < markers.length; ++i) {
			if(markers[i] != null) {
				if(listIndex == 0) {
					return i;
				}
				--listIndex;
			}
		}
		return -1;
	}

	/**
	 * The first context whose update call returns true handles the change. If neither exists or
	 * both return false, only a warning is logged, the entry keeps its markers, and the following
	 * refresh shows the unchanged list.
	 */
	protected void applyMarkers(MutableMediaEntry mme, MediaMarker[] markers) {
		MediaPlayerContext mpc = getMediaPlayerContext();
		if(mpc != null) {
			if(mpc.updateMediaMarkers(mme, markers)) {
				return;
			}
		}
		MediaTableToolContext mttc = getMediaTableToolContext();
		if(mttc != null) {
			if(mttc.setMediaMarkers(mme, markers)) {
				return;
			}
		}
		logger.warning("No context available to apply markers!");
	}

	protected JLabel getLblMarkerCount() {
		return lblMarkerCount;
	}

	protected JList getListMarkers() {
		return listMarkers;
	}

	protected MediaMarkerEditorPanel getMediaMarkerEditorPanel() {
		return mediaMarkerEditorPanel;
	}

	protected JButton getBtnAddMarker() {
		return btnAddMarker;
	}

	protected JButton getBtnRemoveMarker() {
		return btnRemoveMarker;
	}

	/**
	 * Public access to the Add button, typed as AbstractButton so callers cannot rely on the
	 * JButton type.
	 */
	public AbstractButton getAddMarkerButton() {
		return getBtnAddMarker();
	}

	protected JButton getBtnUpdateMarker() {
		return btnUpdateMarker;
	}

	protected JButton getBtnSeek() {
		return btnSeek;
	}

	/**
	 * Takes the position from the editor panel rather than the list, so an edited but not yet
	 * updated position is the one used; a negative position means no seek.
	 */
	protected void actionSeekMarker() {
		try {
			double pos = mediaMarkerEditorPanel.getMarkerPosition();
			if(pos < 0.0) {
				return;
			}
			seek(pos);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public Player getAudioPlayer() {
		return audioPlayer;
	}

	public void setAudioPlayer(Player audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	/**
	 * Returns false without seeking when there is no audio player or it has no current item;
	 * otherwise it sets that item's time position to pos and returns true.
	 */
	protected boolean seek(double pos) {
		Player player = audioPlayer;
		if(player == null) {
			return false;
		}
		PlayerItem item = player.getCurrentItem();
		if(item == null) {
			return false;
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Seek marker position: " + pos + ", player=" + player);
		}
		player.setTimePosition(item, pos);
		return true;
	}

	/**
	 * Turns a position read as milliseconds into "m:ss.mmm" after rounding to a whole millisecond;
	 * 5007 gives "0:05.007" and 3600000 gives "60:00.000", since minutes are not split into hours.
	 */
	protected String getPositionString(double markerPos) {
		long millis = Math.round(markerPos);
		long secs = millis / 1000;
		String s;
		if(secs < 60) {
			s = "0:";
		} else {
			s = Long.toString(secs / 60) + ":";
			secs %= 60;
		}
		// Adding 100 and dropping the first digit zero-pads the seconds to two digits, so 5
		// becomes "105" and then "05".
		s += Long.toString(100+((int)secs)).substring(1);
		// The same trick with 1000 pads the millisecond part to three digits, so 7 becomes "1007"
		// and then "007".
		s += "." + Long.toString(1000 + (millis % 1000)).substring(1);
		return s;
	}
}
