/*
 * Lets the user pick a subset of MIDI tracks from a scrolling list. setTracks and
 * setSelectedTracks each store their array and call refresh(), which rebuilds the list model and
 * selects the entries identical to the selected tracks. While refresh() runs, the refreshing flag
 * stops the list's selection listener from writing back. Each user change to the selection calls
 * apply(), which rebuilds selectedTracks from the selected indices, and getSelectedTracks returns
 * that result.
 */
package com.peltadex.waxlab.view;

import com.peltadex.model.MidiTrack;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * MIDI track info selection panel.
 */
public class MidiTrackSelectionPanel extends JPanel {
	/** Serial Version UID */
	private static final long serialVersionUID = -1909666475079079937L;
	//-------------------------------------------------------------------------
	//-- MEMBERS
	//-------------------------------------------------------------------------
	private boolean refreshing;
	// tracks
	private MidiTrack[] tracks; // possible track selection
	/**
	 * Rebuilt by apply() on every user selection change; entries not found in tracks are simply
	 * left unselected by refresh().
	 */
	private MidiTrack[] selectedTracks;	
	/**
	 * Holds the same track objects, in the same order, as tracks; apply() relies on this to map
	 * list indices back into tracks.
	 */
	private DefaultListModel trackInfoListModel;	
	private JList listTracks;
	//-------------------------------------------------------------------------
	//-- INNER CLASSES
	//-------------------------------------------------------------------------
	/**
	 * Track list cell renderer
	 */
	protected class TrackListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -6669462516087854643L;

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus) {
			final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String text = null;
			// Text is "#id: name (N events)", with "?" for a missing id and the name left out when
			// null; e.g. id 3, name Drums and 120 events gives "#3: Drums (120 events)".
			if ((null != value) && (value instanceof MidiTrack)) {
				final MidiTrack track = (MidiTrack)value;
				// get text
				text = track.getTrackId();
				if (null == text) text = "?";
				text = "#" + text + ": ";					
				final String trackName = track.getTrackName();
				if (null != trackName) text += trackName;
				final long eventCount = track.getEventCount();
				text += " (" + eventCount + " events)";
			}
			// Values that are not tracks show their String.valueOf text; setText acts on this
			// renderer, which the superclass returns as the component.
			if (null == text) text = String.valueOf(value);
			// set
			setText(text);
			return comp;
		}
	}
	//-------------------------------------------------------------------------
	//-- METHODS
	//-------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public MidiTrackSelectionPanel() {
		// This panel and both nested panels hold a single cell, with full weight and fill in its
		// constraints, so the scrolling list grows with the dialog.
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		final JPanel panelBorder = new JPanel();
		panelBorder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Tracks", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		final GridBagConstraints gbc_panelBorder = new GridBagConstraints();
		gbc_panelBorder.weighty = 1.0;
		gbc_panelBorder.weightx = 1.0;
		gbc_panelBorder.insets = new Insets(4, 4, 4, 4);
		gbc_panelBorder.fill = GridBagConstraints.BOTH;
		gbc_panelBorder.gridx = 0;
		gbc_panelBorder.gridy = 0;
		add(panelBorder, gbc_panelBorder);
		final GridBagLayout gbl_panelBorder = new GridBagLayout();
		gbl_panelBorder.columnWidths = new int[]{0, 0};
		gbl_panelBorder.rowHeights = new int[]{0, 0};
		gbl_panelBorder.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelBorder.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelBorder.setLayout(gbl_panelBorder);
		
		final JPanel panelTrackSelection = new JPanel();
		final GridBagConstraints gbc_panelTrackSelection = new GridBagConstraints();
		gbc_panelTrackSelection.weighty = 1.0;
		gbc_panelTrackSelection.weightx = 1.0;
		gbc_panelTrackSelection.insets = new Insets(4, 4, 4, 4);
		gbc_panelTrackSelection.fill = GridBagConstraints.BOTH;
		gbc_panelTrackSelection.gridx = 0;
		gbc_panelTrackSelection.gridy = 0;
		panelBorder.add(panelTrackSelection, gbc_panelTrackSelection);
		final GridBagLayout gbl_panelTrackSelection = new GridBagLayout();
		gbl_panelTrackSelection.columnWidths = new int[]{0, 0};
		gbl_panelTrackSelection.rowHeights = new int[]{0, 0};
		gbl_panelTrackSelection.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelTrackSelection.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelTrackSelection.setLayout(gbl_panelTrackSelection);
		
		final JScrollPane scrollPaneTracks = new JScrollPane();
		final GridBagConstraints gbc_scrollPaneTracks = new GridBagConstraints();
		gbc_scrollPaneTracks.weighty = 1.0;
		gbc_scrollPaneTracks.weightx = 1.0;
		gbc_scrollPaneTracks.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneTracks.gridx = 0;
		gbc_scrollPaneTracks.gridy = 0;
		panelTrackSelection.add(scrollPaneTracks, gbc_scrollPaneTracks);
				
		listTracks = new JList();
		// Selection events raised while refresh() clears and re-selects the list are ignored, so
		// selectedTracks is not overwritten in the middle of a refresh.
		listTracks.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				if (refreshing) return;
				apply();
			}
		});
		scrollPaneTracks.setViewportView(listTracks);		
		
		// init
		initMidiTrackSelectionPanel();
	}
	
	/**
	 * Called from the constructor after listTracks exists; installs the list model and the track
	 * label renderer.
	 */
	protected void initMidiTrackSelectionPanel() {
		// - init list model
		trackInfoListModel = new DefaultListModel();
		getListTracks().setModel(trackInfoListModel);
		// - renderer
		getListTracks().setCellRenderer(new TrackListCellRenderer());
	}
	
	protected JList getListTracks() { return listTracks; }
	
	/**
	 * Refresh with latest info.
	 */
	public void refresh() {
		// The finally block resets the flag even if filling the list throws.
		try {
			refreshing = true;
			// fill list
			trackInfoListModel.removeAllElements();
			final MidiTrack[] selTracks = selectedTracks;
			final int selCount = (null == selTracks) ? 0 : selTracks.length;
			// Sized for the case where every track is selected; trimmed later.
			int[] sel = new int[(null == tracks) ? 0 : tracks.length];
			int selIndex = 0;
			final MidiTrack[] infos = tracks;
			final int num = (null == infos) ? 0: infos.length;
			for (int i = 0; i < num; i++) {
				final MidiTrack track = infos[i];
				trackInfoListModel.addElement(track);				
				// check selection
				for (int k = 0; k < selCount; k++) {
					// Identity comparison, and the break records each track at most once; e.g.
					// tracks [A, B, C] with selection [C, A] gives indices [0, 2].
					if (selTracks[k] == track) {
						sel[selIndex++] = i;
						break;
					}
				}
			}
			// update selection (if any)
			if (selIndex > 0) {
				// sel was sized for every track position; it is trimmed to the matches found, e.g.
				// 5 tracks with 2 matches gives an array of 2.
				if (selIndex < sel.length) {
					final int[] arr = new int[selIndex];
					System.arraycopy(sel, 0, arr, 0, selIndex);
					sel = arr;
				}
				getListTracks().setSelectedIndices(sel);
			}
		} finally {
			refreshing = false;
		}
	}
	
	/**
	 * Apply list selection.
	 */
	public void apply() {
		// Results follow list order, not the order given to setSelectedTracks; an empty selection
		// gives an empty array, not null.
		final int[] sel = getListTracks().getSelectedIndices();
		final int num = sel.length;
		selectedTracks = new MidiTrack[num];
		for (int i = 0; i < num; i++) {
			selectedTracks[i] = tracks[sel[i]];
		}
	}
	
	public MidiTrack[] getTracks() { return tracks; }
	/**
	 * Both setters refresh straight away, so calling setTracks before setSelectedTracks, as
	 * openLineChunks does, shows the list and then selects the matching tracks.
	 */
	public void setTracks(final MidiTrack[] tracks) { this.tracks = tracks; refresh(); }	
	public MidiTrack[] getSelectedTracks() { return selectedTracks; }
	public void setSelectedTracks(final MidiTrack[] selectedTracks) { this.selectedTracks = selectedTracks; refresh(); }	
}
