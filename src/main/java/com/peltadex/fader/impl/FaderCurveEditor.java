package com.peltadex.fader.impl;

import com.dravivik.util.Tools;
import com.peltadex.fader.FaderCurve;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Edits a fader curve: the curve type, the customizer of that type (name, cut-in, decay and the
 * type's own settings) and a preview of the curve.
 */
public class FaderCurveEditor extends JPanel {

	private static final long serialVersionUID = 2817055137372648203L;

	/**
	 * Number of samples taken when a curve is turned into an array curve.
	 */
	private static final int ARRAY_SAMPLES = 11;

	private FaderCurve faderCurve;
	private Color curveColor = Color.BLUE;
	private boolean curveReverse;
	/**
	 * Set while refresh() fills the type box, so its item events do not change the curve type.
	 */
	private boolean refreshing;

	private JComboBox comboBoxType;
	private JPanel panelCustomizer;
	private FaderCurveViewer faderCurveViewer;

	private final PropertyChangeListener customizerHandler = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			refreshViewer();
		}
	};

	public FaderCurveEditor() {
		super(new BorderLayout(4, 4));

		JPanel panelType = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		panelType.add(new JLabel("Type:")); //$NON-NLS-1$
		comboBoxType = new JComboBox();
		for (int i = 0; i < FaderCurveUtil.CURVE_TYPES.length; i++) {
			comboBoxType.addItem(FaderCurveUtil.CURVE_TYPES[i].getSimpleName());
		}
		comboBoxType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing && e.getStateChange() == ItemEvent.SELECTED) {
					applyType();
				}
			}
		});
		panelType.add(comboBoxType);
		add(panelType, BorderLayout.NORTH);

		panelCustomizer = new JPanel(new BorderLayout());
		panelCustomizer.setPreferredSize(new Dimension(260, 160));
		add(panelCustomizer, BorderLayout.CENTER);

		faderCurveViewer = new FaderCurveViewer();
		faderCurveViewer.setPreferredSize(new Dimension(160, 160));
		faderCurveViewer.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(faderCurveViewer, BorderLayout.EAST);
	}

	public FaderCurve getFaderCurve() {
		return faderCurve;
	}

	public void setFaderCurve(FaderCurve faderCurve) {
		setFaderCurve(faderCurve, true);
	}

	/**
	 * @param refresh
	 *            whether the type box and the customizer are rebuilt for the curve; false when the
	 *            customizer itself handed the curve in, so its fields keep what is being typed.
	 */
	public void setFaderCurve(FaderCurve faderCurve, boolean refresh) {
		this.faderCurve = faderCurve;
		if (refresh) {
			refresh();
		}
		refreshViewer();
	}

	/**
	 * Replaces the curve by a new one of the type chosen in the type box. Name, cut-in and decay
	 * carry over; an array curve samples the old curve's volumes instead and keeps its own
	 * cut-in 0 and decay 1, so cut-in and decay do not apply twice.
	 */
	@SuppressWarnings("rawtypes")
	protected void applyType() {
		final int index = comboBoxType.getSelectedIndex();
		if (index < 0 || index >= FaderCurveUtil.CURVE_TYPES.length) {
			return;
		}
		final Class type = FaderCurveUtil.CURVE_TYPES[index];
		final FaderCurve oldCurve = faderCurve;
		if (oldCurve != null && oldCurve.getClass() == type) {
			return;
		}
		final AbstractFaderCurve curve;
		if (type == ArrayFaderCurve.class) {
			curve = new ArrayFaderCurve(oldCurve != null ? oldCurve : new LinearFaderCurve(), ARRAY_SAMPLES);
		} else {
			try {
				curve = (AbstractFaderCurve) Tools.newInstance(type);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
		if (oldCurve instanceof AbstractFaderCurve) {
			final AbstractFaderCurve afc = (AbstractFaderCurve) oldCurve;
			curve.setName(afc.getName());
			if (type != ArrayFaderCurve.class) {
				curve.setCutIn(afc.getCutIn());
				curve.setDecay(afc.getDecay());
			}
		}
		setFaderCurve(curve, true);
	}

	/**
	 * Selects the curve's type and shows the customizer that fits it.
	 */
	protected void refresh() {
		try {
			refreshing = true;
			final FaderCurve curve = faderCurve;
			int index = -1;
			for (int i = 0; curve != null && i < FaderCurveUtil.CURVE_TYPES.length; i++) {
				if (FaderCurveUtil.CURVE_TYPES[i] == curve.getClass()) {
					index = i;
				}
			}
			comboBoxType.setSelectedIndex(index);

			panelCustomizer.removeAll();
			Component customizer = null;
			if (curve instanceof ExponentialFaderCurve) {
				customizer = new ExponentialFaderCurveCustomizer();
			} else if (curve instanceof ArrayFaderCurve) {
				final ArrayFaderCurveCustomizer acc = new ArrayFaderCurveCustomizer();
				acc.setFaderCurveEditor(this);
				customizer = acc;
			} else if (curve instanceof AbstractFaderCurve) {
				customizer = new CommonFaderCurveCustomizer();
			}
			if (customizer != null) {
				((Customizer) customizer).setObject(curve);
				customizer.addPropertyChangeListener(customizerHandler);
				panelCustomizer.add(customizer, BorderLayout.NORTH);
			} else if (curve != null) {
				panelCustomizer.add(new JLabel(curve.toString()), BorderLayout.NORTH);
			}
			panelCustomizer.revalidate();
			panelCustomizer.repaint();
		} finally {
			refreshing = false;
		}
	}

	protected void refreshViewer() {
		faderCurveViewer.removeAllFaderCurves();
		FaderCurve curve = faderCurve;
		if (curve != null) {
			if (curveReverse) {
				curve = FaderCurveUtil.getReversedFaderCurve(curve);
			}
			faderCurveViewer.addFaderCurve(curve, curveColor);
		}
		faderCurveViewer.repaint();
	}

	public void setCurveColor(Color curveColor) {
		this.curveColor = curveColor;
		refreshViewer();
	}

	/**
	 * @param curveOrientation
	 *            {@link FaderCurveViewer#LEFT_RIGHT} or {@link FaderCurveViewer#BOTTOM_UP}.
	 */
	public void setCurveOrientation(int curveOrientation) {
		faderCurveViewer.setOrientation(curveOrientation);
		faderCurveViewer.repaint();
	}

	public void setCurveReverse(boolean curveReverse) {
		this.curveReverse = curveReverse;
		refreshViewer();
	}

	public void setCurveVisible(boolean curveVisible) {
		faderCurveViewer.setVisible(curveVisible);
	}

	protected JComboBox getComboBoxType() {
		return comboBoxType;
	}

	protected FaderCurveViewer getFaderCurveViewer() {
		return faderCurveViewer;
	}
}
