/*
 * Shows the properties of the media entry returned by getMediaEntry() as read-only fields, and
 * lets the user change that entry's rating and comment. The constructor builds the Swing
 * components and then calls initMediaEntryOverviewPanel(), which attaches the comment listener and
 * calls refresh() to load data. refresh() and refreshUserRatingSlider() copy values from the entry
 * into the widgets. The like and dislike buttons, the slider and the apply button work the other
 * way: they send new values through applyUserRating or applyUserComment to the player context and
 * the table tool context. The shared refreshing flag stops the widget listeners from treating
 * these programmatic updates as user edits.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.manager.column.EntryBitRateTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryFileSizeTableColumnProvider;
import com.dravivik.util.swing.BorderUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel holds no entry of its own. Every read goes through getMediaEntry(), and every write
 * goes through getMediaPlayerContext() and getMediaTableToolContext(), so the panel always
 * reflects whatever entry those calls return at that moment.
 */
public class MediaEntryOverviewPanel extends AbstractEntryPropertiesPanel {

    private static final long serialVersionUID = -638484328729387102L;

    /**
     * The logger is used only by actionApplyComment, to report any exception thrown while the
     * comment is stored.
     */
    private static final Logger logger = Logger.getLogger(MediaEntryOverviewPanel.class.getName());

    /**
     * This flag is true only while refresh() or refreshUserRatingSlider() is writing into widgets.
     * The slider and document listeners check it so that those writes are not mistaken for user
     * actions and sent back to the entry.
     */
    private boolean refreshing;

    /**
     * The comment text is drawn in this colour whenever it matches the stored comment, that is,
     * after refresh() or after a successful apply.
     */
    private Color commentColor = Color.BLACK;
    /**
     * handleUserCommentChanged switches the comment text to this colour as soon as the user edits
     * it, which marks the text as not yet applied.
     */
    private Color commentEditColor = Color.BLUE;

    /**
     * The title, artist, album, genre, year, duration and content fields are all made
     * non-editable, and most are non-opaque, so they look like labels. They still show selectable
     * text, which refresh() scrolls back to its start.
     */
    private JTextField textFieldTitle;
    private JTextField textFieldArtist;
    private JTextField textFieldAlbum;
    private JTextField textFieldGenre;
    private JTextField textFieldDuration;
    /**
     * This is the only text component the user can type into, and only when the current entry is a
     * MutableMediaEntry, as refresh() decides.
     */
    private JTextArea textAreaUserComment;
    /**
     * The slider shows the user rating on an integer scale. refreshUserRatingSlider and
     * actionSliderMoved convert between that scale and the rating in opposite directions.
     */
    private JSlider sliderUserRating;
    private JButton btnDislike;
    private JButton btnLike;
    private JTextField textFieldContentInfo;
    /**
     * The apply and reset buttons stay disabled until the comment text is edited. refresh() and a
     * successful apply disable them again.
     */
    private JButton btnApplyComment;
    private JButton btnResetComment;
    private JTextField textFieldYear;

