/*
 * Supplies a media table column that flags entries whose media is marked corrupted. It is made of
 * a centred renderer, a comparator and an export formatter, and all three call isCorrupted on the
 * enclosing provider. That method treats an entry without media as not corrupted. The renderer
 * draws "X" for corrupted rows and leaves other rows blank, while the formatter writes "Y" or "N",
 * so exported text differs from what is on screen.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.EntryTableCellFormatter;
import com.dravivik.util.media.manager.EntryTableCellRenderer;
import com.dravivik.util.media.manager.EntryTableColumnComparator;
import com.dravivik.util.media.manager.EntryTableColumnProvider;
import com.dravivik.util.media.manager.MediaTableEntry;
import com.dravivik.util.table.TableCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryCorruptedTableColumnProvider extends EntryTableColumnProvider
{
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -9031692842241230504L;

		public CellRendererImpl()
		{
			super();

			// Centres the single-character mark within the narrow column set by the provider's
			// constructor.
			label.setHorizontalAlignment( SwingConstants.CENTER );
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 * java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column )
		{
			Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

			// Starts blank, so a null value, a value of another type and an uncorrupted entry all
			// draw as an empty cell.
			String text = "";

			if ( value != null && value instanceof MediaTableEntry )
			{
				MediaTableEntry entry = ( MediaTableEntry ) value;

				boolean flag = isCorrupted( entry );
				text = ( flag ? "X" : "" );
			}

			label.setText( text );

			return comp;
		}
	}

	protected class EntryComparatorImpl extends EntryTableColumnComparator
	{
		public EntryComparatorImpl( boolean ascending )
		{
			super( ascending );
		}

		@Override
		protected int compareEntry( MediaTableEntry e1, MediaTableEntry e2 )
		{
			boolean v1 = isCorrupted( e1 );
			boolean v2 = isCorrupted( e2 );

			// Only unequal flags need an order: when e2 is corrupted and e1 is not, the result is
			// -1, so in this method's order uncorrupted entries come before corrupted ones.
			if ( v1 != v2 )
			{
				return ( v2 ? -1 : 1 );
			}
			return 0;
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter
	{

		@Override
		protected String getValueAsString( MediaTableEntry entry )
		{
			// Export uses Y/N rather than the renderer's X/blank, so a false value still appears
			// as text.
			return ( isCorrupted( entry ) ? "Y" : "N" );
		}
	}

	public EntryCorruptedTableColumnProvider()
	{
		setHeaderValue( "Corrupted" );
		setTooltipText( "File corrupted ?" );
		setPreferredWidth( 50 );
	}

	@Override
	protected TableCellRenderer createCellRenderer()
	{
		return new CellRendererImpl();
	}

	@Override
	protected EntryTableColumnComparator createColumnComparator( boolean ascending )
	{
		return new EntryComparatorImpl( ascending );
	}

	public TableCellFormatter createCellFormatter( TableModel model )
	{
		return new CellFormatterImpl();
	}

	/**
	 * Returns <code>true</code> if the specified media table entry is corrupted, otherwise
	 * <code>false</code>.
	 * 
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return <code>true</code> if the specified media table entry is corrupted, otherwise <code>false</code>.
	 */
	public boolean isCorrupted( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		// An entry with no media entry counts as not corrupted, so it sorts and exports with the
		// uncorrupted entries.
		return ( me == null ? false : me.isCorrupted() );
	}
}
