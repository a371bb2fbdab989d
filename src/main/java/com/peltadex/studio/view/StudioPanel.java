/*
 * Hosts a studio's routing panel in a scroll pane under a swappable toolbar, and runs project file
 * operations through Swing dialogs. Save As resolves the user's choice to a project directory plus
 * peltadex.xml, and saveStudioImpl then writes it through DefaultStudio with a .bak rollback. Open
 * hands the chosen file to a StudioLoader. Export and import move a project directory to and from
 * a zip through StudioZipUtil, and import ends by opening the new project. Three fields are shared
 * across these flows: currentDirectory, where dialogs start, and projectDirectory and studioFile,
 * the target of the last successful save. The studio is reached only through the routing panel, so
 * setRoutingPanel must be called before most operations.
 */
package com.peltadex.studio.view;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.StudioXmlUtil;
import com.peltadex.studio.impl.StudioZipUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class StudioPanel extends JPanel {
	private static final long serialVersionUID = 4094221211019121100L;
	/**
	 * Shared by the static dialog helper and the inner runnables; every caught exception in this
	 * class ends up logged here at SEVERE.
	 */
	private static final Logger logger = Logger.getLogger(StudioPanel.class.getName());
	private static final String ZIP_FILE_EXTENSION = ".zip";

	private JPanel toolbarPanel;
	private JScrollPane scrollPane;
	private RoutingPanel routingPanel;
	private JToolBar toolBar;
	private JPopupMenu studioPopupMenu;
	/**
	 * Folder in which file choosers open. It is seeded from the platform data directory and moved
	 * to the folder of each chosen project; it may stay null if that lookup fails.
	 */
	private File currentDirectory;
	/**
	 * In this class it is set together with studioFile, and only after a save has succeeded.
	 * Export needs it, and Save falls back to Save As while either field is null.
	 */
	private File projectDirectory;
	private File studioFile;

	/**
	 * Runs on whatever thread calls run(); startStudio calls it directly, so the start happens
	 * synchronously on the caller's thread.
	 */
	public class StudioStarter implements Runnable {
		public void run() {
			Studio studio = getStudio();
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Starting studio: "+studio);
				}
				// Any failure here, including the NullPointerException when no routing panel and
				// therefore no studio exists, is logged and not rethrown. Callers never see a
				// start failure.
				studio.start();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Studio started: "+studio);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}

	public class StudioStopper implements Runnable {
		public void run() {
			Studio studio = getStudio();
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Stopping studio: "+studio);
				}
				// As with starting, a failure to stop is only logged, so the caller returns
				// normally either way.
				studio.stop();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Studio stopped: "+studio);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}

	public static class StudioFileFilter extends FileFilter {
		public StudioFileFilter() {
		}

		public String getDescription() {
			return "peltadex.xml";
		}

		/**
		 * Only the exact name peltadex.xml is accepted; directories pass so the user can
		 * navigate into them.
		 */
		public boolean accept(File f) {
			// The comparison is case-sensitive, so a file named PELTADEX.XML is hidden by this
			// filter.
			if ("peltadex.xml".equals(f.getName())) {
				return true;
			}
			if (f.isDirectory()) {
				return true;
			}
			return false;
		}
	}

	protected static class ZipFileFilter extends FileFilter {
		public ZipFileFilter() {
		}

		public String getDescription() {
			return ZIP_FILE_EXTENSION;
		}

		public boolean accept(File f) {
			String name = f.getName();
			// The name is lower-cased before the test, so demo.ZIP and demo.zip are both listed.
			if (name != null && name.toLowerCase().endsWith(ZIP_FILE_EXTENSION)) {
				return true;
			}
			if (f.isDirectory()) {
				return true;
			}
			return false;
		}
	}

	protected static class DirectoryFilter extends FileFilter {
		public DirectoryFilter() {
		}

		public String getDescription() {
			return "Target Directory";
		}

		/**
		 * Plain files are never listed, so the chooser shows only folders when picking an import
		 * target.
		 */
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Bound in initActionMap under ACTION_KEY, and reached by the Ctrl+Alt+1 keystroke set up in
	 * initInputMap.
	 */
	protected class StartStudioAction extends AbstractAction {
		private static final long serialVersionUID = 4954457794596598707L;
		public static final String ACTION_KEY = "StartStudioAction";

		/**
		 * Wraps startStudio so that a keystroke never lets an exception escape into the Swing
		 * event dispatch.
		 */
		public void actionPerformed(ActionEvent ev) {
			try {
				startStudio();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}

	protected class StopStudioAction extends AbstractAction {
		private static final long serialVersionUID = -4564168070094215630L;
		public static final String ACTION_KEY = "StopStudioAction";

		public void actionPerformed(ActionEvent ev) {
			try {
				stopStudio();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}

	public StudioPanel() {
		initStudioPanel();
	}

	public JToolBar getToolBar() {
		return this.toolBar;
	}

	/**
	 * Passing null removes the current toolbar and leaves the north area empty.
	 */
	public void setToolBar(JToolBar toolBar) {
		this.toolBar = toolBar;
		// The panel uses a 1x1 grid, so the single toolbar added below fills its whole width.
		// Removing first keeps at most one child in the panel.
		this.toolbarPanel.removeAll();
		if (toolBar != null) {
			this.toolbarPanel.add(toolBar);
		}
		// Revalidating and repainting is needed because the panel is already on screen when its
		// child is swapped.
		this.toolbarPanel.validate();
		this.toolbarPanel.repaint();
	}

	public RoutingPanel getRoutingPanel() {
		return routingPanel;
	}

	/**
	 * The argument must not be null, because it is dereferenced straight away. Once it is set,
	 * getStudio and all the device delegates below work through it.
	 */
	public void setRoutingPanel(RoutingPanel routingPanel) {
		this.routingPanel = routingPanel;
		// The routing panel is told that the scroll pane is its parent, and the pane's viewport
		// then displays it.
		this.routingPanel.setParentComponent(scrollPane);
		this.scrollPane.setViewportView(this.routingPanel);
	}

	protected void initStudioPanel() {
		this.setLayout(new BorderLayout());
		this.toolbarPanel = new JPanel();
		this.toolbarPanel.setOpaque(true);
		// With a 1x1 grid the toolbar stretches across the top, while the scroll pane takes the
		// remaining centre area.
		this.toolbarPanel.setLayout(new GridLayout(1,1));
		this.add(this.toolbarPanel, BorderLayout.NORTH);
		this.scrollPane = new JScrollPane();
		this.add(this.scrollPane, BorderLayout.CENTER);
		getRoutingPanel();
		try {
			// If the data directory cannot be resolved, the failure is logged and currentDirectory
			// stays null. Each later dialog then retries the same lookup.
			this.currentDirectory = Platform.getInstance().getDataDir();
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		// Default size of 700x400 pixels, used when the containing window packs.
		this.setPreferredSize(new Dimension(700,400));
		initActionMap();
		initInputMap();
	}

	protected void initActionMap() {
		ActionMap actionMap = getActionMap();
		if (actionMap == null) {
			return;
		}
		actionMap.put(StartStudioAction.ACTION_KEY, new StartStudioAction());
		actionMap.put(StopStudioAction.ACTION_KEY, new StopStudioAction());
	}

	protected void initInputMap() {
		// The WHEN_IN_FOCUSED_WINDOW map fires while any component in the panel's window has
		// focus, not only when the panel itself does.
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		if (inputMap == null) {
			return;
		}
		// Ctrl+Alt+1 starts the studio and Ctrl+Alt+0 stops it. Both go through the action map
		// entries registered just before.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.CTRL_DOWN_MASK|KeyEvent.ALT_DOWN_MASK),StartStudioAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0,KeyEvent.CTRL_DOWN_MASK|KeyEvent.ALT_DOWN_MASK),StopStudioAction.ACTION_KEY);
	}

	/**
	 * Returns null until a routing panel has been set. Callers such as openStudio treat null as
	 * "nothing to do".
	 */
	public Studio getStudio() {
		if (routingPanel == null) {
			return null;
		}
		return routingPanel.getStudio();
	}

	public JPopupMenu getStudioPopupMenu() {
		return studioPopupMenu;
	}

	/**
	 * The menu is only stored and returned by this class.
	 */
	public void setStudioPopupMenu(JPopupMenu studioPopupMenu) {
		this.studioPopupMenu = studioPopupMenu;
	}

	/**
	 * Falls back to Save As when no project has been saved yet; errors from the save itself are
	 * logged and rethrown.
	 */
	public void saveStudio() throws StudioException, IOException {
		File dir = this.projectDirectory;
		File file = this.studioFile;
		// A null field means no successful save has happened yet in this panel, so the user has to
		// choose a location first.
		if (dir == null || file == null) {
			saveStudioAs();
		} else {
			try {
				saveStudioImpl(dir,file);
			} catch (Exception e) {
				handleException(e);
				throw e;
			}
		}
	}

	public void saveStudioAs() throws StudioException, IOException {
		try {
			// The window is restored and raised first, so that the modal chooser appears over a
			// visible window.
			ensureStudioWindowVisible();
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setDialogTitle("Save Studio Project");
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileFilter(new StudioFileFilter());

			if (this.currentDirectory != null) {
				chooser.setCurrentDirectory(this.currentDirectory);
			}

			// The last saved file is preselected if there is one, otherwise the last project
			// folder. With neither, the chooser starts empty in currentDirectory.
			if (this.studioFile != null) {
				chooser.setSelectedFile(this.studioFile);
			} else if (this.projectDirectory != null) {
				chooser.setSelectedFile(this.projectDirectory);
			}
			// On cancel, or when nothing is selected, the method returns normally without saving
			// and without changing any field.
			int rc = chooser.showSaveDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}

			File sel = chooser.getSelectedFile();
			if (sel == null) {
				return;
			}

			File file = null;
			File dir = null;

			// A path that does not exist skips every confirmation and is later treated as a new
			// project folder.
			if (sel.exists()) {
				boolean emptyDir = false;
				File existingFile = null;

				if (sel.isFile()) {
					// Target is a file
					existingFile = sel;
					file = sel;
				} else if (sel.isDirectory()) {
					// Target is a directory
					dir = sel;
					// An existing folder is always targeted at its own peltadex.xml. Confirmation
					// is asked when that file exists, or when the folder holds any other entries.
					file = new File(dir,"peltadex.xml");
					if (file != null && file.exists() && file.isFile()) {
						// studio file already exists within project directory
						existingFile = file;
					} else {
						File[] files = sel.listFiles();
						// listFiles returns null when the folder cannot be read. Counting that as
						// zero entries makes such a folder count as empty, so no confirmation is
						// asked.
						int fileCount = (files==null?0:files.length);
						emptyDir = (fileCount < 1);
					}
				}

				// An existing but empty folder, e.g. one just made in the chooser, is used without
				// a prompt.
				if (existingFile != null || !emptyDir) {
					int messageType = JOptionPane.QUESTION_MESSAGE;
					String title;
					String message;
					if (existingFile != null) {
						// file exists
						title = "Overwrite existing file ?";
						message = "Target project file already exists: \n";
						message += String.valueOf(existingFile);
						message += "\n\n";
						message += "Are you sure ?";
						// Any existing file may be chosen as target, but a name other than
						// peltadex.xml turns the question into a warning.
						if (!"peltadex.xml".equals(file.getName())) {
							messageType = JOptionPane.WARNING_MESSAGE;
							message += "\n\n";
							message += "Warning: Unusual studio file name: "+file.getName();
							message += "\n\n";
							message += "Expected file name: peltadex.xml";
						}
					} else {
						// directory not empty
						title = "Directory already exists";
						message = "Target project directory already exists and is not empty: \n";
						message += String.valueOf(sel);
						message += "\n\n";
						message += "Are you sure ?";
					}
					// Any answer other than Yes, including closing the dialog, cancels the save
					// with nothing written.
					int optionType = JOptionPane.YES_NO_OPTION;
					rc = JOptionPane.showConfirmDialog(this,message,title,optionType,messageType);
					if (rc != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}

			// Resolution of the selection: an existing file is used as-is with its parent as
			// directory; a directory gets peltadex.xml inside it; a path that does not exist is
			// taken as a new project directory, e.g. /work/demo becomes /work/demo/peltadex.xml
			// and is created by saveStudioImpl.
			if (dir == null) {
				if (file == null) {
					dir = sel;
				} else {
					dir = file.getParentFile();
				}
			}

			if (file == null) {
				file = new File(dir,"peltadex.xml");
			}

			// currentDirectory is updated before the write, so the next dialog opens in the chosen
			// folder even if the save below fails.
			this.currentDirectory = dir;
			saveStudioImpl(dir,file);
			boolean showConfirmMessage = true;
			if (showConfirmMessage) {
				int messageType = JOptionPane.INFORMATION_MESSAGE;
				String title = "Saved Studio Project";
				String message = "Studio project saved successfully:"+"\n\n"+String.valueOf(file);
				JOptionPane.showMessageDialog(this,message,title,messageType);
			}

		} catch (Exception e) {
			// Dialog cancellations return normally; only real failures reach here. They are logged
			// and then rethrown to the caller.
			handleException(e);
			throw e;
		}
	}

	/**
	 * Writes the studio configuration to targetFile. On success it records targetDir and
	 * targetFile as the current project; on failure it leaves the previous file in place where it
	 * can.
	 */
	protected void saveStudioImpl(File targetDir, File targetFile) throws StudioException, IOException {
		DefaultStudio defStudio = null;
		Studio studio = getStudio();
		if (studio != null && studio instanceof DefaultStudio) {
			defStudio = (DefaultStudio)studio;
		}
		// Only a DefaultStudio can be given a directory and saved. Any other studio, or none,
		// aborts before anything on disk is touched.
		if (defStudio == null) {
			throw new StudioException("Studio not available!");
		}
		// The result of mkdirs is not checked; if the folder cannot be created, the failure
		// surfaces later when the file is written.
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		// The directory is set before the routing panel saves its customizers and view settings,
		// so those steps already see the new project location.
		defStudio.setDirectory(targetDir);
		// Each of the three routing-panel steps is guarded on its own. A failure in one is logged,
		// and the remaining steps and the file write still run.
		try {
			getRoutingPanel().saveDeviceCustomizers();
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		try {
			getRoutingPanel().snapshotDeviceCustomizerViews();
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		try {
			getRoutingPanel().saveStudioViewSettings();
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saving studio file: "+targetFile);
		}
		// The existing studio file is moved to "<name>.bak" before writing, e.g. peltadex.xml
		// becomes peltadex.xml.bak, so a failed save can be rolled back.
		boolean backup = true;
		File backupFile = null;
		if (backup) {
			if (targetFile.exists() && targetFile.isFile()) {
				backupFile = new File(targetFile.getPath()+".bak");
				// A leftover backup is deleted first, because File.renameTo onto an existing file
				// is platform-dependent.
				if (backupFile.exists()) {
					if (!backupFile.delete()) {
						throw new IOException("Failed to delete old studio backup file: "+backupFile);
					}
				}
				// If no file exists yet at the target, backupFile stays null, and a failed write
				// only removes the partial file.
				if (!targetFile.renameTo(backupFile)) {
					throw new IOException("Failed to rename old studio file: "+targetFile+" -> "+backupFile);
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Writing studio config file: "+targetFile);
		}
		// success turns true only after the write and the field updates. Every exception before
		// that point triggers the rollback in finally.
		boolean success = false;
		try {
			defStudio.save(targetFile);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Studio file saved: "+targetFile);
			}
			// The project fields change only after defStudio.save returns, so a failed save keeps
			// the previous project location.
			this.projectDirectory = targetDir;
			this.studioFile = targetFile;
			// A failure to clear the dirty flags is logged but does not undo the save, which
			// already counts as done. The .bak file is left on disk after a successful save.
			try {
				getRoutingPanel().clearDirtyFlags();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
			success = true;
		} finally {
			// On any failure after the old file was moved aside, a partial target is deleted
			// first; the backup is renamed back unless that delete fails, in which case it stays
			// at the .bak path.
			if (!success) {
				if (!targetFile.exists() || targetFile.delete()) {
					if (backupFile != null) {
						if (backupFile.renameTo(targetFile)) {
							logger.info("Restored backup file: "+backupFile+" -> "+targetFile);
						} else {
							logger.warning("Failed to restore backup file: "+backupFile+" -> "+targetFile);
						}
					}
				} else {
					logger.warning("Failed to delete corrupted file: "+targetFile);
				}
			}
		}
	}

	/**
	 * Static, so it can be used without a StudioPanel instance. The currentDirectory parameter is
	 * rebound locally, and the panel's own field is never changed here.
	 */
	public static File showFileOpenDialog(Component parent,File currentDirectory,File currentFile) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Open Studio Project");
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(new StudioFileFilter());

		// Without a starting folder, the platform data directory is tried; if that lookup fails,
		// the chooser uses its own default.
		if (currentDirectory == null) {
			try {
				currentDirectory = Platform.getInstance().getDataDir();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}

		if (currentFile != null) {
			chooser.setSelectedFile(currentFile);
		}

		int rc = chooser.showOpenDialog(parent);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return null;
		}
		// A name typed by hand may not exist. That case is reported to the user here rather than
		// returned.
		if (!selectedFile.exists()) {
			int messageType = JOptionPane.WARNING_MESSAGE;
			String title = "File or Directory not found";
			String message = "File or directory does not exist:"+"\n"+String.valueOf(selectedFile);
			JOptionPane.showMessageDialog(parent,message,title,messageType);
			return null;
		}
		// A chosen directory is resolved to the peltadex.xml inside it; null is returned on
		// cancel, on a missing path or on a directory without that file.
		File studioFile = selectedFile;
		if (selectedFile.isDirectory()) {
			File file = new File(selectedFile,"peltadex.xml");
			if (!file.exists() || !file.isFile()) {
				int messageType = JOptionPane.WARNING_MESSAGE;
				String title = "Invalid Studio Directory";
				String message = "Studio project file not found:"+"\n"+String.valueOf(file);
				JOptionPane.showMessageDialog(parent,message,title,messageType);
				return null;
			}
			studioFile = file;
		}
		// A file chosen directly is returned as is, even if it is not named peltadex.xml.
		return studioFile;
	}

	/**
	 * Does nothing when there is no studio, and also when the dialog yields no file.
	 */
	public void openStudio() throws StudioException, IOException {
		Studio studio = getStudio();
		if (studio == null) {
			return;
		}
		File file = showFileOpenDialog(this,this.currentDirectory,this.studioFile);
		if (file == null) {
			return;
		}
		// Only currentDirectory is updated here. projectDirectory and studioFile are not set by
		// this class when a project is opened.
		this.currentDirectory = file.getParentFile();
		openStudio(file);
	}

	/**
	 * Opening by file never starts the studio automatically.
	 */
	public void openStudio(File file) throws StudioException, IOException {
		boolean autoStartStudio = false;
		openStudio(file,autoStartStudio);
	}

	public void openStudio(File file,boolean autoStartStudio) throws StudioException, IOException {
		Studio studio = getStudio();
		if (studio == null) {
			return;
		}
		String title = "Loading studio";
		String descr = "Loading studio project";
		// The loader is given this panel, the studio, the file and the auto-start flag. Loading
		// and any auto-start are left to it.
		StudioLoader loader = new StudioLoader(title,descr,this,studio,file,autoStartStudio);
		ExecutionManager execManager = Platform.getInstance().getExecutionManager();
		// Registration is skipped when the platform has no execution manager, but the loader is
		// started in both cases.
		if (execManager != null) {
			execManager.addExecution(loader);
		}
		loader.start();
	}

	/**
	 * Zips the last saved project folder into a file the user picks. An overwrite must be
	 * confirmed, and success or failure is reported in a dialog.
	 */
	public void exportStudio() throws StudioException, IOException {
		File projectDir = this.projectDirectory;
		// The fields are set only by a successful save, so a studio that has never been saved in
		// this panel cannot be exported.
		if (projectDir == null) {
			// no current project
			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Export Studio Project");
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(new ZipFileFilter());
		// The proposal is a relative name, e.g. folder /work/demo gives demo.zip, which the
		// chooser places in its current directory.
		File proposedFile = new File(projectDir.getName()+ZIP_FILE_EXTENSION);
		chooser.setSelectedFile(proposedFile);

		if (this.currentDirectory == null) {
			try {
				this.currentDirectory = Platform.getInstance().getDataDir();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
		if (this.currentDirectory != null) {
			chooser.setCurrentDirectory(this.currentDirectory);
		}
		// show dialog
		int rc = chooser.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		// The selection is used exactly as given: a name typed without .zip gets no extension
		// added.
		File targetZipFile = selectedFile;
		if (targetZipFile.exists()) {
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			String title = "Overwrite ?";
			String message = "Target file already exists:"+"\n\n"+String.valueOf(targetZipFile)+"\n\n"+"Are you sure ?";
			rc = JOptionPane.showConfirmDialog(this,message,title,optionType,messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
		}
		
		// create target file
		if (logger.isLoggable(Level.FINE)) {
			logger.info("Export studio project: projectDir="+projectDir+", targetZipFile="+targetZipFile);
		}
		// On failure the user is shown the error first, and then an IOException wrapping the cause
		// is thrown to the caller.
		try {
			StudioZipUtil zipUtil = new StudioZipUtil();
			zipUtil.exportStudioProjectToZipFile(projectDir, targetZipFile);
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			String message = "Failed to export studio project:"+"\n\n"+String.valueOf(targetZipFile)+"\n\n"+e.getMessage();
			JOptionPane.showMessageDialog(this,message,"Export Studio Project",JOptionPane.ERROR_MESSAGE);
			throw new IOException("Failed to export studio project: "+targetZipFile, e);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.info("Studio project exported: "+targetZipFile);
		}
		int messageType = JOptionPane.INFORMATION_MESSAGE;
		String title = "Export Studio Project";
		String message = "Studio project exported successfully:"+"\n\n"+String.valueOf(targetZipFile);
		JOptionPane.showMessageDialog(this,message,title,messageType);
	}

	/**
	 * Asks for a zip file, checks that it is a studio project, then passes its URL on to the URL
	 * overload, which picks the target folder and opens the result.
	 */
	public void importStudio() throws StudioException, IOException {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Import Studio Project");
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(new ZipFileFilter());

		if (this.currentDirectory == null) {
			try {
				this.currentDirectory = Platform.getInstance().getDataDir();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
		if (this.currentDirectory != null) {
			chooser.setCurrentDirectory(this.currentDirectory);
		}
		// show dialog
		int rc = chooser.showOpenDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		
		File sourceZipFile = selectedFile;
		URL studioZipURL = Tools.getFileURL(sourceZipFile);
		StudioZipUtil zipUtil = new StudioZipUtil();
		// A zip that fails the check is only logged. The method returns with no dialog and no
		// folder created.
		try {
			zipUtil.checkStudioProjectZipFile(sourceZipFile);
		} catch (Exception e) {
			// file does not seem to be a valid studio zip file
			logger.log(Level.SEVERE,e.getMessage(),e);
			return;
		}
		importStudio(studioZipURL);
	}

	/**
	 * Unpacks a project zip into a new folder, which must not exist yet, and then opens it.
	 * Passing null creates the folder without unpacking anything.
	 */
	public void importStudio(URL studioZipURL) throws StudioException, IOException {

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Choose Target Directory");
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(new DirectoryFilter());

		if (studioZipURL != null) {
			// set the selected file proposition to the same name as the import file without the zip extension
			String proposedName = studioZipURL.getFile();
			// The suffix test ignores case. For example, a URL path /work/demo.ZIP proposes the
			// folder /work/demo.
			if (proposedName.toLowerCase().endsWith(ZIP_FILE_EXTENSION)) {
				proposedName = proposedName.substring(0,proposedName.length()-ZIP_FILE_EXTENSION.length());
			}
			File proposedDir = new File(proposedName);
			chooser.setSelectedFile(proposedDir);
		}

		if (this.currentDirectory == null) {
			try {
				this.currentDirectory = Platform.getInstance().getDataDir();
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
		if (this.currentDirectory != null) {
			chooser.setCurrentDirectory(this.currentDirectory);
		}
		// show dialog
		int rc = chooser.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File targetDirectory = chooser.getSelectedFile();
		if (targetDirectory == null) {
			return;
		}
		// Importing into an existing folder is refused outright, so files that already exist are
		// never mixed with or overwritten by the zip contents.
		if (targetDirectory.exists()) {
			// target directory already exists !
			int messageType = JOptionPane.ERROR_MESSAGE;
			String title = "Directory Already Exists";
			String message = "Target directory already exists:"+"\n\n"+String.valueOf(targetDirectory)+"\n\n"+
				"Please retry with a new target directory.";
			JOptionPane.showMessageDialog(this,message,title,messageType);
			return;
		}
		if (targetDirectory.exists()) {
			throw new IOException("Target directory already exists: "+targetDirectory);
		}
		// mkdirs also creates missing parent folders. It reports false when the folder cannot be
		// made, which is turned into an IOException.
		if (!targetDirectory.mkdirs()) {
			throw new IOException("Failed to create target directory: "+targetDirectory);
		}

		// target directory created
		if (logger.isLoggable(Level.FINE)) {
			logger.info("Create studio project: "+targetDirectory);
		}
		// The stream is opened outside the try, so a failure to open it propagates as an
		// IOException, and the empty folder just made is left behind.
		if (studioZipURL != null) {
			InputStream inputStream = studioZipURL.openStream();
			try {
				StudioZipUtil zipUtil = new StudioZipUtil();
				zipUtil.importStudioProjectFromZipStream(inputStream,targetDirectory);
			} catch (Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
				// The partly filled folder is removed so that a retry can reuse the same name,
				// since existing folders are refused above. The method then returns normally after
				// showing the error.
				deleteRecursively(targetDirectory);
				String message = "Failed to import studio project:"+"\n\n"+String.valueOf(targetDirectory)+"\n\n"+e.getMessage();
				JOptionPane.showMessageDialog(this,message,"Import Studio Project",JOptionPane.ERROR_MESSAGE);
				return;
			} finally {
				// Closing in finally releases the stream on success and on failure alike.
				inputStream.close();
			}
		}
			
		// open the new studio project
		try {
			File studioFile = new File(targetDirectory,"peltadex.xml");
			// When the zip brings no peltadex.xml, the configuration of the studio currently shown
			// is written there first, so the open below always has a file to read.
			if (!studioFile.exists()) {
				DefaultStudio defStudio = (DefaultStudio)getStudio();
				StudioXmlUtil xmlUtil = new StudioXmlUtil();
				xmlUtil.saveStudioConfig(defStudio,studioFile);
			}
			// Errors from writing or opening the project are only logged, while the unpacked
			// folder stays in place.
			this.openStudio(studioFile);
		} catch (Exception e) {
			// failed to open imported studio !
			logger.log(Level.SEVERE,e.getMessage(),e);
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.info("Studio project created: "+targetDirectory);
		}
	}

	/**
	 * Called by saveStudio and saveStudioAs just before they rethrow. Subclasses can override it
	 * to change how save failures are reported.
	 */
	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE,e.getMessage(),e);
	}

	private static void deleteRecursively(File f) {
		// A symbolic link to a folder is not followed; only the link itself is deleted, so nothing
		// outside the imported tree is removed.
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] children = f.listFiles();
			if (children != null) {
				// Children go first, because File.delete fails on a folder that still has entries.
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		// A failed delete is logged and the walk continues, so one locked file does not stop the
		// rest of the tree from being removed.
		if (!f.delete()) {
			logger.warning("Failed to delete: "+f);
		}
	}

	/**
	 * This and the device methods below delegate to the routing panel, which must have been set
	 * beforehand.
	 */
	public boolean showSelectedDeviceView() throws StudioException {
		return getRoutingPanel().showSelectedDeviceView();
	}

	public void showSelectedDeviceSettings() throws StudioException {
		getRoutingPanel().showSelectedDeviceSettings();
	}

	public void enableSelectedDevice() throws StudioException {
		getRoutingPanel().enableSelectedDevice();
	}

	public void disableSelectedDevice() throws StudioException {
		getRoutingPanel().disableSelectedDevice();
	}

	public void toggleEnableDisableSelectedDevice() throws StudioException {
		getRoutingPanel().toggleEnableDisableSelectedDevice();
	}

	public void disconnectSelectedDevice() throws StudioException {
		getRoutingPanel().disconnectSelectedDevice();
	}

	public void showAddDevicePopupMenu(Component parent) throws StudioException {
		getRoutingPanel().showAddDevicePopupMenu(parent);
	}

	/**
	 * Closes the customizer windows first and then hides the settings dialog, so no device view is
	 * left open.
	 */
	public void closeAllDeviceViews() {
		getRoutingPanel().closeAllDeviceCustomizers();
		getRoutingPanel().hideDeviceSettingsDialog();
	}

	/**
	 * Adds the device without any position, using the Integer.MIN_VALUE marker for both
	 * coordinates.
	 */
	public void addDevice(Device device) throws StudioException {
		addDevice(device,Integer.MIN_VALUE,Integer.MIN_VALUE);
	}

	public void addDevice(Device device,int x,int y) throws StudioException {
		Studio s = getStudio();
		// Integer.MIN_VALUE marks "no position"; the position is applied if either coordinate
		// differs from it. It is set before the device is added, because the routing panel places
		// a new device component once, at the position the device has when the panel refreshes.
		if (x != Integer.MIN_VALUE || y != Integer.MIN_VALUE) {
			s.setDevicePosition(device,x,y);
		}
		// Validation runs only after the device is part of the studio.
		s.addDevice(device);
		s.validateDevice(device);
	}

	public Point getPreferredDeviceLocation() {
		return getRoutingPanel().getPreferredDeviceLocation();
	}

	/**
	 * The layout panel is shown as the content of a modal message dialog, so this call returns
	 * only after the user closes it.
	 */
	public void showLayoutManagerDialog() {
		DeviceLayoutManagerPanel panel = new DeviceLayoutManagerPanel();
		panel.setStudio(getStudio());
		String title = "Layout Manager";
		Object message = panel;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		JOptionPane.showMessageDialog(this,message,title,messageType);
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	protected void setCurrentDirectory(File currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	public File getProjectDirectory() {
		return projectDirectory;
	}

	protected void setProjectDirectory(File projectDirectory) {
		this.projectDirectory = projectDirectory;
	}

	public File getStudioFile() {
		return studioFile;
	}

	protected void setStudioFile(File studioFile) {
		this.studioFile = studioFile;
	}

	/**
	 * Does nothing while the panel is not inside a window.
	 */
	public void ensureStudioWindowVisible() {
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.setVisible(true);
			// An iconified frame is restored to normal first, because bringing it to the front
			// alone would leave it minimised.
			if (window instanceof Frame) {
				((Frame)window).setState(Frame.NORMAL);
			}
			window.toFront();
			window.requestFocus();
		}
	}

	/**
	 * The StudioStarter runs on the calling thread. Its failures are logged, not thrown, so
	 * StudioException never comes from this call.
	 */
	public void startStudio() throws StudioException {
		new StudioStarter().run();
	}

	/**
	 * Also synchronous: the stopper logs any failure rather than passing it to the caller.
	 */
	public void stopStudio() throws StudioException {
		new StudioStopper().run();
	}

}
