/*
 * Keeps a track's nodes as ListTrackNode objects and reports each insertion and removal to
 * registered listeners through one NodeDispatcher. Single adds and removals go through insNode and
 * delNode, and an event fires only when those report success. Bulk adds sort the input by tick
 * first. A non-empty model then gets the nodes one by one; an empty model gets them as a
 * pre-linked chain passed to buildFromSortedUniqueArray. Range removals pass a NodeRemover or
 * NodeRemoverConsumer to delNodes, so each removal event fires from inside that call.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.NodeDispatcher;
import com.dravivik.util.midi.model.NodeListener;
import com.dravivik.util.midi.model.TrackNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/** ListTrackModel stores MIDI events in a double-linked list.
 * @see AbstractTrackModel */
public class ListTrackModel
	extends AbstractTrackModel
{
	public static final int DEFAULT_INIT_CAPACITY = 32;
	
	
	
	/**
	 * Shared and stateless. Nodes with equal ticks keep their input order after sorting, because
	 * Arrays.sort on objects is stable.
	 */
	protected static final TickComparator TICK_COMPARATOR = new TickComparator();
	
	
	
	protected static class TickComparator
		implements Comparator
	{
		public int compare ( Object obj1, Object obj2 )
		{
			ListTrackNode n1 = (ListTrackNode) obj1;
			ListTrackNode n2 = (ListTrackNode) obj2;
			
			long t1 = n1.tick;
			long t2 = n2.tick;
			
			if ( t1 < t2 ) return -1;
			if ( t1 > t2 ) return  1;
			
			return 0;
		}
	}
	
	protected class NodeRemover
		implements NodeConsumer
	{
		public boolean consume ( Node node )
		{
			nodeDispatcher.fireNodeRemoved( node );
			return true;
		}
	}
	
	/**
	 * Each node goes to cons first. A false from cons is returned as-is and suppresses the removal
	 * event, so listeners hear only about nodes the caller accepted.
	 */
	protected class NodeRemoverConsumer
		extends NodeRemover
	{
		final NodeConsumer cons;
		
		public NodeRemoverConsumer ( NodeConsumer cons )
		{
			super();
			
			this.cons = cons;
		}
		
		public boolean consume ( Node node )
		{ return cons.consume( node ) ? super.consume( node ) : false; }
	}
	
	
	
	protected final NodeRemover nodeRemover = new NodeRemover();
	
	protected final NodeDispatcher nodeDispatcher = new NodeDispatcher();
	
	
	
	public ListTrackModel() { this( DEFAULT_INIT_CAPACITY ); }
	
	public ListTrackModel ( int initCapacity )
	{ super( initCapacity ); }
	
	public boolean addNode ( TrackNode node )
	{
		ListTrackNode n = (ListTrackNode) node;
		
		if ( !insNode( n ) ) return false;
		
		nodeDispatcher.fireNodeAdded( n );
		
		return true;
	}
	
	public int addNodes ( long ofs, long end, Collection nodes )
	{
		int num = nodes.size();
		
		// Empty input returns 0 before any array is built or sorted.
		if ( num < 1 ) return 0;
		
		ListTrackNode[] arr = (ListTrackNode[]) nodes.toArray( new ListTrackNode[ num ] );
		
		Arrays.sort( arr, TICK_COMPARATOR );
		
		// In a non-empty model, nodes outside [ofs, end) are skipped and every other node goes
		// through addNode, which fires its own event; ins counts only the successes.
		if ( size > 0 )
		{
			int ins = 0;
			
			for ( int i = 0;  i < num;  i++ )
			{
				ListTrackNode node = arr[ i ];
				long tick = node.tick;
				
				if (    ( tick < end )
					 && ( tick >= ofs )
					 && addNode( node )
				) ins++;
			}
			
			return ins;
		}
		
		int cnt = 0;
		ListTrackNode prev = null;
		
		for ( int i = 0;  i < num;  i++ )
		{
			ListTrackNode node = arr[ i ];
			// Each slot is cleared, and accepted nodes are written back from index 0, so
			// arr[0..cnt) ends up holding the linked chain in tick order. Nodes whose prev or next
			// is already set are skipped. Example: ticks 5, 10, 20 with ofs 0 and end 15 give cnt
			// 2 and the chain 5 <-> 10.
			arr[ i ] = null;
			
			long tick = node.tick;
			
			if (    ( tick < end )
				 && ( tick >= ofs )
				 && ( node.prev == null )
				 && ( node.next == null )
			)
			{
				node.prev = prev;
				if ( prev != null ) prev.next = node;
				
				arr[ cnt++ ] = node;
				prev = node;
			}
		}
		
		if ( cnt < 1 ) return 0;
		
		int ins = buildFromSortedUniqueArray( arr, 0, cnt );
		
		// Add events fire only after the bulk build returns, once for each of the cnt chained
		// nodes.
		for ( int i = 0;  i < cnt;  i++ ) nodeDispatcher.fireNodeAdded( arr[ i ] );
		
		return ins;
	}
	
	public boolean removeNode ( TrackNode node )
	{
		ListTrackNode n = (ListTrackNode) node;
		
		if ( !delNode( n ) ) return false;
		
		nodeDispatcher.fireNodeRemoved( n );
		
		return true;
	}
	
	public int removeNodes ( long ofs, long end )
	{ return delNodes( ofs, end, nodeRemover ); }
	
	public int removeNodes ( long ofs, long end, NodeConsumer dst )
	{
		NodeRemoverConsumer remover = new NodeRemoverConsumer( dst );
		
		return delNodes( ofs, end, remover );
	}
	
	public void registerNodeListener ( NodeListener listener )
	{ nodeDispatcher.addNodeListener( listener ); }
	
	public void unregisterNodeListener ( NodeListener listener )
	{ nodeDispatcher.removeNodeListener( listener ); }
}
