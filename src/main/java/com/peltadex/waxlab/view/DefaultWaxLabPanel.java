/*
 * Swing panel that edits a WaxLab's lines. Files that are picked or dropped either load a WaxLab
 * config or become new lines, and a save writes the config and flushes each line model, with a
 * .bak backup kept in case it fails. Dialogs edit the global settings, build deck lines and ports
 * in a wizard, and configure single lines. A line is configured on a cloned config, which reaches
 * the line through waxLab.applyLineConfig only after the user confirms or the call auto-commits.
 * Timecode decoding and scratch analysis are handed to background tasks. The waxLab and linePanel
 * fields come from the superclass, and the open and save choosers share currentDirectory and
 * currentFile.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.FileLocator;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.editor.ScratchPatternProvider;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.editor.impl.PeltaDexFaderMoveInterpreterConfig;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.midi.MidiFaderConfig;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.model.AudioChunk;
import com.peltadex.model.AudioModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MidiModel;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.studio.Studio;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractScratchModeControl;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabLiveFeederResource;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Handles the display and editing of a WaxLab object.
 */
public class DefaultWaxLabPanel extends AbstractWaxLabPanel {
    
    private static final long serialVersionUID = -4399276933224521369L;
    private static final Logger logger = Logger.getLogger(DefaultWaxLabPanel.class.getName());
    
    /**
     * Folder the open and save choosers start in. The constructor sets it to the platform data
     * directory, and actionOpen and promptSaveFile replace it with the parent of the file the user
     * last accepted.
     */
    private File currentDirectory;
    /**
     * Last file accepted in either chooser. actionOpen preselects it the next time the open dialog
     * appears; promptSaveFile preselects the file it is given instead.
     */
    private File currentFile;
    
    /**
     * Created on first use by getMidiFactory and can be replaced through setMidiFactory.
     */
    private MidiFactory midiFactory;
    /**
     * Created on first use by getMidiFormatter and handed to the settings panel and the timecode
     * line config panel.
     */
    private MidiFormatter midiFormatter;
    
    /**
     * Kept here and also pushed to linePanel whenever setScratchPatternProviders is called.
     */
    private ScratchPatternProvider[] scratchPatternProviders;
    /**
     * Clip played while the wizard dialog is open; when it is null the wizard opens without sound.
     */
    private URL wizardAudioURL;
    
    /**
     * Applies a line selection and a focus line later on the event thread. actionAddLine queues it
     * with invokeLater, so the selection is set only after the events already queued at that
     * moment, such as any queued by addLine, have run.
     */
    protected class SelectLinesLater implements Runnable {
        private int[] selectedLineIndices;
        private int focusLineIndex;
        
        public SelectLinesLater(int[] selectedLineIndices, int focusLineIndex) {
            this.selectedLineIndices = selectedLineIndices;
            this.focusLineIndex = focusLineIndex;
        }
        /**
         * The selected indices are set before the focus index, so the focus is the last change the
         * panel sees.
         */
        public void run() {
            linePanel.setSelectedLineIndices(selectedLineIndices);
            linePanel.setFocusLineIndex(focusLineIndex);
        }
    }
    
    /**
     * Handles files dragged onto the line panel. Each File in the dropped list is passed to
     * dropFile together with the drop point, so XML files load as WaxLab configs and other files
     * go into the line under the pointer or into a new line.
     */
    protected class DropTargetHandler extends DropTargetAdapter {
        public void drop(DropTargetDropEvent dtde) {
            try {
                // The drop has to be accepted before the transfer data is read; the link action is
                // used because the files are referenced, not moved.
                dtde.acceptDrop(DnDConstants.ACTION_LINK);
                Transferable trans = dtde.getTransferable();
                // The Java file list flavor yields a java.util.List of File objects; an
                // unsupported flavor throws and lands in the catch below.
                List list = (List) trans.getTransferData(DataFlavor.javaFileListFlavor);
                if ((list != null) && (!list.isEmpty())) {
                    Iterator i = list.iterator();
                    while (i.hasNext()) {
                        Object obj = i.next();
                        if (obj instanceof File) {
                            // Every file in one drop gets the same location, so several files all
                            // aim at the same line and time position.
                            dropFile((File) obj, dtde.getLocation());
    }   }   }   }
            catch (Exception e) {
                // One exception ends the whole loop, so the files after a failing one in the same
                // drop are not processed, unlike actionOpen, which goes on with the next file.
                logger.log(Level.SEVERE, e.getMessage(), e);
    }   }   }
    
    /**
     * Action behind the Ctrl+Alt+Enter binding; ACTION_KEY is the name that links the ActionMap
     * entry with its InputMap keystroke in initActionMap and initInputMap.
     */
    protected class ShowSettingsDialogAction extends AbstractAction {
        private static final long serialVersionUID = 400487953047896170L;
        
        public static final String ACTION_KEY = "ShowSettingsDialogAction";
        
        public void actionPerformed(ActionEvent e) {
            showSettingsDialog();
    }   }
    
    /**
     * Action behind the Ctrl+Alt+W binding, opening the deck setup wizard.
     */
    protected class ShowWizardDialogAction extends AbstractAction {
        private static final long serialVersionUID = 5350362007996308532L;
        
        public static final String ACTION_KEY = "ShowWizardDialogAction";
        
        public void actionPerformed(ActionEvent e) {
            showWizardDialog();
    }   }
    
    /**
     * Action behind Alt+Enter, configuring the line that currently has focus.
     */
    protected class ShowLineConfigDialogAction extends AbstractAction {
        private static final long serialVersionUID = 844110248927557252L;
        
        public static final String ACTION_KEY = "ShowLineConfigDialogAction";
        
        public void actionPerformed(ActionEvent e) {
            showLineConfigDialog();
    }   }
    
    /**
     * Action behind Ctrl+F10, forwarded to the line panel's line popup menu.
     */
    protected class ShowLinePopupMenuAction extends AbstractAction {
        private static final long serialVersionUID = -4982987349167287015L;
        
        public static final String ACTION_KEY = "ShowLinePopupMenuAction";
        
        public void actionPerformed(ActionEvent e) {
            linePanel.showLinePopupMenu();
    }   }
    
    /**
     * Action behind Shift+F10, forwarded to the line panel's title popup menu.
     */
    protected class ShowTitlePopupMenuAction extends AbstractAction {
        private static final long serialVersionUID = -5640862610168135086L;
        
        public static final String ACTION_KEY = "ShowTitlePopupMenuAction";
        
        public void actionPerformed(ActionEvent e) {
            linePanel.showTitlePopupMenu();
    }   }
    
    /**
     * The superclass has to create waxLab and linePanel before the code below runs, because the
     * drop listener is installed on linePanel right away.
     */
    public DefaultWaxLabPanel(WaxLab waxLab) {
        super(waxLab);
        
        DropTargetHandler dropTargetHandler = new DropTargetHandler();
        linePanel.setLineDropTargetListener(dropTargetHandler);
        
        // Default start folder for the first open or save dialog.
        this.currentDirectory = Platform.getInstance().getDataDir();
    }
    
    /**
     * Lets the user pick one or more files and passes each to dropFile without a location, so XML
     * files load as WaxLab configs and any other file becomes a new line. A failing file is
     * reported through handleException, and the loop goes on with the remaining files.
     */
    public void actionOpen() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setMultiSelectionEnabled(true);
        
        if (this.currentDirectory != null) {
            chooser.setCurrentDirectory(this.currentDirectory);
        }
        
        if (this.currentFile != null) {
            chooser.setSelectedFile(this.currentFile);
        }
        
        // Cancelling or closing the chooser leaves currentFile and currentDirectory unchanged.
        int rc = chooser.showOpenDialog(this);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        File[] files = chooser.getSelectedFiles();
        if (files.length < 1) {
            return;
        }
        
        // Only the first selected file is remembered, and its folder becomes the next start
        // folder.
        this.currentFile = files[0];
        this.currentDirectory = this.currentFile.getParentFile();
        
