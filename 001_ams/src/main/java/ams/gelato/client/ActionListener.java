/*
 * Event listener with a single no-argument callback, onAction, for reacting to an action.
 */
package ams.gelato.client;

import java.util.EventListener;

public interface ActionListener extends EventListener
{
	public void onAction();
}
