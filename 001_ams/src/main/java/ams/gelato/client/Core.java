/*
 * Runs the Android-side host that wires platform services and plugins together. The constructor
 * registers this object as Core.instance and PluginHost.instance, prepares PlatformFactory and
 * logs device details. initialize then extends the class loader with the optional GAF package,
 * loads connection parameters and platform services, and loads and initializes plugins. start
 * builds plugin UIs on rootView. After that, getInstance hands services to plugins, and activity
 * results, pause and save/restore events are routed to listeners and plugins. Incoming messages
 * are deserialized by their DTO type id.
 */
package ams.gelato.client;

import ams.gelato.client.pal.implementation.PlatformBootstrap;
import ams.gelato.client.pal.implementation.HardwareControlsManager;
import ams.gelato.client.pal.implementation.PlatformFactory;
import ams.gelato.client.pal.implementation.PluginLoader;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.client.ui.IHardwareControlsManager;
import ams.gelato.client.ui.IToolbarManager;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.plugin.IPlugin;
import ams.gelato.plugin.IPluginBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import unnamed.LoggerFactory;
import unnamed.MessagingConnection;
import unnamed.SocketFlags;

public class Core extends PluginHost
{
	/**
	 * Points to the most recently constructed Core.
	 */
	public static Core instance = null;
	
	public ViewGroup rootView;
	
	private static final String LOG_TAG = "ams.gelato.client.core";

	private Context context;
	/**
	 * Starts as the loader passed in and is replaced by a DexClassLoader when the GAF package
	 * loads. PluginLoader and every thread context use it.
	 */
	private ClassLoader classLoader;

	private ILogger logger;

	private PluginLoader pluginManager;
	
	/**
	 * Fetched lazily on the first key event.
	 */
	private HardwareControlsManager keyHandler = null; 
	
	private Activity currentActivity; 

	private File gelatoDirectory = null;
	private File pluginDirectory = null;
	private File cacheDirectory = null;


	/**
	 * Plain lists guarded by synchronizing on the list object itself in every add, remove and
	 * dispatch.
	 */
	private ArrayList activityResultListeners = new ArrayList();

	private ArrayList activityStateListeners = new ArrayList();

	private HashMap stateBundles = new HashMap();
	
	
    public Context getContext()
    {
    	return context;
    }
    
    public Activity getCurrentActivity()
    {
    	return currentActivity;
    }    
    
    
	/**
	 * Both static instances are assigned before PlatformBootstrap.init and the logging, so code
	 * reached from there can already find this host through them.
	 */
	public Core(Context host, ClassLoader loader)
	{
		instance = this;

		this.context = host;
		this.classLoader = loader;
		
		PlatformFactory.instance.setContext(context);
		PlatformFactory.register();
		
		PluginHost.instance = this;
		
		PlatformBootstrap.init();

		logger = LoggerFactory.getLogger(LOG_TAG);

		int majorVersion = 3;
		int minorVersion = 5;
		int revision = 3;
		int buildNo = 5;
		String releaseDate = "1241b";
		
		logger.info(
			String.format(
				"%s v%d.%d.%d.%d scr %s\r\n" +
				"Copyright © 2011-2014 Sample Vendor Corp.",
				"Gelato",
				majorVersion, minorVersion, revision, buildNo, releaseDate
			)
		);
		
		logger.info(
			String.format(
				"Running on %s %s (%s; %s)",
				Build.BRAND, Build.MODEL,
				Build.PRODUCT,
				Build.MANUFACTURER
			)
		);
		
		logger.info(
			String.format(
				"Android v%s (API %d), %s (%s)",
				Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
				Build.VERSION.CODENAME, Build.TYPE
			)
		);
		
		logger.info(
			String.format(
				"Device: HW='%s', BLDR=%s, CPU=%s+%s, FP: %s",
				Build.HARDWARE, Build.BOOTLOADER, Build.CPU_ABI, Build.CPU_ABI2, Build.FINGERPRINT
			)
		);

		// A failure to read the device ID is logged as fatal, but construction still continues.
		try
		{
			logger.info(
				String.format(
					"Detected device ID: %s",
					PlatformFactory.instance.getDeviceManager().getDeviceId()
				)
			);
		}
		catch(Exception ex)
		{
			logger.fatal("Device ID cannot be detected.");
		}		
		
		SerializableMapper.getInstance().setLogger(LoggerFactory.getLogger("ams.gelato.dto.mapper"));
	}


	/**
	 * Resolves to gelato/aw.cello.android.apk under the app's files directory.
	 */
	public File getGafPackageFile()
	{
		return new File(getGelatoDirectory(), GelatoConstants.GAF_CLIENT_APK); 
	}

