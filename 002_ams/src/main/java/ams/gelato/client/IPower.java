/*
 * Contract for power status: an int status named by the PS_ constants, battery details, listeners
 * given the sender on changes, and control over device suspend with a timeout in seconds.
 */
package ams.gelato.client;

import java.util.EventListener;

public interface IPower {
	public interface IPowerStatusListener extends EventListener
	{ 
	    public void onPowerStatusChanged(IPower sender); 
	}
	
	int PS_UNKNOWN = 0;
	int PS_BATTERY = 1;
	int PS_EXTERNAL = 2;
	
	public void addPowerStatusListener(IPowerStatusListener listener);
	public void removePowerStatusListener(IPowerStatusListener listener);
	
	public int getPowerStatus();
	public int getBatteryStateOfCharge();
	public int getBatteryChargeCycles();
	public String getBatterySerialNumber();
	
	public void enableDeviceSuspend();
	public void disableDeviceSuspend(int timeoutInSeconds);
}
