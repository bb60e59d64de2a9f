/*
 * Callback invoked with a control code and action from IHardwareControlsManager.
 */
package ams.gelato.client.ui;

import java.util.EventListener;

public interface IHardwareControlListener extends EventListener
{
	public boolean onHardwareControlUsed(int controlType, int controlAction);
	
}
