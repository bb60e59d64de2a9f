/*
 * Tracks the mobile-data (WWAN) link by finding the system interface named "ppp0" and caching its
 * address list. The constructor takes a first address reading and sets the connection state and
 * signal level to -1; this class's own methods never change them again. It then passes a
 * WwanListenerStarter to the activity's UI thread, which registers the phone-state listener.
 * Package-visible fields and final helpers let other classes in the package refresh addresses,
 * refresh the server address or fire a link notification. Enabling, locks and the hardware address
 * only log or return null, and onReceive ignores broadcasts.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.ILogger;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import unnamed.LoggerFactory;

/**
 * NOTE: status, lock and hardware address operations of this
 * WWAN adapter are not implemented.
 */

final class WwanAdapter extends NetworkAdapterBase
{
	ILogger logger = LoggerFactory.getLogger("ams.gelato.pal.implementation.wwan");

   //-------------------------
   // Helpers
   //-------------------------

   static String toString(int netType)
   {
   	// Any type code not listed below, including future ones, gives "unknown".
   	String netName = "unknown";
   	switch (netType)
   	{
   	case TelephonyManager.NETWORK_TYPE_EDGE:    netName = "EDGE";       break;
   	case TelephonyManager.NETWORK_TYPE_EVDO_0:  netName = "EVDO rev.0"; break;
   	case TelephonyManager.NETWORK_TYPE_EVDO_A:  netName = "EVDO rev.A"; break;
   	case TelephonyManager.NETWORK_TYPE_GPRS:    netName = "GPRS";       break;
   	case TelephonyManager.NETWORK_TYPE_HSDPA:   netName = "HSDPA";      break;
   	case TelephonyManager.NETWORK_TYPE_HSPA:    netName = "HSPA";       break;
   	case TelephonyManager.NETWORK_TYPE_HSUPA:   netName = "HSUPA";      break;
   	case TelephonyManager.NETWORK_TYPE_CDMA:    netName = "CDMA";       break;
   	case TelephonyManager.NETWORK_TYPE_EHRPD:   netName = "eHRPD";      break;
   	case TelephonyManager.NETWORK_TYPE_EVDO_B:  netName = "EVDO rev.B"; break;
   	case TelephonyManager.NETWORK_TYPE_LTE:     netName = "LTE";        break;
   	case TelephonyManager.NETWORK_TYPE_IDEN:    netName = "iDen";       break;
   	case TelephonyManager.NETWORK_TYPE_1xRTT:   netName = "1xRTT";      break;
   	case TelephonyManager.NETWORK_TYPE_UMTS:    netName = "UMTS";       break;
   	}
   	return netName;
   }

   //-------------------------
   // Data
   //-------------------------

   private Context context;

	/**
	 * The phone-state listener is registered and unregistered through this manager.
	 */
	TelephonyManager   	telephonyManager;
	/**
	 * Set by WwanListenerStarter on the UI thread, so it stays null until that runnable has run.
	 */
	WwanPhoneStateListener  phoneListener;

	/**
	 * The WWAN network interface, looked up by the name "ppp0".
	 */
	NetworkInterface pppInterface;

	/**
	 * InetAddress list of ppp0, or null while the interface is not found.
	 */
	ArrayList addresses;
	int       connectionState;
	int       signalLevel;


   //-------------------------
   // Methods
   //-------------------------

