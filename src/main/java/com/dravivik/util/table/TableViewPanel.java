package com.dravivik.util.table;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A panel that shows a {@link JTable} in a scroll pane, with a popup menu for the rows, one for the
 * column header and one behind a button in the upper right corner.
 * <ul>
 * <li>A double click on a row fires an action event to the {@link #addActionListener action
 * listeners}, with this panel as source.
 * <li>A click on a column header fires an action event to the {@link #addHeaderActionListener
 * header action listeners}, with the clicked {@link TableColumn} as source (owners sort there).
 * Resizing or moving a column fires none.
 * <li>The table has no transfer handler of its own, so drops and the copy and paste keys reach the
 * drop target and key bindings that the owner installs.
 * </ul>
 */
public class TableViewPanel extends JPanel
{

	private static final long serialVersionUID = 2871930154627764103L;

	private static final String ACTION_COMMAND = "tableAction";

	private static final String HEADER_ACTION_COMMAND = "tableHeaderAction";

	private final JTable table;

	private final JScrollPane scrollPane;

	private final JButton cornerButton;

	private JPopupMenu tablePopupMenu;

	private JPopupMenu tableHeaderPopupMenu;

	private JPopupMenu tableCornerPopupMenu;

	private TableExportWizard tableExportWizard;

	private transient ActionListener actionListener;

	private transient ActionListener headerActionListener;

