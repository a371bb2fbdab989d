/*
 * Edits the name, cut-in and decay of a fader curve through a text field and two sliders, and
 * reports each edit as a bound property change. refresh copies the curve's values into the widgets
 * while the refreshing flag is set, so the widget listeners skip the apply methods. Any later user
 * edit goes through applyName, applyCutIn or applyDecay, which write the value back into the curve
 * and fire the change. Both sliders run from 0 to SLIDER_MAX and stand for values 0 to 1. Only an
 * AbstractFaderCurve is read or written; any other curve, or none, shows defaults and ignores
 * edits.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Common customizer for {@link AbstractFaderCurve}.
 * 
 */
public class CommonFaderCurveCustomizer extends JPanel implements Customizer {

	// Property names

	private static final long serialVersionUID = -6681928356668199692L;

	/**
	 * Event names fired by the apply methods; a parent panel listening to this customizer sees
	 * these names.
	 */
	private static final String PROPERTY_DECAY = "decay";

	private static final String PROPERTY_CUT_IN = "cutIn";

	private static final String PROPERTY_NAME = "name";

	// Max slider value

	private static final int SLIDER_MAX = 1000;

	// Model

	private FaderCurve faderCurve;

	/**
	 * True only inside refresh, because setText and setValue fire the same document and change
	 * events as user edits; without it refresh would write the widget values straight back into
	 * the curve.
	 */
	private boolean refreshing;

	/**
	 * Lowest cut-in a slider edit can produce: slider 0 maps to 0.0 and is raised to this value.
	 * With no curve, refresh shows it, and round(1000 * 0.0001) puts the slider at 0.
	 */
	private float minimumCutIn = 0.0001f;

	// UI components

	private JTextField textFieldName;

	private JSlider sliderCutin;

	private JSlider sliderDecay;

