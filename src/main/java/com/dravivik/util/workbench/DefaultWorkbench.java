/*
 * Builds the main application window. The constructor sets up a frame, an undo manager taken from
 * the beans toolkit, a tool context that leads back to this workbench, and a runtime context that
 * shows messages in a dialog. setPerspective swaps the content, rebuilds the menu bar from the
 * perspective's menu group and sets the title and icons. A static field records the first
 * workbench created until it is disposed. The constructor, setPerspective and dispose are meant to
 * run on the event thread.
 */
package com.dravivik.util.workbench;

import com.dravivik.infection.DistributionDescriptor;
import com.dravivik.util.Platform;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.beans.AbstractBeansToolkit;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.undo.UndoManager;

/**
 * The main window: shows one perspective with the menu bar built from its menu group. Closing the
 * window asks the {@link WorkbenchPlugin} to exit.
 */
class DefaultWorkbench implements Workbench {

	private static final Logger logger = Logger.getLogger(DefaultWorkbench.class.getName());

	/**
	 * Has no locking; it is only set and cleared in code that is meant to run on the event thread.
	 */
	private static DefaultWorkbench mainWorkbench;

	private final JFrame frame;
	private final UndoManager undoManager;
	/**
	 * Passed to the menu group's createInstance, so each menu tool can reach this workbench
	 * through getToolContext.
	 */
	private final WorkbenchToolContext toolContext;
	private final RuntimeContext runtimeContext;
	private DefaultPerspective perspective;

	/**
	 * The context of the main window's tools.
	 */
	class ToolContextImpl extends AbstractToolContext implements WorkbenchToolContext {
		public Workbench getWorkbench() {
			return DefaultWorkbench.this;
		}
	}

	/**
	 * Must run on the event thread.
	 */
	DefaultWorkbench(final WorkbenchPlugin plugin) {
		// one undo history for the beans of the views and the workbench
		undoManager = ((AbstractBeansToolkit) Platform.getInstance().getBeansToolkit()).getUndoManager();
		toolContext = new ToolContextImpl();
		runtimeContext = new RuntimeContext() {
			public void notify(Object source, final Object message) {
				// notify may be called from any thread; invokeLater puts the dialog on the event
				// thread. A null message is shown as "null".
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(frame, String.valueOf(message), frame.getTitle(),
								JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		};

		frame = new JFrame();
		frame.setName("Workbench");
		frame.getRootPane().putClientProperty(WorkbenchUtilities.WORKBENCH_PROPERTY, this);
		// With this setting Swing neither hides nor disposes the frame on close; closing is left
		// entirely to plugin.exit.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				plugin.exit(DefaultWorkbench.this);
			}
		});
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer arithmetic: a 1920x1080 screen gives 1728x972.
		frame.setSize(screen.width * 9 / 10, screen.height * 9 / 10);
		frame.setLocationRelativeTo(null);
		if (mainWorkbench == null) {
			mainWorkbench = this;
		}
	}

	/** @return the first workbench opened, or null */
	static DefaultWorkbench getMainWorkbench() {
		return mainWorkbench;
	}

	JFrame getFrame() {
		return frame;
	}

	/**
	 * Shows the perspective with its menu bar. Must run on the event thread.
	 */
	void setPerspective(DefaultPerspective perspective) {
		if (this.perspective != null) {
			// The old perspective's component is removed before the new one is added, so the
			// center never holds two.
			frame.getContentPane().remove(this.perspective.getComponent());
			this.perspective.setWorkbench(null);
		}
		this.perspective = perspective;
		perspective.setWorkbench(this);
		JMenuBar menuBar = null;
		ToolGroup menuGroup = perspective.getMenuGroup();
		if (menuGroup != null) {
			try {
				menuBar = (JMenuBar) menuGroup.createInstance(toolContext, JMenuBar.class);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// Passing null also removes the previous perspective's bar.
		frame.setJMenuBar(menuBar);
		frame.getContentPane().add(perspective.getComponent(), BorderLayout.CENTER);
		String title = perspective.getTitle() != null ? perspective.getTitle() : perspective.getName();
		DistributionDescriptor distribution = Platform.getInstance().getDistributionDescriptor();
		if (distribution != null) {
			// For example, a distribution titled "Suite" with a perspective titled "Design" gives
			// "Suite - Design".
			title = distribution.getTitle() + " - " + title;
		}
		frame.setTitle(title);
		List<Image> images = (distribution != null) ? distribution.getIconImages() : new ArrayList<Image>();
		// The perspective icon is used only when the distribution supplies no images and the icon
		// is an ImageIcon.
		if (images.isEmpty() && perspective.getIcon() instanceof ImageIcon) {
			images.add(((ImageIcon) perspective.getIcon()).getImage());
		}
		frame.setIconImages(images);
		frame.validate();
	}

	/** Closes the window; must run on the event thread. */
	void dispose() {
		frame.dispose();
		// Only the first workbench clears the field, so disposing any other workbench leaves it
		// alone.
		if (mainWorkbench == this) {
			mainWorkbench = null;
		}
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public RuntimeContext getRuntimeContext() {
		return runtimeContext;
	}
}