	public TableViewPanel()
	{
		super(new BorderLayout());

		table = new JTable();
		table.setTransferHandler(null);
		table.setFillsViewportHeight(true);

		scrollPane = new JScrollPane(table);
		// The corner button is visible only while the vertical bar is.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		cornerButton = new JButton();
		cornerButton.setFocusable(false);
		cornerButton.setToolTipText("Columns");
		cornerButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				showPopupMenu(tableCornerPopupMenu, cornerButton, 0, cornerButton.getHeight());
			}
		});
		scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerButton);

		add(scrollPane, BorderLayout.CENTER);

		table.addMouseListener(new TableMouseHandler());
		// A click below the last row, where the table does not reach.
		scrollPane.getViewport().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				handleViewportPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				handleViewportPopup(e);
			}
		});

		HeaderMouseHandler headerHandler = new HeaderMouseHandler();
		table.getTableHeader().addMouseListener(headerHandler);
		table.getTableHeader().addMouseMotionListener(headerHandler);

		layoutResultToFitWindow();
	}

	public JTable getJTable()
	{
		return table;
	}

	public ListSelectionModel getSelectionModel()
	{
		return table.getSelectionModel();
	}

	public void setTableModel(TableModel model)
	{
		table.setModel(model);
	}

	public void setAutoCreateColumnModel(boolean autoCreate)
	{
		table.setAutoCreateColumnsFromModel(autoCreate);
	}

	public void setShowHorizontalLines(boolean show)
	{
		table.setShowHorizontalLines(show);
	}

	public void setShowVerticalLines(boolean show)
	{
		table.setShowVerticalLines(show);
	}

	/**
	 * @return the selected rows of the table model, ascending
	 */
	public int[] getSelectedRows()
	{
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		return rows;
	}

	/**
	 * Selects exactly these rows of the table model; rows outside the table are skipped. The last
	 * row given becomes the lead. Listeners see one final change.
	 */
	public void setSelectedRows(int[] rows)
	{
		ListSelectionModel sm = table.getSelectionModel();
		int rowCount = table.getModel().getRowCount();
		sm.setValueIsAdjusting(true);
		try {
			sm.clearSelection();
			if (rows != null) {
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] < 0 || rows[i] >= rowCount) {
						continue;
					}
					int viewRow = table.convertRowIndexToView(rows[i]);
					if (viewRow >= 0) {
						sm.addSelectionInterval(viewRow, viewRow);
					}
				}
			}
		} finally {
			sm.setValueIsAdjusting(false);
		}
	}

	/**
	 * Scrolls the table so that this row of the table model is visible.
	 */
	public void scrollRowToVisible(int row)
	{
		if (row < 0 || row >= table.getModel().getRowCount()) {
			return;
		}
		int viewRow = table.convertRowIndexToView(row);
		if (viewRow < 0) {
			return;
		}
		Rectangle rect = table.getCellRect(viewRow, 0, true);
		// The whole width of the visible area, so only the vertical position changes.
		Rectangle visible = table.getVisibleRect();
		rect.x = visible.x;
		rect.width = visible.width;
		table.scrollRectToVisible(rect);
	}

	/**
	 * The columns share the width of the window; no horizontal scroll bar.
	 */
	public void layoutResultToFitWindow()
	{
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		revalidate();
	}

	/**
	 * Every column keeps its own width; a horizontal scroll bar appears when they do not fit.
	 */
	public void layoutResultToFitColumns()
	{
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		revalidate();
	}

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void addHeaderActionListener(ActionListener l)
	{
		headerActionListener = AWTEventMulticaster.add(headerActionListener, l);
	}

	protected void fireActionPerformed()
	{
		ActionListener l = actionListener;
		if (l != null) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_COMMAND));
		}
	}

	protected void fireHeaderActionPerformed(TableColumn column)
	{
		ActionListener l = headerActionListener;
		if (l != null) {
			l.actionPerformed(new ActionEvent(column, ActionEvent.ACTION_PERFORMED, HEADER_ACTION_COMMAND));
		}
	}

	public void setTablePopupMenu(JPopupMenu tablePopupMenu)
	{
		this.tablePopupMenu = tablePopupMenu;
	}

	public void setTableHeaderPopupMenu(JPopupMenu tableHeaderPopupMenu)
	{
		this.tableHeaderPopupMenu = tableHeaderPopupMenu;
	}

	public void setTableCornerPopupMenu(JPopupMenu tableCornerPopupMenu)
	{
		this.tableCornerPopupMenu = tableCornerPopupMenu;
	}

	/**
	 * Shows the table popup menu below the lead selected row, or at the top of the visible rows
	 * when nothing is selected (for the keyboard).
	 */
	public void actionShowTablePopupMenu()
	{
		Rectangle visible = table.getVisibleRect();
		int x = visible.x;
		int y = visible.y;
		int lead = table.getSelectionModel().getLeadSelectionIndex();
		if (lead >= 0 && lead < table.getRowCount()) {
			Rectangle cell = table.getCellRect(lead, 0, true);
			if (visible.intersects(cell)) {
				y = cell.y + cell.height;
			}
		}
		showPopupMenu(tablePopupMenu, table, x, y);
	}

	public void setTableExportWizard(TableExportWizard tableExportWizard)
	{
		this.tableExportWizard = tableExportWizard;
	}

	/**
	 * Hands the table and these columns to the export wizard; without a wizard nothing happens.
	 */
	public void showTableExportWizard(TableColumnProvider[] columns)
	{
		TableExportWizard wizard = tableExportWizard;
		if (wizard != null) {
			wizard.showTableExportWizard(table, columns);
		}
	}

	protected void showPopupMenu(JPopupMenu popup, Component invoker, int x, int y)
	{
		if (popup == null || invoker == null || !invoker.isShowing()) {
			return;
		}
		popup.show(invoker, x, y);
	}

	protected void handleViewportPopup(MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), table);
			showPopupMenu(tablePopupMenu, table, p.x, p.y);
		}
	}

	/**
	 * Second press of a double click: action; popup trigger: selects the row under the mouse unless it is selected
	 * already, then shows the table popup.
	 */
	protected class TableMouseHandler extends MouseAdapter
	{

		public void mousePressed(MouseEvent e)
		{
			if (handlePopup(e)) {
				return;
			}
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
			        && table.rowAtPoint(e.getPoint()) >= 0) {
				fireActionPerformed();
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			handlePopup(e);
		}

		protected boolean handlePopup(MouseEvent e)
		{
			if (!e.isPopupTrigger()) {
				return false;
			}
			int row = table.rowAtPoint(e.getPoint());
			if (row >= 0 && !table.isRowSelected(row)) {
				table.changeSelection(row, 0, false, false);
			}
			showPopupMenu(tablePopupMenu, table, e.getX(), e.getY());
			return true;
		}

	}

	/**
	 * Click: header action for the column under the mouse; popup trigger: header popup. A press
	 * that resizes or drags a column is no click.
	 */
	protected class HeaderMouseHandler extends MouseAdapter
	{

		private boolean resizingOrDragging;

		public void mousePressed(MouseEvent e)
		{
			// The header's own listener ran first and marks a column being resized.
			resizingOrDragging = table.getTableHeader().getResizingColumn() != null;
			handlePopup(e);
		}

		public void mouseDragged(MouseEvent e)
		{
			resizingOrDragging = true;
		}

		public void mouseReleased(MouseEvent e)
		{
			if (handlePopup(e)) {
				return;
			}
			boolean moved = resizingOrDragging;
			resizingOrDragging = false;
			if (moved || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			JTableHeader header = table.getTableHeader();
			if (!header.contains(e.getPoint())) {
				return;
			}
			int index = header.columnAtPoint(e.getPoint());
			if (index < 0) {
				return;
			}
			TableColumnModel columnModel = table.getColumnModel();
			fireHeaderActionPerformed(columnModel.getColumn(index));
		}

		protected boolean handlePopup(MouseEvent e)
		{
			if (!e.isPopupTrigger()) {
				return false;
			}
			resizingOrDragging = false;
			showPopupMenu(tableHeaderPopupMenu, table.getTableHeader(), e.getX(), e.getY());
			return true;
		}

	}

}