    /**
     * Constructs the {@link MediaEntryOverviewPanel}.
     */
    public MediaEntryOverviewPanel() {

        // create gui
        {
            // The outer layout has one real cell. The Double.MIN_VALUE entries in the weight
            // arrays belong to a trailing slot, so panelMediaEntry in cell 0,0 takes all extra
            // space through its own weights.
            GridBagLayout gridBagLayout = new GridBagLayout();
            gridBagLayout.columnWidths = new int[] { 0, 0 };
            gridBagLayout.rowHeights = new int[] { 0, 0 };
            gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
            gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
            setLayout(gridBagLayout);
        }
        {
            // This panel holds every label and field. With insets of 4 on each side and weights of
            // 1 in both directions, it fills the whole panel apart from that margin.
            JPanel panelMediaEntry = new JPanel();
            GridBagConstraints gbc_panelMediaEntry = new GridBagConstraints();
            gbc_panelMediaEntry.insets = new Insets(4, 4, 4, 4);
            gbc_panelMediaEntry.fill = GridBagConstraints.BOTH;
            gbc_panelMediaEntry.weighty = 1.0;
            gbc_panelMediaEntry.weightx = 1.0;
            gbc_panelMediaEntry.gridx = 0;
            gbc_panelMediaEntry.gridy = 0;
            add(panelMediaEntry, gbc_panelMediaEntry);
            {
                // The inner grid has a label column (0) and a value column (1), and seven rows:
                // title, artist, album, genre and year, content and duration, rating, comment. The
                // extra zero and MIN_VALUE entries are trailing slots that take no space.
                GridBagLayout gbl_panelMediaEntry = new GridBagLayout();
                gbl_panelMediaEntry.columnWidths = new int[] { 0, 0, 0 };
                gbl_panelMediaEntry.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
                gbl_panelMediaEntry.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
                gbl_panelMediaEntry.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                        Double.MIN_VALUE };
                panelMediaEntry.setLayout(gbl_panelMediaEntry);
            }
            {
                JLabel lblTitle = new JLabel("Title:");
                lblTitle.setToolTipText("Track Title");
                GridBagConstraints gbc_lblTitle = new GridBagConstraints();
                gbc_lblTitle.anchor = GridBagConstraints.WEST;
                gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
                gbc_lblTitle.gridx = 0;
                gbc_lblTitle.gridy = 0;
                panelMediaEntry.add(lblTitle, gbc_lblTitle);
            }
            {
                // The value fields in column 1 get weightx 1 and horizontal fill, so they widen
                // with the panel while the labels in column 0 keep their preferred width.
                textFieldTitle = new JTextField();
                textFieldTitle.setOpaque(false);
                textFieldTitle.setToolTipText("Track Title");
                textFieldTitle.setEditable(false);
                GridBagConstraints gbc_textFieldTitle = new GridBagConstraints();
                gbc_textFieldTitle.weightx = 1.0;
                gbc_textFieldTitle.insets = new Insets(0, 0, 5, 0);
                gbc_textFieldTitle.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldTitle.gridx = 1;
                gbc_textFieldTitle.gridy = 0;
                panelMediaEntry.add(textFieldTitle, gbc_textFieldTitle);
                textFieldTitle.setColumns(10);
            }
            {
                JLabel lblArtist = new JLabel("Artist:");
                lblArtist.setToolTipText("Artist name");
                GridBagConstraints gbc_lblArtist = new GridBagConstraints();
                gbc_lblArtist.anchor = GridBagConstraints.WEST;
                gbc_lblArtist.insets = new Insets(0, 0, 5, 5);
                gbc_lblArtist.gridx = 0;
                gbc_lblArtist.gridy = 1;
                panelMediaEntry.add(lblArtist, gbc_lblArtist);
            }
            {
                textFieldArtist = new JTextField();
                textFieldArtist.setOpaque(false);
                textFieldArtist.setToolTipText("Artist name");
                textFieldArtist.setEditable(false);
                GridBagConstraints gbc_textFieldArtist = new GridBagConstraints();
                gbc_textFieldArtist.weightx = 1.0;
                gbc_textFieldArtist.insets = new Insets(0, 0, 5, 0);
                gbc_textFieldArtist.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldArtist.gridx = 1;
                gbc_textFieldArtist.gridy = 1;
                panelMediaEntry.add(textFieldArtist, gbc_textFieldArtist);
                textFieldArtist.setColumns(10);
            }
            {
                JLabel lblAlbum = new JLabel("Album:");
                lblAlbum.setToolTipText("Album name");
                GridBagConstraints gbc_lblAlbum = new GridBagConstraints();
                gbc_lblAlbum.anchor = GridBagConstraints.WEST;
                gbc_lblAlbum.insets = new Insets(0, 0, 5, 5);
                gbc_lblAlbum.gridx = 0;
                gbc_lblAlbum.gridy = 2;
                panelMediaEntry.add(lblAlbum, gbc_lblAlbum);
            }
            {
                textFieldAlbum = new JTextField();
                textFieldAlbum.setOpaque(false);
                textFieldAlbum.setToolTipText("Album name");
                textFieldAlbum.setEditable(false);
                GridBagConstraints gbc_textFieldAlbum = new GridBagConstraints();
                gbc_textFieldAlbum.weightx = 1.0;
                gbc_textFieldAlbum.insets = new Insets(0, 0, 5, 0);
                gbc_textFieldAlbum.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldAlbum.gridx = 1;
                gbc_textFieldAlbum.gridy = 2;
                panelMediaEntry.add(textFieldAlbum, gbc_textFieldAlbum);
                textFieldAlbum.setColumns(10);
            }
            {
                JLabel lblGenre = new JLabel("Genre:");
                lblGenre.setToolTipText("Genre");
                GridBagConstraints gbc_lblGenre = new GridBagConstraints();
                gbc_lblGenre.anchor = GridBagConstraints.WEST;
                gbc_lblGenre.insets = new Insets(0, 0, 5, 5);
                gbc_lblGenre.gridx = 0;
                gbc_lblGenre.gridy = 3;
                panelMediaEntry.add(lblGenre, gbc_lblGenre);
            }
            {
                // Genre and year share row 3 through their own nested grid. This keeps the year
                // field on the same line without adding a third column to the outer grid.
                JPanel panelGenreYear = new JPanel();
                GridBagConstraints gbc_panelGenreYear = new GridBagConstraints();
                gbc_panelGenreYear.insets = new Insets(0, 0, 5, 0);
                gbc_panelGenreYear.fill = GridBagConstraints.BOTH;
                gbc_panelGenreYear.gridx = 1;
                gbc_panelGenreYear.gridy = 3;
                panelMediaEntry.add(panelGenreYear, gbc_panelGenreYear);

                {
                    GridBagLayout gbl_panelGenreYear = new GridBagLayout();
                    gbl_panelGenreYear.columnWidths = new int[] { 0, 0, 0, 0 };
                    gbl_panelGenreYear.rowHeights = new int[] { 0, 0 };
                    gbl_panelGenreYear.columnWeights = new double[] { 0.0, 0.0, 0.0,
                            Double.MIN_VALUE };
                    gbl_panelGenreYear.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
                    panelGenreYear.setLayout(gbl_panelGenreYear);
                }
                {
                    // Only the genre field has weightx 1, so it takes up all spare width in this
                    // row. The year field keeps the fixed width of its six columns.
                    textFieldGenre = new JTextField();
                    GridBagConstraints gbc_textFieldGenre = new GridBagConstraints();
                    gbc_textFieldGenre.fill = GridBagConstraints.HORIZONTAL;
                    gbc_textFieldGenre.weightx = 1.0;
                    gbc_textFieldGenre.insets = new Insets(0, 0, 0, 5);
                    gbc_textFieldGenre.gridx = 0;
                    gbc_textFieldGenre.gridy = 0;
                    panelGenreYear.add(textFieldGenre, gbc_textFieldGenre);
                    textFieldGenre.setOpaque(false);
                    textFieldGenre.setToolTipText("Genre");
                    textFieldGenre.setEditable(false);
                    textFieldGenre.setColumns(10);
                }
                {
                    JLabel lblYear = new JLabel("Year:");
                    GridBagConstraints gbc_lblYear = new GridBagConstraints();
                    gbc_lblYear.anchor = GridBagConstraints.EAST;
                    gbc_lblYear.insets = new Insets(0, 0, 0, 5);
                    gbc_lblYear.gridx = 1;
                    gbc_lblYear.gridy = 0;
                    panelGenreYear.add(lblYear, gbc_lblYear);
                }
                {
                    // The year text is right-aligned, like the duration field, so short values sit
                    // against the right edge.
                    textFieldYear = new JTextField();
                    textFieldYear.setToolTipText("Year / Date");
                    textFieldYear.setHorizontalAlignment(SwingConstants.RIGHT);
                    textFieldYear.setEditable(false);
                    GridBagConstraints gbc_textFieldYear = new GridBagConstraints();
                    gbc_textFieldYear.fill = GridBagConstraints.HORIZONTAL;
                    gbc_textFieldYear.gridx = 2;
                    gbc_textFieldYear.gridy = 0;
                    panelGenreYear.add(textFieldYear, gbc_textFieldYear);
                    textFieldYear.setColumns(6);
                }
            }
            {
                JLabel lblContent = new JLabel("Content:");
                lblContent.setToolTipText("Content Info");
                GridBagConstraints gbc_lblContent = new GridBagConstraints();
                gbc_lblContent.anchor = GridBagConstraints.WEST;
                gbc_lblContent.insets = new Insets(0, 0, 5, 5);
                gbc_lblContent.gridx = 0;
                gbc_lblContent.gridy = 4;
                panelMediaEntry.add(lblContent, gbc_lblContent);
            }
            {
                // Row 4 nests the content summary, the Duration label and the duration field in
                // the same way as the genre and year row. The content field stretches and the
                // other two keep their preferred width.
                JPanel panelContent = new JPanel();
                GridBagConstraints gbc_panelContent = new GridBagConstraints();
                gbc_panelContent.fill = GridBagConstraints.BOTH;
                gbc_panelContent.insets = new Insets(0, 0, 5, 0);
                gbc_panelContent.gridx = 1;
                gbc_panelContent.gridy = 4;
                panelMediaEntry.add(panelContent, gbc_panelContent);
                {
                    GridBagLayout gbl_panelContent = new GridBagLayout();
                    gbl_panelContent.columnWidths = new int[] { 0, 0, 0, 0 };
                    gbl_panelContent.rowHeights = new int[] { 0, 0 };
                    gbl_panelContent.columnWeights = new double[] { 0.0, 0.0, 0.0,
                            Double.MIN_VALUE };
                    gbl_panelContent.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
                    panelContent.setLayout(gbl_panelContent);
                }
                {
                    textFieldContentInfo = new JTextField();
                    GridBagConstraints gbc_textFieldContentInfo = new GridBagConstraints();
                    gbc_textFieldContentInfo.weightx = 1.0;
                    gbc_textFieldContentInfo.insets = new Insets(0, 0, 0, 5);
                    gbc_textFieldContentInfo.fill = GridBagConstraints.HORIZONTAL;
                    gbc_textFieldContentInfo.gridx = 0;
                    gbc_textFieldContentInfo.gridy = 0;
                    panelContent.add(textFieldContentInfo, gbc_textFieldContentInfo);
                    textFieldContentInfo.setOpaque(false);
                    textFieldContentInfo.setToolTipText("Content Info");
                    textFieldContentInfo.setEditable(false);
                    textFieldContentInfo.setColumns(10);
                }
                {
                    JLabel lblDuration = new JLabel("Duration:");
                    GridBagConstraints gbc_lblDuration = new GridBagConstraints();
                    gbc_lblDuration.insets = new Insets(0, 0, 0, 5);
                    gbc_lblDuration.gridx = 1;
                    gbc_lblDuration.gridy = 0;
                    panelContent.add(lblDuration, gbc_lblDuration);
                    lblDuration.setToolTipText("Media duration (min:sec)");
                }
                {
                    // The duration field has neither fill nor weight, so it stays at its
                    // six-column preferred width whatever the row width.
                    textFieldDuration = new JTextField();
                    GridBagConstraints gbc_textFieldDuration = new GridBagConstraints();
                    gbc_textFieldDuration.gridx = 2;
                    gbc_textFieldDuration.gridy = 0;
                    panelContent.add(textFieldDuration, gbc_textFieldDuration);
                    textFieldDuration.setHorizontalAlignment(SwingConstants.RIGHT);
                    textFieldDuration.setOpaque(false);
                    textFieldDuration.setToolTipText("Media duration (min:sec)");
                    textFieldDuration.setEditable(false);
                    textFieldDuration.setColumns(6);
                }
            }
            {
                JLabel lblRating = new JLabel("Rating:");
                lblRating.setToolTipText("User rating");
                GridBagConstraints gbc_lblRating = new GridBagConstraints();
                gbc_lblRating.anchor = GridBagConstraints.WEST;
                gbc_lblRating.insets = new Insets(0, 0, 5, 5);
                gbc_lblRating.gridx = 0;
                gbc_lblRating.gridy = 5;
                panelMediaEntry.add(lblRating, gbc_lblRating);
            }
            {
                // The rating row places dislike, slider and like in columns 0, 1 and 2. Only the
                // slider has weight, so it takes the width left between the two buttons.
                JPanel panelUserRating = new JPanel();
                panelUserRating.setOpaque(false);
                GridBagConstraints gbc_panelUserRating = new GridBagConstraints();
                gbc_panelUserRating.fill = GridBagConstraints.BOTH;
                gbc_panelUserRating.insets = new Insets(0, 0, 5, 0);
                gbc_panelUserRating.gridx = 1;
                gbc_panelUserRating.gridy = 5;
                panelMediaEntry.add(panelUserRating, gbc_panelUserRating);
                {
                    GridBagLayout gbl_panelUserRating = new GridBagLayout();
                    gbl_panelUserRating.columnWidths = new int[] { 0, 0, 0, 0 };
                    gbl_panelUserRating.rowHeights = new int[] { 0, 0 };
                    gbl_panelUserRating.columnWeights = new double[] { 0.0, 0.0, 0.0,
                            Double.MIN_VALUE };
                    gbl_panelUserRating.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
                    panelUserRating.setLayout(gbl_panelUserRating);
                }
                {
                    // The button text is empty and the icon is its only visible content. A click
                    // runs actionDislike, which changes nothing unless the current entry is
                    // mutable.
                    btnDislike = new JButton("");
                    btnDislike.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            actionDislike();
                        }
                    });
                    btnDislike.setMargin(new Insets(2, 2, 2, 2));
                    btnDislike.setIcon(new ImageIcon(MediaEntryOverviewPanel.class
                            .getResource("/com/dravivik/util/media/manager/icons/rating_decrease_icon16.png")));
                    btnDislike.setToolTipText("Dislike");
                    GridBagConstraints gbc_btnDislike = new GridBagConstraints();
                    gbc_btnDislike.insets = new Insets(0, 0, 0, 5);
                    gbc_btnDislike.gridx = 0;
                    gbc_btnDislike.gridy = 0;
                    panelUserRating.add(btnDislike, gbc_btnDislike);
                }
                {
                    // JSlider starts with range 0..100 and value 50. Setting the value to 0 before
                    // lowering the minimum to -100 leaves range -100..100 with the thumb at the
                    // centre.
                    sliderUserRating = new JSlider();
                    sliderUserRating.setValue(0);
                    sliderUserRating.setMinimum(-100);
                    sliderUserRating.setPaintLabels(true);
                    sliderUserRating.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            // refreshUserRatingSlider sets the slider value while this flag is
                            // raised. Without this check, every refresh would write the displayed
                            // rating back to the entry through actionSliderMoved.
                            if (refreshing) {
                                // ignore, we are just refreshing
                                return;
                            }
                            actionSliderMoved();
                        }
                    });
                    // With range -100..100, a major spacing of 50 draws labelled ticks at -100,
                    // -50, 0, 50 and 100, and a minor tick every 10 units.
                    sliderUserRating.setMajorTickSpacing(50);
                    sliderUserRating.setMinorTickSpacing(10);
                    sliderUserRating.setPaintTicks(true);
                    sliderUserRating.setOpaque(false);
                    GridBagConstraints gbc_sliderUserRating = new GridBagConstraints();
                    gbc_sliderUserRating.insets = new Insets(0, 0, 0, 5);
                    gbc_sliderUserRating.weightx = 1.0;
                    gbc_sliderUserRating.fill = GridBagConstraints.HORIZONTAL;
                    gbc_sliderUserRating.gridx = 1;
                    gbc_sliderUserRating.gridy = 0;
                    panelUserRating.add(sliderUserRating, gbc_sliderUserRating);
                }
                {
                    // The like button mirrors the dislike button, in column 2, and calls
                    // actionLike.
                    btnLike = new JButton("");
                    btnLike.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            actionLike();
                        }
                    });
                    btnLike.setMargin(new Insets(2, 2, 2, 2));
                    btnLike.setIcon(new ImageIcon(MediaEntryOverviewPanel.class
                            .getResource("/com/dravivik/util/media/manager/icons/rating_increase_icon16.png")));
                    btnLike.setToolTipText("Like");
                    GridBagConstraints gbc_btnLike = new GridBagConstraints();
                    gbc_btnLike.gridx = 2;
                    gbc_btnLike.gridy = 0;
                    panelUserRating.add(btnLike, gbc_btnLike);
                }
            }
            {
                // The comment label is anchored to the north-west with a small top inset, so it
                // lines up with the first line of the multi-line text area rather than its
                // vertical centre.
                JLabel lblComment = new JLabel("Comment:");
                GridBagConstraints gbc_lblComment = new GridBagConstraints();
                gbc_lblComment.anchor = GridBagConstraints.NORTHWEST;
                gbc_lblComment.insets = new Insets(4, 0, 0, 5);
                gbc_lblComment.gridx = 0;
                gbc_lblComment.gridy = 6;
                panelMediaEntry.add(lblComment, gbc_lblComment);
                lblComment.setToolTipText("User comment");
            }
            {
                // Row 6 is the only row with weighty 1, so all extra vertical space in the panel
                // goes to the comment area.
                JPanel panelComment = new JPanel();
                GridBagConstraints gbc_panelComment = new GridBagConstraints();
                gbc_panelComment.weighty = 1.0;
                gbc_panelComment.fill = GridBagConstraints.BOTH;
                gbc_panelComment.gridx = 1;
                gbc_panelComment.gridy = 6;
                panelMediaEntry.add(panelComment, gbc_panelComment);

                {
                    GridBagLayout gbl_panelComment = new GridBagLayout();
                    gbl_panelComment.columnWidths = new int[] { 0, 0, 0 };
                    gbl_panelComment.rowHeights = new int[] { 0, 0 };
                    gbl_panelComment.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
                    gbl_panelComment.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
                    panelComment.setLayout(gbl_panelComment);
                }
                {
                    // The scroll pane takes weight in both directions within the comment panel,
                    // while the button column beside it keeps its preferred width.
                    JScrollPane scrollPaneComment = new JScrollPane();
                    GridBagConstraints gbc_scrollPaneComment = new GridBagConstraints();
                    gbc_scrollPaneComment.insets = new Insets(0, 0, 0, 5);
                    gbc_scrollPaneComment.weighty = 1.0;
                    gbc_scrollPaneComment.weightx = 1.0;
                    gbc_scrollPaneComment.fill = GridBagConstraints.BOTH;
                    gbc_scrollPaneComment.gridx = 0;
                    gbc_scrollPaneComment.gridy = 0;
                    panelComment.add(scrollPaneComment, gbc_scrollPaneComment);
                    {
                        // The text area sits inside a scroll pane, so a long comment scrolls
                        // instead of growing the panel.
                        textAreaUserComment = new JTextArea();
                        textAreaUserComment.setOpaque(false);
                        scrollPaneComment.setViewportView(textAreaUserComment);
                        textAreaUserComment.setToolTipText("User comment");
                        textAreaUserComment.setColumns(10);
                    }
                }
                {
                    JPanel panelCommentButtons = new JPanel();
                    GridBagConstraints gbc_panelCommentButtons = new GridBagConstraints();
                    gbc_panelCommentButtons.fill = GridBagConstraints.BOTH;
                    gbc_panelCommentButtons.gridx = 1;
                    gbc_panelCommentButtons.gridy = 0;
                    panelComment.add(panelCommentButtons, gbc_panelCommentButtons);
                    {
                        GridBagLayout gbl_panelCommentButtons = new GridBagLayout();
                        gbl_panelCommentButtons.columnWidths = new int[] { 0, 0 };
                        gbl_panelCommentButtons.rowHeights = new int[] { 0, 0, 0 };
                        gbl_panelCommentButtons.columnWeights = new double[] { 0.0,
                                Double.MIN_VALUE };
                        gbl_panelCommentButtons.rowWeights = new double[] { 0.0, 0.0,
                                Double.MIN_VALUE };
                        panelCommentButtons.setLayout(gbl_panelCommentButtons);
                    }
                    {
                        // A click calls actionApplyComment, which stores the typed text. The
                        // button is only enabled after an edit has been detected.
                        btnApplyComment = new JButton("");
                        btnApplyComment.setToolTipText("Apply comment");
                        btnApplyComment.setIcon(
                                new ImageIcon(MediaEntryOverviewPanel.class.getResource("/com/dravivik/util/media/manager/icons/apply_icon12.png")));
                        btnApplyComment.setOpaque(false);
                        btnApplyComment.setMargin(new Insets(0, 0, 0, 0));
                        btnApplyComment.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                actionApplyComment();
                            }
                        });
                        GridBagConstraints gbc_btnApplyComment = new GridBagConstraints();
                        gbc_btnApplyComment.gridx = 0;
                        gbc_btnApplyComment.gridy = 0;
                        panelCommentButtons.add(btnApplyComment, gbc_btnApplyComment);
                    }
                    {
                        // A click calls actionResetComment, which reloads every field from the
                        // entry and so discards the unsaved comment text.
                        btnResetComment = new JButton("");
                        btnResetComment.setIcon(
                                new ImageIcon(MediaEntryOverviewPanel.class.getResource("/com/dravivik/util/media/manager/icons/cancel_icon12.png")));
                        btnResetComment.setToolTipText("Reset comment");
                        btnResetComment.setOpaque(false);
                        btnResetComment.setMargin(new Insets(0, 0, 0, 0));
                        btnResetComment.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                actionResetComment();
                            }
                        });
                        GridBagConstraints gbc_btnResetComment = new GridBagConstraints();
                        gbc_btnResetComment.gridx = 0;
                        gbc_btnResetComment.gridy = 1;
                        panelCommentButtons.add(btnResetComment, gbc_btnResetComment);
                    }
                }
            }
        }

        // init gui
        initMediaEntryOverviewPanel();

    }

    /**
     * Initializes the {@link MediaEntryOverviewPanel}.
     */
    protected void initMediaEntryOverviewPanel() {
        // init base class
        setTitle("Media");
        // The document listener below needs textAreaUserComment, and refresh() needs every widget,
        // so this method depends on the constructor having built all the components first.
        setTooltip("Media Properties");

        // add document listener to comment panel
        textAreaUserComment.getDocument().addDocumentListener(new DocumentListener() {
            // All three document callbacks route to the same handler, so an insertion, a removal
            // or an attribute change each count as an edit.
            @Override
            public void removeUpdate(DocumentEvent e) {
                handleUserCommentChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                handleUserCommentChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                handleUserCommentChanged();
            }
        });

        // compound borders for buttons
        BorderUtil.setCompoundJButtonBorder(btnApplyComment);
        // refresh() runs after these borders are set, and it leaves both comment buttons disabled
        // until the first edit.
        BorderUtil.setCompoundJButtonBorder(btnResetComment);

        // load data
        refresh();
    }

    /**
     * Internal helper for updating the gui whenever the user comment field was
     * changed.
     */
    protected void handleUserCommentChanged() {
        // ignore when we are refreshing
        if (refreshing) {
            // refresh() calls setText on the comment area, which fires remove and insert document
            // events. This early return keeps those events from colouring the text as edited and
            // enabling the buttons.
            return;
        }

        // something was changed
        textAreaUserComment.setForeground(commentEditColor);
        // Apply and reset are enabled only here and only for real user edits, and refresh() or a
        // successful apply turn them off again.
        btnApplyComment.setEnabled(true);
        btnResetComment.setEnabled(true);
    }

    /**
     * Gets the icon to be displayed for the specified {@link MediaMarker}.
     *
     * @param marker The {@link MediaMarker}.
     * @return The icon for that {@link MediaMarker} or null if no icon should be
     * displayed.
     */
    protected Icon getMarkerIcon(MediaMarker marker) {
        // A null marker gives no icon. Otherwise the choice of icon depends only on the marker's
        // type, which is handed to MediaMarkerEditorPanel.
        if (marker == null) {
            return null;
        }
        int markerType = marker.getType();
        return MediaMarkerEditorPanel.getMarkerIcon(markerType);
    }

    /**
     * Triggers a refresh of the {@link MediaEntryOverviewPanel} properties.
     */
    @Override
    public synchronized void refresh() {
        // update all fields on demand
        try {
            // The flag is raised first so that every setText and setValue below is ignored by the
            // listeners. The finally block lowers it again even if a getter throws.
            refreshing = true;
            // When there is no current entry, every local keeps its empty default. The fields are
            // then cleared, the like and dislike buttons are disabled, and the comment area
            // becomes read-only and empty.
            MediaEntry mediaEntry = getMediaEntry();
            String contentInfo = null;
            String title = null;
            String artist = null;
            String album = null;
            String genre = null;
            String year = null;
            // A duration of -1 is the "unknown" value. It fails the duration >= 0 test below and
            // leaves the duration field empty.
            double duration = -1;
            String audioBitRateInfo = null;
            if (mediaEntry != null) {
                title = mediaEntry.getTitle();
                artist = mediaEntry.getArtist();
                album = mediaEntry.getAlbum();
                genre = mediaEntry.getGenre();
                year = mediaEntry.getYear();
                duration = mediaEntry.getDuration();
                String format = mediaEntry.getFormat();
                // The content summary starts from the format, or from an empty string when there
                // is none, so the parts appended below never follow the text "null".
                contentInfo = format == null ? "" : format;

                long fileSize = mediaEntry.getFileSize();
                // A negative file size counts as unknown and adds nothing. Otherwise the size is
                // appended in parentheses, formatted by the same helper the file-size table column
                // uses.
                if (fileSize >= 0) {
                    contentInfo += " (" + EntryFileSizeTableColumnProvider.getFileSizeString(fileSize) + ")";
                }

                // find bit rate
                AudioEntry audioEntry = mediaEntry == null ? null : mediaEntry.getAudioEntry();
                if (audioEntry != null) {
                    // The bit rate is only looked up when the entry has an audio part. A negative
                    // result counts as unknown and leaves audioBitRateInfo null.
                    double bitRate = EntryBitRateTableColumnProvider.getBitRate(mediaEntry);
                    if (bitRate >= 0) {
                        // round bit rate to the kb
                        double rate = Math.floor(bitRate / 1000);
                        // The rate is divided by 1000 and floored, so 192500 becomes 192 and is
                        // shown as "192 Kb/s". Math.round only turns the already whole double into
                        // a long.
                        audioBitRateInfo = Long.toString(Math.round(rate)) + " Kb/s";
                    }
                }

                // set calculated content info
                if (audioBitRateInfo != null) {
                    contentInfo += " @" + audioBitRateInfo;
                }
                // If the entry reports that its file does not exist, " (missing!)" goes at the
                // very end. A full example is "X (size) @192 Kb/s (missing!)".
                if (!mediaEntry.isExisting()) {
                    contentInfo += " (missing!)";
                }
            }
            textFieldContentInfo.setText(contentInfo == null ? "" : contentInfo);
            // Moving the caret to position 0 scrolls each narrow field back to the start of its
            // text, so a long value shows its beginning rather than wherever the caret last was.
            textFieldContentInfo.setCaretPosition(0);
            textFieldTitle.setText(title == null ? "" : title);
            textFieldTitle.setCaretPosition(0);
            textFieldArtist.setText(artist == null ? "" : artist);
            textFieldArtist.setCaretPosition(0);
            textFieldAlbum.setText(album == null ? "" : album);
            textFieldAlbum.setCaretPosition(0);
            textFieldGenre.setText(genre == null ? "" : genre);
            textFieldGenre.setCaretPosition(0);
            textFieldYear.setText(year == null ? "" : year);
            textFieldYear.setCaretPosition(0);
            String durationInfo = null;
            // The duration is rounded up to whole seconds before being split. For example, 185.2
            // becomes 186, which is 3 minutes, and 186 % 60 = 6 seconds, shown as "3:06". Minutes
            // are never folded into hours, so 3725 seconds shows as "62:05".
            if (duration >= 0) {
                long secs = Math.round(Math.ceil(duration));
                long mins = secs / 60;
                if (mins > 0) {
                    secs %= 60;
                    // Adding 100 and dropping the first digit pads the seconds to two digits. With
                    // secs 6, "106" becomes "06". secs is at most 59 here, so the result is always
                    // two digits.
                    durationInfo = Long.toString(mins) + ":" + Long.toString(100 + secs).substring(1);
                } else {
                    // Under a minute, secs is already below 60. For example, 42 seconds becomes
                    // "0:" plus "42".
                    durationInfo = "0:" + Long.toString(100 + secs).substring(1);
                }
            }
            textFieldDuration.setText(durationInfo == null ? "" : durationInfo);
            textFieldDuration.setCaretPosition(0);
            // Like and dislike only need an entry to exist to be enabled. For an entry that is not
            // mutable, their actions return without changing anything.
            btnLike.setEnabled(mediaEntry != null);
            btnDislike.setEnabled(mediaEntry != null);
            String userComment = null;
            boolean userCommentEditable = false;
            if (mediaEntry != null) {
                userComment = mediaEntry.getUserComment();
                // The comment can only be edited when the entry is a MutableMediaEntry, the only
                // type that actionApplyComment can write to.
                userCommentEditable = mediaEntry instanceof MutableMediaEntry;
            }
            // The colour is reset before the text is replaced, so text loaded from the entry
            // always appears in the plain comment colour and never in the edit colour.
            textAreaUserComment.setForeground(commentColor);
            textAreaUserComment.setEditable(userCommentEditable);
            textAreaUserComment.setText(userComment == null ? null : userComment);
            textAreaUserComment.setCaretPosition(0);
            // Both comment buttons are disabled after loading, because the text now matches the
            // stored comment. They stay disabled until handleUserCommentChanged sees a real edit.
            btnApplyComment.setEnabled(false);
            btnResetComment.setEnabled(false);

        } finally {
            // The slider is refreshed only after this block. refreshUserRatingSlider raises and
            // lowers the same flag itself, so calling it inside the try would clear the flag
            // before this finally runs.
            refreshing = false;
        }

        // update advanced
        refreshUserRatingSlider();
    }

    /**
     * Triggered by {@link #getBtnLike()} to set the user rating.
     */
    protected void actionLike() {
        // A missing entry or one that is not mutable makes the click do nothing. The slider is
        // then neither refreshed nor enabled.
        MediaEntry entry = getMediaEntry();
        if (entry == null) {
            return;
        }
        if (entry instanceof MutableMediaEntry) {
            MutableMediaEntry mme = ((MutableMediaEntry) entry);
            // getUserRating returns NaN when no rating is set. That counts as 0.0 so that the step
            // below starts from a defined number.
            double rating = mme.getUserRating();
            if (Double.isNaN(rating)) {
                rating = 0.0;
            }
            // Add a fixed step of 0.1 to the current rating. A rating that is not set (NaN) counts
            // as 0, so the first like gives 0.1. The sum is capped at 1 before it is passed to
            // applyUserRating.
            double newRating = Math.min(MediaTableToolContext.MAX_USER_RATING, rating + MediaTableToolContext.INC_USER_RATING);
            applyUserRating(mme, newRating);

            // refresh slider
            refreshUserRatingSlider();
            // The slider is enabled here whatever refreshUserRatingSlider chose, so that it
            // becomes usable once the first like or dislike has been given.
            sliderUserRating.setEnabled(true);
        }
    }

    /**
     * Triggered by {@link #getBtnDislike()} to set the user rating.
     */
    protected void actionDislike() {
        // This works the same way as actionLike, but adds DEC_USER_RATING and clamps the result
        // from below with MIN_USER_RATING instead of from above.
        MediaEntry entry = getMediaEntry();
        if (entry == null) {
            return;
        }
        if (entry instanceof MutableMediaEntry) {
            MutableMediaEntry mme = ((MutableMediaEntry) entry);
            double rating = mme.getUserRating();
            if (Double.isNaN(rating)) {
                rating = 0.0;
            }
            // Math.max keeps the new rating from going below MIN_USER_RATING, however many times
            // dislike is pressed.
            double newRating = Math.max(MediaTableToolContext.MIN_USER_RATING, rating + MediaTableToolContext.DEC_USER_RATING);
            applyUserRating(mme, newRating);

            // refresh slider
            refreshUserRatingSlider();
            // As with like, the slider is enabled once a rating has been applied, even if the
            // entry still held no rating when the slider was refreshed.
            sliderUserRating.setEnabled(true);
        }
    }

    /**
     * Triggered by {@link #getSliderUserRating()} to set the user rating.
     */
    protected void actionSliderMoved() {
        // This is only reached from the slider listener when refreshing is false, that is, when
        // the user moved the thumb. It does nothing when there is no entry or the entry is not
        // mutable.
        MediaEntry entry = getMediaEntry();
        if (entry == null) {
            return;
        }
        if (entry instanceof MutableMediaEntry) {
            MutableMediaEntry mme = ((MutableMediaEntry) entry);
            int value = sliderUserRating.getValue();
            int min = sliderUserRating.getMinimum();
            int max = sliderUserRating.getMaximum();
            // The slider position is mapped onto a rating span 2 wide that starts at
            // MIN_USER_RATING. With range -100..100, value 50 gives (50 + 100) / 200 = 0.75, and
            // 0.75 × 2 = 1.5 above MIN_USER_RATING. Value -100 gives MIN_USER_RATING exactly.
            double newRating = MediaTableToolContext.MIN_USER_RATING + 2.0 * (value - min) / (max - min);
            applyUserRating(mme, newRating);
        }
    }

    /**
     * Updates the user rating for the specified {@link MediaEntry}.
     *
     * @param entry   The {@link MutableMediaEntry} to be set.
     * @param newRating The user rating for that {@link MediaEntry} as a value
     *                  between -1 and 1.
     * @return Whether the user rating could be set.
     */
    protected boolean applyUserRating(MutableMediaEntry entry, double newRating) {
        // The rating is offered to both contexts. The second is always asked, even when the first
        // has already accepted, so the player and the table model each get the chance to record
        // it.
        boolean done = false;

        // push new rating value
        MediaPlayerContext mpc = getMediaPlayerContext();
        if (mpc != null) {
            // let the player update at least the entry rating
            if (mpc.updateUserRating(entry, newRating)) {
                done = true;
            }
        }
        MediaTableToolContext mttc = getMediaTableToolContext();
        if (mttc != null) {
            // let the table model update the rating
            if (mttc.setUserRating(entry, newRating)) {
                done = true;
            }
        }
        // None of the callers in this panel use the result. They re-read the rating through
        // refreshUserRatingSlider instead.
        return done;
    }

    /**
     * Refreshes the gui representation of the user rating of the specified
     * entry.
     */
    protected void refreshUserRatingSlider() {
        // The flag is raised so that setValue below does not reach actionSliderMoved and write the
        // converted, possibly rounded, value back to the entry.
        try {
            refreshing = true;
            double userRating = Double.NaN;
            MediaEntry mediaEntry = getMediaEntry();
            if (mediaEntry != null) {
                userRating = mediaEntry.getUserRating();
            }
            // When there is no entry or no rating, the value 0.0 is used only to place the thumb,
            // and the slider is disabled so it cannot be dragged to create a rating.
            if (Double.isNaN(userRating)) {
                userRating = 0.0;
                sliderUserRating.setEnabled(false);
            } else {
                sliderUserRating.setEnabled(true);
            }

            int min = sliderUserRating.getMinimum();
            int max = sliderUserRating.getMaximum();
            // This is the inverse of actionSliderMoved. For a rating 0.5 above MIN_USER_RATING,
            // the factor is 0.25, and with range -100..100 the value is -100 + 200 × 0.25 = -50.
            double ratingFactor = (userRating - MediaTableToolContext.MIN_USER_RATING) / 2.0;
            int value = (int) Math.round(min + (max - min) * ratingFactor);
            // Math.round turns the scaled position into the nearest whole step, so ratings that
            // fall between slider units snap to the closest tick value.
            sliderUserRating.setValue(value);
        } finally {
            // refresh() calls this method only after its own finally block, so lowering the flag
            // here cannot end an outer refresh early.
            refreshing = false;
        }
    }

    /**
     * Triggered by {@link #getBtnApplyComment()} to apply the comment.
     */
    protected void actionApplyComment() {
        // Any exception while the comment is stored is caught and logged as SEVERE. The text then
        // keeps its edit colour and both buttons stay enabled, so the user can try again or reset.
        try {
            MediaEntry me = getMediaEntry();
            MutableMediaEntry mme = null;
            // The comment can only be stored on a MutableMediaEntry. For any other entry the
            // method returns at once, and the edit state is left as it is.
            if (me != null && me instanceof MutableMediaEntry) {
                mme = (MutableMediaEntry) me;
            }
            if (mme == null) {
                return;
            }
            String comment = textAreaUserComment.getText();
            // The entry is updated directly first, and then both contexts are told through
            // applyUserComment. The entry therefore holds the new text even if neither context
            // accepts it.
            mme.setUserComment(comment);
            applyUserComment(mme, comment);
            // After storing, the text counts as saved again, so it switches back to the plain
            // colour and both buttons are disabled.
            textAreaUserComment.setForeground(commentColor);
            btnApplyComment.setEnabled(false);
            btnResetComment.setEnabled(false);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Triggered by {@link #getBtnResetComment()} to reset the comment.
     */
    protected void actionResetComment() {
        // Resetting reloads all fields from the entry, not only the comment. Any unsaved comment
        // text is replaced by the stored value, and the colour and button states go back to their
        // defaults.
        refresh();
    }

    /**
     * Change the user comment for the specified {@link MediaEntry}.
     *
     * @param entry      The {@link MutableMediaEntry} to be changed.
     * @param newComment The new user comment.
     */
    protected boolean applyUserComment(MutableMediaEntry entry, String newComment) {
        // This follows the same pattern as applyUserRating. Both contexts are asked in turn, and
        // the result is true if at least one of them accepted the new comment.
        boolean done = false;

        // push to player
        MediaPlayerContext mpc = getMediaPlayerContext();
        if (mpc != null) {
            // let the player update at least the entry comment
            if (mpc.updateUserComment(entry, newComment)) {
                done = true;
            }
        }
        MediaTableToolContext mttc = getMediaTableToolContext();
        if (mttc != null) {
            // let the table model update the comment
            if (mttc.setUserComment(entry, newComment)) {
                done = true;
            }
        }
        // actionApplyComment ignores this result, so a comment that no context accepted still
        // counts as applied in the panel.
        return done;
    }

    /**
     * Provides access to the {@link JTextField} used to show the title.
     *
     * @return The {@link JTextField} used to show the title.
     */
    protected JTextField getTextFieldTitle() {
        return textFieldTitle;
    }

    /**
     * Provides access to the {@link JTextField} used to show the artist.
     *
     * @return The {@link JTextField} used to show the artist.
     */
    protected JTextField getTextFieldArtist() {
        return textFieldArtist;
    }

    /**
     * Provides access to the {@link JTextField} used to show the album name.
     *
     * @return The {@link JTextField} used to show the album name.
     */
    protected JTextField getTextFieldAlbum() {
        return textFieldAlbum;
    }

    /**
     * Provides access to the {@link JTextField} used to show the genre.
     *
     * @return The {@link JTextField} used to show the genre.
     */
    protected JTextField getTextFieldGenre() {
        return textFieldGenre;
    }

    /**
     * Provides access to the {@link JTextField} used to show the duration.
     *
     * @return The {@link JTextField} used to show the duration.
     */
    protected JTextField getTextFieldDuration() {
        return textFieldDuration;
    }

    /**
     * Provides access to the {@link JSlider} used to show the user rating.
     *
     * @return The {@link JSlider} used to show the user rating.
     */
    protected JSlider getSliderUserRating() {
        return sliderUserRating;
    }

    /**
     * Provides access to the {@link JButton} used to dislike.
     *
     * @return The {@link JButton} used to dislike.
     */
    protected JButton getBtnDislike() {
        return btnDislike;
    }

    /**
     * Provides access to the {@link JButton} used to like.
     *
     * @return The {@link JButton} used to like.
     */
    protected JButton getBtnLike() {
        return btnLike;
    }

    /**
     * Provides access to the {@link JTextField} used to show the content info.
     *
     * @return The {@link JTextField} used to show the content info.
     */
    protected JTextField getTextFieldContentInfo() {
        return textFieldContentInfo;
    }

    /**
     * Provides access to the {@link JTextArea} used to show and edit the user
     * comment.
     *
     * @return The {@link JTextArea} used to show and edit the user comment.
     */
    protected JTextArea getTextAreaUserComment() {
        return textAreaUserComment;
    }

    /**
     * This is a public way to reach the like button as an AbstractButton. It returns the same
     * button that runs actionLike.
     */
    public AbstractButton getIncreaseRatingButton() {
        return getBtnLike();
    }

    /**
     * This is the public counterpart for the dislike button. Clicking the returned button runs
     * actionDislike.
     */
    public AbstractButton getDecreaseRatingButton() {
        return getBtnDislike();
    }

    /**
     * Provides access to the {@link JButton} used to apply the comment.
     *
     * @return The {@link JButton} used to apply the comment.
     */
    protected JButton getBtnApplyComment() {
        return btnApplyComment;
    }

    /**
     * Provides access to the {@link JButton} used to reset the comment.
     *
     * @return The {@link JButton} used to reset the comment.
     */
    protected JButton getBtnResetComment() {
        return btnResetComment;
    }

    /**
     * Provides access to the {@link JTextField} used to show the year.
     *
     * @return The {@link JTextField} used to show the year.
     */
    protected JTextField getTextFieldYear() {
        return textFieldYear;
    }

}