        for (int i=0; i<files.length; i++) {
            File file = files[i];
            try {
                // A null location makes dropFile create a new line for the file instead of
                // inserting it into an existing one.
                Point location = null;
                dropFile(file, location);
            }
            catch (Exception e) {
                handleException(e);
    }   }   }
    
    /**
     * Saves without a prompt when possible. If no file is assigned yet, it picks an unused name in
     * the studio directory from the WaxLab name, the device title when non-empty, the device name,
     * or "WaxLab", in that order. For a name "Deck" where Deck.xml and Deck_2.xml exist, the file
     * becomes Deck_3.xml. If there is no device, studio or directory, or all names up to _999 are
     * taken, no file is assigned, and actionSave then asks through Save As.
     */
    public void save() throws Exception {
        File file = waxLab.getWaxLabFile();
        if (file == null) {
            WaxLabDevice waxLabDevice = getWaxLabDevice();
            if (waxLabDevice != null) {
                Studio studio = waxLabDevice.getStudio();
                if (studio != null) {
                    File projectDir = studio.getDirectory();
                    if (projectDir != null) {
                        String waxLabName = waxLab.getName();
                        if (waxLabName == null) {
                            waxLabName = waxLabDevice.getTitle();
                            if (waxLabName == null || waxLabName.length() < 1) {
                                waxLabName = waxLabDevice.getName();
                                if (waxLabName == null) {
                                    waxLabName = "WaxLab";
                                }
                            }
                        }
                        // i runs from 1 to 999; the first attempt has no suffix and later attempts
                        // add "_2" through "_999" before ".xml".
                        for (int i=1; i<1000; i++) {
                            String waxLabFileName = waxLabName;
                            if (i > 1) {
                                waxLabFileName += "_" + String.valueOf(i);
                            }
                            waxLabFileName += ".xml";
                            file = new File(projectDir, waxLabFileName);
                            if (!file.exists()) {
                                // The chosen file is stored on the WaxLab before actionSave reads
                                // it back with getWaxLabFile.
                                waxLab.setWaxLabFile(file);
                                break;
    }   }   }   }   }   }
        actionSave();
    }
    
    /**
     * Saves to the assigned file together with all model files; with no file assigned it falls
     * through to the Save As prompt. Errors are shown through handleException, not thrown.
     */
    public void actionSave() {
        File file = waxLab.getWaxLabFile();
        if (file == null) {
            actionSaveAs();
            return;
        }
        try {
            boolean includeModelFiles = true;
            save(file, includeModelFiles);
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Prompts for a target with the current file preselected, the WaxLab file filter and a forced
     * ".xml" suffix. A null result means the user cancelled or declined to overwrite, and nothing
     * is written.
     */
    public void actionSaveAs() {
        try {
            String title = "Save WaxLab Device";
            String fileSuffix = ".xml";
            FileFilter fileFilter = new WaxLabFileFilters.WaxLabFileFilter();
            File waxLabFile = waxLab.getWaxLabFile();
            
            File file = promptSaveFile(title, waxLabFile, fileFilter, fileSuffix);
            if (file == null) {
                return;
            }
            
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Saving WaxLab config to file: " + file);
            }
            
            boolean includeModelFiles = true;
            save(file, includeModelFiles);
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Writes the config, flushes each distinct line model, writes the config again and only then
     * clears the dirty flag. An existing target is first moved to "<target>.bak". Both an
     * exception and a false result from saveLine leave success false, so the finally block removes
     * the new target and moves the backup back. The dirty flag stays set in those cases, and the
     * result is false or the exception is rethrown.
     */
    protected boolean save(File targetFile, boolean includeModelFiles)
    throws IOException {
        boolean backup = true;
        File backupFile = null;
        // Only an existing regular file is backed up; for a new target or a directory backupFile
        // stays null, and a failed save then just removes what was written.
        if (backup && targetFile.exists() && targetFile.isFile()) {
            backupFile = new File(targetFile.getPath() + ".bak");
            // The stale backup is deleted first because File.renameTo may fail when the
            // destination already exists; if either step fails, the save stops before anything is
            // written.
            if (backupFile.exists() && !backupFile.delete()) {
                throw new IOException("Failed to delete old backup file: " + backupFile);
            }
            if (!(targetFile.renameTo(backupFile))) {
                throw new IOException("Failed to rename old waxlab file: " + targetFile + " to " + backupFile);
            }
        }
        
        boolean success = false;
        try {
            // The first write happens before any model is flushed, and the target is recorded on
            // the WaxLab right after it, while the models are flushed.
            waxLab.saveWaxLabConfig(targetFile, includeModelFiles);
            waxLab.setWaxLabFile(targetFile);
            
            if (includeModelFiles) {
                // Collects models already flushed; Set.add returns false for a model seen before,
                // so a model shared by several chunks or lines is flushed only once per save.
                Set doneModelSet = new HashSet();
                Line[] lines = waxLab.getLines();
                for (int i=0; i<lines.length; i++) {
                    Line line = lines[i];
                    if (line != null) {
                        // Save line models.
                        if (!saveLine(line, doneModelSet)) {
                            return false; // Unsupported line type.
            }   }   }   }
            
            // Resave config file with fully updated/saved file names.
            waxLab.saveWaxLabConfig(targetFile, includeModelFiles);
            
            // Reached only after both config writes and every flush have succeeded.
            waxLab.clearDirtyFlag();
            success = true;
            return true;
        }
        finally{
            if (!success) {
                // The backup is put back only after the partly written target has been deleted, or
                // when none was written. If the delete fails, the backup stays as "<target>.bak" and
                // the broken file remains under the original name.
                if(targetFile.delete() || !targetFile.exists()) {
                    if (backupFile != null) {
                        // Save failed, restore backup.
                        if (backupFile.renameTo(targetFile)) {
                            logger.info("Restored backup file: " + backupFile + " -> " + targetFile);
                        }
                        else {
                            logger.warning("Failed to restore backup file: " + backupFile + " -> " + targetFile);
                        }
                    }
                }
                else {
                    logger.warning("Failed to delete corrupted file: " + targetFile);
    }   }   }   }
    
    /**
     * Shows a save chooser over the raised WaxLab window and adds fileSuffix when the chosen name
     * lacks it. It asks before overwriting an existing file and remembers the accepted file and
     * its folder. The result is null when the user cancels or answers No. Because the suffix test
     * lowercases the name, "set" becomes "set.xml" while "Set.XML" is kept as it is.
     */
    protected File promptSaveFile(String dialogTitle, File selectedFile,
    FileFilter fileFilter, String fileSuffix) {
        boolean doPrompt = true;
        
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(dialogTitle);
        chooser.setMultiSelectionEnabled(false);
        
        if (this.currentDirectory != null) {
            chooser.setCurrentDirectory(this.currentDirectory);
        }
        
        if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        else {
            doPrompt = true; // Force prompt...
        }
        
        if (doPrompt) {
            // The owning window is restored and raised first, so the chooser opens over a visible
            // editor window.
            showWaxLabWindow();
            if (fileFilter != null) {
                chooser.setFileFilter(fileFilter);
            }
            
            int rc = chooser.showSaveDialog(this);
            if (rc != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            
            selectedFile = chooser.getSelectedFile();
        }
        
        File file = selectedFile;
        String fileName = file.getName();
        // The suffix is compared against the lowercased name, so fileSuffix is expected in lower
        // case, as ".xml" is.
        if (fileSuffix != null && !fileName.toLowerCase().endsWith(fileSuffix)) {
            // Add proper file suffix.
            fileName += fileSuffix;
            // The new File keeps the chosen folder and only changes the name.
            file = new File(file.getParentFile(), fileName);
        }
        
        // The existence check runs after the suffix is added, so typing "set" while set.xml exists
        // still asks for confirmation.
        if (file.exists()) {
            showWaxLabWindow();
            
            String title = "Overwrite ?";
            String message = "File already exists. Overwrite ?";
            int optionType = JOptionPane.YES_NO_OPTION;
            int rc = JOptionPane.showConfirmDialog(this, message, title, optionType);
            // YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so only Yes continues,
            // and No or closing the dialog returns null.
            if (rc != JOptionPane.OK_OPTION) {
                return null;
        }   }
        
        // The chooser state is updated only once the overwrite question, if any, has been answered
        // Yes.
        this.currentFile = file;
        this.currentDirectory = file.getParentFile();
        
        return file;
    } 
    
    /**
     * Brings the window holding this panel to the user: it is shown, a Frame is restored from
     * iconified state, and the window is raised and asked for focus. A panel not yet placed in a
     * window is left alone.
     */
    protected void showWaxLabWindow() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.setVisible(true);
            if (window instanceof Frame) {
                ((Frame) window).setState(Frame.NORMAL);
            }
            window.toFront();
            window.requestFocus();
    }   }
    
    /**
     * Flushes one line's models by line type. It returns false for a null line or an unsupported
     * type, and in save(File, boolean) that false aborts the save and restores the backup. The
     * typed helpers return true once their loops finish; an IOException from a flush is thrown on
     * to the caller.
     */
    protected boolean saveLine(Line line, Set doneModelSet)
    throws IOException {
        if (line == null) {
            return false;
        }
        else if (line instanceof AudioLine) {
            return saveAudioLine((AudioLine) line, doneModelSet);
        }
        else if (line instanceof TimecodeLine) {
            return saveTimecodeLine((TimecodeLine) line, doneModelSet);
        }
        else if (line instanceof MidiLine) {
            return saveMidiLine((MidiLine) line, doneModelSet);
        }
        else if (line instanceof EditorLine) {
            return saveEditorLine((EditorLine) line, doneModelSet);
        }
        else { // Unsupported line type: log warning.
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("Unsupported line type: " + line.getClass().getName());
            }
            return false;
    }   }
    
    /**
     * Flushes the audio model of each chunk once; chunks without a model are skipped, and models
     * already in doneModelSet are not flushed again.
     */
    protected boolean saveAudioLine(AudioLine line, Set doneModelSet)
    throws IOException {
        AudioChunk[] chunks = line.getAudioChunks();
        for (int i=0; i<chunks.length; i++) {
            AudioChunk chunk = chunks[i];
            AudioModel model = chunk.getAudioModel();
            if (model != null && doneModelSet.add(model)) {
                model.flush();
        }   }
        return true;
    }
    
    /**
     * Same pattern as saveAudioLine, applied to the timecode model of each chunk.
     */
    protected boolean saveTimecodeLine(TimecodeLine line, Set doneModelSet)
    throws IOException {
        TimecodeChunk[] chunks = line.getTimecodeChunks();
        for (int i=0; i<chunks.length; i++) {
            TimecodeChunk chunk = chunks[i];
            TimecodeModel model = chunk.getTimecodeModel();
            if (model != null && doneModelSet.add(model)) {
                model.flush();
        }   }
        return true;
    }
    
    /**
     * Same pattern as saveAudioLine, applied to the MIDI model of each chunk.
     */
    protected boolean saveMidiLine(MidiLine line, Set doneModelSet)
    throws IOException {
        MidiChunk[] chunks = line.getMidiChunks();
        for (int i=0; i<chunks.length; i++) {
            MidiChunk chunk = chunks[i];
            MidiModel model = chunk.getMidiModel();
            if (model != null && doneModelSet.add(model)) {
                model.flush();
        }   }
        return true;
    }
    
    protected boolean saveEditorLine(EditorLine line, Set doneModelSet)
    throws IOException {
        // Editor chunks are WaxEditorModel objects themselves, so each chunk is flushed directly
        // rather than through a chunk wrapper.
        WaxEditorModel[] chunks = line.getEditorChunks();
        for (int i=0; i<chunks.length; i++) {
            WaxEditorModel model = chunks[i];
            if (model != null && doneModelSet.add(model)) {
                model.flush();
        }   }
        return true;
    }
    
    /**
     * Moves a regular file aside to "<path>.bak" and returns the backup, or returns null for a
     * null, missing or non-regular file. Failures to delete an old backup or to rename are logged
     * and also give null, rather than throwing as save(File, boolean) does.
     */
    protected File backupFile(File file) {
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }
        
        File backupFile = new File(file.getPath() + ".bak");
        if (backupFile.exists() && !backupFile.delete()) {
            logger.warning("Failed to delete old backup file: " + backupFile);
            return null;
        }
        
        if (!file.renameTo(backupFile)) {
            logger.warning("Failed to rename backup file: " + file + " -> " + backupFile);
            return null;
        }
        
        return backupFile;
    }
    
    /**
     * Renames the backup back to the target and reports whether the rename worked; both outcomes
     * are logged.
     */
    protected boolean restoreFile(File backupFile, File targetFile) {
        if (backupFile.renameTo(targetFile)) {
            logger.warning("Restored backup file: " + backupFile + " -> " + targetFile);
            return true;
        }
        else {
            logger.warning("Failed to rename backup file: " + backupFile + " -> " + targetFile);
            return false;
    }   }
    
    /** Displays a dialog to edit the configuration settings of this editor. */
    public void showSettingsDialog() {
        try {
            // Without a device there are no ports or studio to edit, so the dialog is not shown.
            WaxLabDevice dev = getWaxLabDevice();
            if (dev == null) {
                return;
            }
            
            File contentDirectory = waxLab.getContentDirectory();
            String clockType = waxLab.getClockType();
            WaxLabPortInfo clockAudioPort = waxLab.getClockAudioPort();
            WaxLabPortInfo midiInputPort = waxLab.getMidiInputPort();
            MidiAction[] availableMidiActions = waxLab.getMidiActions();
            MidiMapping[] midiMappings = waxLab.getMidiMappings();
            WaxLabPortInfo midiOutputPort = waxLab.getMidiOutputPort();
            String[] availableMidiEvents = waxLab.getMidiEvents();
            MidiTrigger[] midiTriggers = waxLab.getMidiTriggers();
            
            // Create configuration panel.
            WaxLabSettingsPanel panel = new WaxLabSettingsPanel();
            
            // Initialize configuration panel.
            panel.setStudio(dev.getStudio());
            panel.setMidiFormatter(getMidiFormatter());
            panel.setMidiActions(availableMidiActions);
            panel.setMidiMappings(midiMappings);
            panel.setMidiEvents(availableMidiEvents);
            panel.setMidiTriggers(midiTriggers);
            
            panel.setLineOrientation(getOrientation());
            panel.setRefreshRate(getRefreshRate());
            panel.setShowOnAirWindow(isShowOnAirWindow());
            panel.setStopDelayMillis(getStopDelayMillis());
            panel.setInputPortTypes(dev.getSupportedInputPortTypes());
            panel.setOutputPortTypes(dev.getSupportedOutputPortTypes());
            
            // The device ports are cloned before they are shown, so the panel edits copies and
            // Cancel leaves the device untouched. portInfoMap maps each original port to its
            // clone, so line configs that refer to the originals can be repointed after OK.
            LinkedList oldInputs = new LinkedList();
            LinkedList oldOutputs = new LinkedList();
            Map portInfoMap = new HashMap();
            WaxLabPortInfo[] oldPorts = dev.getWaxLabPorts();
            for (int i=0; i<oldPorts.length; i++) {
                WaxLabPortInfo oldPort = oldPorts[i];
                WaxLabPortInfo clone = oldPort.clonePortInfo();
                portInfoMap.put(oldPort, clone);
                // Clones go into the input or output list according to isInput; the two lists are
                // shown as separate port tables.
                if (clone.isInput()) {
                    oldInputs.add(clone);
                }
                else {
                    oldOutputs.add(clone);
            }   }
            
            panel.setInputPorts((WaxLabPortInfo[]) oldInputs.toArray(new WaxLabPortInfo[oldInputs.size()]));
            panel.setOutputPorts((WaxLabPortInfo[]) oldOutputs.toArray(new WaxLabPortInfo[oldOutputs.size()]));
            
            panel.setContentDirectory(contentDirectory);
            panel.setClockType(clockType);
            panel.setClockAudioPort(clockAudioPort);
            panel.setMidiInputPort(midiInputPort);
            panel.setMidiOutputPort(midiOutputPort);
            // Lays out the panel with its new contents before it is placed in the option dialog.
            panel.validate();
            
            // Prompt user for configuration.
            Object message = panel;
            String title = "Wax Lab Settings";
            int optionType = JOptionPane.OK_CANCEL_OPTION;
            int messageType = JOptionPane.PLAIN_MESSAGE;
            Icon icon = null;
            int rc = JOptionPane.showConfirmDialog(
                this, message, title,
                optionType, messageType, icon);
            // Any answer other than OK ends here, and the device ports keep their originals
            // because only clones were handed out.
            if (rc != JOptionPane.OK_OPTION) {
                return;
            }
            
            // Retrieve updated configuration settings.
            
            // Update orientation if necessary.
            int newOrient = panel.getLineOrientation();
            if (newOrient != getOrientation()) {
                setOrientation(newOrient);
            }
            
            // Update refresh rate if necessary.
            int newRate = panel.getRefreshRate();
            if (newRate != getRefreshRate()) {
                setRefreshRate(newRate);
            }
            
            // Update record status info if necessary.
            boolean recStatus = panel.isShowOnAirWindow();
            if (recStatus != isShowOnAirWindow()) {
                setShowOnAirWindow(recStatus);
            }
            
            // Update stop delay.
            int newDelay = panel.getStopDelayMillis();
            if (newDelay != getStopDelayMillis()) {
                setStopDelayMillis(newDelay);
            }
            
            // WaxLab-level settings are taken from the panel unconditionally.
            waxLab.setContentDirectory(panel.getContentDirectory());
            waxLab.setClockAudioPort(panel.getClockAudioPort());
            waxLab.setClockType(panel.getClockType());
            waxLab.setMidiInputPort(panel.getMidiInputPort());
            MidiMapping[] newMappings = panel.getMidiMappings();
            waxLab.setMidiMappings(newMappings);
            waxLab.setMidiOutputPort(panel.getMidiOutputPort());
            MidiTrigger[] newTriggers = panel.getMidiTriggers();
            waxLab.setMidiTriggers(newTriggers);
            
            // Each port reference in every line config is swapped for the matching clone, because
            // the clones replace the device ports below. Ports missing from portInfoMap, and null
            // references, are left as they are.
            Line[] lines = waxLab.getLines();
            for (int i=0; i<lines.length; i++) {
                Line line = lines[i];
                if (line != null) {
                    if (line instanceof AudioLine) {
                        AudioLine audioLine = (AudioLine) line;
                        AudioLineConfig lineConfig = audioLine.getAudioLineConfig();
                        if (lineConfig != null) {
                            lineConfig.setPlaybackPorts(resolveWaxLabPortInfos(lineConfig.getPlaybackPorts(), portInfoMap));
                            lineConfig.setRecordingPorts(resolveWaxLabPortInfos(lineConfig.getRecordingPorts(), portInfoMap));
                    }   }
                    if (line instanceof TimecodeLine) {
                        TimecodeLine tcLine = (TimecodeLine) line;
                        TimecodeLineConfig lineConfig = tcLine.getTimecodeLineConfig();
                        if (lineConfig != null) {
                            lineConfig.setPreFaderPorts(resolveWaxLabPortInfos(lineConfig.getPreFaderPorts(), portInfoMap));
                            lineConfig.setPostFaderPorts(resolveWaxLabPortInfos(lineConfig.getPostFaderPorts(), portInfoMap));
                            lineConfig.setRecordingPorts(resolveWaxLabPortInfos(lineConfig.getRecordingPorts(), portInfoMap));
                            lineConfig.setLiveFeedPorts(resolveWaxLabPortInfos(lineConfig.getLiveFeedPorts(), portInfoMap));
                            lineConfig.setMidiOutputPort(resolveWaxLabPortInfo(lineConfig.getMidiOutputPort(), portInfoMap));
                    }   }
                    if (line instanceof MidiLine) {
                        MidiLine midiLine = (MidiLine) line;
                        MidiLineConfig lineConfig = midiLine.getMidiLineConfig();
                        if (lineConfig != null) {
                            lineConfig.setPlaybackPort(resolveWaxLabPortInfo(lineConfig.getPlaybackPort(), portInfoMap));
                            lineConfig.setRecordingPort(resolveWaxLabPortInfo(lineConfig.getRecordingPort(), portInfoMap));
                    }   }
                    if (line instanceof EditorLine) {
                        EditorLine editorLine = (EditorLine) line;
                        EditorLineConfig lineConfig = editorLine.getEditorLineConfig();
                        if (lineConfig != null) {
                            lineConfig.setPlaybackPorts(resolveWaxLabPortInfos(lineConfig.getPlaybackPorts(), portInfoMap));
            }   }   }   }
            
            // The device's new port list is every input followed by every output, with isInput
            // forced by the list each port came from. With two inputs and three outputs, the array
            // holds five ports, and indices 0 and 1 are the inputs.
            WaxLabPortInfo[] newInputs = panel.getInputPorts();
            WaxLabPortInfo[] newOutputs = panel.getOutputPorts();
            int newCount = newInputs.length + newOutputs.length;
            WaxLabPortInfo[] newPorts = new WaxLabPortInfo[newCount];
            int index = 0;
            for (int i=0; i<newInputs.length; i++) {
                WaxLabPortInfo port = newInputs[i];
                port.setInput(true);
                newPorts[index++] = port;
            }
            for (int i=0; i<newOutputs.length; i++) {
                WaxLabPortInfo port = newOutputs[i];
                port.setInput(false);
                newPorts[index++] = port;
            }
            
            // The device receives the panel's port objects, which include the clones that the line
            // configs now refer to.
            dev.setWaxLabPorts(newPorts);
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Repoints each element in place and returns the same array; a null array passes through as
     * null.
     */
    private WaxLabPortInfo[] resolveWaxLabPortInfos(WaxLabPortInfo[] infos, Map portInfoMap) {
        if (infos == null) {
            return null;
        }
        int num = infos.length;
        for (int i=0; i<num; i++) {
            infos[i] = resolveWaxLabPortInfo(infos[i], portInfoMap);
        }
        return infos;
    }
    
    /**
     * Returns the mapped clone, or the given port when it has no entry. A HashMap lookup of null
     * yields null, so a null reference stays null.
     */
    private WaxLabPortInfo resolveWaxLabPortInfo(WaxLabPortInfo info, Map portInfoMap) {
        WaxLabPortInfo newInfo = (WaxLabPortInfo) portInfoMap.get(info);
        return newInfo == null ? info : newInfo;
    }
    
    /** Opens a Studio setup wizard to help initialize a new WaxLab device. */
    public void showWizardDialog() {
        try {
            WaxLabWizardPanel wizard = new WaxLabWizardPanel();
            
            // The clip plays while the modal dialog is open and is stopped as soon as the dialog
            // closes, whatever the answer.
            logger.info("wizardAudioURL: " + this.wizardAudioURL);
            if (this.wizardAudioURL != null) {
                wizard.playAudioClip(this.wizardAudioURL);
            }
            
            
            // Prompt user for options.
            Object message = wizard;
            String title = "Wax Wizard";
            int optionType = JOptionPane.OK_CANCEL_OPTION;
            int messageType = JOptionPane.PLAIN_MESSAGE;
            Icon icon = null;
            int rc = JOptionPane.showConfirmDialog(
                this, message, title,
                optionType, messageType, icon);
            
            wizard.stopAudioClip();
            
            if (rc != JOptionPane.OK_OPTION) {
                return;
            }
            
            // Retrieve wizard settings.
            int deckCount = wizard.getDeckCount();
            // Zero or fewer decks means there is nothing to create.
            if (deckCount < 1) {
                return;
            }
            boolean isAudioEnabled = wizard.isAudioEnabled();
            boolean isTimecodeEnabled = wizard.isTimecodeEnabled();
            wizard.isLineFaderEnabled();
            wizard.isCrossFaderEnabled();
            // The left or right choice matters only for a single deck; with two or more decks, odd
            // deck indices go right.
            boolean singleDeckLeft = (deckCount != 1) ? false : wizard.isSingleDeckLeft();
            boolean enableRecording = wizard.isEnableRecording();
            boolean createInputPorts = wizard.isCreateInputPorts();
            boolean enablePlayback = wizard.isEnablePlayback();
            boolean createOutputPorts = wizard.isCreateOutputPorts();
            boolean openConfig = wizard.isOpenConfigDialogs();
            
            // Create the lines for each deck.
            
            ArrayList lines = new ArrayList();
            // Builds each deck's audio line and/or timecode line. A right-hand deck is one with an
            // odd index, or a single deck not marked left, and it puts its timecode line before
            // its audio line; a left-hand deck uses the reverse order. Two decks with both kinds
            // enabled give Audio, Scratch, Scratch, Audio.
            for (int i=0; i<deckCount; i++) {
                AudioLine audioLine = null;
                if (isAudioEnabled) {
                    audioLine = waxLab.createAudioLine();
                }
                TimecodeLine timecodeLine = null;
                if (isTimecodeEnabled) {
                    boolean leftDeck = true;
                    if ((i % 2 == 1) || (deckCount == 1 && !singleDeckLeft)) {
                        // Turntable on the right.
                        leftDeck = false;
                    }
                    timecodeLine = waxLab.createTimecodeLine(leftDeck);
                }
                
                if ((i % 2 == 1) || (deckCount == 1 && !singleDeckLeft)) {
                    if (timecodeLine != null) {
                        lines.add(timecodeLine);
                    }
                    if (audioLine != null) {
                        lines.add(audioLine);
                }   }
                else {
                    if (audioLine != null) {
                        lines.add(audioLine);
                    }
                    if (timecodeLine != null) {
                        lines.add(timecodeLine);
            }   }   }
            
            Line[] studioLines = (Line[]) lines.toArray(new Line[lines.size()]);
            // All four name formats are checked, so numbering starts at the first id free for
            // every kind. With "Audio 1" and "Scratch 1" existing, two full decks become Audio 2,
            // Scratch 2, Scratch 3, Audio 3.
            generateLineNames(studioLines, true, true, true, true);
            
            // Create input and output ports for each line.
            WaxLabDevice dev = getWaxLabDevice();
            // Ports are created only when a device exists and the user asked for input or output
            // ports.
            if (dev != null && (createInputPorts || createOutputPorts)) {
                LinkedList createdPortList = new LinkedList();
            
                for (int i=0; i<studioLines.length; i++) {
                    Line line = studioLines[i];
                    String lineName = line.getName();
                    if (line instanceof AudioLine) {
                        AudioLine audioLine = (AudioLine) line;
                        AudioLineConfig config = audioLine.getAudioLineConfig();
                        if (config != null) {
                            if (createInputPorts) {
                                // An audio line gets one mono input port per channel of its
                                // recording frame type. One channel gives "<line>-In", two
                                // channels give "-In-Left" and "-In-Right", and three or more give
                                // "-In-1" to "-In-n". A channel count of zero or less creates no
                                // ports and leaves the config as it was.
                                int frameType = config.getRecordingFrameType();
                                int channels = WaxLabXmlUtil.getFrameTypeChannelCount(frameType);
                                if (channels > 0) {
                                    WaxLabPortInfo[] recordingPorts = new WaxLabPortInfo[channels];
                                    for (int k=0; k<channels; k++) {
                                        WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                        portInfo.setInput(true);
                                        portInfo.setType(AudioInputPortType.MONO);
                                        String portName = "" + lineName + "-In";
                                        if (channels == 2) {
                                            portName += "-" + (k == 0 ? "Left" : "Right");
                                        }
                                        else if (channels > 2) {
                                            portName += "-" + (k + 1);
                                        }
                                        portInfo.setName(portName);
                                        recordingPorts[k] = portInfo;
                                        createdPortList.add(portInfo);
                                    }
                                    config.setRecordingPorts(recordingPorts);
                            }   }
                            if (createOutputPorts) {
                                // Output ports follow the same channel rules as the inputs, with
                                // "-Out" names, taken from the playback frame type and set as
                                // playback ports.
                                int playbackFrameType = config.getPlaybackFrameType();
                                int channels = WaxLabXmlUtil.getFrameTypeChannelCount(playbackFrameType);
                                if (channels > 0) {
                                    WaxLabPortInfo[] playbackPorts = new WaxLabPortInfo[channels];
                                    for (int k=0; k<channels; k++) {
                                        WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                        portInfo.setInput(false);
                                        portInfo.setType(AudioOutputPortType.MONO);
                                        String portName = "" + lineName + "-Out";
                                        if (channels == 2) {
                                            portName += "-" + (k == 0 ? "Left" : "Right");
                                        }
                                        else if (channels > 2) {
                                            portName += "-" + (k + 1);
                                        }
                                        portInfo.setName(portName);
                                        playbackPorts[k] = portInfo;
                                        createdPortList.add(portInfo);
                                    }
                                    config.setPlaybackPorts(playbackPorts);
                    }   }   }   }
                    else if (line instanceof TimecodeLine) {
                        TimecodeLine tcLine = (TimecodeLine) line;
                        TimecodeLineConfig config = tcLine.getTimecodeLineConfig();
                        if (config != null) {
                            if (createInputPorts) {
                                // Timecode recording always gets two inputs named Left and Right,
                                // whatever frame type the config holds.
                                int channels = 2;
                                if (channels > 0) {
                                    WaxLabPortInfo[] recordingPorts = new WaxLabPortInfo[channels];
                                    for (int k=0; k<channels; k++) {
                                        WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                        portInfo.setInput(true);
                                        portInfo.setType(AudioInputPortType.MONO);
                                        String portName = "" + lineName + "-In-" + (k == 0 ? "Left" : "Right");
                                        portInfo.setName(portName);
                                        recordingPorts[k] = portInfo;
                                        createdPortList.add(portInfo);
                                    }
                                    config.setRecordingPorts(recordingPorts);
                            }   }
                            if (createOutputPorts) {
                                // Timecode outputs take their channel count from the playback
                                // frame type and are set as post-fader ports.
                                int playbackFrameType = config.getPlaybackFrameType();
                                int channels = WaxLabXmlUtil.getFrameTypeChannelCount(playbackFrameType);
                                if (channels > 0) {
                                    WaxLabPortInfo[] playbackPorts = new WaxLabPortInfo[channels];
                                    for (int k=0; k<channels; k++) {
                                        WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                        portInfo.setInput(false);
                                        portInfo.setType(AudioOutputPortType.MONO);
                                        String portName = "" + lineName + "-Out";
                                        if (channels == 2) {
                                            portName += "-" + (k == 0 ? "Left" : "Right");
                                        }
                                        else if (channels > 2) {
                                            portName += "-" + (k + 1);
                                        }
                                        portInfo.setName(portName);
                                        playbackPorts[k] = portInfo;
                                        createdPortList.add(portInfo);
                                    }
                                    config.setPostFaderPorts(playbackPorts);
                    }   }   }   }
                    else if (line instanceof MidiLine) {
                        MidiLine midiLine = (MidiLine) line;
                        MidiLineConfig config = midiLine.getMidiLineConfig();
                        if (config != null) {
                            if (createInputPorts) {
                                WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                portInfo.setInput(true);
                                portInfo.setType(MidiInputPortType.TYPE);
                                String portName = "" + lineName + "-In";
                                portInfo.setName(portName);
                                createdPortList.add(portInfo);
                                config.setRecordingPort(portInfo);
                            }
                            if (createOutputPorts) {
                                WaxLabPortInfo portInfo = new WaxLabPortInfo();
                                portInfo.setInput(false);
                                portInfo.setType(MidiOutputPortType.TYPE);
                                String portName = "" + lineName + "-Out";
                                portInfo.setName(portName);
                                createdPortList.add(portInfo);
                                config.setPlaybackPort(portInfo);
                    }   }   }   }
                
                // The new ports are appended after the device's existing ports, which keep their
                // order.
                if (!createdPortList.isEmpty()) {
                    WaxLabPortInfo[] createdPorts = (WaxLabPortInfo[]) createdPortList.toArray(new WaxLabPortInfo[createdPortList.size()]);
                    WaxLabPortInfo[] currentPorts = getWaxLabDevice().getWaxLabPorts();
                    WaxLabPortInfo[] newPorts = new WaxLabPortInfo[currentPorts.length + createdPorts.length];
                    System.arraycopy(currentPorts, 0, newPorts, 0, currentPorts.length);
                    System.arraycopy(createdPorts, 0, newPorts, currentPorts.length, createdPorts.length);
                    dev.setWaxLabPorts(newPorts);
            }   }  
            
            // Commit lines to editor.
            int firstLineIndex = waxLab.getLineCount();
            for (int i=0; i<studioLines.length; i++) {
                waxLab.addLine(studioLines[i]);
            }
            
            // Applies the recording and playback defaults through an auto-committed configure; no
            // dialog opens, so the title is never shown.
            if (enableRecording || enablePlayback) {
                for (int i=0; i<studioLines.length; i++) {
                    Line line = studioLines[i];
                    String lineTitle = "Dummy";
                    boolean autoCommit = true;
                    actionConfigure(line, lineTitle, enableRecording, enablePlayback, autoCommit);
            }   }
            
            // The panel is refreshed before the dialogs, so the focus indices set below refer to
            // lines it already shows.
            refresh();
            
            // Configure lines.
            if (openConfig) {
                // The dialogs open one after another; cancelling one skips the rest, but every
                // wizard line stays added with its auto-committed settings.
                for (int i=0; i<studioLines.length; i++) {
                    Line line = studioLines[i];
                    String lineTitle = "Configure " + line.getName();
                    linePanel.setFocusLineIndex(firstLineIndex + i);
                    if (!actionConfigure(line, lineTitle)) {
                        break; // Cancelled.
                    }
                }
            }
            
            // Selection and focus are cleared once the wizard is done.
            linePanel.setSelectedLineIndices(null);
            linePanel.setFocusLineIndex(-1);
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Names lines by type. It first finds the smallest id from 1 whose generated name is unused
     * for every checked type, then each type numbers its lines from that id with its own counter.
     * With "Audio 1" and "Audio 2" existing and only audio checked, new audio lines start at
     * "Audio 3". Lines of other types keep their names, and an empty array changes nothing.
     */
    protected void generateLineNames(Line[] lines, boolean checkAudio, boolean checkTimecode, boolean checkMidi, boolean checkEditor) {
        int num = lines.length;
        if (num < 1) {
            return;
        }
        
        // Find free line index.
        
        int nextId = 1;
        // Without a WaxLab no names are known, and numbering starts at 1.
        if (waxLab != null) {
            HashSet existingNames = new HashSet(); // Existing names.
            Line[] existingLines = waxLab.getLines();
            if (existingLines != null) {
                for (int i=0; i<existingLines.length; i++) {
                    existingNames.add(existingLines[i].getName());
            }   }
            
            // Stops at the first id for which none of the checked types has a name already taken.
            for(;nextId < Integer.MAX_VALUE;nextId++){
                if(
                ((checkAudio && (existingNames.contains(generateAudioLineName(nextId)))) ||
                (checkTimecode && (existingNames.contains(generateTimecodeLineName(nextId)))) ||
                (checkMidi && (existingNames.contains(generateMidiLineName(nextId)))) ||
                (checkEditor && (existingNames.contains(generateEditorLineName(nextId))))))
                    continue;
                
                break;
            }
        }
        
        // Generate names for each type of line.
        
        int nextAudioId = nextId;
        // Separate counters let a timecode line and an audio line share a number, as with "Audio
        // 2" and "Scratch 2".
        int nextTimecodeId = nextId;
        int nextEditorId = nextId;
        int nextMidiId = nextId;
        
        for (int i=0; i<num; i++) {
            Line line = lines[i];
            if (line instanceof AudioLine) {
                line.setName(generateAudioLineName(nextAudioId++));
            }
            else if (line instanceof TimecodeLine) {
                line.setName(generateTimecodeLineName(nextTimecodeId++));
            }
            else if (line instanceof EditorLine) {
                line.setName(generateEditorLineName(nextEditorId++));
            }
            else if (line instanceof MidiLine) {
                line.setName(generateMidiLineName(nextMidiId++));
    }   }   }
    
    /**
     * The four name formats are what generateLineNames probes, so changing one changes which
     * existing names count as taken. Timecode lines are named "Scratch n".
     */
    protected String generateAudioLineName(int id) {
        return "Audio "+ id;
    }
    
    protected String generateMidiLineName(int id) {
        return "Midi "+ id;
    }
    
    protected String generateTimecodeLineName(int id) {
        return "Scratch "+ id;
    }
    
    protected String generateEditorLineName(int id) {
        return "Editor "+ id;
    }
    
    /** Dialog to add an audio line. */
    public void addAudioLine() {
        try {
            // The line is created and named here but joins the WaxLab only if actionAddLine's
            // dialog is confirmed.
            AudioLine line = waxLab.createAudioLine();
            generateLineNames(new Line[] {line}, true, false, false, false);
            actionAddLine(line, "Add Audio Line");
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /** Dialog to add a timecode line. */
    public void addTimecodeLine() {
        try {
            // Lines added from the menu are created with leftDeck false.
            boolean leftDeck = false;
            TimecodeLine line = waxLab.createTimecodeLine(leftDeck);
            generateLineNames(new Line[] {line}, false, true, false, false);
            actionAddLine(line, "Add Timecode Line");
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /** Dialog to add a MIDI line. */
    public void addMidiLine() {
        try {
            MidiLine line = waxLab.createMidiLine();
            generateLineNames(new Line[] {line}, false, false, true, false);
            actionAddLine(line, "Add MIDI Line");
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /** Dialog to add a WaxEditor line. */
    public void addEditorLine() {
        try {
            EditorLine line = waxLab.createEditorLine();
            generateLineNames(new Line[] { line }, false, false, false, true);
            // A new editor line starts with one empty editor model as its first chunk.
            WaxEditorModel editorModel = new DefaultWaxEditorModel();
            line.getMutableChunkModel().addChunk(editorModel); // Add page.
            actionAddLine(line, "Add Editor Line");
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Confirms the line options and adds the line to the current WaxLab object.
     * @param line The line object to initialize.
     * @param title The title of the dialog.
     * @return <code>true</code> if the line was added, <code>false</code> if cancelled or failed.
     */
    public boolean actionAddLine(Line line, String title) {
        // Shows the config dialog first and appends the line only when it is confirmed. The line
        // count read just before addLine is the index the new line takes, and that index is
        // selected and focused on a later event turn.
        try {
            if (!actionConfigure(line, title)) {
                return false;
            }
            int index = waxLab.getLineCount();
            waxLab.addLine(line);
            SwingUtilities.invokeLater(new SelectLinesLater(new int[] {index}, index));
            return true;
        }
        catch (Exception e) {
            handleException(e);
            return false;
    }   }
    
    /** Edits the configuration of the selected line. */
    public void showLineConfigDialog() {
        // Works on the focus line rather than the selection; when no line has focus, nothing
        // happens.
        int selLineIndex = linePanel.getFocusLineIndex();
        if (selLineIndex < 0) {
            return;
        }
        
        // Find out selected line.
        AbstractLineWrapper wrapper = linePanel.getLineWrapperAt(selLineIndex);
        Line line = wrapper.getLine();
        if (line == null) {
            return;
        }
        
        // Find out line type & title.
        
        String title;
        if (line instanceof AudioLine) {
            title = "Audio Line Configuration";
        }
        else if (line instanceof TimecodeLine) {
            title = "Scratch Line Configuration";
        }
        else if (line instanceof MidiLine) {
            title = "Midi Line Configuration";
        }
        else if (line instanceof EditorLine) {
            title = "Editor Line Configuration";
        }
        else { // Invalid/unsupported line type !
            // Other line types still reach actionConfigure, which builds no panel for them and
            // returns false without a dialog.
            title = "Line Configuration";
        }
        
        actionConfigure(line, title);
    }
    
    /**
     * Modifies the configuration of the specified line wrapper with the option to add/guess
     * whether the line has recording and or playback support.
     * @param line The line containing the configuration to modify.
     * @param title The title of the configuration dialog.
     * @return <code>true</code> if the user did not cancel the operation.
     */
    protected boolean actionConfigure(Line line, String title) {
        // Interactive form: no defaults are switched on, and the dialog is always shown.
        return actionConfigure(line, title, false, false, false);
    }
    
    /**
     * Modifies the configuration of the specified line wrapper with the option to add/guess
     * whether the line has recording and or playback support.
     * @param line The line containing the configuration to modify.
     * @param title The title of the configuration dialog.
     * @param autoEnableRecording Indicates whether the recording options in the configuration dialog
     * should be enabled by default.
     * @param autoEnablePlayback Indicates whether the playback options in the configuration dialog
     * should be enabled by default.
     * @param autoCommit Indicates whether to apply the configuration without displaying the dialog.
     * @return <code>true</code> if the user did not cancel the operation.
     */
    protected boolean actionConfigure(Line line, String title, boolean autoEnableRecording, boolean autoEnablePlayback, boolean autoCommit) {
        // Edits a clone of the line's config in a type-specific panel, carrying the line's name
        // into the clone, and leaves the line untouched until commit. On confirmation or
        // auto-commit the clone goes to waxLab.applyLineConfig. Timecode lines also take MIDI
        // mappings, triggers and a scratch resource, and editor lines a scratch resource. The
        // result is false for a null line, an unsupported type, a cancelled dialog or an
        // exception, which is shown through handleException.
        if (line == null) {
            return false;
        }
        
        MidiManager tempMidiManager = null;
        try {
            // Gather available line resources.
            
            WaxLabDevice waxLabDev = getWaxLabDevice();
            // With no device, the panels receive a null studio and null ports.
            Studio studio = (waxLabDev == null ? null : waxLabDev.getStudio());
            WaxLabPortInfo[] waxLabPorts = (waxLabDev == null ? null : waxLabDev.getWaxLabPorts());
            Line[] waxLabLines = (waxLab == null ? null : waxLab.getLines());
            
            // Display line configuration dialog.
            
            LineConfig lineConfig = null;
            LineConfig lineConfigClone = null;
            JComponent configPanel = null;
            String iconImageResource = null;
            
            if (line instanceof AudioLine) {
                AudioLine audioLine = (AudioLine) line;
                AudioLineConfig audioLineConfig = audioLine.getAudioLineConfig();
                AudioLineConfig clone = (AudioLineConfig) audioLineConfig.cloneLineConfig();
                clone.setName(audioLine.getName());
                AudioLineConfigPanel panel = new AudioLineConfigPanel();
                panel.setWaxLabPorts(waxLabPorts);
                panel.setAudioLineConfig(clone);
                lineConfig = audioLineConfig;
                lineConfigClone = clone;
                configPanel = panel;
                // Playback defaults map to enablePlayback, or enableScratching for timecode lines;
                // editor lines have no recording switch.
                if (autoEnableRecording) {
                    panel.enableRecording();
                }
                if (autoEnablePlayback) {
                    panel.enablePlayback();
                }
                iconImageResource = "/com/peltadex/waxlab/view/icons/audioline_icon.gif";
            }
            else if (line instanceof MidiLine) {
                MidiLine midiLine = (MidiLine) line;
                MidiLineConfig midiLineConfig = midiLine.getMidiLineConfig();
                MidiLineConfig clone = (MidiLineConfig) midiLineConfig.cloneLineConfig();
                clone.setName(midiLine.getName());
                MidiLineConfigPanel panel = new MidiLineConfigPanel();
                panel.setWaxLabPorts(waxLabPorts);
                panel.setMidiLineConfig(clone);
                lineConfig = midiLineConfig;
                lineConfigClone = clone;
                configPanel = panel;
                if (autoEnableRecording) {
                    panel.enableRecording();
                }
                if (autoEnablePlayback) {
                    panel.enablePlayback();
                }
                iconImageResource = "/com/peltadex/waxlab/view/icons/note_clef_icon16.png";
            }
            else if (line instanceof TimecodeLine) {
                TimecodeLine timecodeLine = (TimecodeLine) line;
                TimecodeLineConfig timecodeLineConfig = timecodeLine.getTimecodeLineConfig();
                TimecodeLineConfig clone = (TimecodeLineConfig) timecodeLineConfig.cloneLineConfig();
                clone.setName(timecodeLine.getName());
                TimecodeFormat[] timecodeFormats = null;
                if (waxLab != null) {
                    TimecodeManager timecodeManager = waxLab.getTimecodeManager();
                    if (timecodeManager != null) {
                        timecodeFormats = timecodeManager.getTimecodeFormats();
                }   }
                boolean liveFeed = false;
                Resource audioResource = timecodeLine.getScratchAudioResource();
                // Live feed is preset when the current scratch resource is a
                // WaxLabLiveFeederResource; the instanceof test already fails for null.
                if (audioResource != null && audioResource instanceof WaxLabLiveFeederResource) {
                    liveFeed = true;
                }
                
                // Line-specific MIDI info.
                MidiAction[] midiActions = timecodeLine.getMidiActions();
                MidiMapping[] midiMappings = timecodeLine.getMidiMappings();
                String[] midiEvents = timecodeLine.getMidiEvents();
                MidiTrigger[] midiTriggers = timecodeLine.getMidiTriggers();
                
                TimecodeLineConfigPanel panel = new TimecodeLineConfigPanel();
                panel.setStudio(studio);
                panel.setWaxLabDevice(waxLabDev);
                panel.setWaxLabPorts(waxLabPorts);
                panel.setWaxLabLines(waxLabLines);
                panel.setTimecodeLine(timecodeLine);
                panel.setTimecodeFormats(timecodeFormats);
                panel.setTimecodeLineConfig(clone);
                panel.setLiveFeed(liveFeed);
                panel.setAudioResource(audioResource);
                panel.setMidiFormatter(getMidiFormatter());
                panel.setMidiActions(midiActions);
                panel.setMidiMappings(midiMappings);
                panel.setMidiEvents(midiEvents);
                panel.setMidiTriggers(midiTriggers);
                
                lineConfig = timecodeLineConfig;
                lineConfigClone = clone;
                configPanel = panel;
                if (autoEnableRecording) {
                    panel.enableRecording();
                }
                if (autoEnablePlayback) {
                    panel.enableScratching();
                }
                iconImageResource = "/com/peltadex/waxlab/view/icons/timecode_icon.png";
            }
            else if (line instanceof EditorLine) {
                EditorLine editorLine = (EditorLine) line;
                EditorLineConfig editorLineConfig = editorLine.getEditorLineConfig();
                EditorLineConfig clone = (EditorLineConfig) editorLineConfig.cloneLineConfig();
                clone.setName(editorLine.getName());
                Resource audioResource = editorLine.getScratchAudioResource();
                
                EditorLineConfigPanel panel = new EditorLineConfigPanel();
                panel.setWaxLabPorts(waxLabPorts);
                panel.setEditorLineConfig(clone);
                panel.setAudioResource(audioResource);
                
                lineConfig = editorLineConfig;
                lineConfigClone = clone;
                configPanel = panel;
                if (autoEnablePlayback) {
                    panel.enablePlayback();
                }
                iconImageResource = "/com/peltadex/waxlab/view/icons/editor_icon.png";
            }
            
            // Reached for unsupported line types, since no branch set up a panel.
            if (configPanel == null || lineConfig == null) {
                return false;
            }
            
            // With autoCommit the dialog is skipped and the clone is applied directly; the wizard
            // and file drops configure lines this way.
            if (!autoCommit) {
                Image iconImage = null;
                if (iconImageResource != null) {
                    URL iconImageURL = getClass().getResource(iconImageResource);
                    if (iconImageURL != null) {
                        iconImage = new ImageIcon(iconImageURL).getImage();
                }   }
                // With an icon, a hidden temporary JFrame owns the dialog, so the dialog takes
                // that frame's icon; the frame is disposed afterwards. Without an icon, the dialog
                // is owned by the enclosing Frame, or by nothing.
                Frame ownerFrame = null;
                if (iconImage != null) {
                    ownerFrame = new JFrame();
                    ownerFrame.setIconImage(iconImage);
                }
                else { // No icon image.
                    Window ownerWindow = SwingUtilities.getWindowAncestor(this);
                    if (ownerWindow != null && ownerWindow instanceof Frame) {
                        ownerFrame = (Frame) ownerWindow;
                    }
                }
                
                WaxLabLineConfigDialog dialog = new WaxLabLineConfigDialog(ownerFrame);
                dialog.setTitle(title);
                dialog.setConfigPanel(configPanel);
                // The dialog is modal, so setVisible blocks until it closes and isConfirmed then
                // holds the user's answer.
                dialog.setModal(true);
                dialog.pack();
                Tools.centerWindow(this, dialog);
                
                // Display dialog (modal).
                dialog.setVisible(true);
                boolean confirmed = dialog.isConfirmed();
                dialog.dispose();
                if (iconImage != null) {
                    ownerFrame.dispose();
                }
                
                // Did the user cancel the operation ?
                if (!confirmed) {
                    return false;
            }   }
            
            if (line instanceof AudioLine) {
                AudioLine audioLine = (AudioLine) line;
                AudioLineConfig newConfig = (AudioLineConfig) lineConfigClone;
                waxLab.applyLineConfig(audioLine, newConfig);
            }
            else if (line instanceof TimecodeLine) {
                TimecodeLine timecodeLine = (TimecodeLine) line;
                TimecodeLineConfig newConfig = (TimecodeLineConfig) lineConfigClone;
                TimecodeLineConfigPanel panel = (TimecodeLineConfigPanel) configPanel;
                
                // Apply line-specific MIDI configuration.
                MidiMapping[] mappings = panel.getMidiMappings();
                timecodeLine.setMidiMappings(mappings);
                MidiTrigger[] triggers = panel.getMidiTriggers();
                timecodeLine.setMidiTriggers(triggers);
                
                // Apply audio resource.
                Object scratchResource;
                // Live feed installs a new WaxLabLiveFeederResource each time; otherwise the
                // resource chosen in the panel is used, possibly null.
                if (panel.isLiveFeed()) {
                     scratchResource = new WaxLabLiveFeederResource();
                }
                else {
                    scratchResource = panel.getAudioResource();
                }
                timecodeLine.setScratchResource((Resource) scratchResource, null);
                
                // Resource and MIDI settings are set on the line before its new config is applied.
                waxLab.applyLineConfig(timecodeLine, newConfig);
            }
            else if (line instanceof EditorLine) {
                EditorLine editorLine = (EditorLine) line;
                EditorLineConfig newConfig = (EditorLineConfig) lineConfigClone;
                
                // Apply audio resource.
                EditorLineConfigPanel panel = (EditorLineConfigPanel) configPanel;
                Resource resource = panel.getAudioResource();
                editorLine.setScratchResource(resource, null);
                
                waxLab.applyLineConfig(editorLine, newConfig);
            }
            else if (line instanceof MidiLine) {
                MidiLine midiLine = (MidiLine) line;
                MidiLineConfig newConfig = (MidiLineConfig) lineConfigClone;
                waxLab.applyLineConfig(midiLine, newConfig);
            }
            
            // The view refresh is deferred to a later event turn.
            refreshLater();
            return true;
        }
        catch (Exception e) {
            handleException(e);
            return false;
        }
        finally {
            if (tempMidiManager != null) {
                tempMidiManager.close();
    }   }   }
    
    /**
     * Decodes the stereo audio signal of the selected audio line into a new timecode line.
     */
    public void openTimecodeDecoderDialog() {
        // Decodes the last chunk of the single selected audio line. The chunk's model has to be a
        // stereo CachedAudioModel; otherwise a RuntimeException goes to handleException. The user
        // configures a new timecode line named "NEW", and a background task receives the model,
        // the chosen format, the decoder mode, a file name prefix and that line. The line is not
        // added to the WaxLab here.
        try {
            Line[] sel = getSelectedStudioLines();
            if (sel.length != 1) {
                return;
            }
            
            Line line = sel[0];
            if (!(line instanceof AudioLine)) {
                return;
            }
            AudioLine audioLine = (AudioLine) line;
            AudioModel audioModel = null;
            AudioChunk[] chunks = audioLine.getAudioChunks();
            // Only the last chunk is decoded; a line with no chunks, or whose last chunk has no
            // model, gets the notice below.
            if (chunks.length > 0) {
                AudioChunk chunk = chunks[chunks.length - 1];
                audioModel = chunk.getAudioModel();
            }
            
            logger.info("Audio model: " + audioModel);
            if (audioModel == null) {
                String title = "Timecode Decoder";
                Object message = "The selected line does not contain any audio chunks to decode.";
                int messageType = JOptionPane.INFORMATION_MESSAGE;
                JOptionPane.showMessageDialog(this, message, title, messageType);
                return;
            }
            
            float frameRate = audioModel.getFrameRate();
            long frameLen = audioModel.getFrameLength();
            int channels = audioModel.getChannels();
            
            logger.info(" - Channels: " + channels);
            logger.info(" - Frame rate: " + frameRate);
            logger.info(" - Frame length: " + frameLen);
            if (channels != 2) {
                throw new RuntimeException("Invalid number of channels: " + channels + " != 2");
            }
            if (!(audioModel instanceof CachedAudioModel)) {
                throw new RuntimeException("Unsupported audio model type: " + audioModel.getClass().getName());
            }
            CachedAudioModel mutableAudioModel = (CachedAudioModel) audioModel;
            
            // The prefix is the model name up to its last dot, or "analyzed" when the model has no
            // name, so "set.take1.wav" gives "set.take1".
            String fileNamePrefix = mutableAudioModel.getName();
            if (fileNamePrefix == null) {
                fileNamePrefix = "analyzed";
            }
            int x = fileNamePrefix.lastIndexOf(".");
            if (x >= 0) {
                fileNamePrefix = fileNamePrefix.substring(0, x);
            }
            
            TimecodeLine tcLine = null;
            if (tcLine == null) {
                boolean leftDeck = false;
                tcLine = waxLab.createTimecodeLine(leftDeck);
                tcLine.setName("NEW");
            }
            
            // Prompt user for scratch resource and timecode config.
            String title = "Timecode Decoder";
            // This first call auto-commits recording and scratching enabled onto the new line, and
            // the dialog that follows opens with those values.
            actionConfigure(tcLine, title, true, true, true);
            
            if (!actionConfigure(tcLine, title)) {
                return; // Cancelled.
            }
            
            TimecodeLineConfig tcConfig = tcLine.getTimecodeLineConfig();
            
            String tcFormatName = tcConfig.getTimecodeFormatName();
            int mode = AbstractScratchModeControl.getTimecodeDecoderMode(tcConfig.getScratchMode());
            // Any mode of zero or less is replaced by 1 before it is passed on.
            if (mode < 0 || mode == 0) {
                mode = 1;
            }
            
            TimecodeManager tcManager = waxLab.getTimecodeManager();
            TimecodeFormat[] tcFormats = tcManager.getTimecodeFormats();
            TimecodeFormat tcFormat = null;
            // The format is matched by exact name; no match, or no name in the config, ends in the
            // exception below.
            if (tcFormatName != null) {
                for (int i=0; i<tcFormats.length; i++) {
                    if (tcFormatName.equals(tcFormats[i].getName())) {
                        tcFormat = tcFormats[i];
                        break;
            }   }   }
            
            logger.info("Timecode format: " + tcFormat);
            if (tcFormat == null) {
                throw new RuntimeException("Timecode format not found: "+ tcFormatName);
            }
            
            logger.info("Starting timecode decoder task: audioModel=" + mutableAudioModel + ", timecodeFormat=" + tcFormat);
            
            TimecodeDecoderTask task = new TimecodeDecoderTask(waxLab, this, linePanel,
                mutableAudioModel, tcFormat, mode, fileNamePrefix, tcLine);
            
            // The task is registered with the execution manager when one exists and is started in
            // either case.
            ExecutionManager execMan = Platform.getInstance().getExecutionManager();
            if (execMan != null) {
                execMan.addExecution(task);
            }
            task.start();
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Exports the timecode data from a timecode line to a WaxEditor line and optionally the fader
     * data from a MIDI line as a fader curve section.
     */
    public void openScratchAnalyzerDialog() {
        // Turns the last timecode chunk of the single selected timecode line into a new editor
        // line through a background task. Fader data is optional and comes from the deck's fader
        // MIDI line. Point limits are derived from the durations of the models and the per-second
        // limits the user enters.
        try {
            // Find out selected line.
            Line[] sel = getSelectedStudioLines();
            if (sel.length != 1) {
                return;
            }
            
            Line selLine = sel[0];
            if (!(selLine instanceof TimecodeLine)) {
                return;
            }
            TimecodeLine tcLine = (TimecodeLine) selLine;
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Timecode line: " + tcLine);
            }
            
            TimecodeModel tcModel = null;
            TimecodeChunk[] tcChunks = tcLine.getTimecodeChunks();
            if (tcChunks.length > 0) {
                // As with the decoder, only the last chunk's model is analysed.
                TimecodeChunk chunk = tcChunks[tcChunks.length - 1];
                tcModel = chunk.getTimecodeModel();
            }
            
            logger.info("Timecode model: " + tcModel);
            if (tcModel == null) {
                String title = "Scratch Analyzer";
                Object message = "The selected line does not contain any timecode chunks to analyze.";
                int messageType = JOptionPane.INFORMATION_MESSAGE;
                JOptionPane.showMessageDialog(this, message, title, messageType);
                return;
            }
            
            MidiLine midiLine = tcLine.getTimecodeLineConfig().getFaderMidiLine();
            FaderCurve faderCurve = null;
            boolean faderReverse = false;
            FaderModel faderModel = null;
            
            // The deck's fader is the first enabled MIDI fader of its audio fader configs; the
            // positions it took on the fader MIDI line make the fader model.
            FaderConfig[] faderConfigs = tcLine.getTimecodeLineConfig().getAudioFaderConfigs();
            // The null checks sit in the loop condition, so no fader config is read at all when
            // the deck has no fader MIDI line.
            for (int i=0; midiLine != null && faderConfigs != null && i<faderConfigs.length; i++) {
                if (faderConfigs[i] instanceof MidiFaderConfig && faderConfigs[i].isFaderEnabled()) {
                    MidiFaderConfig faderConfig = (MidiFaderConfig) faderConfigs[i];
                    faderCurve = faderConfig.getFaderCurve();
                    faderReverse = faderConfig.isReverseMode();
                    faderModel = createFaderModel(midiLine, faderConfig);
                    break;
            }   }
            
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Fader model: " + faderModel);
                if (faderModel != null) {
                    logger.fine("Fader curve: " + faderCurve);
            }   }
            
            ScratchAnalyzerPanel panel = new ScratchAnalyzerPanel();
            
            String faderInfoText = "";
            Icon faderInfoIcon = null;
            // The info text covers a missing MIDI line and a missing fader model; otherwise it
            // stays empty and no info icon is shown.
            if (midiLine == null) {
                faderInfoText = "No Midi line is associated to deck !";
            }
            else if (faderModel == null) {
                faderInfoText = "No fader model is available for line: " + midiLine.getName();
            }        
            faderInfoIcon = (faderInfoText.length() < 1 ? null :
                Tools.getIcon(getClass(), "/com/peltadex/waxlab/view/icons/info_icon16.gif"));
            
            // The fader option is enabled and preselected only when a fader model could be built.
            panel.setFaderEnabled(faderModel != null);
            panel.setFaderSelected(faderModel != null);
            panel.setFaderInfoText(faderInfoText);
            panel.setFaderInfoIcon(faderInfoIcon);
            
            // Prompt user for analyzer options.
            String title = "Scratch Analyzer";
            int optionType = JOptionPane.OK_CANCEL_OPTION;
            int messageType = JOptionPane.PLAIN_MESSAGE;
            Icon icon = Tools.getIcon(this.getClass(), "/com/peltadex/waxlab/view/icons/scratch_analyzer_icon48.png");
            int rc = JOptionPane.showConfirmDialog(this, panel, title, optionType, messageType, icon);
            if (rc != JOptionPane.OK_OPTION) {
                return;
            }
            
            // Unticking the fader drops the model, so the fader points stay at 2 and no
            // interpreter config is passed.
            if (!panel.isFaderSelected()) {
                faderModel = null;
            }
            
            // Compute maximum fader pattern points based on selected duration
            // rather than on a fixed maximum number of points.
            double maxFaderErrorRateInPercent = panel.getMaxFaderErrorRate();
            // The fader error rate is entered in percent and passed as a fraction, so 5 becomes
            // 0.05; the timecode error rate below is passed as entered.
            double maxFaderErrorRateNormalized = maxFaderErrorRateInPercent / 100.0;
            double maxFaderPointsPerSec = panel.getMaxFaderPoints();
            int maxFaderPoints = 2;
            if (faderModel != null) {
                float frameRate = faderModel.getFrameRate();
                long frameLen = faderModel.getFrameLength();
                // long divided by float gives seconds in float. A 1000-frames-per-second model of
                // 30000 frames lasts 30 s, and 20 points per second then gives 600 points.
                // Fractions are cut off, and the result is never below 2.
                double seconds = frameLen / frameRate;
                if (seconds > 0.0) {
                    maxFaderPoints = (int) (maxFaderPointsPerSec * seconds);
                }
                if (maxFaderPoints < 2) {
                    maxFaderPoints = 2;
            }   }
            
            PeltaDexFaderMoveInterpreterConfig faderMoveInterpreterConfig = null;
            if (faderModel != null && panel.isFaderInterSelected()) {
                faderMoveInterpreterConfig = panel.getFaderMoveInterpreterConfig();
            }
            
            // Compute maximum scratch pattern points based on selected duration
            // rather than on a fixed maximum number of points.
            double maxErrorRate = panel.getMaxTimecodeErrorRate();
            double maxPointsPerSec = panel.getMaxTimecodePoints();
            float frameRate = tcModel.getFrameRate();
            long frameLen = tcModel.getFrameLength();
            // Same rule for timecode: a frame rate of 100 and a length of 500 give 5 s, and 10
            // points per second give 50 points. A zero length keeps the minimum of 2.
            double seconds = frameLen / frameRate;
            int maxPoints = 2;
            if (seconds > 0.0) {
                maxPoints = (int) (maxPointsPerSec * seconds);
            }
            if (maxPoints < 2) {
                maxPoints = 2;
            }
            
            EditorLine editorLine = null;
            if (editorLine == null) {
                // Create a new editor line.
                editorLine = waxLab.createEditorLine();
                
                // Only editor names are checked, and the new editor line is handed to the task
                // rather than added here.
                generateLineNames(new Line[] {editorLine}, false, false, false, true);
                
                EditorLineConfig lineConfig = editorLine.getEditorLineConfig();
                // The editor line takes the deck fader's curve when one was found.
                if (lineConfig != null && faderCurve != null) {
                    lineConfig.setFaderCurve(faderCurve);
                }
            }
            
            logger.info("Starting scratch analyzer task: maxPointsPerSec=" + maxPointsPerSec + 
                ", maxPoints=" + maxPoints + ", maxErrorRate=" + maxErrorRate +
                ", timecodeModel=" + tcModel + ", faderModel=" + faderModel + ", faderReverse=" + faderReverse + ", faderCurve=" + faderCurve);
            
            // Task name shown for the execution, built from the timecode model's name.
            String name = "Scratch analyzer: " + tcModel.getName();
            
            ScratchAnalyzerTask task = new ScratchAnalyzerTask(name, waxLab, this, linePanel,
                editorLine, tcModel, maxPoints, maxErrorRate, faderModel, maxFaderPoints,
                maxFaderErrorRateNormalized, faderReverse, faderCurve, faderMoveInterpreterConfig);
            
            ExecutionManager execMan = Platform.getInstance().getExecutionManager();
            if (execMan != null) {
                execMan.addExecution(task);
            }
            task.start();
        }
        catch (Exception e) {
            handleException(e);
    }   }
    
    /**
     * Records the positions (0 to 1) of the fader's controller on the last chunk of the MIDI line
     * in a new fader model of 1000 frames a second. Before its first controller message the fader
     * stands at its initial value. Returns null when the line holds no MIDI model.
     */
    protected FaderModel createFaderModel(MidiLine midiLine, MidiFaderConfig faderConfig)
    throws IOException {
        MidiChunk[] chunks = midiLine.getMidiChunks();
        MidiModel midiModel = chunks.length < 1 ? null : chunks[chunks.length - 1].getMidiModel();
        MidiMapping mapping = faderConfig.getMidiMapping();
        if (midiModel == null || mapping == null) {
            return null;
        }
        // Every node from tick 0 to the end is gathered first; returning true from consume keeps
        // the traversal going.
        final List events = new ArrayList();
        midiModel.getNodes(0L, Long.MAX_VALUE, new NodeConsumer() {
            public boolean consume(Node node) {
                events.add(node);
                return true;
            }
        });
        
        // A fixed 1000 frames per second; the model's length in nanoseconds is converted to that
        // many frames.
        float frameRate = 1000f;
        float tickRate = midiModel.getTickRate();
        long frames = LineUtil.getUnitOfs(midiModel.getNanoLength(), frameRate);
        // One fader value per frame; the length is cast to int for the array size.
        double[] values = new double[(int) frames];
        double value = faderConfig.getInitValue();
        int frame = 0;
        for (Iterator i=events.iterator(); i.hasNext(); ) {
            MidiNode node = (MidiNode) i.next();
            int status = node.getStatus();
            // Only the mapped controller moves the fader; channel -1 stands for any channel.
            if ((status & 0xf0) != (mapping.getCommand() & 0xf0) || node.getData1() != mapping.getIndex()
                || (mapping.getChannel() >= 0 && (status & 0x0f) != mapping.getChannel())) {
                continue;
            }
            // Each matching message fills the frames from the last filled frame up to its own
            // frame, capped at the model length, with the value in force before it. With an
            // initial value of 0 and a value of 127 at 0.5 s over 1000 frames, frames 0 to 499
            // hold 0 and frames 500 to 999 hold 1.0.
            int end = (int) Math.min(frames, LineUtil.getUnitOfs(LineUtil.getNanoOfs(node.getTick(), tickRate), frameRate));
            for (; frame < end; frame++) {
                values[frame] = value;
            }
            // MIDI data values run from 0 to 127, so 64 maps to about 0.504 and 127 to 1.0.
            value = node.getData2() / 127d;
        }
        // Frames after the last matching message keep the last value.
        for (; frame < frames; frame++) {
            values[frame] = value;
        }
        
        // The fader file is named after the MIDI line and uses the same 1000-per-second rate as
        // the values.
        CachedFaderModel faderModel = waxLab.createCachedFaderModel(
            waxLab.createNewFaderFile(midiLine.getName(), frameRate));
        faderModel.append(values, 0, values.length);
        return faderModel;
    }
    
    /**
     * Creates a line for the specified file.
     * @param file The name of the file.
     * @return The new line or <code>null</code> if failed.
     * @throws IOException On read/write error.
     */
    protected Line createLine(File file)
    throws IOException {
        // Find line type.
        String lineName = file.getName();
        // The line name is the file name without its last extension, so "beat.final.wav" gives
        // "beat.final".
        int x = lineName.lastIndexOf('.');
        if (x >= 0) {
            lineName = lineName.substring(0, x); // Remove file suffix.
        }
        Line line = null;
        // File types are tested in this order: timecode, editor, MIDI, audio. A file accepted by
        // several tests becomes the first matching type.
        if (line == null && waxLab.isTimecodeFile(file)) {
            boolean leftDeck = false;
            TimecodeLine timecodeLine = waxLab.createTimecodeLine(leftDeck);
            line = timecodeLine;
        }
        if (line == null && waxLab.isWaxEditorFile(file)) {
            EditorLine editorLine = waxLab.createEditorLine();
            line = editorLine;
        }
        if (line == null && waxLab.isMidiFile(file)) {
            MidiLine midiLine = waxLab.createMidiLine();
            line = midiLine;    
        }
        if (line == null && waxLab.isAudioFile(file)) {
            AudioLine audioLine = waxLab.createAudioLine();
            line = audioLine;
        }
        // Unsupported files add nothing and return null.
        if (line == null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning("Unsupported file type: " + file);
            }
            return null;
        }
        
        line.setName(lineName);
        waxLab.addLine(line); // Add line to WaxLab.
        // The panel is refreshed after addLine, before the caller looks up this line's wrapper.
        refresh();
        
        // The configure call auto-commits with playback enabled, so this title is never shown.
        String title = "Dummy";
        boolean autoEnableRecording = false;
        boolean autoEnablePlayback = true;
        boolean autoCommit = true;
        actionConfigure(line, title, autoEnableRecording, autoEnablePlayback, autoCommit);
        
        return line;
    }
    
    /**
     * This method allows the user to drop one or more files anywhere on this editor window.
     * @param file The file to insert into the line at the drop location, or into a new line.
     * @param location The location in pixels at which to drop the files. If <code>null</code>,
     * then the file is inserted into a new line.
     */
    protected void dropFile(File file, Point location)
    throws IOException {
        // XML files, matched case-insensitively, load as WaxLab configs and create no line. Other
        // files are inserted at the time position under the drop point in the line there, or at
        // time 0 in a new line made by createLine when there is no location or no line under it.
        // The target line is selected before the insert.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("dropFile: file=" + file + ", location=" + location);
        }
        // Check if valid XML file.
        String fileNameLower = file.getName().toLowerCase();
        if (fileNameLower.endsWith(".xml")) {
            loadWaxLabFile(file);
            return;
        }
        
        // Defaults for a call without a location: no target line and time 0.
        int lineIndex = -1; // Dropped on existing line if >= 0.
        long timePos = 0;
        
        if (location != null) {
            int x = location.x;
            int y = location.y;
            lineIndex = linePanel.lineIndexAtPoint(x, y);
            timePos = linePanel.timePositionForPoint(x, y);
        }
        
        AbstractLineWrapper lineWrapper = null;
        if (lineIndex >= 0) {
            lineWrapper = linePanel.getLineWrapperAt(lineIndex);
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("dropFile: location=" + location + ", lineIndex=" + lineIndex + 
                ", lineWrapper=" + lineWrapper + ", timePos=" + timePos);
        }
        if (lineWrapper == null) {
            // Drop file on new line.
            Line line = createLine(file);
            // The new line's index is looked up on the WaxLab and used to find its wrapper in the
            // panel.
            lineIndex = waxLab.getLineIndex(line);
            lineWrapper = linePanel.getLineWrapperAt(lineIndex);
            if (lineWrapper == null) {
                logger.warning("Line wrapper not found: lineIndex=" + lineIndex + ", line=" + line);
        }   }
        
        if (lineWrapper != null) {
            // false means the file is inserted rather than written over an existing area.
            boolean replaceArea = false;
            linePanel.setSelectedLineIndices(new int[] { lineIndex }); // The insert goes into the selected lines.
            MultiLineUtil.performInsertFileAction(
                linePanel, lineWrapper, timePos, replaceArea, file);
    }   }
    
    /**
     * Loads the settings from a WaxLab file.
     * @param file The WaxLab file to load from.
     */
    public void loadWaxLabFile(File file)
    throws IOException {
        // Loads the config together with its model files. Only when the WaxLab had no lines before
        // does the file become the save target, the view settings get read from it and the dirty
        // flag get cleared. Loading into a WaxLab that already has lines changes none of these
        // three.
        int oldLineCount = waxLab.getLineCount();
        
        boolean includeModelFiles = true;
        waxLab.loadWaxLabConfig(file, includeModelFiles);
        
        if (oldLineCount < 1) {
            // No lines were loaded previously.
            waxLab.setWaxLabFile(file);
            loadWaxLabSettings();
            
            waxLab.clearDirtyFlag();
    }   }
    
    /**
     * Loads the settings from a WaxLab resource via an URL.
     * @param url The WaxLab URL to load from.
     */
    public void loadWaxLabFile(URL url)
    throws IOException {
        // Same as the file version, except that a URL is never assigned as the save target, and
        // the dirty flag is not cleared.
        int oldLineCount = waxLab.getLineCount();
        
        boolean includeModelFiles = true;
        waxLab.loadWaxLabConfig(url, includeModelFiles);
        
        if (oldLineCount < 1) {
            // No lines were loaded previously.
            loadWaxLabSettings();
    }   }
    
    /**
     * Loads the settings from a WaxLab resource (file or URL).
     * The path can be absolute or relative. If relative then it is relative and
     * resolved to the current studio directory.
     * @param path The WaxLab path (URL, file or resource) to load.
     * @param locate Indicates whether to try to locate the file (use path as file-name).
     */
    public void loadWaxLabFile(String path, boolean locate)
    throws IOException {
        // A relative path is first resolved as a URL against the studio directory path. A plain
        // path such as "/home/set" has no protocol, so new URL throws MalformedURLException, and
        // the path is then resolved as a File inside the studio directory. An absolute path is
        // used as it is.
        File waxLabFile = new File(path);
        if (!waxLabFile.isAbsolute()) {
            WaxLabDevice dev = getWaxLabDevice();
            Studio studio = (dev == null ? null : dev.getStudio());
            if (studio != null) {
                File studioDir = studio.getDirectory();
                String studioPath = (studioDir == null ? null : studioDir.getPath());
                if (studioPath != null) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Resolving relative path: " + path + ", studioPath=" + studioPath);
                    }
                    try {
                        URL studioURL = new URL(studioPath);
                        URL waxLabURL = new URL(studioURL, path);
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Resolved relative URL: " + waxLabURL);
                        }
                        loadWaxLabFile(waxLabURL);
                        return; // Done !
                    }
                    catch (MalformedURLException e) {
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Path is not a relative URL: " + e.getMessage());
                        }
                        waxLabFile = new File(studioDir, path);
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Resolved relative File: " + waxLabFile);
            }   }   }   }   }
        
        // A missing file is searched for through the platform FileLocator only when locate is
        // true; otherwise, or when that search fails, FileNotFoundException is thrown.
        if (!waxLabFile.exists()) {
            waxLabFile = null;
            if (locate) {
                // Locate waxlab file.
                FileLocator locator = Platform.getInstance().getFileLocator();
                if (locator != null) {
                    waxLabFile = locator.locateFile(path);
            }   }
            if (waxLabFile == null) {
                throw new FileNotFoundException("WaxLab file not found: " + path);
        }   }
        
        loadWaxLabFile(waxLabFile);
    }
    
    /**
     * Applies four WaxLab properties to the view; missing or unparsable numbers fall back to -1.
     */
    protected void loadWaxLabSettings() {
        // Apply line orientation if specified in file.
        int newOrient = -1;
        String sLineOrient = waxLab.getProperty("lineOrientation");
        if (sLineOrient != null && sLineOrient.length() > 0) {
            try {
                newOrient = Integer.parseInt(sLineOrient.trim());
            }
            catch (NumberFormatException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
        }   }
        // Only 0 and 2 are accepted; anything else, including the -1 fallback, becomes 0.
        if (newOrient != 0 && newOrient != 2) {
            newOrient = 0;
        }
        setOrientation(newOrient);
        
        // Apply refresh rate if specified in file.
        int newRate = -1;
        String sRefreshRate = waxLab.getProperty("refreshRate");
        if (sRefreshRate != null && sRefreshRate.length() > 0) {
            try {
                newRate = Integer.parseInt(sRefreshRate.trim());
            }
            catch (NumberFormatException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
        }   }
        // The refresh rate is passed on even when it is -1; setRefreshRate decides what that
        // means.
        setRefreshRate(newRate);
        
        // Apply stop-delay if specified in file.
        int stopDelay = -1;
        String sStopDelay = waxLab.getProperty("stopDelayMillis");
        if (sStopDelay != null && sStopDelay.length() > 0) {
            try {
                stopDelay = Integer.parseInt(sStopDelay.trim());
            }
            catch (NumberFormatException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
        }   }
        // A missing or negative stop delay becomes 0.
        if (stopDelay < 0) {
            stopDelay = 0;
        }
        setStopDelayMillis(stopDelay);
        
        // Apply record-status info if specified in file.
        boolean showOnAirPanel = false;
        String sStatusInfo = waxLab.getProperty("showOnAirPanel");
        if (sStatusInfo != null) {
            // Trimmed and compared case-insensitively, so " TRUE " counts as true; a missing
            // property gives false.
            showOnAirPanel = "true".equalsIgnoreCase(sStatusInfo.trim());
        }
        setShowOnAirWindow(showOnAirPanel);
    }
    
    /** Removes all selected studio lines. */
    public void removeSelectedLines() {
        WaxLab waxLab = getWaxLab();
        if (waxLab == null) {
            return;
        }
        
        // The lines are resolved before any removal, so indices shifting during the loop do not
        // matter.
        Line[] lines = getSelectedStudioLines();
        for (int i = 0; i < lines.length; i++) {
            waxLab.removeLine(lines[i]);
        }
        
        linePanel.setSelectedLineIndices(null);
    }
    
    /**
     * Removes all lines.
     * Before calling this method, make sure to check if the lines need to be saved.
     */
    public void removeAllLines() {
        WaxLab waxLab = getWaxLab();
        if (waxLab == null) {
            return;
        }
        
        // Any maximized line is cleared first, since its index stops being valid.
        linePanel.setMaximizedLineIndex(-1);
        
        int count = waxLab.getLineCount();
        // Removal runs from the last line down, so each getLineAt(i) is still in range as the
        // count shrinks.
        for (int i = count - 1; i >= 0; i--) {
            waxLab.removeLine(waxLab.getLineAt(i));
        }
        
        linePanel.setSelectedLineIndices(null);
    }
    
    /**
     * Moves the selected line forward or backward.
     * @param positions The number of positions to move. Negative numbers moves backward.
     */
    public void moveSelectedLines(int positions) {
        if (positions == 0) {
            return;
        }
        
        WaxLab waxLab = getWaxLab();
        if (waxLab == null) {
            return;
        }
        
        int count = waxLab.getLineCount();
        if (count < 1) {
            return;
        }
        
        int[] indices = linePanel.getSelectedLineIndices();
        if (indices.length < 1) {
            return;
        }
        int focusIndex = linePanel.getFocusLineIndex();
        int newFocusIndex = -1;
        
        int num = indices.length;
        int[] newIndices = new int[num];
        // A backward move walks the selection from its first entry and a forward move from its
        // last, so no moved line jumps over a selected line not yet moved. For ascending indices 1
        // and 2 moved by +1 among five lines, index 2 goes to 3 first, then 1 goes to 2.
        for (int i = 0; i < num; i++) {
            int pos;
            if (positions < 0) {
                pos = i;
            }
            else {
                pos = num - i - 1;
            }
            
            int index = indices[pos];
            // Targets are clamped to 0 through count-1, so a move past either end stops at that
            // end.
            int newIndex = index + positions;
            if (newIndex >= count) {
                newIndex = count - 1;
            }
            if (newIndex < 0) {
                newIndex = 0;
            }
            
            Line line = waxLab.getLineAt(index);
            waxLab.moveLine(line, newIndex);
            
            // The focus follows its line; if the focus line was not selected, the focus is cleared
            // to -1.
            if (index == focusIndex) {
                newFocusIndex = newIndex;
            }
            
            newIndices[pos] = newIndex;
        }
        
        // The panel is refreshed before the selection is restored, and the maximized state is
        // reset.
        refresh();
        linePanel.setSelectedLineIndices(newIndices);
        linePanel.setFocusLineIndex(newFocusIndex);
        linePanel.setMaximizedLineIndex(-1);
    }
    
    /**
     * Retrieves the currently maximized line.
     * @return The line or <code>null</code> if none is maximized.
     */
    public Line getMaximizedLine() {
        // A negative index means no line is maximized.
        int lineIndex = linePanel.getMaximizedLineIndex();
        if (lineIndex < 0) return null;
        
        AbstractLineWrapper wrapper = linePanel.getLineWrapperAt(lineIndex);
        return wrapper.getLine();
    }
    
    /**
     * Sets the maximized line.
     * @param line The line to maximize or <code>null</code> to minimize whatever
     * maximized line.
     */
    public void setMaximizedLine(Line line) {
        WaxLab waxLab = getWaxLab();
        if (waxLab == null)
            return;
        
        // Setting the maximized line to an index below 0 un-maximizes; the focus line is then
        // scrolled into view so the user stays at the same place.
        int lineIndex = waxLab.getLineIndex(line);
        linePanel.setMaximizedLineIndex(lineIndex);
        
        if (lineIndex < 0) {
            int selIndex = linePanel.getFocusLineIndex();
            if (selIndex >= 0) {
                linePanel.scrollLineToVisible(selIndex);
    }   }   }
    
    /** Removes all the selected elements on the selected line if it is an editor line. */
    public void removeSelectedElements() {
        // Deletes the selection of the focused editor line; the focus on any other line type does
        // nothing.
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.deleteSelectedElements();
    }   }
    
    /**
     * Duplicates the selected elements if the selected line is an editor line.
     * @throws Exception On error.
     */
    public void cloneSelectedElements()
    throws Exception {
        // Exceptions from the editor wrapper reach the caller here and in the copy and paste
        // methods.
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.cloneSelectedElements();
    }   }
    
    /**
     * Copies The selected elements to the clipboard if the selected line is an editor line.
     * @throws Exception On error.
     */
    public void copySelectedElements()
    throws Exception {
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.copySelectedElements();
    }   }
    
    /** Cuts The selected elements to the clipboard if the selected line is an editor line. */
    public void cutSelectedElements() {
        // Cut, like delete, declares no checked exception.
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.cutSelectedElements();
    }   }
    
    /**
     * Pastes the clipboard elements to the selected line if it is an editor line.
     * @throws Exception On error.
     */
    public void pasteElements()
    throws Exception {
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.pasteElements();
    }   }
    
    /**
     * Adds timecode point on the selected line if it is an editor line.
     */
    public void insertTimecodePoint() {
        // This and the next three methods forward to the focused editor line and do nothing for
        // other line types.
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.insertTimecodePoint();
            return;
    }   }
    
    /**
     * Adds fader-click curve on the selected line if it is an editor line.
     */
    public void insertFaderClick() {
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.insertFaderClick();
            return;
    }   }
    
    /**
     * Displays the properties dialog of the selected line chunk if it is an editor line.
     */
    public void showPropertiesDialog() {
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.showProperties();
            return;
    }   }
    
    /**
     * Displays the scratch pattern insertion dialog of the selected line chunk if it is an editor line.
     */
    public void showInsertScratchPatternDialog() {
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if ((wrapper != null) && (wrapper instanceof EditorLineWrapper)) {
            EditorLineWrapper editor = (EditorLineWrapper) wrapper;
            editor.showInsertScratchPatternDialog();
            return;
    }   }
    
    /**
     * Displays the export line dialog of the focused line.
     */
    public void showExportSelectedLineDialog() {
        // Export works for any focused line type, unlike the editor-only commands above.
        AbstractLineWrapper wrapper = getFocusLineWrapper();
        if (wrapper != null) {
            wrapper.showExportLineDialog(this, waxLab);
    }   }
    
    public URL getWizardAudioURL() {
        return this.wizardAudioURL;
    }
    
    public void setWizardAudioURL(URL wizardAudioURL) {
        // Read by showWizardDialog each time it opens, so a change applies to the next wizard.
        this.wizardAudioURL = wizardAudioURL;
    }
    
    /** Creates the MIDI formatter to use. */
    protected MidiFormatter createMidiFormatter() {
        // Override hook; the default is the library's shared formatter instance.
        return DefaultMidiFormatter.getSharedInstance();
    }
    
    /** Retrieves or creates the MIDI formatter to use. */
    public MidiFormatter getMidiFormatter() {
        // Created through setMidiFormatter, so a subclass that overrides the setter also sees the
        // lazily created formatter.
        if (this.midiFormatter == null) {
            setMidiFormatter(createMidiFormatter());
        }
        return this.midiFormatter;
    }
    
    /**
     * Sets the MIDI formatter to use.
     * @param midiFormatter The MIDI formatter to set. Should not be <code>null</code>.
     */
    public void setMidiFormatter(MidiFormatter midiFormatter) {
        this.midiFormatter = midiFormatter;
    }
    
    /** Creates the MIDI factory. */
    protected MidiFactory createMidiFactory() {
        // Override hook for the factory getMidiFactory creates on first use.
        return DefaultMidiFactory.getInstance();
    }
    
    /** Retrieves or creates the MIDI factory to use. */
    public MidiFactory getMidiFactory() {
        // Lazy creation goes through setMidiFactory, in the same way as for the formatter.
        if (this.midiFactory == null) {
            setMidiFactory(createMidiFactory());
        }
        return this.midiFactory;
    }
    
    /**
     * Sets the MIDI factory to use.
     * @param midiFactory The MIDI factory to set. Not supposed to be <code>null</code>.
     */
    public void setMidiFactory(MidiFactory midiFactory) {
        this.midiFactory = midiFactory;
    }
    
    /** Retrieves the scratch pattern providers. */
    
    public ScratchPatternProvider[] getScratchPatternProviders() {
        return scratchPatternProviders;
    }
    
    /**
     * Assigns the scratch pattern providers.
     * @param scratchPatternProviders The list of scratch pattern providers to set or null.
     */
    public void setScratchPatternProviders(ScratchPatternProvider[] scratchPatternProviders) {
        // The array is stored and also pushed to linePanel, which keeps the line wrappers in step.
        this.scratchPatternProviders = scratchPatternProviders;
        
        linePanel.setScratchPatternProviders(scratchPatternProviders);
    }
    
    protected void initActionMap() {
        // The superclass entries are registered first; the five actions here share keys with the
        // bindings in initInputMap.
        super.initActionMap();
        
        ActionMap actionMap = getActionMap();
        if (actionMap == null) {
            return;
        }
        
        actionMap.put(ShowWizardDialogAction.ACTION_KEY, new ShowWizardDialogAction());
        actionMap.put(ShowSettingsDialogAction.ACTION_KEY, new ShowSettingsDialogAction());
        actionMap.put(ShowLineConfigDialogAction.ACTION_KEY, new ShowLineConfigDialogAction());
        actionMap.put(ShowLinePopupMenuAction.ACTION_KEY, new ShowLinePopupMenuAction());
        actionMap.put(ShowTitlePopupMenuAction.ACTION_KEY, new ShowTitlePopupMenuAction());
    }
    
    protected void initInputMap() {
        super.initInputMap();
        
        // WHEN_IN_FOCUSED_WINDOW keeps the shortcuts active while any component in the window has
        // focus, not only this panel.
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (inputMap == null) {
            return;
        }
        
        inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_W,
            KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK),
            ShowWizardDialogAction.ACTION_KEY);
        
        inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_ENTER,
            KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK),
            ShowSettingsDialogAction.ACTION_KEY);
        
        inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_ENTER,
            KeyEvent.ALT_DOWN_MASK),
            ShowLineConfigDialogAction.ACTION_KEY);
        
        inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_F10,
            KeyEvent.CTRL_DOWN_MASK),
            ShowLinePopupMenuAction.ACTION_KEY);
        
        inputMap.put(KeyStroke.getKeyStroke(
            KeyEvent.VK_F10,
            KeyEvent.SHIFT_DOWN_MASK),
            ShowTitlePopupMenuAction.ACTION_KEY);
    }
}
