/*
 * Tracks the WiFi link for the platform layer. It finds the system network interface whose IPv4
 * address matches the WiFi manager's current IP, then caches that interface's address list, a
 * connection-state code and a signal level. The constructor tries to switch WiFi on, creates a
 * power lock, takes a first reading of all three values and registers the adapter as a receiver
 * for WiFi broadcasts. onReceive then calls refresh methods that compare fresh readings with the
 * cached ones and fire the inherited notify methods only when something differs. Most getters
 * return cached values, while isEnabled and getHardwareAddress query the system each time.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.ILogger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;

import unnamed.LoggerFactory;

final class WifiAdapter extends NetworkAdapterBase {

private ILogger logger = LoggerFactory.getLogger("ams.gelato.pal.implementation.wifi");

//-------------------------
// Helpers
//-------------------------

private static int toIntAddress(Inet4Address address)
{
	byte[] addr   = address.getAddress();
	ByteBuffer bb = ByteBuffer.wrap(addr);
	return bb.getInt();
}

/**
 * Returns the name of the interface that carries the WiFi IP, or null if none matches or
 * enumeration fails; every null result is logged as an error.
 */
private static String findWifiInterfaceName(WifiManager w, ILogger logger)
{
   // Retrieve current WiFi IP address as an integer

	int addrValue = w.getConnectionInfo().getIpAddress();
	// Both byte orders are tried below, so a match is found however the manager packs the address;
	// for example 0xC0A8010A reversed is 0x0A01A8C0.
	int reversedAddrValue = Integer.reverseBytes(addrValue);

	try
	{
	   // Enumerate through network adapters and find our that which
	   // has an IP adddress of int type as the above value.
	   String wifiIfName = null;

      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      // A null enumeration is handled as a system with no interfaces.
      if (interfaces != null)
      {
	      while (interfaces.hasMoreElements())
	      {
		      NetworkInterface iface = interfaces.nextElement();
		      Enumeration<InetAddress> addrs = iface.getInetAddresses();
		      while (addrs.hasMoreElements())
		      {
               InetAddress addr = addrs.nextElement();
		         // IPv6 not supported.
               if (!(addr instanceof Inet4Address)) continue;

               Inet4Address a4 = (Inet4Address) addr;
               byte[] bytes  = a4.getAddress();

               ByteBuffer b = ByteBuffer.wrap(bytes);
   		         int a = b.getInt();
               // Each IPv4 address is read big-endian and compared with both forms of the WiFi IP.
               if (a == addrValue || a == reversedAddrValue)
               {
		             wifiIfName = iface.getName();
		             // This leaves only the address loop; the check after it ends the interface
		             // loop too.
		             break;
               }
		      }

		      if (wifiIfName != null) break;
	      }

	      // In debug mode a failed search dumps every interface name and address to help explain
	      // the mismatch.
	      if (wifiIfName == null && ConnectionParameters.isDebugMode())
	      {
	         logger.debug("Existing interface names and addresses:");
	   		Enumeration<NetworkInterface> allInterfaces = NetworkInterface.getNetworkInterfaces();
	    		while (allInterfaces.hasMoreElements())
	    		{
	    			NetworkInterface iface = allInterfaces.nextElement();
	    			Enumeration<InetAddress> addrs = iface.getInetAddresses();
	    			while (addrs.hasMoreElements())
	    			{
	    				InetAddress addr = addrs.nextElement();
	    				logger.debug(String.format("- <%s> <%s>", iface.getName(), addr.getHostAddress()));
	    			}
	    		}
	      }
      }
      else
      {
         if (ConnectionParameters.isDebugMode())
         	logger.error("No network interfaces exist in system.");
      }

      if (wifiIfName == null)
      	logger.error("Cannot retrieve WiFi interface name; WiFi is inoperable.");

	   return wifiIfName;
   }
	catch (SocketException e)
	{
	   logger.error("Cannot retrieve WiFi interface name; WiFi is inoperable.", e);
	   return null;
	}
}

//-------------------------
// Data
//-------------------------

private Context              context;
private WifiManager          wifiManager;
private ConnectivityManager  connectivityManager;
/**
 * Cached lookup result; set back to null whenever addresses are refreshed so the next access
 * searches again.
 */
private NetworkInterface     wifiInterface;
/**
 * Created once in the constructor and used by acquireLock and releaseLock.
 */
