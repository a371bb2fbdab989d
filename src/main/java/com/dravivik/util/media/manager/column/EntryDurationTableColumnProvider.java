/*
 * Supplies a media table column for each entry's duration in seconds. The right-aligned renderer
 * shows minutes and seconds, the comparator orders numerically and the export formatter writes the
 * raw seconds. All three read the value through getDuration, which returns -1 when the entry has
 * no media. Every negative or NaN duration is drawn and exported as nothing.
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

public class EntryDurationTableColumnProvider extends EntryTableColumnProvider
{
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = 4575900557905620758L;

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

				double duration = getDuration( entry );
				// This test fails for -1 and also for NaN, because every comparison with NaN is
				// false, so both cases leave the cell blank.
				if ( duration >= 0 )
				{
					// Rounds up to whole seconds: 125.2 becomes 126, which is 2 minutes and 6
					// seconds.
					long secs = Math.round( Math.ceil( duration ) );
					long mins = secs / 60;

					if ( mins > 0 )
					{
						secs = secs % 60;
						// Adding 100 and dropping the first digit pads the seconds to two digits:
						// 6 gives "106", then "06", so the text is "2:06". Minutes are not capped,
						// so 3725 seconds shows as "62:05".
						text = Long.toString( mins ) + ":" + Long.toString( 100L + secs ).substring( 1 );
					}
					else
					{
						// Under a minute the same padding applies, e.g. 42.3 rounds up to 43 and
						// shows as "0:43".
						text = "0:" + Long.toString( 100L + secs ).substring( 1 );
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
			double v1 = getDuration( e1 );
			double v2 = getDuration( e2 );

			// NaN must be replaced because every < and > test with it is false, so it would
			// compare equal to everything. Double.MIN_VALUE is the smallest positive double, so
			// NaN is placed just above zero.
			if ( Double.isNaN( v1 ) )
			{
				v1 = Double.MIN_VALUE;
			}
			if ( Double.isNaN( v2 ) )
			{
				v2 = Double.MIN_VALUE;
			}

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
			double v = getDuration( entry );

			if ( v >= 0 )
			{
				// Writes the unrounded seconds, e.g. 125.2 exports as "125.2", unlike the
				// rounded-up minutes shown on screen.
				return Double.toString( v );
			}
			return null;
		}
	}

	public EntryDurationTableColumnProvider()
	{
		setHeaderValue( "Time" );
		setTooltipText( "Duration" );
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
	 * Returns the duration, in seconds, for the specified media table entry.
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return Duration, in seconds. If the entry has no media entry, then -1 is returned.
	 */
	public double getDuration( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		return ( me == null ? -1 : me.getDuration() );
	}
}
