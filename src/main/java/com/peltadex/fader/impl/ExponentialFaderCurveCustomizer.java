/*
 * Edits an exponential curve, with the shared name, cut-in and decay panel in the top row and a
 * single exponent slider below it. setExponentialFaderCurve hands the same curve to both panels
 * and then refreshes the slider. Property changes from the inner panel are re-fired from this
 * panel, so one listener here sees every edit. The exponent slider is nonlinear: its lower half
 * maps linearly to exponents 0 to 1, its upper half maps to 1 / (2 * (1 - s)), and the midpoint
 * stands for exponent 1.
 */
package com.peltadex.fader.impl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExponentialFaderCurveCustomizer extends JPanel implements Customizer {

	// Property names

	private static final long serialVersionUID = 804188150325151767L;

	/**
	 * Event name fired by applyExponent, alongside the names re-fired from the inner panel.
	 */
	private static final String PROPERTY_EXPONENT = "exponent";

	// Max slider value

	private static final int SLIDER_MAX = 1000;

	// Model

	private boolean refreshing;

	/**
	 * Shared with the inner common panel, which edits name, cut-in and decay on the same object.
	 */
	private ExponentialFaderCurve exponentialFaderCurve;

	// UI components

	private CommonFaderCurveCustomizer commonFaderCurveCustomizer;

	private JSlider sliderExponent;

	public ExponentialFaderCurveCustomizer() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		this.commonFaderCurveCustomizer = new CommonFaderCurveCustomizer();
		// Re-fires each event under this panel so callers need only listen here; as with any AWT
		// property change, nothing is sent if the old and new values are equal.
		commonFaderCurveCustomizer.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		});
		GridBagConstraints gbc_commonFaderCurveCustomizer = new GridBagConstraints();
		gbc_commonFaderCurveCustomizer.insets = new Insets(0, 0, 5, 0);
		gbc_commonFaderCurveCustomizer.weightx = 1.0;
		gbc_commonFaderCurveCustomizer.fill = GridBagConstraints.BOTH;
		gbc_commonFaderCurveCustomizer.gridx = 0;
		gbc_commonFaderCurveCustomizer.gridy = 0;
		add(commonFaderCurveCustomizer, gbc_commonFaderCurveCustomizer);

		// Holds the exponent label and slider; its weights let it fill the remaining width and
		// height.
		JPanel panelArrayCurve = new JPanel();
		GridBagConstraints gbc_panelArrayCurve = new GridBagConstraints();
		gbc_panelArrayCurve.weighty = 1.0;
		gbc_panelArrayCurve.weightx = 1.0;
		gbc_panelArrayCurve.fill = GridBagConstraints.BOTH;
		gbc_panelArrayCurve.gridx = 0;
		gbc_panelArrayCurve.gridy = 1;
		add(panelArrayCurve, gbc_panelArrayCurve);
		GridBagLayout gbl_panelArrayCurve = new GridBagLayout();
		gbl_panelArrayCurve.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelArrayCurve.rowHeights = new int[] { 0, 0 };
		gbl_panelArrayCurve.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelArrayCurve.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelArrayCurve.setLayout(gbl_panelArrayCurve);

		JLabel lblExponent = new JLabel("Exponent:");
		GridBagConstraints gbc_lblExponent = new GridBagConstraints();
		gbc_lblExponent.insets = new Insets(4, 4, 0, 5);
		gbc_lblExponent.gridx = 0;
		gbc_lblExponent.gridy = 0;
		panelArrayCurve.add(lblExponent, gbc_lblExponent);

		this.sliderExponent = new JSlider();
		sliderExponent.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!refreshing)
					applyExponent();
			}
		});
		sliderExponent.setOpaque(false);
		GridBagConstraints gbc_sliderExponent = new GridBagConstraints();
		gbc_sliderExponent.fill = GridBagConstraints.HORIZONTAL;
		gbc_sliderExponent.weightx = 1.0;
		gbc_sliderExponent.gridx = 1;
		gbc_sliderExponent.gridy = 0;
		panelArrayCurve.add(sliderExponent, gbc_sliderExponent);

		initExponentialFaderCurveCustomizer();
	}

	/**
	 * Gets the customized {@link ExponentialFaderCurve}.
	 * 
	 * @return the customized {@link ExponentialFaderCurve}.
	 */
	public ExponentialFaderCurve getExponentialFaderCurve() {
		return exponentialFaderCurve;
	}

	/**
	 * Sets the {@link ExponentialFaderCurve} and updates the UI.
	 * 
	 * @param exponentialFaderCurve
	 *            the {@link ExponentialFaderCurve} to customize.
	 */
	public void setExponentialFaderCurve(ExponentialFaderCurve exponentialFaderCurve) {
		// The inner panel gets the same curve, so both parts edit one object, and each refresh
		// reads its own reference to it.
		this.exponentialFaderCurve = exponentialFaderCurve;
		commonFaderCurveCustomizer.setFaderCurve(exponentialFaderCurve);
		refresh();
	}

	// --------------------- Customizer ---------------------

	@Override
	public void setObject(Object bean) {
		// Throws ClassCastException for a bean that is not an ExponentialFaderCurve.
		setExponentialFaderCurve((ExponentialFaderCurve) bean);
	}

	// --------------------- Logic ---------------------

	/**
	 * Initializes the UI components.
	 */
	protected void initExponentialFaderCurveCustomizer() {

		// Sets the 0 to SLIDER_MAX range that both refresh and applyExponent assume.
		sliderExponent.setMinimum(0);
		sliderExponent.setMaximum(SLIDER_MAX);

	}

	/**
	 * Updates the UI.
	 */
	protected synchronized void refresh() {
		try {

			// Keeps the slider listener from calling applyExponent while refresh moves the slider.
			refreshing = true;

			float exponent = 1f;
			ExponentialFaderCurve efc = this.exponentialFaderCurve;
			if (efc != null) {
				exponent = efc.getExponent();
			}

			// Inverse of applyExponent: exponent 1, or no curve, gives 500; 0.5 gives round(250) =
			// 250; 2 gives 1000 - round(250) = 750; positive infinity gives 1000 - 0 = 1000. A
			// negative exponent comes out below 0 and is clamped to 0.
			int sliderValue = SLIDER_MAX / 2;
			if (exponent < 1f) {
				sliderValue = Math.round((exponent * SLIDER_MAX) / 2f);
			} else if (exponent > 1f) {
				sliderValue = SLIDER_MAX - Math.round((SLIDER_MAX / 2f) / exponent);
			}
			if (sliderValue < 0) {
				sliderValue = 0;
			}
			if (sliderValue > SLIDER_MAX) {
				sliderValue = SLIDER_MAX;
			}

			sliderExponent.setValue(sliderValue);

		} finally {
			refreshing = false;
		}
	}

	/**
	 * Applies the exponent to the model.
	 */
	protected void applyExponent() {

		ExponentialFaderCurve curve = this.exponentialFaderCurve;
		if (curve != null) {
			float oldExponent = curve.getExponent();

			// Steps become 0 to 1: slider 250 gives 0.25 and exponent 0.5, and 750 gives 0.75 and
			// exponent 1 / 0.5 = 2, while exactly 500 keeps exponent 1. Slider 0 gives exponent 0,
			// and slider 1000 divides by zero, which in float arithmetic gives positive infinity.
			float sliderValue = (float) sliderExponent.getValue() / (float) SLIDER_MAX;
			float newExponent = 1f;
			if (sliderValue < 0.5f) {
				newExponent = sliderValue * 2f;
			}
			if (sliderValue > 0.5f) {
				newExponent = 1f / ((1f - sliderValue) * 2f);
			}
			curve.setExponent(newExponent);

			firePropertyChange(PROPERTY_EXPONENT, oldExponent, newExponent);
		}
	}

	// --------------------- Getters ---------------------

	protected CommonFaderCurveCustomizer getCommonFaderCurveCustomizer() {
		return this.commonFaderCurveCustomizer;
	}

	protected JSlider getSliderExponent() {
		return sliderExponent;
	}
}
