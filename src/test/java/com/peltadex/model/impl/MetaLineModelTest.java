/*
 * Builds a meta model at 1000 ticks per second and adds four scratch meta nodes out of tick order:
 * three cue points and a song load, with two nodes sharing tick 200. It then checks ordering,
 * lengths, range counts and queries, walking in both directions and removal. checkIntegrity runs
 * after the adds, after the removals and once the model is empty.
 */
package com.peltadex.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.lock.LockManager;
import com.dravivik.util.time.UnitsPerSecond;
import com.peltadex.scratch.ScratchMeta;
import com.peltadex.scratch.ScratchMetaNode;
import com.peltadex.scratch.impl.DefaultScratchMeta;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A meta line keeps scratch meta events (song loads, fader modes, cue points) ordered by tick:
 * they are added, found by tick range, walked in order and removed.
 */
class MetaLineModelTest {

	static ScratchMeta cue(int point) {
		// The point is wrapped in a one-byte payload and parsed as a set-cue-point meta; the cast
		// keeps only its low 8 bits.
		return DefaultScratchMeta.parseScratchMeta(ScratchMeta.TYPE_SET_CUE_POINT, 1, new byte[] { (byte) point });
	}

	@Test
	void metaEventsAreKeptInTickOrder() {
		DefaultMetaModel model = new DefaultMetaModel(2, new UnitsPerSecond(1000),
				LockManager.getInstance().createLockFactory(), false);
		assertTrue(model.isModelEmpty());
		// Creating a node does not add it to the model, and the nodes are added in the order c, a,
		// b1, b2, which is not tick order.
		ScratchMetaNode c = model.newNode(300, cue(3));
		ScratchMetaNode a = model.newNode(100, cue(1));
		ScratchMetaNode b1 = model.newNode(200, cue(2));
		ScratchMetaNode b2 = model.newNode(200, DefaultScratchMeta.parseScratchMeta(ScratchMeta.TYPE_LOAD_SONG, 0, new byte[0]));
		for (ScratchMetaNode n : new ScratchMetaNode[] { c, a, b1, b2 }) {
			assertTrue(model.addNode(n));
		}
		// Adding a node that is already in the model returns false and adds no duplicate.
		assertFalse(model.addNode(a), "already there");
		model.checkIntegrity();
		assertEquals(4, model.getNodeCount());
		// The last node is at tick 300, so the length is 301 ticks; at 1000 ticks per second that
		// is 301 ms, or 301,000,000 ns.
		assertEquals(301, model.getTickLength());
		assertEquals(301_000_000L, model.getNanoLength());

		// walked in tick order; equal ticks keep the order they were added in
		List<ScratchMetaNode> walk = new ArrayList<>();
		for (ScratchMetaNode n = model.scratchFirst(); n != null; n = model.scratchNext(n)) {
			walk.add(n);
		}
		assertEquals(List.of(a, b1, b2, c), walk);
		assertSame(b2, model.scratchPrev(c));
		assertTrue(model.scratchLast().getMeta() instanceof ScratchMeta.SetCuePoint);

		// The range 150 to 300 holds b1 and b2 at tick 200 but not c at tick 300, so the upper
		// bound is excluded.
		assertEquals(2, model.getNodeCount(150, 300));
		ScratchMetaNode[] found = new ScratchMetaNode[4];
		// From tick 200 on, the matches are b1, b2 and c; they are written into found starting at
		// index 1, with room for 3.
		assertEquals(3, model.getNodes(200, 1000, found, 1, 3));
		assertSame(b1, found[1]);
		List<ScratchMetaNode> consumed = new ArrayList<>();
		// The consumer returns false once it holds two nodes, and the count returned is 2 rather
		// than 4.
		assertEquals(2, model.getNodes(0, 1000, n -> consumed.size() < 2 && consumed.add(n)), "stops when full");

		// Removes b1 and b2 at tick 200; tick 201 is outside the range.
		assertEquals(2, model.removeNodes(200, 201));
		assertTrue(model.removeNode(a));
		assertFalse(model.removeNode(a));
		model.checkIntegrity();
		assertSame(c, model.scratchFirst());
		assertSame(c, model.scratchLast());
		assertNull(model.scratchNext(c));
		// Only c is left, so the count removed is 1.
		assertEquals(1, model.removeAllNodes());
		assertTrue(model.isEmpty());
		model.checkIntegrity();
	}
}
