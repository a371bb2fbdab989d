package com.dravivik.util.heap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The media heap (MediaManagerPlugin, WaxLabPlugin create it through HeapManager.createHeap):
 * SeekableInputModel fills blocks from a stream with Block.write(off, InputStream, len) until it
 * returns -1, and SeekableInputStream reads them back.
 */
@Timeout(30)
class HeapBlockRoundTripTest {

	private final HeapManager manager = new HeapManager();

	@AfterEach
	void dispose() {
		manager.dispose();
	}

	private static DefaultAreaConfig area(boolean enabled, long max) {
		DefaultAreaConfig a = new DefaultAreaConfig();
		a.setAreaEnabled(enabled);
		a.setMaxAreaSize(max);
		return a;
	}

	private static DefaultHeapConfig config(int pageSize, long javaMax, long directMax, long swapMax) {
		DefaultHeapConfig c = new DefaultHeapConfig();
		c.setName("Test-Heap");
		c.setDefaultPageSize(pageSize);
		c.setCopyBufferSize(1000);
		c.setJavaHeapPreferred(true);
		c.setJavaHeapAreaConfig(area(javaMax != 0, javaMax));
		c.setDirectHeapAreaConfig(area(directMax != 0, directMax));
		c.setSwapFileAreaConfig(area(swapMax != 0, swapMax));
		return c;
	}

	/** A stream that hands out at most 700 bytes per read, as sockets and decoders do. */
	private static InputStream chunked(byte[] data) {
		return new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 700));
			}
		};
	}

	/** The fill loop of SeekableInputModel.load: returns the bytes written. */
	private static int fill(Block block, InputStream in, int len) throws IOException {
		int off = 0;
		while (off < len) {
			int n = block.write(off, in, len - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		return off;
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "direct", "swap" })
	void blocksWrittenFromStreamReadBack(String areaKind) throws IOException {
		ManagedHeap heap = manager.createHeap(config(4096,
				areaKind.equals("java") ? -1 : 0, areaKind.equals("direct") ? -1 : 0, areaKind.equals("swap") ? -1 : 0));
		Random random = new Random(7);
		// two blocks share a page; the third is larger than a page and gets its own
		int[] sizes = { 3000, 1000, 10000 };
		List<Block> blocks = new ArrayList<Block>();
		List<byte[]> datas = new ArrayList<byte[]>();
		for (int size : sizes) {
			byte[] data = new byte[size];
			random.nextBytes(data);
			Block b = heap.allocate(size);
			assertEquals(size, fill(b, chunked(data), size));
			blocks.add(b);
			datas.add(data);
		}
		for (int i = 0; i < sizes.length; i++) {
			byte[] back = new byte[sizes[i] + 10];
			blocks.get(i).read(0, back, 10, sizes[i]);
			assertArrayEquals(datas.get(i), java.util.Arrays.copyOfRange(back, 10, back.length), areaKind + " block " + i);
		}
		// the stream ends inside a block: the last write returns -1
		Block last = heap.allocate(2000);
		assertEquals(500, fill(last, chunked(new byte[500]), 2000));
		assertEquals(-1, last.write(500, chunked(new byte[0]), 100));
		for (Block b : blocks) {
			b.close();
		}
	}

	@Test
	void fullAreaOverflowsToSwapFileAndClosedBlocksGiveRoomBack() throws IOException {
		ManagedHeap heap = manager.createHeap(config(4096, 8192, 0, 4096));
		Block a = heap.allocate(4096);
		Block b = heap.allocate(4096);
		Block c = heap.allocate(4096); // Java heap area full: swap file
		assertThrows(IOException.class, () -> heap.allocate(100));
		byte[] data = new byte[4096];
		new Random(1).nextBytes(data);
		fill(c, new ByteArrayInputStream(data), data.length);
		byte[] back = new byte[4096];
		c.read(0, back, 0, back.length);
		assertArrayEquals(data, back);

		a.close();
		a.close();
		assertThrows(IOException.class, () -> a.read(0, back, 0, 1));
		assertThrows(IndexOutOfBoundsException.class, () -> b.read(4000, back, 0, 100));
		heap.allocate(4096).close(); // a's page is free again
	}
}
