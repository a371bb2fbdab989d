/*
 * Feeds decoded bytes through a SeekableInputModel buffered in a heap of Java-heap pages, then
 * reads them back whole and again after a seek. A second test holds the source while it loads the
 * second block, so a second stream reading from the start must wait for that block and still get
 * every byte. Two latches and two threads set the order of the readers, and the heap manager is
 * disposed after each test.
 */
package com.dravivik.util.media.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.heap.DefaultAreaConfig;
import com.dravivik.util.heap.DefaultHeapConfig;
import com.dravivik.util.heap.HeapManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The audio player reads an entry through a seekable stream: the library buffers the decoded
 * stream in heap blocks (SeekableInputModel). A decoder that hands out nothing for its first
 * reads, as the Vorbis decoder does for the header pages of an Ogg file, is read whole.
 */
@Timeout(30)
class SeekableDecodedStreamTest {

	private final HeapManager manager = new HeapManager();

	@AfterEach
	void dispose() {
		manager.dispose();
	}

	@Test
	void decoderStartingWithEmptyReadsIsReadWholeAndSeeks() throws IOException {
		byte[] pcm = new byte[10000];
		for (int i = 0; i < pcm.length; i++) {
			// Byte i holds i * 7, so a block placed at the wrong offset shows as a mismatch.
			pcm[i] = (byte) (i * 7);
		}
		InputStream decoder = new ByteArrayInputStream(pcm) {
			int empty = 3;

			public synchronized int read(byte[] b, int off, int len) {
				// The first three reads return 0 bytes; after that each call returns at most 3000
				// bytes: 3000, 3000, 3000 and 1000 for the 10000 bytes.
				return empty-- > 0 ? 0 : super.read(b, off, Math.min(len, 3000));
			}
		};
		DefaultAreaConfig java = new DefaultAreaConfig();
		java.setAreaEnabled(true);
		java.setMaxAreaSize(-1);
		DefaultAreaConfig off = new DefaultAreaConfig();
		off.setAreaEnabled(false);
		DefaultHeapConfig config = new DefaultHeapConfig();
		config.setName("Media-Heap");
		config.setDefaultPageSize(4096);
		config.setCopyBufferSize(1000);
		config.setJavaHeapPreferred(true);
		config.setJavaHeapAreaConfig(java);
		// Only the Java heap area is on, with -1 as its size limit; direct memory and the swap
		// file are off.
		config.setDirectHeapAreaConfig(off);
		config.setSwapFileAreaConfig(off);

		SeekableInputModel model = new SeekableInputModel(decoder, manager.createHeap(config), 4096, true);
		SeekableInputStream in = model.createInputStream(0);
		assertArrayEquals(pcm, in.readAllBytes());
		// With 4096-byte blocks, position 5000 is offset 904 in the second block.
		in.seek(5000);
		assertEquals(pcm[5000] & 0xFF, in.read());
		in.close();
	}

	@Test
	void streamAtTheTailWaitsForTheBlockAnotherStreamIsLoading() throws Exception {
		byte[] data = new byte[8192];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		CountDownLatch loading = new CountDownLatch(1);
		CountDownLatch gate = new CountDownLatch(1);
		InputStream source = new ByteArrayInputStream(data) {
			public int read(byte[] b, int off, int len) {
				// Blocks once, when the first 4096 bytes have been handed out and the second block
				// is asked for; the count check lets later reads pass.
				if (pos == 4096 && loading.getCount() > 0) {
					loading.countDown();
					try {
						gate.await();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.read(b, off, len);
			}
		};
		DefaultHeapConfig config = new DefaultHeapConfig();
		config.getJavaHeapAreaConfig().setAreaEnabled(true);
		SeekableInputModel model = new SeekableInputModel(source, manager.createHeap(config), 4096, false);
		SeekableInputStream loader = model.createInputStream(0);
		SeekableInputStream reader = model.createInputStream(0);
		Thread first = new Thread(() -> {
			try {
				loader.readAllBytes();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		// A one-slot array carries the result out of the lambda, and the join below makes the
		// write visible to this thread.
		byte[][] read = new byte[1][];
		Thread second = new Thread(() -> {
			try {
				read[0] = reader.readAllBytes();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		first.start();
		loading.await();
		second.start();
		// The gate opens only once the second reader is blocked on a monitor or has ended, so it
		// meets a block that is still loading.
		while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
			Thread.sleep(1);
		}
		gate.countDown();
		first.join();
		second.join();
		assertArrayEquals(data, read[0]);
	}
}
