package unnamed;

import ams.gelato.client.ActionListener;
import ams.gelato.client.ResultListener;
import ams.gelato.client.StateListener;

import java.net.InetAddress;

/**
 * A network adapter (WiFi, WWAN) as its listeners see it. The adapters implement it under the names
 * getType, getSignalLevel, getConnectionState and addResultListener; the messaging layer reads the same
 * values as getAdapterType, getSignalStrength, getStatus and addListener.
 */
public interface StatusEvent
{
	void addResultListener(ResultListener listener);
	void removeResultListener(ResultListener listener);
	void addStateListener(StateListener listener);
	void removeStateListener(StateListener listener);
	void addActionListener(ActionListener listener);
	void removeActionListener(ActionListener listener);

	/** 4 = WiFi, 5 = WWAN. */
	int getType();
	void setEnabled(boolean enabled) throws Exception;
	int getSignalLevel();
	/** 0 = connected, 1 = connecting, 2 = disconnected, 3 = disconnecting, -1 = unknown. */
	int getConnectionState();
	byte[] getHardwareAddress();
	InetAddress[] getAddresses();
	boolean isEnabled();
	void acquireLock();
	void releaseLock();

	default int getAdapterType()
	{
		return getType();
	}

	default int getSignalStrength()
	{
		return getSignalLevel();
	}

	default int getStatus()
	{
		return getConnectionState();
	}

	default void addListener(ResultListener listener)
	{
		addResultListener(listener);
	}
}
