package unnamed;

import ams.gelato.client.IDeviceManager;
import ams.gelato.client.IGpsDevice;
import ams.gelato.client.ILogger;
import ams.gelato.client.IScanner;
import ams.gelato.client.printing.IPrinterDriver;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.client.ui.IHardwareControlsManager;
import ams.gelato.client.ui.IToolbarManager;
import ams.gelato.plugin.IPluginBase;

/**
 * The platform's services (PlatformFactory), reached through ServiceLocator.instance.
 * The create* methods are the implementation's names; the get* names are those of the callers.
 */
public interface PlatformApi
{
	IDeviceManager createDeviceManager();
	ILogger createLogger(String name);
	ILogger createLogger(String name, int level);
	IToolbarManager createToolbarManager(IPluginBase plugin);
	NetworkAdapter createNetworkAdapter(int type);
	SocketConnectionFactoryApi createSocketConnectionFactory();
	MessageQueueManager createMessageQueueManager();
	ConnectionProvider createConnectionProvider();
	StorageLocator createStorageLocator();
	IPrinterManager createPrinterManager();
	IHardwareControlsManager createHardwareControlsManager();
	IScanner getScanner();
	IGpsDevice getGpsDevice();
	IPrinterDriver createPrinterDriver();

	/** Readies what the services need once the settings are loaded. */
	void initializeServices();

	default IDeviceManager getDeviceManager()
	{
		return createDeviceManager();
	}

	default ILogger getLogger(String name)
	{
		return createLogger(name);
	}

	default IToolbarManager getToolbarManager(IPluginBase plugin)
	{
		return createToolbarManager(plugin);
	}

	default NetworkAdapter getAdapter(int type)
	{
		return createNetworkAdapter(type);
	}

	default SocketConnectionFactoryApi getSocketFactory()
	{
		return createSocketConnectionFactory();
	}

	default QueueStore getQueueStore()
	{
		return createMessageQueueManager();
	}

	default ConnectionProvider getConfigManager()
	{
		return createConnectionProvider();
	}

	default StorageLocator getStorageLocator()
	{
		return createStorageLocator();
	}

	default IPrinterManager getPrinterManager()
	{
		return createPrinterManager();
	}
}