	public File getGelatoPackageFile()
	{
		return new File(getGelatoDirectory(), GelatoConstants.GELATO_CLIENT_APK);
	}

	/**
	 * Created on first use and cached; this only builds the File and never creates the directory
	 * on disk.
	 */
	public File getGelatoDirectory()
	{
		if(gelatoDirectory == null)
			gelatoDirectory = new File(context.getFilesDir(), GelatoConstants.GELATO_DIR_NAME);
		
		return gelatoDirectory;
	}

	private File getFilesDirectory()
	{
		return context.getFilesDir();
	}
	
	/**
	 * If the package file exists, wraps the current loader in a DexClassLoader whose parent is
	 * that loader, so classes already visible still resolve. Its optimised output goes to the
	 * cache directory. A missing file or a failure leaves classLoader unchanged.
	 */
	private void loadGafPackage()
	{
		File cacheDir = getCacheDirectory();
		File gafFile = new File(getGelatoDirectory(), GelatoConstants.GAF_CLIENT_APK);

		if(gafFile.exists() == false)
		{
			Log.i(LOG_TAG, gafFile.getPath() + " does not exist; GAF not loaded");
		}
		else
		{
			try
			{
				ClassLoader gafClassLoader = new DexClassLoader(
							gafFile.getPath(), 
							cacheDir.getPath(), 
							null, 
							classLoader
						);

				classLoader = gafClassLoader;

				// setupThreadContext ignores its argument, so null is fine here.
				setupThreadContext(null);
			}
			catch(Exception ex)
			{
				Log.e(LOG_TAG, "Cannot process package " + gafFile + "; GAF not loaded", ex);
			}
		}
	}

	public void initialize()
	{
		initialize(null);
	}

	@SneakyThrows
	public void initialize(Class[] types)
	{
		loadGafPackage();
		
		pluginManager = new PluginLoader(classLoader, types);
		
		ArrayList pluginList;
		ArrayList initializedList;
		IPluginBase plugin;

		SocketFlags.configure(null);
		
		// Throws when the server address or base port is missing, which ends initialize before any
		// plugin loads.
		ConnectionParameters.loadParameters();

		PlatformFactory.instance.initializeServices(); 
		
		pluginManager.loadPlugins();

		initializedList = new ArrayList();
		pluginList = pluginManager.getPlugins();

		for(int i = 0; i < pluginList.size(); i++)
		{
			plugin = (IPluginBase)pluginList.get(i);

			try
			{
				plugin.initialize(pluginManager.getFramework(plugin));
				initializedList.add(plugin);
			}
			catch(Exception ex)
			{
				logger.error("Plugin '" + plugin.getName() + "' failed on initialize", ex);

				// already initialized plugins are visited in reverse order; nothing is undone
				for(int y = initializedList.size() - 1; y >= 0; y--)
				{
					initializedList.get(y);
				}

				throw new Exception("Plugin '" + plugin.getName() + "' failed on initialize", ex);
			}
		}
	}

	public void service()
	{
	}

	public boolean onKeyPressed(int keyCode, int eventStatus)
	{
	    if(keyHandler == null)
	    {
	    	keyHandler = PlatformFactory.instance.getHardwareControlsManager();
	    }
	    
	    // Returns whatever the hardware controls manager reports for this key event.
	    return keyHandler.notifyControlUsed(keyCode, eventStatus);
	}

	
	public void onMenuRefresh(Menu menu)
	{
	}

	/**
	 * Only IPlugin implementations get a UI. A failing plugin is logged and skipped so the rest
	 * still build theirs. rootView is still null unless setRootView ran first.
	 */
	public void start()
	{
		ArrayList pluginList = pluginManager.getPlugins();
		
		IPluginBase plugin; 

		for(int i = 0; i < pluginList.size(); i++)
		{
			plugin = (IPluginBase)pluginList.get(i);

			if(plugin instanceof IPlugin)
			{
				try
				{
					((IPlugin)plugin).initializeUi(rootView);
				}
				catch(Exception ex)
				{
					logger.error("Plugin '" + plugin.getName() + "' failed on initializeUi", ex);
				}
			}
		}
	}


	public void shutdown()
	{
	}


	public void addActivityResultListener(ActivityResultListener newListener)
	{
		synchronized(activityResultListeners)
		{
			// Null listeners and duplicates are ignored, so each listener appears at most once.
			if(newListener == null || activityResultListeners.contains(newListener))
				return;
			
			activityResultListeners.add(newListener);
		}
	}

	

