/*
 * Gathers the tool classes behind the media manager's menus and buttons. Each TAction subclass
 * casts the context returned by getToolContext to either the crate tree context or the entry table
 * context, then forwards to one method on it. The menu classes rebuild their items on every
 * refresh, from the table context's column providers or its media players. PlayButtonTool wires a
 * shared handler onto its button: a non-primary mouse press opens a player popup, and picking an
 * item changes the selected player. The casts assume each tool is registered against the matching
 * context type; otherwise invoke throws ClassCastException.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.TToggleAction;
import com.dravivik.util.tooling.ToolContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Holds only nested static tool classes; the private constructor keeps it from being instantiated.
 */
public class MediaManagerExtensions {
	
	private MediaManagerExtensions() {
		
	}

	/**
	 * Crate-tree actions such as this one cast to MediaTreeToolContext, so they only work where
	 * the tool context for the instance is the tree context. If getToolContext yields null, the
	 * cast passes and the following call throws NullPointerException.
	 */
	public static class NewDefaultCrateAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.newDefaultCrate();
		}
		
	}
	
	public static class NewDirectoryCrateAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.newDirectoryCrate();
		}
		
	}
	
	public static class NewFileCrateAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.newFileCrate();
		}
		
	}
	
	public static class NewRemoteCrateAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.newRemoteCrate();
		}
		
	}
	
	
	/**
	 * Entry-table actions such as this one cast to MediaTableToolContext instead, so they belong
	 * in the table's tool set rather than the tree's.
	 */
	public static class AddRemoteResourceAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.addRemoteResource();
		}
		
	}
	
	public static class CrateImportAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showCrateImportDialog();
		}
		
	}
	
	public static class CrateExportAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showCrateExportDialog();
		}
		
	}
	
	
	public static class SeratoLoadAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showSeratoLoadDialog();
		}
		
	}
	
	public static class SeratoExportAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showSeratoExportDialog();
		}
		
	}
	
	
	public static class M3uExportAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showM3uExportDialog();
		}
		
	}

	
	/**
	 * The flag is read from this action's own selection state at invoke time and pushed to the
	 * context, so the context mirrors the toggle instead of flipping a stored value of its own.
	 */
	public static class CrateAutoLoadToggleAction extends TToggleAction {
		
		public void invoke(Object instance) {
			// Read before the context lookup; the value reflects whatever isSelected reports for
			// this instance when invoke runs.
			boolean autoLoad = isSelected(instance);
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.setAutoLoadSelectedCrates(autoLoad);
		}
		
	}
	

	public static class EntryPropertiesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.showEntryPropertiesDialog();
		}
		
	}
	
	
	public static class EntryPathCopyAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.copySelectedPathsToClipboard();
		}
		
	}
	
	
	public static class EntryLocationAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.openSelectedFileLocation();
		}
		
	}
	
	
	public static class RescanFilesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.rescanSelectedEntries();
		}
		
	}
	
	
	public static class AnalyzeFilesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.analyzeSelectedEntries();
		}
		
	}
	
	
	public static class RelocateFilesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.openRelocateFilesDialog();
		}
		
	}
	
	
	public static class RemoveMissingFilesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.removeMissingFileEntries();
		}
		
	}
	
	
	public static class DetectDuplicatesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.detectDuplicateEntries();
		}
		
	}
	
	
	public static class EntryMoveUpAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.moveSelectedEntriesUp();
		}
		
	}
	
	
	public static class EntryMoveDownAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.moveSelectedEntriesDown();
		}
		
	}
	
	
	public static class IncreaseSelectedUserRatingAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.increaseSelectedUserRating();
		}
		
	}
	
	
	public static class DecreaseSelectedUserRatingAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.decreaseSelectedUserRating();
		}
		
	}
	
	
	public static class ApplyTableSortingOrderAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.applySortingOrder();
		}
		
	}
	
	
	public static class ResetTableSortingOrderAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.resetSortingOrder();
		}
		
	}	
	
	
	/**
	 * Menu whose items are one check box per table column provider, regenerated on each refresh so
	 * that added or removed providers show up.
	 */
	public static class ShowHideTableColumnMenu extends TMenu {
		
		@Override
		protected void refreshInstance(Object c) {
			super.refreshInstance(c);
			// Other component types still get the base refresh, but receive no column items.
			if(c != null && c instanceof JMenu) {
				JMenu menu = (JMenu) c;
				// Clears the items from the previous refresh first; otherwise each refresh would
				// append a second set of columns.
				menu.removeAll();
				ToolContext context = getToolContext(c);
				// Without a table context the menu is left empty after the removeAll above.
				if(context != null && context instanceof MediaTableToolContext) {
					MediaTableToolContext tableContext = (MediaTableToolContext) context;
					EntryTableColumnProvider[] entryTableColumnProviders = tableContext.getEntryTableColumnProviders();
					// A null provider array counts as zero providers, giving an empty menu rather
					// than an exception.
					int num = entryTableColumnProviders == null ? 0 : entryTableColumnProviders.length;
					for(int i=0; i<num; i++) {
						EntryTableColumnProvider tcp = entryTableColumnProviders[i];
						JCheckBoxMenuItem item = new JCheckBoxMenuItem();
						// String.valueOf turns a null header into the text "null" instead of
						// failing, and also accepts header values that are not strings.
						item.setText(String.valueOf(tcp.getHeaderValue()));
						item.setToolTipText(tcp.getTooltipText());
						// The check mark is taken from the context's current state, not from any
						// earlier menu item.
						item.setSelected(tableContext.isEntryTableColumnProviderEnabled(tcp));
						// Each item gets its own listener bound to its provider, so clicks need no
						// lookup by position.
						item.addActionListener(new ShowHideTableColumnAction(tableContext, tcp));
						menu.add(item);
					}
				}
			}
		}
		
	}
	
	/**
	 * Listener that flips one column provider between shown and hidden in the table context.
	 */
	public static class ShowHideTableColumnAction implements ActionListener {
		
		protected MediaTableToolContext tableContext;
		protected EntryTableColumnProvider columnProvider;
		
		public ShowHideTableColumnAction(MediaTableToolContext tableContext, EntryTableColumnProvider columnProvider) {
			this.tableContext = tableContext;
			this.columnProvider = columnProvider;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Flips the state stored in the context rather than reading the check box, so the
			// context stays the single source of truth even if the item's check mark is out of
			// date.
			boolean enabled = tableContext.isEntryTableColumnProviderEnabled(columnProvider);
			tableContext.setEntryTableColumnProviderEnabled(columnProvider, !enabled);
		}
		
	}
	
	
	public static class LayoutTableToFitWindowAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.layoutTableToFitWindow();
		}
		
	}
	
	
	public static class LayoutTableToFitValuesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.layoutTableToFitValues();
		}
		
	}
	
	
	public static class ShowTableExportWizard extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.showTableExportWizard();
		}
		
	}
	
	
	public static class ShowTableFontDialog extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.showTableFontDialog();
		}
		
	}
	
	
	public static class AdvancedSearchAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTableToolContext ctx = (MediaTableToolContext) getToolContext(instance);
			ctx.openAdvancedSearchDialog();
		}
		
	}
	
	
	public static class CrateMoveUpAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.moveSelectedCratesUp();
		}
		
	}
	
	
	public static class CrateMoveDownAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.moveSelectedCratesDown();
		}
		
	}
	
	
	public static class CrateRefreshAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.refreshSelectedCrates();
		}
		
	}
	
	
	public static class CrateConvertAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showCrateConvertDialog();
		}
		
	}
	
	
	public static class CratePropertiesAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showCratePropertiesDialog();
		}
		
	}
	
	
	public static class OpenAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showOpenCrateDialog();
		}
		
	}
	
	
	public static class SaveAsAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.showSaveCrateDialog();
		}
		
	}
	
	
	public static class SaveAction extends TAction {
		
		public void invoke(Object instance) {
			MediaTreeToolContext ctx = (MediaTreeToolContext) getToolContext(instance);
			ctx.saveCrates();
		}
		
	}
	
	
	/**
	 * Action for the play button: a primary click runs the default entry action, and other mouse
	 * buttons open a popup for choosing the player.
	 */
	public static class PlayButtonTool extends TAction {
		
		@Override
		public Object createInstance(ToolContext context, Class type) {
			// The handler is attached only when the created instance is a button and the context
			// is a table context; any other combination gets the plain instance back.
			Object instance = super.createInstance(context, type);
			if(instance != null && instance instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) instance;
				if(context != null && context instanceof MediaTableToolContext) {
					MediaTableToolContext tableContext = (MediaTableToolContext) context;
					PlayButtonHandler handler = new PlayButtonHandler(button, tableContext);
					// One handler instance serves as both listeners, so the action side can hide
					// the same popup that the mouse side shows.
					button.addActionListener(handler);
					button.addMouseListener(handler);
				}
			}
			return instance;
		}
		
		public void invoke(Object instance) {
			MediaTableToolContext tableContext = (MediaTableToolContext) getToolContext(instance);
			// Plays the current selection with whichever player the context has selected.
			tableContext.invokeDefaultEntryAction();
		}
		
	}
	
	
	/**
	 * Keeps one popup per button and reuses its check box items across openings.
	 */
	public static class PlayButtonHandler extends MouseAdapter implements ActionListener {
		
		private MediaTableToolContext context;
		private AbstractButton button;
		private JPopupMenu popupMenu;
		/**
		 * Cached menu items by player position; item i always carries a PlayButtonPlayerHandler
		 * bound to index i, so reusing it keeps the listener correct.
		 */
		private List popupItems;

		public PlayButtonHandler(AbstractButton button, MediaTableToolContext context) {
			this.context = context;
			this.button = button;
			popupMenu = new JPopupMenu();
			popupItems = new ArrayList();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A normal click on the button closes any popup left open from a previous right click.
			popupMenu.setVisible(false);
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// Any button other than BUTTON1, such as the right or middle button, opens the
			// chooser; primary presses are left to the button's own action.
			if(e.getButton() != MouseEvent.BUTTON1) {
				showPlayButtonPopupMenu();
			}
		}
		
		/**
		 * Rebuilds the popup from the current player list, reusing cached items by index. Example:
		 * with 3 cached items and 2 players, items 0 and 1 are relabelled and item 2 is dropped;
		 * with 2 cached and 4 players, items 2 and 3 are created with new listeners.
		 */
		protected void showPlayButtonPopupMenu() {
			// A handler created without a context shows nothing.
			if(context == null) {
				return;
			}
			// The popup is emptied each time; only the cached item objects survive between
			// openings.
			popupMenu.removeAll();
			MediaPlayer sel = context.getSelectedMediaPlayer();
			MediaPlayer[] players = context.getMediaPlayers();
			int num = players == null ? 0 : players.length;
			int old = popupItems.size();
			for(int i=0; i<num; i++) {
				MediaPlayer player = players[i];
				JCheckBoxMenuItem item = null;
				if(i < old) {
					item = (JCheckBoxMenuItem) popupItems.get(i);
				} else {
					item = new JCheckBoxMenuItem();
					item.addActionListener(new PlayButtonPlayerHandler(context, i));
					popupItems.add(item);
				}
				// Identity comparison, so only the very instance the context reports as selected
				// gets the check mark.
				item.setSelected(player == sel);
				item.setText(String.valueOf(player.getPlayerName()));
				// Every item asks its player for the icon with argument 1.
				item.setIcon(player.getPlayerIcon(1));
				popupMenu.add(item);
			}
			if(old > num) {
				// Removes from the end down to num so that each remaining index stays valid while
				// the list shrinks.
				for(int i=old-1; i>=num ; i--) {
					popupItems.remove(i);
				}
			}
			// Opens the popup directly under the button's lower edge.
			popupMenu.show(button, 0, button.getHeight());
		}

	}
	
	
	/**
	 * Chooses a player by its position, resolved when clicked, so a reused popup item picks
	 * whatever player now holds that slot.
	 */
	public static class PlayButtonPlayerHandler implements ActionListener {
		
		private MediaTableToolContext context;
		private int index;
		
		public PlayButtonPlayerHandler(MediaTableToolContext context, int index) {
			this.context = context;
			this.index = index;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			MediaPlayer[] players = context.getMediaPlayers();
			int num = players == null ? 0 : players.length;
			// If the player list shrank after the item was made, an out-of-range index is ignored
			// instead of throwing.
			if(index >= num) {
				return;
			}
			MediaPlayer player = players[index];
			context.setSelectedMediaPlayer(player);
		}
		
	}
	
	
	/**
	 * Menu that lists the players and plays the selection with the chosen one; unlike the popup,
	 * it creates new items on every refresh.
	 */
	public static class PlayWithMenu extends TMenu {
		
		@Override
		protected void refreshInstance(Object c) {
			super.refreshInstance(c);
			if(c != null && c instanceof JMenu) {
				JMenu menu = (JMenu) c;
				// Cleared here and again in refreshPlayerMenu, so refreshPlayerMenu also works
				// when called on its own.
				menu.removeAll();
				ToolContext context = getToolContext(c);
				if(context != null && context instanceof MediaTableToolContext) {
					MediaTableToolContext tableContext = (MediaTableToolContext) context;
					refreshPlayerMenu(menu, tableContext);
				}
			}
		}
		
		protected void refreshPlayerMenu(JMenu menu, MediaTableToolContext context) {
			menu.removeAll();
			MediaPlayer sel = context.getSelectedMediaPlayer();
			MediaPlayer[] players = context.getMediaPlayers();
			int num = players == null ? 0 : players.length;
			for(int i=0; i<num; i++) {
				MediaPlayer player = players[i];
				JCheckBoxMenuItem item = new JCheckBoxMenuItem();
				item.setSelected(player == sel);
				// The listener holds the player object itself, not an index, which is safe because
				// the items are replaced on every refresh.
				item.addActionListener(new PlayWithAction(context, player));
				item.setText(String.valueOf(player.getPlayerName()));
				item.setIcon(player.getPlayerIcon(1));
				menu.add(item);
			}
		}
		
	}
	
	/**
	 * Listener that selects a player and immediately plays the entry selection with it.
	 */
	public static class PlayWithAction implements ActionListener {
		
		private MediaTableToolContext context;
		private MediaPlayer player;
		
		public PlayWithAction(MediaTableToolContext context, MediaPlayer player) {
			this.context = context;
			this.player = player;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The player is set first so that invokeDefaultEntryAction runs with this player
			// already selected; reversing the two calls would play with the previous player.
			context.setSelectedMediaPlayer(player);
			context.invokeDefaultEntryAction();
		}
		
	}

}
