/*
 * Supplies a media table column that shows each entry's file format as text. It is made of a
 * renderer, a comparator and an export formatter. All three take the value from getFormat on the
 * enclosing provider, which returns null when the entry has no media entry or the media entry has
 * no format. The renderer draws null as blank, while the formatter passes null on unchanged.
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryFormatTableColumnProvider extends EntryTableColumnProvider
{
	/**
	 * The cell value is the whole MediaTableEntry, and the format string is read from it each time
	 * the cell is painted.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -946775035376447530L;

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

					text = getFormat( entry );
				}
			}

			// Covers a null value, a value of another type and an entry without a format, and
			// draws each as an empty cell.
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
			String s1 = getFormat( e1 );
			String s2 = getFormat( e2 );

			// Both values go to compareStringIgnoreCase, so the ordering of nulls and of letter
			// case is decided there.
			return compareStringIgnoreCase( s1 , s2 );
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter
	{

		@Override
		protected String getValueAsString( MediaTableEntry entry )
		{
			// Null is returned as is when no format is known.
			return getFormat( entry );
		}
	}

	public EntryFormatTableColumnProvider()
	{
		setHeaderValue( "Format" );
		setTooltipText( "File Format" );
		setPreferredWidth( 80 );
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
	 * Returns the format for the specified media table entry.
	 * 
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return Format string is returned, or <code>null</code> if none.
	 */
	public String getFormat( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		// Reads the format only when a media entry exists and otherwise returns null.
		return ( me == null ? null : me.getFormat() );
	}
}
