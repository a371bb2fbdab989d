/*
 * Manages the soundbanks and instruments of a SoundFontPlayerDevice through a Swing panel with
 * four areas: the bank list, the details of the selected bank, the instruments of the selected
 * banks, and the instruments loaded on the device. Sound-font files arrive through the Open dialog
 * or by drag-and-drop onto the bank list. dropFile turns each .sf2 file, or every .sf2 file found
 * under a dropped directory, into a SoundbankInfo on the device, and refresh then rebuilds every
 * list model from the device. Selecting banks loads their soundbanks on demand and lists their
 * instruments. With Auto-Load on, each instrument selection replaces what the device has loaded.
 * The shared refreshing flag is raised while models are rebuilt, so listeners fired by setModel or
 * setSelected do not start auto-loading.
 */
package com.peltadex.sf2player;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.FileContext;
import com.dravivik.util.FileLink;
import com.dravivik.util.Platform;
import com.dravivik.util.Sys;
import com.dravivik.util.beans.AbstractBeansToolkit;
import com.dravivik.util.beans.AnchorlessBeanContext;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.DefaultDragSourceHandler;
import com.dravivik.util.beans.TypeContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.beancontext.BeanContext;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.Soundbank;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Raw-type warnings are suppressed because the lists, combo boxes and bean collections here are
 * used without type parameters.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SoundFontPlayerPanel extends JPanel {

    private static final long serialVersionUID = -1616293771984111484L;

    private static final Logger logger = Logger.getLogger(SoundFontPlayerPanel.class.getName());

    private static final String SF2_FILE_EXTENSION = ".sf2";

    // Source of every list shown and target of every load action. While it is null the lists come
    // out empty and the load and drop actions return early.
    private SoundFontPlayerDevice device;

    // True while a refresh method rebuilds a model or syncs the checkbox. The instrument-list and
    // checkbox listeners test it so that those programmatic changes do not replace the device's
    // loaded instruments.
    private boolean refreshing = false;
    
    // Directory of the last approved Open dialog, reused as the starting folder next time. Null
    // until a first approval.
    private File currentDir;
    
    // Filled lazily by getBeansToolkit from the platform instance unless set from outside first.
    private BeansToolkit beansToolkit;
    // Filled lazily by getBeanDropSupport. When it stays null, the drop handler's methods return
    // at once and bean drops are not processed.
    private BeanDropSupport beanDropSupport;

    // Installed as the listener of the bank list's DropTarget in initSoundFontPlayerPanel.
    private DropTargetHandler dropTargetHandler = new DropTargetHandler();
    // The single context that getTargetBeanContext hands out for every drop position. It is built
    // in initSoundFontPlayerPanel to accept File, FileLink and FileContext beans.
    private DropBeanContext dropBeanContext;
    
    private DragGestureHandler dragGestureHandler = new DragGestureHandler();
    private DefaultDragSourceHandler dragSourceHandler = new DefaultDragSourceHandler();
    
    // details
    private SoundbankInfo editorSoundbankInfo;
    
    // components
    private JList listBanks;
    private JList listInstruments;
    private JList listLoadedInstruments;
    private JCheckBox chckbxAutoload;
    private JButton buttonLoadInstruments;
    private JButton btnOpenSoundBank;
    private JTextField textFieldBank;
    private JTextField textFieldComments;
    private JComboBox comboBoxCategory;
    private JTextField textFieldPath;
    private JTextField textFieldBankDescr;
    private JTextField textFieldBankVendor;
    private JTextField textFieldBankVersion;
    private JComboBox comboBoxRating;

    // Chooser filter that matches names ending in .sf2 in any letter case after lowercasing, so
    // "Piano.SF2" becomes "piano.sf2" and is shown. Directories are accepted as well so the dialog
    // can still be navigated.
    public static class SoundFontFileFilter extends FileFilter {
        public String getDescription() {
            return "Sound-Font Files (.sf2)";
        }
        public boolean accept(File f) {
            // determine file extension
            String lower = f.getName().toLowerCase();
            if (lower.endsWith( SF2_FILE_EXTENSION ) == true ) {
                return true;
            }
            // accept all directories so that we can walk through the
            // sub-directories to see if they contain .sf2 files.
            if (f.isDirectory())
                return true;
            // reject any non (.sf2) files
            return false;
        }
    }

    // Tracks the beans of one drag over the bank list. dropBeans is filled on enter and over,
    // reused by drop when enumeration fails there, and cleared on exit and after every drop.
    protected class DropTargetHandler implements DropTargetListener {

        private Collection dropBeans = new ArrayList();

        // implementation of java.awt.dnd.DropTargetListener
        public void dragEnter(DropTargetDragEvent dtde) {
            // Without drop support the event is neither accepted nor rejected here; dragOver
            // settles it.
            if (beanDropSupport == null)
                return;
            // find the target context under the mouse cursor
            Point pos = dtde.getLocation();
            BeanContext target = getTargetBeanContext(pos.x, pos.y);
            // find out the beans in the drop source
            dropBeans.clear();
            // The success flag is ignored on entry; dragOver enumerates again and decides
            // acceptance.
            beanDropSupport.enumerateDropBeans(target, dtde, dropBeans);
        }

        public void dragExit(DropTargetEvent dte) {
            // Clearing here stops beans from an abandoned drag from reaching a later drop whose
            // own enumeration fails.
            dropBeans.clear();
        }

        /**
         * Called repeatedly while the pointer moves, and the only place where the drag is accepted
         * or rejected. It enumerates into a temporary list so that a failed enumeration does not
         * wipe the beans found earlier.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            if (beanDropSupport == null)
                return;
            // find out the target bean context under the mouse cursor
            Point pos = dtde.getLocation();
            BeanContext target = getTargetBeanContext(pos.x, pos.y);
            // find out the beans in the drop source
            List temp = new ArrayList();
            boolean searchSuccess = beanDropSupport.enumerateDropBeans(target,
                    dtde, temp);
            // Without a target context or a successful enumeration the proposed action is accepted
            // as it stands, leaving the real decision to drop.
            if (target == null || searchSuccess == false) {
                // ok so this is most likely not a beans operation so lets blindly
                // accept it
                dtde.acceptDrag(dtde.getDropAction());
                return;
            }
            // always update non-null bean lists
            dropBeans.clear();
            dropBeans.addAll(temp);
            // try to accept the drag of any one of the beans
            boolean accepted = false;
            // One bean that beanDropSupport accepts for the target is enough to accept the whole
            // drag. Null entries are skipped.
            for (Iterator i = dropBeans.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o == null)
                    continue;

                // let the beandropsupport decide
                if (beanDropSupport.acceptDropBean(target, o)) {
                    accepted = true;
                    break;
                }
            }
            if (accepted) {
                dtde.acceptDrag(dtde.getDropAction());
            } else
                dtde.rejectDrag();
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {

        }

        /**
         * The drop itself. It enumerates beans from the transferable and, when that fails, falls
         * back to the beans kept from dragOver. The drop is accepted before dropBeans runs, and
         * only a non-null target with no exception counts as success.
         */
        public void drop(DropTargetDropEvent dtde) {
            if (beanDropSupport == null)
                return;
            // find the target context under the mouse cursor
            Transferable trans = dtde.getTransferable();
            int dropAction = dtde.getDropAction();

            Point pos = dtde.getLocation();
            BeanContext target = getTargetBeanContext(pos.x, pos.y);

            List temp = new ArrayList();
            boolean enumSuccess = beanDropSupport.enumerateDropBeans(target, trans,
                    temp);
            // On failed enumeration dropBeans keeps the beans from the last successful dragOver.
            if (enumSuccess) {
                dropBeans.clear();
                dropBeans.addAll(temp);
            }
            Sys.println(" - Drop beans: " + dropBeans.size());
            if (dropBeans.isEmpty() == false) {
                // The drop is accepted here even if the target turns out null below; that case
                // then ends through the failure path.
                dtde.acceptDrop(dropAction);
                if (target != null) {
                    try {
                        Sys.println(" - Drop beans..");
                        // For this panel the target is dropBeanContext, whose add runs dropBean,
                        // which adds files to the device and refreshes the lists.
                        beanDropSupport.dropBeans(dropBeans, target, dropAction);
                        Sys.println(" - Drop completed.");
                        dtde.dropComplete(true);
                        dropBeans.clear();
                        // Returning here skips the failure handling below, which would otherwise
                        // reject a completed drop.
                        return;
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                } else
                    Sys.println("DEBUG: drop target is null!");
            }
            Sys.println(" - Drop failed!");
            // otherwise the drop has failed
            try {
                // rejectDrop can throw InvalidDnDOperationException. It is swallowed so that
                // dropComplete(false) and the list clear still run.
                dtde.rejectDrop();
            } catch (InvalidDnDOperationException e) {
                // ignore
            }
            dtde.dropComplete(false);
            dropBeans.clear();
        }

    } // end of Drop-Target-Handler

    // Bean context that admits a child only when its class is one of the supported types or a
    // subtype of one. Admitted children are passed to the panel's dropBean.
    protected class DropBeanContext extends AnchorlessBeanContext implements
    TypeContext {
        private Set supportedTypes = new HashSet();

        public DropBeanContext() {
        }
        public Iterator getSupportedTypes() {
            return supportedTypes.iterator();
        }
        /**
         * An exact set lookup comes first, then a scan for a supported supertype or interface. A
         * File subclass therefore passes through File.class, and a type unrelated to all three
         * does not.
         */
        public boolean supports(Class type) {
            if (supportedTypes.contains(type))
                return true;
            // scan for assignable
            Iterator i = supportedTypes.iterator();
            while (i.hasNext()) {
                Class clazz = (Class) i.next();
                if (clazz.isAssignableFrom(type)) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Callers must pass a non-null bean; add checks for null before calling this.
         */
        public boolean supports(Object bean) {
            return supports(bean.getClass());
        }

        /**
         * This override doesn't call super.add. It rejects null and unsupported children and
         * returns whether dropBean took the child.
         */
        public boolean add(Object targetChild) {
            if (targetChild == null)
                return false;
            if (supports(targetChild) == false) {
                return false;
            }
            return dropBean(targetChild);
        }
        /**
         * Keeps the given set itself as the supported-types set, so setSupportedType later clears
         * and refills that same set.
         */
        protected void setSupportedTypes(Set supportedTypes) {
            this.supportedTypes = supportedTypes;
        }
        protected void setSupportedType(Class type) {
            supportedTypes.clear();
            supportedTypes.add(type);
        }

    } // end of Drop-BeanContext


    // Starts a drag from the bank list that exports one File per selected bank with a non-null
    // path. When no bank yields a path, no drag is started.
    protected class DragGestureHandler implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent dge) {
            ArrayList beans = new ArrayList();
            // Indices are read from the current model, so the gesture reflects the selection at
            // the moment the drag begins.
            int[] sel = getListBanks().getSelectedIndices();
            for (int k=0; k<sel.length; k++) {
                SoundbankInfo bankInfo = (SoundbankInfo)getListBanks().getModel().getElementAt(sel[k]);
                if (bankInfo != null) {
                    String path = bankInfo.getPath();
                    if (path != null) {
                        beans.add(new File(path));
                    }
                }
            }
            // something was selected?
            if (beans.isEmpty()) {
                return;
            }
            // assign beandropsupport
            dragSourceHandler.setBeanDropSupport(getBeanDropSupport());
            // start the dragdrop operation
            dragSourceHandler.startDrag(dge, beans);
        }


    } // end of Drag-Gesture-Handler

    // Builds a two-by-two grid: banks at top left, details at top right, available instruments at
    // bottom left and loaded instruments at bottom right. Drag-and-drop is wired only after every
    // component exists.
    public SoundFontPlayerPanel() {

        GridBagLayout gridBagLayout = new GridBagLayout();
        // Each array has one entry more than the columns or rows in use. The trailing
        // Double.MIN_VALUE weight belongs to that spare slot.
        gridBagLayout.columnWidths = new int[]{50, 50, 0};
        gridBagLayout.rowHeights = new int[]{116, 0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        JPanel panelBanks = new JPanel();
        panelBanks.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Soundbanks", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panelBanks.setOpaque(false);
        GridBagConstraints gbc_panelBanks = new GridBagConstraints();
        gbc_panelBanks.weighty = 1.0;
        gbc_panelBanks.weightx = 1.0;
        gbc_panelBanks.insets = new Insets(5, 5, 5, 5);
        gbc_panelBanks.fill = GridBagConstraints.BOTH;
        gbc_panelBanks.gridx = 0;
        gbc_panelBanks.gridy = 0;
        add(panelBanks, gbc_panelBanks);
        GridBagLayout gbl_panelBanks = new GridBagLayout();
        gbl_panelBanks.columnWidths = new int[]{50, 0};
        gbl_panelBanks.rowHeights = new int[]{204, 0, 0};
        gbl_panelBanks.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_panelBanks.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        panelBanks.setLayout(gbl_panelBanks);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setOpaque(false);
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
        gbc_scrollPane.weighty = 1.0;
        gbc_scrollPane.weightx = 1.0;
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 0;
        panelBanks.add(scrollPane, gbc_scrollPane);
        listBanks = new JList();
        // Rebuilds the details and instrument list, then selects the first instrument. That
        // selection comes after the refreshes, with refreshing false again, so with Auto-Load on
        // the device ends up holding just that instrument. Example: a bank with 128 instruments
        // gives a 128-entry model and index 0 selected. The listener does not check
        // getValueIsAdjusting, so it also runs for intermediate events while the mouse selects.
        listBanks.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                refreshSoundbankDetails();
                refreshAvailableInstruments();
                int num = getListInstruments().getModel().getSize();
                if (num > 0) {
                    getListInstruments().setSelectedIndex(0);
                }
            }
        });
        listBanks.setOpaque(false);
        scrollPane.setViewportView(listBanks);
        JPanel panel_1 = new JPanel();
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.insets = new Insets(0, 4, 4, 4);
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 1;
        panelBanks.add(panel_1, gbc_panel_1);
        GridBagLayout gbl_panel_1 = new GridBagLayout();
        gbl_panel_1.columnWidths = new int[]{0, 0};
        gbl_panel_1.rowHeights = new int[]{0, 0};
        gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel_1.setLayout(gbl_panel_1);
        btnOpenSoundBank = new JButton("Open...");
        btnOpenSoundBank.setMargin(new Insets(2, 4, 2, 4));
        btnOpenSoundBank.setToolTipText("Open soundbank file(s)...");
        // Opens the multi-file chooser; the banks picked are added to the device and the panel is
        // refreshed.
        btnOpenSoundBank.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionOpenSoundBankDialog();
            }
        });
        GridBagConstraints gbc_btnOpenSoundBank = new GridBagConstraints();
        gbc_btnOpenSoundBank.gridx = 0;
        gbc_btnOpenSoundBank.gridy = 0;
        panel_1.add(btnOpenSoundBank, gbc_btnOpenSoundBank);
        JPanel panelDetails = new JPanel();
        panelDetails.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Soundbank Details", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panelDetails.setOpaque(false);
        GridBagConstraints gbc_panelDetails = new GridBagConstraints();
        gbc_panelDetails.insets = new Insets(5, 2, 5, 5);
        gbc_panelDetails.fill = GridBagConstraints.BOTH;
        gbc_panelDetails.gridx = 1;
        gbc_panelDetails.gridy = 0;
        add(panelDetails, gbc_panelDetails);
        GridBagLayout gbl_panelDetails = new GridBagLayout();
        gbl_panelDetails.columnWidths = new int[]{0, 0, 0};
        gbl_panelDetails.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        gbl_panelDetails.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_panelDetails.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        panelDetails.setLayout(gbl_panelDetails);
        JLabel lblPath = new JLabel("Path:");
        GridBagConstraints gbc_lblPath = new GridBagConstraints();
        gbc_lblPath.anchor = GridBagConstraints.WEST;
        gbc_lblPath.insets = new Insets(5, 5, 5, 5);
        gbc_lblPath.gridx = 0;
        gbc_lblPath.gridy = 0;
        panelDetails.add(lblPath, gbc_lblPath);
        textFieldPath = new JTextField();
        textFieldPath.setOpaque(false);
        textFieldPath.setEditable(false);
        GridBagConstraints gbc_textFieldPath = new GridBagConstraints();
        gbc_textFieldPath.insets = new Insets(5, 0, 5, 0);
        gbc_textFieldPath.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldPath.gridx = 1;
        gbc_textFieldPath.gridy = 0;
        panelDetails.add(textFieldPath, gbc_textFieldPath);
        textFieldPath.setColumns(10);
        JLabel lblSoundbankName = new JLabel("Name:");
        GridBagConstraints gbc_lblSoundbankName = new GridBagConstraints();
        gbc_lblSoundbankName.anchor = GridBagConstraints.WEST;
        gbc_lblSoundbankName.insets = new Insets(0, 5, 5, 5);
        gbc_lblSoundbankName.gridx = 0;
        gbc_lblSoundbankName.gridy = 1;
        panelDetails.add(lblSoundbankName, gbc_lblSoundbankName);
        textFieldBank = new JTextField();
        textFieldBank.setOpaque(false);
        textFieldBank.setEditable(false);
        GridBagConstraints gbc_textFieldBank = new GridBagConstraints();
        gbc_textFieldBank.weightx = 1.0;
        gbc_textFieldBank.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldBank.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldBank.gridx = 1;
        gbc_textFieldBank.gridy = 1;
        panelDetails.add(textFieldBank, gbc_textFieldBank);
        textFieldBank.setColumns(10);
        JLabel lblDescription = new JLabel("Description:");
        GridBagConstraints gbc_lblDescription = new GridBagConstraints();
        gbc_lblDescription.anchor = GridBagConstraints.WEST;
        gbc_lblDescription.insets = new Insets(0, 5, 5, 5);
        gbc_lblDescription.gridx = 0;
        gbc_lblDescription.gridy = 2;
        panelDetails.add(lblDescription, gbc_lblDescription);
        textFieldBankDescr = new JTextField();
        textFieldBankDescr.setEditable(false);
        textFieldBankDescr.setOpaque(false);
        GridBagConstraints gbc_textFieldBankDescr = new GridBagConstraints();
        gbc_textFieldBankDescr.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldBankDescr.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldBankDescr.gridx = 1;
        gbc_textFieldBankDescr.gridy = 2;
        panelDetails.add(textFieldBankDescr, gbc_textFieldBankDescr);
        textFieldBankDescr.setColumns(10);
        JLabel lblVendor = new JLabel("Vendor:");
        GridBagConstraints gbc_lblVendor = new GridBagConstraints();
        gbc_lblVendor.anchor = GridBagConstraints.WEST;
        gbc_lblVendor.insets = new Insets(0, 5, 5, 5);
        gbc_lblVendor.gridx = 0;
        gbc_lblVendor.gridy = 3;
        panelDetails.add(lblVendor, gbc_lblVendor);
        textFieldBankVendor = new JTextField();
        textFieldBankVendor.setEditable(false);
        textFieldBankVendor.setOpaque(false);
        GridBagConstraints gbc_textFieldBankVendor = new GridBagConstraints();
        gbc_textFieldBankVendor.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldBankVendor.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldBankVendor.gridx = 1;
        gbc_textFieldBankVendor.gridy = 3;
        panelDetails.add(textFieldBankVendor, gbc_textFieldBankVendor);
        textFieldBankVendor.setColumns(10);
        JLabel lblVersion = new JLabel("Version:");
        GridBagConstraints gbc_lblVersion = new GridBagConstraints();
        gbc_lblVersion.anchor = GridBagConstraints.WEST;
        gbc_lblVersion.insets = new Insets(0, 5, 5, 5);
        gbc_lblVersion.gridx = 0;
        gbc_lblVersion.gridy = 4;
        panelDetails.add(lblVersion, gbc_lblVersion);
        textFieldBankVersion = new JTextField();
        textFieldBankVersion.setEditable(false);
        textFieldBankVersion.setOpaque(false);
        GridBagConstraints gbc_textFieldBankVersion = new GridBagConstraints();
        gbc_textFieldBankVersion.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldBankVersion.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldBankVersion.gridx = 1;
        gbc_textFieldBankVersion.gridy = 4;
        panelDetails.add(textFieldBankVersion, gbc_textFieldBankVersion);
        textFieldBankVersion.setColumns(10);
        JLabel lblRating = new JLabel("Rating:");
        GridBagConstraints gbc_lblRating = new GridBagConstraints();
        gbc_lblRating.anchor = GridBagConstraints.WEST;
        gbc_lblRating.insets = new Insets(0, 5, 5, 5);
        gbc_lblRating.gridx = 0;
        gbc_lblRating.gridy = 5;
        panelDetails.add(lblRating, gbc_lblRating);
        comboBoxRating = new JComboBox();
        comboBoxRating.setOpaque(false);
        GridBagConstraints gbc_comboBoxRating = new GridBagConstraints();
        gbc_comboBoxRating.insets = new Insets(0, 0, 5, 0);
        gbc_comboBoxRating.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxRating.gridx = 1;
        gbc_comboBoxRating.gridy = 5;
        panelDetails.add(comboBoxRating, gbc_comboBoxRating);
        JLabel lblCategory = new JLabel("Category:");
        GridBagConstraints gbc_lblCategory = new GridBagConstraints();
        gbc_lblCategory.insets = new Insets(0, 5, 5, 5);
        gbc_lblCategory.anchor = GridBagConstraints.WEST;
        gbc_lblCategory.gridx = 0;
        gbc_lblCategory.gridy = 6;
        panelDetails.add(lblCategory, gbc_lblCategory);
        comboBoxCategory = new JComboBox();
        comboBoxCategory.setOpaque(false);
        comboBoxCategory.setEditable(true);
        GridBagConstraints gbc_comboBoxCategory = new GridBagConstraints();
        gbc_comboBoxCategory.insets = new Insets(0, 0, 5, 0);
        gbc_comboBoxCategory.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxCategory.gridx = 1;
        gbc_comboBoxCategory.gridy = 6;
        panelDetails.add(comboBoxCategory, gbc_comboBoxCategory);
        JLabel lblComments = new JLabel("Comment:");
        GridBagConstraints gbc_lblComments = new GridBagConstraints();
        gbc_lblComments.anchor = GridBagConstraints.WEST;
        gbc_lblComments.insets = new Insets(0, 5, 0, 5);
        gbc_lblComments.gridx = 0;
        gbc_lblComments.gridy = 7;
        panelDetails.add(lblComments, gbc_lblComments);
        textFieldComments = new JTextField();
        textFieldComments.setOpaque(false);
        GridBagConstraints gbc_textFieldComments = new GridBagConstraints();
        gbc_textFieldComments.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldComments.gridx = 1;
        gbc_textFieldComments.gridy = 7;
        panelDetails.add(textFieldComments, gbc_textFieldComments);
        textFieldComments.setColumns(10);
        JPanel panelInstruments = new JPanel();
        panelInstruments.setOpaque(false);
        panelInstruments.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Instruments", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panelInstruments = new GridBagConstraints();
        gbc_panelInstruments.weighty = 1.0;
        gbc_panelInstruments.weightx = 1.0;
        gbc_panelInstruments.fill = GridBagConstraints.BOTH;
        gbc_panelInstruments.insets = new Insets(0, 5, 5, 5);
        gbc_panelInstruments.gridx = 0;
        gbc_panelInstruments.gridy = 1;
        add(panelInstruments, gbc_panelInstruments);
        GridBagLayout gbl_panelInstruments = new GridBagLayout();
        gbl_panelInstruments.columnWidths = new int[]{50, 0};
        gbl_panelInstruments.rowHeights = new int[]{50, 0, 0};
        gbl_panelInstruments.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_panelInstruments.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        panelInstruments.setLayout(gbl_panelInstruments);
        JScrollPane scrollPane_1 = new JScrollPane();
        scrollPane_1.setOpaque(false);
        GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
        gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
        gbc_scrollPane_1.insets = new Insets(4, 4, 4, 4);
        gbc_scrollPane_1.gridx = 0;
        gbc_scrollPane_1.gridy = 0;
        panelInstruments.add(scrollPane_1, gbc_scrollPane_1);
        listInstruments = new JList();
        // Selections made while refreshing is true come from setModel during a rebuild and are
        // ignored here.
        listInstruments.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // While Auto-Load is on, every selection change outside a refresh replaces the
                // device's loaded instruments with the new selection.
                if (chckbxAutoload.isSelected() && !refreshing) {
                    actionAutoLoadSelectedInstruments();
                }
            }
        });
        listInstruments.setOpaque(false);
        scrollPane_1.setViewportView(listInstruments);
        JPanel panel = new JPanel();
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 4, 4, 4);
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 1;
        panelInstruments.add(panel, gbc_panel);
        GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWidths = new int[]{0, 0, 0};
        gbl_panel.rowHeights = new int[]{0, 0};
        gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        panel.setLayout(gbl_panel);
        buttonLoadInstruments = new JButton("Load >");
        buttonLoadInstruments.setMargin(new Insets(2, 4, 2, 4));
        buttonLoadInstruments.setToolTipText("Load selected instrument(s)");
        // Adds the selected instruments without removing the ones already loaded, unlike the
        // Auto-Load path.
        buttonLoadInstruments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionLoadSelectedInstruments();
            }
        });
        chckbxAutoload = new JCheckBox("Auto-Load");
        // The checkbox state is written to the device before anything else, and this also happens
        // when refresh syncs the box from the device. Turning it on disables the manual Load
        // button and, outside a refresh, at once replaces the loaded instruments with the current
        // selection. Turning it off only enables the button again.
        chckbxAutoload.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                SoundFontPlayerDevice dev = device;
                if (dev != null) {
                    dev.setAutoLoadSelectedInstruments(getChckbxAutoload().isSelected());
                }
                if (chckbxAutoload.isSelected()) {
                    getButtonLoadInstruments().setEnabled(false);
                    if (!refreshing) {
                        actionAutoLoadSelectedInstruments();
                    }
                }
                else {
                    getButtonLoadInstruments().setEnabled(true);
                }
            }
        });
        chckbxAutoload.setToolTipText("Load selected instrument automatically ?");
        GridBagConstraints gbc_chckbxAutoload = new GridBagConstraints();
        gbc_chckbxAutoload.insets = new Insets(0, 0, 0, 5);
        gbc_chckbxAutoload.gridx = 0;
        gbc_chckbxAutoload.gridy = 0;
        panel.add(chckbxAutoload, gbc_chckbxAutoload);
        GridBagConstraints gbc_buttonLoadInstruments = new GridBagConstraints();
        gbc_buttonLoadInstruments.anchor = GridBagConstraints.EAST;
        gbc_buttonLoadInstruments.weightx = 1.0;
        gbc_buttonLoadInstruments.gridx = 1;
        gbc_buttonLoadInstruments.gridy = 0;
        panel.add(buttonLoadInstruments, gbc_buttonLoadInstruments);
        JPanel panelLoaded = new JPanel();
        panelLoaded.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Loaded Instruments", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panelLoaded.setOpaque(false);
        GridBagConstraints gbc_panelLoaded = new GridBagConstraints();
        gbc_panelLoaded.insets = new Insets(0, 2, 5, 5);
        gbc_panelLoaded.fill = GridBagConstraints.BOTH;
        gbc_panelLoaded.gridx = 1;
        gbc_panelLoaded.gridy = 1;
        add(panelLoaded, gbc_panelLoaded);
        GridBagLayout gbl_panelLoaded = new GridBagLayout();
        gbl_panelLoaded.columnWidths = new int[]{0, 0};
        gbl_panelLoaded.rowHeights = new int[]{0, 0};
        gbl_panelLoaded.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_panelLoaded.rowWeights = new double[]{1.0, Double.MIN_VALUE};
        panelLoaded.setLayout(gbl_panelLoaded);
        JScrollPane scrollPane_2 = new JScrollPane();
        scrollPane_2.setOpaque(false);
        GridBagConstraints gbc_scrollPane_2 = new GridBagConstraints();
        gbc_scrollPane_2.insets = new Insets(4, 4, 4, 4);
        gbc_scrollPane_2.fill = GridBagConstraints.BOTH;
        gbc_scrollPane_2.gridx = 0;
        gbc_scrollPane_2.gridy = 0;
        panelLoaded.add(scrollPane_2, gbc_scrollPane_2);
        listLoadedInstruments = new JList();
        listLoadedInstruments.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }
        });
        listLoadedInstruments.setOpaque(false);
        scrollPane_2.setViewportView(listLoadedInstruments);

        // Must come after the lists exist, because it looks up the bank list through getListBanks.
        initSoundFontPlayerPanel();
    }

    // Creates the drop context and installs drag-and-drop on the bank list: a DropTarget backed by
    // dropTargetHandler, and a drag gesture recognizer that calls dragGestureHandler for copy or
    // move gestures.
    protected void initSoundFontPlayerPanel() {

        JList bankList = getListBanks();

        // create beans part
        getBeanDropSupport();
        dropBeanContext = new DropBeanContext();
        // Only these three types pass DropBeanContext.supports; anything else is refused before
        // dropBean.
        HashSet supportedTypes = new HashSet();
        supportedTypes.add(File.class);
        supportedTypes.add(FileLink.class);
        supportedTypes.add(FileContext.class);
        dropBeanContext.setSupportedTypes(supportedTypes);

        // inline drop target component implementation so that we don't have to 
        // use external interface, but can use the inner methods internally
        // of this class
        final DropTarget dt = new DropTarget(bankList, dropTargetHandler);
        bankList.setDropTarget(dt);

        // for the jlist component make sure we can drag-n-drop the selected items
        final DragSource ds = new DragSource();
        ds.addDragSourceListener(dragSourceHandler);

        // ACTION_COPY_OR_MOVE lets the user start either a copy or a move drag of the selected
        // banks.
        int actions = DnDConstants.ACTION_COPY_OR_MOVE;
        DragGestureRecognizer dgr =
            ds.createDefaultDragGestureRecognizer(
                    bankList, 
                    actions, 
                    dragGestureHandler
            );
        dgr.getComponent();
    }           


    public SoundFontPlayerDevice getDevice() {
        return device;
    }

    // Replacing the device rebuilds every list from it at once. Passing null empties them.
    public void setDevice(SoundFontPlayerDevice device) {
        this.device = device;
        refresh();
    }

    // Opens a chooser for one or more files, with the .sf2 filter applied. FILES_ONLY means a
    // directory cannot be returned even though the filter lists directories for navigation.
    // currentDir is updated only after an approval that returns at least one file. Each file goes
    // through dropFile, where a missing file or a null device is skipped without notice, and then
    // a single refresh shows the result.
    protected void actionOpenSoundBankDialog() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        if (currentDir != null) {
            chooser.setCurrentDirectory(currentDir);
        }
        chooser.setFileFilter(new SoundFontFileFilter());
        int rc = chooser.showOpenDialog(SoundFontPlayerPanel.this);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File files[] = chooser.getSelectedFiles();
        if (files.length < 1) {
            return;
        }
        currentDir = chooser.getCurrentDirectory();
        for (int i=0; i<files.length; i++) {
            File file = files[i];
            dropFile(file);
        }
        refresh();
    }


    // done holds every File already visited across the whole recursion, so each entry is collected
    // or descended into at most once. listFiles returns null for an unreadable directory or a
    // non-directory, which ends that branch. Only regular files with the .sf2 extension (any case)
    // are collected.
    protected void scanFilesRecursive(File dir, Set<File> done, List<File> dest) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i=0; i<files.length; i++) {
            File f = files[i];
            // Set.add returns false for a File already recorded, so that entry is neither
            // collected nor scanned again.
            if (done.add(f) == true) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(SF2_FILE_EXTENSION)) {
                    // add file
                    dest.add(f);
                }
                else if (f.isDirectory()) {
                    // scan files recursively
                    scanFilesRecursive(f, done, dest);
                }
            }
        }
    }
    
    // Rebuilds the bank list from the device and syncs the Auto-Load box with the device's flag,
    // keeping the box's current state when no device is set. The new model has no selection, so
    // the details fields come out blank and the instrument list empty. Example: a device with
    // three banks gives a three-entry bank list with nothing selected and zero available
    // instruments. The loaded list is then rebuilt from the device.
    public void refresh() {
        try {
            refreshing = true;
            SoundFontPlayerDevice dev = device;
            boolean autoLoad = getChckbxAutoload().isSelected();

            DefaultListModel bankListModel = new DefaultListModel();
            if (dev != null) {

                // The device's stored flag wins over the checkbox when a device is present.
                autoLoad = dev.isAutoLoadSelectedInstruments();

                int n = dev.getSoundbankInfoCount();
                for (int i=0; i<n; i++) {
                    SoundbankInfo info = dev.getSoundbankInfoAt(i);
                    bankListModel.addElement(info);
                }
            }
            getListBanks().setModel(bankListModel);

            // setSelected fires the item listener only on a real change. While refreshing is true
            // that listener writes the flag back to the device but skips auto-loading.
            if (getChckbxAutoload().isSelected() != autoLoad) {
                getChckbxAutoload().setSelected(autoLoad);
            }

        } finally {
            // Lowered before the follow-up refreshes because each of them raises and lowers the
            // flag on its own.
            refreshing = false;
        }
        // The order matters: details and available instruments both read the bank selection that
        // the new model has just cleared.
        refreshSoundbankDetails();
        refreshAvailableInstruments();
        refreshLoadedInstruments();
    }


    // Collects the instruments of every selected bank, in selection order, into one new model. A
    // bank whose soundbank is not loaded yet is loaded through the device first. A failed load is
    // logged and the loop goes on, and a bank with no instrument info adds nothing.
    protected void refreshAvailableInstruments() {
        try {
            refreshing = true;
            SoundFontPlayerDevice dev = device;

            DefaultListModel instrListModel = new DefaultListModel();
            int[] sel = getListBanks().getSelectedIndices();
            for (int k=0; k<sel.length; k++) {
                SoundbankInfo bankInfo = (SoundbankInfo)getListBanks().getModel().getElementAt(sel[k]);
                if (bankInfo == null) {
                    continue;
                }
                // force load!
                Soundbank bank = bankInfo.getSoundbank();
                // getSoundbank returning null marks a bank known only by path, as dropFile creates
                // it.
                if (bank == null) {
                    if (dev != null) {
                        try {
                            logger.info("Loading soundbank: " + bankInfo.getPath());
                            dev.loadSoundBank(bankInfo);
                            logger.info("Soundbank loaded: " + bankInfo.getPath());
                        }
                        catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }
                }
                InstrumentInfo[] instrInfo = bankInfo.getInstrumentInfo();
                if (instrInfo != null) {
                    for (int i=0; i<instrInfo.length; i++) {
                        instrListModel.addElement(instrInfo[i]);
                    }
                }
            }
            // Replacing the model clears the instrument selection while refreshing is still true,
            // so Auto-Load does not react to it.
            getListInstruments().setModel(instrListModel);            
        } finally {
            refreshing = false;
        }
    }

    // Mirrors the device's loaded instruments, in the device's order, into a fresh model. With no
    // device the list is emptied.
    protected void refreshLoadedInstruments() {
        try {
            refreshing = true;
            SoundFontPlayerDevice dev = device;

            DefaultListModel loadedInstrListModel = new DefaultListModel();
            if (dev != null) {

                int n = dev.getInstrumentInfoCount();
                for (int i=0; i<n; i++) {
                    InstrumentInfo info = dev.getInstrumentInfoAt(i);
                    loadedInstrListModel.addElement(info);
                }
            }
            getListLoadedInstruments().setModel(loadedInstrListModel);

        } finally {
            refreshing = false;
        }		
    }

    // Shows the details of the first selected bank (getSelectedValue gives the lowest selected
    // index). Fields fall back to empty text when there is no selection, no loaded soundbank, or a
    // null property. The path is shown even before the soundbank is loaded.
    protected void refreshSoundbankDetails() {

        // Reset before the work so that an exception part way through leaves no stale bank
        // recorded as shown.
        editorSoundbankInfo = null;

        try {
            refreshing = true;

            String path = null;
            String sName = null;
            String sDescr = null;
            String sVendor = null;
            String sVersion = null;

            SoundbankInfo bankInfo = (SoundbankInfo)getListBanks().getSelectedValue();
            if (bankInfo != null) {
                path = bankInfo.getPath();
                Soundbank bank = bankInfo.getSoundbank();
                if (bank != null) {
                    sName = bank.getName();
                    sDescr = bank.getDescription();
                    sVendor = bank.getVendor();
                    sVersion = bank.getVersion();
                }
            }

            String sPath = path;
            if (sPath == null) {
                sPath = "";
            }
            getTextFieldPath().setText(sPath);

            if (sName == null) {
                sName = "";
            }
            getTextFieldBank().setText(sName);
            if (sDescr == null) {
                sDescr = "";
            }
            
            getTextFieldBankDescr().setText(sDescr);
            if (sVendor == null) {
                sVendor = "";
            }
            getTextFieldBankVendor().setText(sVendor);
            if (sVersion == null) {
                sVersion = "";
            }
            
            getTextFieldBankVersion().setText(sVersion);

            // Both are null in this method, so the else branch always runs: the category selection
            // is cleared and the comment field emptied. The rating combo is not touched.
            String category = null;
            String comment = null;

            if (category != null && category.length() >= 1) {
                getComboBoxCategory().addItem(category);
                getComboBoxCategory().setSelectedItem(category);
            }
            else {
                getComboBoxCategory().setSelectedItem(null);
            }
            if (comment == null) {
                comment = "";
            }
            getTextFieldComments().setText(comment);

            editorSoundbankInfo = bankInfo;
        } finally {
            refreshing = false;
        }
    }

    // Adds every selected instrument to the device in index order, then makes the lowest selected
    // one the device's current instrument. Example: selected indices 2 and 5 add both, then select
    // item 2. The finally block refreshes the loaded list even after the empty-selection return or
    // an exception.
    protected void actionLoadSelectedInstruments() {
        SoundFontPlayerDevice dev = device;
        if (dev == null) {
            return;
        }
        try {
            int[] sel =
                getListInstruments().getSelectedIndices();
            if (sel.length < 1) {
                return;
            }
            for (int i=0; i<sel.length; i++) {
                InstrumentInfo info = 
                    (InstrumentInfo)getListInstruments().getModel().getElementAt(sel[i]);
                dev.addInstrumentInfo(info);
            }
            InstrumentInfo info = (InstrumentInfo)getListInstruments().getSelectedValue();
            if (info != null) {
                dev.selectInstrumentInfo(info);
            }
        } finally {
            refreshLoadedInstruments();
        }
    }

    // Empties the device's loaded instruments and then loads the current selection, so the device
    // holds exactly what is selected.
    protected void actionAutoLoadSelectedInstruments() {
        SoundFontPlayerDevice dev = device;
        if (dev == null) {
            return;
        }
        // remove all!
        List<InstrumentInfo> list = new ArrayList<InstrumentInfo>();
        int n = dev.getInstrumentInfoCount();
        for (int i=0; i<n; i++) {
            InstrumentInfo info = dev.getInstrumentInfoAt(i);
            list.add(info);
        }
        for (InstrumentInfo info : list) {
            dev.removeInstrumentInfo(info);
        }
        // now load the selected
        actionLoadSelectedInstruments();
    }

    //---------------------------------------------------------------------------------------
    // getters / setters
    //---------------------------------------------------------------------------------------

    protected JList getListBanks() {
        return listBanks;
    }
    protected JList getListInstruments() {
        return listInstruments;
    }
    protected JList getListLoadedInstruments() {
        return listLoadedInstruments;
    }
    protected JCheckBox getChckbxAutoload() {
        return chckbxAutoload;
    }
    protected JButton getButtonLoadInstruments() {
        return buttonLoadInstruments;
    }
    protected JButton getBtnOpenSoundBank() {
        return btnOpenSoundBank;
    }
    protected JTextField getTextFieldBank() {
        return textFieldBank;
    }
    protected JComboBox getComboBoxCategory() {
        return comboBoxCategory;
    }
    protected JTextField getTextFieldComments() {
        return textFieldComments;
    }
    protected JTextField getTextFieldPath() {
        return textFieldPath;
    }


    
    // Asks the platform instance for the toolkit on first use. A null answer is not cached, so the
    // next call asks again.
    public BeansToolkit getBeansToolkit() {
        if (beansToolkit == null) {
            BeansToolkit btk = Platform.getInstance().getBeansToolkit();
            setBeansToolkit(btk);
        }
        return beansToolkit;
    }
    public void setBeansToolkit(BeansToolkit beansToolkit) {
        this.beansToolkit = beansToolkit;
    }

    // creates a beandrop support instance from the beans toolkit if possible
    protected BeanDropSupport createBeanDropSupport() {
        BeansToolkit btk = getBeansToolkit();
        if (btk != null && btk instanceof AbstractBeansToolkit) {
            return ((AbstractBeansToolkit)btk).getBeanDropSupport();
        }
        return null;
    }

    // used when beansToolkit / dropSupport has been initialized
    // if this returns null, then the default drop-handler-support
    // is disabled.
    public BeanDropSupport getBeanDropSupport() {
        // A null from createBeanDropSupport is not remembered, so each call tries to create the
        // support again until one is found or set.
        if (beanDropSupport == null) {
            setBeanDropSupport(createBeanDropSupport());
        }
        return beanDropSupport;
    }

    /**
     * Sets the BeanDropSupport implementation to use.
     * Use null if no beans support can be offered.
     * @param beanDropSupport
     */
    public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
        this.beanDropSupport = beanDropSupport;
    }


    /**
     * Returns the bean context that is nearest under the drop coordinates.
     * This method offers capability to automatically set the targets
     * of dnd received.
     * <p>
     * Sub-classes should override this method if they implement a compound
     * component that contains both the droptarget and a scrollable container.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return the bean context to use, if null returned the drop will be
     * ignored
     */
    protected BeanContext getTargetBeanContext(int x, int y) {
        // The coordinates are not used here; every drop position maps to the same dropBeanContext.
        return dropBeanContext;
    }

    // Handles a single bean that passed the context's type check. A FileLink is unwrapped to its
    // File, and a File is used as it is. Each handled bean triggers a full refresh, so a drop of
    // three files refreshes three times. Other types are only logged at fine level and return
    // false.
    protected boolean dropBean(Object child) {

        if (child == null) {
            return false;
        }

        if (child instanceof FileLink) {

            FileLink link = (FileLink)child;
            File file = link.getFile();
            // A link without a file is refused before any device change or refresh.
            if (file == null) {
                return false;
            }
            boolean rc = dropFile(file);
            refresh();
            return rc;

        }
        else if (child instanceof File) {

            File f = (File) child;
            boolean rc = dropFile(f);
            refresh();
            return rc;

        }

        // we did not drop anything here!
        logger.fine("DEBUG unsupported object: " + child);
        return false;
    }

    // Returns false when the file does not exist, no device is set, or a directory holds no .sf2 files.
    // Otherwise each file becomes a SoundbankInfo on the device. The lists are not refreshed here;
    // callers do that.
    protected boolean dropFile(File file) {
        if (file.exists() == false) {
            return false;
        }
        SoundFontPlayerDevice dev = device;
        if (dev == null) {
            return false;
        }
        LinkedList<File> files = new LinkedList<File>();
        if (file.isDirectory()) {
            Set<File> done = new HashSet<File>();
            scanFilesRecursive(file, done, files);
        }
        else {
            files.add(file);
        }
        if (files.isEmpty() == true) {
            return false;
        }

        for (File f : files) {
            logger.info("Adding soundbank file: " + f);
            // Only the path is recorded. The soundbank is loaded later by
            // refreshAvailableInstruments, when the bank is first selected.
            SoundbankInfo info = new SoundbankInfo(f.getPath());
            dev.addSoundbankInfo(info);
        }
        return true;
    }

    protected JTextField getTextFieldBankDescr() {
        return textFieldBankDescr;
    }

    protected JTextField getTextFieldBankVendor() {
        return textFieldBankVendor;
    }

    protected JTextField getTextFieldBankVersion() {
        return textFieldBankVersion;
    }

    protected JComboBox getComboBoxRating() {
        return comboBoxRating;
    }
}
