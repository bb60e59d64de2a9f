/*
 * A Runnable that the WWAN adapter passes to the UI thread. When run, it creates a
 * WwanPhoneStateListener for the adapter, stores it in the adapter's phoneListener field and
 * subscribes it to service, call, data-connection and signal-strength events.
 */
package ams.gelato.client.pal.implementation;

import android.telephony.PhoneStateListener;

final class WwanListenerStarter implements Runnable
{
	final WwanAdapter owner;

	WwanListenerStarter(WwanAdapter owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// The listener is created and registered on the UI thread.
		owner.phoneListener = new WwanPhoneStateListener(owner);
		owner.telephonyManager.listen
		(
   		owner.phoneListener,
   		PhoneStateListener.LISTEN_SERVICE_STATE
   		| PhoneStateListener.LISTEN_CALL_STATE
   		| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
   		| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
		);
	}
}
