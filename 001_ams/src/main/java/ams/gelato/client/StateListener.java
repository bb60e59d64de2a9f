package ams.gelato.client;

import java.util.EventListener;

/**
 * Event listener with a single no-argument callback for when a state changes.
 */
public interface StateListener extends EventListener
{
	public void onStateChanged();
}
