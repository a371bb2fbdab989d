package com.dravivik.util.workbench;

import com.dravivik.infection.DistributionDescriptor;
import com.dravivik.util.Platform;
import com.dravivik.util.PluginDescriptor;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.member.User;
import com.dravivik.util.member.UserRegistry;
import com.dravivik.util.member.UserRegistryManager;
import com.dravivik.util.member.plugin.MemberPlugin;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.undo.UndoManager;

/**
 * The tools the platform supplies to the menus of the descriptors: Undo and Redo, the object
 * actions of the Edit menu, the Window and Help menus, the Tools menu items and the tray of the menu
 * bar.
 */
public class WorkbenchExtensions {

	private static final Logger logger = Logger.getLogger(WorkbenchExtensions.class.getName());

	private WorkbenchExtensions() {
	}

	protected static void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	/*
	 * Undo / Redo
	 */

	/** Undoes the last edit of the workbench's undo manager. */
	public static class UndoAction extends WorkbenchAction {
		public void invoke(Object instance) {
			Workbench wb = getWorkbench(instance);
			UndoManager um = (wb == null) ? null : wb.getUndoManager();
			if (um != null && um.canUndo()) {
				um.undo();
			}
		}
	}

	/** Redoes the last undone edit of the workbench's undo manager. */
	public static class RedoAction extends WorkbenchAction {
		public void invoke(Object instance) {
			Workbench wb = getWorkbench(instance);
			UndoManager um = (wb == null) ? null : wb.getUndoManager();
			if (um != null && um.canRedo()) {
				um.redo();
			}
		}
	}

	/*
	 * Cut / Copy / Paste / Remove on the focused view's selection
	 */

	/** Base of the actions on a selection. */
	public abstract static class SelectionAction extends WorkbenchAction {

		/** Runs the operation on the selection. */
		protected abstract void invoke(Selection selection);

		public void invoke(Object instance) {
			Selection selection = getSelection(instance);
			if (selection != null) {
				invoke(selection);
			}
		}

		/**
		 * @return the selection of the tool context's view, else of the focused view (or focused
		 *         component) of the workbench; null if none
		 */
		protected Selection getSelection(Object instance) {
			ToolContext ctx = getToolContext(instance);
			if (ctx instanceof SelectionToolContext) {
				SelectionManager sm = ((SelectionToolContext) ctx).getSelectionManager();
				View view = (sm == null) ? null : sm.getView();
				if (view instanceof Selectable) {
					return ((Selectable) view).getSelection();
				}
			}
			if (ctx instanceof ViewToolContext) {
				View view = ((ViewToolContext) ctx).getView();
				if (view instanceof Selectable) {
					return ((Selectable) view).getSelection();
				}
			}
			Workbench wb = getWorkbench(instance);
			Perspective pers = (wb == null) ? null : wb.getPerspective();
			if (pers == null) {
				return null;
			}
			Selectable sel = getFocusedSelectable(pers);
			return (sel == null) ? null : sel.getSelection();
		}

		/**
		 * @return the innermost selectable view or component around the focus owner, else the
		 *         selected view if selectable
		 */
		protected static Selectable getFocusedSelectable(Perspective pers) {
			Map<Component, View> views = new IdentityHashMap<Component, View>();
			if (pers instanceof DefaultPerspective) {
				View[] top = ((DefaultPerspective) pers).getViews();
				for (int i = 0; i < top.length; i++) {
					collectViews(top[i], views);
				}
			}
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			while (c != null) {
				View v = views.get(c);
				if (v instanceof Selectable) {
					return (Selectable) v;
				}
				if (c instanceof Selectable) {
					return (Selectable) c;
				}
				c = c.getParent();
			}
			View selected = pers.getSelectedView();
			return (selected instanceof Selectable) ? (Selectable) selected : null;
		}

		private static void collectViews(View view, Map<Component, View> views) {
			Component comp = view.getComponent();
			if (comp != null) {
				views.put(comp, view);
			}
			View[] children = view.getChildren();
			for (int i = 0; i < children.length; i++) {
				collectViews(children[i], views);
			}
		}
	}

	public static class CutAction extends SelectionAction {
		protected void invoke(Selection selection) {
			selection.cutSelectedObjects();
		}
	}

	public static class CopyAction extends SelectionAction {
		protected void invoke(Selection selection) {
			selection.copySelectedObjects();
		}
	}

	public static class PasteAction extends SelectionAction {
		protected void invoke(Selection selection) {
			if (selection.isPasteSupported()) {
				selection.pasteObjects();
			}
		}
	}

	public static class RemoveAction extends SelectionAction {
		protected void invoke(Selection selection) {
			selection.removeSelectedObjects();
		}
	}

	/*
	 * Window menu
	 */

	/**
	 * The Window menu: an item for each view provider, then Preferences.
	 */
	public static class WindowMenu extends TMenu {

