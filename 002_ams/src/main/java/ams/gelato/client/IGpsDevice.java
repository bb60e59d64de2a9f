/*
 * Contract for a GPS source that reports an int status and its last fix. It notifies registered
 * fix and status listeners, passing itself as the sender. Fixes can also be requested
 * asynchronously, and untyped parameters are read and written by name.
 */
package ams.gelato.client;

import ams.gelato.types.GpsFix;

import java.util.EventListener;

public interface IGpsDevice {
	public interface IFixListener extends EventListener
	{
		public void onGpsFixUpdated(IGpsDevice sender);
	}
	
	public interface IStatusListener extends EventListener
	{
		public void onGpsStatusChanged(IGpsDevice sender);
	}
	
	/**
	 * The GPSDS_ constants name four status values, numbered 0 to 3.
	 */
	public final static int GPSDS_DISCONNECTED = 0;
	public final static int GPSDS_CONNECTED = 1;
	public final static int GPSDS_CONNECTING = 2;
	public final static int GPSDS_WAITING_FOR_DATA = 3;
	
	public abstract int getStatus();
	public abstract GpsFix getLastFix();
	public abstract void RequestAsyncFix();
	
	public abstract void addFixUpdateListener(IFixListener listener);
	public abstract void removeFixUpdateListener(IFixListener listener) ;		
	
	public abstract void addStatusListener(IStatusListener listener);
	public abstract void removeStatusListener(IStatusListener listener);
	
	public abstract Object getParam(String paramName) throws Exception;
	public abstract void setParam(String paramName, Object value) throws Exception;

	public abstract boolean getEnabled();
	public abstract void setEnabled(boolean value);

	public abstract boolean getKeepConnected();
	public abstract void setKeepConnected(boolean value);
}
