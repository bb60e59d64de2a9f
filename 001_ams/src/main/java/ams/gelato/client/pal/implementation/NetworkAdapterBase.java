/*
 * Supplies listener bookkeeping for network adapters. Three EventManager instances hold result,
 * state and action listeners. Public methods add and remove them, and subclasses fire each group
 * through the protected notify methods. The class is abstract and leaves onReceive to concrete
 * subclasses.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.EventManager;
import ams.gelato.client.ActionListener;
import ams.gelato.client.ResultListener;
import ams.gelato.client.StateListener;

import android.content.BroadcastReceiver;

import unnamed.NetworkAdapter;

public abstract class NetworkAdapterBase extends BroadcastReceiver implements NetworkAdapter
{
	private EventManager connectionListeners = new EventManager(ResultListener.class);
	private EventManager linkListeners = new EventManager(StateListener.class);
	private EventManager dataListeners = new EventManager(ActionListener.class);

	@Override
	public final void addResultListener(ResultListener listener)
	{
		connectionListeners.addListener(listener);
	}

	@Override
	public final void removeResultListener(ResultListener listener)
	{
		connectionListeners.removeListener(listener);
	}

	@Override
	public final void addStateListener(StateListener listener)
	{
		linkListeners.addListener(listener);
	}

	@Override
	public final void removeStateListener(StateListener listener)
	{
		linkListeners.removeListener(listener);
	}

	@Override
	public final void addActionListener(ActionListener listener)
	{
		dataListeners.addListener(listener);
	}

	@Override
	public final void removeActionListener(ActionListener listener)
	{
		dataListeners.removeListener(listener);
	}

	protected final void notifyConnectionChanged()
	{
		((ResultListener)connectionListeners.announce()).onResult(this);
	}

	protected final void notifyLinkChanged()
	{
		((StateListener)linkListeners.announce()).onStateChanged();
	}

	protected final void notifyDataChanged()
	{
		((ActionListener)dataListeners.announce()).onAction();
	}
}
