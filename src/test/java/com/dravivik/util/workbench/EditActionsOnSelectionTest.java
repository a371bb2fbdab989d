/*
 * Builds a ListView whose ListSelection records each edit call, and hands its selection to an
 * anonymous AbstractSelectionManager that also carries an ObjectsSelected condition. It then loads
 * the workbench descriptor's Cut and Remove tools and creates their popup menu items on the Swing
 * thread, against a context that exposes that manager. Both items must start disabled while
 * nothing is selected and become enabled once two objects are selected. Clicking them must reach
 * the selection's cut and remove methods, in that order.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.Platform;
import com.dravivik.util.beans.AbstractSelection;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.Tool;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A view's popup menu tools work on the view's selection: "anyObjectSelected" follows the
 * selection through the selection manager, the workbench's Cut and Remove items follow it, and act
 * on the selected objects of the context's view.
 */
@Timeout(30)
public class EditActionsOnSelectionTest {

	/**
	 * Records each edit call by name in ops, so the test can see which operations the menu items
	 * reached. Remove, cut and copy return the current number of selected objects, and paste
	 * reports itself unsupported.
	 */
	static class ListSelection extends AbstractSelection {
		final List<String> ops = new ArrayList<String>();

		ListSelection(Object source) {
			super(source);
		}

		/**
		 * Clearing first makes this replace the selection rather than add to it; select("a", "b")
		 * leaves exactly two selected objects.
		 */
		void select(Object... objects) {
			clearSelection();
			addSelectedObjects(objects);
		}

		public int removeSelectedObjects() { ops.add("remove"); return getSelectedObjects().length; }
		public int cutSelectedObjects() { ops.add("cut"); return getSelectedObjects().length; }
		public int copySelectedObjects() { ops.add("copy"); return getSelectedObjects().length; }
		public boolean isPasteSupported() { return false; }
		public int pasteObjects() { ops.add("paste"); return 0; }
		public TreePath getSelectionPathAt(int index) { return null; }
	}

	/**
	 * A minimal Selectable view, so the manager and the tools can reach its ListSelection; its
	 * component is a label, and installing children does nothing.
	 */
	static class ListView extends View implements Selectable {
		final ListSelection selection = new ListSelection(this);

		public Selection getSelection() { return selection; }
		protected Component createComponent() { return new JLabel("list"); }
		protected void installChildComponent(View child, Component childComponent) { }
		protected void uninstallChildComponent(View child, Component childComponent) { }
	}

	@Test
	void popupToolsFollowAndActOnTheViewSelection() throws Exception {
		ListView view = new ListView();
		AbstractSelectionManager manager = new AbstractSelectionManager() {
			public View getView() { return view; }
			public Perspective getPerspective() { return null; }
			public Workbench getWorkbench() { return null; }
			public void addViewFocusCondition(ViewFocusCondition condition) { }
			public void removeViewFocusCondition(ViewFocusCondition condition) { }
		};
		// Gives the manager the view's selection, so conditions added to the manager are evaluated
		// against it.
		manager.setSelection(view.getSelection());
		// The context only needs to expose the selection manager; the tools reach the selection
		// through it.
		class Context extends AbstractToolContext implements SelectionToolContext {
			public SelectionManager getSelectionManager() { return manager; }
		}
		Context context = new Context();
		SelectionCondition anySelected = new SelectionCondition.ObjectsSelected();
		// The condition is added to the manager so it follows selection changes, and it is stored
		// under "anyObjectSelected" so it can be looked up by that property name.
		manager.addSelectionCondition(anySelected);
		context.setProperty("anyObjectSelected", anySelected);

		// the tools as the workbench descriptor configures them
		Platform platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new WorkbenchPluginDescriptor());
		Tool cut = (Tool) platform.getExtensionInstance("MenuItem_Object_Cut");
		Tool remove = (Tool) platform.getExtensionInstance("MenuItem_Object_Remove");
		JMenuItem[] items = new JMenuItem[2];
		// The items are Swing components, so they are created on the event dispatch thread; the
		// cast through Object allows the JMenuItem cast whatever createInstance declares as its
		// return type.
		SwingUtilities.invokeAndWait(() -> {
			items[0] = (JMenuItem) (Object) cut.createInstance(context, JPopupMenu.class);
			items[1] = (JMenuItem) (Object) remove.createInstance(context, JPopupMenu.class);
		});
		// Nothing is selected yet, so the condition is false and both items are disabled.
		assertEquals(Boolean.FALSE, anySelected.getValue());
		assertEquals(false, items[0].isEnabled());
		assertEquals(false, items[1].isEnabled());

		view.selection.select("a", "b");
		// The empty task lets work that the selection change queued on the Swing thread run before
		// the checks.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Boolean.TRUE, anySelected.getValue());
		assertEquals(true, items[0].isEnabled());
		assertEquals(true, items[1].isEnabled());

		SwingUtilities.invokeAndWait(() -> {
			// doClick(0) presses without a delay; cut is clicked before remove, so ops must read
			// ["cut", "remove"].
			items[0].doClick(0);
			items[1].doClick(0);
		});
		assertEquals(List.of("cut", "remove"), view.selection.ops);
	}
}
