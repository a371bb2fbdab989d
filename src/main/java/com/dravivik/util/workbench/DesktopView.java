package com.dravivik.util.workbench;

import com.dravivik.util.swing.FullscreenSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * The desktop of a perspective: each child view is shown in an internal frame that can be moved,
 * resized, maximized and minimized, or detached into a window of its own (from the popup menu of
 * the frame's title bar; closing that window docks the view again). The desktop keeps the bounds of
 * every view, docked and detached.
 */
public class DesktopView extends View {

	/** Offset between views that are added without bounds. */
	private static final int CASCADE = 24;

	private JDesktopPane desktopPane;

	private final Map<View, ViewFrame> frames = new IdentityHashMap<View, ViewFrame>();

	private View selectedView;

	/**
	 * The internal frame of a view and, while the view is detached, its window.
	 */
	protected class ViewFrame {
		final View view;
		final JInternalFrame frame;
		JFrame window;
		Rectangle detachedBounds;

		ViewFrame(View view, JInternalFrame frame) {
			this.view = view;
			this.frame = frame;
		}
	}

	public DesktopView() {
		setName("DesktopView");
	}

	@Override
	protected Component createComponent() {
		desktopPane = new JDesktopPane();
		desktopPane.setName(getName());
		return desktopPane;
	}

	@Override
	protected void installChildComponent(final View child, Component childComponent) {
		getComponent();
		final JInternalFrame frame = new JInternalFrame(child.getTitle(), true, true, true, true);
		frame.setName(child.getName());
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().add(childComponent, BorderLayout.CENTER);
		final ViewFrame vf = new ViewFrame(child, frame);
		frames.put(child, vf);
		updateFrame(vf);

		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				child.close();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				selectedView = child;
			}
		});
		installTitlePopup(vf);

		ViewConstraints constr = child.getViewConstraints();
		Rectangle bounds = (constr != null) ? constr.getBounds() : null;
		if (bounds != null) {
			frame.setBounds(bounds);
		} else {
			frame.pack();
			Dimension size = desktopPane.getSize();
			Dimension pref = frame.getSize();
			int n = frames.size() - 1;
			int x = (n * CASCADE) % 240;
			int y = (n * CASCADE) % 240;
			if (size.width > 0 && size.height > 0) {
				pref.width = Math.min(pref.width, Math.max(200, size.width - x));
				pref.height = Math.min(pref.height, Math.max(150, size.height - y));
			}
			frame.setBounds(x, y, pref.width, pref.height);
		}
		desktopPane.add(frame);
		frame.setVisible(true);
		if (constr != null && constr.getDetachedBounds() != null) {
			vf.detachedBounds = new Rectangle(constr.getDetachedBounds());
		}
		if (constr != null && constr.isMinimized()) {
			try {
				frame.setIcon(true);
			} catch (PropertyVetoException e) {
				// stays open
			}
		}
		if (constr != null && constr.isDetached()) {
			detachView(child);
		}
	}

	@Override
	protected void uninstallChildComponent(View child, Component childComponent) {
		ViewFrame vf = frames.remove(child);
		if (vf == null) {
			return;
		}
		if (vf.window != null) {
			closeWindow(vf);
		}
		if (childComponent != null && childComponent.getParent() != null) {
			childComponent.getParent().remove(childComponent);
		}
		vf.frame.dispose();
		desktopPane.remove(vf.frame);
		if (vf.frame.getDesktopIcon() != null) {
			desktopPane.remove(vf.frame.getDesktopIcon());
		}
		desktopPane.repaint();
		if (selectedView == child) {
			selectedView = null;
		}
	}

	@Override
	void childChanged(View child) {
		ViewFrame vf = frames.get(child);
		if (vf != null) {
			updateFrame(vf);
		}
	}

	/** Shows the title, icon and tooltip of the view on its frame and window. */
	protected void updateFrame(ViewFrame vf) {
		View v = vf.view;
		String title = v.getTitle() != null ? v.getTitle() : v.getName();
		vf.frame.setTitle(title);
		if (v.getIcon() != null) {
			vf.frame.setFrameIcon(v.getIcon());
		}
		vf.frame.setToolTipText(v.getTooltip());
		vf.frame.getDesktopIcon().setToolTipText(v.getTooltip());
		if (vf.window != null) {
			vf.window.setTitle(title);
			Image image = toImage(v.getIcon());
			if (image != null) {
				vf.window.setIconImage(image);
			}
		}
	}

	private static Image toImage(Icon icon) {
		return (icon instanceof ImageIcon) ? ((ImageIcon) icon).getImage() : null;
	}

	/** Gives the title bar of the frame a popup menu with Detach. */
	private void installTitlePopup(final ViewFrame vf) {
		if (!(vf.frame.getUI() instanceof BasicInternalFrameUI)) {
			return;
		}
		JComponent titlePane = ((BasicInternalFrameUI) vf.frame.getUI()).getNorthPane();
		if (titlePane == null) {
			return;
		}
		titlePane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			private void popup(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				JPopupMenu menu = new JPopupMenu();
				JMenuItem detach = new JMenuItem("Detach");
				detach.setName("DetachView");
				detach.addActionListener(ae -> detachView(vf.view));
				menu.add(detach);
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	// view state

	/** @return the bounds of the view's frame in the desktop, or null if the view is not here */
	public Rectangle getViewBounds(View view) {
		ViewFrame vf = frames.get(view);
		return (vf == null) ? null : vf.frame.getBounds();
	}

	/** Sets the bounds of the view's frame in the desktop. */
	public void setViewBounds(View view, Rectangle bounds) {
		ViewFrame vf = frames.get(view);
		if (vf == null || bounds == null) {
			return;
		}
		if (vf.frame.isMaximum()) {
			vf.frame.setNormalBounds(new Rectangle(bounds));
		} else {
			vf.frame.setBounds(bounds);
			vf.frame.revalidate();
		}
	}

	/**
	 * @return the bounds of the view's frame when neither maximized nor minimized, or null if the
	 *         view is not here
	 */
	public Rectangle getViewNormalBounds(View view) {
		ViewFrame vf = frames.get(view);
		if (vf == null) {
			return null;
		}
		Rectangle normal = vf.frame.getNormalBounds();
		return (normal != null) ? new Rectangle(normal) : vf.frame.getBounds();
	}

	/**
	 * @return the bounds of the view's window while detached, else those it had when detached last
	 *         (null if never)
	 */
	public Rectangle getViewDetachedBounds(View view) {
		ViewFrame vf = frames.get(view);
		if (vf == null) {
			return null;
		}
		if (vf.window != null) {
			return vf.window.getBounds();
		}
		return (vf.detachedBounds == null) ? null : new Rectangle(vf.detachedBounds);
	}

	public boolean isViewMinimized(View view) {
		ViewFrame vf = frames.get(view);
		return vf != null && vf.frame.isIcon();
	}

	public boolean isViewDetached(View view) {
		ViewFrame vf = frames.get(view);
		return vf != null && vf.window != null;
	}

	/**
	 * Moves the view's component out of its frame into a window of its own. A fullscreen view's
	 * support is tied to that window.
	 */
	public void detachView(final View view) {
		final ViewFrame vf = frames.get(view);
		if (vf == null || vf.window != null) {
			return;
		}
		Component comp = view.getComponent();
		Rectangle bounds = vf.detachedBounds;
		if (bounds == null) {
			Point p = new Point(0, 0);
			if (vf.frame.isShowing()) {
				p = vf.frame.getLocationOnScreen();
			}
			// the larger of the docked size and the preferred size, so content built after docking shows
			Dimension size = comp.getSize();
			Dimension pref = comp.getPreferredSize();
			bounds = new Rectangle(p.x, p.y, Math.max(Math.max(size.width, pref.width), 200),
					Math.max(Math.max(size.height, pref.height), 100));
		}
		vf.frame.getContentPane().remove(comp);
		vf.frame.setVisible(false);

		JFrame window = new JFrame();
		window.setName(view.getName());
		window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		window.getContentPane().add(comp, BorderLayout.CENTER);
		Workbench wb = getWorkbench();
		if (wb != null) {
			window.getRootPane().putClientProperty(WorkbenchUtilities.WORKBENCH_PROPERTY, wb);
		}
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				attachView(view);
			}

			public void windowActivated(WindowEvent e) {
				selectedView = view;
			}
		});
		vf.window = window;
		updateFrame(vf);
		window.setBounds(bounds);
		if (view instanceof FullscreenView) {
			FullscreenSupport fs = ((FullscreenView) view).getFullscreenSupport();
			if (fs != null) {
				fs.setWindow(window);
			}
		}
		window.setVisible(true);
	}

	/**
	 * Moves a detached view back into its frame in the desktop.
	 */
	protected void attachView(View view) {
		ViewFrame vf = frames.get(view);
		if (vf == null || vf.window == null) {
			return;
		}
		closeWindow(vf);
		vf.frame.getContentPane().add(view.getComponent(), BorderLayout.CENTER);
		vf.frame.setVisible(true);
		vf.frame.revalidate();
		toFront(view);
	}

	private void closeWindow(ViewFrame vf) {
		JFrame window = vf.window;
		if (window.isShowing()) {
			vf.detachedBounds = window.getBounds();
		}
		if (vf.view instanceof FullscreenView) {
			FullscreenSupport fs = ((FullscreenView) vf.view).getFullscreenSupport();
			if (fs != null) {
				fs.setWindow(null);
			}
		}
		window.getContentPane().removeAll();
		window.dispose();
		vf.window = null;
	}

	/** Raises and selects the frame (or the window) of the view. */
	public void toFront(View view) {
		ViewFrame vf = frames.get(view);
		if (vf == null) {
			return;
		}
		selectedView = view;
		if (vf.window != null) {
			vf.window.toFront();
			return;
		}
		try {
			if (vf.frame.isIcon()) {
				vf.frame.setIcon(false);
			}
			vf.frame.toFront();
			vf.frame.setSelected(true);
		} catch (PropertyVetoException e) {
			// stays as it is
		}
	}

	/** @return the view selected last (docked or detached), or null */
	public View getSelectedView() {
		if (selectedView != null && frames.containsKey(selectedView)) {
			return selectedView;
		}
		if (desktopPane != null) {
			JInternalFrame f = desktopPane.getSelectedFrame();
			for (ViewFrame vf : frames.values()) {
				if (vf.frame == f) {
					return vf.view;
				}
			}
		}
		return null;
	}
}
