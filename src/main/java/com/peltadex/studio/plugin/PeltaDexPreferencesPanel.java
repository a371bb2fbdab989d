/*
 * Edits a PeltaDexPreferences object through three titled sections stacked in one grid column:
 * class preloading, default-project startup options, and the running Java version with a wizard
 * button. Values move in two directions. setPeltaDexPreferences binds an object and calls refresh
 * to push its values into the controls. Each checkbox, radio and path-field listener calls apply,
 * which reads every control and writes the whole set back. The refreshing flag keeps the two
 * directions apart, and checkEnableDefaultProject keeps dependent controls enabled only when the
 * load checkbox, and for the path also the default-project radio, allow it.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.Platform;
import com.peltadex.studio.view.StudioPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Preferences editor for PeltaDexPreferences. Every control writes straight back to the bound
 * preferences object on each change, so there is no separate OK or apply step. refresh() copies
 * values in the other direction.
 */
public class PeltaDexPreferencesPanel extends JPanel
{
  private static final long serialVersionUID = 2236007983825563321L;

  /**
   * Bound target, null until setPeltaDexPreferences is called. While it is null, apply returns
   * without writing, so changes made to controls before binding are not stored.
   */
  private PeltaDexPreferences peltaDexPreferences;

  /**
   * True only while refresh runs. Swing fires item and document events for programmatic
   * setSelected and setText. Without this guard, each value refresh sets would call apply, which
   * would copy stale values from controls not yet refreshed back into the preferences.
   */
  private boolean refreshing = false;

  private JCheckBox chckbxPreloadClasses;

  private JTextField textFieldDefaultProject;

  private JButton btnBrowseProject;

  private JRadioButton rdbtnDefaultProject;

  private JRadioButton rdbtnLastProject;

  private JRadioButton rdbtnEmptyProject;

  private JRadioButton rdbtnNone;

  private JCheckBox chckbxLoadDefaultProject;

  private JCheckBox chckbxAutostartDefaultProject;

  private JPanel panelJavaRuntime;

  private JLabel lblJavaVersion;

  private JLabel lblVersioninfo;

  private JButton btnRealtimeWizard;

