/*
 * Fills a layout menu each time it is refreshed: one check-box item per non-null studio layout,
 * with the active layout checked, then a separator and a "Manage Layouts..." item. refreshInstance
 * rebuilds only when the component is a JMenu and its tool context is a StudioToolContext. Picking
 * a layout item makes that layout active in the studio, and the manage item asks the context to
 * show the layout manager dialog.
 */
package com.peltadex.studio.view;

import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.ToolContext;
import com.peltadex.studio.Layout;
import com.peltadex.studio.Studio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DeviceLayoutMenu extends TMenu
{
	private static final Logger logger = Logger.getLogger(DeviceLayoutMenu.class.getName());

	public DeviceLayoutMenu()
	{
	}

	protected void refreshInstance(Object component)
	{
		super.refreshInstance(component);
		ToolContext tc = getToolContext(component);
		if (tc != null && (tc instanceof StudioToolContext))
		{
			StudioToolContext stc = (StudioToolContext) tc;
			if (component instanceof JMenu)
			{
				JMenu menu = (JMenu) component;
				refreshLayoutMenu(menu, stc);
			}
		}
	}

	protected void refreshLayoutMenu(JMenu menu, StudioToolContext ctx)
	{
		// Clears the old items first so repeated refreshes do not add duplicates.
		menu.removeAll();
		Studio studio = ctx.getStudio();
		if (studio != null)
		{
			Layout currentLayout = studio.getLayout();
			Layout[] layouts = studio.getLayouts();
			int num = layouts.length;
			for (int i = 0; i < num; i++)
			{
				Layout layout = layouts[i];
				if (layout != null)
				{
					// The label prefers a non-empty title, then the name, then toString: a title
					// of "" with the name "Wide" gives "Wide".
					String text = layout.getTitle();
					if (text == null || text.length() < 1)
					{
						text = layout.getName();
						if (text == null)
						{
							text = layout.toString();
						}
					}
					JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
					item.setOpaque(false);
					item.addActionListener(new SwitchLayoutActionHandler(ctx, layout, item));
					if (layout == currentLayout)
					{
						item.setSelected(true);
					}
					menu.add(item);
				}
			}
		}
		menu.addSeparator();
		JMenuItem itemNewLayout = new JMenuItem("Manage Layouts...");
		itemNewLayout.setOpaque(false);
		itemNewLayout.setToolTipText("Shows the layout manager dialog...");
		itemNewLayout.addActionListener(new ManageLayoutsActionHandler(ctx));
		menu.add(itemNewLayout);
	}

	protected class ManageLayoutsActionHandler implements ActionListener
	{
		private StudioToolContext ctx;

		public ManageLayoutsActionHandler(StudioToolContext ctx)
		{
			super();
			this.ctx = ctx;
		}

		public void actionPerformed(ActionEvent ev)
		{
			try
			{
				ctx.showLayoutManagerDialog();
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	protected class SwitchLayoutActionHandler implements ActionListener
	{
		private StudioToolContext ctx;

		private Layout layout;

		private JCheckBoxMenuItem item;

		public SwitchLayoutActionHandler(StudioToolContext ctx, Layout layout, JCheckBoxMenuItem item)
		{
			super();
			this.ctx = ctx;
			this.layout = layout;
			this.item = item;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Forces the check on so that clicking the already-active item does not uncheck it;
			// setLayout is then skipped when the layout is already the studio's active one.
			item.setSelected(true);
			Studio studio = ctx.getStudio();
			if (studio != null)
			{
				if (studio.getLayout() == layout)
				{
					return;
				}
				studio.setLayout(layout);
			}
		}
	}
}