	/**
	 * Offers the result to listeners in registration order. The first one returning true stops
	 * dispatch and makes the result true. A listener that throws is logged and the next one is
	 * tried. With no listeners, or none claiming the result, it returns false.
	 */
	public boolean raiseActivityResult(int requestCode, int resultCode, Intent payload)
	{
		boolean hit = false;

		synchronized(activityResultListeners)
		{
			ActivityResultListener listener;
			
			for(int i = 0; i < activityResultListeners.size(); i++)
			{
				listener = (ActivityResultListener)activityResultListeners.get(i);

				try
				{
					if(listener.onActivityResult(requestCode, resultCode, payload))
					{
						hit = true;
						break;
					}
				}
				catch(Exception ex)
				{
					logger.error("Activity Result processing error", ex);
				}
			}
		}
		
		return hit;
	}


	public void removeActivityResultListener(ActivityResultListener existingListener)
	{
		synchronized(activityResultListeners)
		{
			activityResultListeners.remove(existingListener);
		}
	}


	public void addActivityStateChangeListener(ActivityStateChangeListener newListener)
	{
		synchronized(activityStateListeners)
		{
			if(newListener == null || activityStateListeners.contains(newListener))
				return;
			
			activityStateListeners.add(newListener);
		}
	}

	

	public void removeActivityStateChangeListener(ActivityStateChangeListener existingListener)
	{
		synchronized(activityStateListeners)
		{
			activityStateListeners.remove(existingListener);
		}
	}


	/**
	 * Notifies state listeners of the pause first, then stores each plugin's saved bytes in the
	 * bundle under "Plugin." plus the plugin name; e.g. a plugin named Scan uses the key
	 * "Plugin.Scan".
	 */
	public void saveState(Bundle bundle)
	{
		ArrayList pluginList;
		IPluginBase plugin;
		
		synchronized(activityStateListeners)
		{
			ActivityStateChangeListener listener;
			
			for(int i = 0; i < activityStateListeners.size(); i++)
			{
				listener = (ActivityStateChangeListener)activityStateListeners.get(i);

				try
				{
					listener.onActivityPaused();
				}
				catch(Exception ex)
				{
					logger.error("Activity deactivation processing error", ex);
				}
			}
		}

		pluginList = pluginManager.getPlugins();

		for(int i = 0; i < pluginList.size(); i++)
		{
			plugin = (IPluginBase)pluginList.get(i);

			try
			{
				bundle.putByteArray("Plugin." + plugin.getName(), plugin.saveState());
			}
			catch(Exception ex)
			{
				logger.error("Plugin '" + plugin.getName() + "' failed saving state", ex);
			}
		}
	}

	/**
	 * Reads back the same "Plugin.<name>" keys. Bundle.getByteArray returns null for a missing
	 * key, and that null is passed on to the plugin as it is.
	 */
	public void restoreState(Bundle bundle)
	{
		ArrayList pluginList = pluginManager.getPlugins();
		IPluginBase plugin;

		for(int i = 0; i < pluginList.size(); i++)
		{
			plugin = (IPluginBase)pluginList.get(i);

			try
			{
				plugin.restoreState(bundle.getByteArray("Plugin." + plugin.getName()));
			}
			catch(Exception ex)
			{
				logger.error("Plugin '" + plugin.getName() + "' failed restoring state", ex);
			}
		}
	}
	
	/**
	 * Logs which transition happened and then stores the view. For a non-null view whose context
	 * is an Activity, that Activity becomes currentActivity and is passed to PlatformFactory.
	 * Passing null or a non-Activity context leaves currentActivity as it was.
	 */
	public void setRootView(ViewGroup rootViewValue)
	{
		if(rootView == null && rootViewValue != null)
		{
			logger.debug("Root view is set.");
		}
		else if(rootView != null && rootViewValue == null)
		{
			logger.debug("Root view is reset.");
		}
		else if(rootView == null)
		{
			logger.debug("Root view noop (0).");
		}
		else if(rootView.equals(rootViewValue))
		{
			logger.debug("Root view noop.");
		}
		else
		{
			logger.debug("Root view is changed.");
		}

		rootView = rootViewValue;
		
		if(rootView != null)
		{
			Class activityClass = Activity.class;
			Context contextObj = rootView.getContext();
			
			if(activityClass.isInstance(contextObj))
			{
				currentActivity = (Activity)contextObj; 
				PlatformFactory.instance.setActivity(currentActivity);
			}
			else
			{
				logger.error("Root view context is not an activity: " + contextObj.getClass().getName());
			}
		}
	}

	public String getPluginClassNamespace()
	{
		return GelatoConstants.PLUGIN_NAMESPACE;
	}

	public String getLoadableExtension()
	{
		return GelatoConstants.ANDROID_EXTENSION;
	}


