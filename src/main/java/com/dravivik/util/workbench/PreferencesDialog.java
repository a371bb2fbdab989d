/*
 * Builds a tree of preferences pages from a flat array and shows the selected page's component
 * beside it. Each page's component is wrapped in a PageView that is created lazily the first time
 * the page is shown. The views map is the state the methods share: getPageView fills it, savePages
 * walks it on Apply and OK, resetPage uses the selected page's entry, and dispose empties it. A
 * page's exception is logged and shown in a message box, and OK keeps the dialog open while any
 * save fails.
 */
package com.dravivik.util.workbench;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The preferences dialog: the pages as a tree (by id and parentId, siblings by descending
 * priority) and the selected page's component. A page's component is wrapped in a view; the page
 * refreshes it when it is shown first, saves every shown page on OK and Apply, and resets the
 * selected page on Restore Defaults.
 */
class PreferencesDialog extends JDialog {

	private static final long serialVersionUID = -3183427069591541917L;

	private static final Logger logger = Logger.getLogger(PreferencesDialog.class.getName());

	private final JTree tree;
	private final JPanel pagePanel = new JPanel(new BorderLayout());
	/**
	 * Keyed by identity, so two pages that are equal still get separate views. It holds only pages
	 * shown so far, and those are the only pages savePages stores.
	 */
	private final Map<PreferencesPage, PageView> views = new IdentityHashMap<PreferencesPage, PageView>();
	/**
	 * Set by showPage before its view is built, so Restore Defaults still targets the page even if
	 * building its view failed.
	 */
	private PreferencesPage selectedPage;

	/**
	 * The view that wraps a page's component.
	 */
	static class PageView extends View {
		private final PreferencesPage page;

		/**
		 * A PageView never gets children, because both install methods are empty; it only builds
		 * and holds the page's component. The setters call fireChanged, which does nothing here
		 * because the view has no parent.
		 */
		PageView(PreferencesPage page) {
			this.page = page;
			setName(page.getId());
			setTitle(page.getName());
			setIcon(page.getIcon());
			setTooltip(page.getTooltip());
		}

		protected Component createComponent() {
			return page.createComponent();
		}

		protected void installChildComponent(View child, Component childComponent) {
		}

		protected void uninstallChildComponent(View child, Component childComponent) {
		}
	}

