/*
 * Supplies a media table column that shows the audio codec of each entry as text. It is made of a
 * renderer, a sort comparator and an export formatter, and all three read the value through
 * getAudioCodec. The factory methods create one inner class per role, and each inner instance
 * calls back into its enclosing provider, so the three always agree on the value. An entry with no
 * media entry or no audio entry yields null, which the renderer draws as empty text.
 */
package com.dravivik.util.media.manager.column;

import com.dravivik.util.media.AudioEntry;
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

public class EntryCodecTableColumnProvider extends EntryTableColumnProvider
{
	/**
	 * Draws the codec as the cell text; the cell value is expected to be a whole MediaTableEntry
	 * rather than a codec string.
	 */
	protected class CellRendererImpl extends EntryTableCellRenderer
	{
		private static final long serialVersionUID = -8361359101026368720L;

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
			// The superclass call runs first so that its component setup is in place before the
			// text of label is replaced.
			Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

			String text = null;

			if ( value != null )
			{
				if ( value instanceof MediaTableEntry )
				{
					MediaTableEntry entry = ( MediaTableEntry ) value;

					text = getAudioCodec( entry );
				}
			}

			// Null here covers a null value, a value of another type and an entry without a codec,
			// so all of these draw as a blank cell.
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
			String s1 = getAudioCodec( e1 );
			String s2 = getAudioCodec( e2 );

			// Either string may be null when an entry lacks a media or audio entry; how those sort
			// is decided by compareStringIgnoreCase.
			return compareStringIgnoreCase( s1 , s2 );
		}
	}

	protected class CellFormatterImpl extends EntryTableCellFormatter
	{

		@Override
		protected String getValueAsString( MediaTableEntry entry )
		{
			// May return null, as getAudioCodec does when no codec is available.
			return getAudioCodec( entry );
		}
	}

	public EntryCodecTableColumnProvider()
	{
		setHeaderValue( "Codec" );
		setTooltipText( "Audio Codec" );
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
	 * Returns the audio codec for the specified media table entry.
	 * 
	 * @param entry Media table entry. Must not be <code>null</code>.
	 * @return Audio codec string is returned, or <code>null</code> if none.
	 */
	public String getAudioCodec( MediaTableEntry entry )
	{
		MediaEntry me = entry.getMediaEntry();

		// The media entry and its audio entry may each be absent, so each is checked before the
		// next lookup.
		if ( me != null )
		{
			AudioEntry ae = me.getAudioEntry();
			if ( ae != null )
			{
				return ae.getAudioCodec();
			}
		}
		return null;
	}
}
