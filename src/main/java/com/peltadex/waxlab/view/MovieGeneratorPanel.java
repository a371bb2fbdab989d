/*
 * Swing form that edits the settings for rendering a span of time as a movie: start and stop time,
 * frame rate, frame size, two view-hiding options and a movie producer type. The settings live in
 * plain fields, with times in nanoseconds, while the text fields show seconds. refresh copies the
 * fields into the widgets, and apply parses the widgets back into the fields. Every widget
 * listener calls apply only while the refreshing flag is clear, so updates made in code do not
 * loop back. After either direction, checkEnable marks invalid entries red and refreshFrameCount
 * recomputes the read-only frame total against the span length given to setTimeLength.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.movie.MovieProducerType;
import com.dravivik.util.movie.plugin.MovieProducerTypeChooser;
import com.peltadex.model.LineUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MovieGeneratorPanel extends JPanel {

	private static final long serialVersionUID = 2694225819251622800L;

	/**
	 * Length of the whole span in nanoseconds. Start and stop are checked and clamped against it,
	 * and the >| button derives its stop time from it.
	 */
	private long timeLength;
	/**
	 * Range start in nanoseconds, or -1 when the start text could not be parsed.
	 */
	private long startTime;
	/**
	 * Range end in nanoseconds, or -1 when the stop text could not be parsed. refreshFrameCount
	 * reads -1 as the end of the span.
	 */
	private long stopTime;
	/**
	 * Frames per second, or -1 after an unparsable entry. Any value of zero or below is shown red
	 * and gives a frame count of 0.
	 */
	private double frameRate;
	private boolean hidePositionBar;
	private boolean hideSelectionView;
	/**
	 * Frame width and height in pixels, each -1 when its text is not a plain integer.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * List handed to the chooser on every refresh, just before the selected type.
	 */
	private MovieProducerType[] movieProducerTypes;
	private MovieProducerType movieProducerType;
	/**
	 * Set only while refresh writes into the widgets. Every listener checks it, so those writes
	 * are not parsed straight back by apply.
	 */
	private boolean refreshing;

	private JLabel jLabel2 = null;
	private JTextField jTextFieldFrameRate = null;
	private JLabel jLabel3 = null;
	private JPanel panel;
	private JPanel panel_1;
	private JLabel lblImageSize;
	private JPanel panel_2;
	private JTextField textFieldWidth;
	private JLabel lblX;
	private JTextField textFieldHeight;
	private MovieProducerTypeChooser movieProducerTypeChooser;

	private JLabel lblStartTime;

	private JLabel lblStopTime;

	private JLabel lblViewOptions;

	private JPanel panel_3;

	private JPanel panel_4;

	private JPanel panel_5;

	private JPanel panel_6;

	private JCheckBox chckbxHidepositionbar;

	private JTextField textFieldStartTime;

	private JTextField textFieldStopTime;

	private JTextField textFieldFrameCount;

	private JButton btnTostart;
	private JButton btnToend;

	private JCheckBox chckbxHideSelectionView;

	/**
	 * This is the default constructor
	 */
	public MovieGeneratorPanel() {
		// Widgets are built first; the text listeners are attached and the stored values loaded
		// afterwards.
		super();
		initialize();
		initMovieGeneratorPanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The outer layout has a single cell holding the bordered panel_6. Every other widget is
		// created lazily when panel_6 and its children are first requested.
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowHeights = new int[] { 0 };
		gridBagLayout.rowWeights = new double[] { 0.0 };
		gridBagLayout.columnWeights = new double[] { 0.0 };
		setLayout(gridBagLayout);
		this.setSize(new Dimension(520, 384));
		GridBagConstraints gbc_panel_6 = new GridBagConstraints();
		gbc_panel_6.fill = GridBagConstraints.BOTH;
		gbc_panel_6.gridx = 0;
		gbc_panel_6.gridy = 0;
		add(getPanel_6(), gbc_panel_6);
		
	}

	/**
	 * This method initializes jTextFieldFrameRate
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldFrameRate() {
		// Created on the first call and reused afterwards, as in every get method here. This keeps
		// the instance placed in the layout the same one that apply reads and that the listeners
		// are registered on.
		if (jTextFieldFrameRate == null) {
			jTextFieldFrameRate = new JTextField();
			jTextFieldFrameRate.setOpaque(false);
			jTextFieldFrameRate.setColumns(5);
			jTextFieldFrameRate.setToolTipText("Number of frames per second");
		}
		return jTextFieldFrameRate;
	}

	/**
	 * This method initializes panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] { 0, 0, 0 };
			gbl_panel.rowHeights = new int[] { 0, 0 };
			gbl_panel.columnWeights = new double[] { 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel.setLayout(gbl_panel);
			// The frame-rate entry keeps its preferred width on the left. The read-only frame
			// total on its right takes all spare width (weightx 1).
			GridBagConstraints gbc_jTextFieldFrameRate = new GridBagConstraints();
			gbc_jTextFieldFrameRate.insets = new Insets(0, 0, 0, 5);
			gbc_jTextFieldFrameRate.fill = GridBagConstraints.BOTH;
			gbc_jTextFieldFrameRate.gridx = 0;
			gbc_jTextFieldFrameRate.gridy = 0;
			panel.add(getJTextFieldFrameRate(), gbc_jTextFieldFrameRate);
			GridBagConstraints gbc_textFieldFrameCount = new GridBagConstraints();
			gbc_textFieldFrameCount.weightx = 1.0;
			gbc_textFieldFrameCount.fill = GridBagConstraints.BOTH;
			gbc_textFieldFrameCount.gridx = 1;
			gbc_textFieldFrameCount.gridy = 0;
			panel.add(getTextFieldFrameCount(), gbc_textFieldFrameCount);
		}
		return panel;
	}

	/**
	 * This method initializes panel_1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel_1() {
		// Two-column form with captions on the left and editors on the right, in six rows: start,
		// stop, view options, frame size, frame rate, producer.
		if (panel_1 == null) {
			panel_1 = new JPanel();
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[] { 0, 0 };
			gbl_panel_1.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
			gbl_panel_1.columnWeights = new double[] { 0.0, 0.0 };
			// Only the first four rows share extra height (weight 1.0); the frame-rate and
			// producer rows stay at their preferred height.
			gbl_panel_1.rowWeights = new double[] { 1.0, 1.0, 1.0, 1.0, 0.0,
					0.0, Double.MIN_VALUE };
			panel_1.setLayout(gbl_panel_1);
			GridBagConstraints gbc_lblStartTime = new GridBagConstraints();
			gbc_lblStartTime.anchor = GridBagConstraints.WEST;
			gbc_lblStartTime.insets = new Insets(4, 4, 5, 5);
			gbc_lblStartTime.gridx = 0;
			gbc_lblStartTime.gridy = 0;
			panel_1.add(getLblStartTime(), gbc_lblStartTime);
			GridBagConstraints gbc_panel_4 = new GridBagConstraints();
			gbc_panel_4.insets = new Insets(4, 4, 5, 0);
			gbc_panel_4.fill = GridBagConstraints.BOTH;
			gbc_panel_4.gridx = 1;
			gbc_panel_4.gridy = 0;
			panel_1.add(getPanel_4(), gbc_panel_4);
			GridBagConstraints gbc_lblStopTime = new GridBagConstraints();
			gbc_lblStopTime.anchor = GridBagConstraints.WEST;
			gbc_lblStopTime.insets = new Insets(4, 4, 5, 5);
			gbc_lblStopTime.gridx = 0;
			gbc_lblStopTime.gridy = 1;
			panel_1.add(getLblStopTime(), gbc_lblStopTime);
			GridBagConstraints gbc_panel_5 = new GridBagConstraints();
			gbc_panel_5.insets = new Insets(4, 4, 5, 0);
			gbc_panel_5.fill = GridBagConstraints.BOTH;
			gbc_panel_5.gridx = 1;
			gbc_panel_5.gridy = 1;
			panel_1.add(getPanel_5(), gbc_panel_5);
			GridBagConstraints gbc_lblViewOptions = new GridBagConstraints();
			// Anchored to the top so the caption lines up with the first of the two stacked check
			// boxes instead of centring between them.
			gbc_lblViewOptions.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblViewOptions.insets = new Insets(4, 4, 5, 5);
			gbc_lblViewOptions.gridx = 0;
			gbc_lblViewOptions.gridy = 2;
			panel_1.add(getLblViewOptions(), gbc_lblViewOptions);
			GridBagConstraints gbc_panel_3 = new GridBagConstraints();
			gbc_panel_3.insets = new Insets(4, 4, 5, 0);
			gbc_panel_3.fill = GridBagConstraints.BOTH;
			gbc_panel_3.gridx = 1;
			gbc_panel_3.gridy = 2;
			panel_1.add(getPanel_3(), gbc_panel_3);
			GridBagConstraints gbc_lblImageSize = new GridBagConstraints();
			gbc_lblImageSize.anchor = GridBagConstraints.WEST;
			gbc_lblImageSize.insets = new Insets(4, 4, 5, 5);
			gbc_lblImageSize.gridx = 0;
			gbc_lblImageSize.gridy = 3;
			panel_1.add(getLblImageSize(), gbc_lblImageSize);
			GridBagConstraints gbc_panel_2 = new GridBagConstraints();
			gbc_panel_2.insets = new Insets(4, 4, 5, 0);
			gbc_panel_2.fill = GridBagConstraints.BOTH;
			gbc_panel_2.gridx = 1;
			gbc_panel_2.gridy = 3;
			panel_1.add(getPanel_2(), gbc_panel_2);
			// The frame-rate and producer captions are made inline here rather than through
			// getters, so jLabel2 and jLabel3 exist only once this branch has run.
			this.jLabel2 = new JLabel();
			GridBagConstraints gbc_jLabel2 = new GridBagConstraints();
			gbc_jLabel2.anchor = GridBagConstraints.WEST;
			gbc_jLabel2.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel2.gridx = 0;
			gbc_jLabel2.gridy = 4;
			panel_1.add(jLabel2, gbc_jLabel2);
			this.jLabel2.setText("Frame Rate:");
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(4, 4, 5, 0);
			// Stretched only sideways, whereas the other editor rows fill both ways.
			gbc_panel.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel.gridx = 1;
			gbc_panel.gridy = 4;
			panel_1.add(getPanel(), gbc_panel);
			this.jLabel3 = new JLabel();
			GridBagConstraints gbc_jLabel3 = new GridBagConstraints();
			gbc_jLabel3.anchor = GridBagConstraints.WEST;
			gbc_jLabel3.insets = new Insets(4, 4, 0, 5);
			gbc_jLabel3.gridx = 0;
			gbc_jLabel3.gridy = 5;
			panel_1.add(jLabel3, gbc_jLabel3);
			this.jLabel3.setText("Movie Producer:");
			GridBagConstraints gbc_movieProducerTypeChooser = new GridBagConstraints();
			// A column's weight is the largest weightx in it, so this gives column 1 all spare
			// width: the editors grow while the captions keep their size.
			gbc_movieProducerTypeChooser.weightx = 1.0;
			gbc_movieProducerTypeChooser.insets = new Insets(4, 4, 0, 0);
			gbc_movieProducerTypeChooser.fill = GridBagConstraints.BOTH;
			gbc_movieProducerTypeChooser.gridx = 1;
			gbc_movieProducerTypeChooser.gridy = 5;
			panel_1.add(getMovieProducerTypeChooser(),
					gbc_movieProducerTypeChooser);
		}
		return panel_1;
	}

	private JLabel getLblImageSize() {
		if (lblImageSize == null) {
			lblImageSize = new JLabel("Frame Size:");
		}
		return lblImageSize;
	}

	public long getTimeLength() {
		return timeLength;
	}

	/**
	 * Only the frame total is recomputed here. The red or normal colour of start and stop keeps
	 * its last result until the next apply or refresh runs checkEnable.
	 */
	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
		refreshFrameCount();
	}

	/**
	 * This method initializes panel_2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel_2() {
		// Width field, an "x" caption, then the height field, each at its preferred size.
		if (panel_2 == null) {
			panel_2 = new JPanel();
			GridBagLayout gbl_panel_2 = new GridBagLayout();
			gbl_panel_2.columnWidths = new int[] { 0, 0, 0, 0 };
			gbl_panel_2.rowHeights = new int[] { 0, 0 };
			gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel_2.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_2.setLayout(gbl_panel_2);
			GridBagConstraints gbc_textFieldWidth = new GridBagConstraints();
			gbc_textFieldWidth.fill = GridBagConstraints.BOTH;
			gbc_textFieldWidth.gridx = 0;
			gbc_textFieldWidth.gridy = 0;
			panel_2.add(getTextFieldWidth(), gbc_textFieldWidth);
			GridBagConstraints gbc_lblX = new GridBagConstraints();
			gbc_lblX.insets = new Insets(4, 4, 4, 4);
			gbc_lblX.anchor = GridBagConstraints.EAST;
			gbc_lblX.gridx = 1;
			gbc_lblX.gridy = 0;
			panel_2.add(getLblX(), gbc_lblX);
			GridBagConstraints gbc_textFieldHeight = new GridBagConstraints();
			gbc_textFieldHeight.fill = GridBagConstraints.BOTH;
			gbc_textFieldHeight.gridx = 2;
			gbc_textFieldHeight.gridy = 0;
			panel_2.add(getTextFieldHeight(), gbc_textFieldHeight);
		}
		return panel_2;
	}

	/**
	 * This method initializes textFieldWidth
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTextFieldWidth() {
		if (textFieldWidth == null) {
			textFieldWidth = new JTextField();
			textFieldWidth.setToolTipText("Image width");
			textFieldWidth.setOpaque(false);
			textFieldWidth.setColumns(5);
		}
		return textFieldWidth;
	}

	/**
	 * This method initializes lblX
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblX() {
		if (lblX == null) {
			lblX = new JLabel("x");
		}
		return lblX;
	}

	/**
	 * This method initializes textFieldHeight
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTextFieldHeight() {
		if (textFieldHeight == null) {
			textFieldHeight = new JTextField();
			textFieldHeight.setToolTipText("Image height");
			textFieldHeight.setOpaque(false);
			textFieldHeight.setColumns(5);
		}
		return textFieldHeight;
	}

	/**
	 * This method initializes movieProducerTypeChooser
	 * 
	 * @return com.dravivik.util.movie.plugin.MovieProducerTypeChooser
	 */
	private MovieProducerTypeChooser getMovieProducerTypeChooser() {
		if (movieProducerTypeChooser == null) {
			movieProducerTypeChooser = new MovieProducerTypeChooser();
			// A new selection applies the whole form, because apply re-reads every widget, not
			// only the chooser.
			movieProducerTypeChooser.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return movieProducerTypeChooser;
	}

	private JLabel getLblStartTime() {
		if (lblStartTime == null) {
			lblStartTime = new JLabel("Start Time:");
		}
		return lblStartTime;
	}

	private JLabel getLblStopTime() {
		if (lblStopTime == null) {
			lblStopTime = new JLabel("Stop Time:");
		}
		return lblStopTime;
	}

	private JLabel getLblViewOptions() {
		if (lblViewOptions == null) {
			lblViewOptions = new JLabel("View Options:");
		}
		return lblViewOptions;
	}

	/**
	 * Two check boxes stacked in one column, left-aligned.
	 */
	private JPanel getPanel_3() {
		if (panel_3 == null) {
			panel_3 = new JPanel();
			GridBagLayout gbl_panel_3 = new GridBagLayout();
			gbl_panel_3.columnWidths = new int[] { 0, 0 };
			gbl_panel_3.rowHeights = new int[] { 0, 0, 0 };
			gbl_panel_3.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panel_3.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			panel_3.setLayout(gbl_panel_3);
			GridBagConstraints gbc_chckbxHideSelectionView = new GridBagConstraints();
			gbc_chckbxHideSelectionView.insets = new Insets(0, 0, 5, 0);
			gbc_chckbxHideSelectionView.anchor = GridBagConstraints.WEST;
			gbc_chckbxHideSelectionView.gridx = 0;
			gbc_chckbxHideSelectionView.gridy = 0;
			panel_3.add(getChckbxHideSelectionView(),
					gbc_chckbxHideSelectionView);
			GridBagConstraints gbc_chckbxHidepositionbar = new GridBagConstraints();
			gbc_chckbxHidepositionbar.anchor = GridBagConstraints.WEST;
			gbc_chckbxHidepositionbar.gridx = 0;
			gbc_chckbxHidepositionbar.gridy = 1;
			panel_3.add(getChckbxHidepositionbar(), gbc_chckbxHidepositionbar);
		}
		return panel_3;
	}

	/**
	 * The start field takes the spare width, with the |< button beside it; getPanel_5 mirrors this
	 * for the stop time with the >| button.
	 */
	private JPanel getPanel_4() {
		if (panel_4 == null) {
			panel_4 = new JPanel();
			GridBagLayout gbl_panel_4 = new GridBagLayout();
			gbl_panel_4.columnWidths = new int[] { 0, 0, 0 };
			gbl_panel_4.rowHeights = new int[] { 0, 0 };
			gbl_panel_4.columnWeights = new double[] { 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel_4.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_4.setLayout(gbl_panel_4);
			GridBagConstraints gbc_textFieldStartTime = new GridBagConstraints();
			gbc_textFieldStartTime.insets = new Insets(0, 0, 0, 5);
			gbc_textFieldStartTime.weightx = 1.0;
			gbc_textFieldStartTime.fill = GridBagConstraints.BOTH;
			gbc_textFieldStartTime.gridx = 0;
			gbc_textFieldStartTime.gridy = 0;
			panel_4.add(getTextFieldStartTime(), gbc_textFieldStartTime);
			GridBagConstraints gbc_btnTostart = new GridBagConstraints();
			gbc_btnTostart.gridx = 1;
			gbc_btnTostart.gridy = 0;
			panel_4.add(getBtnTostart(), gbc_btnTostart);
		}
		return panel_4;
	}

	private JPanel getPanel_5() {
		if (panel_5 == null) {
			panel_5 = new JPanel();
			GridBagLayout gbl_panel_5 = new GridBagLayout();
			gbl_panel_5.columnWidths = new int[] { 0, 0, 0 };
			gbl_panel_5.rowHeights = new int[] { 0, 0 };
			gbl_panel_5.columnWeights = new double[] { 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel_5.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_5.setLayout(gbl_panel_5);
			GridBagConstraints gbc_textFieldStopTime = new GridBagConstraints();
			gbc_textFieldStopTime.insets = new Insets(0, 0, 0, 5);
			gbc_textFieldStopTime.weightx = 1.0;
			gbc_textFieldStopTime.fill = GridBagConstraints.BOTH;
			gbc_textFieldStopTime.gridx = 0;
			gbc_textFieldStopTime.gridy = 0;
			panel_5.add(getTextFieldStopTime(), gbc_textFieldStopTime);
			GridBagConstraints gbc_btnToend = new GridBagConstraints();
			gbc_btnToend.gridx = 1;
			gbc_btnToend.gridy = 0;
			panel_5.add(getBtnToend(), gbc_btnToend);
		}
		return panel_5;
	}

	private JPanel getPanel_6() {
		if (panel_6 == null) {
			panel_6 = new JPanel();
			// Etched, titled frame around panel_1. panel_1 carries weight 1 both ways, so it fills
			// the frame when the panel is enlarged.
			panel_6.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, null, null), "Movie Generator",
					TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_6 = new GridBagLayout();
			gbl_panel_6.columnWidths = new int[] { 0, 0 };
			gbl_panel_6.rowHeights = new int[] { 0, 0 };
			gbl_panel_6.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panel_6.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_6.setLayout(gbl_panel_6);
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.weighty = 1.0;
			gbc_panel_1.weightx = 1.0;
			gbc_panel_1.fill = GridBagConstraints.BOTH;
			gbc_panel_1.insets = new Insets(4, 4, 4, 4);
			gbc_panel_1.gridx = 0;
			gbc_panel_1.gridy = 0;
			panel_6.add(getPanel_1(), gbc_panel_1);
		}
		return panel_6;
	}

	private JCheckBox getChckbxHidepositionbar() {
		if (chckbxHidepositionbar == null) {
			chckbxHidepositionbar = new JCheckBox("Hide Position view");
			// Item events fire for user clicks and also for setSelected inside refresh when the
			// state flips; the flag check drops the latter.
			chckbxHidepositionbar.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						apply();
					}
				}
			});
			chckbxHidepositionbar.setToolTipText("Hide time-position bar view");
		}
		return chckbxHidepositionbar;
	}

	private JTextField getTextFieldStartTime() {
		if (textFieldStartTime == null) {
			textFieldStartTime = new JTextField();
			textFieldStartTime.setToolTipText("Start time in seconds");
			textFieldStartTime.setOpaque(false);
			textFieldStartTime.setColumns(10);
		}
		return textFieldStartTime;
	}

	private JTextField getTextFieldStopTime() {
		if (textFieldStopTime == null) {
			textFieldStopTime = new JTextField();
			textFieldStopTime.setToolTipText("Stop time in seconds");
			textFieldStopTime.setOpaque(false);
			textFieldStopTime.setColumns(10);
		}
		return textFieldStopTime;
	}

	private JTextField getTextFieldFrameCount() {
		if (textFieldFrameCount == null) {
			textFieldFrameCount = new JTextField();
			// Not editable: it only shows the sentence written by refreshFrameCount.
			textFieldFrameCount.setEditable(false);
			textFieldFrameCount.setOpaque(false);
			textFieldFrameCount.setColumns(15);
		}
		return textFieldFrameCount;
	}

	protected void initMovieGeneratorPanel() {
		getJTextFieldFrameRate().setText("25");
		// One listener is shared by the five text fields. Each edit re-parses the whole form
		// through apply, so the stored values follow the text on every keystroke. A setText that
		// replaces existing text arrives as a removal and then an insertion, so apply can briefly
		// see an empty field and store -1 before the new text lands.
		DocumentListener documentListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handleEvent();
			}

			public void insertUpdate(DocumentEvent e) {
				handleEvent();
			}

			public void changedUpdate(DocumentEvent e) {
				handleEvent();
			}

			protected void handleEvent() {
				if (!refreshing) {
					apply();
				}
				// Runs even while refreshing. It reads the stored fields, not the text, and those
				// do not change during refresh, so each call there shows the same total.
				refreshFrameCount();
			}

		};
		// Listeners are attached only after the frame-rate text above is set, so that first
		// setText runs no apply.
		getTextFieldStartTime().getDocument().addDocumentListener(
				documentListener);
		getTextFieldStopTime().getDocument().addDocumentListener(
				documentListener);
		getJTextFieldFrameRate().getDocument().addDocumentListener(
				documentListener);
		getTextFieldWidth().getDocument().addDocumentListener(documentListener);
		getTextFieldHeight().getDocument().addDocumentListener(
				documentListener);
		// Loads every widget from the stored values now that the listeners exist; the refreshing
		// flag keeps these writes from being parsed back.
		refresh();
	}

	/**
	 * Without the flag, each setText would run apply on a half-filled form and replace the stored
	 * nanosecond values with their rounded text forms. The finally block clears the flag even if a
	 * widget throws; a flag left set would make every later user edit be ignored.
	 */
	protected synchronized void refresh() {
		try {
			refreshing = true;
			// Start is cut down and stop rounded up to whole milliseconds, so the shown range
			// never narrows the stored one. A start of 1,234,567,890 ns shows as 1.234, while the
			// same value as a stop shows as 1.235.
			getTextFieldStartTime().setText(
					String.valueOf(Math.floor((double) getStartTime() / 1000000.0)
							/ (double) 1000));
			getTextFieldStopTime().setText(
					String.valueOf(Math.ceil((double) getStopTime() / 1000000.0)
							/ (double) 1000));

			// Whole rates lose the ".0" that String.valueOf adds: 25.0 shows as 25, while 29.97 is
			// left as it is.
			String sFrameRate = String.valueOf(getFrameRate());
			if (sFrameRate.endsWith(".0"))
				sFrameRate = sFrameRate.substring(0, sFrameRate.length() - 2);
			getJTextFieldFrameRate().setText(sFrameRate);
			getChckbxHidepositionbar().setSelected(isHidePositionBar());
			getChckbxHideSelectionView().setSelected(isHideSelectionView());

			getTextFieldWidth().setText(String.valueOf(getImageWidth()));
			getTextFieldHeight().setText(String.valueOf(getImageHeight()));
			getMovieProducerTypeChooser().setMovieProducerTypes(
					getMovieProducerTypes());
			getMovieProducerTypeChooser().setMovieProducerType(
					getMovieProducerType());
		} finally {
			refreshing = false;
		}
		// Colours are judged from the stored values, which refresh only displays and never
		// changes.
		checkEnable();

	}

	/**
	 * Every widget is parsed into a local, and any number that fails to parse, empty text
	 * included, leaves -1. Because all fields are re-read, editing any one of them also writes
	 * back the others as shown: a start of 1,234,567,890 ns displayed as 1.234 becomes
	 * 1,234,000,000 once, say, the width is edited. "NaN" parses but Math.round turns it into 0.
	 */
	protected synchronized void apply() {
		long startTime = -1;
		try {
			// Seconds are turned into nanoseconds, rounded to the nearest nanosecond, so "1.001"
			// becomes 1,001,000,000 although the double product falls just below it. "1.5"
			// becomes 1,500,000,000. A typed negative value passes through and is caught later by
			// the check for values below zero.
			startTime = Math.round(Double.parseDouble(getTextFieldStartTime()
					.getText().trim()) * 1000000000);
		} catch (NumberFormatException e) {

		}
		// Same conversion as the start time. An empty or malformed field leaves -1, which
		// checkEnable marks red and refreshFrameCount treats as "until the end".
		long stopTime = -1;
		try {
			stopTime = Math.round(Double.parseDouble(getTextFieldStopTime()
					.getText().trim()) * 1000000000);
		} catch (NumberFormatException e) {

		}
		// Parsed as a double, the same type as the field, so the stored rate keeps full
		// precision.
		double frameRate = -1;
		try {
			frameRate = Double.parseDouble(getJTextFieldFrameRate().getText()
					.trim());
		} catch (NumberFormatException e) {

		}
		boolean hidePositionBar = getChckbxHidepositionbar().isSelected();
		boolean hideSelectionView = getChckbxHideSelectionView().isSelected();

		int imageWidth = -1;
		try {
			// Integer.parseInt rejects decimals, so "640.0" stores -1 just as an empty field does.
			imageWidth = Integer.parseInt(getTextFieldWidth().getText().trim());
		} catch (NumberFormatException e) {

		}
		int imageHeight = -1;
		try {
			imageHeight = Integer.parseInt(getTextFieldHeight().getText()
					.trim());
		} catch (NumberFormatException e) {

		}
		MovieProducerType movieProducerType = getMovieProducerTypeChooser()
				.getMovieProducerType();
		// Fields are assigned only after all parsing is done, so they change together. The locals
		// shadow the fields, which is why the this. prefix is needed.
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.frameRate = frameRate;
		this.hidePositionBar = hidePositionBar;
		this.hideSelectionView = hideSelectionView;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.movieProducerType = movieProducerType;
		checkEnable();
	}

	/**
	 * Only recolours fields; nothing is disabled. A field whose text failed to parse shows red
	 * because apply stored -1 for it.
	 */
	protected synchronized void checkEnable() {
		Color normalForeground = getForeground();
		Color errorForeground = Color.RED;

		long startTime = getStartTime();
		long stopTime = getStopTime();
		// check stop < start
		if (stopTime < startTime) {
			// set stop time to error
			stopTime = -1;
		}
		long timeLen = getTimeLength();
		// A start equal to the length is still accepted; only a start strictly past it is marked
		// red.
		if (startTime > timeLen) {
			// set start time to error
			startTime = -1;
		}
		// Stop may pass the length by up to 1 ms because shown stop times are rounded up to whole
		// milliseconds. For a length of 10,000,400,000 ns the >| button writes 10.001, which
		// parses to 10,001,000,000: 600,000 ns over, so it stays black.
		if (stopTime > timeLen + 1000000L) {
			// set stop time to error
			stopTime = -1;
		}
		// A negative value covers both the -1 parse marker and a typed negative time.
		getTextFieldStartTime().setForeground(
				(startTime < 0) ? errorForeground : normalForeground);
		getTextFieldStopTime().setForeground(
				(stopTime < 0) ? errorForeground : normalForeground);

		double frameRate = getFrameRate();
		// Zero is marked red as well as -1.
		getJTextFieldFrameRate().setForeground(
				(frameRate <= 0) ? errorForeground : normalForeground);

		int imageWidth = getImageWidth();
		getTextFieldWidth().setForeground(
				(imageWidth <= 0) ? errorForeground : normalForeground);
		int imageHeight = getImageHeight();
		getTextFieldHeight().setForeground(
				(imageHeight <= 0) ? errorForeground : normalForeground);
		refreshFrameCount();
	}

	/**
	 * Counts frames over the stored range, clamped to 0..timeLength. A negative stop means the end
	 * of the span, and a start after the stop gives zero length, which still counts one frame when
	 * the rate is positive.
	 */
	protected void refreshFrameCount() {
		long timeLen = getTimeLength();
		long startTime = getStartTime();
		long stopTime = getStopTime();
		double frameRate = getFrameRate();
		if (startTime < 0) {
			startTime = 0;
		}
		if (startTime > timeLen) {
			startTime = timeLen;
		}
		if (stopTime < 0) {
			stopTime = timeLen;
		}
		if (stopTime > timeLen) {
			stopTime = timeLen;
		}
		long timeNanos = stopTime - startTime;
		if (timeNanos < 0) {
			timeNanos = 0;
		}
		long frames = -1;
		if (frameRate > 0) {
			// The result is used as the nanoseconds between two frames.
			long timeInc = LineUtil.getNanoOfs(1, frameRate);
			// Frames are 1 plus span/step rounded up, so the frame at the start is counted too.
			// With a step of 40,000,000 ns, 2 s gives exactly 50 and so 51 frames, while 2.01 s
			// gives 50.25, rounded up to 51, and so 52 frames.
			double doubleFrames = (double) timeNanos / (double) timeInc;
			int integerFrames = (int) doubleFrames;
			if (doubleFrames > (double) integerFrames) {
				integerFrames++;
			}
			frames = 1 + integerFrames;
		}
		// Reached when the rate is zero or below, so the text reads "Total 0 frame(s)".
		if (frames < 0) {
			frames = 0;
		}
		getTextFieldFrameCount().setText(
				"Total " + String.valueOf(frames) + " frame(s)");
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(long startTime) {
		// This and the other setters store the value and reload every widget through refresh. The
		// value is kept exactly as given until the next apply replaces it with what the text
		// shows.
		this.startTime = startTime;
		refresh();
	}

	/**
	 * @return the stopTime
	 */
	public long getStopTime() {
		return stopTime;
	}

	/**
	 * @param stopTime
	 *            the stopTime to set
	 */
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
		refresh();
	}

	/**
	 * @return the hidePositionBar
	 */
	public boolean isHidePositionBar() {
		return hidePositionBar;
	}

	/**
	 * @param hidePositionBar
	 *            the hidePositionBar to set
	 */
	public void setHidePositionBar(boolean hidePositionBar) {
		this.hidePositionBar = hidePositionBar;
		refresh();
	}

	/**
	 * @return the frameRate
	 */
	public double getFrameRate() {
		return frameRate;
	}

	/**
	 * @param frameRate
	 *            the frameRate to set
	 */
	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
		refresh();
	}

	/**
	 * @return the imageWidth
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * @param imageWidth
	 *            the imageWidth to set
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		refresh();
	}

	/**
	 * @return the imageHeight
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * @param imageHeight
	 *            the imageHeight to set
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		refresh();
	}

	/**
	 * @return the movieProducerTypes
	 */
	public MovieProducerType[] getMovieProducerTypes() {
		return movieProducerTypes;
	}

	/**
	 * @param movieProducerTypes
	 *            the movieProducerTypes to set
	 */
	public void setMovieProducerTypes(MovieProducerType[] movieProducerTypes) {
		// The list reaches the chooser at once through refresh, and the selected type is sent
		// again right after it.
		this.movieProducerTypes = movieProducerTypes;
		refresh();
	}

	/**
	 * @return the movieProducerType
	 */
	public MovieProducerType getMovieProducerType() {
		return movieProducerType;
	}

	/**
	 * @param movieProducerType
	 *            the movieProducerType to set
	 */
	public void setMovieProducerType(MovieProducerType movieProducerType) {
		this.movieProducerType = movieProducerType;
		refresh();
	}

	private JButton getBtnTostart() {
		if (btnTostart == null) {
			btnTostart = new JButton("|<");
			btnTostart.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionMinimumStartTime();
				}
			});
			btnTostart.setMargin(new Insets(2, 4, 2, 4));
			btnTostart.setToolTipText("From start");
		}
		return btnTostart;
	}

	private JButton getBtnToend() {
		if (btnToend == null) {
			btnToend = new JButton(">|");
			btnToend.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionMaximumStopTime();
				}
			});
			btnToend.setMargin(new Insets(2, 4, 2, 4));
			btnToend.setToolTipText("Until end");
		}
		return btnToend;
	}

	/**
	 * Leaves the stored start alone directly: writing "0.0" fires the document listener, whose
	 * apply stores 0.
	 */
	protected void actionMinimumStartTime() {
		double secs = 0;
		getTextFieldStartTime().setText(String.valueOf(secs));
	}

	protected void actionMaximumStopTime() {
		// Seconds rounded up to the next millisecond, the same way refresh shows stop times;
		// checkEnable's 1 ms allowance covers the overshoot.
		double secs = (double) getTimeLength() / 1000000000.0;
		getTextFieldStopTime().setText(
				String.valueOf(Math.ceil(secs * 1000)
						/ (double) 1000));
	}

	private JCheckBox getChckbxHideSelectionView() {
		if (chckbxHideSelectionView == null) {
			chckbxHideSelectionView = new JCheckBox("Hide Selection view");
			chckbxHideSelectionView.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return chckbxHideSelectionView;
	}

	/**
	 * @return the hideSelectionView
	 */
	public boolean isHideSelectionView() {
		return hideSelectionView;
	}

	/**
	 * @param hideSelectionView
	 *            the hideSelectionView to set
	 */
	public void setHideSelectionView(boolean hideSelectionView) {
		this.hideSelectionView = hideSelectionView;
		refresh();
	}
}
