package unnamed;

import ams.gelato.IFramework;
import ams.gelato.Version;
import ams.gelato.client.PluginHost;
import ams.gelato.plugin.IPluginBase;

/**
 * Framework extension for plugins.
 * <p>
 * Forwards framework calls to the plugin host on behalf of a single plugin.
 */
@SuppressWarnings("all")
public final class PluginFramework implements IFramework
{
	/**
	 * The plugin the framework is setup for.
	 */
	public IPluginBase plugin;

	/**
	 * One instance is created per registered plugin. Every call forwards to PluginHost.instance
	 * together with this plugin, so the host acts on that plugin's behalf.
	 */
	public PluginFramework(IPluginBase plugin)
	{
		this.plugin = plugin;
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#getCoreVersion()
	 */
	public Version getCoreVersion()
	{
		// A new Version is built on each call, so a caller that changes the result affects no one
		// else.
		Version result = new Version();
		result.Major = 3;
		result.Minor = 5;
		result.Build = 3;
		result.Revision = 5;
		result.CodeRevision = "1241b";
		return result;
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#setupThreadContext()
	 */
	public void setupThreadContext()
	{
		PluginHost.instance.setupThreadContext(this.plugin);
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#addDtoType(java.lang.Class)
	 */
	public void addDtoType(Class dtoType)
	{
		PluginHost.instance.addDtoType(this.plugin, dtoType);
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#getInstance(java.lang.Class, java.lang.Object)
	 */
	public Object getInstance(Class type, Object... creationParameters)
	{
		return PluginHost.instance.getInstance(this.plugin, type, creationParameters);
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#getInstance(java.lang.Class)
	 */
	public Object getInstance(Class type)
	{
		return PluginHost.instance.getInstance(this.plugin, type);
	}

	/* (Non-Javadoc)
	 * @see ams.gelato.IFramework#deserialize(byte[])
	 */
	public Object deserialize(byte[] serializedBytes)
	{
		return PluginHost.instance.deserialize(this.plugin, serializedBytes);
	}
}
