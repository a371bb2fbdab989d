package com.dravivik.util.media.picture;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The control strip above the slide show viewer: whether pictures keep their proportions, and how
 * long the cross-fade takes. It sets them on the viewer of the PictureMediaPlayerPanel that holds
 * it; the controls start at the viewer's defaults.
 */
public class SlideShowControlPanel extends JPanel {
	private static final long serialVersionUID = 6213480916625407312L;

	private final JCheckBox checkBoxProportional = new JCheckBox("Keep Proportions", true);
	private final JSpinner spinnerTransition = new JSpinner(new SpinnerNumberModel(SlideShowViewerPanel.DEFAULT_TRANSITION_MILLIS, 0, 60000, 250));

	public SlideShowControlPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		add(checkBoxProportional);
		add(new JLabel("Fade (ms):"));
		add(spinnerTransition);
		checkBoxProportional.addItemListener(e -> apply());
		spinnerTransition.addChangeListener(e -> apply());
	}

	protected void apply() {
		Container parent = getParent();
		if (!(parent instanceof PictureMediaPlayerPanel)) return;
		SlideShowViewerPanel viewer = ((PictureMediaPlayerPanel) parent).getSlideShowViewerPanel();
		viewer.setProportial(checkBoxProportional.isSelected());
		viewer.setTransitionMillis(((Number) spinnerTransition.getValue()).intValue());
		// the buffer is painted again with the new proportions
		viewer.prepareBuffer();
		viewer.repaint();
	}
}
