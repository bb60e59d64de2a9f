package ams.cleaning.oxford;

import static ams.cleaning.oxford.AppRun.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.cleaning.oxford.screens.InitActivity;
import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gaf.oxford.common.proxies.generated.AsynchOxfordServicesProxy;
import ams.gaf.oxford.common.proxies.generated.OxfordServicesProxy;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IConnection;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ClientTracker;
import unnamed.DisconnectListener;
import unnamed.MessagingConnection;
import unnamed.SessionImpl;

/** Issues 5 and 6: sessions, synchronous calls, queued and pushed messages from the app's start, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the settings (the server's port) are read once per sandbox
@Config(instrumentedPackages = "oxford.server")
public class OxfordServicesTest {
	private static final String TOKEN = "<APP_ID>:";

	private static IConnection start() throws Exception {
		AppRun.startServer();
		// the launcher screen starts the framework and connects as "<APP_ID>:" + the (empty) user code
		Robolectric.buildActivity(InitActivity.class).setup();
		IConnection connection = Plugin.getConnection();
		assertTrue(await(connection::canCommunicate));
		return connection;
	}

	private static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		return condition.call();
	}

	@Test
	public void syncCallsAnswerFromTheServersDataAndFailWhileItIsDown() throws Exception {
		IConnection connection = start();
		OxfordServicesProxy proxy = new OxfordServicesProxy(connection);

		UserResponse user = proxy.GetUserInformation("C100");
		assertEquals("Carla Cleaner", user.getUser().getName());
		assertEquals("Harbour Centre", user.getUser().getBuildingInfo().getName());
		LocationsResponse locations = proxy.GetAllLocationsByBuildingID(user.getUser().getBuildingInfo().getId());
		List<String> codes = new ArrayList<String>();
		for (OxfordLocation location : locations.getLocations()) {
			codes.add(location.getCode());
		}
		assertEquals(Arrays.asList("L1", "L2"), codes);
		assertNull(proxy.GetUserInformation("X999").getUser());

		server.stop();
		assertNull(proxy.GetUserInformation("C100"));
		server.start();
		assertTrue(await(connection::canCommunicate));
		assertEquals("Carla Cleaner", proxy.GetUserInformation("C100").getUser().getName());
	}

	@Test
	public void queuedMessagesReachTheServerOnceAndPushedOnesTheirHandler() throws Exception {
		IConnection connection = start();
		AsynchOxfordServicesProxy proxy = new AsynchOxfordServicesProxy(connection);
		Guid location = new Guid("c1000000-0000-4000-8000-000000000001");
		List<Guid> tasks = Arrays.asList(new Guid("e1000000-0000-4000-8000-000000000001"), new Guid("e2000000-0000-4000-8000-000000000002"));

		proxy.SendPatrolTasks(tasks, "C100", location, DateTimeOffset.now());
		String patrol = "SendPatrolTasks|C100|" + location + "|" + tasks;
		assertTrue(await(() -> server.delivered.contains(patrol)));

		server.stop();
		assertTrue(await(() -> !connection.canCommunicate()));
		proxy.SendEndOfShift("C100", DateTimeOffset.now());
		Thread.sleep(500);
		assertEquals(1, connection.getOutboundMessageCount());
		assertFalse(server.delivered.contains("SendEndOfShift|C100"));
		server.start();
		assertTrue(await(() -> connection.getOutboundMessageCount() == 0));
		assertEquals(1, server.delivered.stream().filter("SendEndOfShift|C100"::equals).count());

		List<byte[]> received = new ArrayList<byte[]>();
		connection.registerMessageHandler((byte) 42, (id, payload) -> received.add(payload));
		assertTrue(server.push(TOKEN, 42, new byte[] { 7, 8, 9 }));
		assertTrue(await(() -> received.size() == 1));
		assertArrayEquals(new byte[] { 7, 8, 9 }, received.get(0));

		// the beacon keeps a live session open past the 3 s the monitor allows without it
		for (int i = 0; i < 40; i++) {
			assertTrue(connection.canCommunicate());
			Thread.sleep(100);
		}
		assertEquals(1, server.delivered.stream().filter(patrol::equals).count());
	}

	@Test
	public void sessionCloseOpenFailureAndDuplicatesAreSeenAsSuch() throws Exception {
		IConnection connection = start();
		SessionImpl session = (SessionImpl) MessagingConnection.getInstance().getSession();

		// a message the session channel brings twice reaches its handler once
		List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
		connection.registerMessageHandler((byte) 43, (id, payload) -> received.add(payload));
		byte[] source = "OxfordServices".getBytes(StandardCharsets.UTF_8);
		ByteBuffer m = ByteBuffer.allocate(17 + source.length).order(ByteOrder.LITTLE_ENDIAN);
		m.put((byte) 3).putInt(4711).put((byte) 0x40).put((byte) 43).put((byte) source.length).put(source);
		m.putInt((int) (System.currentTimeMillis() / 1000L - 1072936800L)).put((byte) 4).put((byte) 100).putShort((short) 1).put((byte) 5);
		Field field = SessionImpl.class.getDeclaredField("dispatcher");
		field.setAccessible(true);
		Object dispatcher = field.get(session);
		Method receive = dispatcher.getClass().getDeclaredMethod("receive", byte[].class);
		receive.setAccessible(true);
		for (int i = 0; i < 2; i++) {
			receive.invoke(dispatcher, (Object) session.getMessageCipher().encrypt(Arrays.copyOf(m.array(), m.position())));
		}
		assertTrue(await(() -> received.size() == 1));
		Thread.sleep(500);
		assertEquals(1, received.size());

		// closing the session tells its listeners
		List<String> closed = new ArrayList<String>();
		DisconnectListener listener = () -> closed.add("closed");
		session.addListener(listener);
		connection.disconnect();
		session.removeListener(listener);
		assertEquals(Arrays.asList("closed"), closed);
		connection.connect(TOKEN);
		assertTrue(await(connection::canCommunicate));

		// an open that the server never answered is opened again, not resumed
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AppRun.set(ConnectionParameters.class, null, "basePort", silent.getLocalPort() - 2);
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = silent.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						in.readFully(new byte[in.readUnsignedByte()]);
					} catch (EOFException ex) {
						// a client gone
					}
				}
			} catch (IOException ex) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		try {
			ClientTracker tracker = new ClientTracker(session);
			for (int i = 0; i < 2; i++) {
				try {
					tracker.startSession("<APP_ID>:silent");
					fail("a session the server never opened was resumed");
				} catch (Exception expected) {
					assertEquals("Server is not reachable.", expected.getMessage());
				}
			}
		} finally {
			AppRun.set(ConnectionParameters.class, null, "basePort", server.basePort);
			silent.close();
		}
	}
}