  /**
   * Create the panel.
   */
  public PeltaDexPreferencesPanel()
  {
    // One column and three rows: Studio options at row 0, default project at row 1 and Java
    // runtime at row 2. Each section uses weightx 1.0 and fill BOTH so it stretches across the
    // panel width.
    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[] { 0, 0 };
    gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
    gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
    setLayout(gridBagLayout);

    JPanel panelStudio = new JPanel();
    panelStudio.setBorder(
        new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Wax Monster Studio", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    GridBagConstraints gbc_panelStudio = new GridBagConstraints();
    gbc_panelStudio.weightx = 1.0;
    gbc_panelStudio.insets = new Insets(4, 4, 5, 4);
    gbc_panelStudio.fill = GridBagConstraints.BOTH;
    gbc_panelStudio.gridx = 0;
    gbc_panelStudio.gridy = 0;
    add(panelStudio, gbc_panelStudio);
    GridBagLayout gbl_panelStudio = new GridBagLayout();
    gbl_panelStudio.columnWidths = new int[] { 0, 0 };
    gbl_panelStudio.rowHeights = new int[] { 0, 0 };
    gbl_panelStudio.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gbl_panelStudio.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    panelStudio.setLayout(gbl_panelStudio);

    chckbxPreloadClasses = new JCheckBox("Preload classes");
    // Like the other preference controls, a change is stored through apply only when refresh is
    // not setting it.
    chckbxPreloadClasses.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    chckbxPreloadClasses.setToolTipText("Preload classes at startup ?");
    GridBagConstraints gbc_chckbxPreloadClasses = new GridBagConstraints();
    gbc_chckbxPreloadClasses.insets = new Insets(4, 4, 4, 4);
    gbc_chckbxPreloadClasses.gridx = 0;
    gbc_chckbxPreloadClasses.gridy = 0;
    panelStudio.add(chckbxPreloadClasses, gbc_chckbxPreloadClasses);

    JPanel panelDefaultProject = new JPanel();
    panelDefaultProject
        .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Default Project", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    GridBagConstraints gbc_panelDefaultProject = new GridBagConstraints();
    gbc_panelDefaultProject.insets = new Insets(4, 4, 5, 4);
    gbc_panelDefaultProject.weightx = 1.0;
    gbc_panelDefaultProject.fill = GridBagConstraints.BOTH;
    gbc_panelDefaultProject.gridx = 0;
    gbc_panelDefaultProject.gridy = 1;
    add(panelDefaultProject, gbc_panelDefaultProject);
    GridBagLayout gbl_panelDefaultProject = new GridBagLayout();
    gbl_panelDefaultProject.columnWidths = new int[] { 0, 0 };
    gbl_panelDefaultProject.rowHeights = new int[] { 0, 0, 0, 0 };
    gbl_panelDefaultProject.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gbl_panelDefaultProject.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
    panelDefaultProject.setLayout(gbl_panelDefaultProject);

    chckbxLoadDefaultProject = new JCheckBox("Load default project:");
    // checkEnableDefaultProject is called outside the refreshing guard, so enabling follows this
    // box even when refresh sets it.
    chckbxLoadDefaultProject.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
        checkEnableDefaultProject();
      }
    });
    GridBagConstraints gbc_chckbxLoadDefaultProject = new GridBagConstraints();
    gbc_chckbxLoadDefaultProject.insets = new Insets(4, 4, 0, 0);
    gbc_chckbxLoadDefaultProject.anchor = GridBagConstraints.WEST;
    gbc_chckbxLoadDefaultProject.gridx = 0;
    gbc_chckbxLoadDefaultProject.gridy = 0;
    panelDefaultProject.add(chckbxLoadDefaultProject, gbc_chckbxLoadDefaultProject);

    JPanel panel = new JPanel();
    GridBagConstraints gbc_panel = new GridBagConstraints();
    gbc_panel.weightx = 1.0;
    // The left inset of 20 indents the radio group under the load checkbox, which controls whether
    // the group is enabled.
    gbc_panel.insets = new Insets(4, 20, 5, 4);
    gbc_panel.fill = GridBagConstraints.BOTH;
    gbc_panel.gridx = 0;
    gbc_panel.gridy = 1;
    panelDefaultProject.add(panel, gbc_panel);
    GridBagLayout gbl_panel = new GridBagLayout();
    gbl_panel.columnWidths = new int[] { 0, 0, 0, 0 };
    gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
    gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    panel.setLayout(gbl_panel);

    rdbtnNone = new JRadioButton("None");
    // The four radios share a ButtonGroup, so one click deselects the old radio and selects the
    // new one, and both changes fire item events. apply can therefore run more than once per
    // click. Each run reads every radio, so the last run stores the final choice.
    rdbtnNone.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    GridBagConstraints gbc_rdbtnNone = new GridBagConstraints();
    gbc_rdbtnNone.insets = new Insets(0, 0, 4, 5);
    gbc_rdbtnNone.anchor = GridBagConstraints.WEST;
    gbc_rdbtnNone.gridx = 0;
    gbc_rdbtnNone.gridy = 0;
    panel.add(rdbtnNone, gbc_rdbtnNone);

    rdbtnEmptyProject = new JRadioButton("Empty project");
    rdbtnEmptyProject.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    GridBagConstraints gbc_rdbtnEmptyProject = new GridBagConstraints();
    gbc_rdbtnEmptyProject.insets = new Insets(0, 0, 4, 5);
    gbc_rdbtnEmptyProject.anchor = GridBagConstraints.WEST;
    gbc_rdbtnEmptyProject.gridx = 0;
    gbc_rdbtnEmptyProject.gridy = 1;
    panel.add(rdbtnEmptyProject, gbc_rdbtnEmptyProject);

    rdbtnLastProject = new JRadioButton("Last project");
    rdbtnLastProject.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    GridBagConstraints gbc_rdbtnLastProject = new GridBagConstraints();
    gbc_rdbtnLastProject.insets = new Insets(0, 0, 4, 5);
    gbc_rdbtnLastProject.anchor = GridBagConstraints.WEST;
    gbc_rdbtnLastProject.gridx = 0;
    gbc_rdbtnLastProject.gridy = 2;
    panel.add(rdbtnLastProject, gbc_rdbtnLastProject);

    rdbtnDefaultProject = new JRadioButton("Default project:");
    // This listener also fires when another radio deselects this one. That lets
    // checkEnableDefaultProject disable the path field and browse button again.
    rdbtnDefaultProject.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
        checkEnableDefaultProject();
      }
    });
    GridBagConstraints gbc_rdbtnDefaultProject = new GridBagConstraints();
    gbc_rdbtnDefaultProject.insets = new Insets(0, 0, 0, 5);
    gbc_rdbtnDefaultProject.anchor = GridBagConstraints.WEST;
    gbc_rdbtnDefaultProject.gridx = 0;
    gbc_rdbtnDefaultProject.gridy = 3;
    panel.add(rdbtnDefaultProject, gbc_rdbtnDefaultProject);

    // Sits in column 1 of row 3 with weightx 1.0, so it takes the spare width between the
    // default-project radio and the browse button.
    textFieldDefaultProject = new JTextField();
    GridBagConstraints gbc_textFieldDefaultProject = new GridBagConstraints();
    gbc_textFieldDefaultProject.insets = new Insets(0, 0, 0, 5);
    gbc_textFieldDefaultProject.weightx = 1.0;
    gbc_textFieldDefaultProject.fill = GridBagConstraints.BOTH;
    gbc_textFieldDefaultProject.gridx = 1;
    gbc_textFieldDefaultProject.gridy = 3;
    panel.add(textFieldDefaultProject, gbc_textFieldDefaultProject);
    textFieldDefaultProject.setColumns(10);

    btnBrowseProject = new JButton("");
    // The button does not call apply itself. Writing the chosen file into the path field triggers
    // the field's document listener, which stores it.
    btnBrowseProject.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionBrowseDefaultProject();
      }
    });
    btnBrowseProject.setToolTipText("Browse...");
    btnBrowseProject.setMargin(new Insets(2, 2, 2, 2));
    // The icon is loaded from the classpath next to this package.
    btnBrowseProject.setIcon(new ImageIcon(PeltaDexPreferencesPanel.class.getResource("/com/peltadex/studio/plugin/icons/file_explorer.gif")));
    GridBagConstraints gbc_btnBrowseProject = new GridBagConstraints();
    gbc_btnBrowseProject.gridx = 2;
    gbc_btnBrowseProject.gridy = 3;
    panel.add(btnBrowseProject, gbc_btnBrowseProject);

    chckbxAutostartDefaultProject = new JCheckBox("Auto-Start default project");
    // Autostart is stored independently of the radio choice. Only its enabled state depends on the
    // load checkbox.
    chckbxAutostartDefaultProject.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    chckbxAutostartDefaultProject.setToolTipText("Automatically start default project ?");
    GridBagConstraints gbc_chckbxAutostartDefaultProject = new GridBagConstraints();
    gbc_chckbxAutostartDefaultProject.insets = new Insets(4, 4, 4, 0);
    gbc_chckbxAutostartDefaultProject.anchor = GridBagConstraints.WEST;
    gbc_chckbxAutostartDefaultProject.gridx = 0;
    gbc_chckbxAutostartDefaultProject.gridy = 2;
    panelDefaultProject.add(chckbxAutostartDefaultProject, gbc_chckbxAutostartDefaultProject);

    panelJavaRuntime = new JPanel();
    panelJavaRuntime
        .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Java Runtime", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    GridBagConstraints gbc_panelJavaRuntime = new GridBagConstraints();
    gbc_panelJavaRuntime.insets = new Insets(4, 4, 5, 4);
    gbc_panelJavaRuntime.weightx = 1.0;
    gbc_panelJavaRuntime.fill = GridBagConstraints.BOTH;
    gbc_panelJavaRuntime.gridx = 0;
    gbc_panelJavaRuntime.gridy = 2;
    add(panelJavaRuntime, gbc_panelJavaRuntime);
    GridBagLayout gbl_panelJavaRuntime = new GridBagLayout();
    gbl_panelJavaRuntime.columnWidths = new int[] { 0, 0, 0, 0 };
    gbl_panelJavaRuntime.rowHeights = new int[] { 0, 0 };
    gbl_panelJavaRuntime.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gbl_panelJavaRuntime.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    panelJavaRuntime.setLayout(gbl_panelJavaRuntime);

    // Created here but placed in column 2 of the runtime row, after the two labels.
    btnRealtimeWizard = new JButton("Runtime Wizard");
    btnRealtimeWizard.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionJavaRuntimeWizard();
      }
    });

    lblJavaVersion = new JLabel("Java Version:");
    GridBagConstraints gbc_lblJavaVersion = new GridBagConstraints();
    gbc_lblJavaVersion.anchor = GridBagConstraints.WEST;
    gbc_lblJavaVersion.insets = new Insets(4, 4, 5, 5);
    gbc_lblJavaVersion.gridx = 0;
    gbc_lblJavaVersion.gridy = 0;
    panelJavaRuntime.add(lblJavaVersion, gbc_lblJavaVersion);

    // The initial text is overwritten with the running VM's name and version in
    // initPeltaDexPreferencesPanel.
    lblVersioninfo = new JLabel("VersionInfo");
    GridBagConstraints gbc_lblVersioninfo = new GridBagConstraints();
    gbc_lblVersioninfo.anchor = GridBagConstraints.WEST;
    gbc_lblVersioninfo.fill = GridBagConstraints.HORIZONTAL;
    gbc_lblVersioninfo.weightx = 1.0;
    gbc_lblVersioninfo.insets = new Insets(4, 4, 5, 5);
    gbc_lblVersioninfo.gridx = 1;
    gbc_lblVersioninfo.gridy = 0;
    panelJavaRuntime.add(lblVersioninfo, gbc_lblVersioninfo);
    btnRealtimeWizard.setMargin(new Insets(2, 4, 2, 4));
    GridBagConstraints gbc_btnRealtimeWizard = new GridBagConstraints();
    gbc_btnRealtimeWizard.insets = new Insets(4, 4, 5, 5);
    gbc_btnRealtimeWizard.gridx = 2;
    gbc_btnRealtimeWizard.gridy = 0;
    panelJavaRuntime.add(btnRealtimeWizard, gbc_btnRealtimeWizard);
    // Runs last because it registers listeners on, groups and reads fields that are only assigned
    // above.
    initPeltaDexPreferencesPanel();
  }

  private void initPeltaDexPreferencesPanel()
  {
    // Every insertion or removal calls apply, so typing stores the full preference set once per
    // keystroke. The setText in refresh can fire both a removal and an insertion, and the guard
    // suppresses both.
    textFieldDefaultProject.getDocument().addDocumentListener(new DocumentListener()
    {
      @Override
      public void removeUpdate(DocumentEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }

      @Override
      public void insertUpdate(DocumentEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        if (!refreshing)
        {
          apply();
        }
      }
    });
    // Makes the four radios mutually exclusive, which apply relies on when it picks one type
    // value.
    ButtonGroup defProjectGroup = new ButtonGroup();
    defProjectGroup.add(getRdbtnNone());
    defProjectGroup.add(getRdbtnEmptyProject());
    defProjectGroup.add(getRdbtnLastProject());
    defProjectGroup.add(getRdbtnDefaultProject());
    // Runs before any preferences are bound. With the load box unchecked at this point, every
    // default-project control except that checkbox starts disabled.
    checkEnableDefaultProject();

    // Version Info
    String javaVersion = System.getProperty("java.version");
    // Shows the VM name and version joined by a comma, both read from standard system properties
    // of the running JVM.
    String javaVmName = System.getProperty("java.vm.name");
    lblVersioninfo.setText(javaVmName + ", " + javaVersion);
  }

  public PeltaDexPreferences getPeltaDexPreferences()
  {
    return peltaDexPreferences;
  }

  /**
   * Passing null unbinds the object. refresh then shows the defaults, and apply stops writing.
   */
  public void setPeltaDexPreferences(PeltaDexPreferences peltaDexPreferences)
  {
    this.peltaDexPreferences = peltaDexPreferences;

    refresh();
  }

  /**
   * refresh, apply and checkEnableDefaultProject reach controls through these protected getters,
   * not the fields directly.
   */
  protected JCheckBox getChckbxPreloadClasses()
  {
    return chckbxPreloadClasses;
  }

  /**
   * Null-safe: with nothing bound, the controls show preload on, load and autostart off, and an
   * empty path. Type -1 falls to the default branch, which selects the last-project radio.
   */
  protected void refresh()
  {
    // The finally clears the flag even if a preferences getter throws. Otherwise every later
    // change by the user would be ignored.
    try
    {
      refreshing = true;
      boolean preloadClasses = true;
      boolean loadDefaultProject = false;
      boolean autoStartDefaultProject = false;
      int defaultProjectType = -1;
      String defaultProjectPath = null;
      if (peltaDexPreferences != null)
      {
        preloadClasses = peltaDexPreferences.isPreloadClasses();

        loadDefaultProject = peltaDexPreferences.isLoadDefaultProject();
        autoStartDefaultProject = peltaDexPreferences.isAutoStartDefaultProject();
        defaultProjectType = peltaDexPreferences.getDefaultProjectType();
        defaultProjectPath = peltaDexPreferences.getDefaultProjectPath();
      }
      getChckbxPreloadClasses().setSelected(preloadClasses);
      getChckbxLoadDefaultProject().setSelected(loadDefaultProject);
      getChckbxAutostartDefaultProject().setSelected(autoStartDefaultProject);
      // A null path shows as an empty field. After the next apply, the preferences hold "" rather
      // than null.
      getTextFieldDefaultProject().setText(defaultProjectPath == null ? "" : defaultProjectPath);
      // 0 = none, 1 = empty, 3 = default; anything else selects the last project
      switch (defaultProjectType)
      {
        case 0:
        {
          getRdbtnNone().setSelected(true);
          break;
        }
        case 1:
        {
          getRdbtnEmptyProject().setSelected(true);
          break;
        }
        case 3:
        {
          getRdbtnDefaultProject().setSelected(true);
          break;
        }
        default:
        {
          getRdbtnLastProject().setSelected(true);
          break;
        }
      }
    } finally
    {
      refreshing = false;
    }
  }

  /**
   * Writes every field from the current control state, not only the one that changed, so any
   * listener can call it without knowing which control fired.
   */
  protected void apply()
  {
    if (peltaDexPreferences == null)
    {
      return;
    }
    peltaDexPreferences.setPreloadClasses(getChckbxPreloadClasses().isSelected());
    // The path is saved even while the path field is disabled, so choosing another radio keeps a
    // typed path for later.
    peltaDexPreferences.setDefaultProjectPath(getTextFieldDefaultProject().getText());

    // -1 remains only if no radio is selected. Example: a stored type of 2, or an unknown value
    // such as 7, makes refresh select the last-project radio. The next apply then writes 2, so
    // unknown types become 2 once any control changes.
    int defaultProjectType = -1;
    if (getRdbtnNone().isSelected())
    {
      defaultProjectType = 0;
    }
    if (getRdbtnEmptyProject().isSelected())
    {
      defaultProjectType = 1;
    }
    if (getRdbtnLastProject().isSelected())
    {
      defaultProjectType = 2;
    }
    if (getRdbtnDefaultProject().isSelected())
    {
      defaultProjectType = 3;
    }
    peltaDexPreferences.setDefaultProjectType(defaultProjectType);
    peltaDexPreferences.setLoadDefaultProject(getChckbxLoadDefaultProject().isSelected());
    peltaDexPreferences.setAutoStartDefaultProject(getChckbxAutostartDefaultProject().isSelected());
  }

  protected JButton getBtnBrowseProject()
  {
    return btnBrowseProject;
  }

  protected JTextField getTextFieldDefaultProject()
  {
    return textFieldDefaultProject;
  }

  protected JRadioButton getRdbtnDefaultProject()
  {
    return rdbtnDefaultProject;
  }

  protected JRadioButton getRdbtnLastProject()
  {
    return rdbtnLastProject;
  }

  protected JRadioButton getRdbtnEmptyProject()
  {
    return rdbtnEmptyProject;
  }

  protected JRadioButton getRdbtnNone()
  {
    return rdbtnNone;
  }

  protected JCheckBox getChckbxLoadDefaultProject()
  {
    return chckbxLoadDefaultProject;
  }

  protected JCheckBox getChckbxAutostartDefaultProject()
  {
    return chckbxAutostartDefaultProject;
  }

  /**
   * Derives enablement from current selections only and never reads the preferences. It is called
   * from init and from the listeners of the load checkbox and the default-project radio.
   */
  protected void checkEnableDefaultProject()
  {
    boolean loadDef = getChckbxLoadDefaultProject().isSelected();
    getRdbtnNone().setEnabled(loadDef);
    getRdbtnEmptyProject().setEnabled(loadDef);
    getRdbtnLastProject().setEnabled(loadDef);
    getRdbtnDefaultProject().setEnabled(loadDef);
    // The path field and browse button need both conditions. Example: load checked with
    // last-project selected enables the four radios and autostart but leaves the path field and
    // browse button disabled.
    getTextFieldDefaultProject().setEnabled(loadDef && getRdbtnDefaultProject().isSelected());
    getBtnBrowseProject().setEnabled(loadDef && getRdbtnDefaultProject().isSelected());
    getChckbxAutostartDefaultProject().setEnabled(loadDef);
  }

  protected void actionBrowseDefaultProject()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Select Default Project");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(new StudioPanel.StudioFileFilter());
    // Starts in the platform data directory when one is returned. Otherwise the chooser keeps its
    // own default directory.
    File dataDir = Platform.getInstance().getDataDir();
    if (dataDir != null)
    {
      chooser.setCurrentDirectory(dataDir);
    }
    int rc = chooser.showOpenDialog(this);
    // Cancel, closing the dialog or an error leaves both the path field and the preferences
    // unchanged.
    if (rc != JFileChooser.APPROVE_OPTION)
    {
      return;
    }
    File file = chooser.getSelectedFile();
    String path = file == null ? null : file.getPath();
    // This setText runs outside refresh, so the document listener calls apply and the chosen path
    // is stored at once.
    getTextFieldDefaultProject().setText(path == null ? "" : path);
  }

  protected JLabel getLblVersioninfo()
  {
    return lblVersioninfo;
  }

  /**
   * Creates a new wizard on each click and passes this panel as the dialog's parent.
   */
  protected void actionJavaRuntimeWizard()
  {
    PeltaDexJavaRuntimeWizard wizard = new PeltaDexJavaRuntimeWizard();
    wizard.showJavaRuntimeWizardDialog(this);
  }
}
