package unnamed;

import ams.gelato.client.ActionListener;
import ams.gelato.client.ResultListener;
import ams.gelato.client.StateListener;

import java.net.InetAddress;

/** A network adapter (WiFi, WWAN) that the platform hands out (NetworkAdapterBase). */
public interface NetworkAdapter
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

}
