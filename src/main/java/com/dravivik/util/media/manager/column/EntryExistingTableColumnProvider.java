/*
 * Supplies a media table column that tells whether each entry's file exists. It is made of a
 * centred renderer, a comparator and an export formatter, and each inner class calls isExisting on
 * its enclosing provider. An entry without media counts as not existing. The renderer and the
 * formatter both write "Y" or "N", so the screen and the export agree; only a null value or one
 * that is not a MediaTableEntry draws blank.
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

public class EntryExistingTableColumnProvider extends EntryTableColumnProvider
{
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -9031692842241230504L;

		public CellRendererImpl()
		{
			super();

			// Centres the one-letter value in the narrow column set by the provider's constructor.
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

			String text = null;

			if ( value != null )
			{
				if ( value instanceof MediaTableEntry )
				{
					MediaTableEntry entry = ( MediaTableEntry ) value;

					boolean existing = isExisting( entry );
					// A false flag is shown as "N" rather than blank, so every entry row gets a
					// mark.
					text = ( existing ? "Y" : "N" );
				}
			}

			if ( text == null )
			{
				text = "";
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
			boolean v1 = isExisting( e1 );
			boolean v2 = isExisting( e2 );

			// Equal flags compare as 0; otherwise the result is -1 when only e2 exists, so in this
			// method's order missing files come before existing ones.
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
			return ( isExisting( entry ) ? "Y" : "N" );
		}
	}

	public EntryExistingTableColumnProvider()
	{
		setHeaderValue( "Exists" );
		setTooltipText( "File exists ?" );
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
	 * Returns <code>true</code> if the specified media table entry exists, otherwise <code>false</code>.
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return <code>true</code> if the specified media table entry exists, otherwise <code>false</code>.
	 */
	public boolean isExisting( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		// A null media entry yields false, so such rows show "N" and sort among the missing files.
		return ( me == null ? false : me.isExisting() );
	}
}
