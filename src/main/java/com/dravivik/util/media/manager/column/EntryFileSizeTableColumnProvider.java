/*
 * Supplies a media table column for each entry's file size. The renderer shows a rounded string in
 * binary units, the comparator orders by byte count and the export formatter writes the exact byte
 * count. All three get the size through getFileSize, which returns -1 for an entry without media,
 * and negative sizes are drawn and exported as nothing. The static getFileSizeString does the unit
 * scaling with the 1024-based constants and can also be called on its own.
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

public class EntryFileSizeTableColumnProvider extends EntryTableColumnProvider
{
	/**
	 * These are unit thresholds in bytes (1024, 1048576 and 1073741824); getFileSizeString picks
	 * the largest one that is not above the size.
	 */
	private static final long KIB = 1024;
	private static final long MIB = KIB * KIB;
	private static final long GIB = MIB * KIB;
	
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -6770750543089593201L;

		public CellRendererImpl()
		{
			super();
			label.setHorizontalAlignment( SwingConstants.RIGHT );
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
			if ( value != null && value instanceof MediaTableEntry )
			{
				MediaTableEntry entry = ( MediaTableEntry ) value;

				long size = getFileSize( entry );
				// Skips the -1 returned for missing media, which leaves the cell blank.
				if ( size >= 0 )
				{
					text = getFileSizeString( size );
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
			long v1 = getFileSize( e1 );
			long v2 = getFileSize( e2 );

			// Compares raw byte counts, so the -1 for missing media sorts below every real size,
			// including zero.
			if ( v1 < v2 )
			{
				return -1;
			}
			else if ( v1 > v2 )
			{
				return 1;
			}
			return 0;
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter
	{

		@Override
		protected String getValueAsString( MediaTableEntry entry )
		{
			long v = getFileSize( entry );

			if ( v >= 0 )
			{
				// Exports the exact byte count, not the rounded unit string shown on screen.
				return Long.toString( v );
			}
			return null;
		}
	}

	public EntryFileSizeTableColumnProvider()
	{
		setHeaderValue( "Size" );
		setTooltipText( "File Size" );
		setPreferredWidth( 70 );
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
	 * Returns the size of the specified media table entry file.
	 * 
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return File size of the specified media table entry file if successful, otherwise -1.
	 */
	public long getFileSize( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		return ( me == null ? -1 : me.getFileSize() );
	}

	/**
	 * Returns an easy-to-read string for the file size.
	 * @param size File size.
	 * @return Easy-to-read string for the file size.
	 */
	public static String getFileSizeString( long size )
	{
		// Example: 582964 = 569.3 K

		if ( size < KIB )
		{
			// B
			return Long.toString( size ) + " B";
		}
		else if ( size < MIB )
		{
			// K
			double val = Math.round( size / ( double ) KIB * 10 ) / 10D;
			// Multiplying by 10, rounding and dividing by 10 keeps one decimal: 1536 bytes gives
			// "1.5 K" and 1024 gives "1.0 K". 1048575 rounds up to "1024.0 K" while staying in
			// this branch.
			return Double.toString( val ) + " K";
		}
		else if ( size < GIB )
		{
			// M
			double val = Math.round( size / ( double ) MIB * 10 ) / 10D;
			// The same one-decimal rounding is done against MIB, e.g. 5242880 bytes is exactly
			// "5.0 M".
			return Double.toString( val ) + " M";
		}
		else
		{
			// G
			double val = Math.round( size / ( double ) GIB * 10 ) / 10D;
			// Every size from GIB upward stays in gigabytes, e.g. 3221225472 bytes gives "3.0 G".
			return Double.toString( val ) + " G";
		}
	}
}
