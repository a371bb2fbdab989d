/*
 * Supplies a media table column showing when each entry was first scanned. The renderer and the
 * export formatter both print the timestamp through one shared date format, and the comparator
 * orders by the raw value. All three read the value through getFirstScanned, where -1 means the
 * entry has no media, and -1 is drawn and exported as nothing. The value is passed to
 * java.util.Date, which reads it as milliseconds since the epoch.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EntryFirstScannedTableColumnProvider extends EntryTableColumnProvider
{
	/**
	 * The inner classes read this field at call time, so it is set once in the constructor and
	 * shared, which gives the screen and the export the same pattern.
	 */
	private DateFormat dateFormat;

	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -5487097832534659046L;

		public CellRendererImpl()
		{
			super();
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

					long firstScanned = getFirstScanned( entry );
					// Only -1 is treated as missing; any other value is formatted as a date in the
					// default time zone.
					if ( firstScanned != -1 )
					{
						text = dateFormat.format( new Date( firstScanned ) );
					}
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
			long v1 = getFirstScanned( e1 );
			long v2 = getFirstScanned( e2 );

			// Compares raw timestamps, so -1 entries sort before any scan time from 1970 onward.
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
			long v = getFirstScanned( entry );

			if ( v != -1 )
			{
				// A missing value is exported as null rather than as an empty string.
				return dateFormat.format( new Date( v ) );
			}
			return null;
		}
	}

	public EntryFirstScannedTableColumnProvider()
	{
		super();

		// The year-first, 24-hour pattern makes the text order match chronological order for
		// four-digit years.
		dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ); // $NON-NLS-1$
		
		setHeaderValue( "First Scanned" );
		setTooltipText( "First Scanned Date/Time" );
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
	 * Returns the first scanned entry for the specified media.
	 * 
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return First date in which the media was scanned, or -1 if the entry has no media entry.
	 */
	public long getFirstScanned( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		return ( me == null ? -1 : me.getFirstScanned() );
	}
}