private WifiLock             wifiLock;

/**
 * InetAddress list of the WiFi interface, or null while the interface cannot be found or WiFi is
 * off.
 */
private ArrayList addresses;
/**
 * One of the codes from readConnectionState: 0 to 3, or -1.
 */
private int       connectionState;
/**
 * Value 0 to 4 from readSignalLevel, or -1 while WiFi is disabled.
 */
private int       signalLevel;

//-------------------------
// Internals
//-------------------------

private boolean lookUpInterface()
{
	boolean ret;
	final String wifiIfName = findWifiInterfaceName(wifiManager, logger);
	if (wifiIfName != null)
	{
	   try
	   {
		   // If the name lookup throws, the interface is cleared and false is returned, so callers
		   // handle it like a failed search.
		   wifiInterface = NetworkInterface.getByName(wifiIfName);
		   ret = true;
	   }
	   catch (SocketException e)
	   {
	   	wifiInterface = null;
	      logger.error("Cannot retrieve WiFi interface; WiFi is inoperable.", e);
	      ret = false;
	   }
	}
	else
		ret = false;

	return ret;
}
private boolean ensureInterfaceLoaded()
{
	final boolean ret;
	// The lookup runs lazily, and only while WiFi is enabled; with WiFi off the result is false
	// and the cached interface stays null.
	if (wifiInterface == null)
	{
		if (wifiManager.isWifiEnabled())
		   ret = lookUpInterface();
		else
		   ret = false;
	}
	else
		ret = true;

	return ret;
}
private void refreshAddresses()
{
   boolean changed;
	// An interface holds its addresses as they were when it was looked up
	wifiInterface = null;
	ArrayList a = fetchAddresses();
	// Lists count as unchanged when their sizes match and every new entry is in the old list, so
	// [A,B] against [B,A] gives matched 0 and no notification, while [A,C] gives matched 1 and a
	// change.
	if (a != null && addresses != null)
	{
		if (a.size() == addresses.size())
		{
   		int matched = a.size();
   		for (Object x : a)
   		{
   			InetAddress v = (InetAddress)x;
   			if (addresses.contains(v))
   				matched--;
   		}
   		changed = matched != 0;
   	}
   	else
   		changed = true;
	}
	else if (a == null && addresses == null)
		changed = false;
	else
		changed = true;

	if (changed)
	{
		addresses = a;
		notifyDataChanged();
	}
	else
	   logger.debug("Address list not changed.");
}
private void refreshConnectionState()
{
	int c = readConnectionState();
	// Listeners are notified only when the code actually changes.
	if (connectionState != c)
	{
		connectionState = c;
		notifyConnectionChanged();
	}
	else
	   logger.debug("Connection status not changed.");
}
private void refreshSignalLevel()
{
	int c = readSignalLevel();
	// A link notification fires only when the level changes.
	if (c != signalLevel)
	{
		signalLevel = c;
		notifyLinkChanged();
	}
}

private ArrayList fetchAddresses()
{
	final ArrayList ret;
	// Reads the addresses of whatever interface ensureInterfaceLoaded provides, which is a new
	// lookup after refreshAddresses has cleared it.
	if (ensureInterfaceLoaded())
	{
		ret = new ArrayList();
		Enumeration<InetAddress> addrs = wifiInterface.getInetAddresses();
		while (addrs.hasMoreElements())
			ret.add(addrs.nextElement());
	}
	else
		ret = null;

	return ret;
}
private int readSignalLevel()
{
	// RSSI => level <0..4> = <Poor..Excellent>, or -1 when WiFi is disabled
	final int ret;
	if (wifiManager.isWifiEnabled())
		ret = WifiManager.calculateSignalLevel( wifiManager.getConnectionInfo().getRssi(), 5 );
	else
		ret = -1;

	return ret;
}
private int readConnectionState()
{
	// 0 = connected, 1 = connecting, 2 = disconnected, 3 = disconnecting, -1 = unknown
	int ret;
	// SUSPENDED reports 2, the same code as DISCONNECTED, and any other state reports -1.
	State s = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState();
	if (s.equals(State.CONNECTED))
		ret = 0;
	else if (s.equals(State.CONNECTING))
		ret = 1;
	else if (s.equals(State.DISCONNECTED))
		ret = 2;
	else if (s.equals(State.DISCONNECTING))
		ret = 3;
	else if (s.equals(State.SUSPENDED))
		ret = 2;
	else
		ret = -1;

	return ret;
}
/**
 * System services are fetched first because every later read depends on them. The first readings
 * are taken before the receiver is registered, so the first broadcast compares against real
 * values.
 */
