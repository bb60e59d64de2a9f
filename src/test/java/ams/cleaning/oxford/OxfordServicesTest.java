package ams.cleaning.oxford;

import static ams.cleaning.oxford.AppRun.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.cleaning.oxford.screens.InitActivity;
import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gaf.oxford.common.proxies.generated.AsynchOxfordServicesProxy;
import ams.gaf.oxford.common.proxies.generated.OxfordServicesProxy;
import ams.gelato.client.IConnection;
import ams.gelato.types.DateTimeOffset;
import ams.gelato.types.Guid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