	PreferencesDialog(Component parent, PreferencesPage[] pages) {
		super(ownerOf(parent), "Preferences", Dialog.ModalityType.APPLICATION_MODAL);
		setName("PreferencesDialog");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		tree = new JTree(new DefaultTreeModel(buildTree(pages)));
		tree.setName("PreferencesTree");
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				// The hidden root has no user object, which is why the instanceof test is needed.
				Object obj = ((DefaultMutableTreeNode) value).getUserObject();
				if (obj instanceof PreferencesPage) {
					PreferencesPage page = (PreferencesPage) obj;
					setText(page.getName() != null ? page.getName() : page.getId());
					if (page.getIcon() != null) {
						setIcon(page.getIcon());
					}
					setToolTipText(page.getTooltip());
				}
				return this;
			}
		});
		// Needed so the tooltip the renderer sets on each cell is actually displayed.
		ToolTipManager.sharedInstance().registerComponent(tree);
		// getRowCount grows as rows expand, so nested pages open too. For example, a top page with
		// two children gives 1 row, then 3 rows after expanding row 0.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		tree.addTreeSelectionListener(e -> {
			// The path is null when the selection is cleared. The root is hidden, so any selected
			// node holds a page.
			TreePath path = e.getNewLeadSelectionPath();
			if (path != null) {
				Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				showPage((PreferencesPage) obj);
			}
		});

		JButton defaults = new JButton("Restore Defaults");
		defaults.setName("DefaultsButton");
		defaults.addActionListener(e -> resetPage());
		JButton apply = new JButton("Apply");
		apply.setName("ApplyButton");
		apply.addActionListener(e -> savePages());
		JButton ok = new JButton("OK");
		ok.setName("OkButton");
		// The dialog closes only when every shown page saved without an exception.
		ok.addActionListener(e -> {
			if (savePages()) {
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setName("CancelButton");
		cancel.addActionListener(e -> dispose());

		JPanel right = new JPanel(new BorderLayout());
		right.add(pagePanel, BorderLayout.CENTER);
		JPanel pageButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pageButtons.add(defaults);
		pageButtons.add(apply);
		right.add(pageButtons, BorderLayout.SOUTH);
		pagePanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
		split.setDividerLocation(200);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setSize(760, 540);
		setLocationRelativeTo(parent);

		// Selecting row 0 fires the selection listener, so the first page is built and shown; with
		// no pages the panel stays empty.
		if (tree.getRowCount() > 0) {
			tree.setSelectionRow(0);
		}
	}

	private static Window ownerOf(Component parent) {
		if (parent instanceof Window) {
			return (Window) parent;
		}
		// A null parent gives an ownerless dialog.
		return (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
	}

	/**
	 * @return the root of a tree of the pages: a page goes under the page of its parentId, or to
	 *         the top when there is none; siblings by descending priority
	 */
	static DefaultMutableTreeNode buildTree(PreferencesPage[] pages) {
		// Sorting a clone leaves the caller's array untouched. Arrays.sort on objects is stable,
		// so pages of equal priority keep their input order.
		PreferencesPage[] sorted = pages.clone();
		Arrays.sort(sorted, (a, b) -> Double.compare(b.getPriority(), a.getPriority()));
		Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
		List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
		for (PreferencesPage page : sorted) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(page);
			list.add(node);
			// Only the first page with a given id, which is the highest in priority, can be a
			// parent; later pages with the same id are still listed.
			if (page.getId() != null && !nodes.containsKey(page.getId())) {
				nodes.put(page.getId(), node);
			}
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		for (DefaultMutableTreeNode node : list) {
			PreferencesPage page = (PreferencesPage) node.getUserObject();
			// Every node is created before any is attached, so a parent that appears later in the
			// sorted list is still found.
			DefaultMutableTreeNode parent = (page.getParentId() == null) ? null : nodes.get(page.getParentId());
			// Falls back to the top for an unknown parent, a page naming itself, or a cycle. Trace
			// with A (parent B) sorted before B (parent A): A goes under B; then B's parent would
			// be A, which is already below B, so B goes to the root, giving root, B, A.
			if (parent == null || parent == node || node.isNodeDescendant(parent)) {
				parent = root;
			}
			parent.add(node);
		}
		return root;
	}

	/** @return the view of the page, created (and refreshed) the first time */
	PageView getPageView(PreferencesPage page) throws Exception {
		PageView view = views.get(page);
		if (view == null) {
			view = new PageView(page);
			// The component must exist before refreshPreferences, which reads it through
			// view.getComponent().
			view.getComponent();
			page.refreshPreferences(view);
			// Stored only after a successful refresh, so a failing page is retried next time it is
			// shown and is never saved.
			views.put(page, view);
		}
		return view;
	}

	/** Shows the page's component. */
	void showPage(PreferencesPage page) {
		// Cleared first, so after an exception the panel shows only the message label, with null
		// shown as "null".
		pagePanel.removeAll();
		selectedPage = page;
		try {
			Component comp = getPageView(page).getComponent();
			if (comp != null) {
				pagePanel.add(comp, BorderLayout.CENTER);
			}
		} catch (Exception e) {
			handleException(e);
			pagePanel.add(new JLabel(String.valueOf(e.getMessage())), BorderLayout.NORTH);
		}
		pagePanel.revalidate();
		pagePanel.repaint();
	}

	/** Resets the selected page to its defaults. */
	void resetPage() {
		if (selectedPage == null) {
			return;
		}
		try {
			selectedPage.resetPreferences(getPageView(selectedPage));
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Saves every page shown so far.
	 * 
	 * @return true if all were saved
	 */
	boolean savePages() {
		boolean ok = true;
		// A failure does not stop the loop: later pages are still saved, and each failure brings
		// its own message box.
		for (Map.Entry<PreferencesPage, PageView> e : views.entrySet()) {
			try {
				e.getKey().savePreferences(e.getValue());
			} catch (Exception ex) {
				handleException(ex);
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Cancel, OK and the window's close button all end here. Disposing each view drops its
	 * component, and clearing the map means nothing is saved afterwards.
	 */
	public void dispose() {
		super.dispose();
		for (PageView view : views.values()) {
			view.dispose();
		}
		views.clear();
	}

	private void handleException(Exception e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
		JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()), "Preferences", JOptionPane.ERROR_MESSAGE);
	}
}
