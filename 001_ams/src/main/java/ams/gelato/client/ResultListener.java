package ams.gelato.client;

import java.util.EventListener;

import unnamed.NetworkAdapter;

/**
 * Event listener whose callback receives the network adapter when a result arrives.
 */
public interface ResultListener extends EventListener
{
	public void onResult(NetworkAdapter adapter);
}
