package unnamed;

import ams.gelato.EventManager;
import ams.gelato.client.IGpsDevice;
import ams.gelato.types.GpsFix;

import java.util.HashMap;

/**
 * What every GPS device shares: the last fix and fix status, and the listeners told of each change.
 * The platform's listeners set the public fields from their own package.
 */
public abstract class BaseGpsDevice implements IGpsDevice
{
	public boolean gpsEnabled;
	public GpsFix lastFix;
	private int status = GPSDS_DISCONNECTED;
	private boolean keepConnected;
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final EventManager fixListeners = new EventManager(IGpsDevice.IFixListener.class);
	private final EventManager statusListeners = new EventManager(IGpsDevice.IStatusListener.class);

	/** The fix status (the GpsStatus event: started 1, stopped 0); status listeners are told. */
	public void setFixStatus(int status)
	{
		this.status = status;
		((IGpsDevice.IStatusListener) statusListeners.announce()).onGpsStatusChanged(this);
	}

	/** A new fix (null: none known); fix listeners are told of a fix. */
	public void setLastFix(GpsFix fix)
	{
		lastFix = fix;
		if (fix != null)
			((IGpsDevice.IFixListener) fixListeners.announce()).onGpsFixUpdated(this);
	}

	public int getStatus()
	{
		return status;
	}

	public GpsFix getLastFix()
	{
		return lastFix;
	}

	/** Tells the fix listeners of the last fix, if there is one. */
	public void RequestAsyncFix()
	{
		if (lastFix != null)
			((IGpsDevice.IFixListener) fixListeners.announce()).onGpsFixUpdated(this);
	}

	public void addFixUpdateListener(IGpsDevice.IFixListener listener)
	{
		fixListeners.addListener(listener);
	}

	public void removeFixUpdateListener(IGpsDevice.IFixListener listener)
	{
		fixListeners.removeListener(listener);
	}

	public void addStatusListener(IGpsDevice.IStatusListener listener)
	{
		statusListeners.addListener(listener);
	}

	public void removeStatusListener(IGpsDevice.IStatusListener listener)
	{
		statusListeners.removeListener(listener);
	}

	public Object getParam(String paramName) throws Exception
	{
		return params.get(paramName);
	}

	public void setParam(String paramName, Object value) throws Exception
	{
		params.put(paramName, value);
	}

	public boolean getEnabled()
	{
		return gpsEnabled;
	}

	public void setEnabled(boolean value)
	{
		gpsEnabled = value;
	}

	public boolean getKeepConnected()
	{
		return keepConnected;
	}

	public void setKeepConnected(boolean value)
	{
		keepConnected = value;
	}
}