public WifiAdapter(Context context)
{
	this.context = context;
	connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

	// Try to turn it ON.
	if (!wifiManager.isWifiEnabled())
	   if (wifiManager.setWifiEnabled(true))
	      logger.info("Turning WiFi ON.");
		else 
		   logger.error("Turning WiFi ON failed.");
		
	// WIFI_MODE_FULL keeps the WiFi radio fully active while the lock is held.
	wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Gelato");

	ensureInterfaceLoaded();
	addresses       = fetchAddresses();
	connectionState = readConnectionState();
	signalLevel     = readSignalLevel();

	// Register a receiver, which will dispatch any Wifi-related event.
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
	intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
	intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	// Registering the adapter as a receiver is what drives onReceive. finalize undoes it.
	this.context.registerReceiver(this, intentFilter);
}

@Override
protected void finalize()
{
	if (context != null)
   	context.unregisterReceiver(this);
}

@Override
public int getType()
{
	return 4;
}

@Override
public void setEnabled(boolean enabled) throws Exception
{
	// Throws when the WiFi manager rejects the request.
	if (!wifiManager.setWifiEnabled(enabled))
	   throw new Exception("Setting WiFi state to " + enabled + " failed.");
}
@Override
public int getSignalLevel()
{
	return signalLevel;
}
@Override
public int getConnectionState()
{
	return connectionState;
}
@Override
public byte[] getHardwareAddress()
{
	byte[] ret;
	if (ensureInterfaceLoaded())
	{
   	try
   	{
   		// NetworkInterface.getHardwareAddress exists only from Android 2.3 (API 9), so older
   		// versions return null, as do a failed lookup and a SocketException.
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
      		ret = wifiInterface.getHardwareAddress();
   		else
      		ret = null;
   	}
   	catch (SocketException e)
   	{
   		ret = null;
   	}
	}
	else
		ret = null;

	return ret;
}
@Override
public InetAddress[] getAddresses()
{
	final InetAddress[] ret;

	// Returns a new array built from the cached list, or null when there is no list.
	if (addresses == null)
		ret = null;
	else
		ret = (InetAddress[]) addresses.toArray(new InetAddress[addresses.size()]);

	return ret;
}
@Override
public boolean isEnabled()
{
	return wifiManager.isWifiEnabled();
}
@Override
public void acquireLock()
{
	// WifiLock is reference-counted by default, so each acquire needs a matching release before
	// the radio can power down.
	wifiLock.acquire();
	logger.info("WiFi adapter power is locked in ON state.");
}
@Override
public void releaseLock()
{
	wifiLock.release();
	logger.info("WiFi adapter power lock is released.");
}
@Override
public void onReceive( Context context, Intent intent )
{
	String action = intent.getAction();
	// For state changes, the connection state is refreshed before the addresses, so a connection
	// notification comes before any data notification.
	if ( action.equals( WifiManager.WIFI_STATE_CHANGED_ACTION))
	{
		logger.debug("WiFi state changed");
		refreshConnectionState();
		refreshAddresses();
	}
	else if (action.equals(WifiManager.NETWORK_IDS_CHANGED_ACTION))
	{
		logger.debug("Net IDs changed");
	}
	else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
	{
		logger.debug("Net state changed");
		refreshConnectionState();
		refreshAddresses();
	}
	else if (action.equals(WifiManager.RSSI_CHANGED_ACTION))
	{
		logger.debug("RSSI changed");
		// Same compare-and-notify step as refreshSignalLevel, followed by a connection-state
		// refresh.
		int newLevel = readSignalLevel();
		if (newLevel != signalLevel)
		{
		   signalLevel = newLevel;
		   notifyLinkChanged();
		}
		refreshConnectionState();
	}
	else if (action.equals( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ))
	{
		logger.debug("WiFi scan complete");
	}
	else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
	{
		logger.debug("Supplicant connection changed");
		refreshConnectionState();
		refreshAddresses();
	}
	else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
	{
		logger.debug("Supplicant state changed");
		refreshConnectionState();
		refreshAddresses();
	}
}
}