	public CommonFaderCurveCustomizer() {

		// Two real columns and three rows; only column 1 has weight, so the name field and sliders
		// take any extra width while the labels keep their size.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);
		
		JLabel lblName = new JLabel("Name:");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.insets = new Insets(4, 4, 5, 4);
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		add(lblName, gbc_lblName);
		
		this.textFieldName = new JTextField();
		textFieldName.setOpaque(false);
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.insets = new Insets(4, 4, 4, 4);
		gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(10);
		
		JLabel lblCutin = new JLabel("Cut-In:");
		GridBagConstraints gbc_lblCutin = new GridBagConstraints();
		gbc_lblCutin.anchor = GridBagConstraints.WEST;
		gbc_lblCutin.insets = new Insets(4, 4, 4, 4);
		gbc_lblCutin.gridx = 0;
		gbc_lblCutin.gridy = 1;
		add(lblCutin, gbc_lblCutin);
		
		this.sliderCutin = new JSlider();
		sliderCutin.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!refreshing)
					applyCutIn();
			}
		});
		sliderCutin.setOpaque(false);
		GridBagConstraints gbc_sliderCutin = new GridBagConstraints();
		gbc_sliderCutin.fill = GridBagConstraints.HORIZONTAL;
		gbc_sliderCutin.insets = new Insets(4, 0, 4, 0);
		gbc_sliderCutin.gridx = 1;
		gbc_sliderCutin.gridy = 1;
		add(sliderCutin, gbc_sliderCutin);
		
		JLabel lblDecay = new JLabel("Decay:");
		GridBagConstraints gbc_lblDecay = new GridBagConstraints();
		gbc_lblDecay.anchor = GridBagConstraints.WEST;
		gbc_lblDecay.insets = new Insets(0, 4, 4, 4);
		gbc_lblDecay.gridx = 0;
		gbc_lblDecay.gridy = 2;
		add(lblDecay, gbc_lblDecay);
		
		this.sliderDecay = new JSlider();
		sliderDecay.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!refreshing)
					applyDecay();
			}
		});
		sliderDecay.setOpaque(false);
		GridBagConstraints gbc_sliderDecay = new GridBagConstraints();
		gbc_sliderDecay.insets = new Insets(4, 0, 4, 0);
		gbc_sliderDecay.fill = GridBagConstraints.HORIZONTAL;
		gbc_sliderDecay.gridx = 1;
		gbc_sliderDecay.gridy = 2;
		add(sliderDecay, gbc_sliderDecay);

		// Runs after every widget exists, since it registers the name listener and sets the slider
		// ranges on the fields built above.
		initCommonFaderCurveCustomizer();

	}

	/**
	 * Gets the customized {@link FaderCurve}.
	 * 
	 * @return the customized {@link FaderCurve}.
	 */
	public FaderCurve getFaderCurve() {
		return faderCurve;
	}

	/**
	 * Sets the {@link FaderCurve} and updates the UI.
	 * 
	 * @param faderCurve
	 *            the {@link FaderCurve} to customize.
	 */
	public void setFaderCurve(FaderCurve faderCurve) {
		// The field is set before refresh, which reads it to fill the widgets.
		this.faderCurve = faderCurve;
		refresh();
	}

	// --------------------- Customizer ---------------------

	@Override
	public void setObject(Object bean) {
		// A bean that is not a FaderCurve makes this cast throw ClassCastException.
		setFaderCurve((FaderCurve) bean);
	}

	/**
	 * Initializes the UI components.
	 */
	protected void initCommonFaderCurveCustomizer() {

		textFieldName.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing)
					applyName();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing)
					applyName();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing)
					applyName();
			}

		});

		// A new JSlider runs from 0 to 100; with 0 to SLIDER_MAX one step is 0.001 of the model
		// value.
		sliderCutin.setMinimum(0);
		sliderCutin.setMaximum(SLIDER_MAX);

		sliderDecay.setMinimum(0);
		sliderDecay.setMaximum(SLIDER_MAX);

	}

	/**
	 * Updates the UI from the model.
	 */
	protected synchronized void refresh() {
		// The finally block clears the flag even if a getter throws, so later user edits still
		// reach the curve.
		try {
			refreshing = true;

			String name = null;
			float cutIn = minimumCutIn;
			float decay = 1f;

			FaderCurve curve = faderCurve;

			// A null curve, or one that is not an AbstractFaderCurve, keeps the defaults: empty
			// name, the minimum cut-in, and decay 1, which puts the decay slider at SLIDER_MAX.
			if (curve != null && curve instanceof AbstractFaderCurve) {
				AbstractFaderCurve afc = (AbstractFaderCurve) curve;
				name = afc.getName();
				cutIn = afc.getCutIn();
				decay = afc.getDecay();
			}

			if (name == null) {
				name = "";
			}

			// Scales to slider steps and clamps into range: cut-in 0.25 gives 250, while 1.7 would
			// give 1700 and is cut to 1000.
			int cutInValue = Math.round(SLIDER_MAX * cutIn);
			if (cutInValue < 0) {
				cutInValue = 0;
			}
			if (cutInValue > SLIDER_MAX) {
				cutInValue = SLIDER_MAX;
			}

			int decayValue = Math.round(SLIDER_MAX * decay);
			if (decayValue < 0) {
				decayValue = 0;
			}
			if (decayValue > SLIDER_MAX) {
				decayValue = SLIDER_MAX;
			}

			textFieldName.setText(name);
			sliderCutin.setValue(cutInValue);
			sliderDecay.setValue(decayValue);

		} finally {
			refreshing = false;
		}

	}

	/**
	 * Applies the name to the model.
	 */
	protected void applyName() {
		FaderCurve curve = faderCurve;
		if (curve != null && curve instanceof AbstractFaderCurve) {
			AbstractFaderCurve afc = (AbstractFaderCurve) curve;

			String oldName = afc.getName();
			String newName = textFieldName.getText();
			afc.setName(newName);

			// Fired after the curve has changed; AWT sends no event when the old and new values
			// are equal.
			firePropertyChange(PROPERTY_NAME, oldName, newName);
		}
	}

	/**
	 * Applies the cut-in value to the model.
	 */
	protected void applyCutIn() {
		FaderCurve curve = faderCurve;
		if (curve != null && curve instanceof AbstractFaderCurve) {
			AbstractFaderCurve afc = (AbstractFaderCurve) curve;

			float oldCutIn = afc.getCutIn();
			// Converts slider steps back to the unit range, e.g. 250 gives 0.25; 0 gives 0.0,
			// which the floor below lifts to minimumCutIn.
			float newCutIn = (float) sliderCutin.getValue() / (float) SLIDER_MAX;
			if (newCutIn < this.minimumCutIn) {
				newCutIn = minimumCutIn;
			}
			afc.setCutIn(newCutIn);

			firePropertyChange(PROPERTY_CUT_IN, oldCutIn, newCutIn);

		}
	}

	/**
	 * Applies the decay value to the model.
	 */
	protected void applyDecay() {
		FaderCurve curve = faderCurve;
		if (curve != null && curve instanceof AbstractFaderCurve) {
			AbstractFaderCurve afc = (AbstractFaderCurve) curve;

			float oldDecay = afc.getDecay();
			// Unlike cut-in, decay has no floor, so slider 0 sets decay 0.
			float newDecay = (float) sliderDecay.getValue() / (float) SLIDER_MAX;
			afc.setDecay(newDecay);

			firePropertyChange(PROPERTY_DECAY, oldDecay, newDecay);

		}
	}

	// --------------------- Getters ---------------------

	protected JSlider getSliderCutin() {
		return sliderCutin;
	}

	protected JSlider getSliderDecay() {
		return sliderDecay;
	}

	protected JTextField getTextFieldName() {
		return textFieldName;
	}

	// --------------------- Accessors ---------------------

	/**
	 * Gets the minimum cut-in value for this customizer.
	 * 
	 * @return the minimum cut-in value for this customizer.
	 */
	public float getMinimumCutIn() {
		return minimumCutIn;
	}

	/**
	 * Sets the minimum cut-in value for this customizer.
	 * 
	 * @param minimumCutIn
	 *            the minimum cut-in value for this customizer.
	 */
	public void setMinimumCutIn(float minimumCutIn) {
		// Only stores the floor. It takes effect at the next cut-in slider edit and is not pushed
		// into the current curve or the widgets.
		this.minimumCutIn = minimumCutIn;
	}

}
