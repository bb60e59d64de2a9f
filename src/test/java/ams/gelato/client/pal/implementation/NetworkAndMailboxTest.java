package ams.gelato.client.pal.implementation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.Factory;
import ams.gelato.client.ResultListener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.Compressor;
import unnamed.InboundMessageThread;
import unnamed.Mailbox;
import unnamed.Message;
import unnamed.ServiceLocator;
import unnamed.SessionHost;
import unnamed.SocketConnection;
import unnamed.NetworkAdapter;

/** Issue 4: the WiFi adapter, the SQLite mailboxes and the TCP connection, reached through the platform registry. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndMailboxTest
{
	private Application app;
	private InetAddress loopback;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		new Factory(app).debugSetup();
		PlatformFactory.instance.setContext(app);
		PlatformFactory.register();
		loopback = InetAddress.getByName("127.0.0.1");
	}

	private void setWifi(NetworkInfo.State state, int rssi)
	{
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(loopback);
		shadowOf(info).setRssi(rssi);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
			.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void wifiAdapterReportsItsLinkAndTheDrop()
	{
		setWifi(NetworkInfo.State.CONNECTED, -55);
		NetworkAdapter adapter = ServiceLocator.instance.getAdapter(4);
		assertEquals(4, adapter.getType());
		assertEquals(0, adapter.getConnectionState());
		assertTrue(adapter.getSignalLevel() > 0);
		assertTrue(Arrays.asList(adapter.getAddresses()).contains(loopback));

		final List<Integer> seen = new ArrayList<Integer>();
		adapter.addResultListener(new ResultListener()
		{
			@Override
			public void onResult(NetworkAdapter result)
			{
				seen.add(result.getConnectionState());
			}
		});
		setWifi(NetworkInfo.State.DISCONNECTED, -127);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		setWifi(NetworkInfo.State.CONNECTED, -55);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		setWifi(NetworkInfo.State.DISCONNECTED, -127);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2, 0, 2), seen);
	}

	@Test
	public void wwanAdapterFollowsTheDataConnection()
	{
		PlatformFactory.instance.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		NetworkAdapter adapter = ServiceLocator.instance.getAdapter(5);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final List<Integer> seen = new ArrayList<Integer>();
		adapter.addResultListener(new ResultListener()
		{
			@Override
			public void onResult(NetworkAdapter result)
			{
				seen.add(result.getConnectionState());
			}
		});
		PhoneStateListener listener = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, 0);
		assertEquals(5, adapter.getType());
		assertEquals(Arrays.asList(0, 2), seen);
	}

	@Test
	public void persistentMailboxKeepsMessagesInOrderForANewManager() throws Exception
	{
		// (PlatformFactory keeps one manager for the process; the tests' data folders change per test)
		MessageQueueSQLiteManager first = new MessageQueueSQLiteManager();
		first.initialize();
		Mailbox out = first.getMailbox(true, "amsout");
		out.add(new byte[] { 1, 2 });
		out.add(new byte[] { 3 });
		first.getMailbox(true, "ams30").add(new byte[] { 9 });
		assertEquals(2, out.count());

		MessageQueueSQLiteManager reopened = new MessageQueueSQLiteManager();
		reopened.initialize();
		Mailbox again = reopened.getMailbox(true, "amsout");
		assertEquals(2, again.count());
		assertArrayEquals(new byte[] { 1, 2 }, again.peek());
		assertArrayEquals(new byte[] { 1, 2 }, again.pop());
		assertEquals(1, again.count());
		assertArrayEquals(new byte[] { 3 }, again.pop());
		assertNull(again.pop());
		assertEquals(0, out.count());
		assertEquals(1, reopened.getMailbox(true, "ams30").count());
	}

	@Test
	public void tcpConnectionTalksBothWaysAndTimesOut() throws Exception
	{
		final ServerSocket server = new ServerSocket(0, 1, loopback);
		final byte[] received = new byte[3];
		Thread peer = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					for (int n = 0; n < 3; n += in.read(received, n, 3 - n))
						;
					s.getOutputStream().write(new byte[] { 0x55, (byte) 0xAA, 7, 8, 9 });
					Thread.sleep(1000);
					s.close();
				}
				catch (Exception e)
				{
				}
			}
		};
		peer.start();
		SocketConnection conn = ServiceLocator.instance.getSocketFactory()
			.create(new InetAddress[] { loopback }, loopback, server.getLocalPort(), 2000, 300, 0);
		try
		{
			assertTrue(conn.isConnected());
			assertEquals(3, conn.write(new byte[] { 1, 2, 3 }));
			byte[] reply = new byte[2];
			assertEquals(2, conn.read(reply));
			assertArrayEquals(new byte[] { 0x55, (byte) 0xAA }, reply);
			byte[] rest = new byte[5];
			int n = 0;
			while (n < 3)
				n += conn.read(rest, 1 + n, 3 - n);
			assertArrayEquals(new byte[] { 0, 7, 8, 9, 0 }, rest);
			assertArrayEquals(new byte[] { 1, 2, 3 }, received);
			long start = System.currentTimeMillis();
			try
			{
				conn.read(rest, 0, 1);
				fail("read past the timeout");
			}
			catch (IOException expected)
			{
				assertTrue(System.currentTimeMillis() - start < 1500);
			}
		}
		finally
		{
			conn.close();
			server.close();
			peer.join(5000);
		}
	}

	@Test
	public void persistentMailboxOnADeviceWithRemovableStorage() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		MessageQueueSQLiteManager manager = new MessageQueueSQLiteManager();
		manager.initialize();
		manager.getMailbox(true, "amsout").add(new byte[] { 1 });
		assertEquals(1, manager.getMailbox(true, "amsout").count());
	}

	@Test
	public void mailboxWithoutStorageIsUnavailable() throws Exception
	{
		MessageQueueSQLiteManager manager = new MessageQueueSQLiteManager();
		PlatformFactory.instance.setContext(null); // the storage manager cannot name a folder
		manager.initialize();
		try
		{
			manager.getMailbox(true, "amsout");
			fail("storage without a folder");
		}
		catch (Exception expected)
		{
			assertEquals("Storage is not available.", expected.getMessage());
		}
	}

	@Test
	public void inboundHandlerGoesOnPastAFailedMessageAndStops() throws Exception
	{
		Mailbox box = ServiceLocator.instance.getQueueStore().getMailbox(ConnectionParameters.isQueuePersistent(), "ams77");
		box.add(new Message().serialize());
		box.add(new Message().serialize());
		final List<Integer> calls = new CopyOnWriteArrayList<Integer>();
		SessionHost host = (SessionHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { SessionHost.class }, (p, m, a) -> new Compressor());
		InboundMessageThread thread = new InboundMessageThread(host, "ams77", (byte) 77, (id, payload) ->
		{
			calls.add(calls.size());
			if (calls.size() == 1)
				throw new IllegalStateException("first message refused");
		});
		thread.start();
		for (int i = 0; i < 50 && calls.size() < 2; i++)
			Thread.sleep(100);
		assertEquals(Arrays.asList(0, 1), calls);
		thread.halt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