	private boolean connectPppInterface()
	{
		// Seek network interface on the system. While it becomes registered,
		// it will be identified as "ppp0".

		pppInterface = findPppInterface();

		// The result depends only on whether ppp0 was found; the SIM checks below just log.
		boolean ret;
		if (pppInterface != null)
			ret = true;
		else
			ret = false;

		if (ret)
		{
   		// Check for SIM existence

   		if (telephonyManager.hasIccCard())
   		{
   			// Check simulator readiness for get functions
   			int state = telephonyManager.getSimState();
   			// Logs the raw SIM state code without failing.
   			if (state != TelephonyManager.SIM_STATE_READY)
   			   logger.error("SIM is not ready: " + state);
   		}
   		else
   			logger.warn("Phone does not have a removable SIM");
		}
		
		return ret;
	}
	private boolean ensureConnected()
	{
		boolean ret;
		// A cached interface returns true at once. Otherwise a search runs only while the
		// telephony data state is connected or suspended.
		if (pppInterface == null)
		{
			// Network interface not yet exists, but data are connected or suspended.
			int connState = telephonyManager.getDataState();
			if (TelephonyManager.DATA_SUSPENDED == connState ||
			    TelephonyManager.DATA_CONNECTED == connState)
			{
				// Unfortunately, this will likely not work for the GPRS.
				// We handle this case with the listener.
				pppInterface = findPppInterface();
				if (pppInterface != null)
					ret = true;
				else
					ret = false;

				if (ret)
				{
	      		// Check for SIM existence

	      		if (telephonyManager.hasIccCard())
	      		{
	      			// Check simulator readiness for get functions
	      			int state = telephonyManager.getSimState();
	      			if (state != TelephonyManager.SIM_STATE_READY)
	      			   logger.error("SIM is not ready: " + state);
	      		}
	      		else
	      			logger.warn("Phone does not have a removable SIM");
				}
			}
			else
	   		ret = false;
		}
		else
			ret = true;

		return ret;
	}
	private void refreshAddresses()
	{
	   final boolean changed;
		// An interface holds its addresses as they were when it was looked up
		pppInterface = null;
		// Clearing the interface makes this fetch call ensureConnected again. With mobile data
		// disconnected that yields null, and a previously non-null list then counts as a change.
		ArrayList a = fetchAddresses();
		// Same comparison as the WiFi adapter: equal sizes with every new address already present
		// count as unchanged, and exactly one null list counts as changed.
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
	/**
	 * Refreshes the addresses right away on the calling thread.
	 */
	final void scheduleInternetCheck()
	{
		refreshAddresses();
	}
	final void requestDns()
	{
		ConnectionParameters.refreshServerAddress();
	}
	final void notifySignalChanged()
	{
		notifyLinkChanged();
	}
	/**
	 * Returns the current ppp0 addresses, or null when ensureConnected fails.
	 */
	final ArrayList fetchAddresses()
	{
		final ArrayList ret;
		if (ensureConnected())
		{
			ret = new ArrayList();
			Enumeration<InetAddress> addrs = pppInterface.getInetAddresses();
			while (addrs.hasMoreElements())
				ret.add(addrs.nextElement());
		}
		else
			ret = null;

		return ret;
	}
	/**
	 * Returns the first interface named exactly "ppp0", or null when none exists or enumeration
	 * throws.
	 */
	private static NetworkInterface findPppInterface()
   {
      try
      {
	      NetworkInterface iface;
   		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    		while (interfaces.hasMoreElements())
    		{
    			iface = interfaces.nextElement();
    			if (iface.getName().equals("ppp0"))
    			   return iface;
	    	}
   		return null;
      }
      catch (SocketException e)
      {
    		return null;
      }
   }
	
	//-------------------------
   // Constructor
   //-------------------------

   public WwanAdapter(Context context)
   {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

		// Addresses are read before the listener exists, so this first reading depends only on the
		// data state at construction time.
		addresses       = fetchAddresses();
		connectionState = -1;
		signalLevel     = -1;

		// Start a listener. It needs to be activated from the UI thread,
		// so get the activity and run it there.
		WwanListenerStarter wwanStarter = new WwanListenerStarter(this);
		// runOnUiThread runs the starter at once when already on the UI thread and otherwise posts
		// it, so phoneListener may still be null when the constructor returns.
		PlatformFactory.instance.getActivity().runOnUiThread(wwanStarter);

		// Recognize any existing PPP interface, if any.
		ensureConnected();		
   }

	@Override
	protected void finalize()
	{
		// LISTEN_NONE stops all updates, and this is skipped when the starter never ran.
		if (telephonyManager != null && phoneListener != null)
	      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public int getType()
	{
		return 5;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		logger.warn("WWAN status operations are not implemented");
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
		return null;
	}
	@Override
	public InetAddress[] getAddresses()
	{
		final InetAddress[] ret;
	 	if (addresses == null)
	 		ret = null;
	 	else
	 		ret = (InetAddress[]) addresses.toArray(new InetAddress[addresses.size()]);

	 	return ret;
	}
	@Override
	public boolean isEnabled()
	{
		// True whenever the device has any phone radio, whatever the current data state.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	@Override
	public void acquireLock()
	{
		logger.warn("WWAN connection operations are not implemented");
	}
	@Override
	public void releaseLock()
	{
		logger.warn("WWAN connection operations are not implemented");
	}
	@Override
	public void onReceive( Context context, Intent intent )
	{
	}
}