	@Override
	public File getCacheDirectory()
	{
		if(cacheDirectory == null)
			cacheDirectory = new File(context.getFilesDir(), GelatoConstants.BIN_CACHE_DIR_NAME);
		
		return cacheDirectory;
	}

	public File getPluginDirectory()
	{
		if(pluginDirectory == null)
			pluginDirectory = new File(context.getFilesDir(), GelatoConstants.PLUGIN_DIR_NAME);
		
		return pluginDirectory;
	}
	
	/**
	 * Maps each known service interface to its platform object, and ViewGroup to rootView; any
	 * other type is delegated to pluginManager. Class.equals is used, so a subtype or supertype of
	 * a listed interface falls through to pluginManager.
	 */
	@Override
	public Object getInstance(IPluginBase plugin, Class type)
	{
		return type.equals(IConnection.class)
			? MessagingConnection.getInstance()
			: type.equals(IToolbarManager.class)
				? PlatformFactory.instance.getToolbarManager(plugin)
				: type.equals(IConfiguration.class)
					? PlatformFactory.instance.getConfigManager().getConfiguration()
					: type.equals(IScanner.class)
						? PlatformFactory.instance.getScanner() 	                  
						: type.equals(IPrinterManager.class)
							? PlatformFactory.instance.getPrinterManager()
							: type.equals(IHardwareControlsManager.class)
								? PlatformFactory.instance.getHardwareControlsManager()
								: type.equals(IDeviceManager.class)
									? PlatformFactory.instance.getDeviceManager() 
									: type.equals(IGpsDevice.class)
										? PlatformFactory.instance.getGpsDevice() 
										: type.equals(ViewGroup.class) 
											? rootView 
											: pluginManager.getInstance(type);
	}
	
	@Override
	@SneakyThrows
	public Object getInstance(IPluginBase plugin, Class type, Object... args)
	{
		// ILogger and IConfiguration each need exactly one non-null String argument: a logger name
		// or a configuration file path. Every other type is forwarded with its arguments to
		// pluginManager.
		String objLabel = null;
		Object result;

		if(type.equals(ILogger.class))
		{
			if(args.length != 1)
				throw new Exception("Logger instance requires a single String argument.");

			if(args[0] instanceof String)
				objLabel = (String)args[0];

			if(objLabel == null)
				throw new Exception("Logger instance requires a non-null String argument.");

			result = LoggerFactory.getLogger(objLabel);
		}
		else if(type.equals(IConfiguration.class))
		{
			if(args.length != 1)
				throw new Exception("Configuration instance requires a single String argument.");

			if(args[0] instanceof String)
				objLabel = (String)args[0];

			if(objLabel == null)
				throw new Exception("Configuration instance requires a non-null String argument.");

			result = PlatformFactory.instance.getConfigManager().loadConfiguration(new File(objLabel));
		}
		else
		{
			result = pluginManager.getInstanceWithArgs(type, args);
		}

		return result;
	}    

	/**
	 * Reads the header in little-endian order: a 4-byte int is skipped, then the 8-byte type id at
	 * offset 4 picks a DTO from the mapper. The DTO then decodes the whole array from its start.
	 * An unknown type id returns null. Null data, a buffer shorter than 12 bytes or any other
	 * throwable is logged and also returns null.
	 */
	@Override
	public Object deserialize(IPluginBase plugin, byte[] data)
	{
		ISerializable result = null;
		ByteBuffer wrapper;
		
		try
		{
			wrapper = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

			// the header starts with an int, followed by the DTO type id
			wrapper.getInt();
			
			long dtoType = wrapper.getLong();
			
			wrapper.position(0);
			
			ISerializable dto = SerializableMapper.getInstance().createDTO(dtoType);
			
			if(dto != null)
			{
				result = dto.deserialize(data);
			}
		}
		catch(Throwable ex)
		{
			logger.error("Cannot deserialize message", ex);
		}

		return result;
	}


	@Override
	public void addDtoType(IPluginBase plugin, Class type)
	{
		SerializableMapper.getInstance().addDtoType(type);
	}


	/**
	 * A listener returns true to claim a result, which stops raiseActivityResult from offering it
	 * to later listeners.
	 */
	public static interface ActivityResultListener
	{
		public	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	}


	public static interface ActivityStateChangeListener
	{
		public	void onActivityResumed();
		public	void onActivityPaused();
	}

	/**
	 * The plugin argument is ignored: every caller's thread gets the same current class loader.
	 */
	@Override
	public void setupThreadContext(IPluginBase plugin)
	{
		Thread.currentThread().setContextClassLoader(classLoader);
	}
	    
}
