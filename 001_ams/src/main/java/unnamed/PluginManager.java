package unnamed;

import ams.gelato.client.ILogger;
import ams.gelato.plugin.IPluginBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for plugin management.
 */
public abstract class PluginManager
{
	/**
	 * Name of the plugins package.
	 */
	protected static final String PLUGIN_PACKAGE = "ams.gelato.plugin";

	/**
	 * Plugins by their names.
	 */
	protected HashMap pluginsByName = new HashMap();
	
	/**
	 * Plugins by the types they provide instances for.
	 */
	protected HashMap pluginsByType = new HashMap();
	
	/**
	 * Frameworks for each plugin registered by the plugin manager.
	 */
	protected HashMap frameworks = new HashMap();
	
	/**
	 * Logger for the PluginManager.
	 */
	protected ILogger logger = LoggerFactory.getLogger(PLUGIN_PACKAGE);
	
	/**
	 * Plugin classes registered for loading.
	 */
	private List pluginClasses;

	/**
	 * Create a manager, only allowing certain plugins in.
	 * @param pluginClasses The plugin classes to load (may be null).
	 */
	public PluginManager(Class[] pluginClasses)
	{
		// The array is copied into a list, so later changes to the caller's array do not affect
		// loading. Null gives an empty list, which means only plugins from the directory are
		// loaded.
		if (null != pluginClasses)
		{
			this.pluginClasses = new ArrayList(pluginClasses.length);
			for (Class pluginClass : pluginClasses)
			{
				this.pluginClasses.add(pluginClass);
			}
		}
		else
		{
			this.pluginClasses = new ArrayList(0);
		}
	}
	
	/**
	 * Register a plugin.
	 * @param source The file the plugin was loaded from, or null for class plugins.
	 * @param plugin The plugin to register.
	 */
	private void register(File source, IPluginBase plugin)
	{
		// Names are the registry keys. The first plugin registered under a name wins; later ones
		// with the same name are dropped without a warning and get no framework. A null or empty
		// name is skipped with a warning.
		String imageName = plugin.getName();
		if ((null != imageName) && (imageName.length() != 0))
		{
			if (!this.pluginsByName.containsKey(imageName))
			{
				// Register the plugin.
				this.pluginsByName.put(imageName, plugin);
				
				// Now create the framework for the plugin...
				this.frameworks.put(plugin, new PluginFramework(plugin));
			}
		}
		else
		{
			if (source != null)
			{
				this.logger.warn("Plugin from '" + source + "' does not provide name; skipped.");
			}
			else
			{
				this.logger.warn("Plugin '" + plugin.getClass().getName() + "' does not provide name; skipped.");
			}
		}
	}

	/**
	 * Get the framework for a plugin.
	 * @param plugin The plugin.
	 * @return The framework for the plugin (fails and returns none if not loaded).
	 */
	public final PluginFramework getFramework(IPluginBase plugin)
	{
		// frameworks is read under the pluginsByName lock, the same lock loadPlugins holds while
		// filling it.
		synchronized(this.pluginsByName)
		{
			return (PluginFramework)this.frameworks.get(plugin);
		}
	}

	/**
	 * Load a plugin from a file.
	 * @param pluginFile The plugin file.
	 * @return IPlugin instance as loaded from file.
	 */
	protected abstract IPluginBase loadFromFile(File pluginFile);

	/**
	 * Load a plugin from a class.
	 * @param pluginClass The plugin class.
	 * @return IPlugin instance as indicated by class.
	 */
	protected abstract IPluginBase loadFromClass(Class pluginClass);

	/**
	 * Get an instance of a particular type.
	 * @param type The stub of the type.
	 * @param creationParameters Creation parameters.
	 * @return A new instance of the DTO.
	 */
	public final Object getInstanceWithArgs(Class type, Object... creationParameters)
	{
		// Locks are taken as pluginsByType, then pluginsByName. Code that holds both should take
		// them in the same order.
		synchronized(this.pluginsByType)
		{
			// First check and see if we have the plugin cached...
			IPluginBase plugin = (IPluginBase)this.pluginsByType.get(type);
			if (plugin != null)
			{
				// Use this plugin if found.
				return plugin.getInstance(type, creationParameters);
			}
			else
			{
				// Try to find the type in any of the plugins...
				synchronized(this.pluginsByName)
				{
					// The first plugin returning non-null, in HashMap iteration order, is cached
					// as the provider for the type. If every plugin returns null, nothing is
					// cached and the next call scans again.
					for (Object obj : this.pluginsByName.values())
					{
						IPluginBase p = (IPluginBase)obj;
						Object result = p.getInstance(type, creationParameters);
						if (result != null)
						{
							// Cache the plugin for later retrievals...
							this.pluginsByType.put(type, p);
							return result;
						}
					}
				}
			}
	
			// Not found in a plugin...
			return null;
		}
	}

	/**
	 * Get the search suffix.
	 * @return The search suffix.
	 */
	protected abstract String getPluginSuffix();
	
	/**
	 * Get a plugin folder.
	 * @return The plugin folder.
	 */
	protected abstract File getPluginDir();

	/**
	 * Get an instance of default constructor of a particular type.
	 * @param type The stub of the type.
	 * @return A new instance of the DTO.
	 */
	public final Object getInstance(Class type)
	{
		synchronized(this.pluginsByType)
		{
			// First check and see if we have the plugin cached...
			IPluginBase plugin = (IPluginBase)this.pluginsByType.get(type);
			if (plugin != null)
			{
				// Use this plugin if found.
				return plugin.getInstance(type);
			}
			else
			{
				// Try to find the type
				synchronized(this.pluginsByName)
				{
					for (Object obj : this.pluginsByName.values())
					{
						IPluginBase p = (IPluginBase)obj;
						Object result = p.getInstance(type);
						if (result != null)
						{
							// Cache the plugin for later retrievals...
							this.pluginsByType.put(type, p);
							return result;
						}
					}
				}
			}
	
			// Not found in a plugin...
			return null;
		}
	}

	/**
	 * Load all plugins.
	 */
	public final void loadPlugins()
	{
		// A reload clears all three maps first, so cached type providers and frameworks from an
		// earlier load are dropped. Class plugins register before file plugins, so on a name clash
		// the class plugin is kept.
		synchronized (this.pluginsByName)
		{
			// Blow away what we have...
			this.pluginsByName.clear();
			this.pluginsByType.clear();
			this.frameworks.clear();
			
			// Search for class plugins and initialize them...
			for (Class pluginClass : (List<Class>) this.pluginClasses)
			{
				IPluginBase plugin = this.loadFromClass(pluginClass);
				if (null != plugin)
				{
					// Register the plugin.
					this.register(null, plugin);
				}
			}
			
			// Get the plugin directory...
			if (!this.getPluginDir().exists())
			{
				// The directory is created if absent, so a first run lists an empty folder.
				this.getPluginDir().mkdirs();
			}
	
			// Get all plugins off of the disk...
			for (File file : this.getPluginDir().listFiles(new PluginFileFilter(this)))
			{
				IPluginBase plugin = this.loadFromFile(file);
				if (null != plugin)
				{
					// Register the plugin.
					this.register(file, plugin);
				}
			}
		}
	}

	/**
	 * Get a list of all the plugins registered.
	 * @return AN array list of the plugins.
	 */
	public final ArrayList getPlugins()
	{
		synchronized (this.pluginsByName)
		{
			// The result is a copy taken under the lock, so callers can iterate it without holding
			// the lock.
			ArrayList result = new ArrayList(this.pluginsByName.size());
			result.addAll(this.pluginsByName.values());
			return result;
		}
	}
}
