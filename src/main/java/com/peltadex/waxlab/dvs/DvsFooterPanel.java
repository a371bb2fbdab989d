/*
 * Builds the strip along the bottom of the DVS view: an info label on the left and a zoom fader on
 * the right, both in a transparent sub-panel at the south edge. Moving the fader maps its position
 * linearly into the zoom range of the WaxLabDvsPanel given through setDvsPanel and applies it
 * there. With no panel set, fader changes are ignored. View settings give the background paint,
 * label color and font, and the fader width. paintComponent fills with that paint when the panel
 * is opaque.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.media.control.FaderSlider;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DvsFooterPanel extends JPanel {

    private static final long serialVersionUID = -4257031351154864794L;

    /**
     * Put into the label by refresh, which runs on each setDvsPanel call. Until then the label
     * shows its constructor text.
     */
    private static final String FOOTER_INFO_TEXT = "footer-site.example";

    private WaxLabDvsPanel dvsPanel;
    private WaxLabViewSettings viewSettings;
    private Paint backPaint;
    private JLabel lblFooterInfo;
    private FaderSlider zoomFaderSlider;

    /**
     * Create the panel.
     */
    public DvsFooterPanel() {
        setLayout(new BorderLayout(0, 0));

        JPanel panelSouth = new JPanel();
        // Transparent so the footer's own backPaint shows behind the label and fader.
        panelSouth.setOpaque(false);
        add(panelSouth, BorderLayout.SOUTH);
        GridBagLayout gbl_panelSouth = new GridBagLayout();
        // The label column is at least 60 pixels wide. The slider column takes the slider's
        // preferred width.
        gbl_panelSouth.columnWidths = new int[] { 60, 0 };
        gbl_panelSouth.rowHeights = new int[] { 16, 0 };
        gbl_panelSouth.columnWeights = new double[] { 0.0, 0.0 };
        gbl_panelSouth.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        panelSouth.setLayout(gbl_panelSouth);

        lblFooterInfo = new JLabel("Footer Info");
        GridBagConstraints gbc_lblFooterInfo = new GridBagConstraints();
        // The label takes all spare width and stretches horizontally, which pushes the fader to
        // the right edge.
        gbc_lblFooterInfo.weightx = 1.0;
        gbc_lblFooterInfo.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblFooterInfo.anchor = GridBagConstraints.WEST;
        gbc_lblFooterInfo.gridx = 0;
        gbc_lblFooterInfo.gridy = 0;
        panelSouth.add(lblFooterInfo, gbc_lblFooterInfo);

        zoomFaderSlider = new FaderSlider();
        zoomFaderSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                handleZoomFaderChanged(e);
            }
        });

        // A starting size only; refreshViewSettings later replaces the width from the view
        // settings.
        zoomFaderSlider.setPreferredSize(new Dimension(80, 14));
        zoomFaderSlider.setToolTipText("Zoom");
        zoomFaderSlider.setOpaque(false);
        GridBagConstraints gbc_zoomFaderSlider = new GridBagConstraints();
        gbc_zoomFaderSlider.insets = new Insets(0, 5, 0, 5);
        gbc_zoomFaderSlider.fill = GridBagConstraints.BOTH;
        gbc_zoomFaderSlider.gridx = 1;
        gbc_zoomFaderSlider.gridy = 0;
        panelSouth.add(zoomFaderSlider, gbc_zoomFaderSlider);
    }

    protected JLabel getLblFooterInfo() {
        return lblFooterInfo;
    }

    public WaxLabDvsPanel getDvsPanel() {
        return dvsPanel;
    }

    public void setDvsPanel(WaxLabDvsPanel dvsPanel) {
        this.dvsPanel = dvsPanel;
        refresh();
    }

    public void refresh() {

        lblFooterInfo.setText(FOOTER_INFO_TEXT);

    }

    public WaxLabViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(WaxLabViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        refreshViewSettings();
    }

    /**
     * Uses the general DVS background rather than the deck background, and a null getter result
     * leaves that property unchanged.
     */
    public void refreshViewSettings() {

        WaxLabViewSettings viewSettings = getViewSettings();
        if (viewSettings == null) {
            return;
        }

        Paint paint = viewSettings.getDvsBackground();
        if (paint != null) {
            setBackPaint(paint);
        }

        Color col = viewSettings.getDvsFooterColor();
        if (col != null) {
            lblFooterInfo.setForeground(col);
        }

        Font font = viewSettings.getDvsFooterFont();
        if (font != null) {
            lblFooterInfo.setFont(font);
        }

        // Clearing the explicit size makes getPreferredSize return the slider's computed size. Its
        // height is kept and only the width is taken from the settings.
        zoomFaderSlider.setPreferredSize(null);
        Dimension dim = zoomFaderSlider.getPreferredSize();
        if (dim != null) {
            dim.width = viewSettings.getDvsZoomSliderWidth();
            zoomFaderSlider.setPreferredSize(dim);
        }
    }

    public Paint getBackPaint() {
        return backPaint;
    }

    public void setBackPaint(Paint backPaint) {
        this.backPaint = backPaint;
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        /*
         * Only fill color if this panel is opaque.
         */
        if (isOpaque()) {
            Paint p = backPaint;
            if (p != null) {
                g2d.setPaint(p);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
        }
    }

    protected FaderSlider getZoomFaderSlider() {
        return zoomFaderSlider;
    }

    /**
     * Ignores changes while no DVS panel is set, so moving the fader early has no lasting effect.
     */
    protected void handleZoomFaderChanged(ChangeEvent e) {

        WaxLabDvsPanel dvsPanel = this.dvsPanel;
        if (dvsPanel == null) {
            return;
        }

        int val = zoomFaderSlider.getValue();
        int min = zoomFaderSlider.getMinimum();
        int max = zoomFaderSlider.getMaximum();
        // Normalizes the fader to 0..1 and interpolates. For example, value 25 in 0..100 gives
        // 0.25, and with a zoom range of 1 to 5 the rate is 1 + 4 × 0.25 = 2.0.
        double normVal = (double) (val - min) / (max - min);

        double minZoom = dvsPanel.getMinZoomRate();
        double maxZoom = dvsPanel.getMaxZoomRate();

        double zoomRate = minZoom + (maxZoom - minZoom) * normVal;

        dvsPanel.setZoomRate(zoomRate);
    }

}
