/*
 * Holds listeners in an array that is replaced, never edited in place. add and remove are
 * synchronized and publish a new copy through the volatile field, while the fire methods read that
 * field once without locking. A listener added or removed during a dispatch therefore affects only
 * later events.
 */
package com.dravivik.util.midi.model;

public class NodeDispatcher
{
	private static final NodeListener[] NONE = {};

	
	
	private volatile NodeListener[] array = NONE;
	
	
	
	public synchronized void addNodeListener ( NodeListener item )
	{
		// Null is ignored. Duplicates are kept, so a listener added twice receives each event
		// twice.
		if ( item == null ) return;
		
		final NodeListener[] old = array;
		final int num = old.length;
		
		final NodeListener[] arr = new NodeListener[ num + 1 ];
		System.arraycopy( old, 0, arr, 0, num );
		
		arr[ num ] = item;
		
		array = arr;
	}
	
	public synchronized void removeNodeListener ( NodeListener item )
	{
		if ( item == null ) return;
		
		NodeListener[] arr;
		
		final NodeListener[] old = array;
		int num = old.length;
		
		// Removes only the first identical reference. An absent listener leaves the array as it
		// was.
		for ( int i = 0;  i < num;  i++ )
		{
			if ( old[ i ] == item )
			{
				if ( num == 1 ) arr = NONE;
				else
				{
					arr = new NodeListener[ --num ];
					
					if ( i > 0   ) System.arraycopy( old, 0,     arr, 0, i     );
					if ( i < num ) System.arraycopy( old, i + 1, arr, i, num - i );
				}
				
				array = arr;
				return;
			}
		}
	}
	
	public void fireNodeAdded ( final Node node )
	{
		final NodeListener[] arr = array;
		int i = 0, num = arr.length;
		
		while ( i < num ) arr[ i++ ].nodeAdded( node );
	}
	
	public void fireNodeRemoved ( final Node node )
	{
		final NodeListener[] arr = array;
		int i = 0, num = arr.length;
		
		while ( i < num ) arr[ i++ ].nodeRemoved( node );
	}
}
