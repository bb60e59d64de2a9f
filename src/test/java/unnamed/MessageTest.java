package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ams.gelato.client.pal.implementation.PlatformBootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class MessageTest {

	@Test
	public void queuedMessageKeepsOriginatorAndCreationTimeOnTheWire() {
		PlatformBootstrap.init();
		Message message = new Message();
		message.handler = 30;
		message.body = new byte[] { 1, 2, 3 };
		message.setOriginator("token\0AN:device");

		Message read = new Message(message.serialize());

		assertEquals("token\0AN:device", read.getOriginator());
		assertEquals(30, read.getHandler());
		// seconds since 2004 on the wire: the time read back is now, not ticks or a shifted epoch
		assertTrue(Math.abs(read.timestamp - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void unsupportedVersionIsRefused() {
		byte[] data = new Message().serialize();
		data[0] = 9;
		try {
			new Message(data);
			fail("version 9 accepted");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("not supported"));
		}
	}

	@Test
	public void newMessageKeepsItsIdOnTheWire() {
		PlatformBootstrap.init();
		Message message = new Message();
		assertEquals(message.getMessageId(), new Message(message.serialize()).getMessageId());
	}

	@Test
	public void oneCipherEncryptsAndDecryptsOnSeveralThreads() throws Exception {
		final TripleDesCipher cipher = new TripleDesCipher("LNX", 2);
		final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			final byte[] plain = new byte[40 + t * 8];
			Arrays.fill(plain, (byte) t);
			threads.add(new Thread(() -> {
				try {
					for (int i = 0; i < 2000; i++) {
						assertArrayEquals(plain, cipher.decrypt(cipher.encrypt(plain)));
					}
				} catch (Throwable ex) {
					failures.add(ex);
				}
			}));
		}
		for (Thread thread : threads) {
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(Collections.emptyList(), failures);
	}
}
