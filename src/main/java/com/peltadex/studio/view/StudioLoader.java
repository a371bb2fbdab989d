/*
 * Loads a studio file into a DefaultStudio as a background task and then hands the view work to
 * the AWT thread. execute records whether the studio had devices and whether the routing panel was
 * dirty before loading. It passes load a hook that restores the view bounds on the AWT thread once
 * settings are read. It then runs afterProjectLoad on the AWT thread, which restores the bounds
 * again, clears dirty flags only if the panel was clean beforehand, and may auto-start the studio.
 */
package com.peltadex.studio.view;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.workbench.DefaultPerspective;
import com.dravivik.util.workbench.DesktopView;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.Workbench;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.impl.DefaultStudio;

import java.awt.Rectangle;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A task used to load a studio in the background.
 * <p>
 * Note that this task performs some operations in the AWT thread (i.e.
 * restoring the view bounds and the post-load handling).
 */
public class StudioLoader extends AbstractExecution {

	private static final Logger logger = Logger.getLogger(StudioLoader.class.getName());

	private final StudioPanel studioPanel;
	private final Studio studio;
	private final File file;
	private final boolean autoStartStudio;

	/**
	 * Creates a new instance of this class.
	 */
	public StudioLoader(String name, String descr, StudioPanel studioPanel, Studio studio, File file,
			boolean autoStartStudio) {
		super(name, descr);
		this.studioPanel = studioPanel;
		this.studio = studio;
		this.file = file;
		this.autoStartStudio = autoStartStudio;
	}

	/**
	 * Execute this task.
	 */
	protected void execute() throws Exception {
		try {
			// Captured before load, because loading adds devices and would hide whether the studio
			// started out empty.
			boolean studioWasEmpty = true;
			if (studio.getDevices().length > 0) {
				studioWasEmpty = false;
			}

			RoutingPanel rp = studioPanel.getRoutingPanel();
			// A missing routing panel counts as dirty, so cleanDirtyFlags ends up false.
			boolean wasDirty = (rp == null) ? true : rp.isDirty();

			// perform the actual load...
			DefaultStudio defStudio = null;
			if (studio instanceof DefaultStudio) {
				defStudio = (DefaultStudio) studio;
			}
			// Only DefaultStudio offers setDirectory and load; any other Studio fails the task
			// with this exception.
			if (defStudio == null) {
				throw new StudioException("Studio not available!");
			}

			if (file != null) {
				try {
					File dir = file.getParentFile();
					defStudio.setDirectory(dir);

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Loading studio file: " + file);
						logger.fine("Context: " + Thread.currentThread().getContextClassLoader());
					}

					// The hook runs on the loading thread and blocks there until
					// restoreStudioBounds has finished on the AWT thread.
					Runnable postStudioSettingsHook = new Runnable() {
						@Override
						public void run() {
							afterStudioSettings();
						}
					};

					defStudio.load(file, postStudioSettingsHook);

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Loaded studio file: " + file);
					}

					if (studioWasEmpty) {
						// For a file /a/b/x, the project directory becomes /a/b and the current
						// directory /a; a file with no parent yields a null project directory.
						File curr = (dir == null) ? null : dir.getParentFile();
						if (curr != null) {
							studioPanel.setCurrentDirectory(curr);
						}
						studioPanel.setProjectDirectory(dir);
						studioPanel.setStudioFile(file);
					}
				} catch (Throwable e) {
					// Load failures are handed to handleException and do not skip the post-load
					// handling below.
					handleException(e);
				}
			}

			// If the panel was clean before loading, its flags are cleared so the loaded studio
			// counts as unmodified; edits made before the load keep it dirty.
			final boolean cleanDirtyFlags = !wasDirty;

			// invokeAndWait blocks, so progress reaches 1.0 only after the post-load handling has
			// returned or thrown.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					afterProjectLoad(cleanDirtyFlags);
				}
			});
		} finally {
			setProgress(1.0);
		}
	}

	/**
	 * Called after the studio settings have been processed.
	 */
	protected void afterStudioSettings() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					restoreStudioBounds();
				}
			});
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so the load carries on without restored
			// bounds.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Called in the AWT thread after a studio has been loaded.
	 * 
	 * @param cleanDirtyFlags
	 *            Whether to clear the dirty flags or not.
	 */
	protected void afterProjectLoad(boolean cleanDirtyFlags) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("afterProjectLoad: studioPanel=" + studioPanel);
		}
		RoutingPanel rp = studioPanel.getRoutingPanel();

		if (rp == null) {
			return;
		}
		restoreStudioBounds();

		if (cleanDirtyFlags) {
			rp.clearDirtyFlags();
		}

		if (autoStartStudio) {
			autoStartStudio();
		}
	}

	/**
	 * Restores the view bounds of the studio.
	 */
	protected void restoreStudioBounds() {
		RoutingPanel rp = studioPanel.getRoutingPanel();

		if (rp == null) {
			return;
		}
		StudioView studioView = rp.getStudioView();
		if (studioView != null) {
			Perspective pers = studioView.getPerspective();

			// A view that is not yet in a perspective is added to the workbench's perspective
			// before its bounds are set.
			if (pers == null) {
				// the StudioView is not yet added to a Perspective
				Workbench wb = studioView.getStudioWorkbench();
				if (wb != null) {
					pers = wb.getPerspective();
					if (pers != null) {
						pers.addView(studioView);
					}
				}
			}

			// Bounds are applied only for a DefaultPerspective whose content view is a
			// DesktopView, and only when the studio has stored bounds.
			if (pers != null && pers instanceof DefaultPerspective) {
				DefaultPerspective dp = (DefaultPerspective) pers;

				View contentView = dp.getContentView();
				if (contentView != null && contentView instanceof DesktopView) {
					DesktopView desk = (DesktopView) contentView;
					Rectangle viewBounds = studio.getViewBounds();
					if (viewBounds == null) {
						return;
					}
					desk.setViewBounds(studioView, viewBounds);
				}
			}
		}
	}

	/**
	 * Automatically starts the studio.
	 */
	protected void autoStartStudio() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Auto-starting studio...");
		}

		if (studioPanel != null) {
			try {
				// Start failures are logged only, so the loader still finishes normally.
				studioPanel.startStudio();
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

}