		/** Fills the menu anew with an item for each provider. */
		void setViewProviders(ViewProvider[] providers) {
			removeAll();
			for (int i = 0; i < providers.length; i++) {
				addChild(new OpenViewAction(providers[i]));
			}
			TSeparator separator = new TSeparator();
			separator.setPriority(Double.NEGATIVE_INFINITY);
			addChild(separator);
			PreferencesAction prefs = new PreferencesAction();
			prefs.setName("MenuItem_Preferences");
			prefs.setText("Preferences...");
			prefs.setTooltip("Edit the preferences");
			prefs.setPriority(Double.NEGATIVE_INFINITY);
			addChild(prefs);
		}
	}

	/** Shows the view of a provider (the one already open, else a new one). */
	public static class OpenViewAction extends WorkbenchAction {

		private final String viewProviderId;

		public OpenViewAction(ViewProvider provider) {
			this.viewProviderId = provider.getId();
			setName(provider.getId());
			setText(provider.getName());
			setIcon(provider.getIcon());
			setTooltip(provider.getTooltip());
			setPriority(provider.getPriority());
		}

		public void invoke(Object instance) {
			try {
				WorkbenchUtilities.openView(getWorkbench(instance), viewProviderId, false);
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	/** Opens the preferences dialog. */
	public static class PreferencesAction extends WorkbenchAction {
		public void invoke(Object instance) {
			try {
				WorkbenchPlugin.getInstance().showPreferencesDialog(frameOf(getWorkbench(instance)));
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	/*
	 * Help menu
	 */

	/** Shows the name and version of the program. */
	public static class AboutAction extends WorkbenchAction {
		public void invoke(Object instance) {
			Component parent = frameOf(getWorkbench(instance));
			Platform platform = Platform.getInstance();
			StringBuilder text = new StringBuilder();
			DistributionDescriptor distribution = platform.getDistributionDescriptor();
			if (distribution != null) {
				text.append(distribution.getTitle()).append(' ').append(distribution.getVersion()).append('\n');
			}
			text.append("Java ").append(System.getProperty("java.version")).append('\n');
			text.append("Configuration: ").append(platform.getConfigDir()).append('\n');
			text.append("Data: ").append(platform.getDataDir());
			JOptionPane.showMessageDialog(parent, text.toString(), "About", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/*
	 * Tools menu
	 */

	/**
	 * Lists the installed plugins with their versions. It checks for no updates.
	 */
	public static class UpdateManagerAction extends WorkbenchAction {
		public void invoke(Object instance) {
			PluginDescriptor[] ds = Platform.getInstance().getPluginDescriptors();
			Object[][] rows = new Object[ds.length][];
			for (int i = 0; i < ds.length; i++) {
				rows[i] = new Object[] { ds[i].getName(), ds[i].getId(), ds[i].getVersion() };
			}
			JTable table = new JTable(rows, new Object[] { "Plugin", "Id", "Version" });
			table.setName("PluginTable");
			table.setEnabled(false);
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new java.awt.Dimension(640, 320));
			JOptionPane.showMessageDialog(frameOf(getWorkbench(instance)), scroll, "Installed Plugins",
					JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Shows the user registries and checks a user's name and password against one of them.
	 */
	public static class UserRegistryAction extends WorkbenchAction {
		public void invoke(Object instance) {
			try {
				Component parent = frameOf(getWorkbench(instance));
				UserRegistryManager manager = MemberPlugin.getInstance().getUserRegistryManager();
				JComboBox registries = new JComboBox(manager.getUserRegistryNames());
				JTextField user = new JTextField(16);
				JPasswordField pass = new JPasswordField(16);
				JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
				panel.setName("UserRegistryPanel");
				panel.add(new JLabel("User Registry:"));
				panel.add(registries);
				panel.add(new JLabel("User:"));
				panel.add(user);
				panel.add(new JLabel("Password:"));
				panel.add(pass);
				int rc = JOptionPane.showConfirmDialog(parent, panel, "User Registries", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
				if (rc != JOptionPane.OK_OPTION) {
					return;
				}
				UserRegistry registry = manager.getUserRegistry((String) registries.getSelectedItem());
				Properties credentials = new Properties();
				credentials.setProperty("user", user.getText());
				credentials.setProperty("pass", new String(pass.getPassword()));
				User u = (registry == null) ? null : registry.authenticate(credentials);
				String message = (u != null) ? "User " + u.getName() + " is known to " + registry.getName() + "."
						: "Unknown user or wrong password.";
				JOptionPane.showMessageDialog(parent, message, "User Registries", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				handleException(e);
			}
		}
	}

	/*
	 * Menu bar tray
	 */

	/** Takes the free width of the menu bar, so the tools after it sit at the right edge. */
	public static class MenuBarGlue extends Tool {
		protected Object createComponent(ToolContext context, Class type) {
			return Box.createHorizontalGlue();
		}
	}

	/** A group shown as a row of its tools, for the right end of the menu bar. */
	public static class TrayGroup extends ToolGroup {
		protected Object createComponent(ToolContext context, Class type) {
			JPanel tray = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
			tray.setOpaque(false);
			return tray;
		}
	}

	static Component frameOf(Workbench wb) {
		return (wb instanceof DefaultWorkbench) ? ((DefaultWorkbench) wb).getFrame() : null;
	}
}
