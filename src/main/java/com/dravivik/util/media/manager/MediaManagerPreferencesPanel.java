/*
 * A Swing preferences panel with three titled sections stacked in one column: media library
 * maintenance (import, export, check, compact), directory-cache clearing, and a choice between
 * default and custom media heap. Each library or cache button asks MediaManagerPlugin's singleton
 * to do the work, usually after an OK/Cancel confirmation, and reports the outcome in a message
 * dialog. Exceptions are caught inside each action and logged, so none escapes into the event
 * thread. The two heap radio buttons share one item listener path into refreshHeapConfig, which
 * keeps useCustomHeap and the enabled state of Configure and Reset Defaults matching the selected
 * radio. Callers read the heap choice and configs back through the public getters.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.heap.HeapConfig;
import com.dravivik.util.heap.view.DefaultHeapConfigPanel;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.library.LibraryFile;
import com.dravivik.util.media.library.LibraryFileFilter;
import com.dravivik.util.media.library.LibraryFileUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MediaManagerPreferencesPanel extends JPanel
{
  private static final long serialVersionUID = -473644293721526669L;

  /**
   * Shared by every action method to record failures at SEVERE, and by the import loop for its
   * INFO and FINE progress lines.
   */
  private static final Logger logger = Logger.getLogger(MediaManagerPreferencesPanel.class.getName());

  // ==== Members ====

  private HeapConfig defaultHeapConfig;
  /**
   * Heap settings for custom mode. Reset Defaults replaces this object, and the Configure dialog
   * is handed this object to display.
   */
  private HeapConfig customHeapConfig;
  /**
   * Derived state that mirrors whether the custom radio is selected. refreshHeapConfig overwrites
   * it from the button after every item event, so it follows the radio rather than the reverse.
   */
  private boolean useCustomHeap;

  /**
   * Kept as fields, not locals, because the init step, refreshHeapConfig and setUseCustomHeap read
   * them after the constructor has built them.
   */
  private JRadioButton rdbtnDefaultHeap;
  private JRadioButton rdbtnCustomHeap;
  /**
   * These two buttons are enabled only while the custom radio is selected.
   */
  private JButton btnResetDefaults;
  private JButton btnConfigureHeap;

  // ==== Constructor(s) ====

  public MediaManagerPreferencesPanel()
  {
    // Outer grid with one column and three used rows, one per titled section at gridy 0, 1 and 2.
    // Each size and weight array carries one more entry than the used rows or columns, and that
    // trailing entry is Double.MIN_VALUE.
    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[]{0, 0};
    gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
    gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
    setLayout(gridBagLayout);

    JPanel panelMediaLibrary = new JPanel();
    panelMediaLibrary.setBorder(new TitledBorder(
      new EtchedBorder(EtchedBorder.LOWERED, null, null),
      "Media Library",
      TitledBorder.LEADING,
      TitledBorder.TOP,
      null,
      null)
    );
    // weightx 1.0 with fill BOTH stretches the library section across the full panel width.
    GridBagConstraints gbc_panelMediaLibrary = new GridBagConstraints();
    gbc_panelMediaLibrary.weightx = 1.0;
    gbc_panelMediaLibrary.fill = GridBagConstraints.BOTH;
    gbc_panelMediaLibrary.insets = new Insets(4, 4, 5, 0);
    gbc_panelMediaLibrary.gridx = 0;
    gbc_panelMediaLibrary.gridy = 0;
    add(panelMediaLibrary, gbc_panelMediaLibrary);
    GridBagLayout gbl_panelMediaLibrary = new GridBagLayout();
    gbl_panelMediaLibrary.columnWidths = new int[]{0, 0};
    gbl_panelMediaLibrary.rowHeights = new int[]{0, 0};
    gbl_panelMediaLibrary.columnWeights = new double[]{0.0, Double.MIN_VALUE};
    gbl_panelMediaLibrary.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    panelMediaLibrary.setLayout(gbl_panelMediaLibrary);

    // Borderless inner panel that lays the four library buttons out in row 0, columns 0 to 3.
    JPanel panelMediaLibraryActions = new JPanel();
    GridBagConstraints gbc_panelMediaLibraryActions = new GridBagConstraints();
    gbc_panelMediaLibraryActions.weightx = 1.0;
    gbc_panelMediaLibraryActions.insets = new Insets(4, 4, 4, 4);
    gbc_panelMediaLibraryActions.fill = GridBagConstraints.BOTH;
    gbc_panelMediaLibraryActions.gridx = 0;
    gbc_panelMediaLibraryActions.gridy = 0;
    panelMediaLibrary.add(panelMediaLibraryActions, gbc_panelMediaLibraryActions);
    panelMediaLibraryActions.setBorder(null);
    GridBagLayout gbl_panelMediaLibraryActions = new GridBagLayout();
    gbl_panelMediaLibraryActions.columnWidths = new int[]{0, 0, 0, 0, 0};
    gbl_panelMediaLibraryActions.rowHeights = new int[]{0, 0};
    gbl_panelMediaLibraryActions.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
    gbl_panelMediaLibraryActions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    panelMediaLibraryActions.setLayout(gbl_panelMediaLibraryActions);

    JButton btnImport = new JButton("Import...");
    btnImport.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionImportLibrary();
      }
    });
    btnImport.setToolTipText("Import media library...");
    btnImport.setMargin(new Insets(2, 4, 2, 4));
    btnImport.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/import-crate_icon16.gif")));
    GridBagConstraints gbc_btnImport = new GridBagConstraints();
    gbc_btnImport.insets = new Insets(0, 0, 0, 5);
    gbc_btnImport.gridx = 0;
    gbc_btnImport.gridy = 0;
    panelMediaLibraryActions.add(btnImport, gbc_btnImport);

    JButton btnExport = new JButton("Export...");
    btnExport.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionExportLibrary();
      }
    });
    btnExport.setToolTipText("Export media library...");
    btnExport.setMargin(new Insets(2, 4, 2, 4));
    btnExport.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/export-crate_icon16.gif")));
    GridBagConstraints gbc_btnExport = new GridBagConstraints();
    gbc_btnExport.insets = new Insets(0, 4, 0, 5);
    gbc_btnExport.gridx = 1;
    gbc_btnExport.gridy = 0;
    panelMediaLibraryActions.add(btnExport, gbc_btnExport);

    // Compact is created before Check, but its gridx of 3 places it last, so the buttons read
    // Import, Export, Check, Compact. Its tooltip, margin and icon are set further down, after
    // Check is added.
    JButton btnCompact = new JButton("Compact");
    btnCompact.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionCompactLibrary();
      }
    });

    JButton btnCheck = new JButton("Check");
    btnCheck.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionCheckLibrary();
      }
    });
    btnCheck.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/button-settings.gif")));
    btnCheck.setToolTipText("Check media library database...");
    btnCheck.setMargin(new Insets(2, 4, 2, 4));
    GridBagConstraints gbc_btnCheck = new GridBagConstraints();
    gbc_btnCheck.insets = new Insets(0, 4, 0, 5);
    gbc_btnCheck.gridx = 2;
    gbc_btnCheck.gridy = 0;
    panelMediaLibraryActions.add(btnCheck, gbc_btnCheck);
    btnCompact.setToolTipText("Compact media library database...");
    btnCompact.setMargin(new Insets(2, 4, 2, 4));
    btnCompact.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/button-settings.gif")));
    GridBagConstraints gbc_btnCompact = new GridBagConstraints();
    gbc_btnCompact.insets = new Insets(0, 4, 0, 0);
    gbc_btnCompact.gridx = 3;
    gbc_btnCompact.gridy = 0;
    panelMediaLibraryActions.add(btnCompact, gbc_btnCompact);

    // Second section, placed in row 1. Its inner layout gives column and row weight 1.0, so the
    // content panel fills the titled border.
    JPanel panelDirectoryCache = new JPanel();
    panelDirectoryCache.setBorder(new TitledBorder(
      new EtchedBorder(EtchedBorder.LOWERED, null, null),
      "Directory Cache", TitledBorder.LEADING,
      TitledBorder.TOP, null,
      null)
    );
    GridBagConstraints gbc_panelDirectoryCache = new GridBagConstraints();
    gbc_panelDirectoryCache.weightx = 1.0;
    gbc_panelDirectoryCache.insets = new Insets(4, 4, 5, 0);
    gbc_panelDirectoryCache.fill = GridBagConstraints.BOTH;
    gbc_panelDirectoryCache.gridx = 0;
    gbc_panelDirectoryCache.gridy = 1;
    add(panelDirectoryCache, gbc_panelDirectoryCache);
    GridBagLayout gbl_panelDirectoryCache = new GridBagLayout();
    gbl_panelDirectoryCache.columnWidths = new int[]{0, 0};
    gbl_panelDirectoryCache.rowHeights = new int[]{0, 0};
    gbl_panelDirectoryCache.columnWeights = new double[]{1.0, Double.MIN_VALUE};
    gbl_panelDirectoryCache.rowWeights = new double[]{1.0, Double.MIN_VALUE};
    panelDirectoryCache.setLayout(gbl_panelDirectoryCache);

    JPanel panelDirectoryCacheContent = new JPanel();
    GridBagConstraints gbc_panelDirectoryCacheContent = new GridBagConstraints();
    gbc_panelDirectoryCacheContent.insets = new Insets(4, 4, 4, 4);
    gbc_panelDirectoryCacheContent.fill = GridBagConstraints.BOTH;
    gbc_panelDirectoryCacheContent.gridx = 0;
    gbc_panelDirectoryCacheContent.gridy = 0;
    panelDirectoryCache.add(panelDirectoryCacheContent, gbc_panelDirectoryCacheContent);
    GridBagLayout gbl_panelDirectoryCacheContent = new GridBagLayout();
    gbl_panelDirectoryCacheContent.columnWidths = new int[]{0, 0};
    gbl_panelDirectoryCacheContent.rowHeights = new int[]{0, 0};
    gbl_panelDirectoryCacheContent.columnWeights = new double[]{0.0, Double.MIN_VALUE};
    gbl_panelDirectoryCacheContent.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    panelDirectoryCacheContent.setLayout(gbl_panelDirectoryCacheContent);

    // Clears the cache without asking first. The success dialog appears only if the plugin call
    // returns without throwing.
    JButton btnClearCache = new JButton("Clear Cache");
    btnClearCache.setToolTipText("Clear media directory cache");
    btnClearCache.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/cancel_icon12.png")));
    btnClearCache.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionClearDirectoryCache();
      }
    });
    btnClearCache.setMargin(new Insets(2, 4, 2, 4));
    GridBagConstraints gbc_btnClearCache = new GridBagConstraints();
    gbc_btnClearCache.gridx = 0;
    gbc_btnClearCache.gridy = 0;
    panelDirectoryCacheContent.add(btnClearCache, gbc_btnClearCache);

    // Third and last section, in row 2. Its bottom inset is 0, where the sections above use 5.
    JPanel panelMediaHeap = new JPanel();
    panelMediaHeap.setBorder(new TitledBorder(
      new EtchedBorder(EtchedBorder.LOWERED, null, null),
      "Media Heap",
      TitledBorder.LEADING,
      TitledBorder.TOP,
      null,
      null)
    );
    GridBagConstraints gbc_panelMediaHeap = new GridBagConstraints();
    gbc_panelMediaHeap.insets = new Insets(4, 4, 0, 0);
    gbc_panelMediaHeap.fill = GridBagConstraints.BOTH;
    gbc_panelMediaHeap.gridx = 0;
    gbc_panelMediaHeap.gridy = 2;
    add(panelMediaHeap, gbc_panelMediaHeap);
    GridBagLayout gbl_panelMediaHeap = new GridBagLayout();
    gbl_panelMediaHeap.columnWidths = new int[]{0, 0};
    gbl_panelMediaHeap.rowHeights = new int[]{0, 0};
    gbl_panelMediaHeap.columnWeights = new double[]{0.0, Double.MIN_VALUE};
    gbl_panelMediaHeap.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    panelMediaHeap.setLayout(gbl_panelMediaHeap);

    // Content grid: row 0 holds the restart note across three columns, row 1 the default radio,
    // and row 2 the custom radio with Configure and Reset Defaults to its right.
    JPanel panelMediaHeapContent = new JPanel();
    GridBagConstraints gbc_panelMediaHeapContent = new GridBagConstraints();
    gbc_panelMediaHeapContent.weightx = 1.0;
    gbc_panelMediaHeapContent.insets = new Insets(4, 4, 4, 4);
    gbc_panelMediaHeapContent.fill = GridBagConstraints.BOTH;
    gbc_panelMediaHeapContent.gridx = 0;
    gbc_panelMediaHeapContent.gridy = 0;
    panelMediaHeap.add(panelMediaHeapContent, gbc_panelMediaHeapContent);
    GridBagLayout gbl_panelMediaHeapContent = new GridBagLayout();
    gbl_panelMediaHeapContent.columnWidths = new int[]{0, 0, 0, 0};
    gbl_panelMediaHeapContent.rowHeights = new int[]{0, 0, 0, 0};
    gbl_panelMediaHeapContent.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
    gbl_panelMediaHeapContent.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
    panelMediaHeapContent.setLayout(gbl_panelMediaHeapContent);

    // When the selection moves, both the deselected and the newly selected radio fire an item
    // event, so refreshHeapConfig may run twice per click. It reads the radio state, not the
    // event, so the last call leaves the field and buttons matching the final selection.
    rdbtnDefaultHeap = new JRadioButton("Default Heap");
    rdbtnDefaultHeap.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        refreshHeapConfig();
      }
    });

    JLabel lblHeapinfo = new JLabel("Note: Changes require a restart to take effect.");
    GridBagConstraints gbc_lblHeapinfo = new GridBagConstraints();
    gbc_lblHeapinfo.gridwidth = 3;
    gbc_lblHeapinfo.insets = new Insets(0, 0, 5, 0);
    gbc_lblHeapinfo.gridx = 0;
    gbc_lblHeapinfo.gridy = 0;
    panelMediaHeapContent.add(lblHeapinfo, gbc_lblHeapinfo);
    lblHeapinfo.setIcon(new ImageIcon(MediaManagerPreferencesPanel.class.getResource("/com/dravivik/util/media/manager/icons/crate-refresh_icon16.png")));
    rdbtnDefaultHeap.setToolTipText("Use default heap settings");
    GridBagConstraints gbc_rdbtnDefaultHeap = new GridBagConstraints();
    gbc_rdbtnDefaultHeap.anchor = GridBagConstraints.WEST;
    gbc_rdbtnDefaultHeap.insets = new Insets(4, 4, 5, 5);
    gbc_rdbtnDefaultHeap.gridx = 0;
    gbc_rdbtnDefaultHeap.gridy = 1;
    panelMediaHeapContent.add(rdbtnDefaultHeap, gbc_rdbtnDefaultHeap);

    rdbtnCustomHeap = new JRadioButton("Custom Heap");
    rdbtnCustomHeap.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        refreshHeapConfig();
      }
    });
    rdbtnCustomHeap.setToolTipText("Use custom heap settings");
    GridBagConstraints gbc_rdbtnCustomHeap = new GridBagConstraints();
    gbc_rdbtnCustomHeap.insets = new Insets(4, 4, 5, 5);
    gbc_rdbtnCustomHeap.anchor = GridBagConstraints.WEST;
    gbc_rdbtnCustomHeap.gridx = 0;
    gbc_rdbtnCustomHeap.gridy = 2;
    panelMediaHeapContent.add(rdbtnCustomHeap, gbc_rdbtnCustomHeap);

    // Opens a modal dialog showing customHeapConfig. It is reachable only while custom mode has it
    // enabled.
    btnConfigureHeap = new JButton("Configure...");
    btnConfigureHeap.setToolTipText("Open config dialog...");
    btnConfigureHeap.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionConfigureHeap();
      }
    });
    btnConfigureHeap.setMargin(new Insets(2, 4, 2, 4));
    GridBagConstraints gbc_btnConfigureHeap = new GridBagConstraints();
    gbc_btnConfigureHeap.insets = new Insets(0, 0, 0, 5);
    gbc_btnConfigureHeap.anchor = GridBagConstraints.EAST;
    gbc_btnConfigureHeap.gridx = 1;
    gbc_btnConfigureHeap.gridy = 2;
    panelMediaHeapContent.add(btnConfigureHeap, gbc_btnConfigureHeap);

    // Replaces the custom heap config with a freshly created default one. Like Configure, it is
    // enabled only in custom mode.
    btnResetDefaults = new JButton("Reset Defaults");
    btnResetDefaults.setToolTipText("Reset to default settings");
    GridBagConstraints gbc_btnResetDefaults = new GridBagConstraints();
    gbc_btnResetDefaults.anchor = GridBagConstraints.EAST;
    gbc_btnResetDefaults.gridx = 2;
    gbc_btnResetDefaults.gridy = 2;
    panelMediaHeapContent.add(btnResetDefaults, gbc_btnResetDefaults);
    btnResetDefaults.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        actionResetDefaults();
      }
    });
    btnResetDefaults.setMargin(new Insets(2, 4, 2, 4));

    // Must run last: it groups the radios and calls refreshHeapConfig, which dereferences
    // rdbtnCustomHeap, btnConfigureHeap and btnResetDefaults. If it ran before those fields were
    // assigned, it would throw a NullPointerException.
    initMediaManagerPreferencesPanel();
  }

  // ==== Methods ====

  /**
   * Initialize panel.
   */
  protected void initMediaManagerPreferencesPanel()
  {
    // The ButtonGroup makes the two radios mutually exclusive. Only the buttons' models keep a
    // reference to it, so no field is needed.
    ButtonGroup heapButtonGroup = new ButtonGroup();
    heapButtonGroup.add(getRdbtnDefaultHeap());
    heapButtonGroup.add(getRdbtnCustomHeap());

    // The panel starts in default mode until a caller invokes setUseCustomHeap. Selecting the
    // radio already fires the listener; the explicit refresh afterwards also syncs the field and
    // button states directly.
    getRdbtnDefaultHeap().setSelected(true);

    this.refreshHeapConfig();
  }

  /**
   * Initiate check media library.
   */
  protected void actionCheckLibrary()
  {
    // Only OK continues; Cancel or closing the dialog returns without touching the library. Any
    // exception is logged and reported in an error dialog.
    try
    {
      String title = "Check Media Library";
      String message = "Check integrity of the media library ?\n";
      message += "Note: This operation may take some time...";
      int optionType = JOptionPane.OK_CANCEL_OPTION;
      int messageType = JOptionPane.INFORMATION_MESSAGE;
      int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
      if (rc != JOptionPane.OK_OPTION)
        return;

      // The plugin performs the check and returns a count, which the result dialog shows as
      // entries. For example, 1200 yields "Successfully checked media library: 1200 entries."
      long blockCount = MediaManagerPlugin.getInstance().checkMediaLibrary();

      String resultTitle = "Check Media Library";
      String resultMessage = "Successfully checked media library: " + blockCount + " entries.";
      int resultMessageType = JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(this, resultMessage, resultTitle, resultMessageType);
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, e.getMessage(), e);
      String errorTitle = "Check Media Library";
      String errorMessage = "Failed to check media library:\n" + e.getMessage();
      JOptionPane.showMessageDialog(this, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Initiate compact media library.
   */
  protected void actionCompactLibrary()
  {
    // As with the check, only OK proceeds; here failures are only logged.
    try
    {
      String title = "Compact Media Library";
      String message = "Are you sure to compact the media library ?\n";
      message += "Note: This operation may take some time...";
      int optionType = JOptionPane.OK_CANCEL_OPTION;
      int messageType = JOptionPane.INFORMATION_MESSAGE;
      int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
      if (rc != JOptionPane.OK_OPTION)
        return;

      // A negative delta means the library shrank, and the message shows its magnitude. For
      // example, -4096 gives "4096 bytes". Zero or a positive value is reported as already
      // compacted.
      long deltaFileSize = MediaManagerPlugin.getInstance().compactMediaLibrary();

      String resultTitle = "Compact Media Library";
      String resultMessage;
      if (deltaFileSize < 0)
        resultMessage = "Successfully compacted media library: " + (-deltaFileSize) + " bytes";
      else
        resultMessage = "Media library is already compacted.\n";
      int resultMessageType = JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(this, resultMessage, resultTitle, resultMessageType);
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Initiate import media library from media library-file.
   */
  protected void actionImportLibrary()
  {
    try
    {
      // The library and its context are fetched before any dialog opens, so a failure here aborts
      // the import before the chooser appears. The context is needed to open the chosen file.
      MediaLibrary mediaLibrary = MediaManagerPlugin.getInstance().getMediaLibrary();
      MediaContext mediaContext = mediaLibrary.getContext();

      JFileChooser chooser = new JFileChooser();
      String title = "Import Media Library File";
      chooser.setDialogTitle(title);
      // Restricts the chooser to one regular file, filtered by LibraryFileFilter.
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      LibraryFileFilter fileFilter = new LibraryFileFilter();
      chooser.setFileFilter(fileFilter);

      int rc = chooser.showOpenDialog(this);
      if (rc != JFileChooser.APPROVE_OPTION)
        return;

      File file = chooser.getSelectedFile();
      // Guards against an approved dialog that still returns no selection.
      if (file == null)
        return;
      logger.info("Loading entries from media library file: " + file);

      LinkedList entries = new LinkedList();
      // The source file is opened read-only, and its entries are copied into the local list before
      // anything touches the live library.
      boolean readOnly = true;
      LibraryFile libraryFile = LibraryFileUtil.openLibraryFile(mediaContext, file, readOnly);
      // The finally block closes the file even if reading throws. That exception then propagates
      // to the outer catch, is logged, and nothing is imported.
      try
      {
        libraryFile.getAllMediaEntries(entries);
      }
      finally
      {
        libraryFile.close();
      }

      int count = entries.size();
      logger.info("Number of entries to import: " + count);
      // A file that yields no entries gets a warning dialog and ends the import, with no
      // confirmation asked.
      if (count < 1)
      {
        String message = "Invalid or empty media library file:\n" + file;
        int messageType = JOptionPane.WARNING_MESSAGE;
        JOptionPane.showMessageDialog(this, message, title, messageType);
        return;
      }

      String message = "Are you sure to import " + count + " media entries ?";
      int optionType = JOptionPane.OK_CANCEL_OPTION;
      int messageType = JOptionPane.QUESTION_MESSAGE;
      rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
      if (rc != JOptionPane.OK_OPTION)
        return;

      logger.info("Importing " + count + " media entries...");
      int existingCount = 0;
      int importedCount = 0;
      // Entries that are null or have no resource are skipped without being counted. Entries whose
      // resource already exists are counted but not replaced. For example, with 10 entries, 1 null
      // and 3 already present, 6 are put and the dialog says "6 of 10" plus "Ignored already
      // existing entries: 3".
      for (Iterator iter = entries.iterator() ; iter.hasNext() ;)
      {
        MediaEntry newEntry = (MediaEntry)iter.next();
        if (newEntry == null)
          continue;
        Resource res = newEntry.getResource();
        if (res == null)
          continue;
        MediaEntry old = mediaLibrary.getMediaEntry(res);
        if (old != null)
        {
          // The isLoggable check avoids building the message string when FINE logging is off.
          if (logger.isLoggable(Level.FINE)) logger.fine("Media entry already exists: " + res);
          existingCount++;
          continue;
        }
        // Only resources absent from the library are added. An existing entry is never overwritten
        // by the import.
        mediaLibrary.putMediaEntry(res, newEntry);
        importedCount++;
      }

      message = "Number of imported entries: " + importedCount + " of " + count;
      if (existingCount > 0)
        message += "\nIgnored already existing entries: " + existingCount;
      messageType = JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(this, message, title, messageType);
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Initiate export media library to a media library-file.
   */
  protected void actionExportLibrary()
  {
    try
    {
      JFileChooser chooser = new JFileChooser();
      String title = "Export Media Library File";
      chooser.setDialogTitle(title);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      LibraryFileFilter fileFilter = new LibraryFileFilter();
      chooser.setFileFilter(fileFilter);

      // A save dialog, so the user may type the name of a file that does not exist yet.
      int rc = chooser.showSaveDialog(this);
      if (rc != JFileChooser.APPROVE_OPTION)
        return;

      File file = chooser.getSelectedFile();
      if (file == null)
        return;

      // The flag is fixed to true, so the extension step always runs. It appends ".mlf" unless the
      // path already ends with it exactly. For example, "/tmp/lib" becomes "/tmp/lib.mlf", and
      // because the check is case-sensitive, "lib.MLF" becomes "lib.MLF.mlf".
      boolean autoFileExtension = true;
      if (autoFileExtension)
      {
        String path = file.getPath();
        if (!path.endsWith(".mlf"))
        {
          path += ".mlf";
          file = new File(path);
        }
      }
      // The existence check runs after the extension is appended, so it tests the file that will
      // actually be written. Cancel here aborts the export.
      if (file.exists())
      {
        String overwriteTitle = "Overwrite Existing File ?";
        String overwriteMessage = "Are you sure to overwrite the existing file ?";
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        rc = JOptionPane.showConfirmDialog(this, overwriteMessage, overwriteTitle, optionType, messageType);
        if (rc != JOptionPane.OK_OPTION)
          return;
      }

      // The plugin writes the file and returns how many entries it exported, which the dialog then
      // reports.
      long exportedCount = MediaManagerPlugin.getInstance().exportMediaLibrary(file);

      String message = "Number of exported entries: " + exportedCount;
      int messageType = JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(this, message, title, messageType);
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Clear media directory cache.
   */
  protected void actionClearDirectoryCache()
  {
    try
    {
      // The success dialog is shown only if this call returns normally. A thrown exception is
      // logged, and no dialog appears.
      MediaManagerPlugin.getInstance().clearDirectoryCache();
      String title = "Clear Directory Cache";
      String message = "Directory cache has been cleared successfully.";
      int messageType = JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(this, message, title, messageType);
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  // ==== Bean Methods ====

  protected JRadioButton getRdbtnDefaultHeap()
  {
    return rdbtnDefaultHeap;
  }

  protected JRadioButton getRdbtnCustomHeap()
  {
    return rdbtnCustomHeap;
  }

  /**
   * Returns the customHeapConfig.
   * @return <code>HeapConfig</code> the customHeapConfig
   */
  public HeapConfig getCustomHeapConfig()
  {
    // Returns the stored reference as is, which may be null if no config has been set or reset
    // yet.
    return customHeapConfig;
  }

  /**
   * Sets the customHeapConfig.
   * @param customHeapConfig the customHeapConfig to set
   */
  public void setCustomHeapConfig(HeapConfig customHeapConfig)
  {
    // Stores the config and then refreshes. Refresh derives everything from the radio selection,
    // so the mode and button states stay as they were.
    this.customHeapConfig = customHeapConfig;
    refreshHeapConfig();
  }

  /**
   * Returns the default heap config.
   * @return <code>HeapConfig</code> the default heap config.
   */
  public HeapConfig getDefaultHeapConfig()
  {
    return defaultHeapConfig;
  }

  /**
   * Sets the default heap config.
   * @param defaultHeapConfig the default heap config to set
   */
  public void setDefaultHeapConfig(HeapConfig defaultHeapConfig)
  {
    // Stored only for callers to read back. refreshHeapConfig reads only the radio buttons, so the
    // call after it leaves the mode unchanged.
    this.defaultHeapConfig = defaultHeapConfig;
    refreshHeapConfig();
  }

  /**
   * Returns true if the user has selected the custom heap.
   * @return <code>boolean</code> true if the user has selected the custom heap
   */
  public boolean isUseCustomHeap()
  {
    // Reflects the custom radio's state as of the last refresh, or the value just passed to
    // setUseCustomHeap.
    return useCustomHeap;
  }

  /**
   * Sets whether custom- or default heap is choosen.
   * @param useCustomHeap whether custom- or default heap is choosen.
   */
  public void setUseCustomHeap(boolean useCustomHeap)
  {
    // Sets the field first, then selects the matching radio. If the selection changes, the item
    // listeners run refreshHeapConfig, which re-derives the field from the radio. If that radio is
    // already selected, no event fires, and the field keeps the value just passed, which already
    // matches.
    this.useCustomHeap = useCustomHeap;
    if (useCustomHeap)
      rdbtnCustomHeap.setSelected(true);
    else
      rdbtnDefaultHeap.setSelected(true);
  }

  /**
   * Refresh heap config display.
   */
  protected void refreshHeapConfig()
  {
    // Reads the radio rather than the field, so the selection is the single source of truth for
    // the mode.
    this.useCustomHeap = rdbtnCustomHeap.isSelected();
    if (this.useCustomHeap)
    {
      btnConfigureHeap.setEnabled(true);
      btnResetDefaults.setEnabled(true);
    }
    else
    {
      btnConfigureHeap.setEnabled(false);
      btnResetDefaults.setEnabled(false);
    }
  }

  protected JButton getBtnResetDefaults()
  {
    return btnResetDefaults;
  }

  /**
   * Reset default settings.
   */
  protected void actionResetDefaults()
  {
    // The static factory's result becomes the custom config, not defaultHeapConfig. It goes
    // through the setter, so a refresh follows.
    HeapConfig newDefaultConfig = MediaManagerPlugin.createDefaultHeapConfig();
    setCustomHeapConfig(newDefaultConfig);
  }

  protected JButton getBtnConfigureHeap()
  {
    return btnConfigureHeap;
  }

  /**
   * Initiate configure heap size.
   */
  protected void actionConfigureHeap()
  {
    // The dialog shows the panel with a plain message and only an OK button. This method reads
    // nothing back from configPanel after it closes. Any edits can reach customHeapConfig only
    // through what setHeapConfig does with the object it is given.
    DefaultHeapConfigPanel configPanel = new DefaultHeapConfigPanel();
    configPanel.setHeapConfig(customHeapConfig);

    Object message = configPanel;
    String title = "Custom Media Heap";
    int messageType = JOptionPane.PLAIN_MESSAGE;
    JOptionPane.showMessageDialog(this, message, title, messageType);
  }
}
