/*
 * Builds a modal dialog that hosts a caller-supplied configuration component above a centred
 * Apply/Cancel button row. Apply, Cancel, Enter and Escape each end the dialog by setting the
 * confirmed flag and disposing it. Because the dialog is modal, the caller passes its component to
 * setConfigPanel, shows the dialog, and reads isConfirmed once the show call returns. The key
 * bindings are registered on the panel that holds the config component, so that panel has to exist
 * before they are set up.
 */
package com.peltadex.waxlab.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class WaxLabLineConfigDialog extends JDialog {

  private static final long serialVersionUID = 2651878747106931830L;
  /**
   * The flag starts false and only actionConfirm sets it true. Closing through the window frame
   * runs neither action, so the flag keeps its last value, which is false on a new dialog.
   */
  private boolean confirmed;
  private JPanel panelCenter;
  private JPanel panelConfig;
  private JButton btnApply;
  private JButton btnCancel;

  /**
   * Enter goes through doClick on the Apply button, so keyboard confirmation runs the same
   * listener as a mouse click.
   */
  protected class ConfirmDialogAction extends AbstractAction {
    private static final long serialVersionUID = 4624947620402290898L;
    /**
     * The action key for this action.
     */
    public static final String ACTION_KEY = "ConfirmDialogAction";

    @Override
    public void actionPerformed(ActionEvent e) {
      getBtnApply().doClick();
    }
  }

  /**
   * Escape calls actionCancel directly instead of clicking the Cancel button.
   */
  protected class CancelDialogAction extends AbstractAction {

    private static final long serialVersionUID = 2711125915452354579L;
    /**
     * The action key for this action.
     */
    public static final String ACTION_KEY = "CancelDialogAction";

    @Override
    public void actionPerformed(ActionEvent e) {
      actionCancel();
    }
  }

  /**
   * Create a modal dialog specifying the parent Frame when the dialog is
   * launched from a frame.
   * 
   * @param owner
   *          Frame from which the dialog is shown.
   * @throws HeadlessException
   *           if <code>GraphicsEnvironment.isHeadless</code> returns
   *           <code>true</code>.
   */
  public WaxLabLineConfigDialog(Frame owner) throws HeadlessException {
    super(owner);
    // Modality makes setVisible(true) block the caller until dispose runs in actionConfirm or
    // actionCancel.
    setModal(true);
    setResizable(true);

    JPanel panelSouth = new JPanel();
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
    GridBagLayout gbl_panelSouth = new GridBagLayout();
    gbl_panelSouth.columnWidths = new int[] { 0, 0 };
    gbl_panelSouth.rowHeights = new int[] { 0, 0 };
    gbl_panelSouth.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gbl_panelSouth.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
    panelSouth.setLayout(gbl_panelSouth);

    JPanel panelActions = new JPanel();
    GridBagConstraints gbc_panelActions = new GridBagConstraints();
    gbc_panelActions.insets = new Insets(4, 4, 4, 4);
    // With a positive weight and no fill, the button row keeps its natural size and sits centred
    // across the dialog's width.
    gbc_panelActions.weightx = 1.0;
    gbc_panelActions.gridx = 0;
    gbc_panelActions.gridy = 0;
    panelSouth.add(panelActions, gbc_panelActions);
    GridBagLayout gbl_panelActions = new GridBagLayout();
    gbl_panelActions.columnWidths = new int[] { 0, 0, 0 };
    gbl_panelActions.rowHeights = new int[] { 0, 0 };
    gbl_panelActions.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
    gbl_panelActions.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    panelActions.setLayout(gbl_panelActions);

    btnApply = new JButton("Apply");
    btnApply.setToolTipText("Confirm dialog");
    btnApply.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionConfirm();
      }
    });
    GridBagConstraints gbc_btnApply = new GridBagConstraints();
    gbc_btnApply.insets = new Insets(4, 4, 4, 4);
    gbc_btnApply.gridx = 0;
    gbc_btnApply.gridy = 0;
    panelActions.add(btnApply, gbc_btnApply);

    btnCancel = new JButton("Cancel");
    btnCancel.setToolTipText("Cancel dialog");
    btnCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionCancel();
      }
    });
    GridBagConstraints gbc_btnCancel = new GridBagConstraints();
    gbc_btnCancel.insets = new Insets(4, 4, 4, 4);
    gbc_btnCancel.gridx = 1;
    gbc_btnCancel.gridy = 0;
    panelActions.add(btnCancel, gbc_btnCancel);

    panelCenter = new JPanel();
    getContentPane().add(panelCenter, BorderLayout.CENTER);
    GridBagLayout gbl_panelCenter = new GridBagLayout();
    gbl_panelCenter.columnWidths = new int[] { 0, 0 };
    gbl_panelCenter.rowHeights = new int[] { 0, 0 };
    gbl_panelCenter.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gbl_panelCenter.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    panelCenter.setLayout(gbl_panelCenter);

    panelConfig = new JPanel();
    GridBagConstraints gbc_panelConfig = new GridBagConstraints();
    gbc_panelConfig.insets = new Insets(4, 4, 4, 4);
    gbc_panelConfig.weighty = 1.0;
    gbc_panelConfig.weightx = 1.0;
    // Fill BOTH with both weights at 1.0 lets the config panel take all the space the dialog gives
    // the centre area when it is resized.
    gbc_panelConfig.fill = GridBagConstraints.BOTH;
    gbc_panelConfig.gridx = 0;
    gbc_panelConfig.gridy = 0;
    panelCenter.add(panelConfig, gbc_panelConfig);
    // A one-row GridLayout stretches the single child added by setConfigPanel over the whole
    // panel.
    panelConfig.setLayout(new GridLayout(1, 0, 0, 0));

    // This call must come after panelConfig is created, because both key-binding setups read it
    // through getPanelConfig.
    initWaxLabLineConfigDialog();
  }

  /**
   * Subclasses may override this, but it runs inside the constructor, so an override runs before
   * the subclass's own field initializers.
   */
  protected void initWaxLabLineConfigDialog() {
    initActionMap();
    initInputMap();
  }

  protected JPanel getPanelConfig() {
    return panelConfig;
  }

  protected void actionConfirm() {
    // The flag is set before dispose, so it already holds the result when the modal show call
    // returns to the caller.
    setConfirmed(true);
    dispose();
  }

  protected void actionCancel() {
    setConfirmed(false);
    dispose();
  }

  public void setConfigPanel(JComponent comp) {
    // Clearing first keeps at most one hosted component, and passing null simply leaves the panel
    // empty.
    panelConfig.removeAll();
    if (comp != null) {
      panelConfig.add(comp);
    }
  }

  protected void initActionMap() {
    ActionMap actionMap = getPanelConfig().getActionMap();
    if (actionMap == null) {
      return;
    }
    // These keys match the entries initInputMap puts in the input map, so the action map has to be
    // filled for the keystrokes to do anything.
    actionMap.put(ConfirmDialogAction.ACTION_KEY, new ConfirmDialogAction());
    actionMap.put(CancelDialogAction.ACTION_KEY, new CancelDialogAction());
  }

  protected void initInputMap() {
    InputMap inputMap = getPanelConfig()
        .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    if (inputMap == null) {
      return;
    }
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        ConfirmDialogAction.ACTION_KEY);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        CancelDialogAction.ACTION_KEY);

  }

  /**
   * @return the confirmed
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * @param confirmed
   *          the confirmed to set
   */
  public void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }

  /**
   * @return the btnApply
   */
  protected JButton getBtnApply() {
    return btnApply;
  }

  protected JButton getBtnCancel() {
    return btnCancel;
  }

}
